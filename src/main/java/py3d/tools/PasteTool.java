/*
 * Tool for placing copied performers, driven by commands from its panel. Start builds the panel
 * and picks one of three modes from the start and current positions and whether the document is
 * editable. New-performers mode shows control handles. The two match modes clear and re-target the
 * selected and highlighted lists and then rebuild nodes. Mirror commands move the shape handles
 * and copy their centres back onto the performers. Commit groups performers by shape before the
 * base class commits.
 */
package py3d.tools;

import java.awt.Cursor;

import app.format.Point2;
import app.curve.Performer;
import app.curve.SortedItemList;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.canvas.StageEvent;
import py3d.toolpanels.PasteToolPanel2;
import py3d.bridge.routing.DrawTool;

public class PasteTool extends DrawTool {
	private PasteToolPanel2 pasteControls;
	/**
	 * Set at each start from checkEditable; chooses editable or fixed match mode.
	 */
	private boolean isEditable = false;

	public PasteTool(WorkspaceView view, DrawingEditor editor, Application app) {
		super("PasteTool", view, editor, app);
		// Hidden from the palette, so it is started by other code rather than by its button.
		setVisible(false);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);
	}

	/**
	 * Mirrors the shape handles about their mean x. Example: x values 2 and 6 give a centre of 4
	 * and deltas -4 and 4, so they swap to 6 and 2. With no shapes the loops do nothing.
	 */
	private void invertHorizontal() {
		float ctr = 0.0F;
		int count = document.countShapes(Handle.TYPE_SHAPE);
		for (int i = 0; i < count; i++) {
			Handle h = document.getShape(i);
			ctr += h.x;
		}
		ctr /= count;
		for (int i = 0; i < count; i++) {
			Handle h = document.getShape(i);
			float delta = (h.x - ctr) * 2;
			h.setPosition(new Point2(h.x - delta, h.y));
		}
		layoutFromHandles();
	}

	/**
	 * Mirrors about x = 0 rather than about the shapes' centre, e.g. 5 becomes -5.
	 */
	private void flipHorizontal() {
		int count = document.countShapes(Handle.TYPE_SHAPE);
		for (int i = 0; i < count; i++) {
			Handle h = document.getShape(i);
			h.setPosition(new Point2(-h.x, h.y));
		}
		layoutFromHandles();
	}

	private void invertVertical() {
		float ctr = 0.0F;
		int count = document.countShapes(Handle.TYPE_SHAPE);
		for (int i = 0; i < count; i++) {
			Handle h = document.getShape(i);
			ctr += h.y;
		}
		ctr /= count;
		for (int i = 0; i < count; i++) {
			Handle h = document.getShape(i);
			float delta = (h.y - ctr) * 2;
			h.setPosition(new Point2(h.x, h.y - delta));
		}
		layoutFromHandles();
	}

	private void applyNewPerformers() {
		setSimple(false);
		pasteControls.showSymbolPanel();
		document.getHandles().updateAllItems();
		document.setHandleVisibility(ControlHandle.TYPE_CONTROL, true);
	}

	/**
	 * Selected items are bound to the current position and highlighted ones to the start position
	 * before both are synced and announced.
	 */
	private void applyFixedMatch() {
		setSimple(true);
		pasteControls.showBlankPanel();
		document.selectedShapes.clear();
		document.highlightedShapes.clear();
		document.selectedShapes.setToolId(this.currentPosition);
		document.highlightedShapes.setToolId(this.startPosition);
		document.updateSelectionState();
		document.syncHighlights();
		document.selectedShapes.notifyEditor();
		document.highlightedShapes.notifyEditor();
		this.rebuildNodes();
	}

	/**
	 * Same as the fixed match, but with the match panel and an editability check before the
	 * selection state is updated.
	 */
	private void applyEditableMatch() {
		setSimple(true);
		pasteControls.showMatchPanel();
		document.selectedShapes.clear();
		document.highlightedShapes.clear();
		document.selectedShapes.setToolId(this.currentPosition);
		document.highlightedShapes.setToolId(this.startPosition);
		document.checkEditable();
		document.updateSelectionState();
		document.syncHighlights();
		document.selectedShapes.notifyEditor();
		document.highlightedShapes.notifyEditor();
		this.rebuildNodes();
	}

	/**
	 * Clears each performer's id and marks a performer as first when its shape id differs from the
	 * one before it. Example: shapes 3, 3, 5, 3 mark indices 0, 2 and 3. The -1 seed means the
	 * first performer is marked unless its shape is -1.
	 */
	private void regroupByGroup() {
		int count = document.handleCount();
		short prev = -1;
		for (int i = 0; i < count; i++) {
			Performer h = document.getPerformer(i);
			h.setId((SortedItemList) null, (short) 0);
			short gid = h.getShape();
			if (gid != prev) {
				document.getHandles().markFirst(h);
				prev = gid;
			} else {
				document.getHandles().unmarkFirst(h);
			}
		}
	}

	@Override
	public void layoutFromHandles() {
		// Shape handle i drives performer i, so both lists must hold the same items in the same
		// order. Each handle is disabled before its centre is copied.
		int count = document.countShapes(Handle.TYPE_SHAPE);
		for (int i = 0; i < count; i++) {
			Handle h = document.getShape(i);
			h.setEnabled(false);
			document.getPerformer(i).setPositionAndScreen(h, h.getCenter());
		}
		super.layoutFromHandles();
	}

	@Override
	public void onDragStart(StageEvent event) {
		super.onDragStart(event);
		// A press the base class already handled is left alone.
		if (event.isConsumed()) {
			return;
		}
		if (!this.hasCurrentObject()) {
			if (!isCurrentObjectSelected()) {
				if (currentObject != null) {
					// Only a control handle reaches onNodeSelected, and only after the three
					// checks above hold.
					if (currentObject.getFlags() == ControlHandle.TYPE_CONTROL) {
						onNodeSelected((ControlHandle) currentObject);
					}
				}
			}
		}

	}

	@Override
	public void handleAction(ControlEvent event) {
		// The tests are not chained with else, so every test runs for each event.
		super.handleAction(event);
		if (event.getName() == "NewPerformers") {
			applyNewPerformers();
		}
		if (event.getName() == "FixedMatch") {
			applyFixedMatch();
		}
		if (event.getName() == "EditableMatch") {
			applyEditableMatch();
		}
		if (event.getName() == "Cancel") {
			deactivate();
		}
		if (event.getName() == "InvertHorz") {
			invertHorizontal();
		}
		if (event.getName() == "InvertVert") {
			invertVertical();
		}
		if (event.getName() == "HorzMidStage") {
			flipHorizontal();
		}
	}

	@Override
	public boolean start() {
		if (!super.start()) {
			return false;
		}
		pasteControls = new PasteToolPanel2(panel);
		setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		// In editable documents earlier edits are cleared before the layers are prepared.
		isEditable = document.checkEditable();
		if (isEditable) {
			document.clearEdits();
		}
		boolean hasPerformers = !document.getLayer(this.currentPosition).isEmpty();
		pasteControls.setState(isEditable, this.currentPosition,
				this.startPosition, hasPerformers);
		document.prepareLayers();
		document.rebuildShapes();
		document.getHandles().clearHandles();
		// Both positions at 0 means nothing to match against, so new performers are shown;
		// otherwise editability picks the match mode.
		if ((this.currentPosition == 0) && (this.startPosition == 0)) {
			applyNewPerformers();
		} else {
			if (isEditable) {
				applyEditableMatch();
			} else {
				applyFixedMatch();
			}
		}
		showPanel(pasteControls, StringResources.getText("tools.PasteTool.9"));
		document.setAllSelected(true);
		document.setHandleModes(true, false);
		document.setEditable(true);
		createObject();
		pasteControls.refresh();
		attach(true);
		return true;
	}

	@Override
	public void commit() {
		// Does nothing unless the tool is running, so a stray commit changes nothing.
		if (!this.isRunning()) {
			return;
		}
		this.regroupByGroup();
		// In simple mode, set by either match mode, the colour and opacity from the panel are
		// applied before committing.
		if (isSimple()) {
			document.setRange(pasteControls.colorPanel.getColor(),
					pasteControls.colorPanel.getOpacity());
		}
		super.commit();
	}
}
