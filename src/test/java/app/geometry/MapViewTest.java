package app.geometry;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.axis.GridModel;
import app.axis.GridView;
import app.curve.Drill;
import app.curve.Performer;
import app.format.Point2;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The classic perspective view on its renderer stand-in. */
public class MapViewTest {

	/**
	 * Runs the task on the event thread and returns its result; get rethrows a failure, assertion
	 * errors included, wrapped in an ExecutionException.
	 */
	private static <T> T onEdt(Callable<T> task) throws Exception {
		FutureTask<T> f = new FutureTask<T>(task);
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}

	@Test
	public void thePageShowsOneSpritePerPerformer() throws Exception {
		final Drill drill = new Drill();
		drill.initialize(1, new GridModel());
		GridView grid = new GridView();
		for (int i = 0; i < 3; i++) {
			// Three performers at x = 0, 4 and 8 with ids 1 to 3.
			Performer p = new Performer(new Point2(i * 4f, -2f), grid);
			p.setId(drill.pageAt(0), (short) (i + 1));
			drill.pageAt(0).addItem(p);
		}
		final GridView view = grid;
		final JFrame[] frame = new JFrame[1];
		final MapView map = onEdt(new Callable<MapView>() {
			public MapView call() {
				frame[0] = new JFrame();
				MapView m = new MapView(frame[0], drill);
				m.createView(view, 256, 256);
				frame[0].add(m);
				frame[0].setSize(320, 240);
				frame[0].setVisible(true);
				return m;
			}
		});
		try {
			// nothing is on screen yet, so the first page is drawn even though it is page 0
			map.flushPending();
			map.scheduleRender(0, 0);
			// the view renders on its own timer
			for (int i = 0; i < 100 && onEdt(new Callable<Object>() {
				public Object call() {
					return map.getSprite((short) 3);
				}
			}) == null; i++) {
				Thread.sleep(20);
			}
			onEdt(new Callable<Object>() {
				public Object call() {
					for (short id = 1; id <= 3; id++) {
						assertNotNull("sprite " + id, map.getSprite(id));
					}
					// Only the three added performers get sprites.
					assertNull(map.getSprite((short) 4));
					return null;
				}
			});
		} finally {
			// Disposed even on failure so the window does not outlive the test.
			frame[0].dispose();
		}
	}
}
