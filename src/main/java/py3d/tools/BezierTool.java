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
import py3d.bridge.routing.DrawTool;
import py3d.toolpanels.BezierToolPanel;
import py3d.control.BezierCanvas;
import py3d.control.ControlEvent;

/**
 * Tool that draws a Bezier path by adding handles on pointer presses and dragging their arms.
 * The selected performers are spread along the sampled curve, by count or by spacing as set in
 * the panel's canvas.
 */
public class BezierTool extends DrawTool {

    private BezierToolPanel bezierState;
    private boolean drawing;
    private BezierPath curve;


    public BezierTool() {
        super();
    }

    public BezierTool(WorkspaceView app, DrawingEditor scene, Application settings) {
        super("BezierTool", app, scene, settings);
    }


    @Override
    public void init(WorkspaceView app, DrawingEditor scene, Application settings) {
        super.init(app, scene, settings);
        setIconName(settings.getPreferences().getImagePath("bezierCurve.png"));
        setToolName(StringResources.getText("tools.BezierTool.2"));
        setToolTipText(StringResources.getText("tools.BezierTool.3"));
    }


    /**
     * Does nothing while fewer than three shapes with flag 64 exist.
     */
    private void deleteLastHandle() {
        // keep at least three bezier handles
        if (document.countShapes(ArmHandle.TYPE_ARM) < 3) return;
        document.removeHandle(document.getHandleAt(ArmHandle.TYPE_ARM));
        curve.removeLastPoint();
        commit2();
        document.fireHandlesChanged();
    }


    private void setDrawing(boolean drawing) {
        this.drawing = drawing;
        if (bezierState != null) bezierState.setDeleteEnabled(drawing);
    }


    /**
     * An empty curve is not committed, and the superclass commit is skipped as well.
     */
    @Override
    public void commit2() {
        if (curve == null || curve.getPoints().size() < 2) return;
        // the sampled curve becomes the outline the performers are spread on
        document.setOutline(curve.sample());

        BezierCanvas bc = bezierState.bezierCanvas;
        FloatVector vec;
        int count;
        // The non-short-circuit & evaluates both checks each time; the four branches cover every
        // combination of a fixed count and a fixed spacing.
        if (bc.hasFixedIndex() & bc.hasFixedPoint()) {
            vec = new FloatVector(document.viewport.toCells(bc.getLengthValue()));
            count = bc.getCount();
        } else if (bc.hasFixedIndex() & !bc.hasFixedPoint()) {
            count = bc.getCount();
            vec = new FloatVector(document.getSpacing(count));
        } else if (!bc.hasFixedIndex() & bc.hasFixedPoint()) {
            vec = new FloatVector(document.viewport.toCells(bc.getLengthValue()));
            count = document.getCountForVector(vec);
        } else {
            vec = new FloatVector(document.getDefaultSpacing());
            count = document.getCountForVector(vec);
        }
        document.setSpacingVector(count, vec);

        // Values that were not fixed are overwritten with the results of this commit, so the next
        // commit starts from them.
        if (!bc.hasFixedIndex()) bc.setCount(document.getPointCount());
        if (!bc.hasFixedPoint()) bc.setLength(document.viewport.toUnits(document.getLastSpacing()));
        super.commit2();
    }


    private void addCurvePoint(StageEvent event) {
        document.addHandle(curve.addPoint(new ArmHandle(document, event.getCell())));
    }


    @Override
    public void onDragStart(StageEvent event) {
        super.onDragStart(event);
        if (event.isConsumed()) return;

        if (!hasCurrentObject() && !isCurrentObjectSelected()) {

            // The first point goes down when no shape with flag 64 exists yet.
            if (document.countShapes(ArmHandle.TYPE_ARM) == 0) {
                // start a new curve
                addCurvePoint(event);

            } else if (currentObject != null && currentObject.getFlags() == 4) {
                // user wants to draw from a selected anchor point
                onNodeSelected((ControlHandle) currentObject);
                setDrawing(false);

            } else if (drawing && currentObject == null) {
                // append another point to the curve
                addCurvePoint(event);
                commit2();
                rebuildNodes();
                document.refreshHandles();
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
            // An arm that was hit follows the pointer; otherwise the node moves and takes its
            // arms along.
            if (handle.removeMatching(ArmHandle.HIT_ARM_A) && handle.getArmA() != null)
                handle.setArmAAndUpdate(event.getCell());
            else if (handle.removeMatching(ArmHandle.HIT_ARM_B) && handle.getArmB() != null)
                handle.setArmBAndUpdate(event.getCell());
            else
                handle.update(event.getCell(), event.getScreenPoint());
            commit2();
            document.fireHandlesChanged();
        }
    }


    @Override
    public void handleAction(ControlEvent action) {
        if (action.getName() == "DelLastHandle") {
            deleteLastHandle();
            return;
        }
        if (action.getName() == "Clear")
            curve = new BezierPath();
        super.handleAction(action);

        // Clear and Revert both turn drawing back on, which also re-enables the delete button.
        if (action.getName() == "Clear" || action.getName() == "Revert")
            setDrawing(true);
    }


    @Override
    public boolean start() {
        if (!super.start()) return false;
        curve = new BezierPath();

        bezierState = new BezierToolPanel(panel);
        document.setAllSelected(true);
        document.setHandleModes(true, false);

        bezierState.resetBezier();
        bezierState.bezierCanvas.setIndex(document.selectedShapes.size());
        bezierState.bezierCanvas.refresh();
        bezierState.showExpanded();

        drawing = true;
        showPanel(bezierState, StringResources.getText("tools.BezierTool.8"));
        attach(true);

        return true;
    }


    @Override
    public void commit() {
        if (!isRunning()) return;
        super.commit();
        // The curve is dropped after a commit; start creates a new one.
        this.curve = null;
    }

}
