package py3d.tools;

import common.geometry.model.Vertex;
import common.geometry.planar.Point2D;
import py3d.app.Application;
import py3d.core.LayerEvent;
import py3d.core.Scene;
import py3d.input.PointerEvent;
import py3d.resources.Messages;
import py3d.resources.Settings;
import py3d.shapes.BridgeHandle;
import py3d.shapes.Shape;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.toolpanels.PushToolPanel;
import py3d.control.ControlEvent;
import py3d.view.View;

/**
 * Editing tool that moves the handles of the selected layer and previews the push across every
 * bridge layer between the start and current index.
 */
public class PushTool extends PreviewBridgeTool {

    private PushToolPanel state;
    private Point2D origin = null;
    private Point2D offset = null;


    public PushTool(Application app, Scene scene, Settings settings) {
        super("PushTool", app, scene, settings);
    }


    @Override
    public void init(Application app, Scene scene, Settings settings) {
        super.init(app, scene, settings);
        setIconName(settings.getPreferences().getImagePath("pushTool.png"));
        setToolName(Messages.getString("tools.PushTool.2"));
        setToolTipText(Messages.getString("tools.PushTool.3"));
        setEnabled(false);
    }


    /**
     * Undoes the tool's view changes and reapplies the mirror visibility; state must already be
     * created by start, since the panel is read here.
     */
    private void resetState() {
        document.setAllSelected(true);
        document.removeShape(Integer.MAX_VALUE);
        document.setLayerState(!state.isShowSymbols(), state.isShowSymbols());

        document.selectedShapes.setAllEnabled(false);
        document.setGuides(false);
        // Mirrored shapes are shown only when the panel count is 0, that is when no reflection
        // mode is active.
        setMirror(state.getCount() == 0);
    }


    /**
     * Sets scale to the distance between the first shape and its highlighted match, and offset to
     * getDistance() / dist * 5, with 0 in place of a division by zero.
     */
    private void scaleByDistance() {
        Vertex item = document.getShapeAt(0);
        Vertex match = document.highlightedShapes.findMatch(item);
        if (match == null) return;

        state.setSpeedRange(item.position, match.position);
        float dist = item.position.distance(match.position);

        state.setScale(dist);
        // Example: getDistance() of 20 and dist of 10 give an offset of 20 / 10 * 5 = 10.
        if (dist != 0)
            state.setOffset(getDistance() / dist * 5);
        else
            state.setOffset(0);

        // Count and scale are enabled the opposite way round: count only with an empty selection,
        // scale only with a non-empty one.
        state.setCountEnabled(document.selectedShapes.isEmpty());
        state.setScaleEnabled(!document.selectedShapes.isEmpty());
    }

    /**
     * Adds one handle per shape, after reserving room for 32, with handles neither highlighted nor
     * selectable so they only follow the preview.
     */
    private void createHandles() {
        document.reserveHandles(32);
        for (int index = 0; index < document.handleCount(); index++) {
            BridgeHandle handle = new BridgeHandle(editor, startIndex, currentIndex, index);
            handle.setHighlighted(false);
            handle.setSelectable(false);
            document.addHandle(handle);
        }
        document.selectHighestCurve();
    }


    /**
     * Nothing happens when no key-2 shape exists; the loop runs backwards from the last shape down
     * to that index.
     */
    private void setMirror(boolean visible) {
        // show or hide the mirrored shapes from the first key-2 shape onwards
        int up = document.selectedShapes.findByKeyFrom(2);
        if (up == -1) return;
        for (int index = document.shapeCount() - 1; index >= up; --index) {
            Shape shape = document.getShape(index);
            if (shape.hasFlag(1)) shape.setVisible(visible);
        }
    }


    /**
     * Count 1 mirrors across the y axis, 2 across the x axis and 3 through the origin; any other
     * count returns an unchanged copy.
     */
    private Point2D transformPoint(Point2D p) {
        // mirror the point according to the panel's reflection mode
        int count = state.getCount();
        if (count == 1) return new Point2D(-p.x, p.y);
        if (count == 2) return new Point2D(p.x, -p.y);
        if (count == 3) return new Point2D(-p.x, -p.y);
        else return new Point2D(p);
    }


    /**
     * The reference comparison on mark works because invert and p are distinct objects, so each
     * selected index toggles which of the two is applied.
     */
    private void moveBy(Point2D p) {
        Point2D invert = transformPoint(p);
        Point2D mark = invert;
        int count = document.handleCount();

        // switch between the mirrored and the plain move at each selected handle
        for (int index = 0; index < count; ++index) {
            // The toggle happens before the move, so the selected handle itself already receives
            // the switched point.
            if (document.selectedShapes.isSelectedAt(index)) { if (mark == invert) mark = p; else mark = invert; }
            Shape shape = document.getShape(index);
            // Shapes carrying the selected flag are left where they are.
            if (!shape.isSelectedFlag()) shape.moveTo(mark);
        } // for index

        document.fireHandlesChanged();
    }


    /**
     * Needs origin and offset from onDragStart; adding half a step before truncation rounds to the
     * nearest multiple of 45 degrees.
     */
    private void snapRotate() {
        // snap the drag direction to 45 degree steps, keeping its length
        double angle = origin.angleTo(currentObject);
        double length = origin.distance(currentObject);
        double step = Math.PI / 4;
        // Example: 50 degrees gives (50 + 22.5) / 45 = 1.61, truncated to 1, so 45 degrees;
        // truncation goes toward zero, so negative angles round differently.
        angle = new Double((angle + step / 2) / step).intValue() * step;
        double x = Math.cos(angle) * length, y = Math.sin(angle) * length;

        Point2D p = new Point2D(x, y);
        refreshState();
        // Only the change since the last snapped point is applied, so offset must be updated after
        // every move.
        moveBy(p.minus(offset));
        offset = new Point2D(p);
    }


    /**
     * Order matters: the shape list and selection are restored before the bridge preview and the
     * handles are built from them.
     */
    private void refreshState() {
        // rebuild the shapes, the bridge preview and the handles
        document.rebuildShapeList();
        document.restoreSelection();
        refreshBridge(false);
        createHandles();
        refreshHandles();
    }


    /**
     * Selects the start layer as selected and the current layer as highlighted again, then sorts
     * both by id so later findMatch calls see a consistent order.
     */
    private void finishCompoundMove() {
        // reset the selection after the compound move setting changed
        controller.getWindow().setCurrentObjectSelected(false);
        document.clearSelectionState();
        document.selectedShapes.selectIndex(startIndex);
        document.highlightedShapes.selectIndex(currentIndex);
        document.syncHighlights();
        document.selectedShapes.ensureSortedById();
        document.highlightedShapes.ensureSortedById();
    }

    private void updateFromKey(ControlEvent action) {
        // re-apply the move from the panel's compass, stride and distance values
        if (state.isCompoundSelected())
            System.out.println(Messages.getString("tools.PushTool.4"));
        document.restoreHighlights();
        document.flushLayer(startIndex);
        float scale = state.getScale();
        // Stride derives scale from offset as 5 / offset * getDistance(), the inverse of
        // scaleByDistance; an offset of 0 gives a scale of 0.
        if (action.getName() == "Stride") {
            scale = (state.getOffset() == 0) ? 0.0f : 5.0f / state.getOffset() * getDistance();
            // Example: getDistance() of 30 and offset of 1 give 150, which is above 100, so scale
            // and offset both drop to 0.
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
        // Sine goes on x and cosine on y, so an angle of 0 pushes straight along y.
        moveBy(new Point2D(Math.sin(angle) * scale, Math.cos(angle) * scale));
        // Only Stride keeps its scale; Compass and Distance reset it after the move.
        if (!action.getName().equalsIgnoreCase("Stride"))
            state.resetScale();    
    }


    @Override
    public void refreshBridge(boolean showCurrentCurve) {
        // preview the push on every bridge layer
        if (document.isDocumentModified()) {
            document.flushLayer(startIndex);
            return;
        }

        if (startIndex == currentIndex && showCurrentCurve) {
            document.highlightIndex(startIndex, highlightColor);
            return;
        }

        if (!state.isCompoundSelected())
            document.flushLayer(startIndex);

        // Each bridge layer moves its handles by the fraction getProgress(up) of the way from the
        // highlighted position to the selected one.
        for (int up = nextPosition(-1); up != -1; up = nextPosition(up)) {
            document.copyLayerInto(up, document.selectedShapes);
            float scale = getProgress(up);

            if (!state.isCompoundSelected()) {

                // interpolate between the highlighted and the selected position
                for (int handle = 0; handle < document.handleCount(); ++handle) {
                    Vertex item = document.selectedShapes.getItem(handle);
                    Vertex match = document.highlightedShapes.findMatch(item);
                    if (match == null) continue;

                    Point2D from = match.position;
                    Point2D to = item.position;
                    // Example: from (0,0), to (10,4) and a progress of 0.5 give (5,2).
                    Point2D p = new Point2D(from.x + (to.x - from.x) * scale, from.y + (to.y - from.y) * scale);
                    document.getHandles().findMatch(match).moveBy(p,  document.viewport.toScreen(p));
                }

            } else {

                for (int handle = 0; handle < document.handleCount(); ++handle) {
                    Vertex item = document.selectedShapes.getItem(handle);
                    Vertex match = document.getHandles().findMatch(item);
                    if (match == null) continue;

                    // The compound mode instead adds the scaled shape-to-item difference to the
                    // handle's own current position.
                    Point2D base = document.getShape(handle).minus(item.position);
                    Point2D m = new Point2D(base.x * scale, base.y * scale);
                    Point2D delta = new Point2D(match.position.x + m.x, match.position.y + m.y);
                    match.moveBy(delta, document.viewport.toScreen(delta));
                }
            } //if

            // Only the start layer stays highlighted when showCurrentCurve is set; every other
            // layer is flushed.
            if (up == startIndex && showCurrentCurve) {
                document.highlightIndex(up, highlightColor);
            } else {
                document.flushLayer(up);
            }
        } //for up

        super.refreshBridge(showCurrentCurve);
    }


    @Override
    public void clearPreview() {
        // Compound move and reset are enabled the opposite way round; enabling previews also turns
        // off compound and scale.
        boolean enabled = isPreviewBridgesEnabled();
        state.setCompoundEnabled(enabled);
        state.setResetEnabled(!enabled);
        if (enabled) {
            state.setCompoundSelected(false);
            state.setScaleEnabled(false);
        }

        document.clearSelectionState();
        document.selectedShapes.selectIndex(startIndex);
        document.highlightedShapes.selectIndex(currentIndex);
        document.syncHighlights();
        document.selectedShapes.ensureSortedById();
        document.highlightedShapes.ensureSortedById();
        // The selection must be rebuilt before refreshState, and resetState runs last to undo the
        // view flags that it touched.
        refreshState();
        resetState();    
    }


    @Override
    public void nudge(String direction) {
        host.logEvent("EditToolArrowKeys");
        super.nudge(direction);

        // Each arrow key moves by one unit converted to pixels; up is negative y.
        if (direction == "LEFT") moveBy(new Point2D(-document.viewport.toPixels(1.0F), 0.0F));
        if (direction == "RIGHT") moveBy(new Point2D(document.viewport.toPixels(1.0F), 0.0F));
        if (direction == "UP") moveBy(new Point2D(0.0F, -document.viewport.toPixels(1.0F)));
        if (direction == "DOWN") moveBy(new Point2D(0.0F, document.viewport.toPixels(1.0F)));
    }


    @Override
    public void handleAction(ControlEvent action) {
        if (action.getName() == "Revert") {
            state.setScaleEnabled(!document.selectedShapes.isEmpty());

            // restore the saved compound setting
            state.setCompoundSelected(controller.getConfig().getBoolean("AllTools", "CompoundMove", false));
        }

        super.handleAction(action);

        if (action.getName() == "ShowSymbols") {
            document.setLayerState(!state.isShowSymbols(), state.isShowSymbols());
            // A zero move re-applies the handle positions under the new layer state.
            moveBy(new Point2D());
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
    public void onDragMove(PointerEvent event) {
        super.onDragMove(event);
        if (!isActive()) return;
        // Only shapes with flag 1 are dragged.
        if (!currentObject.hasFlag(1)) return;

        if (state.isSnapEnabled())
            snapRotate();
        else
            moveBy(currentObject.getPosition());
    }


    @Override
    public void onDragStart(PointerEvent event) {
        super.onDragStart(event);
        if (event.isConsumed()) return;
        if (currentObject == null) return;

        // remember where the drag starts
        if (currentObject.hasFlag(1)) {
            int index = document.indexOfHandle(currentObject);
            Vertex p = document.selectedShapes.getItem(index);
            Vertex match = document.highlightedShapes.findMatch(p);
            origin = match.position;
            offset = p.position.minus(match.position);
        }
    }


    @Override
    public void onViewChanged(View view) {
        super.onViewChanged(view);
        if (this.isSelectedTool()) {
            document.setGuides(true);

            if (isSimple())
                document.removeShape(36);
            else
                document.setAllSelected(false);

            document.setLayerState(false, false);
            refreshBridge(false);

        } else {

            resetState();
            state.resetScale();
        }
    }


    @Override
    public void onLayoutChanged(LayerEvent event) {
        super.onLayoutChanged(event);
        // Layer index 0 does not rescale.
        if (isStarted() && event.getIndex() > 0) scaleByDistance();
    }


    @Override
    public void onUpdate(LayerEvent event) {
        super.onUpdate(event);

        
        // Shapes that are null leave their matching shape position unchanged.
        for (int up = 0; up < document.handleCount(); ++up) {
            Shape shape = document.getShape(up);
            if (shape != null)
                document.getShapeAt(up).setPositionAndProject(shape, document.viewport);
        }

        refreshBridge(false);
        createHandles();
        document.selectHighestCurve();
        document.fireLayoutChanged();
    }


    @Override
    public boolean start() {
        if (!super.start()) return false;
        // The panel is created before clearPreview and scaleByDistance, which both read it.
        state = new PushToolPanel(host);

        clearPreview();
        scaleByDistance();
        showPanel(state, Messages.getString("tools.PushTool.22"));
        attach(true);
        state.resetScale();

        return true;
    }

}
