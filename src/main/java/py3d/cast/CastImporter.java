package py3d.cast;

import app.curve.Drill;

import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.editor.DrawingEditor;

/**
 * Imports the cast of another drill file into this drill: members with the same id take the
 * other file's names, labels and comments, members the drill lacks are added.
 */
public class CastImporter {
  private Drill cast;
  private Application session;

  public CastImporter(WorkspaceView project, Drill cast, Application session, DrawingEditor owner) {
    this.cast = cast;
    this.session = session;
  }

  /** Asks for the drill file to import from; false when cancelled or the file can't be read. */
  public boolean showDialog() {
    // Uses the main frame as owner so the dialog is modal to it.
    FileDialog dialog = new FileDialog(session.getDialogs().getFrame(), StringResources.getText("cast.CastImporter.0"), FileDialog.LOAD);
    dialog.setDirectory(session.getPreferences().getUserDocumentsPath());
    dialog.setVisible(true);
    // getFile() is null when the user cancels.
    if(dialog.getFile() == null) return(false);
    try {
      // File joins directory and name with the platform's separator.
      importFrom(new File(dialog.getDirectory(), dialog.getFile()).getPath());
      return(true);
    } catch(IOException e) {
      JOptionPane.showMessageDialog(session.getDialogs().getFrame(), StringResources.getText("cast.CastImporter.1") + " " + e.getMessage());
      return(false);
    }
  }

  /** Merges the cast of the drill file at path into this drill's cast. */
  void importFrom(String path) throws IOException {
    Drill source = new Drill();
    // Read into a fresh Drill, so this drill is untouched until its cast table is merged.
    source.readDrillFrom(path, Drill.MAJOR_VERSION, false);
    cast.getCastTable().mergeFrom(source.getCastTable());
  }
}
