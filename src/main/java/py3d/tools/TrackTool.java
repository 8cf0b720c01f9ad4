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
	private NumberFormat distanceFormat;
	private Point2 trackDirection;
	private boolean resetMode;


	public TrackTool() {
		distanceFormat = new DecimalFormat( "#0.0" );
		resetMode = false;
	}

	public TrackTool( WorkspaceView workspace, DrawingEditor editor, Application controller ) {
		super( "TrackTool", workspace, editor, controller );
		distanceFormat = new DecimalFormat( "#0.0" );
		resetMode = false;
	}

	@Override
	public void init( WorkspaceView workspace, DrawingEditor editor, Application canvas ) {
		super.init( workspace, editor, canvas );
		setIcon( canvas.getPreferences().loadIcon("trackTool.png" ) );
		setName( StringResources.getText("tools.TrackTool.3") );
		setToolTipText( StringResources.getText("tools.TrackTool.4") );
		setEnabled( false );
	}



	// Sums the lengths of all segments whose both ends are placed.
	private float totalLength() {
		float len = 0.0f;
		// Only adjacent vertex pairs are summed; a pair with an index of -1 at either end adds
		// nothing, so gaps split the total.
		int cnt = editor.countVertices() - 1;
		for ( int i = 0; i < cnt; i++ ) {
			Segment seg = editor.getVertex( i );
			Segment nxt = editor.getVertex( i + 1 );

			if ( seg.index != -1 )
			if ( nxt.index != -1 )
				len = len + seg.distanceTo( nxt );
		}
		return( len );
	}


	// Removes every other interior point, walking back from the end.
	private void deleteHalfPoints() {
		int count = editor.getShapeCount();
		// With fewer than four shapes there is nothing between the two ends worth thinning.
		if ( count < 4 )
			return;
		boolean toggle = false;
		// The walk runs from count-2 down to 1, so the first and last shapes are always kept;
		// removing from the end backwards keeps lower indices valid during removal.
		for ( int i = count - 2; i > 0; i-- ) {
			Handle h = editor.getShape( i );
			if ( toggle )
				editor.removeShapeItem( h );
			toggle = !toggle;
		}
		refreshCurve();
	}


	private void refreshCurve() {
		if ( trackHelper.isCurvedPath() )
			editor.buildCurve();
		else
			editor.rebuildIndex();

		// The overall vector and track direction are appended only when there are two or more
		// vertices to span.
		if ( editor.countVertices() >= 2 ) {
			editor.registerSelection( startIndex, editor.selectedShapes );
			Segment seg0 = editor.getVertex( 0 );
			Point2 segN = editor.getVertex( editor.countVertices() - 1 );
			editor.getHandles().appendPoint( segN.minus( seg0 ) );
			editor.getHandles().appendPoint( trackDirection );
		}

		ControlHandle ctrl = new ControlHandle( editor, null, -1, -1 );
		ctrl.setFixedValue( totalLength() );
		editor.addControl( null, ctrl );

		// The status line shows the length both in world units and multiplied by the viewport
		// scale.
		editor.setStatus( 3, StringResources.getText("tools.TrackTool.5") + distanceFormat.format( totalLength() ) + StringResources.getText("tools.TrackTool.6") + distanceFormat.format( totalLength() * editor.viewport.scale ) + StringResources.getText("tools.TrackTool.7") );
	}



	private void updateControls() {
		editor.setEditEnabled( true );
		editor.setAllSelected( true );
		editor.setPreviewState( !trackHelper.isShowSymbols(), trackHelper.isShowSymbols() );
		editor.setAllActive( false );
	}


	@Override
	public void refreshBridge( boolean extend ) {
		// A modified document is only activated at the start index and skips the rebuild.
		if ( editor.isDocumentModified() ) {
			editor.activateIndex( startIndex );
			return;
		}

		// When start and end coincide, extending the selection replaces the per-position rebuild.
		if ( ( startIndex == endIndex ) && ( extend ) ) {
			editor.extendSelection( startIndex, direction );
			return;
		}

		// nextPosition(-1) gives the first position, and -1 ends the walk.
		for ( int index = nextPosition(-1); index != -1; index = nextPosition(index) ) {
			if ( trackHelper.isCurvedPath() )
				editor.buildCurve();
			else
				editor.rebuildIndex();

			float totalLength = totalLength();
			editor.setCountAndSpacing( 2, totalLength * getLengthAt( index ) );
			Point2 offsetPt = trackDirection.scale( getLengthAt( index ) );
			// The step vector needs the first two performers; positions with fewer points are
			// skipped.
			if ( editor.getHandles().countPoints() > 1 ) {
				Point2 lastPt = editor.getPerformerAt( 0 ).position;
				Point2 curPt = editor.getPerformerAt( 1 ).position;
				Point2 dt = curPt.minus( lastPt );
				editor.registerSelection( index, editor.selectedShapes );
				editor.getHandles().appendPoint( dt );
				editor.getHandles().appendPoint( offsetPt );
				if ( ( index == startIndex ) && extend )
					editor.extendSelection( index, direction );
				else
					editor.activateIndex( index );
			}
		}

		super.refreshBridge( extend );
	}


	@Override
	public void clearPreviewBridges() {
		editor.clearPending();
		editor.selectedShapes.addIndex( startIndex );
		editor.registerSelection( startIndex, editor.selectedShapes );
		editor.clearVertices();
		editor.clearShapes();
		editor.syncHighlights();
		editor.highlightedShapes.addIndex( endIndex );

		Performer zeroPerf = editor.getPerformerAt(0);
		Performer hiLite = editor.highlightedShapes.createHighlight( zeroPerf );
		// The track direction runs from performer 0 to the highlighted end performer; later
		// offsets scale this vector.
		trackDirection = hiLite.position.minus( zeroPerf.position );
		StyleMarker pt1 = new StyleMarker( editor, hiLite.position );
		StyleMarker mark = (StyleMarker)editor.addMarker( pt1 );
		mark.setSelectable( false );
		mark.setStyle( 2 );

		// The end handle is hidden because the style marker added above stands in its place.
		editor.findHandle( hiLite.position ).setVisible( false );

		refreshCurve();
		updateControls();
	}


	@Override
	public void handleAction( ControlEvent evt ) {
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
			editor.setPreviewState( !trackHelper.isShowSymbols(), trackHelper.isShowSymbols() );
			refreshCurve();
		}

		if ( evt.getName() == "UndoLast" ) {
			// At least two interior-free ends plus one point must stay; the removal takes the
			// second-to-last shape so the end point is kept.
			if ( editor.getShapeCount() <= 3 )
				return;
			editor.removeShapeItem( editor.getShape( editor.getShapeCount() - 2 ) );
			refreshCurve();
		}
	}


	@Override
	public void onDragStart( StageEvent evt ) {
		super.onDragStart( evt );

		if ( evt.isConsumed() )
			return;

		if ( !hasCurrentObject() ) {
			if ( evt.isShiftDown() ) {
				Segment seg = editor.getSegmentAt( evt.getCell() );
				if ( seg != null )
					editor.insertSegment( seg.index + 1, evt.getCell(), evt.getScreenPoint() );
			}
			else
				editor.selectAt( evt.getCell(), evt.getScreenPoint() );
		}
		else if ( currentObject != null && currentObject.getFlags() == 1 && evt.isShiftDown() ) {
			editor.removeShapeItem( currentObject );
			currentObject = null;
		}

		refreshCurve();
	}


	@Override
	public void onDragMove( StageEvent evt ) {
		super.onDragMove( evt );
		if ( !hasCurrentObject() )
			return;
		// Shapes with flag 8 are dragged without redrawing the curve.
		if ( currentObject.getFlags() != 8 )
			refreshCurve();
	}

	@Override
	public void onPreviewChanged( ViewChangeEvent evt ) {
		super.onPreviewChanged( evt );

		if ( isEnabledFlag() ) {
			editor.setAllActive( true );
			editor.setPreviewState( false, false );
			editor.setEditEnabled( false );
			editor.setAllSelected( false );
			refreshBridge( false );
		}
		else {
			previewButton.setSelected( false );
			editor.selectedShapes.addIndex( startIndex );

			// In reset mode the range between start and end is cleared through the deleter dialog
			// before the curve is rebuilt.
			if ( resetMode ) {
				ShapeDeleterDialog dlg = new ShapeDeleterDialog( frame, workspace.getWindow(), editor, startIndex, endIndex, direction );
				dlg.applyRange();
				editor.selectedShapes.addIndex( startIndex );
			}

			refreshCurve();
			updateControls();
		}
	}

	@Override
	public void drawGuides( SelectionEvent evt ) {
		if ( !isRunning() || !isEnabledFlag() )
			return;
		if ( !isPreviewBridgesEnabled() )
			return;
		Graphics g = evt.getGraphics();
		g.setColor( Color.lightGray );
		// The bound is countVertices - 2, so the final segment is not drawn.
		int cnt = editor.countVertices() - 2;
		for ( int i = 0; i < cnt; i++ ) {
			Point a = editor.getVertex( i ).point;
			Point b = editor.getVertex( i + 1 ).point;
			g.drawLine( a.x, a.y, b.x, b.y );
		}
	}

	@Override
	public boolean start() {
		if ( !super.start() )
			return( false );

		trackHelper = new TrackToolPanel( panel );
		trackHelper.setResetEnabled( !canPreview() );
		// resetMode is cleared both before and after clearPreviewBridges, so that call never runs
		// in reset mode and leaves it off afterward.
		resetMode = false;
		clearPreviewBridges();
		resetMode = false;
		showPanel( trackHelper, StringResources.getText("tools.TrackTool.15") );
		attach( false );

		return( true );
	}
}
