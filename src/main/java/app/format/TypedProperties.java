/*
 * Stores named typed settings in one Hashtable, keyed by a one-letter prefix plus the lowercased
 * name, so names are case-insensitive. Paths live under 'p' and every other type shares 'c'. A
 * path and a value may therefore share a name, but setInt then setString on one name overwrites
 * the int.
 */
package app.format;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

public class TypedProperties {
    Hashtable store = new Hashtable();

    /**
     * Hashtable rejects nulls, so a null key or value throws NullPointerException.
     */
    private void putValue(char ch, String key, Object obj) {
        store.put(new StringBuilder(String.valueOf(ch)).append(key.toLowerCase()).toString(),
        		obj);
    }

    private Object getValue(char ch, String key) {
        return store.get(new StringBuilder(String.valueOf(ch)).append(key.toLowerCase())
    			.toString());
    }

    public String getPathWithSuffix(String key, String suffix) {
        String path = (String) getValue('p', key);
        // If no path is stored and a suffix is given, the result is "null" followed by the suffix.
        if (suffix == null) return path;
        else return new StringBuilder(String.valueOf(path)).append(suffix).toString();
    }

    public String getPath(String key) {
        return getPathWithSuffix(key, null);
    }

    public void setPath(String key, String path) {
        putValue('p', key, path);
    }

    private Object getObject(String key) {
        return getValue('c', key);
    }

    private void setObject(String key, Object obj) {
        putValue('c', key, obj);
    }

    public String getString(String key) {
        return (String) getObject(key);
    }

    public void setString(String key, String value) {
        setObject(key, value);
    }

    public short getShort(String key) {
        // A missing key throws NullPointerException on unboxing, and a value stored as another
        // type throws ClassCastException; getInt, getFloat and getBoolean behave the same way.
        return ((Short) getObject(key)).shortValue();
    }

    public void setShort(String key, short i) {
        setObject(key, new Short(i));
    }

    public int getInt(String key) {
        return ((Integer) getObject(key)).intValue();
    }

    public void setInt(String key, int i) {
        setObject(key, new Integer(i));
    }

    public float getFloat(String key) {
        return ((Float) getObject(key)).floatValue();
    }

    public void setFloat(String key, float f) {
        setObject(key, new Float(f));
    }

    public boolean getBoolean(String key) {
        return ((Boolean) getObject(key)).booleanValue();
    }

    public void setBoolean(String key, boolean bool) {
        setObject(key, new Boolean(bool));
    }

    public Font getFont(String key) {
        return (Font) getObject(key);
    }

    public void setFont(String key, Font font) {
        setObject(key, font);
    }

    public Color getColor(String key) {
        return (Color) getObject(key);
    }

    public void setColor(String key, Color color) {
        setObject(key, color);
    }

    /**
     * Only 'c' entries are checked, so paths stored with setPath are not seen.
     */
    public boolean hasKey(String key) {
        if (getObject(key) != null) return true;
        else return false;
    }
}
