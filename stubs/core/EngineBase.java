// Stand-in for the zip engine's core (package core): state common to its engines.
package core;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base of the engines: the initializing flag and the text form of compressed data. */
public abstract class EngineBase {
    public boolean initializing;

    public abstract byte[] compress(byte[] source);

    /** The string's UTF-8 bytes, compressed by this engine, as Base64 text. */
    public String encodeString(String s) {
        return Base64.getEncoder().encodeToString(compress(s.getBytes(StandardCharsets.UTF_8)));
    }
}
