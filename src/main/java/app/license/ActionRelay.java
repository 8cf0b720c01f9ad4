/*
 * Relays every action event it receives to onNoClicked on the PasswordSetupWizard passed to its
 * constructor, adding no logic of its own.
 */
package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelay implements ActionListener {
    PasswordSetupWizard target;

    ActionRelay(PasswordSetupWizard controller) {
        target = controller;
    }

    public void actionPerformed(ActionEvent e) {
        target.onNoClicked(e);
    }
}
