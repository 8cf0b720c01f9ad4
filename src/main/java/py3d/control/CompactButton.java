package py3d.control;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JCheckBox;

/**
 * A small check box for tool panels: 10 point text, 18 pixels high.
 */
public class CompactButton extends JCheckBox {

	public CompactButton() {
		setFont(new Font("Dialog", Font.PLAIN, 10));
		// Not focusable, so a click leaves keyboard focus on the component that had it.
		setFocusable(false);
	}

	/**
	 * Minimum, maximum and preferred size are all set, so layouts neither stretch nor shrink it.
	 */
	public void setFixedWidth(int w) {
		Dimension d = new Dimension(w, 18);
		setMaximumSize(d);
		setMinimumSize(d);
		setPreferredSize(d);
	}
}
