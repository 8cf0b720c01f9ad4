/*
 * Exposes a TarCore engine as a JavaBean: each property getter reads a field or accessor of the
 * wrapped engine, and each setter and operation forwards to it, rethrowing any CoreException as
 * ZipstreamException. The bean passes itself to the engine as its event sink, so the engine calls
 * back into the fire methods. Each of those builds one event object per callback and hands it to
 * the single registered listener. For errors and overwrite prompts, the listener's answers travel
 * back through one-element arrays. Register the listener before starting an operation, because
 * callbacks that arrive with no listener are dropped.
 */
package app.zip.bean;

import zipcore.ArchiveEventSink;
import zipcore.CoreException;
import zipcore.CoreInit;
import zipcore.TarCore;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class ZipArchiver2 implements ArchiveEventSink, Serializable {
    private transient String pendingText = null;
    /**
     * The wrapped engine holds all archive settings and entry data; every property and operation
     * of this bean reads it or forwards to it.
     */
    private TarCore zip = null;
    /**
     * Single event target; while it is null, the fire methods return without building any event.
     * Being transient, it is skipped by default serialization.
     */
    private transient ZipEventListener listener = null;

    /**
     * Builds a fixed text from the edition name; nothing passed to setAbout changes it.
     */
    public String getAbout() {
        return "IP*Works! ZIP V6 Java " + LicenseInfo.getEditionName() + " Edition - www.zipvendor.example";
    }

    /**
     * Accepts and discards the value, so bean tools see a writable About property whose text stays
     * the same.
     */
    public void setAbout(String value) {
    }

    ////////////////////
    //            
    //   Constructors
    //
    ////////////////////

    public ZipArchiver2(String key) {
        this();
    }

    public ZipArchiver2 () {
        CoreInit.initialize(34);
        try {
            // The bean is passed for both constructor arguments, so the engine's callbacks land in
            // this object's fire methods.
            zip = new TarCore(this, this);
            // Marks the engine as being set up while the default settings below are applied.
            zip.initializing = true;
            zip.setEditionMode(LicenseInfo.getEditionCode() == 74);
            // Defaults: no archive file, no exclusions, no extraction base path, overwriting and
            // recursion on, streaming and gzip off.
            zip.setArchiveFile("");
            zip.setExcludedFiles("");
            zip.setExtractToPath("");
            zip.setOverwriteFiles(true);
            zip.setRecurseSubdirectories(true);
            zip.setEnableStreaming(false);
            zip.setUseGzipCompression(false);
        } catch(CoreException ignored) {
        }
        // Cleared outside the try, so the flag ends false even when a setter threw and the
        // remaining defaults were skipped.
        zip.initializing = false;
    }

    ////////////////////
    //            
    //   Properties
    //
    ////////////////////

    public String getArchiveFile() {
        // Getters read engine fields directly and so declare no exception; setters go through the
        // engine's setters, any of which may throw CoreException, and that exception is rethrown
        // wrapped in ZipstreamException.
        return zip.archiveFile;
    }

    public void setArchiveFile(String value) throws ZipstreamException {
        try {
            zip.setArchiveFile(value);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public String getExcludedFiles() {
        return zip.excludedFiles;
    }

    public void setExcludedFiles(String value) throws ZipstreamException {
        try {
            zip.setExcludedFiles(value);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public String getExtractToPath() {
        return zip.extractToPath;
    }

    public void setExtractToPath(String value) throws ZipstreamException {
        try {
            zip.setExtractToPath(value);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    /**
     * No bounds check is made here; whatever the engine throws for a bad index comes back as
     * ZipstreamException.
     */
    public String getFileCompressedName(int fileCompressedIndex) throws ZipstreamException {
        String fileCompressedName;
        try {
            fileCompressedName = zip.getFileCompressedName(fileCompressedIndex);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
        return fileCompressedName;
    }

    public void setFileCompressedName(int fileCompressedIndex, String value) throws ZipstreamException {
        try {
            zip.setFileCompressedName(fileCompressedIndex, value);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public int getFileCompressedSize(int fileCompressedIndex) throws ZipstreamException {
        int fileCompressedSize;
        try {
            fileCompressedSize = zip.getFileCompressedSize(fileCompressedIndex);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
        return fileCompressedSize;
    }

    /**
     * Returned as the long value the engine gives; no date conversion is applied here.
     */
    public long getFileCompressedDate(int fileCompressedIndex) throws ZipstreamException {
        long fileCompressedDate;
        try {
            fileCompressedDate = zip.getFileCompressedDate(fileCompressedIndex);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
        return fileCompressedDate;
    }

    public String getFileDecompressedName(int fileDecompressedIndex) throws ZipstreamException {
        String fileDecompressedName;
        try {
            fileDecompressedName = zip.getFileDecompressedName(fileDecompressedIndex);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
        return fileDecompressedName;
    }

    public void setFileDecompressedName(int fileDecompressedIndex, String value) throws ZipstreamException {
        try {
            zip.setFileDecompressedName(fileDecompressedIndex, value);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public int getFileDecompressedSize(int fileDecompressedIndex) throws ZipstreamException {
        int fileDecompressedSize;
        try {
            fileDecompressedSize = zip.getFileDecompressedSize(fileDecompressedIndex);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
        return fileDecompressedSize;
    }

    public int getFileCount() {
        return zip.fileCount;
    }

    /**
     * Changing the count is left entirely to the engine; nothing here adjusts the indexed
     * properties.
     */
    public void setFileCount(int value) throws ZipstreamException {
        try {
            zip.setFileCount(value);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    /**
     * Unlike most getters here, this one calls an engine accessor instead of reading a field.
     */
    public boolean isOverwriteFiles() {
        return zip.isOverwriteFiles();
    }

    public void setOverwriteFiles(boolean value) throws ZipstreamException {
        try {
            zip.setOverwriteFiles(value);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public boolean isRecurseSubdirectories() {
        return zip.recurseSubdirectories;
    }

    public void setRecurseSubdirectories(boolean value) throws ZipstreamException {
        try {
            zip.setRecurseSubdirectories(value);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public boolean isEnableStreaming() {
        return zip.enableStreaming;
    }

    public void setEnableStreaming(boolean value) throws ZipstreamException {
        try {
            zip.setEnableStreaming(value);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public String getFilePermissions(int filePermissionsIndex) throws ZipstreamException {
        String filePermissions;
        try {
            filePermissions = zip.getFilePermissions(filePermissionsIndex);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
        return filePermissions;
    }

    public void setFilePermissions(int filePermissionsIndex, String value) throws ZipstreamException {
        try {
            zip.setFilePermissions(filePermissionsIndex, value);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public boolean isUseGzipCompression() {
        return zip.useGzipCompression;
    }

    public void setUseGzipCompression(boolean value) throws ZipstreamException {
        try {
            zip.setUseGzipCompression(value);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    ////////////////////
    //            
    //   Methods
    //
    ////////////////////

    public String getEntryInfo(String extractToDirectory) throws ZipstreamException {
        String entryInfo;
        try {
            entryInfo = zip.getEntryInfo(extractToDirectory);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
        return entryInfo;
    }

    /**
     * The operations below are thin forwards: each calls the matching engine method and only
     * translates the exception type. Progress, error and overwrite callbacks raised by the engine
     * arrive through the fire methods further down.
     */
    public void compress() throws ZipstreamException {
        try {
            zip.compress();
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public void extractFile(String filename, String directory) throws ZipstreamException {
        try {
            zip.extractFile(filename, directory);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public void decompress() throws ZipstreamException {
        try {
            zip.decompress();
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public void addFile(String filePath) throws ZipstreamException {
        try {
            zip.addFile(filePath);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public void setDirectory(String directory) throws ZipstreamException {
        try {
            zip.setDirectory(directory);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public void flush() throws ZipstreamException {
        try {
            zip.flush();
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public void setArchivePath(String ArchiveFilePath) throws ZipstreamException {
        try {
            zip.setArchivePath(ArchiveFilePath);
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    /**
     * Only the engine is reset; the registered listener is not touched and stays in place.
     */
    public void reset() throws ZipstreamException {
        try {
            zip.reset();
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public void open() throws ZipstreamException {
        try {
            zip.open();
        }
        catch (CoreException e) {
            throw new ZipstreamException(e);
        }
    }

    public void writeObject(ObjectOutputStream objectoutputstream)
        throws IOException
    {
    }

    public void readObject(ObjectInputStream objectinputstream)
        throws IOException, ClassNotFoundException
    {
    }

    /**
     * Engine callback for an error. cancel is a one-element in/out array: its current value seeds
     * the event, the listener may change it, and the result is written back. For example, with
     * cancel[0] false and a listener that sets cancel to true, cancel[0] is true on return.
     * fileIndex travels in the event's position field.
     */
    public void fireError(String message, int errorCode, int fileIndex, String fileName, boolean cancel[])
    {
        // With no listener, no event is built and cancel[0] keeps the caller's value.
        if(listener != null)
        {
            ArchiveErrorEvent archiveerrorevent = new ArchiveErrorEvent(this);
            archiveerrorevent.message = message;
            archiveerrorevent.errorCode = errorCode;
            archiveerrorevent.position = fileIndex;
            archiveerrorevent.fileName = fileName;
            archiveerrorevent.cancel = cancel[0];
            // Any throwable from the listener is swallowed so it cannot escape into the engine's
            // call; a cancel value set before the throw is still copied back.
            try
            {
                listener.onEvent(archiveerrorevent);
            }
            catch(Throwable ignored) { }
            cancel[0] = archiveerrorevent.cancel;
        }
    }

    /**
     * Both arrays are in/out through their first element: the listener may replace the target path
     * as well as the overwrite choice, and both values are written back into the caller's arrays.
     */
    public void fireOverwrite(String paths[], boolean overwrite[])
    {
        if(listener != null)
        {
            PromptEvent promptevent = new PromptEvent(this);
            promptevent.path = paths[0];
            promptevent.overwrite = overwrite[0];
            try
            {
                listener.onEvent(promptevent);
            }
            catch(Throwable ignored) { }
            paths[0] = promptevent.path;
            overwrite[0] = promptevent.overwrite;
        }
    }

    /**
     * Progress is one-way, so nothing is copied back. percent is stored in the event's position
     * field and bytesDone in length, so listeners must read those fields under those names. The
     * event holds the same data array the caller passed, not a copy.
     */
    public void fireProgress(byte data[], String fileName, int percent, int bytesDone)
    {
        if(listener != null)
        {
            ProgressEvent4 progressevent = new ProgressEvent4(this);
            progressevent.data = data;
            progressevent.fileName = fileName;
            progressevent.position = percent;
            progressevent.length = bytesDone;
            try
            {
                listener.onEvent(progressevent);
            }
            catch(Throwable ignored) { }
        }
    }

    /**
     * Carries only the file index; listener exceptions are swallowed as in the other fire methods.
     */
    public void fireBeginFile(int fileIndex)
    {
        if(listener != null)
        {
            BeginFileEvent2 beginfileevent = new BeginFileEvent2(this);
            beginfileevent.index = fileIndex;
            try
            {
                listener.onEvent(beginfileevent);
            }
            catch(Throwable ignored) { }
        }
    }

    public void fireEndFile(int fileIndex)
    {
        if(listener != null)
        {
            // The end-of-file notification reuses CountEvent; its count field carries the file
            // index.
            CountEvent countevent = new CountEvent(this);
            countevent.count = fileIndex;
            try
            {
                listener.onEvent(countevent);
            }
            catch(Throwable ignored) { }
        }
    }

    /**
     * Holds a single listener: a second call replaces the first rather than throwing, although
     * TooManyListenersException is declared.
     */
    public synchronized void addEventListener(ZipEventListener ziplistener)
        throws TooManyListenersException
    {
        listener = ziplistener;
    }


    /**
     * Clears the slot whichever listener is passed, including one that was never added.
     */
    public synchronized void removeEventListener(ZipEventListener ziplistener)
    {
        listener = null;
    }
}
