/*
 * A small transparent panel that draws an arrow over a timeline and flips between pointing right
 * and pointing left when pressed. Its icons come from the images directory in the owning panel's
 * preferences, and hovering swaps them for rollover variants. Each change of direction snaps the
 * timeline cursor, updates its handles, notifies playback listeners and repaints the timeline and
 * both markers. updateLocation places the panel between the start and end markers and hides it
 * when they are too close together.
 */
package py3d.anchor;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class DirectionIndicator extends JPanel 
{
	public static int DIRECTION_RIGHT = 1;
	public static int DIRECTION_LEFT = -1;
	public static int DIRECTION_UNSET = 0;
	/**
	 * Starts pointing right. DIRECTION_UNSET is never assigned inside this class.
	 */
	private int direction = DIRECTION_RIGHT;
	
	private ImageIcon rightIcon;
	private ImageIcon leftIcon;
	private ImageIcon rightHoverIcon;
	private ImageIcon leftHoverIcon;
	
	/**
	 * The owning timeline, which supplies the preferences, cursor, markers and zoom slider. The
	 * no-argument constructor leaves it null.
	 */
	private TimelinePanel context;
	
	private boolean hovered = false;
	
	public DirectionIndicator()
	{
		try
		{
			loadIcons();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public DirectionIndicator(TimelinePanel context)
	{
		try
		{
			this.context = context;
			loadIcons();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void loadIcons() throws Exception
	{
		// The panel is fixed at 15 by 10 pixels, 3 pixels down from the top of its parent. Its x
		// position is set later by updateLocation.
		this.setSize(15, 10);
		this.setLocation(0, 3);
		this.setOpaque(false);
		
		String root = context.context.getPreferences().getImagesDir();
		rightIcon = new ImageIcon(root + "directionIndicatorRight.png");
		leftIcon = new ImageIcon(root + "directionIndicatorLeft.png");

		rightHoverIcon = new ImageIcon(root + "directionIndicatorRight.rollOver.png");
		leftHoverIcon = new ImageIcon(root + "directionIndicatorLeft.rollOver.png");
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) { hovered = true; repaint(); }
			@Override
			public void mouseExited(MouseEvent e) { hovered = false; repaint(); }
			@Override
			public void mousePressed(MouseEvent e) 
            { 
                // Each press toggles the direction. From DIRECTION_UNSET, isRight is false, so a
                // press sets DIRECTION_RIGHT.
                if (isRight())
                    setDirection(DIRECTION_LEFT);
                else
                    setDirection(DIRECTION_RIGHT);
                
            }
		});
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		// Without a context, or while the zoom slider is locked, only super.paint runs, and the
		// non-opaque panel shows nothing.
		if (context != null && context.zoomSlider.isUnlocked())
		{
			if (hovered)
			{
				// Any value other than DIRECTION_RIGHT, including DIRECTION_UNSET, gets the left
				// icon.
				if (direction == DIRECTION_RIGHT)
					rightHoverIcon.paintIcon(this, g, 0, 0);	
				else
					leftHoverIcon.paintIcon(this, g, 0, 0);
			}
			else 
			{
				if (direction == DIRECTION_RIGHT)
					rightIcon.paintIcon(this, g, 0, 0);	
				else
					leftIcon.paintIcon(this, g, 0, 0);
			}
		}
	}
	
	public void setDirection(int value)
	{
		// Setting the current value again returns before the cursor snap, the playback
		// notification and the repaints.
		if (value == direction)
			return;
		direction = value;
		context.cursor.snapToPosition();
		context.updateHandles();
		context.notifyPlaybackChanged();
		context.repaint();
		context.startMarker.repaint();
		context.endMarker.repaint();
		this.repaint();
	}
	
	public boolean isRight()
	{
		if (direction == DIRECTION_RIGHT)
			return true;
		else
			return false;
	}
	
	public int getDirection()
	{
		return direction;
	}
	
	public void updateLocation()
	{
		// With the start marker at x=100 and the end marker at x=140, the gap is 40, which is more
		// than 30, so the panel is shown with its left edge at x=120.
		this.setVisible(Math.abs(context.startMarker.getLocation().x - context.endMarker.getLocation().x) > 30);
		this.setLocation( 
				(context.startMarker.getLocation().x + 
				context.endMarker.getLocation().x) / 2, 3);
	}

}
