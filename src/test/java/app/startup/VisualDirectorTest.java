package app.startup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.curve.Curve;
import app.format.Point2;
import py3d.tools.ToolFixture;

/** The 3D window's director, refreshing the page shown as its render thread does on each tick. */
public class VisualDirectorTest extends ToolFixture {

	@Test
	public void aShownCurveThatHasNoCentreOnThePageAnyMoreKeepsItsMarkerAndTheRefreshGoesOn() throws Exception {
		buildWindow();
		loadDrill();
		final VisualDirector view = (VisualDirector) field(field(workspace, "overview"), "view");
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				// the performers gone again, as after the undo of their creation
				drill.pageAt(0).removeAllElements();
				Curve curve = new Curve(drill);
				curve.corners[0] = new Point2(0, 0);
				curve.corners[1] = new Point2(4, 4);
				drill.pageAt(0).ensureAnnotations().add(curve);
				view.setPendingIndex(0);
				view.refresh();
				// without its second corner the curve has no centre (anchorCenter gives null)
				curve.corners[1] = null;
				view.markDirty();
				view.refresh();
			}
		});
		assertEquals(1, ((java.util.Vector) field(view, "overlays")).size());
	}
}
