/*
 * Builds an in-between preview that carries the selected shapes from the start frame to the
 * current one while spacing them along a path at fixed intervals. clearPreview loads both frames,
 * records the start frame's segment lengths as the interval model and places a marker on the
 * middle handle. refreshBridge then visits each frame nextPosition yields, blending handle
 * positions, rebuilding vertices and calling relaxNodes to lay performers out from the marker at
 * blended intervals. Pivot drags, mouse release and the Curved and IntervalLock actions rerun
 * refreshCurve and refreshBridge.
 */
package py3d.tools;

import app.curve.Performer;
import app.format.FloatRange;
import app.format.FloatVector;
import app.format.Point2;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.handle.SegmentChain;
import py3d.handle.StyleMarker;
import py3d.handle.PivotHandle;
import py3d.toolpanels.FixedFloatToolPanel;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.ui.Segment;

public class FixedFloatTool extends PreviewBridgeTool {

    /**
     * Built in start; the refresh and visibility steps read it, so it must exist before
     * clearPreview runs.
     */
    private FixedFloatToolPanel options;
    /**
     * Screen corners of a rubber-band drag over empty space; both are cleared in onDragEnd and
     * finish.
     */
    private Point dragStart = null;
    private Point dragEnd = null;
    private StyleMarker marker = null;
    /**
     * Segment lengths of the start frame, captured in clearPreview; solveInterval blends from it.
     */
    private FloatVector intervalModel = null;
    /**
     * Segment lengths of the current frame taken in refreshBridge, or null while the interval is
     * locked.
     */
    private FloatVector baseline = null;

    public FixedFloatTool() {
    }

    public FixedFloatTool(WorkspaceView view, DrawingEditor drawEditor, Application app) {
        super("FixedFloatTool", view, drawEditor, app);
    }

    @Override
    public void init(WorkspaceView view, DrawingEditor drawEditor, Application app) {
        super.init(view, drawEditor, app);
        setIconName(app.getPreferences().getImagePath("fixedIntervalTool.png"));
        setName(StringResources.getText("tools.FixedFloatTool.2"));
        setToolTipText(StringResources.getText("tools.FixedFloatTool.3"));
        // Stays disabled until onHover sees a hovered view with a non-empty selection.
        setEnabled(false);
    }

private void addMarker() {
	// Any earlier style marker is dropped so only one exists. Integer division picks the middle
	// handle: 7 handles give index 3, and so do 6.
	document.removeHandles(StyleMarker.TYPE_STYLE);
        int mid = document.getHandles().size() / 2;
        Performer performer = document.getPerformer(mid);
        marker = new StyleMarker(document, performer.position, StyleMarker.STYLE_RINGS, Color.blue);
        marker.setSelectable(true);
        marker.setInteractive(false);
        // ref1 holds the performer index the marker is bound to; snapMarker, moveMarker and
        // solveInterval read it.
        marker.ref1 = mid;
        document.addHandle(marker);
    }

    private void addNodeHandles() {
        	// Chains are rebuilt from scratch, one per selected shape, each tied to the current
        	// and start frame numbers; drawIntervals then colours them.
        	document.removeHandles(SegmentChain.TYPE_CHAIN);
        for (int i = 0; i < document.selectedShapes.size(); i++) {
            SegmentChain chain = new SegmentChain(document, currentPosition, startPosition, i);
            chain.setVisible(options.isShowPaths());
            chain.setEnabled(false);
            document.addHandle(chain);
        }
        drawIntervals();
    }

    private void updateVisibility() {
    	document.setAllSelected(true);
		if(options.isShowPaths()){
			document.showOnlyHandles(Integer.MAX_VALUE);
		}
		else{
			document.showOnlyHandles(25);
		}
		// The first flag is the inverse of the show-symbols option, so exactly one of the two
		// flags is true.
		document.setSymbolVisibility(!options.isShowSymbols(), options.isShowSymbols());
		document.setHandleModes(true, false);
		// Snapping is off while the tool is not selected; configureFixedMode turns it back on.
		document.setSnapEnabled(false);
		
    }

    private void configureFixedMode() {
    	document.setSnapEnabled(true);
        // An empty document has no chains to show, so everything is deselected instead.
        if (!document.isDocumentEmpty())
        	document.showOnlyHandles(SegmentChain.TYPE_CHAIN);
        else
        	document.setAllSelected(false);
        document.setSymbolVisibility(false, false);
        document.setHandleModes(false, false);
    }
    private void snapMarker() {
        Performer comp = document.getPerformer(marker.ref1);
        if (comp == null)
            return;
        // A marker the user has selected stays where it is; otherwise it jumps onto the performer
        // at index ref1.
        if (!marker.isSelectedFlag())
            marker.setPosition(comp.position);
    }

    private void moveMarker() {
        // Rebinds the marker to whichever performer findFirst matches, and fires a change only
        // when that index moved.
        Performer op = document.getHandles().findFirst(marker);
        if (op == null)
            return;
        int prevIdx = marker.ref1;
        marker.ref1 = document.getHandles().indexOf(op);
        if (!marker.isSelectedFlag())
            marker.setPosition(op.position);
        if (marker.ref1 != prevIdx)
        	document.fireHandlesChanged();
    }

    private void deleteHalf() {
        // With fewer than three shape handles there is nothing between the two ends, so nothing is
        // removed and no event fires.
        int count = document.countShapes(Handle.TYPE_SHAPE);
        if (count < 3)
            return;
        int idx = 1;
        // Walks down from the second-to-last handle, removing one and keeping the next, so the
        // first and last survive: with 6 handles, 4 and 2 go and 3 and 1 stay. Going top-down
        // means each removal lies above every index still to visit.
        for(int i = count - 2; i > 0; i--) {
			if(idx != 0) {
	        	document.removeHandle(document.getShape(i));
			}
			idx = idx != 0 ? 0 : 1;
		}
        document.fireHandlesChanged();
    }

    /**
     * Removes shape handles whose centre lies strictly inside the rectangle; the corners are first
     * swapped in place so cursor is top-left and corner bottom-right, which rewrites the Point
     * objects passed in.
     */
    private void selectNodesInRect(Point cursor, Point corner) {
				if (document.countShapes(Handle.TYPE_SHAPE) > 2) {
					if (cursor.x > corner.x) {
						int tmp = cursor.x;
						cursor.x = corner.x;
						corner.x = tmp;
					}
					if (cursor.y > corner.y) {
						int tmp = cursor.y;
						cursor.y = corner.y;
						corner.y = tmp;
					}
					// Scans downward and never reaches index 0; the first shape handle met, the
					// highest, is spared by the idx toggle and every later one inside the box is
					// removed. With corners (10,10) and (50,50), a centre at (30,30) goes but one
					// at (10,30) stays, since the bounds are exclusive.
					int cnt = document.shapeCount();
					int idx = 1;
					for (int i = cnt - 1; i > 0; i--) {
						Handle handle = document.getShape(i);
						if (handle.hasFlag(Handle.TYPE_SHAPE)) {
							if (idx != 0)
								idx = 0;
							else {
								Point center = handle.getCenter();
								if (center.x > cursor.x && center.x < corner.x
										&& center.y > cursor.y && center.y < corner.y)
									document.removeHandle(handle);
							}
						}
					}

				}
				// Fires even when three or fewer shape handles skipped the removal.
				document.fireHandlesChanged();
			}

    private void shiftAll(Point2 offset) {
        // An offset for which isZero is true is ignored.
        if (offset.isZero())
            return;
        Point2 delta = offset;
        int count = document.handleCount();
        // Every handle up to handleCount moves by the same delta, so the arrangement is only
        // translated.
        for (int i = 0; i < count; i++) {
            Handle h = document.getShape(i);
            h.moveBy(delta);
        }
        document.fireHandlesChanged();
    }

    private void drawIntervals() {
        Handle cls[] = document.getHandleArray(SegmentChain.TYPE_CHAIN);
        // Frame distance between start and current: start 2 and current 5 give 3.
        int dx = Math.abs(startPosition - currentPosition);
        FloatRange r = new FloatRange();
        // Each chain widens r, and a chain turns red when its longest segment times 36 exceeds the
        // zoom, for example 4 × 36 = 144 against a zoom of 100.
        for (int i = 0; i < cls.length; i++) {
            SegmentChain h = (SegmentChain)cls[i];
            FloatRange r2 = h.segmentLengths();
            r.extendByRange(r2);
            float scaledLength = r2.max * 36.0f;
            if (scaledLength > document.viewport.getZoom())
                h.setColor(Color.red);
            else
                h.setColor(Color.gray);
        }
        ControlHandle h1 = new ControlHandle(document, 0.0f);
        ControlHandle h2 = new ControlHandle(document, 0.0f);
        // Scales the longest and shortest segment by the frame distance: lengths 1 to 4 over 3
        // frames give 12 and 3.
        h1.setFixedValue(r.max * (float)dx);
        h2.setFixedValue(r.min * (float)dx);
        h2.markMatching(h1);
    }

    private void refreshCurve() {
    	// Rebuilds the path shape, then either forces the start-frame spacing or resamples;
    	// snapMarker comes last so the marker follows its performer's new position.
    	if(options.isCurvedPath())
			document.buildCurve();
    	else
    	document.buildPath();
    	if(options.isLockInterval())
    		document.setSpacingVector(document.handleCount(), intervalModel);
    	else
    	document.resample();
        snapMarker();
    }

    @Override
    public void refreshBridge(boolean notify) {
        // A modified document only flushes the current layer, so no in-between frames are built.
        if (document.isDocumentModified()) {
            document.flushLayer(currentPosition);
            return;
        }
        // With start equal to current and notify set there is nothing to blend, so only the tool
        // state is set.
        if (startPosition == currentPosition && notify) {
            document.setToolState(startPosition, direction);
            return;
        }
       document.flushLayer(currentPosition);
		// Locking clears baseline; otherwise the current frame's segment lengths become the value
		// intervalModel is blended toward in solveInterval.
		if (options.isLockInterval()) {
			baseline = null;
		} else {
			baseline = document.getHandles().segmentLengths();
		}
		// Visits frames in nextPosition order until it returns -1; prevIndex starts as the start
		// frame and then trails idx by one visited frame.
		int idx = nextPosition(-1);
		int prevIndex = startPosition;
		while (idx != -1) {
			document.syncPosition(idx, document.selectedShapes);
			document.highlightedShapes.setToolId(prevIndex);
			// Each frame's step is the inverse of the previous frame's distance from the current
			// one; the first frame uses the start frame as the previous one.
			float step = 1.0f / Math.abs(prevIndex - currentPosition);
			// With start 2, current 6 and frames coming as 3, 4, 5, 6, the blends are 1/4, 1/3,
			// 1/2 and finally 1.
			interpolate(step);
			float progress = getProgress(idx);
			solveInterval(progress);
			
			// Only the current frame becomes the tool state when notify is set; every other
			// visited frame is flushed to its layer.
			if (idx == currentPosition && notify) {
				document.setToolState(idx, direction);
			} else {
				document.flushLayer(idx);
			}
			prevIndex = idx;
			idx = nextPosition(idx);
		}
		// After the loop the path and chains are rebuilt from the final positions before the base
		// class finishes.
		if(options.isCurvedPath()) document.buildCurve();
		else document.buildPath();
		addNodeHandles();
        super.refreshBridge(notify);
    }

    private void interpolate(float progress) {
        // Each handle moves from its highlighted match toward its selected-shape position by
        // progress: x from 10 to 20 at 0.25 lands on 12.5. Handles without a highlighted match
        // keep their place.
        for (int i = 0; i < document.handleCount(); i++) {
        	Performer op = document.selectedShapes.getItem(i);
            Performer startOp = document.highlightedShapes.findMatch(op);
            if (startOp == null)
                continue;
            Point2 lp0 = startOp.position;
            Point2 lp1 = op.position;
            float x = lp0.x + (lp1.x - lp0.x) * progress;
            float y = lp0.y + (lp1.y - lp0.y) * progress;
            Point2 far = new Point2(x, y);
            Performer hc = document.getHandles().findMatch(op);
            // Sets the cell position and its viewport screen point together so the two agree.
            hc.setPositionAndScreen(far, document.viewport.toScreen(far));
        }
    }

    private void solveInterval(float progress) {
    	
        // Vertices are rebuilt from the moved handles first, because relaxNodes measures segments
        // between them.
        document.rebuildVertices();
        // Blends the start-frame spacing with baseline by progress, then lays performers out from
        // the marker's index.
        FloatVector fv = intervalModel.lerp(baseline, progress);
        relaxNodes(fv, marker.ref1);
    }

    // Walks the path away from the marker in both directions, placing the performers at the given intervals.
    private void relaxNodes(FloatVector intervals, int markerIndex) {
        // Backward pass from vertex markerIndex+1: performer markerPos goes jumpAhead along the
        // segment, then the interval before it is added; a segment too short carries the overshoot
        // on. With a segment of 10 and intervals of 4, points land at 0, 4 and 8, then 12 exceeds
        // 10 so 2 carries over.
        document.prepareLayout();
        int segmentIndex = markerIndex + 1;
        int markerPos = markerIndex;
        float jumpAhead = 0.0f;
        while (segmentIndex >= 1 && markerPos >= 0) {
            Point2 pt0 = document.getVertex(segmentIndex);
            Point2 pt1 = document.getVertex(segmentIndex - 1);
            // Zero-length segments are skipped, so open is never zero in the division below.
            if (!pt0.isEqualTo(pt1)) {
                float open = pt0.distance(pt1);
                float remaining = open - jumpAhead;
                if (remaining >= 0.0f) {
                    Point2 apex = new Point2(pt0.x + (pt1.x - pt0.x) / open * jumpAhead, pt0.y + (pt1.y - pt0.y) / open * jumpAhead);
                    jumpAhead += intervals.valueAt(markerPos - 1);
                    Performer matchOp = document.getPerformer(markerPos);
                    if (matchOp != null)
                        matchOp.setPositionAndProject(apex, document.viewport);
                    markerPos--;
                    continue;
                }
                // remaining is negative here, so its magnitude is the distance still owed on the
                // next segment.
                jumpAhead = Math.abs(remaining);
                segmentIndex--;
                continue;
            }
            segmentIndex--;
        }

        // Forward pass restarts at the marker and uses the interval after each performer; the
        // marker's own performer is placed again at the same first point.
        segmentIndex = markerIndex + 1;
        markerPos = markerIndex;
        jumpAhead = 0.0f;
        // Stops at the last vertex or once every handle index has been placed.
        while (segmentIndex < document.countVertices() - 1 && markerPos < document.handleCount()) {
            Point2 pt0 = document.getVertex(segmentIndex);
            Point2 pt1 = document.getVertex(segmentIndex + 1);
            if (!pt0.isEqualTo(pt1)) {
                float open = pt0.distance(pt1);
                float remaining = open - jumpAhead;
                if (remaining >= 0.0f) {
                    Point2 apex = new Point2(pt0.x + (pt1.x - pt0.x) / open * jumpAhead, pt0.y + (pt1.y - pt0.y) / open * jumpAhead);
                    jumpAhead += intervals.valueAt(markerPos);
                    Performer matchOp = document.getPerformer(markerPos);
                    if (matchOp != null)
                        matchOp.setPositionAndProject(apex, document.viewport);
                    markerPos++;
                    continue;
                }
                jumpAhead = Math.abs(remaining);
                segmentIndex++;
                continue;
            }
            segmentIndex++;
        }

        // One layout event after both passes reports all new positions.
        document.fireLayoutChanged();
    }

    @Override
    public void nudge(String direction) {
        panel.logUsage("EditToolArrowKeys");
        super.nudge(direction);
        // Each arrow key shifts every handle one screen unit converted to cells; screen y grows
        // downward, so UP uses a negative y.
        if (direction == "LEFT") {
            Point2 shift = new Point2(-document.viewport.toCells(1.0f), 0.0f);
            shiftAll(shift);
        }
        if (direction == "RIGHT") {
            Point2 shift = new Point2(document.viewport.toCells(1.0f), 0.0f);
            shiftAll(shift);
        }
        if (direction == "UP") {
            Point2 shift = new Point2(0.0f, -document.viewport.toCells(1.0f));
            shiftAll(shift);
        }
        if (direction == "DOWN") {
            Point2 shift = new Point2(0.0f, document.viewport.toCells(1.0f));
            shiftAll(shift);
        }
    }

    @Override
    public void onAction(ControlEvent event) {
        super.onAction(event);
        // DelHalf thins handles without refreshing the preview, while Curved and IntervalLock
        // change how path and spacing are built and so rebuild both.
        if (event.getName() == "DelHalf")
            deleteHalf();
        if (event.getName() == "Curved") {
            refreshCurve();
            refreshBridge(false);
        }
        if (event.getName() == "ShowPaths") {
            // Chains are rebuilt so their visibility follows the new show-paths setting.
            updateVisibility();
            addNodeHandles();
        }
        if (event.getName() == "IntervalLock") {
            refreshCurve();
            refreshBridge(false);
        }
        if (event.getName() == "ShowSymbols")
            document.setSymbolVisibility(!options.isShowSymbols(), options.isShowSymbols());
    }

    @Override
    public void onDragStart(StageEvent event) {
        super.onDragStart(event);
        if (event.isConsumed())
            return;
        panel.logUsage("FixedIntervalFloatHandle");
        // With no handle under the cursor a rubber-band drag starts; Shift also inserts a handle
        // on the segment hit, right after that segment's index.
        if (!hasCurrentObject()) {
            if (document.countShapes(Handle.TYPE_SHAPE) > 0) {
                if (event.isShiftDown()) {
                    Segment ip = document.getSegmentAt(event.getMouseCell());
                    if (ip != null) {
                        document.insertHandle(ip.index + 1, event.getCell(), event.getScreenPoint());
                        document.fireHandlesChanged();
                    }
                }
                dragStart = event.getMousePoint();
            }
        } else if (currentObject != null && currentObject.getFlags() == Handle.TYPE_SHAPE && event.isShiftDown()) {
            document.removeHandle(currentObject);
            currentObject = null;
            document.fireHandlesChanged();
        }
    }

    @Override
    public void onDragMove(StageEvent event) {
        super.onDragMove(event);
        // A pivot drag reruns the whole preview on each move, a marker drag only rebinds the
        // marker, and an empty-area drag updates the rubber band and fires a selection change so
        // the box is redrawn.
        if (currentObject != null && currentObject.hasFlag(PivotHandle.TYPE_PIVOT)) {
            refreshCurve();
            refreshBridge(false);
        } else
        if (currentObject != null && currentObject.hasFlag(StyleMarker.TYPE_STYLE))
            moveMarker();
        else
        if (hasCurrentObject())
        	document.fireHandlesChanged();
        else {
            dragEnd = event.getMousePoint();
            document.fireSelectionChanged();
        }
    }

    @Override
    public void onDragEnd(StageEvent event) {
        super.onDragEnd(event);
        // The marker is rebound on every drag end, so a dropped marker attaches to a performer.
        moveMarker();
        if (dragEnd != null && dragStart != null) {
            // Both corners exist only after an empty-area drag moved; clearing them stops
            // drawGuides drawing the box.
            selectNodesInRect(dragStart, dragEnd);
            dragStart = null;
            dragEnd = null;
        }
    }

    @Override
    public void mouseReleased(SelectionEvent event) {
        super.mouseReleased(event);
        refreshCurve();
        refreshBridge(false);
    }

    @Override
    public void drawGuides(SelectionEvent event) {
        Graphics g = event.getGraphics();
        // Corners are normalized for drawing: start (50,40) and end (20,70) give a 30×30 box at
        // (20,40).
        if (dragEnd != null && dragStart != null)
            g.drawRect(Math.min(dragStart.x, dragEnd.x), Math.min(dragStart.y, dragEnd.y), Math.abs(dragEnd.x - dragStart.x), Math.abs(dragEnd.y - dragStart.y));
    }

    @Override
    public void onSelectionChanged(ViewChangeEvent event) {
        super.onSelectionChanged(event);
        // While the tool is selected, snapping and chains are shown; otherwise the wider handle
        // display returns.
        if (isSelectedFlag())
            configureFixedMode();
        else
            updateVisibility();
    }

    @Override
    public void clearPreview() {
    	// Loads the start frame into selectedShapes first so its segment lengths can be taken.
    	document.clearEdits();
        document.syncHighlights();
        document.selectedShapes.setToolId(startPosition);
        document.selectedShapes.ensureSortedById();
		document.restoreSelection();
        // The interval model is taken while the start frame is loaded, before the layers are
        // switched to current and start.
        intervalModel = document.getHandles().segmentLengths();
        // Afterwards selectedShapes tracks the current frame and highlightedShapes the start
        // frame, the pair interpolate blends between.
        document.selectedShapes.setToolId(currentPosition);
       document.highlightedShapes.setToolId(startPosition);
       document.selectedShapes.ensureSortedById();
       document.rebuildShapes();
       document.restoreSelection();
        // The marker must exist before refreshBridge, because solveInterval reads its ref1.
        addMarker();
        createObject();
        document.buildPath();
        updateVisibility();
        refreshBridge(false);
    }

    @Override
    public void onHover(SelectionEvent event) {
        super.onHover(event);
        // The tool is enabled only while the view is hovered and at least one shape is selected.
        if (!isHovered())
            setEnabled(false);
        else
            setEnabled(!document.selectedShapes.isEmpty());
    }

    @Override
    public boolean start() {
        if (!super.start())
            return false;
        // Created before clearPreview, because updateVisibility and refreshBridge read it.
        options = new FixedFloatToolPanel(panel);
        // Reset is offered only on an empty document.
        options.setResetEnabled(document.isDocumentEmpty());
        clearPreview();
        showPanel(options, StringResources.getText("tools.FixedFloatTool.16"));
        selectCommand("FixedIntervalFloatTool");
        attach(true);
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the rubber band so no stale box is drawn after the tool ends.
        dragStart = null;
        dragEnd = null;
    }
}
