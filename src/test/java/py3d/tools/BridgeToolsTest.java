package py3d.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.format.Point2;

/**
 * The tools that act over the pages from a start page to the page shown: the pages in between get
 * the moves the tool works out.
 */
public class BridgeToolsTest extends ToolFixture {

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
	}

	@Before
	public void freshDrill() throws Exception {
		loadDrill();
		select(1, 2, 3, 4);
	}

	private static void near(float x, float y, Point2 p) {
		assertEquals(p.toString(), x, p.x, 0.05f);
		assertEquals(p.toString(), y, p.y, 0.05f);
	}

	@Test
	public void morphToolBlendsThePagesBetweenTowardTheMovedEndForm() throws Exception {
		MorphTool morph = new MorphTool(workspace, editor, app);
		range(morph, 0, 3);
		choose(morph);
		// performer 1 stands at (6,-2) on page 3; its handle is dragged twelve steps up
		drag(morph, 6, -2, 6, -14);
		apply(morph);

		// the handle lands on the snap grid
		Point2 end = eventAt(new Point2(6, -14), false).getCell();
		near(end.x, end.y, at(3, 1));
		// a third and two thirds of the way from (-6,-2) on page 0 (eased in and out when the
		// panel's Curved is on)
		float f1 = morph.blendAt(1), f2 = morph.blendAt(2);
		assertEquals(((py3d.toolpanels.MorphToolPanel) field(morph, "morphOptions")).isCurved() ? 0.25f : 1f / 3, f1, 0.001f);
		near(-6 + (end.x + 6) * f1, -2 + (end.y + 2) * f1, at(1, 1));
		near(-6 + (end.x + 6) * f2, -2 + (end.y + 2) * f2, at(2, 1));
		// the others are blended the same way between their own places
		near(-2 + 12 * f1, -2, at(1, 2));
	}

	@Test
	public void trackToolWalksTheSelectionAlongTheDrawnTrack() throws Exception {
		TrackTool track = new TrackTool(workspace, editor, app);
		range(track, 0, 3);
		choose(track);
		// the track from (-6,-2) to (6,-2) goes by way of (0,-10): two pieces of ten steps
		click(track, 0, -10);
		Point2 way = eventAt(new Point2(0, -10), false).getCell();
		assertEquals(20f, new Point2(-6, -2).distance(way) + way.distance(new Point2(6, -2)), 0.6f);
		apply(track);

		// on page 1 the first performer is a third of the way along the track
		Point2 lead = at(1, 1);
		assertEquals(new Point2(-6, -2).distance(way) * 0 + 20f / 3, new Point2(-6, -2).distance(lead), 0.4f);
		// the second makes the same move from its own place
		near(lead.x + 4, lead.y, at(1, 2));
		// and all end where they stand on page 3
		near(6, -2, at(3, 1));
	}

	@Test
	public void followTheLeaderWalksEachOneWhereTheOneAheadWas() throws Exception {
		FtlTool ftl = new FtlTool(workspace, editor, app);
		range(ftl, 0, 3);
		choose(ftl);
		// the leader (performer 1, first picked) turns up the field at (-6,-14) and ends at (6,-2)
		click(ftl, -6, -14);
		apply(ftl);

		near(6, -2, at(3, 1));
		Point2 way = eventAt(new Point2(-6, -14), false).getCell();
		float walk = new Point2(-6, -2).distance(way) + way.distance(new Point2(6, -2));
		// on page 1 the leader is a third of its walk up the field
		Point2 start = new Point2(-6, -2);
		Point2 lead = start.lerp(way, (walk / 3) / start.distance(way));
		near(lead.x, lead.y, at(1, 1));
		// the one behind it has come forward past the leader's start and a bit up the field
		Point2 next = start.lerp(way, (walk / 3 - 4) / start.distance(way));
		near(next.x, next.y, at(1, 2));
	}
}
