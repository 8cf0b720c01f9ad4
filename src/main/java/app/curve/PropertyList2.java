package app.curve;

import app.axis.GridView;
import app.format.Point2;
import app.realview.CameraState;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds PageList elements only; every read and write casts to PageList.
 */
public class PropertyList2 extends Vector<PageList> {
    private Drill drill;
    
    public PropertyList2(Drill drill) {
        super();
        this.drill = drill;
    }
    public PropertyList2 duplicate() {
        PropertyList2 dupe = new PropertyList2(drill);
 		for (Iterator i = iterator(); i.hasNext(); ) {
            PageList pl = (PageList) i.next();
            dupe.add(new PageList(drill, pl));
        }
 		return dupe;
    }
    
    /**
     * Marks each page list whose annotations differ from the preceding one's
     * (or, for the first one, that has annotations) to be kept when saving.
     */
    void dropUnsavedProps() {
        // Clearing the keep flag on repeated pages lets a save skip annotations identical to the
        // previous page; replaceFilteredProps restores them after loading.
        System.out.println("Scanning for props that can be filtered during save.");
        if (size() == 0)
            return;
        PageList previous = null;
        for (Iterator i = iterator(); i.hasNext(); ) {
            PageList propList = (PageList) i.next();
            if (previous == null)
                propList.setKeepEmpty(propList.annotations != null);
            else
                propList.setKeepEmpty(!previous.hasSameAnnotations(propList));
            previous = propList;
        }
    }

    boolean replaceFilteredProps() {
        System.out.println("Replacing props that were filtered during save.");
        boolean anythingChanged = false;
        PageList previous = null;
        for (Iterator i = iterator(); i.hasNext(); ) {
            PageList propList = (PageList) i.next();
            // A page that lost its annotations copies them from the page before. Pages are visited
            // in order, so a run of empty pages is filled one after another.
            if (previous != null && propList.annotations == null && previous.annotations != null) {
                propList.annotations = new PropertyList(drill, previous.annotations);
                anythingChanged = true;
            }
            previous = propList;
        }
        return anythingChanged;
    }
    // file i/o
    
    void writeAllWithFlag(DataOutputStream out, boolean verbose) throws IOException {
        for (Iterator i = this.iterator(); i.hasNext(); ) {
        	PageList pl = (PageList) i.next();
            pl.writeFull(out, verbose);
        }
    }
    
    void writeAllSimple(DataOutputStream out) throws IOException {
        for (Iterator i = this.iterator(); i.hasNext(); ) {
            PageList pl = (PageList) i.next();
            pl.writeBasic(out);
        }
    }
    void writeAllExtended(DataOutputStream out) throws IOException {
        for (Iterator i = this.iterator(); i.hasNext(); ) {
            PageList pl = (PageList) i.next();
            pl.writeLegacy(out);
        }
    }

    void writeAll(DataOutputStream out) throws IOException {
        for (Iterator i = this.iterator(); i.hasNext(); ) {
            PageList pl = (PageList) i.next();
            pl.writeSimple(out);
        }
    }
    
    void readProperty(DataInputStream in) throws IOException {
        PageList propertyList = new PageList(drill, in);
        // entries past the count restriction limit are read but dropped
        if(drill.getSettings().getBoolean("COUNT_RESTRICTION")) {
        	// The comparison happens before adding, so up to limit+1 pages are kept. The stream
        	// has already been read, so later records stay aligned.
        	if(this.size()>drill.getSettings().getInt("COUNT_RESTRICTION_LIMIT")) {
        		return;
        	} else  {
        		this.addElement(propertyList);
        	}
        } else {
        	this.addElement(propertyList);
		}
    }
    
    public PageList getPageAt(int index) {
    	// The non-short-circuit | is harmless here, since both sides are plain comparisons.
    	return (index < 0 | index >= this.size()) ? null : this.elementAt(index);
    }
    
    void replaceAt(PageList propertyList, int index) {
    	if (0 <= index && index < this.size()) {
    		this.setElementAt(propertyList, index);
    		drill.firePageChanged(index);
    	}
    }
    
    /**
     * Reads annotations and attaches them to the last page list.
     * @param in
     * @param readVersion version of the file being read
     * @throws IOException
     */
    void readValueInto(DataInputStream in, int readVersion) throws IOException {
        PropertyList propertyList = new PropertyList(drill, in, readVersion);
        if(drill.getSettings().getBoolean("COUNT_RESTRICTION")) {
        	// The same size test as readProperty. Once pages are dropped, these annotations are
        	// discarded too, not attached to the last kept page.
        	if(this.size()>drill.getSettings().getInt("COUNT_RESTRICTION_LIMIT")) {
        		return;
        	} else  {
        		((PageList)lastElement()).annotations = propertyList;
        	}
        } else {
        	((PageList)lastElement()).annotations = propertyList;
        }
    }
    
    /** Reads annotations into the last page list. */
    void readLastEntry(DataInputStream in) throws IOException {
        // These readLast methods need at least one page; lastElement throws on an empty list.
        PageList pl = lastElement();
        pl.readAnnotations(in);
    }
    /** Reads page items into the last page list. */
    void readLastSimple(DataInputStream in) throws IOException {
        PageList pl = lastElement();
        pl.readPageItems(in);
    }

    /** Reads camera state into the last page list. */
    void readLastColor(DataInputStream in) throws IOException {
        PageList pl = lastElement();
        pl.setOverlay(new CameraState(in));
    }
    /** Reads a selection list and attaches it to the last page list if not empty. */
    void readLastNotes(DataInputStream in) throws IOException {
        SelectionList notes = new SelectionList(in);
        // entries past the count restriction limit are read but dropped
        if(drill.getSettings().getBoolean("COUNT_RESTRICTION")) {
        	if(this.size()<=drill.getSettings().getInt("COUNT_RESTRICTION_LIMIT")) {
        		PageList pl = (PageList) lastElement();
                // Orphans are removed before the empty check, so a selection that loses all its
                // entries is not attached.
                notes.removeOrphans(pl);
                if (!notes.isEmpty())
                    pl.selection = notes;
        	}
        } else {
        	PageList pl = (PageList) lastElement();
            notes.removeOrphans(pl);
            if (!notes.isEmpty())
                pl.selection = notes;
		}
    }
    /**
     * Returns the screen point halfway between two performers, or a copy of the
     * first performer's screen point if the second is null.
     */
    private Point midpointScreen(GridView gridView, Performer p1, Performer p2) {
        if (p2 == null)
            return new Point(p1.getScreenPoint(gridView));
        Point sp1 = p1.getScreenPoint(gridView);
        Point sp2 = p2.getScreenPoint(gridView);
        // Integer division rounds toward zero: (3,5) and (4,8) give (3,6).
        return new Point((sp1.x + sp2.x) / 2, (sp1.y + sp2.y) / 2);
    }
    private Point2 midpointModel(Performer p1, Performer p2) {
        if (p2 == null)
            return new Point2(p1.position);
        Point2 sp1 = p1.position;
        Point2 sp2 = p2.position;
        return new Point2((sp1.x + sp2.x) / 2.0F, (sp1.y + sp2.y) / 2.0F);
    }
    
    /** Calls layoutRange for all pages. */
    public void layoutAll(GridView grid) {
        // Set to 1 here and raised to 2 by layoutRange for any performer with nonzero bits.
        drill.pageCountCache = 1;
        if (size() > 0)
            layoutRange(grid, 0, size()-1);
    }
    /**
     * Sets the path points and selection flags of every performer on the
     * pages from startIndex to endIndex, according to its bits and to whether
     * it moves to the next page.
     */
    public void layoutRange(GridView gridView, int startIndex, int endIndex) {
        Point2 position; // position of the current performer
        PageList middleList; // current page list (i)
        PageList rightList; // next page list (i+1)
        Performer p; // current performer
        Performer pMatch; // matching performer on the next page
        int selectFlag; // bits of the current performer
        boolean lineExists;

        int swap;
        drill.pageCountCache = 1;
        if (startIndex > endIndex) {
            // handle possibility that endpoints are backwards
            swap = startIndex;
            startIndex = endIndex;
            endIndex = swap;
        }

        for (int pageIndex = startIndex; pageIndex <= endIndex; pageIndex++) {
            middleList = getPageAt(pageIndex);
            // The next page is null on the last page, so pMatch stays null and lineExists stays
            // true.
            rightList = getPageAt(pageIndex+1);
            if (middleList == null)
                continue;
            for (int performerIndex = 0; performerIndex < middleList.size(); performerIndex++) {
                p = middleList.getItem(performerIndex);
                position = p.position;
                selectFlag = p.getBits();
                
                pMatch = null;
                if (rightList != null) {
                    pMatch = rightList.findMatch(p);
                    if (pMatch != null) {
                        pMatch.updateScreenPoint(gridView);
                    }
                }
                lineExists = true;
                if (pMatch != null)
                    lineExists = !position.isEqualTo(pMatch.position);
                
                // Bit value 2 selects on odd pages; value 6 selects on pages 2 and 3 of every
                // group of four (mod) when there is no movement, or draws a path point on odd
                // pages when there is.
                boolean odd = (pageIndex % 2 == 1); // true if odd, zero indexed
                boolean mod = (pageIndex % 4) > 1; // false if first or second in a group of four, zero indexed

                // Bits 0 clear all layout data; this also skips setting pageCountCache.
                if (selectFlag == 0) {
                    // clear layout data
                    p.primaryPoint = null; p.secondaryPoint = null;
                    p.selectedPrimary = false; p.selectedSecondary = false;
                    p.primaryPos = null; p.secondaryPos = null;
                    continue;
                }
                if (lineExists)
                {
                    drill.pageCountCache = 2;
                    // A value of 4 puts the secondary point at the midpoint of the move. It is
                    // left unchanged if there is no match, although lineExists is true then.
                    if (selectFlag == 4) {
                        if (p != null && pMatch != null) {
                            p.primaryPoint = null;
                            p.secondaryPoint = midpointScreen(gridView, p, pMatch);
                            p.primaryPos = null;
                            p.secondaryPos = midpointModel(p, pMatch);
                        }
                    }
                    else if (selectFlag == 6) {
                        if (odd && pMatch != null) {
                            p.primaryPoint = pMatch.getScreenPoint(gridView);
                            p.secondaryPoint = null;
                            p.primaryPos = pMatch.position;
                            p.secondaryPos = null;
                        } else {
                            p.primaryPoint = null;
                            p.secondaryPoint = null;
                            p.primaryPos = null;
                            p.secondaryPos = null;
                        }
                    }
                    else {
                        // all others
                        p.primaryPoint = null;
                        p.secondaryPoint = null;
                        p.primaryPos = null;
                        p.secondaryPos = null;
                    }
                    
                    p.selectedPrimary = false; p.selectedSecondary = false;
                }
                else
                {
                    // selection only
                    drill.pageCountCache = 2;
                    // The selection flags are only set to true here, never reset, except that
                    // value 4 clears selectedPrimary, so earlier values can remain.
                    if (selectFlag == 2) {
                        if (odd) {
                            p.selectedPrimary = true; p.selectedSecondary = true;
                        }
                    }
                    if (selectFlag == 4) {
                        p.selectedPrimary = false; p.selectedSecondary = true;
                    }
                    if (selectFlag == 6) {
                        if (mod) {
                            p.selectedPrimary = true; p.selectedSecondary = true;
                        }
                    }
                    
                    p.primaryPoint = null; p.secondaryPoint = null;
                    p.primaryPos = null; p.secondaryPos = null;
                }
            }
        }
    }
    public void layoutPoints(SortedItemList performerList, GridView gridView, int startIndex, int endIndex) {
		int start = Math.min(startIndex, endIndex);
		int finish = Math.max(startIndex, endIndex);

		// iterate over all performers
		for (Iterator i = performerList.iterator(); i.hasNext();) {
			Performer iPerformer = (Performer) i.next();
			short psid = iPerformer.getId();
			Performer last = null;
			
			for (int pageIndex = start; pageIndex <= finish; pageIndex++) {
				PageList page = getPageAt(pageIndex);
				// A missing page or missing visuals ends the whole method, not just the current
				// performer.
				if (page==null)
					return;
				
				Performer pPerformer = page.binarySearchByKey(psid);
				// A performer absent from a page is skipped on that page.
				if (pPerformer == null)
					continue;
				PerformerVisuals altData = pPerformer.getAltData();
				if (altData==null)
					return;
				
				if (altData.getFaceStyle() == 2) {
					double newFaceRad = altData.getFaceAngle();
					pPerformer.setTiltFromRadians(newFaceRad, gridView);
				} else {
					if (last != null) {
						// The tilt is taken from the direction of travel since the previous page:
						// PI - angle - PI/2, which simplifies to PI/2 - angle. The first page in
						// the range gets 0.
						double newFaceRad = (float) Math.PI - last.position.angleTo(pPerformer.position) - (float) (Math.PI / 2.0);
						pPerformer.setTiltFromRadians(newFaceRad, gridView);
					} else
						pPerformer.setTiltFromRadians(0.0, gridView);
				}
				
				last = pPerformer;
			}
		}
    }
}
