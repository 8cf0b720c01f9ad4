/*
 * Interactive tool for placing, sizing, rotating and attaching rectangular props on the pages of a
 * layered document, and for carrying those edits across other positions. The mouse handlers create
 * a prop in two clicks or select one through its pair of corner handles, then move corners or a
 * pivot handle. Changes are recorded as target values in a per-prop PropState held in the shared
 * StateMap. commitMoves writes the final values onto the current layer, animate interpolates them
 * onto the other positions by their progress, and commit runs the forward-only merge and restore
 * passes. start must run first, because it builds the panel, the originalProps snapshot and the
 * handles that the other methods read.
 */
package py3d.tools;

import com.jme3.math.FastMath;

import app.curve.Effect;
import app.curve.EffectList;
import app.curve.Performer;
import app.curve.Prop;
import app.format.Point2;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.ToolButton;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.handle.Handle;
import py3d.handle.PivotHandle;
import py3d.handle.StyleMarker;
import py3d.toolpanels.PropsToolPanel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PropsTool extends ToolButton
{
    /**
     * Created in start(), so it is null until the tool has started; beginCreate, clearSelection,
     * imageForType and most other methods read it without a null check.
     */
    private PropsToolPanel propsPanel = null;
    /**
     * The prop being edited. Its corners[1] stays null between the first and second click of
     * creation, and several methods treat that null as "unfinished".
     */
    private Prop selected = null;
    /**
     * Handle on corners[0], tagged ref2 = 0; ref1 holds the prop's kind, which is how selectProp,
     * removeHandlesFor and findShapeAtPoint pair handles with props.
     */
    private Handle startHandle = null;
    /**
     * Handle on corners[1], tagged ref2 = 1 with the same ref1 as startHandle.
     */
    private Handle endHandle = null;
    /**
     * Ring marker around the performer the selected prop is attached to; moveCarrier snaps the
     * prop to its position, and it is null when no carrier is shown.
     */
    private StyleMarker highlight = null;
    /**
     * Pivot drawn at the prop's centre. createObject rebuilds it, and it stays null when
     * relocation is off or the prop is unfinished.
     */
    private PivotHandle rotationHandle = null;
    /**
     * True while the mouse is over the pivot; drawGuides paints a halo then, and onMouseMoved
     * repaints only when this flips.
     */
    private boolean hovering = false;

    /**
     * Reorders the two corners so that corners[0] holds the smaller x and y and corners[1] the
     * larger, e.g. (3,1) and (1,4) become (1,1) and (3,4). Fresh Point2 objects are stored, so
     * older references to the previous corners are not altered. If either corner is null the prop
     * is left as it is.
     */
    private void normalizeBounds( Prop source )
    {
        Point2 min = source.corners[ 0 ];
        Point2 max = source.corners[ 1 ];

        if ( min == null )
            return;

        if ( max == null )
            return;

        source.corners[ 0 ] = new Point2( Math.min( min.x, max.x ),
                Math.min( min.y, max.y ) );
        source.corners[ 1 ] = new Point2( Math.max( min.x, max.x ),
                Math.max( min.y, max.y ) );
    }

    public PropsTool()
    {
    }

    public PropsTool( WorkspaceView view, DrawingEditor editor, Application application )
    {
        super( "PropsTool", 16, view, editor, application );
    }

    /**
     * Sets the icon, name and tooltip after the base class has received the view, editor and
     * application.
     */
    @Override
    public void init( WorkspaceView view, DrawingEditor editor,
            Application application )
    {
        super.init( view, editor, application );
        setIconName(application.getPreferences().getImagePath( "propTool.png" ) );
        setToolName( StringResources.getText( "tools.PropsToolV7.0" ) ); // NON-NLS
        setToolTipText( StringResources.getText( "tools.PropsToolV7.5" ) );
        setEnabled( true );
    }

    /**
     * Places the first corner of a new prop at the given angle; duplicateProp uses it. Height,
     * shape and relocation type come from the panel. The state is snapshotted while corners[1] is
     * still null, so its startDelta stays null. Duplicate stays disabled until finishCreate
     * completes the prop.
     */
    private void beginCreate( Point2 point, float rot )
    {
        // Props can only be created on the starting position; on any other position the click does
        // nothing.
        if ( currentPosition != startPosition )
            return;

        // Discards any unfinished prop left from an earlier first click before a new one is made.
        clearSelection();

        Point2 grid = new Point2( point );
        Point screen = document.viewport.toScreen( grid );
        selected = document.createProp( grid );
        startHandle = document.createHandle( grid, screen );
        startHandle.ref1 = selected.getKind();
        startHandle.ref2 = 0;
        selected.setCorner( 0, startHandle.getPosition(), document.viewport );
        selected.weight = propsPanel.getHeight();
        selected.imageShape = (byte)propsPanel.getShapeCode();
        selected.extraData = (short)propsPanel.getRelocationType();
        selected.setAngle( rot );
        states.putState( selected );
        propsPanel.setCarrierMode( false );
        propsPanel.setDuplicateEnabled( false );
    }

    /**
     * Same as beginCreate but without setting an angle, so the new prop keeps whatever angle
     * createProp gave it; the first click of a normal mouse creation goes through here.
     */
    private void beginCreateAt( Point2 point )
    {
        if ( currentPosition != startPosition )
            return;

        clearSelection();

        Point2 grid = new Point2( point );
        Point screen = document.viewport.toScreen( grid );
        selected = document.createProp( grid );
        startHandle = document.createHandle( grid, screen );
        startHandle.ref1 = selected.getKind();
        startHandle.ref2 = 0;
        selected.setCorner( 0, startHandle.getPosition(), document.viewport );
        selected.weight = propsPanel.getHeight();
        selected.imageShape = (byte)propsPanel.getShapeCode();
        selected.extraData = (short)propsPanel.getRelocationType();
        states.putState( selected );
        propsPanel.setCarrierMode( false );
        propsPanel.setDuplicateEnabled( false );
    }

    /**
     * Mouse entry point for the first click, using the grid cell under the pointer.
     */
    private void onPressCreate( StageEvent evt )
    {
        if ( currentPosition != startPosition )
            return;

        beginCreateAt( evt.getMouseCell() );
    }

    /**
     * Places the second corner and completes the prop. updateBounds swaps the corners when the
     * user clicked up or left of the first one. Image-based shapes then get a fixed size: type 65
     * placed at (2,3) ends at (3.25,3.9375). Last, the prop is added to the document, the layer is
     * committed and Duplicate is enabled again.
     */
    private void finishCreate( Point2 point )
    {
        Point2 grid = new Point2( point );
        Point screen = document.viewport.toScreen( grid );
        Handle handle = document.createHandle( grid, screen );
        handle.ref1 = selected.getKind();
        handle.ref2 = 1;
        selected.setCorner( 1, handle.getPosition(), document.viewport );
        endHandle = handle;
        // The end handle is shown only when the current position is 0.
        endHandle.setVisible( !( currentPosition != 0 ) );
        updateBounds();

        // Shape codes above 63 are the image-based types known to sizeForType and imageForType;
        // the dragged size is discarded for them.
        if ( selected.imageShape > 63 )
        {
            Point2 scale = sizeForType( selected.imageShape );

            selected.setImageFromName( imageForType( selected.imageShape ),
                    editor.getWindow() );
            states.updateImageState( selected );
            selected.moveEnd( scale, document.viewport );
            selected.corners[ 1 ] = selected.corners[ 0 ].plus( scale );
            endHandle.setPosition( selected.corners[ 0 ].plus( scale ) );
            createObject();
            updateOutline( selected.corners[ 0 ] );
            checkCarrierAt( selected.corners[ 0 ] );
            document.fireSelectionChanged();
            document.refreshViews();
            document.fireHandlesChanged();
        }

        // Replaces the state's start values with those of the same kind in originalProps if one
        // exists; captureFrom ignores a null source, so a prop missing there keeps the snapshot
        // made in beginCreate.
        states.refreshState( selected );
        document.addProp( selected );
        document.endLayer( currentPosition );
        propsPanel.setDuplicateEnabled( true );
    }

    private void onReleaseCreate( StageEvent evt )
    {
        finishCreate( evt.getMouseCell() );
    }

    /**
     * Keeps startHandle on the minimum and endHandle on the maximum: start (5,5) and end (2,7)
     * become (2,5) and (5,7). The prop, outline and pivot are re-synced only when a swap was
     * actually needed.
     */
    private void updateBounds()
    {
        Point2 min = new Point2( Math.min( startHandle.x, endHandle.x ),
                Math.min( startHandle.y, endHandle.y ) );
        Point2 max = new Point2( Math.max( startHandle.x, endHandle.x ),
                Math.max( startHandle.y, endHandle.y ) );

        if ( !startHandle.isEqualTo( min ) || !endHandle.isEqualTo( max ) )
        {
            startHandle.setPosition( min );
            endHandle.setPosition( max );
            selected.setCorner( 0, startHandle, document.viewport );
            selected.setCorner( 1, endHandle, document.viewport );
            updateOutline( null );
            createObject();
        }
    }

    /**
     * Gives every page item with flag 4 one handle per non-null corner, tagged with the item's
     * kind and corner index; start calls this so that selectProp can later find the handles by
     * ref1.
     */
    private void rebuildHandles()
    {
        int c = document.effectCount();

        for ( int i = 0; i < c; ++i )
        {
            Effect t = document.getPageItem( i );

            if ( !t.hasFlag( 4 ) )
                continue;

            Prop l = (Prop)t;

            for ( int k = 0; k < 2; ++k )
            {
                if ( l.corners[ k ] == null )
                    continue;

                Handle h = document.createHandleAt( l.corners[ k ] );

                h.ref1 = t.getKind();
                h.ref2 = k;
            }
        }
    }

    /**
     * Puts the selected prop back to the start position, angle and size recorded in its state. The
     * offset is computed before corners[0] moves, so corners[1] is shifted by the same amount:
     * startPoint (1,1) with corners[0] at (4,2) gives offset (-3,-1). The restored values are then
     * recorded as the target with moved set, and committed.
     */
    private void resetProp()
    {
        if ( selected == null )
            return;

        if ( selected.corners[ 1 ] == null )
            return;

        PropState s = states.getState( selected );

        if ( s == null )
            return;

        System.out.println( "Size: " + s.startDelta );
        System.out.println( "Size Stop: " + s.stopSize );

        Point2 newPos = s.startPoint;
        Point2 offset = s.startPoint.minus( selected.corners[ 0 ] );
        startHandle.setPosition( newPos );
        selected.setCorner( 0, newPos, document.viewport );

        selected.corners[ 1 ].x += offset.x;
        selected.corners[ 1 ].y += offset.y;

        selected.angle = s.startRotation;
        selected.moveEnd( s.startDelta, document.viewport );
        states.applyState( selected, true );
        updateOutline( newPos );
        createObject();
        checkCarrierAt( newPos );
        commitMoves();
    }

    /**
     * Removes the selected prop from the current layer and commits that layer, then removes it
     * from every later layer, then its handles and state, and finally clears the selection.
     */
    private void deleteProp()
    {
        if ( selected == null )
            return;

        document.removeEffect( selected );
        document.endLayer( currentPosition );
        removeFromLaterPages( selected.getKind() );
        removeHandlesFor( selected.getKind() );
        states.removeState( selected );
        clearSelection();
    }

    /** Takes the prop with the given id off the pages after the current one. */
    private void removeFromLaterPages( int kind )
    {
        // Each later layer is opened in turn and committed only if it held a prop of that kind.
        for ( int c = currentPosition + 1; c < document.getLayerCount(); ++c )
        {
            document.beginLayer( c, 4 );
            Effect later = document.getEffectByKey( (short)kind );
            if ( later != null )
            {
                document.removeEffect( later );
                document.endLayer( c );
            }
        }
        // Reopens the current position so that later edits go to it and not to the last layer the
        // loop visited.
        document.beginLayer( currentPosition, 4 );
    }

    /**
     * Copies the selected prop shifted by (1,1) at the same angle: corners (2,2) and (4,3) give a
     * copy at (3,3) and (5,4). Height and shape come from the panel, which selectProp filled from
     * the source. Only allowed on the starting position.
     */
    private void duplicateProp()
    {
        // The image index is read before beginCreate replaces the selection, so it can be put back
        // on the copy.
        int saveImage = selected.getImageIndex();

        if ( selected == null )
            return;

        if ( currentPosition != startPosition )
            return;

        System.out.println( "Rotation: " + selected.getAngle() );

        Point2 offset = new Point2( 1.0f, 1.0f );

        // Both new corners are computed here because clearSelection inside beginCreate drops the
        // reference to the source prop.
        Point2 start = selected.corners[ 0 ].addPoint( offset );
        Point2 end = selected.corners[ 1 ].addPoint( offset );

        beginCreate( start, selected.getAngle() );
        finishCreate( end );

        // Reapplies the source's image index, which finishCreate may have replaced for image-based
        // shapes, and records it in the state.
        if ( saveImage != -1 )
        {
            selected.setImageIndex( saveImage );
            states.updateImageState( selected );
            document.refreshViews();
        }
    }

    // Default footprint of the image-based prop types
    private Point2 sizeForType( int type )
    {
        Point2 scale = new Point2( 1.5f, 1.5f );

        if ( type == 64 )
        {
            scale.x = 1.5625f;
            scale.y = 0.6250f;
        }

        if ( type == 65 )
        {
            scale.x = 1.25f;
            scale.y = 0.9375f;
        }

        if ( type == 66 )
        {
            scale.x = 1.875f;
            scale.y = 0.859375f;
        }

        if ( type == 67 )
        {
            scale.x = 2.34375f;
            scale.y = 0.78125f;
        }

        if ( type == 68 )
        {
            scale.x = 1.5625f;
            scale.y = 0.78125f;
        }

        if ( type == 69 )
        {
            scale.x = 1.25f;
            scale.y = 0.625f;
        }

        if ( type == 73 )
        {
            scale.x = 1.25f;
            scale.y = 0.625f;
        }

        if ( type == 74 )
        {
            scale.x = 1.25f;
            scale.y = 0.625f;
        }

        if ( type == 70 )
        {
            scale.x = 2.5f;
            scale.y = 1.40625f;
        }

        if ( type == 71 )
        {
            scale.x = 1.40625f;
            scale.y = 0.78125f;
        }

        if ( type == 72 )
        {
            scale.x = 1.5625f;
            scale.y = 0.625f;
        }

        if ( type == 77 )
        {
            scale.x = 12.5f;
            scale.y = 1.875f;
        }

        if ( type == 78 )
        {
            scale.x = 16.5625f;
            scale.y = 1.875f;
        }

        if ( type == 79 )
        {
            scale.x = 19.375f;
            scale.y = 2.5f;
        }

        if ( type == 80 )
        {
            scale.x = 19.375f;
            scale.y = 3.4375f;
        }

        if ( type == 76 )
        {
            scale.x = 1.875f;
            scale.y = 1.5625f;
        }

        if ( type == 75 )
        {
            scale.x = 0.9375f;
            scale.y = 0.78125f;
        }

        return scale;
    }

    /**
     * Builds the image path from the images directory in the preferences reached through the
     * panel, so propsPanel must exist; any type not listed returns the initial value unchanged.
     */
    private String imageForType( int type )
    {
        String imageFile = "";

        if ( type == 64 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "accessories.png";
        }
        else if ( type == 65 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "bassdrum.png";
        }
        else if ( type == 66 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "gong.png";
        }
        else if ( type == 67 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "marimba.png";
        }
        else if ( type == 68 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "xylophone.png";
        }
        else if ( type == 69 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "speaker.png";
        }
        else if ( type == 73 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "subwoofer.png";
        }
        else if ( type == 70 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "timpani.png";
        }
        else if ( type == 71 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "vibraphone.png";
        }
        else if ( type == 74 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "pedalglockenspiel.png";
        }
        else if ( type == 72 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "keyboard.png";
        }
        else if ( type == 76 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "drumset.png";
        }
        else if ( type == 75 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "tubularbells.png";
        }
        else if ( type == 77 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "smallpit.png";
        }
        else if ( type == 78 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "mediumpit.png";
        }
        else if ( type == 79 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "largepit1.png";
        }
        else if ( type == 80 )
        {
            imageFile = propsPanel.getControlPanel().getPerspectiveFrame().getPreferences()
                    .getImagesDir() + "largepit2.png";
        }

        return imageFile;
    }

    /**
     * Selects the prop with the given kind and syncs the panel, carrier ring, outline and pivot
     * with it. If no such prop exists, nothing stays selected and carrier mode is turned off.
     */
    private void selectProp( int id )
    {
        clearSelection();
        // The id is narrowed to short for the lookup, so values beyond the short range wrap, e.g.
        // 40000 becomes -25536.
        selected = (Prop)document.getEffectByKey( new Integer( id )
                .shortValue() );

        if ( selected == null )
        {
            propsPanel.setCarrierMode( false );
            return;
        }

        // When the prop has a counterpart in originalProps, its state is rebuilt from that
        // counterpart with a clone of the current prop as initialProp, replacing any earlier state
        // of the same kind; otherwise the existing state stays.
        states.addFromTemplate( selected );
        propsPanel.setCarrierMode( selected.layerIndex != -1 );
        propsPanel.setShapeAndHeight( selected.imageShape, selected.weight );
        propsPanel.setDuplicateEnabled( true );
        setCarrier( selected.layerIndex );

        // Recovers startHandle and endHandle by scanning shape handles whose ref1 equals the id
        // and sorting them by ref2.
        for ( int c = 0; c < document.shapeCount(); ++c )
        {
            Handle h = document.getShape( c );

            if ( !h.hasFlag( Handle.TYPE_SHAPE ) )
                continue;

            if ( h.ref1 != id )
                continue;

            if ( h.ref2 == 0 )
                startHandle = h;
            else
                endHandle = h;
        }

        updateOutline( null );
        createObject();
    }

    /**
     * An unfinished prop, one without a second corner, is thrown away entirely: handles, effect
     * and state. A finished prop stays in the document and is only deselected.
     */
    private void clearSelection()
    {
        if ( selected != null && selected.corners[ 1 ] == null )
        {
            removeHandlesFor( selected.getKind() );
            document.removeEffect( selected );
            states.removeState( selected );
        }

        document.clearVertices();
        startHandle = null;
        endHandle = null;
        selected = null;
        setCarrierOutline( null );
        clearRotationHandle();
        propsPanel.setDuplicateEnabled( false );
    }

    /**
     * Removes every pivot-type handle in the document, not only the one held in rotationHandle.
     */
    private void clearRotationHandle()
    {
        rotationHandle = null;
        document.removeHandles( PivotHandle.TYPE_PIVOT );
    }

    /**
     * Walks backward so that removing a handle does not shift handles not yet visited.
     */
    private void removeHandlesFor( int propId )
    {
        for ( int c = document.shapeCount() - 1; c >= 0; --c )
        {
            Handle h = document.getShape( c );

            if ( h.ref1 == propId )
                document.removeHandle( h );
        }
    }

    /**
     * Kind of the first page item with flag 4, or -1 when there is none.
     */
    private int firstSelectedId()
    {
        int c = document.effectCount();

        for ( int i = 0; i < c; ++i )
        {
            Effect t = document.getPageItem( i );

            if ( t.hasFlag( 4 ) )
                return t.getKind();
        }

        return -1;
    }

    /**
     * Draws the outline as a closed five-vertex path with the first vertex repeated. Corners (0,0)
     * and (2,1) give (0,0), (0,1), (2,1), (2,0), (0,0). While the prop is unfinished, loc serves
     * as the rubber-band corner and a null loc draws nothing; once finished, loc is ignored.
     */
    private void updateOutline( Point2 loc )
    {
        if ( selected == null )
            return;

        document.clearVertices();

        if ( selected.corners[ 1 ] == null )
        {
            if ( loc != null )
            {
                document.addVertex( selected.corners[ 0 ] );
                document.addVertex( new Point2( selected.corners[ 0 ].x, loc.y ) );
                document.addVertex( loc );
                document.addVertex( new Point2( loc.x, selected.corners[ 0 ].y ) );
                document.addVertex( selected.corners[ 0 ] );
            }
        }
        else
        {
            document.addVertex( selected.corners[ 0 ] );
            document.addVertex( new Point2( selected.corners[ 0 ].x, selected.corners[ 1 ].y ) );
            document.addVertex( selected.corners[ 1 ] );
            document.addVertex( new Point2( selected.corners[ 1 ].x, selected.corners[ 0 ].y ) );
            document.addVertex( selected.corners[ 0 ] );
        }
    }

    /**
     * The argument is only compared with -1; the performer is looked up by selected.layerIndex,
     * and both callers pass that same value.
     */
    private void setCarrier( short id )
    {
        if ( id != -1 )
            setCarrierOutline( document.findPerformer( currentPosition, selected.layerIndex ) );
        else
            setCarrierOutline( null );
    }

    /**
     * Removes all style markers first, so at most one carrier ring is shown at a time.
     */
    private void setCarrierOutline( Performer shape )
    {
        document.removeHandles( StyleMarker.TYPE_STYLE );

        if ( shape != null )
            highlight = (StyleMarker)document.addHandle( new StyleMarker( document,
                    shape.position, StyleMarker.STYLE_RINGS, Color.red ) );
        else
            highlight = null;
    }

    /**
     * Attaches the selected prop to the visible, unmarked performer at loc while carrier use is
     * on. When no performer is found there, the existing carrier is kept.
     */
    private void checkCarrierAt( Point2 loc )
    {
        if ( !propsPanel.isCarrierUsed() | selected == null )
            return;

        Performer shape = document.performerAt( currentPosition, loc );

        if ( shape == null )
            return;

        if ( shape.isHiddenOrMarked() )
            return;

        updateCarrier( shape );
    }

    /**
     * A performer sets both the prop's layerIndex and the state's carrierId to its id; a null
     * performer resets both to -1 and removes the ring.
     */
    private void updateCarrier( Performer shape )
    {
        if ( selected != null && shape != null )
        {
            selected.layerIndex = shape.getId();
            setCarrierOutline( shape );
            states.setCarrierId( selected, shape.getId() );
        }
        else if ( shape == null )
        {
            selected.layerIndex = -1;
            setCarrierOutline( null );
            states.setCarrierId( selected, -1 );
        }
    }

    /**
     * Hit-tests a screen point against every prop rectangle, formed by pairing each start handle
     * (ref2 0) with the end handle (ref2 1) of the same ref1. The test expects the start handle's
     * centre to hold the smaller x and y. The start handle of the first hit is returned.
     */
    private Handle findShapeAtPoint( Point loc )
    {
        for ( int c = 0; c < document.shapeCount(); ++c )
        {
            Handle h = document.getShape( c );

            if ( h.ref2 != 0 )
                continue;

            for ( int k = 0; k < document.shapeCount(); ++k )
            {
                Handle l = document.getShape( k );

                if ( l.ref2 != 1 || l.ref1 != h.ref1 )
                    continue;

                Point a = h.getCenter();
                Point t = l.getCenter();

                if ( loc.x >= a.x && loc.x <= t.x && loc.y >= a.y
                        && loc.y <= t.y )
                    return h;
            }
        }

        return null;
    }

    /**
     * Shifts both handles by the gap between the carrier ring and the start handle, so corners[0]
     * lands on the performer and the size is kept: ring (5,5), start (3,4) and end (4,6) give
     * (5,5) and (6,7).
     */
    private void moveCarrier()
    {
        if ( highlight == null )
            return;

        Point2 offset = highlight.minus( startHandle.getPosition() );

        startHandle.addPoint( offset );
        endHandle.addPoint( offset );
        selected.setCorner( 0, startHandle, document.viewport );
        selected.setCorner( 1, endHandle, document.viewport );
        updateOutline( null );
        createObject();
    }

    /**
     * Replays the interpolation onto other positions without a refresh whenever the view changes
     * while the tool runs.
     */
    @Override
    public void onViewChanged( ViewChangeEvent e )
    {
        super.onViewChanged( e );

        if ( isRunning() && isSelectedFlag() )
            animate( false );
    }

    /**
     * Per-prop record of the start values (startPoint, startDelta, startRotation) and target
     * values (endPoint, stopSize, endRotation) used for interpolation. It also holds attributes
     * copied as they are: originY holds the image shape, originX the extra data, rotation the
     * weight and layer the image index.
     */
    private class PropState
    {
        int propId;
        int originX;
        int originY;
        int layer = -1;
        short carrierId = -1;
        float rotation;
        Point2 startPoint;
        Point2 endPoint;
        Point2 stopPoint;
        Point2 stopOffset;
        float startRotation = 0.0f;
        float endRotation = 0.0f;
        Point2 startDelta;
        Point2 stopSize;
        /**
         * Raised only by captureTarget with moved true; mergeMatching carries only moved states,
         * and applyProgress interpolates an unattached prop only when this is set.
         */
        private boolean moved = false;
        /**
         * Clone of the prop taken when it was selected; isChanged and matchesState return false
         * without it.
         */
        Prop initialProp = null;

        @Override
        public String toString()
        {
            StringBuffer buf = new StringBuffer();

            buf.append( "PropID:" + propId );
            buf.append( " stopSize:" + stopSize );
            buf.append( " moved:" + moved );
            buf.append( " initialProp:" + initialProp );
            return buf.toString();
        }

        public PropState( Prop source )
        {
            propId = source.getKind();
            carrierId = source.layerIndex;
            captureFrom( source );
        }

        /**
         * Writes the state at fraction t into the prop of this kind on the layer the document has
         * open. An attached prop follows its performer on the current page, with only its rotation
         * interpolated. An unattached moved prop is interpolated: t 0.5 between (0,0) and (4,2)
         * puts corners[0] at (2,1), and 0 to 90 degrees gives 45. The copied attributes are
         * written in every case.
         */
        void applyProgress( float t )
        {
            Prop corner = (Prop)document.getEffectByKey( (short)propId );

            if ( corner == null )
                return;

            // Corners are sorted first so moveStart and moveEnd work from the minimum corner.
            normalizeBounds( corner );

            if ( carrierId != -1 )
            {
                Performer one = document.findPerformer( document.getItemPage(), carrierId );

                if ( one != null )
                {
                    // Rotation is interpolated only once a target size has been captured.
                    if ( stopSize != null )
                        corner.angle = FastMath.interpolateLinear( t, startRotation,
                                endRotation );
                    corner.moveStart( one.position, document.viewport );
                    corner.moveEnd( stopSize, document.viewport );
                }
            }
            else if ( moved )
            {
                corner.angle = FastMath.interpolateLinear( t, startRotation,
                        endRotation );

                if ( startPoint != null && endPoint != null )
                    corner.moveStart( startPoint.lerp( endPoint, t ), document.viewport );

                if ( startDelta != null && stopSize != null )
                    corner.moveEnd( startDelta.lerp( stopSize, t ), document.viewport );

                // A state snapshotted before the second corner existed has no start size, so the
                // target size is applied at every t.
                if ( startDelta == null && stopSize != null )
                    corner.moveEnd( stopSize, document.viewport );
            }

            corner.setImageShape( originY );
            corner.setExtraData( originX );
            corner.weight = rotation;
            corner.setImageIndex( layer );
            corner.layerIndex = carrierId;
        }

        /**
         * Full progress, used by commitMoves on the current layer.
         */
        void applyFinal()
        {
            applyProgress( 1.0f );
        }

        /**
         * Reloads the start values from the prop of this kind in originalProps; nothing changes if
         * there is none.
         */
        void captureOriginal()
        {
            captureFrom( (Prop)originalProps.findByKind( (short)propId ) );
        }

        /**
         * startDelta is updated only when the second corner exists, so an earlier size is kept for
         * an unfinished source. startPoint and stopPoint hold references to the source's corner
         * objects, not copies.
         */
        void captureFrom( Prop source )
        {
            if ( source == null )
                return;

            if ( source.corners[ 1 ] != null )
                startDelta = source.corners[ 1 ].minus( source.corners[ 0 ] );

            startPoint = source.corners[ 0 ];
            stopPoint = source.corners[ 1 ];
            startRotation = source.angle;
            rotation = source.weight;
            originY = source.getImageShape();
            layer = source.getImageIndex();
            originX = source.getExtraData();
        }

        /**
         * Records the source as the target. moved can be raised here but is never cleared, and the
         * copied attributes are overwritten, so the last capture wins.
         */
        void captureTarget( Prop source, boolean moved )
        {
            if ( source == null )
                return;

            if ( moved )
                this.moved = true;

            if ( source.corners[ 1 ] != null )
                stopSize = source.corners[ 1 ].minus( source.corners[ 0 ] );

            endPoint = new Point2( source.corners[ 0 ] );
            stopOffset = new Point2( source.corners[ 1 ] );
            endRotation = source.angle;
            rotation = source.weight;
            originY = source.imageShape;
            layer = source.getImageIndex();
            originX = source.getExtraData();
        }

        /**
         * Compares only the copied attributes of the prop as first selected with the recorded
         * ones; position and angle play no part.
         */
        boolean isChanged()
        {
            if ( initialProp == null )
                return false;

            normalizeBounds( initialProp );

            if ( initialProp.getImageShape() != originY )
                return true;

            if ( initialProp.getExtraData() != originX )
                return true;

            if ( initialProp.getWeight() != rotation )
                return true;

            if ( initialProp.getImageIndex() != layer )
                return true;

            return false;
        }
    }

    /**
     * Props of the starting position as read in start(). They act as templates for addFromTemplate
     * and captureOriginal.
     */
    private EffectList originalProps;

    /**
     * States keyed by prop kind. putState stores a short key and removeState boxes with
     * Short.valueOf, so lookups must use the same short kind to match.
     */
    private class StateMap extends Hashtable
    {
        void putState( Prop source )
        {
            short key = source.getKind();

            // Replaces any state already stored for this kind.
            put( key, new PropState( source ) );
        }

        void addFromTemplate( Prop source )
        {
            Prop template = (Prop)originalProps.findByKind( source.getKind() );

            if ( template == null )
                return;

            PropState state = new PropState( template );
            state.initialProp = (Prop)source.clone();
            normalizeBounds( state.initialProp );
            put( source.getKind(), state );
        }

        PropState getState( Prop source )
        {
            return (PropState)get( source.getKind() );
        }

        void removeState( Prop source )
        {
            remove( Short.valueOf( source.getKind() ) );
        }

        void refreshState( Prop source )
        {
            if ( source == null )
                return;

            PropState state = getState( source );

            if ( state != null )
                state.captureOriginal();
        }

        void updateImageState( Prop source )
        {
            if ( source == null )
                return;

            PropState state = getState( source );

            if ( state != null )
                state.layer = source.getImageIndex();
        }

        void applyState( Prop source, boolean moved )
        {
            if ( source == null )
                return;

            PropState state = getState( source );

            if ( state != null )
                state.captureTarget( source, moved );
        }

        void setCarrierId( Prop prop, int id )
        {
            if ( prop == null )
                return;

            PropState state = getState( prop );

            if ( state != null )
                state.carrierId = (short)id;
        }

        void dumpStates( String header )
        {
            Enumeration all = elements();

            while ( all.hasMoreElements() )
                System.out.println( (PropState)all.nextElement() );
        }
    }

    /**
     * Shared by all handlers and passes; start() clears it at the beginning of each run.
     */
    private final StateMap states = new StateMap();

    // Carries moved props on to the following layers while they still match their initial state
    private void mergeMatching()
    {
        if ( direction != 1 )
            return;

        Vector pending = new Vector();

        pending.addAll( states.values() );

        // Current-layer versions of the props, used as the source to copy from.
        EffectList match = document.getLayerItems( currentPosition, 4 );

        for ( int c = currentPosition + 1; c < document.getLayerCount(); ++c )
        {
            document.beginLayer( c, 4 );
            boolean matched = false;
            Vector rest = new Vector();

            for ( Object obj : pending )
            {
                PropState state = (PropState)obj;

                if ( !state.moved )
                    continue;

                short id = (short)state.propId;
                Prop templateProp = (Prop)match.findByKind( id );
                Prop prop2 = (Prop)document.getEffectByKey( id );

                if ( matchesState( state, prop2 ) )
                {
                    copyProp( templateProp, prop2 );
                    rest.add( state );
                    matched = true;
                }
            }

            pending = rest;

            if ( pending.isEmpty() )
                return;

            // A later layer is committed only if at least one prop in it was overwritten.
            if ( matched )
                document.endLayer( c );
        }
    }

    /**
     * A prop counts as matching when both corners and the angle equal those of the initial
     * snapshot; it is false without a snapshot, a start point or a prop.
     */
    private boolean matchesState( PropState state, Prop prop )
    {
        if ( state.initialProp == null )
            return false;

        if ( !( state.startPoint != null && prop != null ) )
            return false;

        if ( !state.initialProp.corners[ 0 ].isEqualTo( prop.corners[ 0 ] ) )
            return false;

        if ( !state.initialProp.corners[ 1 ].isEqualTo( prop.corners[ 1 ] ) )
            return false;

        if ( state.initialProp.angle != prop.angle )
            return false;

        if ( !state.startDelta.isEqualTo( prop.corners[ 1 ].minus( prop.corners[ 0 ] ) ) )
            return true;

        return true;
    }

    /**
     * Copies corners as new Point2 objects so the two layers share no points, plus angle and
     * weight; image shape, image index and extra data are not copied.
     */
    private void copyProp( Prop template, Prop prop2 )
    {
        prop2.corners[ 0 ] = new Point2( template.corners[ 0 ] );
        prop2.corners[ 1 ] = new Point2( template.corners[ 1 ] );
        prop2.angle = template.angle;
        prop2.weight = template.weight;
        prop2.reset();
    }

    /**
     * The old pivot is always removed. A new one is added at the midpoint only for a finished prop
     * with relocation on: corners (0,0) and (4,2) give centre (2,1). The pivot takes the negated
     * angle, and onDragMove negates it back.
     */
    @Override
    public PivotHandle createObject()
    {
        clearRotationHandle();

        if ( selected == null )
            return null;

        if ( selected.corners[ 1 ] == null )
            return null;

        if ( !propsPanel.isRelocationOn() )
            return null;

        Point2 center = new Point2( ( selected.corners[ 0 ].x + selected.corners[ 1 ].x ) / 2.0f,
                ( selected.corners[ 0 ].y + selected.corners[ 1 ].y ) / 2.0f );

        rotationHandle = new PivotHandle( document, center );
        rotationHandle.setAngle( -selected.angle );
        document.addHandle( rotationHandle );
        return rotationHandle;
    }

    /**
     * Paints the selected prop in red and, with relocation on, the pivot. While hovering, a
     * translucent halo is drawn around it whose bounds grow by 1.6 handle sizes on each side:
     * handle size 10 gives 16, so the halo is 32 pixels wider and taller.
     */
    @Override
    public void drawGuides( SelectionEvent evt )
    {
        if ( !isRunning() )
            return;

        Graphics g = evt.getGraphics();

        if ( selected != null )
        {
            g.setColor( Color.red );
            selected.paint( evt.getGraphics(), document.viewport );
        }

        if ( rotationHandle != null )
            if ( propsPanel.isRelocationOn() )
            {
                if ( hovering )
                {
                    Rectangle bounds = new Rectangle( rotationHandle.getBounds() );
                    int slop = (int)Math.round( document.getHandleSize() * 1.6);
                    bounds.grow( slop, slop );
                    Graphics2D g2 = (Graphics2D)g;
                    g.setColor( Color.white );
                    g2.setComposite( AlphaComposite.getInstance( 3, 0.6f ) );
                    g2.fillOval( bounds.x, bounds.y, bounds.width, bounds.height );
                    g.setColor( Color.LIGHT_GRAY );
                    g.drawOval( bounds.x, bounds.y, bounds.width, bounds.height );
                }

                rotationHandle.paint( g );
            }
    }

    /**
     * The base class handles the press first, and a consumed event stops here; dragging the pivot
     * is left to onDragMove.
     */
    @Override
    public void onDragStart( StageEvent evt )
    {
        super.onDragStart( evt );

        if ( evt.isConsumed() )
            return;

        if ( currentObject != null )
            if ( currentObject.hasFlag( PivotHandle.TYPE_PIVOT ) )
                return;

        Handle shape = findShapeAtPoint( evt.getMousePoint() );
        boolean over = shape != null;

        // A press over no handle and no prop rectangle drives creation: a finished selection is
        // cleared, then the press sets the first corner or, if a prop is unfinished, its second
        // corner.
        if ( !hasCurrentObject() && !over )
        {
            if ( selected != null )
                if ( selected.corners[ 1 ] != null )
                    clearSelection();

            if ( selected == null )
                onPressCreate( evt );
            else if ( selected.corners[ 1 ] == null )
                onReleaseCreate( evt );
        }
        else
        {
            // Otherwise the prop under the press, or the one owning the grabbed handle, is
            // selected, unless it is already the selection.
            if ( over )
                if ( currentObject == null )
                    currentObject = shape;

            if ( selected != null )
            {
                if ( selected.getKind() == currentObject.ref1 )
                    return;

                selectProp( currentObject.ref1 );
            }
            else
                selectProp( currentObject.ref1 );
        }
    }

    /**
     * While a prop is unfinished, the rubber-band outline follows the cursor and no pivot is
     * shown. Hovering counts when the pivot's hit test or its bounds contain the pointer, and a
     * repaint happens only when that changes.
     */
    @Override
    public void onMouseMoved( StageEvent event )
    {
        if ( selected == null )
            return;

        if ( selected.corners[ 1 ] == null )
        {
            updateOutline( event.getCell() );
            clearRotationHandle();
        }

        boolean changed = hovering;
        hovering = false;

        if ( rotationHandle != null )
        {
            hovering |= rotationHandle.hitTest( event.getMousePoint() );
            hovering |= rotationHandle.getBounds().contains( event.getMousePoint() );
        }

        if ( changed != hovering )
            editor.getMainPanel().repaint();
    }

    @Override
    public void onDragMove( StageEvent event )
    {
        // A grabbed pivot rotates the prop when locked and translates it when selected; both
        // changes are committed straight away and the base drag is skipped.
        if ( currentObject != null && currentObject.hasFlag( PivotHandle.TYPE_PIVOT ) )
        {
            PivotHandle rotobj = (PivotHandle)currentObject;

            if ( rotobj.isLocked() )
            {
                rotobj.setAngleTo( event.getMousePoint() );
                selected.setAngle( (float)-rotobj.getAngleAsDouble() );
                states.applyState( selected, true );
            }

            if ( rotobj.isSelectedFlag() )
            {
                rotobj.setPosition( event.getCell() );

                Point2 shift = new Point2( event.getCell() );

                shift.translate( ( selected.corners[ 0 ].x + selected.corners[ 1 ].x ) / 2.0f,
                        ( selected.corners[ 0 ].y + selected.corners[ 1 ].y ) / 2.0f );

                // Moves both handles and the outline vertices by the pivot's last step, so the
                // prop keeps its size and follows the pivot.
                Point2 offset = rotobj.getLastMove();

                startHandle.addPoint( offset );
                endHandle.addPoint( offset );
                document.offsetVertices( offset );
                selected.setCorner( 0, startHandle, document.viewport );
                selected.setCorner( 1, endHandle, document.viewport );
                states.applyState( selected, true );
                checkCarrierAt( startHandle );
            }

            commitMoves();
            return;
        }

        // Otherwise the base class moves the grabbed handle and the prop's corner follows it.
        super.onDragMove( event );

        if ( hasCurrentObject() )
        {
            if ( currentObject.hasFlag( Handle.TYPE_SHAPE ) )
            {
                Point2 n = event.getCell();

                selected.setCorner( currentObject.ref2, n, document.viewport );

                // Dragging the start handle carries the end corner and handle by the same step, so
                // the size stays fixed: moving the start by (1,0) also moves the end by (1,0).
                if ( currentObject.ref2 == 0 && selected.corners[ 1 ] != null )
                {
                    Point2 shift = currentObject.getLastMove();

                    selected.corners[ 1 ].x += shift.x;
                    selected.corners[ 1 ].y += shift.y;
                    endHandle.addPoint( shift );
                }

                // The end corner is set again from the handle's own position, which may differ
                // from the raw mouse cell.
                if ( currentObject.ref2 == 1 )
                    selected.setCorner( 1, currentObject.getPosition(),
                            document.viewport );

                states.applyState( selected, true );
                updateOutline( n );
                createObject();
                checkCarrierAt( n );
            }

            commitMoves();
        }
    }

    /**
     * When a finished prop is released, its handles are sorted back to min and max and their ref2
     * tags reset, so findShapeAtPoint and selectProp find them again. The state is updated without
     * raising moved. An attached prop is then snapped to its carrier before committing.
     */
    @Override
    public void onDragEnd( StageEvent event )
    {
        if ( selected != null )
            if ( selected.corners[ 1 ] != null )
            {
                Point2 min = startHandle.getPosition();
                Point2 max = endHandle.getPosition();

                startHandle.setPosition( new Point2( Math.min( min.x, max.x ),
                        Math.min( min.y, max.y ) ) );
                endHandle.setPosition( new Point2( Math.max( min.x, max.x ),
                        Math.max( min.y, max.y ) ) );

                startHandle.ref2 = 0;
                endHandle.ref2 = 1;
                selected.setCorner( 0, startHandle, document.viewport );
                selected.setCorner( 1, endHandle, document.viewport );
                states.applyState( selected, false );
                updateOutline( null );
                createObject();

                if ( propsPanel.isCarrierUsed() )
                    moveCarrier();

                commitMoves();
            }

        super.onDragEnd( event );
    }

    /**
     * Cancels any work in progress whenever the document selection changes.
     */
    @Override
    public void onSelectionChanged( ViewChangeEvent e )
    {
        super.onSelectionChanged( e );
        setEnabled( true );
        cancel();
    }

    /**
     * Panel commands all act on the selected prop, so none of them run without a selection.
     */
    @Override
    public void onAction( ControlEvent event )
    {
        super.onAction( event );

        if ( selected == null )
            return;

        if ( event.getName() == "New Image" )
        {
            selected.setImageFromName( (String)event.getPayload(),
                    editor.getWindow() );
            states.updateImageState( selected );
            document.refreshViews();
            commitMoves();
        }

        if ( event.getName() == "Duplicate" )
        {
            duplicateProp();
            document.refreshViews();
        }

        if ( event.getName() == "Delete" )
        {
            deleteProp();
            document.refreshViews();
        }

        if ( event.getName() == "Reset" )
        {
            resetProp();
            document.refreshViews();
        }

        if ( event.getName() == "Height" )
        {
            selected.weight = event.getFloatValue();
            states.applyState( selected, false );
            commitMoves();
        }

        if ( event.getName() == "ShowRelocation" )
        {
            createObject();
            document.refreshViews();
            document.fireHandlesChanged();
        }

        // Applies the new shape code with the panel's relocation type and height. Image-based
        // codes resize the prop to their fixed footprint, as in finishCreate.
        if ( event.getName() == "Image Shape Changed" )
        {
            int id = event.getIndex();

            selected.setImageShape( id );
            selected.setExtraData( propsPanel.getRelocationType() );
            selected.weight = propsPanel.getHeight();

            if ( id > 63 )
            {
                Point2 scale = sizeForType( selected.imageShape );

                selected.setImageFromName( imageForType( selected.imageShape ),
                        editor.getWindow() );
                states.updateImageState( selected );
                selected.moveEnd( scale, document.viewport );
                selected.corners[ 1 ] = selected.corners[ 0 ].plus( scale );
                endHandle.setPosition( selected.corners[ 0 ].plus( scale ) );
                createObject();
                updateOutline( selected.corners[ 0 ] );
                checkCarrierAt( selected.corners[ 0 ] );
                document.fireSelectionChanged();
                document.refreshViews();
                document.fireHandlesChanged();
            }

            document.endLayer( currentPosition );
            states.applyState( selected, false );
            commitMoves();
        }

        // Turning carrier use off detaches the prop; turning it on attaches it to a performer at
        // its first corner if it has none, otherwise shows the current carrier's ring.
        if ( event.getName() == "Carrier Used" )
        {
            if ( !propsPanel.isCarrierUsed() )
            {
                updateCarrier( null );
                setCarrierOutline( null );
            }
            else
            {
                if ( selected.layerIndex == -1 )
                    checkCarrierAt( selected.corners[ 0 ] );
                else
                    setCarrier( selected.layerIndex );
            }

            document.fireHandlesChanged();
        }
    }

    /**
     * Order matters: the panel and originalProps must exist before selectProp. Handles are rebuilt
     * after the states are cleared, and selected is nulled so that clearSelection does not touch a
     * prop left from an earlier run. The layer is unlocked here and locked again in finish().
     */
    @Override
    public boolean start()
    {
        if ( !super.start() )
            return false;

        propsPanel = new PropsToolPanel( panel );
        propsPanel.updateLayout( currentPosition, startPosition );
        showPanel( propsPanel, StringResources.getText( "tools.PropsToolV7.14" ) );
        setToolCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) );
        document.setAllSelected( true );
        document.setSnapEnabled( true );
        document.setHandleModes( true, false );
        document.beginLayer( currentPosition, 4 );
        originalProps = document.getLayerItems( startPosition, 4 );
        document.setLayerLocked( currentPosition, 4, false );
        states.clear();
        rebuildHandles();
        document.moveToPage( currentPosition );
        selected = null;
        attach( false );
        selectProp( firstSelectedId() );
        return true;
    }

    @Override
    public void finish()
    {
        document.setLayerLocked( currentPosition, 4, true );
        hidePanel();
        super.finish();
    }

    /**
     * Only when moving forward from position 0: reopens layer 0.
     */
    private void resetSelection()
    {
        if ( !( direction == 1 ) )
            return;

        if ( !( currentPosition == 0 ) )
            return;

        document.beginLayer( 0, 4 );
    }

    /**
     * Only when moving forward from position 0: on every layer, each prop gets its state's carrier
     * id. Its copied attributes are rewritten when they differ from the selected snapshot or the
     * carrier changed, and the layer is committed once something has been rewritten.
     */
    private void restoreStates()
    {
        if ( !( direction == 1 ) )
            return;

        if ( !( currentPosition == 0 ) )
            return;

        for ( int c = 0; c < document.getLayerCount(); ++c )
        {
            boolean refresh = false;

            document.beginLayer( c, 4 );

            Enumeration all = states.elements();

            while ( all.hasMoreElements() )
            {
                PropState state = (PropState)all.nextElement();
                Prop corner = (Prop)document.getEffectByKey( (short)state.propId );

                if ( corner == null )
                    continue;

                boolean changedId = corner.layerIndex != state.carrierId;

                corner.layerIndex = state.carrierId;

                if ( state.isChanged() | changedId )
                {
                    corner.setImageShape( state.originY );
                    corner.setImageIndex( state.layer );
                    corner.setExtraData( state.originX );
                    corner.weight = state.rotation;
                    refresh = true;
                }

                if ( refresh )
                    document.endLayer( c );
            }
        }
    }

    /**
     * Only when moving forward from position 0 with more than one layer: collects the effects on
     * layer 1 whose kind does not appear on layer 0.
     */
    private void splitOffOthers()
    {
        if ( !( direction == 1 ) )
            return;

        if ( !( currentPosition == 0 ) )
            return;

        if ( !( document.getLayerCount() != 1 ) )
            return;

        EffectList me = document.getLayerItems( 0, 4 );

        document.beginLayer( 1, 4 );

        EffectList others = new EffectList();

        for ( int c = 0; c < document.effectCount(); ++c )
        {
            Effect t = document.getPageItem( c );

            if ( me.findByKind( t.getKind() ) == null )
                others.add( t );
        }

        if ( !others.isEmpty() )
            { } // effects only on later pages stay where they are
    }

    /**
     * The order matters: animate first writes the current position and interpolates the others
     * with a refresh, then the forward-only passes run, and the base commit comes last.
     */
    @Override
    public void commit()
    {
        if ( !isRunning() )
            return;

        animate( true );
        resetSelection();
        splitOffOthers();
        mergeMatching();
        restoreStates();
        super.commit();
    }

    /**
     * Writes every state at full progress onto the current layer and commits it, so edits on this
     * position show at once.
     */
    private void commitMoves()
    {
        document.beginLayer( currentPosition, 4 );

        Enumeration all = states.elements();

        while ( all.hasMoreElements() )
        {
            PropState si = (PropState)all.nextElement();
            si.applyFinal();
        }

        document.endLayer( currentPosition );
    }

    /**
     * Interpolates every state onto each position yielded by nextPosition, starting from -1 and
     * stopping when it returns -1; the current position is committed first only when it is the
     * starting one. With progress 0.25, an unattached moved prop sits a quarter of the way from
     * its start to its target values.
     */
    public void animate( boolean refresh )
    {
        if ( currentPosition == startPosition )
            commitMoves();

        int c = nextPosition( -1 );

        while ( true )
        {
            if ( c == -1 )
            {
                if ( !refresh )
                    return;

                document.refreshViews();
                return;
            }

            float t = getProgress( c );

            document.beginLayer( c, 4 );

            Enumeration all = states.elements();

            while ( all.hasMoreElements() )
            {
                PropState si = (PropState)all.nextElement();
                si.applyProgress( t );
            }

            document.endLayer( c );
            c = nextPosition( c );
        }
    }
}
