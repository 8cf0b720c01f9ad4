// Stand-in for zipcore.LicensedComponent (the zip engine behind app.zip.bean): a component's edition.
package zipcore;

/** Component with an edition (desktop or server). */
public class LicensedComponent {
    protected boolean desktopEdition;

    public void setEditionFlag(boolean desktop) {
        desktopEdition = desktop;
    }
}
