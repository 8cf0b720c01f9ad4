/*
 * Gives builder tools the icons and property list for a stream bean. The bean class, the About
 * editor and a stream-format editor are resolved by name on first use and cached in static fields.
 * getPropertyDescriptors returns closeBaseStream, compressionLevel and streamFormat followed by
 * About, or null when building any descriptor fails.
 */
package app.zip.bean;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ZipstreamBeanInfo extends SimpleBeanInfo {
  public static Class zipstreamClass;
  public Class beanClass;
  public static Class aboutEditorClass;
  /**
   * Cache for the stream-format editor class, filled on the first descriptor request.
   */
  public static Class formatEditorClass;

  public ZipstreamBeanInfo() {
    // Resolves the bean class only while the static cache is null, then reuses it.
    beanClass = zipstreamClass == null ? (zipstreamClass = loadClass ("ipworkszip.Zipstream")) : zipstreamClass;
  }
  public Image getIcon(int iconType) {
    switch (iconType) {
      case BeanInfo.ICON_COLOR_16x16: return loadImage("img/gif16c/zipstream.gif");
      case BeanInfo.ICON_COLOR_32x32: return loadImage("img/gif32c/zipstream.gif");
      case BeanInfo.ICON_MONO_16x16: return loadImage("img/gif16c/zipstream.gif");
      case BeanInfo.ICON_MONO_32x32: return loadImage("img/gif32c/zipstream.gif");
      default: return null;
    }
  }
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor _About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      _About.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = loadClass("ipworkszip.AboutPropertyEditor")) : aboutEditorClass);

      PropertyDescriptor _closeBaseStream = new PropertyDescriptor("closeBaseStream", beanClass,
                                                                   "isCloseBaseStream",
                                                                   "setCloseBaseStream");
      _closeBaseStream.setShortDescription("Whether or not to close the underlying stream.");
      PropertyDescriptor _compressionLevel = new PropertyDescriptor("compressionLevel", beanClass,
                                                                    "getCompressionLevel",
                                                                    "setCompressionLevel");
      _compressionLevel.setShortDescription("The compression level to use.");
      PropertyDescriptor _streamFormat = new PropertyDescriptor("streamFormat", beanClass,
                                                                "getStreamFormat",
                                                                "setStreamFormat");
      _streamFormat.setShortDescription("The stream format to use.");
      // streamFormat gets its own editor class in place of the default integer editor.
      _streamFormat.setPropertyEditorClass(formatEditorClass == null ? (formatEditorClass = loadClass("ipworkszip.ZipstreamStreamFormatPropertyEditor")) : formatEditorClass);

      PropertyDescriptor _userPropertyDescriptors[] = {
        _closeBaseStream, _compressionLevel, _streamFormat, _About};

      return _userPropertyDescriptors;
    }
    catch (IntrospectionException e) {
      // Returning null makes the introspector fall back to reflecting on the bean class.
      e.printStackTrace();
      return null;
    }
  }
  /**
   * A missing class becomes an unchecked NoClassDefFoundError instead of a checked exception.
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
