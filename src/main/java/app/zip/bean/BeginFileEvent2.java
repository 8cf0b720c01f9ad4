/*
 * Event object whose public index field the firer sets before dispatch.
 */
package app.zip.bean;

public class BeginFileEvent2 extends java.util.EventObject {
    public int index = 0;

    public BeginFileEvent2(Object source) {
        super(source);
    }
}
