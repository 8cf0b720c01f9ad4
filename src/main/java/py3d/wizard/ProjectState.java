/*
 * Holds the wizard's current production along with loading, dirty and ready flags, and owns a
 * per-instance staging directory under the configured temp path. setSettings must be called before
 * any method that builds a path, because reset, createProject, setProject and the directory
 * getters all resolve through those settings. createProject and setProject each clear the staging
 * area through reset. copyProjectFiles then fills the drills and production subdirectories and
 * marks the state dirty.
 */
package py3d.wizard;

import java.io.File;

import app.license.FileUtil;
import app.curve.Production;
import app.ui.widgets.TextLabel;
import py3d.app.Application;
import py3d.app.PathConfig;
import py3d.app.StringResources;

public class ProjectState {

  public final static String DELIMITER = "+.";
  private boolean loading = false;
  private String projectId;
  private boolean dirty = false;
  private boolean ready = false;
  private Production project;
  private PathConfig settings;

  /**
   * The staging directory name is built from the identity hash code in hex; for example, a hash
   * code of 305419896 gives the projectId "12345678".
   */
  public ProjectState() {
    // create a string representation of the unique hash code for "this" production state
    projectId = Integer.toHexString(this.hashCode());
  }

  public void setSettings(PathConfig settings) {
    this.settings = settings;
  }

  public Production getProject() {
    return project;
  }

  public void setProject(Production project) {
    this.project = project;
    setLoading(false);
    reset();
  }

  public Production createProject(String dir, String title) {
    // dir is joined to the title with no separator added, so it must end in one; for example,
    // "/drills/" and "Intro" give "/drills/Intro.prod".
    project = Production.createNew(dir + title + ".prod",
                                   settings.getTempDir());
    // A new project marks the state as loading, while setProject clears the flag.
    setLoading(true);
    reset();
    project.setTitle(title);
    return project;
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
  }

  public boolean isLoading() {
    return loading;
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }

  public boolean isReady() {
    return ready;
  }

  private void setDirty(boolean value) {
    dirty = value;
  }

  public boolean isDirty() {
    return dirty;
  }

  // this represents the unique staging area for a 3D production
  public String getProjectDir() {
  	// Each ProjectState gets its own folder, "mirrored3DZs." followed by projectId, under the temp
  	// path.
  	return settings.getTempPath("mirrored3DZs." + projectId) +
		File.separator;
  }

  public String getDrillsDir () {
  	return getProjectDir() + File.separator + "drills" + File.separator;
  }

  public String[] listDrillFiles (String extension) {
  	return FileUtil.listFiles(getDrillsDir(), extension);
  }

  public String getProductionDir () {
  	return getProjectDir() + File.separator + "production" + File.separator;
  }

  public String[] listProductionFiles (String extension) {
  	return FileUtil.listFiles(getProductionDir(), extension);
  }

	/*
	 * return to a clean uncommitted state
	 */
  public void reset() {
    setDirty(false);
    setReady(false);
    // remove any working copy of previous run of production
    FileUtil.clearDirectory(getProjectDir());
  }

	/*
	 * Copies the source drills into the staging dir's "drills" subdir and the
	 * project's contents into its "production" subdir.
	 */
  public void copyProjectFiles(Application settings, TextLabel progressText) {
		// Here settings is the Application parameter, which hides the PathConfig field of the same
		// name; the source drills come from its preferences.
		String srcDir = settings.getPreferences().getDrillsDir();
		String dstDir = getDrillsDir();
		String libDir = project.getContentsDir();
    String runDir = getProductionDir();
    // Source file names are appended directly to srcDir, so the drills directory in the
    // preferences must end in a separator.
    new File(dstDir).mkdirs();
		String files[] = FileUtil.listFiles(srcDir, ".3dz");
		for (int i = 0; i < files.length; i++) {
      String f = files[i];
      progressText.setText(StringResources.getText("productionWizard.project.4") + f + "...");
			FileUtil.copyFile(srcDir + f,
      dstDir + f);
    }
		new File(runDir).mkdirs();
		String progFiles[] = FileUtil.listFiles(libDir, ".3dz");
		for (int i = 0; i < progFiles.length; i++) {
      String f = progFiles[i];
      progressText.setText(StringResources.getText("productionWizard.project.6") + f + "...");
			FileUtil.copyFile(libDir + f,
      runDir + f);
    }
    setDirty(true);
    setReady(false);
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // project must be set before this is called; the last line lists the drill files separated by
    // two spaces, with no trailing newline.
    sb.append( StringResources.getText("productionWizard.project.8") + project.getTitle() + '\n');
    sb.append( StringResources.getText("productionWizard.project.9") + project.getTitle() + ".prod" + '\n');
    sb.append( StringResources.getText("productionWizard.project.10") + project.isPrinting() + '\n');
    sb.append( StringResources.getText("productionWizard.project.11") + project.isLeaderBoard() + '\n');
    String drills[] = project.getDrillFiles();
    sb.append( StringResources.getText("productionWizard.project.12"));
    for (int i=0; i<drills.length; i++) {
      sb.append(drills[i] + "  ");
    }
    return sb.toString();
  }

}
