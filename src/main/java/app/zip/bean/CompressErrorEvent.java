package app.zip.bean;

/**
 * Public fields set by whoever fires the event; cancel starts false.
 */
public class CompressErrorEvent extends java.util.EventObject {
    public String message = null;
    public int errorCode = 0;
    public int position = 0;
    public String fileName = null;
    public boolean cancel = false;

    public CompressErrorEvent(Object source) {
        super(source);
    }
}
