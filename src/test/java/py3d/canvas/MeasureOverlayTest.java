package py3d.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.axis.GridModel;
import app.axis.GridView;
import app.curve.Drill;
import app.curve.PageList;
import app.curve.Performer;
import app.format.Point2;
import py3d.editor.DrawingEditor;

import java.awt.Point;

import org.junit.Test;

public class MeasureOverlayTest {

	/**
	 * Page 1 is built from page 0 and its one performer moved by (0, 8), so the two pages differ
	 * and page 1 has a position of its own to project.
	 */
	private Drill drillOfTwoPages(GridView view) {
		Drill drill = new Drill();
		drill.initialize(2, new GridModel());
		drill.pageAt(0).addItem(new Performer(new Point2(0f, 0f), view));
		PageList next = new PageList(drill, drill.pageAt(0));
		next.getItem(0).moveBy(new Point2(0f, 8f), view);
		drill.setPage(next, 1);
		return drill;
	}

	/** After the view moves, performers are drawn where the new view puts them. */
	@Test
	public void viewChangeProjectsThePerformersAgain() {
		GridView view = new GridView();
		Drill drill = drillOfTwoPages(view);
		MeasureOverlay stage = new MeasureOverlay(new DrawingEditor(drill, view), drill);
		Performer p = drill.pageAt(1).getItem(0);
		Point before = new Point(p.getScreenPoint(view));
		// Only the view's x offset changes, by 10. The first assertion shows that refreshModel
		// projected the performer again; the second shows it used the new view.
		view.setOffsetX(view.getOffset().x + 10);
		stage.refreshModel();
		assertTrue(p.getScreenPoint(view).x != before.x);
		assertEquals(view.toScreen(p.position), p.getScreenPoint(view));
	}

	/** Playback needs the steps of a count laid out, or its timer divides by zero. */
	@Test
	public void playbackModeLaysOutTheStepsOfEachCount() {
		GridView view = new GridView();
		Drill drill = drillOfTwoPages(view);
		MeasureOverlay stage = new MeasureOverlay(new DrawingEditor(drill, view), drill);
		// The base size is still 0 here, so the later check shows that setMode laid out the steps.
		assertEquals(0, drill.getBaseSize());
		stage.setMode(1);
		assertTrue(drill.getBaseSize() >= 1);
	}
}
