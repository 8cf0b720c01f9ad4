/*
 * Walks the document's pages one shape id at a time and rewrites the handles on the pages lying
 * between two visits. collectValues builds groups, a per-page list of the distinct shape ids
 * matched by the highlighted shapes. currentIndex and groupOffset point into that table, and
 * advanceCursor moves them, with nextPosition saving the page being left in previousIndex. Each
 * step either blends handle spacing between the previous and current pages or inserts a new
 * performer beside the first highlighted pair on every page in that range. Once the cursor passes
 * the last page, the tool commits.
 */
package py3d.tools;

import java.awt.Cursor;
import java.util.Vector;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.Layer;
import py3d.bridge.routing.ToolButton;
import py3d.toolpanels.RewriteToolPanel;
import app.curve.SortedItemList;
import app.curve.Drill;
import app.curve.Performer;
import app.format.FloatVector;

public class RewriteTool extends ToolButton
{
	/**
	 * Named mode values; the rest of the class compares equalizeKind against the literals 1 and 2
	 * directly.
	 */
	public static final int MODE_ZERO = 0, MODE_ONE = 1, MODE_TWO = 2;
	
	private RewriteToolPanel statusBar;
	/**
	 * Whether the selection was last left enabled; setEnabledState uses it to skip work when the
	 * requested state is already in force.
	 */
	private boolean selectionEnabled = true;
	
	/**
	 * Cursor state: currentIndex is the page being visited (-1 once past the last page),
	 * groupOffset is the position in that page's id list, and previousIndex is the page visited
	 * before it.
	 */
	private int currentIndex = 0, groupOffset = 0, previousIndex = 0;
    private boolean useSelection;
    
	/**
	 * 1 makes Equalize run to the end in one action, 2 makes Hole commit at once; any other value
	 * gives one step per action.
	 */
	private int equalizeKind;
	/**
	 * Source of the shape id given to the performers inserted by startEqualize.
	 */
	private Drill ruler;
	// shape ids found per layer
	private final Vector groups = new Vector();
					

	public RewriteTool()
	{
	} //RewriteTool(
	
	public RewriteTool(WorkspaceView view, DrawingEditor editor, Application provider)
	{
		super("RewriteTool", 8, view, editor, provider);
		setEnabled(true);
		setVisible(false);
		setToolName(StringResources.getText("tools.RewriteTool.1")); 					//$NON-NLS-1$
		setLogging(false);
	} 
	
   
	/**
	 * Must run before start, which reads useSelection and equalizeKind to choose the panel mode;
	 * ruler is read only by startEqualize.
	 */
	public void configure(boolean useSelection, int equalizeKind, Drill ruler)
	{
		this.useSelection = useSelection;
		this.equalizeKind = equalizeKind;
		this.ruler = ruler;
	}



	/** True when shape ids were found on the layer. */
	private boolean hasShape(int layer)
	{
		// Indices beyond the table count as empty, so nextPosition passes over pages after the
		// last one that held a match.
		return layer < groups.size() && !((Vector) groups.elementAt(layer)).isEmpty();
	}

	/** Makes a page the one worked on, keeping only the performers of the group. */
	private void loadGroup(int page, Layer group)
	{
		document.tryMoveToPage(page);
		// Walks backwards so removing a handle never shifts an index still to be visited; a handle
		// stays only when the group layer has a match for it.
		for (int k = document.handleCount() - 1; k >= 0; k--)
		{
			Performer p = document.getPerformer(k);
			if (group.findMatch(p) == null) document.getHandles().removeItem(p);
		}
	}

	private short shortAt(Vector v, int it) {
		return ((Short) v.elementAt(it)).shortValue();
		}

	
	
	/**
	 * Reads the id at position offset in page i's list; both indices must be in range, since
	 * Vector.elementAt throws otherwise.
	 */
	private short valueAt(int i, int offset)
	{
		Vector v = (Vector) groups.elementAt(i);
		return shortAt(v, offset);
	} //valueAt()

	private short currentValue(int i)
	{
		return valueAt(i, groupOffset);
	}
	
	/**
	 * Adds s to page i's id list unless it is already there. Only one new list is appended when i
	 * is past the end, so i may be at most one past the last page that has a list.
	 */
	private void addValue(int i, short s)
	{
		Vector v;
		int it;
		if (i >= groups.size()) groups.addElement(new Vector());
		v = (Vector) groups.elementAt(i);
		for (it=0; it<v.size(); it++)
		{
			if (shortAt(v, it) == s) return;
		}
		
		v.addElement(new Short(s));
		//skip duplicates per i
	} 
	/**
	 * For every page that tryMoveToPage accepts, looks up each highlighted shape among that page's
	 * handles and records the shape id of any match; the page loop ends at the first index that
	 * cannot be shown.
	 */
	private void collectValues()
	{
		Performer snap;
		int i, q, count;
		
		count = document.highlightedShapes.size();
		for (q=0; document.tryMoveToPage(q); q++)
		{
			for (i=0; i<count; i++)
			{
				snap = document.getHandles().findMatch(document.highlightedShapes.getItem(i));
				if (snap != null) addValue(q, snap.getShape());
			} //next
		} 
	} 
	
	
	/**
	 * Records the current page as previous, then returns the next page with recorded ids, or the
	 * last page if none remains, and -1 only when already on the last page. Example: with 5 pages
	 * and ids on pages 0 and 2, from 0 it returns 2, from 2 it returns 4, and from 4 it returns
	 * -1.
	 */
	private int nextPosition() {
        previousIndex = currentIndex;
        
        int layerCount = document.getLayerCount();
        
        if (currentIndex == layerCount-1) return -1; //last layer reached!
        for(int i = currentIndex + 1; i<layerCount; i++)
        {
            if (hasShape(i)) 
                return i;
            
        } //next
        return layerCount - 1;
    }//nextIndex
    
	
    /**
     * Moves to the next id on the current page; once the page's ids are used up it resets the
     * offset and jumps to nextPosition, which also updates previousIndex. Example: a page with ids
     * {3, 7} is visited with offsets 0 and 1 before the page changes.
     */
    private void advanceCursor() {
        Vector v = (Vector) groups.elementAt(currentIndex);
        groupOffset++;
        if (groupOffset >= v.size()){
            groupOffset = 0;
            currentIndex = nextPosition();
        }
    }//advanceCursor
	
	
	private void showIndex(int i)
	{
		document.tryMoveToPage(i);
        document.clearVertices();
	} 
	
	
	/**
	 * Drops every handle whose cross is shown, walking backwards so removals do not skip entries.
	 */
	private void removeUnmarked()
	{
		Performer snap;
		int i, count;
		
		count = document.handleCount();
		for (i = count - 1; i >= 0; i--)
		{
			snap = document.getPerformer(i);
			if (snap.isShowCross()) document.getHandles().removeItem(snap);
		} 
	} 
	
	
	/**
	 * Keeps only the handles of the shape id the cursor points at, read from page range's list at
	 * the current groupOffset; the document must already be on the page to be trimmed.
	 */
	private void removeOthers(int range)
	{
		Performer handle;
        
		int i, count;
		short shapeId = currentValue(range);
		
		count = document.handleCount();
		for (i = count - 1; i >= 0; i--)
		{
			handle = document.getPerformer(i);
			if (handle.getShape() != shapeId) document.getHandles().removeItem(handle);
		} 
	} 
	
	
	/**
	 * Returns 0 when every handle shows a cross, and also when the first handle itself shows none,
	 * since it is then measured against itself. Handle 0 is read without a count check, so the
	 * page needs at least one handle.
	 */
	private float firstDelta()
	{
		Performer first = document.getPerformer(0); // distance from the first point to the first unmarked one
        
		int i, count = document.handleCount();
		
		for (i = 0; i < count; i++)
		{
			Performer handle = document.getPerformer(i);
			if (!handle.isShowCross()) return first.position.distance(handle.position);
		} 
		
		return 0;
	} // firstDelta()
	
	
	
	private Layer buildSnapshot(int layer)
	{
		// Snapshot of only the current shape's handles in that layer, locked so it can be applied to
		// other layers.
		Layer newGroup = new Layer(document);
		newGroup.setLocked(true);
		
		// The live page is trimmed by removeOthers, not only the snapshot, and the snapshot then
		// copies whatever handles remain.
		document.tryMoveToPage(layer);
		removeOthers(layer);
		
		//just copy all the values now...
		int i, count = document.handleCount();
		for (i = 0; i < count; i++)
		{
			newGroup.addItem(document.getPerformer(i));
		} //next
		return newGroup;
	} // buildSnapshot()
	
	
	/**
	 * Gives, for page i2 restricted to the snapshot's handles, the gaps between consecutive
	 * handles that show no cross, with bias holding the offset from the first handle to the first
	 * uncrossed one. firstDelta runs before removeUnmarked because it needs the crossed handles
	 * still present; n remaining handles yield n-1 gaps.
	 */
	private FloatVector computeSpacing(int i2, Layer newGroup)
	{
		loadGroup(i2, newGroup);
		FloatVector dimensions = new FloatVector();
		dimensions.bias = firstDelta();
		
		removeUnmarked();
		
		int i, count = document.handleCount();
		
		Performer current, next;
		
		// distances between neighbouring points
		for (i = 0; i < count - 1; i++)
		{
			current = document.getPerformer(i);
			next = document.getPerformer(i+1);
			dimensions.addValue(current.position.distance(next.position));
		} //next
		return dimensions;
	} //computeSpacing()
	
	
	private FloatVector normalizeSpacing(FloatVector floats)
	{
		// scale the distances so that they add up to the document's spacing
		return floats.scale(document.getAverageSpacing() / floats.sum());
	}
	
	
	/**
	 * Fills the pages strictly between previousIndex and currentIndex with spacings blended from
	 * the two end pages, writing each page back with flushLayer.
	 */
	private void distributeMiddle()
	{
		if (Math.abs(currentIndex-previousIndex) <= 1) return ; 							//everything trivial
		
				Layer newGroup = buildSnapshot(currentIndex);
				FloatVector targetGroup = computeSpacing(currentIndex, newGroup);
				FloatVector sourcegroup = computeSpacing(previousIndex, newGroup);
				
				FloatVector floats;
				float alpha = 1f;
                
				for (int i = previousIndex+1; i < currentIndex; i++)
				{
					loadGroup(i, newGroup);
					
					document.clearVertices();
					document.rebuildVertices();
					
					if (useSelection) removeUnmarked();
					
					// interpolate linearly between the source and target spacing
					floats = targetGroup.subtract(sourcegroup);
					// alpha is a float, so this is float division. Example: previousIndex 2 and
					// currentIndex 5 give pages 3 and 4 the weights 1/3 and 2/3 of the way from
					// the source gaps to the target gaps.
					floats = floats.scale(alpha/(currentIndex-previousIndex));
					floats = floats.plus(sourcegroup);
					floats = normalizeSpacing(floats);
					
					// The blend is normalized first, so the applied gaps sum to the document's
					// average spacing.
					document.setSpacingVector(document.handleCount(), floats);
					document.flushLayer(i);
					
					alpha++;
				} 
	} 
	
	
	/**
	 * Does nothing when enabled matches the stored state; otherwise returns to the tool's current
	 * page and re-tags the selection with that page before storing the new state.
	 */
	private void setEnabledState(boolean enabled)
	{
		if ((enabled) && (selectionEnabled)) return ; 			//already enabled
		if ((!enabled) && (!selectionEnabled)) return ; 		//already disabled
		document.tryMoveToPage(currentPosition);
		document.selectedShapes.setToolId(currentPosition);
        document.updateSelectionState();
		
		selectionEnabled = enabled;
	} //setEnabledState
	
	/**
	 * Enables the selection only while the cursor sits on the tool's current page, shows that
	 * page, and writes either the single page number or the range from previousIndex+1 to
	 * currentIndex into the status bar. Example: previous 2 and current 5 show the numbers 3 and
	 * 5.
	 */
	private void updateStatus()
	{
        if (currentIndex == -1)
            return;
        
		setEnabledState(currentIndex == currentPosition);
        
        showIndex(currentIndex);
        if(currentIndex<0)
            return;
        
        //update status bar!
        if (currentIndex == previousIndex) 
        {
            statusBar.setMessage(StringResources.getText("tools.RewriteTool.0") + currentIndex); //$NON-NLS-1$
        }
        else
        {
            statusBar.setMessage(StringResources.getText("tools.RewriteTool.5") + (previousIndex+1) +  //$NON-NLS-1$
                        		StringResources.getText("tools.RewriteTool.6") + currentIndex);		 //$NON-NLS-1$
        }
	} 
	
	
	/**
	 * Rebuilds the handle list from the highlighted shapes before the edits are applied to the
	 * layers.
	 */
	private void loadAll()
	{
		document.getHandles().clear();
		for (int i=0; i<document.highlightedShapes.size(); i++)
		  document.getHandles().addNode(document.highlightedShapes.getItem(i));
		
		document.applyEditsToLayers();
	}
	
	
	/**
	 * One Hole step: blends the pages since the previous visit, advances the cursor, and commits
	 * once it runs past the last page.
	 */
	private void holeAction()
	{
		distributeMiddle();
		advanceCursor();
		
		updateStatus();
		if (currentIndex == -1) { commit(); return; }
	}
	
	/**
	 * Rebuilds the vertices while all handles are present, then drops crossed handles and
	 * resamples.
	 */
	private void finishStep()
	{
		document.clearVertices();
		document.rebuildVertices();
		removeUnmarked();
		
		document.resample();
	}	
	
	
    /**
     * Builds the id table fresh and repeats equalizeStep until it reports that the tool has
     * committed.
     */
    private void equalizeAll()
	{
        collectValues();
		while (equalizeStep()) ;
	}
	
	/**
	 * Trims the current page to the cursor's shape, resamples and stores it, blends the pages
	 * between it and the previous page, then advances. Returns false once the cursor has passed
	 * the last page and commit has run.
	 */
	private boolean equalizeStep()
	{
		document.tryMoveToPage(currentIndex);
		
		removeOthers(currentIndex);
		finishStep();
		document.flushLayer(currentIndex);
		
		distributeMiddle();
		advanceCursor();
		
		updateStatus();
		if (currentIndex == -1) {
				commit();
				return false;
				}
		return true; //continue
	}
	
	// index next to the first two highlighted points, or 0
	private int findNeighbor()
	{
		Performer performer, view, performer2;
		int i, count;
		
		view = document.highlightedShapes.getItem(0);
		performer2 = document.highlightedShapes.getItem(1);
		count = document.handleCount();
		for(i=0; i<count; i++)
		{
			performer = document.getPerformer(i);
			// A handle with the first highlighted id counts only when the second highlighted id
			// sits directly before it (giving i) or after it (giving i+1), so the result is the
			// slot between the pair.
			if (performer.sameIdAs(view))
				if ((i > 0) && (document.getPerformer(i-1).sameIdAs(performer2)))
					return i;
				else if ((i < count-1) && (document.getPerformer(i+1).sameIdAs(performer2)))
					return i+1;
		}
		return 0;
	}
	
	/**
	 * Inserts a new performer with id s at index i, then sets every handle's rank to 0 and its
	 * shape to the one handle 0 had before the insert, so the new performer joins that shape.
	 * Example: handles of shape 4 plus a new performer at 2 all end up on shape 4 with rank 0.
	 */
	private void insertValue(int i, short s)
	{
		short so = 0;
		Performer handle;
        
        handle = document.getPerformer(0);
		if (handle != null)
			so = handle.getShape();
		
		Performer element = new Performer();
		element.setId((SortedItemList) null, s);
		document.getHandles().insertItem(element, i);
		int c, count = document.handleCount();
		for(c=0; c<count; c++)
		{
			handle = document.getPerformer(c);
			handle.setRank(null, (short) 0);
			handle.setShape(null, so);
		}
	}
	
	/**
	 * Inserts a performer with id s on every page from previousIndex+1 through currentIndex, each
	 * page first limited to the snapshot's handles, then resampled and stored. While the current
	 * page still has ids left, advanceCursor leaves previousIndex unchanged, so the next call
	 * covers the same pages again.
	 */
	private boolean equalizeAt(short s)
	{
		Layer newGroup = buildSnapshot(currentIndex);
			
		for (int i=previousIndex+1; i<=currentIndex; i++)
		{
			loadGroup(i, newGroup);
			
            document.clearVertices();
			document.rebuildVertices();
			
			insertValue(findNeighbor(), s);
			document.resample();
			document.flushLayer(i);
		}
		advanceCursor();
		
		updateStatus();
		if (currentIndex == -1) {
				commit();
				return false;
				}
		return true; //continue
	}
	
	
	/**
	 * A previousIndex of -1 makes the first range start at page 0; one id is drawn from the ruler
	 * and reused for every inserted performer.
	 */
	private void startEqualize()
	{
		collectValues();
		previousIndex = -1;
		currentIndex = 0;								
		short s = ruler.nextSetB();
		while (equalizeAt(s)) ;
	}
	
	/**
	 * Hole commits at once in mode 2 and otherwise runs one blend step. Equalize inserts
	 * performers when no selection is used, runs to the end in mode 1, and does one step
	 * otherwise.
	 */
	@Override
	public void onAction(ControlEvent e)
	{
		super.onAction(e);
		if (e.getName() == "Cancel")
			cancelTool();
		else if (e.getName() == "Hole")
		{
			if (equalizeKind == 2) commit();
			else holeAction();
		} else if (e.getName() == "Equalize")
		{
			if (!useSelection) 
				startEqualize();
			else if (equalizeKind == 1)
				equalizeAll();
			else equalizeStep();
		}
	}
	
	private void cancelTool()
	{
		cancel();
	}

	/**
	 * Any view change abandons the tool through cancel, which drops the start snapshot.
	 */
	@Override
	public void onViewChanged(ViewChangeEvent e)
	{
		super.onViewChanged(e);
		cancel();
	} 
    
    /**
     * Takes an undo snapshot, shows the panel and prepares the handles, then puts the cursor on
     * page 0. In the step-by-step selection mode it builds the id table and status at once; the
     * other modes wait for a button press.
     */
    @Override
   	public boolean start()
	{
        if (!super.start())
            return false;
		
        logger.takeSnapshot(this, getToolName());
        
		statusBar = new RewriteToolPanel(panel);
		showPanel(statusBar, StringResources.getText("tools.RewriteTool.14")); 						//$NON-NLS-1$
		
		setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		document.clearEdits();
		document.syncHighlights();
		document.highlightedShapes.setToolId(currentPosition);
		document.selectedShapes.setAllEnabled(false);
		document.highlightedShapes.setAllEnabled(false);
		
		document.setHandleVisibility(true, false);
		
        previousIndex = 0;
        currentIndex = 0;
        
		if (useSelection) loadAll();
		document.restoreHighlights();
		
		if (useSelection)
		{
			if (equalizeKind == 2) statusBar.setHoleMode();
			else if (equalizeKind == 1) statusBar.setEqualizeMode();
			else
            {
                collectValues();
                updateStatus();
            }
		}
		else statusBar.setEqualizeMode();
		
		attach(false);
		
		return true;
	} 								// start()

	/**
	 * Makes the document editable again, stores all layers, marks the drawing dirty and keeps the
	 * snapshot before the base class finishes.
	 */
	@Override
	public void finish()							// finish()
	{
		hidePanel();
		
		document.setEditable(true);
		
		document.flushLayers();
		document.getDrill().fireDirty();
		logger.saveSnapshot(true);
		super.finish();
	} 								// finish()
	
	@Override
	public void cancel()									// cancel()
	{
		// Calls while the tool is not running are ignored, so a repeated cancel does not discard
		// the snapshot twice.
		if (!isRunning())
			return ;
	
		// Nothing was kept: the snapshot taken at the start is dropped.
		logger.discardSnapshot();
		super.cancel();
	} // cancel()
	
	@Override
	public void commit()									// commit()
	{
        // Ignored when not running. The selection is switched back on before the base commit,
        // undoing any disable made by updateStatus.
        if (!isRunning())
			return ;

		if (useSelection)
		{
			document.clearEdits();
		}
		
		logger.saveSnapshot(true);
		setEnabledState(true);
		
		super.commit();
	} 								// commit()
}
