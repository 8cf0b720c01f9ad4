/*
 * Writes sheet files into the preferences' production sheets folder and runs the sheet panel's
 * import or export with a chosen file, then checks the sets in the drill's series. The drill is
 * loaded once for the class, so the later tests empty the series and add their own sets before
 * importing. Tests that change the field separator restore it to TAB in a finally block, so a
 * failure does not leave another test writing with the wrong separator.
 */
package py3d.productionSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import app.curve.PointSeries;
import app.curve.Property;
import py3d.printer.PrintFixture;

/** Reading a production sheet file made elsewhere, as the panel's open action does. */
public class ProductionFilerTest extends PrintFixture {

	/**
	 * Once for the class; tests that depend on the series contents set them up themselves.
	 */
	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
		loadDrill();
	}

	@Test
	public void headingsNameTheColumnsInAnyOrderAndRowsWithoutACountAreSkipped() throws Exception {
		File sheet = new File(app.getPreferences().getProductionSheetsDir(), "spreadsheet.txt");
		// Headings come in their own order and a column is found by its heading. The Ballad row's
		// count is "later", not a number, so that row is dropped; a pipe within a field becomes a
		// line break and an x marks the subset.
		Files.write(sheet.toPath(), ("Title\tRehearsal\tCount\tNote 2\tsubset\n"
				+ "Opener\tMonday\t1\tFlags|ready\tx\n"
				+ "Ballad\tTuesday\tlater\t\t\n").getBytes());
		answered(workspace.getProductionSheet()::importSheet, ProductionPanelTest.file(sheet.getName()), false);

		PointSeries sets = drill.getPtab();
		// Only the Opener row remains, found by its count of 1.
		assertEquals(1, sets.size());
		Property opener = sets.findByValue(1);
		assertEquals("Opener", opener.getText());
		assertEquals("Flags\nready", opener.getValue(2));
		assertEquals(true, opener.getSubset());
		// No column fills value 1, so it stays empty.
		assertEquals("", opener.getValue(1));
	}

	@Test
	public void openingAnEmptyFileLeavesTheSheetAsItWas() throws Exception {
		PointSeries sets = drill.getPtab();
		onEdt(() -> {
			// Empties the series, then adds two sets and notifies the owner so the sheet shows
			// them.
			sets.removeAbove(-1);
			sets.addNew(0);
			sets.addNew(1);
			sets.notifyOwner();
		});
		File sheet = new File(app.getPreferences().getProductionSheetsDir(), "empty.txt");
		Files.write(sheet.toPath(), new byte[0]);
		answered(workspace.getProductionSheet()::importSheet, ProductionPanelTest.file(sheet.getName()), false);

		// An empty file imports nothing, and the two sets remain.
		assertEquals(2, sets.size());
	}

	@Test
	public void commasInAFieldComeBackInThatFieldFromACommaSeparatedFile() throws Exception {
		PointSeries sets = drill.getPtab();
		onEdt(() -> {
			sets.removeAbove(-1);
			Property opener = sets.addNew(1);
			// The measures and the title both hold commas, which a comma-separated file must keep
			// inside their fields.
			opener.setAlias("m. 1-8, 17-24");
			opener.setText("Opener, part 1");
			opener.setValue(1, "Flags");
			sets.notifyOwner();
		});
		app.getNetworkHandler().setSavingString("ExportFieldSeparator", "COMMA");
		try {
			// The old file is removed so the export writes a new one. The export is given "commas"
			// and the import reads "commas.txt", the name the export writes.
			new File(app.getPreferences().getProductionSheetsDir(), "commas.txt").delete();
			answered(workspace.getProductionSheet()::exportSheet, ProductionPanelTest.file("commas"), false);
			answered(workspace.getProductionSheet()::importSheet, ProductionPanelTest.file("commas.txt"), false);
		} finally {
			app.getNetworkHandler().setSavingString("ExportFieldSeparator", "TAB");
		}

		Property opener = sets.findByValue(1);
		assertEquals("m. 1-8, 17-24", opener.getAlias());
		assertEquals("Opener, part 1", opener.getText());
		assertEquals("Flags", opener.getValue(1));
	}

	@Test
	public void aCustomSeparatorStoredEarlierIsWrittenBetweenTheFields() throws Exception {
		app.getNetworkHandler().setSavingString("ExportFieldSeparator", ";");
		try {
			File sheet = new File(app.getPreferences().getProductionSheetsDir(), "semicolons.txt");
			sheet.delete();
			answered(workspace.getProductionSheet()::exportSheet, ProductionPanelTest.file("semicolons"), false);

			String text = new String(Files.readAllBytes(sheet.toPath()));
			// The semicolon stands between the headings, starting with Count, Subset, Measures,
			// Title and Note1.
			assertTrue(text, text.startsWith("Count;Subset;Measures;Title;Note1;"));
			// The custom separator stays stored after the export rather than falling back to TAB.
			assertEquals(";", app.getNetworkHandler().getSavingString("ExportFieldSeparator", "TAB"));
		} finally {
			app.getNetworkHandler().setSavingString("ExportFieldSeparator", "TAB");
		}
	}
}
