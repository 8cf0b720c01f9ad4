package py3d.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.axis.GridModel;
import app.curve.PageList;
import app.curve.Performer;
import app.format.Point2;
import py3d.bridge.routing.ToolPalette;
import py3d.tools.PointerTool;
import py3d.tools.RotateTool;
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
			}
		});
	}

	/** The five sets, as after opening a file: the sets go to the timeline. */
	@Before
	public void sets() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				drill.getPtab().removeAbove(-1);
				for (int set = 0; set <= 32; set += 8)
					drill.getPtab().addNew(set).text = "Set " + (set / 8 + 1);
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
		// the range runs from the set before (8) to the tab, and play starts at its beginning once
		// the markers have slid there
		TimelinePanel timeline = timeline();
		assertEquals(8, timeline.getMarkerValue(Anchor.LEFT));
		assertEquals(16, timeline.getMarkerValue(Anchor.RIGHT));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return workspace.getCanvas().getPlayheadPosition() == 8;
			}
		});
		assertEquals(16, field(pointer, "currentPosition"));
		assertEquals(8, field(pointer, "startPosition"));
		// the pointer edits the page shown
		assertEquals(16, editor.getPageIndex());
		// the box beside the timeline reads start 8, end 16, 8 counts
		assertEquals(8, field(timeline.sidebar, "startFrame"));
		assertEquals(16, field(timeline.sidebar, "endFrame"));
	}

	@Test
	public void theSetBeforeTheSecondIsTheFirstAtCount0() throws Exception {
		assertSame(tabAt(workspace.getCanvas(), 0), timeline().trackRow.findPreviousTab(8, true));
	}

	@Test
	public void whileTheTabsAreLockedAClickOnTheStripAddsASetThere() throws Exception {
		final TimelinePanel timeline = timeline();
		onEdt(new ThrowingRunnable() {
			public void run() {
				press(timeline.zoomSlider, 3);
				// a click under count 12, between the second and third sets
				press(timeline.trackRow, timeline.positionOf(12) + timeline.offset);
			}
		});
		try {
			PageTabButton added = tabAt(workspace.getCanvas(), 12);
			assertEquals("3", added.getText());
			assertEquals("4", tabAt(workspace.getCanvas(), 16).getText());
			assertEquals(12, workspace.getCanvas().getPlayheadPosition());
		} finally {
			onEdt(new ThrowingRunnable() {
				public void run() {
					press(timeline.zoomSlider, 3);
				}
			});
		}
		// unlocked, a click on the strip adds nothing
		onEdt(new ThrowingRunnable() {
			public void run() {
				press(timeline.trackRow, timeline.positionOf(20) + timeline.offset);
			}
		});
		assertNull(tabAt(workspace.getCanvas(), 20));
	}

	@Test
	public void lockingTheTabsLocksTheEditToThePageShown() throws Exception {
		final TimelinePanel timeline = timeline();
		onEdt(new ThrowingRunnable() {
			public void run() {
				press(timeline.zoomSlider, 3);
			}
		});
		try {
			assertTrue(editor.isLocked());
		} finally {
			onEdt(new ThrowingRunnable() {
				public void run() {
					press(timeline.zoomSlider, 3);
				}
			});
		}
		assertTrue(!editor.isLocked());
	}

	/**
	 * Main3D's window at 1920 by 1300, laid out as its resize does: the lock button at the
	 * timeline's right end lies within the track panel, so it can be clicked.
	 */
	@Test
	public void theLockButtonLiesWithinTheTrackPanel() throws Exception {
		final TimelinePanel timeline = timeline();
		final Rectangle lock = new Rectangle();
		onEdt(new ThrowingRunnable() {
			public void run() {
				frame.addNotify();
				frame.setBounds(0, 0, 1920, 1300);
				workspace.layoutWindows();
				frame.validate();
				lock.setBounds(SwingUtilities.convertRectangle(timeline, timeline.zoomSlider.getBounds(), workspace.getCanvas()));
			}
		});
		assertTrue(lock.width > 0 && new Rectangle(workspace.getCanvas().getSize()).contains(lock));
	}

	@Test
	public void aLockedSetsTabMovedToCount13MovesTheDrillsSetThere() throws Exception {
		final TimelinePanel timeline = timeline();
		onEdt(new ThrowingRunnable() {
			public void run() {
				press(timeline.zoomSlider, 3);
				try {
					PageTabButton tab = tabAt(workspace.getCanvas(), 16);
					tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
					// where a drag leaves it
					tab.setPosition(13);
					tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				} finally {
					press(timeline.zoomSlider, 3);
				}
			}
		});
		assertNull(drill.getPtab().findByValue(16));
		assertEquals("Set 3", drill.getPtab().findByValue(13).getText());
		// the tabs are reloaded from the drill's sets
		assertEquals("3", tabAt(workspace.getCanvas(), 13).getText());
	}

	@Test
	public void aSheetWithASetPastTheLastCountLeavesTheTimelineWorking() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				drill.getPtab().addNew(40).text = "Set 6";
				drill.fireFixedChanged(drill.getPtab());
				workspace.getCanvas().seek(4);
			}
		});
		assertNull(tabAt(workspace.getCanvas(), 40));
		assertEquals("5", tabAt(workspace.getCanvas(), 32).getText());
		assertEquals(4, workspace.getCanvas().getPlayheadPosition());
	}

	/**
	 * The sound button with a sound file of the drill: the sync dialog's live choice opens the
	 * manual animator, and each Space records a time and steps one count.
	 */
	@Test
	public void soundWithoutSyncTimesOpensTheManualAnimatorWhichRecordsACountPerKey() throws Exception {
		File wav = File.createTempFile("beat", ".wav");
		wav.deleteOnExit();
		byte[] pcm = new byte[22050];
		AudioFormat format = new AudioFormat(11025f, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
				AudioFileFormat.Type.WAVE, wav);
		final Object animation = field(workspace.getCanvas(), "animationView");
		final Object audio = field(animation, "audio");
		onEdt(new ThrowingRunnable() {
			public void run() {
				workspace.getCanvas().seek(0);
				drill.getSync().setAudioName("file:" + wav.getAbsolutePath(), true);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !(Boolean) field(audio, "realizing");
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				AbstractButton sound = ((AnimationPanel) animation).soundButton;
				sound.dispatchEvent(new MouseEvent(sound, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 3, 3, 1, false, MouseEvent.BUTTON1));
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return syncOptions() != null;
			}
		});
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				((AbstractButton) field(syncOptions(), "recordTimeRadio")).doClick();
				((AbstractButton) field(syncOptions(), "confirmButton")).doClick();
			}
		});
		final ManualAnimatorPanel manual = (ManualAnimatorPanel) field(workspace.getCanvas(), "manualView");
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return manual.isVisible() && manual.hasAnimator;
			}
		});
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				JTextField count = (JTextField) field(manual, "numberField");
				// the field has the focus while the animator shows: its key listener gets the keys
				for (int k = 0; k < 3; k++)
					for (KeyListener l : count.getKeyListeners())
						l.keyPressed(new KeyEvent(count, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
			}
		});
		assertEquals(3, drill.getSync().size());
		assertEquals(3, workspace.getCanvas().getPlayheadPosition());
		// its button goes back to the play controls
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				((AbstractButton) field(manual, "actionButton")).doClick();
			}
		});
		assertTrue(!manual.isVisible() && ((Component) animation).isVisible());
	}

	@Test
	public void aBridgeToolIsEnabledWhilePerformersAreSelected() throws Exception {
		// made as the palette makes it, and not chosen: only the editor's selection reaches it
		final RotateTool rotate = new RotateTool(workspace, editor, app);
		select(1, 2, 3, 4);
		assertTrue(rotate.isEnabled());
		select();
		assertTrue(!rotate.isEnabled());
	}

	@Test
	public void theMenusRangeJobsTakeTheSetOfTheTabClickedAsThePage() throws Exception {
		final ToolPalette palette = workspace.getToolBarView();
		final PointerTool pointer = new PointerTool(workspace, editor, app);
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				// the tool Reset all falls back to, as in the palette Main3D fills
				palette.addTool(pointer, false);
				PageTabButton tab = tabAt(workspace.getCanvas(), 24);
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
					tab.dispatchEvent(new MouseEvent(tab, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				try {
					// Edit > Reset all: the edit starts again on the page shown, the tab's count 24,
					// not on the set before it
					((AbstractButton) field(frame.getJMenuBar(), "resetAllItem")).doClick();
				} finally {
					pointer.finish();
					palette.removeTool(pointer);
				}
			}
		});
		assertEquals(24, editor.getPageIndex());
	}

	private static TimelinePanel timeline() throws Exception {
		return (TimelinePanel) field(workspace.getCanvas(), "trackView");
	}

	private static Window syncOptions() {
		for (Window w : Window.getWindows())
			if (w instanceof AudioFileSyncOptions && w.isShowing())
				return w;
		return null;
	}

	private static void press(Component c, int x) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, 5, 1, false, MouseEvent.BUTTON1));
	}

	/** Polls on the event thread, for up to 30 seconds. */
	private static void waitFor(final Callable<Boolean> condition) throws Exception {
		final boolean[] met = new boolean[1];
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			onEdt(new ThrowingRunnable() {
				public void run() throws Exception {
					met[0] = condition.call();
				}
			});
			if (met[0])
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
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
