package py3d.control;

import java.util.EventListener;

/**
 * Listens to a control panel: it being shown and hidden, a change that ends a command, and each
 * named control event. A listener implements only the calls it needs.
 */
public interface CommandListener extends EventListener {

	default void controlShown(ControlEvent e) {
	}

	default void controlHidden(ControlEvent e) {
	}

	/**
	 * A change that ends a command; each named control event comes through handleControlEvent
	 * instead.
	 */
	default void controlChanged(ControlEvent e) {
	}

	default void handleControlEvent(ControlEvent e) {
	}
}
