package py3d.visuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jme3.system.JmeContext;

import app.curve.PerformerVisuals;
import app.realview.RealViewApp;
import app.startup.VisualDirector;
import py3d.anchor.TimelinePanel;
import py3d.tools.PasteVisualsTool;
import py3d.tools.ToolFixture;
import py3d.tools.VisualsTool;

/** The visuals window as the visuals tool opens it, with the range the timeline sends. */
public class VisualsEditorPanelTest extends ToolFixture {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
	}

	@AfterClass
	public static void stopWorld() {
		RealViewApp world = workspace.getOverview().getCanvas();
		if (world.isRunning())
			world.stop();
	}

	/** The timeline's markers: the page shown and the range's other end. */
	private static void timeline(final int shown, final int other) throws Exception {
		final TimelinePanel timeline = (TimelinePanel) field(workspace.getCanvas(), "trackView");
		onEdt(new ThrowingRunnable() {
			public void run() {
				timeline.setMarkerPositions(shown, other, 1);
			}
		});
	}

	/** Stand 4 chosen on the stand tab and applied, as the clicks give it. */
	private static void applyStand4() throws Exception {
		final VisualsEditorPanel panel = workspace.getInfoPanel();
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				((AbstractButton) field(field(panel, "standTab"), "_radioStand4")).doClick();
				((AbstractButton) field(panel, "applyButton")).doClick();
			}
		});
	}

	private static int stand(int page, int id) {
		return performer(page, id).getData().getStandStyle();
	}

	/** The button a user sees on a tab under that text, or null when the tab shows none. */
	private static AbstractButton button(Container on, String text) {
		for (Component c : on.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			AbstractButton b = c instanceof Container ? button((Container) c, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/** Visuals in force at a page for the given performers, as the 3D view resolves them. */
	private static void keep(final int page, final PerformerVisuals v, final int... ids) throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				for (int id : ids)
					performer(page, id).setAltData(new PerformerVisuals(v));
			}
		});
	}

	@Test
	public void aRangeAppliesTheVisualsFromThePageAfterItsStartToTheSelectedPerformersOnly() throws Exception {
		loadDrill();
		VisualsTool visuals = new VisualsTool(workspace, editor, app);
		timeline(3, 1);
		select(1, 2);
		choose(visuals);
		applyStand4();

		// the range 1 to 3 starts at page 2; the stand carries on from there
		assertEquals(5, stand(2, 1));
		assertEquals(5, stand(2, 2));
		assertNull(performer(2, 3).getData());
		assertNull(performer(0, 1).getData());
		assertNull(performer(1, 1).getData());
	}

	@Test
	public void theCrawlStylesAndTheLowerBodyFacingAreChosenOnTheirTabsAndApplied() throws Exception {
		loadDrill();
		VisualsTool visuals = new VisualsTool(workspace, editor, app);
		timeline(1, 0);
		select(1);
		choose(visuals);
		final VisualsEditorPanel panel = workspace.getInfoPanel();
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				button((Container) field(panel, "walkTab"), "Baby Crawl").doClick();
				button((Container) field(panel, "bodyTab"), "Face a fixed direction").doClick();
				((AbstractButton) field(panel, "applyButton")).doClick();
			}
		});
		assertEquals(4, performer(1, 1).getData().getWalkStyle());
		assertEquals(2, performer(1, 1).getData().getLowerBodyFaceStyle());
	}

	/**
	 * The 3D world started as the shown window starts it, headless, with the asset list shipped
	 * with the program; once it runs, the visuals window fills its lists.
	 */
	private static void startWorld() throws Exception {
		RealViewApp world = workspace.getOverview().getCanvas();
		if (!world.isRunning())
			world.start(JmeContext.Type.Headless);
		for (int i = 0; i < 200 && !world.isRunning(); i++)
			Thread.sleep(50);
		// the world's notice that it runs reaches the window on the event thread
		onEdt(new ThrowingRunnable() {
			public void run() {
			}
		});
	}

	@Test
	public void aModeToggleLeftOnDontChangeKeepsTheEquipmentAndAppliesTheOtherTabs() throws Exception {
		startWorld();
		loadDrill();
		VisualsTool visuals = new VisualsTool(workspace, editor, app);
		timeline(1, 0);
		select(1);
		choose(visuals);
		final VisualsEditorPanel panel = workspace.getInfoPanel();
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				// the wind toggle clicked and its list closed on "don't change", stand 4 chosen
				((AbstractButton) field(field(panel, "visualsTab"), "windButton")).doClick();
				((AbstractButton) field(field(panel, "standTab"), "_radioStand4")).doClick();
				((AbstractButton) field(panel, "applyButton")).doClick();
			}
		});
		assertEquals(5, stand(1, 1));
		assertFalse(performer(1, 1).getData().hasEquipmentGroup());
	}

	@Test
	public void aHatPairingKeptFromALongerHatListLeavesTheHatAsItIsWhenItsBodyIsChosen() throws Exception {
		startWorld();
		final VisualsPanel tab = (VisualsPanel) field(workspace.getInfoPanel(), "visualsTab");
		final JComboBox body = (JComboBox) field(tab, "bodyCombo"), hat = (JComboBox) field(tab, "hatCombo");
		try {
			onEdt(new ThrowingRunnable() {
				public void run() {
					// an earlier session paired the first body with hat entry 50, read at start
					tab.selections.clear();
					app.getNetworkHandler().setDisplayStrings("HatSelections", new String[] { "1:50" });
					tab.resetSelections();
					body.setSelectedIndex(0);
					hat.setSelectedIndex(0);
					body.setSelectedIndex(1);
				}
			});
			assertEquals(1, body.getSelectedIndex());
			assertEquals(0, hat.getSelectedIndex());
		} finally {
			app.getNetworkHandler().setDisplayStrings("HatSelections", new String[0]);
			tab.selections.clear();
		}
	}

	@Test
	public void aStoredPitSitAttentionLoadsWithTheCountBuiltAfterTheRangesSmallerEnd() throws Exception {
		loadDrill();
		// pit sit attention, a move the third tab's pose list does not offer, its count unset
		PerformerVisuals pit = new PerformerVisuals(), four = new PerformerVisuals(), six = new PerformerVisuals();
		pit.setEquipmentGroup(1);
		pit.setEquipmentMovement(PerformerVisuals.PIT_SIT_ATTENTION);
		four.setEquipmentMoveCounts(4);
		six.setEquipmentMoveCounts(6);
		keep(2, pit, 1, 2);
		keep(1, four, 1, 2);
		keep(3, six, 1, 2);
		// page 0 shown and the range's other end at page 2: the selection moves to page 2, and the
		// count comes from the page after the range's smaller end, page 1
		timeline(0, 2);
		select(1, 2);
		choose(new VisualsTool(workspace, editor, app));
		final VisualsPanel2 third = (VisualsPanel2) field(workspace.getInfoPanel(), "poseTab");
		onEdt(new ThrowingRunnable() {
			public void run() {
				third.populateFrom(editor.selectedShapes);
			}
		});
		assertEquals(4, ((SpeedPanel) field(third, "primaryPicker")).getCount());
	}

	@Test
	public void aPresetMadeFromOnePerformersVisualsIsKeptAndPastedOnTwoOthers() throws Exception {
		String home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
		try {
			loadDrill();
			VisualsTool visuals = new VisualsTool(workspace, editor, app);
			PasteVisualsTool paste = new PasteVisualsTool(workspace, editor, app);
			timeline(1, 0);
			select(1);
			choose(visuals);
			applyStand4();
			// selected again, the paste tool offers performer 1's visuals; its preset list adds
			// them as "Tall"
			select(1);
			choose(paste);
			final Object pastePanel = field(paste, "pasteOptions");
			// the user: Add, a name (OK stays off while the name is empty), OK, then Save
			final boolean[] emptyNameRefused = new boolean[1];
			final int[] step = new int[1];
			Timer user = new Timer(100, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					for (Window w : Window.getWindows()) {
						try {
							if (step[0] == 0 && w instanceof PresetListDialog && w.isShowing()) {
								step[0] = 1;
								AbstractButton add = (AbstractButton) field(w, "addButton");
								// nothing to make a preset from: the user can only cancel
								add = add.isEnabled() ? add : (AbstractButton) field(w, "cancelButton");
								add.doClick();
							} else if (step[0] == 1 && w instanceof NewPresetDialog && w.isShowing()) {
								step[0] = 2;
								AbstractButton ok = (AbstractButton) field(w, "okButton");
								emptyNameRefused[0] = !ok.isEnabled();
								JTextField name = (JTextField) field(w, "descriptionField");
								name.setText("Tall");
								name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_L, 'l'));
								ok.doClick();
							} else if (step[0] == 2 && w instanceof PresetListDialog && w.isShowing()) {
								step[0] = 3;
								((AbstractButton) field(w, "saveButton")).doClick();
							}
						} catch (Exception ex) {
							throw new RuntimeException(ex);
						}
					}
				}
			});
			// a tick comes while the one before waits in a dialog it opened
			user.setCoalesce(false);
			user.start();
			try {
				onEdt(new ThrowingRunnable() {
					public void run() throws Exception {
						((AbstractButton) field(pastePanel, "pasteButton")).doClick();
					}
				});
			} finally {
				user.stop();
			}
			assertTrue("OK is off while the name is empty", emptyNameRefused[0]);

			// listed again from the file, pasted onto performers 3 and 4 on the page shown
			select(3, 4);
			PasteVisualsTool again = new PasteVisualsTool(workspace, editor, app);
			range(again, 0, 1);
			choose(again);
			final JComboBox rows = (JComboBox) field(field(again, "pasteOptions"), "itemCombo");
			onEdt(new ThrowingRunnable() {
				public void run() {
					for (int i = 0; i < rows.getItemCount(); i++)
						if (((Preset) rows.getItemAt(i)).name.equals("Tall"))
							rows.setSelectedIndex(i);
				}
			});
			assertEquals("Tall", ((Preset) rows.getSelectedItem()).name);
			apply(again);
			assertEquals(5, stand(1, 3));
			assertEquals(5, stand(1, 4));
			assertFalse(performer(1, 2).hasData());
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void copyFromPreviousSetGivesTheSelectedPerformersTheVisualsInForceAtTheSetBefore() throws Exception {
		loadDrill();
		onEdt(new ThrowingRunnable() {
			public void run() {
				// sets at pages 0 and 2: stand 2 at the first, stand 3 at the second; page 1 has no
				// visuals of its own
				drill.getPtab().addNew(0);
				drill.getPtab().addNew(2);
				for (int id = 1; id <= 3; id++) {
					PerformerVisuals first = new PerformerVisuals(), second = new PerformerVisuals();
					first.setStandStyle(2);
					second.setStandStyle(3);
					performer(0, id).replaceData(first);
					performer(2, id).replaceData(second);
				}
			}
		});
		// the second set's tab clicked: the range from the set before to it
		timeline(2, 0);
		select(2, 3);
		choose(new VisualsTool(workspace, editor, app));
		final Object window = field(workspace, "overview");
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				// the 3D window, once shown, listens to the drill and resolves each page's visuals
				Method register = window.getClass().getDeclaredMethod("registerListeners");
				Method unregister = window.getClass().getDeclaredMethod("unregisterListeners");
				register.setAccessible(true);
				unregister.setAccessible(true);
				register.invoke(window);
				((VisualDirector) field(window, "view")).applyTrack(drill);
				try {
					((AbstractButton) field(field(workspace.getInfoPanel(), "utilitiesTab"), "firstButton")).doClick();
				} finally {
					unregister.invoke(window);
				}
			}
		});
		// read as the visuals window and the 3D view read them: the visuals in force on the page
		assertEquals(2, performer(2, 2).getAltData().getStandStyle());
		assertEquals(2, performer(2, 3).getAltData().getStandStyle());
		assertEquals(3, performer(2, 1).getAltData().getStandStyle());
	}
}
