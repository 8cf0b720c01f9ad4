// Stand-in for the zip engine's core (package core): stream compression, handed on to java.util.zip.
package core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/** Compresses bytes and wraps streams; streamFormat 0 is zlib, 1 gzip, 2 raw deflate. */
public class ZipstreamEngine extends CoreEngine {
    public boolean closeBaseStream = true;
    public int compressionLevel = 4;
    public int streamFormat = 0;

    public ZipstreamEngine(Object bean, EngineHost host) {
    }

    public byte[] compress(byte[] source) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream out = wrapOutputStream(bytes)) {
            out.write(source);
        } catch (IOException e) {
            throw new CoreException(1, e.getMessage());
        }
        return bytes.toByteArray();
    }

    public byte[] decompress(byte[] source) {
        try (InputStream in = wrapInputStream(new ByteArrayInputStream(source))) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new CoreException(1, e.getMessage());
        }
    }

    public OutputStream wrapOutputStream(OutputStream stream) {
        OutputStream base = closeBaseStream ? stream : new FilterOutputStream(stream) {
            public void close() throws IOException { flush(); }
        };
        try {
            if (format() == 1)
                return new GZIPOutputStream(base) {{ def.setLevel(compressionLevel); }};
            return new DeflaterOutputStream(base, new Deflater(compressionLevel, streamFormat == 2));
        } catch (IOException e) {
            throw new CoreException(1, e.getMessage());
        }
    }

    public InputStream wrapInputStream(InputStream stream) {
        InputStream base = closeBaseStream ? stream : new FilterInputStream(stream) {
            public void close() { }
        };
        try {
            if (format() == 1)
                return new GZIPInputStream(base);
            return new InflaterInputStream(base, new Inflater(streamFormat == 2));
        } catch (IOException e) {
            throw new CoreException(1, e.getMessage());
        }
    }

    private int format() {
        if (streamFormat < 0 || streamFormat > 2)
            throw new CoreException(2, "Unknown stream format: " + streamFormat);
        return streamFormat;
    }
}
