/*
 * A Handle standing for a run of nodes of one selected shape. The constructor builds a hidden
 * child Handle at each node position found. Moving the chain through update shifts each child by a
 * share of the move that grows linearly along the chain, or from the other end when the range was
 * given backwards. Length queries and painting walk consecutive children.
 */
package py3d.handle;

import app.curve.Performer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import app.format.FloatRange;
import app.format.Point2;
import py3d.editor.DrawingEditor;

public class SegmentChain extends Handle {
	
	public static final int TYPE_CHAIN = 0x0020;
	
	private boolean			highlighted = false;
	public short        	sourceIndex;
	private Vector			handles = new Vector();
	
	private boolean			reversed = false;
	private boolean			showLines = true;
	
	private Color color = Color.gray;
	
	public SegmentChain( DrawingEditor data,int startNode,int nodeCount,int index ){
		
		super( TYPE_CHAIN , data );
		
		Performer path = data.selectedShapes.getItem( index );
		sourceIndex = path.getId();
		
		// This runs the update override while the handle list is still empty, so only the chain
		// itself moves.
		setPosition( path.position );
		
		// A backwards range is swapped and remembered: start 7 and count 3 visit nodes 3 to 7 with
		// reversed set.
		if( startNode > nodeCount ){
			reversed = true;
			int tmp = startNode;
			startNode = nodeCount;
			nodeCount = tmp;
		}
		
		for( int i = startNode;i <= nodeCount;i++ ){
			
			Point2 p = data.getPositionOf( i,sourceIndex );
			// Missing nodes are skipped, so child indices need not match node numbers.
			if( p == null ){
				continue;
			}
			
			Handle h = new Handle( data, p );
			
			h.setVisible( false );
			handles.addElement( h );
		}
		refresh();
	}
	
	public int size(){
		return handles.size();
	}
	
	public Handle getHandle( int i ){
		return (Handle)handles.elementAt( i );
	}
	
	public Point2 getHandlePosition( int i ){
		return getHandle( i ).getPosition();
	}
	
	@Override
	public void refresh(){
		super.refresh();
		for( int i = 0;i < handles.size();i ++ ){
			getHandle( i ).refresh();
		}
	}
		
	public void setHighlighted( boolean flag ){
		if( flag == highlighted ){
			return;
		}
		highlighted = flag;
		world.notifyChanged( this );
	}
	
	public void setHighlightedRaw( boolean flag ){
		highlighted = flag;
	}
	
	public boolean isHighlighted(){
		return highlighted;
	}
	
	public void setShowLines( boolean flag ){
		showLines = flag;
		world.notifyChanged( this );
	}
	
	private void moveHandle( int i,float dx,float dy ){
		Handle h = getHandle( i );
		h.setPosition( h.translate( dx , dy ) );
	}
	
	public float totalLength(){
		float result = 0;
		// Sums the straight distances between consecutive children; the result is 0 with fewer
		// than two.
		for( int i = 1;i < handles.size();i ++ ){
			result += getHandle( i ).distance( getHandle(i - 1 ) );
		}
		return result;
	}
	
	public float maxSegment(){
		float result = 0;
		for( int i = 1;i < handles.size();i ++ ){
			result = Math.max( result, getHandle( i ).distance( getHandle(i - 1 ) ) );
		}
		return result;
	}
	
	public float minSegment(){
		// Stays Float.MAX_VALUE when there are fewer than two children.
		float result = Float.MAX_VALUE;
		for( int i = 1;i < handles.size();i ++ ){
			result = Math.min( result, getHandle( i ).distance( getHandle(i - 1 ) ) );
		}
		return result;
	}
	
	public FloatRange segmentLengths(){
		FloatRange range = new FloatRange();
		for( int i = 1;i < handles.size();i ++ ){
			range.extendByValue( getHandle( i ).distance( getHandle(i - 1 ) ) );
		}
		return range;
	}
	
	@Override
	public void update(Point2 p,Point ps){
		super.update( p,ps );
		
		int count = handles.size();
		
		for( int i = 0;i < count;i ++ ){
			
			// A single handle is both start and end node, so it takes the full move.
			float part = count > 1 ? (float)i / (count - 1) : 1;
			if( reversed ){
				part = 1 - part;
			}
			p = getLastMove();
			
			// For example, five children and a move of (8,0) are shifted by 0, 2, 4, 6 and 8;
			// reversed gives 8, 6, 4, 2 and 0.
			moveHandle( i , part * p.x , part * p.y );
		}
	}
	
	public void setColor( Color color ){
		this.color = color;
	}
	
	@Override
	public void paint( Graphics graphics ){
		paintWith( graphics,color );
	}
	
	public void paintWith( Graphics graphics,Color color ){
		
		if( !isVisible() ){
			return;
		}
		
		Rectangle r = getBounds();
		if( isSelectedFlag() ){
			graphics.setColor( Color.red );
			graphics.fillRect( r.x,r.y,r.width,r.height );
		}else if( highlighted ){
			graphics.setColor( Color.red );
			graphics.drawRect( r.x,r.y,r.width,r.height );
		}
		// Selection fills the square and highlighting outlines it; the polyline through the child
		// centers is drawn when highlighted or when lines are shown.
		if( highlighted || showLines ){
			graphics.setColor( color );
			Point op = null;
			for( int i = 0;i < handles.size();i ++ ){
				Point cp = getHandle( i ).getCenter();
				if( op != null ){
					graphics.drawLine( op.x , op.y , cp.x , cp.y );
				}
				op = cp;
			}
		}
	}
}
