package py3d.drill.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import py3d.dialogs.DialogFixture;

/** File, Drill options: a tempo and a lock set on its tabs go into the drill on OK. */
public class DrillOptionsTest extends DialogFixture {

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
		loadDrill();
	}

	@Test
	public void tempoAndLockAreKeptWithTheDrill() throws Exception {
		drill.flagLock = false;
		DrillOptionsDialog options = new DrillOptionsDialog(drill, app, workspace);
		Object preferences = field(options, "drillTab");
		((JTextField) field(preferences, "tempoField")).setText("140");
		Object properties = field(options, "externalsTab");
		((javax.swing.AbstractButton) field(properties, "lockedCheckBox")).setSelected(true);
		press(options, "onOkClick");
		assertEquals(140, drill.fixedTempo);
		assertTrue(drill.flagLock);
		assertTrue(drill.dirty);
	}
}
