// Stand-in for zipcore.TarCore (the tar engine behind app.zip.bean.ZipArchiver2): writes and reads ustar
// archives, gzipped through java.util.zip when asked; the entry work is the project's zip engine's.
package zipcore;

import app.zip.core.Platform;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Tar archive core. */
public class TarCore extends Platform {
    public boolean useGzipCompression;
    private String directory = "";

    public TarCore(Object bean, ArchiveEventSink events) {
        super(bean, events);
    }

    public void setEditionMode(boolean desktop) {
        setEditionFlag(desktop);
    }

    public void setUseGzipCompression(boolean gzip) {
        useGzipCompression = gzip;
    }

    public String getFilePermissions(int index) {
        return entry(index).permissions;
    }

    public void setFilePermissions(int index, String octal) {
        if (!octal.matches("[0-7]{3,4}"))
            throw new CoreException(1, "Permissions must be octal, as 644: " + octal);
        entry(index).permissions = octal;
    }

    /** Folder that addFile's relative paths start from; they keep their relative name in the archive. */
    public void setDirectory(String folder) {
        directory = folder;
    }

    public void addFile(String path) {
        File file = new File(path);
        if (file.isAbsolute())
            addFile(path, file.getName());
        else
            addFile(new File(directory.length() > 0 ? directory : ".", path).getPath(), path.replace(File.separatorChar, '/'));
    }

    /** Points at the archive and reads its entries when it is there. */
    public void setArchivePath(String path) {
        setArchiveFile(path);
        if (new File(path).isFile())
            open();
    }

    public void flush() {
        compress();
    }

    public void decompress() {
        if (entries.isEmpty())
            open();
        extract(fileFilter, extractToPath);
    }

    public void extractFile(String name, String folder) {
        if (entries.isEmpty())
            open();
        extract(name, folder);
    }

    /** One line a entry: where it extracts to under the folder, its size and permissions. */
    public String getEntryInfo(String folder) {
        StringBuilder info = new StringBuilder();
        for (int i = 0; i < entries.size(); i++)
            info.append(new File(folder, decodeName(entry(i).compressedName))).append('\t')
                .append(getFileDecompressedSize(i)).append('\t').append(entry(i).permissions).append('\n');
        return info.toString();
    }

    public void reset() {
        super.reset();
        useGzipCompression = false;
        directory = "";
    }

    public void open() {
        entries.clear();
        try (InputStream in = tarStream()) {
            for (Entry e; (e = next(in)) != null; in.skipNBytes(padded(e.decompressedSize)))
                if (e.compressedName != null)
                    entries.add(e);
        } catch (IOException ex) {
            throw new CoreException(2, "Unable to open " + archiveFile + ": " + ex.getMessage());
        }
        fileCount = entries.size();
    }

    protected void write(OutputStream stream) throws IOException {
        OutputStream out = useGzipCompression ? new GZIPOutputStream(stream) {{ def.setLevel(compressionLevel); }} : stream;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            events.fireBeginFile(i);
            long size = e.decompressedName != null && new File(e.decompressedName).isFile()
                ? new File(e.decompressedName).length() : e.decompressedSize;
            out.write(header(e, size));
            try (InputStream in = source(e)) {
                e.decompressedSize = e.compressedSize = copy(in, out, e);
            }
            out.write(new byte[(int) (padded(size) - size)]);
            events.fireEndFile(i);
        }
        out.write(new byte[1024]);
        if (out instanceof GZIPOutputStream)
            ((GZIPOutputStream) out).finish();
        for (Entry e : entries)
            e.archivedName = e.compressedName;
    }

    protected InputStream openEntry(Entry wanted) throws IOException {
        InputStream in = tarStream();
        for (Entry e; (e = next(in)) != null; in.skipNBytes(padded(e.decompressedSize))) {
            if (e.compressedName != null && e.compressedName.equals(wanted.archivedName)) {
                long[] left = { e.decompressedSize };
                return new FilterInputStream(in) {
                    public int read() throws IOException {
                        byte[] one = new byte[1];
                        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
                    }

                    public int read(byte[] b, int off, int len) throws IOException {
                        if (left[0] <= 0)
                            return -1;
                        int n = super.read(b, off, (int) Math.min(len, left[0]));
                        if (n > 0)
                            left[0] -= n;
                        return n;
                    }
                };
            }
        }
        in.close();
        throw new IOException("Not in " + archiveFile + ": " + wanted.compressedName);
    }

    private InputStream tarStream() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(archiveFile));
        in.mark(2);
        boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
        in.reset();
        return gzip ? new GZIPInputStream(in) : in;
    }

    private static long padded(long size) {
        return (size + 511) / 512 * 512;
    }

    /** Reads the next header; null at the end, an entry without a name for what is not a plain file. */
    private static Entry next(InputStream in) throws IOException {
        byte[] h = in.readNBytes(512);
        if (h.length < 512 || h[0] == 0)
            return null;
        Entry e = new Entry();
        e.decompressedSize = e.compressedSize = Long.parseLong(text(h, 124, 12).trim(), 8);
        e.date = Long.parseLong(text(h, 136, 12).trim(), 8) * 1000;
        e.permissions = Integer.toOctalString(Integer.parseInt(text(h, 100, 8).trim(), 8) & 0777);
        String prefix = text(h, 345, 155);
        if (h[156] == '0' || h[156] == 0)
            e.compressedName = e.archivedName = (prefix.length() > 0 ? prefix + "/" : "") + text(h, 0, 100);
        return e;
    }

    private static String text(byte[] h, int at, int length) {
        int end = at;
        while (end < at + length && h[end] != 0)
            end++;
        return new String(h, at, end - at, StandardCharsets.UTF_8);
    }

    private static byte[] header(Entry e, long size) {
        byte[] h = new byte[512];
        String name = e.compressedName;
        int cut = name.length() > 100 ? name.indexOf('/', name.length() - 101) : -1;
        if (cut > 0) {
            put(h, 345, name.substring(0, cut));
            name = name.substring(cut + 1);
        }
        if (name.length() > 100)
            throw new CoreException(3, "Name too long for tar: " + e.compressedName);
        put(h, 0, name);
        put(h, 100, String.format("%07o", Integer.parseInt(e.permissions, 8)));
        put(h, 108, "0000000");
        put(h, 116, "0000000");
        put(h, 124, String.format("%011o", size));
        put(h, 136, String.format("%011o", (e.date > 0 ? e.date : System.currentTimeMillis()) / 1000));
        h[156] = '0';
        put(h, 257, "ustar");
        put(h, 263, "00");
        put(h, 148, "        ");
        int sum = 0;
        for (byte b : h)
            sum += b & 0xff;
        put(h, 148, String.format("%06o", sum));
        h[155] = ' ';
        return h;
    }

    private static void put(byte[] h, int at, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, h, at, b.length);
    }
}
