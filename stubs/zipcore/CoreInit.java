// Stand-in for zipcore.CoreInit (the zip engine behind app.zip.bean): start-up of the tar component.
package zipcore;

/** Start-up of a core; registration hands on to the engine's licensing. */
public class CoreInit {
    public static void initialize(int componentId) {
        core.Licensing.register(componentId);
    }
}
