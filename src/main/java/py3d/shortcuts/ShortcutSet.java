/*
 * One named set of shortcuts whose entries are built from the menu bar and then filled from an ini
 * file. The constructor must first build the list, one Shortcut for each leaf menu item, because
 * loadShortcuts matches file keys against it by name. Loading renames the stored key "Edit:Paste"
 * to "Edit:Paste Performers" before matching, and saving renames it back before rewriting the
 * section.
 */
package py3d.shortcuts;

import app.license.FileUtil;
import app.license.IniFile;

import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import py3d.app.Application;

public class ShortcutSet {

  private Application    app;
  /**
   * Null for sets made by copyAs until their first save gives them a path.
   */
  private String         fileName = null;
  private String         name;
  private ShortcutList   shortcuts;

  public ShortcutSet() {
  }

  public ShortcutSet(Application app, String fileName, JMenuBar menuBar) {
    this.app = app;
    this.fileName = fileName;
    name = FileUtil.displayName(FileUtil.baseName(fileName));
    buildFromMenuBar(menuBar);
    loadShortcuts();
  }

  public String toString() {
    return name;
  }

  /**
   * Moves a value stored under "Edit:Paste" to "Edit:Paste Performers" so it matches the current
   * menu id; it does nothing when no such entry exists.
   */
  private void migratePasteKey(IniFile ini) {
    String val = ini.getRaw("Shortcuts", "Edit:Paste", null);
    if (val == null) {
      return; // no key is defined
    }
    ini.putRaw("Shortcuts", "Edit:Paste Performers", val);
    ini.removeKey("Shortcuts", "Edit:Paste");
  }

  private void revertPasteKey(IniFile ini) {
    String val = ini.getRaw("Shortcuts", "Edit:Paste Performers", null);
    if (val == null) {
      return; // no key is defined
    }
    ini.putRaw("Shortcuts", "Edit:Paste", val);
    ini.removeKey("Shortcuts", "Edit:Paste Performers");
  }

  /**
   * File keys with no matching menu item are ignored; matched entries are parsed through
   * assignKey, and an unparsable value leaves that shortcut without a stroke.
   */
  private void loadShortcuts() {
    IniFile ini = new IniFile(fileName);
    migratePasteKey(ini);
    String[] keyNames = ini.keysOf("Shortcuts");
    for (int i = 0; i < keyNames.length; i++) {
      Shortcut hotkey = shortcuts.findByName(keyNames[i]);
      if (hotkey != null) {
        hotkey.assignKey(ini.getRaw("Shortcuts", keyNames[i], "no shortcut"));
      }
    }
  }

  /**
   * Builds ids as prefix, menu text, colon and item text: the item "Front" in submenu "Arrange"
   * under "Edit" becomes "Edit>Arrange:Front", and "Copy" directly under "Edit" becomes
   * "Edit:Copy". Null entries, such as separators, are skipped.
   */
  private void collectMenuItems(String parentMenu, JMenu menu) {
    if (menu == null) {
      return;
    }
    String currentMenuName;
    for (int i = 0; i < menu.getItemCount(); i++) {
      JMenuItem item = menu.getItem(i);

      if (item != null) {
        if (JMenu.class.isInstance(item)) {
          collectMenuItems(menu.getText() + ">", (JMenu) item);
        } else {
          currentMenuName = menu.getText();
          String nameText = item.getText();
          String itemName = Shortcut.normalizeName(nameText);
          String idString = parentMenu + currentMenuName + ":" + itemName;
          shortcuts.addElement(new Shortcut(app.getAssetIndex(), item, idString));
        }
      }
    }
  }

  private void buildFromMenuBar(JMenuBar menuBar) {
    shortcuts = new ShortcutList();
    for (int i = 0; i < menuBar.getMenuCount(); i++) {
      collectMenuItems("", menuBar.getMenu(i));
    }
  }

  /**
   * The copy has no application and no file name, so its first save derives the path from
   * copyName; its shortcut list is copied, so edits do not touch this set.
   */
  public ShortcutSet copyAs(String copyName) {
    ShortcutSet copy = new ShortcutSet();
    copy.name = copyName;
    copy.shortcuts = shortcuts.copy();
    return copy;
  }

  public Shortcut getShortcut(int index) {
    return shortcuts.getShortcut(index);
  }

  /**
   * A set counts as the default when its name is "Default", ignoring case.
   */
  public boolean isDefault() {
    return name.equalsIgnoreCase("Default");
  }

  public String getName() {
    return name;
  }

  public ShortcutList getShortcuts() {
    return shortcuts;
  }

  /**
   * Unsaved copies have no file, so nothing is deleted for them.
   */
  public void deleteFile() {
    if (fileName != null) {
      FileUtil.deleteFile(fileName);
    }
  }

  /**
   * Writes the shortcuts out: the section is rebuilt from the list, then the file refreshed.
   */
  public void save(Application app) throws IOException {
    // The first save of a copied set builds its path from the name, for example "Mine" becomes
    // "Mine.txt" under the shortcut folder; later saves reuse that path.
    if (fileName == null) {
      fileName = app.getPreferences().getShortcutPath(name + ".txt");
    }
    IniFile shortcutsFile= new IniFile(fileName);
    revertPasteKey(shortcutsFile);
    shortcuts.saveAll(shortcutsFile);
    shortcutsFile.refreshIfModified();
  }

  public void applyAll() {
    shortcuts.resetAll();
  }
}
