/*
 * Builds a Bezier curve from clicks on the stage and commits it as the editor's outline, together
 * with a layer index and a spacing point. A drag start adds an ArmHandle to both the document and
 * the BezierPath. layoutFromHandles then copies the sampled curve into the document before handing
 * on to the superclass. start must run first, because it creates the curve and the panel that the
 * other methods read, and commit sets the curve to null again. The drawing flag, mirrored into the
 * panel's delete button, decides whether a click still appends a point.
 */
package py3d.tools;

import app.format.FloatVector;
import app.format.Point2;
import py3d.app.Application;
import py3d.WorkspaceView;
import py3d.editor.DrawingEditor;
import py3d.path.BezierPath;
import py3d.canvas.StageEvent;
import py3d.app.StringResources;
import py3d.handle.ArmHandle;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.path.PointList;
import py3d.bridge.routing.DrawTool;
import py3d.toolpanels.BezierToolPanel;
import py3d.control.BezierCanvas;
import py3d.control.ControlEvent;

public class BezierTool extends DrawTool {

    /**
     * Panel that holds the BezierCanvas and the secondary value fields; it is created in start,
     * and most methods here dereference it.
     */
    private BezierToolPanel bezierState;
    private boolean drawing;
    private BezierPath curve;


    public BezierTool() {
        super();
    }

    public BezierTool(WorkspaceView view, DrawingEditor editor, Application app) {
        super("BezierTool", view, editor, app);
    }


    @Override
    public void init(WorkspaceView view, DrawingEditor editor, Application app) {
        super.init(view, editor, app);
        setIconName(app.getPreferences().getImagePath("bezierCurve.png"));
        setToolName(StringResources.getText("tools.BezierTool.2"));
        setToolTipText(StringResources.getText("tools.BezierTool.3"));
    }


    /**
     * Removes the newest arm handle from the document and the last point from the curve, so both
     * lists shrink together. With 3 arm handles, one is removed and 2 remain; with 2 or fewer, the
     * call changes nothing.
     */
    private void deleteLastHandle() {
        // keep at least three bezier handles
        if (document.countShapes(ArmHandle.TYPE_ARM) < 3) return;
        document.removeHandle(document.getHandleAt(ArmHandle.TYPE_ARM));
        curve.removeLastPoint();
        document.fireHandlesChanged();
    }


    /**
     * Keeps the flag and the panel's delete button in step, so deleting is offered only while
     * points can be added.
     */
    private void setDrawing(boolean drawing) {
        this.drawing = drawing;
        bezierState.setDeleteEnabled(drawing);
    }


    /**
     * A curve of fewer than two points is not committed, and the superclass commit is skipped as
     * well.
     */
    @Override
    public void layoutFromHandles() {
        // pull the curve's points into the editor
        PointList list = curve.getPoints();
        if (list.size() < 2) return;
        document.setOutline(curve.sample());

        // take layer index and point from the canvas where they are fixed
        BezierCanvas bc = bezierState.bezierCanvas;
        int index;
        FloatVector point;

        // The case is chosen by which of index and point the canvas has fixed, and the missing
        // value is derived from the other. With neither fixed, the document's default spacing
        // gives the point, and the index is the layer found for that point.
        if (bc.hasFixedIndex() & bc.hasFixedPoint()) {
            // both index and point are fixed
            point = new FloatVector(document.viewport.toCells(bc.getPoint()));
            index = bc.getIndex();

        } else if (bc.hasFixedIndex() & !bc.hasFixedPoint()) {
            // only the index is fixed, use the layer's offset
            index = bc.getIndex();
            point = new FloatVector(document.getSpacing(index));

        } else if (!bc.hasFixedIndex() & bc.hasFixedPoint()) {
            // only the point is fixed, find its layer
            point = new FloatVector(document.viewport.toCells(bc.getPoint()));
            index = document.getCountForVector(point);

        } else {
            // nothing is fixed, use the curve scale
            point = new FloatVector(document.getDefaultSpacing());
            index = document.getCountForVector(point);
        }

        // Once the spacing is stored, each canvas value that was not fixed is overwritten with the
        // derived one: the index becomes the document's point count, and the point is the last
        // spacing converted from cells to units.
        document.setSpacingVector(index, point);
        if (!bc.hasFixedIndex()) bc.setIndex(document.getPointCount());
        if (!bc.hasFixedPoint()) bc.setPoint(document.viewport.toUnits(document.getLastSpacing()));
        super.layoutFromHandles();
    }


    @Override
    public void onDragStart(StageEvent event) {
        super.onDragStart(event);
        if (event.isConsumed()) return;

        // New points are placed only when the press picked no current object and nothing is
        // selected.
        if (!hasCurrentObject() && !isCurrentObjectSelected()) {

            // With no arm handles yet, the press starts the curve at the pressed cell.
            if (document.countShapes(ArmHandle.TYPE_ARM) == 0) {
                // start a new curve
                document.addHandle(curve.addPoint(new ArmHandle(document, event.getCell())));

            } else if (currentObject != null && currentObject.hasFlag(ControlHandle.TYPE_CONTROL)) {
                // user wants to draw from a selected anchor point
                onNodeSelected((ControlHandle) currentObject);
                // Pressing an existing anchor stops drawing, so later presses no longer append
                // points.
                setDrawing(false);

            } else if (document.countShapes(ArmHandle.TYPE_ARM) > 0 &&
                    (!event.isShiftDown() || !drawing)) {
                // A point is appended only while drawing and when the press hit no handle; holding
                // Shift while drawing skips this branch. The curve is laid out again first, then
                // the nodes are rebuilt and the handles refreshed, so the new handle shows on the
                // updated curve.
                if (drawing && currentObject == null) {
                    // append another point to the curve
                    document.addHandle(curve.addPoint(new ArmHandle(document, event.getCell())));
                    layoutFromHandles();
                    rebuildNodes();
                    document.refreshHandles();
                }
            }
        }
    }


    @Override
    public void onDragMove(StageEvent event) {
        // drag a bezier handle or its arms
        if (currentObject == null) return;

        if (!currentObject.hasFlag(ArmHandle.TYPE_ARM)) {
            super.onDragMove(event);

        } else {
            ArmHandle handle = (ArmHandle) currentObject;

            // An inside hit moves the whole handle. Arm A is moved through setArmAKeepB and arm B
            // through setArmB. The three tests are independent, so one event may apply more than
            // one of them.
            if (handle.isHitState(Handle.HIT_INSIDE)) currentObject.setPosition(event.getCell());

            if (handle.isHitState(ArmHandle.HIT_ARM_A)) handle.setArmAKeepB(event.getMouseCell());
            if (handle.isHitState(ArmHandle.HIT_ARM_B)) handle.setArmB(event.getMouseCell());
            document.fireHandlesChanged();
        }
    }


    @Override
    public void handleAction(ControlEvent action) {
        // DelLastHandle is handled here and never reaches the superclass. Clear and Revert are
        // passed on first and then re-enable drawing.
        if (action.getName() == "DelLastHandle")
            deleteLastHandle();
        else
            super.handleAction(action);

        if (action.getName() == "Clear")
            setDrawing(true);

        else if (action.getName() == "Revert")
            setDrawing(true);
    }


    @Override
    public boolean start() {
        if (!super.start()) return false;
        // Each run gets an empty curve, so points never carry over from an earlier run.
        curve = new BezierPath();

        bezierState = new BezierToolPanel(panel);
        document.setAllSelected(true);
        document.setHandleModes(true, false);

        if (isSimple()) {
            bezierState.showSecondary();
        } else {
            // In expanded mode the canvas index is seeded with the number of selected shapes
            // before the canvas is redrawn.
            bezierState.bezierCanvas.setIndex(document.selectedShapes.size());
            bezierState.bezierCanvas.refresh();

            bezierState.showExpanded();
        }

        drawing = true;
        showPanel(bezierState, StringResources.getText("tools.BezierTool.8"));
        bezierState.resetBezier();
        attach(true);

        return true;
    }


    @Override
    public void commit() {
        if (!isRunning()) return;

        // In simple mode the range is taken from the two secondary panel values before the
        // superclass commit. The curve is then dropped, so the tool has to be started again before
        // it is used.
        if (isSimple()) document.setRange(bezierState.secondaryPanel.getFirstValue(), bezierState.secondaryPanel.getSecondValue());
        super.commit();
        this.curve = null;
    }

}
