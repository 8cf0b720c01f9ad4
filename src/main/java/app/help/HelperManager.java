/*
 * Loads help texts from the "HelperResource" bundle, in the language named by the network
 * handler's "Language" setting or the system default when that is "default", and opens
 * HelperDialogs for given keys. A list of open dialogs stops the same label from opening twice;
 * each dialog removes itself when hidden. Whether a prompt appears is decided by the settings'
 * shouldShowPrompt, which a dialog's "don't show again" box switches off.
 */
package app.help;

import py3d.app.Application;
import py3d.app.Preferences;
import app.license.IniFile;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class HelperManager
{
  private Application app;
  private Preferences settings;
  private IniFile resourceCache = null;
  /**
   * HelperDialogs currently shown; added before showing and removed by the dialog itself in
   * setVisible(false).
   */
  private Vector openDialogs = new Vector();
  private String bundleName = "HelperResource";
  private ResourceBundle bundle;

  public HelperManager(Application app)
  {
    this.app = app;
    settings = app.getNetworkHandler();
    String language = app.getNetworkHandler().getDisplayString("Language", "default");
    if (language.equalsIgnoreCase("default"))
    {
      bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault());
    }
    else
    {
      bundle = ResourceBundle.getBundle(bundleName, new Locale(language));
    }
  }

  /**
   * Bundle strings come back as ISO-8859-1 characters, so re-reading their bytes as UTF-8 recovers
   * UTF-8 text stored in the resource files.
   */
  private String lookupString(String key)
  {
    if (bundle == null) return "Missing file: " + bundleName;
    try
    {
      String data = bundle.getString(key);
      try
      {
        return new String(data.getBytes("ISO-8859-1"), "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
        return bundle.getString(key); // return the simplest possible
      }
    }
    catch (MissingResourceException mre)
    {
      System.out.println("Missing String - " + key);
      // A missing key yields "!key!". That text has no ">>", so a dialog built from it shows it as
      // the body with no title.
      return "!" + key + "!";
    }
  }

  /**
   * Copies the bundle's keys, including any from parent bundles, into an array; the order is
   * whatever the bundle enumerates.
   */
  private String[] getKeys()
  {
    Enumeration enumeration  = bundle.getKeys();
    Vector keys = new Vector();
    while (enumeration .hasMoreElements())
    {
      keys.add(enumeration .nextElement());
    }
    String[] result = new String[keys.size()];
    keys.copyInto(result);
    return result;
  }

  private boolean isOpen(String source)
  {
    for (int i = 0; i < openDialogs.size(); i++)
    {
      HelperDialog dialog = (HelperDialog) openDialogs.elementAt(i);
      // Matches are case-insensitive through HelperDialog.matchesLabel.
      if (dialog.matchesLabel(source)) return true;
    }
    return false;
  }

  void removeDialog(HelperDialog dialog)
  {
    // called by dialogs when they close, not for external use
    openDialogs.remove(dialog);
  }

  // External interface

  public String lookupText(String key)
  {
    // A '|' in the resource text becomes a line break, so "A|B" shows as two lines.
    String lookup = lookupString(key);
    return lookup == null ? null : lookup.replace('|', '\n');
  }

  public String[] keys()
  {
    return getKeys();
  }

  public boolean isHelpEnabled(String key)
  {
    return bundle == null ? false : settings.shouldShowPrompt(key);
  }

  public void showHelp(String key)
  {
    showHelpContentWithCloseButton(key, lookupText(key), true);
  }

  public void showHelpWithCloseButton(String key, boolean showCloseButton)
  {
    showHelpContentWithCloseButton(key, lookupText(key), showCloseButton);
  }

  public void showHelpContent(String key, String message)
  {
    showHelpContentWithCloseButton(key, message, true);
  }

  public void showHelpContentWithCloseButton(String key, String message, boolean showCloseButton)
  {
    if (message == null)
    {
      System.out.println("Helper Error: Unable to find helper content for label \"" + key + "\""); 
      return; 
    }
    // Checks run in order: a null message is logged, a switched-off prompt is skipped, and an
    // already-open label is skipped. The dialog is registered before setVisible(true), which
    // blocks while it is shown.
    if (!isHelpEnabled(key)) return;
    if (isOpen(key)) return;
    HelperDialog dialog = new HelperDialog(app, key, message);
    dialog.setCloseButtonVisible(showCloseButton);
    openDialogs.add(dialog);
    dialog.setVisible(true);       // modal
  }

  public void showHelpWithoutDontShow(String key)
  {
    showHelpContentWithoutDontShow(key, lookupText(key));
  }

  public void showHelpContentWithoutDontShow(String key, String message)
  {
    // Both operands are always evaluated; either being null logs the key and stops.
    if ((key == null) | (message == null))
    {
      System.out.println("Helper Error: Unable to find helper content for label \"" + key + "\"");
      return;
    }
    // Unlike the other show method, this does not check isHelpEnabled, so the text is shown even
    // if its prompt was switched off, and the checkbox is hidden.
    if (isOpen(key)) return;
    HelperDialog dialog = new HelperDialog(app, key, message);
    dialog.setDontShowVisible(false);
    openDialogs.add(dialog);
    dialog.setVisible(true);       // modal
  }
}
