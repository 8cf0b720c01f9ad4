package py3d.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import app.curve.Performer;
import app.format.Point2;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.handle.Handle;
import py3d.toolpanels.FTLToolPanel;

/**
 * Follow the leader: the selected performers, in selection order, form a file whose leader is the
 * first one ("follow leader" on) or the last one. Over the pages from the start page to the
 * current page the leader walks a drawn path from its place on the start page to its place on
 * the current page (clicks add way points before the end, shift-clicks remove them), and every
 * other performer walks the same path behind it, keeping its distance along the file.
 */
public class FtlTool extends PreviewBridgeTool {

	private FTLToolPanel ftlPanel;
	private Handle startHandle;
	private Handle endHandle;
	/** The file on the start page, from the last follower to the leader. */
	private Point2[] file = new Point2[0];
	/** The ids of the performers in file order. */
	private short[] fileIds = new short[0];

	public FtlTool() {
	}

	public FtlTool(WorkspaceView view, DrawingEditor editor, Application app) {
		super("FTLTool", view, editor, app);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);
		setIconName(app.getPreferences().getImagePath("ftlTool.png"));
		setToolName(StringResources.getText("tools.FTLTool.2"));
		setToolTipText(StringResources.getText("tools.FTLTool.3"));
		// The tool starts disabled here.
		setEnabled(false);
	}

	private boolean leaderFirst() {
		return ftlPanel == null || ftlPanel.isFollowLeader();
	}

	/** Takes the file from the selection: start-page places, last follower first. */
	private void captureFile() {
		int n = document.handleCount();
		file = new Point2[n];
		fileIds = new short[n];
		for (int k = 0; k < n; k++) {
			// with the leader first in the selection, the file runs backwards through it
			Performer p = document.getPerformer(leaderFirst() ? n - 1 - k : k);
			Point2 at = document.getPositionOf(startPosition, p.getId());
			// A performer with no place on the start page starts from its present position.
			file[k] = at != null ? new Point2(at) : new Point2(p.position);
			fileIds[k] = p.getId();
		}
	}

	/** The whole route: the file, then the way points, then the leader's place on the current page. */
	private void buildRoute() {
		Handle[] pts = document.getHandleArray(Handle.TYPE_SHAPE);
		// The first handle is skipped because the file already holds that point. With a file of 3
		// and 4 handles the route has 3 + 3 = 6 points.
		Point2[] route = new Point2[file.length + Math.max(0, pts.length - 1)];
		for (int k = 0; k < file.length; k++)
			route[k] = file[k];
		// the start handle stands on the leader's own place, which the file already holds
		for (int k = 1; k < pts.length; k++)
			route[file.length + k - 1] = new Point2(pts[k]);
		document.setOutline(route);
	}

	/** Distance along the route of each member of the file. */
	private float[] fileDistances() {
		// d[0] is 0 for the last follower, and the leader's distance is the last element. For a
		// file at (0,0), (3,4), (3,10) this gives 0, 5, 11.
		float[] d = new float[file.length];
		for (int k = 1; k < file.length; k++)
			d[k] = d[k - 1] + file[k - 1].distance(file[k]);
		return d;
	}

	@Override
	public void refreshBridge(boolean extend) {
		// With no file, or with the start page as the current page, there is nothing to spread
		// over pages.
		if (file.length == 0 || startPosition == currentPosition)
			return;
		buildRoute();
		float[] at = fileDistances();
		// walk is the part of the route past the leader's start place. Every member moves forward
		// by the same walk * share on a page, so the gaps along the file never change.
		float walk = document.getLength() - at[at.length - 1];
		for (int index = nextPosition(-1); index != -1; index = nextPosition(index)) {
			float share = getProgress(index);
			document.moveToPage(index);
			for (int k = 0; k < file.length; k++) {
				// Performers are looked up again by id on each page. One missing there is skipped.
				Performer p = document.getHandles().findByKey(fileIds[k]);
				if (p != null)
					p.setPositionAndProject(document.pointAlong(at[k] + walk * share), document.viewport);
			}
			document.flushLayer(index);
		}
		super.refreshBridge(extend);
	}

	/** Starts again: the path is the straight way from the leader's start place to its end place. */
	public void clearPreviewBridges() {
		document.clearEdits();
		document.clearVertices();
		document.removeHandles(Integer.MAX_VALUE);
		document.selectedShapes.setToolId(currentPosition);
		document.attachHandles();
		captureFile();
		startHandle = null;
		endHandle = null;
		if (file.length == 0)
			return;
		// The leader is the last entry in the file. Its end place is its place on the current
		// page, or its start place when it has none there.
		Point2 from = file[file.length - 1];
		Point2 to = document.getPositionOf(currentPosition, fileIds[file.length - 1]);
		startHandle = document.createHandleAt(from);
		endHandle = document.createHandleAt(to != null ? to : from);
		// Both end handles are unselectable, and shift-click removal also passes them by, so the
		// path always keeps its two ends.
		startHandle.setSelectable(false);
		endHandle.setSelectable(false);
		refreshRoute();
	}

	private void refreshRoute() {
		buildRoute();
		document.setSymbolVisibility(!ftlPanel.isShowSymbols(), ftlPanel.isShowSymbols());
		document.fireHandlesChanged();
		if (isSelectedFlag() && isPreviewBridgesEnabled())
			refreshBridge(false);
	}

	/** Adds a way point just before the end of the path. */
	public void addWayPoint(Point2 cell) {
		if (endHandle == null)
			return;
		// Inserting at the end handle's index puts the new point just before the end, after any
		// earlier way points.
		document.insertHandle(document.indexOfHandle(endHandle), cell, document.viewport.toScreen(cell));
		refreshRoute();
	}

	@Override
	public void handleAction(ControlEvent e) {
		super.handleAction(e);
		Handle[] pts = document.getHandleArray(Handle.TYPE_SHAPE);
		if (e.getName() == "DelHalf") {
			// del starts false, so the way point next to the end is kept. With handles 0..5,
			// handles 3 and 1 go and 0, 2, 4 and 5 remain.
			boolean del = false;
			for (int k = pts.length - 2; k > 0; k--) {
				if (del)
					document.removeHandle(pts[k]);
				del = !del;
			}
			refreshRoute();
		} else if (e.getName() == "UndoLast") {
			// Removes the way point just before the end. With only the two end handles there is
			// none to remove.
			if (pts.length > 2)
				document.removeHandle(pts[pts.length - 2]);
			refreshRoute();
		} else if (e.getName() == "Revert") {
			clearPreviewBridges();
		} else if (e.getName() == "Curved" || e.getName() == "ShowSymbols") {
			refreshRoute();
		}
	}

	@Override
	public void onDragStart(StageEvent e) {
		super.onDragStart(e);
		if (e.isConsumed())
			return;
		if (!hasCurrentObject()) {
			addWayPoint(e.getCell());
		} else if (currentObject != null && currentObject.getFlags() == Handle.TYPE_SHAPE && e.isShiftDown()
				&& currentObject != startHandle && currentObject != endHandle) {
			document.removeHandle(currentObject);
			currentObject = null;
			refreshRoute();
		}
	}

	@Override
	public void onDragMove(StageEvent e) {
		super.onDragMove(e);
		if (hasCurrentObject())
			refreshRoute();
	}

	@Override
	public void onSelectionChanged(ViewChangeEvent e) {
		super.onSelectionChanged(e);
		if (isSelectedFlag())
			refreshBridge(false);
	}

	@Override
	public void drawGuides(SelectionEvent e) {
		if (!isRunning())
			return;
		Graphics g = e.getGraphics();
		if (g == null)
			return;
		g.setColor(Color.lightGray);
		for (int k = 0; k + 1 < document.countVertices(); k++) {
			Point a = document.viewport.toScreen(document.getVertex(k));
			Point b = document.viewport.toScreen(document.getVertex(k + 1));
			g.drawLine(a.x, a.y, b.x, b.y);
		}
	}

	@Override
	public boolean start() {
		if (!super.start())
			return false;
		ftlPanel = new FTLToolPanel(panel);
		// The reset button is enabled only when no preview can be shown.
		ftlPanel.setResetEnabled(!canPreview());
		clearPreviewBridges();
		showPanel(ftlPanel, StringResources.getText("tools.FTLTool.1"));
		attach(false);
		return true;
	}
}
