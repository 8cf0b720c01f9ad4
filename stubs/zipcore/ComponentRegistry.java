// Stand-in for zipcore.ComponentRegistry (the zip engine behind app.zip.bean): registration of the zip components.
package zipcore;

/** Registers a component; hands on to the engine's licensing. */
public class ComponentRegistry {
    public static void register(int componentId) {
        core.Licensing.register(componentId);
    }
}
