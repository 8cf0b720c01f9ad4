package app.geometry;

import app.curve.Drill;
import app.curve.PackageArchive;
import app.license.FileUtil;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.util.Vector;

/**
 * Loads the figurines (.fig files) of a folder, and looks after the figurine folder that a drill's
 * template carries.
 */
public class FigurineLoader {
	public static final String FIGURINE_FOLDER = "figurines";
	public static final String FILE_EXTENSION = ".fig";

	private String folder;
	private String[] names;
	private Vector figurines = new Vector();
	private boolean open = false;
	private boolean tracking = false;

	/**
	 * Names, when given, limit the loader to the figurines of those names.
	 */
	public FigurineLoader(Frame owner, String folder, Color background, String[] names, Drill drill) {
		this.folder = folder;
		this.names = names;
	}

	/** A loader for the figurine set of the perspective view, kept in the given archive. */
	public FigurineLoader(Frame owner, String archive, Drill drill) {
		this(owner, archive, Color.white, null, drill);
	}

	/** True when a figurine archive exists at the path. */
	public static boolean isRecordable(String archive) {
		return archive != null && FileUtil.exists(archive);
	}

	public boolean isOpen() {
		return open;
	}

	/** Loads the figurines the first time the set is used. */
	public void open() {
		// load runs on every call and first empties the list, so figurines held before are dropped
		// along with any unsaved changes.
		load();
		open = true;
	}

	/** Whether the view follows the selected performer's figurine. */
	public void setTracking(boolean tracking) {
		this.tracking = tracking;
	}

	public void load() {
		figurines.removeAllElements();
		Vector files = listFigurines(folder, false);
		for (int i = 0; i < files.size(); i++) {
			String path = (String) files.elementAt(i);
			// Only .fig files are taken; other files in the folder are skipped.
			if (!FileUtil.hasExtension(path, "fig"))
				continue;
			Figurine f = new Figurine(path);
			// Names are matched without regard to case against toString, which is the figurine's
			// stored name or else its file name. Null names keep every figurine, and an empty
			// array keeps none.
			if (names == null || contains(names, f.toString()))
				figurines.addElement(f);
		}
	}

	private static boolean contains(String[] names, String name) {
		for (int i = 0; i < names.length; i++)
			if (name.equalsIgnoreCase(names[i]))
				return true;
		return false;
	}

	public Figurine[] getFigurines() {
		Figurine[] result = new Figurine[figurines.size()];
		// The array is a copy, but the Figurine objects in it are the loader's own. Edits to them
		// still count for hasChanges and save.
		figurines.copyInto(result);
		return result;
	}

	public boolean hasChanges() {
		for (int i = 0; i < figurines.size(); i++)
			if (((Figurine) figurines.elementAt(i)).hasChanges())
				return true;
		return false;
	}

	public void save() {
		for (int i = 0; i < figurines.size(); i++)
			((Figurine) figurines.elementAt(i)).save();
	}

	public void dispose() {
		figurines.removeAllElements();
		// Calling open again reloads the figurines from disk.
		open = false;
	}

	public void release() {
		dispose();
	}

	/**
	 * The paths of the files in a folder, and of the files in its subfolders when recursive is set.
	 */
	public static Vector findFiles(String dir, boolean recursive) {
		Vector result = new Vector();
		// A null folder gives an empty list, not an exception.
		if (dir == null)
			return result;
		String[] entries = FileUtil.listFiles(dir);
		for (int i = 0; i < entries.length; i++) {
			String path = FileUtil.combine(dir, entries[i]);
			if (FileUtil.isDirectory(path)) {
				// When recursive is off, subfolders are skipped rather than listed; only plain
				// files are ever returned.
				if (recursive)
					result.addAll(findFiles(path, true));
			} else {
				result.addElement(path);
			}
		}
		return result;
	}

	public static Vector listFiles(String dir, boolean recursive) {
		return findFiles(dir, recursive);
	}

	/** The files of a template's figurine folder, or of the folder itself when it has none. */
	public static Vector listFigurines(String folder, boolean recursive) {
		String sub = folder == null ? null : FileUtil.combine(folder, FIGURINE_FOLDER);
		// A folder with a figurines subfolder is searched only there. For example, folder t with
		// t/figurines lists the files under t/figurines and none of those directly in t.
		if (sub != null && FileUtil.isDirectory(sub))
			return findFiles(sub, recursive);
		return findFiles(folder, recursive);
	}

	public static boolean hasTemplate(Drill drill) {
		return drill.hasTemplate();
	}

	/** True when the drill's template brings figurines of its own. */
	public static boolean hasOwnFigurines(Drill drill) {
		if (!drill.hasTemplate())
			return false;
		PackageArchive template = drill.getTemplate();
		// Both the template flag and at least one file under its figurines folder are needed. The
		// folder is searched recursively, and files of any extension count.
		return template.includesFigurines() && findFiles(FileUtil.combine(template.getRootDir(), FIGURINE_FOLDER), true).size() > 0;
	}

	public static boolean isSupported(Drill drill) {
		return hasOwnFigurines(drill);
	}

	/** True when the drill uses figurines that are not loaded yet. */
	public static boolean needsFigurineSetup(Drill drill) {
		// True only while the drill has no figurine set; once one is set, this is false.
		return hasOwnFigurines(drill) && drill.getFigurine() == null;
	}

	/** Copies a figurine folder into a template's figurine folder. */
	public static void install(String folder, String rootDir) {
		String target = FileUtil.combine(rootDir, FIGURINE_FOLDER);
		// mkdirs also creates missing parents of the target. The copy runs whether or not mkdirs
		// reports success.
		new File(target).mkdirs();
		FileUtil.copyDirectory(folder, target);
	}

	public static void delete(String rootDir) {
		// Deletes only the figurines folder, not rootDir itself.
		FileUtil.deleteDirectory(FileUtil.combine(rootDir, FIGURINE_FOLDER));
	}
}
