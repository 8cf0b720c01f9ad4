package app.zip.bean;

/**
 * Carries the file path and overwrite choice; overwrite starts false.
 */
public class OverwriteEvent extends java.util.EventObject {
    public String path = null;
    public boolean overwrite = false;

    public OverwriteEvent(Object source) {
        super(source);
    }
}
