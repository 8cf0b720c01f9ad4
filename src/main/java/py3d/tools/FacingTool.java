/*
 * Sets the facing (tilt) of performers on each bridge layer between the start layer and the
 * current layer. start builds the panel and seeds it with the facing shared by all matched
 * performers. refreshBridge then visits each layer returned by nextPosition. Each matched
 * performer gets either the panel angle or, when back is selected, an angle derived from its
 * position on the previous layer. Each layer is flushed once it has been edited. The tool is
 * enabled only while the current layer differs from the start layer, and facingState exists only
 * after start.
 */
package py3d.tools;

import app.curve.Performer;
import java.awt.Cursor;
import py3d.app.Application;
import py3d.WorkspaceView;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.app.StringResources;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.toolpanels.FacingToolPanel;
import py3d.control.ControlEvent;
import py3d.anchor.ViewChangeEvent;
import py3d.handle.ControlHandle;


public class FacingTool extends PreviewBridgeTool {

    private FacingToolPanel facingState;


    public FacingTool() {
        super();
    }


    public FacingTool(WorkspaceView view, DrawingEditor editor, Application app) {
        super("FacingTool", view, editor, app);
    }


    @Override
    public void init(WorkspaceView view, DrawingEditor editor, Application app) {
        super.init(view, editor, app);
        setIconName(app.getPreferences().getImagePath("facingTool.png"));
        setToolName(StringResources.getText("tools.FacingTool.2"));
        setToolTipText(StringResources.getText("tools.FacingTool.3"));
        setEnabled(false);
    }


    /**
     * Visits the bridge layers from nextPosition(-1) until -1 is returned and compares the angle
     * of every matched performer. Angles 90, 90, 90 give 90; 90 then 180 gives 0 at once. The
     * result is -1 when there is no layer to visit or no handle finds a match.
     */
    private int commonFacing() {
        int up = startPosition, next = nextPosition(-1), mark = -1;
        Performer item;

        while (next != -1) {
            document.syncPosition(next, document.selectedShapes);

            for (int i = 0; i < document.handleCount(); ++i) {
                item = document.selectedShapes.getItem(i);
                Performer target = document.getHandles().findMatch(item);
                if (target == null) continue;
                int facing = target.getAngle();

                // mixed facings give 0
                if (mark != -1 && facing != mark) return 0;
                mark = facing;
            }
            next = nextPosition(next);
        } // while next
        return mark;
    }


    @Override
    public void refreshBridge(boolean showCurrentCurve) {
        // While the document has unsaved modifications, only the current layer is flushed and no
        // facing preview is built.
        if (document.isDocumentModified()) {
            document.flushLayer(currentPosition);
            return;
        }

        // The start layer serves as the previous layer for the first layer visited.
        int reference = startPosition;
        double facing = facingState.getAngle();

        // Without a bridge layer the loop runs once on the current layer.
        int usable = nextPosition(-1);
        if (usable == -1) usable = currentPosition;
        int next = usable;

        while (next != -1) {
            // Selected shapes are synced to the layer being edited, and highlighted shapes are
            // pointed at the previous layer, so findMatch on highlightedShapes yields the earlier
            // position.
            document.syncPosition(next, document.selectedShapes);
            document.selectedShapes.setToolId(next);
            document.syncHighlights();
            document.highlightedShapes.setToolId(reference);

            for (int handle = 0; handle < document.handleCount(); ++handle) {
                Performer item = document.selectedShapes.getItem(handle);
                Performer target = document.getHandles().findMatch(item);
                if (target == null) continue;
                // Each layer is compared with the one before it, starting from the start layer;
                // previous is null when the handle has no match there, and theta then stays 0.
                Performer previous = document.highlightedShapes.findMatch(target);

                // angle in radians, facing away from the previous layer's position
                double theta = 0;

                // theta is 2π minus the angle between the two positions plus π/2; an angleTo
                // result of π/2, for example, gives 2π. Equal positions leave theta at 0.
                if (previous != null && !previous.position.isEqualTo(target.position)) theta = (Math.PI * 2) - previous.position.angleTo(target.position) + Math.PI / 2;
                // When the previous position has the same x and a smaller y, theta is set back to
                // 0, overriding the value above.
                if (previous != null && previous.position.x == target.position.x && previous.position.y < target.position.y) theta = 0;

                // With back selected, theta from the positions is used. Otherwise every matched
                // performer gets the same panel angle, whatever its position.
                if (facingState.isBackSelected())
                    target.setTiltFromRadians(+theta, document.viewport);
                else
                    target.setTiltFromRadians(facing, document.viewport);

            }

            // The layer is flushed before it becomes the reference, so the next layer compares
            // against the edited positions.
            document.flushLayer(next);
            reference = next;
            next = nextPosition(next);
        } // while next

        super.refreshBridge(showCurrentCurve);
    }


    /**
     * Tilts every handle on the current layer only; bridge layers are not visited. One layout
     * event is fired after the loop.
     */
    private void applyCompass() {
        // apply the compass angle to every handle
        double angle = facingState.getAngle();
        for (int handle = 0; handle < document.handleCount(); ++handle)
            document.getPerformer(handle).setTiltFromRadians(angle, document.viewport);
        document.fireLayoutChanged();
    }


    @Override
    public void handleAction(ControlEvent action) {
        super.handleAction(action);
        if (action.getName() == "Compass") applyCompass();
    }


    @Override
    public void nudge(String direction) {
        super.nudge(direction);
        // The arrow keys turn the panel's facing, and DOWN selects back facing.
        if (direction == "LEFT") facingState.faceWest();
        if (direction == "RIGHT") facingState.faceEast();
        if (direction == "UP") facingState.faceNorth();
        if (direction == "DOWN") facingState.faceBack();
    }


    @Override
    public void onViewChanged(ViewChangeEvent view) {
        super.onViewChanged(view);
        // Enabled only when the current layer differs from the start layer; the preview is then
        // rebuilt if the tool is running.
        setEnabled((currentPosition != startPosition));
        updatePreview();
    }


    /** Shows the facings over the range again; the panel (facingState) exists only while running. */
    private void updatePreview() {
        if (isRunning()) refreshBridge(false);
    }


    @Override
    public void onHover(SelectionEvent event) {
        super.onHover(event);
        setEnabled((currentPosition != startPosition));
    }


    @Override
    public void onSelectionChanged(ViewChangeEvent view) {
        super.onSelectionChanged(view);
        // While selected, guides are shown, only control handles stay visible, symbols are hidden
        // and the preview is rebuilt. On deselect, guides are hidden and all handle types are
        // shown again.
        if (this.isSelectedFlag()) {
            document.setGuidesVisible(true, false);
            document.showOnlyHandles(ControlHandle.TYPE_CONTROL);
            document.setSymbolVisibility(false, false);
            refreshBridge(false);
        } else {
            document.setGuidesVisible(false, false);
            document.showOnlyHandles(Integer.MAX_VALUE);
            document.setHandleModes(true, false);
        }
    }


    @Override
    public boolean start() {
        if (!super.start()) return false;
        // The panel receives both layer positions, so it knows the range it applies to.
        facingState = new FacingToolPanel(panel, currentPosition, startPosition);
        showPanel(facingState, StringResources.getText("tools.FacingTool.9"));

        setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        // Edits are cleared and the selection is pointed at the current layer and sorted by id
        // before commonFacing reads it.
        document.clearEdits();
        document.selectedShapes.setToolId(currentPosition);
        document.selectedShapes.ensureSortedById();
        // The common facing is measured on the current-layer selection, before restoreSelection
        // changes it.
        facingState.setFacingIndex(commonFacing());
        document.restoreSelection();
        document.setGuidesVisible(false, false);
        document.selectedShapes.setAllEnabled(false);

        attach(true);
        panel.logUsage("FacingTool");
        // Back facing is offered only when the start and current layers differ.
        facingState.setBackEnabled(startPosition != currentPosition);
        document.setHandleModes(true, false);
        facingState.clear();
        return true;
    }

}
