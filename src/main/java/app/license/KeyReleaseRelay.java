/*
 * Forwards each key release into the wizard's onConfirmKeyTyped handler; other key callbacks stay
 * KeyAdapter no-ops.
 */
package app.license;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseRelay extends KeyAdapter
{

	PasswordSetupWizard target;

	KeyReleaseRelay( PasswordSetupWizard target )
	{
		this.target = target;
	}
	public void keyReleased( KeyEvent event )
	{
		target.onConfirmKeyTyped( event );
	}

}
