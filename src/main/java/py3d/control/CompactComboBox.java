package py3d.control;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComboBox;

/**
 * A small combo box for tool panels: 10 point text, 18 pixels high.
 */
public class CompactComboBox extends JComboBox {

	public CompactComboBox() {
		setFont(new Font("Dialog", Font.PLAIN, 10));
		// Not focusable, so picking an entry leaves keyboard focus where it was.
		setFocusable(false);
	}

	/**
	 * All three sizes match, so the box keeps this width in any layout.
	 */
	public void setFixedWidth(int w) {
		Dimension d = new Dimension(w, 18);
		setMaximumSize(d);
		setMinimumSize(d);
		setPreferredSize(d);
	}
}
