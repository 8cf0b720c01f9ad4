/*
 * Ties one menu item to an optional keyboard shortcut, identified by a normalized menu-path key.
 * The KeyBindings object converts between KeyStroke and text: parseStroke reads a description and
 * describe produces shortcutText, which is stored in the "Shortcuts" ini section and padded into
 * the list display text. applyAccelerator and applyCurrentKey push a stroke onto the menu item.
 */
package py3d.shortcuts;

import app.license.IniFile;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class Shortcut {

  private KeyBindings  keyMap;
  private String       key;
  private JMenuItem    menuItem;
  private String       displayText;
  /**
   * A null keyStroke means the item has no shortcut.
   */
  private KeyStroke    keyStroke    = null;
  private String       shortcutText = "";

  /**
   * Leaves keyMap null, so it is only fit for copy, which fills every field itself.
   */
  public Shortcut() {
  }

  public Shortcut(KeyBindings keyMap, JMenuItem menuItem, String key) {
    this.keyMap = keyMap;
    this.key = normalizeName(key);
    this.menuItem = menuItem;
    updateDisplay();
  }

  /**
   * Writes nothing when shortcutText is empty, so items without a shortcut are left out of the
   * section.
   */
  public void saveTo(IniFile ini) {
    if (shortcutText.length() > 0) {
      ini.putRaw("Shortcuts", key, shortcutText);
    }
  }

  private void updateDisplay() {
    // Pads the key with dots to 50 characters before appending the shortcut text: "File:Open" (9
    // characters) plus one dot gives 10, and the loop adds 40 more. A key of 49 or more characters
    // gets a single dot.
    String padding = key + '.';
    for (int i = padding.length(); i < 50; i++) {
      padding += '.';
    }
    shortcutText = keyMap.describe(keyStroke);
    displayText = padding + shortcutText;
  }

  /**
   * A description that cannot be parsed sets keyStroke to null and still refreshes the display, so
   * the previous shortcut is cleared and the method returns false.
   */
  public boolean assignKey(String description) {
    keyStroke = keyMap.parseStroke(description);
    updateDisplay();
    if (keyStroke != null) {
      return true;
    }
    return false;
  }

  public void setKeyStroke(KeyStroke stroke) {
    keyStroke = stroke;
    updateDisplay();
  }

  public String getShortcutText() {
    return shortcutText;
  }

  public KeyStroke getKeyStroke() {
    return keyStroke;
  }

  public String getKey() {
    return key;
  }

  public boolean matchesName(String otherName) {
    return this.key.equalsIgnoreCase(normalizeName(otherName));
  }

  public boolean matchesKeyStroke(KeyStroke otherStroke) {
    return (keyStroke == null ? false : keyStroke.equals(otherStroke));
  }

  public boolean matchesText(String otherText) {
    return shortcutText.equalsIgnoreCase(otherText.trim());
  }

  /**
   * The copy shares keyMap and menuItem with the original; keyStroke is immutable, so reassigning
   * it on the copy does not change the original.
   */
  public Shortcut copy() {
    Shortcut copy = new Shortcut();
    copy.keyMap = keyMap;
    copy.displayText = this.displayText;
    copy.shortcutText = this.shortcutText;
    copy.key = this.key;
    copy.keyStroke = this.keyStroke;
    copy.menuItem = this.menuItem;
    return copy;
  }

  /**
   * Submenus are skipped because Swing's JMenu does not accept accelerators.
   */
  public void applyAccelerator(KeyStroke key) {
    if (!JMenu.class.isInstance(menuItem)) {
      menuItem.setAccelerator(key);
    }
  }

  public void applyCurrentKey() {
    applyAccelerator(this.keyStroke);
  }

  public String toString() {
    return displayText;
  }

  public void click() {
    menuItem.doClick();
  }

  /**
   * Any name that starts with "Edit:Undo" or "Edit:Redo" becomes exactly that prefix, so for
   * example "Edit:Undo Move" and "Edit:Undo Delete" share one key; other names are only trimmed.
   */
  public static String normalizeName(String keyName) {
    if (keyName == null){
      return null;
    }
    if (keyName.startsWith("Edit:Undo")){
      return "Edit:Undo";
    }
    if (keyName.startsWith("Edit:Redo")){
      return "Edit:Redo";
    }
    return keyName.trim();
  }
}
