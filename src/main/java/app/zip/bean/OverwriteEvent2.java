package app.zip.bean;

/**
 * Carries a file name and a recursive flag; recursive starts false.
 */
public class OverwriteEvent2 extends java.util.EventObject {
    public String fileName = null;
    public boolean recursive = false;

    public OverwriteEvent2(Object source) {
        super(source);
    }
}
