/*
 * Relays every action event it receives to onPreviousClicked on the PasswordSetupWizard passed to
 * its constructor, adding no logic of its own.
 */
package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
    PasswordSetupWizard target;

    ActionForwarder(PasswordSetupWizard controller) {
        target = controller;
    }

    public void actionPerformed(ActionEvent e) {
        target.onPreviousClicked(e);
    }
}
