/*
 * Progress event whose public data, name and counter fields the firer fills before dispatch.
 */
package app.zip.bean;

public class ProgressEvent4 extends java.util.EventObject {
    public byte[] data = null;
    public String fileName = null;
    public int position = 0;
    public int length = 0;

    public ProgressEvent4(Object source) {
        super(source);
    }
}
