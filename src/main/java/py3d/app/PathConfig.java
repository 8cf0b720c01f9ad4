/*
 * Builds the file and folder paths the application uses from three roots. The first is an app data
 * root chosen by the data scope (program-wide or per-user). The second is an application lib
 * folder relative to the working directory, and the third is a user documents folder fixed at
 * construction. If developmentPaths.ini exists in the working directory, its Paths section
 * replaces the two app data roots, the app lib folder and the factory settings file. Most getters
 * pass the joined path through toPlatformPath, and the name-taking helpers append to a folder
 * getter that already ends in a separator.
 */
package py3d.app;

import app.license.FileUtil;
import app.license.IniFile;
import app.license.WindowUtil;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class PathConfig {
   /**
    * Scope values for getAppDataRoot; any value other than PROGRAM_DATA selects the per-user root.
    */
   public static final int PROGRAM_DATA = 0;
   public static final int USER_DATA = 1;
   /**
    * Starts at PROGRAM_DATA. Because nothing derived from it is cached, setDataScope changes the
    * library, temp and settings getters on their next call.
    */
   private int dataScope = PROGRAM_DATA;
   private String userAppDataRoot;
   private String programDataPath;
   /**
    * Set at construction and replaced only by useTemporaryDocuments. Every user document folder
    * getter is built from it on each call.
    */
   private String userDocumentsPath;
   private String userDesktopPath;
   /**
    * Null unless developmentPaths.ini was found. When non-null, the overridable getters return raw
    * ini values instead of the computed roots.
    */
   private IniFile overrides = null;

   public PathConfig() {
      this.userAppDataRoot = FileUtil.normalizePath(FileUtil.getUserAppDataDir() + FileUtil.getAppFolderName(), true);
      this.programDataPath = FileUtil.getProgramDataDir() + FileUtil.getAppFolderName() + '/';
      this.userDocumentsPath = this.defaultUserDocumentsPath();
      this.userDesktopPath = this.findDesktopPath();
      // A relative name, so the file is looked up in the working directory.
      if(FileUtil.exists("developmentPaths.ini")) {
         this.overrides = new IniFile("developmentPaths.ini");
      }

   }

   /**
    * Falls back to My Desktop under the home folder when Desktop is absent, without checking that
    * the fallback exists.
    */
   private String findDesktopPath() {
      String userHome = System.getProperty("user.home");
      String name = "/Desktop/";
      if(!(new File(userHome + name)).exists()) {
         name = "/My Desktop/";
      }

      return FileUtil.normalizePath(userHome + name, true);
   }

   private void printPaths() {
      System.out.println("Paths:\n    programDataPath=" + this.programDataPath + "\n    userDocumentsPath=" + this.userDocumentsPath + "\n    documentsPath=" + this.getDocumentsPath() + "\n    userDesktopPath=" + this.userDesktopPath);
   }

   /**
    * Rewrites every separator to the platform's style: forward slashes on Mac and Linux, backslashes
    * on Windows. Example: "C:/Users/x/lib/" becomes "C:\Users\x\lib\" on Windows. Paths built
    * by concatenation therefore mix separators until this is applied.
    */
   private static String toPlatformPath(String path) {
      return File.separatorChar == '/'?path.replace('\\', '/'):path.replace('/', '\\');
   }

   /**
    * On Mac, uses Documents under the home folder, or My Documents when Documents is absent.
    * Elsewhere it uses the file chooser's default directory. In both cases the application's
    * documents subfolder is appended.
    */
   private String defaultUserDocumentsPath() {
      if(WindowUtil.isMac()) {
         String userHome = System.getProperty("user.home");
         String name = "/Documents";
         if(!(new File(userHome + name)).exists()) {
            name = "/My Documents";
         }

         return toPlatformPath(userHome + name + "/Fieldmark Studio/");
      } else {
         JFileChooser fc = new JFileChooser();
         FileSystemView fsv = fc.getFileSystemView();
         return toPlatformPath(fsv.getDefaultDirectory() + "/Fieldmark Studio/");
      }
   }

   /**
    * Same lookup as defaultUserDocumentsPath but without the application subfolder, and recomputed
    * on every call instead of cached.
    */
   private String getDocumentsPath() {
      if(WindowUtil.isMac()) {
         String userHome = System.getProperty("user.home");
         String name = "/Documents";
         if(!(new File(userHome + name)).exists()) {
            name = "/My Documents";
         }

         return toPlatformPath(userHome + name + "/");
      } else {
         JFileChooser fc = new JFileChooser();
         FileSystemView fsv = fc.getFileSystemView();
         return toPlatformPath(fsv.getDefaultDirectory() + "/");
      }
   }

   public String getDocumentsPath2() {
      return this.getDocumentsPath();
   }

   public String getUserDocumentsPath() {
      return this.userDocumentsPath;
   }

   /**
    * Returns "." when user.home is unset.
    */
   public static String getUserHome() {
      return System.getProperty("user.home", ".");
   }

   /**
    * Appends a separator; for example, a user.dir of C:\app gives C:\app\ on Windows.
    */
   public static String getWorkingDirectory() {
      return toPlatformPath(System.getProperty("user.dir", ".") + '/');
   }

   public static String resolveWorkingPath(String relativePath) {
      return getWorkingDirectory() + relativePath;
   }

   public String getUserDesktopPath() {
      return this.userDesktopPath;
   }

   /**
    * For example, USER_DATA gives the user app data root plus lib/settings.txt, with separators
    * converted.
    */
   public String settingsFileFor(int scope) {
      return this.getLibraryRoot(scope) + "settings.txt";
   }

   public String getSettingsFile() {
      return this.settingsFileFor(this.dataScope);
   }

   public String getFactorySettingsFile() {
      // Without overrides this is lib/factory/settings.txt relative to the working directory. With
      // overrides, the toFactorySettingsFile value is used as it stands, not joined to any folder.
      return this.overrides == null?this.getFactoryDir() + "settings.txt":toPlatformPath(this.overrides.getRaw("Paths", "toFactorySettingsFile", null));
   }

   /**
    * The override keys are toAppDataRoot for PROGRAM_DATA and toUserAppDataRoot for any other
    * scope. Callers append lib/ and temp/ directly, so the value needs a trailing separator.
    */
   public String getAppDataRoot(int scope) {
      if(scope == PROGRAM_DATA) {
         return this.overrides == null?this.programDataPath:toPlatformPath(this.overrides.getRaw("Paths", "toAppDataRoot", null));
      } else {
         return this.overrides == null?this.userAppDataRoot:toPlatformPath(this.overrides.getRaw("Paths", "toUserAppDataRoot", null));
      }
   }

   public String getCurrentAppDataRoot() {
      return this.getAppDataRoot(this.dataScope);
   }

   public void setDataScope(int scope) {
      this.dataScope = scope;
   }

   public String getLibraryRoot(int scope) {
      return toPlatformPath(this.getAppDataRoot(scope) + "lib/");
   }

   public String getLibraryDir() {
      return this.getLibraryRoot(this.dataScope);
   }

   public String getLibraryPath(String relative) {
      return this.getLibraryDir() + relative;
   }

   /**
    * The folder that AppSetup.clearTempFolders deletes and recreates.
    */
   public String getTempDir() {
      return toPlatformPath(this.getCurrentAppDataRoot() + "temp/");
   }

   public String getTempPath(String relative) {
      return this.getTempDir() + relative;
   }

   public String getImagesDir() {
      return toPlatformPath(this.getAppRootLibDir() + "images/");
   }

   public String getImagePath(String relative) {
      return this.getImagesDir() + relative;
   }

   public String getFontsDir() {
      return toPlatformPath(this.getLibraryDir() + "fonts/");
   }

   public String getFontPath(String relative) {
      return this.getFontsDir() + relative;
   }

   public String getFigurinesDir() {
      return toPlatformPath(this.getLibraryDir() + "figurines/");
   }

   public String getModelsDir() {
      return toPlatformPath(this.getLibraryDir() + "models/");
   }

   public String getCacheDir() {
      return toPlatformPath(this.getLibraryDir() + "cache/");
   }

   public String getUndoPath(String name) {
      return this.getTempDir() + "undo/" + name;
   }

   public String getUndoDir() {
      return this.getUndoPath("");
   }

   public String getLeadersIniFile() {
      return toPlatformPath(this.getLibraryDir() + "ipas/leaders.ini");
   }

   public String getTemplateFile() {
      return toPlatformPath(this.getLibraryDir() + "ipas/templates/template01.scp");
   }

   public String getCastsDir() {
      return toPlatformPath(this.getLibraryDir() + "ipas/casts/");
   }

   /**
    * Relative to the working directory unless toAppRootLib overrides it. The images, docs and
    * factory folders and the helper, shortcut map and ftp files all hang off it.
    */
   public String getAppRootLibDir() {
      return this.overrides == null?toPlatformPath("lib/"):toPlatformPath(this.overrides.getRaw("Paths", "toAppRootLib", null));
   }

   public String getDocsDir() {
      return toPlatformPath(this.getAppRootLibDir() + "docs/");
   }

   public String getDocsPath(String relative) {
      return this.getDocsDir() + relative;
   }

   /**
    * Joins the working directory to the docs folder; for example, C:\app\ plus lib\docs\ gives
    * C:\app\lib\docs\ on Windows.
    */
   public String getWorkingDocsPath() {
      return this.getWorkingDirectory() + this.getDocsDir();
   }

   /**
    * Points every user document getter at a folder on the desktop from then on and prints the
    * resulting paths. The folder is not created here.
    */
   public void useTemporaryDocuments() {
      this.userDocumentsPath = this.userDesktopPath + "Temporary User 3D Documents/";
      this.printPaths();
   }

   public String getFontsUserDir() {
      return toPlatformPath(this.userDocumentsPath + "Fonts/");
   }

   public String getFactoryDir() {
      return toPlatformPath(this.getAppRootLibDir() + "factory/");
   }

   public String getUserFontPath(String relative) {
      return this.getFontsUserDir() + relative;
   }

   public String getDrillsDir() {
      return toPlatformPath(this.userDocumentsPath + "Drills/");
   }

   public String getDrillPath(String relative) {
      return this.getDrillsDir() + relative;
   }

   public String getDrillBackupsDir() {
      return toPlatformPath(this.userDocumentsPath + "Drills/Backups/");
   }

   public String getDrillFile(String name) {
      return this.getDrillsDir() + name;
   }

   public String getShortcutsDir() {
      return toPlatformPath(this.userDocumentsPath + "Shortcuts/");
   }

   public String getShortcutPath(String relative) {
      return this.getShortcutsDir() + relative;
   }

   /** The shortcut set files of the shortcuts folder, as the list ShortcutSets splits. */
   public String getAudioSyncStyle() {
      return String.join(";", FileUtil.listFiles(this.getShortcutsDir()));
   }

   public String getProductionSheetsDir() {
      return toPlatformPath(this.userDocumentsPath + "Production Sheets/");
   }

   public String getProductionSheetPath(String relative) {
      return this.getProductionSheetsDir() + relative;
   }

   public String getPropsDir() {
      return toPlatformPath(this.userDocumentsPath + "Props/");
   }

   public String getPropModelsDir() {
      return toPlatformPath(this.userDocumentsPath + "Props/Models/");
   }

   public String getFabricDir() {
      return toPlatformPath(this.userDocumentsPath + "Fabric/");
   }

   public String getSurfacesDir() {
      return toPlatformPath(this.userDocumentsPath + "Surfaces/");
   }

   public String getSurfacePath(String relative) {
      return this.getSurfacesDir() + relative;
   }

   public String getGroundsDir() {
      return toPlatformPath(this.userDocumentsPath + "Grounds/");
   }

   public String getGroundPath(String relative) {
      return this.getGroundsDir() + relative;
   }

   public String getPropPath(String relative) {
      return this.getPropsDir() + relative;
   }

   public String getLayoutsDir() {
      return toPlatformPath(this.userDocumentsPath + "Layouts/");
   }

   public String getLayoutPath(String relative) {
      return this.getLayoutsDir() + relative;
   }

   public String getFigurineSetsDir() {
      return toPlatformPath(this.userDocumentsPath + "Figurine Sets/");
   }

   public String getFigurineSetPath(String relative) {
      return this.getFigurineSetsDir() + relative;
   }

   public String getFloorCoversDir() {
      return toPlatformPath(this.userDocumentsPath + "Floor Covers/");
   }

   public String getFloorCoverPath(String relative) {
      return this.getFloorCoversDir() + relative;
   }

   public String getAudioDir() {
      return toPlatformPath(this.userDocumentsPath + "Audio/");
   }

   public String getAudioPath(String relative) {
      return this.getAudioDir() + relative;
   }

   public String getUpdatesDir() {
      return toPlatformPath(this.userDocumentsPath + "Updates/");
   }

   public String getTemplatesDir() {
      return toPlatformPath(this.userDocumentsPath + "Templates/");
   }

   /**
    * This file path and the next two are not passed through toPlatformPath.
    */
   public String getHelperFile() {
      return this.getAppRootLibDir() + "helper.txt";
   }

   public String getShortcutMapFile() {
      return this.getAppRootLibDir() + "ShortcutMap.txt";
   }

   public String getFtpCmpFile() {
      return this.getAppRootLibDir() + "ftp2.cmp";
   }

   public String getOnlineMirrorDir() {
      return toPlatformPath(this.getLibraryDir() + "online3DMirror/");
   }

   /**
    * Inside the same folder that getFontsDir returns.
    */
   public String getArialFontFile() {
      return toPlatformPath(this.getLibraryDir() + "fonts/Arial.f3d");
   }

   /**
    * Kept in the user Shortcuts folder, so it is among the files that getAudioSyncStyle lists.
    */
   public String getVisualPresetListFile() {
      return this.getShortcutPath("Visual Preset List.ini");
   }
}
