/*
 * Ties a world point (the inherited x and y) to a screen center and a hit rectangle, found through
 * the editor's viewport, and reports changes to the editor. Moves come in pairs: update, moveBy
 * and moveAlong change position, center and bounds without notifying, while setPositionAt,
 * addPoint and rotatedAround call them and then notify. Subclasses override update, moveAlong and
 * updateBounds to carry attached points along. Each update records the previous position, and
 * selection records a saved position, for the move queries.
 */
package py3d.handle;

import com.jme3.math.FastMath;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import app.format.Point2;
import py3d.editor.DrawingEditor;

public class Handle extends Point2 {

	public static final int	TYPE_SHAPE = 1;
	public static final int	NO_LIMIT = Integer.MAX_VALUE;

	public static final int	HIT_NONE = 0;
	public static final int	HIT_INSIDE = 1;
	public static final int	HIT_EDGE = 2;

	DrawingEditor			world;

	private Rectangle		bounds;
	private Point			center;

	/**
	 * Holds the type bits, TYPE_SHAPE unless a type is passed in; hasFlag is true when any bit is
	 * shared, so flags 0x0040 with hasFlag(0x0041) is true.
	 */
	private int				flags = TYPE_SHAPE;
	private boolean			enabled = true;
	private boolean			visible = true;
	private boolean			selectable = true;				// defines if this object is generally selectable
	private boolean			selected = false;

	private Point2			savedPosition = null;
	private Point2			previousPosition = null;

	protected boolean		interactive = true;
	private boolean			locked = false;

	private float			angle = 0.0f;
	private float			previousAngle = 0.0f;

	private int				hitState = HIT_NONE;

	public int				ref1 = 0;
	public int				ref2 = 0;

	public Handle( int type, DrawingEditor world ){
		flags = type;
		this.world = world;
	}

	public Handle( int type, DrawingEditor world, Point2 p ){
		this( type , world , p , world.viewport.toScreen( p ) );
	}
	
	public Handle( int type, DrawingEditor world, Point2 p, Point ps ){
		this( type , world );
		setPositionAt( p , ps );
	}

	public Handle( DrawingEditor world ){
		this.world = world;
	}

	public Handle( DrawingEditor world, Point2 p ){
		this( world , p , world.viewport.toScreen( p ) );
	}

	public Handle( DrawingEditor world, Point2 p, Point ps ){
		this( world );
		setPositionAt( p , ps );
	}

	public Point2 getPosition(){
		return new Point2( x , y );
	}

	public int getFlags(){
		return flags;
	}

	public boolean hasFlag( int flag ){
		if( ( flags & flag ) > 0 ){
			return true;
		}
		return false;
	}

	public void setVisible( boolean visibleFlag ){
		visible = visibleFlag;
		world.notifyChanged( this );
	}

	public boolean isVisible(){
		return visible;
	}

	public void setEnabled( boolean flag ){
		enabled = flag;
		// Disabling also clears the selection.
		if( !enabled && selected ){
			setSelected( false );
		}
	}

	public boolean isEnabled(){
		return enabled;
	}
	
	public boolean isHitState( int what ){
		if( hitState == what ){
			return true;
		}
		return false;
	}
	
	public void setHitState( int state ){
		hitState = state;
	}

	public boolean hitTest( Point p ){
		// A disabled or hidden handle misses without changing the hit state.
		if( ((isEnabled()?0:1)|(isVisible()?0:1)) != 0 ){
			return false;
		}
		boolean res = false;
		// An inclusive test with one pixel of slack: bounds at x 10 with width 8 accept x from 9
		// to 19. Bounds must have been set through setCenter first.
		if( 
			p.x >= bounds.x-1 && p.x <= bounds.x + bounds.width+1 && p.y >= bounds.y-1 && p.y <= bounds.y + bounds.height+1 )
			{
				hitState = HIT_INSIDE;
				res = true;
			}else{
				hitState = HIT_NONE;
			}

		return res;
	}

	public void setPosition( Point2 p ){
		setPositionAt( p , world.viewport.toScreen( p ) );
	}

	public void setPositionAt( Point2 p, Point ps ){
		update( p , ps );
		world.notifyChanged( this );
	}

	/**
	 * Takes the snapshot before findFirst overwrites x and y, so getLastMove afterwards returns the
	 * offset of this move.
	 */
	public void update( Point2 p, Point ps ){
		// Nothing is notified here; callers such as setPositionAt notify after this returns.
		previousPosition = getPosition();
		setTo( p );
		setCenter( ps );
	}

	/**
	 * The moved point comes from the superclass addPoint, not from this override, because the
	 * override calls moveBy and would recurse.
	 */
	public Point2 moveBy( Point2 p ){
		p = super.addPoint( p );
		update( p , world.viewport.toScreen( p ) );
		return p;
	}

	/**
	 * Adding to a handle moves it, notifies the editor and returns the moved point.
	 */
	@Override
	public Point2 addPoint( Point2 p ){
		p = moveBy( p );
		world.notifyChanged( this );
		return p;
	}

	public void setSelectable( boolean flag ){
		if( !flag && selected ){
			setSelected( false );
		}
		selectable = flag;
	}

	public boolean isSelectable(){
		return selectable;
	}

	/**
	 * Does nothing when the handle is not selectable; selecting records the position that
	 * getMoveSinceSelected and getDistance measure from.
	 */
	public void setSelected( boolean flag ){
		if( isSelectable() == true ){
			selected = flag;
			if( selected ){
				savedPosition = new Point2( this );
			}
			world.notifyChanged( this );
		}
	}

	public boolean isSelectedFlag(){
		return selected;
	}

	public Point2 getLastMove(){
		// The offset of the latest update: a move from (2,3) to (5,7) gives (3,4).
		return this.minus( previousPosition );
	}

	public Point2 getMoveSinceSelected(){
		return this.minus( savedPosition );
	}

	public Point2 getSavedPosition(){
		return savedPosition;
	}

	public Point2 getPreviousPosition(){
		return previousPosition;
	}

	public float getDistance(){
		// Needs both savedPosition and previousPosition set, so at least one update and one
		// selection must come first.
		return ( previousPosition.isZero() ) ? 0.0f : savedPosition.distance( previousPosition );
	}

	public void setInteractive( boolean flag ){
		if( interactive == flag ){
			return;
		}
		interactive = flag;
		world.notifyChanged( this );
	}

	public boolean isInteractive(){
		return interactive;
	}

	/**
	 * Uses the same split as moveBy and addPoint: the rotated point comes from the superclass
	 * rotatedAround, because the override here calls moveAlong and would recurse.
	 */
	public Point2 moveAlong( Point2 pivot, float angle ){
		pivot = super.rotatedAround( pivot , angle );
		update( pivot , world.viewport.toScreen( pivot ) );
		return pivot;
	}

	@Override
	public Point2 rotatedAround( Point2 pivot, float angle ){
		pivot = moveAlong( pivot , angle );
		world.notifyChanged( this );
		return pivot;
	}

	public void setLocked( boolean locked ){
		this.locked = locked;
	}

	public boolean isLocked(){
		return locked;
	}

	public void setAngle( float angle ){
		previousAngle = this.angle;
		this.angle = angle;
		// Re-applies the current position and center so update and updateBounds run again, letting
		// subclasses redraw for the new angle; afterwards getLastMove is zero.
		setPositionAt( this , center );
	}

	public void setAngleTo( Point ps ){
		// The arguments are x first, then y, so angle 0 points down the screen and a point to the
		// right of the center gives pi/2, matching the sine-for-x, cosine-for-y layout in
		// RotateHandle.pointAt.
		setAngle( FastMath.atan2( ps.x - center.x , ps.y - center.y ) );
	}

	public double getAngleAsDouble(){
		return angle;
	}

	public float getAngle(){
		return angle;
	}

	public float getAngleChange(){
		return angle - previousAngle;
	}

	public void setCenter( Point p ){
		center = p;
		updateBounds();
	}

	public Point getCenter(){
		// Returns a copy, so callers cannot shift the stored center.
		return center == null ? null : new Point( center );
	}

	public void updateBounds(){
		final int r = world.getHandleSize();
		// A square of handle size centred on the screen point: size 8 at (100,50) gives
		// (96,46,8,8).
		setBounds( new Rectangle( center.x - r / 2, center.y - r / 2, r, r ) );
	}

	public void setBounds( Rectangle bounds ){
		this.bounds = bounds;
	}

	public Rectangle getBounds(){
		return bounds;
	}

	public void refresh(){
		// Recomputes the screen center and bounds from the unchanged world position.
		setCenter( world.viewport.toScreen( this ) );
		world.notifyChanged( this );
	}

	public void paint( Graphics g ){
		if( isVisible() ){
			g.drawRect( bounds.x, bounds.y, bounds.width, bounds.height );
		}
	}

	@Override
	public String toString(){
		return "typ:" + flags + " ref1:" + ref1 + " ref2:" + ref2 + " " + super.toString();
	}
}
