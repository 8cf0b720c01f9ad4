package py3d.editor;

import app.axis.GridView;
import app.curve.Drill;
import app.curve.PageList;
import app.curve.PageListenerAdapter;
import app.curve.Performer;
import app.curve.SceneEvent;
import app.curve.SortedItemList;
import app.format.FloatVector;
import app.format.Point2;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.matching.MatchModel;
import py3d.handle.PivotHandle;
import py3d.ui.Segment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Iterator;
import java.util.Vector;

/**
 * The editing state of the field view: the page being edited, the selected and highlighted
 * performers, the handles that tools move, and the shapes, chains and markers that tools draw.
 * Every change is reported to the HandleListeners so the views can repaint:
 * onSelected (a layer changed; the event carries the layer), onGrow (shapes), onKeep (segments),
 * onDrop (node chain and handle nodes), onDataChanged (tool handles; the weight index holds their
 * count), onContentsChanged (markers), onMove (a handle moved; the target is the handle),
 * onBegin and onEnd (an edit starts and is finished), onReset (the edit state was reset).
 */
public class DrawingEditor {
	/** The grid view that maps field positions to the screen. */
	public GridView viewport;
	/** The performers selected on the page being edited. */
	public Layer selectedShapes;
	/** The performers marked on a second page, for edits that span a range of pages. */
	public Layer highlightedShapes;
	/** Shapes drawn by the tools. */
	public ShapeList shapes;
	/** The chain of nodes a path tool builds. */
	public NodeChain path;
	/** Working copies of the selected performers, moved by the tools until the edit is flushed. */
	public NodeList nodes;
	public SegmentChain segments;
	/** The handles of the current tool. */
	public ItemList handles;
	public HandleList markers;

	private Drill drill;
	private int pageIndex = 0;
	private int rangeStart = 0, rangeEnd = 0, rangeLength = 0;
	private boolean locked = false;
	/**
	 * Handle size in pixels; path labels are drawn at half of it.
	 */
	private int handleSize = 9;
	private Object context;
	private MatchModel matchModel;
	/**
	 * Listeners are called on a clone (copyListeners), so a listener may add or remove listeners
	 * while an event runs.
	 */
	private Vector listeners = new Vector();

	/** Selections stepped back from with undo and forward with redo, as performer id arrays. */
	private Vector undoSelections = new Vector();
	/**
	 * Each entry is a performer id array from Layer.getToolIds; any new remembered selection
	 * empties redo.
	 */
	private Vector redoSelections = new Vector();

	public DrawingEditor(Drill drill, GridView viewport) {
		this.drill = drill;
		this.viewport = viewport;
		selectedShapes = new Layer(this);
		highlightedShapes = new Layer(this);
		shapes = new ShapeList(this);
		path = new NodeChain(this);
		nodes = new NodeList(this);
		segments = new SegmentChain(this);
		handles = new ItemList(this);
		markers = new HandleList(this);
		// The selected layer starts on page 0, the page being edited.
		selectedShapes.setToolId(pageIndex);
		highlightedShapes.setColor(Color.magenta);
		// A drill read or made afresh holds other performers: the edit of the old one is dropped.
		drill.addListener(new PageListenerAdapter() {
			public void onPageAdded(SceneEvent e) {
				// Undo and redo are dropped because their ids belong to the old drill.
				undoSelections.removeAllElements();
				redoSelections.removeAllElements();
				highlightedShapes.clear();
				selectedShapes.clear();
				resetLayout();
				nodes.clear();
			}
		});
	}

	public Drill getDrill() {
		return drill;
	}

	/** Keeps the application the editor works for. */
	public void setContext(Object context) {
		this.context = context;
	}

	/** The model that keeps the selection's matches on the neighbouring pages. */
	public void setMatchModel(MatchModel model) {
		matchModel = model;
	}

	/** The copied performers that the paste tool places. */
	public MatchModel getMatchModel() {
		return matchModel;
	}

	/** The working copies become copies of the copied performers, for the paste tool. */
	public void prepareLayers() {
		// Without a match model there is nothing to paste, and the working copies stay as they
		// are.
		if (matchModel != null)
			matchModel.copyMatchesTo(nodes);
	}

	public synchronized void addListener(HandleListener listener) {
		listeners.addElement(listener);
	}

	public synchronized void addHandleListener(HandleListener listener) {
		addListener(listener);
	}

	public synchronized void removeListener(HandleListener listener) {
		listeners.removeElement(listener);
	}

	// ---- pages and layers

	/** The page a layer with the given tool id maps its performers through. */
	public PageList getLayer(int toolId) {
		return drill.pageAt(toolId);
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Makes the given page the one being edited. The selection follows by performer id; the
	 * handles are rebuilt from it.
	 */
	public void moveToPage(int page) {
		// A page the drill lacks is ignored: the page index, selection and handles all stay as
		// they are.
		if (drill.pageAt(page) == null)
			return;
		pageIndex = page;
		selectedShapes.setToolId(page);
		// Handles are rebuilt after the layer moves, so they copy the performers of the new page.
		attachHandles();
		layerChanged(selectedShapes);
	}

	/** Makes the given page the one being edited; false when the drill has no such page. */
	public boolean tryMoveToPage(int page) {
		moveToPage(page);
		// Checked after the move; because moveToPage ignores a missing page, false means nothing
		// changed.
		return drill.pageAt(page) != null;
	}

	/**
	 * Makes the given page the one being edited with the performers of the edit selected there:
	 * the working copies keep the selected ids while a tool empties the selected layer.
	 */
	public void setActiveLayer(int page) {
		// The ids are read before moveToPage, whose attachHandles empties the working copies.
		short[] ids = new short[nodes.size()];
		for (int k = 0; k < ids.length; k++)
			ids[k] = nodes.getItem(k).getId();
		moveToPage(page);
		// selectPerformers rather than select, so the page change adds no undo entry.
		selectPerformers(ids);
	}

	/**
	 * Shows a page, then the page one step further in the given direction in the highlighted
	 * layer, so both ends of a move can be seen.
	 */
	public void showPage(int page, int direction) {
		moveToPage(page);
		// Any negative direction means the page before; zero or positive means the page after.
		int other = page + (direction < 0 ? -1 : 1);
		if (drill.pageAt(other) != null) {
			// The highlights take the selection first; setToolId then moves them to the other
			// page.
			syncHighlights();
			highlightedShapes.setToolId(other);
		}
	}

	/** Sets the range of pages an edit applies to. */
	public void setRange(int start, int end, int length) {
		rangeStart = start;
		rangeEnd = end;
		rangeLength = length;
		// The edit starts on the first page of the range.
		moveToPage(start);
	}

	public int getRangeStart() {
		return rangeStart;
	}

	// ---- selection

	/** Selects the performers with the given ids on the page being edited. */
	public void select(short[] ids) {
		// The old selection is kept before it is replaced, so undo returns to it.
		rememberSelection();
		selectPerformers(ids);
	}

	private void selectPerformers(short[] ids) {
		// The layer is locked while it is refilled and unlocked before listeners hear of the
		// change.
		selectedShapes.setLocked(true);
		selectedShapes.clear();
		PageList page = getLayer(pageIndex);
		// Ids not on the page are skipped; with no page at all, the selection ends empty.
		for (int k = 0; page != null && k < ids.length; k++) {
			Performer p = page.binarySearchByKey(ids[k]);
			if (p != null)
				selectedShapes.addCell(p, true);
		}
		selectedShapes.setLocked(false);
		// While the whole page is in the edit (applySelection), the selection is picked from it
		// and the working copies stay as they are.
		if (!wholePageInEdit)
			attachHandles();
		// Listeners are told after the handles are rebuilt, so they see the new working copies.
		notifySelection(selectedShapes);
	}

	public void clearSelection() {
		// An empty selection is kept for undo like any other.
		select(new short[0]);
	}

	/** Selects every performer on the page being edited. */
	public void setAllSelected() {
		PageList page = getLayer(pageIndex);
		if (page == null)
			return;
		short[] ids = new short[page.size()];
		for (int k = 0; k < ids.length; k++)
			ids[k] = page.getItem(k).getId();
		select(ids);
	}

	/** Selects the performers of the page that are not selected, and drops the others. */
	public void invertSelection() {
		PageList page = getLayer(pageIndex);
		if (page == null)
			return;
		Vector ids = new Vector();
		for (int k = 0; k < page.size(); k++)
			if (selectedShapes.findMatch(page.getItem(k)) == null)
				ids.addElement(new Short(page.getItem(k).getId()));
		short[] inverse = new short[ids.size()];
		for (int k = 0; k < inverse.length; k++)
			inverse[k] = ((Short) ids.elementAt(k)).shortValue();
		select(inverse);
	}

	/** Keeps the selection as it stands for undo, before a tool changes it in place. */
	public void beginChange() {
		rememberSelection();
	}

	/** Whether the changes of the selection are kept for undo; the bridge tools switch it. */
	private boolean logging = true;

	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	private void rememberSelection() {
		if (!logging)
			return;
		// With logging off, neither stack changes, redo included.
		undoSelections.addElement(selectedShapes.getToolIds());
		// A new selection leaves the undone ones unreachable, so redo is emptied.
		redoSelections.removeAllElements();
	}

	/** Steps back to the selection before the last one. */
	public void undo() {
		if (undoSelections.isEmpty())
			return;
		// The current selection goes onto redo before the old one is restored; selectPerformers
		// adds no entry of its own.
		redoSelections.addElement(selectedShapes.getToolIds());
		selectPerformers((short[]) undoSelections.remove(undoSelections.size() - 1));
	}

	public void redo() {
		if (redoSelections.isEmpty())
			return;
		undoSelections.addElement(selectedShapes.getToolIds());
		selectPerformers((short[]) redoSelections.remove(redoSelections.size() - 1));
	}

	/** Selects again what the selected layer last held, from the page being edited. */
	public void restoreSelection() {
		// Picks the same ids again on the current page; ids missing there drop out.
		selectPerformers(selectedShapes.getToolIds());
	}

	/**
	 * Marks the performers of the selection in the highlighted layer too; the highlighted layer
	 * keeps its own page once it has one.
	 */
	public void syncHighlights() {
		// -1 means the highlighted layer has no page yet; it then keeps the page that comes with
		// the copy.
		int page = highlightedShapes.getToolId();
		highlightedShapes.copyFrom(selectedShapes);
		if (page != -1)
			highlightedShapes.setToolId(page);
	}

	public void restoreHighlights() {
		highlightedShapes.setToolId(highlightedShapes.getToolId());
		highlightedShapes.notifyEditor();
	}

	/** Empties the selection on a page and makes it the page being edited. */
	public void resetLayer(int page) {
		// The old selection is kept for undo before it is emptied.
		rememberSelection();
		selectedShapes.resetState();
		moveToPage(page);
	}

	/** Clears every edit layer and makes the given page the one being edited. */
	public void resetShapeAt(int page) {
		resetLayout();
		highlightedShapes.resetState();
		resetLayer(page);
	}

	public void notifySelection(SortedItemList selection) {
		// Only the selected layer feeds the match model; changes to the highlighted layer go
		// straight to the listeners.
		if (matchModel != null && selection == selectedShapes) {
			if (selection.isEmpty())
				matchModel.clearMatches();
			else
				matchModel.updateMatches(selection, pageIndex, pageIndex, 0);
		}
		SelectionEvent event = new SelectionEvent(this);
		if (selection instanceof Layer)
			event.setLayer((Layer) selection);
		// The event's index carries the size of the layer.
		event.setIndex(selection.size());
		for (Iterator i = copyListeners().iterator(); i.hasNext();)
			((HandleListener) i.next()).onSelected(event);
	}

	/** The position of a performer on a page, or null when the page or the performer is missing. */
	public Point2 getPositionOf(int page, short id) {
		PageList list = getLayer(page);
		Performer p = list == null ? null : list.binarySearchByKey(id);
		return p == null ? null : p.position;
	}

	/** A node of the path chain. */
	public Performer getNodeAt(int index) {
		return path.getItem(index);
	}

	// ---- handles

	/** The working copies of the selected performers that the tools move. */
	public NodeList getHandles() {
		return nodes;
	}

	/** Rebuilds the working copies from the selection. */
	public void attachHandles() {
		// Rebuilding from the selection ends a whole-page edit started by applySelection.
		wholePageInEdit = false;
		nodes.clear();
		// Full copies (place, angle, size, symbol): the tools move these and write them back.
		for (int k = 0; k < selectedShapes.size(); k++)
			nodes.addNode(selectedShapes.getItem(k));
	}

	public void detachHandles() {
		nodes.clear();
	}

	/** Writes the positions of the working copies back onto the page being edited. */
	public void flushLayers() {
		PageList page = getLayer(pageIndex);
		// Nothing is written when the page is missing or the edit is empty, and the drill is then
		// not marked changed.
		if (page == null || nodes.size() == 0)
			return;
		for (int k = 0; k < nodes.size(); k++) {
			Performer moved = nodes.getItem(k);
			Performer target = page.binarySearchByKey(moved.getId());
			// A copy with no performer of its id on the page is skipped here; new ones (id 0) are
			// added next.
			if (target != null)
				target.setPositionAndProject(moved.position, viewport);
		}
		// New performers are added before the page change is fired, so listeners see them.
		addNewPerformers(pageIndex);
		drill.dirty = true;
		drill.firePageChanged(pageIndex);
	}

	/**
	 * Adds the new working copies (id 0, drawn while nothing was selected) to a page as new
	 * performers, which takes them their ids, and carries them onto the other pages.
	 */
	private void addNewPerformers(int page) {
		PageList list = getLayer(page);
		boolean added = false;
		for (int k = 0; list != null && k < nodes.size(); k++) {
			Performer node = nodes.getItem(k);
			// Only new copies (id 0) are added; the others are already on the page.
			if (node.getId() != 0)
				continue;
			// merged onto a default performer, so a symbol or colour the tool left unset keeps the default
			Performer performer = list.addItem(new Performer().mergeFrom(node, true));
			performer.setKind(Performer.KIND_ONE);
			// The copy takes the id the page gave it, so a later flush finds it instead of adding
			// it again.
			node.setId(null, performer.getId());
			added = true;
		}
		// The new performers are carried to the other pages once, after all of them are added.
		if (added)
			drill.propagateBoth(page, 0);
	}

	/** True when the edit holds no performer of the page, so the drawing tools make new ones. */
	private boolean isCreating() {
		// An empty edit also counts as creating.
		for (int k = 0; k < nodes.size(); k++)
			if (nodes.getItem(k).getId() != 0)
				return false;
		return true;
	}

	/** Writes the working copies back and applies the same moves to the highlighted layer. */
	public void applyEditsToLayers() {
		flushLayers();
		highlightedShapes.notifyEditor();
	}

	/** Drops the working copies' moves and starts again from the selection. */
	public void clearEdits() {
		attachHandles();
	}

	/** Ends an edit: the moves are written back and the listeners are told. */
	public void finishEdit() {
		flushLayers();
		// Rebuilt after the write, so the working copies start again from the written page.
		attachHandles();
		fire(EVENT_END, null);
	}

	/**
	 * The selected performers take the visuals in force for them at the set (page tab) before the
	 * page they are selected on.
	 */
	public void copyFromPreviousSet() {
		int set = drill.getPtab().getValueAt(drill.getPtab().indexBefore(selectedShapes.getToolId()));
		setSelectedVisuals(drill.pageAt(set), null);
	}

	/** The selected performers lose their own visuals. */
	public void clearVisuals() {
		setSelectedVisuals(null, new app.curve.PerformerVisuals());
	}

	/** The selected performers take the drill's shared visuals. */
	public void toSharedVisuals() {
		setSelectedVisuals(null, drill.getVideoData());
	}

	// Each selected performer, on the page the selection follows (the page shown), gets a copy of
	// its visuals in force on the given page (as the 3D view resolves them), or of the given visuals.
	private void setSelectedVisuals(PageList from, app.curve.PerformerVisuals visuals) {
		PageList page = drill.pageAt(selectedShapes.getToolId());
		for (Iterator i = selectedShapes.iterator(); i.hasNext();) {
			short id = ((Performer) i.next()).getId();
			// A performer that the shown page lacks gives null and is skipped.
			Performer target = page.findByKey(id);
			app.curve.PerformerVisuals source = visuals;
			// When from is given, visuals is null, so a performer missing on from keeps null as
			// its source and is skipped.
			if (from != null && from.findByKey(id) != null)
				source = from.findByKey(id).getAltData();
			// Each target gets a newly built visuals object rather than the source itself.
			if (target != null && source != null)
				target.replaceData(new app.curve.PerformerVisuals(target, source));
		}
		drill.firePageChanged(selectedShapes.getToolId());
		// the visuals window shows the selection's visuals again
		selectedShapes.notifyEditor();
	}

	/** Gives every performer of the drill a cast entry; one without an entry gets an empty one. */
	public void addMissingTags() {
		app.curve.ItemList cast = drill.getCastTable();
		for (int i = 0; i < drill.pageCount(); i++) {
			PageList page = drill.pageAt(i);
			for (int k = 0; k < page.size(); k++) {
				// A linear search, because the cast is sorted only at the end, after all
				// additions.
				if (cast.findLinearById(page.get(k).getId()) == null)
					cast.addItem(new app.curve.Marker(page.get(k).getId()));
			}
		}
		cast.sortById();
	}

	public void resetAll() {
		resetLayout();
		attachHandles();
		fire(EVENT_RESET, null);
	}

	/** Clears what the tools have drawn. */
	public void resetLayout() {
		shapes.clearAll();
		path.clearAll();
		segments.reset();
		handles.clearAll();
		markers.reset();
	}

	public void refresh() {
		fire(EVENT_NODES, null);
	}

	public void refreshViews() {
		viewport.notifyListeners();
		fire(EVENT_NODES, null);
	}

	public void rebuildViews() {
		selectedShapes.setToolId(pageIndex);
		attachHandles();
		refreshViews();
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public int getHandleSize() {
		return handleSize;
	}

	public Color colorFor(Performer p) {
		return p.getColor(drill);
	}

	/** Paints the edit layers over the field. */
	public void paint(Graphics g) {
		// Painted bottom to top: highlighted layer, selection, shapes, chain, outline, handles,
		// then markers.
		highlightedShapes.paint(g);
		selectedShapes.paint(g);
		shapes.paintAll(g, viewport);
		path.paintLabels(g, handleSize / 2, Color.red);
		segments.paint(g);
		handles.paintShapes(g);
		markers.paint(g);
		// Where the working copies of the edit stand while a tool moves them.
		if (handles.size() > 0 || segments.size() > 0)
			for (int k = 0; k < nodes.size(); k++)
				if (showSymbols)
					nodes.getItem(k).drawSymbol(g, viewport, 0, 0);
				else
					nodes.getItem(k).drawDot(g, viewport);
		// The running tool draws its guides over the layers.
		SelectionEvent event = new SelectionEvent(this);
		// Listeners get the Graphics last, so their guides lie over everything else.
		event.setGraphics(g);
		for (Iterator i = copyListeners().iterator(); i.hasNext();)
			((HandleListener) i.next()).onUpdate(event);
	}

	// ---- tool handles

	/** True when there is no page to edit, so no tool can work. */
	public boolean isDocumentEmpty() {
		return getLayer(pageIndex) == null;
	}

	/** True when the page being edited holds performers that pasted ones can be matched onto. */
	public boolean checkEditable() {
		PageList page = getLayer(pageIndex);
		return page != null && page.size() > 0;
	}

	/** True when the drill has more than one page (chart) to print. */
	public boolean isMultiChart() {
		return drill.pageCount() > 1;
	}

	/** True when performers are selected, so a drill book covers only them. */
	public boolean canSkipCover() {
		return selectedShapes.size() > 0;
	}

	/** A copy of the performers of a page, or null when the page is missing. */
	public SortedItemList getLayerCopy(int page) {
		PageList list = getLayer(page);
		return list == null ? null : new SortedItemList(list);
	}

	public Handle addHandle(Handle h) {
		return handles.addShape(h);
	}

	/** Removes the tool handles of a kind, so a new one of that kind can take their place. */
	public void removeHandles(int kind) {
		Handle[] old = getHandleArray(kind);
		// The handles are collected first, so removing them does not disturb a walk over the list.
		for (int k = 0; k < old.length; k++)
			handles.removeShape(old[k]);
	}

	/**
	 * Drops the shape handles and puts one at each performer of the edit, in the edit's order, where
	 * the selected layer shows it.
	 */
	public void rebuildShapes() {
		removeHandles(Handle.TYPE_SHAPE);
		for (int k = 0; k < nodes.size(); k++) {
			Performer shown = selectedShapes.findMatch(nodes.getItem(k));
			// Uses the position the selected layer shows for the performer, or the copy's own
			// position when the layer lacks it.
			createHandleAt((shown != null ? shown : nodes.getItem(k)).position);
		}
	}

	/**
	 * The working copies of the chain's performers take their places on a page, so a blend written
	 * onto that page leaves a performer it skips where it stands there.
	 */
	public void syncPosition(int page, SortedItemList chain) {
		for (int k = 0; k < chain.size(); k++) {
			Performer node = nodes.findNode(chain.getItem(k));
			Point2 there = node == null ? null : getPositionOf(page, node.getId());
			if (there != null)
				node.setPositionAndProject(there, viewport);
		}
	}

	/** Shows only the tool handles that carry one of the flags; the others are hidden. */
	public void showOnlyHandles(int flags) {
		for (int k = 0; k < handles.size(); k++)
			handles.getShape(k).setVisible(handles.getShape(k).hasFlag(flags));
		fireHandlesChanged();
	}

	/** The tool handles that carry the flag, in list order. */
	public Handle[] getHandleArray(int flag) {
		Vector found = new Vector();
		for (int k = 0; k < handles.size(); k++)
			if (handles.getShape(k).hasFlag(flag))
				found.addElement(handles.getShape(k));
		return (Handle[]) found.toArray(new Handle[found.size()]);
	}

	/** The middle of the working copies of the selection, or the origin when nothing is selected. */
	public Point2 getCentroid() {
		Point2 c = new Point2();
		for (int k = 0; k < nodes.size(); k++) {
			// Each position is divided by the count as it is added: copies at x 0 and 4 give 2.
			// With no copies the loop never runs and the origin is returned, with no division by
			// zero.
			c.x += nodes.getItem(k).position.x / nodes.size();
			c.y += nodes.getItem(k).position.y / nodes.size();
		}
		return c;
	}

	/** The first tool handle under a screen point. */
	public Handle pickAt(Point p) {
		return handles.findShapeAt(p);
	}

	/** The first tool handle under a screen point that carries the flag, other than skip. */
	public Handle pickHandle(Point p, int flag, Handle skip) {
		return handles.findOtherShapeAt(p, flag, skip);
	}

	/** Moves the tool handles that carry the flag by an offset, except the one being dragged. */
	public void applyOffset(int flag, Point2 offset) {
		handles.moveByFlag(flag, offset);
	}

	/**
	 * Turns the pivot to an angle and the unlocked tool handles that carry the flag around it by
	 * the same turn. A pivot already at that angle turns them by its last change of angle.
	 */
	public void rotateHandle(int flag, PivotHandle pivot, float angle) {
		// The turn is the change of angle: from 0.5 to 0.8 gives 0.3. At 0.8 already, the pivot's
		// last change is used again.
		float turn = pivot.getAngle() == angle ? pivot.getAngleChange() : angle - pivot.getAngle();
		if (pivot.getAngle() != angle)
			pivot.setAngle(angle);
		handles.turnByFlag(flag, pivot, turn);
	}

	// ---- performers and handles as the tools see them

	/** The number of performers in the edit. */
	public int handleCount() {
		return nodes.size();
	}

	/** The working copy of a performer of the edit, or null outside the edit. */
	public Performer getPerformer(int index) {
		// An index out of range gives null rather than an exception.
		return index < 0 || index >= nodes.size() ? null : nodes.getItem(index);
	}

	public Performer getPerformerAt(int index) {
		return getPerformer(index);
	}

	/** A tool handle by its index, or null. */
	public Handle getShape(int index) {
		return handles.getShape(index);
	}

	public int shapeCount() {
		return handles.size();
	}

	/** The number of tool handles that carry the flag. */
	public int countShapes(int flag) {
		return getHandleArray(flag).length;
	}

	public Handle createHandle(Point2 p, Point ps) {
		return handles.createShape(p, ps);
	}

	public void removeHandle(Handle h) {
		handles.removeShape(h);
	}

	/** Places every tool handle on the screen again after the view changed. */
	public void refreshHandles() {
		handles.updateAll();
	}

	/**
	 * Writes the working copies onto a page: position, facing and size of each performer found
	 * there by id.
	 */
	public void flushLayer(int page) {
		PageList list = getLayer(page);
		if (list == null)
			return;
		// Group marks become shape numbers first, so setShape below writes them.
		numberGroups();
		// New performers get their ids before the loop, so they also take angle, size, tilt and
		// shape.
		addNewPerformers(page);
		for (int k = 0; k < nodes.size(); k++) {
			Performer moved = nodes.getItem(k);
			Performer target = list.binarySearchByKey(moved.getId());
			if (target != null) {
				target.setPositionAndProject(moved.position, viewport);
				target.setAngleAndSize(moved.getAngle(), moved.getSize(), viewport);
				target.setTilt((byte) moved.getTilt());
				target.setShowDiamond(moved.isShowDiamond());
				target.setShape(list, moved.getShape());
			}
		}
		drill.dirty = true;
		drill.firePageChanged(page);
	}

	/** Takes the reference marks off every performer of the edit. */
	public void clearMarks() {
		for (int k = 0; k < nodes.size(); k++)
			nodes.getItem(k).setShowDiamond(false);
		fireLayoutChanged();
	}

	/** Writes the label placement (angle and distance) of the working copies onto a page. */
	public void refreshLayer(int page) {
		PageList list = getLayer(page);
		if (list == null)
			return;
		for (int k = 0; k < nodes.size(); k++) {
			Performer label = nodes.getItem(k);
			Performer target = list.binarySearchByKey(label.getId());
			if (target != null)
				target.setAngleAndSize(label.getAngle(), label.getSize(), viewport);
		}
		drill.dirty = true;
		drill.firePageChanged(page);
	}

	public void notifyTargetChanged(int page) {
		drill.firePageChanged(page);
	}

	/** Writes each label's symbol and colour onto the performer with its id, on the pages from one index to another. */
	public void applyRange(SortedItemList labels, int from, int to) {
		// Either order works: from 5 to 2 covers pages 2 to 5, and a negative start is raised to
		// 0.
		for (int page = Math.max(0, Math.min(from, to)); page <= Math.max(from, to); page++) {
			PageList list = getLayer(page);
			if (list == null)
				continue;
			for (int k = 0; k < labels.size(); k++) {
				Performer target = list.binarySearchByKey(labels.getItem(k).getId());
				if (target != null) {
					target.symbol = labels.getItem(k).symbol;
					target.colorIndex = labels.getItem(k).colorIndex;
				}
			}
			// Each page is reported on its own; the drill is marked dirty once at the end.
			notifyTargetChanged(page);
		}
		drill.dirty = true;
	}

	/** The labels' symbols and colours on every page. */
	public void applyCache(SortedItemList labels) {
		// For a drill with no pages, pageCount() - 1 is -1, and the loop covers only page 0, which
		// is skipped when missing.
		applyRange(labels, 0, drill.pageCount() - 1);
	}

	/** The working copies' symbols and colours (a repeat) on the pages from one index to another. */
	public void setRepeatRange(int from, int to) {
		applyRange(nodes, from, to);
	}

	/** The working copies' symbols and colours on every page, replacing a repeat set on a range. */
	public void clearRepeats() {
		applyRange(nodes, 0, drill.pageCount() - 1);
	}

	/** The working copies changed. */
	public void notifyChanged() {
		refreshEditor();
	}

	/** Shows a status text in a row of the status panel: 0 the count row, 2 the step row. */
	public void setStatus(int row, String text) {
		SelectionEvent event = new SelectionEvent(this);
		event.setScale(row);
		event.setLabel(text);
		for (Iterator i = copyListeners().iterator(); i.hasNext();)
			((HandleListener) i.next()).onDescribe(event);
	}

	// ---- the outline the drawing tools build, and the performers spaced along it

	private int placedCount = 0;
	private float lastSpacing = 0;
	private boolean snapEnabled = false;

	// The outline is the segment chain: its points in field coordinates, in drawing order.

	public void clearVertices() {
		segments.clear();
	}

	public Segment addVertex(Point2 p) {
		segments.setVisible(true);
		Segment vertex = segments.addPoint(new Point2(p), viewport.toScreen(p));
		// index is the vertex's place in the chain; the build methods below overwrite it with a
		// handle index.
		vertex.index = segments.size() - 1;
		return vertex;
	}

	public Segment addSegment(Segment vertex) {
		segments.setVisible(true);
		return segments.addSegment(vertex);
	}

	/** The outline vertex nearest a point within one unit, or null. */
	public Segment getSegmentAt(Point2 p) {
		Segment best = segments.nearestSegment(p);
		// A vertex counts only within one field unit of the point.
		return best != null && best.distance(p) < 1 ? best : null;
	}

	/**
	 * Makes the outline a smooth curve through the shape handles in order; each vertex's index is
	 * the index of the handle its piece of curve starts at.
	 */
	public void buildCurve() {
		Handle[] pts = getHandleArray(Handle.TYPE_SHAPE);
		segments.clear();
		for (int k = 0; k + 1 < pts.length; k++) {
			// Catmull-Rom from p1 to p2, with p0 and p3 shaping the tangents. The end handles
			// stand in as their own neighbours.
			Point2 p0 = pts[Math.max(k - 1, 0)], p1 = pts[k], p2 = pts[k + 1], p3 = pts[Math.min(k + 2, pts.length - 1)];
			// Eight samples per piece, t = 0 to 7/8; t = 1 is the next piece's start, so no point
			// repeats.
			for (int i = 0; i < 8; i++) {
				float t = i / 8f, t2 = t * t, t3 = t2 * t;
				// At t = 0 this gives exactly p1.x, so each piece starts on its handle.
				float x = 0.5f * (2 * p1.x + (p2.x - p0.x) * t + (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * t2 + (3 * p1.x - p0.x - 3 * p2.x + p3.x) * t3);
				float y = 0.5f * (2 * p1.y + (p2.y - p0.y) * t + (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * t2 + (3 * p1.y - p0.y - 3 * p2.y + p3.y) * t3);
				addVertex(new Point2(x, y)).index = handles.indexOf(p1);
			}
		}
		// The last handle ends the curve because t never reaches 1. A single handle gives a single
		// vertex.
		if (pts.length > 0)
			addVertex(pts[pts.length - 1]).index = handles.indexOf(pts[pts.length - 1]);
		fireSelectionChanged();
	}

	/** Makes the outline the closed polygon through the shape handles in order. */
	public void buildPolygon() {
		Handle[] pts = getHandleArray(Handle.TYPE_SHAPE);
		segments.clear();
		for (int k = 0; k < pts.length; k++)
			addVertex(pts[k]).index = k;
		// Closed only with three or more handles; two would retrace the same line.
		if (pts.length > 2)
			addVertex(pts[0]).index = 0;
		fireSelectionChanged();
	}

	/** Makes the outline the open path through the shape handles in order. */
	public void buildPath() {
		Handle[] pts = getHandleArray(Handle.TYPE_SHAPE);
		segments.clear();
		for (int k = 0; k < pts.length; k++)
			addVertex(pts[k]).index = k;
		fireSelectionChanged();
	}

	/** Makes the outline the open path through the given points in order (the Bezier tool's samples). */
	public void setOutline(Point2[] points) {
		segments.clear();
		// Null samples are skipped, but each index stays the sample's place, so indexes may skip
		// numbers.
		for (int k = 0; k < points.length; k++)
			if (points[k] != null)
				addVertex(points[k]).index = k;
		fireSelectionChanged();
	}

	/** Makes the outline the path through the working copies as they stand, the first one twice: vertex k + 1 is working copy k. */
	public void rebuildVertices() {
		segments.clear();
		if (nodes.size() > 0)
			addVertex(nodes.getItem(0).position);
		for (int k = 0; k < nodes.size(); k++)
			addVertex(nodes.getItem(k).position);
		fireSelectionChanged();
	}

	public Handle insertHandle(int index, Point2 p, Point ps) {
		return handles.insertShape(index, p, ps);
	}

	public int countVertices() {
		return segments.size();
	}

	public Segment getVertex(int index) {
		return segments.getSegment(index);
	}

	/** The outline as a screen polygon. */
	public Polygon getPolygon() {
		return segments.toPolygon();
	}

	/** Moves every vertex of the outline by an offset. */
	public void offsetVertices(Point2 offset) {
		for (int k = 0; k < segments.size(); k++) {
			Point2 moved = getVertex(k).plus(offset);
			getVertex(k).setPlacement(moved, viewport.toScreen(moved));
		}
		fireSelectionChanged();
	}

	/** Makes the outline the straight line between the first two shape handles. */
	public void buildLine() {
		Handle[] ends = getHandleArray(Handle.TYPE_SHAPE);
		segments.clear();
		// With fewer than two handles the outline stays empty.
		if (ends.length >= 2) {
			addVertex(ends[0]);
			addVertex(ends[1]);
		}
		fireSelectionChanged();
	}

	/** A distance in field units as pixels of the view. */
	public int toPixels(float units) {
		// Only the x scale is used.
		return Math.round(viewport.pixelsPerUnitX * units);
	}

	/** The length of the outline. */
	public float getLength() {
		return segments.totalLength();
	}

	/** The point at a distance along the outline; distances past either end stop at that end. */
	public Point2 pointAlong(float distance) {
		if (segments.size() == 0)
			return new Point2();
		for (int k = 1; k < segments.size(); k++) {
			Point2 a = getVertex(k - 1), b = getVertex(k);
			float step = a.distance(b);
			// Zero-length steps are passed over, so repeated vertices are never divided by. A
			// negative distance is held at the start of the first piece.
			if (distance <= step && step > 0)
				return a.lerp(b, Math.max(distance, 0) / step);
			distance -= step;
		}
		// Past the end, a new point at the last vertex is returned, so the caller cannot move the
		// vertex through it.
		return new Point2(getVertex(segments.size() - 1));
	}

	/** The spacing that puts count performers on the outline, one on each end. */
	public float getSpacing(int count) {
		// Length 20 with 5 performers gives 5; one performer or none gets the whole length.
		return count < 2 ? getLength() : getLength() / (count - 1);
	}

	/** How many performers fit on the outline at a spacing, one on each end. */
	public int getCountForSpacing(float spacing) {
		// The inverse of getSpacing: length 20 at spacing 5 gives 5. A spacing of 0 or less
		// returns the edit's count instead of dividing.
		return spacing <= 0 ? handleCount() : Math.round(getLength() / spacing) + 1;
	}

	/** How many performers fit on the outline with the spacings of a vector. */
	public int getCountForVector(FloatVector spacing) {
		int count = 0;
		// 0.001 is added so float rounding of the sums does not drop a performer that falls
		// exactly on the end.
		float length = getLength() + 0.001f;
		// Stops at 10000, so very small spacings cannot run on without end. A spacing of 0 after
		// the first also stops the count.
		while (count < 10000 && spacing.sumUpTo(count) <= length && (count == 0 || spacing.valueAt(count) > 0))
			count++;
		return count;
	}

	/** The spacing that spreads every performer of the edit over the outline. */
	public float getDefaultSpacing() {
		return getSpacing(handleCount());
	}

	public void setSpacing(int count, float spacing) {
		setSpacingVector(count, new FloatVector(spacing));
	}

	/**
	 * Places the first count performers of the edit on the outline: the first at the vector's
	 * bias from the start, each next one the vector's next spacing further on.
	 */
	public void setSpacingVector(int count, FloatVector spacing) {
		if (isCreating()) {
			// While creating, count new copies are made along the outline; otherwise the existing
			// copies are moved.
			nodes.clear();
			for (int k = 0; k < count; k++)
				nodes.addNode(new Performer(pointAlong(spacing.sumUpTo(k)), viewport));
		}
		// Never more than the copies there are: count 8 with 5 copies places 5.
		placedCount = Math.max(0, Math.min(count, nodes.size()));
		lastSpacing = spacing.valueAt(0);
		for (int k = 0; k < placedCount; k++)
			nodes.getItem(k).setPositionAndProject(pointAlong(spacing.sumUpTo(k)), viewport);
		fireLayoutChanged();
	}

	/** Spreads every working copy evenly over the outline. */
	public void resample() {
		setSpacing(handleCount(), getDefaultSpacing());
	}

	/** The number of performers the last spacing placed. */
	public int getPointCount() {
		return placedCount;
	}

	/** True while the edit is locked to the page shown: the tools then write only that page. */
	public boolean isDocumentModified() {
		return locked;
	}

	public void setSnapEnabled(boolean enabled) {
		snapEnabled = enabled;
	}

	/** Puts the working copies on the grid when snapping is on. */
	public void applyAlignment() {
		if (!snapEnabled)
			return;
		for (int k = 0; k < nodes.size(); k++)
			nodes.getItem(k).setPositionAndProject(viewport.snapToGrid(nodes.getItem(k).position), viewport);
	}

	/** Shows the same performers on two pages: the highlighted layer on from, the selection on to. */
	public void selectAt(int from, int to) {
		highlightedShapes.setToolId(from);
		selectedShapes.setToolId(to);
	}

	/** Makes a page the one being edited and takes its performers into the edit. */
	public void moveSelection(int from, int to) {
		moveToPage(to);
	}

	public void updateSelectionState() {
		notifySelection(selectedShapes);
	}

	/** The tool handle at an index of the handle list when it is a control handle, else null. */
	public ControlHandle getHandle(int index) {
		Handle h = handles.getShape(index);
		return h instanceof ControlHandle ? (ControlHandle) h : null;
	}

	public int indexOfHandle(Handle h) {
		return handles.indexOf(h);
	}

	// ---- how the edit shows

	/** Shows or hides the selection marks of the edit and the tool handles ("select all shapes"). */
	public void setAllSelected(boolean shown) {
		selectedShapes.setAllEnabled(shown);
		handles.setVisible(shown);
	}

	/** Shows the node chain's points and labels. */
	public void setGuidesVisible(boolean points, boolean labels) {
		path.setDisplay(points, labels, false);
	}

	/** True when the page cannot take the new performers of the edit: their ids would run out. */
	public boolean isFull(int page) {
		PageList list = getLayer(page);
		int added = 0;
		for (int k = 0; k < nodes.size(); k++)
			if (nodes.getItem(k).getId() == 0)
				added++;
		// Ids are shorts, so a page holds at most Short.MAX_VALUE (32767) performers. A missing
		// page counts as full.
		return list == null || list.size() + added > Short.MAX_VALUE;
	}

	/** The working copies of the edit, as they stand now. */
	public SortedItemList getPending() {
		return nodes;
	}

	/**
	 * Moves working copies off performers of the page that are not in the edit: one that lands on
	 * such a performer steps half a unit aside. With endOnly only the last working copy is checked.
	 */
	public void applyNoOverlap(int page, boolean endOnly) {
		PageList list = getLayer(page);
		if (list == null)
			return;
		// endOnly starts at the last copy; on an empty edit that start is -1 and the loop does not
		// run.
		for (int k = endOnly ? nodes.size() - 1 : 0; k >= 0 && k < nodes.size(); k++) {
			Performer node = nodes.getItem(k);
			for (int j = 0; j < list.size(); j++) {
				Performer other = list.getItem(j);
				// Performers in the edit are ignored because they move with it. Closer than a
				// quarter unit counts as on top, and the copy steps 0.5 in x once for each
				// performer it lands on.
				if (nodes.findByKey(other.getId()) == null && other.position.distance(node.position) < 0.25f)
					node.setPositionAndProject(node.position.translate(0.5f, 0), viewport);
			}
		}
	}

	// ---- shape handles of the drawing tools

	/** The spacing the last placement used. */
	public float getLastSpacing() {
		return lastSpacing;
	}

	public Handle addHandle(Point2 p, Point ps) {
		return createHandle(p, ps);
	}

	public Handle createHandleAt(Point2 p) {
		return createHandle(p, viewport.toScreen(p));
	}

	/** The last tool handle that carries the flag, or null. */
	public Handle getHandleAt(int flag) {
		return handles.findLastShapeWithFlag(flag);
	}

	/** Turns the outline around a point by an angle. */
	public void setPivot(Point2 center, float angle) {
		// Each vertex is turned twice, for the field point and the screen point, both from its old
		// place.
		for (int k = 0; k < segments.size(); k++)
			getVertex(k).setPlacement(getVertex(k).rotatedAround(center, angle), viewport.toScreen(getVertex(k).rotatedAround(center, angle)));
		fireSelectionChanged();
	}

	/** Lets the shape handles be dragged or not. */
	public void setEditable(boolean editable) {
		handles.setSelectableByFlag(Handle.TYPE_SHAPE, editable);
	}

	/** Shows or hides the tool handles; locked keeps the control handles from being picked. */
	public void setHandleModes(boolean visible, boolean locked) {
		handles.setVisible(visible);
		handles.setSelectableByFlag(ControlHandle.TYPE_CONTROL, !locked);
	}

	/**
	 * The two numbers a drawing tool's panel takes in simple mode: kept as the range, without
	 * leaving the page or dropping the tool's working copies (the three-argument form, the Apply
	 * Range command, moves to the start page).
	 */
	public void setRange(int start, int end) {
		rangeStart = start;
		rangeEnd = end;
		// The length is a count of steps: 3 to 7 and 7 to 3 both give 4.
		rangeLength = Math.abs(end - start);
	}

	/**
	 * Makes a page the one being edited with every one of its performers in the edit, so tools
	 * that pick performers can reach them all; the selection stays as it is.
	 */
	public void applySelection(int page) {
		moveToPage(page);
		// Cleared after moveToPage, whose attachHandles filled the copies from the selection.
		nodes.clear();
		PageList list = getLayer(page);
		for (int k = 0; list != null && k < list.size(); k++)
			nodes.addNode(list.getItem(k));
		// Set last, because moveToPage's attachHandles clears the flag.
		wholePageInEdit = true;
	}

	/** Set by applySelection until the working copies are rebuilt from the selection again. */
	private boolean wholePageInEdit = false;

	private short[] savedSelection = null;

	/** Makes a page the one being edited and keeps its selection to come back to. */
	public void saveSelection(int page) {
		moveToPage(page);
		savedSelection = selectedShapes.getToolIds();
	}

	public boolean hasSavedSelection() {
		return savedSelection != null;
	}

	/** Selects only the performer with an id, on the page being edited. */
	public void spotlight(int id) {
		// The int is cut to a short, so ids above Short.MAX_VALUE wrap.
		select(new short[] { (short) id });
	}

	public void spotlight(Performer p) {
		select(p == null ? new short[0] : new short[] { p.getId() });
	}

	/**
	 * Turns the group marks of the chain into shape numbers: the working copies from one mark to
	 * the next share a shape, and the groups are numbered in chain order. Nothing changes when no
	 * working copy carries a mark.
	 */
	public void numberGroups() {
		boolean marked = false;
		for (int k = 0; k < nodes.size(); k++)
			marked |= nodes.isCap(nodes.getItem(k));
		// A single mark anywhere turns numbering on for the whole chain.
		if (!marked)
			return;
		short shape = 0;
		for (int k = 0; k < nodes.size(); k++) {
			// A mark on the first copy does not count, so shapes start at 0. With marks at copies
			// 0 and 3 of 5, copies 0 to 2 get shape 0 and copies 3 and 4 get shape 1.
			if (k > 0 && nodes.isCap(nodes.getItem(k)))
				shape++;
			nodes.getItem(k).setShape(null, shape);
		}
	}

	/** Writes the edit onto a page with its groups as shapes. */
	public void setToolState(int page, int direction) {
		flushLayer(page);
	}

	/** The mean distance between neighbouring working copies, or 0 with fewer than two. */
	public float getAverageSpacing() {
		float total = 0;
		for (int k = 1; k < nodes.size(); k++)
			total += nodes.getItem(k - 1).position.distance(nodes.getItem(k).position);
		// Copies at x 0, 1 and 3 give (1 + 2) / 2 = 1.5.
		return nodes.size() < 2 ? 0 : total / (nodes.size() - 1);
	}

	/** Reports the handle being dragged and the one it is measured from, for the status panel. */
	public void setDragPair(Handle anchor, Handle target) {
		SelectionEvent event = new SelectionEvent(this);
		event.setTargets(anchor, target);
		for (Iterator i = copyListeners().iterator(); i.hasNext();)
			((HandleListener) i.next()).onMove(event);
	}

	/** Puts back tool handles taken with getHandleArray, in their order. */
	public void restoreHandles(Handle[] saved) {
		removeHandles(Integer.MAX_VALUE);
		for (int k = 0; k < saved.length; k++)
			addHandle(saved[k]);
	}

	// ---- placing the working copies one by one

	private int placeCursor = 0;

	/** Copies of the working copies the last placement put on the outline. */
	public SortedItemList getPlaced() {
		SortedItemList placed = new SortedItemList();
		// Newly built performers, so later moves of the working copies leave the returned list as
		// it is.
		for (int k = 0; k < placedCount && k < nodes.size(); k++)
			placed.addElement(new Performer(nodes.getItem(k)));
		return placed;
	}

	/** Starts placing the working copies again from the first; new ones are drawn afresh. */
	public void prepareLayout() {
		placeCursor = 0;
		placedCount = 0;
		// Decided before the copies are cleared, while they still show whether the edit held
		// performers of the page; an emptied list would always count as creating.
		creating = isCreating();
		if (creating)
			nodes.clear();
	}

	private boolean creating = false;

	/**
	 * Puts the next working copy at a point; null once every working copy is placed. While
	 * nothing is selected each point makes a new performer.
	 */
	public Performer placeNext(Point2 p) {
		// Only a creating edit grows; otherwise placing stops after the last copy.
		if (placeCursor >= nodes.size() && creating)
			nodes.addNode(new Performer(p, viewport));
		if (placeCursor >= nodes.size())
			return null;
		Performer next = nodes.getItem(placeCursor++);
		next.setPositionAndProject(p, viewport);
		placedCount = Math.max(placedCount, placeCursor);
		fireLayoutChanged();
		return next;
	}

	// ---- what the working copies show

	private boolean showSymbols = false;

	/** Shows or hides the tool handles that carry the flag. */
	public void setHandleVisibility(int flag, boolean visible) {
		handles.setVisibleByFlag(flag, visible);
	}

	/** Draws the working copies as plain dots, or with their symbols. */
	public void setSymbolVisibility(boolean dots, boolean symbols) {
		// Dots win when both dots and symbols are asked for.
		showSymbols = symbols && !dots;
		fireLayoutChanged();
	}

	public void setHandleVisibility(boolean dots, boolean symbols) {
		setSymbolVisibility(dots, symbols);
	}

	// ---- change reports from the edit layers

	public void layerChanged(Layer layer) {
		notifySelection(layer);
	}

	public void notifyShapesChanged() {
		fire(EVENT_SHAPES, null);
	}

	public void fireSelectionChanged() {
		fire(EVENT_SEGMENTS, null);
	}

	public void fireLayoutChanged() {
		fire(EVENT_NODES, null);
	}

	public void notifyNodesCleared() {
		fire(EVENT_NODES, null);
	}

	public void onPerformerAdded(Performer p) {
		fire(EVENT_NODES, null);
	}

	public void onPerformerRemoved(Performer p) {
		fire(EVENT_NODES, null);
	}

	public void invalidateNodes() {
		fire(EVENT_NODES, null);
	}

	public void onNodeAdded(Performer p) {
		fire(EVENT_NODES, null);
	}

	public void onNodeRemoved(Performer p) {
		fire(EVENT_NODES, null);
	}

	public void fireHandlesChanged() {
		fire(EVENT_HANDLES, null);
	}

	public void fireDeleted() {
		fire(EVENT_HANDLES, null);
	}

	public void shapeAdded(Handle h) {
		fire(EVENT_HANDLES, h);
	}

	public void shapeRemoved(Handle h) {
		fire(EVENT_HANDLES, h);
	}

	public void refreshEditor() {
		fire(EVENT_MARKERS, null);
	}

	/** A handle was moved. */
	public void notifyChanged(Handle h) {
		fire(EVENT_MOVE, h);
	}

	/**
	 * Any code not listed in fire's switch falls to onReset.
	 */
	private static final int EVENT_SHAPES = 0, EVENT_SEGMENTS = 1, EVENT_NODES = 2, EVENT_HANDLES = 3,
			EVENT_MARKERS = 4, EVENT_MOVE = 5, EVENT_END = 6, EVENT_RESET = 7;

	private Vector copyListeners() {
		synchronized (this) {
			// Cloned under the lock, so the callers loop over the clone without holding the lock.
			return (Vector) listeners.clone();
		}
	}

	// ---- page items (props, floor covers, text boxes) as the tools edit them
	//
	// Each page keeps its items in its annotation list. A tool begins a page, reads and changes
	// the items of that page in place (the undo snapshot of the tool covers them), and ends it,
	// which marks the drill changed and tells the views.

	private int itemPage = -1;
	private app.curve.PropertyList itemList = null;

	/** Makes the items of a page the ones the item calls below work on. */
	public void beginLayer(int page, int mask) {
		itemPage = page;
		itemList = drill.getPageItems(page);
	}

	/** The page begun last, or -1. */
	public int getItemPage() {
		return itemPage;
	}

	/** Tells the drill and the views that the items of a page changed. */
	public void endLayer(int page) {
		// A page the drill lacks is not marked as changed.
		if (drill.pageAt(page) == null)
			return;
		drill.dirty = true;
		drill.firePageUpdated(page);
	}

	/** Opens the items of a kind on a page for a tool (unlocked), or ends that edit (locked). */
	public void setLayerLocked(int page, int mask, boolean locked) {
		if (locked)
			endLayer(page);
		else
			beginLayer(page, mask);
	}

	public int effectCount() {
		return itemList == null ? 0 : itemList.size();
	}

	public app.curve.Effect getPageItem(int index) {
		// Call only after beginLayer, with 0 <= index < effectCount().
		return itemList.get(index);
	}

	/** The items of the page begun last (an empty list before any). */
	public app.curve.EffectList getPageItems() {
		// The empty list is new on each call and is not kept, so items added to it reach no page.
		return itemList != null ? itemList : new app.curve.EffectList();
	}

	/** The item of the page begun last with the given kind (its id), or null. */
	public app.curve.Effect getEffectByKey(short kind) {
		return itemList == null ? null : itemList.findByKind(kind);
	}

	public void addProp(app.curve.Effect item) {
		// An item already on the page is not added twice.
		if (itemList != null && !itemList.contains(item))
			itemList.addEffect(item);
	}

	public void removeEffect(app.curve.Effect item) {
		if (itemList != null)
			itemList.removeEffect(item);
	}

	/** Copies of the items of a page that carry the flag. */
	public app.curve.EffectList getLayerItems(int page, int mask) {
		app.curve.EffectList found = new app.curve.EffectList();
		app.curve.PropertyList list = drill.getPageItems(page);
		for (int k = 0; list != null && k < list.size(); k++)
			if (list.get(k).hasFlag(mask))
				found.add((app.curve.Effect) list.get(k).clone());
		return found;
	}

	public int getLayerCount() {
		return drill.pageCount();
	}

	/** A new prop (with a new id) whose first corner is at the point; it is not on a page yet. */
	public app.curve.Prop createProp(Point2 corner) {
		app.curve.Prop prop = new app.curve.Prop(drill);
		prop.setCorner(0, corner, viewport);
		return prop;
	}

	/** A new floor cover (with a new id) whose first corner is at the point, put on the page begun last. */
	public app.curve.Curve createCover(Point2 corner) {
		app.curve.Curve cover = new app.curve.Curve(drill, corner, viewport);
		addProp(cover);
		return cover;
	}

	/** A new text item (with a new id) whose first corner is at the point, put on the page begun last. */
	public app.curve.ImageItem createTextItem(Point2 corner) {
		app.curve.ImageItem item = new app.curve.ImageItem(drill, corner, viewport);
		addProp(item);
		return item;
	}

	/** Puts a copy of a text item, with a new id, on the page begun last. */
	public app.curve.ImageItem addItem(app.curve.ImageItem item) {
		app.curve.ImageItem copy = new app.curve.ImageItem(drill, item);
		addProp(copy);
		return copy;
	}

	/** The tool handle standing on a field point; one is made there when none stands on it yet. */
	public Handle findHandle(Point2 p) {
		// The first handle at the point is returned; with none there, a new one is added to the
		// list.
		for (int k = 0; k < handles.size(); k++)
			if (handles.getShape(k).isEqualTo(p))
				return handles.getShape(k);
		return createHandleAt(p);
	}

	/** The performer of a page with the given id, or null. */
	public Performer findPerformer(int page, short id) {
		PageList list = getLayer(page);
		return list == null ? null : list.binarySearchByKey(id);
	}

	/** The performer of a page nearest a point, if it is within a cell of it; else null. */
	public Performer performerAt(int page, Point2 p) {
		PageList list = getLayer(page);
		Performer near = list == null ? null : list.findNearestTo(p);
		// The nearest performer counts only within 1.5 field units.
		return near != null && near.position.distance(p) <= 1.5f ? near : null;
	}

	private void fire(int kind, Handle target) {
		SelectionEvent event = new SelectionEvent(this);
		event.setTarget(target);
		// Only handle events carry the handle count, in the weight index.
		if (kind == EVENT_HANDLES)
			event.setWeightIndex(handles.size());
		for (Iterator i = copyListeners().iterator(); i.hasNext();) {
			HandleListener l = (HandleListener) i.next();
			switch (kind) {
			case EVENT_SHAPES: l.onGrow(event); break;
			case EVENT_SEGMENTS: l.onKeep(event); break;
			case EVENT_NODES: l.onDrop(event); break;
			case EVENT_HANDLES: l.onDataChanged(event); break;
			case EVENT_MARKERS: l.onContentsChanged(event); break;
			case EVENT_MOVE: l.onMove(event); break;
			case EVENT_END: l.onEnd(event); break;
			// EVENT_RESET and any code not listed above come here.
			default: l.onReset(event); break;
			}
		}
	}
}
