/*
 * Routes each action event to the handleNext method of the ActionHandler given at construction,
 * passing the event unchanged.
 */
package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextButtonForwarder implements ActionListener {
    ActionHandler target;

    NextButtonForwarder(ActionHandler target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        target.handleNext(evt);
    }
}
