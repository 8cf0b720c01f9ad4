/*
 * Describes a bean class to Java builder tools through SimpleBeanInfo. The constructor resolves
 * the bean class by name, getIcon picks an image by size, and getPropertyDescriptors lists each
 * property with its accessor names, short description and hidden flag. The bean class and the
 * About editor class are loaded with loadClass and cached in static fields, so later instances
 * reuse them. Each descriptor checks its accessors against the bean class when built, so one
 * renamed accessor makes the whole list fail.
 */
package app.zip.bean;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ZipBeanInfo extends SimpleBeanInfo {
  /**
   * Cache of the resolved bean class shared by all instances, filled by the first construction.
   */
  public static Class zipClass;
  /**
   * Class that every descriptor below is built against; each instance takes it from the static
   * cache.
   */
  public Class beanClass;
  /**
   * Cache of the About editor class, filled the first time getPropertyDescriptors runs.
   */
  public static Class aboutEditorClass;

  public ZipBeanInfo() {
    // Loads by name only while the static cache is null, then reuses it; a missing class surfaces
    // as NoClassDefFoundError from loadClass.
    beanClass = zipClass == null ? (zipClass = loadClass ("ipworkszip.Zip")) : zipClass;
  }
  public Image getIcon(int iconType) {
    // loadImage resolves these relative paths as resources next to this class. Mono requests get
    // the same images as colour ones, and any other icon type yields null, meaning no icon is
    // offered.
    switch (iconType) {
      case BeanInfo.ICON_COLOR_16x16: return loadImage("img/gif16c/zip.gif");
      case BeanInfo.ICON_COLOR_32x32: return loadImage("img/gif32c/zip.gif");
      case BeanInfo.ICON_MONO_16x16: return loadImage("img/gif16c/zip.gif");
      case BeanInfo.ICON_MONO_32x32: return loadImage("img/gif32c/zip.gif");
      default: return null;
    }
  }
  /**
   * Builds a new array of eighteen descriptors on every call; the order of the array is the order
   * the tool receives.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // About is bound to getAbout and setAbout and given a custom editor class, resolved by name
      // and cached like the bean class.
      PropertyDescriptor _About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      _About.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = loadClass("ipworkszip.AboutPropertyEditor")) : aboutEditorClass);

      PropertyDescriptor _archiveFile = new PropertyDescriptor("archiveFile", beanClass,
                                                               "getArchiveFile",
                                                               "setArchiveFile");
      _archiveFile.setShortDescription("The name of the zip, gzip, tar, or jar archive.");
      PropertyDescriptor _excludedFiles = new PropertyDescriptor("excludedFiles", beanClass,
                                                                 "getExcludedFiles",
                                                                 "setExcludedFiles");
      _excludedFiles.setShortDescription("A list of files to exclude.");
      PropertyDescriptor _extractToPath = new PropertyDescriptor("extractToPath", beanClass,
                                                                 "getExtractToPath",
                                                                 "setExtractToPath");
      _extractToPath.setShortDescription("A base path to decompress to.");
      // Indexed form with null whole-array accessors: only the per-index getter and setter are
      // named, so tools see the property only by index.
      IndexedPropertyDescriptor _fileCompressedName = new IndexedPropertyDescriptor("fileCompressedName", beanClass,
                                                                                    null, null,
                                                                                    "getFileCompressedName",
                                                                                    "setFileCompressedName");
      _fileCompressedName.setShortDescription("Array of filenames, as stored inside of the archive.");
      // Hidden keeps the per-entry properties out of ordinary property sheets while code can still
      // call them.
      _fileCompressedName.setHidden(true);
      // A null indexed write method makes this property read-only; the compressed date and
      // decompressed size are built the same way.
      IndexedPropertyDescriptor _fileCompressedSize = new IndexedPropertyDescriptor("fileCompressedSize", beanClass,
                                                                                    null, null,
                                                                                    "getFileCompressedSize",
                                                                                    null);
      _fileCompressedSize.setShortDescription("The compressed size of the entry.");
      _fileCompressedSize.setHidden(true);
      IndexedPropertyDescriptor _fileCompressedDate = new IndexedPropertyDescriptor("fileCompressedDate", beanClass,
                                                                                    null, null,
                                                                                    "getFileCompressedDate",
                                                                                    null);
      _fileCompressedDate.setShortDescription("The date and time of the entry, as stored within the archive.");
      _fileCompressedDate.setHidden(true);
      IndexedPropertyDescriptor _fileDecompressedName = new IndexedPropertyDescriptor("fileDecompressedName", beanClass,
                                                                                      null, null,
                                                                                      "getFileDecompressedName",
                                                                                      "setFileDecompressedName");
      _fileDecompressedName.setShortDescription("Array of filenames, as stored outside of the archive.");
      _fileDecompressedName.setHidden(true);
      IndexedPropertyDescriptor _fileDecompressedSize = new IndexedPropertyDescriptor("fileDecompressedSize", beanClass,
                                                                                      null, null,
                                                                                      "getFileDecompressedSize",
                                                                                      null);
      _fileDecompressedSize.setShortDescription("The decompressed size of the file.");
      _fileDecompressedSize.setHidden(true);
      // fileCount keeps both a getter and a setter but is hidden like the per-entry properties.
      PropertyDescriptor _fileCount = new PropertyDescriptor("fileCount", beanClass,
                                                             "getFileCount",
                                                             "setFileCount");
      _fileCount.setShortDescription("The number of entries in the archive.");
      _fileCount.setHidden(true);
      // Boolean properties name an is-prefixed getter, which the JavaBeans pattern allows for
      // boolean reads.
      PropertyDescriptor _overwriteFiles = new PropertyDescriptor("overwriteFiles", beanClass,
                                                                  "isOverwriteFiles",
                                                                  "setOverwriteFiles");
      _overwriteFiles.setShortDescription("Whether or not to overwrite files.");
      PropertyDescriptor _recurseSubdirectories = new PropertyDescriptor("recurseSubdirectories", beanClass,
                                                                         "isRecurseSubdirectories",
                                                                         "setRecurseSubdirectories");
      _recurseSubdirectories.setShortDescription("Whether or not to recurse into subdirectories.");
      PropertyDescriptor _compressionLevel = new PropertyDescriptor("compressionLevel", beanClass,
                                                                    "getCompressionLevel",
                                                                    "setCompressionLevel");
      _compressionLevel.setShortDescription("The compression level to use.");
      PropertyDescriptor _enableStreaming = new PropertyDescriptor("enableStreaming", beanClass,
                                                                   "isEnableStreaming",
                                                                   "setEnableStreaming");
      _enableStreaming.setShortDescription("Whether or not to enable streaming.");
      IndexedPropertyDescriptor _fileAttributes = new IndexedPropertyDescriptor("fileAttributes", beanClass,
                                                                                null, null,
                                                                                "getFileAttributes",
                                                                                "setFileAttributes");
      _fileAttributes.setShortDescription("The file attributes, as stored within the archive.");
      _fileAttributes.setHidden(true);
      IndexedPropertyDescriptor _fileComment = new IndexedPropertyDescriptor("fileComment", beanClass,
                                                                             null, null,
                                                                             "getFileComment",
                                                                             "setFileComment");
      _fileComment.setShortDescription("The file comment, as stored within the archive.");
      _fileComment.setHidden(true);
      PropertyDescriptor _password = new PropertyDescriptor("password", beanClass,
                                                            "getPassword",
                                                            "setPassword");
      _password.setShortDescription("A password for the zip archive.");
      PropertyDescriptor _zipComment = new PropertyDescriptor("zipComment", beanClass,
                                                              "getZipComment",
                                                              "setZipComment");
      _zipComment.setShortDescription("The comment for the entire zip file.");

      // About is placed last so it follows the archive properties in the list handed to the tool.
      PropertyDescriptor _userPropertyDescriptors[] = {
        _archiveFile, _excludedFiles, _extractToPath, _fileCompressedName, _fileCompressedSize, _fileCompressedDate, _fileDecompressedName, _fileDecompressedSize, _fileCount, _overwriteFiles, _recurseSubdirectories, _compressionLevel, _enableStreaming, _fileAttributes, _fileComment, _password, _zipComment, _About};

      return _userPropertyDescriptors;
    }
    catch (IntrospectionException e) {
      // A missing or mismatched accessor throws IntrospectionException. The trace is printed and
      // null is returned, so the introspector falls back to analysing the bean class by
      // reflection.
      e.printStackTrace();
      return null;
    }
  }
  /**
   * Wraps the checked ClassNotFoundException in NoClassDefFoundError, so the constructor and
   * descriptor code need no throws clause; Class.forName uses this class's loader.
   */
  public static Class loadClass (String name) {
    try {
      return Class.forName (name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError (e.getMessage());
    }
  }
}
