/*
 * Checks the tools that put props, floor covers, arrows and text boxes on a page, and the label
 * tool, against a drill reloaded before each test in a window built once for the class. Each test
 * chooses a tool, feeds it clicks or panel actions on the event thread, applies it, then reads the
 * drill back, mostly page 0's items. Expected positions are taken from the cell that eventAt gives
 * for the same point, so the tool's snapping applies to both sides of the comparison.
 */
package py3d.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.curve.Curve;
import app.curve.Effect;
import app.curve.ImageItem;
import app.curve.Prop;
import app.curve.PropertyList;
import app.curve.SplineCurve;
import app.format.Point2;

/** The tools that draw things onto a page (props, floor covers, arrows, text) or label performers. */
public class PageItemsToolsTest extends ToolFixture {

	/**
	 * One window serves every test in the class; only the drill is replaced between tests.
	 */
	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
	}

	/**
	 * Reloading keeps items an earlier test put on page 0 from reaching the count checks and the
	 * lookups of only.
	 */
	@Before
	public void freshDrill() throws Exception {
		loadDrill();
	}

	/**
	 * Scans page 0's items and returns the single one of the given kind, failing on none or on a
	 * second match; isInstance also matches subclasses of kind.
	 */
	private static <T extends Effect> T only(Class<T> kind) {
		PropertyList items = drill.getPageItems(0);
		T found = null;
		for (int k = 0; k < items.size(); k++)
			if (kind.isInstance(items.get(k))) {
				// Checked before the assignment, so a second match fails while the first is still
				// held.
				assertTrue("one " + kind.getSimpleName() + " only", found == null);
				found = kind.cast(items.get(k));
			}
		assertNotNull("no " + kind.getSimpleName() + " on the page", found);
		return found;
	}

	@Test
	public void propsToolPutsAPropOnThePageFromItsTwoCorners() throws Exception {
		PropsTool props = choose(new PropsTool(workspace, editor, app));
		// pressed and released on the field, as the mouse does
		for (final Point2 corner : new Point2[] { new Point2(-10, 10), new Point2(-4, 14) })
			onEdt(new ThrowingRunnable() {
				public void run() {
					java.awt.Component field = workspace.getMainPanel().getStagePanel();
					// The page point becomes screen pixels, which the tool maps back to the page,
					// so integer rounding can shift the corner slightly.
					java.awt.Point p = editor.viewport.toScreen(corner);
					for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED })
						field.dispatchEvent(new java.awt.event.MouseEvent(field, id, System.currentTimeMillis(), 0, p.x, p.y, 1, false, java.awt.event.MouseEvent.BUTTON1));
				}
			});
		apply(props);

		Prop prop = only(Prop.class);
		// The 0.1 tolerance absorbs that pixel round trip; the expected values are the raw points,
		// not cells.
		assertEquals(-10f, prop.corners[0].x, 0.1f);
		assertEquals(10f, prop.corners[0].y, 0.1f);
		assertEquals(-4f, prop.corners[1].x, 0.1f);
		assertEquals(14f, prop.corners[1].y, 0.1f);
	}

	@Test
	public void floorCoverToolPutsACoverOnThePage() throws Exception {
		FloorCoverTool cover = choose(new FloorCoverTool(workspace, editor, app));
		click(cover, 10, 10);
		click(cover, 20, 16);
		apply(cover);

		Curve floor = only(Curve.class);
		// Compared as strings of the cells, so the test does not depend on how a cell's fields are
		// laid out.
		assertEquals(eventAt(new Point2(10, 10), false).getCell().toString(), floor.corners[0].toString());
		assertEquals(eventAt(new Point2(20, 16), false).getCell().toString(), floor.corners[1].toString());
	}

	@Test
	public void arrowToolDrawsAnArrowWithItsHeadsAsSet() throws Exception {
		ArrowTool arrow = choose(new ArrowTool(workspace, editor, app));
		click(arrow, -10, -10);
		click(arrow, 10, -10);
		// the head at the end, ticked in the panel
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				((javax.swing.AbstractButton) field(field(arrow, "arrowPanel"), "arrowHead2Check")).doClick();
			}
		});
		apply(arrow);

		SplineCurve drawn = only(SplineCurve.class);
		assertEquals(eventAt(new Point2(-10, -10), false).getCell().toString(), drawn.points[0].toString());
		// The second click is read at index 2, not index 1.
		assertEquals(eventAt(new Point2(10, -10), false).getCell().toString(), drawn.points[2].toString());
		assertTrue(drawn.arrowAtEnd);
		// Only the end head is ticked, so the start head is checked against the panel's own state
		// rather than a fixed value.
		assertEquals(((py3d.toolpanels.ArrowToolPanel) field(arrow, "arrowPanel")).isArrowHead1(), drawn.arrowAtStart);
	}

	@Test
	public void theMenusTextItemChoosesThePalettesTextToolWhichPutsABoxWithItsText() throws Exception {
		// the palette and the menu's tool references, as the main window's opening makes them
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				app.getSceneLoader().addTools(workspace, editor, app);
				frame.menuBar.addToolReferences();
				((javax.swing.JMenuItem) field(frame.menuBar, "textTool")).doClick();
			}
		});
		// Fetched from the palette by its key, so the test drives the tool the menu started rather
		// than a new instance.
		TextTool text = (TextTool) workspace.getToolBarView().getTool("TextToolV5");
		assertTrue(text.isRunning());
		click(text, -12, 12);
		click(text, 4, 18);
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				((javax.swing.JTextPane) field(text, "textPane")).setText("Set 1");
			}
		});
		apply(text);

		ImageItem box = only(ImageItem.class);
		// The box's text comes back with a trailing newline after the typed text.
		assertEquals("Set 1\n", box.getText());
		assertEquals(eventAt(new Point2(-12, 12), false).getCell().toString(), box.points[0].toString());
	}

	@Test
	public void textToolFindsTheBoxesOfThePageAgainAndDeletesTheOneClickedIn() throws Exception {
		PlainTextTool text = choose(new PlainTextTool(workspace, editor, app));
		click(text, -12, 12);
		click(text, 4, 18);
		apply(text);
		// chosen again, the tool puts handles on the corners of the box on the page
		choose(text);
		// (-4, 15) lies inside the box drawn from (-12, 12) to (4, 18), so it picks that box for
		// the Delete that follows.
		click(text, -4, 15);
		onEdt(new ThrowingRunnable() {
			public void run() {
				workspace.getNavigator().fireZeroEvent("Delete");
			}
		});
		apply(text);

		// The page held only this box, so an empty page shows the delete took effect.
		assertEquals(0, drill.getPageItems(0).size());
	}

	@Test
	public void textToolStillOffersListEditingWhenATemplateCannotBeRead() throws Exception {
		// An empty file with the template extension stands in for a template the tool can't read.
		java.io.File broken = new java.io.File(app.getPreferences().getTemplatesDir(), "broken.txtt");
		broken.getParentFile().mkdirs();
		broken.createNewFile();
		// the tool tells of the template it can't read; the message is closed as its OK does
		javax.swing.Timer ok = new javax.swing.Timer(200, new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof javax.swing.JDialog && ((javax.swing.JDialog) w).isModal() && w.isShowing())
						w.dispose();
			}
		});
		// Started before the tools are chosen, so the timer is already polling when the message
		// opens.
		ok.start();
		try {
			PlainTextTool text = choose(new PlainTextTool(workspace, editor, app));
			javax.swing.JComboBox<?> combo = (javax.swing.JComboBox<?>) field(field(text, "textTool"), "templateCombo");
			assertEquals("Edit List...", combo.getItemAt(combo.getItemCount() - 1));
			TextTool boxes = choose(new TextTool(workspace, editor, app));
			combo = (javax.swing.JComboBox<?>) field(field(boxes, "toolPanel"), "templateCombo");
			assertEquals("Edit List...", combo.getItemAt(combo.getItemCount() - 1));
		} finally {
			// Stopping the timer and deleting the file keeps later tests from seeing either.
			ok.stop();
			broken.delete();
		}
	}

	@Test
	public void labelToolRenumbersTheLabelsAfterTheCurrentOne() throws Exception {
		// Performer 1's symbol at page 0 is the one Repeat Symbol carries to the selection.
		performer(0, 1).symbol = 'O';
		select(1, 2, 3, 4);
		LabelTool label = choose(new LabelTool(workspace, editor, app));
		onEdt(new ThrowingRunnable() {
			public void run() {
				workspace.getNavigator().fireStringEvent("Label Changed", "T1");
				workspace.getNavigator().fireStringEvent("AddToEnd", "T1");
				// the first label's symbol, repeated on the selection with the default option: every page
				workspace.getNavigator().fireStringEvent("Repeat Symbol", "O");
			}
		});
		apply(label);

		// Performers 1, 2 and 4 are checked; 4 gets T4, so numbering runs through the selected
		// performers in order.
		assertEquals("T1", drill.findCastItem((short) 1).getLabel());
		assertEquals("T2", drill.findCastItem((short) 2).getLabel());
		assertEquals("T4", drill.findCastItem((short) 4).getLabel());
		// Performer 4 at page 3 takes the repeated 'O', while performer 5, not selected, keeps
		// 'X'.
		assertEquals('O', performer(3, 4).symbol);
		assertEquals('X', performer(3, 5).symbol);
	}

	@Test
	public void floorCoverToolDropsAHalfDrawnCoverAtApplySoToolsStartAgain() throws Exception {
		FloorCoverTool cover = choose(new FloorCoverTool(workspace, editor, app));
		click(cover, 10, 10);
		// Only one corner is set, leaving the cover half drawn when apply runs.
		apply(cover);

		// a tool's start writes the drill for undo, which needs both corners of every cover
		choose(cover);
		// Choosing the tool again would write the drill for undo, so the test passes only if apply
		// removed the half-drawn cover.
		assertEquals(0, drill.getPageItems(0).size());
	}

	@Test
	public void propsToolKeepsTheAngleOfAPropOnACarrierThatItLeavesAlone() throws Exception {
		PropsTool props = choose(new PropsTool(workspace, editor, app));
		click(props, -10, 10);
		click(props, -4, 14);
		apply(props);
		// turned and carried by performer 1, as a drill can hold it
		only(Prop.class).angle = 0.5f;
		only(Prop.class).layerIndex = 1;
		// choose returns the tool, so it is chosen again and applied with no clicks in between.
		apply(choose(props));

		assertEquals(0.5f, only(Prop.class).angle, 0.001f);
	}

	@Test
	public void textToolLeavesTheBoxClickedInBeWhileANewBoxHasOnlyItsFirstCorner() throws Exception {
		TextTool text = choose(new TextTool(workspace, editor, app));
		click(text, -12, 12);
		click(text, 4, 18);
		apply(text);
		choose(text);
		// the first corner of a new box, a click inside the box on the page, the second corner
		click(text, 10, -10);
		click(text, -4, 15);
		click(text, 20, -4);
		apply(text);
		// Two items: the first box, left in place, and the new one finished by the third click.
		assertEquals(2, drill.getPageItems(0).size());
	}

	@Test
	public void templateEditorOffersSaveAsForTheBoxBeingEdited() throws Exception {
		final ImageItem box = new ImageItem();
		box.setText("Hello band");
		// A one-slot array carries the button out of the runnable, since the anonymous class can't
		// assign a local.
		final javax.swing.JButton[] saveAs = new javax.swing.JButton[1];
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				// The editor is built on the event thread with the box, and only its Save As
				// button is kept for the check.
				saveAs[0] = (javax.swing.JButton) field(new py3d.bridge.routing.TextTemplateEditor(app, box), "saveAsButton");
			}
		});
		assertTrue("Save As enabled", saveAs[0].isEnabled());
	}
}
