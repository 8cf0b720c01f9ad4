/*
 * Builds a straight or curved path through handles the user places and shows its length, then in
 * preview applies it across positions. clearPreview resets the handles and vertices and sets
 * trackDirection from performer 0 to its highlighted match. It marks the match with a cross and
 * adds a hidden handle there. Clicks add, insert or remove handles, and each change goes through
 * refreshCurve, which rebuilds the path, shifts the handles, stores the length in a control handle
 * and updates the status. In preview, refreshBridge walks the positions and, at each one, places
 * items a fraction of the length along the path and shifts them by a matching fraction of
 * trackDirection. resetMode, set by "Reset" and cleared by "Revert", makes a selection change
 * apply a shape-deleting range.
 */
package py3d.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.format.Point2;
import app.curve.Performer;
import py3d.WorkspaceView;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.control.ControlEvent;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.handle.StyleMarker;
import py3d.ui.Segment;
import py3d.canvas.StageEvent;
import py3d.app.Application;
import py3d.app.ShapeDeleterDialog;
import py3d.app.StringResources;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.toolpanels.TrackToolPanel;
import py3d.anchor.ViewChangeEvent;

public class TrackTool extends PreviewBridgeTool {

	private TrackToolPanel trackHelper;
	/**
	 * One decimal place, e.g. 3.14159 shows as "3.1".
	 */
	private NumberFormat distanceFormat;
	/**
	 * Vector from performer 0 to its highlighted match; it is null until clearPreview sets it, and
	 * refreshCurve and refreshBridge depend on it.
	 */
	private Point2 trackDirection;
	private boolean resetMode;


	public TrackTool() {
		distanceFormat = new DecimalFormat( "#0.0" );
		resetMode = false;
	}

	public TrackTool( WorkspaceView view, DrawingEditor editor, Application app ) {
		super( "TrackTool", view, editor, app );
		distanceFormat = new DecimalFormat( "#0.0" );
		resetMode = false;
	}

	@Override
	public void init( WorkspaceView view, DrawingEditor editor, Application app ) {
		super.init( view, editor, app );
		setIconName(app.getPreferences().getImagePath("trackTool.png" ) );
		setName( StringResources.getText("tools.TrackTool.3") );
		setToolTipText( StringResources.getText("tools.TrackTool.4") );
		// Starts disabled; nothing here enables it.
		setEnabled( false );
	}



	// Sums the lengths of all segments whose both ends are placed.
	private float totalLength() {
		float len = 0.0f;
		// Pairs i and i+1, so zero or one vertex gives no pairs and a length of 0.
		int cnt = document.countVertices() - 1;
		for ( int i = 0; i < cnt; i++ ) {
			Segment seg = document.getVertex( i );
			Segment nxt = document.getVertex( i + 1 );

			// A pair counts only if both ends have an index other than -1; e.g. indexes 0, -1, 1
			// give 0, because both pairs touch -1.
			if ( seg.index != -1 )
			if ( nxt.index != -1 )
				len = len + seg.distance( nxt );
		}
		return( len );
	}


	// Removes every other interior point, walking back from the end.
	private void deleteHalfPoints() {
		int count = document.shapeCount();
		// With fewer than 4 shapes there is no interior point that can be removed while keeping
		// two.
		if ( count < 4 )
			return;
		boolean toggle = false;
		// Walks from count-2 down to 1, so the first and last shapes always stay; going backward
		// keeps the lower indexes valid after each removal. With 6 shapes, 4 stays, 3 goes, 2
		// stays and 1 goes, leaving 0, 2, 4 and 5.
		for ( int i = count - 2; i > 0; i-- ) {
			Handle h = document.getShape( i );
			if ( toggle )
				document.removeHandle( h );
			toggle = !toggle;
		}
		refreshCurve();
	}


	private void refreshCurve() {
		// The panel's curved flag picks a smooth curve or straight segments through the handles.
		if ( trackHelper.isCurvedPath() )
			document.buildCurve();
		else
			document.buildPath();

		// With at least two vertices, the handles are moved by the path's end-minus-start vector
		// and then by trackDirection.
		if ( document.countVertices() >= 2 ) {
			document.syncPosition( currentPosition, document.selectedShapes );
			Segment seg0 = document.getVertex( 0 );
			Point2 segN = document.getVertex( document.countVertices() - 1 );
			document.getHandles().moveTo( segN.minus( seg0 ) );
			document.getHandles().moveTo( trackDirection );
		}

		// A detached control handle carries the total length as a fixed value and becomes the
		// document's drag pair.
		ControlHandle ctrl = new ControlHandle( document, null, -1, -1 );
		ctrl.setFixedValue( totalLength() );
		document.setDragPair( null, ctrl );

		// Status slot 3 shows the length both in cells and converted to units.
		document.setStatus( 3, StringResources.getText("tools.TrackTool.5") + distanceFormat.format( totalLength() ) + StringResources.getText("tools.TrackTool.6") + distanceFormat.format( document.viewport.toUnits( totalLength() ) ) + StringResources.getText("tools.TrackTool.7") );
	}



	private void updateControls() {
		// Puts the document back in editing mode with all selected and symbols shown or hidden per
		// the panel.
		document.setEditable( true );
		document.setAllSelected( true );
		document.setSymbolVisibility( !trackHelper.isShowSymbols(), trackHelper.isShowSymbols() );
		document.setHandleModes( true, false );
	}


	@Override
	public void refreshBridge( boolean extend ) {
		// A modified document only flushes the current layer, and nothing is recomputed.
		if ( document.isDocumentModified() ) {
			document.flushLayer( currentPosition );
			return;
		}

		// Extending while still at the start position only records the tool state.
		if ( ( currentPosition == startPosition ) && ( extend ) ) {
			document.setToolState( currentPosition, direction );
			return;
		}

		// nextPosition(-1) yields the first position, and the loop ends when it returns -1.
		for ( int index = nextPosition(-1); index != -1; index = nextPosition(index) ) {
			if ( trackHelper.isCurvedPath() )
				document.buildCurve();
			else
				document.buildPath();

			float totalLength = totalLength();
			// Places items at the fraction of the path given by this position's progress; e.g.
			// length 10 and progress 0.3 give spacing 3.
			document.setSpacing( 2, totalLength * getProgress( index ) );
			Point2 offsetPt = trackDirection.scale( getProgress( index ) );
			// Needs at least two performers, and the shift comes from the step between performer 0
			// and performer 1.
			if ( document.getHandles().count() > 1 ) {
				Point2 lastPt = document.getPerformerAt( 0 ).position;
				Point2 curPt = document.getPerformerAt( 1 ).position;
				Point2 dt = curPt.minus( lastPt );
				document.syncPosition( index, document.selectedShapes );
				document.getHandles().moveTo( dt );
				document.getHandles().moveTo( offsetPt );
				// The current position is kept as live tool state when extending; every other
				// position is flushed.
				if ( ( index == currentPosition ) && extend )
					document.setToolState( index, direction );
				else
					document.flushLayer( index );
			}
		}

		super.refreshBridge( extend );
	}


	@Override
	public void clearPreview() {
		// Clears edits, vertices and handles before rebuilding from the highlighted match of
		// performer 0.
		document.clearEdits();
		document.selectedShapes.setToolId( currentPosition );
		document.syncPosition( currentPosition, document.selectedShapes );
		document.clearVertices();
		document.removeHandles( Integer.MAX_VALUE );
		document.syncHighlights();
		document.highlightedShapes.setToolId( startPosition );

		Performer zeroPerf = document.getPerformerAt(0);
		Performer hiLite = document.highlightedShapes.findMatch( zeroPerf );
		trackDirection = hiLite.position.minus( zeroPerf.position );
		StyleMarker pt1 = new StyleMarker( document, hiLite.position );
		// The cross marker at the target cannot be selected, so clicks there do not pick it up.
		StyleMarker mark = (StyleMarker)document.addHandle( pt1 );
		mark.setSelectable( false );
		mark.setStyle( StyleMarker.STYLE_CROSS );

		// An invisible handle at the target gives the path an end point there.
		document.createHandleAt( hiLite.position ).setVisible( false );

		refreshCurve();
		updateControls();
	}


	@Override
	public void handleAction( ControlEvent evt ) {
		// The mode flags are updated before super runs; the other actions are handled after it.
		if ( evt.getName() == "Reset" )
			resetMode = true;

		if ( evt.getName() == "Revert" )
			resetMode = false;

		super.handleAction( evt );

		if ( evt.getName() == "DelHalf" )
			deleteHalfPoints();

		if ( evt.getName() == "Curved" )
			refreshCurve();

		if ( evt.getName() == "ShowSymbols" ) {
			document.setSymbolVisibility( !trackHelper.isShowSymbols(), trackHelper.isShowSymbols() );
			refreshCurve();
		}

		if ( evt.getName() == "UndoLast" ) {
			// Needs more than three shapes; it removes the second-to-last, e.g. index 3 of 5, so
			// the last shape stays.
			if ( document.shapeCount() <= 3 )
				return;
			document.removeHandle( document.getShape( document.shapeCount() - 2 ) );
			refreshCurve();
		}
	}


	@Override
	public void onDragStart( StageEvent evt ) {
		super.onDragStart( evt );

		if ( evt.isConsumed() )
			return;

		if ( !hasCurrentObject() ) {
			// A shift-click on a segment inserts a handle just after that segment's index; a plain
			// click appends one at the end.
			if ( evt.isShiftDown() ) {
				Segment seg = document.getSegmentAt( evt.getCell() );
				if ( seg != null )
					document.insertHandle( seg.index + 1, evt.getCell(), evt.getScreenPoint() );
			}
			else
				document.addHandle( evt.getCell(), evt.getScreenPoint() );
		}
		else if ( currentObject != null && currentObject.getFlags() == Handle.TYPE_SHAPE && evt.isShiftDown() ) {
			document.removeHandle( currentObject );
			currentObject = null;
		}

		refreshCurve();
	}


	@Override
	public void onDragMove( StageEvent evt ) {
		super.onDragMove( evt );
		if ( !hasCurrentObject() )
			return;
		// Dragging the style marker leaves the path alone; other handle drags rebuild it live.
		if ( currentObject.getFlags() != StyleMarker.TYPE_STYLE )
			refreshCurve();
	}

	@Override
	public void onSelectionChanged( ViewChangeEvent evt ) {
		super.onSelectionChanged( evt );

		// Selection on: switches to preview by hiding handles and symbols, locking edits and
		// rebuilding the bridge without extending.
		if ( isSelectedFlag() ) {
			document.setHandleModes( false, false );
			document.setSymbolVisibility( false, false );
			document.setEditable( false );
			document.setAllSelected( false );
			refreshBridge( false );
		}
		else {
			document.selectedShapes.setToolId( currentPosition );

			// In reset mode, the range from the current to the start position in this direction is
			// applied through the deleter dialog, then the selection is re-pointed.
			if ( resetMode ) {
				ShapeDeleterDialog dlg = new ShapeDeleterDialog( controller, editor.getWindow(), document, currentPosition, startPosition, direction );
				dlg.applyRange();
				document.selectedShapes.setToolId( currentPosition );
			}

			refreshCurve();
			updateControls();
		}
	}

	@Override
	public void drawGuides( SelectionEvent evt ) {
		// Guides are drawn only in preview mode and only when preview bridges are enabled.
		if ( !isRunning() || !isSelectedFlag() )
			return;
		if ( !isPreviewBridgesEnabled() )
			return;
		Graphics g = evt.getGraphics();
		g.setColor( Color.lightGray );
		// Lines join vertex i to i+1 for i below count-2, so they connect vertices 0 through
		// count-2.
		int cnt = document.countVertices() - 2;
		for ( int i = 0; i < cnt; i++ ) {
			Point a = document.getVertex( i ).point;
			Point b = document.getVertex( i + 1 ).point;
			g.drawLine( a.x, a.y, b.x, b.y );
		}
	}

	@Override
	public boolean start() {
		if ( !super.start() )
			return( false );

		trackHelper = new TrackToolPanel( panel );
		// The Reset control is enabled only when preview is not available.
		trackHelper.setResetEnabled( !canPreview() );
		// resetMode is cleared both before and after clearPreview, so that call never runs
		// in reset mode and leaves it off afterward.
		resetMode = false;
		clearPreview();
		resetMode = false;
		showPanel( trackHelper, StringResources.getText("tools.TrackTool.15") );
		attach( false );

		return( true );
	}
}
