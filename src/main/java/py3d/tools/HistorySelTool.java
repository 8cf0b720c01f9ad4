package py3d.tools;

import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.ToolButton;
import py3d.editor.DrawingEditor;

/**
 * Selection history: shows the window that lists the selections kept for each page, where a row
 * picks its selection again. Choosing another tool hides the window unless it is set to stay.
 */
public class HistorySelTool extends ToolButton {

	public HistorySelTool() {
	}

	public HistorySelTool(WorkspaceView view, DrawingEditor editor, Application app) {
		super("HistorySelTool", 2, view, editor, app);
		setLogging(false);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);
		setIconName(app.getPreferences().getImagePath("historySelectionTool.png"));
		setToolName(StringResources.getText("tools.HistorySelTool.2"));
		setToolTipText(StringResources.getText("tools.HistorySelTool.3"));
	}

	private void showWindow(boolean value) {
		// setSelectionToolVisible throws NullPointerException until the window exists. A hide
		// request before then needs no window, so none is made.
		try {
			editor.setSelectionToolVisible(value);
		} catch (NullPointerException notYetMade) {
			// the window is made on first use
			if (value) {
				editor.createSelectionTool();
				editor.setSelectionToolVisible(true);
			}
		}
	}

	@Override
	public boolean start() {
		if (!super.start())
			return false;
		showWindow(true);
		attach(false);
		return true;
	}

	@Override
	public void cancel() {
		if (!isRunning())
			return;
		// When the control panel setting is absent the default true applies and the window stays.
		// It is hidden only when StickAround is explicitly false.
		if (!controller.getNetworkHandler().getControlPanelBoolean("SelectionHistoryTool", "StickAround", true))
			showWindow(false);
		super.cancel();
	}
}
