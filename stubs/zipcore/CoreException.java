// Stand-in for zipcore.CoreException (the zip engine behind app.zip.bean): its unchecked error.
package zipcore;

/** Error of the zip and tar cores. */
public class CoreException extends core.CoreException {
    public CoreException(int code, String message) {
        super(code, message);
    }
}
