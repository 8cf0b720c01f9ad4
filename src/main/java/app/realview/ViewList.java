package app.realview;

import app.curve.PerformerVisuals;
import app.format.Point2;

import java.util.Iterator;
import java.util.Vector;

/** List of performers, optionally sorted by id. */

public class ViewList
		extends Vector {
	RealViewApp app;
	/** State of list for searching. */
	private boolean sorted = false;
	
	public ViewList(RealViewApp app) {
		
		this.app = app;
	}
	
	/** Adds preloaded figure. */
	
	public Performer addView(Performer performer) {
		// Any append can break id order, so the next findView searches linearly until sort() runs
		// again.
		sorted = false;
		addElement(performer);
		return performer;
	}
	
	public Performer createView
			(int id,
					PerformerVisuals profile,
					Point2 displayPosition,
					boolean animatesCreateCamera,
					boolean isImported) {
		Performer performer;
		
		performer = new Performer
				(app,
						id,
						profile,
						displayPosition, animatesCreateCamera, isImported);
		app.addPerformer(performer, isImported);
		return addView(performer);
	}
	
	public Performer removeView(int id, boolean animates, boolean bulk) {
		Performer performer = findView(id);
		
		if (performer==null) {
			return null;
		}
		
		// When animates is false the performer leaves the list but the app is not told.
		this.removeElement(performer);
		if (animates==true) {
			this.app.removePerformer(performer, true, bulk);
		}
		return performer;
	}
	
	/** Returns the figure at index i. */
	
	private Performer getViewAt(int i) {
		// Out-of-range indexes return null; the bitwise | still evaluates both tests.
		if (i<0|i>=this.size()) {
			return null;
		}
		return (Performer) this.elementAt(i);
	}
	
	public void clearViews(boolean animates, boolean bulk) {
		// The elements are removed from this list before the copy is walked, so removals the app
		// makes during the loop do not disturb the iteration.
		ViewList clone = (ViewList) this.clone();
		this.removeAllElements();
		for (Iterator i = clone.iterator(); i.hasNext(); ) {
			Performer performer = (Performer) i.next();
			if (animates==true) {
				this.app.
						removePerformer(performer, true, bulk);
			} else {
				performer.moveOffscreen(bulk);
			}
		}
		
		clone.removeAllElements();
		sorted = false;
	}
	
	/** Sorts performers by id with quicksort. */
	
	private void quickSort(int start, int end) {
		Performer assignment;
		int i = start;
		int k = end;
		
		if (start>=end) {
			return;
		}
		// The middle element is the pivot; (start+end)>>1 with 0 and 9 gives index 4.
		int pivot = getViewAt((start+end) >> 1).getId();
		
		do {
			// Move the walls in
			while (getViewAt(i).getId()<pivot) {
				i++;
			}
			while (getViewAt(k).getId()>pivot) {
				k--;
			}
			// Swap values if unsorted
			if (i<=k) {
				assignment = getViewAt(i);
				setElementAt(getViewAt(k), i);
				setElementAt(assignment, k);
				i++;
				k--;
			}
		} while (i<=k);
		
		// Recursively sort halves
		if (start<k) {
			// Recursion depth grows with unbalanced splits, for example when many ids are equal.
			quickSort(start, k);
		}
		if (i<end) {
			quickSort(i, end);
		}
	}
	
	/** Quicksort on Vector of Performers. */
	
	public void sort() {
		// sorted is set even on an empty list, where quickSort(0,-1) returns at once.
		if (sorted==false) {
			quickSort(0, size()-1);
		}
		sorted = true;
	}
	
	/** Finds a performer by id with a linear search. */
	
	private Performer findViewLinear(int id) {
		// Walks a copy so the search does not fail when the list changes during the loop.
		for (Performer performer : (Vector<Performer>)this.clone()) {
			if (performer.getId()
					==id) {
				return performer;
			}
		}
		return null;
	}
	
	/**
	 * Finds a performer by id. Uses a binary search when the list is sorted, otherwise a linear
	 * search.
	 */
	
	public Performer findView(int id) {
		// The binary search is correct only after sort() with no append since; duplicate ids
		// return whichever match is met first.
		if (sorted==false) {
			return findViewLinear(id);
		}
		
		int t, k, i;
		boolean found = false;
		
		k = size()-1;
		i = 0;
		t = (k+i) >> 1;
		
		while ((found==false)&&(k>=i)) {
			Performer test = getViewAt(t);
			if (id==test.getId()) {
				found = true;
			} else {
				if (id<test.getId()) {
					k = t-1;
				} else {
					i = t+1;
				}
			}
			// After a match i and k are unchanged, so t is recomputed to the same index and still
			// points at the match.
			t = (k+i) >> 1;
		}
		if (found==true) {
			return getViewAt(t);
		}
		return null;
	}
	
	/** Sets visibility for all performers in this list to a specified value. */
	
	public void setAllVisible(boolean setVisible) {
		for (Performer v : (Iterable<Performer>)this) {
			v.playIdle
					(setVisible);
		}
	}
	
	/** De/activates all performers. */
	
	public void setAllEnabled(boolean isEnabled) {
		for (Performer v : (Iterable<Performer>)this) {
			v.setEnabled(isEnabled);
		}
	}
	
	/** Sets culling mode for all performers in list to a specified value. */
	
	public void setAllLoaded(boolean isEnabled) {
		for (Performer v : (Iterable<Performer>)this) {
			v.registerPerformer
					(isEnabled);
		}
	}
	
	public void setAllDetailed(boolean useDensity) {
		for (Performer v : (Iterable<Performer>)this) {
			v.updateLod
					(useDensity);
		}
	}
	
	/** Returns count of LOD use totals. */
	
	public String getLodSummary() {
		int[] tests = new int[3];
		
		for (Performer v : (Iterable<Performer>)this) {
			// Assumes getLod() returns 0, 1 or 2; any other value throws.
			tests[v.getLod()]++;
		}
		
		return
				"LOD "+"low="+tests[0]+
						" med="+tests[1]+
						" high:"+tests[2];
	}
}
