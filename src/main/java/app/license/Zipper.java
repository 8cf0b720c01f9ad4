package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.Timer;

/**
 * Zipping and Unzipping logic.
 *
 */
public class Zipper implements Runnable {
    /**
     * Listeners are notified later on the Swing thread, so removing one may not stop an event that
     * is already queued.
     */
    private Vector listeners = new Vector(); //all registered listeners

    private String sourcePath; //where to find
    private String targetPath; //where to file (no ext)
    public static String zipExtension = ".zip";
    private static final int BUFFER_SIZE = 0x800; //zip buffer size
    private boolean overwrite = true; //by default, overwrites
    private int totalEntries = -1; //number of zips, so we can sort out progress
    private int processedEntries = 0; //how many items done
    private boolean shouldRun = true;
    private Thread worker = null;
    private String excludePrefix = null;

    private boolean isDirectoryPath(String path) {
        // Either separator marks a directory, because zip entry names use '/'.
        return path.endsWith("/") | path.endsWith(File.separator);
    }

    //true if the path resolves to the base directory or somewhere below it
    private boolean isInside(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The trailing separator stops "/a/bc" from counting as inside "/a/b".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Files whose names start with the specified prefix are left out of the archive.
     * @param prefix the prefix of the file name which identifies it should not be included.
     */
    public void setExcludePrefix(String prefix) {
        this.excludePrefix = prefix;
    }

    /**
     * Unzip a path to another path
     *
     * @param srcPath the source path
     * @param dstPath the destination path
     * @return the array of extracted entry names
     * @throws Exception, multiple things can go wrong, so just throw back
     */
    public String[] unzip(String srcPath, String dstPath) throws Exception {
        this.sourcePath = srcPath; //setup
        this.targetPath = dstPath; //path
        shouldRun = true; //coming out of the chute
        this.processedEntries = 0; //we haven't started
        notifyStart();
        Exception err = null;
        Vector files = new Vector(); //all files unzipped
        String basePath = FileUtil.removeExtension(dstPath, zipExtension);//ensure path has no extension
        ZipFile z = null;
        BufferedOutputStream fileOutput = null;
        String filePath;
        BufferedInputStream zipInput = null;
        byte[] buffer;
        boolean skip;
        try {
            z = new ZipFile(srcPath);
            totalEntries = z.size();
            Enumeration zipEnum = z.entries();
            while (zipEnum.hasMoreElements()) {
                // The count goes up before the entry is handled, so it still covers an entry that
                // later throws.
                processedEntries++; //counted at the top, so we might leave early
                ZipEntry entry = (ZipEntry) zipEnum.nextElement();
                zipInput = new BufferedInputStream(z.getInputStream(entry));
                buffer = new byte[BUFFER_SIZE]; // local so we don't encounter overwrite
                //account for directories and archives of one file
                String baseDir;
                // If the target is not an existing directory, its resolved directory is used
                // instead.
                if (FileUtil.isDirectory(basePath))
                    baseDir = basePath;
                else
                    baseDir = FileUtil.resolveDirectory(basePath, true); //prepend
                filePath = baseDir + File.separator + entry.getName();
                // Entry names with ".." that would resolve outside the base make the whole unzip
                // stop with an error.
                if (!isInside(baseDir, filePath))
                    throw new IOException("Entry is outside the target directory: " + entry.getName());
                // The target is deleted only when overwrite is on, so with overwrite off an
                // existing file is kept and the entry is skipped.
                if (overwrite)
                    FileUtil.deleteFile(filePath);
                File file = null;
                skip = false; //by default, we are not skipping
                //check directory
                if (isDirectoryPath(filePath)) {
                    file = new File(filePath);
                    file.mkdirs();
                } else {
                    if (overwrite || !FileUtil.exists(filePath)) {
                        //make directory
                        new File(filePath).getParentFile().mkdirs();
                        //write file
                        file = new File(filePath);
                        FileOutputStream fileStream = new FileOutputStream(file);
                        fileOutput = new BufferedOutputStream(fileStream, BUFFER_SIZE);
                        int count; //read/written per i/o
                        while ((count = zipInput.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            fileOutput.write(buffer, 0, count);
                        }
                        fileOutput.flush();
                        fileOutput.close();
                        // The archived modification time is kept on the extracted file.
                        file.setLastModified(entry.getTime());
                    } else {
                        skip = true; //can't overwrite
                    }
                }
                zipInput.close();
                zipInput = null;
                // These are cleared so the finally block does not close the same stream again.
                fileOutput = null;
                if (!skip) {
                    files.addElement(entry.getName());
                    notifyFile(file);
                }
            }
        } catch (Exception e) {
            err = e; //report the error
        } finally { // close out any dangling resources
            try {
                if (z != null)
                    z.close();
                if (fileOutput != null)
                    fileOutput.close();
                if (zipInput != null)
                    zipInput.close();
            } catch (Exception ex) {
                //swallow any exceptions, as we're only trying to clean up.  That is, the previous exception is more important
            }
            // An error skips notifyEntries, so listeners get no finished event.
            if (err != null)
                throw err;
        }
        String[] results = new String[files.size()];
        for (int i = 0; i < results.length; i++)
            results[i] = (String) files.elementAt(i);
        notifyEntries(results);
        return results;
    }

    /**
     * Zips a list of presumed files
     *
     * @param files list of files
     * @param path  the zip path without the extension
     * @throws Exception just in case, pass it on forward
     */
    public void zipList(Vector files, String path) throws Exception {
        String[] strings = new String[files.size()];
        for (int i = 0; i < strings.length; i++)
            strings[i] = (String) files.elementAt(i);
        zipFiles(strings, path);
    }

    public void zipPath(String path, String target) throws Exception {
        String[] files = new String[]{path};
        if (FileUtil.isDirectory(path)) {
            files = FileUtil.listFiles(path); //read all files
            for (int i = 0; i < files.length; i++)
                files[i] = path + File.separator + files[i]; //attach the file separator
        }

        zipFiles(files, target);
    }

    public void zipFiles(String[] files, String path) throws Exception {
        Exception err = null;
        path = FileUtil.withExtension(path, zipExtension); //add file extension
        BufferedInputStream inBuffer = null;
        int count;
        // Any existing archive is replaced.
        FileUtil.deleteFile(path);
        FileOutputStream fileOutput = new FileOutputStream(path);
        ZipOutputStream zipOutput = new ZipOutputStream(new BufferedOutputStream(fileOutput));
        byte[] data;
        for (int i = 0; i < files.length; i++) {
            try {
                String originalFile = files[i];
                boolean skip = false;
                inBuffer = null;
                if (this.excludePrefix != null) {
                    skip = FileUtil.getFileName(originalFile).startsWith(this.excludePrefix);
                }
                if (!skip) {
                    // Only the bare file name is stored, so files with the same name in different
                    // folders give a duplicate-entry error.
                    String name = FileUtil.getFileName(originalFile);
                    File file = new File(originalFile);
                    FileInputStream fileInput = new FileInputStream(file);
                    inBuffer = new BufferedInputStream(fileInput, BUFFER_SIZE);
                    ZipEntry entry = new ZipEntry(name);
                    entry.setTime(file.lastModified());
                    zipOutput.putNextEntry(entry);
                    //write the buffered contents
                    data = new byte[BUFFER_SIZE];
                    while ((count = inBuffer.read(data, 0, BUFFER_SIZE)) != -1) {
                        zipOutput.write(data, 0, count);
                    }
                }
            } catch (Exception e) {
                err = e;
            } finally {
                try {
                    if (inBuffer != null)
                        inBuffer.close();
                } catch (Exception e) {
                    //if initial exception exists, ignore this exception
                }
                // The first failing file stops zipping, and zipOutput is then left open.
                if (err != null)
                    throw err;
            }
        }
        if (zipOutput != null)
            zipOutput.close();
    }


    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public void notifyStart() {
        //notify
        final StateEvent data = StateEvent.started(this);
        Timer timer = new Timer(1, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                for (int i = 0; i < listeners.size(); i++) {
                    StateListener l = (StateListener) listeners.elementAt(i);
                    l.onCreate(data);
                }
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    public void notifyEntries(String[] filenames) {
        final StateEvent data = StateEvent.finished(this, filenames);
        Timer timer = new Timer(1, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                for (int i = 0; i < listeners.size(); i++) {
                    StateListener l = (StateListener) listeners.elementAt(i);
                    l.onCreate(data);
                }
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    public void notifyMessage(String msg) {
        final StateEvent data = StateEvent.message(this, msg);
        Timer timer = new Timer(1, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                for (int i = 0; i < listeners.size(); i++) {
                    StateListener l = (StateListener) listeners.elementAt(i);
                    l.onDelete(data);
                }
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    public void notifyFile(File file) {
        final StateEvent data = StateEvent.fileDone(this, file, this.processedEntries, this.totalEntries);
        Timer timer = new Timer(1, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                for (int i = 0; i < listeners.size(); i++) {
                    StateListener l = (StateListener) listeners.elementAt(i);
                    l.onUpdate(data);
                }
            }
        });
        timer.setRepeats(false);
        timer.start();

    }

    //run callback for threaded ops
    public void run() {
        // Errors in the thread are dropped; listeners get no finished event when unzip fails.
        if (shouldRun)
            try {
                unzip(sourcePath, targetPath);
            } catch (Exception e) {
                //errors are ignored in threaded mode
            }
        this.worker = null; //out
    }

    public void start(String srcPath, String dstPath) {
        this.shouldRun = true; //running
        this.sourcePath = srcPath;
        this.targetPath = dstPath; //set ops
        worker = new Thread(this);
        worker.setName("Zipper");
        worker.start();

    }

    //path of src file
    public String getSourcePath() {
        return this.sourcePath;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
}
