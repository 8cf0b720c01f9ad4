/*
 * Wraps a ZipArchiveCore behind bean-style properties and operations for building, editing and
 * extracting a ZIP archive. Setters and operations call the core, often through an interface cast,
 * and rethrow any ComponentException as ZipstreamException. Most property getters read core fields
 * directly, so they never throw. The core calls back into this object through the ZipArchiveEvents
 * methods. Each fire method turns such a callback into an event for the one registered listener
 * and writes any values the listener changed back into the caller's one-element arrays.
 */
package app.zip.bean;

import zipcore.ArchiveComponent;
import zipcore.ArchiveEditor;
import zipcore.ComponentBase;
import zipcore.ComponentException;
import zipcore.ComponentRegistry;
import zipcore.LicensedComponent;
import zipcore.ZipArchiveCore;
import zipcore.ZipArchiveEvents;
import zipcore.ZipComponent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class ZipArchiver implements ZipArchiveEvents, Serializable {
	/**
	 * The single core every property and operation delegates to; it is created in the constructor
	 * with this object for both arguments.
	 */
	private ZipArchiveCore core;
    /**
     * The name is built from the license edition name, and setProductName ignores its argument, so
     * the result cannot be changed.
     */
    public String getProductName() {
        return "IP*Works! ZIP V6 Java " + LicenseInfo.getEditionName() + " Edition - www.vendor.example";
    }
    
    public void setProductName(String key) {
    }

    /**
     * Starting state is an empty archive name, temp directory, password and working directory,
     * recursion and store-only on, compression level 4, and hidden files excluded. A
     * ComponentException from any of these setters is swallowed, and initializing is cleared after
     * the try block whether or not a setter failed. The edition flag is true only when the license
     * edition code is 'J'.
     */
    public ZipArchiver() {
    	ComponentRegistry.register(33);
        // Defaults are applied while the core is flagged as initializing.
        try { core = new ZipArchiveCore(this, this); ((ComponentBase)core).initializing = true;
        ((LicensedComponent)core).setEditionFlag(LicenseInfo.getEditionCode() == 'J');
        ((ArchiveComponent)core).setArchiveFileName("");((ArchiveComponent)core).setTempDirectory("");((ArchiveComponent)core).setPassword("");
        ((ArchiveComponent)core).setRecurse(true);((ArchiveComponent)core).setStoreOnly(true);
        ((ZipComponent)core).setCompressionLevel(4);((ZipComponent)core).setIncludeHidden(false);
        core.setWorkingDirectory("");
        } catch (ComponentException ex) {};
        ((ComponentBase)core).initializing = false;
    }

    /**
     * The key is ignored; this behaves exactly like the no-argument constructor.
     */
    public ZipArchiver(String key) {
        this();
    }

    private transient String key;

    public String getTempPath() {
        return ((ZipComponent)core).tempPath;
    }

    /**
     * The core's ComponentException is wrapped in ZipstreamException, as in every try block below.
     */
    public void setFileName(String value) throws ZipstreamException {
        try { ((ArchiveComponent)core).setArchiveFileName(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    /**
     * Returns the core's archiveFileName field as stored, with no call into the core's logic.
     */
    public String getFileName() {
        return ((ArchiveComponent)core).archiveFileName;
    }

    public void setTempPath(String value) throws ZipstreamException {
        try { ((ArchiveComponent)core).setTempDirectory(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    public String getOutputPath() {
        return ((ArchiveComponent)core).outputPath;
    }

    public void setPassword(String value) throws ZipstreamException {
        try { ((ArchiveComponent)core).setPassword(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    /**
     * The entry accessors pass the index unchanged to the core, and any ComponentException it
     * raises for that index comes back as ZipstreamException.
     */
    public String getEntryName(int entryIndex) throws ZipstreamException {
        try { return ((ArchiveComponent)core).getEntryName(entryIndex);
        } catch (ComponentException ex) { throw new ZipstreamException(ex); }
    }

    public void setEntryPath(int entryIndex, String value) throws ZipstreamException {
        try { ((ArchiveComponent)core).setEntryPath(entryIndex, value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex); }
    }

    public int getEntryAttributes(int entryIndex) throws ZipstreamException {
        try { return ((ArchiveComponent)core).getEntryAttributes(entryIndex);
        } catch (ComponentException ex) { throw new ZipstreamException(ex); }
    }

    /**
     * Unlike the other entry getters, this one goes through the ArchiveEditor view and returns a
     * long.
     */
    public long getEntrySize(int entryIndex) throws ZipstreamException {
        try { return ((ArchiveEditor)core).getEntrySize(entryIndex);
        } catch (ComponentException ex) { throw new ZipstreamException(ex); }
    }

    public String getEntryPath(int entryIndex) throws ZipstreamException {
        try { return ((ArchiveComponent)core).getEntryPath(entryIndex);
        } catch (ComponentException ex) { throw new ZipstreamException(ex); }
    }

    public void setEntryComment(int entryIndex, String value) throws ZipstreamException {
        try { ((ArchiveComponent)core).setEntryComment(entryIndex, value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex); }
    }

    /**
     * The offset comes back as an int, while getEntrySize returns a long.
     */
    public int getEntryOffset(int entryIndex) throws ZipstreamException {
        try { return ((ArchiveComponent)core).getEntryOffset(entryIndex);
        } catch (ComponentException ex) { throw new ZipstreamException(ex); }
    }

    /**
     * Calls a core method, unlike the other boolean getters here, which read core fields.
     */
    public boolean isRecurse() {
        return ((ArchiveComponent)core).isRecurse();
    }

    public void setRecurse(boolean value) throws ZipstreamException {
        try { ((ArchiveComponent)core).setRecurse(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    public boolean isStoreOnly() {
        return ((ArchiveComponent)core).storeOnly;
    }

    public void setStoreOnly(boolean value) throws ZipstreamException {
        try { ((ArchiveComponent)core).setStoreOnly(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    public int getCompressionLevel() {
        return ((ZipComponent)core).compressionLevel;
    }

    public void setCompressionLevel(int value) throws ZipstreamException {
        try { ((ZipComponent)core).setCompressionLevel(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    public boolean isIncludeHidden() {
        return ((ZipComponent)core).includeHidden;
    }

    public void setIncludeHidden(boolean value) throws ZipstreamException {
        try { ((ZipComponent)core).setIncludeHidden(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    /**
     * Reads the threadCount field through the ArchiveComponent view, while the setter below goes
     * through ArchiveEditor.setThreadCount.
     */
    public int getThreadCount() {
    	return ((ArchiveComponent) core).threadCount;
    }

    public void setThreadCount(int value) throws ZipstreamException {
        try { ((ArchiveEditor)core).setThreadCount(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex); }
    }

    /**
     * Holds whatever text the core last stored there, read without a call.
     */
    public String getLastError() {
        return core.lastError;
    }

    public void setWorkingDirectory(String value) throws ZipstreamException {
        try { core.setWorkingDirectory(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    /**
     * Returns the core's converted form of the given path, or throws ZipstreamException if the
     * core rejects it.
     */
    public String convertPath(String value) throws ZipstreamException {
        try { return ((ComponentBase)core).convertPath(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);} 
    }

    public void reset() throws ZipstreamException {
        try { ((ZipComponent)core).reset();
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    public void addFile(String path, String name) throws ZipstreamException {
        try { ((ArchiveEditor)core).addFile(path, name);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    /**
     * open, extract and compress are called on the core type itself, with no interface cast.
     */
    public void open() throws ZipstreamException {
        try { core.open();
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    public void addExclusion(String mask) throws ZipstreamException {
        try { ((ArchiveComponent)core).addExclusion(mask);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    public void flush() throws ZipstreamException {
        try { ((ArchiveComponent)core).flush();
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    /**
     * Goes through the ArchiveComponent view, whereas deleteFile further down uses ArchiveEditor.
     */
    public void removeFile(String value) throws ZipstreamException {
        try { ((ArchiveComponent)core).removeFile(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    public void extract() throws ZipstreamException {
        try { core.extract();
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    public void compress() throws ZipstreamException {
        try { core.compress();
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    public void deleteFile(String value) throws ZipstreamException {
        try { ((ArchiveEditor)core).deleteFile(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    // Serialization hooks that intentionally do nothing.
    public void writeObject(ObjectOutputStream oos) throws IOException {
    }

    public void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    }

	/**
	 * Builds an ErrorEvent3 from the arguments and passes it to the listener's onFileStarted. With
	 * no listener it returns at once and cancel is left as it was. Example: cancel[0] is false,
	 * the listener sets e.cancel to true, and cancel[0] is true when this returns. The array must
	 * have at least one element, or indexing it throws.
	 */
	public void fireError(String message, int statusCode, int fileIndex, String filePath, boolean[] cancel) {
		if (listener == null) return;
		ErrorEvent3 e = new ErrorEvent3(this);
		
		e.message = message;
		e.errorCode = statusCode;
		e.position = fileIndex;
		e.fileName = filePath;
		e.cancel = cancel[0];
		// Any exception or error thrown by the listener is caught and dropped, so the callback
		// always returns to the core normally.
		try {
			listener.onFileStarted(e);
		} catch (Throwable throwable) {
		}

		// The copy back is how a listener's cancel decision reaches the caller.
		cancel[0] = e.cancel;
	}

	/**
	 * path and overwrite act as in/out values: their first elements seed the event, and whatever
	 * the listener leaves in the event replaces them.
	 */
	public void fireOverwrite(String[] path, boolean[] overwrite) {
		if (listener == null) return;
		OverwriteEvent e = new OverwriteEvent(this);
		e.path = path[0];
		e.overwrite = overwrite[0];
		try {
			listener.onFileFinished(e);
		} catch (Throwable throwable) {
		}
		path[0] = e.path;
		overwrite[0] = e.overwrite;
	}

	/**
	 * percent is stored in the event's index and bytesDone in its size. Nothing is copied back, so
	 * a listener cannot affect the caller here.
	 */
	public void fireProgress(byte[] buffer, String fileName, int percent, int bytesDone) {
		if (listener == null) return;
		FileDataEvent e = new FileDataEvent(this);
		e.data = buffer;
		e.name = fileName;
		e.index = percent;
		e.size = bytesDone;
		try {
			listener.onArchiveChanged(e);
		} catch (Throwable throwable) {
		}
	}

	/**
	 * Sends a BeginFileEvent carrying the index to the listener's onFileError; listener failures
	 * are swallowed.
	 */
	public void fireBeginFile(int index) {
		if (listener == null) return;
		BeginFileEvent e = new BeginFileEvent(this);
		e.index = index;
		try {
			listener.onFileError(e);
		} catch (Throwable throwable) {
		}
	}

	/**
	 * The file index goes into the percent field of a ProgressEvent, which is passed to
	 * onFileWarning.
	 */
	public void fireEndFile(int fileIndex) {
		if (listener == null) return;
		ProgressEvent e = new ProgressEvent(this);
		e.percent = fileIndex;
		try {
			listener.onFileWarning(e);
		} catch (Throwable throwable) {
		}
	}

	/**
	 * A single slot, transient so it is not serialized; while it is null, every fire method
	 * returns without building an event.
	 */
	private transient ArchiveEventListener listener;
	
	public synchronized void addArchiveListener(
			ArchiveEventListener archiveeventlistener)
			throws TooManyListenersException {
		// Replaces any earlier listener, so only the latest one receives events; this method never
		// actually throws TooManyListenersException.
		listener = archiveeventlistener;
	}

	// Only one listener is kept; removing clears it whatever is passed.
	public synchronized void removeArchiveListener(
			ArchiveEventListener archiveeventlistener) {
		listener = null;
	}

}
