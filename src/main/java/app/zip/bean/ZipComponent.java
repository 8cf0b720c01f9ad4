/*
 * Wraps a Platform engine as a JavaBean. Each property accessor and operation forwards to the
 * engine, casting it to ZipCore, ZipArchive, ZipTuning or ZipFlags as needed, and rethrows any
 * ZipError as ZipstreamException. The engine is created in the constructor with this object passed
 * for both of its arguments. The fire methods turn raw values into event objects for the single
 * registered listener; for errors and overwrite prompts, the listener's edits are copied back into
 * the caller's one-element arrays.
 */
package app.zip.bean;

import app.zip.core.Platform;
import app.zip.core.ZipApi;
import app.zip.core.ZipArchive;
import app.zip.core.ZipCore;
import app.zip.core.ZipError;
import app.zip.core.ZipFlags;
import app.zip.core.ZipLibrary;
import app.zip.core.ZipTuning;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ZipComponent implements ZipApi, Serializable {
    private transient String password = null;
    private Platform engine = null;
    /**
     * Single registered listener; transient, so it is not written out when this object is
     * serialized.
     */
    private transient ZipNotificationListener listener = null;

/**
 * Builds the text on each call from a fixed prefix and LicenseInfo's edition name.
 */
public String getAbout() {
return "IP*Works! ZIP V6 Java "+LicenseInfo.getEditionName()+" Edition - www.vendor.example";
}

// About is read-only
public void setAbout(String s) {
}

/**
 * Initializes the library, creates the engine, then applies defaults: empty archive, extract and
 * exclude paths; overwriting and recursion on; compression level 4; streaming off; and empty temp
 * path and file label.
 */
public ZipComponent() {

        ZipLibrary.initialize(31);

    // defaults are applied while the initializing flag is set
    try {
      // A ZipError from any setter here is swallowed and skips the defaults after it; the
      // initializing flag is cleared after the catch whether or not a setter failed.
      engine = new app.zip.core.Platform(this, this);
      ((ZipTuning)engine).initializing = true;
      ((ZipFlags)engine).setEditionFlag(LicenseInfo.getEditionCode() == 74);
      ((ZipCore)engine).setArchiveFile("");
      ((ZipCore)engine).setExtractToPath("");
      ((ZipCore)engine).setExcludedFiles("");
      ((ZipCore)engine).setOverwriteFiles(true);
      ((ZipCore)engine).setRecurseSubdirectories(true);
      ((ZipArchive)engine).setCompressionLevel(4);
      ((ZipArchive)engine).setEnableStreaming(false);
      engine.setTempPath("");
      engine.setFileLabel("");
    }
    catch (ZipError e) {}
    ((ZipTuning)engine).initializing = false;

}

/**
 * Delegates to the no-argument constructor, so the same defaults apply.
 */
public ZipComponent(String key) {
    this();
}

/**
 * Plain property getters read engine fields directly and declare no exception; indexed getters
 * call the engine and wrap ZipError.
 */
public String getArchiveFile() {
    return ((ZipArchive)engine).archiveFile;
}

/**
 * Setters and operations below share this pattern: forward to the engine and wrap any ZipError in
 * ZipstreamException, so callers see only that checked type.
 */
public void setArchiveFile(String p) throws ZipstreamException {
    try {
      ((ZipCore)engine).setArchiveFile(p);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public String getExtractToPath() {
    return ((ZipCore)engine).extractToPath;
}

public void setExtractToPath(String p) throws ZipstreamException {
    try {
      ((ZipCore)engine).setExtractToPath(p);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public String getExcludedFiles() {
    return ((ZipCore)engine).excludedFiles;
}

public void setExcludedFiles(String p) throws ZipstreamException {
    try {
      ((ZipCore)engine).setExcludedFiles(p);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

/**
 * fileIndex selects an entry in the engine's list; if the engine rejects the index with a
 * ZipError, it reaches the caller as ZipstreamException.
 */
public String getFileCompressedName(int fileIndex) throws ZipstreamException {
    try {
      return ((ZipCore)engine).getFileCompressedName(fileIndex);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public void setFileCompressedName(int fileIndex, String newName) throws ZipstreamException {
    try {
      ((ZipCore)engine).setFileCompressedName(fileIndex, newName);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public int getFileCompressedSize(int fileIndex) throws ZipstreamException {
    try {
      return ((ZipCore)engine).getFileCompressedSize(fileIndex);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

/**
 * Called on Platform directly rather than through ZipCore; the entry time comes back as a long.
 */
public long getFileCompressedDate(int fileIndex) throws ZipstreamException {
    try {
      return engine.getFileCompressedDate(fileIndex);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public String getFileDecompressedName(int fileIndex) throws ZipstreamException {
    try {
      return ((ZipCore)engine).getFileDecompressedName(fileIndex);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public void setFileDecompressedName(int fileIndex, String newName) throws ZipstreamException {
    try {
      ((ZipCore)engine).setFileDecompressedName(fileIndex, newName);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public int getFileDecompressedSize(int fileIndex) throws ZipstreamException {
    try {
      return ((ZipCore)engine).getFileDecompressedSize(fileIndex);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

/**
 * Reads the ZipCore field, while setFileCount goes through Platform's own method.
 */
public int getFileCount() {
    return ((ZipCore)engine).fileCount;
}

public void setFileCount(int fileCount) throws ZipstreamException {
    try {
      engine.setFileCount(fileCount);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

/**
 * Unlike the other boolean getters, this one calls an engine method instead of reading a field.
 */
public boolean isOverwriteFiles() {
    return ((ZipCore)engine).isOverwriteFiles();
}

public void setOverwriteFiles(boolean p) throws ZipstreamException {
    try {
      ((ZipCore)engine).setOverwriteFiles(p);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public boolean isRecurseSubdirectories() {
    return ((ZipCore)engine).recurseSubdirectories;
}

public void setRecurseSubdirectories(boolean p) throws ZipstreamException {
    try {
      ((ZipCore)engine).setRecurseSubdirectories(p);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public int getCompressionLevel() {
    return ((ZipArchive)engine).compressionLevel;
}

public void setCompressionLevel(int p) throws ZipstreamException {
    try {
      ((ZipArchive)engine).setCompressionLevel(p);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public boolean isEnableStreaming() {
    return ((ZipArchive)engine).enableStreaming;
}

public void setEnableStreaming(boolean p) throws ZipstreamException {
    try {
      ((ZipArchive)engine).setEnableStreaming(p);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public int getEntryFlags(int fileIndex) throws ZipstreamException {
    try {
      return ((ZipCore)engine).getEntryFlags(fileIndex);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public void setEntryFlags(int fileIndex, int iEntryFlags) throws ZipstreamException {
    try {
      ((ZipCore)engine).setEntryFlags(fileIndex, iEntryFlags);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public String getFileComment(int fileIndex) throws ZipstreamException {
    try {
      return engine.getFileComment(fileIndex);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public void setFileComment(int fileIndex, String iEntryComment) throws ZipstreamException {
    try {
      engine.setFileComment(fileIndex, iEntryComment);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public String getTempPath() {
    return engine.tempPath;
}

public void setTempPath(String iTempPath) throws ZipstreamException {
    try {
      engine.setTempPath(iTempPath);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

/**
 * Reads the password straight from the engine; this class exposes no password setter.
 */
public String getPassword() {
    return engine.password;
}

public void setFileLabel(String iFileLabel) throws ZipstreamException {
    try {
      engine.setFileLabel(iFileLabel);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public String decodeName(String fileName) throws ZipstreamException {
    try {
      return ((ZipTuning)engine).decodeName(fileName);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public void clear() throws ZipstreamException {
    try {
      engine.clear();
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public void deleteEntry(String iFileName) throws ZipstreamException {
    try {
      engine.deleteEntry(iFileName);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public void setFileFilter(String iFileFilter) throws ZipstreamException {
    try {
      ((ZipCore)engine).setFileFilter(iFileFilter);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public void compress() throws ZipstreamException {
    try {
      ((ZipCore)engine).compress();
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public void setManifestFile(String iManifestFile) throws ZipstreamException {
    try {
      ((ZipCore)engine).setManifestFile(iManifestFile);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public void open() throws ZipstreamException {
    try {
      engine.open();
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public void close() throws ZipstreamException {
    try {
      engine.close();
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

public void reset() throws ZipstreamException {
    try {
      ((ZipArchive)engine).reset();
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

/**
 * Both arguments are passed to the engine unchanged.
 */
public void addFile(String filePath, String encodedName) throws ZipstreamException {
    try {
      engine.addFile(filePath, encodedName);
    }
    catch (ZipError e) {
      throw new ZipstreamException(e);
    }
}

// Object Serialization

public void writeState(ObjectOutputStream oos) throws IOException {
}

public void readState(ObjectInputStream ois) throws IOException, ClassNotFoundException {
}

/**
 * Does nothing without a listener. cancel is a one-element in-out array: its value seeds the
 * event, and afterwards the event's cancel is written back. If cancel[0] is false and the listener
 * sets cancel to true, the caller sees cancel[0] as true.
 */
public void fireError(String message, int errorCode, int fileIndex, String fileName, boolean cancel[]) {
  if (listener != null) {
    ErrorEvent2 pubevent = new ErrorEvent2(this);

    pubevent.message = message;
    pubevent.code = errorCode;
    pubevent.index = fileIndex;
    pubevent.file = fileName;

    pubevent.cancel = cancel[0];

    // Any Throwable from the listener is swallowed so it cannot propagate to the caller; the
    // write-back below still runs with whatever the event holds.
    try {
      listener.onEvent(pubevent);
    } catch (Throwable t) { }

    cancel[0] = pubevent.cancel;
  }
}

/**
 * Both arrays are in-out. If the path is "a.txt" with overwrite false, and the listener sets path
 * to "b.txt" and overwrite to true, then afterwards fileName[0] is "b.txt" and overwrite[0] is
 * true.
 */
public void fireOverwrite(String fileName[], boolean overwrite[]) {
  if (listener != null) {
    OverwriteEvent2 pubevent = new OverwriteEvent2(this);

    pubevent.path = fileName[0];

    pubevent.overwrite = overwrite[0];

    try {
      listener.onEvent(pubevent);
    } catch (Throwable t) { }

    fileName[0] = pubevent.path;
    overwrite[0] = pubevent.overwrite;
  }
}

/**
 * Output only: nothing is copied back, but the same buffer reference reaches the listener, so the
 * caller sees any change to its contents.
 */
public void fireProgress(byte buffer[], String name, int percent, int bytesDone) {
  if (listener != null) {
    ProgressEvent3 pubevent = new ProgressEvent3(this);

    pubevent.buffer = buffer;
    pubevent.fileName = name;
    pubevent.percent = percent;
    pubevent.bytesDone = bytesDone;

    try {
      listener.onEvent(pubevent);
    } catch (Throwable t) { }

  }
}

/**
 * Reports the index through a ValueEvent's value field.
 */
public void fireBeginFile(int fileIndex) {
  if (listener != null) {
    ValueEvent pubevent = new ValueEvent(this);

    pubevent.value = fileIndex;

    try {
      listener.onEvent(pubevent);
    } catch (Throwable t) { }

  }
}

public void fireEndFile(int fileIndex) {
  if (listener != null) {
    EndFileEvent pubevent = new EndFileEvent(this);

    pubevent.fileIndex = fileIndex;

    try {
      listener.onEvent(pubevent);
    } catch (Throwable t) { }

  }
}

// Event Registration

  public synchronized void addZipListener(ZipNotificationListener oListener) throws java.util.TooManyListenersException {

    // Only one listener is held: registering replaces any previous one instead of throwing the
    // declared exception.
    listener = oListener; 
  }

  /**
   * Clears the listener whichever one is passed.
   */
  public synchronized void removeZipListener(ZipNotificationListener oListener) {

    listener = null;
  }
}
