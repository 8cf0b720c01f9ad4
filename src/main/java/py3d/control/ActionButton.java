package py3d.control;

import java.awt.event.ActionEvent;

import py3d.app.StringResources;

/**
 * The apply button of a tool panel. A click runs the panel's own listeners first and then tells
 * the control panel that the command is complete, so the running tool commits.
 */
public class ActionButton extends ToolbarButton {

	private ControlPanel panel;

	public ActionButton() {
		setText(StringResources.getText("controlPanel.ActionButton.0"));
		setFixedWidth(60);
	}

	public ActionButton(ControlPanel p) {
		this();
		panel = p;
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		// The panel's own listeners run first, so the commit sees what they changed. A button
		// built without a panel acts as a plain button.
		super.fireActionPerformed(event);
		if (panel != null) {
			panel.fireChanged();
		}
	}

	public void setButtonWidth(int w) {
		setFixedWidth(w);
	}

	public void setPreferredWidth(int w) {
		setFixedWidth(w);
	}
}
