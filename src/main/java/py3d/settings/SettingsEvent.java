package py3d.settings;

import java.util.EventObject;

/**
 * Change notice from a SettingsStore. Section, key and value stay null unless a constructor
 * supplies them.
 */
public class SettingsEvent extends EventObject
{

  private String section = null;
  private String key = null;
  private String value = null;

  /**
   * Constructor for the SettingsEvent object
   *
   * @param source the settings store that fired the event
   */
  public SettingsEvent(SettingsStore source)
  {
    super(source);
  }

  /**
   * Constructor for the SettingsEvent object
   *
   * @param source  the settings store that fired the event
   * @param section the changed section
   */
  public SettingsEvent(SettingsStore source, String section)
  {
    super(source);
    this.section = section;
  }

  /**
   * Constructor for the SettingsEvent object
   *
   * @param source  the settings store that fired the event
   * @param section the changed section
   * @param key     the changed key
   * @param value   the new value
   */
  public SettingsEvent(SettingsStore source, String section, String key,
		       String value)
  {
    super(source);
    this.section = section;
    this.key = key;
    this.value = value;
  }

  /**
   * Gets the settings attribute of the SettingsEvent object
   *
   * @return The settings value
   */
  public SettingsStore getSettings()
  {
    // The cast holds because every constructor takes a SettingsStore as the source.
    return (SettingsStore) getSource();
  }

  /**
   * Checks the section, ignoring case.
   *
   * @param s the section name to compare
   * @return true if the section is set and matches
   */
  public boolean matchesSection(String s)
  {
    // An unset section never matches, whatever s is.
    return section == null ? false : section
      .equalsIgnoreCase(s);
  }

  /**
   * Checks the key, ignoring case.
   *
   * @param s the key to compare
   * @return true if the key is set and matches
   */
  public boolean matchesKey(String s)
  {
    // An unset key never matches, whatever s is.
    return key == null ? false : key
      .equalsIgnoreCase(s);
  }

  /**
   * Gets the value attribute of the SettingsEvent object
   *
   * @return The value value
   */
  public String getValue()
  {
    return value;
  }

  /**
   * Returns a string representation of the object. In general, the <code>toString</code> method returns a string that
   * "textually represents" this object. The result should be a concise but informative representation that is easy for
   * a person to read. It is recommended that all subclasses override this method. <p> The <code>toString</code> method
   * for class <code>Object</code> returns a string consisting of the name of the class of which the object is an
   * instance, the at-sign character `<code>@</code>', and the unsigned hexadecimal representation of the hash code of
   * the object. In other words, this method returns a string equal to the value of: <blockquote>
   * <pre>
   * getClass().getName() + '@' + Integer.toHexString(hashCode())
   * </pre></blockquote>
   *
   * @return a string representation of the object.
   */
  @Override
  public String toString()
  {
    // The key is printed under the label "line".
    return "SettingsEvent: section=" + section
      + " line=" + key + " value=" + value;
  }

}
