/*
 * Button that paints its inherited face and then fills it with the current colour inset by four
 * pixels, starting red until setColor replaces it and repaints.
 */
package py3d.ui;

import java.awt.Color;
import java.awt.Graphics;

import app.ui.widgets.AntialiasedButton;

public class ColorSwatch extends AntialiasedButton
{
	//////////////////////////////////////////////
	
	Color color = Color.red;
	
	//////////////////////////////////////////////

  @Override
  public void paintComponent (Graphics g)
  {
  	super.paintComponent (g);
  	
  	g.setColor (color);
    // Example: a 40x24 button gets a 32x16 fill placed at (4, 4).
    g.fillRect (4, 4, getWidth() - 8, getHeight() - 8);
  }
  
  //////////////////////////////////////////////

  public void setColor (Color c)
  {
  	color = c;
  	// revalidate alone does not repaint, so a repaint is requested as well.
  	revalidate();
  	repaint();
  }
  
  //////////////////////////////////////////////

  public Color getColor ()
  {
  	return (color);
  }

  //////////////////////////////////////////////
}
