/*
 * Loads every shortcut set named in the preferences' file list and keeps the set named "Default"
 * as the current one. addSet makes a newly added default set current, and removeSet deletes the
 * set's file and then searches for a default again.
 */
package py3d.shortcuts;

import app.license.FileUtil;

import java.io.IOException;
import java.util.Vector;

import javax.swing.JMenuBar;

import py3d.app.Application;

public class ShortcutSets extends Vector {

  private ShortcutSet current = null;
  private Application app;

  public ShortcutSets(Application app, JMenuBar menuBar){
    this.app = app;
    // The file-name list comes from getAudioSyncStyle and is split by FileUtil.splitList; each
    // name is resolved to a full path through getShortcutPath.
    loadSets(app.getPreferences().getAudioSyncStyle(), menuBar);
  }

  private void loadSets(String fileNames, JMenuBar menuBar) {
    String[] fileList = FileUtil.splitList(fileNames);
    for (int i = 0; i < fileList.length; i++) {
      addSet(new ShortcutSet(app, app.getPreferences().getShortcutPath(fileList[i]), menuBar));
    }
  }

  /**
   * If several sets are named Default, the last one in the list becomes current; if none is,
   * current is null.
   */
  private void updateCurrent(){
    current = null;
    for (int i = 0; i < size(); i++) {
      if (getSet(i).isDefault()) {
        current = getSet(i);
      }
    }
  }

  public ShortcutSet getSet(int index) {
    return (ShortcutSet) elementAt(index);
  }

  public ShortcutSet findSet(String setName) {
    for (int i = 0; i < size(); i++) {
      if (getSet(i).getName().equalsIgnoreCase(setName)) {
        return getSet(i);
      }
    }
    return null;
  }

  public ShortcutSet getCurrent() {
    return current;
  }

  /**
   * Saving stops at the first IOException, so later sets stay unsaved.
   */
  public void saveAll() throws IOException {
    for (int i = 0; i < size(); i++) {
      getSet(i).save(app);
    }
  }

  /**
   * Adding a default set replaces the current one; other sets leave current unchanged.
   */
  public ShortcutSet addSet(ShortcutSet set) {
    addElement(set);
    if (set.isDefault()) {
      current = set;
    }
    return set;
  }

  /**
   * The file is deleted even if the set was not in this list, and current is recomputed
   * afterwards, so removing the current set leaves current null unless another set is named
   * Default.
   */
  public void removeSet(ShortcutSet set) {
    removeElement(set);
    set.deleteFile();
    updateCurrent();
  }
}
