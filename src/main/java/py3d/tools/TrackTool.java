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
	private Handle startHandle;
	private Handle endHandle;


	public TrackTool() {
		distanceFormat = new DecimalFormat( "#0.0" );
	}

	public TrackTool( WorkspaceView workspace, DrawingEditor editor, Application controller ) {
		super( "TrackTool", workspace, editor, controller );
		distanceFormat = new DecimalFormat( "#0.0" );
	}

	@Override
	public void init( WorkspaceView workspace, DrawingEditor editor, Application canvas ) {
		super.init( workspace, editor, canvas );
		setIconName(canvas.getPreferences().getImagePath("trackTool.png" ) );
		setName( StringResources.getText("tools.TrackTool.3") );
		setToolTipText( StringResources.getText("tools.TrackTool.4") );
		setEnabled( false );
	}


	/** The length of the track. */
	public float totalLength() {
		return document.getLength();
	}


	/** The point of the track at a share (0 to 1) of its length. */
	public Point2 pointAt( float share ) {
		return document.pointAlong( share * totalLength() );
	}


	private boolean isEnd( Handle h ) {
		return h == startHandle || h == endHandle;
	}


	// Removes every other way point, walking back from the end; the two ends are always kept.
	private void deleteHalfPoints() {
		Handle[] pts = document.getHandleArray( 1 );
		if ( pts.length < 4 )
			return;
		boolean toggle = false;
		for ( int i = pts.length - 2; i > 0; i-- ) {
			if ( toggle )
				document.removeHandle( pts[i] );
			toggle = !toggle;
		}
		refreshCurve();
	}


	/** Rebuilds the track from the handles, shows its length and previews the moves. */
	private void refreshCurve() {
		if ( trackHelper != null && trackHelper.isCurvedPath() )
			document.buildCurve();
		else
			document.buildPath();

		document.setStatus( 3, StringResources.getText("tools.TrackTool.5") + distanceFormat.format( document.viewport.toUnits( totalLength() ) )
				+ StringResources.getText("tools.TrackTool.6") + distanceFormat.format( totalLength() ) + StringResources.getText("tools.TrackTool.7") );
		document.fireHandlesChanged();
		if ( isSelectedFlag() && isPreviewBridgesEnabled() )
			refreshBridge( false );
	}


	private void updateControls() {
		document.setEditable( true );
		document.setAllSelected( true );
		document.setSymbolVisibility( !trackHelper.isShowSymbols(), trackHelper.isShowSymbols() );
	}


	@Override
	public void refreshBridge( boolean extend ) {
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
			document.flushLayer( index );
		}

		super.refreshBridge( extend );
	}


	/** Puts the track's two ends on the first performer's places on the start and current pages. */
	public void clearPreviewBridges() {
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
		super.handleAction( evt );

		if ( evt.getName() == "Revert" )
			clearPreviewBridges();

		if ( evt.getName() == "DelHalf" )
			deleteHalfPoints();

		if ( evt.getName() == "Curved" )
			refreshCurve();

		if ( evt.getName() == "ShowSymbols" ) {
			document.setSymbolVisibility( !trackHelper.isShowSymbols(), trackHelper.isShowSymbols() );
			refreshCurve();
		}

		if ( evt.getName() == "UndoLast" ) {
			// The last way point is the one before the end; the ends themselves stay.
			Handle[] pts = document.getHandleArray( 1 );
			if ( pts.length <= 2 )
				return;
			document.removeHandle( pts[pts.length - 2] );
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
				if ( seg != null && seg.index + 1 <= document.indexOfHandle( endHandle ) ) {
					document.insertHandle( seg.index + 1, evt.getCell(), evt.getScreenPoint() );
					refreshCurve();
				}
			}
			else
				addWayPoint( evt.getCell() );
		}
		else if ( currentObject != null && currentObject.getFlags() == 1 && evt.isShiftDown() && !isEnd( currentObject ) ) {
			document.removeHandle( currentObject );
			currentObject = null;
			refreshCurve();
		}
	}


	@Override
	public void onDragMove( StageEvent evt ) {
		super.onDragMove( evt );
		if ( !hasCurrentObject() )
			return;
		refreshCurve();
	}

	@Override
	public void onSelectionChanged( ViewChangeEvent evt ) {
		super.onSelectionChanged( evt );

		if ( isSelectedFlag() ) {
			document.setHandleModes( false, false );
			refreshBridge( false );
		}
		else {
			document.setHandleModes( true, false );
			refreshCurve();
			updateControls();
		}
	}

	@Override
	public void drawGuides( SelectionEvent evt ) {
		if ( !isRunning() )
			return;
		Graphics g = evt.getGraphics();
		if ( g == null )
			return;
		g.setColor( Color.lightGray );
		int cnt = document.countVertices() - 1;
		for ( int i = 0; i < cnt; i++ ) {
			Point a = document.viewport.toScreen( document.getVertex( i ) );
			Point b = document.viewport.toScreen( document.getVertex( i + 1 ) );
			g.drawLine( a.x, a.y, b.x, b.y );
		}
	}

	@Override
	public boolean start() {
		if ( !super.start() )
			return( false );

		trackHelper = new TrackToolPanel( panel );
		trackHelper.setResetEnabled( !canPreview() );
		clearPreviewBridges();
		showPanel( trackHelper, StringResources.getText("tools.TrackTool.15") );
		attach( false );

		return( true );
	}
}
