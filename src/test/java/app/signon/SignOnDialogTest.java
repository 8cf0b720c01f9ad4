package app.signon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.ftp.job.FtpJobManagerTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SignOnDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first search for the first component of the type whose button or label text contains
     * the text; null text matches any component of the type, and components without text never
     * match a given text.
     */
    private static <T> T find(Container parent, Class<T> type, String text) {
        for (Component c : parent.getComponents()) {
            String shown = c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : null;
            if (type.isInstance(c) && (text == null || (shown != null && shown.contains(text)))) return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A wrong password for the account's user is refused and the wrong-password dialog names the account's primary contact. */
    @Test
    public void wrongPasswordIsRefusedWithTheWrongPasswordDialog() throws Exception {
        FtpJobManager session = new FtpJobManager();
        FtpServer server = FtpJobManagerTest.serve(tmp,
            "[Account]\nName=Central High\n[:director]\npwd=baton\nlvl=3\neMail=pat@example.com\n", session);
        try {
            // Logs in with the account first, so the dialog works against a live session.
            session.startTaskList(FtpJob.createLoginJob(session, 999, session.getLoginAccount(), false), false);

            final SignOnDialog[] signOn = new SignOnDialog[1];
            SwingUtilities.invokeAndWait(() -> {
                signOn[0] = new SignOnDialog(new Frame(), session, session.getLoginAccount());
                signOn[0].useNamedAccount();
                find(signOn[0].getContentPane(), javax.swing.JTextField.class, null).setText("director");
                find(signOn[0].getContentPane(), JPasswordField.class, null).setText("wrong");
            });
            // Clicked without waiting, so this thread is free to look for the refusal dialog the
            // click leads to.
            SwingUtilities.invokeLater(() -> find(signOn[0].getContentPane(), AbstractButton.class, app.browser.config.StringResources.getString("SignOnDialog.15")).doClick());

            WrongPasswordDialog refused = null;
            // Polls every 100 ms for up to 10 s for a visible wrong-password dialog among all open
            // windows.
            for (int i = 0; i < 100 && refused == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows())
                    if (w instanceof WrongPasswordDialog && w.isVisible()) refused = (WrongPasswordDialog) w;
            }
            assertNotNull(refused);
            final WrongPasswordDialog shown = refused;
            final boolean[] namesContact = { false };
            SwingUtilities.invokeAndWait(() -> {
                namesContact[0] = find(shown.getContentPane(), JLabel.class, "pat@example.com") != null;
                // Read and disposed on the event thread, where the dialog's components live.
                shown.dispose();
            });
            assertTrue(namesContact[0]);
            // A refused password must leave the sign-on unsucceeded.
            assertFalse(signOn[0].isSucceeded());
        } finally {
            server.stop();
        }
    }
}
