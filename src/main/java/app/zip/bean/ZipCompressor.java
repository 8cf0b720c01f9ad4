/*
 * Wraps a ZipCompressorCore as a bean that writes files into a ZIP output, with settings for file
 * name, comment, output path, compression level and hidden files. Setters and operations call the
 * core and rethrow ComponentException as ZipstreamException, while getters read core fields
 * directly. open runs the core's openOutput, compress runs compressFiles, and finish runs finish.
 * The core reports back through the ZipStreamEvents callbacks. Each callback builds an event for
 * the one registered listener, swallows listener exceptions, and copies changed cancel, name or
 * overwrite values back into the caller's arrays.
 */
package app.zip.bean;

import zipcore.ComponentBase;
import zipcore.ComponentException;
import zipcore.ComponentRegistry;
import zipcore.LicensedComponent;
import zipcore.ZipComponent;
import zipcore.ZipCompressorCore;
import zipcore.ZipStreamEvents;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class ZipCompressor implements ZipStreamEvents, Serializable {
	
    /**
     * The only core instance; it is created in the constructor with this object for both
     * arguments.
     */
    private ZipCompressorCore core;

    public String getProductName() {
        return "IP*Works! ZIP V6 Java " + LicenseInfo.getEditionName() + " Edition - www.vendor.example";
    }
    
    public void setProductName(String key) {
    }

    /**
     * Starting state is an empty file name, comment and output path, compression level 4, and
     * hidden files excluded. A ComponentException from these setters is swallowed, and
     * initializing is cleared after the try block in every case.
     */
    public ZipCompressor() {
    	ComponentRegistry.register(32);
        // Defaults are applied while the core is flagged as initializing.
        try { core = new ZipCompressorCore(this, this); ((ComponentBase)core).initializing = true;
        ((LicensedComponent)core).setEditionFlag(LicenseInfo.getEditionCode() == 'J');
        ((ZipComponent)core).setFileName("");
        ((ZipComponent)core).setCompressionLevel(4);((ZipComponent)core).setIncludeHidden(false);
        core.setComment("");
        core.setOutputPath("");
        } catch (ComponentException ex) {};
        ((ComponentBase)core).initializing = false;
    }

    /**
     * The key is ignored; this is the same as the no-argument constructor.
     */
    public ZipCompressor(String key) {
        this();
    }

    private transient String key;

    /**
     * This class has no setter for the temp path, so the value is only what the core holds.
     */
    public String getTempPath() {
        return ((ZipComponent)core).tempPath;
    }

    public void setFileName(String value) throws ZipstreamException {
        try { ((ZipComponent)core).setFileName(value);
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
     * Reads the core's running byte count as a long, without a call that could throw.
     */
    public long getBytesWritten() {
        return core.bytesWritten;
    }

    public String getFileName() {
        return core.fileName;
    }

    /**
     * The value is read back through getArchiveComment, which returns the core's archiveComment
     * field.
     */
    public void setComment(String value) throws ZipstreamException {
        try { core.setComment(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    public String getArchiveComment() {
        return core.archiveComment;
    }

    public void setOutputPath(String value) throws ZipstreamException {
        try { core.setOutputPath(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    public String convertPath(String value) throws ZipstreamException {
        try { return ((ComponentBase)core).convertPath(value);
        } catch (ComponentException ex) { throw new ZipstreamException(ex); }
    }

    public void reset() throws ZipstreamException {
        try { ((ZipComponent)core).reset();
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    /**
     * Maps to the core's openOutput.
     */
    public void open() throws ZipstreamException {
        try { core.openOutput();
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    /**
     * Maps to the core's compressFiles.
     */
    public void compress() throws ZipstreamException {
        try { core.compressFiles();
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    public void finish() throws ZipstreamException {
        try { core.finish();
        } catch (ComponentException ex) { throw new ZipstreamException(ex);};
    }

    // Serialization hooks that intentionally do nothing.
    public void writeObject(ObjectOutputStream oos) throws IOException {
    }

    public void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    }
    
	/**
	 * The index is stored in an ErrorCodeEvent's code and sent to onErrorCode; listener failures
	 * are swallowed.
	 */
	public void fireBeginFile(int index) {
		if (listener == null) {
			return;
		}
		ErrorCodeEvent e = new ErrorCodeEvent(this);
		e.code = index;
		try {
			listener.onErrorCode(e);
		} catch (Throwable throwable) {
		}
	}

	/**
	 * The file index goes into an ErrorEvent's code and is passed to onError.
	 */
	public void fireEndFile(int fileIndex) {
		if (listener == null) {
			return;
		}
		ErrorEvent e = new ErrorEvent(this);
		e.code = fileIndex;
		try {
			listener.onError(e);
		} catch (Throwable throwable) {
		}
	}

	/**
	 * Sends a CompressErrorEvent to onNotify and copies its cancel flag back. Example: if the
	 * listener sets cancel to true, cancel[0] becomes true for the caller. The array needs at
	 * least one element.
	 */
	public void fireError(String message, int statusCode, int fileIndex, String filePath, boolean cancel[]) {
		if (listener == null) return;
		CompressErrorEvent e = new CompressErrorEvent(this);
		e.message = message;
		e.errorCode = statusCode;
		e.position = fileIndex;
		e.fileName = filePath;
		e.cancel = cancel[0];
		try {
			listener.onNotify(e);
		} catch (Throwable throwable) {
		}
		cancel[0] = e.cancel;
	}

	/**
	 * fileName[0] and overwrite[0] are overwritten with the event's values after the listener runs.
	 */
	public void fireOverwrite(String fileName[], boolean overwrite[]) {
		// With no listener the arrays are left unchanged, which keeps the caller's original name
		// and overwrite choice.
		if (listener == null) {
			return;
		}
		StringEvent c = new StringEvent(this);
		c.text = fileName[0];
		c.flag = overwrite[0];
		try {
			// A listener exception is swallowed, and whatever the event holds at that point is
			// still copied back.
			listener.onStringEvent(c);
		} catch (Throwable throwable) {
		}
		fileName[0] = c.text;
		overwrite[0] = c.flag;
	}

	/**
	 * percent is stored in the event's length and bytesDone in its index; nothing is copied back.
	 */
	public void fireProgress(byte[] buffer, String fileName, int percent, int bytesDone) {
		if (listener == null) return;
		ProgressEvent2 c = new ProgressEvent2(this);
		c.buffer = buffer;
		c.name = fileName;
		c.length = percent;
		c.index = bytesDone;
		try {
			listener.onEvent(c);
		} catch (Throwable throwable) {
		}
	}

	/**
	 * Single transient slot; while it is null, every fire method returns without creating an
	 * event.
	 */
	private transient ZipstreamEventListener listener;

	public synchronized void addListener(ZipstreamEventListener zipstreameventlistener) throws TooManyListenersException {
		// Overwrites any earlier listener, and never throws TooManyListenersException despite
		// declaring it.
		listener = zipstreameventlistener;
	}

	// Only one listener is kept; removing clears it whatever is passed.
	public synchronized void removeListener(ZipstreamEventListener zipstreameventlistener) {
		listener = null;
	}

}
