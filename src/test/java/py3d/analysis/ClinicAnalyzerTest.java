package py3d.analysis;

import static org.junit.Assert.assertEquals;

import app.axis.GridModel;
import app.axis.GridView;
import app.curve.Drill;
import app.curve.PageList;
import app.curve.Performer;
import app.format.Point2;
import py3d.app.Application;
import py3d.editor.DrawingEditor;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClinicAnalyzerTest {
	private static Application app;
	private static GridView view;

	/**
	 * One Application is shared by all tests, and they change its clinic settings, so each test
	 * sets CollisionDefaultOnly itself.
	 */
	@BeforeClass
	public static void startApplication() {
		view = new GridView();
		Drill scratch = new Drill();
		app = new Application(new JFrame(), scratch, new DrawingEditor(scratch, view), view);
	}

	/** Two pages; on the first, performers 1 and 2 share a spot and 3 stands four yards off. */
	private Drill plantedCollision() {
		Drill drill = new Drill();
		drill.initialize(2, new GridModel());
		PageList first = drill.pageAt(0);
		first.addItem(performer(1, 0f, 0f));
		first.addItem(performer(2, 0f, 0f));
		first.addItem(performer(3, 4f, 0f));
		PageList second = drill.pageAt(1);
		second.addItem(performer(1, 0f, 0f));
		second.addItem(performer(2, 2f, 0f));
		second.addItem(performer(3, 4f, 0f));
		return drill;
	}

	private Performer performer(int id, float x, float y) {
		Performer p = new Performer(new Point2(x, y), view);
		p.setId(null, (short) id);
		return p;
	}

	/**
	 * One entry per sample of the panel, in its order, read from each Score's count.
	 */
	private int[] counts(AbstractAnalyzerPanel panel) {
		int[] counts = new int[panel.samples.size()];
		for (int i = 0; i < counts.length; i++)
			counts[i] = ((AbstractAnalyzerPanel.Score) panel.samples.elementAt(i)).count;
		return counts;
	}

	private ClinicMenu menuFor(Drill drill) {
		return new ClinicMenu(app, new DrawingEditor(drill, view), drill);
	}

	@Test
	public void collisionAnalyzerFindsThePlantedCollisionAndNoOther() {
		app.getNetworkHandler().setVClinicBoolean("CollisionDefaultOnly", true);
		CollisionAnalyzerPanel panel = new CollisionAnalyzerPanel("ClinicCollision", menuFor(plantedCollision()));
		int[] counts = counts(panel);
		assertEquals(2, counts.length);
		// Page one: performers 1 and 2 share a spot, giving 2. Page two has no collision at the
		// default size.
		assertEquals(2, counts[0]);
		assertEquals(0, counts[1]);
	}

	@Test
	public void collisionSizeComesFromTheSettingsUnlessDefaultOnly() {
		Drill drill = plantedCollision();
		// On the second page performers 1 and 2 stand two yards apart.
		app.getNetworkHandler().setVClinicBoolean("CollisionDefaultOnly", false);
		// 91.44 per yard, so three yards. On page two 1–2 and 2–3 are two yards apart, which makes
		// all three performers collide: count 3.
		app.getNetworkHandler().setVClinicFloat("CollisionDefaultSize", 91.44F * 3);
		assertEquals(3, counts(new CollisionAnalyzerPanel("ClinicCollision", menuFor(drill)))[1]);
		app.getNetworkHandler().setVClinicBoolean("CollisionDefaultOnly", true);
		// With the default size only, two yards apart is no collision on page two.
		assertEquals(0, counts(new CollisionAnalyzerPanel("ClinicCollision", menuFor(drill)))[1]);
	}

	@Test
	public void continuityAnalyzerCountsPerformersThatLeaveOrJoin() {
		Drill drill = plantedCollision();
		// Performer 3 leaves page two and performer 4 joins, giving 2.
		drill.pageAt(1).removeAt(2);
		drill.pageAt(1).addItem(performer(4, 6f, 0f));
		int[] counts = counts(new ContinuityAnalyzerPanel("ClinicContinuity", menuFor(drill)));
		assertEquals(1, counts.length);
		assertEquals(2, counts[0]);
	}

	@Test
	public void strideAnalyzerCountsThePerformersListedAfterOneWhoLeaves() {
		Drill drill = new Drill();
		drill.initialize(2, new GridModel());
		drill.pageAt(0).addItem(performer(1, 0f, 0f));
		drill.pageAt(0).addItem(performer(2, 2f, 0f));
		drill.pageAt(0).addItem(performer(3, 4f, 0f));
		// performer 2 leaves; performer 3 runs six yards, far past the stride limit
		drill.pageAt(1).addItem(performer(1, 0f, 0f));
		drill.pageAt(1).addItem(performer(3, 10f, 0f));
		// One sample, counting 1.
		int[] counts = counts(new StrideAnalyzer("ClinicStride", menuFor(drill)));
		assertEquals(1, counts.length);
		assertEquals(1, counts[0]);
	}

	@Test
	public void directionAnalyzerCountsThePerformersListedAfterOneWhoLeaves() {
		Drill drill = new Drill();
		drill.initialize(3, new GridModel());
		drill.pageAt(0).addItem(performer(1, 0f, 0f));
		drill.pageAt(0).addItem(performer(2, 0f, 4f));
		drill.pageAt(1).addItem(performer(1, 4f, 0f));
		drill.pageAt(1).addItem(performer(2, 4f, 4f));
		// performer 1 leaves; performer 2 turns back to where it started
		drill.pageAt(2).addItem(performer(2, 0f, 4f));
		// Three pages give two samples; the second one counts 1.
		int[] counts = counts(new DirectionPanel("ClinicDirection", menuFor(drill)));
		assertEquals(2, counts.length);
		assertEquals(1, counts[1]);
	}
}
