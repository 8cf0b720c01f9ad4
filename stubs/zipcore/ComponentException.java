// Stand-in for zipcore.ComponentException (the zip engine behind app.zip.bean): error of a component's setting or action.
package zipcore;

/** Error raised by a zip component. */
public class ComponentException extends CoreException {
    public ComponentException(int code, String message) {
        super(code, message);
    }
}
