/*
 * Lays out a rectangular grid of items from up to three corner handles placed by clicks on the
 * stage. The second and third clicks each trigger layoutFromHandles. It spaces one row of items
 * from handle 0 toward handle 1 and, once a third handle exists, a second row from handle 0 toward
 * handle 2. It then copies the first row to each offset of the second. For each row, spacing and
 * count come either from the panel or from the document, and whichever the panel did not fix is
 * written back to it. start must run first, since it creates the panel that the layout and action
 * code read.
 */
package py3d.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import app.format.Point2;
import app.curve.Performer;
import app.curve.SortedItemList;
import py3d.WorkspaceView;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.control.ControlEvent;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.canvas.StageEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.DrawTool;
import py3d.toolpanels.BlockToolPanel;

public class BlockTool extends DrawTool {

	/**
	 * Created in start; it is null before then, so layoutFromHandles, drawGuides and handleAction
	 * depend on start having run.
	 */
	private BlockToolPanel blockHelper;

	public BlockTool() { }

	public BlockTool( WorkspaceView view, DrawingEditor editor, Application app ) {
		super( "BlockTool", view, editor, app );
	}

	@Override
	public void init( WorkspaceView view, DrawingEditor editor, Application app ) {
		super.init( view, editor, app );
		setIconName(app.getPreferences().getImagePath("blockTool.png" ) );
		setName( StringResources.getText("tools.BlockTool.2") );
		setToolTipText( StringResources.getText("tools.BlockTool.3") );
	}


	// Snaps both block edges to the nearest multiple of 45 degrees around the first corner.
	private void snapBlockCorners() {
		Handle a = document.getShape(0);
		Handle b = document.getShape(1);
		Handle c = document.getShape(2);
		float r = a.distance(b);
		double angle = a.angleTo( b );
		// Adding a half sector (pi/8) before dividing by a full sector (pi/4) makes the integer
		// cut pick the nearest 45 degree step; e.g. 0.5 rad gives (0.5 + 0.393) / 0.785 = 1.14,
		// index 1, so the edge snaps to 45 degrees.
		double angleIndex = ( angle + ( Math.PI / 8.0 )) / ( Math.PI / 4.0 );
		int index = new Double(angleIndex).intValue();

		angle = index * ( Math.PI / 4.0 );
		// The radius r is reused, so only the direction from corner a changes and the edge length
		// is kept.
		float x = new Double( a.x + (r * Math.cos( angle ))).floatValue();
		float y = new Double( a.y + (r * Math.sin( angle ))).floatValue();

		b.setPosition( new Point2(x, y) );

		// Corner c is snapped on its own against a, with the same rounding as corner b.
		r = a.distance(c);
		angle = a.angleTo( c );
		angleIndex = ( angle + ( Math.PI / 8.0 )) / ( Math.PI / 4.0 );
		index = new Double(angleIndex).intValue();

		angle = index * ( Math.PI / 4.0 );
		x = new Double( a.x + (r * Math.cos( angle ))).floatValue();
		y = new Double( a.y + (r * Math.sin( angle ))).floatValue();

		c.setPosition( new Point2(x, y) );
	}


	/**
	 * Draws an axis-aligned rectangle with a and c as opposite corners, using their screen
	 * centers; drawGuides passes shapes 0 and 1 here.
	 */
	private void drawBlockOutline( Graphics g, Handle a, Handle c ) {
		g.setColor( Color.lightGray );
		Point srcPt = a.getCenter();
		Point dstPt = c.getCenter();
		g.drawLine( srcPt.x, srcPt.y, srcPt.x, dstPt.y );
		g.drawLine( srcPt.x, srcPt.y, dstPt.x, srcPt.y );
		g.drawLine( dstPt.x, dstPt.y, srcPt.x, dstPt.y );
		g.drawLine( dstPt.x, dstPt.y, dstPt.x, srcPt.y );
	}



	/**
	 * Resets the vertex path to run from handle 0 to handle 1, picks spacing and count by the
	 * panel's start/end flags, and returns the items the document placed.
	 */
	private SortedItemList buildFirstRow() {
		document.clearVertices();
		document.addVertex( document.getShape(0) );
		document.addVertex( document.getShape(1) );

		float space;
		int count;

		// Both flags set: spacing and count both come from the panel, with spacing converted from
		// units to cells.
		if ( blockHelper.isStartEnabled() & blockHelper.isEndEnabled() ) {
			space = document.viewport.toCells( blockHelper.getSpacing() );
			count = blockHelper.getCountValue();
		}
		else if ( blockHelper.isStartEnabled() & !blockHelper.isEndEnabled() ) {
			count = blockHelper.getCountValue();
			space = document.getSpacing( count );
		}
		else if ( !blockHelper.isStartEnabled() & blockHelper.isEndEnabled() ) {
			space = document.viewport.toCells( blockHelper.getSpacing() );
			count = document.getCountForSpacing( space );
		}
		else {
			space = document.getDefaultSpacing();
			count = document.getCountForSpacing( space );
		}

		document.setSpacing( count, space );
		// Whichever value was derived is pushed back to the panel, so it shows the computed count
		// or spacing (converted back to units).
		if ( !blockHelper.isStartEnabled() )
			blockHelper.setCountValue( document.getPointCount() );
		if ( !blockHelper.isEndEnabled() )
			blockHelper.setSpacing( document.viewport.toUnits( document.getLastSpacing() ) );

		return document.getPlaced();
	}


	/**
	 * Same scheme as buildFirstRow, but along handle 0 to handle 2, driven by the middle/last
	 * flags and the panel's scale count and angle fields.
	 */
	private SortedItemList buildSecondRow() {
		document.clearVertices();
		document.addVertex( document.getShape(0) );
		document.addVertex( document.getShape(2) );

		float space;
		int count;

		if ( blockHelper.isMiddleEnabled() & blockHelper.isLastEnabled() ) {
			space = document.viewport.toCells( blockHelper.getAngle() );
			count = blockHelper.getScaleCount();
		}
		else if ( blockHelper.isMiddleEnabled() & !blockHelper.isLastEnabled() ) {
			count = blockHelper.getScaleCount();
			space = document.getSpacing( count );
		}
		else if ( !blockHelper.isMiddleEnabled() & blockHelper.isLastEnabled() ) {
			space = document.viewport.toCells( blockHelper.getAngle() );
			count = document.getCountForSpacing( space );
		}
		else {
			space = document.getDefaultSpacing();
			count = document.getCountForSpacing( space );
		}

		document.setSpacing( count, space );
		if ( !blockHelper.isMiddleEnabled() )
			blockHelper.setScaleCount( document.getPointCount() );
		if ( !blockHelper.isLastEnabled() )
			blockHelper.setAngle( document.viewport.toUnits( document.getLastSpacing() ) );

		return document.getPlaced();
	}



	@Override
	public void layoutFromHandles() {
		// Nothing is laid out until at least two shape handles exist.
		if ( document.countShapes(Handle.TYPE_SHAPE) > 1 ) {
			if ( blockHelper.isOptionSelected() )
				snapBlockCorners();

			SortedItemList firstRow = buildFirstRow();
			// A second row, and the copying below, happen only with exactly three handles; with
			// two, only the first row is placed.
			if ( document.countShapes(Handle.TYPE_SHAPE) == 3 ) {
				SortedItemList secondRow = buildSecondRow();
				document.prepareLayout();
				// Copy the first row along every offset of the second row.
				for ( int i = 0; i < secondRow.size(); i++ ) {
					// Offsets are measured from the second row's first item, so i = 0 gives dx =
					// dy = 0 and places the first row where it is; e.g. second-row items at (0,0)
					// and (0,5) give two copies, the second shifted 5 down.
					Performer rootItem = secondRow.getItem( 0 );
					Performer curItem = secondRow.getItem( i );
					float dx = curItem.position.x - rootItem.position.x;
					float dy = curItem.position.y - rootItem.position.y;

					for ( int j = 0; j < firstRow.size(); j++ ) {
						Performer p = firstRow.getItem( j );
						Point2 offset = new Point2( p.position ).translate( dx, dy );

						Performer perf = document.placeNext( offset );
						// The first item of each copied row is marked, but only when placeNext
						// returned an item.
						if ( j == 0 && perf != null )
							document.getHandles().markFirst( perf );
					}
				}
				blockHelper.showCount( document.getHandles().size() );
			}
			// Runs for both the two- and three-handle cases.
			super.layoutFromHandles();
		}
	}



	@Override
	public void drawGuides( SelectionEvent evt ) {
		// The outline is only a guide while the block's first edge is being defined, that is with
		// exactly two handles.
		if ( document.countShapes(Handle.TYPE_SHAPE) != 2 )
			return;

		super.drawGuides( evt );
		if ( isRunning() && !isSelectedFlag() )
			drawBlockOutline( evt.getGraphics(), document.getShape(0), document.getShape(1) );
	}


	@Override
	public void onDragStart( StageEvent evt ) {
		super.onDragStart( evt );
		if ( evt.isConsumed() )
			return;

		// Clicks that are not on an existing object add handles: the first only creates one; the
		// second and third also lay out, rebuild nodes and create the object.
		if ( ( !hasCurrentObject() ) && ( !isCurrentObjectSelected() ) ) {
			if ( document.countShapes(Handle.TYPE_SHAPE) == 0 ) {
				document.createHandle( evt.getCell(), evt.getScreenPoint() );
			}
			else if ( document.countShapes(Handle.TYPE_SHAPE) == 1 ) {
				document.createHandle( evt.getCell(), evt.getScreenPoint() );
				layoutFromHandles();
				rebuildNodes();
				createObject();
			}
			else if ( document.countShapes(Handle.TYPE_SHAPE) == 2 ) {
				document.createHandle( evt.getCell(), evt.getScreenPoint() );
				layoutFromHandles();
				rebuildNodes();
				createObject();
			}
			else if ( currentObject != null && currentObject.getFlags() == ControlHandle.TYPE_CONTROL ) {
				onNodeSelected( (ControlHandle)currentObject );
			}

		}
	}


	@Override
	public void handleAction( ControlEvent evt ) {
		// "Interval Change" re-runs the layout, and "Bridge" shows or hides the control handles
		// per the panel; super then sees every event.
		if ( evt.getName() == "Interval Change" )
			layoutFromHandles();
		else if ( evt.getName() == "Bridge" )
			document.setHandleVisibility(ControlHandle.TYPE_CONTROL, blockHelper.isShowBridges() );
		super.handleAction( evt );
	}


	@Override
	public boolean start() {
		if ( !super.start() )
			return( false );

		blockHelper = new BlockToolPanel( panel );
		document.setAllSelected( true );
		// All items are selected before the panel opens; the panel layout is narrow or wide to
		// match isSimple.
		document.setHandleModes(true, false);

		if ( isSimple() )
			blockHelper.showNarrow();
		else
			blockHelper.showWide();

		showPanel( blockHelper, StringResources.getText("tools.BlockTool.7") );
		blockHelper.refresh();
		attach( true );

		return( true );
	}


	@Override
	public void commit() {
		if ( !isRunning() )
			return;

		// In simple mode, the index range shown in the info panel is selected before the base
		// commit runs.
		if ( isSimple() )
			document.selectAt( blockHelper.getInfoPanel().getFirstIndex(), blockHelper.getInfoPanel().getSecondIndex() );

		super.commit();
	}

}
