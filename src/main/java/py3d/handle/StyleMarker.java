/*
 * A non-selectable Handle drawn as a filled disc, ring, triple ring or cross chosen by style bits,
 * with a filled disc as the default; bounds are sized per style as in CircleMarker.
 */
package py3d.handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import app.format.Point2;
import py3d.editor.DrawingEditor;

public class StyleMarker extends Handle {
	
	public static final int TYPE_STYLE = 0x0008;
	
	public static final int STYLE_FILL  = 0x0001;
	public static final int STYLE_CROSS = 0x0002;
	public static final int STYLE_RING  = 0x0004;
	public static final int STYLE_RINGS = 0x0008;
	
	private int				styleFlags = STYLE_FILL;
	private Color			color = Color.red;
	
	public StyleMarker( DrawingEditor data, Point2 p ){
		super(TYPE_STYLE, data, p);
		// setSelected ignores non-selectable handles, so this marker can be hit-tested but not
		// selected.
		setSelectable( false );
	}
	
	public StyleMarker(int type,DrawingEditor data,Point2 p){
		super(type,data,p);
		setSelectable( false );
		}
	
	public StyleMarker(DrawingEditor data,Point2 p,int style,Color c){
		this(TYPE_STYLE,data,p);
		
		color = c;
		setStyle( style );
	}

	@Override
	public void updateBounds(){
		Point c = getCenter();
		
		// The style decides the square: with r 14, RINGS yields 32 pixels from c-16, RING 20 from
		// c-10, and any other style 13 from c-6, keeping an odd width centred on the point.
		int r = Math.max(14,world.getHandleSize());
		Rectangle gr;
		
		if( (styleFlags & STYLE_RINGS)>0 ){
			gr = new Rectangle( c.x - r - 2,c.y - r - 2,(r + 2) * 2,(r + 2) * 2 );
		}else if( (styleFlags & STYLE_RING)>0 ){
			gr = new Rectangle( c.x - r + 4,c.y - r + 4,(r - 4) * 2,(r - 4) * 2 );
		}else{
			gr = new Rectangle( c.x - r + 8,c.y - r + 8,(r - 8) * 2 + 1,(r - 8) * 2 + 1 );
		}
		setBounds(gr);
	}
	
	public void setStyle(int style){
		styleFlags = style;
		updateBounds();
	}
	
	@Override
	public void paint(Graphics g){
		if( !isVisible() ){
			return;
		}
		Rectangle r = getBounds();
		g.setColor( color );
		
		// The bits combine, so a fill can be drawn under rings or a cross.
		if( (styleFlags & STYLE_FILL)>0 ){
			g.fillOval( r.x,r.y,r.width,r.height );
		}
		if( (styleFlags & STYLE_RINGS)>0 ){
			g.drawOval( r.x + 8,r.y + 8,r.width - 16,r.height - 16 );
			g.drawOval( r.x + 4,r.y + 4,r.width - 8,r.height - 8 );
			g.drawOval( r.x,r.y,r.width,r.height );
		}
		if( (styleFlags & STYLE_RING)>0 ){
			g.drawOval( r.x,r.y,r.width,r.height );
		}
		// The cross arms reach 5 pixels each way from the screen center, regardless of the bounds.
		if( (styleFlags & STYLE_CROSS)>0 ){
			Point c = getCenter();
			g.drawLine( c.x - 5,c.y,c.x + 5,c.y );
			g.drawLine( c.x,c.y - 5,c.x,c.y + 5 );
		}
	}
}
