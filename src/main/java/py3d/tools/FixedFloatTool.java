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
import py3d.toolpanels.FixedFloatToolPanel;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.ui.Segment;

/**
 * Preview tool that spaces performers along a path at fixed intervals, blending between a locked
 * model and the current spacing.
 */
public class FixedFloatTool extends PreviewBridgeTool {

    private FixedFloatToolPanel options;
    private Point dragStart = null;
    private Point dragEnd = null;
    private StyleMarker marker = null;
    private FloatVector intervalModel = null;
    private FloatVector baseline = null;

    public FixedFloatTool() {
    }

    public FixedFloatTool(WorkspaceView view, DrawingEditor drawEditor, Application app) {
        super("FixedFloatTool", view, drawEditor, app);
    }

    @Override
    public void init(WorkspaceView view, DrawingEditor drawEditor, Application app) {
        super.init(view, drawEditor, app);
        setIcon(app.getPreferences().loadImage("fixedIntervalTool.png"));
        setName(StringResources.getText("tools.FixedFloatTool.2"));
        setToolTipText(StringResources.getText("tools.FixedFloatTool.3"));
        setEnabled(false);
    }

private void addMarker() {
	editor.reserveHandles(8);
        // The marker starts at the middle handle, and ref1 holds the index of the performer it
        // tracks.
        int mid = editor.getHandles().size() / 2;
        Performer performer = editor.getPerformer(mid);
        marker = new StyleMarker(editor, performer.position, 8, Color.blue);
        marker.setSelectable(true);
        marker.setInteractive(false);
        marker.ref1 = mid;
        editor.addHandle(marker);
    }

    private void addNodeHandles() {
        	editor.reserveHandles(32);
        for (int i = 0; i < editor.selectedShapes.size(); i++) {
            SegmentChain chain = new SegmentChain(editor, startIndex, endIndex, i);
            chain.setVisible(options.isShowPaths());
            chain.setEnabled(false);
            editor.addHandle(chain);
        }
        drawIntervals();
    }

    private void updateVisibility() {
    	editor.setAllSelected(true);
		if(options.isShowPaths()){
			editor.removeShape(Integer.MAX_VALUE);
		}
		else{
			editor.removeShape(25);
		}
		editor.setOptions(!options.isShowSymbols(), options.isShowSymbols());
		editor.setVisualsEnabled(true);
		editor.setSnapEnabled(false);
		
    }

    private void configureFixedMode() {
    	editor.setSnapEnabled(true);
        if (isAltMode())
        	editor.removeShape(32);
        else
        	editor.setAllSelected(false);
        editor.setOptions(false, false);
        editor.setVisualsEnabled(false);
    }
    private void snapMarker() {
        Performer comp = editor.getPerformer(marker.ref1);
        if (comp == null)
            return;
        if (!marker.isSelectedFlag())
            marker.setPosition(comp.position);
    }

    private void moveMarker() {
        Performer op = editor.getHandles().findHandleFor(marker);
        if (op == null)
            return;
        int prevIdx = marker.ref1;
        marker.ref1 = editor.getHandles().indexOf(op);
        if (!marker.isSelectedFlag())
            marker.setPosition(op.position);
        if (marker.ref1 != prevIdx)
        	editor.fireHandlesChanged();
    }

    /**
     * Deletes every second inner handle, going downward from count - 2 and starting with the first
     * one; the two end handles always stay.
     */
    private void deleteHalf() {
        int count = editor.countShapes(1);
        // With fewer than three handles there is no inner handle to remove.
        if (count < 3)
            return;
        int idx = 1;
        for(int i = count - 2; i > 0; i--) {
			if(idx != 0) {
	        	editor.deleteHandle(editor.getShape(i));
			}
			idx = idx != 0 ? 0 : 1;
		}
        editor.fireHandlesChanged();
    }

    /**
     * Swaps the corners so cursor becomes the minimum corner; this changes the Point objects that
     * were passed in. Matching flag-1 handles are then deleted, skipping the last one and
     * requiring the centre to be strictly inside.
     */
    private void selectNodesInRect(Point cursor, Point corner) {
				if (editor.countShapes(1) > 2) {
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
					int cnt = editor.getShapeCount();
					// The first flag-1 handle found from the end is always kept; after that, no
					// other handle is skipped.
					int idx = 1;
					for (int i = cnt - 1; i > 0; i--) {
						Handle handle = editor.getShape(i);
						if (handle.hasFlag(1)) {
							if (idx != 0)
								idx = 0;
							else {
								Point center = handle.getCenter();
								if (center.x > cursor.x && center.x < corner.x
										&& center.y > cursor.y && center.y < corner.y)
									editor.deleteHandle(handle);
							}
						}
					}

				}
				editor.fireHandlesChanged();
			}

    private void shiftAll(Point2 offset) {
        // An offset for which isModeSorted is true is ignored.
        if (offset.isModeSorted())
            return;
        Point2 delta = offset;
        int count = editor.handleCount();
        for (int i = 0; i < count; i++) {
            Handle h = editor.getShape(i);
            h.moveTo(delta);
        }
        editor.fireHandlesChanged();
    }

    private void drawIntervals() {
        Handle cls[] = editor.getChains(32);
        int dx = Math.abs(startIndex - endIndex);
        FloatRange r = new FloatRange();
        for (int i = 0; i < cls.length; i++) {
            SegmentChain h = (SegmentChain)cls[i];
            FloatRange r2 = h.segmentLengths();
            r.extendByRange(r2);
            // A chain whose longest segment times 36 is larger than the font scale is shown red.
            float fatlen = r2.max * 36.0f;
            if (fatlen > editor.getFontScale())
                h.setColor(Color.red);
            else
                h.setColor(Color.gray);
        }
        ControlHandle h1 = new ControlHandle(editor, 0.0f);
        ControlHandle h2 = new ControlHandle(editor, 0.0f);
        // The limits are the longest and shortest segments times the number of frames between
        // start and end.
        h1.setFixedValue(r.max * (float)dx);
        h2.setFixedValue(r.min * (float)dx);
        editor.linkHandles(h2, h1);
    }

    private void refreshCurve() {
    	if(options.isCurvedPath())
			editor.buildCurve();
    	else
    	editor.rebuildIndex();
    	if(options.isLockInterval())
    		editor.applyIntervals(intervalModel);
    	else
    	editor.resample();
        snapMarker();
    }

    @Override
    public void refreshBridge(boolean notify) {
        if (editor.isDocumentModified()) {
            editor.flushLayer(startIndex);
            return;
        }
        if (startIndex == endIndex && notify) {
            editor.selectWithModifiers(startIndex, modifiers);
            return;
        }
       editor.flushLayer(startIndex);
		// With the interval locked, baseline is null, so solveInterval depends on lerp accepting a
		// null baseline.
		if (options.isLockInterval()) {
			baseline = null;
		} else {
			baseline = editor.getHandles().snapshot();
		}
		int idx = nextPosition(-1);
		int prevIndex = endIndex;
		while (idx != -1) {
			editor.assignLayer(idx, editor.selectedShapes);
			editor.highlightedShapes.setKind(prevIndex);
			// Each frame's step is the inverse of its distance from the start; the first frame
			// uses the end frame as the previous one.
			float step = 1.0f / Math.abs(prevIndex - startIndex);
			interpolate(step);
			float progress = progressOf(idx);
			solveInterval(progress);
			
			if (idx == endIndex && notify) {
				editor.selectWithModifiers(idx, modifiers);
			} else {
				editor.flushLayer(idx);
			}
			prevIndex = idx;
			idx = nextPosition(idx);
		}
		if(options.isCurvedPath()) editor.buildCurve();
		else editor.rebuildIndex();
		addNodeHandles();
        super.refreshBridge(notify);
    }

    private void interpolate(float progress) {
        for (int i = 0; i < editor.handleCount(); i++) {
        	Performer op = editor.selectedShapes.getItem(i);
            Performer startOp = editor.highlightedShapes.findMatch(op);
            if (startOp == null)
                continue;
            Point2 lp0 = startOp.position;
            Point2 lp1 = op.position;
            // Linear blend from the start position at 0 to the current position at 1.
            float x = lp0.x + (lp1.x - lp0.x) * progress;
            float y = lp0.y + (lp1.y - lp0.y) * progress;
            Point2 far = new Point2(x, y);
            Performer hc = editor.getHandles().matchFor(op);
            hc.setPositionAndScreen(far, editor.viewport.toScreen(far));
        }
    }

    private void solveInterval(float progress) {
    	
        editor.rebuildVertices();
        FloatVector fv = intervalModel.lerp(baseline, progress);
        relaxNodes(fv, marker.ref1);
    }

    // Walks the path away from the marker in both directions, placing the performers at the given intervals.
    private void relaxNodes(FloatVector intervals, int markerIndex) {
        editor.prepareLayers(true, true);
        int segmentIndex = markerIndex + 1;
        int markerPos = markerIndex;
        float jumpAhead = 0.0f;
        while (segmentIndex >= 1 && markerPos >= 0) {
            Point2 pt0 = editor.pointAt(segmentIndex);
            Point2 pt1 = editor.pointAt(segmentIndex - 1);
            if (!pt0.isEqualTo(pt1)) {
                float open = pt0.distance(pt1);
                float remaining = open - jumpAhead;
                if (remaining >= 0.0f) {
                    Point2 apex = new Point2(pt0.x + (pt1.x - pt0.x) / open * jumpAhead, pt0.y + (pt1.y - pt0.y) / open * jumpAhead);
                    // Going backward uses the interval before markerPos, so valueAt(-1) is read
                    // when markerPos reaches 0.
                    jumpAhead += intervals.valueAt(markerPos - 1);
                    Performer matchOp = editor.getPerformer(markerPos);
                    if (matchOp != null)
                        matchOp.setPositionAndProject(apex, editor.viewport);
                    markerPos--;
                    continue;
                }
                // The segment is too short: the part of the interval not yet covered is carried
                // into the next segment.
                jumpAhead = Math.abs(remaining);
                segmentIndex--;
                continue;
            }
            segmentIndex--;
        }

        segmentIndex = markerIndex + 1;
        markerPos = markerIndex;
        jumpAhead = 0.0f;
        // Stops at the last segment or the last handle, whichever comes first.
        while (segmentIndex < editor.countVertices() - 1 && markerPos < editor.handleCount()) {
            Point2 pt0 = editor.pointAt(segmentIndex);
            Point2 pt1 = editor.pointAt(segmentIndex + 1);
            if (!pt0.isEqualTo(pt1)) {
                float open = pt0.distance(pt1);
                float remaining = open - jumpAhead;
                if (remaining >= 0.0f) {
                    Point2 apex = new Point2(pt0.x + (pt1.x - pt0.x) / open * jumpAhead, pt0.y + (pt1.y - pt0.y) / open * jumpAhead);
                    jumpAhead += intervals.valueAt(markerPos);
                    Performer matchOp = editor.getPerformer(markerPos);
                    if (matchOp != null)
                        matchOp.setPositionAndProject(apex, editor.viewport);
                    markerPos++;
                    continue;
                }
                jumpAhead = Math.abs(remaining);
                segmentIndex++;
                continue;
            }
            segmentIndex++;
        }

        editor.fireLayoutChanged();
    }

    @Override
    public void nudge(String direction) {
        host.logEvent("EditToolArrowKeys");
        super.nudge(direction);
        if (direction == "LEFT") {
            Point2 shift = new Point2(-editor.viewport.toWorld(1.0f), 0.0f);
            shiftAll(shift);
        }
        if (direction == "RIGHT") {
            Point2 shift = new Point2(editor.viewport.toWorld(1.0f), 0.0f);
            shiftAll(shift);
        }
        if (direction == "UP") {
            Point2 shift = new Point2(0.0f, -editor.viewport.toWorld(1.0f));
            shiftAll(shift);
        }
        if (direction == "DOWN") {
            Point2 shift = new Point2(0.0f, editor.viewport.toWorld(1.0f));
            shiftAll(shift);
        }
    }

    @Override
    public void onAction(ControlEvent event) {
        super.onAction(event);
        if (event.getName() == "DelHalf")
            deleteHalf();
        if (event.getName() == "Curved") {
            refreshCurve();
            refreshBridge(false);
        }
        if (event.getName() == "ShowPaths") {
            updateVisibility();
            addNodeHandles();
        }
        if (event.getName() == "IntervalLock") {
            refreshCurve();
            refreshBridge(false);
        }
        if (event.getName() == "ShowSymbols")
            editor.setOptions(!options.isShowSymbols(), options.isShowSymbols());
    }

    @Override
    public void onDragStart(StageEvent event) {
        super.onDragStart(event);
        if (event.isConsumed())
            return;
        host.logEvent("FixedIntervalFloatHandle");
        if (!hasCurrentObject()) {
            // With shift held, a point is inserted after the segment under the mouse; a
            // rubber-band rectangle starts in any case.
            if (editor.countShapes(1) > 0) {
                if (event.isShiftDown()) {
                    Segment ip = editor.segmentAt(event.getMouseCell());
                    if (ip != null) {
                        editor.insertPoint(ip.index + 1, event.getCell(), event.getScreenPoint());
                        editor.fireHandlesChanged();
                    }
                }
                dragStart = event.getMousePoint();
            }
        } else if (currentObject != null && currentObject.getFlags() == 1 && event.isShiftDown()) {
            // Shift-dragging a handle whose flags equal exactly 1 deletes it.
            editor.deleteHandle(currentObject);
            currentObject = null;
            editor.fireHandlesChanged();
        }
    }

    @Override
    public void onDragMove(StageEvent event) {
        super.onDragMove(event);
        // Flag 16 rebuilds the whole preview and flag 8 moves the marker. Any other object just
        // refreshes the handles, and an empty drag stretches the selection rectangle.
        if (currentObject != null && currentObject.hasFlag(16)) {
            refreshCurve();
            refreshBridge(false);
        } else
        if (currentObject != null && currentObject.hasFlag(8))
            moveMarker();
        else
        if (hasCurrentObject())
        	editor.fireHandlesChanged();
        else {
            dragEnd = event.getMousePoint();
            editor.fireSelectionChanged();
        }
    }

    @Override
    public void onDragEnd(StageEvent event) {
        super.onDragEnd(event);
        moveMarker();
        // The rectangle selection runs only after a drag that both started and moved on empty
        // space.
        if (dragEnd != null && dragStart != null) {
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
    public void paintOverlay(SelectionEvent event) {
        Graphics g = event.getGraphics();
        if (dragEnd != null && dragStart != null)
            g.drawRect(Math.min(dragStart.x, dragEnd.x), Math.min(dragStart.y, dragEnd.y), Math.abs(dragEnd.x - dragStart.x), Math.abs(dragEnd.y - dragStart.y));
    }

    @Override
    public void onSelectionChanged(ViewChangeEvent event) {
        super.onSelectionChanged(event);
        if (isSelectionActive())
            configureFixedMode();
        else
            updateVisibility();
    }

    @Override
    public void clearPreview() {
    	editor.resetLayers();
        editor.syncHighlights();
        editor.selectedShapes.setKind(endIndex);
        editor.selectedShapes.ensureSortedById();
		editor.restoreSelection();
        // The interval model is taken while the end frame is loaded, before the layers are
        // switched to start and end.
        intervalModel = editor.getHandles().snapshot();
        editor.selectedShapes.setKind(startIndex);
       editor.highlightedShapes.setKind(endIndex);
       editor.selectedShapes.ensureSortedById();
       editor.rebuildShapeList();
       editor.restoreSelection();
        addMarker();
        createObject();
        editor.rebuildIndex();
        updateVisibility();
        refreshBridge(false);
    }

    @Override
    public void onHover(SelectionEvent event) {
        super.onHover(event);
        if (!isEditable())
            setEnabled(false);
        else
            setEnabled(!editor.selectedShapes.isEmpty());
    }

    @Override
    public boolean start() {
        if (!super.start())
            return false;
        options = new FixedFloatToolPanel(host);
        options.setResetEnabled(!isSimple());
        clearPreview();
        showPanel(options, StringResources.getText("tools.FixedFloatTool.16"));
        selectCommand("FixedIntervalFloatTool");
        attach(true);
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        dragStart = null;
        dragEnd = null;
    }
}
