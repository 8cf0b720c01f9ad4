/*
 * Paints a menu with text antialiasing and fractional font metrics, turning both rendering hints
 * on around the usual Swing painting and setting them to off once it returns.
 */
package app.ui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JMenu;

/**
 * The Class AntialiasedMenu.
 */
public class AntialiasedMenu extends JMenu {
  /**
   * Instantiates a new antialiased menu.
   */
  public AntialiasedMenu() {
    super();
  }

  /**
   * Instantiates a new antialiased menu.
   * 
   * @param text
   *        the text
   */
  public AntialiasedMenu(String text) {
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

    // The hints are on during this call only; other painting that later uses the same Graphics
    // sees them set to off.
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
