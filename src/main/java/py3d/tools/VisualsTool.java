/*
 * Opens the editor's visuals tool, and is enabled only when an overview exists and its canvas is
 * interactive. start() sets a crosshair cursor, attaches, clears edits and shows the visuals tool.
 * finish() refreshes the info panel and hides the visuals tool when the control panel's
 * StickAround setting returns false.
 */
package py3d.tools;

import java.awt.Cursor;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.editor.DrawingEditor;
import py3d.bridge.routing.ToolButton;

public class VisualsTool extends ToolButton {
	public VisualsTool() { }

	public VisualsTool(WorkspaceView canvas, DrawingEditor doc,
			Application application) {
		super("VisualsTool",2,canvas,doc,application);
		// Logging is switched off from construction.
		setLogging(false);
	}
	@Override
	public void init(WorkspaceView canvas, DrawingEditor doc, Application application) {
		super.init(canvas, doc, application);
		setIconName(application.getPreferences().getImagePath("visualsTool.png")); //$NON-NLS-1$
		setToolName(StringResources.getText("tools.VisualsTool.2")); //$NON-NLS-1$
		setToolTipText(StringResources.getText("tools.VisualsTool.3")); //$NON-NLS-1$
	}

	@Override
	public void onViewChanged(ViewChangeEvent event) {
		super.onViewChanged(event);
		boolean b = true;
		// A missing overview disables the tool before its canvas is checked.
		if(!editor.hasOverview()) b = false;
		else if(!editor.getOverview().getCanvas().isInteractive())
			b = false;
		this.setEnabled(b);
	}

	@Override
	public boolean start() {
		if(!super.start()) return false;
		this.setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		attach(false);
		document.clearEdits();
		document.selectedShapes.setAllEnabled(true);
		document.selectedShapes.setSortEnabled(true); // resets the sort state only; Layer.resetState empties it
		panel.logUsage("VisualsTool"); //$NON-NLS-1$
		editor.setVisualsToolVisible(true);
		return true;
	}
	@Override
	public void finish() {
		super.finish();
		// The info panel is refreshed even when the visuals tool stays open.
		editor.getInfoPanel().refreshView();
		//hide the visuals tool unless the settings keep it open
		if(!controller.getNetworkHandler().getControlPanelBoolean("VisualsTool","StickAround",true))
			editor.setVisualsToolVisible(false);
	}
}
