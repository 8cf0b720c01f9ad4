package py3d.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import org.junit.Test;

import app.board.BoardView;
import py3d.tools.ToolFixture;

/**
 * Playback through the play controls, on the fixture's drill of four pages whose performers move
 * from page to page: with All pressed, play runs the playhead through the pages and the field
 * draws the count reached; pause holds it and stop puts it back at the start.
 */
public class AnimationPanelTest extends ToolFixture {

	@Test
	public void playRunsThroughThePagesPauseHoldsAndStopReturnsToTheStart() throws Exception {
		buildWindow();
		loadDrill();
		AnimationPanel controls = (AnimationPanel) field(workspace.getCanvas(), "animationView");
		BoardView stage = workspace.getMainPanel().getStagePanel();
		press(controls.allButton);
		press(controls.playButton);
		// at the drill's 120 beats a minute a count takes half a second
		long end = System.currentTimeMillis() + 10000;
		while (playhead() < 2 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		press(controls.pauseButton);
		int held = playhead();
		assertTrue(held >= 2);
		// The stage must draw the same count the playhead holds.
		assertEquals(held, field(stage, "count"));
		// If still playing, one second would move the playhead two counts.
		Thread.sleep(1000);
		assertEquals(held, playhead());
		press(controls.stopButton);
		assertEquals(0, playhead());
		assertTrue(controls.playButton.isUnchecked());
	}

	/** Tabs locked, play, stop, tabs unlocked: the edit is no longer held to the page shown. */
	@Test
	public void unlockingTheTabsAfterPlayAndStopUnlocksTheEdit() throws Exception {
		buildWindow();
		loadDrill();
		AnimationPanel controls = (AnimationPanel) field(workspace.getCanvas(), "animationView");
		// The timeline's zoomSlider field holds the tab lock button.
		LockTabButton lock = ((TimelinePanel) field(workspace.getCanvas(), "trackView")).zoomSlider;
		press(lock);
		press(controls.playButton);
		press(controls.stopButton);
		press(lock);
		assertTrue(!editor.isLocked());
	}

	/** The jump to the last count during play holds the playhead there, paused. */
	@Test
	public void trackEndDuringPlayHoldsThePlayheadAtTheEnd() throws Exception {
		buildWindow();
		loadDrill();
		final AnimationPanel controls = (AnimationPanel) field(workspace.getCanvas(), "animationView");
		press(controls.playButton);
		onEdt(new ThrowingRunnable() {
			public void run() {
				controls.trackEndButton.dispatchEvent(new MouseEvent(controls.trackEndButton, MouseEvent.MOUSE_CLICKED,
						System.currentTimeMillis(), 0, 3, 3, 1, false, MouseEvent.BUTTON1));
			}
		});
		int end = playhead();
		assertTrue(end > 0);
		// 1.5 seconds is three counts at this tempo, so an unchanged playhead shows it is held.
		Thread.sleep(1500);
		assertEquals(end, playhead());
		assertTrue(controls.pauseButton.isChecked());
		press(controls.stopButton);
	}

	/**
	 * Read on the event thread. The array carries the value out of the inner class.
	 */
	private static int playhead() throws Exception {
		final int[] at = new int[1];
		onEdt(new ThrowingRunnable() {
			public void run() {
				at[0] = workspace.getCanvas().getPlayheadPosition();
			}
		});
		return at[0];
	}
}
