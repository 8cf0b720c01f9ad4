/*
 * Lets the user draw, select, move and delete rectangular floor covers on layer 8 of the current
 * position, each cover being a Curve with two corner Handles tagged by ref1 (the cover's kind) and
 * ref2 (corner 0 or 1). A new cover takes two clicks: the first creates the cover and corner 0,
 * the second places corner 1, with a rubber-band outline shown in between. Dragging a corner
 * reshapes the cover, and the drag end normalises it so corner 0 is the minimum and corner 1 the
 * maximum. A cover can optionally follow a carrier performer, marked with a red ring, and its
 * transparency comes from the side panel as a percentage.
 */
package py3d.tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.editor.ShapeList;
import py3d.handle.Handle;
import py3d.handle.StyleMarker;
import py3d.bridge.routing.ToolButton;
import py3d.toolpanels.FloorCoverToolPanel;
import app.curve.Curve;
import app.curve.Effect;
import app.curve.Performer;
import app.format.Point2;

public class FloorCoverTool extends ToolButton {
    /**
     * Created in start() before the first selectCover call, which already reads and writes this
     * panel.
     */
    private FloorCoverToolPanel carrierPanel = null;
    /**
     * Holds covers removed by deleteCover, which are added here before being taken out of the
     * document.
     */
    private ShapeList currentCover = null;
    /**
     * Collects every cover created while the tool is running.
     */
    private ShapeList coverList = null;
    private Curve selectedCover = null;
    /**
     * Corner-0 handle of the selected cover (ref2 == 0); secondEdgeHandle holds corner 1.
     */
    private Handle firstEdgeHandle = null;
    private Handle secondEdgeHandle = null;
    /**
     * Red ring on the carrier performer; null when the selected cover has no carrier shown.
     */
    private StyleMarker centerHandle = null;

    public FloorCoverTool() {
        super();
    }

    public FloorCoverTool(WorkspaceView view, DrawingEditor editor, Application app) {
        super("FloorCoverTool", 16, view, editor, app);
    }

    @Override
    public void init(WorkspaceView view, DrawingEditor editor, Application app) {
        super.init(view, editor, app);
        setIconName(app.getPreferences().getImagePath("floorCoverTool.png"));
        setToolName(StringResources.getText("tools.FloorCoverTool.0"));
        setToolTipText(StringResources.getText("tools.FloorCoverTool.3"));
        setEnabled(true);
    }

    private void createCover(StageEvent event) {
        // Deselecting first drops an earlier cover that still lacks its second corner, so at most
        // one unfinished cover exists.
        deselectCover();
        selectedCover = document.createCover(event.getCell());
        coverList.addElement(selectedCover);
        Handle handle = document.createHandleAt(event.getCell());
        // Tags the handle with the cover's kind and corner index 0, the pairing that selectCover,
        // findCoverAt and removeHandlesFor look up.
        handle.ref1 = selectedCover.getKind();
        handle.ref2 = 0;
        selectedCover.setCorner(0, handle.getPosition(), document.viewport);
        firstEdgeHandle = handle;
        // A new cover starts without a carrier.
        carrierPanel.setCarrierUsed(false);
        // Panel value is a percentage: 50 gives alpha 0.5, and 150 gives 1.5, clamped to 1.0
        // below.
        selectedCover.alpha = carrierPanel.getTransparency() / (float) 100;
        if (selectedCover.alpha > 1) {
            selectedCover.alpha = (float) 1;
        }
    }

    /**
     * Clears the outline and the tool's references but leaves the cover and its handles in the
     * document.
     */
    private void releaseCover() {
        if (selectedCover == null) return;
        document.clearVertices();
        firstEdgeHandle = null;
        secondEdgeHandle = null;
        selectedCover = null;
    }

    private void selectCover(int id) {
        deselectCover();
        // The id is narrowed to a short effect key; -1 from findFirstCoverIndex finds nothing and
        // only resets the carrier box.
        selectedCover = (Curve) document.getEffectByKey(new Integer(id).shortValue());
        if (selectedCover == null) {
            carrierPanel.setCarrierUsed(false);
            return;
        }
        // A layerIndex of -1 means the cover has no carrier.
        carrierPanel.setCarrierUsed(selectedCover.layerIndex != -1);
        carrierPanel.setTransparency(Math.round(selectedCover.alpha * 100));
        updateCarrier(selectedCover.layerIndex);
        // Picks up the cover's two corner handles by matching ref1 against the id, routing each by
        // its corner index in ref2.
        for (int a = 0; a < document.shapeCount(); a++) {
            Handle thandle = document.getShape(a);
            if (thandle.hasFlag(Handle.TYPE_SHAPE) && (thandle.ref1 == id)) {
                if (thandle.ref2 == 0) {
                    firstEdgeHandle = thandle;
                } else {
                    secondEdgeHandle = thandle;
                }
            }
        }
        updateCoverEdges(null);
    }

    /**
     * Writes the panel transparency back into the cover before letting it go, so the value set in
     * the panel is kept; a cover without its second corner was never finished and is removed.
     */
    private void deselectCover() {
        if (selectedCover != null) {
            selectedCover.alpha = carrierPanel.getTransparency() / (float) 100;
            if (selectedCover.alpha > 1) {
                selectedCover.alpha = (float) 1;
            }
            if (selectedCover.corners[1] == null) {
                deleteCover();
            }
        }
        selectedCover = null;
        // Removes the carrier ring whether or not a cover was selected.
        setCarrierMarker(null);
    }


    private void removeHandlesFor(int id) {
        // Walks backwards so removing a handle does not shift the indices still to be visited.
        for (int a = document.shapeCount() - 1; a >= 0; a--) {
            Handle handle2 = document.getShape(a);
            if (handle2.ref1 == id) {
                document.removeHandle(handle2);
            }
        }
    }

    private int findFirstCoverIndex() {
        int length;
        Effect object;
        length = document.effectCount();
        for (int a = 0; a < length; a++) {
            object = document.getPageItem(a);
            // Items flagged 8 are the covers; the kind of the first one found is returned, or -1
            // when there is none.
            if (object.hasFlag(8)) {
                return object.getKind();
            }
        }
        return -1;
    }

    private void loadCoverHandles() {
        int length;
        Effect object;
        length = document.effectCount();
        for (int a = 0; a < length; a++) {
            object = document.getPageItem(a);
            if (object.hasFlag(8)) {
                Curve trange = (Curve) object;
                // An unfinished cover has only corners[0], so it gets just one handle, tagged with
                // corner index 0.
                for (int i = 0; i < 2; i++) {
                    if (trange.corners[i] != null) {
                        Handle t = document.createHandleAt(trange.corners[i]);
                        t.ref1 = object.getKind();
                        t.ref2 = i;
                    }
                }
            }
        }
    }

    private void deleteCover() {
        if (selectedCover == null) return;
        // The cover is kept in currentCover before being taken out of the document along with both
        // corner handles.
        currentCover.addEffect(selectedCover);
        document.removeEffect(selectedCover);
        removeHandlesFor(selectedCover.getKind());
        releaseCover();
    }

    /**
     * Draws the outline of the selected cover as a rectangle.
     */
    private void updateCoverEdges(Point2 position) {
        // Builds a closed five-vertex path; corners (0,0) and (4,3) give (0,0), (0,3), (4,3),
        // (4,0), (0,0).
        if (selectedCover == null) return;
        document.clearVertices();
        // While corner 1 is missing, the pointer position stands in as the opposite corner,
        // producing the rubber-band outline.
        if (selectedCover.corners[1] == null) {
            document.addVertex(selectedCover.corners[0]);
            document.addVertex(new Point2(selectedCover.corners[0].x, position.y));
            document.addVertex(position);
            document.addVertex(new Point2(position.x, selectedCover.corners[0].y));
            document.addVertex(selectedCover.corners[0]);
        } else {
            document.addVertex(selectedCover.corners[0]);
            document.addVertex(new Point2(selectedCover.corners[0].x, selectedCover.corners[1].y));
            document.addVertex(selectedCover.corners[1]);
            document.addVertex(new Point2(selectedCover.corners[1].x, selectedCover.corners[0].y));
            document.addVertex(selectedCover.corners[0]);
        }
    }

    /**
     * Looks up the performer whose id equals the cover's layerIndex at the current position and
     * moves the ring onto it.
     */
    private void updateCarrier(short channel) {
        setCarrierMarker(document.findPerformer(currentPosition, selectedCover.layerIndex));
    }

    private void setCarrierMarker(Performer object) {
        // Clears all style markers first so only one ring is ever shown.
        document.removeHandles(StyleMarker.TYPE_STYLE);
        if (object != null) {
            centerHandle = (StyleMarker) document.
                    addHandle(new StyleMarker(document, object.position, StyleMarker.STYLE_RINGS, Color.red));
        } else {
            centerHandle = null;
        }
    }

    private void snapCarrier(Point2 vector) {
        // Snapping applies only when the panel's carrier box is checked and a cover is selected.
        if (carrierPanel.isCarrierUsed() == false) return;
        if (selectedCover == null) return;
        setCarrier(document.performerAt(currentPosition, vector));
    }

    private void setCarrier(Performer object) {
        // A found performer becomes the carrier through its id; a null performer resets layerIndex
        // to -1 and removes the ring.
        if ((selectedCover != null) && (object != null)) {
            selectedCover.layerIndex = object.getId();
            setCarrierMarker(object);
        } else if (object == null) {
            selectedCover.layerIndex = -1;
            setCarrierMarker(null);
        }
    }

    /**
     * Returns the corner-0 handle of the first cover whose screen rectangle contains the point,
     * edges included.
     */
    private Handle findCoverAt(Point position) {
        for (int a = 0; a < document.shapeCount(); a++) {
            Handle handle1 = document.getShape(a);
            if (handle1.ref2 == 0) {
                for (int b = 0; b < document.shapeCount(); b++) {
                    Handle handle2 = document.getShape(b);
                    if (handle2.ref2 == 1) {
                        if (handle2.ref1 == handle1.ref1) // marker pair of same cover
                        {
                            Point min = handle1.getCenter();
                            Point max = handle2.getCenter();
                            // Treats corner 0 as the minimum and corner 1 as the maximum, which
                            // holds once onDragEnd has normalised the corners.
                            if ((position.x >= min.x) && (position.x <= max.x)) {
                                if ((position.y >= min.y) && (position.y <= max.y)) {
                                    return handle1;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private void moveCornerHandles() {
        if (centerHandle == null) return;
        // Moves both corners by the offset from corner 0 to the ring, so the cover keeps its size
        // and lands on the carrier: corner 0 at (2,3) and the ring at (5,5) shift both by (3,2).
        Point2 vector = centerHandle.minus(firstEdgeHandle.getPosition());
        firstEdgeHandle.addPoint(vector);
        secondEdgeHandle.addPoint(vector);
        selectedCover.setCorner(0, firstEdgeHandle, document.viewport);
        selectedCover.setCorner(1, secondEdgeHandle, document.viewport);
        updateCoverEdges(null);
    }

    @Override
    public void drawGuides(SelectionEvent event) {
        // Paints the selected cover in red only while the tool runs.
        if (isRunning() && (selectedCover != null)) {
            event.getGraphics().setColor(Color.red);
            selectedCover.paint(event.getGraphics(), document.viewport);
        }
    }

    @Override
    public void onDragStart(StageEvent event) {
        super.onDragStart(event);
        if (event.isConsumed()) return;
        // A click inside an existing cover makes its corner-0 handle the current object.
        Handle handle = findCoverAt(event.getMousePoint());
        boolean draw = (handle != null) ? true : false;
        if (draw) {
            currentObject = handle;
        }
        // On empty ground a finished cover is dropped and a new one started, while an unfinished
        // cover receives its second corner here.
        if ((hasCurrentObject() == false) && (draw == false)) {
            if ((selectedCover != null) && (selectedCover.corners[1] != null)) {
                deselectCover();
            }
            if (selectedCover == null) {
                createCover(event);
            } else if (selectedCover.corners[1] == null) {
                Handle h = document.createHandleAt(event.getCell());
                h.ref1 = selectedCover.getKind();
                h.ref2 = 1;
                selectedCover.setCorner(1, h.getPosition(), document.viewport);
                secondEdgeHandle = h;
            }
        } else if (selectedCover != null) {
            // Clicking the cover that is already selected keeps it as it is.
            if (selectedCover.getKind() == currentObject.ref1) return;
            selectCover(currentObject.ref1);
        } else {
            selectCover(currentObject.ref1);
        }
    }

    @Override
    public void onMouseMoved(StageEvent event) {
        if (selectedCover == null) return;
        // Redraws the rubber band only while the second corner is still to be placed.
        if (selectedCover.corners[1] == null) {
            updateCoverEdges(event.getCell());
        }
    }

    @Override
    public void onDragMove(StageEvent event) {
        super.onDragMove(event);
        if (hasCurrentObject()) {
            // ref2 of the dragged handle picks which corner is updated.
            selectedCover.setCorner(currentObject.ref2, event.getCell(), document.viewport);
            // dragging the first corner moves the second one along
            if (currentObject.ref2 == 0) {
                // Applies the handle's last step to corner 1 as well, so dragging corner 0
                // translates the whole cover.
                Point2 frame = currentObject.getLastMove();
                selectedCover.corners[1].x = selectedCover.corners[1].x + frame.x;
                selectedCover.corners[1].y = selectedCover.corners[1].y + frame.y;
                secondEdgeHandle.addPoint(frame);
            }
            updateCoverEdges(event.getCell());
            // The carrier is re-chosen from the pointer cell on every drag step.
            snapCarrier(event.getCell());
        }
    }

    @Override
    public void onDragEnd(StageEvent event) {
        // Only a cover with both corners is normalised; corner 0 at (5,1) and corner 1 at (2,4)
        // become (2,1) and (5,4).
        if ((selectedCover != null) && (selectedCover.corners[1] != null)) {
            Point2 startvec = firstEdgeHandle.getPosition();
            Point2 endvec = secondEdgeHandle.getPosition();
            // keep the first handle at the minimum and the second at the maximum corner
            firstEdgeHandle.setPosition(new Point2(Math.min(startvec.x,
                    endvec.x), Math.min(startvec.y, endvec.y)));
            secondEdgeHandle.setPosition(new Point2(Math.max(startvec.x,
                    endvec.x), Math.max(startvec.y, endvec.y)));
            // Re-tags the handles so ref2 matches the minimum and maximum roles that findCoverAt
            // expects.
            firstEdgeHandle.ref2 = 0;
            secondEdgeHandle.ref2 = 1;
            selectedCover.setCorner(0, firstEdgeHandle, document.viewport);
            selectedCover.setCorner(1, secondEdgeHandle, document.viewport);
            updateCoverEdges(null);
            // A cover with a carrier ends up moved onto its carrier's ring.
            if (carrierPanel.isCarrierUsed()) {
                moveCornerHandles();
            }
        }
        super.onDragEnd(event);
    }

    @Override
    public void onViewChanged(ViewChangeEvent event) {
        super.onViewChanged(event);
        // The tool is usable only at zoom 0; any view change deselects the cover and cancels the
        // tool.
        setEnabled(event.getZoom() == 0);
        if (isRunning()) deselectCover();
        cancel();
    }

    @Override
    public void onAction(ControlEvent event) {
        super.onAction(event);
        if (selectedCover == null) return;
        if (event.getCommand() == "New Image") {
            selectedCover.setImage(event.getText(), editor.getWindow());
            document.refreshViews();
        }
        if (event.getCommand() == "Delete") {
            deleteCover();
            document.refreshViews();
        }
        if (event.getCommand() == "Transparency") {
            // Percentage to alpha, capped at 1: 120 gives 1.0, 40 gives 0.4.
            selectedCover.alpha = Math.min(event.getFloatValue() / 100f, 1f);
        }
        if (event.getCommand() == "Carrier Used") {
            // Unchecking clears the carrier; checking snaps at corner 0 when no carrier is set,
            // otherwise shows the existing carrier's ring.
            if (carrierPanel.isCarrierUsed() == false) {
                setCarrier(null);
            } else {
                if (selectedCover.layerIndex == -1) {
                    snapCarrier(selectedCover.corners[0]);
                } else {
                    updateCarrier(selectedCover.layerIndex);
                }
            }
        }
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;
        carrierPanel = new FloorCoverToolPanel(panel);
        showPanel(carrierPanel, StringResources.getText("tools.FloorCoverTool.8")); //$NON-NLS-1$
        setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        // Steps run in a set order: the panel exists before selectCover uses it, layer 8 is opened
        // and unlocked before handles are loaded, and handles are loaded before the first cover is
        // selected so selectCover can find its corners.
        document.setHandleModes(true, false);
        document.setSnapEnabled(true);
        document.highlightedShapes.setAllEnabled(true);
        document.beginLayer(currentPosition, 8);
        document.setLayerLocked(currentPosition, 8, false);
        loadCoverHandles();
        document.moveToPage(currentPosition);
        selectedCover = null;
        currentCover = new ShapeList(document);
        coverList = new ShapeList(document);
        attach(false);
        selectCover(findFirstCoverIndex());
        return true;
    }

    @Override
    public void finish() {
        // Locks layer 8 again when the tool stops.
        document.setLayerLocked(currentPosition, 8, true);
        hidePanel();
        super.finish();
    }

    @Override
    public void commit() {
        if (!isRunning()) return;
        // Deselecting before ending the layer stores the panel transparency and drops an
        // unfinished cover.
        deselectCover();
        document.endLayer(currentPosition);
        super.commit();
    }
}
