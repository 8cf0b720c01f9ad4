package app.menutools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.format.Point2;
import py3d.dialogs.DialogFixture;

/** The menu's snap, swap, password, about and page-count dialogs, on the window's drill. */
public class MenuToolsTest extends DialogFixture {

	@BeforeClass
	public static void window() throws Exception {
		// The window is built once for the class and shared by every test.
		buildWindow();
	}

	@Before
	public void fourPages() throws Exception {
		// Each test starts from a freshly loaded four-page drill, so a snap or swap in one test
		// cannot leak into the next.
		loadDrill();
	}

	@Test
	public void snapPutsTheSelectedPerformerOnTheGrid() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				drill.pageAt(0).getItem(0).setPositionAndProject(new Point2(-5.6f, -2.3f), editor.viewport);
				editor.moveToPage(0);
			}
		});
		// The expected spot comes from the viewport's own snap at level 1, so the test holds
		// whatever the grid spacing is.
		Point2 snapped = editor.viewport.snapToLevel(new Point2(-5.6f, -2.3f), 1);
		select(1);
		SnapToEditor snap = new SnapToEditor(frame, editor, app, 0, 0);
		press(snap, "onOkClicked");
		assertEquals(snapped.x, at(0, 1).x, 0.001f);
		assertEquals(snapped.y, at(0, 1).y, 0.001f);
		// the one not selected stays where it was
		assertEquals(-2f, at(0, 2).x, 0.001f);
	}

	@Test
	public void swapExchangesTwoPerformersOnThePage() throws Exception {
		select(1, 2);
		SwapPositionsEditor swap = new SwapPositionsEditor(frame, drill, editor, app, 0, 0);
		press(swap, "onOkClicked");
		// Before the swap performer 1 stood at x -6 and performer 2 at x -2 on every page.
		assertEquals(-2f, at(0, 1).x, 0.001f);
		assertEquals(-6f, at(0, 2).x, 0.001f);
		// other pages keep their places
		assertEquals(-6f, at(1, 1).x, 0.001f);
	}

	@Test
	public void passwordIsKeptWithTheDrillOnlyWhenTypedTwiceAlike() throws Exception {
		DrillPasswordDialog dialog = new DrillPasswordDialog(app);
		((javax.swing.JPasswordField) field(dialog, "passwordField")).setText("band1");
		((javax.swing.JPasswordField) field(dialog, "confirmField")).setText("band2");
		// Cleared first, so a refused attempt can be told apart from a stored password.
		drill.drillName = null;
		press(dialog, "onOk");
		assertEquals(null, drill.drillName);
		// A mismatch shows exactly one message and stores nothing.
		assertEquals(1, messagesSeen().size());
		((javax.swing.JPasswordField) field(dialog, "confirmField")).setText("band1");
		press(dialog, "onOk");
		assertEquals("band1", drill.drillName);
		assertTrue(drill.flagLast);
	}

	@Test
	public void aboutShowsTheVersionTheSettingsHold() throws Exception {
		// as the settings store writes it at start
		app.getNetworkHandler().getPrefs().putRaw("Version", "AppVer", "7.2.4");
		AboutDialog about = new AboutDialog(frame, app);
		String product = ((app.ui.widgets.TextLabel) field(about, "productLabel")).getText();
		assertTrue(product, product.endsWith("7.2.4"));
		about.dispose();
	}

	@Test
	public void countEditorSetsThePageCount() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				new CountEditor(app, workspace, drill).setPageCount(6);
			}
		});
		// 6 is more than the four loaded pages, so the editor adds pages.
		assertEquals(6, drill.pageCount());
	}

	@Test
	public void countEditorDropsPagesDownToTheCount() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				new CountEditor(app, workspace, drill).setPageCount(2);
			}
		});
		// 2 is fewer than the four loaded pages, so the editor drops the last ones.
		assertEquals(2, drill.pageCount());
	}
}
