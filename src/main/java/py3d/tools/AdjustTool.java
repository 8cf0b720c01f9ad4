/*
 * An editing tool that works on chains of points (SegmentChain handles) spanning the layers from
 * startPosition to currentPosition. It lets the user highlight chains, drag or nudge them
 * together, and expose each chain's points as separate shape handles for path editing. start()
 * builds the panel and calls clearPreview(), which rebuilds one chain per selected shape and
 * reapplies the panel toggles. Drag events then flow through onDragStart for selection and
 * onDragMove for movement. The editing flag switches between moving whole chains and moving single
 * points, and refreshBridge writes chain positions back into every layer of the range.
 */
package py3d.tools;

import java.awt.Color;
import java.awt.Cursor;

import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.Layer;
import py3d.editor.SelectionEvent;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.handle.SegmentChain;
import py3d.toolpanels.AdjustToolPanel;
import app.curve.SortedItemList;
import app.format.Point2;

public class AdjustTool extends PreviewBridgeTool {
	/**
	 * Created in start(); resetControls, setCellsVisible, syncControls and onAction all read it,
	 * so they need start() to have run.
	 */
	private AdjustToolPanel adjustPanel;
	/**
	 * Longest highlighted chain found by findLargest and painted red by drawGuides; null after a
	 * reset.
	 */
	private SegmentChain sel = null;
	/**
	 * True while beginPathEdit's point handles are shown; nudges leave chains still while it is
	 * set.
	 */
	private boolean editing = false;
	
	public AdjustTool(){}
	
	public AdjustTool(WorkspaceView view, DrawingEditor editor, Application app) {
		super("AdjustTool", view, editor, app);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);
		setIconName(app.getPreferences().getImagePath("adjustTool.png"));
		setToolTipText(StringResources.getText("tools.AdjustTool.1"));
		setToolName(StringResources.getText("tools.AdjustTool.2"));
		setEnabled(true);
	}
	
	/**
	 * Highlights every chain whose sourceIndex is a key in the document's pending list;
	 * clearPreview runs it right after rebuildNodes has recreated the chains.
	 */
	private void markHighlighted() {
		SortedItemList target = document.getPending();
		Handle[] objs = document.getHandleArray(SegmentChain.TYPE_CHAIN);
		for (int i = 0; i < objs.length; i++) {
			SegmentChain temp = (SegmentChain) objs[i];
			if (target.findByKey(temp.sourceIndex) != null) {
				temp.setHighlighted(true);
			}
		}
	}
	
	/**
	 * Creates one chain per selected shape, passing its index i and the layer range, then makes
	 * currentPosition the active layer again.
	 */
	private void rebuildNodes() {
		editing = false;
		document.removeHandles(Integer.MAX_VALUE);
		for (int i = 0; i < document.selectedShapes.size(); i++) {
			SegmentChain temp = (SegmentChain) document
					.addHandle(new SegmentChain(document, startPosition, currentPosition, i));
			temp.setEnabled(true);
			temp.setSelectable(true);
		}
		document.setActiveLayer(currentPosition);
	}
	
	/**
	 * The dragged handle was tagged by beginPathEdit with ref1 = its chain's sourceIndex and ref2
	 * = its point index. Its last move is copied to the points at the same index in every other
	 * chain.
	 */
	private void moveSelected()
	{
		int item = currentObject.ref1; 
		int pos = currentObject.ref2;
		Handle[] hs = document.getHandleArray(Handle.TYPE_SHAPE);		
		for (int i=0; i<hs.length; i++) {
			Handle p = hs[i];
			if (p.ref1 != item && p.ref2==pos) {
				p.addPoint(currentObject.getLastMove());				
			}
		}
	}
	
	/**
	 * Zeroes both readouts, disables Edit Path and clears the drag pair.
	 */
	private void resetControls() {
		sel = null;
		adjustPanel.setRatioText(0);
		adjustPanel.setLengthText(0f);
		adjustPanel.setEditPathEnabled(false);
		document.setDragPair(null, null);
	}
	
	/**
	 * Edit Path is enabled only when the range covers more than one layer. currentObject must be a
	 * SegmentChain. Example: a distance of 2 on a chain of total length 10 shows 2/10*5 = 1.0. The
	 * zero check keeps the division from producing an infinite or NaN value.
	 */
	private void updateControls() {
		adjustPanel.setEditPathEnabled(currentPosition!=startPosition);
		float tot = ((SegmentChain)currentObject).totalLength();
		adjustPanel.setRatioText(tot);
		if (tot==0) 
			adjustPanel.setLengthText(0f);
		else
			adjustPanel.setLengthText(getDistance()/tot * 5.0f);
	}
	
	private void deselectAll() {
		Handle[] objs = document.getHandleArray(SegmentChain.TYPE_CHAIN);
		for (int p=0; p<objs.length; p++) {
			SegmentChain item = (SegmentChain)objs[p];
			item.setHighlighted(false);
		}
		document.removeHandles(Handle.TYPE_SHAPE);
		resetControls();
	}
	
	/**
	 * Strict > means the first of several equally long chains wins. If no highlighted chain is
	 * longer than 0, sel keeps its previous value and the method returns 0.
	 */
	private float findLargest() {
		Handle[] objs = document.getHandleArray(SegmentChain.TYPE_CHAIN);
		float max = 0f;
		for (int p=0; p<objs.length; p++) {
			if (((SegmentChain)objs[p]).isHighlighted()) {
				float len = ((SegmentChain)objs[p]).totalLength();
				if (len > max) {
					max = len;
					sel = (SegmentChain)objs[p];
				}
			}
		}
		return max;
	}
	
	/**
	 * Dragging a chain refreshes the readouts, moves every highlighted chain and rebuilds the drag
	 * pair from the longest length. Dragging a point handle moves the matching points in the other
	 * chains.
	 */
	private void handleDrag() {
		if (currentObject.hasFlag(SegmentChain.TYPE_CHAIN)) {
			updateControls();
			((SegmentChain)currentObject).setHighlighted(true);
			moveCells(currentObject.getLastMove());
			document.setDragPair(null, new ControlHandle(document, findLargest()));
		}
		if (currentObject.hasFlag(Handle.TYPE_SHAPE)) {
			moveSelected();
		}
	}
	
	private void moveCells(Point2 v) {
		boolean moved = false;
		Handle[] objs = document.getHandleArray(SegmentChain.TYPE_CHAIN);
		for (int p=0; p<objs.length; p++) {
			SegmentChain item = (SegmentChain)objs[p];
			if (item.isHighlighted()) {
				// Chains with the selected flag are skipped here, but their document handle is
				// still re-centred on the line below.
				if (!item.isSelectedFlag()) item.moveBy(v);
				document.getHandles().findByKey(item.sourceIndex).setPositionAndScreen(item, item.getCenter());
				moved = true;
			}
		}
		// The layout event fires only when at least one chain was highlighted.
		if (moved) document.fireLayoutChanged();			
	}
	
	/**
	 * multi is the Shift state. A plain click on an unhighlighted chain clears every other
	 * highlight first, while a plain click on a highlighted chain keeps the group.
	 */
	private void onSelectionChanged(boolean multi) {
		if (currentObject.hasFlag(SegmentChain.TYPE_CHAIN)) {
			SegmentChain temp = (SegmentChain) currentObject;
			if (!multi && !temp.isHighlighted()) deselectAll();
			// Without Shift this is always true. With Shift it toggles: an already highlighted
			// chain becomes unhighlighted.
			temp.setHighlighted(!temp.isHighlighted()|!multi);	
			updateControls();
		}
	}
	
	private void moveUnlessEditing(Point2 v) {
		if (!editing) moveCells(v);
	}
	
	private void endPathEdit() {
		editing = false;
		document.removeHandles(Handle.TYPE_SHAPE);
		document.fireHandlesChanged();
		document.fireLayoutChanged();
	}
	
	/**
	 * For a chain of size 5, handles are added for indices 3 down to 0, or 4 down to 1 when
	 * direction is -1, so one end point is left out.
	 */
	private void beginPathEdit() {
		editing = true;
		Handle[] objs = document.getHandleArray(SegmentChain.TYPE_CHAIN);
		for (int p=0; p<objs.length; p++) {
			SegmentChain item = (SegmentChain)objs[p];
			if (item.isHighlighted()) {
				int sz = item.size()-2;
				int fn = 0;
				if (direction==-1) 
					{ sz++; fn++; }
				for (int i = sz; i >= fn; i--) {
					Handle part = document.addHandle(item.getHandle(i));
					part.setVisible(true);
					part.ref1 = item.sourceIndex;
					part.ref2 = i;
				}
			}
		}
		document.fireHandlesChanged();
		document.fireLayoutChanged();
	}
	
	private void setCellsVisible(boolean showPaths) {
		Handle[] objs = document.getHandleArray(SegmentChain.TYPE_CHAIN);
		for (int p=0; p<objs.length; p++) {
			((SegmentChain)objs[p]).setShowLines(showPaths);
		}
	}
	
	/**
	 * A modified document only flushes the current layer. A single-layer range with commit only
	 * stores the tool state.
	 */
	@Override
	public void refreshBridge(boolean forCommit) {
		if (document.isDocumentModified()) {
			document.flushLayer(currentPosition);
			return;
		}
		if (currentPosition == startPosition && forCommit) {
			document.setToolState(currentPosition, direction);
			return;
		}
		int p = startPosition;
		int e = currentPosition;
		// Orders the bounds so the loop works in either direction. Example: start 7 and current 4
		// walk layers 4 to 7 and read chain positions 0 to 3.
		if (currentPosition < startPosition) {
			p = currentPosition;
			e = startPosition;
		}
		for (int num = p; num<=e; num++) {
			document.setActiveLayer(num);
			Handle[] itex = document.getHandleArray(SegmentChain.TYPE_CHAIN);
			for (int i = 0; i<itex.length; i++) {
				SegmentChain temp = (SegmentChain)itex[i];
				document.getHandles().findByKey(temp.sourceIndex).setPositionAndProject(
						temp.getHandlePosition(num-p),
						document.viewport);
			}
			// Only the current layer is committed; every other layer in the range is flushed.
			if (num==currentPosition && forCommit) {
				document.setToolState(num, direction);
			} else {
				document.flushLayer(num);
			}
		}
		super.refreshBridge(forCommit);
	}
	
	/**
	 * The panel is reset before the selections are cleared. Selected shapes are tied to
	 * currentPosition and highlighted shapes to startPosition before the chains are rebuilt and
	 * re-highlighted.
	 */
	@Override
	public void clearPreview() {
		resetControls();
		document.selectedShapes.clear();
		document.highlightedShapes.clear();
		document.setActiveLayer(currentPosition);
		document.syncHighlights();
		document.selectedShapes.setToolId(currentPosition);
		document.updateSelectionState();
		document.highlightedShapes.setToolId(startPosition);
		rebuildNodes();
		markHighlighted();
		setCellsVisible(adjustPanel.isPathsSelected());
		document.getHandles().acceptVisitor(document.viewport);
		document.selectedShapes.notifyEditor();
		document.highlightedShapes.notifyEditor();
		// findLargest has not run since the rebuild, so no longest chain is known yet.
		sel = null;
		document.updateSelectionState();
		syncControls();
	}
	
	public void syncControls() {
		document.setAllSelected(true);
		// The two visibility flags are always opposite values taken from the Symbols checkbox.
		document.setSymbolVisibility(!adjustPanel.isSymbolsSelected(), adjustPanel
				.isSymbolsSelected());
		document.selectedShapes.setAllEnabled(false);
		document.segments.setVisible(false);
		document.setGuidesVisible(false, adjustPanel.isLabelsSelected());
		setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}
	
	@Override
	public void nudge(String key) {
		super.nudge(key);
		// Keys are matched by substring, so a key name containing two directions moves on both
		// axes. Each step is one screen unit converted to cells, and DOWN is positive y.
		if (key.indexOf("LEFT")!=-1) moveUnlessEditing( new Point2( -document.viewport.toCells(1), 0 ));			
		if (key.indexOf("DOWN")!=-1) moveUnlessEditing( new Point2( 0, document.viewport.toCells(1) ));
		if (key.indexOf("UP")!=-1) moveUnlessEditing( new Point2( 0, -document.viewport.toCells(1) ));
		if (key.indexOf("RIGHT")!=-1) moveUnlessEditing( new Point2( document.viewport.toCells(1), 0 ));
	}
	
	@Override
	public void onAction(ControlEvent cmd) {
		super.onAction(cmd);
		if (cmd.getName() == "ShowSymbols") {
			document.setSymbolVisibility(!adjustPanel.isSymbolsSelected(), adjustPanel
					.isSymbolsSelected());
			document.fireHandlesChanged();
		}
		if (cmd.getName() == "ShowLabels") {
			document.setGuidesVisible(false, adjustPanel.isLabelsSelected());
			document.fireHandlesChanged();
		}
		if (cmd.getName() == "ShowPath") {
			setCellsVisible(cmd.isSelected());
		}
		if (cmd.getName() == "Deselect") {
			deselectAll();
		}
		// Toggles between showing and removing point handles, based on the editing flag.
		if (cmd.getName() == "EditPath") {
			if (editing) {
				endPathEdit();
			} else {
				beginPathEdit();
			}
		}
	}
	
	@Override
	public void onDragMove(StageEvent re) {
		super.onDragMove(re);
		// Only a handle carrying the selected flag reacts to drag movement.
		if (currentObject != null && currentObject.isSelectedFlag()) {
			handleDrag();
		}
	}
	
	@Override
	public void onDragStart(StageEvent re) {
		super.onDragStart(re);
		// Events consumed by the superclass do not change the selection.
		if (re.isConsumed()) return;
		if (currentObject != null) {
			onSelectionChanged(re.isShiftDown());
		}
	}
	
	@Override
	public void drawGuides(SelectionEvent g) {		
		if (isRunning()) {
			if (sel!=null) sel.paintWith(g.getGraphics(), Color.red);
		}
	}
	
	@Override
	public void onDragEnd(StageEvent re) {
		if (currentObject != null) {
			if (currentObject.hasFlag(SegmentChain.TYPE_CHAIN)) {
				SegmentChain temp = (SegmentChain) currentObject;
				// A Shift-drag of a selected chain farther than 0.2 leaves it highlighted before
				// the superclass finishes the drag.
				if (temp.isSelectedFlag() && temp.getDistance()>0.2 && re.isShiftDown()) {
					temp.setHighlighted(true);
				}
			}
		}
		super.onDragEnd(re);		
	}
	
	@Override
	public void onViewChanged(ViewChangeEvent e) {
		super.onViewChanged(e);
		// Both branches use the tool panel (adjustPanel), which exists only once the tool has started.
		if (!isRunning()) return;
		if (isSelectedFlag()) {			
			document.segments.setVisible(true);
			document.setSymbolVisibility(false, false);
			document.setGuidesVisible(false, adjustPanel.isLabelsSelected());
			// Mirrors the preview-bridge setting into the document's select-all flag before an
			// uncommitted refresh.
			if (isPreviewBridgesEnabled())
				document.setAllSelected(true);
			else 
				document.setAllSelected(false);
			refreshBridge(false);
		} else {
			syncControls();
			document.setActiveLayer(currentPosition);
		}
	}
	
	@Override
	public void onHover(SelectionEvent re) {
		super.onHover(re);
		setEnabled(true);
	}
	
	@Override
	public boolean start() {		
		// When the superclass refuses to start, no panel is created.
		if (!super.start())
			return false;
		
		// The panel must exist before clearPreview, which reads its checkboxes and readouts.
		adjustPanel = new AdjustToolPanel(panel);
		clearPreview();
		editing = false;
		attach(true);
		
		showPanel(adjustPanel, StringResources.getText("tools.AdjustTool.14"));
		selectCommand("AdjustTool");
		return true;
	}	
}
