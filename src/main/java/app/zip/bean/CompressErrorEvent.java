package app.zip.bean;

/**
 * Public fields set by whoever fires the event; skip starts false.
 */
public class CompressErrorEvent extends java.util.EventObject {
    public String fileName = null;
    public int index = 0;
    public int count = 0;
    public String path = null;
    public boolean skip = false;

    public CompressErrorEvent(Object source) {
        super(source);
    }
}
