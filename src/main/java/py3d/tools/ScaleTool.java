package py3d.tools;

import java.awt.Cursor;
import java.util.Vector;

import app.curve.Performer;
import app.format.Point2;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.ToolButton;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.handle.Handle;
import py3d.toolpanels.ResizeToolPanel;

/**
 * Resize tool: scales the selected performers about their centre. The panel's percentage (100 is
 * the present size) scales them evenly; a corner handle at the right-bottom of the selection can
 * be dragged: in Scale mode it scales evenly, in Stretch and Distort mode across and along the
 * field separately, and in Slant mode it shears the form sideways. Apply writes the result to the
 * current page (one undo entry); Revert puts the performers back.
 */
public class ScaleTool extends ToolButton {

	private ResizeToolPanel resizePanel;
	private Point2 center;
	/**
	 * Positions before any scaling, indexed like the performers. Every scale starts from these, so
	 * 50% and then 100% gives back the first size.
	 */
	private Vector<Point2> origins = new Vector<Point2>();
	private Handle corner;
	private Point2 cornerStart;

	public ScaleTool() {
	}

	public ScaleTool(WorkspaceView view, DrawingEditor editor, Application app) {
		super("ResizeTool", 0, view, editor, app);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);
		setIconName(app.getPreferences().getImagePath("resizeTool.png"));
		setToolName(StringResources.getText("tools.ResizeTool.2"));
		setToolTipText(StringResources.getText("tools.ResizeTool.3"));
	}

	/** Remembers where the performers stand and puts the corner handle at the selection's corner. */
	private void captureOrigins() {
		origins.clear();
		// Starting at -MAX_VALUE lets any position, negative ones too, raise the maximum.
		float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int k = 0; k < document.handleCount(); k++) {
			Point2 p = new Point2(document.getPerformer(k).position);
			origins.addElement(p);
			maxX = Math.max(maxX, p.x);
			maxY = Math.max(maxY, p.y);
		}
		center = document.getCentroid();
		document.removeHandles(Integer.MAX_VALUE);
		corner = null;
		// With nothing selected there is no corner handle, and followCorner does nothing.
		if (origins.isEmpty())
			return;
		// keep the handle off the centre when every performer stands on one line
		if (maxX - center.x < 1f)
			maxX = center.x + 2f;
		if (maxY - center.y < 1f)
			maxY = center.y + 2f;
		cornerStart = new Point2(maxX, maxY);
		corner = document.createHandleAt(cornerStart);
	}

	/** Places every performer at its remembered place scaled about the centre. */
	public void applyScale(float sx, float sy, float shear) {
		// Both bounds hold, in case the selection no longer matches the captured origins.
		for (int k = 0; k < document.handleCount() && k < origins.size(); k++) {
			Point2 o = origins.elementAt(k);
			float dx = o.x - center.x, dy = o.y - center.y;
			// Shear shifts x in proportion to the distance from the centre along y, and y is only
			// scaled. With sx=2, a point 3 right of the centre goes to 6.
			Point2 p = new Point2(center.x + dx * sx + dy * shear, center.y + dy * sy);
			document.getPerformer(k).setPositionAndProject(p, document.viewport);
		}
		document.fireLayoutChanged();
		document.refreshViews();
	}

	/** Scales evenly by a percentage (100 keeps the size). */
	public void scaleBy(float percent) {
		float f = percent / 100f;
		applyScale(f, f, 0f);
	}

	private void followCorner() {
		if (corner == null)
			return;
		// Slant example: a base of (4,2) with the handle now 6 across gives a shear of (6-4)/2 =
		// 1.
		float baseX = cornerStart.x - center.x, baseY = cornerStart.y - center.y;
		float nowX = corner.x - center.x, nowY = corner.y - center.y;
		int mode = resizePanel.getMode();
		if (mode == ResizeToolPanel.MODE_SLANT) {
			applyScale(1f, 1f, baseY == 0 ? 0 : (nowX - baseX) / baseY);
		} else if (mode == ResizeToolPanel.MODE_STRETCH || mode == ResizeToolPanel.MODE_DISTORT) {
			applyScale(baseX == 0 ? 1 : nowX / baseX, baseY == 0 ? 1 : nowY / baseY, 0f);
		} else {
			// A base of (3,4) is 5 long. A handle at (6,8) is 10 long, so f=2 and the panel shows
			// 200.
			double base = Math.sqrt(baseX * baseX + baseY * baseY);
			float f = base == 0 ? 1f : (float) (Math.sqrt(nowX * nowX + nowY * nowY) / base);
			applyScale(f, f, 0f);
			resizePanel.setScaleValue(f * 100);
		}
	}

	@Override
	public void onDragMove(StageEvent event) {
		super.onDragMove(event);
		if (hasCurrentObject() && currentObject == corner)
			followCorner();
	}

	@Override
	public void handleAction(ControlEvent event) {
		super.handleAction(event);
		String name = event.getName();
		if (name == "Scale" || name == "ScaleChanged") {
			scaleBy(resizePanel.getScale());
		} else if (name == "Revert" || name == "Reset") {
			// Scaling by 1 from the origins puts every performer back, and the handle returns to
			// its start.
			applyScale(1f, 1f, 0f);
			if (corner != null)
				corner.setPosition(cornerStart);
			resizePanel.setScaleValue(100);
		} else if (name == "ShowSymbols") {
			document.setSymbolVisibility(!resizePanel.isShowSymbols(), resizePanel.isShowSymbols());
		}
	}

	@Override
	public boolean start() {
		if (!super.start())
			return false;
		resizePanel = new ResizeToolPanel(panel);
		resizePanel.setScaleValue(100);
		// The origins and the centre are taken from the selection set here.
		document.setAllSelected(true);
		captureOrigins();
		showPanel(resizePanel, StringResources.getText("tools.ResizeTool.1"));
		setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		attach(false);
		return true;
	}

	@Override
	public void commit() {
		if (!isRunning())
			return;
		// The edit is finished before the base class commits.
		document.finishEdit();
		hidePanel();
		super.commit();
		document.refreshViews();
	}

	@Override
	public void finish() {
		hidePanel();
		super.finish();
	}
}
