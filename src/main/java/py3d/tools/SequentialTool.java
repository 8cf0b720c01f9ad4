/*
 * Spreads the move of one selected handle across all motion handles through per-handle linear
 * ramps, with the ramp start kept in ref1 and the ramp end in ref2. recomputeSegments, or
 * spaceAllSegments in multi-segment mode, fills those ramps outward from the selected handle using
 * stepOff and dropOff. repositionSegments then moves every performer by a weight taken from its
 * ramp, and refreshBridge replays the ramps position by position. start() builds the panel and
 * runs setup, which creates hidden control handles, selects handle 0 and fills the panel. Panel
 * actions, arrow nudges and drags all rerun the same sequence: recompute, reposition,
 * updateConstraints.
 */
package py3d.tools;

import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.control.CompassRose;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.handle.PivotHandle;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.toolpanels.SequentialToolPanel;
import app.curve.Performer;
import app.format.Point2;

/**
 * Step & Drop set the starting and ending offset of the linear ramps (which control how much
 * each motion follows the moved handle).<br>
 */
public class SequentialTool extends PreviewBridgeTool {
	//---------------------------------------------------------------------------------------T
	private SequentialToolPanel sequenceModel;
	/**
	 * Each step away from the selected handle adds stepOff to a ramp's start and subtracts dropOff
	 * from its end; the defaults 2 and 0 make each neighbour start 2 frames later while every ramp
	 * ends at getDistance().
	 */
	private int stepOff=2, dropOff=0;
	/**
	 * Position of the highlighted performer matched to the selected handle, set in selectSegment;
	 * it is the centre for angle snapping and for panel-driven placement.
	 */
	private Point2 origin=null;
	/**
	 * Null until selectSegment runs; the methods that move or space handles return early while it
	 * is null.
	 */
	private Handle selectedPoint=null;
	//---------------------------------------------------------------------------------------C
	public SequentialTool() {}
	public SequentialTool(WorkspaceView canvas, DrawingEditor doc, Application application) {
		super("SequentialTool",canvas,doc,application); //$NON-NLS-1$
	}
	@Override
	public void init(WorkspaceView canvas, DrawingEditor doc, Application application) {
		super.init(canvas, doc, application);
		setIconName(application.getPreferences().getImagePath("seqPushTool.png")); //$NON-NLS-1$
		setToolTipText(StringResources.getText("tools.SequentialTool.0")); //$NON-NLS-1$
		setEnabled(false);
	}
	//---------------------------------------------------------------------------------------I
	private void resetSelection() {
		// Returns to plain editing: selected shapes disabled, logging off, everything selected and
		// handles editable again.
		document.selectedShapes.setAllEnabled(false);
		document.setLogging(false);
		document.setAllSelected(true);
		document.showOnlyHandles(Integer.MAX_VALUE);
		document.setHandleModes(true, false);
	}
	private void updateConstraints() {
		// Copies the current offsets into the panel, then derives angle, length and spacing from
		// how far the moved performer sits from its highlighted counterpart.
		sequenceModel.setOffsetScale(document.selectedShapes.size());
		sequenceModel.setStepOffValue(stepOff);
		sequenceModel.setDropOffValue(dropOff);
		Performer movedPerformer = document.getPerformerAt(selectedPointIndex());
		Performer activeMotion = null;
		if(movedPerformer==null) return;
		activeMotion = document.highlightedShapes.getItem(selectedPointIndex());
		if(activeMotion==null) return;
		// A zero-length offset has no direction, so the panel keeps its previous angle in that
		// case.
		if(!movedPerformer.position.isEqualTo(activeMotion.position)) {
			sequenceModel.setAngle(CompassRose.computeAngle(movedPerformer.position,activeMotion.position));
		}
		float distance = movedPerformer.position.distance(activeMotion.position);
		sequenceModel.setLength(distance);
		// Spacing is getDistance()/distance*5, the inverse of the Stride action in onAction. For
		// example, getDistance() 10 and distance 25 give spacing 2.0, and Stride turns 2.0 back
		// into 5/2*10 = 25.
		if(distance!=0) { sequenceModel.setSpacing(getDistance()/distance * 5.0F); }
		else sequenceModel.setSpacing(0.0F);
	}
	private void selectSegment(int selectedHandleAsShape) {
		// The order matters: origin must be set and the ramps recomputed before repositionSegments
		// reads ref1 and ref2.
		selectedPoint = document.getShape(selectedHandleAsShape);
		Performer selectedMotion = document.selectedShapes.getItem(document.indexOfHandle(selectedPoint));
		origin = document.highlightedShapes.findMatch(selectedMotion).position;
		recomputeSegments();
		repositionSegments();
	}
	/**
	 * Creates a hidden control handle for every motion handle.
	 */
	private void createHandles() {
		// Old control handles are removed first, so that repeated setup calls do not stack
		// duplicates.
		document.removeHandles(ControlHandle.TYPE_CONTROL);
		for(int i=0;i<document.handleCount();i++) {
			// Handle i is bound to index i of highlightedShapes, so control handles line up
			// one-to-one with motion handles.
			ControlHandle control = new ControlHandle(document,document.highlightedShapes,i,i);
			control.setVisible(false);
			control.setSelectable(false);
			control.setEnabled(false);
			document.addHandle(control);
		}
		document.refreshHandles();
	}
	//---------------------------------------------------------------------------------------L
	private Point2 lerpPoint(double t, Point2 from, Point2 offset) {
		// Returns from + offset*t; t = 0 gives from, and t = 1 gives from + offset.
		double x = from.x+(offset.x*t);
		double y = from.y+(offset.y*t);
		return new Point2(x,y);
	}
	//---------------------------------------------------------------------------------------M
	private void moveSelected(Point2 delta) {
		if(selectedPoint==null) { return; }
		selectedPoint.moveBy(delta);
		repositionSegments();
	}
	private int selectedPointIndex() { return (selectedPoint==null)?-1:document.indexOfHandle(selectedPoint); }
	private void repositionSegments() {
		if(selectedPoint==null) { return; }
		int select = this.selectedPointIndex();
		// The highlighted performer at the selected index is the reference; delta is the full
		// move, and it is applied unscaled at weight 1.
		Performer p = document.highlightedShapes.getItem(select); //using this to compute deltas
		Point2 delta = selectedPoint.minus(p.position);
		int end, start;
		int cnt = document.handleCount();
		double frames, sinceStart, sinceEnd, weight;
		for(int i=0;i<cnt;i++) {
			Handle handle;
			handle = document.getShape(i);
			start = handle.ref1;
			end = handle.ref2;
			frames = getDistance();
			sinceStart = frames - start;
			sinceEnd = frames - end;
			// (frames-start)-(frames-end) reduces to end-start, so weight is (end-start)/frames
			// clamped to 0..1. For example, frames 10 with ramp 2..10 gives 0.8, and ramp 0..10
			// gives 1.
			weight = Math.max(Math.min((sinceStart - sinceEnd) / frames, 1.0), 0.0);
			Point2 base = document.highlightedShapes.getItem(i).position;
			Performer performer = document.getPerformerAt(i);
			performer.setPositionAndProject(this.lerpPoint(weight, base, delta), document.viewport);
			// The selected handle keeps the position the user gave it, and every other handle
			// follows its performer.
			if(i != select) {
				document.getShape(i).setPosition(performer.position);
			}
		}
		document.updateSelectionState();
		document.refreshHandles();
	}
	private void distributeSegments() {
		if(selectedPoint==null) { return; }
		// Snaps the direction from origin to the nearest multiple of 45 degrees while keeping the
		// length. Adding half a step before truncating rounds the angle: 0.9 rad becomes 1.29,
		// 1.29/0.785 truncates to 1, and the result is 0.785.
		double angle = origin.angleTo(selectedPoint);
		double length = origin.distance(selectedPoint);
		double snapRadian = Math.PI/4;
		double delta2 = (angle+snapRadian/2);
		angle = snapRadian * (int)(delta2 / snapRadian);
		double newX = length * Math.cos(angle);
		double newY = length * Math.sin(angle);
		selectedPoint.setPosition(new Point2(newX,newY).plus(origin));
		repositionSegments();
	}
	private int indexOf(Handle handle) {
		return countSameKind(document.indexOfHandle(handle));
	}
	/**
	 * Returns how many earlier motions share the kind of the given one.
	 */
	private int countSameKind(int index) {
		// sameKind starts at -1 so the first match counts as 0; the loop counts up to and
		// including index. Kinds A, B, A at index 2 give 1.
		short kind = document.getPerformerAt(index).getShape();
		int sameKind = -1;
		int total = document.handleCount();
		for(int i=0;i<total;i++) {//loop forward
			if(document.getPerformerAt(i).getShape()==kind)
				sameKind++;
			if(i==index) break;
		}
		return sameKind;
	}
	/**
	 * Uses the same ramp formula as recomputeSegments, but only for handles whose performer has
	 * the same shape kind as spaceFrom, first walking forward and then backward from it. With
	 * stepOff 2, dropOff 1 and frames 10, same-kind neighbours get 2..9, then 4..8.
	 */
	private void spaceSegments(int spaceFrom) {
		if(document.getShape(spaceFrom)==null) return;
		Performer from = document.getPerformerAt(spaceFrom);
		if(from==null) return;
		short currentKind = from.getShape();
		int start;
		int frames = getDistance();
		int handleCount = document.handleCount();
		int step = 0, end = 0;
		for(int i=spaceFrom;i<handleCount;i++) {
			Performer performer = document.getPerformerAt(i);
			if(performer!=null && performer.getShape()==currentKind) {
				start = step * stepOff;
				end = frames - (step * dropOff);
				document.getShape(i).ref1 = start;
				document.getShape(i).ref2 = end;
				step++;
			}
		}
		step = 0;
		for(int i=spaceFrom;i>=0;i--) {
			Performer performer = document.getPerformerAt(i);
			if( performer!=null && performer.getShape()==currentKind) {
				start = step * stepOff;
				end = frames - (step * dropOff);
				document.getShape(i).ref1 = start;
				document.getShape(i).ref2 = end;
				step++;
			}
		}
	}
	private void spaceAllSegments() {
		int runEnd;
		int index = this.indexOf(selectedPoint);
		int run = 1;
		runEnd = 0;
		// Spaces from the selected handle's ordinal, then again for each run end reported by
		// findRunEndAfter, and stops once it returns -1.
		do {
			spaceSegments(runEnd+index);
			run ++;
			runEnd = document.selectedShapes.findRunEndAfter(run);
		} while(runEnd != -1);
	}
	private void recomputeSegments() {
		if(selectedPoint==null) return;
		if(sequenceModel.isMultisegSelected()) {
			this.spaceAllSegments();
			return;
		}
		int frames = getDistance();
		int count = document.handleCount();
		int index = this.selectedPointIndex();
		int start, end;
		int step;
		// Every ramp is cleared to 0..0 before the two passes write the new ramps out from the
		// selected index.
		for(int i=0; i<count; i++) {
			document.getShape(i).ref1 = 0;
			document.getShape(i).ref2 = 0;
		}
		step = 0;
		// Example: index 2 of 5 handles, stepOff 2, dropOff 0, frames 10. Handles 2, 3 and 4 get
		// starts 0, 2 and 4; the backward pass then gives handles 1 and 0 starts 2 and 4; every
		// end is 10.
		for(int i=index; i<count; i++) {
			start = step * stepOff;
			end = frames - (step * dropOff);
			document.getShape(i).ref1 = start;
			document.getShape(i).ref2 = end;
			step ++;
		}
		step = 0;
		for(int i=index; i>=0; i--) {
			start = step*stepOff;
			end = frames - (step*dropOff);
			document.getShape(i).ref1 = start;
			document.getShape(i).ref2 = end;
			step ++;
		}
	}
	//---------------------------------------------------------------------------------------F
	
	public void setup() {
		// Sorting is switched on while the tool ids are bound and switched off afterwards, so
		// handle indices stay fixed while the tool runs; finish() switches it back on.
		document.clearEdits();
		document.selectedShapes.setSortEnabled(true);
		document.highlightedShapes.setSortEnabled(true);
		document.selectedShapes.setToolId(currentPosition);
		document.highlightedShapes.setToolId(startPosition);
		document.selectedShapes.setSortEnabled(true); // resets the sort state only; Layer.resetState empties it
		document.selectedShapes.setSortEnabled(false);
		document.highlightedShapes.setSortEnabled(false);
		document.clearEdits();
		// Shapes and handles must be rebuilt before createHandles, because handleCount decides how
		// many control handles are made.
		document.rebuildShapes();
		document.attachHandles();
		createHandles();
		// The first handle starts out as the selected segment, which sets origin and the ramps
		// before the panel is filled.
		selectSegment(document.indexOfHandle(document.getShape(0)));
		updateConstraints();
		resetSelection();
	}


	@Override
	public void refreshBridge(boolean finalPath) {
		if(document.isDocumentModified()) {
			document.flushLayer(currentPosition);
			return;
		}
		if( currentPosition==startPosition && finalPath) {
			document.flushLayer(currentPosition);
			return;
		}

		// step counts positions from 1, so a handle whose ramp starts at s stays still until step
		// exceeds s.
		int page = nextPosition(-1);
		int step=0;
		while(page!=-1) {
			step++;
			document.syncPosition(page,document.selectedShapes);
			for(int j=0;j<document.handleCount();j++) {
				int start = document.getShape(j).ref1;
				int end = document.getShape(j).ref2;
				Point2 now = document.highlightedShapes.getItem(j).position;
				Performer per = document.getPerformerAt(j);
				float elapsed, span, scale;
				// Progress of frame step through the handle's range. It is 0 before start, and
				// the scale becomes 1 once the range is complete.
				elapsed = Math.max(step-start,0.0F);
				// Example: ramp 2..10 at step 6 gives elapsed 4, span 8 and scale 0.5, so the
				// performer goes halfway toward its handle.
				span = end-start;
				if(elapsed>=span) { scale = 1.0F; }
				else if(span==0) { scale = 100.0F; }
				else { scale = Math.abs(elapsed/span); }
				// Interpolates from the highlighted position toward the handle by scale, then sets
				// both the cell position and its screen projection.
				Point2 toHandle = document.getShape(j).minus(now);
				Point2 delta = new Point2(toHandle.x*scale, toHandle.y*scale);
				delta = new Point2(now.x+delta.x, now.y+delta.y);
				per.setPositionAndScreen(delta,document.viewport.toScreen(delta));
			}

			if(page==currentPosition && finalPath) {
				document.flushLayer(page);
			} else {
				document.flushLayer(page);
			}
			page = nextPosition(page);
		}
		super.refreshBridge(finalPath);
	}
	@Override
	public void nudge(String keycode) {
		panel.logUsage("EditToolArrowKeys"); //$NON-NLS-1$
		super.nudge(keycode);
		if(keycode=="LEFT") { //$NON-NLS-1$
			// Each arrow moves the selected handle by viewport.toCells(1.0F) along one axis, with
			// UP as negative y, and then refreshes the panel.
			moveSelected(new Point2(-document.viewport.toCells(1.0F),0.0F));
			updateConstraints();
		}
		if(keycode=="RIGHT") { //$NON-NLS-1$
			moveSelected(new Point2(document.viewport.toCells(1.0F),0.0F));
			updateConstraints();
		}
		if(keycode=="UP") { //$NON-NLS-1$
			moveSelected(new Point2(0.0F,-document.viewport.toCells(1.0F)));
			updateConstraints();
		}
		if(keycode=="DOWN") { //$NON-NLS-1$
			moveSelected(new Point2(0.0F,document.viewport.toCells(1.0F)));
			updateConstraints();
		}
	}
	//---------------------------------------------------------------------------------------O
	@Override
	public void onAction(ControlEvent event) {
		super.onAction(event);
		if(event.getName()=="stepOff") { //$NON-NLS-1$
			// A new offset recomputes every ramp before repositioning, so the panel shows the
			// values produced by the new offsets.
			stepOff = sequenceModel.getStepOff();
			recomputeSegments();
			repositionSegments();
			updateConstraints();
		}
		if(event.getName()=="dropOff") { //$NON-NLS-1$
			dropOff = sequenceModel.getDropOff();
			recomputeSegments();
			repositionSegments();
			updateConstraints();
		}
		if(event.getName()=="multiseg") { //$NON-NLS-1$
			recomputeSegments();
			repositionSegments();
			updateConstraints();
		}
		if((event.getName()=="Distance" //$NON-NLS-1$
				| event.getName()=="Stride" //$NON-NLS-1$
				| event.getName()=="Compass")) { //$NON-NLS-1$
			// Distance and Compass use the panel's distance directly, while Stride first derives
			// the distance from spacing, or uses 0 when spacing is 0.
			float distance = sequenceModel.getDistance();
			float spacing = sequenceModel.getSpacing();
			if(event.getName()=="Stride") { //$NON-NLS-1$
				if(spacing==0)
					distance = 0;
				else distance = (5.0F / sequenceModel.getSpacing()) * getDistance();
				sequenceModel.setLength(distance);
			}
			double ang = sequenceModel.getAngle();
			// x takes sin and y takes cos of the panel angle; this placement only repositions and
			// does not recompute the ramps.
			Point2 delta = new Point2(Math.sin(ang)*distance,Math.cos(ang)*distance);
			Point2 endMoved = delta.plus(origin);
			selectedPoint.setPosition(endMoved);
			repositionSegments();
		}
	}
	//----------------------------------------------------------------------------------//P
	@Override
	public void onDragMove(StageEvent event) {
		super.onDragMove(event);
		if(currentObject==null) { return; }
		// Dragging a pivot puts each performer directly on its handle, bypassing the ramps.
		if(currentObject.hasFlag(PivotHandle.TYPE_PIVOT)) {
			for(int i=0;i<document.handleCount();i++) {
				Handle source = document.getShape(i);
				document.getPerformerAt(i).setPositionAndProject(source,document.viewport);
			}
			document.refreshHandles();
			document.updateSelectionState();
			return;
		}
		if(hasCurrentObject()) {
			if(currentObject.hasFlag(Handle.TYPE_SHAPE)) {
				// With path mode on, the drag is snapped to 45-degree steps around origin before
				// the others follow.
				if(sequenceModel.isPathEnabled())
					distributeSegments();
				else repositionSegments();
				updateConstraints();
			}
		}
	}
	@Override
	public void onDragStart(StageEvent event) {
		super.onDragStart(event);
		// Events already consumed by the superclass are ignored; grabbing a handle makes it the
		// selected segment, which resets origin and ramps.
		if(event.isConsumed()) return;
		if(currentObject!=null) //move the node
		{ selectSegment(document.indexOfHandle(currentObject)); }
	}
	//---------------------------------------------------------------------------------------V
	@Override
	public void onViewChanged(ViewChangeEvent event) {
		super.onViewChanged(event);
		this.setEnabled(isHovered() & currentPosition != startPosition);
	}

	@Override
	public void onHover(SelectionEvent h) {
		super.onHover(h);
		this.setEnabled(isHovered() & currentPosition != startPosition);
	}
	//---------------------------------------------------------------------------------------O
	@Override
	public void onSelectionChanged(ViewChangeEvent event) {
		super.onSelectionChanged(event);
		// Preview deselects everything and locks handles before replaying the ramps; without
		// preview, normal editing is restored.
		if(isPreviewBridgesEnabled()) {
			document.setLogging(true);
			
			document.setAllSelected(false);
			document.setHandleModes(false,false);
			refreshBridge(false);
		} else { resetSelection(); }
	}
	//---------------------------------------------------------------------------------------S
	@Override
	public boolean start() {
		if(!super.start()) return false;
		// The panel must exist before setup, because recomputeSegments and updateConstraints read
		// it.
		sequenceModel = new SequentialToolPanel(panel);
		sequenceModel.setResetEnabled(!canPreview());
		setup();
		attach(true);
		showPanel(sequenceModel, StringResources.getText("tools.SequentialTool.16")); //$NON-NLS-1$
		sequenceModel.initComponents();
		return true;
	}
	@Override
	public void finish() {
		// Re-enables the sorting that setup switched off, before the superclass finishes.
		document.selectedShapes.setSortEnabled(true);
		document.highlightedShapes.setSortEnabled(true);
		super.finish();
	}
}
