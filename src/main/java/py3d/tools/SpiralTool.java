/*
 * Draws a spiral from two shape handles: the first is the centre, and the second sets the radius
 * and the start angle. The first press creates the centre, and the second creates the outer
 * handle, lays out the points and creates the object. Dragging the centre carries the outer handle
 * with it. layoutFromHandles regenerates the vertices through computeSpiralPoints, settles point
 * count and spacing from the panel's options, and then hands off to the superclass. In simple
 * mode, commit() applies the panel's range first.
 */
package py3d.tools;

import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.control.BezierCanvas;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.bridge.routing.DrawTool;
import py3d.toolpanels.SpiralToolPanel;
import app.format.Point2;

/**
 * Draws a spiral around a point.<br>
 */
public class SpiralTool extends DrawTool {
	private SpiralToolPanel spiralModel;
	/**
	 * Recomputed on each layout as 15 vertices per half turn.
	 */
	private int segmentCount=40;
	//----------------------------------------------------------------------------------
	public SpiralTool() { }
	public SpiralTool(WorkspaceView canvas, DrawingEditor doc, Application application) {
		super("SpiralTool",canvas,doc,application);
	}
	@Override
	public void init(WorkspaceView canvas, DrawingEditor doc, Application application) {
		super.init(canvas, doc, application);
		setIconName(application.getPreferences().getImagePath("spiralTool.png"));
		setToolName(StringResources.getText("tools.SpiralTool.0")); //$NON-NLS-1$
		setToolTipText(StringResources.getText("tools.SpiralTool.3")); //$NON-NLS-1$
	}
	//---------------------------------------------------------------------------------J
	private void computeSpiralPoints() {
		// The radius grows linearly from 0 at the centre to the handle distance at the last
		// vertex, while the angle sweeps countF*PI from offset.
		document.clearVertices();
		Point2 center = (Point2) document.getShape(0);
		float distance = document.getShape(0).distance(document.getShape(1));
		double offset;
		// The reverse branch below uses cos for x and sin for y, while the other branch swaps
		// them, so each needs its own offset.
		if(spiralModel.isReverse()) { offset = center.angleTo(document.getShape(1)); }
		else {	offset = Math.PI/2 - center.angleTo(document.getShape(1)); }
		document.addVertex(center);
		double countF = spiralModel.getLoops()*2;
		// Zero loops fall back to one full turn.
		if(countF==0) countF = 2;
		// Example: 3 loops give countF 6 and segmentCount 90, so vertex 89 sits at angle
		// 6*PI+offset and at the full distance.
		segmentCount = 15 * new Double(countF).intValue();
		for(int i=1;i<segmentCount;i++) {
			double a = countF*Math.PI*(i/(segmentCount - 1.0)) + offset;
			double d = distance*(i/(segmentCount - 1.0));
			double nx, ny;
			if(spiralModel.isReverse()) {
				nx = center.x + d*Math.cos(a);
				ny = center.y + d*Math.sin(a);
			}
			else {
				nx = center.x + d*Math.sin(a);
				ny = center.y + d*Math.cos(a);
			}
			document.addVertex(new Point2(new Double(nx).floatValue(), new Double(ny).floatValue()));
		}
	}
	//--------------------------------------------------------------------------------
	@Override
	public void layoutFromHandles() {
		// Layout runs only with exactly two shape handles.
		if(document.countShapes(Handle.TYPE_SHAPE)!=2) { return; }
		BezierCanvas options = spiralModel.valuesPanel;
		computeSpiralPoints();
		int handleIndex; float scaleF;
		// The visibility of A and B decides which of count and length the user fixes; the other is
		// derived from the document.
		if(options.isVisibleA() & options.isVisibleB()) {
			handleIndex = options.getCount();
			scaleF = document.viewport.toCells(options.getLengthValue());
		}
		else if(options.isVisibleA() & !options.isVisibleB()) {
			handleIndex = options.getCount();
			scaleF = document.getSpacing(handleIndex);
		}
		else if(!options.isVisibleA() & options.isVisibleB()) {
			scaleF = document.viewport.toCells(options.getLengthValue());
			handleIndex = document.getCountForSpacing(scaleF);
		}
		else { /*neither visible */
			scaleF = document.getDefaultSpacing();
			handleIndex = document.getCountForSpacing(scaleF);
		}
		document.setSpacing(handleIndex,scaleF);
		// Derived values are written back into the hidden fields, so the panel shows what was
		// applied.
		if(!options.isVisibleA()) { options.setCount(document.getPointCount()); }
		if(!options.isVisibleB()) { options.setLength(document.viewport.toUnits(document.getLastSpacing())); }
		super.layoutFromHandles();
	}
	@Override
	public void onAction(ControlEvent e) {
		super.onAction(e);
		if(e.getName()=="ReverseDirection") //$NON-NLS-1$
			layoutFromHandles();
	}
	@Override
	public void onDragStart(StageEvent event) {
		super.onDragStart(event);
		if(event.isConsumed()) return;
		// Presses on an existing or selected object are left to the superclass.
		if(hasCurrentObject()||isCurrentObjectSelected()) { return; }
		if(document.countShapes(Handle.TYPE_SHAPE)==0)
			document.createHandle(event.getCell(), event.getScreenPoint());
		else if(document.countShapes(Handle.TYPE_SHAPE)==1) {
			document.createHandle(event.getCell(),event.getScreenPoint());
			layoutFromHandles();
			createObject(); rebuildNodes();
		} else {
			// With both handles placed, a press on a control handle selects it as a node.
			if(currentObject!=null && currentObject.getFlags()==ControlHandle.TYPE_CONTROL) {
				onNodeSelected((ControlHandle) currentObject);
			}
		}
	}
	@Override
	public void onDragMove(StageEvent event) {
		super.onDragMove(event);
		if(document.countShapes(Handle.TYPE_SHAPE)>1) {
			Handle anchor = document.getShape(0); /*anchor */
			if(currentObject == anchor) {
				// Applying the centre's last move to the outer handle keeps the radius and the
				// angle unchanged.
				Point2 delta = currentObject.getLastMove();
				Handle end = document.getShape(1);
				end.setPosition(new Point2(end.x+delta.x,end.y+delta.y));
				layoutFromHandles();
			}
		}
	}
	@Override
	public boolean start() {
		if(!super.start()) return false;
		spiralModel = new SpiralToolPanel(panel);
		document.setAllSelected(true);
		document.setHandleModes(true, false);
		// In simple mode only the side panel is shown; otherwise the count is seeded from the size
		// of the selection.
		if(this.isSimple()) spiralModel.showSide();
		else {
			spiralModel.valuesPanel.setCount(document.selectedShapes.size());
			spiralModel.valuesPanel.reset();
			spiralModel.expand();
		}
		showPanel(spiralModel, StringResources.getText("tools.SpiralTool.6")); //$NON-NLS-1$
		spiralModel.applyAngle();
		attach(true);
		return true;
	}
	@Override
	public void commit() {
		// Does nothing unless the tool is running.
		if(!isRunning()) return;
		if(isSimple())
			document.setRange(spiralModel.rightPanelHolder.getFirstValue(),spiralModel.rightPanelHolder.getSecondValue());
		super.commit();
	}
}
