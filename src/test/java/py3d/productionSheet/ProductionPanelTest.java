package py3d.productionSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import app.curve.PointSeries;
import py3d.printer.PrintFixture;

/**
 * The production sheet panel of the main window: entries added with its add button, edited in
 * its table, saved and opened again through the filer, and printed.
 */
public class ProductionPanelTest extends PrintFixture {

	private static ProductionPanel panel;

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
		loadDrill();
		panel = workspace.getProductionSheet();
	}

	/** Types a page into the new-entry dialog and confirms it, if its confirm button allows. */
	private static Predicate<Window> newEntry(final String page, final boolean[] confirmable) {
		return w -> {
			if (!(w instanceof NewPageTabDialog))
				return false;
			// The dialog is filled later on the event thread; the predicate returns at once, so
			// the fixture's loop keeps watching, and true keeps the fixture from closing it.
			SwingUtilities.invokeLater(() -> {
				try {
					JTextField count = (JTextField) field(w, "countField");
					count.setText(page);
					// setText sends no key event; the release lets the dialog check the typed
					// page.
					count.dispatchEvent(new KeyEvent(count, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
					AbstractButton confirm = button(w, "okButton"); // the button that confirms
					// Records only the last call: each new entry overwrites it.
					confirmable[0] = confirm.isEnabled();
					if (confirm.isEnabled())
						confirm.doClick();
					else
						w.dispose();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			return true;
		};
	}

	/** Names the file in the filer and presses its save/open button. */
	static Predicate<Window> file(final String name) {
		return w -> {
			if (!(w instanceof ProductionFiler))
				return false;
			SwingUtilities.invokeLater(() -> {
				try {
					((JTextField) field(w, "fileNameField")).setText(name);
					// doClick does nothing on a disabled button, so it is turned on first.
					button(w, "saveButton").setEnabled(true);
					button(w, "saveButton").doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			return true;
		};
	}

	@Test
	public void actionChooserEntriesReadDifferentlyInItsWidth() throws Exception {
		JComboBox<?> chooser = (JComboBox<?>) field(panel, "exportChooser");
		FontMetrics fm = chooser.getFontMetrics(chooser.getFont());
		Rectangle shownArea = new Rectangle(0, 0, chooser.getPreferredSize().width - 24, 20);
		Set<String> shown = new HashSet<>();
		for (int i = 0; i < chooser.getItemCount(); i++)
			shown.add(SwingUtilities.layoutCompoundLabel(fm, String.valueOf(chooser.getItemAt(i)), null, 0,
					SwingConstants.LEADING, 0, SwingConstants.TRAILING, shownArea, new Rectangle(), new Rectangle(), 0));
		// Four distinct texts: no two entries read the same once cut to that width.
		assertEquals(shown.toString(), 4, shown.size());
	}

	@Test
	public void sheetEditedSavedOpenedAgainAndPrinted() throws Exception {
		PointSeries sheet = drill.getPtab();
		onEdt(() -> {
			// The sheet starts empty, so only the added entries count.
			sheet.removeAbove(-1);
			sheet.notifyOwner();
		});
		boolean[] confirmable = new boolean[1];
		AbstractButton add = button(panel, "addButton");
		answered(add::doClick, newEntry("0", confirmable), false);
		answered(add::doClick, newEntry("1", confirmable), false);
		// Page 1 again is refused, so the last call leaves confirmable false.
		answered(add::doClick, newEntry("1", confirmable), false);
		assertFalse("a page already on the sheet is refused", confirmable[0]);
		assertEquals(2, sheet.size());

		final TableModel table = ((javax.swing.JTable) field(panel, "table")).getModel();
		onEdt(() -> {
			// Row 1, column 1 marks the second entry's subset; row 0 gets measures, title and a
			// two-line note.
			table.setValueAt(Boolean.TRUE, 1, 1);
			table.setValueAt("m. 1-16", 0, 4);
			table.setValueAt("Opener", 0, 5);
			table.setValueAt("Horns up\non 1", 0, 6);
		});
		// Saved as "show" and opened as "show.txt": the filer adds the extension.
		answered(panel::exportSheet, file("show"), false);

		onEdt(() -> {
			// Emptied again, so only the opened file can bring the entries back.
			sheet.removeAbove(-1);
			sheet.notifyOwner();
		});
		answered(panel::importSheet, file("show.txt"), false);
		assertEquals(2, sheet.size());
		assertEquals("Opener", sheet.findByValue(0).getText());
		assertEquals("m. 1-16", sheet.findByValue(0).getAlias());
		assertEquals("Horns up\non 1", sheet.findByValue(0).getValue(1));
		// The subset set in the table survives the save and the open.
		assertTrue(sheet.findByValue(1).getSubset());

		String text = printed(panel::printSheet, null);
		// printed() strips white space, so the two-line note reads "Hornsupon1".
		assertTrue(text, text.contains("FallShow") && text.contains("Opener") && text.contains("Hornsupon1"));
	}
}
