package py3d.dialog3;

import java.util.EventObject;

/**
 * Transitional changes are announced via this class.
 */
public class TransitionEvent extends EventObject {

    // constants describing events

    static public final int KIND_START = 1;

    static public final int KIND_END = 2;

    static public final int KIND_MOVE = 3;

    static public final int KIND_PAUSE = 4;

    static public final int KIND_STOP = 5;


    // fields

    int kind = 0;
    /**
     * Start and end stay at -1 until setValues is called.
     */
    int startValue = -1;
    int endValue = -1;
    int currentValue = 0;

    public TransitionEvent(Object source, int kind) {
        super(source);
        this.kind = kind;
    }


    // methods

    public void setValues(int startValue, int endValue, int currentValue) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.currentValue = currentValue;
    }

    /**
     * Compares against one of the KIND constants; the default kind 0 matches none of them.
     */
    public boolean isKind(int inKind) {
        if(kind == inKind)
            return true;
        return false;
    }

    public int getStartValue() {
        return startValue;
    }

    public int getEndValue() {
        return endValue;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    /**
     * Throws ClassCastException if the event was built with a source that is not a
     * RangeCounter.
     */
    public RangeCounter getSource() {
        return (RangeCounter)source;
    }

    /**
     * Reports the state of the source model at the time of the call, not at the time the event was
     * made.
     */
    public boolean isFinished() {
        return getSource().hasSnapshot();
    }
}
