package app.curve;

import java.util.Iterator;

/**
 * Converts tilt and bit values of performers in version 6 projects into
 * performer visuals (face style, face angle and walk pace).
 */
public class Layout {

    Drill   drill;

    public Layout(Drill drill) {
        this.drill = drill;
    }

    /**
     * Return true if any performer on any page has a nonzero tilt.
     */
    private boolean hasAudio() {
        Iterator it = drill.getPages().iterator();
        while (it.hasNext()) {
            PageList list = (PageList)it.next();
            Iterator at = list.iterator();
            while (at.hasNext()) {
                Performer p = (Performer)at.next();
                if (p.getTilt() != 0) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Return true if all pages for this performer between from and to
     * indexes have equal tilt values.
     */
    private boolean sameValueInRange(Performer p, int from, int to) {
        // MAX_VALUE means no tilt seen yet. Pages where the performer is absent are skipped: tilts
        // 3, absent, 3 pass; 3, 4 fail.
        int test = Integer.MAX_VALUE;
        boolean passed = true;
        for (int i = from; i <= to; i ++) {
            PageList list = drill.pageAt(i);
            Performer pf =  list.binarySearchByKey(p.getId());
            if (pf != null) {
                int val = pf.getTilt();
                if (test != Integer.MAX_VALUE && val != test) {
                    passed = false;
                }
                test = val;
            }
        }
        return passed;
    }
    /**
     * Set same facing direction for performers that have equal facing
     * direction values on all pages between from and to indexes.
     */
    private void applyRange(int from, int to) {
        // Uses the page after from unless that passes to. From 4, to 9 reads page 5 and checks 5
        // to 9. From 4, to 4 reads page 4.
        int use = Math.min(from + 1, to);
        PageList list = drill.pageAt(use);
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Performer p = (Performer)it.next();
            // Each performer has visuals of its own, so the last mode and angle start afresh.
            int lastMode = Integer.MAX_VALUE;
            float lastValue = Float.MAX_VALUE;
            PerformerVisuals vis = p.copyData();
            if (!sameValueInRange(p, use, to)) {
                if (lastMode != 1) {
                    vis.setFaceStyle(1);
                    lastMode = 1;
                }
            }
            else {
                float val = p.getTiltRadians();
                if (lastMode != 2
                    || lastValue != val) {
                    vis.setFaceStyle(2);
                    vis.setFaceAngle(val);
                    lastMode = 2;
                    lastValue = val;
                }
            }
            // Only changed visuals are written back.
            if (vis.isDirty()) {
                p.replaceData(vis);
            }
        } // for each performer
    }
    /**
     * Apply face settings for each range between consecutive property slot numbers.
     */
    private void applyTimes() {
        PointSeries ptab = drill.getPtab();
        // Ranges run between consecutive slot numbers, starting at 0: slots 3 and 7 give ranges 0
        // to 3 and 3 to 7.
        int last = 0;
        for (Iterator it = ptab.iterator(); it.hasNext(); ) {
            Property slot = (Property)it.next();
            int cur = slot.number;
            applyRange(last, cur);
            last = cur;
        }
    }
    /**
     * Return true if any performer on any page has nonzero bits.
     */
    private boolean hasTiming() {
        Iterator it = drill.getPages().iterator();
        while (it.hasNext()) {
            PageList list = (PageList)it.next();
            Iterator at = list.iterator();
            while (at.hasNext()) {
                Performer p = (Performer)at.next();
                if (p.getBits() != 0) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Set walk pace from the performer bits on each page:
     * 0 and 2 give pace 1 (2 keeps a preceding 4 or 6),
     * 4 gives pace 2, 6 gives pace 3.
     * The pace is only set when the value changes.
     */
    private void applyLinks() {
        // Only performers present on the first page are converted. Each is looked up by id on
        // every page.
        PageList list = drill.pageAt(0);

        //--- for each performer on the first page
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Performer p = (Performer)it.next();
            // -1 forces a pace on the first page where the performer appears.
            int prior = -1;
            for (int i = 0; i < drill.pageCount(); i ++) {
                PageList page = drill.pageAt(i);
                Performer pf =  page.binarySearchByKey(p.getId());
                if (pf != null) {
                    PerformerVisuals vis = pf.copyData();
                    int cur = pf.getBits();
                    // Bits 4, 2, 0, 6, 2 become 4, 4, 2, 6, 6 and set paces 2, none, 1, 3, none.
                    if (cur == 0) {
                        cur = 2;
                    }
                    else if (cur == 2) { // use last value
                        if (prior == 6) {
                            cur = 6;
                        }
                        else if (prior == 4) {
                            cur = 4;
                        }
                    }
                    // Other bit values set no pace but still become prior.
                    if (cur != prior) {
                        if (cur == 6) {
                            vis.setWalkPace(3);
                        }
                        else if (cur == 4) {
                            vis.setWalkPace(2);
                        }
                        else if (cur == 2) {
                            vis.setWalkPace(1);
                        }
                        if (vis.isDirty()) {
                            pf.replaceData(vis);
                        }
                        prior = cur;
                    }
                }
            }
        }
    }
    /**
     * Updates performer visuals of version 6 projects.
     */
    public void apply() {
        // Tilt triggers the face conversion and bits trigger the pace conversion, each only when
        // some performer has a nonzero value.
        if (drill.getMajorVersion() != 6) {
            return;
        }
        if (hasAudio()) {
            applyTimes();
        }
        if (hasTiming()) {
            applyLinks();
        }
    }
}
