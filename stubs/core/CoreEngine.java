// Stand-in for the zip engine's core (package core): an engine that knows its edition.
package core;

/** Engine with an edition (desktop or server). */
public abstract class CoreEngine extends EngineBase {
    protected boolean desktopEdition;

    public void setDesktopEdition(boolean desktop) {
        desktopEdition = desktop;
    }
}
