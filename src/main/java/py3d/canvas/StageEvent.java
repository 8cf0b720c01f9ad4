package py3d.canvas;

import app.axis.GridView;
import app.format.Point2;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * Describes a mouse event on the stage, or a change of a stage mode. Grid coordinates
 * are computed through the associated grid view.
 */
public class StageEvent extends EventObject {

    // view and position coordinates
    private Point2 cell = null;
    private Point2 mouseCell;
    private Point screenPoint = null;

    // the mouse event and canvas
    private MouseEvent mouseEvent;
    private GridView view;

    // start point of the measuring tape
    Point handlePoint;

    private int modeAtPress = StageWindow.MODE_NONE;
    private boolean enabled = true;

    /**
     * Creates an event that reports a mode change.
     *
     * @param source the stage window
     * @param enabled whether the mode is active
     */
    public StageEvent(StageWindow source, boolean enabled) {
        super(source);
        this.enabled = enabled;
    }

    /**
     * Creates an event for a mouse event on the stage.
     *
     * @param source the stage window
     * @param evt the mouse event
     * @param p the grid view of the stage
     */
    public StageEvent(StageWindow source, MouseEvent evt, GridView p) {
        super(source);
        mouseEvent = evt;
        view = p;
        // Converted once at creation, so the grid coordinates reflect the view as it was when the
        // event occurred.
        mouseCell = p.toModel(evt.getPoint());
        // Records the tool mode when the event was built, so later tool changes do not alter it.
        modeAtPress = source.getToolMode();
    }

    /**
     * Get whether the mode reported by this event is active.
     *
     * @return true if the mode is active
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Get the stage tool mode at the moment the event was created.
     *
     * @return the tool mode
     */
    public int getModeAtPress() {
        return modeAtPress;
    }

    /**
     * Get grid view the coordinates are relative to.
     *
     * @return the grid view
     */
    public GridView getView() {
        return view;
    }

    /**
     * Get the start point of the measuring tape, if one was set.
     *
     * @return the start point, or null
     */
    public Point getHandlePoint() {
        return handlePoint;
    }

    // grid coordinates of the mouse hit point
    public Point2 getMouseCell() {
        return mouseCell;
    }

    public Point getMousePoint() {
        return mouseEvent.getPoint();
    }

    /**
     * Get snapped grid coordinates of the mouse hit point.
     *
     * @return the snapped grid coordinates 
     */
    public Point2 getCell() {
        // Snapping is done on first request and cached, so later calls return the same cell.
        if (cell == null) {
            cell = view.snapToGrid(mouseCell);
        }
        return cell;
    }

    /**
     * Get screen coordinates of the snapped mouse hit point.
     *
     * @return the screen point
     */
    public Point getScreenPoint() {
        // Recomputed on every call from the cached snapped cell, so the result follows the view's
        // current mapping.
        screenPoint = view.toScreen(getCell());
        return screenPoint;
    }

    /**
     * Get whether the hit was the second click of a double click.
     */
    public boolean isDoubleClick() {
        return mouseEvent.getClickCount() == 2;
    }

    /**
     * Get whether shift key was down at the time of the hit.
     */
    public boolean isShiftDown() {
        return mouseEvent.isShiftDown();
    }

    /**
     * Get whether alt key was down at the time of the hit.
     */
    public boolean isAltDown() {
        return mouseEvent.isAltDown();
    }

    /**
     * Get whether control key was down at the time of the hit.
     */
    public boolean isControlDown() {
        return mouseEvent.isControlDown();
    }

    /**
     * Get whether meta (right mouse button) key was down at the time of the hit.
     */
    public boolean isMetaDown() {
        // Tests the older META_MASK modifier bit, which AWT also sets for the right mouse button.
        if ((mouseEvent.getModifiers() & MouseEvent.META_MASK) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Get whether this event has been consumed.
     */
    public boolean isConsumed() {
        // Mode-change events carry no mouse event and always report false.
        return (mouseEvent != null ? mouseEvent.isConsumed() : false);
    }

    /**
     * Consume this event so no further processing occurs. Events created without a
     * mouse event have nothing to consume.
     */
    public void consume() {
        if (mouseEvent != null) {
            mouseEvent.consume();
        }
    }
}
