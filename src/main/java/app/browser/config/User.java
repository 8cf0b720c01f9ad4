/*
 * Holds one account: name, password, home, level, contact data and read and write access lists. It
 * is loaded from an IniFile section keyed by separator plus name and written back by save. The
 * access lists are lowercase strings in which each entry is wrapped in "|", or exactly allToken;
 * normalizeAccess builds that form and matchesRead and matchesWrite test it. The level decides
 * which lists are kept: the setters drop the read list for ADMIN and NONE and the write list for
 * every level but WRITE. For this reason setLevel has to run before setReadAccess and
 * setWriteAccess. accessFor combines the level and the lists into one of the ACCESS_ constants.
 */
package app.browser.config;

import app.license.FileUtil;
import app.license.IniFile;
import app.license.Zipper;

public class User {
  /**
   * save writes key ":bob" for name "bob", and the IniFile constructor drops the first character
   * of the key to get "bob" back.
   */
  public static String separator = ":";

  public static String guestName = StringResources.getString("User.1"); //$NON-NLS-1$
  public static int LEVEL_NONE = 0;
  public static int LEVEL_READ = 1;
  public static int LEVEL_WRITE = 2;
  public static int LEVEL_ADMIN = 3;
  public static int ACCESS_NONE = 0;
  public static int ACCESS_READ = 1;
  public static int ACCESS_FULL = 2;
  public static String everyoneName = StringResources.getString("User.2"); //$NON-NLS-1$
  public static String allToken = StringResources.getString("User.3"); //$NON-NLS-1$
  public static String denyToken = StringResources.getString("User.4"); //$NON-NLS-1$
  private String name = ""; //$NON-NLS-1$
  private String password = ""; //$NON-NLS-1$
  private String home = ""; //$NON-NLS-1$
  private int level = LEVEL_NONE;
  // access lists are "|"-delimited entries, or allToken for everything
  private String readAccess = null;
  /**
   * For a WRITE-level user, null counts as unlimited write: isWriteAll returns true and
   * encodeWrite saves allToken.
   */
  private String writeAccess = null;
  private String email = ""; //$NON-NLS-1$
  private String phone = ""; //$NON-NLS-1$
  private boolean notify = false;

  public User() {
  }

  /**
   * The level is set before the two access setters because they throw away lists that the level
   * does not use.
   */
  public User(IniFile settings, String key) {
    name = key.substring(1, key.length());
    password = settings.getRaw(key, "pwd", ""); //$NON-NLS-1$ //$NON-NLS-2$
    setLevel(settings.getInt(key, "lvl", 0)); //$NON-NLS-1$
    setReadAccess(settings.getRaw(key, "r", "")); //$NON-NLS-1$ //$NON-NLS-2$
    setWriteAccess(settings.getRaw(key, "w", "")); //$NON-NLS-1$ //$NON-NLS-2$
    email = settings.getRaw(key, "eMail", ""); //$NON-NLS-1$ //$NON-NLS-2$
    phone = settings.getRaw(key, "phone", ""); //$NON-NLS-1$ //$NON-NLS-2$
    notify = settings.getBoolean(key, "notify", false); //$NON-NLS-1$
  }

  public User(User other) {
    copyFrom(other);
  }

  /**
   * The null checks keep a missing access list null, since new String on null throws a
   * NullPointerException.
   */
  public void copyFrom(User other) {
    this.name = new String(other.name);
    this.password = new String(other.password);
    home = new String(other.home);
    level = other.level;
    if (other.readAccess == null) {
      readAccess = null;
    } else {
      readAccess = new String(other.readAccess);
    }
    if (other.writeAccess == null) {
      writeAccess = null;
    } else {
      writeAccess = new String(other.writeAccess);
    }
    email = new String(other.email);
    phone = new String(other.phone);
    notify = other.notify;
  }

  /**
   * r and w are written only when the encoders return a list, and notify is saved only together
   * with a non-empty email, so it falls back to false on reload without one.
   */
  public void save(IniFile settings) {
    String key = separator + this.getName();
    String readAccess = encodeRead();
    String writeAccess = encodeWrite();
    if (readAccess != null) {
      settings.putRaw(key, "r", readAccess); //$NON-NLS-1$
    }
    if (writeAccess != null) {
      settings.putRaw(key, "w", writeAccess); //$NON-NLS-1$
    }
    settings.putRaw(key, "pwd", this.getPassword()); //$NON-NLS-1$
    settings.setInt(key, "lvl", this.getLevel()); //$NON-NLS-1$
    if (email.length() > 0) {
      settings.putRaw(key, "eMail", email); //$NON-NLS-1$
      settings.setBoolean(key, "notify", notify); //$NON-NLS-1$
    }
    if (phone.length() > 0) {
      settings.putRaw(key, "phone", phone); //$NON-NLS-1$
    }
  }

  /**
   * READ level with allToken makes accessFor return ACCESS_READ for every URL.
   */
  public static User createEveryone() {
    User everyone = new User();
    everyone.name = everyoneName;
    everyone.level = LEVEL_READ;
    everyone.readAccess = allToken;
    return everyone;
  }

  public static User create(String name, String pwd) {
    User user = new User();
    user.name = name;
    user.password = pwd;
    user.level = LEVEL_READ;
    user.readAccess = allToken;
    return user;
  }

  /**
   * ADMIN level with guestName is exactly what isAnonymous tests for.
   */
  public static User createAnonymous() {
    User anonymous = new User();
    anonymous.name = guestName;
    anonymous.level = LEVEL_ADMIN;
    return anonymous;
  }

  /**
   * A substring test on the wrapped list: with "|docs|pub|", "pub" becomes "|pub|" and matches,
   * while "pu" becomes "|pu|" and does not.
   */
  private boolean matchesRead(String URL) {
    if (this.readAccess == null) {
      return false;
    }
    if (this.readAccess.length() == 0) {
      return false;
    }
    if (this.readAccess.compareTo(User.allToken) == 0) {
      return true;
    }
    if (this.readAccess.indexOf(this.normalizeAccess(URL)) != -1) {
      return true;
    }
    return false;
  }

  private boolean matchesWrite(String URL) {
    if (this.writeAccess == null) {
      return false;
    }
    if (this.writeAccess.length() == 0) {
      return false;
    }
    if (this.writeAccess.compareTo(User.allToken) == 0) {
      return true;
    }
    if (this.writeAccess.indexOf(this.normalizeAccess(URL)) != -1) {
      return true;
    }
    return false;
  }

  /**
   * Null for ADMIN and NONE, so save writes no r key; for READ and WRITE a null list is saved as
   * allToken, which matches isReadAll treating null as everything at those levels.
   */
  private String encodeRead() {
    boolean lowLevel = (level == User.LEVEL_ADMIN) | (level == User.LEVEL_NONE);
    if (lowLevel) { // contains no information
      return null;
    }
    return readAccess == null ? User.allToken : new String(readAccess);
  }

  public void addReadAccess(String URL) {
    // Stored without the suffixes that accessFor cuts, so the entry matches both forms of a name.
    URL = FileUtil.removeSuffix(FileUtil.removeSuffix(URL.trim().toLowerCase(), Zipper.zipExtension), ProjectFile.EXTENSION);
    if (matchesRead(URL)) {
      return;
    }
    if (isReadAll()) { // contains everything
      return; // no need to add, already contained
    }
    // A null list or the empty list "||" is replaced by the single entry.
    if (readAccess == null) {
      readAccess = normalizeAccess(URL);
    } else if (readAccess.equalsIgnoreCase("||")) {
      readAccess = normalizeAccess(URL);
    } else {
      // The old list already ends in "|", so plain concatenation and normalizing work: "|a|" plus
      // "b" gives "|a|b", then "|a|b|".
      String newList = readAccess + URL;
      readAccess = normalizeAccess(newList);
    }
  }

  public void removeReadAccess(String URL) {
    // Stored without the suffixes that accessFor cuts, so the entry matches both forms of a name.
    URL = FileUtil.removeSuffix(FileUtil.removeSuffix(URL.trim().toLowerCase(), Zipper.zipExtension), ProjectFile.EXTENSION);
    if (!matchesRead(URL)) {
      return;
    }
    if (isReadAll()) { // contains everything
      return; // contained everything anyway
    }
    String normalized = normalizeAccess(URL);
    int index = readAccess.indexOf(normalized);
    if (index == -1) {
      return;
    }
    // The cut keeps the removed entry's trailing "|" as the delimiter of its neighbours: removing
    // "b" from "|a|b|c|" joins "|a" and "|c|" into "|a|c|".
    readAccess = readAccess.substring(0, index)
        + readAccess.substring(index + normalized.length() - 1);
    // Removing the only entry leaves "|", which normalizeAccess turns into the empty list "||".
    readAccess = normalizeAccess(readAccess);
  }

  /**
   * Only an exact, case-sensitive allToken is stored as is; anything else is lowercased and
   * wrapped.
   */
  public void setReadAccess(String URL) {
    boolean lowLevel = (level == User.LEVEL_ADMIN) | (level == User.LEVEL_NONE);
    if (lowLevel) {
      readAccess = null;
    } else if (URL.compareTo(User.allToken) == 0) {
      readAccess = User.allToken;
    } else {
      readAccess = new String(normalizeAccess(URL));
    }
  }

  private String encodeWrite() {
    boolean lowLevel = (level == User.LEVEL_ADMIN) | (level == User.LEVEL_NONE)
        | (level == User.LEVEL_READ);
    if (lowLevel) { // contains no information
      return null;
    }
    return writeAccess == null ? User.allToken : new String(writeAccess);
  }

  public void setWriteAccess(String URL) {
    boolean lowLevel = (level == User.LEVEL_ADMIN) | (level == User.LEVEL_READ)
        | (level == User.LEVEL_NONE);
    if (lowLevel) {
      writeAccess = null;
    } else if (URL.compareTo(User.allToken) == 0) {
      writeAccess = User.allToken;
    } else {
      writeAccess = new String(normalizeAccess(URL));
    }
  }

  /**
   * ADMIN can always read everything; READ and WRITE with no list can read everything; NONE never
   * can; otherwise only a list equal to allToken counts.
   */
  public boolean isReadAll() {
    if (this.level == User.LEVEL_ADMIN) {
      return true;
    }
    if (this.level == User.LEVEL_WRITE) {
      if (readAccess == null) { // write is inherited
        return true;
      }
    }
    else if (this.level == User.LEVEL_READ) {
      if (readAccess == null) {
        return true;
      }
    } else if (this.level == User.LEVEL_NONE) {
      return false;
    }
    return (readAccess.compareTo(User.allToken) == 0); // allToken contains
    // everything
  }

  /**
   * READ and NONE can never write everything, whatever the list holds.
   */
  public boolean isWriteAll() {
    if (this.level == User.LEVEL_ADMIN) {
      return true;
    }
    if (this.level == User.LEVEL_WRITE) {
      if (writeAccess == null) {
        return true;
      }
    } else if (this.level == User.LEVEL_READ) {
      return false;
    } else if (this.level == User.LEVEL_NONE) {
      return false;
    }
    if (writeAccess.compareTo(User.allToken) == 0) {
      return true;
    }
    return false;
  }

  /**
   * Case-sensitive, unlike nameEquals, which ignores case.
   */
  public boolean isEveryone() {
    if (this.name.compareTo(User.everyoneName) == 0) {
      return true;
    }
    return false;
  }

  public boolean isAnonymous() {
    if (this.level == User.LEVEL_ADMIN && this.name.compareToIgnoreCase(User.guestName) == 0) {
      return true;
    }
    return false;
  }

  /**
   * Cases: "" gives "||", "Pub" gives "|pub|", and a lone "|" is widened to "||". Lowercasing
   * here, together with lowercased URLs in the callers, makes matching case-insensitive.
   */
  private String normalizeAccess(String URL) {
    URL = URL.toLowerCase();
    if (URL.length() == 0) {
      URL = "||"; //$NON-NLS-1$
    }
    // no url parsing: the entry is only wrapped in | delimiters
    if (!URL.startsWith("|")) { //$NON-NLS-1$
      URL = '|' + URL;
    }
    if (!URL.endsWith("|")) { //$NON-NLS-1$
      URL = URL + '|';
    }
    if (URL.equalsIgnoreCase("|")) { // no lone | are allowed //$NON-NLS-1$
      URL = "||"; //$NON-NLS-1$
    }
    return URL;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getPassword() {
    return password;
  }

  public void setHome(String home) {
    this.home = home;
  }

  public String getHome() {
    return home;
  }

  public void setEmail(String address) {
    email = address;
  }

  public String getEmail() {
    return email;
  }

  public void setPhone(String mobilePhone) {
    phone = mobilePhone;
  }

  public String getPhone() {
    return phone;
  }

  public boolean isNotify() {
    return notify;
  }

  public void setNotify(boolean notify) {
    this.notify = notify;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getLevel() {
    return level;
  }

  /**
   * Any level other than READ, WRITE or ADMIN, NONE included, gets the User.38 text.
   */
  public String describeLevel() {
    if (level == LEVEL_READ) {
      return StringResources.getString("User.35"); //$NON-NLS-1$
    }
    if (level == LEVEL_WRITE) {
      return StringResources.getString("User.36"); //$NON-NLS-1$
    }
    if (level == LEVEL_ADMIN) {
      return StringResources.getString("User.37"); //$NON-NLS-1$
    }
    return StringResources.getString("User.38"); //$NON-NLS-1$
  }

  /**
   * Write is checked before read, so a WRITE user whose URL is in both lists gets ACCESS_FULL.
   * Unlike addReadAccess, the URL is not trimmed here.
   */
  public int accessFor(String URL) {
    URL = FileUtil.removeSuffix(URL.toLowerCase(), Zipper.zipExtension);
    URL = FileUtil.removeSuffix(URL, ProjectFile.EXTENSION);
    if (level == LEVEL_ADMIN) {
      return ACCESS_FULL;
    }
    if (level == LEVEL_WRITE) {
      if (matchesWrite(URL)) {
        return ACCESS_FULL;
      }
      if (matchesRead(URL)) {
        return ACCESS_READ;
      }
      return ACCESS_NONE;
    }
    if (level == LEVEL_READ) {
      if (matchesRead(URL)) {
        return ACCESS_READ;
      }
      return ACCESS_NONE;
    }
    return ACCESS_NONE;
  }

  public boolean hasSameName(User other) {
    if (other == null) {
      return false;
    }
    return nameEquals(other.getName());
  }

  public boolean nameEquals(String name_) {
    if (this.name.compareToIgnoreCase(name_) == 0) {
      return true;
    }
    return false;
  }

  /**
   * Names are compared ignoring case, passwords exactly.
   */
  public boolean matchesUser(User other) {
    if (other == null) {
      return false;
    }
    if (this.hasSameName(other) && this.password.equals(other.getPassword())) {
      return true;
    }
    return false;
  }

  public boolean isAdmin() {
    if (getLevel() == User.LEVEL_ADMIN) {
      return true;
    }
    return false;
  }
}
