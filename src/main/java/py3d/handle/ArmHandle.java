/*
 * Adds up to two control arms, A and B, to an editor handle. Each arm is a world point with a
 * screen hit square and an optional linked BezierSegment. Moving the handle through update shifts
 * both arms by the handle's offset, and moveAlong turns them by the same angle as the handle. Hit
 * testing tries the handle body, then arm A, then arm B, and records the part hit in the hit
 * state.
 */
package py3d.handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import app.format.Point2;
import py3d.editor.DrawingEditor;
import py3d.path.BezierSegment;

public class ArmHandle extends Handle{

	public static final int 	TYPE_ARM    = 0x0040;
	/**
	 * These hit states follow the base HIT_NONE, HIT_INSIDE and HIT_EDGE values and name which arm
	 * a press landed on.
	 */
	public static final int 	HIT_ARM_A = 4;
	public static final int 	HIT_ARM_B = 5;
	
	private BezierSegment linkA = null,linkB = null;

	private Point2 			armA = null,armB = null;
	private Point 			pointA = null,pointB = null;
	private Rectangle 		boundsA = null,boundsB = null;
	
	/**
	 * The arms are stored as offsets from the handle, so their screen points can be rebuilt from
	 * the handle's current position.
	 */
	private Point2 sourceA = null,sourceB = null;
	
	public ArmHandle( DrawingEditor data, Point2 p ){
		super(TYPE_ARM,data,p);
	}
	
	private boolean hitsBoundsA( Point p ){
		if( boundsA == null ){
			return false;
		}
		return (p.x > boundsA.x && p.x < boundsA.x + boundsA.width && p.y > boundsA.y && p.y < boundsA.y + boundsA.height);
	}
	
	private boolean hitsBoundsB( Point p ){
		if( boundsB == null ){
			return false;
		}
		return (p.x > boundsB.x && p.x < boundsB.x + boundsB.width && p.y > boundsB.y && p.y < boundsB.y + boundsB.height);
	}
	
	private void updateBoundsA(){
		if( armA == null ){
			return;
		}
		int r = world.getHandleSize();
		// The integer half size centres the square on the arm: a handle size of 9 gives mr 4, and
		// a square starting 4 pixels left and above the point, 9 pixels wide.
		int mr = r / 2;
		pointA = world.viewport.toScreen( plus( sourceA ) );
		boundsA = new Rectangle(pointA.x-mr,pointA.y-mr,r,r);
	}
	
	private void updateBoundsB(){
		if( armB == null ){
			return;
		}
		int r = world.getHandleSize();
		int mr = r / 2;
		pointB = world.viewport.toScreen( plus( sourceB ) );
		boundsB = new Rectangle(pointB.x-mr,pointB.y-mr,r,r);
	}
	
	private void moveArmA( double angle ){
		if( armA == null ){
			return;
		}
		// Keeps the arm's distance from the handle's current x and y and lowers the angleTo
		// direction by angle, so arm and handle turn together; moveArmB does the same for arm B.
		float len = distance( armA );
		double ang0 = angleTo( armA );
		float dx = (float)Math.cos( ang0 - angle ) * len;
		float dy = (float)Math.sin( ang0 - angle ) * len;
		setArmA( new Point2(x + dx,y + dy) );
	}
	
	private void moveArmB( double angle ){
		if( armB == null ){
			return;
		}
		float len = distance( armB );
		double ang0 = angleTo( armB );
		float dx = (float)Math.cos( ang0 - angle ) * len;
		float dy = (float)Math.sin( ang0 - angle ) * len;
		setArmB( new Point2(x + dx,y + dy) );
	}
	
	private void moveArms( Point2 p ){
		if( armA != null ){
			setArmA(armA.addPoint( p ));
		}
		if( armB != null ){
			setArmB(armB.addPoint( p ));
		}	
	}
	
	
	@Override
	public boolean hitTest( Point p ){
		if( ((isEnabled()?0:1)|(isVisible()?0:1)) != 0 ){
			return false;
		}
		// The base test sets HIT_NONE on a miss, so the arm squares are tried only then, A before
		// B; a point over both picks A.
		if( !super.hitTest( p )){
			if( hitsBoundsA( p ) ){
				setHitState( HIT_ARM_A );
			}else if( hitsBoundsB( p ) ){
				setHitState( HIT_ARM_B );
			}	
		}
		return !isHitState( HIT_NONE );
	}
	
	@Override
	public void updateBounds(){
		super.updateBounds();
		updateBoundsA();
		updateBoundsB();
	}
	
	@Override
	public void update(Point2 p,Point ps){
		// The position is copied before the base update overwrites x and y, so the difference is
		// this move: going from (10,10) to (13,14) shifts each set arm by (3,4).
		Point2 ddt = getPosition();
		super.update( p,ps );
		moveArms( p.minus( ddt ) );
	}
	
	@Override
	public Point2 moveAlong( Point2 pivot, float ang ){

		pivot = super.moveAlong( pivot,ang );
		moveArmA( ang );
		moveArmB( ang );

		return pivot;
	}
	
	public float distanceTo( ArmHandle arm ){
		return distance( arm );
	}
	
	public Point2 getArmA(){
		return armA;
	}
	
	public Point2 getArmB(){
		return armB;
	}
	
	public void setArmA( Point2 p ){
		armA = p;
		sourceA = armA.minus(this) ;
		updateBoundsA();
	}
	
	public void setArmB( Point2 p ){
		armB = p;
		sourceB = armB.minus(this);
		updateBoundsB();
	}
	
	/**
	 * setArmA alone does not notify the editor; update and moveAlong rely on setPositionAt,
	 * addPoint or rotatedAround to notify afterwards, whereas this variant notifies itself.
	 */
	public void setArmAAndUpdate( Point2 p ){
		setArmA( p );
		world.notifyChanged( this );
	}
	
	public void setArmBAndUpdate( Point2 p ){
		setArmB( p );
		world.notifyChanged( this );
	}
	
	public void setArmAKeepB( Point2 p ){
		// This is the angle between the old and the new direction of arm A; arm B is turned around
		// the handle by the same amount, so the arms keep their relative angle.
		float ang = angleTo( armA ) - angleTo( p );
		setArmA( p );
		if( armB != null ){
			p = armB.rotatedAround( this,ang );
			setArmB( p );
		}
		world.notifyChanged( this );
	}
	
	public void setArmBKeepA( Point2 p ){
		float ang = angleTo( armB ) - angleTo( p );
		setArmB( p );
		if( armA != null ){
			p = armA.rotatedAround( this,ang );
			setArmA( p );
		}
		world.notifyChanged( this );
	}
	
	public void setLinkA( BezierSegment seg ){
		linkA = seg;
	}
	
	public void setLinkB( BezierSegment seg ){
		linkB = seg;
	}
	
	public boolean hasLinkA(){
		if( linkA != null ){
			return true;
		}
		return false;
	}
	
	public BezierSegment getLinkA(){
		return linkA;
	}
	
	@Override
	public void paint( Graphics g ){
		if( !isVisible() ){
			return;
		}
		g.setColor( Color.red );
		Rectangle r = getBounds();
		Point c = getCenter();

		g.drawRect( r.x, r.y, r.width, r.height );
		if( pointA != null ){
			g.setColor( Color.red );
			g.drawLine( c.x, c.y, pointA.x, pointA.y );
			g.drawOval( boundsA.x, boundsA.y, boundsA.width, boundsA.height );
		}
		// Arm B is drawn only while a segment is linked as B; arm A is drawn whenever its screen
		// point exists.
		if( pointB != null && linkB != null ){
			g.setColor( Color.red );
			g.drawLine( c.x, c.y, pointB.x, pointB.y );
			g.drawOval( boundsB.x, boundsB.y, boundsB.width, boundsB.height );
		}
	}	
}
