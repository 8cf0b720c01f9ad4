package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.Timer;

/**
* A URL download and caching component. The URL resource is streamed in its own thread to a cache file
* specified by the URLCacheManager that owns the instance. State changes, errors and progress are posted
* to the registered listener and to the manager's listeners.
* @see URLCacheManager
*/
public class URLCacheWorker implements Runnable {

	private URLCacheManager manager;
	/** The current state of the download */
	private int state = TypedValue.TAG_UNSET;			// The current state of the worker
	private TestSuite group = null;			// The list being processed
	private volatile Thread thread = null;			// The reader thread
	private URL url = null;			// The URLfile being read
	private URL cacheUrl = null;			// The local cache file URL
	private InputStream inputStream = null;				// The input file stream
	private int contentLength;			// The content length of the URL download
	private long lastModified;
	private boolean cacheEnabled = true;		// Flag for turning off caching
	private FileOutputStream outputStream = null;	// The output stream into cache
	private WorkerListener listener = null;		// The client event listener, if any
	private float progress = 0;			// The download progress, 0 -&gt; 100
	private volatile boolean stopRequested = false;		// Stop request flag
	private int bytesRead;
	private boolean notifyCompletion = true;	// Flag for notifying the owner when done
	private boolean deleteIfOffline = true;		// Delete cached file when the link is no longer online
	private int status = -1;

	/** Constructs the worker object within a cache manager called CLIENT */
	public URLCacheWorker(URLCacheManager client, boolean cacheEnabled, TestSuite owner) {
		this.manager = client;
		this.cacheEnabled = cacheEnabled;
		this.group = owner;
		deleteIfOffline = client.logEnabled;
		owner.addTest(this);
	}
	/** Constructs the worker object with a cache controller CLIENT and a specified URL */
	public URLCacheWorker(URLCacheManager client, URL targetUrl, boolean cacheEnabled, TestSuite group) {
		this(client, cacheEnabled, group);
		setUrl(targetUrl);
	}
	private synchronized void updateState(int setting) {
		this.state = setting;
		postStatus(setting);
	}
	private synchronized void closeInput() {
		if (inputStream == null) return;
		try {inputStream.close();}
		catch (IOException ignore) {}
		inputStream = null;
	}
	private synchronized boolean openCacheFile() {
		try {
			// Create necessary sub-dirs and output stream
			File file = new File(manager.getCacheFileName(url));
			file.getParentFile().mkdirs();
			outputStream = new FileOutputStream(file);
			return true;
			}
		catch (Exception e) {
			postError(TypedValue.TAG_CACHE_FILE_ERROR, "Unable to open cached file:\n   " + manager.getCacheFileName(url));
			return false;
			}
	}
	private synchronized void closeOutput() {
		if (outputStream == null) return;
		try {outputStream.close();}
		catch (IOException ignore) {}
		outputStream = null;
	}
	/**
	* Returns true if the cached file exists and its recorded modification date is not older than
	* the lastModified date of the online file
	*/
	private boolean isUpToDate() {
		// A missing entry reads as -1, so a file never stamped counts as current whenever the
		// server reports no date (0), provided it exists on disk.
		if (!(manager.getModificationDate(url) < lastModified)) {
			return manager.existsOnDisk(url);
			}
		return false;
	}
	private synchronized void downloadImages() {
		if (!cacheEnabled) return;
		try {
			// Get the list of embedded image urls
			state = TypedValue.TAG_DONE;
			URL[] imageUrls = parseImageUrls(readPage());
			// Create a list of workers to download them
			URLCacheWorker[] workers = new URLCacheWorker[imageUrls.length];
			for (int i = 0; i < imageUrls.length; i++) {
				// Every image worker joins the same group, so completion is reported only once the
				// whole group is done.
				URLCacheWorker worker = new URLCacheWorker(manager, imageUrls[i], cacheEnabled, group);
				// Image workers stay silent toward the owner; this page worker reports for them
				// through DefaultWorkerListener.
				worker.setNotifyOnDone(false);
				worker.setListener(new DefaultWorkerListener());
				workers[i] = worker;
				}
			// Download them
			for (int i = 0; i < imageUrls.length; i++) workers[i].begin();
			// Without images no image listener fires, so completion is reported here
			if (imageUrls.length == 0) {
				updateState(TypedValue.TAG_DONE);
				if (notifyCompletion) notifyOwner();
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private synchronized void downloadBody() {
		updateState(TypedValue.TAG_DOWNLOADING);
		byte[] data = new byte[16384];
		int nread;
		bytesRead = 0;
		progress = 0;
		try {
			// The loop ends on end of stream (thread set to null), on stop(), or when an exception
			// jumps to the catch.
			while (thread != null && !stopRequested) {
				nread = inputStream.read(data, 0, data.length);
				if (nread == -1) {
					thread = null;
					// An empty body leaves the stored modification date unchanged, so the next run
					// downloads again.
					if (bytesRead > 0) {
						manager.setModificationDateForUrl(url, lastModified);
						updateState(TypedValue.TAG_DOWNLOADED);
						}
					}
				else {
					outputStream.write(data, 0, nread);
					bytesRead += nread;
					// When the server sends no length, contentLength is -1 and progress goes
					// negative; with 8000 of 16000 bytes read it is 50.
					progress = (100f * bytesRead) / contentLength;
					postProgress();
					}
					// Slow connection test
					if (manager.slowTest) {
						try {Thread.sleep(200);} catch (Exception e) {}
						System.out.println("----> Slow connection test enabled: " + bytesRead + " bytes");
						}
				}
			if (manager.logVerbose) System.out.println("URLCacheWorker: " + url.getPath() + " downloaded.");
			finish();
			}
		catch (Exception e) {
			e.printStackTrace();
			postError(TypedValue.TAG_READ_ERROR, e.getMessage());
			finish();
			}
	}
	/**
	* Run method for reading URLs in a worker thread
	*/
	@Override
	public void run() {
		// A URL already handled in this session and present on disk is not fetched again.
		if (manager.isCachedUrl(url) && isCached()) {
			finish(); // Already handled and present in cache
			return;
			}
		if (openConnection()) {
			if (isUpToDate()) {
				updateState(TypedValue.TAG_UP_TO_DATE);
				if (manager.logVerbose) System.out.println("URLCacheWorker: " + url.getFile() + " found in cache.");
				finish();
				}
			else {
				if (!cacheEnabled) {
					finish();
					return;
					}
				if (!openCacheFile()) {
					finish();
					return;
					}
				downloadBody();
				}
			}
			else {
				// Failed to open the connection: remove the cached copy if the link is no longer online
				if (deleteIfOffline && status == TypedValue.TAG_NOT_FOUND && getCacheUrl() != null) {
					File file = new File(getCacheUrl().getPath());
					if (file.exists() && file.isFile()) {
						file.delete();
						if (manager.logVerbose) System.out.println("URLCacheWorker: " + url.getFile() + " not online and deleted from cache.");
						}
					}
				finish();
				}
	}
	// Closes the streams and reports completion, loading embedded images of HTML pages first
	private synchronized void finish() {
		// Blocks a concurrent stop() from starting a new wait, and ends any wait already in
		// progress once reset to false below.
		stopRequested = true;
		closeInput();
		closeOutput();
		// Marked even on failure, so later runs skip the URL while its file exists on disk.
		manager.markCached(url);
		// An HTML page in cache has its images fetched before DONE is reported.
		if (isCached() && isHtml()) downloadImages();
		else {
			updateState(TypedValue.TAG_DONE);
			if (notifyCompletion) notifyOwner();
			}
		thread = null;
		stopRequested = false;
	}
	// Returns the IMG urls found in a given page's HTML content
	private synchronized URL[] parseImageUrls(String page) {
		Vector urls = new Vector();
		int idx = page.indexOf("<img ");
		int srcStart;
		int srcEnd;
		try {
			while (idx != -1) {
				// The +6 skips ` src="`, so the value must be in double quotes; a tag with no src
				// gives an index of 5 and a substring error that ends parsing.
				srcStart = page.indexOf(" src=", idx) + 6;
				srcEnd = page.indexOf('"', srcStart);
				String imageFileName = page.substring(srcStart, srcEnd);
				// Relative names resolve against the page URL.
				urls.add(new URL(url, imageFileName));
				idx = page.indexOf("<img ", srcEnd);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		URL[] imageUrls = new URL[urls.size()];
		urls.copyInto(imageUrls);
		return imageUrls;
	}
	// Reads the content of the cache file and returns it as a string
	private synchronized String readPage() throws java.io.IOException {
		InputStream str = manager.connector.connect(getCacheUrl()).getInputStream();
		byte[] buffer = new byte[4096];
		int nread = str.read(buffer);
		String page = "";
		while (nread > 0) {
			// Each chunk is decoded on its own with the default charset, so a multibyte character
			// split across reads can be garbled.
			page = page + new String(buffer, 0, nread);
			nread = str.read(buffer);
			}
		return page;
	}
	synchronized void postError(final int state, final String msg) {
		status = state;
		final TypedValue e = TypedValue.of(this, state, msg);
		// Listeners run later on the Swing event thread, not on the worker thread, so their order
		// against the worker's own steps is not fixed.
		Timer timer = new Timer(1, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (listener != null) listener.onError(e);
				manager.notifyBeforeEvent(e);
				}
			});
		timer.setRepeats(false);
		timer.start();
	}
	synchronized void postStatus(final int state) {
		final TypedValue e = TypedValue.of(this, state);
		Timer timer = new Timer(1, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (listener != null) listener.onStateChanged(e);
				manager.notifyEvent(e);
				}
			});
		timer.setRepeats(false);
		timer.start();
	}
	synchronized void postProgress() {
		final TypedValue e = TypedValue.of(this);
		Timer timer = new Timer(1, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (listener != null) listener.onProgress(e);
				manager.notifyAfterEvent(e);
				}
			});
		timer.setRepeats(false);
		timer.start();
	}
	/** Stops and terminates the worker thread */
	public void stop() {
		// Non-short-circuit OR; both flags are cheap to read.
		if ((thread == null) | stopRequested) return; // Not busy or already stopping
		stopRequested = true;
		int count = 0;
		// Waits until finish() resets stopRequested to false or the thread is cleared; this blocks
		// for good if the run thread never reaches finish().
		while (stopRequested && thread != null) { // Wait for run loop to exit on its own
			try {Thread.sleep(10);}
			catch (Exception e) {
				count++;
				if (count > 100) System.out.println("STUCK IN URLCACHEWORKER");
				}
			}
	}
	// Begins execution of the loader thread
	private synchronized void start() {
		this.status = -1;
		this.stopRequested = false;
		updateState(TypedValue.TAG_STARTING);
		// In offline mode no thread is started and DONE is posted, but the owner is not notified.
		if (manager.isOffline()) {
			updateState(TypedValue.TAG_DONE);
			return;
			}
		thread = new Thread(this);
		thread.setName("URLCacheWorker");
		thread.start();
	}
	/** Loads the file associated with the URL setting */
	public synchronized void begin() {
		// A worker that is starting, connecting or downloading ignores the call.
		if (!(isState(TypedValue.TAG_UNSET) || isState(TypedValue.TAG_DONE))) return;
		start();
	}
	/** Loads the file associated with the URL setting, and then notifies the listener when done */
	public synchronized void beginWithListener(WorkerListener client) {
		if(!(isState(TypedValue.TAG_UNSET) || isState(TypedValue.TAG_DONE))) return;
		setListener(client);
		start();
	}
	/** Loads the URL after setting it with client notification */
	public synchronized void beginWithListenerAndUrl(WorkerListener client, URL newUrlTarget) {
		if (!(isState(TypedValue.TAG_UNSET) || isState(TypedValue.TAG_DONE))) return;
		setListener(client);
		setUrl(newUrlTarget);
		start();
	}
	// Open the input stream for the URL
	synchronized boolean openConnection() {
		updateState(TypedValue.TAG_CONNECTING);
		try {
			URLConnection connection = manager.connector.connect(url);
			// The length and date come from the connector's connection, while the body is read
			// through a separate url.openStream().
			contentLength = connection.getContentLength();
			lastModified = connection.getLastModified();
			inputStream = url.openStream();
			return true;
		} catch (IOException e) {
			System.out.println("URLCacheWorker connection failed on " + url.toExternalForm() + " (" + e.getMessage() + ")");
			// The order matters: UnknownHostException and ConnectException are subclasses of
			// SocketException, and all three, like FileNotFoundException, are subclasses of
			// IOException.
			if (UnknownHostException.class.isInstance(e)) {
				postError(TypedValue.TAG_UNREACHABLE, "Unable to connect to: " + url.getHost() + ".");
				}
			else if (ConnectException.class.isInstance(e)) {
				postError(TypedValue.TAG_REFUSED, "The internet site connection was refused:" + "\n    " + url.toExternalForm());
				}
			else if (SocketException.class.isInstance(e)) {
				postError(TypedValue.TAG_UNREACHABLE, "Unable to connect to: " + url.getHost() + ".");
				}
			else if (FileNotFoundException.class.isInstance(e)) {
				postError(TypedValue.TAG_NOT_FOUND, "Unable to find this link online:" + "\n    " + url.toExternalForm());
				}
			else if (IOException.class.isInstance(e)) {
				postError(TypedValue.TAG_IO_ERROR, "Error: " + e.getMessage());
				}
			else {
				postError(TypedValue.TAG_ERROR, "Error: " + e.getMessage());
				}
			return false; // Notify caller that connection failed
			}
	}
	/** Returns the current state of the worker */
	public int getState() {return state;}
	/** Returns true if the current state matches the stateParam parameter */
	public boolean isState(int stateParam) {return (state == stateParam) ? true : false;}
	/** Sets the URL property */
	public void setUrl(URL newUrl) {
		this.url = newUrl;
		// The cache URL is fixed here; it is null when the path maps outside the cache directory.
		this.cacheUrl = manager.toFileUrl(newUrl);
	}
	/** Returns the URL currently associated with the worker */
	public URL getUrl() {return url;}
	/** Returns the local cache file URL corresponding to the current URL */
	public URL getCacheUrl() {return cacheUrl;}
	/** Returns the list that owns this worker */
	public TestSuite getOwner() {return group;}
	// Notifies the owning list that this worker is done
	public synchronized void notifyOwner() {
		group.disposeAll();
	}
	public boolean isOwnedBy(TestSuite owner) {return (group == owner) ? true : false;}
	/** Sets the registered client listener object */
	void setListener(WorkerListener listener) {this.listener = listener;}
	/** Convenience method, returns the equivilant cache URL for a given URL */
	public URL getCacheUrlFor(URL url) {return manager.toFileUrl(url);}
	/** Convenience method to return reference to the worker's cache control object */
	public URLCacheManager getManager() {return manager;}
	/** Test for existance of the cached file of the URL */
	boolean isCached() {return manager.existsOnDisk(url);}
	/** Returns the content length of the URL resource */
	int getContentLength() {return contentLength;}
	/** Returns true if the URL path has an htm extension */
	boolean isHtml() {return FileUtil.hasExtension(url.getPath(), "htm");}
	/** Number of bytes read during the last active load sequence */
	int getBytesRead() {return bytesRead;}
	/** Returns a copy of the worker object */
	public URLCacheWorker copy() {return new URLCacheWorker(manager, cacheEnabled, group);}
	/** Returns an estimated percentage, 0 -&gt; 100, of the download progress */
	public float getProgress() {return progress;}
	/** Sets a flag controlling automatic notification of owner when completed */
	public void setNotifyOnDone(boolean newBool) {notifyCompletion = newBool;}
	/** Stops the worker and resets its state to the initial value */
	public void reset() {
		stop();
		// Set without an event, so listeners do not see this reset.
		this.state = TypedValue.TAG_UNSET;
	}
	public int getStatus() {return status;}
	public boolean hasStatus(int s) {return (status == s) ? true : false;}
	public void setDeleteIfOffline(boolean newBool) {this.deleteIfOffline = newBool;}

	private class DefaultWorkerListener extends WorkerListener {
		@Override
		public void onStateChanged(TypedValue e) {
			// Each image worker's DONE triggers this check, but only the last to finish finds the
			// whole group completed.
			if (e.matchesInt(TypedValue.TAG_DONE)) {
				if (group.isAllCompleted()) {
					updateState(TypedValue.TAG_DONE);
					if (notifyCompletion) notifyOwner();
					}
				}
			}
	}
}
