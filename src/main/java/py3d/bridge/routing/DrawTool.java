/*
 * Links control handles into an ordered run of node indices, with a style marker pointing at the
 * index the next selected handle receives. onNodeSelected gives the clicked handle the marker's
 * index, pushes it onto the undo stack and advances the marker by step. With auto-repeat on, it
 * can also extend along neighbouring handles of one item type, or along two chains alternately.
 * start() picks simple mode when the document is not empty and full mode when it is; full mode
 * builds handles in rebuildNodes, and arrange and commit write interpolated positions into each
 * layer. The marker, step, current, blocked and history fields carry state between these calls.
 */
package py3d.bridge.routing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Stack;

import javax.swing.JOptionPane;

import app.axis.ModelEvent;
import app.curve.Performer;
import app.curve.SortedItemList;
import app.format.Point2;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.handle.ControlHandle;
import py3d.handle.RotateHandle;
import py3d.handle.StyleMarker;

public class DrawTool extends ToolButton {
	/**
	 * Exists only while cloning is on; layoutFromHandles uses its angle for a radial layout when
	 * cloneCount is 1 and a circular layout with cloneCount copies when it is larger.
	 */
	private RotateHandle clone;
	private int cloneCount = 0;
	private boolean noOverlap = false;
	/**
	 * Set by the NoOverlapEnd and NoOverlapAll actions; true for the former, false for the latter,
	 * and passed to applyNoOverlap.
	 */
	private boolean noOverlapEnd = false;
	/**
	 * Its ref1 holds the node index the next selected handle gets; while null, onNodeSelected
	 * ignores every selection.
	 */
	private StyleMarker marker = null;
	/**
	 * Set after an automatic extension so the next auto-repeat selection adds just one node;
	 * addNode and undo clear it.
	 */
	private boolean blocked = false;
	private boolean autoRepeat = false;
	private boolean simple = true;
	/**
	 * Direction in which node indices advance; moveMarkerBy stores its offset here, so arrow
	 * nudges give -1 or 1 and onDragMove gives 0.
	 */
	private int step = 1;
	/**
	 * Last handle given a node index, used by auto-repeat to decide between chain and parallel
	 * extension.
	 */
	private ControlHandle current = null;
	/**
	 * Handles in the order they were given indices; undo pops from here.
	 */
	private Stack history = new Stack();
	/**
	 * When false, commit skips applyContinuity.
	 */
	private boolean notify = true;

    /**
     * Any exception from initialize is printed, not thrown; the four-argument constructor does not
     * call initialize.
     */
    public DrawTool() {
        try {
            initialize();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public DrawTool(String title, WorkspaceView view, DrawingEditor drawingEditor, Application application) {
        super(title, 4, view, drawingEditor, application);
    }

    private void initialize() throws Exception {
    }

    /**
     * Clone layout, then no-overlap, then the layout event, so listeners see the finished layout.
     */
    public void layoutFromHandles() {
        if (clone != null) {
            if (cloneCount == 1)
                document.getHandles().radialLayout(clone, clone.getAngle());
            else if (cloneCount > 1)
                document.getHandles().circularLayout(clone, cloneCount);
        }
        if (noOverlap)
            document.applyNoOverlap(currentPosition, noOverlapEnd);
        document.fireLayoutChanged();
    }

    /**
     * Selects and moves the selection between the start and current positions; views are refreshed
     * here only in simple mode.
     */
    private void refresh() {
        document.selectAt(startPosition, currentPosition);
        document.moveSelection(startPosition, currentPosition);
        if (simple)
            document.refreshViews();
    }

    /**
     * Writes positions into layers; doAll is true from commit and false from onSelectionChanged.
     */
    public void arrange(boolean doAll) {
        syncPositions();

        // A modified document only flushes the current layer, with no interpolation.
        if (document.isDocumentModified()) {
            document.flushLayer(currentPosition);
            return;
        }
        
        if (simple) {
            document.flushLayer(currentPosition);
            refresh();
            return;
        }

        // Clears each performer's symbol and colour index before the per-position writes.
        resetPositions();

        // With equal start and current positions there is no span to interpolate across.
        if (currentPosition == startPosition && doAll) {
            document.flushLayer(currentPosition);
            refresh();
            return;
        }
        document.flushLayer(currentPosition);
        document.selectedShapes.setToolId(currentPosition);
        document.selectedShapes.ensureSortedById();
        // Visits each position nextPosition yields, starting from -1, until it returns -1.
        for (int k = nextPosition(-1); k != -1; k = nextPosition(k)) {
            document.selectedShapes.setToolId(k);
            // Fraction of the way from the highlighted shape to the selected shape for this
            // position.
            float progress = getProgress(k);
            for (int i = 0; i < document.selectedShapes.size(); i++) {
                Performer p = document.selectedShapes.getItem(i);
                // Selected shapes with no highlighted match are left unmoved.
                Performer q = document.highlightedShapes.findMatch(p);
                if (q == null)
                    continue;
                Point2 start = q.position;
                Point2 vec = p.position;
                // interpolate between the highlighted and the selected position
                Point2 target = new Point2(start.x + (vec.x - start.x) * progress, start.y + (vec.y - start.y) * progress);
                // Only a node handle found for the match is moved; its screen point comes from the
                // viewport.
                Performer found = document.getHandles().findNode(q);
                if (found != null)
                    found.setPositionAndScreen(target, document.viewport.toScreen(target));
            }
            if (k == currentPosition && doAll)
                document.flushLayer(k);
            else
                document.flushLayer(k);
        }
        refresh();
    }

    /**
     * Display setting PreviewBridges, defaulting to true, that gates drawGuides.
     */
    public boolean isPreviewEnabled() {
        return controller.getNetworkHandler().getDisplayBoolean("PreviewBridges", true);
    }

    @Override
    public void nudge(String key) {
        super.nudge(key);
        if (key == "LEFT")
            moveMarkerBy(-1);
        if (key == "RIGHT")
            moveMarkerBy(1);
        if (key == "UP")
            moveMarkerBy(1);
        if (key == "DOWN")
            moveMarkerBy(-1);
        panel.logUsage("DrawArrowKeys");
    }

    @Override
    public void onHover(SelectionEvent h) {
        super.onHover(h);
        if (document.isDocumentModified())
            setEnabled(true);
        else
            setEnabled(currentPosition == startPosition | isHovered());
    }

    @Override
    public void mouseReleased(SelectionEvent h) {
        layoutFromHandles();
    }

    @Override
    public void mouseExited(SelectionEvent h) {
        document.refreshHandles();
    }

    @Override
    public void onViewChanged(ViewChangeEvent s) {
        super.onViewChanged(s);
        cancel();
        if (document.isDocumentModified())
            setEnabled(true);
        else
            setEnabled(currentPosition == startPosition | isHovered());
    }
    
    @Override
    public void onDragStart(StageEvent e) {
        super.onDragStart(e);
    }

    @Override
    public void onDragMove(StageEvent e) {
        super.onDragMove(e);
        // moveMarkerBy(0) keeps the marker's index but puts it back on that performer after the
        // layout moves things, and sets step to 0.
        if (hasCurrentObject() | isCurrentObjectSelected()) {
            layoutFromHandles();
            moveMarkerBy(0);
        }
    }

    @Override
    public void onDragEnd(StageEvent e) {
        // A dragged control handle goes back to its saved position if it is unlinked or dropped on
        // no other control handle; otherwise it swaps list index with the one under the mouse.
        if (hasCurrentObject() && currentObject.hasFlag(ControlHandle.TYPE_CONTROL)) {
            ControlHandle cur = (ControlHandle)currentObject;
            ControlHandle hit = (ControlHandle)document.pickHandle(e.getMousePoint(), ControlHandle.TYPE_CONTROL, currentObject);
            if (!cur.isLinked() )
                currentObject.setPosition(currentObject.getSavedPosition());     
            else if (hit == null)
                currentObject.setPosition(currentObject.getSavedPosition());     
            else if (!hit.isLinked()){
                hit.swapListIndex((ControlHandle)currentObject);
            }
            else
                hit.swapListIndex((ControlHandle)currentObject);
        }
        super.onDragEnd(e);
    }

    @Override
    public void handleAction(ControlEvent e) {
        if (e.getName() == "Clear") {
            clearAll();
        } else if (e.getName() == "Revert") {
            rebuildNodes();
        } else if (e.getName() == "Flip") {
            flip();
        } else if (e.getName() == "Clone") {
            // The index is the clone count: 0 removes the clone handle, any other value creates
            // one if none exists.
            cloneCount = e.getIndex();
            if (cloneCount == 0 && clone != null)
                stopClone();
            else if (cloneCount != 0 && clone == null)
                startClone();
            // The clone is active only for the radial case, count 1.
            if (clone != null)
                clone.setActive(cloneCount == 1);
            document.fireHandlesChanged();
        } else if (e.getName() == "NoOverlapEnd") {
            noOverlap = e.isSelected();
            noOverlapEnd = true;
            layoutFromHandles();
        } else if (e.getName() == "NoOverlapAll") {
            noOverlap = e.isSelected();
            noOverlapEnd = false;
            layoutFromHandles();
        } else if (e.getName() == "Auto Repeat") {
            autoRepeat = e.isSelected();
        } else if (e.getName() == "Back") {
            undo();
        } else {
            layoutFromHandles();
        }
        super.handleAction(e);
    }
    
    @Override
    public void drawGuides(SelectionEvent h) {
        // Draws light grey lines from each performer to its highlighted match, only while running,
        // selected and with preview on.
        if (!isRunning() || !isSelectedFlag() || !isPreviewEnabled())
            return;
        Graphics g = h.getGraphics();
        g.setColor(Color.lightGray);
        for(int k=0; k< document.handleCount(); k++){
            Performer p = document.getPerformer(k);
            Performer q =  document.highlightedShapes.findMatch(p);
            if (q!=null){
                g.drawLine(p.getScreenPoint(document.viewport).x,p.getScreenPoint(document.viewport).y,q.getScreenPoint(document.viewport).x,q.getScreenPoint(document.viewport).y);
            }
        }   
    }

    @Override
    public void onSelectionChanged(ViewChangeEvent event) {
        super.onSelectionChanged(event);
        // Select-all and guide visibility are the opposite of the selected flag.
        document.setAllSelected(!isSelectedFlag());
        document.setGuidesVisible(!isSelectedFlag(), false);
        if (isSelectedFlag()) {
            arrange(false);
        } else {
            setLogging(false);
            resetTools();
            layoutFromHandles();
        }
    }

    @Override
    public void onModelChanged(ModelEvent event) {
        if (marker != null)
            marker.refresh();
    }

    /**
     * Syncs highlights, then sorts both shape lists by id.
     */
    private void resetTools() {
        document.syncHighlights();
        document.selectedShapes.ensureSortedById();
        document.highlightedShapes.ensureSortedById();
    }

    /**
     * Rejects a linked handle or an index already held by another handle. Otherwise it records the
     * handle and moves the marker to which+step, e.g. which 3 and step 1 put it on 4. Returns
     * false when the marker cannot move there, and the extenders stop on that.
     */
    private boolean tryAddNode(ControlHandle handle, int which) {
        if (handle.isLinked())
            return false;
        if (nodeAt(which) != null)
            return false;
        handle.setNodeIndex(which);
        handle.setSelectable(true);
        current = handle;
        history.push(handle);
        return canFollow(handle);
    }

    /**
     * Ignores whether the marker could follow, and lets auto-repeat extend again.
     */
    private void addNode(ControlHandle handle, int which) {
        tryAddNode(handle, which);
        blocked = false;
    }

    /**
     * Signed distance in document handle order, g minus h; 0 when either is null, e.g. h at 5 and
     * g at 6 gives 1.
     */
    private int distanceDiff(ControlHandle h, ControlHandle g) {
        if (h == null | g == null)
            return 0;
        return document.indexOfHandle(g) - document.indexOfHandle(h);
    }

    /**
     * The handle at offset, if it has h's item type and no node index yet; otherwise null.
     */
    private ControlHandle findNeighbor(ControlHandle h, int offset) {
        ControlHandle g = document.getHandle(offset);
        if (g == null)
            return null;
        if (!h.sameItemType(g))
            return null;
        if (g.getNodeIndex() != -1)
            return null;
        return g;
    }

    /**
     * Walks |length| handles from head in the direction of length's sign, giving each the next
     * node index. It stops at the first unsuitable neighbour, a handle already under key
     * node+step, or a failed marker move. For example head at 10 with node 2, length -3 and step
     * 1: handles 9, 8 and 7 get 3, 4 and 5.
     */
    private void extendChain(ControlHandle head, int length) {
        int node = head.getNodeIndex();
        int index = document.indexOfHandle(head);
        boolean stop = false;
        ControlHandle g;
        for (int j = 1; j <= Math.abs(length); j++) {
            int offset = length > 0 ? index + j : index - j;
            g = findNeighbor(head, offset);
            if (g != null && !(document.getHandles().findByKey(node + step) != null))
                stop |= !tryAddNode(g, (node += step));
            else
                stop = true;
            if (stop)
                break;
        }
        blocked = true; // lock further nodes
    }

    /**
     * Linear scan for the handle holding node index which; negative indices give null.
     */
    private ControlHandle nodeAt(int which) {
        if (which < 0)
            return null;
        ControlHandle node;
        for (int i = 0; i < document.shapeCount(); i++) {
            node = document.getHandle(i);
            if (node != null && node.getNodeIndex() == which)
                return node;
        }
        return null;
    }

    /**
     * Gives hh index near+step, then alternately takes the next neighbour of hg's chain (advanced
     * by dg) and of hh's chain (advanced by da). With near 4 and step 1: hh gets 5, hg's neighbour
     * 6, hh's neighbour 7, and so on.
     */
    private void extendParallel(ControlHandle hh, int da, ControlHandle hg, int dg, int near) {
        int node = near + step;
        if (!tryAddNode(hh, node))
            return;

        int indexH = document.indexOfHandle(hh);
        int indexG = document.indexOfHandle(hg);
        ControlHandle hb = null;
        ControlHandle gb = null;

        // alternately adds the next neighbour of both chains
        while (true) {
            indexG += dg;
            indexH += da;
            hb = findNeighbor(hg, indexG);
            gb = findNeighbor(hh, indexH);
            // Ends when a chain runs out or the next key is already used.
            if (hb == null || document.getHandles().findByKey(node + step) != null)
                return;
            node += step;
            if (!tryAddNode(hb, node)) {
                blocked = true;
                return;
            }
            if (gb == null || document.getHandles().findByKey(node + step) != null)
                return;
            node += step;
            if (!tryAddNode(gb, node))
                break;
            blocked = true;
        }
        blocked = true;
    }

    /**
     * Counts non-null handles and linked ones; one message pair is used when all are linked, the
     * other shows linked out of total, written to status slot 0.
     */
    private void syncPositionsStatus() {
        int total = 0;
        int linked = 0;

        ControlHandle handle;
        for (int i = 0; i < document.shapeCount(); i++) {
            handle = document.getHandle(i);
            if (handle != null) {
                if (handle.isLinked())
                    linked++;
                total++;
            }
        }
        String status;
        if (linked == total)
            status = StringResources.getText("toolPanels.DrawTool.14" )+ total + StringResources.getText("toolPanels.DrawTool.15");
        else
            status = linked + StringResources.getText("toolPanels.DrawTool.16" ) + total + StringResources.getText("toolPanels.DrawTool.17");
        document.setStatus(0, status);
    }

    /**
     * Unlinks and disables every handle and puts a fresh marker at index 0 with step 1. The
     * history is emptied, so undo cannot bring the old links back.
     */
    private void clearAll() {
        ControlHandle h;
        for (int i = 0; i < document.shapeCount(); i++) {
            h = document.getHandle(i);
            if (h != null) {
                h.unlink();
                h.setSelectable(false);
            }
        }
        createMarker();
        syncPositionsStatus();
        document.refreshHandles();
        history.clear();
    }

    /**
     * Document index of the first non-null handle, or -1.
     */
    private int firstIndex() {
        for (int i = 0; i < document.shapeCount(); i++) {
            if (document.getHandle(i) != null)
                return i;
        }
        return -1;
    }

    /**
     * Document index of the last non-null handle, or -1.
     */
    private int lastIndex() {
        for (int i = document.shapeCount() - 1; i >= 0; i--) {
            if (document.getHandle(i) != null)
                return i;
        }
        return -1;
    }

    /**
     * Pairs handles from both ends inward, skipping gaps, and calls markMatching on each pair;
     * with handles at 0 to 4, pairs are (0,4) and (1,3), and 2 is left alone.
     */
    private void flip() {
        int first = firstIndex();
        int last = lastIndex();
        boolean inRange = first != -1 && last != -1;
        while (first < last && inRange) {
            if (document.getHandle(first) == null)
                first++;
            else if (document.getHandle(last) == null)
                last--;
            else
                document.getHandle(first++).markMatching(document.getHandle(last--));
        }
        document.fireHandlesChanged();
    }

    /**
     * Removes any existing clone first so only one clone handle is in the document, placed at the
     * origin.
     */
    private void startClone() {
        stopClone();
        clone = new RotateHandle(document, new Point2(0, 0));
        document.addHandle(clone);
    }

    private void stopClone() {
        if (clone != null) {
            document.removeHandle(clone);
        }
        clone = null;
    }

    /**
     * Moves the marker to the index after g in the current direction.
     */
    private boolean canFollow(ControlHandle g) {
        return moveMarker(g.getNodeIndex() + step);
    }

    /**
     * Fails when there is no marker or no performer at index; otherwise stores the index in ref1
     * and moves the marker onto that performer.
     */
    private boolean moveMarker(int index) {
        if (marker == null)
            return false;
        Performer n = document.getPerformer(index);
        if (n == null)
            return false;
        marker.ref1 = index;
        marker.setPosition(n.position);
        return true;
    }

    private boolean moveMarkerBy(int offset) {
        if (marker == null)
            return false;
        step = offset;
        return moveMarker(marker.ref1 + offset);
    }

    /**
     * Resets current and step so a new run starts at index 0 going forward.
     */
    private void createMarker() {
        removeMarker();
        current = null;
        step = 1; // default flow direction
        Performer p = document.getPerformer(0);
        // With no performer at index 0 no marker is created, and onNodeSelected then ignores
        // selections.
        if (p==null) return;
        marker = new StyleMarker(document, p.position);
        if (moveMarker(0)) // initial position
            document.addHandle(marker);
    }

    private void removeMarker() {
        if (marker != null)
            document.removeHandle(marker);
        marker = null;
    }

    /**
     * Runs over the performers by handleCount.
     */
    private void resetPositions() {
        Performer p;
        for (int i = 0; i < document.handleCount(); i++) {
            p = document.getPerformer(i);
            p.symbol = ' ';
            p.colorIndex = -1;
        }
    }

    /**
     * In full mode, replaces all control handles with one per selected shape, pointing at its
     * match's position in the highlighted list. The marker is removed, so selections are ignored
     * until clearAll makes a new one; the status is refreshed in both modes.
     */
    public void rebuildNodes() {
        Performer p, q;
        if (!simple) {
            resetTools();
            document.removeHandles(ControlHandle.TYPE_CONTROL);
            for (int i = 0; i < document.selectedShapes.size(); i++) {
                p = document.selectedShapes.getItem(i);
                q = document.highlightedShapes.findMatch(p);
                document.highlightedShapes.ensureSortedById();
                int pos = document.highlightedShapes.indexOf(q);
                ControlHandle handle = new ControlHandle(document, document.highlightedShapes, pos, i);
                document.addHandle(handle);
            }
            document.refreshHandles();
            removeMarker();
        }
        syncPositionsStatus();
    }

    /**
     * Full mode only. Every performer first shows a cross; each performer at an assigned node
     * index then takes its handle's item id and hides the cross, so only unfilled indices keep it.
     */
    private void syncPositions() {
        if (simple) {
            return;
        }
        int d = document.handleCount();
        for (int i = 0; i < d; i++) {
            document.getPerformer(i).setShowCross(true);
        }
        Performer item;
        ControlHandle handle;
        Performer symbol;
        int index;
        for (int i = 0; i < document.shapeCount(); i++) {
            handle = document.getHandle(i);
            if (handle != null) {
                item = handle.getItem();
                index = handle.getNodeIndex();
                symbol = document.getPerformer(index);
                if (index != -1 && item != null && symbol != null) {
                    symbol.setId((SortedItemList) null, item.getId());
                    symbol.setShowCross(false);
                }
            }
        }
    }

    /**
     * Without a previous node or with auto-repeat off, the handle just takes the marker's index.
     */
    public void onNodeSelected(ControlHandle handle) {
        if (handle.isLinked() || marker == null)
            return;
        ControlHandle g = current;
        if (g == null | !autoRepeat)
            addNode(handle, marker.ref1);
        else {
            if (handle.sameItemType(g)) {
                int dh = distanceDiff(g, handle);
                // Adjacent to the previous node: add it, then dh*1000 extends as far as the chain
                // allows in that direction.
                if (Math.abs(dh) == 1) {
                    addNode(handle, marker.ref1);
                    if (!blocked)
                        extendChain(handle, dh * 1000); // continue as far as possible in that direction
                } else if (Math.abs(dh) > 1) {
                    // Farther away: extend from the previous node over dh handles, filling the gap
                    // up to the clicked one, e.g. previous at 3 and clicked at 6 fill 4, 5 and 6.
                    if (!blocked)
                        extendChain(g, dh);
                    else
                        addNode(handle, marker.ref1);
                }
            } else {
                // a second chain next to the previous one
                int near = g.getNodeIndex();
                // The two nodes before the previous one must alternate types with it and the
                // clicked handle for a parallel extension.
                ControlHandle g0 = nodeAt(near - step);
                ControlHandle g1 = nodeAt(near - step * 2);
                if (handle.sameItemType(g0) && g.sameItemType(g1)) {
                    int dh = distanceDiff(g0, handle);
                    int dg = distanceDiff(g1, g);
                    if (Math.abs(dh) == 1 && Math.abs(dg) == 1 && !blocked) {
                        extendParallel(handle, dh, g, dg, near);
                    } else
                        addNode(handle, marker.ref1);
                } else
                    addNode(handle, marker.ref1);
            }
        }
        document.fireHandlesChanged();
        syncPositionsStatus();
    }

    /**
     * Pops the last added handle, puts the marker back on its index so it is refilled next,
     * unlinks and disables it, and allows extension again.
     */
    public void undo() {
        if (history.isEmpty())
            return;
        ControlHandle handle = (ControlHandle)history.pop();
        if (handle != null) {
            moveMarker(handle.getNodeIndex());
            handle.unlink();
            handle.setSelectable(false);
            blocked = false;
            document.fireHandlesChanged();
        }
    }

    public boolean isSimple() {
        return simple;
    }

    public void setSimple(boolean value) {
        simple = value;
    }
    
    public void setNotify(boolean value){
        notify = value;
    }

    @Override
    public boolean start() {
        if (!super.start())
            return false;
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        clone = null;
        cloneCount = 0;
        noOverlap = false;
        marker = null;
        blocked = false;
        autoRepeat = false;
        // Simple mode when the document is not empty, full mode when it is.
        simple = document.isDocumentEmpty() ? false : true;
        if (!simple) {
            document.selectedShapes.setToolId(currentPosition);
            document.highlightedShapes.setToolId(startPosition);
            // Full mode: tags both shape lists with their positions, disables selected shapes and
            // resyncs before editing begins.
            document.selectedShapes.setAllEnabled(false);
            resetTools();
            document.finishEdit();
        }
        return true;    
    }

    @Override
    public void commit() {
        if (!isRunning())
            return;
        notifyChange(true, getName());
        if (simple && document.isFull(currentPosition))
            JOptionPane.showMessageDialog(editor.getWindow(), StringResources.getText("toolPanels.DrawTool.18" ));
        else {
            document.applyAlignment();
            arrange(true);
        }
        if (notify)
            controller.getMenus().applyContinuity(document.getPending(), getResult(), currentPosition, direction);     
        if (simple) {
            document.updateSelectionState();
            document.finishEdit();
            controller.getPageLoader().restoreSelection(this);
            
        } else {
            controller.getPageLoader().restoreSelection(this); 
            document.selectedShapes.clear();
            document.notifyShapesChanged();
        }
        super.commit();
        document.refreshViews();
    }

    @Override
    public void finish() {
        hidePanel();
        super.finish();
    }

    @Override
    public void cancel() {
        if (isRunning())
            notifyChange(false, getName());
        super.cancel();
    }

}
