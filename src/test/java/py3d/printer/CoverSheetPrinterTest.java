package py3d.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The cover sheet dialog as the File menu opens it. */
public class CoverSheetPrinterTest extends PrintFixture {

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
		loadDrill();
	}

	@Test
	public void coverPageWithTheTitleThenTheImportedTextPage() throws Exception {
		String notes = "Warm up at six on the practice field; bring water, gloves and the flip folder.\n"
				+ "Uniforms are handed out after the run-through of the closer.";
		// Stored as the drill's imported text; the second page of the cover print.
		drill.setSpecial(notes, 1);
		final CoverSheetPrinter[] dialog = new CoverSheetPrinter[1];
		onEdt(() -> dialog[0] = new CoverSheetPrinter(frame, drill, workspace, app));
		String text = printed(button(dialog[0], "printButton")::doClick, null);
		// The cover page, then the text page.
		assertEquals(2, pages.getNumberOfPages());
		assertTrue(text, text.contains("FallShow"));
		// White space is removed on both sides, so the page's own line breaks do not matter.
		assertTrue(text, text.contains(notes.replaceAll("\\s+", "")));
	}

	/** Printed again from the same dialog, the cover shows the drill's summary once. */
	@Test
	public void secondPrintShowsTheSummaryOnce() throws Exception {
		// Changed on the event thread, like the other drill changes.
		onEdt(() -> drill.prodName = "Halftime at Central");
		final CoverSheetPrinter[] dialog = new CoverSheetPrinter[1];
		onEdt(() -> dialog[0] = new CoverSheetPrinter(frame, drill, workspace, app));
		printed(button(dialog[0], "printButton")::doClick, null);
		// Only the second print of the same dialog is checked.
		String text = printed(button(dialog[0], "printButton")::doClick, null);
		// Equal first and last index means the name appears at most once; the next line rules out
		// none.
		assertEquals(text, text.indexOf("HalftimeatCentral"), text.lastIndexOf("HalftimeatCentral"));
		assertTrue(text, text.contains("HalftimeatCentral"));
	}
}
