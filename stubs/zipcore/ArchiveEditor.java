// Stand-in for zipcore.ArchiveEditor (the zip engine behind app.zip.bean): adding and deleting entries.
package zipcore;

import app.zip.core.ZipApi;

/** Adds files to the entry list and deletes entries from the archive. */
public class ArchiveEditor extends ArchiveComponent {
    protected ArchiveEditor(ZipApi events) {
        super(events);
    }

    public long getEntrySize(int index) {
        return zip.size(index);
    }

    public void setThreadCount(int count) {
        if (count < 1)
            throw new ComponentException(1, "Thread count must be at least 1.");
        threadCount = count;
    }

    /** Adds a file, or a folder's files, under the name (the file's own name when empty). */
    public void addFile(String path, String name) {
        zip.add(convertPath(path), name, storeOnly);
    }

    public void deleteFile(String name) {
        zip.target(convertPath(archiveFileName));
        zip.deleteEntry(name);
    }
}
