package py3d.control;

import java.awt.Dimension;
import java.awt.Font;

import app.ui.widgets.IntegerField;

/**
 * A whole-number field for tool panels: 10 point text, 16 pixels high, with an optional
 * maximum value.
 */
public class IntField extends IntegerField {

	/**
	 * Integer.MAX_VALUE means there is no cap until setMaximum is called.
	 */
	private int maxValue = Integer.MAX_VALUE;

	public IntField() {
		setFont(new Font("Dialog", Font.PLAIN, 10));
		// The minimum and maximum widths leave the layout free, while the height stays 16.
		setMinimumSize(new Dimension(1, 16));
		setMaximumSize(new Dimension(10000, 16));
		setPreferredSize(new Dimension(30, 16));
	}

	/**
	 * The typed number, no greater than the maximum value.
	 */
	public int getValue() {
		// This is only an upper bound, and the field still shows what was typed. With a maximum of
		// 5, a typed 9 reads as 5.
		return Math.min(getInt(), maxValue);
	}

	public void setValue(int value) {
		setInt(value);
	}

	public int getIntValue() {
		return getValue();
	}

	public void setIntValue(int value) {
		setValue(value);
	}

	public void setMaximum(int max) {
		maxValue = max;
	}

	public void setMaxValue(int max) {
		setMaximum(max);
	}

	/**
	 * The field's width is set in pixels (its preferred size, setFixedWidth); a column count
	 * leaves it as it is.
	 */
	@Override
	public void setColumns(int columns) {
	}

	public void setFixedWidth(int w) {
		setFixedSize(new Dimension(w, 16));
	}

	public void setFieldWidth(int w) {
		setFixedWidth(w);
	}

	public void setWidth(int w) {
		setFixedWidth(w);
	}
}
