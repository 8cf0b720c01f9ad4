package py3d.control;

import java.awt.Dimension;
import java.awt.Font;

import app.ui.widgets.DecimalField;

/**
 * A decimal number field for tool panels: 10 point text, 16 pixels high.
 */
public class ArrowKeyButton extends DecimalField {

	public ArrowKeyButton() {
		setFont(new Font("Dialog", Font.PLAIN, 10));
		// Minimum and maximum both pin the height at 16, so box layouts stretch only the width.
		setMinimumSize(new Dimension(1, 16));
		setMaximumSize(new Dimension(10000, 16));
		setPreferredSize(new Dimension(30, 16));
	}

	/**
	 * getValue and getFloatValue are the same read.
	 */
	public float getValue() {
		return getFloat();
	}

	public float getFloatValue() {
		return getFloat();
	}

	public void setFixedWidth(int w) {
		setFixedSize(new Dimension(w, 16));
	}
}
