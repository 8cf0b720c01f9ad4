package app.realview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.curve.PerformerVisuals;
import app.format.Point2;

import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;
import com.jme3.system.JmeContext;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import rvevents.MovePerformerEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The 3D world in a headless jME context, with an asset list of two bodies and blank art. */
public class RealViewAppTest {

	private static RealViewApp app;

	@BeforeClass
	public static void startWorld() throws Exception {
		// The asset list the engine reads at start: bodies 1000 and 1001, with blank model paths
		// and a default rotation and scale.
		File dir = Files.createTempDirectory("realview").toFile();
		FileWriter out = new FileWriter(new File(dir, "realViewAssets.ini"));
		out.write("[Default.bod]\nID=1000\nTitle=Default\nLODHighPath=Models/figure.blank\n"
				+ "[Guard.bod]\nID=1001\nTitle=Guard\nLODHighPath=Models/guard.blank\n"
				+ "[Bodies]\nDefaultRotation=0,0,0\nDefaultScale=1,1,1\n");
		out.close();
		app = new RealViewApp();
		app.findAssets(dir.getPath(), null);
		// Start is asynchronous; poll every 50 ms for up to 10 s (200 tries) before failing.
		app.start(JmeContext.Type.Headless);
		for (int i = 0; i < 200 && !app.isRunning(); i++) {
			Thread.sleep(50);
		}
		assertTrue(app.isRunning());
	}

	@AfterClass
	public static void stopWorld() {
		app.stop();
	}

	private static <T> T onRenderThread(Callable<T> task) throws Exception {
		// Runs the task on the jME update thread and blocks for its result; a failure there comes
		// out of get wrapped in an ExecutionException.
		return app.enqueue(task).get();
	}

	/**
	 * Five empty tasks in a row give the engine several updates to attach queued scene changes
	 * before the test looks.
	 */
	private static void waitFrames() throws Exception {
		for (int i = 0; i < 5; i++) {
			onRenderThread(new Callable<Object>() {
				public Object call() {
					return null;
				}
			});
		}
	}

	@Test
	public void performersStandOnTheFieldAtTheirDrillPositions() throws Exception {
		final Point2[] spots = { new Point2(-8, 4), new Point2(0, 0), new Point2(12.5f, -6) };
		final Spatial[] spatials = onRenderThread(new Callable<Spatial[]>() {
			public Spatial[] call() {
				ViewList views = new ViewList(app);
				Spatial[] result = new Spatial[spots.length];
				for (int i = 0; i < spots.length; i++) {
					result[i] = views.createView(i + 1, new PerformerVisuals(), spots[i], true, false).getSpatial();
				}
				return result;
			}
		});
		waitFrames();
		for (int i = 0; i < spots.length; i++) {
			assertTrue(app.sceneNode.hasChild(spatials[i]));
			// Drill x becomes world x and drill y becomes world z, on the ground at y 0: (-8, 4)
			// lands at (-8, 0, 4).
			assertEquals(new Vector3f(spots[i].x, 0, spots[i].y), spatials[i].getLocalTranslation());
		}
	}

	@Test
	public void cameraPresetMovesTheSkyCamera() throws Exception {
		CameraState preset = new CameraState(new Vector3f(30, 40, 0), new Vector3f(10, 0, 0));
		app.setCameraState(preset, true);
		// the camera takes the preset over some frames: poll for up to 30 s
		CameraState now = null;
		for (int i = 0; i < 600; i++) {
			waitFrames();
			now = onRenderThread(new Callable<CameraState>() {
				public CameraState call() {
					return app.getCameraState();
				}
			});
			if (now != null && Math.abs(now.position.x - 30) < 0.1f)
				break;
			Thread.sleep(50);
		}
		assertNotNull(now);
		assertEquals(10, now.target.x, 0.01f);
		// the chase camera keeps the preset's distance and angles, plus its look-at offset
		assertEquals(preset.position.distance(preset.target), now.position.distance(now.target.add(0, 1.725f, 0)), 0.1f);
		assertEquals(30, now.position.x, 0.1f);
	}

	@Test
	public void bodyTypeFromTheVisualsDressesThePerformer() throws Exception {
		final PerformerVisuals visuals = new PerformerVisuals();
		visuals.setBodyType(1001);
		final Performer[] made = new Performer[1];
		String body = onRenderThread(new Callable<String>() {
			public String call() {
				Performer p = new ViewList(app).createView(7, new PerformerVisuals(), new Point2(5, -3), true, false);
				// The performer is kept aside so its spatial can be checked after the body change,
				// outside the render thread call.
				p.setVariant(visuals.getBodyType(), false);
				made[0] = p;
				return p.toString();
			}
		});
		assertTrue(body, body.contains("Body=Guard"));
		waitFrames();
		// the new body is in the scene where the performer stood, not at the origin
		assertTrue(app.sceneNode.hasChild(made[0].getSpatial()));
		assertEquals(new Vector3f(5, 0, -3), made[0].getSpatial().getLocalTranslation());
	}

	@Test
	public void playbackMovesThePerformerThroughItsQueuedStep() throws Exception {
		final Performer p = onRenderThread(new Callable<Performer>() {
			public Performer call() {
				return new ViewList(app).createView(9, new PerformerVisuals(), new Point2(0, 0), true, false);
			}
		});
		// Counted down once the cinematic reports it is built; the test waits at most 5 s.
		final CountDownLatch playing = new CountDownLatch(1);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				app.setActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The move is queued only when setBusy(true) succeeds, and the busy state
						// is released right after.
						if (e.getID() == VenueCinematic.STATE_INITIALIZED && app.setBusy(true)) {
							app.queueEvent(0, new MovePerformerEvent(p, new Point2(6, 3), 0.3f));
							app.setBusy(false);
						}
						if (e.getID() == VenueCinematic.STATE_BUILT) {
							// Rendering is paused once built, so the app must report not
							// interactive until resumeRendering at the end.
							app.stopRendering();
							playing.countDown();
						}
					}
				});
			}
		});
		assertTrue(playing.await(5, TimeUnit.SECONDS));
		assertTrue(!app.isInteractive());
		// The sleep gives playback time to finish the move; drill y 3 ends on world z, with 0.5
		// allowed either way.
		Thread.sleep(1500);
		Vector3f at = p.getSpatial().getLocalTranslation();
		assertEquals(6, at.x, 0.5f);
		assertEquals(3, at.z, 0.5f);
		app.resumeRendering();
		assertTrue(app.isInteractive());
	}
}
