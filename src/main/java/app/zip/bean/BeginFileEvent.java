package app.zip.bean;

/**
 * Single index field, set by the firer before dispatch; starts at 0.
 */
public class BeginFileEvent extends java.util.EventObject {
    public int index = 0;

    public BeginFileEvent(Object source) {
        super(source);
    }
}
