package py3d.tools;

import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.bridge.routing.TemplateListEditor;
import py3d.editor.DrawingEditor;
import py3d.toolpanels.TextBoxPanel;
import py3d.toolpanels.ToolPanel;

/**
 * The text tool of the editions without the full text panel: the same text boxes on the page,
 * with the plain text box panel (frame, transparent, serif, font size, templates, notes).
 */
public class PlainTextTool extends TextTool {

	public PlainTextTool() {
	}

	public PlainTextTool(WorkspaceView view, DrawingEditor document, Application frame) {
		super("TextToolV4", view, document, frame);
	}

	{
		// Font size is clamped to 9..32.
		smallestFont = 9;
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor document, Application frame) {
		super.init(view, document, frame);
		setToolName("Text Tool");
		setToolTipText("Text tool.");
	}

	/** The plain tool keeps its templates in a list: add the current box, delete, rename. */
	@Override
	protected void editTemplates() {
		TemplateListEditor dialog = new TemplateListEditor(controller.getDialogs().getFrame(), controller, getCurrentItem());
		dialog.setVisible(true);
	}

	@Override
	protected ToolPanel createToolPanel() {
		return new TextBoxPanel(panel);
	}
}
