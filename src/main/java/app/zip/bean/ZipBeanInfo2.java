/*
 * Describes a bean class to visual builder tools: icons for the four standard sizes and a fixed
 * set of property descriptors. The described class is not referenced statically; it is loaded by
 * name when the first instance is created and cached in a static field. The About editor class is
 * loaded and cached the same way on the first call to getPropertyDescriptors. Each descriptor
 * binds a property name to accessor method names that are looked up on that class, so an accessor
 * that cannot be found surfaces as an IntrospectionException when descriptors are requested.
 */
package app.zip.bean;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ZipBeanInfo2 extends SimpleBeanInfo {
    /**
     * Mono requests get the same color images as the matching size; any other iconType yields
     * null, meaning no icon.
     */
    public Image getIcon(int iconType) {
        switch (iconType) {
            case BeanInfo.ICON_COLOR_16x16 :
                return loadImage("img/gif16c/tar.gif");
            case BeanInfo.ICON_COLOR_32x32 :
                return loadImage("img/gif32c/tar.gif");
            case BeanInfo.ICON_MONO_16x16 :
                return loadImage("img/gif16c/tar.gif");
            case BeanInfo.ICON_MONO_32x32 :
                return loadImage("img/gif32c/tar.gif");
            default :
                return null;
        }
    }

    /**
     * Builds new descriptor objects on every call: fifteen properties in all, with About created
     * first but placed last in the returned array.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // create a descriptor for the About property.
            PropertyDescriptor pdAbout = new PropertyDescriptor(
                    "About", beanClass,
                    "getAbout",
                    "setAbout");
            // The editor class is loaded lazily. A missing class raises NoClassDefFoundError from
            // loadClass, which is an Error and so escapes the IntrospectionException handler
            // below.
            if (aboutEditorClass == null) {
                aboutEditorClass = loadClass("ipworkszip.AboutPropertyEditor");
            }
            pdAbout.setPropertyEditorClass(aboutEditorClass);

            // create descriptor for the ArchiveFile property.
            PropertyDescriptor pdArchiveFile = new PropertyDescriptor(
                    "archiveFile", beanClass,
                    "getArchiveFile",
                    "setArchiveFile");

            // Short descriptions are the brief help text a builder tool may show for a property.
            pdArchiveFile.setShortDescription(
                    "The name of the zip, gzip, tar, or jar archive.");

            // create descriptor for the ExcludedFiles property.
            PropertyDescriptor pdExcludedFiles = new PropertyDescriptor(
                    "excludedFiles", beanClass,
                    "getExcludedFiles",
                    "setExcludedFiles");

            pdExcludedFiles.setShortDescription(
                    "A list of files to exclude.");

            // create descriptor for the ExtractToPath property.
            PropertyDescriptor pdExtractToPath = new PropertyDescriptor(
                    "extractToPath", beanClass,
                    "getExtractToPath",
                    "setExtractToPath");

            pdExtractToPath.setShortDescription(
                    "A base path to decompress to.");

            // create descriptor for the FileCompressedName property.
            IndexedPropertyDescriptor pdFileCompressedName = new IndexedPropertyDescriptor(
                    "fileCompressedName", beanClass,
                    null,
                    null,
                    "getFileCompressedName",
                    "setFileCompressedName");

            // The descriptor above passes null for the whole-array getter and setter, so this is
            // an index-only property: tools reach one entry at a time through the int-indexed
            // accessors.
            pdFileCompressedName.setShortDescription(
                    "Array of filenames, as stored inside of the archive.");
            
            // Hidden features are meant for tool use, not ordinary property sheets. All seven
            // per-entry properties and the count are hidden, while the settings stay visible.
            pdFileCompressedName.setHidden(true);

            // create descriptor for the FileCompressedSize property.
            IndexedPropertyDescriptor pdFileCompressedSize = new IndexedPropertyDescriptor(
                    "fileCompressedSize", beanClass,
                    null,
                    null,
                    "getFileCompressedSize",
                    null);

            // A null indexed write method makes this property read-only per entry; the compressed
            // date and the decompressed size are read-only the same way.
            pdFileCompressedSize.setShortDescription(
                    "The compressed size of the entry.");
            
            pdFileCompressedSize.setHidden(true);

            // create descriptor for the FileCompressedDate property.
            IndexedPropertyDescriptor pdFileCompressedDate = new IndexedPropertyDescriptor(
                    "fileCompressedDate", beanClass,
                    null,
                    null,
                    "getFileCompressedDate",
                    null);

            pdFileCompressedDate.setShortDescription(
                    "The date and time of the entry, as stored within the archive.");
            
            pdFileCompressedDate.setHidden(true);

            // create descriptor for the FileDecompressedName property.
            IndexedPropertyDescriptor pdFileDecompressedName = new IndexedPropertyDescriptor(
                    "fileDecompressedName", beanClass,
                    null,
                    null,
                    "getFileDecompressedName",
                    "setFileDecompressedName");

            pdFileDecompressedName.setShortDescription(
                    "Array of filenames, as stored outside of the archive.");
            
            pdFileDecompressedName.setHidden(true);

            // create descriptor for the FileDecompressedSize property.
            IndexedPropertyDescriptor pdFileDecompressedSize = new IndexedPropertyDescriptor(
                    "fileDecompressedSize", beanClass,
                    null,
                    null,
                    "getFileDecompressedSize",
                    null);

            pdFileDecompressedSize.setShortDescription(
                    "The decompressed size of the file.");
            
            pdFileDecompressedSize.setHidden(true);

            // create descriptor for the FileCount property.
            PropertyDescriptor pdFileCount = new PropertyDescriptor(
                    "fileCount", beanClass,
                    "getFileCount",
                    "setFileCount");

            pdFileCount.setShortDescription(
                    "The number of entries in the archive.");
            
            // The count has both a getter and a setter but is still hidden from property sheets.
            pdFileCount.setHidden(true);

            // create descriptor for the OverwriteFiles property.
            PropertyDescriptor pdOverwriteFiles = new PropertyDescriptor(
                    "overwriteFiles", beanClass,
                    "isOverwriteFiles",
                    "setOverwriteFiles");

            pdOverwriteFiles.setShortDescription(
                    "Whether or not to overwrite files.");

            // create descriptor for the RecurseSubdirectories property.
            PropertyDescriptor pdRecurseSubdirectories = new PropertyDescriptor(
                    "recurseSubdirectories", beanClass,
                    "isRecurseSubdirectories",
                    "setRecurseSubdirectories");

            pdRecurseSubdirectories.setShortDescription(
                    "Whether or not to recurse into subdirectories.");

            // create descriptor for the EnableStreaming property.
            PropertyDescriptor pdEnableStreaming = new PropertyDescriptor(
                    "enableStreaming", beanClass,
                    "isEnableStreaming",
                    "setEnableStreaming");

            pdEnableStreaming.setShortDescription(
                    "Whether or not to enable streaming.");

            // create descriptor for the FilePermissions property.
            IndexedPropertyDescriptor pdFilePermissions = new IndexedPropertyDescriptor(
                    "filePermissions", beanClass,
                    null,
                    null,
                    "getFilePermissions",
                    "setFilePermissions");

            pdFilePermissions.setShortDescription(
                    "The file permissions, as stored within the archive.");
            
            // Unlike the sizes and the date, permissions are writable by index.
            pdFilePermissions.setHidden(true);

            // create descriptor for the UseGzipCompression property.
            PropertyDescriptor pdUseGzipCompression = new PropertyDescriptor(
                    "useGzipCompression", beanClass,
                    "isUseGzipCompression",
                    "setUseGzipCompression");

            pdUseGzipCompression.setShortDescription(
                    "Whether or not to use gzip compression.");

            // return descriptors for properties
            PropertyDescriptor aProperties[] = {
                    pdArchiveFile,
                    pdExcludedFiles,
                    pdExtractToPath,
                    pdFileCompressedName,
                    pdFileCompressedSize,
                    pdFileCompressedDate,
                    pdFileDecompressedName,
                    pdFileDecompressedSize,
                    pdFileCount,
                    pdOverwriteFiles,
                    pdRecurseSubdirectories,
                    pdEnableStreaming,
                    pdFilePermissions,
                    pdUseGzipCompression,
                    pdAbout};

            return aProperties;
        }
        catch (IntrospectionException e) {
            // On failure the trace is printed and null is returned; under the BeanInfo contract,
            // null tells the Introspector to fall back to its own reflection on the class.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Editor class shared by all instances; null until first requested.
     */
    public static Class aboutEditorClass;
    /**
     * Each instance copies the shared class into its own field and loads it by name only while the
     * static cache is still null, so later instances reuse the cached Class. Referring to tarClass
     * here is legal although it is declared below, because static fields are set up before any
     * instance initializer runs.
     */
    public Class beanClass = tarClass == null ? (tarClass = loadClass("ipworkszip.Tar")) : tarClass; 
    /**
     * Static cache for the described class; null until the first instance is created.
     */
    public static Class tarClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping only its
     * message, so field initializers can call it without a try block; the error is unchecked and
     * is not caught by getPropertyDescriptors.
     */
    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
