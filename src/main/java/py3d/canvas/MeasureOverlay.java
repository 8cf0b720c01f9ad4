package py3d.canvas;

import app.axis.GridView;
import app.board.BoardView;
import app.curve.Drill;
import py3d.editor.DrawingEditor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * The field view of the stage: the board with the editor's layers and the measuring tape drawn
 * over it.
 */
public class MeasureOverlay extends BoardView {
	/** The grid view the field is drawn with. */
	public GridView grid;
	/** Ends of the measuring tape in screen coordinates; the tape shows while both are set. */
	public Point startPoint = null, endPoint = null;

	private DrawingEditor editor;

	public MeasureOverlay() {
		super();
	}

	public MeasureOverlay(DrawingEditor editor, Drill drill) {
		super(editor.viewport, drill);
		this.editor = editor;
		this.grid = editor.viewport;
	}

	public void clearMeasure() {
		startPoint = null;
		endPoint = null;
		repaint();
	}

	/**
	 * The grid view changed (size, zoom or offset), so the field is drawn again and every cached
	 * screen point, projected with the old view, is dropped and projected again when drawn.
	 */
	public void refreshModel() {
		// Without an editor (the no-argument constructor) the view is only redrawn.
		if (editor != null) {
			Drill drill = editor.getDrill();
			// a range paste inserts blank pages, which hold no list yet
			for (int k = 0; k < drill.pageCount(); k++)
				if (drill.pageAt(k) != null)
					drill.pageAt(k).resetAll();
			// The editor's node and path caches hold screen points projected with the old view
			// too.
			editor.nodes.resetAll();
			editor.path.resetAll();
		}
		markDirty();
		requestRender();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (editor != null)
			editor.paint(g);
		// Drawn after the board and the editor so the tape stays on top.
		if (startPoint != null && endPoint != null) {
			g.setColor(Color.orange);
			g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
			// Both ends are converted with the current view, so the length is in model units
			// whatever the zoom. It is shown to two decimals: 3.14159 shows as 3.14.
			float length = grid.toModel(startPoint).distance(grid.toModel(endPoint));
			g.drawString(String.valueOf(Math.round(length * 100) / 100f), endPoint.x + 6, endPoint.y - 6);
		}
	}
}
