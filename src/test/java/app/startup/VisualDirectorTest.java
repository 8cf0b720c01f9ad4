package app.startup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.axis.GridModel;
import app.curve.Curve;
import app.format.Point2;
import app.realview.RealViewApp;
import com.jme3.system.JmeContext;
import py3d.tools.PointTool;
import py3d.tools.ToolFixture;

/** The 3D window's director, refreshing the page shown as its render thread does on each tick. */
public class VisualDirectorTest extends ToolFixture {

	@Test
	public void aShownCurveThatHasNoCentreOnThePageAnyMoreKeepsItsMarkerAndTheRefreshGoesOn() throws Exception {
		buildWindow();
		loadDrill();
		// Both fields are private, so the director is reached through the window by reflection.
		final VisualDirector view = (VisualDirector) field(field(workspace, "overview"), "view");
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				// the performers gone again, as after the undo of their creation
				drill.pageAt(0).removeAllElements();
				Curve curve = new Curve(drill);
				curve.corners[0] = new Point2(0, 0);
				curve.corners[1] = new Point2(4, 4);
				drill.pageAt(0).ensureAnnotations().add(curve);
				// The first refresh, with both corners set, gives the curve its marker.
				view.setPendingIndex(0);
				view.refresh();
				// without its second corner the curve has no centre (anchorCenter gives null)
				curve.corners[1] = null;
				// Marked dirty so the second refresh works through the page again with the
				// centre-less curve.
				view.markDirty();
				view.refresh();
			}
		});
		// The marker from the first refresh is still there, and the refresh ran to the end without
		// a centre.
		assertEquals(1, ((java.util.Vector) field(view, "overlays")).size());
	}

	@Test
	public void undoingTheMakingOfThreePerformersTakesThemOutOfTheViewsShown() throws Exception {
		buildWindow();
		final Object window = field(workspace, "overview");
		final VisualDirector view = (VisualDirector) field(window, "view");
		final java.util.Vector views = (java.util.Vector) field(view, "viewList");
		// the engine reads its asset list as it starts; it is stopped then, and the test refreshes
		// on the event thread as the render thread does on each frame
		RealViewApp engine = (RealViewApp) field(window, "canvas");
		engine.start(JmeContext.Type.Headless);
		// Polls every 50 ms for up to 30 s until the engine runs and finds equipment id 8000 in
		// its list.
		for (int i = 0; i < 600 && (!engine.isRunning() || engine.getEquipmentList().findById(8000) == null); i++)
			Thread.sleep(50);
		engine.stop(true);
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				// the window listens to its drill once shown
				java.lang.reflect.Method register = window.getClass().getDeclaredMethod("registerListeners");
				register.setAccessible(true);
				register.invoke(window);
				// a new drill, no performers yet
				drill.initialize(4, new GridModel());
				editor.moveToPage(0);
				view.setPendingIndex(0);
			}
		});
		PointTool point = choose(new PointTool(workspace, editor, app));
		// Three clicks make three performers, applied as one action, so a single undo must take
		// all three away.
		click(point, -10, 10);
		click(point, 0, 14);
		click(point, 10, 14);
		apply(point);
		final ThrowingRunnable frame = new ThrowingRunnable() {
			public void run() {
				view.refresh();
			}
		};
		onEdt(frame);
		// One refresh, as one frame would, shows a view for each new performer.
		assertEquals(3, views.size());

		undo();
		// the window applies the drill read back on its 1 ms timer
		Thread.sleep(200);
		onEdt(frame);
		assertEquals(0, drill.pageAt(0).size());
		assertEquals(0, views.size());
	}
}
