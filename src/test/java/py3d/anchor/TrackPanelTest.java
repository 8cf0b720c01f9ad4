package py3d.anchor;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import app.axis.GridModel;
import app.curve.PageList;
import app.curve.Performer;
import app.format.Point2;
import py3d.tools.PointerTool;
import py3d.tools.ToolFixture;

/**
 * The timeline: a show of 33 counts with sets (page tabs) at counts 0, 8, 16, 24 and 32. A click
 * on a set's tab sets the range from the set before to that tab; the tools edit the tab's count.
 */
public class TrackPanelTest extends ToolFixture {

	@BeforeClass
	public static void show() throws Exception {
		buildWindow();
		onEdt(new ThrowingRunnable() {
			public void run() {
				drill.initialize(1, new GridModel());
				PageList first = drill.pageAt(0);
				for (int i = 0; i < 4; i++) {
					Performer p = new Performer(new Point2(i * 4f - 6f, 0f), editor.viewport);
					p.setId(null, (short) (i + 1));
					first.addItem(p);
				}
				for (int c = 1; c <= 32; c++) {
					PageList next = new PageList(drill, first);
					for (int i = 0; i < 4; i++)
						next.getItem(i).moveBy(new Point2(c * 0.5f, 0f), editor.viewport);
					// added as the Insert Page command adds them, which tells the timeline
					drill.insertPage(c, next, false);
				}
				for (int set = 0; set <= 32; set += 8)
					drill.getPtab().addNew(set).text = "Set " + (set / 8 + 1);
				// as after opening a file: the sets go to the timeline
				drill.fireFixedChanged(drill.getPtab());
			}
		});
	}

	@Test
	public void clickingTheThirdSetsTabGivesTheRange8To16AndTheToolsEditCount16() throws Exception {
		final PointerTool pointer = choose(new PointerTool(workspace, editor, app));
		onEdt(new ThrowingRunnable() {
			public void run() {
				// pressed and released with the mouse, as the user does
				PageTabButton tab = tabAt(workspace.getCanvas(), 16);
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
					tab.dispatchEvent(new MouseEvent(tab, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		// the marker slides to the tab
		Thread.sleep(1500);
		onEdt(new ThrowingRunnable() {
			public void run() {
			}
		});
		// the range runs from the set before (8) to the tab, and play starts at its beginning
		TimelinePanel timeline = (TimelinePanel) field(workspace.getCanvas(), "trackView");
		assertEquals(8, timeline.getMarkerValue(Anchor.LEFT));
		assertEquals(16, timeline.getMarkerValue(Anchor.RIGHT));
		assertEquals(8, workspace.getCanvas().getPlayheadPosition());
		assertEquals(16, field(pointer, "currentPosition"));
		assertEquals(8, field(pointer, "startPosition"));
		// the pointer edits the page shown
		assertEquals(16, editor.getPageIndex());
	}

	private static PageTabButton tabAt(Container parent, int count) {
		for (Component c : parent.getComponents()) {
			if (c instanceof PageTabButton && ((PageTabButton) c).getPosition() == count)
				return (PageTabButton) c;
			if (c instanceof Container) {
				PageTabButton found = tabAt((Container) c, count);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
