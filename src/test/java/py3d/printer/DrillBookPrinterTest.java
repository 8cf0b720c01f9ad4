package py3d.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

import py3d.coversheet.drillbook.ChartGridPanel;

/** The drill book dialog as the File menu opens it: a book for each selected performer. */
public class DrillBookPrinterTest extends PrintFixture {

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
		loadDrill();
	}

	@Test
	public void bookHoldsTheTitlePageAndAChartForEachSetTwoToAPage() throws Exception {
		final DrillBookPrinter[] dialog = new DrillBookPrinter[1];
		onEdt(() -> dialog[0] = new DrillBookPrinter(frame, app, editor, drill));
		String text = printed(button(dialog[0], "printButton")::doClick, null);
		// Two charts to a page: the title page and one page holding both sets.
		assertEquals(2, pages.getNumberOfPages());
		assertTrue(text, text.contains("FallShow"));

		button(dialog[0], "oneChartCheck").doClick();
		printed(button(dialog[0], "printButton")::doClick, null);
		// One chart to a page: the title page and a page for each of the two sets.
		assertEquals(3, pages.getNumberOfPages());
	}

	/** A performer who is not on the second set still gets a book: the run is not cut short. */
	@Test
	public void performerAbsentOnASetStillGetsABook() throws Exception {
		// Performer 3 taken off set 1.
		onEdt(() -> drill.pageAt(1).removeItem(drill.pageAt(1).findByKey(3)));
		try {
			final DrillBookPrinter[] dialog = new DrillBookPrinter[1];
			onEdt(() -> dialog[0] = new DrillBookPrinter(frame, app, editor, drill));
			String text = printed(button(dialog[0], "printButton")::doClick, null);
			assertEquals(2, pages.getNumberOfPages());
			assertTrue(text, text.contains("FallShow"));
		} finally {
			// The drill is loaded only once for the class, so it is loaded again for the tests
			// that follow.
			loadDrill();
		}
	}

	@Test
	public void twoChartsOnAPageStandOneAboveTheOther() {
		ChartGridPanel page = new ChartGridPanel();
		JPanel top = new JPanel(), bottom = new JPanel();
		page.addPanel(top);
		page.addPanel(bottom);
		// The panel is laid out without a window: it needs a size of its own first.
		page.setSize(600, 800);
		page.doLayout();
		assertEquals(top.getX(), bottom.getX());
		// Two charts in 800 high: the second starts halfway down, at 400.
		assertEquals(400, bottom.getY());
	}
}
