/*
 * Drag-rectangle selection tool. A drag records an anchor segment, and while the mouse is outside
 * it the document's vertex list is rebuilt as the box's corners. On release, performers inside
 * that polygon have their selection toggled, and the average and total distance between
 * consecutive selected performers are written to a status field. Start, view changes and selection
 * changes keep the document's selection bound to the current position and switch selection and
 * snapping on or off.
 */
package py3d.tools;

import java.awt.Cursor;
import java.awt.Polygon;

import app.format.Point2;
import app.curve.Performer;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.editor.DrawingEditor;
import py3d.ui.Segment;
import py3d.canvas.StageEvent;
import py3d.bridge.routing.ToolButton;

public class BoxSelectTool extends ToolButton {
	private Segment selectionBox = null;

	public BoxSelectTool() {
	}

	public BoxSelectTool(WorkspaceView view, DrawingEditor editor, Application app) {
		// Logging is turned off for this tool's actions.
		super("BoxSelTool", 2, view, editor, app);
		setLogging(false);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);
		this.setIconName(app.getPreferences().getImagePath("boxSelTool.png"));
		setToolName(StringResources.getText("tools.BoxSelTool.2"));
		setToolTipText(StringResources.getText("tools.BoxSelTool.3"));
	}

	/**
	 * Toggles rather than adds: a visible, unmarked performer inside the polygon is removed from
	 * the selection if present, otherwise added. Shift-drags over already selected items therefore
	 * deselect them.
	 */
	private void selectInPolygon() {
		Polygon poly;
		int changed = 0;
		poly = document.getPolygon();
		// select all shapes enclosed by the polygon
		for (int i = 0; i < document.handleCount(); i++) {
			Performer h = document.getPerformer(i);
			if (h.isInPolygon(poly, document.viewport)
					&& !h.isHiddenOrMarked()) {
				if (!document.selectedShapes.removeItem(h)) { // if not removed
					document.selectedShapes.addCell(h, false);
					changed = 1;
				}
			}
		}
		System.out.println("End Selection");
		if (changed != 0) {
			document.selectedShapes.notifyEditor();
		}
		document.selectedShapes.notifyEditor();
	}

	/**
	 * Sums distances between neighbours in selection order. Example: positions 0, 3 and 7 on one
	 * line give 3+4 = 7 over 2 gaps, shown as "1.0 / 7.0"… precisely "3.5 / 7.0". With fewer than
	 * two selected it shows "0.0 / 0.0".
	 */
	private void computeSpacing() {
		Performer prev;
		prev = null;

		float total = 0.0F;
		float avg = 0.0F;

		if (!document.selectedShapes.isEmpty()) {
			int count = document.selectedShapes.size();
			int dist = 0;
			int i;
			for (i = 0; i < count; i++) {
				Performer cur = document.selectedShapes.getItem(i);
				if (prev != null) {
					total += cur.position.distance(prev.position);
					dist++;
				}
				prev = cur;
			}
			if (dist > 0) {
				avg = total / dist;
			}
		}
		document.setStatus(2, avg + " / " + total);
	}

	@Override
	public void onDragStart(StageEvent event) {
		super.onDragStart(event); // call super
		// Any leftover box from an earlier drag is cleared before the new anchor is taken.
		document.clearVertices();
		selectionBox = new Segment(document, event.getMouseCell(), event
				.getMousePoint());

		// Without Shift the drag replaces the selection; with Shift it toggles into the existing
		// one.
		if (!event.isShiftDown()) {
			document.clearSelection();
		}
	}

	@Override
	public void onDragMove(StageEvent event) {
		super.onDragMove(event);
		if (selectionBox == null) {
			return;
		}
		// Corners are rebuilt only once the mouse leaves the anchor segment, so a click with no
		// movement leaves no vertices and selects nothing.
		if (!selectionBox.contains(event.getMousePoint())) {
			document.clearVertices();
			document.setSnapEnabled(true);
			document.addSegment(selectionBox);
			document.addVertex(new Point2(selectionBox.x, event
					.getMouseCell().y));
			document.addVertex(event.getMouseCell());
			document.addVertex(new Point2(event.getMouseCell().x, selectionBox.y));
			document.addSegment(selectionBox);
		}
	}

	@Override
	public void onDragEnd(StageEvent event) {
		super.onDragEnd(event);
		// No vertices means the drag never left the anchor, so no polygon test runs.
		if (document.countVertices() > 0) {
			selectInPolygon();
		}
		document.clearVertices();
		this.computeSpacing();
	}

	@Override
	public void onViewChanged(ViewChangeEvent s) {
		super.onViewChanged(s);
		// Only while running does the selection follow the new position.
		if (this.isRunning()) {
			document.selectedShapes.setToolId(this.currentPosition);
			document.applySelection(this.currentPosition);
			document.selectedShapes.notifyEditor();
		}
	}

	@Override
	public void onSelectionChanged(ViewChangeEvent s) {
		super.onSelectionChanged(s);
		// While the tool is flagged selected, shape selection and snapping are off; otherwise both
		// are restored and the editor is told.
		if (this.isSelectedFlag()) {
			document.selectedShapes.setEnabled(false);
			document.setSnapEnabled(false);
		} else {
			document.selectedShapes.setEnabled(true);
			document.selectedShapes.notifyEditor();
			document.setSnapEnabled(true);
		}
	}

	@Override
	public boolean start() {
		if (!super.start()) {
			return false;
		}
		document.selectedShapes.setEnabled(true);
		document.setSnapEnabled(true);
		document.selectedShapes.setToolId(this.currentPosition);
		document.applySelection(this.currentPosition);
		document.selectedShapes.notifyEditor();
		setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		// Passing false here differs from the paste tool, which attaches with true.
		attach(false);
		return true;
	}

	@Override
	public void finish() {
		// The whole page taken into the edit at the start is dropped before the size test: the
		// edit holds the selected performers again, and a selection made with the box is committed.
		document.clearEdits();
		if (document.selectedShapes.size() > 0) {
			document.finishEdit();
		}
		super.finish();
	}
}
