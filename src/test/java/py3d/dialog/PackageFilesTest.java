package py3d.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

import app.curve.PackageArchive;
import app.curve.Production;
import app.license.Zipper;
import py3d.dialogs.DialogFixture;

/**
 * Productions and drill packages, in a user home of the test's own: a production built from a
 * .3dz opens as File, Open opens it, and Save As to a package writes a .3dz that opens again.
 */
public class PackageFilesTest extends DialogFixture {

	private static String drills;

	@BeforeClass
	public static void window() throws Exception {
		// This must come before buildWindow, so the preference folders are taken under this
		// temporary home.
		System.setProperty("user.home", Files.createTempDirectory("packages-home").toString());
		buildWindow();
		loadDrill();
		drills = app.getPreferences().getDrillsDir();
		// A fresh home has no drills folder yet.
		new File(drills).mkdirs();
	}

	@Test
	public void productionBuiltFromAPackageOpensWithItsDrill() throws Exception {
		// the fixture's drill of four performers, packed as a .3dz
		String show = app.getPreferences().getTempDir() + "Show.3dj";
		// The fixture's drill is written to the temp folder first, then zipped, then moved into
		// the drills folder under a .3dz name.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(show));
		drill.writeV7(out, 7, false);
		out.close();
		new Zipper().zipFiles(new String[] { show }, show + ".zip");
		new File(show + ".zip").renameTo(new File(drills + "Show.3dz"));
		// the production as the wizard makes it: production.ini beside its drills
		Production made = Production.createNew(drills + "Clinic.prod", app.getPreferences().getTempDir());
		made.setTitle("Clinic");
		made.addPage(drills + "Show.3dz");
		made.setDrillFiles(new String[] { "Show.3dz" });
		made.saveToFile();

		// File, Open: the production is unzipped, then its drill is opened from it
		final Production opened = new Production(drills + "Clinic.prod", app.getPreferences().getTempDir());
		opened.save(null, false);
		assertEquals("Clinic", opened.getTitle());
		assertArrayEquals(new String[] { "Show.3dz" }, opened.getDrillFiles());
		opened.loadPages(null);
		final boolean[] read = new boolean[1];
		onEdt(new ThrowingRunnable() {
			public void run() {
				drill.dirty = false;
				read[0] = app.getViewManager().loadDrill(drill, opened.getPagePath(0), opened, true);
			}
		});
		assertTrue(read[0]);
		// The drill's label is the very production it was opened from, not a copy.
		assertSame(opened, drill.getLabel());
		// These are the fixture's four performers, read back through the package.
		assertEquals(4, drill.pageAt(0).size());
	}

	@Test
	public void saveAsToAPackageWritesADrillThatOpensAgain() throws Exception {
		// past the trial's refusal of saving: this home's licence has no restrictions
		app.getUpdater().clearRestrictions();
		// The name has no extension; the package filter adds .3dz, which the later load relies on.
		final String path = drills + "Spring";
		// The Save As dialog opens in the drills folder, so "Spring" lands at this path.
		app.getNetworkHandler().setRecentPath("Drill", drills);
		Timer t = new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w instanceof SaveFileDialog && w.isShowing()) {
						// The package filter is chosen before the name, so the file is written as
						// a .3dz.
						try {
							((AbstractButton) field(w, "zipFilterRadio")).doClick();
							((JTextField) field(w, "nameField")).setText("Spring");
							((AbstractButton) field(w, "saveButton")).setEnabled(true);
							((AbstractButton) field(w, "saveButton")).doClick();
						} catch (Exception ex) {
							throw new RuntimeException(ex);
						}
						((Timer) e.getSource()).stop();
					}
				}
			}
		});
		t.start();
		final boolean[] saved = new boolean[1];
		onEdt(new ThrowingRunnable() {
			public void run() {
				// With no file, package or production of its own, the drill has nowhere to save
				// back to, and saveAsDialog asks for a name.
				drill.setFileName(null);
				drill.setTemplate((PackageArchive) null);
				drill.setLabel((Production) null);
				drill.setTitle("Spring Show");
				saved[0] = app.getViewManager().saveAsDialog(drill);
			}
		});
		assertTrue(String.valueOf(messagesSeen()), saved[0]);
		final boolean[] read = new boolean[1];
		onEdt(new ThrowingRunnable() {
			public void run() {
				drill.dirty = false;
				read[0] = app.getViewManager().loadDrill(drill, path + ".3dz", null, true);
			}
		});
		assertTrue(read[0]);
		assertEquals(4, drill.pageAt(0).size());
	}
}
