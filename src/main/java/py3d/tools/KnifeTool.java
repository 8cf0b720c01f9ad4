/*
 * Provides the cutting tool on top of the shared knife/glue tool base. init sets its icon, name
 * and tooltip. start switches the panel into pattern mode and logs the use.
 */
package py3d.tools;

import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.editor.DrawingEditor;

/**
 * <p>Description: Cut a drawing</p>
 *
 */

public class KnifeTool extends KnifeGlueTool
{

  public KnifeTool()
  {
  }

  public KnifeTool( WorkspaceView view, DrawingEditor drawingEditor, Application prefs )
  {
    super( "KnifeTool", view, drawingEditor, prefs );
  }

  @Override
  public void init( WorkspaceView view, DrawingEditor drawingEditor, Application prefs )
  {
    super.init( view, drawingEditor, prefs );
    setIconName(prefs.getPreferences().getImagePath( "knifeTool.png" ) );
    setToolName( "Knife Tool" );
    setToolTipText( "Knife tool." );
  }

  @Override
  public boolean start()
  {
    boolean started = super.start();
    // Pattern mode and the usage log are applied whether or not the base start succeeded; its
    // result is only passed back.
    getPanel().selectPatternMode();
    panel.logUsage( "KnifeTool" );
    return started;
  }
}
