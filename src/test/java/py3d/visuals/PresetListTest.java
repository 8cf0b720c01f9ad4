package py3d.visuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.axis.GridView;
import app.curve.Drill;
import app.curve.PerformerVisuals;

import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import py3d.app.Application;
import py3d.editor.DrawingEditor;

/** Visual presets: made, kept in the preset list file, listed again and applied. */
public class PresetListTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aSavedPresetIsListedAgainAndAppliesItsBody() throws Exception {
		String home = System.getProperty("user.home");
		// The preset list file goes under the temporary folder instead of the real home; the old
		// value is put back in finally.
		System.setProperty("user.home", tmp.getRoot().getPath());
		try {
			GridView view = new GridView();
			Drill drill = new Drill();
			Application app = new Application(new JFrame(), drill, new DrawingEditor(drill, view), view);

			PerformerVisuals tall = new PerformerVisuals();
			tall.setBodyType(1001);
			tall.setWalkStyle(2);
			PresetList presets = new PresetList(app);
			assertTrue(presets.createPreset("Tall", tall));
			// names are compared without case
			assertFalse(presets.createPreset("tall", tall));
			presets.saveAll();

			// A new list reads the file again, so this listing comes only from what saveAll wrote.
			Preset[] listed = new PresetList(app).toArray();
			assertEquals(1, listed.length);
			assertEquals("Tall", listed[0].name);

			// applying the body part of the preset to a performer's visuals
			listed[0].uniform = true;
			PerformerVisuals performer = new PerformerVisuals();
			performer.setHatType(3);
			PerformerVisuals copy = listed[0].getVisualCopy(0);
			// Only the body type is taken from the preset; the hat type set before stays at 3.
			performer.setBodyType(copy.getBodyType());
			assertEquals(1001, performer.getBodyType());
			assertEquals(3, performer.getHatType());
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
