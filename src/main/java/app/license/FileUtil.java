package app.license;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Vector;

/**
 * File and path helpers. Paths are strings; directory paths end with '/'. The callers name many
 * of the helpers in several ways, so the other names hand on to one method each.
 */
public class FileUtil {

	// ------------------------------------------------------------------
	//  Names and extensions
	// ------------------------------------------------------------------

	/**
	 * The last part of a path: "a/b/c.txt" gives "c.txt".
	 */
	public static String getFileName(String path) {
		// An unsaved drill has no path; it has no file name either.
		if (path == null) return null;
		// Backslashes become slashes first, so both kinds of path split alike. With no separator,
		// lastIndexOf is -1 and the whole text is returned.
		String p = path.replace('\\', '/');
		return p.substring(p.lastIndexOf('/') + 1);
	}

	public static String baseName(String path) { return getFileName(path); }
	public static String getBaseName(String path) { return getFileName(path); }
	public static String fileNameOf(String path) { return getFileName(path); }
	public static String pathFileName(String path) { return getFileName(path); }
	public static String nameOf(String path) { return getFileName(path); }

	/**
	 * The extension after the last '.' of the file name, without the dot; "" when there is none.
	 */
	public static String getExtension(String path) {
		String name = getFileName(path);
		// A null path throws here, because getFileName returns null for it. A leading dot counts:
		// ".cfg" gives "cfg".
		int dot = name.lastIndexOf('.');
		return (dot < 0) ? "" : name.substring(dot + 1);
	}

	public static String extension(String path) { return getExtension(path); }

	/**
	 * The path without the extension of its file name: "a/b.c.txt" gives "a/b.c".
	 */
	public static String stripExtension(String path) {
		String ext = getExtension(path);
		// A trailing dot still goes: "a." gives "a". Otherwise the extension and its dot are cut:
		// "a/b.c.txt" (9 chars) minus 3 minus 1 gives "a/b.c". Dots in folder names are ignored,
		// because only the file name is looked at.
		return (ext.length() == 0 && !path.endsWith(".")) ? path : path.substring(0, path.length() - ext.length() - 1);
	}

	public static String removeExtension(String path) { return stripExtension(path); }
	public static String withoutExtension(String path) { return stripExtension(path); }

	/**
	 * The file name without directory and extension, as shown to the user: "a/b.3dj" gives "b".
	 */
	public static String getDisplayName(String path) {
		return stripExtension(getFileName(path));
	}

	public static String displayNameOf(String path) { return getDisplayName(path); }
	public static String displayName(String path) { return getDisplayName(path); }
	public static String fileBaseName(String path) { return getDisplayName(path); }
	public static String fileNameOnly(String path) { return getDisplayName(path); }
	public static String nameOnly(String path) { return getDisplayName(path); }
	public static String cleanName(String path) { return getDisplayName(path); }
	/**
	 * The null check matters: getDisplayName of null would throw in getExtension.
	 */
	public static String formatText(String path) { return path == null ? "" : getDisplayName(path); }
	public static String shortenPath(String path) { return getDisplayName(path); }

	// An extension may be given with or without its dot.
	private static String dotted(String ext) {
		return ext.startsWith(".") ? ext : "." + ext;
	}

	/**
	 * Whether the name ends with the extension, ignoring case; "vnu" and ".vnu" both match "x.VNU".
	 */
	public static boolean hasExtension(String name, String ext) {
		return endsWith(name, dotted(ext));
	}

	public static boolean matches(String name, String ext) { return hasExtension(name, ext); }

	public static boolean endsWith(String name, String suffix) {
		return name.toLowerCase().endsWith(suffix.toLowerCase());
	}

	public static boolean namesMatch(String name, String suffix) { return endsWith(name, suffix); }

	/**
	 * The name with the extension added, unless it has it already.
	 */
	public static String withExtension(String name, String ext) {
		return hasExtension(name, ext) ? name : name + dotted(ext);
	}

	/**
	 * ProjectFile's name of the file that a record stands for: the record's name without the
	 * record's extension, "a.3dj.sem" gives "a.3dj".
	 */
	public static String addExtension(String name, String ext) { return removeExtension(name, ext); }
	public static String appendExtension(String name, String ext) { return withExtension(name, ext); }
	public static String ensureExtension(String name, String ext) { return withExtension(name, ext); }

	/**
	 * The name with its extension replaced: ("a.txt", "pdf") gives "a.pdf".
	 */
	public static String replaceExtension(String name, String ext) {
		return stripExtension(name) + dotted(ext);
	}

	public static String changeExtension(String name, String ext) { return replaceExtension(name, ext); }

	/**
	 * The name without the given ending, when it ends with it (ignoring case).
	 */
	public static String removeSuffix(String name, String suffix) {
		// The match ignores case, so "A.TXT" minus ".txt" gives "A".
		return endsWith(name, suffix) ? name.substring(0, name.length() - suffix.length()) : name;
	}

	public static String removeExtension(String name, String ext) { return removeSuffix(name, dotted(ext)); }

	/**
	 * The name without a drill extension, .3dj or .3dz.
	 */
	public static String removeDrillExtension(String name) {
		// .3dj is removed before .3dz, so "a.3dz.3dj" gives "a", while "a.3dj.3dz" gives "a.3dj".
		return removeExtension(removeExtension(name, ".3dj"), ".3dz");
	}

	public static boolean isImageFile(String name) {
		String ext = getExtension(name).toLowerCase();
		return ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("bmp");
	}

	/**
	 * Whether a file name is hidden, that is, starts with a dot.
	 */
	public static boolean isHidden(String name) {
		// Only the last path part counts: "a/.b/c" is not hidden.
		return getFileName(name).startsWith(".");
	}

	public static boolean isDisabled(String path) { return isHidden(path); }

	/**
	 * Whether an ini section name is of the given type, that is, starts with it (ignoring case).
	 */
	public static boolean hasSectionType(String section, String type) {
		return section.toLowerCase().startsWith(type.toLowerCase());
	}

	public static boolean hasBlendVariant(String name, String variant) {
		return name.toLowerCase().contains(variant.toLowerCase());
	}

	/**
	 * Whether the file name matches a pattern in which '*' stands for any text and '?' for one
	 * character, ignoring case.
	 */
	public static boolean matchesGroup(String name, String pattern) {
		// Every char but letters and digits is escaped, so '.' in the pattern matches only a dot.
		// Example: "*.txt" becomes ".*\.txt".
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toLowerCase().toCharArray()) {
			if (c == '*') regex.append(".*");
			else if (c == '?') regex.append('.');
			else if (Character.isLetterOrDigit(c)) regex.append(c);
			else regex.append('\\').append(c);
		}
		// matches needs the whole name to fit, so "*.txt" does not match "a.txt.bak".
		return getFileName(name).toLowerCase().matches(regex.toString());
	}

	/**
	 * Splits a list of names separated by ';' or ',' into its non-empty, trimmed parts.
	 */
	public static String[] split(String list) {
		Vector<String> parts = new Vector<String>();
		if (list != null) {
			// Empty parts from ";;" or a trailing separator are dropped. A null list gives an
			// empty array.
			for (String s : list.split("[;,]")) {
				if (s.trim().length() > 0) parts.add(s.trim());
			}
		}
		return parts.toArray(new String[parts.size()]);
	}

	public static String[] splitList(String list) { return split(list); }

	/**
	 * The text with the characters a file name may not hold replaced by '_'.
	 */
	public static String sanitize(String name) {
		// Replaces \ / : * ? " < > |, so "a/b:c" gives "a_b_c".
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	public static String sanitizeName(String name) { return sanitize(name); }
	public static String toFileName(String name) { return sanitize(name); }

	public static String decodeName(String name) {
		try {
			// '+' decodes to a space as well as "%20". A malformed escape leaves the name
			// unchanged.
			return URLDecoder.decode(name, "UTF-8");
		}
		catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return name;
		}
	}

	public static String quote(String text) {
		return "\"" + text + "\"";
	}

	// ------------------------------------------------------------------
	//  Paths
	// ------------------------------------------------------------------

	/**
	 * The path with forward slashes.
	 */
	public static String normalizePath(String path) {
		return path.replace('\\', '/');
	}

	/**
	 * The path with forward slashes, ending with '/' when asked for a directory.
	 */
	public static String normalizePath(String path, boolean directory) {
		String p = normalizePath(path);
		return (directory && !p.endsWith("/")) ? p + "/" : p;
	}

	public static String toDirectoryPath(String path) { return normalizePath(path, true); }
	public static String toUrlPath(String path, boolean directory) { return normalizePath(path, directory); }
	public static String resolveDirectory(String path, boolean directory) { return normalizePath(path, directory); }
	public static String formatPath(String path) { return normalizePath(path); }
	public static String toPath(String path) { return normalizePath(path); }
	public static String texturePathOf(String path) { return normalizePath(path); }
	public static String resolvePath(String path) { return normalizePath(path); }
	public static String toModelPath(String path) { return normalizePath(path); }

	public static String toAbsolutePath(String path, boolean directory) {
		return normalizePath(new File(path).getAbsolutePath(), directory);
	}

	public static String getCanonicalPath(File file) {
		try {
			return normalizePath(file.getCanonicalPath());
		}
		catch (IOException e) {
			// If the canonical form can't be computed, the absolute path is used, with links left
			// unresolved.
			return normalizePath(file.getAbsolutePath());
		}
	}

	/**
	 * The directory part of a path, ending with '/': "a/b/c.txt" and "a/b/c/" both give "a/b/";
	 * "" when there is none.
	 */
	public static String getParentPath(String path) {
		String p = normalizePath(path);
		while (p.endsWith("/") && p.length() > 1) p = p.substring(0, p.length() - 1);
		return p.substring(0, p.lastIndexOf('/') + 1);
	}

	public static String getDirectory(String path) { return getParentPath(path); }
	public static String parentDirectory(String path) { return getParentPath(path); }
	public static String parentDir(String path) { return getParentPath(path); }
	public static String parentOf(String path) { return getParentPath(path); }

	/**
	 * The name of the directory a file is in: "a/b/c.txt" gives "b".
	 */
	public static String getFolderName(String path) {
		// The parent's trailing '/' is stripped so getFileName yields its last part. A bare file
		// name gives "".
		return getFileName(getParentPath(path).replaceAll("/$", ""));
	}

	/**
	 * The name joined to the directory with one '/'.
	 */
	public static String combine(String dir, String name) {
		// Without this, an empty folder would turn "x" into "/x" at the root.
		if (dir.length() == 0) return name;
		return normalizePath(dir, true) + name;
	}

	public static String resolve(String dir, String name) { return combine(dir, name); }
	public static String joinPath(String dir, String name) { return combine(dir, name); }

	/**
	 * The folder the program runs in.
	 */
	public static String getAppDir() {
		// user.dir is the working folder at start, which need not be where the program is
		// installed.
		return normalizePath(System.getProperty("user.dir"), true);
	}

	public static String currentAppPath() { return getAppDir(); }
	public static String getApplicationPath() { return getAppDir(); }
	public static String getProgramDirectory() { return getAppDir(); }

	/**
	 * The folder under which the program keeps its data for this user: the home folder.
	 */
	public static String getUserAppDataDir() {
		return normalizePath(System.getProperty("user.home"), true);
	}

	public static String getProgramDataDir() { return getUserAppDataDir(); }

	/**
	 * The program's own data folder for this user.
	 */
	public static String getDataDirectory() {
		// Example: a home of "/home/u" gives "/home/u/Py3D/".
		return normalizePath(getUserAppDataDir() + getAppFolderName(), true);
	}

	/**
	 * The name of the program's own folder inside the data folders.
	 */
	public static String getAppFolderName() {
		return "Py3D";
	}

	public static String getTempDirectory() {
		return normalizePath(System.getProperty("java.io.tmpdir"), true);
	}

	// ------------------------------------------------------------------
	//  Files
	// ------------------------------------------------------------------

	public static boolean exists(String path) {
		// null counts as missing rather than throwing.
		return path != null && new File(path).exists();
	}

	public static boolean fileExists(String path) { return exists(path); }
	public static boolean isValidPath(String path) { return exists(path); }

	public static boolean isFile(String path) {
		return new File(path).isFile();
	}

	public static boolean isValidFile(String path) { return isFile(path); }

	public static boolean isDirectory(String path) {
		return new File(path).isDirectory();
	}

	/**
	 * Whether the file is there and can be read.
	 */
	public static boolean isReadable(String path) {
		return new File(path).isFile() && new File(path).canRead();
	}

	public static boolean peekFile(String path) { return isReadable(path); }

	/**
	 * The size of a file in bytes, 0 when it is missing: what a mail's attachments add to its
	 * estimated size.
	 */
	public static long checksumOf(String path) {
		// File.length gives 0 for a missing file or on an error. Its value for a folder is not
		// meaningful.
		return new File(path).length();
	}

	/**
	 * Creates the folder and its parents when missing.
	 */
	public static boolean ensureDirectory(String path) {
		File dir = new File(path);
		// Also true when the folder is there already; mkdirs alone would give false then.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Creates the folder a file is to be written into.
	 */
	public static void prepareFile(String path) {
		String dir = getParentPath(path);
		// A bare file name has no folder part, so nothing is created.
		if (dir.length() > 0) ensureDirectory(dir);
	}

	/**
	 * Copies a file, replacing the target and creating its folder; false when it fails.
	 */
	public static boolean copyFile(String source, String target) {
		try {
			prepareFile(target);
			Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	public static boolean copy(String source, String target) { return copyFile(source, target); }

	/**
	 * Moves a file, replacing the target; false when it fails.
	 */
	public static boolean moveFile(String source, String target) {
		try {
			prepareFile(target);
			Files.move(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies a folder with everything in it; false when anything fails.
	 */
	public static boolean copyDirectory(String source, String target) {
		File[] files = new File(source).listFiles();
		// null means the source is not a folder or cannot be read.
		if (files == null) return false;
		boolean ok = ensureDirectory(target);
		for (File f : files) {
			String to = combine(target, f.getName());
			// &= carries on after a failure, so as much as possible is copied, and the failure is
			// still reported.
			ok &= f.isDirectory() ? copyDirectory(f.getPath(), to) : copyFile(f.getPath(), to);
		}
		return ok;
	}

	/**
	 * Deletes a file, or a folder with everything in it; false when something is left.
	 */
	public static boolean delete(String path) {
		File file = new File(path);
		// File.delete removes only empty folders, so the contents go first.
		if (file.isDirectory()) clearDirectory(path);
		// A path that is already gone counts as deleted.
		return file.delete() || !file.exists();
	}

	public static boolean deleteFile(String path) { return delete(path); }
	public static boolean deletePath(String path) { return delete(path); }
	public static boolean deleteDirectory(String path) { return delete(path); }
	public static boolean deleteFolder(String path) { return delete(path); }

	/**
	 * Deletes everything in a folder and keeps the folder.
	 */
	public static void clearDirectory(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) return;
		for (File f : files) delete(f.getPath());
	}

	public static void clearFolder(String path) { clearDirectory(path); }

	/**
	 * The names of the entries in a folder, sorted; empty when it is not a folder.
	 */
	public static String[] listFiles(String dir) {
		String[] names = new File(dir).list();
		if (names == null) return new String[0];
		// File.list gives no fixed order, hence the sort.
		Arrays.sort(names);
		return names;
	}

	public static String[] listDirectory(String dir) { return listFiles(dir); }

	/**
	 * The names of the files, not folders, in a folder, sorted.
	 */
	public static String[] listFileNames(String dir) {
		Vector<String> names = new Vector<String>();
		for (String name : listFiles(dir)) {
			// The listed names are bare, so they are joined to the folder before checking.
			if (isFile(combine(dir, name))) names.add(name);
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * The names in a folder that match a pattern with '*' and '?', or that have the given
	 * extension when the pattern has no '*'.
	 */
	public static String[] listFiles(String dir, String pattern) {
		Vector<String> names = new Vector<String>();
		for (String name : listFiles(dir)) {
			// Without '*' the pattern is taken as an extension, so "txt" lists "a.TXT". A '?'
			// alone does not make it a pattern.
			if (pattern.indexOf('*') >= 0 ? matchesGroup(name, pattern) : hasExtension(name, pattern)) names.add(name);
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Moves the user's settings file aside, so the next start begins from the factory settings.
	 * Up to keep earlier copies stay as settings.txt.1 (the newest) to settings.txt.keep.
	 */
	public static void resetSettings(int keep) {
		String settings = getDataDirectory() + "lib" + File.separator + "settings.txt";
		if (!exists(settings)) return;
		// The oldest copy goes first. Then each copy moves up one from the top down, so none is
		// overwritten. With keep 3: .3 is deleted, .2 becomes .3, .1 becomes .2, and settings
		// becomes .1.
		delete(settings + "." + keep);
		for (int n = keep - 1; n >= 1; n--) {
			if (exists(settings + "." + n)) moveFile(settings + "." + n, settings + "." + (n + 1));
		}
		// With keep 0 the file is deleted and no copy is kept.
		if (keep > 0) moveFile(settings, settings + ".1");
		else delete(settings);
	}
}
