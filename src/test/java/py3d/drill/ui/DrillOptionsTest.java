package py3d.drill.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import py3d.app.PathConfig;
import py3d.dialogs.DialogFixture;
import py3d.ui.PyFontChooserDialog;

/** File, Drill options: a tempo and a lock set on its tabs go into the drill on OK. */
public class DrillOptionsTest extends DialogFixture {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
		loadDrill();
	}

	@Test
	public void tempoAndLockAreKeptWithTheDrill() throws Exception {
		drill.flagLock = false;
		DrillOptionsDialog options = new DrillOptionsDialog(drill, app, workspace);
		// Each tab is its own object, so its fields are read off that tab.
		Object preferences = field(options, "drillTab");
		((JTextField) field(preferences, "tempoField")).setText("140");
		// Nothing reaches the drill until OK.
		Object properties = field(options, "propertiesTab");
		((javax.swing.AbstractButton) field(properties, "lockedCheckBox")).setSelected(true);
		press(options, "onOkClick");
		assertEquals(140, drill.fixedTempo);
		assertTrue(drill.flagLock);
		assertTrue(drill.dirty);
	}

	/** The symbol font's preset button picks the pyjava font file at size 40. */
	@Test
	public void fontFileTakesThePresetSize() throws Exception {
		final File fonts = folder.newFolder("fonts");
		// This font file must exist at this system path. It is copied under the name pyjava.TTF
		// that the preset picks.
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), new File(fonts, "pyjava.TTF").toPath());
		// Only getFontsDir is overridden, and it returns a path that ends in a separator.
		PyFontChooserDialog chooser = new PyFontChooserDialog(new PathConfig() {
			public String getFontsDir() {
				return fonts.getPath() + File.separator;
			}
		}, null, "fonts", false);
		press(chooser, "onPyjavaAction");
		assertEquals(40, chooser.getSelectedOrDefaultFont().getSize());
		chooser.dispose();
	}
}
