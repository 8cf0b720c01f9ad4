/*
 * Holds the performers matched on the anchor page of a Drill, plus optional matches on the pages
 * at cursor and cursor+1, and notifies MatchListeners when they change. updateMatches looks each
 * range up on those pages and stores copies of the hits. The get...Match methods reduce a list to
 * one performer only when all entries share the same visuals. buildMenuItems turns those
 * performers into Preset entries labeled with page indices. A grid listener calls resetAll on the
 * current matches whenever the grid reports a change.
 */
package py3d.matching;

import app.axis.GridView;
import app.axis.ModelEvent;
import app.axis.ModelListener;
import app.curve.Drill;
import app.curve.PageList;
import app.curve.Performer;
import app.curve.PerformerVisuals;
import app.curve.SortedItemList;
import py3d.app.StringResources;
import py3d.editor.DrawingEditor;
import py3d.visuals.Preset;

import java.util.Vector;

public class MatchModel
{
	Vector listeners = new Vector();

	// ----------------------------------------------------------------------------
	// These may change as the model is used.
	Drill source;
	private SortedItemList matches = null;
	private SortedItemList previousMatches = null;
	private SortedItemList nextMatches = null;
	/**
	 * Anchor and cursor stay -1 and mode stays 0 until the first updateMatches that finds a match.
	 */
	int anchor = -1;
	int cursor = -1;
	int mode = 0;

	// ----------------------------------------------------------------------------

	public MatchModel(Drill source, GridView grid, DrawingEditor editor)
	{
		// Registers itself with the editor and subscribes to grid changes during construction.
		this.source = source;

		// register with the editor
		editor.setMatchModel(this);

		// clear cache when data changes.
		grid.addListener(new ModelListener()
		{
			@Override
			public void modelChanged(ModelEvent e)
			{
				onSourceUpdated(e);
			}
		});
	}

	// ----------------------------------------------------------------------------

	private void onSourceUpdated(ModelEvent e)
	{
		// Before any matches are stored there is nothing to reset.
		if (matches == null)
			return;
		matches.resetAll();
	}

	// ----------------------------------------------------------------------------

	public void clearMatches()
	{
		// Only the current matches are dropped; previousMatches and nextMatches are kept, while
		// isEmpty and getRanges now report none.
		matches = null;
		notifyListeners();
	}

	// ----------------------------------------------------------------------------

	public void updateMatches(SortedItemList ranges,
		int anchor, int cursor, int mode)
	{
		SortedItemList copy;
		PageList page;

		// current
		page = source.pageAt(anchor);
		copy = new SortedItemList();
		for (Performer i : ranges)
		{
			Performer match = page.findMatch(i);
			if (match != null)
				copy.addItem(new Performer(match));
		}
		// If nothing matches on the anchor page, the method returns before changing any field or
		// notifying, so the earlier matches stay.
		if (copy.isEmpty())
			return;
		this.matches = copy;

		// Neighbour lists are built only in mode 1 with distinct anchor and cursor; in every other
		// case both are cleared.
		if (mode!=1 || anchor==cursor)
		{
			previousMatches = null;
			nextMatches = null;
		}
		else
		{
			// next cell
			page = source.pageAt(cursor+1);
			copy = new SortedItemList();
			for (Performer i : ranges)
			{
				Performer match = page.findMatch(i);
				if (match != null)
					copy.addItem(new Performer(match));
			}
			nextMatches = copy;

			// previous cell
			page = source.pageAt(cursor);
			copy = new SortedItemList();
			for (Performer i : ranges)
			{
				Performer match = page.findMatch(i);
				if (match != null)
					copy.addItem(new Performer(match));
			}
			previousMatches = copy;
		}

		this.mode = mode;
		this.anchor = anchor;
		this.cursor = cursor;
		notifyListeners();
	}

	// ----------------------------------------------------------------------------

	public void copyMatchesTo(SortedItemList dest)
	{
		// dest is cleared first, so it ends empty when no matches are held.
		dest.clear();
		if (matches == null)
			return;
		for (Performer i : matches)
			dest.addItem(new Performer(i));
	}

	// ----------------------------------------------------------------------------

	private Performer findCommonMatch(SortedItemList ranges)
	{
		// Returns the first entry only when every entry's visuals isSameAs the first's. A lone
		// entry is returned only if it has data. Null, empty or mixed lists give null.
		if (ranges == null)
			return null;

		if (ranges.isEmpty())
			return null;

		Performer region = ranges.getItem(0);
		if (ranges.size()==1)
			return (region.hasData() ? region : null);

		PerformerVisuals visuals = region.getData();
		if (visuals == null)
			return null;

		for (Performer i : ranges)
			if (visuals.isSameAs(i.getData()) == false)
				return null;

		return region;
	}

	// ----------------------------------------------------------------------------

	public Performer getMatch()
	{
		return findCommonMatch(matches);
	}

	public Performer getPreviousMatch()
	{
		return findCommonMatch(previousMatches);
	}

	public Performer getNextMatch()
	{
		return findCommonMatch(nextMatches);
	}

	public boolean isEmpty()
	{
		return (matches==null ? true:matches.isEmpty());
	}

	public SortedItemList getRanges()
	{
		return (matches==null) ? null : matches.copyItems();
	}

	public int getAnchor()
	{
		return anchor;
	}

	public int getStartIndex()
	{
		// With mode 1, anchor 5 and cursor 2, start is min(2,5)=2 and end is min(3,5)=3; mode 0
		// gives -1 for both.
		return (mode>0) ? Math.min(cursor,anchor) : -1;
	}

	public int getEndIndex()
	{
		return (mode>0) ? Math.min(cursor+1,anchor) : -1 ;
	}

	// ----------------------------------------------------------------------------

	public Vector buildMenuItems()
	{
		// Entries are added in the order previous, next, current. Each label is the same resource
		// text plus its page index, and an entry is skipped when its list has no common match.
		Vector items = new Vector();
		Performer match;

		match = getPreviousMatch();
		if (match != null)
		{
			items.add(new Preset(null,
				StringResources.getText("clipboard.ClipboardManager.1")+" "+getStartIndex(),
				match.getData()));
		}

		match = getNextMatch();
		if (match != null)
		{
			items.add(new Preset(null,
				StringResources.getText("clipboard.ClipboardManager.1")+" "+getEndIndex(),
				match.getData()));
		}

		match = getMatch();
		if (match != null)
		{
			items.add(new Preset(null,
				StringResources.getText("clipboard.ClipboardManager.1")+" "+getAnchor(),
				match.getData()));
		}

		return items;
	}

	// ----------------------------------------------------------------------------
	//#region Listeners

	public synchronized void addListener(MatchListener l)
	{
		listeners.addElement(l);
	}

	public synchronized void removeListener(MatchListener l)
	{
		listeners.removeElement(l);
	}

	public void notifyListeners()
	{
		// One event is shared by all listeners, and listeners are called in registration order on
		// the calling thread.
		MatchEvent e = new MatchEvent(this);
		for (int i=0; i<listeners.size(); i++)
			((MatchListener)listeners.elementAt(i)).stateChanged(e);
	}

	//#endregion
}
