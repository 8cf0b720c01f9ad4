/*
 * Forwards each key release on the component it listens to into the wizard's onAnswerKeyTyped
 * handler.
 */
package app.license;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseNotifier extends KeyAdapter
{

	PasswordSetupWizard target;

	KeyReleaseNotifier( PasswordSetupWizard target )
	{
		this.target = target;
	}
	public void keyReleased( KeyEvent event )
	{
		target.onAnswerKeyTyped( event );
	}

}
