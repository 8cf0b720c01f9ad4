package py3d.realview.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.curve.Drill;
import app.curve.PerformerVisuals;
import app.realview.RealViewApp;

import com.jme3.system.JmeContext;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The 3D defaults of a new drill, shown and read back against the asset list the program ships. */
public class DefaultVisualsPanelTest {

	@Test
	public void aNewDrillsDefaultsAreFoundInTheShippedAssetList() throws Exception {
		final RealViewApp app = new RealViewApp();
		// Headless: the render thread runs without a window.
		app.start(JmeContext.Type.Headless);
		try {
			// the render thread reads the asset list while it starts: wait until the hats are in
			for (int i = 0; i < 600 && (!app.isRunning() || app.getEquipmentList().findById(8000) == null); i++) {
				Thread.sleep(50);
			}
			// Fails here if the render thread never started, rather than on the values below.
			assertTrue(app.isRunning());
			final PerformerVisuals[] read = new PerformerVisuals[1];
			// The panel is built and read on the event thread; the array hands the result back.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					DefaultVisualsPanel panel = new DefaultVisualsPanel(app);
					panel.applySettings(new Drill().getVideoData());
					read[0] = panel.collectSettings();
				}
			});
			// A new drill's body and hat come back unchanged only if the panel finds them in the
			// loaded list.
			assertEquals(1000, read[0].getBodyType());
			assertEquals(8000, read[0].getHatType());
		} finally {
			// Stopped even on failure, so the render thread does not outlive the test.
			app.stop();
		}
	}
}
