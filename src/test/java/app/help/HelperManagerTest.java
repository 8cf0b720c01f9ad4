package app.help;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelperManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static AbstractButton find(Container parent, Class<?> type, String text) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton found = find((Container) c, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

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
        String home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getPath());
        try {
            GridView view = new GridView();
            Drill drill = new Drill();
            Application app = new Application(new JFrame(), drill, new DrawingEditor(drill, view), view);
            HelperManager helpers = app.getNavigator();
            SwingUtilities.invokeLater(() -> helpers.showHelp("SaveOption"));
            HelperDialog helper = shownHelper();
            assertNotNull(helper);
            SwingUtilities.invokeAndWait(() -> {
                find(helper.getContentPane(), CheckBox.class, null).doClick();
                find(helper.getContentPane(), AbstractButton.class, StringResources.getText("crew.HelperMessage.13")).doClick();
            });
            assertFalse(helpers.isHelpEnabled("SaveOption"));

            SwingUtilities.invokeLater(() -> helpers.showHelp("SaveOption"));
            assertNull(shownHelper());
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
