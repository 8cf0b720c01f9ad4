package app.browser.config;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class StringResources {

  private StringResources() {
  // used to prevent instantiation
  }

  private static ResourceBundle bundle = null;
  private static final String bundleName = "StringResource-PyFTPLibrary";

  public static String getString(String key)
  {
    try
    {
      String retStr = bundle.getString(key); 
      
      // re-decode the bundle text, read as ISO-8859-1, as UTF-8
      try {
        // Properties bundles are read as ISO-8859-1, so getting those bytes back and decoding them
        // as UTF-8 lets the resource files hold UTF-8 text directly.
        retStr = new String(retStr.getBytes("ISO-8859-1"), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        retStr = bundle.getString(key);
      }
      
      return retStr;
    }
    catch (MissingResourceException e)
    {
      // A missing key shows up on screen as !key! rather than throwing, so the gap is visible in
      // the UI.
      return '!' + key + '!';
    }
  }

  public static void setLocale(String localeString) {
    // Any value other than "default", in any case, replaces the bundle loaded at class load time.
    if(!localeString.equalsIgnoreCase("default")) {
      // otherwise the default locale is already used
      bundle = ResourceBundle.getBundle(bundleName, new Locale(localeString));
    }
  }

  static {
    // static initializer will be run when class is loaded
    bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault());
  }
}
