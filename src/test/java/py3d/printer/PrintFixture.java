package py3d.printer;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import app.axis.GridModel;
import app.curve.Drill;
import app.curve.PageList;
import app.curve.Performer;
import app.format.Point2;
import py3d.MainFrame;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.tools.ToolFixture;

/**
 * The main window's parts as Main3D builds them (the frame is not shown), in a user home of its
 * own, with the drill "Fall Show": three performers, ids 1 to 3, on two sets, the second 8 steps
 * further back; both sets on the production sheet and all performers selected. A print job is
 * started as its button does; the dialogs it opens are answered, and the pages its preview shows
 * are written as PDF.
 */
public abstract class PrintFixture extends ToolFixture {

	protected static File home;

	/** The PDF of the last preview and the number of its pages. */
	protected static PdfReader pages;

	public static AbstractButton button(Object owner, String name) throws Exception {
		return (AbstractButton) field(owner, name);
	}

	protected static void buildWindow() throws Exception {
		// The window is built once and kept in static fields; later test classes reuse it.
		if (frame != null)
			return;
		// the window takes its folders from a home of its own; the other tests keep theirs
		String userHome = System.getProperty("user.home");
		home = Files.createTempDirectory("printing-home").toFile();
		System.setProperty("user.home", home.getPath());
		// Built on the event thread, as Swing requires.
		onEdt(() -> {
			frame = new MainFrame(null);
			app = (Application) field(frame, "context");
			drill = (Drill) field(frame, "session");
			editor = frame.editor;
			workspace = (WorkspaceView) field(frame, "mainPanel");
			// the folder the start makes for the production sheets
			new File(app.getPreferences().getProductionSheetsDir()).mkdirs();
		});
		// Restored as soon as the window is built, so other tests see the real home.
		System.setProperty("user.home", userHome);
	}

	protected static void loadDrill() throws Exception {
		// the field a new drill gets: the factory layout
		final GridModel field = new GridModel(app.getPreferences().getLayoutPath("default.grd"));
		onEdt(() -> {
			drill.initialize(2, field);
			drill.setTitle("Fall Show");
			PageList first = drill.pageAt(0);
			for (int i = 0; i < 3; i++) {
				// x = i * 8 - 8: performers at (-8,-4), (0,-4) and (8,-4).
				Performer p = new Performer(new Point2(i * 8f - 8f, -4f), editor.viewport);
				p.setId(null, (short) (i + 1));
				first.addItem(p);
			}
			// The second set starts as a copy of the first, then each performer moves 8 in y:
			// (-8,4), (0,4), (8,4).
			PageList next = new PageList(drill, first);
			for (int i = 0; i < 3; i++)
				next.getItem(i).moveBy(new Point2(0f, 8f), editor.viewport);
			drill.setPage(next, 1);
			editor.addMissingTags();
			drill.getPtab().addNew(0);
			drill.getPtab().addNew(1);
			// Sets 0 and 1 go on the sheet, and its owner hears of them once both are in.
			drill.getPtab().notifyOwner();
			editor.moveToPage(0);
			editor.setAllSelected();
		});
	}

	/**
	 * Runs a job to its end: a preview it shows is written as PDF (kept in pages) and closed, each
	 * other dialog is given to answer, and closed when answer leaves it. It waits for a preview when
	 * one is due, else for a first dialog. Returns the PDF, or null when no preview was shown.
	 */
	protected static File answered(Runnable start, Predicate<Window> answer, boolean preview) throws Exception {
		// Created in the fixture's home, so job files stay out of the real folders.
		final File pdf = File.createTempFile("job", ".pdf", home);
		boolean captured = false, shown = false;
		// Keyed by the window object itself: each dialog showing is handled once.
		final Map<Window, Boolean> seen = new IdentityHashMap<>();
		// Started later on the event thread, so modal dialogs of the job block it and not this
		// loop.
		SwingUtilities.invokeLater(start);
		int quiet = 0;
		// At most 600 rounds of 100 ms, a minute. It ends sooner only after ten rounds, a second,
		// with no dialog showing, once the preview was captured or, without preview, a dialog was
		// seen.
		for (int wait = 0; wait < 600 && (quiet < 10 || !(preview ? captured : shown)); wait++) {
			Thread.sleep(100);
			quiet++;
			for (final Window w : Window.getWindows()) {
				// A dialog that closes is forgotten, so one shown again is handled again.
				if (!(w instanceof Dialog) || !w.isShowing()) {
					seen.remove(w);
					continue;
				}
				quiet = 0;
				shown = true;
				// put returns the earlier entry when this dialog is already being handled.
				if (seen.put(w, Boolean.TRUE) != null)
					continue;
				// The preview is found by class name: a nested class called Preview.
				if (w.getClass().getName().endsWith("$Preview")) {
					// Waits until the PDF is written before the preview is closed.
					SwingUtilities.invokeAndWait(() -> app.getBundleStore().printToPdf(pdf.getPath()));
					captured = true;
					SwingUtilities.invokeLater(w::dispose);
				} else if (answer == null || !answer.test(w))
					SwingUtilities.invokeLater(w::dispose);
			}
		}
		return captured ? pdf : null;
	}

	/** The text of the pages a job's preview showed, without white space. */
	protected static String printed(Runnable start, Predicate<Window> answer) throws Exception {
		File pdf = answered(start, answer, true);
		if (pdf == null)
			throw new AssertionError("the job showed no preview");
		// Kept in pages, so tests can count the pages of the last print.
		pages = new PdfReader(pdf.getPath());
		StringBuilder all = new StringBuilder();
		// PdfReader numbers pages from 1.
		for (int page = 1; page <= pages.getNumberOfPages(); page++)
			all.append(new PdfTextExtractor(pages).getTextFromPage(page));
		// White space removed, so text broken across lines still matches.
		return all.toString().replaceAll("\\s+", "");
	}
}
