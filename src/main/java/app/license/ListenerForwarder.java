package app.license;

/**
 * Forwards ActionEvents to a password setup wizard.
 */
class ListenerForwarder implements java.awt.event.ActionListener {
	/** Class to forward ActionEvents to when necessary. */
	PasswordSetupWizard target;
	
	ListenerForwarder(PasswordSetupWizard dependency) {
		target = dependency;
	} //End of constructor
	
	/** Forwards the action event to the target. */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		// Every action event is sent to onYesClicked, whichever control fired it.
		target.onYesClicked(evt);
	} //End of actionPerformed
	
} //End of ListenerForwarder
