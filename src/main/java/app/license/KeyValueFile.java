/*
 * Loads a fixed-column text file into a Vector of key/value entries during construction, then
 * answers case-insensitive key lookups by linear scan. The list is filled once by load, and the
 * index-based getters read it back.
 */
package app.license;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

public class KeyValueFile extends Vector {
    private static final long serialVersionUID = 1L;

    class Entry {
        String key;
        String value;

        public Entry() {
        }

        @Override
        public String toString() {
            return key;
        }
    }

    public KeyValueFile(String fn) throws Exception {
        super();
        load(fn);
    }

    private Entry getEntry(int idx) {
        return (Entry) elementAt(idx);
    }

    // each line holds the key in its first 26 chars and the value after them
    private void load(String fn) throws Exception {
        String curLine;
        
        BufferedReader fileReader = new BufferedReader(new FileReader(fn));
        while (null != (curLine = fileReader.readLine())) {
            Entry ent = new Entry();
            // Each line must be at least 26 chars long, or substring throws and construction
            // fails; both parts are trimmed.
            ent.key = curLine.substring(0, 26).trim();
            ent.value = curLine.substring(26, curLine.length()).trim();
            add(ent);
        }
        fileReader.close();
    }

    /**
     * Returns the first matching index, so with duplicate keys the later entries are never found;
     * returns -1 when the key is absent.
     */
    public int indexOfKey(String key) {
        for (int i = 0; i < size(); i++) {
            if (getKey(i).equalsIgnoreCase(key))
                return i;
        }
        return -1;
    }

    public String getValue(int idx) {
        return getEntry(idx).value;
    }

    public String getKey(int idx) {
        return getEntry(idx).key;
    }

    public String lookup(String key) {
        for (int i = 0; i < size(); i++) {
            if (getKey(i).equalsIgnoreCase(key))
                return getEntry(i).value;
        }
        return null;
    }
}
