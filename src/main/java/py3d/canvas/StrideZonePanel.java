package py3d.canvas;

import app.curve.Drill;
import app.curve.Performer;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.editor.DrawingEditor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

/**
 * The transparent pane over the stage. It shows the stride zone of each selected performer, the
 * circle the drill's largest stride reaches in one count. It takes no mouse: the field below gets
 * every click.
 */
public class StrideZonePanel extends JPanel {
	/** Field units are 8-to-5 steps of 22.5 inches. */
	private static final float INCHES_PER_UNIT = 22.5f;

	private DrawingEditor editor;
	private Drill drill;
	private boolean zoneVisible = true;
	private int current = 0, marked = -1;

	public StrideZonePanel() {
		// Not opaque, so the stage below shows through.
		setOpaque(false);
	}

	public StrideZonePanel(StageWindow stage, Application context, DrawingEditor editor, Drill drill,
			WorkspaceView workspace) {
		this();
		this.editor = editor;
		this.drill = drill;
	}

	public void setZoneVisible(boolean visible) {
		zoneVisible = visible;
		repaint();
	}

	/** The page shown and the page marked in the timeline. */
	public void setIndices(int current, int marked) {
		this.current = current;
		this.marked = marked;
		repaint();
	}

	/**
	 * Glass mode is on while the production sheet is docked over the stage. The docked sheet shows
	 * and hides itself by the stage's own mouse events, so the stage wants the buttons in glass mode
	 * as out of it: the pane leaves them to the stage below.
	 */
	public void setWantButton(boolean enabled) {
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The no-argument constructor leaves editor and drill null, and then nothing is drawn.
		if (!zoneVisible || editor == null || drill == null)
			return;
		// maxStride is taken as inches. Example: 45 inches / 22.5 = 2 field units.
		float units = drill.maxStride / INCHES_PER_UNIT;
		int rx = Math.round(units * editor.viewport.pixelsPerUnitX);
		// x and y use separate scales, so the zone is an ellipse whenever the view's two scales
		// differ.
		int ry = Math.round(units * editor.viewport.pixelsPerUnitY);
		// An alpha of 90 of 255 keeps the field visible through the zone.
		g.setColor(new Color(0, 128, 255, 90));
		for (int k = 0; k < editor.selectedShapes.size(); k++) {
			Performer p = editor.selectedShapes.getItem(k);
			Point c = editor.viewport.toScreen(p.position);
			// The radii are centred on the performer's screen position.
			g.drawOval(c.x - rx, c.y - ry, 2 * rx, 2 * ry);
		}
	}
}
