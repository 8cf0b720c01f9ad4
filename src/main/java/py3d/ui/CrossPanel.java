/*
 * Small clickable panel that draws an X across itself in black with a one-pixel white outline, and
 * fills its light grey background only while the mouse is over it. Clicks are forwarded as
 * "MouseClicked" action events to listeners kept in a Vector, in the order they were added.
 */
package py3d.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;

public class CrossPanel extends JPanel
{
	//////////////////////////////////////////////
	
	private Vector actionListeners = new Vector();
	
	//////////////////////////////////////////////
	
	public CrossPanel()
	{
		// Starts transparent; the grey background is painted only once hovering makes the panel
		// opaque.
		setOpaque(false);
		setBackground(Color.lightGray);
		
		try
		{
			initListeners();
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}
	
	//////////////////////////////////////////////
	
	private void initListeners() throws Exception
	{
		addMouseListener (new MouseAdapter()
		{
			@Override
			public void mouseClicked (MouseEvent e)
			{
				// Each click notifies every registered listener; a listener added twice is called
				// twice.
				for (int i=0; i<actionListeners.size(); i++)
				{
					ActionListener l = (ActionListener)(actionListeners.elementAt(i));
					l.actionPerformed (new ActionEvent (this, 0, "MouseClicked"));
				}
			}
			
			@Override
			public void mouseEntered (MouseEvent e)
			{
				// Toggling opacity is what shows or hides the grey fill, so a repaint is requested
				// each time.
				setOpaque(true);
				repaint();
			}
			
			@Override
			public void mouseExited (MouseEvent e)
			{
				setOpaque(false);
				repaint();
			}
		});
	}
	
	//////////////////////////////////////////////
	
	private void drawCross (Graphics graphics, int x, int y)
	{
		// draw two lines which intersect at the center of the component
		
		graphics.drawLine (
			2 + x,                   2 + y,
			this.getWidth() - 4 + x, this.getHeight() - 4 + y); 
		
		// Second diagonal; on a 20x20 panel both lines span 2 to 16 on each axis, so they cross at
		// (9, 9).
		graphics.drawLine (
			2 + x,                   this.getHeight() - 4 + y,
			this.getWidth() - 4 + x, 2 + y);
	}
	
	//////////////////////////////////////////////
	
	@Override
	public void paint (Graphics graphics)
	{
		super.paint (graphics);
		
		graphics.setColor (Color.white);
		
		// Four copies shifted one pixel left, right, down and up form the white outline that the
		// black cross is then drawn over.
		drawCross (graphics, -1, 0);
		drawCross (graphics, 1, 0);
		drawCross (graphics, 0, 1);
		drawCross (graphics, 0, -1);
		
		graphics.setColor (Color.black);
		drawCross (graphics, 0, 0);
	}
	
	//////////////////////////////////////////////
	
	public void addActionListener (ActionListener listener)
	{
		actionListeners.add (listener);
	}
	
	//////////////////////////////////////////////
	
	public void removeActionListener (ActionListener listener)
	{
		actionListeners.remove (listener);
	}
	
	//////////////////////////////////////////////
}
