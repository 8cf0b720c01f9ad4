/*
 * A selectable Handle drawn as a filled disc, ring, triple ring or cross according to style bits,
 * with bounds sized to the chosen style and a line from the center recorded at construction to the
 * current center.
 */
package py3d.handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import app.format.Point2;
import py3d.editor.DrawingEditor;

public class CircleMarker extends Handle {
	
	public static final int TYPE_CIRCLE = 0x0080;
	
	public static final int STYLE_FILL  = 0x0001;
	public static final int STYLE_CROSS = 0x0002;
	public static final int STYLE_RING  = 0x0004;
	public static final int STYLE_RINGS = 0x0008;
	
	private int				styleFlags = STYLE_RING;
	private Color			color = Color.red;
	
	/**
	 * A copy of the center taken once after construction; paint draws a line from it to the
	 * current center, so the marker shows how far it has moved.
	 */
	private Point 			anchorPoint;
	
	public CircleMarker( DrawingEditor data, Point2 p ){
		super( TYPE_CIRCLE , data , p );
		setSelectable( true );			// generally selectable - can be selected
		anchorPoint = getCenter();
	}
	
	public CircleMarker( int type,DrawingEditor data, Point2 p ){
		super( type , data , p );
		setSelectable( true );			// generally selectable - can be selected
		anchorPoint = getCenter();
	}
	
	public CircleMarker( DrawingEditor data, Point2 p, int style,Color c ){
		this( TYPE_CIRCLE , data , p );
		
		
		color = c;
		setStyle( style );
	}
	
	@Override
	public void updateBounds(){
		Point c = getCenter();
		
		// The radius is at least 14 pixels. With r 14, RINGS gives a 32-pixel square from c-16,
		// RING a 20-pixel square from c-10, and any other style a 13-pixel square from c-6; RINGS
		// wins when both ring bits are set.
		int r = Math.max( 14,world.getHandleSize() );
		Rectangle gr;
		
		if( (styleFlags & STYLE_RINGS)>0 ){
			gr = new Rectangle( c.x - r - 2,c.y - r - 2,(r + 2) * 2,(r + 2) * 2 );
		}else if( (styleFlags & STYLE_RING)>0 ){
			gr = new Rectangle( c.x - r + 4,c.y - r + 4,(r - 4) * 2,(r - 4) * 2 );
		}else{
			gr = new Rectangle( c.x - r + 8,c.y - r + 8,(r - 8) * 2 + 1,(r - 8) * 2 + 1 );
		}
		setBounds( gr );
	}
	
	public void setStyle( int style ){
		styleFlags = style;
		updateBounds();
	}
	
	@Override
	public void paint( Graphics g ){
		
		if( !isVisible() ){
			return;
		}
		Rectangle r = getBounds();
		g.setColor( color );
		
		if( (styleFlags & STYLE_FILL)>0 ){
			g.fillOval( r.x,r.y,r.width,r.height );
		}
		if( (styleFlags & STYLE_RINGS)>0 ){
			// Draws three concentric circles inset 8, 4 and 0 pixels inside the bounds.
			g.drawOval( r.x + 8,r.y + 8,r.width - 16,r.height - 16 );
			g.drawOval( r.x + 4,r.y + 4,r.width - 8,r.height - 8 );
			g.drawOval( r.x,r.y,r.width,r.height );
		}
		if( (styleFlags & STYLE_RING)>0 ){
			g.drawOval( r.x,r.y,r.width,r.height );
		}
		if( (styleFlags & STYLE_CROSS)>0 ){
			Point c = getCenter();
			g.drawLine( c.x - 5,c.y,c.x + 5,c.y );
			g.drawLine( c.x,c.y - 5,c.x,c.y + 5 );
		}
		Point c = getCenter();
		g.drawLine(anchorPoint.x,anchorPoint.y,c.x,c.y);
	}
}
