package py3d.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.curve.Performer;
import app.format.Point2;

/** The drawing tools place the selected performers on the form that is drawn. */
public class DrawingToolsTest extends ToolFixture {

	/**
	 * The window is built once for the whole class; only the drill is reloaded before each test.
	 */
	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
	}

	@Before
	public void freshDrill() throws Exception {
		loadDrill();
		// Performers 1 to 4 are the front row, at x -6, -2, 2 and 6 on y -2. Tests that need
		// another selection select again over this one.
		select(1, 2, 3, 4);
	}

	@Test
	public void lineToolSpacesFourPerformersEquallyOnTheLineAndUndoPutsThemBack() throws Exception {
		LineTool line = choose(new LineTool(workspace, editor, app));
		click(line, -20, 10);
		click(line, 10, 10);
		apply(line);

		// the clicks land on the snap grid
		Point2 start = eventAt(new Point2(-20, 10), false).getCell();
		Point2 end = eventAt(new Point2(10, 10), false).getCell();
		for (int id = 1; id <= 4; id++)
			assertEquals(start.y, at(0, id).y, 0.01f);
		// The step is measured between the first two; the next two checks hold every other gap to
		// it.
		float step = at(0, 2).x - at(0, 1).x;
		// Four performers make three gaps. For example, ends snapped to -20 and 10 give a step of
		// 10.
		assertEquals((end.x - start.x) / 3, step, 0.01f);
		assertEquals(step, at(0, 3).x - at(0, 2).x, 0.01f);
		assertEquals(step, at(0, 4).x - at(0, 3).x, 0.01f);
		assertEquals(start.x, at(0, 1).x, 0.01f);
		assertEquals(end.x, at(0, 4).x, 0.01f);
		// the others stay where they were
		assertEquals(new Point2(-6f, 2f).toString(), at(0, 5).toString());

		// A single undo restores the whole placement, so performer 1 is back at (-6, -2).
		undo();
		assertEquals(-6f, at(0, 1).x, 0.01f);
		assertEquals(-2f, at(0, 1).y, 0.01f);
	}

	/** Undone back to the drill as opened, one redo takes one step: the line is left to redo. */
	@Test
	public void redoAfterUndoingToTheOpenedDrillTakesOneStep() throws Exception {
		// as the filer does once a drill is read: the history starts with the opened drill
		onEdt(() -> drill.fireOpened());
		LineTool line = choose(new LineTool(workspace, editor, app));
		click(line, -20, 10);
		click(line, 10, 10);
		apply(line);

		// The first undo takes off the line. The second goes back to the opened-drill entry that
		// fireOpened made.
		undo();
		undo();
		// Redo from the opened drill must leave exactly one entry to redo, the line, and not
		// replay the opened drill as well.
		onEdt(() -> app.getProjectManager().redo());
		java.util.List<?> redos = (java.util.List<?>) field(app.getProjectManager(), "redoList");
		assertEquals(1, redos.size());
		// Only the first 14 characters, "Start LineTool", are compared, so the rest of the label
		// may vary.
		assertEquals("Start LineTool", ((py3d.event.UndoManager.Snapshot) redos.get(0)).getLabel().substring(0, 14));
	}

	@Test
	public void lineToolMakesTheCountTypedInItsPanelEvenlySpacedBetweenTheEnds() throws Exception {
		// With no performers selected, the count typed in the panel decides how many are placed.
		select();
		final LineTool line = choose(new LineTool(workspace, editor, app));
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				java.awt.Component count = (java.awt.Component) field(field(field(line, "lineOptions"), "pointWidget"), "countField");
				// A typed '5' goes through the field's own key handling, so the panel takes the
				// count as a user would enter it.
				count.dispatchEvent(new java.awt.event.KeyEvent(count, java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
						java.awt.event.KeyEvent.VK_UNDEFINED, '5'));
			}
		});
		click(line, -20, 10);
		click(line, 10, 10);
		apply(line);

		Point2 start = eventAt(new Point2(-20, 10), false).getCell();
		Point2 end = eventAt(new Point2(10, 10), false).getCell();
		// five new ones on the line, as the drill is new to them; the eight stay off it
		java.util.List<Float> xs = new java.util.ArrayList<Float>();
		// Only performers on the line's snapped y are gathered. The drill's own eight all stand
		// off that row.
		for (int k = 0; k < drill.pageAt(0).size(); k++)
			if (((Performer) drill.pageAt(0).getItem(k)).position.y == start.y)
				xs.add(((Performer) drill.pageAt(0).getItem(k)).position.x);
		java.util.Collections.sort(xs);
		assertEquals(5, xs.size());
		// Five points make four gaps, so the k-th lies k quarters of the way along. For ends -20
		// and 10, x steps by 7.5.
		for (int k = 0; k < 5; k++)
			assertEquals(start.x + (end.x - start.x) * k / 4, xs.get(k), 0.01f);
	}

	@Test
	public void circleToolPutsThePerformersOnTheCircleThroughTheEdgeClick() throws Exception {
		CircleTool circle = choose(new CircleTool(workspace, editor, app));
		click(circle, 0, 0);
		click(circle, 0, 8);
		// at the usual spacing the circle through the edge click takes three of them
		int placed = editor.getPointCount();
		apply(circle);

		assertEquals(3, placed);
		Point2 centre = eventAt(new Point2(0, 0), false).getCell();
		float radius = centre.distance(eventAt(new Point2(0, 8), false).getCell());
		for (int id = 1; id <= placed; id++)
			assertEquals(radius, at(0, id).distance(centre), 0.05f);
		// evenly round the circle: the three stand a third of a turn apart
		float chord = (float) (2 * radius * Math.sin(Math.PI / 3));
		assertEquals(chord, at(0, 2).distance(at(0, 1)), 0.05f);
		assertEquals(chord, at(0, 3).distance(at(0, 2)), 0.05f);
	}

	@Test
	public void circlePanelLeavesItsCountAndSpacingFieldsTheirWidth() throws Exception {
		final CircleTool circle = choose(new CircleTool(workspace, editor, app));
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				// After layout, each field in the model's values panel must keep a width of 40.
				Object canvas = field(field(circle, "circleModel"), "valuesPanel");
				for (String name : new String[] { "countField", "lengthField" })
					assertEquals(name, 40, ((java.awt.Component) field(canvas, name)).getWidth());
			}
		});
	}

	/** The cell a click at (x, y) lands on (clicks snap to the grid). */
	private static Point2 cell(float x, float y) {
		return eventAt(new Point2(x, y), false).getCell();
	}

	@Test
	public void pointToolPutsOnePerformerOnEachClick() throws Exception {
		PointTool point = choose(new PointTool(workspace, editor, app));
		click(point, -10, 10);
		click(point, 0, 14);
		apply(point);

		// Compared as strings, so the printed point must match exactly rather than within a
		// tolerance.
		assertEquals(cell(-10, 10).toString(), at(0, 1).toString());
		assertEquals(cell(0, 14).toString(), at(0, 2).toString());
	}

	@Test
	public void arcToolPutsThePerformersOnTheArcThroughItsThreeClicks() throws Exception {
		ArcTool arc = choose(new ArcTool(workspace, editor, app));
		click(arc, -10, 0);
		click(arc, 10, 0);
		click(arc, 0, 10);
		apply(arc);

		// the circle through (-10,0), (10,0) and (0,10) has its centre at the origin
		Point2 centre = new Point2(0, 0);
		float radius = cell(-10, 0).distance(centre);
		// Performers still at their row places are skipped. Only the moved ones must lie on the
		// circle, allowing 0.3 for grid snapping.
		for (int id = 1; id <= 4; id++)
			if (!at(0, id).toString().equals(new Point2((id - 1) * 4f - 6f, -2f).toString()))
				assertEquals(radius, at(0, id).distance(centre), 0.3f);
		// Performer 1 must have left (-6, -2), so the check above cannot pass with none moved.
		assertTrue(at(0, 1).distance(new Point2(-6f, -2f)) > 1f);
	}

	@Test
	public void blockToolSetsTheFourInARowFromItsCorners() throws Exception {
		BlockTool block = choose(new BlockTool(workspace, editor, app));
		click(block, -10, 10);
		click(block, 10, 10);
		apply(block);

		// one rank along the two clicks, evenly spaced
		for (int id = 1; id <= 4; id++)
			assertEquals(cell(-10, 10).y, at(0, id).y, 0.05f);
		assertEquals(at(0, 2).x - at(0, 1).x, at(0, 3).x - at(0, 2).x, 0.05f);
	}

	@Test
	public void polygonToolPutsThePerformersRoundTheCentreAtTheRadius() throws Exception {
		PolygonTool polygon = choose(new PolygonTool(workspace, editor, app));
		click(polygon, 0, 0);
		click(polygon, 0, 10);
		apply(polygon);

		Point2 centre = cell(0, 0);
		float radius = cell(0, 10).distance(centre);
		// the corners of the polygon are on the circle, the others on its sides, inside it
		for (int id = 1; id <= 4; id++) {
			float d = at(0, id).distance(centre);
			// More than 0.5 out, so none is left on the centre. No more than the radius plus
			// tolerance, since points on the sides fall inside the circle.
			assertTrue("performer " + id + " at " + d, d <= radius + 0.05f && d > 0.5f);
		}
	}

	@Test
	public void spiralToolWindsThePerformersOutFromTheCentre() throws Exception {
		SpiralTool spiral = choose(new SpiralTool(workspace, editor, app));
		click(spiral, 0, 0);
		click(spiral, 0, 12);
		apply(spiral);

		Point2 centre = cell(0, 0);
		// each one further out than the one before
		for (int id = 2; id <= 4; id++)
			assertTrue(at(0, id).distance(centre) >= at(0, id - 1).distance(centre) - 0.05f);
		// The last must be strictly further out than the first, so all four cannot sit at one
		// distance.
		assertTrue(at(0, 4).distance(centre) > at(0, 1).distance(centre));
	}

	@Test
	public void curveToolLaysThePerformersAlongTheCurveThroughItsClicks() throws Exception {
		CurveTool curve = choose(new CurveTool(workspace, editor, app));
		click(curve, -12, 10);
		click(curve, 0, 16);
		click(curve, 12, 10);
		apply(curve);

		// the first one on the first click, the rest further along, none back on the block
		assertEquals(cell(-12, 10).toString(), at(0, 1).toString());
		// Each x is larger than the one before, so the performers run along the curve from left to
		// right.
		for (int id = 2; id <= 4; id++) {
			assertTrue(at(0, id).y >= cell(-12, 10).y - 0.05f);
			assertTrue(at(0, id).x > at(0, id - 1).x);
		}
	}

	@Test
	public void bezierToolLaysThePerformersAlongTheCurve() throws Exception {
		BezierTool bezier = choose(new BezierTool(workspace, editor, app));
		click(bezier, -12, 10);
		click(bezier, 0, 16);
		click(bezier, 12, 10);
		apply(bezier);

		assertEquals(cell(-12, 10).x, at(0, 1).x, 0.05f);
		assertEquals(cell(-12, 10).y, at(0, 1).y, 0.05f);
		for (int id = 2; id <= 4; id++)
			assertTrue(at(0, id).x > at(0, id - 1).x);
		// the last one on the last click, so all four are on the curve
		assertEquals(cell(12, 10).x, at(0, 4).x, 0.05f);
		assertEquals(cell(12, 10).y, at(0, 4).y, 0.05f);
	}

	@Test
	public void freeFormToolLaysThePerformersAlongTheDrawnLine() throws Exception {
		FreeFormTool free = choose(new FreeFormTool(workspace, editor, app));
		onEdt(new ThrowingRunnable() {
			public void run() {
				// The tool's drag handlers are driven directly, in one pass on the event thread,
				// along y 12 from x -12 to 12.
				free.onDragStart(eventAt(new Point2(-12, 12), false));
				// One move per unit of x gives 24 moves between the start and the end.
				for (int x = -11; x <= 12; x++)
					free.onDragMove(eventAt(new Point2(x, 12), false));
				free.onDragEnd(eventAt(new Point2(12, 12), false));
			}
		});
		apply(free);

		for (int id = 1; id <= 4; id++)
			assertEquals(cell(0, 12).y, at(0, id).y, 0.05f);
		assertEquals(cell(-12, 12).x, at(0, 1).x, 0.05f);
		assertEquals(at(0, 2).x - at(0, 1).x, at(0, 3).x - at(0, 2).x, 0.05f);
	}

	@Test
	public void knifeToolCutsTheFormIntoOneGroupEachAndUndoJoinsItAgain() throws Exception {
		KnifeTool knife = choose(new KnifeTool(workspace, editor, app));
		onEdt(new ThrowingRunnable() {
			public void run() {
				// Cuts every performer apart through the named event, with no clicks on the stage.
				workspace.getNavigator().fireZeroEvent("Knife All");
			}
		});
		apply(knife);
		// the Edit menu's undo item names the tool
		java.util.List<?> entries = (java.util.List<?>) field(app.getProjectManager(), "undoList");
		assertEquals("KnifeTool Knife Tool", ((py3d.event.UndoManager.Snapshot) entries.get(entries.size() - 1)).getLabel());

		java.util.Set<Short> groups = new java.util.HashSet<Short>();
		for (int id = 1; id <= 4; id++)
			groups.add(performer(0, id).getShape());
		// Four distinct shape values among four performers means each is in a group of its own.
		assertEquals(4, groups.size());

		undo();
		// After undo all four are back in group 0.
		for (int id = 1; id <= 4; id++)
			assertEquals(0, performer(0, id).getShape());
	}

	@Test
	public void knifeToolSplitsEveryThirdPerformerChosenInThePanelsCombo() throws Exception {
		KnifeTool knife = choose(new KnifeTool(workspace, editor, app));
		final Object panel = knife.getPanel();
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				knife.getPanel().selectSplitMode();
				// the fifth entry, every third performer
				((javax.swing.JComboBox<?>) field(panel, "splitCombo")).setSelectedIndex(4);
				((javax.swing.AbstractButton) field(panel, "splitButton")).doClick();
			}
		});
		apply(knife);

		// the cut falls before the fourth performer of the tool's chain
		short first = editor.getPerformerAt(0).getShape();
		// Chain positions 0 to 2 keep the first group; position 3 must start another.
		for (int k = 1; k < 3; k++)
			assertEquals(first, editor.getPerformerAt(k).getShape());
		assertTrue(editor.getPerformerAt(3).getShape() != first);
	}

	@Test
	public void knifePanelsSplitAndPatternCombosShowWholeInTheToolWindow() throws Exception {
		KnifeTool knife = choose(new KnifeTool(workspace, editor, app));
		final Object panel = knife.getPanel();
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				for (String name : new String[] { "splitCombo", "patternCombo" }) {
					javax.swing.JComboBox<?> combo = (javax.swing.JComboBox<?>) field(panel, name);
					// Each combo's visible rectangle must be its full size, so the window does not
					// clip it, and at least its preferred width.
					java.awt.Rectangle shown = combo.getVisibleRect();
					assertEquals(name, combo.getSize(), shown.getSize());
					assertTrue(name + " " + shown, shown.width >= combo.getPreferredSize().width);
				}
			}
		});
	}

	@Test
	public void glueToolJoinsTheGroupDraggedOntoFromTheEndOfAnother() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				// Performers 1 and 2 start in group 0, and 3 and 4 start in group 1.
				for (int id = 1; id <= 4; id++)
					performer(0, id).setShape(null, (short) (id <= 2 ? 0 : 1));
			}
		});
		GlueTool glue = choose(new GlueTool(workspace, editor, app));
		// joining is done in split mode, chosen on the panel
		onEdt(new ThrowingRunnable() {
			public void run() {
				glue.getPanel().selectSplitMode();
			}
		});
		// from the end of the first group onto the second
		drag(glue, -2, -2, 2, -2);
		java.util.List<?> entries = (java.util.List<?>) field(app.getProjectManager(), "undoList");
		// Counted before apply, so the last check measures only what apply, undo and finish
		// change.
		int before = entries.size();
		apply(glue);

		for (int id = 1; id <= 4; id++)
			assertEquals(0, performer(0, id).getShape());

		// one undo parts them again, and leaving the tool then adds no entry of its own
		undo();
		assertEquals(1, performer(0, 3).getShape());
		onEdt(new ThrowingRunnable() {
			public void run() {
				glue.finish();
			}
		});
		// After one apply and one undo the list is back to its size before apply, so finish added
		// no entry.
		assertEquals(before, entries.size());
	}

	@Test
	public void filledShapeToolFillsTheDrawnShapeWithTheSelection() throws Exception {
		select(1, 2, 3, 4, 5, 6, 7, 8);
		FilledShapeTool filled = choose(new FilledShapeTool(workspace, editor, app));
		// fill by spacing: the two spacing boxes set
		Object panel = field(filled, "controlPanel");
		press((java.awt.Component) field(panel, "middleSlider"));
		press((java.awt.Component) field(panel, "endSlider"));
		click(filled, -20, 6);
		click(filled, 20, 6);
		click(filled, 20, 30);
		click(filled, -20, 30);
		apply(filled);

		// every one that moved is inside the drawn rectangle
		int inside = 0;
		for (int id = 1; id <= 8; id++) {
			Point2 p = at(0, id);
			// Only performers above y 5 count as placed. The rows start below it, with performer 1
			// at -2 and performer 5 at 2.
			if (p.y > 5f) {
				assertTrue(p.toString(), p.x >= cell(-20, 6).x - 0.05f && p.x <= cell(20, 6).x + 0.05f);
				assertTrue(p.toString(), p.y <= cell(20, 30).y + 0.05f);
				inside++;
			}
		}
		// At least four of the eight must have landed inside the shape.
		assertTrue("filled " + inside, inside >= 4);
	}

	@Test
	public void arcToolThroughThreePointsOnALinePutsThePerformersOnTheLine() throws Exception {
		ArcTool arc = choose(new ArcTool(workspace, editor, app));
		click(arc, -10, 0);
		click(arc, 10, 0);
		click(arc, 0, 10);
		// the third point dragged onto the line through the other two
		drag(arc, 0, 10, 0, 0);
		apply(arc);

		// With the three points on one line, every performer must end on that line's y.
		for (int id = 1; id <= 4; id++)
			assertEquals(at(0, id).toString(), cell(-10, 0).y, at(0, id).y, 0.05f);
	}

	@Test
	public void circleToolMovesItsCentreDraggedBeforeTheEdgeIsClicked() throws Exception {
		CircleTool circle = choose(new CircleTool(workspace, editor, app));
		click(circle, 0, 0);
		drag(circle, 0, 0, 4, 4);

		// The tool's first shape point follows the dragged centre before any edge exists.
		assertEquals(cell(4, 4).toString(), new Point2(editor.getShape(0)).toString());
	}

	@Test
	public void filledShapeToolFillsBySpacingAfterAFillByCount() throws Exception {
		select(1, 2, 3, 4, 5, 6, 7, 8);
		FilledShapeTool filled = choose(new FilledShapeTool(workspace, editor, app));
		final py3d.toolpanels.FilledShapeToolPanel panel = (py3d.toolpanels.FilledShapeToolPanel) field(filled, "controlPanel");
		// fill by count across: twenty at ten steps across, the rows' spacing worked out
		press((java.awt.Component) field(panel, "endSlider"));
		onEdt(new ThrowingRunnable() {
			public void run() {
				panel.setFieldValue(20);
				panel.setSizeValue(10);
			}
		});
		click(filled, -20, 6);
		click(filled, 20, 6);
		click(filled, 20, 30);
		click(filled, -20, 30);
		// then by spacing, with the rows' spacing the count fill used
		press((java.awt.Component) field(panel, "middleSlider"));

		// After the switch to spacing the fill holds eight points, the size of the selection.
		assertEquals(8, editor.getPointCount());
	}
}
