// Stand-in for zipcore.ZipComponent (the zip engine behind app.zip.bean): settings of the zip cores;
// their work hands on to the project's zip engine (app.zip.core), which writes through java.util.zip.
package zipcore;

import app.zip.core.Platform;
import app.zip.core.ZipApi;
import java.io.File;
import java.util.List;

/** Settings shared by the zip cores, and the engine that does their work. */
public class ZipComponent extends ComponentBase {
    public String tempPath = "";
    public String fileName = "";
    public int compressionLevel = 4;
    public boolean includeHidden;
    protected Engine zip;

    protected ZipComponent(ZipApi events) {
        zip = new Engine(events);
    }

    public void setFileName(String name) {
        fileName = name;
    }

    public void setCompressionLevel(int level) {
        zip.setCompressionLevel(level);
        compressionLevel = level;
    }

    public void setIncludeHidden(boolean include) {
        includeHidden = include;
    }

    public void reset() {
        zip.reset();
        tempPath = "";
        fileName = "";
        compressionLevel = 4;
        includeHidden = false;
    }

    /** The zip engine, with the entry work that the cores need. */
    protected class Engine extends Platform {
        Engine(ZipApi events) {
            super(null, events);
        }

        /** Adds a file or folder; hidden files only when includeHidden is set. */
        void add(String path, String name, boolean storeOnly) {
            int first = entries.size();
            addFile(path, name);
            List<Entry> added = entries.subList(first, entries.size());
            if (!includeHidden)
                added.removeIf(e -> new File(e.decompressedName).isHidden());
            for (Entry e : added)
                e.flags = storeOnly ? 0 : 8;
            fileCount = entries.size();
        }

        void remove(String name) {
            entries.removeIf(e -> name.equals(e.compressedName));
            fileCount = entries.size();
        }

        /** Points the engine at the archive without dropping its entries. */
        void target(String path) {
            archiveFile = path;
        }

        void extractAll(String folder) {
            if (entries.isEmpty())
                open();
            extract("", folder);
        }

        long size(int index) {
            Entry e = entry(index);
            return e.decompressedSize < 0 ? new File(e.decompressedName).length() : e.decompressedSize;
        }

        String archivedName(int index) {
            return entry(index).archivedName;
        }
    }
}
