/*
 * Holds Shortcut objects in a raw Vector and searches them linearly, returning the first match or
 * null. saveAll rebuilds the ini "Shortcuts" section from the list, and copy gives a list of
 * separate Shortcut copies for editing.
 */
package py3d.shortcuts;

import app.license.IniFile;

import java.util.Vector;

import javax.swing.KeyStroke;

public class ShortcutList extends Vector {

  public void saveAll(IniFile ini) {
    // Clearing the section first stops entries whose shortcut is now empty, and which saveTo
    // therefore skips, from keeping their old values.
    ini.removeSection("Shortcuts");
    for (int i = 0; i < this.size(); i++) {
      getShortcut(i).saveTo(ini);
    }
  }

  public Shortcut getShortcut(int index) {
    // Throws ClassCastException if anything other than a Shortcut was added.
    return (Shortcut) elementAt(index);
  }

  public Shortcut findByName(String key) {
    for (int i = 0; i < this.size(); i++) {
      if (getShortcut(i).matchesName(key)) {
        return getShortcut(i);
      }
    }
    return null;
  }

  public Shortcut findByKeyStroke(KeyStroke keyStroke) {
    for (int i = 0; i < this.size(); i++) {
      if (getShortcut(i).matchesKeyStroke(keyStroke)) {
        return getShortcut(i);
      }
    }
    return null;
  }

  /**
   * Matches shortcut text ignoring case and returns the owning shortcut's key, not its text.
   */
  public String shortcutForText(String shortcutName) {
    for (int i = 0; i < this.size(); i++) {
      Shortcut hotKey = getShortcut(i);
      if (hotKey.matchesText(shortcutName)) {
        return hotKey.getKey();
      }
    }
    return null;
  }

  public ShortcutList copy() {
    ShortcutList list = new ShortcutList();
    for (int i = 0; i < size(); i++) {
      list.addElement(getShortcut(i).copy());
    }
    return list;
  }

  /**
   * Reapplies each shortcut's own stroke as the menu accelerator; a null stroke clears the
   * accelerator.
   */
  public void resetAll() {
    for (int i = 0; i < size(); i++) {
      getShortcut(i).applyCurrentKey();
    }
  }
}
