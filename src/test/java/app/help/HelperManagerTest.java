package app.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.axis.GridView;
import app.curve.Drill;
import app.ui.widgets.CheckBox;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.editor.DrawingEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelperManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String home;
    private Application app;

    /** An application whose settings live in the test's own temporary home. */
    @Before
    public void openApplication() {
        // user.home must be switched before the Application is created, since it places its
        // settings there.
        home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getPath());
        GridView view = new GridView();
        Drill drill = new Drill();
        app = new Application(new JFrame(), drill, new DrawingEditor(drill, view), view);
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", home);
    }

    /**
     * Matches text exactly and casts to AbstractButton, so passing text with a type that is not a
     * button throws ClassCastException.
     */
    private static <T> T find(Container parent, Class<T> type, String text) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Polls up to 50 × 100 ms = 5 seconds; null means no helper showed, so a negative check always
     * takes the full 5 seconds.
     */
    private static HelperDialog shownHelper() throws Exception {
        for (int i = 0; i < 50; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof HelperDialog && w.isShowing()) return (HelperDialog) w;
            Thread.sleep(100);
        }
        return null;
    }

    /** A helper closed with "don't show again" ticked is switched off in the settings and not shown again. */
    @Test
    public void helperClosedWithDontShowIsNotShownAgain() throws Exception {
        HelperManager helpers = app.getNavigator();
        // invokeLater leaves the test thread free to poll for the dialog while showHelp runs.
        SwingUtilities.invokeLater(() -> helpers.showHelp("SaveOption"));
        HelperDialog helper = shownHelper();
        assertNotNull(helper);
        SwingUtilities.invokeAndWait(() -> {
            // The helper's only CheckBox is the "don't show again" box; it is ticked before the
            // helper is closed.
            find(helper.getContentPane(), CheckBox.class, null).doClick();
            find(helper.getContentPane(), AbstractButton.class, StringResources.getText("crew.HelperMessage.13")).doClick();
        });
        assertFalse(helpers.isHelpEnabled("SaveOption"));

        SwingUtilities.invokeLater(() -> helpers.showHelp("SaveOption"));
        assertNull(shownHelper());
    }

    /** The help editor lists the help topics the code names; one switched off there and saved is off. */
    @Test
    public void editorListsTheTopicsAndSwitchesOneOff() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            HelperEditorDialog editor = new HelperEditorDialog(new JFrame(), app);
            JList<?> list = find(editor.getContentPane(), JList.class, null);
            for (int i = 0; i < list.getModel().getSize(); i++)
                if ("SaveOption".equals(String.valueOf(list.getModel().getElementAt(i)))) list.setSelectedIndex(i);
            assertTrue(list.getSelectedIndex() >= 0);
            // The two buttons are found by their resource texts and clicked in this order;
            // afterwards only SaveOption is expected to be off.
            find(editor.getContentPane(), AbstractButton.class, StringResources.getText("crew.HelperEditor.13")).doClick();
            find(editor.getContentPane(), AbstractButton.class, StringResources.getText("crew.HelperEditor.9")).doClick();
            editor.dispose();
        });
        assertFalse(app.getNavigator().isHelpEnabled("SaveOption"));
        // Topics not touched in the editor stay on.
        assertTrue(app.getNavigator().isHelpEnabled("TrackResolution"));
    }

    /** A help text without a title marker is shown whole. */
    @Test
    public void helpTextWithoutATitleIsShownWhole() throws Exception {
        // The text has no title marker, so the dialog shows it unchanged.
        SwingUtilities.invokeLater(() -> app.getNavigator().showHelpContent("UnknownCluster", "Saved by an edition that knows more clusters."));
        HelperDialog helper = shownHelper();
        assertNotNull(helper);
        String shown = find(helper.getContentPane(), JTextArea.class, null).getText();
        // The text is read and the helper hidden before asserting, so a failure does not leave the
        // dialog open.
        SwingUtilities.invokeAndWait(() -> helper.setVisible(false));
        assertEquals("Saved by an edition that knows more clusters.", shown);
    }
}
