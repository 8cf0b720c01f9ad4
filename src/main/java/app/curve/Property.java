/*
 * Holds one numbered entry of a PointSeries: a description text, an alias, five extra string
 * values, display flags and an optional color, and reads or writes it in three binary layouts. The
 * simple layout stores only the number and text, with the subset flag carried as a '(Subset)'
 * suffix on the text. The full layout adds the alias, value1..value3 and the flags, and the
 * extended layout adds value4 and value5 as well. Each layout has a length method whose byte count
 * must stay in step with its writer. setText, setAlias, setValue and setSubsetAndRefresh call the
 * owner's notifyOwner only when the stored value changes other than in letter case, and value
 * changes also refresh the cached maxLines.
 */
package app.curve;

import app.license.IniFile;
import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A numbered property with a description, an alias, up to five extra values
 * and an optional color, owned by a {@link PointSeries}.
 */
public class Property {
    
	/** Path type constant. */
	public static short NONE = 0;
	/** Path type constant. */
    public static short ALL_PATHS = 1;
    /** Path type constant. */
    public static short PATH_MIDPOINT = 2;
    
    /**
     * Direction constants; setDirection maps true to PRIMARY and false to SECONDARY.
     */
    public static short PRIMARY = 0;
    public static short SECONDARY = 1;
    
    /** PointSeries that owns this instance. */
    private PointSeries owner;
    
    /** Property number. */
    public int number = 0;
    /** Property description */
    public String text = null;
    /** Whether this property is visible. */
    public boolean visible = true;
    /** One of NONE, ALL_PATHS or PATH_MIDPOINT */
    public short pathType = NONE;
    /** One of PRIMARY or SECONDARY */
    public short direction= PRIMARY;
    /**
     * Kept in step with the '(Subset)' text suffix: readSimple derives it from the text, and
     * setSubset or writeSimple rewrites the text to match it.
     */
    public boolean subset = false;
    
    public String alias = null;
    
    /** Extra value. */
    public String value1 = null;
    /** Extra value. */
    public String value2 = null;
    /** Extra value. */
    public String value3 = null;
    /** Extra value. */
    public String value4 = null;
    /** Extra value. */
    public String value5 = null;

    /** Largest number of newlines in the value1..value5 fields. */
    private int maxLines = 0;

    /** Optional color */
    private Color color = null;
    
    
    // constructor and dupe
    
    /** Creates an empty property. */
    public Property(PointSeries owner) {
        super();
        // The owner is kept so that setters can call notifyOwner and so that index and label
        // lookups can be delegated to it; a null owner would make those calls fail.
        this.owner = owner;
    }
    /** Makes a duplicate property of the one provided. */
    public Property(Property other) {
        // Shares the same owner as the source, so changes to the duplicate notify the same
        // PointSeries; the strings can be shared because they are immutable.
        this.owner = other.owner;
        this.number = other.number;
        this.text = other.text;
        this.visible = other.visible;
        this.pathType = other.pathType;
        this.direction = other.direction;
        this.subset = other.subset;
        this.alias = other.alias;
        this.value1 = other.value1;
        this.value2 = other.value2;
        this.value3 = other.value3;
        this.value4 = other.value4;
        this.value5 = other.value5;
        this.maxLines = other.maxLines;
    }
    /** Creates a property with the given number and no text. */
    public Property (PointSeries owner, int number) {
        this.owner = owner;
        this.number = number;
    }

    
    /** Returns number of \n in string value, not counting the last character. */
    private int countNewlines(String value) {
        int count = 0;
        if (value == null)
            return count;
        // Stops one character early so that a trailing newline is not counted: "a\nb\n" gives 1,
        // not 2.
        for (int i = 0; i < value.length()-1; i++)
            if (value.charAt(i) == '\n')
                count++;
        return count;
    }
    /** Recalculates maxLines from the newline counts of value1..value5. */
    void updateMaxLines() {
        // The maximum over the five values, with nulls counting as 0; for example, values with 2,
        // 0 and 1 inner newlines give maxLines 2.
        maxLines = Math.max(0, countNewlines(value1));
        maxLines = Math.max(maxLines, countNewlines(value2));
        maxLines = Math.max(maxLines, countNewlines(value3));
        maxLines = Math.max(maxLines, countNewlines(value4));
        maxLines = Math.max(maxLines, countNewlines(value5));
    }
    
    /** @return true if the property text ends with '(Subset)', ignoring case. */
    private boolean isSubset() {
        return (text == null) ? false : text.toUpperCase().endsWith("(SUBSET)");
    }
    /**
     * Adds ' (Subset)' to the end of the text property, if it's not already there.
     * If there is no text, this method adds '(Subset)'.
     */
    private void appendSubset() {
        if (isSubset())
            return;
        if (text == null)
            text = "(Subset)";
        else {
            // Cutting the text to 110 characters before the 9-character " (Subset)" keeps the
            // result at 119 characters at most, within the 127-character limit of the byte-length
            // string writers, so the suffix survives writing.
            int categoryLen = Math.min(text.length(), 110);
            text = text.substring(0, categoryLen) + " (Subset)";
        }
    }
    private void removeSubset() {
        if (!isSubset())
            return;
        // A matched length of 8 means the whole text is the suffix in some letter case, so the
        // text becomes null; otherwise the suffix and its leading space, if any, are cut off.
        int len = text.length();
        if (len == 8)
            text = null;
        else if (text.toUpperCase().endsWith(" (SUBSET)"))
            text = text.substring(0, len-9);
        else if (text.toUpperCase().endsWith("(SUBSET)"))
            text = text.substring(0, len-8);
    }
    
    // file i/o
    
    void readSimple(DataInputStream in) throws IOException {
        boolean isSubset;
        
        // Simple layout: a two-byte number, a one-byte length, then that many bytes, each widened
        // to one char.
        number = in.readShort();
        
        int length = in.readByte();
        if (length > 0) {
            StringBuffer buffer = new StringBuffer(length);
            for (int index = 0; index < length; index++) buffer.append((char)in.readUnsignedByte());
            text = buffer.toString();
        }
        
        // The subset flag is not stored in this layout; it is recovered from the '(Subset)' suffix
        // on the text just read.
        isSubset = isSubset();
        
        subset = isSubset;
    }

    synchronized void writeSimple(DataOutputStream out) throws IOException {
        out.writeShort(number);
        // Syncing the text suffix with the flag before writing is what carries the subset state in
        // this layout; note that it changes this object's text, not just the written bytes.
        setSubset(subset);
        // Each char is written as its low byte, and at most 127 characters are written so that the
        // length fits the signed byte that readSimple reads back.
        int length = (text == null) ? 0 : Math.min(text.length(), 127);
        out.writeByte(length);
        for (int i = 0; i < length; i++)
            out.writeByte((byte)text.charAt(i));
    }
    public int getSerializedSize() {
        int length = (text == null) ? 0 : Math.min(text.length(), 127);
        // Two bytes for the number plus one length byte plus the text bytes: a 15-character text
        // gives 18, and null gives 3.
        return 3 + length;
    }
    public void setSubset(boolean subset) {
        this.subset = subset;
        if (subset)
            appendSubset();
        else
            removeSubset();
    }
    
    private String readString(DataInputStream in) throws IOException {
        String string;
        // The length is a signed byte, matching writeByteString, which never writes more than 127.
        int length = in.readByte();
        StringBuffer buffer = new StringBuffer(length);
        for (int index = 0; index < length; index++)
            buffer.append((char)in.readUnsignedByte());
        string = buffer.toString();
        return string;
    }
    private String readShortString(DataInputStream in) throws IOException {
    	StringBuffer buffer;
        String string;
        // The length is a two-byte signed short, matching writeShortString.
        int length = in.readShort();
        buffer = new StringBuffer(length);
        for (int index = 0; index < length; index++)
            buffer.append((char)in.readUnsignedByte());
        string = buffer.toString();
        return string;
    }
    
    /**
     * Full layout: number, byte-length text and alias, short-length value1..value3, then visible,
     * pathType, direction and subset; value4 and value5 are not read and keep their previous
     * contents.
     */
    void readFull(DataInputStream in) throws IOException {
        number = in.readShort();
        
        text = readString(in);
        alias = readString(in);
        
        value1 = readShortString(in);
        value2 = readShortString(in);
        value3 = readShortString(in);
        
        visible = in.readBoolean();
        pathType = in.readByte();
        direction = in.readByte();
        subset = in.readBoolean();
        
        // The values were replaced, so the cached line count must be recomputed.
        updateMaxLines();
    }
    
    private void writeByteString(DataOutputStream out, String value) throws IOException {
        int length = (value == null) ? 0 : Math.min(value.length(), 127);
        out.writeByte(length);
        for (int i = 0; i < length; i++)
            out.writeByte((byte)value.charAt(i));
    }
    private void writeShortString(DataOutputStream out, String value) throws IOException {
        // Unlike writeByteString, the length is not capped, and each char is reduced to its low
        // byte.
        int length = (value == null) ? 0 : value.length();
        out.writeShort(length);
        for (int i = 0; i < length; i++)
            out.writeByte((byte)value.charAt(i));
    }
    
    /** Writes this Property to the output stream provided. */
    void writeTo(DataOutputStream out) throws IOException {
        // The field order here must match readFull and getFullLength.
        out.writeShort(number);
        
        writeByteString(out, text);
        writeByteString(out, alias);
        
        writeShortString(out, value1);
        writeShortString(out, value2);
        writeShortString(out, value3);
        
        out.writeBoolean(visible);
        out.writeByte(pathType);
        out.writeByte(direction);
        out.writeBoolean(subset);
    }
    private int serializedLength(String string, boolean truncate) {
        if (truncate)
            return (string == null) ? 1 : Math.min(string.length(), 127) + 1;
        return (string == null) ? 2 : string.length() + 2;
    }
    /** Total number of bytes required to store this property to a stream. */
    public int getFullLength() {
        // Example: number 2, null text 1, alias "A" 2, three null values 2 each, and four flag
        // bytes give 2+1+2+6+4 = 15.
        int length = 0;
        
        length += 2; // number
        
        length += serializedLength(text, true); // text
        length += serializedLength(alias, true); // alias
        
        length += serializedLength(value1, false); // value1
        length += serializedLength(value2, false); // value2
        length += serializedLength(value3, false); // value3
        
        length++; // visible
        length++; // pathType
        length++; // direction
        length++; // subset
        
        return length;
    }
    
    /**
     * Same as readFull, with value4 and value5 read as short-length strings after value3.
     */
    void readExtended(DataInputStream in) throws IOException {
        number = in.readShort();
        
        text = readString(in);
        alias = readString(in);
        
        value1 = readShortString(in);
        value2 = readShortString(in);
        value3 = readShortString(in);
        value4 = readShortString(in);
        value5 = readShortString(in);
        
        visible = in.readBoolean();
        pathType = in.readByte();
        direction = in.readByte();
        subset = in.readBoolean();
        
        updateMaxLines();
    }
    /**
     * The field order must match readExtended and getExtendedLength.
     */
    void writeExtended(DataOutputStream out) throws IOException {
        out.writeShort(number);
        
        writeByteString(out, text);
        writeByteString(out, alias);
        
        writeShortString(out, value1);
        writeShortString(out, value2);
        writeShortString(out, value3);
        writeShortString(out, value4);
        writeShortString(out, value5);
        
        out.writeBoolean(visible);
        out.writeByte(pathType);
        out.writeByte(direction);
        out.writeBoolean(subset);
    }
    public int getExtendedLength() {
        // Same sum as getFullLength plus the short-length sizes of value4 and value5, so a null
        // value4 and value5 add 4 bytes.
        int length = 0;
        
        length += 2; // number
        
        length += serializedLength(text, true); // text
        length += serializedLength(alias, true); // alias
        
        length += serializedLength(value1, false); // value1
        length += serializedLength(value2, false); // value2
        length += serializedLength(value3, false); // value3
        length += serializedLength(value4, false); // value4
        length += serializedLength(value5, false); // value5
        
        length++; // visible
        length++; // pathType
        length++; // direction
        length++; // subset
        
        return length;
    }

    
    /** @return true if this property is a subset property. */
    public boolean getSubset() {
        // note that setSubset automatically adds "(Subset)" to text
        return subset;
    }
    public void setSubsetAndRefresh(boolean value) {
        // Only the flag changes here; the text suffix is brought in line the next time writeSimple
        // or setSubset runs. The owner is notified only on an actual change.
        if (subset == value)
            return;
        subset = value;
        owner.notifyOwner();
    }
    
    public void setDirection(Boolean value) {
    	// The Boolean is unboxed, so a null argument throws NullPointerException.
    	if (value) {
            direction = PRIMARY;
        } else {
            direction = SECONDARY;
        }
    }
    
    public void setVisible(Boolean value) {
        visible = value;
    }
    
    public void setPathType(String type) {
    	// Matches the display names from pathTypeName ignoring case; any other string, including
    	// "None", gives NONE. A null type throws NullPointerException.
    	if (type.equalsIgnoreCase(Property.pathTypeName(ALL_PATHS)))
    		pathType = ALL_PATHS;
    	else if (type.equalsIgnoreCase(Property.pathTypeName(PATH_MIDPOINT)))
    		pathType = PATH_MIDPOINT;
    	else {
    		pathType = NONE;
    	}
    }
    
    public String getPathTypeName() {
    	return pathTypeName(this.pathType);
    }
    
    /**
     * Inverse of setPathType; any number other than ALL_PATHS or PATH_MIDPOINT is named "None".
     */
    public static String pathTypeName(int type) {
    	if(type == Property.ALL_PATHS) {
    		return "All Paths";
    	} else if (type == Property.PATH_MIDPOINT) {
			return "Path Midpoint";
		}
    	
		return "None";
    }
    
    public void setText(String text) {
    	if (this.text == null && text == null)
    		return;
    	
    	// The comparison ignores case, so changing only the case of the text is ignored and does
    	// not notify the owner; replacing a text with null does pass this check and notifies.
    	if (this.text != null && this.text.equalsIgnoreCase(text))
            return;
        this.text = text;
        
        owner.notifyOwner();
    }
    
    public String getText() {
    	return (text==null) ? "" : text;
    }
    
    public String getNumberString() {
        // Subset properties show no number.
        return (subset) ? "" : "" + number;
    }
    
    public void setAlias(String alias) {
    	if (this.alias == null && alias == null)
    		return;
    	
    	if (this.alias != null && this.alias.equalsIgnoreCase(alias))
            return;
        this.alias = alias;
        
        owner.notifyOwner();
    }
    
    public String getAlias() {
    	return (this.alias==null) ? "" : this.alias;
    }
    
    
    public String getValue(int i) {
    	// Index 0 maps to text and 1..5 to the values; an empty slot, or any index outside 0..5
    	// (which isValueEmpty treats as empty), gives "".
    	if (isValueEmpty(i))
    		return "";
    	else if (i == 1)
    		return value1;
    	else if (i == 2)
    		return value2;
    	else if (i == 3)
    		return value3;
    	else if (i == 4)
    		return value4;
    	else if (i == 5)
    		return value5;
    	else if (i == 0)
    		return text;
    	return null;
    }
    
    public boolean isValueEmpty(int i) {
    	if (i == 1) {
    		return (value1 == null) ? true : false;
    	} else if (i == 2) {
    		return (value2 == null) ? true : false;
    	} else if (i == 3) {
    		return (value3 == null) ? true : false;
    	} else if (i == 4) {
    		return (value4 == null) ? true : false;
    	} else if (i == 5) {
    		return (value5 == null) ? true : false;
    	} else if (i == 0) {
    		return (text) == null ? true : false;
    	}
    	return true; // fail default
    }
    
    /** Assumes treatment as a NULL if the val is null. */
    public void setValue(int i, String val) {
    	// Setting null on a slot that is already empty does nothing; a null passed for a filled
    	// slot fails the equalsIgnoreCase check below and clears the slot.
    	if (val == null && isValueEmpty(i))
    		return;
    	// Ignores a value equal to the current one apart from case, so no notification is sent.
    	if(getValue(i).equalsIgnoreCase(val))
    		return;
    	
    	// Only indexes 1..5 are assigned here; the owner is notified and maxLines recomputed after
    	// any accepted change.
    	if (i == 1)
    		value1 = val;
    	if (i == 2)
    		value2 = val;
    	if (i == 3)
    		value3 = val;
    	if (i == 4)
    		value4 = val;
    	if (i == 5)
    		value5 = val;
        updateMaxLines();
        owner.notifyOwner();
    }
    
    public String formatIndex(boolean skip) {
    	return owner.labelAt(number, skip);
    }
    
	public int getPreviousDelta() {
		// A negative index from indexBefore gives a delta of 0; otherwise the delta is this number
		// minus the number at that index, so 12 after 5 gives 7.
		int before_index = (owner.indexBefore(number));

		int diff;
		if (before_index < 0) {
			diff = 0;
		} else {
			Property before = owner.getAt(before_index);
			diff = number - before.number;
		}
		return diff;
	} 
	
	public int getMaxLines() {
		return this.maxLines;
	}
	
	public String getColorName() {
		// "." stands for no color; any set color is formatted by IniFile.formatColor.
		return (color==null) ? "." : IniFile.formatColor(color);
	}
	
	public void setColor(Color value) {
		color = value;
	}
	
	public Color getColor() {
		return color;
	}
}
