/*
 * Records a run of consecutive drill pages as a list of columns and rewrites the drill with that
 * run copied, stretched, shrunk or moved. beginCount and moveRange store the run through setRange.
 * countRange and adjustRange resize those columns with extendColumns or trimColumns, which
 * re-space each performer along an editor path in rebuildRows, and then write new pages back into
 * the drill. interpolate blends positions toward the nearest entry of the drill's point table. The
 * fields minIndex, maxIndex, span, direction and columns are shared state that reset clears
 * whenever the drill reports a page added or moved, so countRange only works after a beginCount
 * with no such edit in between. Edits are wrapped in takeSnapshot and saveSnapshot and end with a
 * TransitionEvent to the listeners; buildResult turns per-column performer data into a Preset.
 */
package py3d.dialog3;

import app.curve.PerformerVisuals;
import app.curve.SceneEvent;
import app.curve.Drill;
import app.curve.PageListenerAdapter;
import app.curve.PageList;
import app.curve.Performer;
import app.curve.PointSeries;
import app.curve.Property;
import app.curve.PropertyList2;
import app.curve.SortedItemList;
import app.format.Point2;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import py3d.editor.DrawingEditor;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.StringResources;
import py3d.visuals.PresetList;
import py3d.visuals.Preset;

/**
 * Tracks a range of pages of the drill table: counts, moves and resizes
 * ranges, interpolates positions at the range ends, and builds presets from
 * the values found in the range.
 */
public class RangeCounter {
    /**
     * Supplies snapshots, dialogs, the feature check, network-handler settings and the asset
     * library used below.
     */
    private Application owner;
    private DrawingEditor editor;
    /**
     * Drill pages minIndex through maxIndex inclusive, or null when no range is recorded;
     * hasSnapshot and countRange test it.
     */
    private PropertyList2 columns;
    /**
     * Inclusive bounds, with span their distance but at least 1, and all -1 after reset;
     * setRange(7, 3) gives min 3, max 7, span 4.
     */
    private int minIndex, maxIndex, span;
    /** Whether the lower and upper ends of a counted range get interpolated. */
    private boolean adjustMin = true, adjustMax = true;
    /**
     * 1 when the range was given from a higher or equal index to a lower one, -1 the other way, 0
     * after reset; canDrill refuses negative values.
     */
    private int direction = 0;
    private Drill drill;
    /**
     * Source of the preset built in buildResult; when it is not empty, canDrill answers true
     * without looking at the selection.
     */
    private PresetList pattern;
    /**
     * fireEvent casts every element to EditListener, so only EditListener objects may be added.
     */
    private final Vector listeners = new Vector();
    
    /** Resets the range whenever pages of the table change. */
    private PageListenerAdapter tableListener = new PageListenerAdapter() {
        @Override
        public void onPageAdded(SceneEvent event) {
            // Dropping the range means a later countRange returns false until beginCount runs
            // again.
            reset();
        }
        @Override
        public void onPageMoved(SceneEvent event) {
            reset();
        }
    };
    
    /**
     * Starts with no range; reset fires an event here, but the listener list is still empty at
     * this point, so nobody receives it.
     */
    public RangeCounter(Application app, DrawingEditor editor, Drill drill) {
        this.owner = app;
        this.editor = editor;
        this.drill = drill;
        this.pattern = new PresetList(app);
        drill.addListener(tableListener);
        reset();
    }

    private void reset() {
        columns = null;
        minIndex = -1;
        maxIndex = -1;
        span = -1;
        direction = 0;
        // Listeners receive type 5 with the cleared values -1, -1 and 0.
        fireEvent(5);
    }
    
    /**
     * Reports the given indices instead of the stored fields; countRange and adjustRange use it to
     * pass their own arguments. A listener must not add or remove listeners inside onEvent,
     * because the Vector iterator is fail-fast.
     */
    private void fireEvent(int type, int fromIndex, int toIndex, int direction) {
        TransitionEvent event = new TransitionEvent(this, type);
        event.setValues(fromIndex, toIndex, direction);
        Iterator it = listeners.iterator();
        EditListener listener;
        while(it.hasNext()) {
            listener = (EditListener)it.next();
            listener.onEvent(event);
        }
    }
    
    private void fireEvent(int type) {
        TransitionEvent event = new TransitionEvent(this, type);
        // Carries the current stored range and direction.
        event.setValues(minIndex, maxIndex, direction);
        Iterator it = listeners.iterator();
        EditListener listener;
        while(it.hasNext()) {
            listener = (EditListener)it.next();
            listener.onEvent(event);
        }
    }
    
    /** True when every given performer is flagged on the page. */
    private boolean allBlank(SortedItemList performers, int pageIndex) {
        PageList page = this.drill.pageAt(pageIndex);
        Iterator it = performers.iterator();
        while(it.hasNext()) {
            Performer performer = (Performer)it.next();
            performer = page.findMatch(performer);
            // Stops at the first performer that is not flagged.
            if(!performer.isKindThree()) return(false);
        }
        // An empty performer list gives true.
        return(true);
    }
    
    /**
     * True when one of the markers stands elsewhere on the page than in the
     * located list.
     */
    private boolean hasCorrelatedCells(SortedItemList old, SortedItemList located, int pageIndex) {
        Performer oldPerformer, newPerformer;
        PageList page = this.drill.pageAt(pageIndex);
        // Without a page there is nothing to compare, so applyContinuity skips its adjustment.
        if(page == null) return(false);
        // With no old list, every performer of the page itself is compared, and each is its own
        // oldPerformer.
        if(old == null) old = page;
        Iterator olds = old.iterator();
        while(olds.hasNext()) {
            Performer oldCell = (Performer)olds.next();
            if(old == page) oldPerformer = oldCell;
            else oldPerformer = page.findMatch(oldCell);
            newPerformer = located.findMatch(oldCell);
            // A performer missing from either side is ignored rather than counted as moved.
            if(oldPerformer == null || newPerformer == null) continue;
            float changed = oldPerformer.position.distance(newPerformer.position);
            // Any nonzero distance suffices, and the check stops at the first moved performer.
            if(changed > 0) return(true);
        }
        return(false);
    }
    
    /** Moves the given markers between the loaded positions and a moved page. */
    private void interpolate(SortedItemList old, SortedItemList located, int toIndex, Property nearest) {
        Performer oldPerformer, movedToPerformer, atTargetPerformer, newPerformer;
        boolean following;
        float toCount;
        PageList movedTo, atTarget;
        if(nearest == null) return;
        // The span runs between toIndex and the table entry's page, in either order.
        int startIndex = Math.min(toIndex, nearest.number);
        int endIndex = Math.max(toIndex, nearest.number);
        if(startIndex == endIndex) return;
        // following is true when the reference entry lies before toIndex; for toIndex 10 and entry
        // 6, start is 6, end 10, toCount 4.
        following = nearest.number < toIndex;
        toCount = endIndex - startIndex;
        // Adjacent pages have no page between them to blend.
        if(toCount <= 1) return;

        // Since toIndex is the end when following and the start otherwise, this is always the page
        // at toIndex.
        movedTo = drill.pageAt(following ? endIndex : startIndex);
        if(old == null) old = movedTo;
        atTarget = drill.pageAt(nearest.number);
        Iterator olds = old.iterator();
        while(olds.hasNext()) {
            Performer oldCell = (Performer)olds.next();
            oldPerformer = located.findMatch(oldCell);
            movedToPerformer = old == movedTo ? oldCell : movedTo.findMatch(oldCell);
            atTargetPerformer = atTarget.findMatch(oldCell);
            if(oldPerformer == null || movedToPerformer == null || atTargetPerformer == null) continue;
            // Performers flagged on the reference page are left where they are.
            if(atTargetPerformer.isKindThree()) continue;
            // The offset is how far the performer's position on the moved page lies from its
            // position in located.
            Point2 offset = movedToPerformer.position.minus(oldPerformer.position);
            int fromIndex = 1;
            // Only pages strictly between the two ends are changed; fromIndex counts 1, 2, and so
            // on from startIndex.
            for(int i = startIndex+fromIndex; i < endIndex; i++, fromIndex++) {
                PageList newPage = drill.pageAt(i);
                newPerformer = newPage.findMatch(oldCell);
                if(newPerformer == null) continue;
                float fraction = (float)fromIndex / toCount;
                // With start 6 and end 10, pages 7, 8 and 9 get 1/4, 2/4 and 3/4 of the offset
                // when following, and 3/4, 2/4 and 1/4 when not; the page nearer the moved page
                // always gets the larger share.
                if(!following) fraction = 1-fraction;
                Point2 delta = offset.scale(fraction);
                // The scaled offset is added to the page's existing position, then projected
                // through the editor viewport.
                newPerformer.setPositionAndProject(newPerformer.position.plus(delta), editor.viewport);
            }
        }
    }
    
    /**
     * For each performer of the first column, builds a path through its positions in every column
     * and places it at evenly spaced points along that path.
     */
    private void rebuildRows(PropertyList2 columns) {
        Iterator rows, columnIter;
        Performer columnPerformer, rowPerformer;
        PageList row;
        Point2 lastEdit;
        int colNum;
        // For every performer repeat...
        rows = columns.getPageAt(0).iterator();
        while(rows.hasNext()) {
            rowPerformer = (Performer)rows.next();
            lastEdit = null;
            // The editor holds one path at a time, so each performer's path starts from an empty
            // vertex list.
            editor.clearVertices();
            // Add all locations
            columnIter = columns.iterator();
            while(columnIter.hasNext()) {
                row = (PageList)columnIter.next();
                columnPerformer = row.findMatch(rowPerformer);
                if(columnPerformer == null) continue;
                // A performer that stands still for several columns adds only one vertex for that
                // stretch.
                if(!columnPerformer.position.isEqualTo(lastEdit))
                    editor.addVertex(columnPerformer.position);
                lastEdit = columnPerformer.position;
            }
            // Arrange
            editor.prepareLayout();
            // The spacing is derived from the column count, so column n sits at spacing times n
            // along the path.
            float spacing = editor.getSpacing(columns.size());
            colNum = 0;
            columnIter = columns.iterator();
            while(columnIter.hasNext()) {
                row = (PageList)columnIter.next();
                columnPerformer = row.findMatch(rowPerformer);
                // Each column gets the point at its share of the path, evenly spaced.
                lastEdit = editor.pointAlong(spacing * colNum++);
                // colNum has already advanced, so a column lacking this performer still keeps its
                // slot and later columns are not shifted.
                if(columnPerformer == null) continue;
                columnPerformer.setPositionAndProject(lastEdit, editor.viewport);
            }
        }
    }

    /**
     * Works on columns.duplicate(), appending new columns built from its last column until the
     * size has grown by displacement, then re-spaces the rows.
     */
    private PropertyList2 extendColumns(PropertyList2 columns, int displacement) {
        PropertyList2 removed;
        int newPages;
        PageList column, newColumn;
        
        removed = columns.duplicate();
        newPages = removed.size()+displacement;
        // When the feature check reports the restriction and the result would exceed 80 pages, a
        // message is shown and null is returned; for example 70 columns plus 15 is refused.
        // Callers treat null as an abort.
        if(owner.getUpdater().isFeatureRestricted(LicenseManager.EDITION_BASIC_FLAG) && newPages > 80) {
            JOptionPane.showMessageDialog(owner.getDialogs().getFrame(), StringResources.getText("drill.DrillFiler.23"));
            return(null);
        }
        column = (PageList)removed.lastElement();
        for(; removed.size() < newPages; ) {
            newColumn = new PageList(column);
            // New columns start with no selections.
            newColumn.clearSelections();
            removed.add(newColumn);
        }
        rebuildRows(removed);
        return(removed);
    }
    
    /**
     * Removes columns from index 1 upward in repeated passes until the size has dropped by
     * displacement; the first column is never removed.
     */
    private PropertyList2 trimColumns(PropertyList2 columns, int displacement) {
        PropertyList2 removed;
        removed = columns.duplicate();
        int newPages = removed.size()-displacement;
        for(; removed.size() > newPages; ) {
            // Removing shifts later elements down, so each pass skips every other column; for 6
            // columns and a displacement of 2, original columns 1 and 3 go.
            for(int i = 1; i < removed.size() && removed.size() > newPages; i++) {
                removed.removeElementAt(i);
            }
        }
        rebuildRows(removed);
        return(removed);
    }

    private PropertyList2 resizeColumns(PropertyList2 columns, int newSpan) {
        int displacement = newSpan - span;
        // For a stored span of 4, newSpan 6 extends by 2 and newSpan 3 trims by 1.
        if(newSpan == span) return(columns.duplicate());
        if(newSpan > span) return(extendColumns(columns, displacement));
        else return(trimColumns(columns, span-newSpan));
    }
    
    private void setRange(int fromIndex, int toIndex) {
        maxIndex = Math.max(fromIndex, toIndex);
        minIndex = Math.min(fromIndex, toIndex);
        // Equal indices still give a span of 1.
        span = Math.max(maxIndex-minIndex, 1);
        direction = (fromIndex >= toIndex ? 1:-1);
        columns = new PropertyList2(drill);
        for(int i = minIndex; i <= maxIndex; i++)
            columns.add(drill.pageAt(i));
    }

    private void insertBlanks(int at, int count) {
        int end = at+count;
        for(int i = at; i < end; i++) {
            // Each blank goes in at the same index, pushing the earlier ones up; the third
            // argument is false only on the final insertion.
            drill.insertPage(at, (PageList)null, i < end-1);
        }
    }

    public void beginCount(int fromIndex, int toIndex) {
        reset();
        // Equal indices leave no range, so countRange returns false afterwards.
        if(fromIndex == toIndex) return;
        setRange(fromIndex, toIndex);
        fireEvent(1);
    }
    
    public void moveRange(int fromIndex, int toIndex) {
        SortedItemList old;
        int transientCount = 0;
        
        reset();
        if(fromIndex == toIndex) return;
        // The contents of the target page are captured before any page is removed, for the
        // continuity check below.
        old = new SortedItemList(drill.pageAt(toIndex));
        setRange(fromIndex, toIndex);
        owner.getProjectManager().takeSnapshot(this, StringResources.getText("countRangeWorker.CountRangeWorker.1")+rangeText());
        if(fromIndex == 0) transientCount++;
        if(toIndex == 0) transientCount++;
        // When either end is page 0, the editor stays locked while pages are removed.
        if(transientCount != 0) editor.setLocked(true);
        // Remove the pages of the range, from the top down.
        for(int i = maxIndex-1; i >= minIndex; i--) {
            drill.removePage(i, i-1 >= minIndex);
        }
        // side is -direction, so a range given from a higher to a lower index looks back to the
        // previous table entry.
        applyContinuity(null, old, toIndex, -direction);
        if(transientCount != 0) editor.setLocked(false);
        fireEvent(2);
        owner.getProjectManager().saveSnapshot(true);
    }
    
    public boolean countRange(int fromIndex, int toIndex, boolean overwrite, boolean reverse) {
        // These locals shadow the fields, so the stored range and columns stay as beginCount left
        // them; only a resized copy is written.
        int direction, minIndex, maxIndex, k, span;
        PageList page;
        PropertyList2 columns;
        PointSeries ptab;
        Property nearest;
        SortedItemList affected, old;
        
        if(this.columns == null) return(false);
        if(this.columns.size() == 0) return(false);
        direction = (fromIndex >= toIndex ? 1:-1);
        minIndex = Math.min(fromIndex, toIndex);
        maxIndex = Math.max(fromIndex, toIndex);
        span = Math.max(maxIndex-minIndex, 1);
        // Null here comes from the page limit in extendColumns and ends the count before any page
        // changes.
        columns = resizeColumns(this.columns, span);
        if(columns == null) return(false);

        if(overwrite) {
            owner.getProjectManager().takeSnapshot(this, StringResources.getText("countRangeWorker.CountRangeWorker.5")+rangeText()+StringResources.getText("countRangeWorker.CountRangeWorker.6")+minIndex+"-"+maxIndex);
            old = new SortedItemList(drill.pageAt(minIndex));
            affected = new SortedItemList(drill.pageAt(minIndex));
            // Inserting span blanks and then removing one adds span-1 pages at minIndex before the
            // loop below overwrites minIndex through maxIndex.
            insertBlanks(minIndex, span);
            drill.removePage(minIndex, false);
        }
        else {
            // Both reference lists are taken before the pages are overwritten, so interpolation
            // can compare old and new positions.
            old = new SortedItemList(drill.pageAt(minIndex));
            affected = new SortedItemList(drill.pageAt(maxIndex));
            owner.getProjectManager().takeSnapshot(this, StringResources.getText("countRangeWorker.CountRangeWorker.7")+rangeText()+StringResources.getText("countRangeWorker.CountRangeWorker.6")+minIndex+"-"+maxIndex);
        }
        k = 0;
        // The resized columns hold span+1 entries, one per page written; with reverse, k=1 takes
        // the last column.
        for(int j = minIndex; j <= maxIndex; j++) {
            if(!reverse) page = columns.elementAt(k++);
            else page = columns.elementAt(columns.size()-(++k));
            page.resetAll();
            // Each drill page becomes a fresh PageList built from its column.
            drill.getPages().setElementAt(new PageList(page), j);
        }
        // Propagation starts from maxIndex when direction is 1 and from minIndex otherwise.
        drill.propagateBoth(direction != 1 ? minIndex : maxIndex, direction);
        ptab = drill.getPtab();
        // Interpolation (if enabled)
        if(adjustMin) {
            nearest = ptab.getBefore(minIndex);
            // Blends the pages between the previous table entry and minIndex, using the old
            // contents of minIndex as the reference.
            if(nearest != null) interpolate(null, old, minIndex, nearest);
        }
        if(adjustMax) {
            nearest = ptab.getAfter(maxIndex);
            if(nearest != null) {
                // When the next table entry falls on maxIndex itself, the user is told instead of
                // having pages interpolated.
                if(nearest.number == maxIndex)
                    JOptionPane.showMessageDialog(owner.getDialogs().getFrame(), StringResources.getText("countRangeWorker.CountRangeWorker.2")+maxIndex+".");
                else interpolate(null, affected, maxIndex, nearest);
            }
        }
        drill.markChanged();
        owner.getProjectManager().saveSnapshot(true);
        // The event reports the caller's arguments, not the stored range.
        fireEvent(3, fromIndex, toIndex, direction);
        return(true);
    }

    /** Sets whether the lower and upper ends of a count get interpolated. */
    public void setAdjustFlags(boolean moveMin, boolean moveMax) {
        this.adjustMin = moveMin;
        this.adjustMax = moveMax;
    }
    
    public boolean hasSnapshot() {
        // True only when a range is recorded and its column list is not empty.
        if(columns == null) return(false);
        else return(!columns.isEmpty());
    }

    public void applyContinuity(SortedItemList old, SortedItemList located, int pageIndex, int side) {
        Property nearest;
        nearest = null;
        PointSeries ptab;

        if(!hasCorrelatedCells(old, located, pageIndex)) return; //All are at same location.
        ptab = drill.getPtab();
        // side -1 looks back to the previous table entry, and any other value looks ahead.
        if(side == -1) nearest = ptab.getBefore(pageIndex);
        else nearest = ptab.getAfter(pageIndex);
        if(nearest == null) return;
        // When an old list is given and all its performers are flagged on the reference page,
        // nothing is adjusted.
        if(old != null && allBlank(old, nearest.number)) return;

        // If the network handler asks for the prompt, the user must confirm; otherwise the
        // AdjustContinuity setting, true by default, decides.
        if(owner.getNetworkHandler().shouldShowPrompt("Continuity")) { //Ask before adjusting.
            ConfirmBridgeDialog dialog = new ConfirmBridgeDialog(owner, pageIndex, nearest);
            if(!dialog.showDialog()) return;
        }
        else {
            if(!owner.getNetworkHandler().getControlPanelBoolean("AllTools", "AdjustContinuity", true)) return;
        }
        interpolate(old, located, pageIndex, nearest);
    }
    
    /** Changes the length of a range by an offset chosen in a dialog. */
    public void adjustRange(int startIndex, int endIndex, int direction) {
        PropertyList2 columns;
        int deltaTime, maxIndex, minIndex, span;
        PageList entry;
        
        if(startIndex == endIndex) return; //Do not make it empty
        // Only direction 1 is handled; other values leave the drill unchanged.
        if(direction != 1) return;
        TransitionLengthDialog dialog = new TransitionLengthDialog(owner, startIndex, endIndex);
        if(!dialog.showDialog()) return;
        deltaTime = dialog.getSelectedOffset();
        // A zero offset changes nothing.
        if(deltaTime == 0) return;
        minIndex = Math.min(startIndex, endIndex);
        maxIndex = Math.max(startIndex, endIndex);
        span = maxIndex-minIndex;
        if(span == 0) return; //Empty range
        owner.getProjectManager().takeSnapshot(this, StringResources.getText("countRangeWorker.CountRangeWorker.3"));
        columns = new PropertyList2(drill);
        for(int i = minIndex; i <= maxIndex; i++)
            columns.add(drill.pageAt(i));
        // Prepare for propagation
        if(deltaTime <= 0) { //Contract
            // Contraction is capped at the span, so span 4 with offset -6 removes 4 pages, each
            // taken just after minIndex, so the first page stays.
            int transition = Math.min(Math.abs(deltaTime), span);
            for(int i = 0; i < transition; i++) {
                drill.removePage(minIndex+1, i+1 < transition);
            }
            columns = trimColumns(columns, transition);
        }
        else { //Expand
            columns = extendColumns(columns, deltaTime);
            // A refusal from the page limit ends here, before any page is inserted.
            if(columns == null) return;
            // The new blank pages go in at maxIndex, and the loop below fills them from the
            // extended columns.
            insertBlanks(maxIndex, deltaTime);
        }
        // Propagate columns to fill the last table.
        int k = 0;
        // The columns now hold span+deltaTime+1 entries; for min 3 and max 7, delta 2 writes pages
        // 3 to 9 and delta -2 writes pages 3 to 5.
        for(int i = minIndex; i <= maxIndex+deltaTime; i++) {
            entry = columns.elementAt(k++);
            drill.getPages().setElementAt(new PageList(entry), i);
        }
        editor.resetAll();
        drill.markChanged();
        owner.getProjectManager().saveSnapshot(true);
        // The reported start index is shifted by the offset.
        fireEvent(4, startIndex+deltaTime, endIndex, direction);
    }
    
    public boolean canDrill() {
        if(editor.selectedShapes == null) return(false);
        if(editor.selectedShapes.isEmpty()) return(false);

        // A negative direction rules out a preset; when the pattern is empty, the first selected
        // item must exist.
        if(direction < 0) return(false);
        if(!pattern.isEmpty()) return(true);
        Performer selection = editor.selectedShapes.getItem(0);
        if(selection == null) return(false);
        return(true);
    }
    
    /** True when, in every column after the first, all markers carry the same data. */
    public boolean allColumnsMatch(SortedItemList assets) {
        Iterator i;
        Performer columnPerformer, assetPerformer, controlPerformer;
        PageList column;
        PerformerVisuals controlVisuals, visuals;
        
        if(!hasSnapshot()) return(false);
        // A single asset has nothing to disagree with.
        if(assets.size() == 1) return(true);
        // Column 0 is never checked.
        for(int j = 1; j < this.columns.size(); j++) {
            column = this.columns.getPageAt(j);
            controlPerformer = null;
            i = assets.iterator();
            while(i.hasNext()) {
                assetPerformer = (Performer)i.next();
                // The first asset's match in each column is the reference; if it is missing, the
                // check below returns false before its data is read.
                if(controlPerformer == null) controlPerformer = column.findMatch(assetPerformer);
                columnPerformer = column.findMatch(assetPerformer);
                if(columnPerformer == null) return(false);
                controlVisuals = controlPerformer.getData();
                visuals = columnPerformer.getData();
                if(controlVisuals == null) {
                    // When the reference has no data, this marker must have none either.
                    if(visuals == null) continue;
                    else return(false);
                }
                if(!controlVisuals.isSameAs(visuals)) return(false);
            }
        }
        return(true);
    }
    
    /**
     * True when column 1 has data for every asset and every later column has data for none of
     * them.
     */
    public boolean columnsUnlinked(SortedItemList assets) {
        Iterator i;
        Performer columnPerformer, assetPerformer;
        
        if(!hasSnapshot()) return(false);
        // Index 1 is the column after the first.
        PageList first = columns.getPageAt(1);
        if(first == null) return(false);
        i = assets.iterator();
        while(i.hasNext()) {
            assetPerformer = (Performer)i.next();
            columnPerformer = first.findMatch(assetPerformer);
            if(columnPerformer == null) return(false);
            if(columnPerformer.getData() == null) return(false);
        }
        for(int j = 2; j < columns.size(); j++) {
            PageList column = columns.getPageAt(j);
            i = assets.iterator();
            while(i.hasNext()) {
                columnPerformer = column.findMatch((Performer)i.next());
                if(columnPerformer == null) return(false);
                if(columnPerformer.getData() != null) return(false);
            }
        }
        return(true);
    }
    
    /**
     * Returns one entry per column after the first: a copy of the asset's data, or null where it
     * has none. Four columns give three entries, such as data, null, null.
     */
    public Vector collectValues(Performer asset) {
        Performer performer;
        Vector results;
        boolean dataClear;
        
        if(asset == null) return(null);
        if(!hasSnapshot()) return(null);
        dataClear = false;
        results = new Vector();
        for(int j = 1; j < columns.size(); j++) {
            PageList column = columns.getPageAt(j);
            performer = column.findMatch(asset);
            // A column without the asset makes the whole result null.
            if(performer == null) return(null);
            if(performer.hasData()) {
                dataClear = true;
                results.add(performer.copyData());
            }
            else results.add(null);
        }
        // When no column had data, null is returned instead of a list of nulls.
        if(!dataClear) return(null);
        return(results);
    }
    
    public Preset buildResult() {
        String name;
        
        SortedItemList assets = owner.getAssetLibrary().getRanges();
        if(assets == null) return(null);
        if(assets.isEmpty()) return(null);
        if(!allColumnsMatch(assets)) return(null);
        if(columnsUnlinked(assets)) return(null);
        // Values come from the first asset only; allColumnsMatch has already required the other
        // assets to carry the same data.
        Vector values = collectValues(assets.getItem(0));
        if(values == null) return(null);
        name = StringResources.getText("countRangeWorker.CountRangeWorker.4")+rangeLabel();
        return(pattern.newPresetWithValues(name, values));
    }
    
    /** Returns range as text. First page of the count is index zero! */
    public String rangeText() {
        // For min 3 and max 7 this gives "3-7"; after reset it gives "-1--1".
        return(minIndex+"-"+maxIndex);
    }
    /** Returns range as text. First page of the count is nr 1. */
    public String rangeLabel() {
        // For min 3 and max 7 this gives "4-7".
        return((minIndex+1)+"-"+maxIndex);
    }
    /** Returns the lowest index. */
    public int getMinIndex() {
        // Gives -1 when no range is recorded.
        return(minIndex);
    }
    
    public void addListener(EditListener what) {
        // A listener added twice receives every event twice.
        listeners.add(what);
    }
    public void removeListener(EditListener what) {
        // Removes only the first occurrence of the listener.
        listeners.remove(what);
    }
}
