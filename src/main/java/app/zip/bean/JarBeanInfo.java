/*
 * Describes the jar bean class to JavaBeans tools: icons by size, plus descriptors for archive
 * paths, per-entry indexed values, behavior flags, entry count and manifest. Each descriptor names
 * accessors the introspector must find on the class loaded by name. The bean class and the About
 * editor class are loaded on first use and cached in static fields shared by all instances.
 */
package app.zip.bean;

public class JarBeanInfo extends java.beans.SimpleBeanInfo {
    /**
     * Loaded when this BeanInfo is constructed; a missing class surfaces as NoClassDefFoundError
     * from loadClass.
     */
    public Class beanClass = (jarClassCache == null) ? jarClassCache = loadClass("ipworkszip.Jar") : jarClassCache;

    /**
     * Monochrome requests reuse the color images; other kinds return null.
     */
    public java.awt.Image getIcon(int i) {
        switch (i) {
            case java.beans.BeanInfo.ICON_COLOR_16x16: {
                return loadImage("img/gif16c/jar.gif");
            }
            case java.beans.BeanInfo.ICON_COLOR_32x32: {
                return loadImage("img/gif32c/jar.gif");
            }
            case java.beans.BeanInfo.ICON_MONO_16x16: {
                return loadImage("img/gif16c/jar.gif");
            }
            case java.beans.BeanInfo.ICON_MONO_32x32: {
                return loadImage("img/gif32c/jar.gif");
            }
            default:
                return null;
        }
    }

    /**
     * Any IntrospectionException, for example from a misnamed accessor, discards all descriptors
     * built so far and the method returns null.
     */
    public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
        try {
            java.beans.PropertyDescriptor About = new java.beans.PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
            // About gets a custom property editor class, so tools use that editor for it.
            About.setPropertyEditorClass((aboutEditorClass == null) ? aboutEditorClass = loadClass("ipworkszip.AboutPropertyEditor") : aboutEditorClass);

            java.beans.PropertyDescriptor archiveFile = new java.beans.PropertyDescriptor("archiveFile", beanClass, "getArchiveFile", "setArchiveFile");
            archiveFile.setShortDescription("The name of the zip, gzip, tar, or jar archive.");

            java.beans.PropertyDescriptor extractToPath = new java.beans.PropertyDescriptor("extractToPath", beanClass, "getExtractToPath", "setExtractToPath");
            extractToPath.setShortDescription("A base path to decompress to.");

            java.beans.PropertyDescriptor excludedFiles = new java.beans.PropertyDescriptor("excludedFiles", beanClass, "getExcludedFiles", "setExcludedFiles");
            excludedFiles.setShortDescription("A list of files to exclude.");

            // Indexed descriptors pass null for the whole-array getter and setter, so only the
            // per-index methods, which take an int index, are required on the bean class.
            java.beans.IndexedPropertyDescriptor fileCompressedName = new java.beans.IndexedPropertyDescriptor("fileCompressedName", beanClass, null, null, "getFileCompressedName", "setFileCompressedName");
            fileCompressedName.setShortDescription("Array of filenames, as stored inside of the archive.");
            fileCompressedName.setHidden(true);

            // A null indexed setter makes the per-entry size read-only.
            java.beans.IndexedPropertyDescriptor fileCompressedSize = new java.beans.IndexedPropertyDescriptor("fileCompressedSize", beanClass, null, null, "getFileCompressedSize", null);
            fileCompressedSize.setShortDescription("The compressed size of the entry.");
            fileCompressedSize.setHidden(true);

            java.beans.IndexedPropertyDescriptor fileCompressedDate = new java.beans.IndexedPropertyDescriptor("fileCompressedDate", beanClass, null, null, "getFileCompressedDate", null);
            fileCompressedDate.setShortDescription("The date and time of the entry, as stored within the archive.");
            fileCompressedDate.setHidden(true);

            java.beans.IndexedPropertyDescriptor fileDecompressedName = new java.beans.IndexedPropertyDescriptor("fileDecompressedName", beanClass, null, null, "getFileDecompressedName", "setFileDecompressedName");
            fileDecompressedName.setShortDescription("Array of filenames, as stored outside of the archive.");
            fileDecompressedName.setHidden(true);

            java.beans.IndexedPropertyDescriptor fileDecompressedSize = new java.beans.IndexedPropertyDescriptor("fileDecompressedSize", beanClass, null, null, "getFileDecompressedSize", null);
            fileDecompressedSize.setShortDescription("The decompressed size of the file.");
            fileDecompressedSize.setHidden(true);

            // Boolean properties use is-prefixed getters, which the descriptor names explicitly.
            java.beans.PropertyDescriptor overwriteFiles = new java.beans.PropertyDescriptor("overwriteFiles", beanClass, "isOverwriteFiles", "setOverwriteFiles");
            overwriteFiles.setShortDescription("Whether or not to overwrite files.");

            java.beans.PropertyDescriptor recurseSubdirectories = new java.beans.PropertyDescriptor("recurseSubdirectories", beanClass, "isRecurseSubdirectories", "setRecurseSubdirectories");
            recurseSubdirectories.setShortDescription("Whether or not to recurse into subdirectories.");

            java.beans.PropertyDescriptor compressionLevel = new java.beans.PropertyDescriptor("compressionLevel", beanClass, "getCompressionLevel", "setCompressionLevel");
            compressionLevel.setShortDescription("The compression level to use.");

            java.beans.PropertyDescriptor enableStreaming = new java.beans.PropertyDescriptor("enableStreaming", beanClass, "isEnableStreaming", "setEnableStreaming");
            enableStreaming.setShortDescription("Whether or not to enable streaming.");

            // fileCount has a setter as well as a getter, and is hidden like the per-entry
            // properties.
            java.beans.PropertyDescriptor fileCount = new java.beans.PropertyDescriptor("fileCount", beanClass, "getFileCount", "setFileCount");
            fileCount.setShortDescription("The number of entries in the archive.");
            fileCount.setHidden(true);

            java.beans.PropertyDescriptor manifestFile = new java.beans.PropertyDescriptor("manifestFile", beanClass, "getManifestFile", "setManifestFile");
            manifestFile.setShortDescription("The name of the manifest file.");

            // The array order, with About last, is the order in which tools receive the
            // properties.
            java.beans.PropertyDescriptor rtn[] = {archiveFile, extractToPath, excludedFiles, fileCompressedName, fileCompressedSize, fileCompressedDate, fileDecompressedName, fileDecompressedSize, overwriteFiles, recurseSubdirectories, compressionLevel, enableStreaming, fileCount, manifestFile, About};

            return rtn;
        } catch (java.beans.IntrospectionException ex) {
            // Prints the trace and returns null; a null result lets the Introspector derive
            // properties by reflection instead.
            ex.printStackTrace();
            return null;
        }
    }

    public JarBeanInfo() {
    }

    /**
     * Static caches shared by every instance, filled on first use by the conditional expressions
     * above.
     */
    public static Class aboutEditorClass;
    public static Class jarClassCache;

    /**
     * Resolves a class by name with Class.forName and rethrows a missing class as
     * NoClassDefFoundError, an unchecked error usable in field initializers.
     */
    public static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
}
