package py3d.tools;

import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.editor.DrawingEditor;

/**
 * <p>Description: Join the parts of a drawing</p>
 *
 */

public class GlueTool extends KnifeGlueTool
{

  public GlueTool( WorkspaceView view, DrawingEditor drawingEditor, Application prefs )
  {
    super( "GlueTool", view, drawingEditor, prefs );
  }

  @Override
  public void init( WorkspaceView view, DrawingEditor drawingEditor, Application prefs )
  {
    super.init( view, drawingEditor, prefs );
    setIconName(prefs.getPreferences().getImagePath( "glueTool.png" ) );
    // The name and tip text are fixed strings here and are not looked up in StringResources.
    setToolName( "Glue Tool" );
    setToolTipText( "Glue tool." );
  }
}
