package py3d.options;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import app.format.Point2;
import app.menutools.FileBackuperDialog;
import py3d.dialogs.DialogFixture;
import py3d.tools.PointerTool;

/**
 * File, Application options: a backup count changed on its tab is stored and used; OK leaves the
 * field its mouse.
 */
public class AppOptionsTest extends DialogFixture {

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
	}

	@Test
	public void backupCountIsStoredAndTheBackupsUseIt() throws Exception {
		AppOptionsDialog options = new AppOptionsDialog(workspace, frame.menuBar, app, drill);
		BackupPanel backups = (BackupPanel) field(options, "filePanel");
		((JSpinner) field(backups, "countSpinner")).setValue(Integer.valueOf(3));
		press(options, "onOk");
		assertEquals(1, options.getResult());
		assertEquals(3, app.getNetworkHandler().getBackupMaxFiles());
		// stored in the settings file, not only in memory
		app.getNetworkHandler().getPrefs().reloadFile();
		assertEquals(3, app.getNetworkHandler().getBackupMaxFiles());
		FileBackuperDialog backup = new FileBackuperDialog(workspace, frame.menuBar, app, drill);
		assertEquals(Integer.valueOf(3), field(backup, "backupCount"));
	}

	/** Unticking the proxy's authentication box alone and pressing OK stores the cleared login. */
	@Test
	public void untickedProxyLoginIsStored() throws Exception {
		app.getNetworkHandler().setProxies("HTTP", new String[] { "proxy", "8080", "user", "secret" });
		final AppOptionsDialog options = new AppOptionsDialog(workspace, frame.menuBar, app, drill);
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				HttpProxyPanel proxy = (HttpProxyPanel) field(field(options, "languagePanel"), "generalPanel");
				((JCheckBox) field(proxy, "authCheckBox")).doClick();
			}
		});
		press(options, "onOk");
		assertEquals("", app.getNetworkHandler().getProxies("HTTP")[2]);
	}

	/**
	 * OK docks the production sheet over the field (glass mode), and the field keeps the mouse:
	 * the pointer's box, dragged on it, selects the four performers it holds.
	 */
	@Test
	public void afterOkThePointersBoxOnTheFieldSelects() throws Exception {
		loadDrill();
		onEdt(new ThrowingRunnable() {
			public void run() {
				// as the end of the start binds them: the window follows the settings
				workspace.addListeners();
			}
		});
		press(new AppOptionsDialog(workspace, frame.menuBar, app, drill), "onOk");
		choose(new PointerTool(workspace, editor, app));
		onEdt(new ThrowingRunnable() {
			public void run() {
				// the main window with its peer and Main3D's size, so Swing hands each press to
				// what lies under it
				frame.addNotify();
				frame.setBounds(0, 0, 1920, 1300);
			}
		});
		onEdt(new ThrowingRunnable() {
			public void run() {
				// laid out once the frame has spread its size to its windows
				frame.validate();
				mouse(MouseEvent.MOUSE_PRESSED, -8, -4);
				mouse(MouseEvent.MOUSE_DRAGGED, 0, -2);
				mouse(MouseEvent.MOUSE_DRAGGED, 8, 0);
				mouse(MouseEvent.MOUSE_RELEASED, 8, 0);
			}
		});
		assertEquals(4, editor.selectedShapes.size());
	}

	/** The mouse at a cell of the field, sent to the main window. */
	private static void mouse(int id, float x, float y) {
		Point p = SwingUtilities.convertPoint(workspace.getMainPanel().getStagePanel(),
				editor.viewport.toScreen(new Point2(x, y)), frame);
		int down = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		frame.dispatchEvent(new MouseEvent(frame, id, System.currentTimeMillis(), down, p.x, p.y, 1, false, MouseEvent.BUTTON1));
	}
}
