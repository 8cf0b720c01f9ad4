package app.license;

import java.awt.event.ActionEvent;

/**
 * Takes the action events that NextButtonForwarder and CancelButtonForwarder pass on.
 */
public interface ActionHandler
{
	/**
	 * Each method gets the button's event unchanged from its forwarder.
	 */
	public void handleNext( ActionEvent event );
	public void handleCancel( ActionEvent event );
}
