package app.zip.bean;

/**
 * Carries a file path and the overwrite choice; overwrite starts false.
 */
public class OverwriteEvent2 extends java.util.EventObject {
    public String path = null;
    public boolean overwrite = false;

    public OverwriteEvent2(Object source) {
        super(source);
    }
}
