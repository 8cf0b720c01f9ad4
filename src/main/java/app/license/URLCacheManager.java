package app.license;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class URLCacheManager {

	private String cacheDir = "URLCacheManager_UnassignedCache";
	private String stripPrefix = null;
	private String versionsFile = "~versions.ini";
	private IniFile versions = null;
	private boolean offline = false;	// Pseudo offline flag
	boolean slowTest = false;		// Adds a sleep in the cache worker loop to simulate slow connection
	private final Vector listeners = new Vector(); // Contains listeners
	private final Hashtable cachedUrls = new Hashtable();
	private boolean checkCache = true;
	boolean logEnabled = true;
	boolean logVerbose = false;
	final ConnectionFactory connector;

	public URLCacheManager() {
		connector = new ConnectionFactory();
		initVersions();
		}
	public URLCacheManager(String cacheDirName) {
		connector = new ConnectionFactory();
		setCacheName(cacheDirName);
		}
	private void initVersions() {
		// Opens the versions file inside the cache directory
		versions = new IniFile(cacheDir + "/" + versionsFile);
		}
	private String normalizePath(String filePath) {
		int idx = 0;
		int dirStart;
		// Removes each "dir/../" pair, restarting the scan from the start; "/a/b/../c" becomes
		// "/a/c". A leading "/../" is stepped over and kept.
		while ((idx = filePath.indexOf("/../", idx)) >= 0) {
			if (idx > 0 && (dirStart = filePath.lastIndexOf('/', idx - 1)) >= 0 &&
				filePath.indexOf("/../", dirStart) != 0) {
				filePath = filePath.substring(0, dirStart) + filePath.substring(idx + 3);
				idx = 0;
				}
			else {
				idx += 3;
				}
			}
		return filePath;
	}
	boolean isCachedUrl(URL u) {
		// Disabling checkCache makes every URL look unhandled, though markCached still records
		// them.
		return !checkCache ? false : cachedUrls.get(stripCachePrefix(u.getPath())) != null;
	}
	void markCached(URL u) {cachedUrls.put(stripCachePrefix(u.getPath()), "");}
	long getModificationDate(URL url) {
		String s = stripCachePrefix(url.getFile());
		s = normalizePath(s);
		if (s.startsWith("/")) s = s.substring(1);
		return versions.getLong("Modification Dates", s, -1L);
	}
	void setModificationDate(String path, long stamp, boolean commit) {
		String s = normalizePath(path);
		if (s.startsWith("/")) s = s.substring(1);
		versions.setLong("Modification Dates", s, stamp);
		if (commit) versions.tryRefresh();
	}
	void setModificationDateForUrl(URL url, long stamp) {
		setModificationDate(stripCachePrefix(url.getFile()), stamp, true);
	}
	private String stripCachePrefix(String s) {
		return stripPrefix == null ? s : s.replace(stripPrefix, "");
	}
	String getCacheFileName(URL url) {
		String str = url.getFile();
		// Only %20 and %24 are decoded; other escapes remain in the file name.
		str = str.replaceAll("%20", " ");
		str = str.replace("%24", "$");
		if (url == null) return null;
		String fileName = cacheDir + stripCachePrefix(str);
		// Returns null for paths that resolve outside the cache directory after "../" and links
		// are resolved, so callers must handle null.
		return isInsideCacheDir(fileName) ? fileName : null;
	}
	private boolean isInsideCacheDir(String fileName) {
		try {
			String base = new File(cacheDir).getCanonicalPath();
			String path = new File(fileName).getCanonicalPath();
			// The trailing separator stops a sibling such as "cache2" from matching the base
			// "cache".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	/** Dispatches an error event to listeners */
	void notifyBeforeEvent(TypedValue e) {
		for (int i = 0; i < listeners.size(); i++) {
			WorkerListener l = (WorkerListener) listeners.elementAt(i);
			l.onError(e);
			}
	}
	/** Dispatches a state change event to listeners */
	void notifyEvent(TypedValue e) {
		for (int i = 0; i < listeners.size(); i++) {
			WorkerListener l = (WorkerListener) listeners.elementAt(i);
			l.onStateChanged(e);
			}
	}
	/** Dispatches a download progress event to listeners */
	void notifyAfterEvent(TypedValue e) {
		for (int i = 0; i < listeners.size(); i++) {
			WorkerListener l = (WorkerListener) listeners.elementAt(i);
			l.onProgress(e);
			}
	}
	/** Registers a listener to receive events */
	public void addListener(WorkerListener op) {listeners.addElement(op);}
	/** Unregisters a listener */
	public void removeListener(WorkerListener op) {listeners.removeElement(op);}
	/** Enables or disables a delay imposed during file IO */
	public void setSlowTest(boolean newBool) {slowTest = newBool;}
	/** Sets offline state -- when offline, URL workers finish immediately without loading */
	public void setOffline(boolean newBool) {offline = newBool;}
	/** Returns the true state of pseudo-offline mode */
	public boolean isOffline() {return offline;}
	/** Sets the cache directory name */
	public void setCacheName(String path) {
		path = FileUtil.toUrlPath(path, true);
		// Drops the last character, which FileUtil.toUrlPath with true is relied on to make a
		// trailing slash.
		cacheDir = path.substring(0, path.length()-1);
		// The versions file moves with the cache directory, so dates recorded under the old
		// directory are not carried over.
		initVersions();
	}
	/** Sets a prefix that is removed from URL paths when mapping them into the cache */
	public void setStripPrefix(String s) {
		stripPrefix = s;
	}
	/** Returns the name of the cache directory */
	public String getCacheName() {return cacheDir;}
	/** Returns the cache name path string */
	public String getCacheRootPath() {return cacheDir + "/";}
	/** Causes a file to be stamped with a specific date in place of its real modification date */
	public void touch(String path, long msec) {
		touchFiles(new String[] {path}, msec);
	}
	/** Causes many files to be stamped with a specific date in place of their real modification dates */
	public void touchFiles(String[] path, long msec) {
		for (int i = 0; i < path.length; i++) {
			// Paths are appended to cacheDir directly, so they must begin with "/".
			File file = new File(cacheDir + path[i]);
			if (file.exists() && file.isFile())
				setModificationDate(path[i], msec, false);
			}
		versions.tryRefresh();
	}
	public void clearAll() {
		versions.clear();
		versions.tryRefresh();
	}
	/** Sets the connector from an array of four strings; any other array resets it */
	public void setConnectorConfigArray(String[] a) {
		if (a == null) {
			connector.configure(null, null, null, null);
			return;
		}
		if (a.length != 4) {
			connector.configure(null, null, null, null);
			return;
		}
		connector.configure(a[0], a[1], a[2], a[3]);
	}
	/** Sets the connector configuration */
	public void setConnectorConfig(String proxyHost, String proxyPort, String httpHost, String httpPort) {
		connector.configure(proxyHost, proxyPort, httpHost, httpPort);
	}
	/** Returns an initialized work object for URL, assigned to a list */
	public URLCacheWorker createWorker(URL url, boolean cacheEnabled, TestSuite list) {
		URLCacheWorker worker = new URLCacheWorker(this, url, cacheEnabled, list);
		// The constructor already adds the worker to the list, so the list receives it a second
		// time here.
		list.addTest(worker);
		return worker;
	}
	/** Returns an initialized work object for URL, assigned to its own list as owner */
	public URLCacheWorker createWorkerForUrl(URL url, boolean cacheEnabled) {
		return(new URLCacheWorker(this, url, cacheEnabled, new TestSuite()));
	}
	/** Returns an initialized but empty work object, assigned to its own list as owner */
	public URLCacheWorker createEmptyWorker(boolean cacheEnabled) {
		return(new URLCacheWorker(this, cacheEnabled, new TestSuite()));
	}
	/** Returns a path relative to the cache directory for a given URL */
	public String getRelativePath(URL url) {
		String relativePath = stripCachePrefix(url.getFile());
		if (relativePath.startsWith("/")) relativePath = relativePath.substring(1);
		return normalizePath(relativePath);
		}
	/** Test for existance of the cached file represented by the URL */
	public boolean existsOnDisk(URL u) {
		String name = getCacheFileName(u);
		if (name == null) return false;
		File f = new File(name);
		return f.exists();
	}
	/** Returns a converted URL to point to the local cache file */
	public URL toFileUrl(URL url) {
		try{return (url == null) ? null : new URL("file", null, getCacheFileName(url));}
		catch (Exception e) {
			return null;
			}
	}
	/** Returns the full cache url path of a given link */
	public String getCachedFilePath(String fileLink) {
		try{return cacheDir + new URL(stripCachePrefix(fileLink)).getFile();}
		catch (Exception e) {return null;}
	}
	/** If disabled, URLs already handled by a worker are not treated as cached */
	public void setCacheEnabled(boolean newBool) {checkCache = newBool;}
	/** Sets the default for workers deleting cached files whose links are no longer online */
	public void setLogEnabled(boolean b) {logEnabled = b;}
	/** Turns verbose worker console output on or off */
	public void setLogVerbose(boolean newBool) {logVerbose = newBool;}
}
