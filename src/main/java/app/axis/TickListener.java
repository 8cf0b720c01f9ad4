package app.axis;

import java.util.EventListener;

/**
 * A listener with an empty default body; subclasses override tickChanged to react to tick events.
 */
public class TickListener extends java.lang.Object implements EventListener {
	
	/**
		Method tickChanged
		
		@param event a RenderEvent
		
	*/
	
	public void tickChanged(RenderEvent event) {
	}
}
