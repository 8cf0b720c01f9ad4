/*
 * A Handle that shows a rotation knob on a circle of radius pixels around its screen center,
 * placed at the handle's angle. updateBounds rebuilds the knob and an opposite tip on every center
 * change. When active, paint draws the diameter between them and hitTest reports the knob as
 * HIT_EDGE; when inactive, a fixed triangle is drawn instead.
 */
package py3d.handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import app.format.Point2;
import py3d.editor.DrawingEditor;

public class RotateHandle extends Handle {

	public static final int		TYPE_ROTATE = 2;

	private Rectangle			anchorBounds;
	private Point				anchor = null, tip, tipRight;

	private boolean				active = false;
	private int					radius = 20;

	public RotateHandle( DrawingEditor data, Point2 p ){
		// The super call already runs updateBounds before the radius field is initialised, so
		// those points use radius 0 until setActive refreshes them.
		super( TYPE_ROTATE , data , p );
		// Active starts false, so this call always runs refresh and fills in anchor, tip and
		// anchorBounds.
		setActive( true );
	}
	
	public RotateHandle( int type, DrawingEditor data, Point2 p ){
		super( type , data , p );
		setActive( true );
	}

	public Point pointAt( Point pivot, double angle ){
		final double px = Math.sin( angle ) * radius + pivot.x;
		// Angle 0 points down the screen; with pivot (100,100) and radius 20, angle pi gives
		// (100,80). intValue truncates toward zero.
		final double py = Math.cos( angle ) * radius + pivot.y;

		final int ax = (new Double( px )).intValue();
		final int ay = (new Double( py )).intValue();

		return (new Point( ax , ay ));
	}

	private boolean isInsideBounds( Point mouseDown ){
		return (!isActive()) ? 
			false :
			(mouseDown.x > anchorBounds.x && mouseDown.x < anchorBounds.x + anchorBounds.width && mouseDown.y > anchorBounds.y && mouseDown.y < anchorBounds.y + anchorBounds.height);
	}

	public void setActive( boolean flag ){
		if( isActive() == flag ){
			return;
		}
		active = flag;
		refresh();		// recomputes anchor and tip
		world.notifyChanged( this );
	}

	public boolean isActive(){
		return active;
	}

	public void setRadius( int radius ){
		this.radius = radius;
	}

	public void updateHandles(){
		Point pivot = getCenter();
		// The knob square is four fifths of the handle size, rounded down: size 10 gives 8.
		final int tipSize = world.getHandleSize() * 4 / 5;
		
		anchor = pointAt( pivot , getAngleAsDouble() );
		
		anchorBounds = new Rectangle((anchor.x-tipSize/2),(anchor.y-tipSize/2),tipSize,tipSize);
	}


	public void drawActive( Graphics graphics ){
		if( !isActive() ){
			return;
		}
		Point pivot = getCenter();

		graphics.drawOval( anchorBounds.x, anchorBounds.y, anchorBounds.width, anchorBounds.height );
		graphics.drawLine(anchor.x, anchor.y, pivot.x, pivot.y );
	}

	@Override
	public boolean hitTest( Point p ){
		if( ((isEnabled()?0:1)|(isVisible()?0:1)) != 0 ){
			return false;
		}
		if( super.hitTest( p ) ){
			return true;
		}

		// Reached only when the body missed, which left the hit state at HIT_NONE; the knob is
		// ignored while inactive.
		if( isInsideBounds( p ) ){
			setHitState( HIT_EDGE );
			return true;
		}
		return false;
	}

	@Override
	public void paint( Graphics g ){
		if( !isVisible() ){
			return;
		}
		Rectangle r = getBounds();
		g.setColor( Color.red );
		g.drawOval( r.x, r.y, r.width, r.height );

		if( anchor == null ){
			return;
		}

		if( isActive() ){
			g.drawOval( anchorBounds.x, anchorBounds.y, anchorBounds.width, anchorBounds.height);
			g.setColor( Color.lightGray );
			// Grey lines one pixel to each side frame the red diameter.
			g.drawLine( anchor.x + 1, anchor.y + 1, tip.x + 1, tip.y + 1 );
			g.drawLine( anchor.x - 1, anchor.y - 1, tip.x - 1, tip.y - 1 );
			g.setColor( Color.red );
			g.drawLine( anchor.x, anchor.y, tip.x, tip.y );
		}else{
			g.drawLine( anchor.x, anchor.y, tip.x, tip.y );
			g.drawLine( tip.x, tip.y, tipRight.x, tipRight.y );
			g.drawLine( tipRight.x, tipRight.y, anchor.x, anchor.y );
		}
	}

	@Override
	public void updateBounds(){
		super.updateBounds();

		Point pivot = getCenter();
		if( isActive() ){
			updateHandles();
			// The tip sits opposite the knob, half a turn further round.
			tip = pointAt( pivot, getAngleAsDouble() + Math.PI );
		}else{
			// These angles are fixed, so the inactive triangle does not follow the handle's angle.
			anchor = pointAt( pivot, Math.PI );
			tip = pointAt( pivot , 5.235987755982988 );
			tipRight = pointAt( pivot , Math.PI / 3 );
		}
	}
}
