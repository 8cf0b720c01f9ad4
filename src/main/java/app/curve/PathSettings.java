/*
 * PathSettings holds one numbered set of path display options: title, caption, three texts, an
 * enabled flag, a path mode, a mode and a hidden flag. readFrom and writeTo share one layout. It
 * is a short code, then title and caption with a one-byte length, then primary, secondary and
 * tertiary with a two-byte length, then enabled, path mode, mode and hidden as one byte each. The
 * path mode is exchanged with the interface by display name through pathModeName and setPathMode.
 */
package app.curve;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PathSettings {
    public static short PATH_NONE = 0;												// no paths
    public static short PATH_ALL  = 1;												// all paths
    public static short PATH_MIDPOINT = 2;											// path midpoint only
    
    public static short MODE_NORMAL = 0;
    public static short MODE_LONG   = 1;
    
    public int 		code  = 0;												// numeric code of this set
    public boolean 	enabled = true;											// settings can be enabled or disabled
    public short	pathMode = PATH_NONE;
    public short  	mode = MODE_NORMAL;
    public String	title = null;
    public String	caption = null;
    public String	primary = null;
    public String	secondary = null;
    public String	tertiary = null;
    
    private boolean hidden = false;
    
    public PathSettings() {

    }
    /**
     * Copies every field, including hidden; the strings are shared, which is harmless since
     * strings are immutable.
     */
    public PathSettings(PathSettings obj) {
    	code = obj.code;
    	title = obj.title;
    	caption = obj.caption;
    	primary = obj.primary;
    	secondary = obj.secondary;
    	tertiary = obj.tertiary;
    	enabled = obj.enabled;
    	pathMode = obj.pathMode;
    	mode = obj.mode;
    	hidden = obj.hidden;
    }
    public PathSettings(int code) {
    	this.code = code;
    }
    /**
     * Reads a signed one-byte length, then that many one-byte characters.
     */
    private String readShortString(DataInputStream istr) throws IOException {
    	int size = istr.readByte();
    	StringBuffer buffer = new StringBuffer(size);
    	for (int i = 0; i < size; i++) {
    		buffer.append((char)istr.readByte());
    	}
    	return new String(buffer);
    }
    /**
     * Reads a two-byte length, then that many characters, each read as an unsigned byte.
     */
    private String readLongString(DataInputStream istr) throws IOException {
    	int size = istr.readShort();
    	StringBuffer buffer = new StringBuffer(size);
    	for (int i = 0; i < size; i++) {
    		buffer.append((char)istr.readUnsignedByte());
    	}
    	return new String(buffer);
    }
    void readFrom(DataInputStream istr) throws IOException {
    	code = istr.readShort();
    	title = readShortString(istr);
    	caption = readShortString(istr);
    	primary = readLongString(istr);
    	secondary = readLongString(istr);
    	tertiary = readLongString(istr);
    	enabled = istr.readBoolean();
    	pathMode = (short) istr.readByte();
    	mode = istr.readByte();
    	hidden = istr.readBoolean();
    }
    /**
     * The length is capped at 127 so that it stays positive in the signed byte readShortString
     * reads; longer texts are cut to their first 127 characters.
     */
    private void writeShortString(DataOutputStream ostr, String str) throws IOException {
    	int size = 0;
    	if (str != null)
    		size = Math.min(str.length(), 127);
    	ostr.writeByte(size);
    	for (int i = 0; i < size; i++) {
    		ostr.writeByte((byte)str.charAt(i));
    	}
    }
    private void writeLongString(DataOutputStream ostr, String str) throws IOException {
    	int size = 0;
    	if (str != null)
    		size = str.length();
    	ostr.writeShort(size);
    	for (int i = 0; i < size; i++) {
    		ostr.writeByte((byte)str.charAt(i));
    	}
    }
    void writeTo(DataOutputStream ostr) throws IOException {
       	ostr.writeShort(code);
       	writeShortString(ostr, title);
       	writeShortString(ostr, caption);
       	writeLongString(ostr, primary);
       	writeLongString(ostr, secondary);
       	writeLongString(ostr, tertiary);
       	ostr.writeBoolean(enabled);
       	ostr.writeByte(pathMode);
       	ostr.writeByte(mode);
       	ostr.writeBoolean(hidden);
    }
    /**
     * Counts the characters written for a text, capped at 127 for a short text; a null text counts
     * 1 when short and 2 when long.
     */
    private int stringSize(String data, boolean isShort) {
    	if (isShort)
    		return data == null? 1 : Math.min(data.length(), 127);
    	else
    		return data == null? 2 : data.length();
    }
    /**
     * Adds 2 for the code, the text sizes from stringSize, and 1 byte each for enabled, path mode,
     * mode and hidden.
     */
    public int getSize() {
    	int size = 0;;
    	size += 2;
    	size += stringSize(title, true) + stringSize(caption, true) + 
    			stringSize(primary, false) + stringSize(secondary, false) + stringSize(tertiary, false);
    	size += 1;
    	size += 1;
    	size += 1;
    	size += 1;
    	return size;
    }
    
    public void setHidden(boolean flag) { hidden = flag; }
    public boolean isHidden() { return hidden; }
    /**
     * The argument is unboxed, so a null Boolean throws NullPointerException; true selects
     * MODE_NORMAL and false selects MODE_LONG.
     */
    public void setMode(Boolean normal) {
    	if (normal == true)
    		mode = MODE_NORMAL;
    	else
    		mode = MODE_LONG;
    }
    public void setEnabled(Boolean flag) { enabled = flag; }
    /**
     * Matches the display names case-insensitively, so "all paths" gives PATH_ALL and any other
     * name, including "None", gives PATH_NONE.
     */
    public void setPathMode(String name) {
    	if (name.equalsIgnoreCase(pathModeName(PATH_ALL)))
    		pathMode = PATH_ALL;
    	else if (name.equalsIgnoreCase(pathModeName(PATH_MIDPOINT)))
    		pathMode = PATH_MIDPOINT;
    	else
    		pathMode = PATH_NONE;
    }
    public String getPathModeName() { return pathModeName(pathMode); }
    public static String pathModeName(int mode) {
    	if (mode == PATH_ALL)
    		return "All Paths";
    	else if (mode == PATH_MIDPOINT)
    		return "Path Midpoint";
    	else
    		return "None";
    }
    /**
     * Never returns null: a missing title gives an empty string.
     */
    public String getTitle() { return title == null? new String("") : new String(title); }
    /**
     * A hidden set shows an empty code; otherwise the code is shown as decimal text.
     */
    public String getCodeText() { if (hidden) return ""; else return "" + code; }
}
