package py3d.control;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import app.ui.widgets.AntialiasedButton;

/**
 * A small push button for tool panels: 10 point text, thin margins, 18 pixels high.
 */
public class ToolbarButton extends AntialiasedButton {

	public ToolbarButton() {
		setFont(new Font("Dialog", Font.PLAIN, 10));
		setMargin(new Insets(1, 2, 1, 2));
	}

	public void setFixedWidth(int w) {
		setFixedSize(new Dimension(w, 18));
	}

	/**
	 * Minimum, maximum and preferred size are all equal, so box layouts keep the button at this
	 * size.
	 */
	public void setFixedSize(Dimension d) {
		setMaximumSize(d);
		setMinimumSize(d);
		setPreferredSize(d);
	}
}
