package app.realview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Method;

import org.junit.Test;

import app.curve.Performer;
import app.curve.PerformerVisuals;
import app.startup.VisualDirector;
import py3d.dialogs.DialogFixture;

/** The 3D window of the main window, listening to its drill as it does once shown. */
public class PastedVisualsTest extends DialogFixture {

	@Test
	public void aPageChangeRebuildsTheVisualsThePasteCleared() throws Exception {
		buildWindow();
		loadDrill();
		final Object window = field(workspace, "overview");
		final Performer[] pasted = new Performer[1];
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				// registerListeners is private and runs once the window is shown, so it is called
				// by reflection to make the window listen to the drill.
				Method register = window.getClass().getDeclaredMethod("registerListeners");
				register.setAccessible(true);
				register.invoke(window);
				((VisualDirector) field(window, "view")).applyTrack(drill);
				// as the visuals paste does: new visuals, the resolved ones cleared, the page reported
				pasted[0] = drill.pageAt(2).findByKey((short) 3);
				PerformerVisuals preset = new PerformerVisuals();
				preset.setBodyType(1001);
				pasted[0].replaceData(preset);
				pasted[0].setAltData(null);
				editor.notifyTargetChanged(2);
			}
		});
		// The page change must have resolved new visuals from the preset, its body type 1001
		// included.
		assertNotNull(pasted[0].getAltData());
		assertEquals(1001, pasted[0].getAltData().getBodyType());
	}
}
