/*
 * Opens the chart print dialog on the event thread, loads its first chart, then either prints in
 * each layout and counts the pages or inverts the set selection through the symbol options. Window
 * and drill are built once for the class, so both tests share one production sheet. The inversion
 * test inverts twice, which leaves the sets visible again for the other test.
 */
package py3d.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** The chart dialog as the File menu opens it, on the sets of the production sheet. */
public class ChartPrintDialogTest extends PrintFixture {

	/**
	 * Runs once for the class, so the drill is not reloaded between the tests.
	 */
	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
		loadDrill();
	}

	@Test
	public void flowPrintsOneChartPerSetAndTablePagesPutThemTogether() throws Exception {
		// A one-element array, because the lambda cannot assign a local, yet the dialog must be
		// built on the event thread.
		final ChartPrintDialog[] dialog = new ChartPrintDialog[1];
		onEdt(() -> {
			dialog[0] = new ChartPrintDialog(frame, drill, app);
			dialog[0].loadChart(0, 0);
		});
		button(dialog[0], "flowChartsRadio").doClick();
		String text = printed(button(dialog[0], "printButton")::doClick, null);
		// Flow charts print one page per set, two pages for the two sets here.
		assertEquals(2, pages.getNumberOfPages());
		assertTrue(text, text.contains("FallShow"));

		button(dialog[0], "tablePagesRadio").doClick();
		printed(button(dialog[0], "printButton")::doClick, null);
		// Table pages fit both sets on a single page.
		assertEquals(1, pages.getNumberOfPages());
	}

	@Test
	public void invertSelectionHidesTheShownSetsAndShowsThemAgain() throws Exception {
		final ChartPrintDialog[] dialog = new ChartPrintDialog[1];
		onEdt(() -> {
			dialog[0] = new ChartPrintDialog(frame, drill, app);
			dialog[0].loadChart(0, 0);
		});
		button(dialog[0], "flowChartsRadio").doClick();
		final JComboBox<?> symbols = (JComboBox<?>) field(dialog[0], "symbolOptionsCombo");
		// the third entry inverts the selected column
		onEdt(() -> symbols.setSelectedIndex(2));
		assertFalse(drill.getPtab().getAt(0).visible);
		assertFalse(drill.getPtab().getAt(1).visible);
		// The same entry chosen again inverts back, so both sets are visible again.
		onEdt(() -> symbols.setSelectedIndex(2));
		assertTrue(drill.getPtab().getAt(0).visible);
		assertTrue(drill.getPtab().getAt(1).visible);
	}
}
