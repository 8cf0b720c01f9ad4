package app.license;

import java.io.File;
import java.util.Vector;

/**
* Simple file- or sub-tree copier that runs inside its own thread.
* An arbitrary number of copy progress listeners can be attached.
*/
public class FileCopier implements Runnable {
	private String sourceDir;
	private String targetDir;
	private boolean recursive = true;
	private int totalCount = 0;
	private int copiedCount = 0;
	private String filterName = null;
	private boolean prefixMatch = false;
	private String excludeSuffix = null;
	private boolean copyAll = true;
	private Vector listeners = new Vector();
	private volatile Thread worker = null;

	private boolean matchesFilter(String name) {
		if (filterName == null) return false;
		if (prefixMatch) {
			if (name.toUpperCase().startsWith(filterName)) return true;
			}
		else {
			if (name.equalsIgnoreCase(filterName)) return true;
			}
		return false;
	}
	private boolean matchesExclude(String tree) {
		if (excludeSuffix == null) return false;
		if (tree.toLowerCase().endsWith(excludeSuffix.toLowerCase())) return true;
		return false;
	}
	private void copyTree(String sourcePath, String targetPath) {
		// A worker other than this thread means stop() or a new start() was called; checked on
		// every file and every level of the tree.
		if (worker != Thread.currentThread()) return;
		File source = new File(sourcePath);
		if (!source.exists()) return;
		File[] files = source.listFiles();
		if (files == null) return;
		for (int x = 0; x < files.length; x++) {
			if (worker != Thread.currentThread()) return;
			File file = files[x];
			if (file.isFile()) {
				boolean skip = false;
				if (!copyAll) {
					// Target paths are built by concatenation, so targetDir must end with a
					// separator.
					if (FileUtil.fileExists(targetPath + file.getName())) {
						skip = true;
						}
					}
				// The filter skips files by name only; directories are filtered by excludeSuffix
				// instead.
				if (matchesFilter(file.getName())) skip = true;
				if (!skip) {
					new File(targetPath).mkdirs();
					FileUtil.copyFile(file.getPath(), targetPath + file.getName());
					copiedCount++;
					notifyCopied(file);
					}
				}
			else if (file.isDirectory() && recursive) {
				if (!matchesExclude(file.getPath())) {
					copyTree(file.getPath(), targetPath + file.getName() + '/');
					}
				}
			}
	}
	@Override
	public void run() {
		// The total leaves out filtered files but counts files in excluded folders and files
		// skipped as present, so copiedCount may end below it.
		totalCount = countFiles(sourceDir, recursive);
		copiedCount = 0;
		copyTree(sourceDir, targetDir);
		notifyFinished();
		if (worker == Thread.currentThread()) worker = null;
	}
	private void startCopy() {
		// stop() only clears the field, so the old thread, no longer the worker, quits at its next check
		// and may still send its own finish event.
		if (worker != null) stop();
		worker = new Thread(this);
		worker.setName("CopyFiles");
		worker.start();
	}
	private void clearWorker() {
		worker = null;
	}
	/**
	* Returns the total files in and below a path
	* @param path Source path of copy operation
	* @param recurse If true then count files in sub-trees, too
	*/
	public int countFiles(String path, boolean recurse) {
		int total = 0;
		File source = new File(path);
		if (!source.exists()) return total;
		File[] list = source.listFiles();
		if (list == null) return total;
		for (int x = 0; x < list.length; x++) {
			File file = list[x];
			if (file.isFile()) {
				if (!matchesFilter(file.getName())) total++;
				}
			else if (file.isDirectory() && recurse) {
				total += countFiles(file.getPath(), recurse);
				}
			}
		return total;
	}
	public int countFilesInSource() {
		return countFiles(sourceDir, recursive);
	}
	/** Sub-directories whose path ends with this suffix are not copied */
	public void setExcludeSuffix(String sfx) {excludeSuffix = sfx;}
	/**
	* Can match a name if it needs to be excluded from the copy sequence, or, with a
	* trailing '*' character, a prefix that indicates one or more files that begin with
	* the same letters.<br>
	* NOTE: filters are case-insensitive.
	* @param name Name of a file to exclude from the copy sequence
	*/
	public void setFilter(String name) {
		if (name.endsWith("*")) {
			prefixMatch = true;
			// The filter is stored in upper case to match the upper-cased names in matchesFilter.
			name = name.substring(0, name.length() - 1).toUpperCase();
			}
		filterName = name.toUpperCase();
	}
	/**
	* Sets the mode of operation to either add
	* a new resource only if it is missing in the target path, or disregard the target
	* path and copy everything in the source path
	* @param newBool If true, copy all regardless; if false, skip files if they are present in source AND target
	*/
	public void setCopyAll(boolean newBool) {copyAll = newBool;}
	/** @param sourcePath Directory containing source files to be copied */
	public void setSourceDir(String sourcePath) {sourceDir = sourcePath;}
	/** @param targetPath Directory where source files should be copied */
	public void setTargetDir(String targetPath) {targetDir = targetPath;}
	/** @param recurse If true, sub-directories are copied, too */
	public void setRecursive(boolean recurse) {recursive = recurse;}
	/** Sets source, target and recursion, then starts copying */
	public void configure(String sourcePath, String targetPath, boolean recurse) {
		setSourceDir(sourcePath);
		setTargetDir(targetPath);
		setRecursive(recurse);
		start();
	}
	public void start() {startCopy();}
	public void stop() {clearWorker();}
	public boolean isRunning() {return (worker != null ? true : false);}
	/**
	* Adds a copy progress event listener
	* @param listener A class implementing onStart(evt) and onEnd(evt) method interfaces
	*/
	public synchronized void addCopyListener(ResultListener listener) {
		listeners.addElement(listener);
	}
	/**
	* Removes a copy progress event listener
	* @param listener Reference to a previously registered listener
	*/
	public synchronized void removeCopyListener(ResultListener listener) {
		listeners.removeElement(listener);
	}
	public void notifyFinished() {
		CopyEvent e = new CopyEvent(copiedCount, totalCount);
		// A null worker here means the copy was stopped before it finished.
		if (worker == null)
			e.setState(CopyEvent.STATE_STOPPED);
		else
			e.setState(CopyEvent.STATE_FINISHED);
		for (int i = 0; i < listeners.size(); i++) {
			ResultListener l = (ResultListener) listeners.elementAt(i);
			// Finish events go to onStart, while per-file events below go to onEnd.
			l.onStart(e);
			}
	}
	public void notifyCopied(File file) {
		CopyEvent e = new CopyEvent(file, copiedCount, totalCount);
		e.setState(CopyEvent.STATE_COPIED);
		for (int i = 0; i < listeners.size(); i++) {
			ResultListener l = (ResultListener) listeners.elementAt(i);
			l.onEnd(e);
			}
		}
}
