package py3d.visuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.curve.PerformerVisuals;

import org.junit.Test;

public class PresetTest {

	@Test
	public void appliedCopyKeepsOnlyTheChosenCategories() {
		PerformerVisuals stored = new PerformerVisuals();
		stored.setBodyType(1001);
		stored.setHatType(5);
		stored.setWalkStyle(2);
		Preset preset = new Preset((PresetList) null, "Guard.preset", stored);
		preset.uniform = true;
		preset.marching = true;

		PerformerVisuals copy = preset.getVisualCopy(0);
		assertEquals(1001, copy.getBodyType());
		assertEquals(2, copy.getWalkStyle());
		assertEquals(0, copy.getHatType());
		// the preset's own visuals stay as stored
		assertEquals(5, stored.getHatType());
		assertEquals("Guard", preset.name);
		assertNull(preset.getVisualCopy(1));
	}
}
