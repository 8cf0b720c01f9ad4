package py3d.printer;

import static org.junit.Assert.assertTrue;

import app.axis.ElementList;
import app.axis.GridModel;
import app.axis.GridView;
import app.curve.Drill;
import app.curve.PageList;
import app.curve.Performer;
import app.format.CoordFormatter;
import app.format.Point2;
import app.license.PrintController;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Toolkit;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import py3d.editor.DrawingEditor;

public class CoordinatePrinterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final GridView view = new GridView((String) null);
	private final Drill drill = new Drill();
	private final DrawingEditor editor = new DrawingEditor(drill, view);
	private final CoordFormatter formatter = new CoordFormatter(new ElementList(Toolkit.getDefaultToolkit(), view));

	/** Three performers on two sets, the second set 8 steps further back; all three selected. */
	private void buildDrill(int sets) {
		drill.initialize(sets, new GridModel());
		PageList first = drill.pageAt(0);
		for (int i = 0; i < 3; i++) {
			Performer p = new Performer(new Point2(i * 4f, -2f), view);
			p.setRank(null, (short) (i + 1));
			first.addItem(p);
		}
		for (int set = 1; set < sets; set++) {
			PageList next = new PageList(drill, first);
			for (int i = 0; i < 3; i++)
				next.getItem(i).moveBy(new Point2(0f, 8f * set), view);
			drill.setPage(next, set);
		}
		for (int set = 0; set < sets; set++)
			drill.getPtab().addNew(set);
		editor.setAllSelected();
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field field = CoordinatePrinter.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** Runs the dialog's print job into a PDF, as its PDF button does, and returns its reader. */
	@SuppressWarnings("unchecked")
	private PdfReader print(boolean director) throws Exception {
		CoordinatePrinter printer = new CoordinatePrinter();
		File pdf = folder.newFile("coords.pdf");
		set(printer, "printJob", new PrintController());
		set(printer, "drill", drill);
		set(printer, "chartDocument", editor);
		set(printer, "coordFormatter", formatter);
		set(printer, "compactMode", false);
		set(printer, "saveToPdf", true);
		set(printer, "pdfDirectory", pdf.getPath());
		Field radio = CoordinatePrinter.class.getDeclaredField(director ? "directorRadio" : "performerRadio");
		radio.setAccessible(true);
		((javax.swing.AbstractButton) radio.get(printer)).setSelected(true);
		Field allSets = CoordinatePrinter.class.getDeclaredField(director ? "allSetDirectorCheck" : "allSetsCheck");
		allSets.setAccessible(true);
		((javax.swing.AbstractButton) allSets.get(printer)).setSelected(true);
		// one page of the report to a sheet, as chosen in the dialog's pages-per-sheet box
		Field count = CoordinatePrinter.class.getDeclaredField(director ? "directorCountBox" : "studentCountBox");
		count.setAccessible(true);
		javax.swing.JComboBox<String> box = (javax.swing.JComboBox<String>) count.get(printer);
		box.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "1", "2", "4", "6" }));
		box.setSelectedIndex(0);
		printer.run();
		printer.dispose();
		return new PdfReader(pdf.getPath());
	}

	private static String allText(PdfReader reader) throws Exception {
		StringBuilder all = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
			all.append(new PdfTextExtractor(reader).getTextFromPage(page)).append(' ');
		return all.toString().replaceAll("\\s+", " ");
	}

	private String coordinates(int set, int performer) {
		Performer p = drill.pageAt(set).getItem(performer);
		return (formatter.formatCharOffset(p.position.x) + " " + formatter.formatCoordinate(p.position.y)).replaceAll("\\s+", " ");
	}

	@Test
	public void performerSheetsHoldEachPerformersCoordinatesForEverySet() throws Exception {
		buildDrill(2);
		String all = allText(print(false));
		for (int p = 0; p < 3; p++)
			for (int set = 0; set < 2; set++)
				assertTrue(all + " lacks " + coordinates(set, p), all.contains(coordinates(set, p)));
	}

	@Test
	public void directorSheetListsEverySetWithAllPerformers() throws Exception {
		buildDrill(2);
		String all = allText(print(true));
		for (int set = 0; set < 2; set++)
			for (int p = 0; p < 3; p++)
				assertTrue(all + " lacks " + coordinates(set, p), all.contains(coordinates(set, p)));
	}

	@Test
	public void longCoordinateListContinuesOnFurtherPages() throws Exception {
		// 120 sets do not fit on one page: the list runs on, and nothing is lost between pages.
		buildDrill(120);
		PdfReader reader = print(false);
		assertTrue(reader.getNumberOfPages() > 1);
		String all = allText(reader);
		for (int set = 0; set < 120; set += 17)
			assertTrue(all.contains(coordinates(set, 1)));
	}
}
