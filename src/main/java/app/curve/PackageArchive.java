/*
 * Opens a zip package by unpacking it into a fresh folder under a work directory and loading the
 * package.ini index found there through the inherited ini methods. collectFiles then rebuilds the
 * "Files" section from a scene, removes other files from the folder and copies the gathered ones
 * in. exportTo zips the folder and puts the result in place of the source file, so collectFiles
 * must run first for the package to hold the new files. The "Include" flags written by setIncludes
 * decide which kinds of file collectFiles gathers. createIn starts a package from an empty folder
 * instead of unpacking one.
 */
package app.curve;

import app.license.FileUtil;
import app.license.IniFile;
import app.license.Zipper;
import app.axis.GridModel;
import app.geometry.FigurineLoader;
import app.realview.TextureMapInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.Vector;

// PackageArchive mediates 3DI archive access.
public class PackageArchive extends IniFile  {

    /**
     * Path of the package file on disk; exportTo replaces the file at this path.
     */
    private String sourcePath;
    /**
     * Extracted folder path, built to end in a file separator so that file names can be appended
     * directly.
     */
    private String rootDir;

    private PackageArchive() {
    }

    /**
     * workDir is joined by plain concatenation, so it must end with a separator.
     */
    public PackageArchive(String filePath, String workDir) throws Exception {
        this.setSourcePath(filePath);
        this.rootDir = this.extract(filePath, workDir);
    }

    /**
     * The folder name is built only from the current time in milliseconds, written in base 35,
     * plus ".pkg".
     */
    private static String timestampName(Object keyObject) {
        return (Long.toString(System.currentTimeMillis(), 35) + ".pkg");

    }
    /**
     * No zip is read and no index is loaded; the new folder starts empty.
     */
    public static PackageArchive createIn(String filePath, String workDir) {
        PackageArchive archive =  new PackageArchive();
        archive.setSourcePath(filePath);
        archive.rootDir  = workDir + timestampName(filePath) + File.separator;
        new File(archive.rootDir).mkdirs();

      return archive;
    }


    public void writeIndex() {
      try {
        this.setPathAndReload(this.rootDir + "package.ini");
      }
      catch (Exception ex) {}

    }

    /**
     * destPath is joined directly to the base name, so it must end with a separator. The zip is
     * built there first, then copied beside the source as a .tmp file; only after that is the
     * source deleted and the .tmp renamed over it, so a full copy exists before the old file goes.
     */
    public void exportTo(String destPath) throws Exception {
      this.setPathAndReload(this.rootDir + "package.ini");
      String baseName = FileUtil.getBaseName(this.sourcePath);
      String tmpPath = destPath + baseName + Zipper.zipExtension;
      FileUtil.delete(tmpPath);

      new Zipper().zipFiles(this.getFilePaths(), tmpPath );


      FileUtil.delete(this.sourcePath + ".tmp" );
      FileUtil.copy(tmpPath, this.sourcePath+ ".tmp");
      FileUtil.delete(this.sourcePath);
      (new File(this.sourcePath+ ".tmp")).renameTo(new File(this.sourcePath));

    }

    /**
     * A missing package.ini is not an error and simply leaves nothing loaded. Any failure while
     * unpacking or loading is replaced by one generic exception, so the original cause is not
     * passed on.
     */
    private String extract(String filePath, String baseDir) throws Exception {
      String workDir = baseDir + timestampName(this.sourcePath) + File.separator;
      try {
        new File(workDir).mkdirs();
        new Zipper().unzip(filePath, workDir);
        String indexPath = workDir + "package.ini";
        if (FileUtil.isFile(indexPath)) {
            this.loadPath(indexPath);
        }

        return workDir;
      }
      catch (Exception ex) {
        throw new Exception("Unable to open 3D Interactive Package.");
      }
    }

    /**
     * Returns the first visible .3dj name the listing yields, or null when the folder cannot be
     * listed or holds none; File.list gives no order, so with several candidates the pick is not
     * fixed.
     */
    private String findPackageFile(String dir) {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if(FileUtil.isHidden(name))
                    return false;
                return FileUtil.hasExtension(name, ".3dj");
            }
        };

        String[] list  = (new File(dir)).list(filter);
        if (list == null)
            return null;
        if (list.length == 0)
            return null;
        return list[0];
    }

    public String getFilePath() {
        return this.rootDir + this.getFileName();
    }
    public String getFileName() {
      return this.findPackageFile(this.rootDir);
    }
    public String getSourcePath() {
        return this.sourcePath;
    }
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }
    public String getRootDir() {
        return this.rootDir;
    }


    public String[] listFiles() {
        return FileUtil.listFileNames(this.rootDir);
    }

    /**
     * Prefixes rootDir to each bare name; this path set is what exportTo zips and what
     * collectFiles removes files from.
     */
    public String[] getFilePaths() {
        String[] baseNames = this.listFiles();
        Vector paths = new Vector();
        for (int i = 0; i < baseNames.length; i++) {
            String path = rootDir + baseNames[i];
            paths.add(path);
        }
        String[] filePaths = new String[paths.size()];
        paths.copyInto(filePaths);
        return filePaths;
    }

    /**
     * Case-insensitive, so "scene.3DZ" ends with ".3dz".
     */
    public boolean sourcePathEndsWith(String suffix) {
      return this.sourcePath.toUpperCase().endsWith(suffix.toUpperCase());
    }
    public static boolean isPackageFile(String fileName) {
      return FileUtil.hasExtension(fileName, ".3dz");
    }

  /**
   * A missing source is skipped without error. With overwrite false, a file of the same base name
   * already in the folder is kept and nothing is copied.
   */
  public void copyFileIn(String sourcePath, boolean overwrite) {
    File f = new File(sourcePath);
    if (!f.exists())
       return;
    String destPath = this.rootDir + FileUtil.getBaseName(sourcePath);
    if (!overwrite) {
      f =  new File(destPath);
      if (f.exists())
        return;
    }

    FileUtil.copy(sourcePath, destPath);

  }
  /**
   * Unlike includesAudio, the audio flag here counts as false when absent, and a true result also
   * needs an audio name with an OGG extension.
   */
  public boolean hasOggAudio(Drill drill) {
    if (!this.getBoolean("Include", "audio", false))
      return false;
    Property2 sync = drill.getSync();
    if (sync.hasAudioName()) {
      String audioFilePath = sync.getAudioName();
      if (FileUtil.hasExtension(audioFilePath, "OGG"))
        return true;
    }
    return false;

  }
  /**
   * Each of these four checks is true when its entry in the "Files" section yields at least one
   * value.
   */
  public boolean hasFabricFiles() {
    if (this.getStringArray("Files", "fabric").length > 0)
      return true;
    return false;
  }
  public boolean hasSurfaceFiles() {
    if (this.getStringArray("Files", "surface").length > 0)
      return true;
    return false;
  }
  public boolean hasGroundFiles() {
    if (this.getStringArray("Files", "ground").length > 0)
      return true;
    return false;
  }
  public boolean hasSkyFiles() {
    if (this.getStringArray("Files", "sky").length > 0)
      return true;
    return false;
  }


  /**
   * Rewrites the "Files" section from the current scene, prunes the extracted folder to what was
   * collected, then copies the collected files into this archive.
   */
  public void collectFiles(Drill drill) throws Exception {

    // Collects full source paths of every file to keep, while the "Files" entries written below
    // hold only base names.
    Vector filePaths = new Vector();
    this.removeSection("Files");

    if (this.includesAudio()) {
      Property2 sync = drill.getSync();
      String audioFilePath = "";
      if (sync.hasAudioName()) {
        audioFilePath = sync.getAudioName();
        // Removes the five-character "file:" prefix so the rest works as a plain file path.
        if (audioFilePath.startsWith("file:"))
          audioFilePath = audioFilePath.substring(5);
        filePaths.add(audioFilePath);
      }
      // Written even when there is no audio name, leaving an empty entry.
      this.putRaw("Files", "audio", FileUtil.getBaseName(audioFilePath));
    }

    if (this.includesProps()) {
      String[] finalFilePaths = drill.getPlaylist().collectNames();
      Vector tempFilePaths = new Vector();
      // The empty tag keeps the path itself; each other tag is placed between the path with two
      // extensions removed and the original extension, and only variants present on disk are kept.
      String[] extArray = { "", ".", ".top.", ".bottom.", ".left.", ".right.", ".front.", ".back.", ".rv." };
      for (String filePath : finalFilePaths) {
        for (String ext : extArray) {
          String variantPath;
          if (ext.length() == 0)
            variantPath = filePath;
          else
            variantPath = FileUtil.stripExtension(FileUtil.stripExtension(filePath)) + ext + FileUtil.getExtension(filePath);
          if (FileUtil.exists(variantPath)) {
            filePaths.add(variantPath);
            tempFilePaths.add(FileUtil.getBaseName(variantPath));
          }
        }
      }
      this.setVector("Files", "props", tempFilePaths);
    }

    if (this.includesSurface()) {
      // An empty grid value adds no file to copy but still writes an empty entry; ground and floor
      // cover below behave the same.
      String filePath = GridModel.getValue(drill.getGrid().findLine("SRFC"));
      if (filePath.length() > 0)
        filePaths.add(filePath);
      this.putRaw("Files", "surface", FileUtil.getBaseName(filePath));
    }


    if (this.includesGround()) {
      String filePath = GridModel.getValue(drill.getGrid().findLine("GRND"));
      if (filePath.length() > 0)
        filePaths.add(filePath);
      this.putRaw("Files", "ground", FileUtil.getBaseName(filePath));
    }

    if (this.includesFloorCover()) {
      String filePath = GridModel.getValue(drill.getGrid().findLine("COVR"));
      if (filePath.length() > 0)
        filePaths.add(filePath);
      this.putRaw("Files", "floorCover", FileUtil.getBaseName(filePath));
    }

    if (this.includesFigurines()) {
      // Figurine files are searched for inside this archive's own folder, not beside the scene.
      Vector objectFilePaths = FigurineLoader.findFiles(this.getRootDir(), true);
      Vector tempFilePaths = new Vector();
      for (int i = 0; i < objectFilePaths.size(); i++) {
        String filePath = (String)objectFilePaths.elementAt(i);
        filePaths.add(filePath);
        tempFilePaths.add(FileUtil.getBaseName(filePath));
      }
      this.setVector("Files", "figurines", tempFilePaths);
    }

    // Fabric needs the scene's showFlag set as well as the include flag.
    if (this.includesFabric() && drill.showFlag) {
      Vector tempFilePaths = new Vector();
      String filePath;
      String resourcePath;
      TextureMapInfo info;
      boolean found;
      Iterator textures = drill.getTextureData().iterator();
      while (textures.hasNext()) {
        info = (TextureMapInfo)textures.next();
        if (info.hasFileName()) {
          filePath = null;
          found = false;

          // look in the template first, then beside the scene, then at the texture's own path
          if (drill.hasTemplate()) {
              resourcePath = drill.getTemplate().rootDir;
              filePath = resourcePath + info.getFileName();
              found = FileUtil.exists(filePath) && FileUtil.isFile(filePath);
          }
          if (!found) {
              resourcePath = FileUtil.getDirectory(drill.getTitleRaw());
              filePath = resourcePath + info.getFileName();
              found = FileUtil.exists(filePath) && FileUtil.isFile(filePath);
          }
          if (!found) {
              filePath = info.getFullFilePath();
              found = FileUtil.exists(filePath) && FileUtil.isFile(filePath);
          }
          if (found) {
            filePaths.add(filePath);
            tempFilePaths.add(FileUtil.getBaseName(filePath));
          }
        }
      }
      this.setVector("Files", "fabric", tempFilePaths);
    }

    this.tryRefresh();

    // Removal runs before the copy so fresh copies are not deleted. Matching is by base name
    // ignoring case, so an extracted file that shares a name with a gathered one stays and is then
    // overwritten by copyFileIn.
    String[] zipPaths = this.getFilePaths();

    // delete every extracted file that is neither a .3dj file nor one of the collected files
    for (int i=0; i<zipPaths.length; i++) {
      String zipBaseName = FileUtil.getBaseName(zipPaths[i]);
      boolean isFinal = FileUtil.hasExtension(zipBaseName, ".3dj");
      for (int j= 0; j<filePaths.size() && !isFinal; j++) {
        String finalBaseName = FileUtil.getBaseName((String)filePaths.elementAt(j));
        isFinal = finalBaseName.equalsIgnoreCase(zipBaseName);
      }
      if (!isFinal) {
        FileUtil.delete(zipPaths[i]);
      }
    }

    // Copies the collected files into this archive's root folder.
    for (String path : (Vector<String>) filePaths)
        this.copyFileIn(path, true);

  }

  public void deleteFiles() {
    FileUtil.deleteDirectory(this.getRootDir());
  }

  /**
   * Only records the seven flags; nothing is gathered until collectFiles runs.
   */
  public void setIncludes(boolean audio, boolean props, boolean floorCover, boolean figurines, boolean fabric, boolean surface, boolean ground) {
      this.setBoolean("Include", "audio", audio);
      this.setBoolean("Include", "props", props);
      this.setBoolean("Include", "floorCover", floorCover);
      this.setBoolean("Include", "figurines", figurines);
      this.setBoolean("Include", "fabric", fabric);
      this.setBoolean("Include", "surface", surface);
      this.setBoolean("Include", "ground", ground);
  }

  /**
   * Each of these checks counts an absent flag as true, so an index lacking a flag still gathers
   * that kind of file.
   */
  public boolean includesAudio() {
    return this.getBoolean("Include", "audio", true);
  }
  public boolean includesProps() {
    return this.getBoolean("Include", "props", true);
  }
  public boolean includesFloorCover() {
    return this.getBoolean("Include", "floorCover", true);
  }
  public boolean includesSurface() {
    return this.getBoolean("Include", "surface", true);
  }
  public boolean includesGround() {
    return this.getBoolean("Include", "ground", true);
  }
  public boolean includesFigurines() {
    return this.getBoolean("Include", "figurines", true);
  }
  public boolean includesFabric() {
    return this.getBoolean("Include", "fabric", true);
  }


    /**
     * These read back the base names collectFiles stored, which are also the file names inside the
     * folder.
     */
    public String[] getAudioFiles() {
      return this.getStringArray("Files", "audio");
    }
    public String[] getPropFiles() {
      return this.getStringArray("Files", "props");
    }
    public String[] getFloorCoverFiles() {
      return this.getStringArray("Files", "floorCover");
    }
    public String[] getSurfaceFiles() {
      return this.getStringArray("Files", "surface");
    }
    public String[] getGroundFiles() {
      return this.getStringArray("Files", "ground");
    }
    public String[] getFabricFiles() {
      return this.getStringArray("Files", "fabric");
    }


}
