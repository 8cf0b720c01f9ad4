/*
 * Toggles a diamond reference marker on the performer clicked in the stage. start opens its panel
 * with a crosshair cursor, moves the document to the start position's page, turns off editing and
 * hides guides. finish re-enables editing and hides the panel. commit flushes the layer at the
 * start position before the base commit. Any view change cancels a running tool, and the "Clear"
 * action removes all marks.
 */
package py3d.tools;

import java.awt.Cursor;

import app.curve.Performer;
import py3d.WorkspaceView;
import py3d.editor.DrawingEditor;
import py3d.control.ControlEvent;
import py3d.canvas.StageEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.ToolButton;
import py3d.toolpanels.SetRefToolPanel;
import py3d.anchor.ViewChangeEvent;

public class SetRefTool extends ToolButton {

	private SetRefToolPanel refHelper;

	public SetRefTool() { }

	public SetRefTool( WorkspaceView view, DrawingEditor editor, Application app ) {
		super( "SetRefTool", 2, view, editor, app );
	}

	@Override
	public void init( WorkspaceView view, DrawingEditor editor, Application app ) {
		super.init( view, editor, app );
		setIconName(app.getPreferences().getImagePath("referencePoint.png" ) );
		setName( StringResources.getText("tools.SetRefTool.2") );
		setToolTipText( StringResources.getText("tools.SetRefTool.3") );
	}


	@Override
	public void onDragStart( StageEvent evt ) {
		super.onDragStart( evt );
		if ( evt.isConsumed() )
			return;

		// Clicks on an existing object are left to the base class and do not toggle markers.
		if ( hasCurrentObject() )
			return;

		// Toggle the reference marker of the performer under the mouse.
		Performer perf = document.getHandles().findFirst( evt.getMouseCell() );
		if ( perf != null ) {
			perf.setShowDiamond( !perf.isShowDiamond() );
			// Notifies the document's layout listeners after the toggle; clicks on empty cells
			// change nothing.
			document.fireLayoutChanged();
		}
	}


	@Override
	public void onViewChanged( ViewChangeEvent evt ) {
		super.onViewChanged( evt );
		// A view change while running cancels the tool, discarding its work rather than committing
		// it.
		if ( isRunning() )
			cancel();
	}


	@Override
	public void handleAction( ControlEvent evt ) {
		// "Clear" is handled here only and not passed to the base class; every other action goes
		// to super.
		if ( evt.getName() == "Clear" )
			document.clearMarks();
		else
			super.handleAction( evt );
	}

	@Override
	public boolean start() {
		if ( !super.start() )
			return( false );

		refHelper = new SetRefToolPanel( panel );

		setCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) );
		showPanel( refHelper, StringResources.getText("tools.SetRefTool.5") );

		document.moveToPage( startPosition );
		document.updateSelectionState();
		document.selectedShapes.setToolId( startPosition );
		// Editing stays off for the whole run; finish turns it back on.
		document.setEditable( false );
		document.setGuidesVisible( false, true );

		setCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) );
		attach( true );
		selectCommand( "SetReferenceTool" );
		refHelper.refresh();

		return( true );
	}


	@Override
	public void finish() {
		document.setEditable( true );
		hidePanel();
		super.finish();
	}


	@Override
	public void commit() {
		if ( !isRunning() )
			return;

		// The layer at the start position is flushed before the base commit.
		document.flushLayer( startPosition );
		super.commit();
	}
}
