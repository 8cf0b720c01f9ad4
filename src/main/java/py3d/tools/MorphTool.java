package py3d.tools;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Hashtable;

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
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.toolpanels.MorphToolPanel;
import app.curve.Performer;
import app.format.Point2;

/**
 * Editing tool that morphs the selected performers from their places on the start page to their
 * places on the current page: every page in between gets the blend of the two, linear or eased
 * ("Curved"). Each selected performer has a handle at its place on the current page; dragging
 * handles (or the arrow keys for all of them) changes the end form, shift-click or a dragged
 * rectangle drops handles, and "DelHalf" drops every second one. Performers without a handle are
 * left as they are.
 */
public class MorphTool extends PreviewBridgeTool {
    private MorphToolPanel morphOptions;
    private Point dragStart = null;
    private Point dragEnd = null;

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

    /** The handles of the performers taking part, by performer id. */
    private Hashtable<Short, Handle> morphHandles() {
        Hashtable<Short, Handle> map = new Hashtable<Short, Handle>();
        Handle[] pts = document.getHandleArray(1);
        for (int k = 0; k < pts.length; k++)
            map.put(new Short((short) pts[k].ref1), pts[k]);
        return map;
    }

    /**
     * Adds the bridge handles: one unselectable handle per performer, linking it to its match on
     * the start page.
     */
    private void addMorphHandles() {
        if (morphOptions.isShowBridges()) {
            for (int a = 0; a < document.handleCount(); a++) {
                Performer p1 = document.getPerformer(a);
                Performer p2 = document.highlightedShapes.findMatch(p1);
                int pos2 = document.highlightedShapes.indexOf(p2);
                ControlHandle h = new ControlHandle(document, document.highlightedShapes, pos2, a);
                h.setSelectable(false);
                h.setEnabled(false);
                document.addHandle(h);
            }
        }
        document.refreshHandles();
        document.refreshViews();
    }

    private void applyBridgeSettings() {
        document.setSymbolVisibility(!morphOptions.isShowSymbols(), morphOptions.isShowSymbols());
        document.refreshViews();
    }

    /** Drops every second handle, keeping the first and the last one. */
    private void deleteHalfNodes() {
        Handle[] pts = document.getHandleArray(1);
        if (pts.length < 3) return;
        boolean del = true;
        for (int a = pts.length - 2; a > 0; a--) {
            if (del)
                document.removeHandle(pts[a]);
            del = !del;
        }
        refreshView();
    }

    /** Drops the handles whose centres lie strictly inside the dragged rectangle. */
    private void selectInRectangle(Point corner0, Point corner1) {
        int x0 = Math.min(corner0.x, corner1.x), x1 = Math.max(corner0.x, corner1.x);
        int y0 = Math.min(corner0.y, corner1.y), y1 = Math.max(corner0.y, corner1.y);
        Handle[] pts = document.getHandleArray(1);
        for (int a = pts.length - 1; a >= 0; a--) {
            Point center = pts[a].getCenter();
            if (center != null && center.x > x0 && center.x < x1 && center.y > y0 && center.y < y1)
                document.removeHandle(pts[a]);
        }
        refreshView();
    }

    /** Shows the moved end form and, while previewing, the pages in between. */
    private void refreshView() {
        Hashtable<Short, Handle> map = morphHandles();
        for (int k = 0; k < document.handleCount(); k++) {
            Performer p = document.getPerformerAt(k);
            Handle h = map.get(new Short(p.getId()));
            if (h != null)
                p.setPositionAndProject(h, document.viewport);
        }
        document.refreshHandles();
        document.fireLayoutChanged();
        if (isSelectedFlag() && isPreviewBridgesEnabled())
            refreshBridge(false);
    }

    private void moveSelection(Point2 movement) {
        Handle[] pts = document.getHandleArray(1);
        for (int a = 0; a < pts.length; a++)
            pts[a].moveTo(movement);
        refreshView();
    }

    /** The share of the move made by a page: linear, or eased in and out when Curved is on. */
    public float blendAt(int position) {
        float f = Math.min(getProgress(position), 1f);
        if (morphOptions != null && morphOptions.isCurved())
            f = (float) ((1 - Math.cos(Math.PI * f)) / 2);
        return f;
    }

    /**
     * Writes the morph: every page after the start gets, for each performer with a handle, the
     * blend of its start place and its handle's place.
     */
    @Override
    public void refreshBridge(boolean current) {
        Hashtable<Short, Handle> map = morphHandles();
        if (currentPosition == startPosition) {
            document.flushLayer(currentPosition);
            return;
        }
        Hashtable<Short, Point2> ends = new Hashtable<Short, Point2>();
        for (java.util.Enumeration<Short> e = map.keys(); e.hasMoreElements();) {
            Short id = e.nextElement();
            ends.put(id, new Point2(map.get(id)));
        }
        int a = nextPosition(-1);
        while (a != -1) {
            float interval = blendAt(a);
            document.moveToPage(a);
            for (int b = 0; b < document.handleCount(); b++) {
                Performer p1 = document.getPerformerAt(b);
                Point2 end = ends.get(new Short(p1.getId()));
                Point2 begin = document.getPositionOf(startPosition, p1.getId());
                // Performers without a handle or without a start place keep their place.
                if (end != null && begin != null) {
                    // Linear blend: with start x 10, end x 30 and interval 0.25 the result is
                    // 10 + 20 * 0.25 = 15.
                    Point2 change = new Point2(begin.x + (end.x - begin.x) * interval, begin.y + (end.y - begin.y) * interval);
                    p1.setPositionAndProject(change, document.viewport);
                }
            }
            document.flushLayer(a);
            a = nextPosition(a);
        }
        super.refreshBridge(current);
    }

    @Override
    public void nudge(String direction) {
        panel.logUsage("EditToolArrowKeys");
        super.nudge(direction);
        // One screen pixel converted to cells, so a nudge moves by one pixel at any zoom.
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
    }

    @Override
    public void handleAction(ControlEvent e) {
        super.handleAction(e);
        if (e.getName() == "DelHalf") {
            deleteHalfNodes();
        }
        if (e.getName() == "Curved" || e.getName() == "IntervalLock" || e.getName() == "RelocHandle") {
            refreshView();
        }
        if (e.getName() == "ShowBridges") {
            clearPreview();
        }
        if (e.getName() == "ShowSymbols") {
            applyBridgeSettings();
        }
    }

    @Override
    public void onDragStart(StageEvent event) {
        super.onDragStart(event);
        if (event.isConsumed()) return;
        panel.logUsage("MorphHandle");
        if (hasCurrentObject() == false) {
            // A press on empty space starts a rubber-band rectangle.
            dragStart = event.getMousePoint();
        } else if (currentObject != null && currentObject.getFlags() == 1 && event.isShiftDown()) {
            // A shift-click on a handle drops that performer from the morph.
            document.removeHandle(currentObject);
            currentObject = null;
            refreshView();
        }
    }

    @Override
    public void onDragMove(StageEvent event) {
        super.onDragMove(event);
        if (hasCurrentObject()) {
            refreshView();
        } else if (dragStart != null) {
            dragEnd = event.getMousePoint();
            document.refreshViews();
        }
    }

    @Override
    public void onDragEnd(StageEvent event) {
        super.onDragEnd(event);
        // The rectangle is applied only when a drag has actually moved, and then cleared so the
        // next press starts fresh.
        if (dragEnd != null && dragStart != null) {
            selectInRectangle(dragStart, dragEnd);
        }
        dragStart = null;
        dragEnd = null;
    }

    @Override
    public void drawGuides(SelectionEvent e) {
        Graphics g = e.getGraphics();
        if (g != null && dragEnd != null && dragStart != null)    // there is a selection rectangle
        {
            g.drawRect(Math.min(dragStart.x, dragEnd.x), Math.min(dragStart.y,
                        dragEnd.y), Math.abs(dragEnd.x - dragStart.x), Math.abs(dragEnd
                    .y - dragStart.y));
        }
    }

    @Override
    public void onSelectionChanged(ViewChangeEvent event) {
        super.onSelectionChanged(event);
        if (isSelectedFlag() && isPreviewBridgesEnabled())
            refreshBridge(false);
    }

    /**
     * Starts again from the selection on the current page: one handle per performer at its place
     * there, and the start page's places in the highlighted layer.
     */
    @Override
    public void clearPreview() {
        document.clearEdits();
        document.setMode(Integer.MAX_VALUE);
        document.selectedShapes.setToolId(currentPosition);
        document.syncHighlights();
        document.highlightedShapes.setToolId(startPosition);
        document.attachHandles();
        for (int k = 0; k < document.handleCount(); k++) {
            Performer p = document.getPerformerAt(k);
            Handle h = document.createHandleAt(p.position);
            h.ref1 = p.getId();
        }
        addMorphHandles();
        applyBridgeSettings();
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;
        // The panel must exist before clearPreview, which reads its options.
        morphOptions = new MorphToolPanel(panel);
        morphOptions.setResetEnabled(!canPreview());
        clearPreview();
        showPanel(morphOptions, StringResources.getText("tools.MorphTool.16")); //$NON-NLS-1$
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
