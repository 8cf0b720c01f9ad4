package py3d.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.format.Point2;

/** The tools that pick performers or move the picked ones on the page shown. */
public class MovingToolsTest extends ToolFixture {

	@BeforeClass
	public static void window() throws Exception {
		// The window is built once for the whole class; only the drill is reloaded before each
		// test.
		buildWindow();
	}

	@Before
	public void freshDrill() throws Exception {
		loadDrill();
	}

	@Test
	public void pointerBoxSelectsAndDragsTheSelectionAndUndoPutsItBack() throws Exception {
		PointerTool pointer = choose(new PointerTool(workspace, editor, app));
		// a box round the front row
		drag(pointer, -8, -4, 8, 0);
		// The box from (-8, -4) to (8, 0) holds the front row at y -2 but not performer 5 at y 2.
		assertEquals(4, editor.selectedShapes.size());
		// dragging one of them takes all four
		drag(pointer, -6, -2, -6, 6);
		// A drag of 8 in y takes each of the four from -2 to 6.
		for (int id = 1; id <= 4; id++)
			assertEquals(6f, at(0, id).y, 0.1f);
		// Performer 5 was not in the box, so it stays at y 2.
		assertEquals(2f, at(0, 5).y, 0.05f);

		undo();
		for (int id = 1; id <= 4; id++)
			assertEquals(-2f, at(0, id).y, 0.05f);
	}

	@Test
	public void snapToolPutsTheSelectionOnTheGrid() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				// Nudged off the grid by (0.3, 0.2), from (-6, -2) to (-5.7, -1.8).
				performer(0, 1).moveBy(new Point2(0.3f, 0.2f), editor.viewport);
			}
		});
		select(1, 2);
		// Choosing the tool snaps the selection at once. No click or apply follows.
		choose(new SnapTool(workspace, editor, app));
		for (int id = 1; id <= 2; id++)
			assertEquals(at(0, id).toString(), editor.viewport.snapToGrid(at(0, id)).toString());
		// performer 1 went to the grid point nearest its place
		assertTrue(at(0, 1).distance(new Point2(-5.7f, -1.8f)) < 0.5f);
		// the others stay off the snap
		assertEquals(new Point2(2f, -2f).toString(), at(0, 3).toString());
		undo();
		// the undo is not snapped again by the tool it re-activates
		assertEquals(-5.7f, at(0, 1).x, 0.01f);
	}

	@Test
	public void resizeToolScalesTheSelectionAboutItsCentre() throws Exception {
		select(1, 2, 3, 4);
		ScaleTool resize = choose(new ScaleTool(workspace, editor, app));
		onEdt(new ThrowingRunnable() {
			public void run() {
				// 50 percent halves each performer's distance from the selection's centre.
				resize.scaleBy(50f);
			}
		});
		apply(resize);
		// the row from -6 to 6 becomes -3 to 3 round its centre at 0
		assertEquals(-3f, at(0, 1).x, 0.05f);
		assertEquals(3f, at(0, 4).x, 0.05f);
		assertEquals(-2f, at(0, 1).y, 0.05f);
		// Performer 5 was not selected, so it keeps x -6.
		assertEquals(-6f, at(0, 5).x, 0.05f);
	}

	@Test
	public void boxSelectToolSelectsWhatTheBoxHolds() throws Exception {
		BoxSelectTool box = choose(new BoxSelectTool(workspace, editor, app));
		drag(box, -8, 0, 0, 4);
		// the back row's left two
		assertEquals(2, editor.selectedShapes.size());
		// The box from (-8, 0) to (0, 4) must hold performers 5 and 6.
		assertTrue(editor.selectedShapes.findByKey(5) != null && editor.selectedShapes.findByKey(6) != null);
		// put away, the tool keeps its selection, and the edit holds the selected alone again
		onEdt(new ThrowingRunnable() {
			public void run() {
				box.finish();
			}
		});
		assertEquals(2, editor.selectedShapes.size());
		choose(box);
		// A box over empty ground at (20, 20) to (22, 22) takes in no performer.
		drag(box, 20, 20, 22, 22);
		onEdt(new ThrowingRunnable() {
			public void run() {
				box.finish();
			}
		});
		// Once the box has selected nothing, finish leaves no handles in the edit.
		assertEquals(0, editor.handleCount());
	}

	@Test
	public void adjustToolMovesThePathsOfTheSelectionOverTheRangeAndUndoPutsThemBack() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				// the tool's help note, which would wait for a click
				app.getNetworkHandler().setShowPrompt("AdjustTool", false);
			}
		});
		select(1, 2, 3, 4);
		AdjustTool adjust = new AdjustTool(workspace, editor, app);
		// The range is set before choose, so the tool starts with pages 0 to 3.
		range(adjust, 0, 3);
		choose(adjust);
		// a path chain a selected performer, from page 0 to page 3; all are marked, so dragging
		// performer 1's (at (6,-2) on page 3) takes all four
		assertEquals(4, editor.getHandleArray(32).length);
		// Drags performer 1's page 3 handle down by 4, from y -2 to -6.
		drag(adjust, 6, -2, 6, -6);
		apply(adjust);

		Point2 end = eventAt(new Point2(6, -6), false).getCell();
		assertEquals(end.toString(), at(3, 1).toString());
		assertEquals(end.y, at(3, 4).y, 0.05f);
		// page 1 moves a third of the way, page 0 and the others stay
		assertEquals(-2 + (end.y + 2) / 3, at(1, 2).y, 0.05f);
		assertEquals(new Point2(-6f, -2f).toString(), at(0, 1).toString());
		// Performer 5 was not selected, so its place on page 3 stays.
		assertEquals(new Point2(6f, 2f).toString(), at(3, 5).toString());

		undo();
		assertEquals(new Point2(6f, -2f).toString(), at(3, 1).toString());
		assertEquals(-2f, at(1, 2).y, 0.05f);
	}

	@Test
	public void setReferenceToolMarksTheClickedPerformerAndUndoTakesTheMarkOff() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				// the tool's help note, which would wait for a click
				app.getNetworkHandler().setShowPrompt("SetReferenceTool", false);
			}
		});
		select(1, 2);
		SetRefTool setRef = choose(new SetRefTool(workspace, editor, app));
		// (-2, -2) is performer 2's place, so the mark goes on performer 2 and not on performer 1.
		click(setRef, -2, -2);
		apply(setRef);
		assertTrue(performer(0, 2).isShowDiamond());
		assertTrue(!performer(0, 1).isShowDiamond());

		undo();
		assertTrue(!performer(0, 2).isShowDiamond());
	}

	@Test
	public void profileSelectToolSelectsBySymbol() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				performer(0, 2).symbol = 'T';
				// Two performers share the symbol T, so typing T matches two.
				performer(0, 7).symbol = 'T';
			}
		});
		choose(new ProfileSelTool(workspace, editor, app));
		onEdt(new ThrowingRunnable() {
			public void run() {
				workspace.getNavigator().fireStringEvent("SymbolTyped", "T");
			}
		});
		// Typing only highlights. The Include event moves the highlighted ones into the selection.
		assertEquals(2, editor.highlightedShapes.size());
		onEdt(new ThrowingRunnable() {
			public void run() {
				workspace.getNavigator().fireZeroEvent("Include");
			}
		});
		assertEquals(2, editor.selectedShapes.size());
		assertTrue(editor.selectedShapes.findByKey(7) != null);
	}

	@Test
	public void spotlightToolNarrowsTheSelectionToTheClickedPerformer() throws Exception {
		select(1, 2, 3, 4);
		SpotlightTool spotlight = choose(new SpotlightTool(workspace, editor, app));
		// (2, -2) is performer 3's place.
		click(spotlight, 2, -2);
		assertEquals(1, editor.selectedShapes.size());
		assertTrue(editor.selectedShapes.findByKey(3) != null);
	}

	@Test
	public void visualsToolOpensTheVisualsWindowForTheSelection() throws Exception {
		select(1, 2);
		choose(new VisualsTool(workspace, editor, app));
		assertTrue(((java.awt.Window) field(workspace, "visualsTool")).isVisible());
		assertEquals(2, editor.selectedShapes.size());
		// Opening the window leaves the selection as it was, and the edit shows one handle per
		// selected performer.
		assertEquals(2, editor.handleCount());
	}

	@Test
	public void pasteRangeToolPutsTheCopiedPagesOntoTheRange() throws Exception {
		// the menu's copy of a range: pages 0 and 1
		onEdt(new ThrowingRunnable() {
			public void run() {
				app.getMenus().beginCount(0, 1);
			}
		});
		// the pace tool, as the palette has it, hears the pages the paste inserts
		new PaceTool(workspace, editor, app);
		PasteRangeTool paste = new PasteRangeTool(workspace, editor, app);
		range(paste, 2, 3);
		choose(paste);
		apply(paste);

		// Page 2 takes page 0's places and page 3 takes page 1's, where performer 1 stood at (-6,
		// -2) and (-2, -2).
		assertEquals(new Point2(-6f, -2f).toString(), at(2, 1).toString());
		assertEquals(new Point2(-2f, -2f).toString(), at(3, 1).toString());
		undo();
		// Before the paste, page 2 held performer 1 at (2, -2).
		assertEquals(new Point2(2f, -2f).toString(), at(2, 1).toString());
	}

	@Test
	public void pasteVisualsToolCarriesTheCopiedVisualsOverThePagesOfTheRange() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				// Before the paste, only page 3's performer 1 has hat type 3.
				app.curve.PerformerVisuals hat = new app.curve.PerformerVisuals(performer(3, 1));
				hat.setHatType(3);
				performer(3, 1).replaceData(hat);
			}
		});
		// the selection is copied, with its visuals, on the page shown (the end of the range)
		select(1);
		PasteVisualsTool paste = new PasteVisualsTool(workspace, editor, app);
		range(paste, 0, 3);
		choose(paste);
		apply(paste);

		// one copied entry: the first page after the start takes it, the later ones lose the hat
		assertEquals(3, performer(1, 1).getData().getHatType());
		assertTrue(!performer(3, 1).getData().hasHatType());
		assertEquals(null, performer(1, 2).getData());
		assertEquals(null, performer(0, 1).getData());

		// undo and redo read the drill back from their snapshots
		undo();
		assertEquals(null, performer(1, 1).getData());
		assertEquals(3, performer(3, 1).getData().getHatType());
		onEdt(new ThrowingRunnable() {
			public void run() {
				app.getProjectManager().redo();
			}
		});
		assertEquals(3, performer(1, 1).getData().getHatType());
	}

	@Test
	public void pasteToolPutsTheCopiedPerformersOnThePageAsNewOnesAndUndoTakesThemOff() throws Exception {
		// the drill hands out ids after its eight
		onEdt(new ThrowingRunnable() {
			public void run() {
				while (drill.nextSetB() < 8);
			}
		});
		// selecting copies: the front row is on the clipboard
		select(1, 2, 3, 4);
		PasteTool paste = choose(new PasteTool(workspace, editor, app));
		// the pasted row mirrored about the middle of the stage
		onEdt(new ThrowingRunnable() {
			public void run() {
				workspace.getNavigator().fireZeroEvent("HorzMidStage");
			}
		});
		apply(paste);

		// four new performers: the copy of performer 1 (at -6) stands at 6, the row is unmoved
		assertEquals(12, drill.pageAt(0).size());
		// The copy of performer 1 is mirrored about x 0, from -6 to 6.
		assertEquals(new Point2(6f, -2f).toString(), at(0, 9).toString());
		// The copy of performer 4, at 6, becomes id 12 at -6.
		assertEquals(new Point2(-6f, -2f).toString(), at(0, 12).toString());
		assertEquals(new Point2(-6f, -2f).toString(), at(0, 1).toString());
		undo();
		assertEquals(8, drill.pageAt(0).size());
	}

	@Test
	public void pasteToolOnALaterPageMatchesTheCopiesThereAndPastesThem() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				while (drill.nextSetB() < 8);
			}
		});
		select(1, 2, 3, 4);
		PasteTool paste = new PasteTool(workspace, editor, app);
		// a page other than 0 holding performers: the editable match
		range(paste, 2, 2);
		choose(paste);
		apply(paste);

		assertEquals(12, drill.pageAt(2).size());
		// Copy 9 stands where performer 1 stands on page 2.
		assertEquals(at(2, 1).toString(), at(2, 9).toString());
		undo();
		assertEquals(8, drill.pageAt(2).size());
	}

	@Test
	public void historySelectToolPicksTheFirstOfTwoKeptSelectionsAgain() throws Exception {
		// the line tool keeps each selection it is applied to: first the front row, then the back
		for (int id = 1; id <= 5; id += 4) {
			select(id, id + 1, id + 2, id + 3);
			LineTool line = choose(new LineTool(workspace, editor, app));
			click(line, -20, 10 + id);
			click(line, 10, 10 + id);
			apply(line);
		}
		HistorySelTool history = new HistorySelTool(workspace, editor, app);
		choose(history);
		final Object panel = field(workspace, "selectionTool");
		final java.awt.Window window = (java.awt.Window) field(workspace, "selectionHistory");
		final javax.swing.AbstractButton stickAround = (javax.swing.AbstractButton) field(panel, "stickAroundBox");
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				((javax.swing.JTable) field(panel, "entryTable")).setRowSelectionInterval(0, 0);
				stickAround.doClick();
			}
		});
		assertEquals(4, editor.selectedShapes.size());
		assertTrue(editor.selectedShapes.findByKey(1) != null && editor.selectedShapes.findByKey(5) == null);
		// with "stick around" off, the window goes when another tool is chosen
		choose(history);
		assertTrue(window.isVisible());
		choose(new PointerTool(workspace, editor, app));
		assertTrue(!window.isVisible());
		onEdt(new ThrowingRunnable() {
			public void run() {
				// Clicked again to put the box back as it was, since the window outlives this
				// test.
				stickAround.doClick();
			}
		});
	}

	@Test
	public void resizeToolsRevertWithNothingSelectedPutsTheScaleBackTo100() throws Exception {
		ScaleTool resize = choose(new ScaleTool(workspace, editor, app));
		final py3d.toolpanels.ResizeToolPanel panel = (py3d.toolpanels.ResizeToolPanel) field(resize, "resizePanel");
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				panel.setScaleValue(50);
				((javax.swing.AbstractButton) field(panel, "revertButton")).doClick();
			}
		});
		// With nothing selected, revert must bring the scale back to 100 rather than keep the 50
		// typed in.
		assertEquals(100f, panel.getScale(), 0f);
	}
}
