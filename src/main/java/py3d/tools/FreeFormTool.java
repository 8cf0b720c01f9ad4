package py3d.tools;

import app.format.FloatVector;
import app.format.Point2;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.DrawTool;
import py3d.canvas.StageEvent;
import py3d.control.BezierCanvas;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.handle.Handle;
import py3d.toolpanels.FreeFormToolPanel;

/**
 * Free form: drawing with the mouse on empty ground lays a pencil line of handles, one each time
 * the pointer has gone the panel's pencil gap (in steps) from the last one; the selected
 * performers are spread along the line, by the count or spacing set in the panel or at the
 * usual spacing. "Smooth" draws a smooth curve through the handles instead of straight pieces;
 * the handles can be dragged, the last or every other one deleted.
 */
public class FreeFormTool extends DrawTool {

	private FreeFormToolPanel freeForm;
	private boolean smooth = false;
	private boolean pencil = false;
	private Point2 lastPoint = null;

	public FreeFormTool() {
		super();
	}

	public FreeFormTool(WorkspaceView view, DrawingEditor editor, Application app) {
		super("FreeFormTool", view, editor, app);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);
		setIconName(app.getPreferences().getImagePath("freeFormTool.png"));
		setToolName(StringResources.getText("tools.FreeFormTool.2"));
		setToolTipText(StringResources.getText("tools.FreeFormTool.3"));
	}

	/** The pencil gap in cells (at least one step). */
	private float gap() {
		// Before start there is no panel and the gap is 1. A panel gap of 0 or less is also raised
		// to 1, so a move has to cover at least a cell before it adds a point.
		int steps = freeForm == null ? 1 : freeForm.getPencilGap();
		return Math.max(1, steps);
	}

	public void setSmooth(boolean value) {
		smooth = value;
		layoutFromHandles();
	}

	@Override
	public void layoutFromHandles() {
		// Fewer than two handles make no line, so the layout is left as it is.
		if (document.countShapes(Handle.TYPE_SHAPE) < 2)
			return;
		if (smooth)
			document.buildCurve();
		else
			document.buildPath();
		BezierCanvas bc = freeForm.valuesPanel;
		FloatVector vec;
		int count;
		// With both values set, the length (in units, turned into cells) is the spacing and the
		// count is used as given. With only one set, the other value is derived from the line.
		if (bc.isCountSet() & bc.isLengthSet()) {
			vec = new FloatVector(document.viewport.toCells(bc.getLengthValue()));
			count = bc.getCount();
		} else if (bc.isCountSet()) {
			count = bc.getCount();
			vec = new FloatVector(document.getSpacing(count));
		} else if (bc.isLengthSet()) {
			vec = new FloatVector(document.viewport.toCells(bc.getLengthValue()));
			count = document.getCountForVector(vec);
		} else {
			vec = new FloatVector(document.getDefaultSpacing());
			count = document.getCountForVector(vec);
		}
		document.setSpacingVector(count, vec);
		// A field the user left unset gets back the value that was actually used, so the panel
		// shows the real count and spacing.
		if (!bc.isCountSet())
			bc.setCount(document.getPointCount());
		if (!bc.isLengthSet())
			bc.setLength(document.viewport.toUnits(document.getLastSpacing()));
		// The base layout runs last, after the spacing vector is in place.
		super.layoutFromHandles();
	}

	/** Adds a pencil handle at a cell. */
	public Handle addPencilPoint(Point2 cell) {
		Handle h = document.addHandle(cell, document.viewport.toScreen(cell));
		lastPoint = new Point2(cell);
		return h;
	}

	@Override
	public void onDragStart(StageEvent e) {
		super.onDragStart(e);
		if (e.isConsumed())
			return;
		pencil = false;
		if (currentObject != null && currentObject.getFlags() == Handle.TYPE_SHAPE && e.isShiftDown()) {
			// shift-click on a handle deletes it
			document.removeHandle(currentObject);
			currentObject = null;
			layoutFromHandles();
			return;
		}
		if (!hasCurrentObject() && !isCurrentObjectSelected()) {
			// a press on empty ground starts (or goes on with) the pencil line
			pencil = true;
			addPencilPoint(e.getCell());
			layoutFromHandles();
		}
	}

	@Override
	public void onDragMove(StageEvent e) {
		super.onDragMove(e);
		// The distance is measured from the last pencil point, not from the last move event. With
		// a gap of 3, slow moves still add points about 3 cells apart.
		if (pencil && lastPoint != null && e.getCell().distance(lastPoint) >= gap()) {
			addPencilPoint(e.getCell());
			layoutFromHandles();
		}
	}

	@Override
	public void onDragEnd(StageEvent e) {
		super.onDragEnd(e);
		if (pencil) {
			pencil = false;
			rebuildNodes();
		}
	}

	@Override
	public void handleAction(ControlEvent e) {
		if (e.getName() == "DelLastHandle") {
			// At least two handles are kept. The layout is rebuilt either way.
			if (document.countShapes(Handle.TYPE_SHAPE) > 2)
				document.removeHandle(document.getHandleAt(Handle.TYPE_SHAPE));
			layoutFromHandles();
			document.fireHandlesChanged();
		} else if (e.getName() == "DelHalfHandles") {
			Handle[] pts = document.getHandleArray(Handle.TYPE_SHAPE);
			boolean del = true;
			// The ends are kept, and the second-last handle is removed first, then every other
			// one. With handles 0..5, handles 4 and 2 go and 0, 1, 3 and 5 remain.
			for (int k = pts.length - 2; k > 0; k--) {
				if (del)
					document.removeHandle(pts[k]);
				del = !del;
			}
			layoutFromHandles();
			document.fireHandlesChanged();
		} else if (e.getName() == "SmoothShape") {
			setSmooth(!smooth);
		} else {
			super.handleAction(e);
		}
	}

	@Override
	public boolean start() {
		if (!super.start())
			return false;
		freeForm = new FreeFormToolPanel(panel);
		smooth = false;
		lastPoint = null;
		// Everything is selected before the count field is filled, so the count starts at the
		// number of selected shapes.
		document.setAllSelected(true);
		document.setHandleModes(true, false);
		freeForm.valuesPanel.setCount(document.selectedShapes.size());
		freeForm.valuesPanel.refresh();
		freeForm.expand();
		showPanel(freeForm, StringResources.getText("tools.FreeFormTool.1"));
		attach(true);
		return true;
	}
}
