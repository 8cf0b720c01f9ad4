package py3d.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

import py3d.app.Application;

/**
 * A small box that marks one interval of a shape as checked. The panels that hold it handle the
 * clicks and switch the mark; the box only keeps and draws it.
 */
public class IntervalSlider extends JComponent {

	private boolean checked = false;

	public IntervalSlider(Application app) {
		setPreferredSize(new Dimension(14, 14));
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Sets rather than toggles, so calling it on a checked box keeps it checked.
	 */
	public void setChecked() {
		checked = true;
		repaint();
	}

	public void clearChecked() {
		checked = false;
		repaint();
	}

	public void toggle() {
		checked = !checked;
		repaint();
	}

	// An unchecked box is armed: a value typed into its field checks it, as a click does.
	public boolean isArmed() { return !isChecked(); }

	// The same mark under the names the block tool panel uses.
	public boolean isActive() { return isChecked(); }
	public boolean isIntervalEnabled() { return isChecked(); }
	public void activate() { setChecked(); }

	@Override
	protected void paintComponent(Graphics g) {
		// One less than the size, because drawRect covers width + 1 pixels.
		int w = getWidth() - 1;
		int h = getHeight() - 1;
		g.setColor(isEnabled() ? Color.white : Color.lightGray);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.darkGray);
		g.drawRect(0, 0, w, h);
		if (checked) {
			// The tick runs from the left middle down to the bottom centre, then up to the top
			// right, 3 pixels in from the edges.
			g.drawLine(3, h / 2, w / 2, h - 3);
			g.drawLine(w / 2, h - 3, w - 3, 3);
		}
	}
}
