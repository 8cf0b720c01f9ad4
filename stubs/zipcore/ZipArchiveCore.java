// Stand-in for zipcore.ZipArchiveCore (the zip engine behind app.zip.bean.ZipArchiver): opens, writes and extracts zip archives.
package zipcore;

/** Zip archive core: open reads the entries, compress writes them, extract writes them out to the output folder. */
public class ZipArchiveCore extends ArchiveEditor {
    public ZipArchiveCore(Object bean, ZipArchiveEvents events) {
        super(events);
    }

    /** Folder that relative paths start from, and that extract writes into. */
    public void setWorkingDirectory(String folder) {
        super.setWorkingDirectory(folder);
        outputPath = folder;
    }

    public void open() {
        try {
            zip.setArchiveFile(convertPath(archiveFileName));
            zip.open();
        } catch (CoreException e) {
            lastError = e.getMessage();
            throw e;
        }
    }

    public void compress() {
        try {
            flush();
        } catch (CoreException e) {
            lastError = e.getMessage();
            throw e;
        }
    }

    public void extract() {
        try {
            zip.target(convertPath(archiveFileName));
            zip.extractAll(convertPath(outputPath));
        } catch (CoreException e) {
            lastError = e.getMessage();
            throw e;
        }
    }
}
