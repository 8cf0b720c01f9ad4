// Stand-in for the zip engine's core (package core, behind app.zip.bean): its error, unchecked, with a numeric code.
package core;

/** Error raised by the zip engine; code is the engine's error number. */
public class CoreException extends RuntimeException {
    public int code;

    public CoreException(int code, String message) {
        super(message);
        this.code = code;
    }
}
