/*
 * Runs a paste-range action whose options come from a panel shown while the tool is active.
 * start() builds the panel and sets a crosshair cursor. It passes the panel's rebuild choices to
 * the range counter and takes a logger snapshot. A selection change reapplies the paste while the
 * tool is selected and otherwise discards that snapshot. commit() applies the paste, saves the
 * snapshot and closes the panel, while cancel() discards the snapshot.
 */
package py3d.tools;

import java.awt.Cursor;

import py3d.app.Application;
import py3d.app.StringResources;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.bridge.routing.ToolButton;
import py3d.control.ControlEvent;
import py3d.dialog3.RangeCounter;
import py3d.editor.DrawingEditor;
import py3d.toolpanels.PasteToolPanel;

public class PasteRangeTool extends ToolButton {
    
    private PasteToolPanel pasteToolPanel;
    /**
     * Taken from the window's menus in the constructor; both the paste and the rebuild flags go
     * through it.
     */
    private RangeCounter rangeCounter;

	/**
	 * Constructor for PasteRangeTool.
	 */
    public PasteRangeTool(WorkspaceView view, DrawingEditor document, Application window) {
        super("PasteRangeTool", 1, view, document, window);
		setVisible(false);
		setLogging(false);
        rangeCounter = window.getMenus();
	}
    
    @Override
    public void init(WorkspaceView view, DrawingEditor document, Application window) {
        super.init(view, document, window);
    }

    /**
     * Applies the paste range with the options chosen in the panel.
     */
    private void applyPaste() {
        // Reads the two options from pasteToolPanel, so it needs start() to have created the panel
        // first.
        rangeCounter.countRange(currentPosition, startPosition,
                               pasteToolPanel.isInsertMode(),
                               pasteToolPanel.isInvertSelected());
    }

	@Override
	public void onSelectionChanged(ViewChangeEvent e) {
		super.onSelectionChanged(e);
		// Deselection throws away the snapshot taken in start(), so no undo step is kept for the
		// paste.
		if (isSelectedFlag())
			applyPaste();
		else
			logger.discardSnapshot();
	}
    
	@Override
	public void handleAction(ControlEvent event) {
		super.handleAction(event);
        if (event.getName() == "Cancel")
            cancel();
	}

    @Override
    public boolean start() {
        if (!super.start())
            return false;
        pasteToolPanel = new PasteToolPanel(panel);
        setToolCursor(Cursor.getPredefinedCursor(java.awt.Cursor.CROSSHAIR_CURSOR));
        showPanel(pasteToolPanel, StringResources.getText("tools.PasteRangeTool.1"));
        pasteToolPanel.updateLabels(currentPosition, startPosition, rangeCounter);
		pasteToolPanel.onShow();
	    // The counter gets the panel's rebuild-before/after choices before any paste is applied
	    // through it.
	    rangeCounter.setAdjustFlags(pasteToolPanel.isRebuildBefore(), pasteToolPanel.isRebuildAfter());
        // This snapshot is later saved by commit() or dropped by cancel() or deselection.
        logger.takeSnapshot(this, StringResources.getText("tools.PasteRangeTool.2"));
		attach(false);
        return true;
    }
    
    @Override
    public void finish() {
        hidePanel();
        super.finish();
    }
    
    @Override
    public void cancel() {
        // Makes a repeat call after the tool has stopped do nothing, so the snapshot is not
        // discarded twice.
        if (!isRunning())
            return;
        super.cancel();
        logger.discardSnapshot();
    }
    
    @Override
    public void commit() {
        if (!isRunning())
            return;
        // The paste runs and the snapshot is saved before finish() hides the panel whose options
        // applyPaste reads.
        applyPaste();
        logger.saveSnapshot(true);
        finish();
        editor.repaintAll();
   }
    
}
