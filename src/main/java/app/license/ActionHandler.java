package app.license;

import java.awt.event.ActionEvent;

/**
 * Takes the action events that ActionForwarder2 and ActionForwarder3 pass on.
 */
public interface ActionHandler
{
	public void handleAction( ActionEvent event );
	public void handle( ActionEvent event );
}
