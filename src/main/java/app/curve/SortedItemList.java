/*
 * Keeps Performer items in a Vector and finds them either by their short id key or by their shape
 * rank key. It uses binary search when the list is known to be sorted for that key and a linear
 * scan otherwise. The sortState field records which order the elements are in: each sort method
 * sets it, addItem and insertItem clear it, and the binary searches call the matching ensure
 * method, which sorts in place only when that state is missing. Because a lookup can reorder the
 * list, an index stays valid only until the next search or sort. Other methods set or test flags
 * on all items or on items matched by key in another list, merge lists, and find items near a
 * point.
 */
package app.curve;

import app.axis.GridView;
import app.format.Point2;
import java.util.Vector;

public class SortedItemList extends Vector<Performer> {

	// plain vector-list with access methods using binary search
	//
	// modes: search by key or shape rank (id)
	//

	static final int KIND_NONE = 0;
	/**
	 * These values double as sortState values: 1 after a key sort, 2 after an ascending shape-rank
	 * sort, 3 after sortByNumber, and 4 after the other two text sorts. KIND_NONE, KIND_ONE and
	 * KIND_TWO also pick the describeItem layout, and setAllKind1/2/3 store them as item kinds.
	 */
	static final int KIND_ONE = 1;
	static final int KIND_TWO = 2;
	static final int KIND_THREE = 3;

	static final int KIND_FOUR = 4;
	static final int KIND_FIVE = 5;

	/**
	 * MODE_ALL has the same value as KIND_ONE, so isModeAll is true exactly when ensureSortedByKey
	 * has left the list sorted by key.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_ALL = 1;

	/**
	 * Any addItem or insertItem resets this to 0, so the next ensure call sorts again. removeItem
	 * leaves it alone, because removing an element keeps the remaining order.
	 */
	int sortState = 0;
	/**
	 * When false, every ensure and sort method returns false without reordering, and the binary
	 * searches fall back to linear scans.
	 */
	boolean sortEnabled = true;

	/**
	 * Set by each search: the hit index, size() after a failed linear scan, or -1 after a binary
	 * search on an empty list. previousOf and nextOf read it right after calling
	 * binarySearchByKey.
	 */
	private int cursor = -1;	// index

	public SortedItemList() {
	}

	/**
	 * Copies each element with Performer's copy constructor, so the two lists share no items; the
	 * new list starts with no known order.
	 */
	@SuppressWarnings("unchecked")
	public SortedItemList(SortedItemList copyFrom) {
		int count = copyFrom.size();
		for (int i = 0; i < count; i++) {
			Performer p = copyFrom.getItem(i);
			addItem(new Performer(p));
		}
	}

	/**
	 * A null argument is ignored and returned as is. Appending can break the order, so sortState
	 * is cleared.
	 */
	@SuppressWarnings("unchecked")
	public Performer addItem(Performer newItem) {
		if (newItem != null) {
			sortState = MODE_NONE;
			addElement(newItem);
		}
		return newItem;
	}

	/**
	 * The position follows Vector.insertElementAt, which throws ArrayIndexOutOfBoundsException
	 * when it lies outside 0..size().
	 */
	@SuppressWarnings("unchecked")
	public Performer insertItem(Performer newItem, int position) {
		if (newItem != null) {
			sortState = MODE_NONE;
			insertElementAt(newItem, position);
		}
		return newItem;
	}

	public boolean removeItem(Performer delItem) {
		return removeElement(delItem);
	}

	public boolean removeInvalid() {
		boolean deletedSome = false;
		int count = size();
		// Walks backwards so that removing an item does not shift the items still to be visited;
		// items with the show-cross flag set are the ones removed.
		for (int i = count - 1; i >= 0; i--) {
			Performer p = getItem(i);
			if (p.isShowCross()) {
				removeItem(p);
				deletedSome = true;
			}
		}
		return deletedSome;
	}

	@SuppressWarnings("unchecked")
	public void setAllEnabled(boolean onOff) {
		for (Performer item : (Iterable<Performer>) this)
			item.setVisible(onOff);
	}

	@SuppressWarnings("unchecked")
	public void setAllVisible(boolean onOff) {
		for (Performer item : (Iterable<Performer>) this)
			item.setHidden(onOff);
	}

	@SuppressWarnings("unchecked")
	public void setAllMarked(boolean onOff) {
		for (Performer item : (Iterable<Performer>) this)
			item.setMarked(onOff);
	}

	/**
	 * Each item of another is looked up here by key through findMatch; that binary search may sort
	 * this list by key. Matches get the hidden flag, and items with no match are ignored.
	 */
	@SuppressWarnings("unchecked")
	public void markMatching(SortedItemList another) {
		int count = another.size();
		for (int i = 0; i < count; i++) {
			Performer itemAnother = another.getItem(i);
			Performer itemMy = findMatch(itemAnother);
			if (itemMy != null)
				itemMy.setHidden(true);
		}
	}

	/**
	 * Same matching as markMatching, but sets the marked flag on each match.
	 */
	@SuppressWarnings("unchecked")
	public void flagMatching(SortedItemList another) {
		int count = another.size();
		for (int i = 0; i < count; i++) {
			Performer itemAnother = another.getItem(i);
			Performer itemMy = findMatch(itemAnother);
			if (itemMy != null)
				itemMy.setMarked(true);
		}
	}

	/**
	 * Tests the hidden flag; an empty list gives false.
	 */
	@SuppressWarnings("unchecked")
	public boolean anyHit() {
		for (Performer p : (Iterable<Performer>) this) {
			if (p.isHidden())
				return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public boolean anyValid() {
		for (Performer item : (Iterable<Performer>) this)
			if (item.isMarked())
				return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	public void activateAll() {
		for (Performer p : (Iterable<Performer>) this)
			p.setShowCross(true);
	}

	/**
	 * A null list is a no-op; otherwise each key match here gets its show-cross flag set.
	 */
	@SuppressWarnings("unchecked")
	public void activateMatching(SortedItemList another) {
		if (another == null)
			return;
		int count = another.size();
		for (int i = 0; i < count; i++) {
			Performer itemAnother = another.getItem(i);
			Performer itemMy = findMatch(itemAnother);
			if (itemMy != null)
				itemMy.setShowCross(true);
		}
	}

	public void deactivateAll() {
		int count = size();
		for (int i = 0; i < count; i++) {
			Performer itemMy = getItem(i);
			itemMy.setShowCross(false);
		}
	}

	/**
	 * An index outside 0..size()-1 gives null instead of an exception, and most callers
	 * dereference the result, so they must stay in range.
	 */
	public Performer getItem(int index) {
		Performer p = null;
		if ((index >= 0) && (index < size()))
			p = elementAt(index);
		return p;
	}

	/**
	 * True when each item of another has a key match here at an equal position; extra items in
	 * this list do not matter.
	 */
	public boolean containsAll(SortedItemList another) {
		return matchesAll(another, false);
	}

	// full=false: only the positions are compared
	//
	public boolean matchesAll(SortedItemList another, boolean full) {
		// Stops at the first mismatch, and an empty other list gives true. Each lookup goes
		// through binarySearchByKey, so this list may be sorted by key as a side effect.
		boolean ok = true;
		Performer p1, p2;

		int count2 = another.size();
		for (int i = 0; i < count2; i++) {
			p2 = another.getItem(i);
			p1 = binarySearchByKey(p2.getId());
			if (p1 == null) {
				ok = false;
				break;
			}
			if (!p1.position.isEqualTo(p2.position)) {
				ok = false;
				break;
			}
			if (full) {
				if (p1.getBits() != p2.getBits()) {
					ok = false;
					break;
				}
				if (p1.getTilt() != p2.getTilt()) {
					ok = false;
					break;
				}
				if (p1.colorIndex != p2.colorIndex) {
					ok = false;
					break;
				}
				if (p1.symbol != p2.symbol) {
					ok = false;
					break;
				}
				if (p1.isShowDiamond() != p2.isShowDiamond()) {
					ok = false;
					break;
				}
			}
		}
		return ok;
	}

	/**
	 * Returns the first item in the current list order whose isNear accepts pt, so the result can
	 * change after a sort.
	 */
	@SuppressWarnings("unchecked")
	public Performer findFirst(Point2 pt) {
		for (Performer p : (Iterable<Performer>) this)
			if (p.isNear(pt))
				return p;
		return null;
	}

	/**
	 * Skips any item with mover's id, including mover itself, keeps only items within minDelta,
	 * and picks the smallest distance. A tie keeps the earlier item, and null comes back when
	 * nothing qualifies.
	 */
	public Performer findNearest(Performer mover, float minDelta) {
		Performer nextItem = null;
		float dist = Float.MAX_VALUE;
		int count = size();
		for (int i = 0; i < count; i++) {
			Performer p = getItem(i);
			if (p.sameIdAs(mover))
				continue;
			if (p.isNearWithin(mover.position, minDelta)) {
				float dist2 = p.position.distance(mover.position);
				if (dist2 < dist) {
					dist = dist2;
					nextItem = p;
				}
			}
		}
		return nextItem;
	}

	// linear search
	public Performer findNearestTo(Point2 pt) {
		// A null point or an empty list gives null; every item is considered, with no distance
		// limit.
		if (pt == null)
			return null;
		int count = size();
		float dist = Float.MAX_VALUE;
		Performer nextItem = null;
		for (int i = 0; i < count; i++) {
			Performer p = getItem(i);
			float dist2 = p.position.distance(pt);

			if (dist2 < dist) {
				dist = dist2;
				nextItem = p;
			}
		}

		return nextItem;
	}

	//
	// achtung nach subtraction kann die liste unsortiert sein !!
	//

	@SuppressWarnings("unchecked")
	public SortedItemList subtractItems(SortedItemList another) {
		// Items of another with the show-cross flag set are skipped. A key already present here
		// gets merged through mergeFrom(..., false); otherwise a copy is appended here and the
		// same object is added to diff, so diff holds only the new items.
		SortedItemList diff = new SortedItemList();

		for (Performer pSrc : (Iterable<Performer>) another) {
			if (pSrc.isShowCross())
				continue;
			Performer pMy = binarySearchByKey(pSrc.getId());
			if (pMy != null) {
				pMy.mergeFrom(pSrc, false);
			} else {
				pMy = new Performer(pSrc);
				addElement(pMy);
				// Clearing the state inside the loop makes the next binarySearchByKey sort again.
				// If another holds the same key twice, the second occurrence then finds and merges
				// into the copy just added.
				sortState = MODE_NONE;
				diff.add(pMy);
			}
		}
		resetState();

		return diff;
	}

	@SuppressWarnings("unchecked")
	public void updateFrom(SortedItemList another) {
		// Copies data only into items found by key; unmatched items of another are ignored and
		// nothing is added.
		for (Performer olatines : (Iterable<Performer>) another) {
			Performer mylatines = binarySearchByKey(olatines.getId());
			if (mylatines != null)
				mylatines.copyDataFrom(olatines);
		}
	}

	public Performer previousOf(Performer pCurrent) {
		if (pCurrent == null)
			return null;
		Performer pFound = binarySearchByKey(pCurrent.getId());
		// binarySearchByKey leaves cursor on the hit, so this returns the key predecessor. For the
		// first item, getItem(-1) gives null. With sorting disabled, the linear fallback sets
		// cursor and the neighbour is in list order.
		if (pFound != null)
			return ((cursor < 0) ? null : getItem(cursor - 1));
		return null;
	}

	public Performer nextOf(Performer pFocused) {
		if (pFocused == null)
			return null;
		Performer pFound = binarySearchByKey(pFocused.getId());
		// Null when the found item is the last one.
		if (pFound != null)
			return ((cursor + 1) > size() - 1) ? null : getItem(cursor + 1);
		return null;
	}

	public Performer findMatch(Performer latines) {
		if (latines == null)
			return null;
		return binarySearchByKey(latines.getId());
	}

	public boolean isModeAll() {
		if (sortState == MODE_ALL)
			return true;
		return false;
	}

	/**
	 * True only after an ascending shape-rank sort, because the descending sort stores 0.
	 */
	public boolean isModeSorted() {
		if (sortState == KIND_TWO)
			return true;
		return false;
	}

	public void resetState() {
		sortState = MODE_NONE;
	}

	public void setSortEnabled(boolean state) {
		sortEnabled = state;
		// Only the sort state: a Layer's resetState would empty the layer.
		sortState = MODE_NONE;
	}

	public boolean isSortEnabled() {
		return sortEnabled;
	}

	// all items ---------------------------------------------------------------

	public boolean ensureSortedByKey() {
		// Ids are shorts compared numerically. An empty list calls quickSortByKey(0, -1), which
		// returns at once.
		if (!sortEnabled)
			return false;
		if (sortState == KIND_ONE)
			return true;

		quickSortByKey(0, size() - 1);
		sortState = KIND_ONE;
		return true;
	}

	public boolean ensureSortedById() {
		return ensureSorted(MODE_NONE);
	}

	public boolean ensureSorted(int mode) {
		if (!sortEnabled)
			return false;
		// Skips the sort only for an ascending request on a list already sorted ascending. The
		// descending branch always sorts and stores 0, so a later ascending request sorts again.
		if (sortState == KIND_TWO && mode != 1) // sorting ascending
			return true;

		if (mode == 1) { // sorting descending
			quickSortByIdDesc(0, size() - 1);
			sortState = MODE_NONE;
		} else {
			quickSortById(0, size() - 1);
			sortState = KIND_TWO;
		}
		return true;
	}

	/**
	 * Always sorts, using describeItem layout 0: symbol, then the label right-aligned to 8.
	 */
	public boolean sortByNumber(ItemList itemList) {
		if (!sortEnabled)
			return false;
		quickSortByText(0, size() - 1, itemList, KIND_NONE);
		sortState = KIND_THREE;
		return true;
	}

	/**
	 * Layout 1 puts the label before the symbol; the comparison is still ascending. It stores
	 * state 4, the same value as sortByText.
	 */
	public boolean sortByNumberDesc(ItemList itemList) {
		if (!sortEnabled)
			return false;
		quickSortByText(0, size() - 1, itemList, KIND_ONE);
		sortState = KIND_FOUR;
		return true;
	}

	/**
	 * Layout 2 compares the name padded to 32 first, then the symbol, then the label.
	 */
	public boolean sortByText(ItemList itemList) {
		if (!sortEnabled)
			return false;
		quickSortByText(0, size() - 1, itemList, KIND_TWO);
		sortState = KIND_FOUR;
		return true;
	}

	// ----------------------------------------------------------

	private void quickSortByKey(int low, int high) {
		// Partitions around the middle element's id: i stops at an id >= pivot and j at an id <=
		// pivot, so the pivot value keeps both scans inside the range. For example, [5,1,3] has
		// pivot 1; 5 and 1 swap to give [1,5,3], i becomes 1 and j becomes 0, and recursion goes
		// on (0,0) and (1,2).
		int i = low, j = high;
		if (i >= j)
			return;

		int x = (i + j) >> 1;     // quicksort step 1 - x is index
		short pivot = getItem(x).getId();

		// partition
		while (true) {
			while (getItem(i).getId() < pivot)   // quicksort step 2 - while (ary[i] < pivot) i = i + 1;
				i = i + 1;                       // *** find equal or upper element
			while (getItem(j).getId() > pivot)   // quicksort step 3 - while (ary[j] > pivot) j = j - 1;
				j = j - 1;                       // *** find equal or lower element
			if (i <= j) {
				// exchange
				Performer tempItem = getItem(i);
				setElementAt(getItem(j), i);
				setElementAt(tempItem, j);
				i = i + 1;
				j = j - 1;
			}
			// partitioning finished ?
			if (i > j)
				break;
		}

		// recursion
		quickSortByKey(low, j);
		quickSortByKey(i, high);
	}

	private String describeItem(int index, ItemList itemList, int mode) {
		// When itemList has no entry for the id, the key is the symbol alone.
		Performer performer = getItem(index);
		Marker entry = itemList.findItemById(performer.getId());
		StringBuffer sb = new StringBuffer(0);
		sb.append(performer.symbol);
		if (entry == null)
			return sb.toString();
		StringBuffer paddedName = new StringBuffer(entry.getName());
		StringBuffer paddedLabel = new StringBuffer(entry.getLabel());
		// Left-padding the label to 8 right-aligns short numbers. "7" becomes seven spaces then 7,
		// which sorts before "      12" because a space precedes '1'. Labels longer than 8 stay as
		// they are.
		for (int j = paddedLabel.length(); j < 8; j++)
			paddedLabel.insert(0, ' ');
		for (int j = paddedName.length(); j < 32; j++)
			paddedName.append(' ');
		// Any mode other than 0, 1 or 2 returns the symbol only.
		if (mode == KIND_NONE)
			return sb.toString() + paddedLabel;
		else if (mode == KIND_ONE)
			return paddedLabel + sb.toString();
		else if (mode == KIND_TWO)
			return paddedName + sb.toString() + paddedLabel;
		return sb.toString();
	}

	/**
	 * Same partition scheme as quickSortByKey, on case-insensitive describeItem strings. Every
	 * comparison rebuilds a string and repeats the itemList lookup.
	 */
	private void quickSortByText(int low, int high, ItemList itemList, int mode) {
		int i = low, j = high;
		if (i >= j)
			return;

		int x = (i + j) >> 1;
		String pivot = describeItem(x, itemList, mode);
		while (true) {
			while (describeItem(i, itemList, mode).compareToIgnoreCase(pivot) < 0) i = i + 1;
			while (describeItem(j, itemList, mode).compareToIgnoreCase(pivot) > 0) j = j - 1;
			if (i <= j) {
				// exchange
				Performer tempItem = getItem(i);
				setElementAt(getItem(j), i);
				setElementAt(tempItem, j);
				i = i + 1;
				j = j - 1;
			}
			// partitioning finished ?
			if (i > j)
				break;
		}

		// recursion
		quickSortByText(low, j, itemList, mode);
		quickSortByText(i, high, itemList, mode);
	}

	/**
	 * Ascending by shape rank key, with the same partition and recursion as quickSortByKey.
	 */
	private void quickSortById(int low, int high) {
		int i = low, j = high;
		if (i >= j)
			return;

		int x = (i + j) >> 1;     // quicksort step 1 - x is index
		int pivot = getItem(x).getShapeRankKey();
		while (true) {
			while (getItem(i).getShapeRankKey() < pivot) // quicksort step 2 - find equal or greater element
				i = i + 1;
			while (getItem(j).getShapeRankKey() > pivot) // quicksort step 3 - find equal or lower element
				j = j - 1;

			if (i <= j) {
				// exchange
				Performer tempItem = getItem(i);
				setElementAt(getItem(j), i);
				setElementAt(tempItem, j);

				i = i + 1;
				j = j - 1;
			}

			// partitioning finished ?
			if (i > j)
				break;
		}

		// recursion
		quickSortById(low, j);
		quickSortById(i, high);
	}

	/**
	 * The comparisons are reversed, so larger shape rank keys come first.
	 */
	private void quickSortByIdDesc(int low, int high) {
		int i = low, j = high;
		if (i >= j)
			return;

		int x = (i + j) >> 1;     // quicksort step 1 - x is index
		int pivot = getItem(x).getShapeRankKey();
		while (true) {
			while (getItem(i).getShapeRankKey() > pivot) // quicksort step 2 - find equal or lower element
				i = i + 1;
			while (getItem(j).getShapeRankKey() < pivot) // quicksort step 3 - find equal or greater element
				j = j - 1;

			if (i <= j) {
				// exchange
				Performer tempItem = getItem(i);
				setElementAt(getItem(j), i);
				setElementAt(tempItem, j);

				i = i + 1;
				j = j - 1;
			}

			// partitioning finished ?
			if (i > j)
				break;
		}

		// recursion
		quickSortByIdDesc(low, j);
		quickSortByIdDesc(i, high);
	}

	// linear search  ------------------------------------------

	// linear search (for unsorted items)
	// returns the item or null if not found, cursor holds its index

	public synchronized Performer findByKey(int elementId) {
		// Returns the first match in list order, so with duplicate keys the earliest one; after a
		// miss, cursor equals size().
		int count = size();
		Performer p1 = null;
		cursor = 0;
		while (cursor < count) {
			p1 = getItem(cursor);
			// check condition here to break loop
			if (p1.getId() == elementId)
				return p1;
			cursor++;
		}
		return null;
	}

	/**
	 * The linear fallback binarySearchById uses when sorting is disabled; it compares shape rank
	 * keys.
	 */
	private synchronized Performer findById(Performer pSearch) {
		int count = size();
		Performer p1 = null;
		cursor = 0;
		int shapeId2 = pSearch.getShapeRankKey();
		while (cursor < count) {
			p1 = getItem(cursor);
			// check condition here to break loop
			int shapeId1 = p1.getShapeRankKey();
			if (shapeId2 == shapeId1)
				return p1;
			cursor++;
		}
		return null;
	}

	// --------------------------------------------------------------
	// mode=true or sorted-by-key state: binary search, otherwise linear search

	public Performer findByKeyOptional(int elementId, boolean mode) {
		// True forces binary search, which first sorts by key if needed. Otherwise binary search
		// is used only when the list is already sorted by key, and a linear scan runs without
		// reordering.
		if (mode || isModeAll())
			return binarySearchByKey(elementId);
		else
			return findByKey(elementId);
	}

	// --- binary search

	public synchronized Performer binarySearchByKey(int elementId) {
		// ensureSortedByKey returns false only when sorting is disabled.
		if (!ensureSortedByKey())
			return findByKey(elementId);

		int count = size();
		boolean found = false;
		int lb = 0;
		int ub = count - 1;
		// For example, searching 4 in [3,5,9]: cursor 1 holds 5, so ub becomes 0; cursor 0 holds
		// 3, so lb becomes 1; ub < lb ends the loop and null is returned. On an empty list ub is
		// -1, cursor is -1, and the loop never runs.
		cursor = (ub + lb) >> 1;

		while ((!found) && (ub >= lb)) {
			short id1 = getItem(cursor).getId();
			if (elementId == id1)
				found = true;
			else if (elementId < id1)
				ub = cursor - 1;
			else
				lb = cursor + 1;
			// On a hit, lb and ub are unchanged, so this recomputes the same midpoint and cursor
			// stays on the found item.
			cursor = (ub + lb) >> 1;
		}
		return found ? getItem(cursor) : null;
	}

	public synchronized Performer binarySearchById(Performer pSearch) {
		// Sorts ascending by shape rank key, replacing any descending order. With duplicate keys,
		// it returns whichever one the halving reaches first.
		if (!ensureSortedById())
			return findById(pSearch);

		int count = size();
		boolean found = false;
		int lb = 0;
		int ub = count - 1;
		cursor = (ub + lb) >> 1;

		int shapeId2 = pSearch.getShapeRankKey();

		while ((!found) && (ub >= lb)) {
			int shapeId1 = getItem(cursor).getShapeRankKey();
			if (shapeId2 == shapeId1)
				found = true;
			else if (shapeId2 < shapeId1)
				ub = cursor - 1;
			else
				lb = cursor + 1;
			cursor = (ub + lb) >> 1;
		}
		return found ? getItem(cursor) : null;
	}

	/**
	 * Hands the visitor to every item so that each one recomputes its screen point.
	 */
	public void acceptVisitor(GridView visitor) {
		int count = size();
		for (int i = 0; i < count; i++) {
			Performer p1 = getItem(i);
			p1.updateScreenPoint(visitor);
		}
	}

	public void resetAll() {
		int count = size();
		for (int i = 0; i < count; i++) {
			Performer p1 = getItem(i);
			p1.clearScreenPoint();
		}
	}

	// items sorted by shape rank key; equal shapes share a rank
	// rank = [1...size()]

	public short assignRanks() {
		// Ranks are assigned in shape-rank order, but runs are found by comparing getShape values.
		// lastShape is read before setShape overwrites the item. For example, shapes 10, 10, 14
		// get ranks 1, 1, 2 and the method returns 2; an empty list returns 0.
		ensureSortedById();
		int lastShape = Integer.MIN_VALUE;
		short currentRank = 0;
		for (int i = 0; i < size(); i++) {
			Performer p = getItem(i);
			if (p.getShape() != lastShape) {
				currentRank++;
				lastShape = p.getShape();
			}
			p.setShape(null, currentRank);  // sets the shape id
		}
		return currentRank;
	}

	public void updateAllItems() {
		// Calls setId with this list and 0 on every item, in the current order.
		for (int i = 0; i < size(); i++)
			getItem(i).setId(this, (short) 0);
	}

	@SuppressWarnings("unchecked")
	public void setAllKind3() {
		for (int i = 0; i < size(); i++)
			getItem(i).setKind((byte) KIND_THREE);
	}

	@SuppressWarnings("unchecked")
	public void setAllKind1() {
		for (int i = 0; i < size(); i++)
			getItem(i).setKind((byte) KIND_ONE);
	}

	@SuppressWarnings("unchecked")
	public void setAllKind2() {
		for (int i = 0; i < size(); i++)
			getItem(i).setKind((byte) KIND_TWO);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size(); i++) {
			sb.append(getItem(i).toString());
			sb.append('\n');
		}
		return sb.toString();
	}

	// label is optional with "null"
	public void dump(String label, int numItems) {
		// -1 prints every item, and larger counts are clamped to size(). Zero or any other
		// negative prints nothing, and each line starts with the item's index.
		if (label != null)
			System.out.println(label);
		if (numItems == -1)
			numItems = this.size();
		int min = Math.min(numItems, this.size());
		for (int i = 0; i < min; i++) {
			System.out.println(i + " " + this.getItem(i));
		}
	}

	// prints the shape rank keys of the data and alternate data of the first items
	public void dumpRunning(String label) {
		if (label != null)
			System.out.print(label + " ");
		// Prints at most six items: for each, the shape rank key, or "x" when getData is null,
		// then the same after " running:" with getAltData.
		int lim = Math.min(6, this.size());

		for (int i = 0; i < lim; i++) {
			Performer p = this.getItem(i);
			System.out.print(p.getData() == null ? "x " : (p.getShapeRankKey() + " "));
		}
		System.out.print(" running:");
		for (int i = 0; i < lim; i++) {
			Performer p = this.getItem(i);
			System.out.print(p.getAltData() == null ? "x " : (p.getShapeRankKey() + " "));
		}
		System.out.println();
	}

	@SuppressWarnings("unchecked")
	public SortedItemList copyItems() {
		// Copies each item like the copy constructor does, but adds them through add; the new list
		// has no known order.
		SortedItemList list = new SortedItemList();
		for (Performer p : (Iterable<Performer>) this)
			list.add(new Performer(p));
		return list;
	}

}
