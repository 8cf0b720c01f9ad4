package app.ui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JMenuItem;

/**
 * The Class AntialiasedMenuItem.
 */
public class AntialiasedMenuItem extends JMenuItem {
  /**
   * Instantiates a new antialiased menu item.
   */
  public AntialiasedMenuItem() {
    super();
  }

  /**
   * Instantiates a new antialiased menu item.
   * 
   * @param text
   *        the text
   */
  public AntialiasedMenuItem(String text) {
    super(text);
  }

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

    // Text painted by the superclass, including children, is drawn with antialiasing and
    // fractional metrics.
    super.paint(g);

    // Both hints end up off, not back at their earlier values.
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
