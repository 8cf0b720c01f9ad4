/*
 * Edits the node path of the current position and previews how performers move from the start
 * position to it. Nodes are shape handles: a double-click on a segment inserts one, a double-click
 * on a node removes it, and dragging over empty ground selects a rectangle whose enclosed nodes
 * are removed on release. Every change goes through refreshView, which rebuilds the path as a
 * curve or as straight lines and respaces the performers, either to default spacing or to the
 * segment lengths saved by clearPreview. When preview is selected, refreshBridge interpolates each
 * matched performer between its start and current position for each position it visits and flushes
 * that layer.
 */
package py3d.tools;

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
import py3d.handle.PivotHandle;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.toolpanels.MorphToolPanel;
import py3d.ui.Segment;
import app.curve.Performer;
import app.format.FloatVector;
import app.format.Point2;

public class MorphTool extends PreviewBridgeTool {
    private MorphToolPanel morphOptions;
    /**
     * Screen corners of the selection rectangle; both stay null unless a drag began on empty
     * ground.
     */
    private Point dragStart = null;
    private Point dragEnd = null;
    /**
     * Segment lengths captured in clearPreview and reapplied by refreshView while the interval
     * lock is on.
     */
    private FloatVector morphSaved = null;

    public MorphTool() {
        super();
    }

    public MorphTool(WorkspaceView view, DrawingEditor editor, Application app) {
        super("MorphTool", view, editor, app);
    }

    @Override
    public void init(WorkspaceView view, DrawingEditor editor, Application app) {
        super.init(view, editor, app);
        setIconName(app.getPreferences().getImagePath("morphTool.png"));
        setToolTipText(StringResources.getText("tools.MorphTool.0"));
        setEnabled(false);
    }

    private void addMorphHandles() {
        // Clears existing control handles first so repeated calls do not stack duplicates.
        document.removeHandles(ControlHandle.TYPE_CONTROL);
        if (morphOptions.isShowBridges()) {
            for (int a = 0; a < document.handleCount(); a++) {
                // Links each performer at index a to its match in highlightedShapes through a
                // hidden, unselectable and disabled control handle.
                Performer p1 = document.getPerformer(a);
                Performer p2 = document.highlightedShapes.findMatch(p1);
                int pos2 = document.highlightedShapes.indexOf(p2);
                ControlHandle h = new ControlHandle(document, document.highlightedShapes, pos2, a);
                h.setSelectable(false);
                h.setEnabled(false);
                h.setVisible(false);
                document.addHandle(h);
            }
        }
        document.refreshHandles();
        document.refreshViews();
    }

    private void applyBridgeSettings() {
        document.setHandleModes(true, false);
        if (morphOptions.isShowBridges()) {
            // Shows every handle type when bridges are on, otherwise only the types in mask 17.
            document.showOnlyHandles(Integer.MAX_VALUE);
        } else {
            document.showOnlyHandles(17);
        }
        // show or hide symbols
        document.setSymbolVisibility(!morphOptions.isShowSymbols(), morphOptions.isShowSymbols());
        document.highlightedShapes.setAllEnabled(true);
        document.setGuidesVisible(true, true);
    }

    private void deleteHalfNodes() {
        int length = document.countShapes(Handle.TYPE_SHAPE);
        // Fewer than three nodes have no inner node to remove.
        if (length < 3) return;
        boolean del = true;
        // removes every second node, keeping the first and the last one
        for (int a = length - 2; a > 0; a--) {
            if (del) {
                Handle handle = document.getShape(a);
                document.removeHandle(handle);
            }
            del = del ? false : true;
        }
        refreshView();
    }

    private void selectInRectangle(Point corner0, Point corner1) {
        int length = document.countShapes(Handle.TYPE_SHAPE);
        if (length > 2) {
            // Swaps the corners so corner0 is the top-left; this changes the passed Points
            // themselves.
            if (corner0.x > corner1.x) {
                int temp = corner0.x;
                corner0.x = corner1.x;
                corner1.x = temp;
            }
            if (corner0.y > corner1.y) {
                int temp = corner0.y;
                corner0.y = corner1.y;
                corner1.y = temp;
            }
            // the last profile handle is skipped
            boolean del = true;
            // Stops above index 0, so the first handle is never checked either.
            for (int a = document.shapeCount() - 1; a > 0; a--) {
                Handle handle = document.getShape(a);
                if (handle.hasFlag(Handle.TYPE_SHAPE)) {
                    if (del) {
                        del = false;
                    } else {
                        Point center = handle.getCenter();
                        // The test is strict, so a node lying exactly on the rectangle's edge is
                        // kept.
                        if (center.x > corner0.x && center.x < corner1.x) {
                            if (center.y > corner0.y && center.y < corner1.y) {
                                document.removeHandle(handle);
                            }
                        }
                    }
                }
            }
        }
        refreshView();
    }

    private void refreshView() {
        if (morphOptions.isCurved()) {
            document.buildCurve();
        } else {
            document.buildPath();
        }
        // With the lock on, the lengths saved at clearPreview are restored; otherwise the path is
        // respaced to the default spacing.
        if (morphOptions.isIntervalLock()) {
            document.setSpacingVector(document.handleCount(), morphSaved);
        } else {
            document.setSpacing(document.handleCount(), document.getDefaultSpacing());
        }
        document.refreshHandles();
    }

    private void moveSelection(Point2 movement) {
        int count = document.countShapes(Handle.TYPE_SHAPE);
        // Moves the first count shapes by the same cell offset, then rebuilds the path.
        for (int a = 0; a < count; a++) {
            Handle s = document.getShape(a);
            s.moveBy(movement);
        }
        document.refreshHandles();
        refreshView();
    }

    @Override
    public void refreshBridge(boolean current) {
        // With preview off, or when only the current position is wanted and it is the start
        // position, only the current layer is flushed.
        if (!isPreviewBridgesEnabled()) {
            document.flushLayer(currentPosition);
            return;
        }
        if (currentPosition == startPosition && current) {
            document.flushLayer(currentPosition);
            return;
        }
        document.flushLayer(currentPosition);
        // nextPosition(-1) gives the first position to visit and -1 ends the walk.
        int a = nextPosition(-1);
        while (a != -1) {
            document.syncPosition(a, document.selectedShapes);
            // Progress at position a weights the move from reference to active position.
            float interval = getProgress(a);
            // interpolate each node between its reference and its active position
            for (int b = 0; b < document.handleCount(); b++) {
                Performer p1 = document.selectedShapes.getItem(b);
                Performer p0 = document.highlightedShapes.findMatch(p1);
                if (p0 != null) {
                    // Linear interpolation: x of 10 in the reference and 20 in the active set with
                    // interval 0.25 gives 12.5.
                    Point2 change = new Point2(p0.position.x + (p1.position.x - p0.position.x) * interval, p0.position.y + (p1.position.y - p0.position.y) * interval);
                    document.getHandles().findNode(p0).setPositionAndProject(change, document.viewport);
                }
            }
            if (a == currentPosition && current) {
                document.flushLayer(a);
            } else {
                document.flushLayer(a);
            }
            a = nextPosition(a);
        }
        super.refreshBridge(current);
    }

    @Override
    public void nudge(String direction) {
        // Each arrow moves the nodes by one screen unit converted to cells; UP and LEFT are
        // negative.
        panel.logUsage("EditToolArrowKeys");
        super.nudge(direction);
        if (direction == "LEFT") {
            moveSelection(new Point2(-document.viewport.toCells(1.0F), 0.0F));
        }
        if (direction == "RIGHT") {
            moveSelection(new Point2(document.viewport.toCells(1.0F), 0.0F));
        }
        if (direction == "UP") {
            moveSelection(new Point2(0.0F, -document.viewport.toCells(1.0F)));
        }
        if (direction == "DOWN") {
            moveSelection(new Point2(0.0F, document.viewport.toCells(1.0F)));
        }
        refreshView();
    }

    private void relocateHandle() {
        // With the panel option checked, createObject is called; otherwise all pivot handles are
        // removed.
        if (morphOptions.isRelocHandle()) {
            createObject();
        } else {
            document.removeHandles(PivotHandle.TYPE_PIVOT);
            document.refreshHandles();
        }
    }

    @Override
    public void onAction(ControlEvent e) {
        super.onAction(e);
        if (e.getCommand() == "RelocHandle") {
            relocateHandle();
        }
        if (e.getCommand() == "DelHalf") {
            deleteHalfNodes();
        }
        if (e.getCommand() == "Curved") {
            refreshView();
        }
        if (e.getCommand() == "ShowBridges") {
            applyBridgeSettings();
        }
        if (e.getCommand() == "IntervalLock") {
            refreshView();
        }
        if (e.getCommand() == "ShowSymbols") {
            document.setSymbolVisibility(!morphOptions.isShowSymbols(), morphOptions.isShowSymbols());
            refreshView();
        }
    }

    @Override
    public void onDragStart(StageEvent event) {
        super.onDragStart(event);
        if (event.isConsumed()) return;
        panel.logUsage("MorphHandle");
        // On empty ground a double-click over a segment inserts a node after the segment's start
        // index, and any press records where the selection rectangle begins.
        if (hasCurrentObject() == false) {
            if (document.countShapes(Handle.TYPE_SHAPE) > 0) {
                if (event.isDoubleClick()) {
                    Segment flattener = document.getSegmentAt(event.getMouseCell());
                    if (flattener != null) {
                        document.insertHandle(flattener.index + 1, event.getMouseCell(),
                                event.getScreenPoint());
                        refreshView();
                    }
                }
                dragStart = event.getMousePoint();
            }
        } else {
            // A double-click removes only a handle whose flags are exactly TYPE_SHAPE.
            if ((currentObject != null) && (currentObject.getFlags() == Handle.TYPE_SHAPE) && event.isDoubleClick()) {
                document.removeHandle(currentObject);
                currentObject = null;
                refreshView();
            }
        }
    }

    @Override
    public void onDragMove(StageEvent event) {
        super.onDragMove(event);
        // Dragging any handle rebuilds the path; dragging empty ground only stretches the
        // selection rectangle.
        if ((currentObject != null) && (currentObject.hasFlag(PivotHandle.TYPE_PIVOT))) {
            refreshView();
        } else if (hasCurrentObject()) {
            refreshView();
        } else {
            dragEnd = event.getMousePoint();
            document.refreshViews();
        }
    }

    @Override
    public void onDragEnd(StageEvent event) {
        super.onDragEnd(event);
        // Releasing after a rectangle drag removes the enclosed nodes and clears the rectangle.
        if (dragEnd != null && dragStart != null) {
            selectInRectangle(dragStart, dragEnd);
            dragStart = null;
            dragEnd = null;
        }
    }

    @Override
    public void drawGuides(SelectionEvent e) {
        Graphics g = e.getGraphics();
        if (dragEnd != null && dragStart != null)    // there is a selection rectangle
        {
            // Normalises the two corners, so the rectangle draws correctly in any drag direction.
            g.drawRect(Math.min(dragStart.x, dragEnd.x), Math.min(dragStart.y,
                        dragEnd.y), Math.abs(dragEnd.x - dragStart.x), Math.abs(dragEnd
                    .y - dragStart.y));
        }
    }

    @Override
    public void onSelectionChanged(ViewChangeEvent event) {
        super.onSelectionChanged(event);
        // Entering preview hides guides and symbols, disables the highlighted set and recomputes
        // every position; leaving it restores the editing settings.
        if (isSelectedFlag()) {
            document.setGuidesVisible(false, false);
            if (canPreview()) {
                document.showOnlyHandles(ControlHandle.TYPE_CONTROL);
            } else {
                document.setHandleModes(false, false);
            }
            document.setSymbolVisibility(false, false);
            document.highlightedShapes.setAllEnabled(false);
            refreshBridge(false);
        } else {
            applyBridgeSettings();
        }
    }

    @Override
    public void clearPreview() {
        // Rebuilds from scratch: the selected set is tied to the current position and the
        // highlighted set to the start position, so they hold active and reference performers.
        document.clearEdits();
        document.removeHandles(Integer.MAX_VALUE);
        document.selectedShapes.setToolId(currentPosition);
        document.highlightedShapes.setToolId(startPosition);
        document.selectedShapes.notifyEditor();
        document.attachHandles();
        document.rebuildShapes();
        addMorphHandles();
        if (morphOptions.isRelocHandle()) {
            createObject();
        }
        // Captured after the handles are rebuilt, so the interval lock restores the lengths as
        // they stood at this point.
        morphSaved = document.getHandles().segmentLengths();
        document.buildPath();
        applyBridgeSettings();
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;
        // The panel is built before clearPreview, which reads its options.
        morphOptions = new MorphToolPanel(panel);
        morphOptions.setResetEnabled(!canPreview());
        clearPreview();
        showPanel(morphOptions, StringResources.getText("tools.MorphTool.16")); //$NON-NLS-1$
        attach(true);
        return true;
    }

    @Override
    public void finish() {
        // Drops any unfinished selection rectangle.
        super.finish();
        dragStart = null;
        dragEnd = null;
    }
}
