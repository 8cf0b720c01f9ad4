package py3d.anchor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;

/**
 * Ruler that shows the cell positions of the timeline together with
 * the red start marker and the blue end marker.
 * Dragging the ruler scrolls the timeline.
 */
public class PositionRuler extends JPanel 
{
	private TimelinePanel model;
	private Font tickFont = new Font("Dialog", Font.PLAIN, 12);
	private Font smallTickFont = new Font("Dialog", Font.PLAIN, 11);
	private int  startMarkerX = -1;	// -1 means undefined
	private int    endMarkerX = -1;
	private int dragStartX;
	
/**
 * Initializer of invisible designer panel.
 */
public PositionRuler()
{	
	try
	{
		initComponents();
	}
	catch (Exception exception)
	{
		exception.printStackTrace();
	}
}

/**
 * Initializer of a ruler for the given timeline.
 */
public PositionRuler(TimelinePanel model)
{	
	try
	{
		this.model = model;
		initComponents();
	}
	catch (Exception exception)
	{
		exception.printStackTrace();
	}
}

/**
 * Complete initialization.
 */
private void initComponents() throws Exception 
{
	setLayout(null);
	setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
	this.addMouseMotionListener(new MouseMotionAdapter()
	{
		@Override
		public void mouseDragged(MouseEvent event)
		{
			handleDrag(event);
		}
	});
	this.addMouseListener(new MouseAdapter()
	{
		@Override
		public void mousePressed(MouseEvent event)
		{	
			handlePress(event);
		}
		@Override 
		public void mouseReleased(MouseEvent event)
		{
			handleRelease(event);
		}
	});	
}

/**
 * Paints the position ticks and numbers, then the start and end markers.
 * 
 * @param graphics Graphics
 */
@Override
public void paint(Graphics graphics) 
{
	// Shift in pixels that roughly centers a number under its tick; it grows by 4 at indices 10,
	// 100 and 1000 as the number gains a digit, and starts at 3 when there are more than 999
	// positions.
	int letterDiff = 4;
	int lastHash   = 0;
	super.paint(graphics); 
	graphics.setFont(tickFont);
	graphics.setColor(Color.darkGray);
	// With more than 999 positions the base shift drops from 4 to 3, so label placement for small
	// indices also changes.
	if (model.positions != null && model.positions.length > 999)
		letterDiff--;
	if (model.positions != null)
		for (int kx=0; kx<model.positions.length; kx++)
		{	int pos = model.positions[kx];
		    if ( (kx==10) | (kx==100) | (kx==1000) )
		    	letterDiff += 4;
		    // Index 0 always gets a long, labelled tick even when it does not start a group; other
		    // positions get a short 4-pixel tick.
		    if ( model.groupStart[kx] | ( kx == 0 ) )
		    { graphics.drawLine(pos+model.offset,0, pos+model.offset,8);
		      // Switches to the 11-point font once, at the first labelled index above 1000, and
		      // keeps it for the rest of this paint.
		      if ((lastHash < 1000) && (kx > 1000)) graphics.setFont(smallTickFont);
		      lastHash = kx;
		      // Positions are timeline coordinates; adding the model offset maps them to ruler
		      // pixels, as the tick lines do.
		      graphics.drawString(Integer.toString(kx), pos+model.offset-letterDiff,20);
		    }
		    else graphics.drawLine(pos+model.offset,0, pos+model.offset,4);
		}

/*	Animation markers for Red and Blue entry points. */
    graphics.setColor(Color.red);
	// Markers are painted after the ticks so they lie on top of them.
	drawStartMarker(graphics);
    graphics.setColor(Color.blue);
    drawEndMarker(graphics);
}

/**
 * Causes the image presented by the ruler to sweep side to side.
 * @param event MouseEvent
 */
private void handleDrag(MouseEvent event)
{
	// The distance is measured from the press point, not the previous drag event; scrollBy
	// receives the whole displacement so far, positive when dragging left.
	model.scrollBy(dragStartX - event.getX(), false);
}

/**
 * Handles initial drag starting point.
 * @param event MouseEvent
 */
private void handlePress(MouseEvent event)
{	
	dragStartX = event.getX();
}

/**
 * Lets the model settle its content after a drag.
 * @param event MouseEvent
 */
private void handleRelease(MouseEvent event)
{
	// Scrolling during the drag passes false to scrollBy; clamping happens only once, on release.
	model.clampContent();
}

/**
 * Draws start marker line.
 * @param graphics Graphics
 */
private void drawStartMarker(Graphics graphics) 
 { if (model.zoomSlider.isUnlocked() & (startMarkerX!=-1))
     graphics.drawLine(startMarkerX,5, startMarkerX,30); }

/**
 * Draws end marker line.
 * @param graphics Graphics
 */
private void drawEndMarker(Graphics graphics) 
 { if (model.zoomSlider.isUnlocked() & (endMarkerX!=-1))
     graphics.drawLine(endMarkerX,5, endMarkerX,30); }

/**
 * Using the color of choice, set markers xor then draw them according to which side has moved.
 * @param side  The side choice.
 * @param x     The x position.
 * @param normal_g If available, markers will be drawn through this device.
 */
void moveMarker(int side, int x, Graphics normal_g)
{
	// Without a graphics device the marker fields are left unchanged, so a later paint still shows
	// the old positions.
	if (normal_g == null) return;
	// The RIGHT side moves the red start marker, the other side the blue end marker. XOR drawing
	// makes the second draw at the same x erase the first, so each marker is erased at its old x
	// and drawn at the new one; when it was -1 or tabs are locked, nothing is drawn.
	if (side == Anchor.RIGHT) // XOR-erase the red marker, move it, then redraw.
	 { normal_g.setXORMode(Color.cyan);
	   drawStartMarker(normal_g);
	   startMarkerX = x;
	   drawStartMarker(normal_g); }
    else
	 { normal_g.setXORMode(Color.yellow);
	   drawEndMarker(normal_g);
	   endMarkerX = x;
	   drawEndMarker(normal_g); }
}
} /// End PositionRuler.class
