/*
 * Applies one pace value, chosen in a panel, to the matched motion handles of each position after
 * the start position. start() creates the panel, attaches, and seeds the panel with the pace those
 * handles already share, as found by findPaceSpacing. A Pace action, or a selection change while
 * preview is on, runs refreshBridge. It walks the positions from the one after startPosition until
 * nextPosition returns -1, sets the size of each matched performer, flushes that layer and then
 * lets the superclass refresh. The tool is enabled only while hovered on a position other than the
 * start.
 */
package py3d.tools;

import java.awt.Cursor;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.toolpanels.PaceToolPanel;
import app.curve.Performer;
import py3d.handle.ControlHandle;

/**
 * The PaceTool assigns a pace value to the selected motions.
 */
public class PaceTool extends PreviewBridgeTool {
	//---------------------------------------------------------------------------------------m
	private PaceToolPanel paceModel;
	//---------------------------------------------------------------------------------------C
	public PaceTool() { }
	public PaceTool(WorkspaceView canvas, DrawingEditor doc, Application application) {
		super("PaceTool",canvas,doc,application); //$NON-NLS-1$
	}
	@Override
	public void init(WorkspaceView canvas, DrawingEditor doc, Application application) {
		super.init(canvas, doc, application);
		setIconName(application.getPreferences().getImagePath("paceTool.png")); //$NON-NLS-1$
		setToolName(StringResources.getText("tools.PaceTool.2")); //$NON-NLS-1$
		setToolTipText(StringResources.getText("tools.PaceTool.3")); //$NON-NLS-1$
		// Stays disabled until onViewChanged or onHover finds the tool hovered on a position other
		// than the start.
		setEnabled(false);
	}
	//---------------------------------------------------------------------------------------I
	/**
	 * Returns the pace shared by the matched handles of the motions after the first one,
	 * or -1 if they have different paces.
	 */
	private int findPaceSpacing() {
		// index stays -1 until a matched handle is found, so -1 is returned both when paces differ
		// and when nothing matches.
		int index = -1, first;
		int phi = startPosition;
		// The start position itself is skipped; the walk begins at the position after it.
		if(phi!=-1) { phi = nextPosition(phi); }
		while(phi!=-1) {
			// Moves the document to position phi so that handleCount and getHandles describe that
			// position.
			document.moveToPage(phi);
			for(int j=0;j<document.handleCount();j++) {
				Performer perA = document.selectedShapes.getItem(j);
				Performer perB = document.getHandles().findMatch(perA);
				if(perB!=null) {
					first = perB.getBits();
					// Example: matched paces 3, 3, 5 return -1 on reaching the 5, while 3, 3, 3
					// return 3.
					if(index!=-1 && first!=index) { return -1; }
					index = first;
				}
			}
			phi = nextPosition(phi);
		}
		return index;
	}
	//---------------------------------------------------------------------------------------D
	@Override
	public void refreshBridge(boolean finalPath) {
		// With unsaved document changes, only the current layer is flushed and no pace is applied.
		if(document.isDocumentModified()) {
			document.flushLayer(currentPosition);
			return;
		}
		int phi = -1;
		// A final pass while still on the start position only flushes, leaving sizes untouched.
		if(currentPosition==startPosition && finalPath) {
			document.flushLayer(currentPosition);
			return;
		}
		int value = paceModel.getPace();
		if(value==-1) { return; } //pace is indeterminate (the motions have more than one pace)
		phi = startPosition;
		if(phi!=-1) { phi = nextPosition(phi); }
		while(phi!=-1) {
			document.moveToPage(phi);
			for(int j=0;j<document.handleCount();j++) {
				Performer perA = document.selectedShapes.getItem(j);
				Performer perB = document.getHandles().findMatch(perA);
				if(perB!=null) {
					// On the current position a pace of 4 is written as size 2; every other case
					// writes the pace unchanged.
					if(phi==currentPosition && value==4)
						perB.setSize(2, document.viewport);
					else perB.setSize(value, document.viewport);
				}
			}
			// Each position is flushed right after its handles change, before the walk moves on.
			document.flushLayer(phi);
			phi = nextPosition(phi);
		}
		super.refreshBridge(finalPath);
	}
	//---------------------------------------------------------------------------------------E
	@Override
	public void onAction(ControlEvent event) {
		super.onAction(event);
		// Only the Pace action triggers a preview refresh, and never as a final pass.
		if(event.getName()=="Pace") { refreshBridge(false); } //$NON-NLS-1$
	}
	//---------------------------------------------------------------------------------------F
	@Override
	public void onViewChanged(ViewChangeEvent event) {
		super.onViewChanged(event);
		// Both conditions are evaluated; either one being false disables the tool.
		this.setEnabled(isHovered() & currentPosition != startPosition);
		document.refreshViews();
	}
	//---------------------------------------------------------------------------------------H
	@Override
	public void onHover(SelectionEvent h) {
		super.onHover(h);
		this.setEnabled(isHovered() & currentPosition != startPosition);
	}
	//---------------------------------------------------------------------------------------O
	@Override
	public void onSelectionChanged(ViewChangeEvent event) {
		super.onSelectionChanged(event);
		// Previewing logs and hides the handles. Without preview the handles show again.
		if(isPreviewBridgesEnabled()) {
			document.setLogging(true);
			document.showOnlyHandles(ControlHandle.TYPE_CONTROL);
			document.setHandleModes(false, false);
			refreshBridge(false);
		} else {
			document.setLogging(false);
			document.showOnlyHandles(Integer.MAX_VALUE);
			document.setHandleModes(true, false);
		}
	}
	//---------------------------------------------------------------------------------------S
	@Override
	public boolean start() {
		if(!super.start()) return false;
		paceModel = new PaceToolPanel(panel);
		showPanel(paceModel, StringResources.getText("tools.PaceTool.5")); //$NON-NLS-1$
		this.setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		document.clearEdits();
		document.selectedShapes.setToolId(currentPosition);
		document.selectedShapes.setAllEnabled(true);
		attach(false);
		//this will give me the pace of the handles in the current motion
		int pace = findPaceSpacing();
		// A -1 from findPaceSpacing puts the panel in the indeterminate state, which refreshBridge
		// then skips.
		paceModel.setPace(pace);
		panel.logUsage("PaceTool"); //$NON-NLS-1$
		paceModel.setVisible(true);
		return true;
	}
}
