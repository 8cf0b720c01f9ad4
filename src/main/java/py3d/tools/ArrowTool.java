package py3d.tools;

import java.awt.Color;
import java.awt.Cursor;

import app.curve.Effect;
import app.curve.SplineCurve;
import app.format.Point2;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.ToolButton;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.handle.Handle;
import py3d.toolpanels.ArrowToolPanel;

/**
 * Draws lines, curves and arrows on the current page: a click sets the start, a second click the
 * end (a curve gets a middle point as well); the points' handles can be dragged. A click near an
 * existing drawing selects it; the panel sets its kind, its arrow heads and whether its length is
 * shown, or deletes it. A handle's ref1 is the drawing's id and ref2 the point (0, 1 or 2).
 */
public class ArrowTool extends ToolButton {

	/** The page-item flag of the drawings. */
	public static final int ARROW_FLAG = 1;

	/**
	 * Made again on every start. The action handlers read the drawing options from this panel.
	 */
	private ArrowToolPanel arrowPanel;
	/**
	 * The drawing being made or selected. While points[2] is null it has only its start and still
	 * waits for its end click.
	 */
	private SplineCurve current;

	public ArrowTool() {
	}

	public ArrowTool(WorkspaceView view, DrawingEditor editor, Application app) {
		super("ArrowTool", 16, view, editor, app);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);
		setIconName(app.getPreferences().getImagePath("arrowTool.png"));
		setToolName(StringResources.getText("tools.ArrowTool.2"));
		setToolTipText(StringResources.getText("tools.ArrowTool.3"));
	}

	public SplineCurve getCurrent() {
		return current;
	}

	private boolean isDrawing(Effect e) {
		return e instanceof SplineCurve;
	}

	private void addPointHandles(SplineCurve c) {
		for (int i = 0; i < 3; i++)
			if (c.points[i] != null) {
				Handle h = document.createHandleAt(c.points[i]);
				h.ref1 = c.getKind();
				h.ref2 = i;
			}
	}

	private void removePointHandles(int id) {
		// Walks backwards because removing a handle shifts the indices of the handles after it.
		for (int k = document.shapeCount() - 1; k >= 0; k--)
			if (document.getShape(k).ref1 == id)
				document.removeHandle(document.getShape(k));
	}

	/** Starts a new drawing of the panel's kind at a point. */
	public SplineCurve begin(Point2 at) {
		// Only point 0 is set here, so points[2] stays null until end runs. onDragStart and commit
		// both test that.
		current = new SplineCurve(document.getDrill(), at, document.viewport);
		current.arrowAtStart = arrowPanel.isArrowHead1();
		current.arrowAtEnd = arrowPanel.isArrowHead2();
		current.displayValue = arrowPanel.isShowLength();
		document.addProp(current);
		Handle h = document.createHandleAt(at);
		h.ref1 = current.getKind();
		h.ref2 = 0;
		return current;
	}

	/** Sets the end of the drawing being made and, for a curve, its middle point. */
	public void end(Point2 at) {
		// Setting point 2 marks the drawing as finished for the points[2] checks.
		current.setPointAt(2, at, document.viewport);
		current.setKind(arrowPanel.getArrowType(), document.viewport);
		// The old handles of this id are removed before handles are made for every set point.
		// Otherwise a curve's new middle point would get no handle and the start handle would be
		// doubled.
		removePointHandles(current.getKind());
		addPointHandles(current);
		document.endLayer(currentPosition);
		document.refreshViews();
	}

	private void select(SplineCurve c) {
		current = c;
		if (c != null)
			arrowPanel.setArrowType(c.getCurveKind(), c.arrowAtStart, c.arrowAtEnd, c.displayValue);
		document.refreshViews();
	}

	/** The drawing with a point near the given cell, or null. */
	private SplineCurve drawingNear(Point2 cell) {
		for (int k = 0; k < document.effectCount(); k++) {
			Effect e = document.getPageItem(k);
			if (!isDrawing(e))
				continue;
			SplineCurve c = (SplineCurve) e;
			for (int i = 0; i < 3; i++)
				if (c.points[i] != null && c.points[i].distance(cell) < 1.5f)
					return c;
		}
		return null;
	}

	@Override
	public void onDragStart(StageEvent e) {
		super.onDragStart(e);
		if (e.isConsumed())
			return;
		// A press on a handle only selects that handle's drawing. The effect key is ref1 narrowed
		// to a short.
		if (hasCurrentObject()) {
			Effect hit = document.getEffectByKey((short) currentObject.ref1);
			if (hit instanceof SplineCurve)
				select((SplineCurve) hit);
			return;
		}
		// A pending drawing takes this click as its end before the near test. An end placed next
		// to another drawing still ends this one.
		if (current != null && current.points[2] == null) {
			end(e.getCell());
			return;
		}
		SplineCurve near = drawingNear(e.getCell());
		if (near != null)
			select(near);
		else
			begin(e.getCell());
	}

	@Override
	public void onDragMove(StageEvent e) {
		super.onDragMove(e);
		if (!hasCurrentObject())
			return;
		Effect hit = document.getEffectByKey((short) currentObject.ref1);
		if (hit instanceof SplineCurve) {
			((SplineCurve) hit).setPointAt(currentObject.ref2, new Point2(currentObject), document.viewport);
			document.endLayer(currentPosition);
			document.refreshViews();
		}
	}

	@Override
	public void drawGuides(SelectionEvent e) {
		if (isRunning() && current != null && e.getGraphics() != null) {
			e.getGraphics().setColor(Color.red);
			current.paint(e.getGraphics(), document.viewport);
		}
	}

	@Override
	public void handleAction(ControlEvent e) {
		super.handleAction(e);
		if (current == null)
			return;
		if (e.getName() == "Delete") {
			document.removeEffect(current);
			// This runs before current is cleared because the handles are found by current's id.
			removePointHandles(current.getKind());
			current = null;
		} else if (e.getName() == "ArrowType") {
			current.setKind(arrowPanel.getArrowType(), document.viewport);
			removePointHandles(current.getKind());
			addPointHandles(current);
		} else if (e.getName() == "ArrowHead1") {
			current.arrowAtStart = arrowPanel.isArrowHead1();
		} else if (e.getName() == "ArrowHead2") {
			current.arrowAtEnd = arrowPanel.isArrowHead2();
		} else if (e.getName() == "ShowLength") {
			current.displayValue = arrowPanel.isShowLength();
		} else {
			// Other commands leave the drawing, the layer and the views as they are.
			return;
		}
		// Delete has already cleared current.
		if (current != null)
			current.applyTo(document.viewport);
		document.endLayer(currentPosition);
		document.refreshViews();
	}

	@Override
	public boolean start() {
		if (!super.start())
			return false;
		arrowPanel = new ArrowToolPanel(panel);
		// The layer opened here is closed by the endLayer calls after each change and in commit.
		document.beginLayer(currentPosition, ARROW_FLAG);
		current = null;
		// Every existing drawing gets its point handles so it can be dragged without being
		// selected first.
		for (int k = 0; k < document.effectCount(); k++)
			if (isDrawing(document.getPageItem(k)))
				addPointHandles((SplineCurve) document.getPageItem(k));
		showPanel(arrowPanel, StringResources.getText("tools.ArrowTool.1"));
		setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		attach(false);
		return true;
	}

	@Override
	public void commit() {
		if (!isRunning())
			return;
		// a drawing with only its start is dropped
		if (current != null && current.points[2] == null)
			document.removeEffect(current);
		document.endLayer(currentPosition);
		hidePanel();
		super.commit();
	}

	@Override
	public void finish() {
		hidePanel();
		super.finish();
	}
}
