package app.zip.bean;

/**
 * Carries the file name and overwrite choice; overwrite starts false.
 */
public class OverwriteEvent extends java.util.EventObject {
    public String fileName = null;
    public boolean overwrite = false;

    public OverwriteEvent(Object source) {
        super(source);
    }
}
