package py3d.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import app.format.Point2;
import py3d.app.Application;

/**
 * A round dial with a needle. Angles are in radians, 0 pointing up and growing clockwise.
 */
public class CompassRose extends JComponent {

	private double angle = 0.0;

	private boolean showNeedle = true;

	public CompassRose(Application app) {
		setPreferredSize(new Dimension(40, 40));
	}

	/**
	 * The angle from one point toward another, in the dial's terms.
	 */
	public static double computeAngle(Point2 from, Point2 to) {
		// The y difference is negated because screen y grows downward. A point straight right
		// gives atan2(1, 0) = π/2, and one straight below gives π.
		double a = Math.atan2(to.x - from.x, -(to.y - from.y));
		// atan2 returns values in (-π, π]; negatives are moved into [0, 2π). A point straight left
		// gives -π/2, which becomes 3π/2.
		return (a < 0) ? a + 2 * Math.PI : a;
	}

	/**
	 * Points the needle at a point given in this component's coordinates.
	 */
	public void updateAngleFromPoint(Point p) {
		setAngle(computeAngle(new Point2(getWidth() / 2.0f, getHeight() / 2.0f), new Point2(p.x, p.y)));
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
		repaint();
	}

	public boolean isShowNeedle() {
		return showNeedle;
	}

	public void setShowNeedle(boolean show) {
		showNeedle = show;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Two pixels less than the smaller side, so the outline stays inside the bounds.
		int d = Math.min(getWidth(), getHeight()) - 2;
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		g2.setColor(isEnabled() ? Color.white : Color.lightGray);
		g2.fillOval(cx - d / 2, cy - d / 2, d, d);
		g2.setColor(Color.darkGray);
		g2.drawOval(cx - d / 2, cy - d / 2, d, d);
		if (showNeedle) {
			int r = d / 2 - 2;
			g2.setColor(Color.red);
			// Sine for x and minus cosine for y match computeAngle: angle 0 points up and π/2
			// points right.
			g2.drawLine(cx, cy, cx + (int) Math.round(r * Math.sin(angle)), cy - (int) Math.round(r * Math.cos(angle)));
		}
	}
}
