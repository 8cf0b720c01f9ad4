package py3d.canvas;

import java.util.EventListener;

/**
 * Receives the mouse and mode events of the stage window. Every handler is empty, so a listener
 * overrides only the events it needs.
 */
public class ToolAdapter implements EventListener {
	/** A mouse button went down on the stage. */
	public void onMouseClicked(StageEvent e) { }
	/**
	 * Empty like the other handlers here; a listener that keeps it ignores mouse movement.
	 */
	public void onMouseMoved(StageEvent e) { }
	/** The mouse was dragged with a button down. */
	public void onMousePressed(StageEvent e) { }
	/** The mouse button was released after a press or drag. */
	public void onMouseDragged(StageEvent e) { }
	/** The measuring tape was dragged; the event carries the tape's start point. */
	public void onMouseEntered(StageEvent e) { }
	/** A click completed on the stage. */
	public void onMouseReleased(StageEvent e) { }
	/** A stage mode was switched on or off. */
	public void onDeactivated(StageEvent e) { }
}
