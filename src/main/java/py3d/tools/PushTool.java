/*
 * Pushes the selected shapes on the current layer and previews the push on every bridge layer
 * between the start layer and the current one. Drags, arrow keys and the panel's compass, stride
 * and distance values all end in moveBy. moveBy shifts each unselected shape handle by the move or
 * by its mirror, depending on the panel's reflection mode. refreshBridge either interpolates each
 * matched performer between its start-layer (highlighted) and current-layer (selected) position by
 * the layer's progress, or, with compound move on, offsets it by the scaled shape displacement.
 * mouseReleased writes shape positions back into the performers. state is created in start, and
 * origin and offset in onDragStart; later calls depend on them.
 */
package py3d.tools;

import app.curve.Performer;
import app.format.Point2;
import py3d.app.Application;
import py3d.editor.SelectionEvent;
import py3d.WorkspaceView;
import py3d.editor.DrawingEditor;
import py3d.canvas.StageEvent;
import py3d.app.StringResources;
import py3d.handle.SegmentChain;
import py3d.handle.Handle;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.toolpanels.PushToolPanel;
import py3d.control.ControlEvent;
import py3d.anchor.ViewChangeEvent;

public class PushTool extends PreviewBridgeTool {

    private PushToolPanel state;
    /**
     * Start-layer position of the shape being dragged; set in onDragStart and used by snapRotate
     * as the centre of rotation.
     */
    private Point2 origin = null;
    /**
     * Move already applied since the drag began, so snapRotate moves only by the difference to the
     * new snapped point.
     */
    private Point2 offset = null;


    public PushTool(WorkspaceView view, DrawingEditor editor, Application app) {
        super("PushTool", view, editor, app);
    }


    @Override
    public void init(WorkspaceView view, DrawingEditor editor, Application app) {
        super.init(view, editor, app);
        setIconName(app.getPreferences().getImagePath("pushTool.png"));
        setToolName(StringResources.getText("tools.PushTool.2"));
        setToolTipText(StringResources.getText("tools.PushTool.3"));
        setEnabled(false);
    }


    /**
     * Restores the idle display: everything selected, all handle types visible, symbol visibility
     * from the panel. Mirrored shapes are visible only when the reflection count is 0.
     */
    private void resetState() {
        document.setAllSelected(true);
        document.showOnlyHandles(Integer.MAX_VALUE);
        document.setSymbolVisibility(!state.isShowSymbols(), state.isShowSymbols());

        document.selectedShapes.setAllEnabled(false);
        document.setGuidesVisible(false, false);
        setMirror(state.getCount() == 0);
    }


    /**
     * Only performer 0 is measured, against its match on the start layer. The panel scale becomes
     * their distance, and the offset becomes getDistance() / distance * 5: with 20 and 10 that
     * gives 10. A distance of 0 sets the offset to 0 to avoid dividing by zero, and a missing
     * match leaves the panel unchanged.
     */
    private void scaleByDistance() {
        Performer item = document.getPerformer(0);
        Performer match = document.highlightedShapes.findMatch(item);
        if (match == null) return;

        state.setSpeedRange(item.position, match.position);
        float dist = item.position.distance(match.position);

        state.setScale(dist);
        if (dist != 0)
            state.setOffset(getDistance() / dist * 5);
        else
            state.setOffset(0);

        state.setCountEnabled(document.selectedShapes.isEmpty());
        state.setScaleEnabled(!document.selectedShapes.isEmpty());
    }

    /**
     * Adds one handle per shape, after removing the old chains, with handles neither highlighted nor
     * selectable so they only follow the preview.
     */
    private void createHandles() {
        document.removeHandles(SegmentChain.TYPE_CHAIN);
        for (int index = 0; index < document.handleCount(); index++) {
            // Each chain links the handle's position on the current layer with its position on the
            // start layer.
            SegmentChain handle = new SegmentChain(document, currentPosition, startPosition, index);
            handle.setHighlighted(false);
            handle.setSelectable(false);
            document.addHandle(handle);
        }
        document.fireHandlesChanged();
    }


    private void setMirror(boolean visible) {
        // show or hide the mirrored shapes from the first key-2 shape onwards
        int up = document.selectedShapes.findNthRunStart(2);
        // Returns when there is no second run, and shapes from that index to the end are left as
        // they are. The loop visits only handles flagged as shapes.
        if (up == -1) return;
        for (int index = document.shapeCount() - 1; index >= up; --index) {
            Handle shape = document.getShape(index);
            if (shape.hasFlag(Handle.TYPE_SHAPE)) shape.setVisible(visible);
        }
    }


    /**
     * Reflection count 1 flips x, 2 flips y and 3 flips both: with count 3, (3, 4) becomes (-3,
     * -4). Any other count returns a copy.
     */
    private Point2 transformPoint(Point2 p) {
        // mirror the point according to the panel's reflection mode
        int count = state.getCount();
        if (count == 1) return new Point2(-p.x, p.y);
        if (count == 2) return new Point2(p.x, -p.y);
        if (count == 3) return new Point2(-p.x, -p.y);
        else return new Point2(p);
    }


    private void moveBy(Point2 p) {
        Point2 invert = transformPoint(p);
        Point2 mark = invert;
        int count = document.handleCount();

        // switch between the mirrored and the plain move at each selected handle
        for (int index = 0; index < count; ++index) {
            // mark starts as the mirrored move and switches at each run start; the reference
            // comparison works because mark only ever holds invert or p. With runs starting at 0
            // and 3, shapes 0 to 2 get the plain move and shapes from 3 on get the mirrored one.
            // Selected shapes are never moved.
            if (document.selectedShapes.isStartOfRun(index)) { if (mark == invert) mark = p; else mark = invert; }
            Handle shape = document.getShape(index);
            if (!shape.isSelectedFlag()) shape.moveBy(mark);
        } // for index

        document.fireHandlesChanged();
    }


    private void snapRotate() {
        // snap the drag direction to 45 degree steps, keeping its length
        double angle = origin.angleTo(currentObject);
        double length = origin.distance(currentObject);
        double step = Math.PI / 4;
        // Rounds the angle to the nearest multiple of π/4: 0.5 rad gives (0.5 + 0.39) / 0.79 ≈
        // 1.14, which truncates to 1, so the result is π/4.
        angle = new Double((angle + step / 2) / step).intValue() * step;
        double x = Math.cos(angle) * length, y = Math.sin(angle) * length;

        Point2 p = new Point2(x, y);
        // The shapes are rebuilt before the move, and only the change since the last snapped point
        // is applied; offset then records the new point.
        refreshState();
        moveBy(p.minus(offset));
        offset = new Point2(p);
    }


    private void refreshState() {
        // rebuild the shapes, the bridge preview and the handles
        document.rebuildShapes();
        document.restoreSelection();
        refreshBridge(false);
        createHandles();
        document.refreshHandles();
    }


    /**
     * Selects the current layer as selected and the start layer as highlighted again, then sorts
     * both by id so later findMatch calls see a consistent order.
     */
    private void finishCompoundMove() {
        // reset the selection after the compound move setting changed
        currentObject = null;
        document.clearEdits();
        document.selectedShapes.setToolId(currentPosition);
        document.highlightedShapes.setToolId(startPosition);
        document.syncHighlights();
        document.selectedShapes.ensureSortedById();
        document.highlightedShapes.ensureSortedById();
    }

    private void updateFromKey(ControlEvent action) {
        // re-apply the move from the panel's compass, stride and distance values
        if (state.isCompoundSelected())
            System.out.println(StringResources.getText("tools.PushTool.4"));
        // Highlights are restored and the current layer is flushed, so the move starts from
        // unedited positions.
        document.restoreHighlights();
        document.flushLayer(currentPosition);
        float scale = state.getScale();
        if (action.getName() == "Stride") {
            // Stride derives the scale from the offset as 5 / offset * getDistance(): offset 10
            // with distance 20 gives 10. An offset of 0 gives 0, and any scale above 100 resets
            // both offset and scale to 0.
            scale = (state.getOffset() == 0) ? 0.0f : 5.0f / state.getOffset() * getDistance();
            if (scale > 100) {
                state.setOffset(0);
                scale = 0;
            }
            state.setScale(scale);
        } else { 
            if (scale > 100) {
                state.setOffset(0);
                state.setScale(0);
                scale = 0;
            }
        }
        double angle = state.getSpeed();
        refreshState();
        // An angle of 0 moves along +y and π/2 along +x, each by the scale. Only stride changes
        // keep the scale afterwards.
        moveBy(new Point2(Math.sin(angle) * scale, Math.cos(angle) * scale));
        if (!action.getName().equalsIgnoreCase("Stride"))
            state.resetScale();    
    }


    @Override
    public void refreshBridge(boolean showCurrentCurve) {
        // preview the push on every bridge layer
        if (document.isDocumentModified()) {
            document.flushLayer(currentPosition);
            return;
        }

        // When the start and current layers are the same and the current curve is requested, only
        // the start layer is highlighted and no layer is previewed.
        if (startPosition == currentPosition && showCurrentCurve) {
            document.highlightedShapes.setToolId(startPosition);
            return;
        }

        if (!state.isCompoundSelected())
            document.flushLayer(currentPosition);

        for (int up = nextPosition(-1); up != -1; up = nextPosition(up)) {
            document.syncPosition(up, document.selectedShapes);
            float scale = getProgress(up);

            if (!state.isCompoundSelected()) {

                // interpolate between the highlighted and the selected position
                for (int handle = 0; handle < document.handleCount(); ++handle) {
                    Performer item = document.selectedShapes.getItem(handle);
                    Performer match = document.highlightedShapes.findMatch(item);
                    if (match == null) continue;

                    Point2 from = match.position;
                    Point2 to = item.position;
                    // Linear interpolation by the layer's progress: from (0, 0) to (10, 4) at
                    // progress 0.5 gives (5, 2).
                    Point2 p = new Point2(from.x + (to.x - from.x) * scale, from.y + (to.y - from.y) * scale);
                    document.getHandles().findMatch(match).setPositionAndScreen(p, document.viewport.toScreen(p));
                }

            } else {

                for (int handle = 0; handle < document.handleCount(); ++handle) {
                    Performer item = document.selectedShapes.getItem(handle);
                    Performer match = document.getHandles().findMatch(item);
                    if (match == null) continue;

                    // In compound mode the displacement of the shape from its current-layer
                    // performer is scaled by progress and added to the matched handle's own
                    // position, rather than interpolated.
                    Point2 base = document.getShape(handle).minus(item.position);
                    Point2 m = new Point2(base.x * scale, base.y * scale);
                    Point2 delta = new Point2(match.position.x + m.x, match.position.y + m.y);
                    match.setPositionAndScreen(delta, document.viewport.toScreen(delta));
                }
            } //if

            // Only the current layer stays highlighted when showCurrentCurve is set; every other
            // layer is flushed.
            if (up == currentPosition && showCurrentCurve) {
                document.highlightedShapes.setToolId(up);
            } else {
                document.flushLayer(up);
            }
        } //for up

        super.refreshBridge(showCurrentCurve);
    }


    @Override
    public void clearPreview() {
        // Compound move can be chosen only while preview bridges are enabled, and reset only while
        // they are not. Enabling previews turns compound move and scaling off.
        boolean enabled = isPreviewBridgesEnabled();
        state.setCompoundEnabled(enabled);
        state.setResetEnabled(!enabled);
        if (enabled) {
            state.setCompoundSelected(false);
            state.setScaleEnabled(false);
        }

        // The same reselection and sort as finishCompoundMove, followed by a full rebuild and the
        // idle display.
        document.clearEdits();
        document.selectedShapes.setToolId(currentPosition);
        document.highlightedShapes.setToolId(startPosition);
        document.syncHighlights();
        document.selectedShapes.ensureSortedById();
        document.highlightedShapes.ensureSortedById();
        refreshState();
        resetState();    
    }


    @Override
    public void nudge(String direction) {
        panel.logUsage("EditToolArrowKeys");
        super.nudge(direction);

        // Each arrow key moves by one screen unit converted to cells; UP is negative y.
        if (direction == "LEFT") moveBy(new Point2(-document.viewport.toCells(1.0F), 0.0F));
        if (direction == "RIGHT") moveBy(new Point2(document.viewport.toCells(1.0F), 0.0F));
        if (direction == "UP") moveBy(new Point2(0.0F, -document.viewport.toCells(1.0F)));
        if (direction == "DOWN") moveBy(new Point2(0.0F, document.viewport.toCells(1.0F)));
    }


    @Override
    public void handleAction(ControlEvent action) {
        // Before the superclass handles Revert, scaling is enabled only for a non-empty selection,
        // and compound move is reloaded from the control panel, defaulting to false.
        if (action.getName() == "Revert") {
            state.setScaleEnabled(!document.selectedShapes.isEmpty());

            // restore the saved compound setting
            state.setCompoundSelected(controller.getNetworkHandler().getControlPanelBoolean("AllTools", "CompoundMove", false));
        }

        super.handleAction(action);

        // A zero move reapplies moveBy, so shape positions are redrawn with the new symbol
        // visibility.
        if (action.getName() == "ShowSymbols") {
            document.setSymbolVisibility(!state.isShowSymbols(), state.isShowSymbols());
            moveBy(new Point2());
        }

        if (action.getName() == "Mirror")
            setMirror(state.getCount() == 0);

        if (action.getName() == "CompoundMove")
            finishCompoundMove();

        if (action.getName() == "Compass") updateFromKey(action);
        if (action.getName() == "Stride") updateFromKey(action);
        if (action.getName() == "Distance") updateFromKey(action);
    }


    @Override
    public void onDragMove(StageEvent event) {
        super.onDragMove(event);
        if (!isActive()) return;
        // Only shapes with flag 1 are dragged; a drag that started off every handle moves nothing.
        if (currentObject == null || !currentObject.hasFlag(Handle.TYPE_SHAPE)) return;

        // With the option enabled, the drag is snapped to 45-degree steps around origin; otherwise
        // the shapes follow the handle's last move.
        if (state.isOptionEnabled())
            snapRotate();
        else
            moveBy(currentObject.getLastMove());
    }


    @Override
    public void onDragStart(StageEvent event) {
        super.onDragStart(event);
        if (event.isConsumed()) return;
        if (currentObject == null) return;

        // remember where the drag starts
        if (currentObject.hasFlag(Handle.TYPE_SHAPE)) {
            int index = document.indexOfHandle(currentObject);
            Performer p = document.selectedShapes.getItem(index);
            Performer match = document.highlightedShapes.findMatch(p);
            // A shape with no start-layer match uses its own performer, so origin is its current
            // position and offset is zero.
            if (match == null) match = p;
            origin = match.position;
            offset = p.position.minus(match.position);
        }
    }


    @Override
    public void onSelectionChanged(ViewChangeEvent view) {
        super.onSelectionChanged(view);
        if (this.isSelectedFlag()) {
            document.setGuidesVisible(true, false);

            // An empty document gets its selection cleared instead of a reduced set of visible
            // handles.
            if (!document.isDocumentEmpty())
                document.showOnlyHandles(36);
            else
                document.setAllSelected(false);

            document.setSymbolVisibility(false, false);
            refreshBridge(false);

        } else {

            resetState();
            state.resetScale();
        }
    }


    @Override
    public void handleDo(SelectionEvent event) {
        super.handleDo(event);
        // Only runs when the event index is above 0 and the tool is running, since scaleByDistance
        // reads the panel.
        if (isRunning() && event.getIndex() > 0) scaleByDistance();
    }


    @Override
    public void mouseReleased(SelectionEvent event) {
        super.mouseReleased(event);

        
        // Shape positions are written back into their performers before the preview and chain
        // handles are rebuilt from them; missing shapes are skipped.
        for (int up = 0; up < document.handleCount(); ++up) {
            Handle shape = document.getShape(up);
            if (shape != null)
                document.getPerformer(up).setPositionAndProject(shape, document.viewport);
        }

        refreshBridge(false);
        createHandles();
        document.fireHandlesChanged();
        document.fireLayoutChanged();
    }


    @Override
    public boolean start() {
        if (!super.start()) return false;
        // The panel must exist before clearPreview and scaleByDistance, because both read and set
        // it.
        state = new PushToolPanel(panel);

        clearPreview();
        scaleByDistance();
        showPanel(state, StringResources.getText("tools.PushTool.22"));
        attach(true);
        state.resetScale();

        return true;
    }

}
