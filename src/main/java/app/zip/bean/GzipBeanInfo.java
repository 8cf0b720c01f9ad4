/*
 * Describes the gzip bean class to JavaBeans tools. It supplies icons by size and a fixed set of
 * property descriptors, each naming the getter and setter the introspector must find on the class
 * loaded by name. The bean class and the About editor class are loaded on first use and cached in
 * static fields shared by all instances.
 */
package app.zip.bean;

public class GzipBeanInfo extends java.beans.SimpleBeanInfo {
    /**
     * Resolved when this BeanInfo is constructed; loadClass throws NoClassDefFoundError if the
     * class is missing, so construction fails in that case.
     */
    public Class beanClass = (gzipClassCache == null) ? gzipClassCache = loadClass("ipworkszip.Gzip") : gzipClassCache;

    /**
     * Monochrome requests get the same color images; any other icon kind yields null.
     */
    public java.awt.Image getIcon(int i) {
        switch (i) {
            case java.beans.BeanInfo.ICON_COLOR_16x16: {
                return loadImage("img/gif16c/gzip.gif");
            }
            case java.beans.BeanInfo.ICON_COLOR_32x32: {
                return loadImage("img/gif32c/gzip.gif");
            }
            case java.beans.BeanInfo.ICON_MONO_16x16: {
                return loadImage("img/gif16c/gzip.gif");
            }
            case java.beans.BeanInfo.ICON_MONO_32x32: {
                return loadImage("img/gif32c/gzip.gif");
            }
            default:
                return null;
        }
    }

    /**
     * Returns the descriptors in the array order below, or null if introspection fails, for
     * example when a named accessor is missing on the bean class.
     */
    public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
        try {
            java.beans.PropertyDescriptor About = new java.beans.PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
            About.setPropertyEditorClass((aboutEditorClass == null) ? aboutEditorClass = loadClass("ipworkszip.AboutPropertyEditor") : aboutEditorClass);

            java.beans.PropertyDescriptor archiveFile = new java.beans.PropertyDescriptor("archiveFile", beanClass, "getArchiveFile", "setArchiveFile");
            archiveFile.setShortDescription("The name of the zip, gzip, tar, or jar archive.");

            java.beans.PropertyDescriptor compressionLevel = new java.beans.PropertyDescriptor("compressionLevel", beanClass, "getCompressionLevel", "setCompressionLevel");
            compressionLevel.setShortDescription("The compression level to use.");

            java.beans.PropertyDescriptor enableStreaming = new java.beans.PropertyDescriptor("enableStreaming", beanClass, "isEnableStreaming", "setEnableStreaming");
            enableStreaming.setShortDescription("Whether or not to enable streaming.");

            // A null setter makes this property read-only; it is also marked hidden for property
            // sheets.
            java.beans.PropertyDescriptor fileCompressedDate = new java.beans.PropertyDescriptor("fileCompressedDate", beanClass, "getFileCompressedDate", null);
            fileCompressedDate.setShortDescription("The date and time of the compressed file, as stored within the gzip archive.");
            fileCompressedDate.setHidden(true);

            java.beans.PropertyDescriptor fileCompressedName = new java.beans.PropertyDescriptor("fileCompressedName", beanClass, "getFileCompressedName", "setFileCompressedName");
            fileCompressedName.setShortDescription("Filename, as stored inside of the archive.");

            java.beans.PropertyDescriptor fileDecompressedName = new java.beans.PropertyDescriptor("fileDecompressedName", beanClass, "getFileDecompressedName", "setFileDecompressedName");
            fileDecompressedName.setShortDescription("File name to decompress to, or compress from.");

            java.beans.PropertyDescriptor rtn[] = {archiveFile, compressionLevel, enableStreaming, fileCompressedDate, fileCompressedName, fileDecompressedName, About};

            return rtn;
        } catch (java.beans.IntrospectionException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public GzipBeanInfo() {
    }

    public static Class aboutEditorClass;
    public static Class gzipClassCache;

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError so field initializers
     * can call it without a try block.
     */
    public static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
}
