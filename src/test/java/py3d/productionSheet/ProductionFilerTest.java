package py3d.productionSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.axis.GridModel;
import app.curve.Drill;
import app.curve.PointSeries;
import app.curve.Property;

import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProductionFilerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Object field(Object target, String name) throws Exception {
		Field f = ProductionFiler.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private static void call(Object target, String name) throws Exception {
		Method m = ProductionFiler.class.getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(target);
	}

	/** Dismisses the filer's "saved" and "loaded" notices, as a user would. */
	private static void closeNotices() {
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						SwingUtilities.invokeLater(w::dispose);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.setDaemon(true);
		closer.start();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sheetSavedAndOpenedAgainHoldsTheSameEntries() throws Exception {
		closeNotices();
		// the sheet table as the production panel shows it: subset, count, measures, title, notes
		DefaultTableModel model = new DefaultTableModel(new Object[] { "#", "Sub", "Count", "", "Measures", "Title",
				"Note1", "Note2", "Note3", "Note4", "Note5" }, 0);
		model.addRow(new Object[] { 1, false, 8, "", "1-4", "Opener", "Horns up\non 1", "", "", "", "" });
		model.addRow(new Object[] { 2, true, 16, "", "5-8", "Company\tfront", "", "", "", "", "Halt" });
		Drill drill = new Drill();
		drill.initialize(20, new GridModel());

		ProductionFiler filer = new ProductionFiler(new Frame());
		Field table = ProductionFiler.class.getDeclaredField("sheetTable");
		table.setAccessible(true);
		table.set(filer, new JTable(model));
		Field store = ProductionFiler.class.getDeclaredField("documentStore");
		store.setAccessible(true);
		store.set(filer, drill);
		((JComboBox<String>) field(filer, "separatorCombo")).addItem("Tab");
		((JTextField) field(filer, "folderField")).setText(folder.getRoot().getPath() + "/");
		((JTextField) field(filer, "fileNameField")).setText("show");

		call(filer, "writeSheetFile");
		assertTrue(new java.io.File(folder.getRoot(), "show.txt").exists());
		call(filer, "readSheetFile");

		PointSeries sets = drill.getPtab();
		assertEquals(2, sets.size());
		Property first = sets.findByValue(8), second = sets.findByValue(16);
		assertEquals("Opener", first.getText());
		assertEquals("1-4", first.getAlias());
		assertEquals("Horns up\non 1", first.getValue(1));
		assertTrue(second.getSubset());
		assertEquals("Halt", second.getValue(5));
		filer.dispose();
	}
}
