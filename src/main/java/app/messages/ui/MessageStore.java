/*
 * Filters the message sections of an INI file against properties of the running installation and
 * exposes the accepted ones by position. load keeps the INI, copies the relevant settings into
 * fields, then scans sections message001 upward to the Total Messages count, keeping each key that
 * accepts passes. Positions in visibleKeys are the indices the dialog's list uses. Subject, ID,
 * URL and reminder days are read from the INI on each call. removeAt only drops a key from the
 * in-memory list.
 */
package app.messages.ui;

import app.browser.config.FtpSettings;
import app.license.IniFile;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Vector;

public class MessageStore {
  private boolean loaded = false;
  private IniFile ini;
  /**
   * Section names of accepted messages, in ascending message number.
   */
  private Vector visibleKeys = new Vector();
  private String productCode = "";
  private String installedPlugins[];
  /**
   * Compared as strings in accepts, so the order is lexicographic: "01.10.00" sorts after
   * "01.02.00", but "1.10" would sort before "01.2".
   */
  private String appVersion = "00.00.00";
  private int betaBuild = 0;
  private Timestamp cutoffDate = new Timestamp(0);
  private boolean expiredFlag = false;
  private boolean expiresToday = false;
  private int encryptorId = 0;
  /**
   * Eight characters, matched position by position against a message's Restrictions mask.
   * securityFlags works the same way with Security.
   */
  private String restrictionFlags = "00000000";
  private String securityFlags = "00000000";
  private String excludedIds[];

  private String subjectAt(int index) {
    String subject;
    String key;
    key = (String) visibleKeys.elementAt(index);
    subject = ini.getRaw(key, "Subject", "no subject");
    return subject;
  }

  // Builds the section name of a message, e.g. "message001".
  private String messageKey(int index) {
    String key;
    String base;
    base = new Integer(index).toString();
    // Pads to at least three digits: 7 becomes "007", 42 becomes "042", 1234 stays "1234".
    for (int s = base.length(); s < 3; s++) {
      base = "0" + base;
    }
    key = "message" + base;
    return key;
  }

  private void loadVisible() {
    int max;
    String key;
    // Messages are numbered from 1, so a count of 3 checks message001 to message003. A missing
    // count gives an empty list. Clearing first makes a reload replace the old keys.
    max = ini.getInt("Options", "Total Messages", 0);
    visibleKeys.removeAllElements();
    for (int x = 0; x < max; x++) {
      key = messageKey(x + 1);
      if (accepts(key)) {
        visibleKeys.add(key);
      }
    }
  }

  private boolean isBefore(Timestamp date) {
    // True when the cutoff lies earlier than the given date.
    return cutoffDate.before(date);
  }

  private boolean isExcluded(String messageId) {
    // Matching ignores case.
    for (int x = 0; x < excludedIds.length; x++) {
      if (excludedIds[x].compareToIgnoreCase(messageId) == 0) {
        return true;
      }
    }
    return false;
  }

  private boolean hasPlugin(String id) {
    if (id == null)
      return false;
    for (int x = 0; x < installedPlugins.length; x++) {
      if (installedPlugins[x].compareToIgnoreCase(id) == 0) {
        return true;
      }
    }
    return false;
  }

  // containsFlag true: every listed plugin must be installed.
  // containsFlag false: none of the listed plugins may be installed.
  private boolean matchesPluginList(String list, boolean containsFlag) {
    int s = 0;
    int e;
    boolean quit = false;
    String id;
    // Walks comma-separated items, trimming each, e.g. "a, b" yields "a" then "b". When no comma
    // remains, the rest of the string is the last item and the loop ends.
    while (!quit) {
      e = list.indexOf(',', s);
      quit = (e == -1);
      if (quit)
        id = list.substring(s);
      else
        id = list.substring(s, e);
      id = id.trim();
      if (containsFlag) {
        if (!hasPlugin(id)) { // This item doesn't match. Alert fails.
          return false;
        }
      } else {
        // Must not have list.
        if (hasPlugin(id)) { // This item matches. Alert fails.
          return false;
        }
      }
      s = e + 1;
    }
    return true;
  }

  private boolean matchesOs(String list) {
    int s = 0;
    int e;
    boolean quit = false;
    String id;
    int matches = 0;
    // Any single matching item accepts. "any win" and "any mac" test for a substring of the
    // lowercased os.name. Other items must equal the whole os.name ignoring case, so "windows 10"
    // matches "Windows 10" but "windows" does not.
    String os = System.getProperty("os.name").toLowerCase();

    while (!quit) {
      e = list.indexOf(',', s);
      quit = (e == -1);
      if (quit)
        id = list.substring(s);
      else
        id = list.substring(s, e);
      id = id.toLowerCase().trim();

      if (id.compareToIgnoreCase("any win") == 0) {
        if (os.indexOf("win") != -1) {
          matches++;
        }
      } else if (id.compareToIgnoreCase("any mac") == 0) {
        if (os.indexOf("mac") != -1) {
          matches++;
        }
      } else {
        if (os.compareToIgnoreCase(id) == 0) {
          matches++;
        }
      }
      s = e + 1;
    }
    if (matches > 0) {
      return true;
    }
    return false;
  }

  private boolean accepts(String key) {
    String m_prodCode;
    String m_minVersion;
    String m_maxVersion;
    String m_Os;
    String m_restrictions;
    String m_security;
    String m_expires;
    int m_days;
    String m_id;
    String m_hasPlugin;
    String m_notHasPlugin;
    String m_beta;
    int m_betaValue;
    String m_encryptor;
    int m_encryptorValue;

    // Each field that is present acts as one filter, and an absent field, read as the empty
    // default, skips its check. The first failing check rejects the message, and the ID exclusion
    // list is checked last.
    m_prodCode = ini.getRaw(key, "ProdCode", "");
    m_minVersion = ini.getRaw(key, "Min Version", "");
    m_maxVersion = ini.getRaw(key, "Max Version", "");
    m_Os = ini.getRaw(key, "OS", "");
    m_restrictions = ini.getRaw(key, "Restrictions", "");
    m_security = ini.getRaw(key, "Security", "");
    m_expires = ini.getRaw(key, "Expiration", "");
    m_days = ini.getInt(key, "Expiration", 0);
    m_id = ini.getRaw(key, "ID", "");
    m_hasPlugin = ini.getRaw(key, "Has Plugin", "");
    m_notHasPlugin = ini.getRaw(key, "Has Not Plugin", "");
    m_beta = ini.getRaw(key, "Beta Build", "").toLowerCase();
    m_betaValue = ini.getInt(key, "Beta Build", 0);
    m_encryptor = ini.getRaw(key, "Encryptor", "");
    m_encryptorValue = ini.getInt(key, "Encryptor", 0);

    if (m_prodCode != "") {
      // The installed product code must appear inside the message's ProdCode, e.g. "AB,CD" accepts
      // "CD".
      if (m_prodCode.indexOf(productCode) == -1) {
        return false;
      }
    }
    // The version range is inclusive: a version equal to Min or Max passes.
    if (m_minVersion != "")
      if (m_minVersion.compareTo(appVersion) > 0)
        return false;
    if (m_maxVersion != "")
      if (m_maxVersion.compareTo(appVersion) < 0)
        return false;

    if (m_Os != "") {
      if (!matchesOs(m_Os)) {
        return false;
      }
    }

    if (m_restrictions != "") {
      // Exactly eight positions are read from both strings. A '0' in the mask requires flag '0', a
      // '1' requires any other flag, and any other mask character leaves that position free, e.g.
      // "1x000000".
      for (int x = 0; x < 8; x++) {
        if (m_restrictions.charAt(x) == '0') {
          if (restrictionFlags.charAt(x) != '0')
            return false;
        }
        if (m_restrictions.charAt(x) == '1') {
          if (restrictionFlags.charAt(x) == '0')
            return false;
        }
      }
    }
    if (m_security != "") {
      for (int x = 0; x < 8; x++) {
        if (m_security.charAt(x) == '0') {
          if (securityFlags.charAt(x) != '0')
            return false;
        }
        if (m_security.charAt(x) == '1') {
          if (securityFlags.charAt(x) == '0')
            return false;
        }
      }
    }

    if (m_hasPlugin != "")
      if (!matchesPluginList(m_hasPlugin, true))
        return false;

    if (m_notHasPlugin != "")
      if (!matchesPluginList(m_notHasPlugin, false))
        return false;

    // Check expiration date...
    if (m_expires != "") {
      // A positive day count passes only when cutoffDate is before now plus that many days, e.g.
      // 30 needs a cutoff earlier than 30 days from now. 0 requires expiresToday. -1 requires
      // expiredFlag false, and -2 requires it true. Other negative values pass.
      long day = (24 * 3600 * 1000);
      Timestamp date = new Timestamp(System.currentTimeMillis() + (m_days * day));
      if (m_days > 0) {
        if (!isBefore(date)) {
          return false;
        }
      }
      if (m_days == 0) {
        if (!expiresToday) {
          return false;
        }
      }
      if (m_days == -1) {
        if (expiredFlag)
          return false;
      }
      if (m_days == -2) {
        if (!expiredFlag)
          return false;
      }
    }

    // Check beta...
    if (m_beta != "") {
      // "yes" needs a nonzero beta build and "no" needs zero. A number n > 0 needs a build from 1
      // to n, e.g. 5 accepts build 3 and rejects 0 or 7.
      if (m_beta.compareToIgnoreCase("yes") == 0) {
        if (betaBuild == 0) {
          return false;
        }
      }
      if (m_beta.compareToIgnoreCase("no") == 0) {
        if (betaBuild != 0) {
          return false;
        }
      }
      if (m_betaValue > 0) {
        if (betaBuild == 0)
          return false;
        if (betaBuild > m_betaValue)
          return false;
      }
    }
    // Check encryptor...
    if (m_encryptor != "") {
      // The Encryptor number must equal the value taken from the settings' install count.
      if (m_encryptorValue != encryptorId)
        return false;
    }

    // Check Id
    if (isExcluded(m_id))
      return false;

    return true;
  }

  private void applySettings(FtpSettings settings) {
    // Copied again on every load, so each load filters against the current settings.
    appVersion = settings.getAppPaddedVersion();
    betaBuild = settings.getBetaBuild();
    productCode = settings.getSerialNumberPrefix();
    cutoffDate = settings.getDemoDate();
    expiredFlag = settings.hasDemoDate();
    expiresToday = settings.isDemoExpired();
    restrictionFlags = settings.getRestrictions();
    securityFlags = settings.getSecurity();
    installedPlugins = settings.getPlugIns();
    encryptorId = settings.getInstallCount();

    excludedIds = settings.getPygraphicsMessages();
  }

  public void load(IniFile ini, FtpSettings settings) {
    // loaded becomes true only if every step succeeds. An exception is printed and leaves loaded
    // false, with whatever keys were gathered so far.
    try {
      this.ini = ini;
      applySettings(settings);
      loadVisible();
      loaded = true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // --- Message Methods ---

  public int count() {
    return visibleKeys.size();
  }

  public void removeAt(int index) {
    visibleKeys.remove(index);
  }

  public Vector subjects() {
    // Builds a new Vector in the current order on each call. A missing Subject reads as "no
    // subject".
    Vector subjects = new Vector();
    for (int x = 0; x < count(); x++) {
      subjects.add(subjectAt(x));
    }
    return subjects;
  }

  public String idAt(int index) {
    String key;
    // An out-of-range index, including -1, returns null.
    if ((index < 0) | (index >= count()))
      return null;
    key = (String) visibleKeys.elementAt(index);
    return ini.getRaw(key, "ID", "");
  }

  public URL urlAt(int index) {
    URL localUrl;
    String key;
    if ((index < 0) | (index >= count()))
      return null;
    key = (String) visibleKeys.elementAt(index);
    String url = ini.getRaw(key, "URL", "");
    // An empty or malformed URL entry yields null, which the dialog treats as nothing to show.
    try {
      localUrl = new URL(url);
    } catch (MalformedURLException ex) {
      localUrl = null;
    }
    return localUrl;
  }

  public int reminderDaysAt(int index) {
    String key;
    if ((index < 0) | (index >= count()))
      return 0;
    key = (String) visibleKeys.elementAt(index);
    // Used when the message has no Reminder entry. An out-of-range index returns 0 instead.
    int defaultDays = 20;
    return ini.getInt(key, "Reminder", defaultDays);
  }

  public boolean isLoaded() {
    return loaded;
  }
}
