package app.curve;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A map of ascii characters to replacement names.
 */
public class CharMap
{
    // table of mappings
    private final Vector mappings = new Vector();

    // table of ascii character mappings
    private Mapping charTable[] = new Mapping[255];

    public CharMap() {
    }

    public CharMap(DataInputStream is) throws IOException {
        read(is);
    }

    private Mapping mappingAt(int i) {
        return (Mapping)mappings.elementAt(i);
    }

    /**
     * Build character table.
     */
    private void rebuildTable() {
        for (int i = 0; i < charTable.length; i++) {
            charTable[i] = null;
        }
        for (int i = 0; i < mappings.size(); i++) {
            Mapping m = mappingAt(i);
            String chars = m.chars;
            if (chars != null) {
                for (int j = 0; j < chars.length(); j++) {
                    byte c = (byte)chars.charAt(j);
                    if (c >= 0) {
                        charTable[c] = m;
                    }
                }
            }
        }
    }

    /**
     * Load an existing map set.
     * If there is more than one mapping for a letter, then use the last one.
     */
    void load(Hashtable ht) {
        // Keys are replacement names and values the characters. Hashtable enumeration order is
        // unspecified, so which mapping wins for a duplicate character is not fixed.
        mappings.clear();
        for (Enumeration e = ht.keys(); e.hasMoreElements(); ) {
            String repl = (String)e.nextElement();
            String chars = (String)ht.get(repl);
            mappings.add(new Mapping(repl, chars));
        }
        rebuildTable();
    }

    /**
     * Get replacement for character.
     * Return "default" if no mapping found
     */
    public String lookup(char achar) {
        // No mappings at all gives null, unlike the "default" for an unmapped character.
        if (mappings.size() == 0)
            return null;
        int c = achar;
        if (c < 0 || c >= charTable.length)
            return "default";
        Mapping m = charTable[c];
        if (m == null) {
            return "default";
        }
        return m.replacement;
    }

    /**
     * Clear mappings.
     */
    public void clear() {
        mappings.clear();
        rebuildTable();
    }

    /** items array byte size. Does not include header. */
    private int totalLength() {
        // Starts at 1 for the count byte.
        int total = 1;
        for (int i = 0; i < mappings.size(); i++) {
            total += mappingAt(i).byteLength();
        }
        return total;
    }

    /**
     * Save mappings to file.
     * Header is block tag and totalLength.
     */
    synchronized void save(DataOutputStream os) throws IOException {
        // Layout: tag, int length, count byte, then per mapping a length byte with the low bytes
        // of replacement, and a length byte with the low bytes of chars. Counts and lengths are
        // capped at 255. replacement and chars must be non-null.
        os.writeBytes("FMAP");
        os.writeInt(totalLength());
        //-- number of mappings up to 255
        int count = Math.min(255, mappings.size());
        os.writeByte(count);
        for (int i = 0; i < count; i++) {
            Mapping m = mappingAt(i);
            int len = Math.min(255, m.replacement.length());
            os.writeByte(len);
            for (int j = 0; j < len; j++) {
                os.writeByte((byte)m.replacement.charAt(j));
            }
            len = Math.min(255, m.chars.length());
            os.writeByte(len);
            for (int j = 0; j < len; j++) {
                os.writeByte((byte)m.chars.charAt(j));
            }
        }
    }

    /**
     * Read mappings from file.
     */
    synchronized void read(DataInputStream is) throws IOException {
        //-- load items into array
        mappings.clear();
        // The stream must already be past the FMAP tag. The block length is read and ignored.
        is.readInt();
        int count = is.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            Mapping m = new Mapping();
            int len = is.readUnsignedByte();
            StringBuffer buf = new StringBuffer(len);
            for (int j = 0; j < len; j++) {
                int c = is.readUnsignedByte();
                buf.append((char)c);
            }
            m.replacement = buf.toString();
            len = is.readUnsignedByte();
            buf = new StringBuffer(len);
            for (int j = 0; j < len; j++) {
                int c = is.readUnsignedByte();
                buf.append((char)c);
            }
            m.chars = buf.toString();
            mappings.add(m);
        }
        rebuildTable();
    }

    /**
     * Fill array elements with replacement values from mapping array.
     * Each array element presumes to be a character whose integer value equals
     * the array index.
     */
    public void fillNames(String names[]) {
        // names must hold at least 255 entries. Unmapped indexes keep their previous content.
        for (int i = 0; i < 255; i++) {
            Mapping m = charTable[i];
            if (m != null) {
                names[i] = m.replacement;
            }
        }
    }


    /**
     * A replacement object.
     */
    public class Mapping {
        String replacement;
        String chars;

        public Mapping() {
        }

        public Mapping(String x, String y) {
            replacement = x;
            chars = y;
        }

        int byteLength() {
            return replacement.length() + chars.length();
        }
    } // Mapping
}
