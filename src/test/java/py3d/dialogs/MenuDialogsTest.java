/*
 * Exercises the dialogs the menu opens against one shared window and the drill it holds. The
 * window is built once for the class, but the drill is reloaded before every test, so flags, names
 * and moved performers set by one test do not reach the next. Each test builds a dialog, sets one
 * of its controls, presses the dialog's action and asserts the effect on the drill, the toolbar,
 * the job manager's listeners or the stored settings. Work that must happen on the event thread
 * goes through onEdt.
 */
package py3d.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.format.Point2;
import py3d.bridge.routing.ToolButton;

/** Unlock, page tabs, rewrite and bridge setup, as the menu opens them on the window's drill. */
public class MenuDialogsTest extends DialogFixture {

	/**
	 * Static and run once, so every test shares one window.
	 */
	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
	}

	/**
	 * Runs before each test, so each starts from the same freshly loaded drill; the last test
	 * relies on it having four pages.
	 */
	@Before
	public void fourPages() throws Exception {
		loadDrill();
	}

	/**
	 * Locks the drill under the name band1. The unlock tests type this name as the password, so
	 * band1 confirms and band2 is refused.
	 */
	private void protect() {
		drill.flagLock = true;
		drill.flagLast = true;
		drill.drillName = "band1";
	}

	@Test
	public void unlockWithThePasswordClearsTheProtection() throws Exception {
		protect();
		UnlockDrillDialog dialog = new UnlockDrillDialog(app, drill);
		((JPasswordField) field(dialog, "passwordField")).setText("band1");
		press(dialog, "onOk");
		assertTrue(dialog.isConfirmed());
		assertFalse(drill.flagLock);
		assertFalse(drill.flagLast);
	}

	@Test
	public void unlockWithAnotherPasswordKeepsIt() throws Exception {
		protect();
		messagesSeen();
		UnlockDrillDialog dialog = new UnlockDrillDialog(app, drill);
		((JPasswordField) field(dialog, "passwordField")).setText("band2");
		press(dialog, "onOk");
		assertFalse(dialog.isConfirmed());
		assertTrue(drill.flagLock);
		// A wrong password leaves the dialog unconfirmed and the lock set, and is expected to show
		// exactly one message.
		assertEquals(1, messagesSeen().size());
	}

	@Test
	public void pageTabsAddsATabAtTheChosenPage() throws Exception {
		// Measured first, so the check does not depend on how many tabs the loaded drill starts
		// with.
		int before = drill.getPtab().size();
		PageTabsDialog dialog = new PageTabsDialog(app, drill);
		((javax.swing.JSpinner) field(dialog, "countSpinner")).setValue(Integer.valueOf(2));
		press(dialog, "onAdd");
		assertEquals(before + 1, drill.getPtab().size());
	}

	@Test
	public void rewriteLeftAfterOneStepKeepsTheStepAndOneUndoTakesItBack() throws Exception {
		// performer 2 steps out of the even front row on page 0
		onEdt(new ThrowingRunnable() {
			public void run() {
				performer(0, 2).setPositionAndProject(new Point2(-5, -2), editor.viewport);
			}
		});
		// Picks performers 1 to 4, the row that performer 2 was moved out of, so the rewrite
		// limited to the selection covers it.
		select(1, 2, 3, 4);
		RewriteDrillDialog dialog = new RewriteDrillDialog(workspace, editor, drill, app, 0);
		((AbstractButton) field(dialog, "selectionBox")).setSelected(true);
		press(dialog, "onOk");
		// OK does not rewrite at once; it starts the rewrite tool on the toolbar, and the tool
		// must be running afterwards.
		ToolButton tool = workspace.getToolBarView().getTool("RewriteTool");
		assertTrue(tool != null && tool.isRunning());
		// one step, then another tool is chosen: the rewrite finishes where it is
		onEdt(new ThrowingRunnable() {
			public void run() {
				workspace.getNavigator().fireZeroEvent("Equalize");
				workspace.getToolBarView().resetTool();
			}
		});
		assertFalse(tool.isRunning());
		// Equalize spreads the row four steps apart from -6 again, so performer 2 is back at -2
		// after the tool finishes.
		assertEquals(-2f, at(0, 2).x, 0.05f);

		// A single undo returns performer 2 to -5, so the step and the finish are undone together.
		undo();
		assertEquals(-5f, at(0, 2).x, 0.05f);
	}

	@Test
	public void leaderBoardKeepsTheChosenPurgeDays() throws Exception {
		LeaderBoardDialog dialog = new LeaderBoardDialog(frame, app);
		((javax.swing.JSpinner) field(dialog, "purgeSpinner")).setValue(Integer.valueOf(7));
		// Nothing is pressed here, so the new spinner value is expected to be stored as soon as it
		// changes; 14 is only the default if nothing is stored.
		assertEquals(7, app.getNetworkHandler().getSetupInt("LeaderBoardPurge", 14));
		// No button closes this dialog, so it is disposed here.
		dialog.dispose();
	}

	@Test
	public void leaderBoardExitLetsGoOfTheJobManager() throws Exception {
		final LeaderBoardDialog dialog = new LeaderBoardDialog(frame, app);
		Vector<?> listeners = (Vector<?>) field(app.getScheduler(), "listeners");
		Object listener = field(dialog, "eventListener");
		// opened, it listens to the job manager for its report
		onEdt(new ThrowingRunnable() {
			public void run() {
				// The dialog is never shown, so the opened event is sent by hand; opening is what
				// adds its listener to the job manager.
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_OPENED));
			}
		});
		assertTrue(listeners.contains(listener));
		press(dialog, "onExitClicked");
		// Exit must remove that same listener object from the job manager's list.
		assertFalse(listeners.contains(listener));
		dialog.dispose();
	}

	@Test
	public void bridgeSetupStoresTheCompanionFolder() throws Exception {
		BridgeSetupDialog dialog = new BridgeSetupDialog(frame, app);
		((JTextField) field(dialog, "folderField")).setText("/opt/practice-tools/");
		press(dialog, "onOk");
		assertTrue(dialog.isSettingsSaved());
		// Read back under that key with a null default, so a missing entry would fail the
		// comparison.
		assertEquals("/opt/practice-tools/", app.getNetworkHandler().getBridgeString("iPASwith3DPlugin", null));
	}

	@Test
	public void newDrillKeepsTheDrillWhenSavingItIsRefused() throws Exception {
		// a protected drill: the save asks for its password, which is not given, so it is refused
		drill.hasNotes = true;
		drill.drillName = "band1";
		// A file name in the temporary folder gives the reload a place to save to.
		drill.setFileName(new java.io.File(System.getProperty("java.io.tmpdir"), "field-show.3dj").getPath());
		// Marked dirty so the reload first offers to save, and that save is the one refused.
		drill.dirty = true;
		press(frame.menuBar, "onReloadFile");
		// The refused save leaves the drill as it was: still dirty, four pages, and performer 1
		// still at -6 on page 0.
		assertTrue(drill.dirty);
		assertEquals(4, drill.pageCount());
		assertEquals(-6f, at(0, 1).x, 0.001f);
	}
}
