// Stand-in for zipcore.ArchiveComponent (the zip engine behind app.zip.bean): the archive and its entries.
package zipcore;

import app.zip.core.ZipApi;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Archive file, output folder and the entries of a zip archive. */
public class ArchiveComponent extends ZipComponent {
    public String archiveFileName = "";
    public String outputPath = "";
    public boolean storeOnly;
    public int threadCount = 1;

    protected ArchiveComponent(ZipApi events) {
        super(events);
    }

    public void setArchiveFileName(String name) {
        archiveFileName = name;
        zip.setArchiveFile(name);
    }

    public void setTempDirectory(String folder) {
        tempPath = folder;
        zip.setTempPath(folder);
    }

    /** Encrypted archives are not written or read here; only an empty password is taken. */
    public void setPassword(String password) {
        if (password != null && password.length() > 0)
            throw new ComponentException(2, "Password-protected archives are not supported.");
    }

    public boolean isRecurse() {
        return zip.recurseSubdirectories;
    }

    public void setRecurse(boolean recurse) {
        zip.setRecurseSubdirectories(recurse);
    }

    public void setStoreOnly(boolean store) {
        storeOnly = store;
    }

    public String getEntryName(int index) {
        return zip.getFileCompressedName(index);
    }

    public String getEntryPath(int index) {
        return zip.getFileDecompressedName(index);
    }

    public void setEntryPath(int index, String path) {
        zip.setFileDecompressedName(index, path);
    }

    public void setEntryComment(int index, String comment) {
        zip.setFileComment(index, comment);
    }

    public int getEntryAttributes(int index) {
        return (int) (centralRecord(index)[1] & 0xff);
    }

    public int getEntryOffset(int index) {
        return (int) centralRecord(index)[0];
    }

    public void addExclusion(String mask) {
        zip.setExcludedFiles(zip.excludedFiles.length() == 0 ? mask : zip.excludedFiles + "|" + mask);
    }

    /** Writes the archive with the entries as they are now. */
    public void flush() {
        zip.target(convertPath(archiveFileName));
        zip.compress();
    }

    /** Drops an entry from the list; the archive changes on the next compress or flush. */
    public void removeFile(String name) {
        zip.remove(name);
    }

    /** Offset of the entry's local header and its external attributes, from the central directory. */
    private long[] centralRecord(int index) {
        String name = zip.archivedName(index);
        if (name == null)
            throw new ComponentException(3, "Entry " + index + " is not in the archive yet.");
        try (RandomAccessFile file = new RandomAccessFile(convertPath(archiveFileName), "r")) {
            int tail = (int) Math.min(file.length(), 65557);
            byte[] bytes = new byte[tail];
            file.seek(file.length() - tail);
            file.readFully(bytes);
            ByteBuffer end = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            int at = tail - 22;
            while (at >= 0 && end.getInt(at) != 0x06054b50)
                at--;
            if (at < 0)
                throw new ComponentException(4, archiveFileName + " is not a zip archive.");
            int count = end.getShort(at + 10) & 0xffff;
            byte[] dir = new byte[end.getInt(at + 12)];
            file.seek(end.getInt(at + 16) & 0xffffffffL);
            file.readFully(dir);
            ByteBuffer record = ByteBuffer.wrap(dir).order(ByteOrder.LITTLE_ENDIAN);
            for (int p = 0, i = 0; i < count; i++) {
                int n = record.getShort(p + 28) & 0xffff;
                if (name.equals(new String(dir, p + 46, n, StandardCharsets.UTF_8)))
                    return new long[] { record.getInt(p + 42) & 0xffffffffL, record.getInt(p + 38) & 0xffffffffL };
                p += 46 + n + (record.getShort(p + 30) & 0xffff) + (record.getShort(p + 32) & 0xffff);
            }
        } catch (IOException e) {
            throw new ComponentException(5, e.getMessage());
        }
        throw new ComponentException(3, name + " is not in " + archiveFileName);
    }
}
