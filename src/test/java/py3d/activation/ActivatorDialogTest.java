package py3d.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.axis.GridView;
import app.curve.Drill;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.dialog2.PurchaseInfoDialog;
import py3d.editor.DrawingEditor;
import py3d.settings.LicenseDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActivatorDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first: collects matches at every nesting level, appends them to found and returns that
     * same list.
     */
    private static <T> List<T> all(Container parent, Class<T> type, List<T> found) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) all((Container) c, type, found);
        }
        return found;
    }

    /**
     * Polls 300 times at 100 ms, about 30 seconds. Returns null on timeout, so callers assert
     * non-null.
     */
    private static <T extends Window> T shown(Class<T> type) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing()) return type.cast(w);
            Thread.sleep(100);
        }
        return null;
    }

    /** The pages are switched by timers: waits until the dialog's current page is of the type. */
    private static void waitForPage(ActivatorDialog dialog, Class<?> page) throws Exception {
        // Tied to the field's name: renaming currentPage makes this throw NoSuchFieldException.
        java.lang.reflect.Field current = ActivatorDialog.class.getDeclaredField("currentPage");
        current.setAccessible(true);
        for (int i = 0; i < 300 && !page.isInstance(current.get(dialog)); i++)
            Thread.sleep(100);
        // The message is the page actually reached, so a failure shows where the dialog stopped.
        assertTrue(String.valueOf(current.get(dialog)), page.isInstance(current.get(dialog)));
    }

    /**
     * Clicks every button with the resource's text. Callers run it on the event thread.
     */
    private static void clickNext(ActivatorDialog dialog) {
        for (AbstractButton b : all(dialog.getContentPane(), AbstractButton.class, new ArrayList<>()))
            if (StringResources.getText("activator.MainSelectionPanel.17").equals(b.getText())) b.doClick();
    }

    /** A serial number the licence does not know is refused with the activator's error, and the licence stays restricted. */
    @Test
    public void madeUpSerialIsRefused() throws Exception {
        // Settings written during the test go under the temporary folder. The old value is
        // restored in finally.
        String home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getPath());
        try {
            GridView view = new GridView();
            Drill drill = new Drill();
            Application app = new Application(new JFrame(), drill, new DrawingEditor(drill, view), view);
            app.getNetworkHandler().setSetupBoolean("FullActivator", true);
            SwingUtilities.invokeLater(() -> new ActivatorDialog(new JFrame(), app).showChoice());
            ActivatorDialog dialog = shown(ActivatorDialog.class);
            assertNotNull(dialog);
            waitForPage(dialog, MainSelectionPanel.class);
            // its button is enabled when the page has entered
            for (int i = 0; i < 300 && all(dialog.getContentPane(), AbstractButton.class, new ArrayList<>()).stream().noneMatch(
                    b -> b.isEnabled() && StringResources.getText("activator.MainSelectionPanel.17").equals(b.getText())); i++)
                Thread.sleep(100);
            // invokeAndWait, so the click has run before the wait for the serial page starts.
            SwingUtilities.invokeAndWait(() -> clickNext(dialog));
            waitForPage(dialog, SerialNumberPanel.class);
            SwingUtilities.invokeAndWait(() -> {
                SerialNumberPanel serial = all(dialog.getContentPane(), SerialNumberPanel.class, new ArrayList<>()).get(0);
                List<JTextField> parts = all(serial, JTextField.class, new ArrayList<>());
                // Indexed from the end, so these are always the last three text fields, whatever
                // comes before them.
                parts.get(parts.size() - 3).setText("12345");
                parts.get(parts.size() - 2).setText("678901");
                parts.get(parts.size() - 1).setText("ABCDEF");
                all(serial, JComboBox.class, new ArrayList<>()).get(0).setSelectedItem("3DJIA");
            });
            // invokeLater, so a modal dialog opened by the click cannot block the test thread. The
            // refusal is found by polling below.
            SwingUtilities.invokeLater(() -> clickNext(dialog));

            JDialog refusal = null;
            // Up to about 30 seconds, for any showing dialog that holds a JOptionPane.
            for (int i = 0; i < 300 && refusal == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, JOptionPane.class, new ArrayList<>()).isEmpty()) refusal = (JDialog) w;
            }
            assertNotNull(refusal);
            JOptionPane pane = all(refusal, JOptionPane.class, new ArrayList<>()).get(0);
            assertEquals(StringResources.getText("Activator.39"), pane.getMessage());
            final JDialog close = refusal;
            SwingUtilities.invokeAndWait(close::dispose);
            // The refused serial must leave the licence restricted and the stored serial empty.
            assertTrue(app.getUpdater().isRestricted());
            assertEquals("", app.getUpdater().getSerialNumber());
            SwingUtilities.invokeAndWait(dialog::dispose);
        } finally {
            System.setProperty("user.home", home);
        }
    }

    private static void click(Window w, String text) {
        for (AbstractButton b : all(w, AbstractButton.class, new ArrayList<>()))
            if (text.equals(b.getText())) b.doClick();
    }

    /**
     * The trial start: after the activator's purchase choice the purchase info is skipped once;
     * the next time its go-on button shows the agreement, and accepting it goes on to the
     * activator's status page.
     */
    @Test
    public void purchaseInfoIsSkippedOnceThenAsksForTheAgreement() throws Exception {
        String home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getPath());
        try {
            GridView view = new GridView();
            Drill drill = new Drill();
            JFrame frame = new JFrame();
            Application app = new Application(frame, drill, new DrawingEditor(drill, view), view);
            // With this flag set, the first showIfNeeded skips the dialog.
            app.getNetworkHandler().setSetupBoolean("SkipPurchaseInfoOnce", true);
            SwingUtilities.invokeLater(() -> new PurchaseInfoDialog(frame, app, "").showIfNeeded());
            // An empty invokeAndWait returns only after the showIfNeeded queued before it has run.
            SwingUtilities.invokeAndWait(() -> { });
            // cleared only where the dialog is skipped
            assertFalse(app.getNetworkHandler().getSetupBoolean("SkipPurchaseInfoOnce", false));

            SwingUtilities.invokeLater(() -> new PurchaseInfoDialog(frame, app, "").showIfNeeded());
            PurchaseInfoDialog info = shown(PurchaseInfoDialog.class);
            assertNotNull(info);
            // invokeLater, because the click opens the agreement dialog, which is then waited for
            // with shown.
            SwingUtilities.invokeLater(() -> click(info, StringResources.getText("prompts.PurchaseInfoDialog.17")));
            LicenseDialog agreement = shown(LicenseDialog.class);
            assertNotNull(agreement);
            assertTrue(all(agreement, JTextArea.class, new ArrayList<>()).get(0).getText().startsWith("User License"));
            SwingUtilities.invokeLater(() -> click(agreement, StringResources.getText("settings.License.4")));
            ActivatorDialog status = shown(ActivatorDialog.class);
            assertNotNull(status);
            SwingUtilities.invokeAndWait(status::dispose);
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
