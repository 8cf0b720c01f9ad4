/*
 * Pastes a visuals preset chosen in the panel onto the selected performers of each frame in a
 * range. start shows the panel, loaded from the clipboard PresetList, and takes an undo snapshot.
 * Selecting the tool applies the paste, and deselecting discards the snapshot. commit pastes once
 * more, saves the snapshot as one undo step and finishes. cancel, a view change or the Cancel
 * command discard the snapshot.
 */
package py3d.tools;

import app.curve.Performer;
import app.curve.PerformerVisuals;
import app.curve.SortedItemList;
import java.awt.Cursor;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.ToolButton;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.toolpanels.PasteVisualsPanel;
import py3d.visuals.PresetList;
import py3d.visuals.Preset;

public class PasteVisualsTool extends ToolButton
{
  private PasteVisualsPanel pasteOptions;
  private PresetList clipboard;

  public PasteVisualsTool( WorkspaceView view, DrawingEditor drawingEditor, Application prefs )
  {
    super( "PasteVisualsTool", 1, view, drawingEditor, prefs );
    // Starts hidden and with logging turned off.
    setVisible( false );
    setLogging( false );
    clipboard = new PresetList(prefs);
  }

  @Override
  public void init( WorkspaceView view, DrawingEditor drawingEditor, Application prefs )
  {
    super.init( view, drawingEditor, prefs );
  }

  /**
   * Apply the current selection to the playing area.
   *
   * @return false if there is nothing to paste
   */
  public boolean applyPaste()
  {
    Preset copy = pasteOptions.copySelectedRow();
    if( copy == null )
      return false;

    // Iterate the frames in range
    int finish = Math.max(currentPosition,startPosition);
    int start = Math.min(Math.min(currentPosition,startPosition)+1,finish);
    boolean working = true;
    for( int frame = start, passes = 0; frame<=finish && working; frame++, passes++ )
    {
      document.selectedShapes.setToolId(frame);
      SortedItemList performers = document.selectedShapes;

      // Iterate the sequence
      int entry = passes;
      for( int loop = 0; loop<performers.size(); loop++ )
      {
        // Get the matching label
        Performer in;
        // invertSequence walks the selected performers from last to first.
        if( copy.invertSequence )
          in = performers.getItem(performers.size()-loop-1);
        else
          in = performers.getItem(loop);

        PerformerVisuals visuals = copy.getVisualCopy(entry);

        PerformerVisuals out = in.getData();
        // No visual for this entry means clearing the performer's existing visuals; performers
        // without data are left alone.
        if( visuals == null )
        {
          // Clear the visuals
          if( out != null )
          {
            out = copy.clearSet(out);
            in.replaceData(out);
          }
        }
        else
        {
          // Copy settings to the data, owned by the performer that holds them (the id they are saved under)
          visuals = new PerformerVisuals(in, visuals);
          visuals.setDirty(true);
          // New data is installed directly; existing data is replaced only when updateFrom reports
          // a change.
          if( out == null )
            in.replaceData(visuals);
          else if( out.updateFrom(visuals,true) )
            in.replaceData(out);
        }
        // Alt data is cleared for every performer touched, whatever was pasted.
        in.setAltData( null );
        entry -= copy.sequence;
      }
      document.notifyTargetChanged(frame);
    }

    document.refreshViews();
    document.finishEdit();
    return true;
  }

  @Override
  public void onSelectionChanged(ViewChangeEvent e)
  {
    super.onSelectionChanged(e);
    // Snapping and symbols are turned off while the tool is selected.
    document.setSnapEnabled(!isSelectedFlag());
    document.setSymbolVisibility(!isSelectedFlag(),false);
    if( isSelectedFlag() )
      applyPaste();
    else
      logger.discardSnapshot();
  }

  @Override
  public void onViewChanged(ViewChangeEvent e)
  {
    // Cancel on view change
    super.onViewChanged(e);
    cancel();
  }

  @Override
  public void onAction( ControlEvent command )
  {
    super.onAction( command );

    if( command.getName() == "Cancel" )
      cancel();
  }

  @Override
  public boolean start()
  {
    if( !super.start() )
      return false;

    // Initialize the handle list
    document.attachHandles();
    // The selection follows the current layer and is reset to the top of its group before the
    // panel reads it.
    document.selectedShapes.setToolId(currentPosition);             // Carry selection between layers
    document.selectedShapes.ensureSortedByKey();                                // Reset selection to top of group

    // Make a panel
    pasteOptions = new PasteVisualsPanel(panel);
    setToolCursor( Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR) );

    // set up the panel
    showPanel(pasteOptions,StringResources.getText("tools.PasteVisualsTool.0"));
    pasteOptions.initialize( currentPosition, startPosition, clipboard );
    pasteOptions.reset();
    // This snapshot is saved as one undo step in commit, or dropped by cancel and deselection.
    logger.takeSnapshot(this,StringResources.getText("tools.PasteVisualsTool.0"));

    attach(false);
    return true;
  }

  @Override
  public void finish()
  {
    hidePanel();
    super.finish();
  }

  @Override
  public void cancel()
  {
    // Does nothing when the tool is not running.
    if( !isRunning() )
      return;
    super.cancel();
    logger.discardSnapshot();
  }

  @Override
  public void commit()
  {
    if( !isRunning() )
      return;

    // Pastes once more on commit, then saves the undo step before finishing.
    applyPaste();
    logger.saveSnapshot(true);
    // finish hides the panel before the base class finishes.
    finish();
    document.refreshViews();
  }
}
