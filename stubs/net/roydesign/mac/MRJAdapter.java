// Stand-in for net.roydesign.mac.MRJAdapter (Mac application events): hands the quit event on to java.awt.Desktop.
package net.roydesign.mac;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Calls the listener when the platform asks the application to quit; the listener decides whether to exit. */
public class MRJAdapter {
    public static void addQuitApplicationListener(final ActionListener listener) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            Desktop.getDesktop().setQuitHandler((event, response) -> {
                listener.actionPerformed(new ActionEvent(event.getSource(), ActionEvent.ACTION_PERFORMED, "quit"));
                response.cancelQuit();
            });
        }
    }
}
