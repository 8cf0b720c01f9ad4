package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PasswordSetupWizardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Setting text fires no key event, so each key listener gets a synthetic release to run the
     * check it makes after typing.
     */
    private static void type(javax.swing.text.JTextComponent field, String text) {
        field.setText(text);
        KeyEvent release = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a');
        for (java.awt.event.KeyListener listener : field.getKeyListeners())
            listener.keyReleased(release);
    }

    /** Next stays off until both passwords match; Save stores the password, question and answer in the settings. */
    @Test
    public void matchingPasswordsAreSavedWithTheRecoveryAnswer() throws Exception {
        String path = new File(tmp.getRoot(), "settings.txt").getPath();
        // The wizard is built and clicked on the event thread; invokeAndWait returns only after
        // Save, so the settings file is written before it is read back.
        SwingUtilities.invokeAndWait(() -> {
            PasswordSetupWizard wizard = new PasswordSetupWizard(null, new IniFile(path));
            wizard.yesRadio.doClick();
            wizard.nextButton.doClick();
            type(wizard.passwordField, "baton");
            // A confirmation differing by one trailing letter must keep Next disabled.
            type(wizard.confirmField, "batons");
            assertFalse(wizard.nextButton.isEnabled());
            type(wizard.confirmField, "baton");
            assertTrue(wizard.nextButton.isEnabled());
            wizard.nextButton.doClick();
            type(wizard.answerField, "Rex");
            wizard.nextButton.doClick();
            // After the answer step the last step shows Save; its click writes the settings.
            assertEquals("Save", wizard.nextButton.getText());
            wizard.nextButton.doClick();
        });
        // A fresh IniFile on the same path, so the check covers what reached the file, not the
        // wizard's copy.
        IniFile saved = new IniFile(path);
        assertEquals("baton", saved.getString("User", "p", ""));
        assertEquals("Rex", saved.getString("User", "a", ""));
    }

    /** Going back from an unfilled password step leaves Next on, so the user can choose no password instead. */
    @Test
    public void backFromThePasswordStepCanStillChooseNoPassword() throws Exception {
        String path = new File(tmp.getRoot(), "settings.txt").getPath();
        SwingUtilities.invokeAndWait(() -> {
            PasswordSetupWizard wizard = new PasswordSetupWizard(null, new IniFile(path));
            wizard.yesRadio.doClick();
            wizard.nextButton.doClick();
            // Next starts disabled on an empty password step.
            assertFalse(wizard.nextButton.isEnabled());
            wizard.previousButton.doClick();
            // Choosing no password must turn Next back on, although the password step left it off.
            wizard.noRadio.doClick();
            assertTrue(wizard.nextButton.isEnabled());
            wizard.nextButton.doClick();
            assertEquals("Save", wizard.nextButton.getText());
        });
    }
}
