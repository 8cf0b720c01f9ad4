package py3d.dialog;

import app.axis.GridView;
import app.curve.Drill;
import app.curve.PageListenerAdapter;
import app.curve.SceneEvent;

import java.awt.Component;

/**
 * Keeps the field's grid view in step with the drill's grid: the grid lines, steps and border of
 * the drill's GridModel are loaded into the view whenever the drill reports a new grid, and the
 * canvas is repainted.
 */
public class RenderSettings {
	private Drill drill;
	private GridView view;
	private Component canvas;

	public RenderSettings(Drill drill, GridView view) {
		this.drill = drill;
		this.view = view;
		// The listener is never removed here, so the view keeps following this drill.
		drill.addListener(new PageListenerAdapter() {
			@Override
			public void onPageSelected(SceneEvent event) {
				apply();
			}
		});
	}

	public void applyCanvas(Component canvas) {
		this.canvas = canvas;
		apply();
	}

	private void apply() {
		// A drill without a grid leaves the view as it was, but the canvas is still repainted.
		if (drill.getGrid() != null) {
			view.loadFrom(drill.getGrid());
		}
		// There is no canvas to repaint before applyCanvas is called.
		if (canvas != null) {
			canvas.repaint();
		}
	}
}
