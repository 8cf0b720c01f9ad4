package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event on to target.
 */
class ActionForwarder2 implements ActionListener {
    ActionHandler target;

    ActionForwarder2(ActionHandler target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        target.handleAction(evt);
    }
}
