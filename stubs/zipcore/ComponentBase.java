// Stand-in for zipcore.ComponentBase (the zip engine behind app.zip.bean): working folder and last error.
package zipcore;

import java.io.File;

/** State of a component: the initializing flag, its working folder and its last error. */
public class ComponentBase extends LicensedComponent {
    public boolean initializing;
    public String lastError = "";
    protected String workingDirectory = "";

    public void setWorkingDirectory(String folder) {
        workingDirectory = folder;
    }

    /** The path made absolute against the working folder (the current folder when none is set). */
    public String convertPath(String path) {
        if (path == null)
            throw new ComponentException(1, "No path.");
        File file = new File(path);
        if (!file.isAbsolute())
            file = new File(workingDirectory.length() > 0 ? workingDirectory : System.getProperty("user.dir"), path);
        return file.toPath().normalize().toString();
    }
}
