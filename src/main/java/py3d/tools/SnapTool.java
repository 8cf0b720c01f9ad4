package py3d.tools;

import app.curve.Performer;
import app.format.Point2;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.ToolButton;
import py3d.editor.DrawingEditor;

/**
 * One-shot tool: moves every selected performer on the current page onto the nearest point of the
 * grid (the view's snap step). It acts when chosen and makes one undo entry; the palette goes
 * back to its default tool.
 */
public class SnapTool extends ToolButton {

	public SnapTool() {
	}

	public SnapTool(WorkspaceView view, DrawingEditor editor, Application app) {
		super("SnapTool", 0, view, editor, app);
		// the undo entry is taken below on the page, not on the tool: an undo activates the tool
		// of its entry, which would snap again at once
		setLogging(false);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);
		setIconName(app.getPreferences().getImagePath("snapTool.png"));
		setToolName(StringResources.getText("tools.SnapTool.2"));
		setToolTipText(StringResources.getText("tools.SnapTool.3"));
	}

	/** Snaps the working copies and writes them to the page; returns how many moved. */
	public int snapSelection() {
		int moved = 0;
		for (int k = 0; k < document.handleCount(); k++) {
			Performer p = document.getPerformer(k);
			Point2 snapped = document.viewport.snapToGrid(p.position);
			// Only performers that really change place are moved and counted; a selection already
			// on the grid returns 0.
			if (!snapped.isEqualTo(p.position)) {
				p.setPositionAndProject(snapped, document.viewport);
				moved++;
			}
		}
		// Written to the page even when nothing moved.
		document.flushLayers();
		document.fireLayoutChanged();
		document.refreshViews();
		return moved;
	}

	/**
	 * Snaps and commits at once. It returns false so the button does not stay down: the tool
	 * has nothing left to do.
	 */
	@Override
	public boolean start() {
		if (!super.start())
			return false;
		// The snapshot is taken before snapping, so undo restores the unsnapped positions.
		logger.takeSnapshot(document, "Start " + getToolName());
		snapSelection();
		logger.saveSnapshot(true);
		logger.discardSnapshot();
		// Everything is done by now, so the tool commits at once.
		commit();
		return false;
	}
}
