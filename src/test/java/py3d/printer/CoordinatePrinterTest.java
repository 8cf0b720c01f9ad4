package py3d.printer;

import static org.junit.Assert.assertTrue;

import app.curve.Performer;
import app.format.CoordFormatter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The coordinate sheets dialog as the File menu opens it, printing the selected performers. */
public class CoordinatePrinterTest extends PrintFixture {

	private CoordinatePrinter dialog;

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
	}

	@Before
	public void openDialog() throws Exception {
		// Reloaded before each test, so every test prints the same three performers on two sets.
		loadDrill();
		onEdt(() -> dialog = new CoordinatePrinter(frame, app, drill, editor, workspace, 0));
	}

	private String coordinates(int set, int id) throws Exception {
		CoordFormatter formatter = (CoordFormatter) field(dialog, "coordFormatter");
		Performer p = drill.pageAt(set).findByKey(id);
		// Built with the dialog's own formatter and stripped of white space as printed() strips
		// the PDF text, so the check holds whatever format the settings choose.
		return (formatter.formatCharOffset(p.position.x) + formatter.formatCoordinate(p.position.y)).replaceAll("\\s+", "");
	}

	@Test
	public void performerSheetsHoldEachPerformersCoordinatesForEverySet() throws Exception {
		String text = printed(button(dialog, "printButton")::doClick, null);
		// Ids 1 to 3 and sets 0 and 1 are the whole fixture drill.
		for (int id = 1; id <= 3; id++)
			for (int set = 0; set < 2; set++)
				assertTrue(text + " lacks " + coordinates(set, id), text.contains(coordinates(set, id)));
	}

	@Test
	public void directorSheetListsTheSetWithAllPerformers() throws Exception {
		button(dialog, "directorRadio").doClick();
		String text = printed(button(dialog, "printButton")::doClick, null);
		for (int id = 1; id <= 3; id++)
			assertTrue(text + " lacks " + coordinates(0, id), text.contains(coordinates(0, id)));
	}
}
