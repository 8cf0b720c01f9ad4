/*
 * Paints a menu bar with text antialiasing and fractional font metrics switched on for the length
 * of the usual Swing painting.
 */
package app.ui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JMenuBar;

/**
 * The Class AntialiasedMenuBar.
 */
public class AntialiasedMenuBar extends JMenuBar {
  /* (non-Javadoc)
   * @see javax.swing.JComponent#paint(java.awt.Graphics)
   */
  @Override
  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(
      RenderingHints.KEY_TEXT_ANTIALIASING,
      RenderingHints.VALUE_TEXT_ANTIALIAS_ON
    );
    g2.setRenderingHint(
      RenderingHints.KEY_FRACTIONALMETRICS, 
      RenderingHints.VALUE_FRACTIONALMETRICS_ON
    );

    // Menus in the bar are painted within this call on Graphics derived from g, so they pick up
    // these hints too.
    super.paint(g);

    g2.setRenderingHint(
      RenderingHints.KEY_TEXT_ANTIALIASING,
      RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
    );
    g2.setRenderingHint(
      RenderingHints.KEY_FRACTIONALMETRICS, 
      RenderingHints.VALUE_FRACTIONALMETRICS_OFF
    );
  }
}
