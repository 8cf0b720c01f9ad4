package py3d.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.axis.GridModel;
import app.axis.GridView;
import app.curve.Drill;
import app.curve.PageList;
import app.curve.Performer;
import app.format.FloatVector;
import app.format.Point2;

import org.junit.Test;

public class DrawingEditorTest {

	/**
	 * Performers stand at x = 0, 4, 8 and so on, at y 0, on the first of two pages.
	 */
	private DrawingEditor editorOnPage(int performers) {
		Drill drill = new Drill();
		drill.initialize(2, new GridModel());
		GridView view = new GridView();
		PageList page = drill.pageAt(0);
		for (int i = 0; i < performers; i++)
			page.addItem(new Performer(new Point2(i * 4f, 0f), view));
		DrawingEditor editor = new DrawingEditor(drill, view);
		editor.moveToPage(0);
		return editor;
	}

	private short idAt(DrawingEditor editor, int index) {
		return editor.getDrill().pageAt(0).getItem(index).getId();
	}

	/** A box selection picks from the whole page, so choosing some must not drop the others. */
	@Test
	public void selectingFromTheWholePageKeepsItInTheEdit() {
		DrawingEditor editor = editorOnPage(3);
		// applySelection(0) makes the working copies cover the whole page. Selecting one of them
		// must keep all 3.
		editor.applySelection(0);
		editor.clearSelection();
		assertEquals(3, editor.handleCount());
		editor.select(new short[] { idAt(editor, 1) });
		assertEquals(1, editor.selectedShapes.size());
		assertEquals(3, editor.handleCount());
		// back to a tool that moves the selection: the working copies are the selected ones
		editor.moveToPage(0);
		// Moving to the page again rebuilds the working copies from the selection: one copy, for
		// the selected performer.
		assertEquals(1, editor.handleCount());
		assertEquals(idAt(editor, 1), editor.getPerformer(0).getId());
	}

	@Test
	public void moveOfTheWorkingCopiesIsWrittenToThePageAndSelectionStepsBackAndForth() {
		DrawingEditor editor = editorOnPage(3);
		editor.select(new short[] { idAt(editor, 0) });
		editor.select(new short[] { idAt(editor, 0), idAt(editor, 2) });
		// Copy 1 is the second selected performer, page item 2. Only that item is moved 8 up, and
		// item 1 stays at y 0.
		editor.getPerformer(1).moveBy(new Point2(0f, 8f), editor.viewport);
		editor.flushLayers();
		assertEquals(8f, editor.getDrill().pageAt(0).getItem(2).position.y, 0.001f);
		assertEquals(0f, editor.getDrill().pageAt(0).getItem(1).position.y, 0.001f);

		// Each select is its own undo step: two undos empty the selection, and two redos bring
		// back both.
		editor.undo();
		assertEquals(1, editor.selectedShapes.size());
		editor.undo();
		assertEquals(0, editor.selectedShapes.size());
		editor.redo();
		editor.redo();
		assertEquals(2, editor.selectedShapes.size());
		// The inverse of items 0 and 2 out of 3 is item 1 alone.
		editor.invertSelection();
		assertEquals(1, editor.selectedShapes.size());
		assertEquals(idAt(editor, 1), editor.selectedShapes.getItem(0).getId());
	}

	/** With nothing selected a drawn line makes new performers, on every page of the drill. */
	@Test
	public void lineDrawnWithNothingSelectedAddsNewPerformers() {
		DrawingEditor editor = editorOnPage(0);
		assertFalse(editor.isDocumentEmpty());
		editor.createHandleAt(new Point2(0f, 0f));
		editor.createHandleAt(new Point2(16f, 0f));
		editor.buildLine();
		// A line from x 0 to 16 gives 3 performers spaced 8 apart: x 0, 8 and 16.
		editor.setSpacingVector(3, new FloatVector(editor.getSpacing(3)));
		assertFalse(editor.isFull(0));
		editor.flushLayer(0);

		PageList page = editor.getDrill().pageAt(0);
		assertEquals(3, page.size());
		assertEquals(8f, page.getItem(1).position.x, 0.001f);
		assertTrue(page.getItem(0).getId() != 0 && page.getItem(0).getId() != page.getItem(2).getId());
		// New ids are non-zero and distinct, and each new performer is also on page 1.
		assertNotNull(editor.getDrill().pageAt(1).binarySearchByKey(page.getItem(2).getId()));
		// written again, the same performers are moved, not added twice
		editor.flushLayer(0);
		// A second flush must still give 3 performers.
		assertEquals(3, page.size());
	}

	/** With a selection only the selected are placed; a drill read afresh drops the selection. */
	@Test
	public void selectedPerformersArePlacedAndANewDrillClearsTheSelection() {
		DrawingEditor editor = editorOnPage(3);
		editor.select(new short[] { idAt(editor, 1) });
		// One performer is selected, so only one placement is accepted; the second returns null.
		editor.prepareLayout();
		assertNotNull(editor.placeNext(new Point2(2f, 2f)));
		assertNull(editor.placeNext(new Point2(6f, 2f)));
		editor.flushLayer(0);
		assertEquals(3, editor.getDrill().pageAt(0).size());
		// The placed performer moves to y 2 and the page count stays 3.
		assertEquals(2f, editor.getDrill().pageAt(0).getItem(1).position.y, 0.001f);

		// Setting up the drill afresh clears the selection and the working copies, and no undo
		// brings the selection back.
		editor.getDrill().initialize(2, new GridModel());
		assertEquals(0, editor.selectedShapes.size());
		assertEquals(0, editor.handleCount());
		editor.undo();
		assertEquals(0, editor.selectedShapes.size());
	}
}
