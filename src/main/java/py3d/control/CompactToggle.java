package py3d.control;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JToggleButton;

/**
 * A small toggle button for tool panels: 10 point text, thin margins, 18 pixels high.
 */
public class CompactToggle extends JToggleButton {

	public CompactToggle() {
		setFont(new Font("Dialog", Font.PLAIN, 10));
		// Thin margins let short labels such as arrows fit the 18 pixel height.
		setMargin(new Insets(1, 2, 1, 2));
		setFocusable(false);
	}

	/**
	 * All three sizes match, so layouts keep the toggle at this width.
	 */
	public void setFixedWidth(int w) {
		Dimension d = new Dimension(w, 18);
		setMaximumSize(d);
		setMinimumSize(d);
		setPreferredSize(d);
	}
}
