package py3d.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

import app.axis.GridModel;
import app.curve.Drill;
import app.curve.PageList;
import app.curve.Performer;
import app.format.Point2;
import py3d.dialogs.DialogFixture;

/**
 * File, New as a user fills it in: a title, the number of pages and a template drill of three
 * performers give a new drill with those performers on that many pages; File, Open reads a drill
 * back with its performers.
 */
public class NewDrillTest extends DialogFixture {

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
	}

	/** A drill file of one page with performers 1 to n, written as the program writes drills. */
	private static void writeDrill(String path, int performers) throws Exception {
		// One page holds performers with ids 1 to n at x = 0, 2, 4 and so on. The fixture's
		// viewport must exist, so buildWindow has to have run.
		Drill made = new Drill();
		made.initialize(1, new GridModel());
		PageList page = made.pageAt(0);
		for (int i = 0; i < performers; i++) {
			Performer p = new Performer(new Point2(i * 2f, 0f), editor.viewport);
			p.setId(null, (short) (i + 1));
			page.addItem(p);
		}
		// In a fresh home the target folder may not exist yet.
		new File(path).getParentFile().mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
		made.writeV7(out, 7, false);
		out.close();
	}

	/** Fills the new-drill dialog once it is up, then presses its OK button. */
	private static Timer fillNewDrillDialog(final String title, final int pages) {
		// The dialog blocks the caller, so a timer looks for it every 200 ms. The timer stops
		// itself only after it has filled a showing dialog, and keeps polling until then.
		Timer t = new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w instanceof NewFileDialog && w.isShowing()) {
						// OK is enabled directly before the click, because doClick on a disabled
						// button does nothing.
						try {
							((javax.swing.AbstractButton) field(w, "rbTemplate")).setSelected(true);
							((JTextField) field(w, "groundFieldText")).setText(title);
							((JSpinner) field(w, "spacingSpinner")).setValue(Integer.valueOf(pages));
							((JComboBox) field(w, "templateCombo")).setSelectedIndex(1);
							((JButton) field(w, "okButton")).setEnabled(true);
							((JButton) field(w, "okButton")).doClick();
						} catch (Exception ex) {
							// actionPerformed cannot throw checked exceptions, so reflection
							// failures are rethrown unchecked.
							throw new RuntimeException(ex);
						}
						((Timer) e.getSource()).stop();
					}
				}
			}
		});
		t.start();
		return t;
	}

	@Test
	public void newDrillFromATemplateHasItsPerformersOnTheChosenPages() throws Exception {
		// Both page checks below count the three performers of this template.
		writeDrill(app.getPreferences().getTemplatesDir() + "Three Performers.3dj", 3);
		final boolean[] made = new boolean[1];
		fillNewDrillDialog("Clinic Show", 8);
		onEdt(new ThrowingRunnable() {
			public void run() {
				// The drill is marked clean so it can be replaced without being offered for saving
				// first.
				drill.dirty = false;
				made[0] = app.getViewManager().newDrillWithPrompt(drill);
			}
		});
		// The messages seen become the failure text, so a refusal shows why.
		assertTrue(String.valueOf(messagesSeen()), made[0]);
		assertEquals(8, drill.pageCount());
		assertEquals(3, drill.pageAt(0).size());
		// Page 7 is the last of 8, so the template's performers reach every page.
		assertEquals(3, drill.pageAt(7).size());
	}

	@Test
	public void saveIsRefusedWithoutALicence() throws Exception {
		final String path = app.getPreferences().getDrillsDir() + "refused.3dj";
		final boolean[] saved = new boolean[1];
		// Drains earlier messages, so the count below covers only this save.
		messagesSeen();
		onEdt(new ThrowingRunnable() {
			public void run() {
				saved[0] = app.getViewManager().saveDrillToFile(drill, path, false, false, 7, false, false);
			}
		});
		// a fresh install has no edition: the licence check stays in force
		assertTrue(!saved[0] && !new File(path).exists());
		assertEquals(1, messagesSeen().size());
	}

	@Test
	public void openReadsTheDrillWithItsPerformers() throws Exception {
		final String path = app.getPreferences().getDrillsDir() + "two.3dj";
		writeDrill(path, 2);
		final boolean[] read = new boolean[1];
		onEdt(new ThrowingRunnable() {
			public void run() {
				drill.dirty = false;
				read[0] = app.getViewManager().loadDrill(drill, path, null, true);
			}
		});
		assertTrue(read[0]);
		assertEquals(2, drill.pageAt(0).size());
	}

	@Test
	public void aNewProductionDrillMayNotTakeTheNameOfOneTheProductionHolds() throws Exception {
		// a drill of the same name in the user's drill folder is not the file the wizard writes
		writeDrill(app.getPreferences().getDrillPath("Closer.3dj"), 1);
		final NewFileDialog[] dialog = new NewFileDialog[1];
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				// as the production wizard shows it: the production's drills listed, a name typed
				dialog[0] = new NewFileDialog(workspace, app);
				// fromEditor is private, so it is set by reflection to take the production
				// wizard's path.
				java.lang.reflect.Field flow = NewFileDialog.class.getDeclaredField("fromEditor");
				flow.setAccessible(true);
				flow.setBoolean(dialog[0], true);
				((JList) field(dialog[0], "fileList")).setListData(new String[] { "Opener.3dz" });
				((JTextField) field(dialog[0], "fileNameField")).setText("Opener");
			}
		});
		messagesSeen();
		// "Opener" matches the listed "Opener.3dz" without its extension, so confirm is refused
		// with one message.
		press(dialog[0], "confirm");
		assertFalse(dialog[0].isConfirmed());
		assertEquals(1, messagesSeen().size());

		((JTextField) field(dialog[0], "fileNameField")).setText("Closer");
		press(dialog[0], "confirm");
		assertTrue(dialog[0].isConfirmed());
	}

	@Test
	public void revertThatCannotSaveKeepsTheDrill() throws Exception {
		final String path = app.getPreferences().getDrillsDir() + "kept.3dj";
		writeDrill(path, 2);
		// only reached when the refused save goes on to Save As
		Timer t = new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows())
					if (w instanceof SaveFileDialog && w.isShowing())
						w.setVisible(false);
			}
		});
		t.start();
		final boolean[] reverted = new boolean[1];
		onEdt(new ThrowingRunnable() {
			public void run() {
				drill.dirty = false;
				app.getViewManager().loadDrill(drill, path, null, true);
				// Yes to the revert question; the fresh install's licence refuses the save
				reverted[0] = app.getViewManager().revertDrillChanges(drill);
			}
		});
		t.stop();
		// The refused save makes the revert fail, and the drill keeps the two performers it was
		// loaded with.
		assertFalse(reverted[0]);
		assertEquals(2, drill.pageAt(0).size());
	}
}
