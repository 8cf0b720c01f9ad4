package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to an action handler.
 */
class CancelButtonForwarder implements ActionListener {

	/**
	 * Not final: reassigning it redirects later events. Only handleCancel is ever called on it,
	 * never handleNext.
	 */
	ActionHandler target;
	
	/**
	 * Set local references needed to forward requests out.
	 * @param parent Action handler this class will forward all actionPerformed notifications to.
	 */
	CancelButtonForwarder(ActionHandler parent) {
		// The handler is held as given; each event is passed on to it unchanged.
		target = parent;
	} //End of constructor
	
	/**
	 * Notification received when an action occurs on a button this listener is registered against.
	 * @param event Non-null action event indicating details on this action performed notification.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// A null target would throw here on the first event rather than at construction.
		target.handleCancel(event);
	} //End of actionPerformed
		
} //End of CancelButtonForwarder
