/*
 * Property editor that lets bean tools show an integer compression setting as one of three named
 * choices, pairing 0, 1 and 2 with the tags at the same array positions.
 */
package app.zip.bean;

import java.beans.PropertyEditorSupport;

public class CompressionTypeEditor extends PropertyEditorSupport {
    private static String tags[] = new String[3];
    private static int values[] = new int[3];

    static {
        tags[0] = "sfDeflate";
        values[0] = 0;
        tags[1] = "sfZlib";
        values[1] = 1;
        tags[2] = "sfGzip";
        values[2] = 2;
    }

    public CompressionTypeEditor() {
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * Emits the integer's decimal text, so generated code holds the number rather than the tag
     * name.
     */
    public String getJavaInitializationString() {
        return getValue().toString();
    }

    public String getAsText() {

        int v = ((Integer) getValue()).intValue();

        for (int i = 0; i < values.length; ++i) {
            if (v == values[i]) {

                return tags[i];
            }
        }

        // An integer outside the table, such as 5, shows as empty text.
        return "";
    }

    public void setAsText(String strVal) throws IllegalArgumentException {
        for (int i = 0; i < tags.length; ++i) {
            if (strVal.equals(tags[i])) {
                setValue(new Integer(values[i]));
                return;
            }
        }

        // Matching is exact and case-sensitive, so a differently cased tag is rejected here too.
        throw new IllegalArgumentException("bad property value");
    }
}
