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
import py3d.handle.Handle;
import py3d.ui.Segment;
import py3d.canvas.StageEvent;
import py3d.app.Application;
import py3d.app.ShapeDeleterDialog;
import py3d.app.StringResources;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.toolpanels.TrackToolPanel;
import py3d.anchor.ViewChangeEvent;

/**
 * Moves the selected performers along a drawn track over the pages between the start and the
 * current page. The track runs from the first performer's place on the start page to its place
 * on the current page; clicks add way points before the end, shift-clicks insert a point on a
 * segment or remove a way point. On each page in between, the first performer stands on the
 * track at that page's share of its length, and every other performer makes the same move, with
 * its own start and end kept.
 */
public class TrackTool extends PreviewBridgeTool {

	private TrackToolPanel trackHelper;
	private NumberFormat distanceFormat;
	private boolean resetMode;
	private Handle startHandle;
	private Handle endHandle;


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
		setIconName(canvas.getPreferences().getImagePath("trackTool.png" ) );
		setName( StringResources.getText("tools.TrackTool.3") );
		setToolTipText( StringResources.getText("tools.TrackTool.4") );
		setEnabled( false );
	}


	// Sums the lengths of all segments whose both ends are placed.
	private float totalLength() {
		float len = 0.0f;
		// Only adjacent vertex pairs are summed; a pair with an index of -1 at either end adds
		// nothing, so gaps split the total.
		int cnt = document.countVertices() - 1;
		for ( int i = 0; i < cnt; i++ ) {
			Segment seg = document.getVertex( i );
			Segment nxt = document.getVertex( i + 1 );

			if ( seg.index != -1 )
			if ( nxt.index != -1 )
				len = len + seg.distance( nxt );
		}
		return( len );
	}


	/** The point of the track at a share (0 to 1) of its length. */
	public Point2 pointAt( float share ) {
		return document.pointAlong( share * totalLength() );
	}


	// Removes every other interior point, walking back from the end.
	private void deleteHalfPoints() {
		int count = document.shapeCount();
		// With fewer than four shapes there is nothing between the two ends worth thinning.
		if ( count < 4 )
			return;
		boolean toggle = false;
		// The walk runs from count-2 down to 1, so the first and last shapes are always kept;
		// removing from the end backwards keeps lower indices valid during removal.
		for ( int i = count - 2; i > 0; i-- ) {
			Handle h = document.getShape( i );
			if ( toggle )
				document.removeHandle( h );
			toggle = !toggle;
		}
		refreshCurve();
	}


	private void refreshCurve() {
		if ( trackHelper.isCurvedPath() )
			document.buildCurve();
		else
			document.buildPath();

		// The status line shows the length both in world units and multiplied by the viewport
		// scale.
		document.setStatus( 3, StringResources.getText("tools.TrackTool.5") + distanceFormat.format( totalLength() ) + StringResources.getText("tools.TrackTool.6") + distanceFormat.format( document.viewport.toUnits( totalLength() ) ) + StringResources.getText("tools.TrackTool.7") );
	}



	private void updateControls() {
		document.setEditable( true );
		document.setAllSelected( true );
		document.setSymbolVisibility( !trackHelper.isShowSymbols(), trackHelper.isShowSymbols() );
		document.setHandleModes( true, false );
	}


	@Override
	public void refreshBridge( boolean extend ) {
		// A modified document is only activated at the start index and skips the rebuild.
		if ( document.isDocumentModified() ) {
			document.flushLayer( startPosition );
			return;
		}

		// When start and end coincide, extending the selection replaces the per-position rebuild.
		if ( ( startPosition == currentPosition ) && ( extend ) ) {
			document.setToolState( startPosition, direction );
			return;
		}

		if ( startPosition == currentPosition || document.countVertices() < 2 )
			return;
		Point2 origin = pointAt( 0f );
		Point2 trackMove = pointAt( 1f ).minus( origin );

		for ( int index = nextPosition(-1); index != -1; index = nextPosition(index) ) {
			float share = getProgress( index );
			Point2 lead = pointAt( share ).minus( origin );
			document.moveToPage( index );
			for ( int k = 0; k < document.handleCount(); k++ ) {
				Performer p = document.getPerformerAt( k );
				Point2 from = document.getPositionOf( startPosition, p.getId() );
				Point2 to = document.getPositionOf( currentPosition, p.getId() );
				if ( from == null || to == null )
					continue;
				// Each performer follows the lead's move on the track, corrected so that it ends
				// where it stands on the current page.
				Point2 correction = to.minus( from ).minus( trackMove );
				Point2 place = from.plus( lead ).plus( new Point2( correction.x * share, correction.y * share ) );
				p.setPositionAndProject( place, document.viewport );
			}
			if ( ( index == startPosition ) && extend )
				document.setToolState( index, direction );
			else
				document.flushLayer( index );
		}

		super.refreshBridge( extend );
	}


	/** Puts the track's two ends on the first performer's places on the start and current pages. */
	@Override
	public void clearPreview() {
		document.clearEdits();
		document.clearVertices();
		document.setMode( Integer.MAX_VALUE );
		document.selectedShapes.setToolId( currentPosition );
		document.attachHandles();
		startHandle = null;
		endHandle = null;
		if ( document.handleCount() == 0 )
			return;

		Performer lead = document.getPerformerAt( 0 );
		Point2 from = document.getPositionOf( startPosition, lead.getId() );
		Point2 to = document.getPositionOf( currentPosition, lead.getId() );
		if ( from == null )
			from = lead.position;
		if ( to == null )
			to = lead.position;
		startHandle = document.createHandleAt( from );
		endHandle = document.createHandleAt( to );
		// the ends stand for the performer's own places and are not dragged
		startHandle.setSelectable( false );
		endHandle.setSelectable( false );

		refreshCurve();
		updateControls();
	}


	/** Adds a way point just before the end of the track. */
	public void addWayPoint( Point2 cell ) {
		if ( endHandle == null )
			return;
		document.insertHandle( document.indexOfHandle( endHandle ), cell, document.viewport.toScreen( cell ) );
		refreshCurve();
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
			document.setSymbolVisibility( !trackHelper.isShowSymbols(), trackHelper.isShowSymbols() );
			refreshCurve();
		}

		if ( evt.getName() == "UndoLast" ) {
			// At least two interior-free ends plus one point must stay; the removal takes the
			// second-to-last shape so the end point is kept.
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
			if ( evt.isShiftDown() ) {
				Segment seg = document.getSegmentAt( evt.getCell() );
				if ( seg != null )
					document.insertHandle( seg.index + 1, evt.getCell(), evt.getScreenPoint() );
			}
			else
				addWayPoint( evt.getCell() );
		}
		else if ( currentObject != null && currentObject.getFlags() == 1 && evt.isShiftDown() ) {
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
		// Shapes with flag 8 are dragged without redrawing the curve.
		if ( currentObject.getFlags() != 8 )
			refreshCurve();
	}

	@Override
	public void onSelectionChanged( ViewChangeEvent evt ) {
		super.onSelectionChanged( evt );

		if ( isSelectedFlag() ) {
			document.setHandleModes( false, false );
			document.setSymbolVisibility( false, false );
			document.setEditable( false );
			document.setAllSelected( false );
			refreshBridge( false );
		}
		else {
			document.selectedShapes.setToolId( startPosition );

			// In reset mode the range between start and end is cleared through the deleter dialog
			// before the curve is rebuilt.
			if ( resetMode ) {
				ShapeDeleterDialog dlg = new ShapeDeleterDialog( controller, editor.getWindow(), document, startPosition, currentPosition, direction );
				dlg.applyRange();
				document.selectedShapes.setToolId( startPosition );
			}

			refreshCurve();
			updateControls();
		}
	}

	@Override
	public void drawGuides( SelectionEvent evt ) {
		if ( !isRunning() || !isSelectedFlag() )
			return;
		if ( !isPreviewBridgesEnabled() )
			return;
		Graphics g = evt.getGraphics();
		g.setColor( Color.lightGray );
		// The bound is countVertices - 2, so the final segment is not drawn.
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
