package py3d.tools;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;

import app.curve.PageList;
import app.curve.Performer;
import app.format.Point2;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.ToolButton;
import py3d.canvas.StageEvent;
import py3d.editor.DrawingEditor;

/**
 * The palette's pointer: picks and moves performers on the current page.
 * <ul>
 * <li>A click on a performer selects it (shift-click adds it to or takes it out of the
 * selection); a click on empty ground clears the selection unless shift is held.</li>
 * <li>Dragging a selected performer moves the whole selection; the move is written to the page
 * when the mouse is let go and can be undone.</li>
 * <li>Dragging on empty ground draws a box; the performers inside it are selected.</li>
 * <li>The arrow keys move the selection by one step (shift: four steps).</li>
 * </ul>
 */
public class PointerTool extends ToolButton {

	/** How near (in pixels) a click has to be to a performer to pick it. */
	public static final int PICK_RADIUS = 8;

	/**
	 * Cell the mouse reached at the last drag step. Each drag move applies only the offset since
	 * then, so the steps add up to the whole drag.
	 */
	private Point2 dragFrom = null;
	/**
	 * True only from a press that picks a performer without shift until the mouse is let go.
	 */
	private boolean moving = false;
	/**
	 * Screen point where a box selection started; null when no box drag is under way.
	 */
	private Point boxFrom = null;

	public PointerTool() {
	}

	public PointerTool(WorkspaceView view, DrawingEditor editor, Application app) {
		super("PointerTool", 2, view, editor, app);
		// Each move makes its own undo entry, so the tool's start/finish snapshots are not used.
		setLogging(false);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);
		setIconName(app.getPreferences().getImagePath("pointerTool.png"));
		setToolName(StringResources.getText("tools.PointerTool.2"));
		setToolTipText(StringResources.getText("tools.PointerTool.3"));
	}

	/** The performer of the current page under a screen point, or null. */
	public Performer performerAt(Point screen) {
		PageList page = document.getLayer(currentPosition);
		if (page == null)
			return null;
		Performer best = null;
		// Starting at PICK_RADIUS leaves nothing farther than 8 pixels pickable. With <=, a tie
		// goes to the later performer in the page.
		double bestDistance = PICK_RADIUS;
		for (int k = 0; k < page.size(); k++) {
			Performer p = page.getItem(k);
			// Hidden performers can't be clicked. Marked ones still can, though selectInBox skips
			// them.
			if (p.isHidden())
				continue;
			Point s = document.viewport.toScreen(p.position);
			double d = s.distance(screen);
			if (d <= bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}

	private short[] selectedIds() {
		short[] ids = new short[document.selectedShapes.size()];
		for (int k = 0; k < ids.length; k++)
			ids[k] = document.selectedShapes.getItem(k).getId();
		return ids;
	}

	private boolean isSelected(Performer p) {
		for (int k = 0; k < document.selectedShapes.size(); k++)
			if (document.selectedShapes.getItem(k).getId() == p.getId())
				return true;
		return false;
	}

	/** Adds a performer to the selection, or takes it out when it is in. */
	public void toggle(Performer p) {
		// The other ids keep their order, and p is appended only when it was not already in.
		Vector<Short> ids = new Vector<Short>();
		boolean found = false;
		for (short id : selectedIds()) {
			if (id == p.getId())
				found = true;
			else
				ids.addElement(id);
		}
		if (!found)
			ids.addElement(p.getId());
		short[] result = new short[ids.size()];
		for (int k = 0; k < result.length; k++)
			result[k] = ids.elementAt(k);
		document.select(result);
	}

	/** Moves the selection by an offset (in cells) and writes it to the current page, with undo. */
	public void moveSelection(Point2 offset) {
		// With nothing selected no undo entry is made.
		if (document.handleCount() == 0)
			return;
		logger.takeSnapshot(this, "Move");
		for (int k = 0; k < document.handleCount(); k++)
			document.getPerformer(k).moveBy(offset, document.viewport);
		// The page must hold the moved positions before the snapshot is saved.
		document.flushLayers();
		logger.saveSnapshot(true);
		logger.discardSnapshot();
		document.fireLayoutChanged();
		document.refreshViews();
	}

	/** Selects the performers of the current page inside a screen rectangle. */
	public void selectInBox(Point a, Point b, boolean add) {
		PageList page = document.getLayer(currentPosition);
		if (page == null)
			return;
		// The min/max corners make a drag in any direction give the same box: a=(50,10), b=(20,40)
		// gives (20,10) to (50,40).
		Polygon box = new Polygon();
		box.addPoint(Math.min(a.x, b.x), Math.min(a.y, b.y));
		box.addPoint(Math.max(a.x, b.x), Math.min(a.y, b.y));
		box.addPoint(Math.max(a.x, b.x), Math.max(a.y, b.y));
		box.addPoint(Math.min(a.x, b.x), Math.max(a.y, b.y));
		Vector<Short> ids = new Vector<Short>();
		// With add, the old selection stays in front, and the contains test keeps ids from
		// repeating.
		if (add)
			for (short id : selectedIds())
				ids.addElement(id);
		for (int k = 0; k < page.size(); k++) {
			Performer p = page.getItem(k);
			if (!p.isHiddenOrMarked() && p.isInPolygon(box, document.viewport) && !ids.contains(p.getId()))
				ids.addElement(p.getId());
		}
		short[] result = new short[ids.size()];
		for (int k = 0; k < result.length; k++)
			result[k] = ids.elementAt(k);
		document.select(result);
	}

	@Override
	public void onDragStart(StageEvent event) {
		super.onDragStart(event);
		// An event the base class consumed is left to it.
		if (event.isConsumed())
			return;
		// Clear what a previous drag left behind.
		moving = false;
		boxFrom = null;
		Performer hit = performerAt(event.getMousePoint());
		if (hit == null) {
			// empty ground: a box selection starts here
			if (!event.isShiftDown())
				document.clearSelection();
			boxFrom = event.getMousePoint();
			return;
		}
		// A shift-click toggles and never starts a move.
		if (event.isShiftDown()) {
			toggle(hit);
			return;
		}
		// An unselected performer becomes the only selection. A selected one keeps the whole
		// selection so all of it moves.
		if (!isSelected(hit))
			document.select(new short[] { hit.getId() });
		// a press on a selected performer starts moving the selection
		dragFrom = event.getMouseCell();
		moving = true;
		// Taken at the press, so undo returns to where the drag began.
		logger.takeSnapshot(this, "Move");
	}

	@Override
	public void onDragMove(StageEvent event) {
		super.onDragMove(event);
		if (moving && dragFrom != null) {
			Point2 now = event.getMouseCell();
			// The step is relative to the last cell: going from (2,3) to (5,3) moves by (3,0),
			// then (5,3) becomes the new start.
			Point2 step = now.minus(dragFrom);
			dragFrom = now;
			for (int k = 0; k < document.handleCount(); k++)
				document.getPerformer(k).moveBy(step, document.viewport);
			document.fireLayoutChanged();
			document.refreshViews();
		} else if (boxFrom != null) {
			// boxFrom is a screen point, so it is turned into model cells. The outline is a closed
			// loop of five vertices, the last one repeating the first.
			Point2 from = document.viewport.toModel(boxFrom);
			Point2 to = event.getMouseCell();
			document.clearVertices();
			document.addVertex(from);
			document.addVertex(new Point2(from.x, to.y));
			document.addVertex(to);
			document.addVertex(new Point2(to.x, from.y));
			document.addVertex(from);
		}
	}

	@Override
	public void onDragEnd(StageEvent event) {
		super.onDragEnd(event);
		if (moving) {
			moving = false;
			dragFrom = null;
			document.flushLayers();
			// A move only makes an undo entry when the snapshot from the press is still there.
			if (logger.hasSnapshot()) {
				logger.saveSnapshot(true);
				logger.discardSnapshot();
			}
			document.refreshViews();
		} else if (boxFrom != null) {
			Point end = event.getMousePoint();
			// A drag of 3 pixels or less counts as a click, so the selection stays as the press
			// left it.
			if (end.distance(boxFrom) > 3)
				selectInBox(boxFrom, end, event.isShiftDown());
			boxFrom = null;
			document.clearVertices();
		}
	}

	@Override
	public void nudge(String keyCode) {
		// Only the "shift" prefix and the direction suffix matter; other keys do nothing. UP is
		// negative y.
		float step = 1f;
		if (keyCode.startsWith("shift"))
			step = 4f;
		if (keyCode.endsWith("LEFT"))
			moveSelection(new Point2(-step, 0));
		else if (keyCode.endsWith("RIGHT"))
			moveSelection(new Point2(step, 0));
		else if (keyCode.endsWith("UP"))
			moveSelection(new Point2(0, -step));
		else if (keyCode.endsWith("DOWN"))
			moveSelection(new Point2(0, step));
	}

	@Override
	public void onViewChanged(ViewChangeEvent event) {
		super.onViewChanged(event);
		// Page changes are followed only while the tool runs.
		if (isRunning())
			document.moveToPage(currentPosition);
	}

	@Override
	public boolean start() {
		if (!super.start())
			return false;
		document.moveToPage(currentPosition);
		document.restoreSelection();
		setToolCursor(Cursor.getDefaultCursor());
		attach(true);
		return true;
	}

	@Override
	public void commit() {
		// The pointer keeps nothing pending: each move was written when it ended.
		cancel();
	}

	@Override
	public void finish() {
		cancel();
	}
}
