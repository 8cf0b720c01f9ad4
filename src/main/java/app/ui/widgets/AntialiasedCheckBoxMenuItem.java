package app.ui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JCheckBoxMenuItem;

/**
 * The Class AntialiasedCheckBoxMenuItem.
 */
public class AntialiasedCheckBoxMenuItem extends JCheckBoxMenuItem {

  /**
   * Instantiates a new antialiased check box menu item.
   */
  public AntialiasedCheckBoxMenuItem() {
    super();
  }

  /**
   * Instantiates a new antialiased check box menu item.
   * 
   * @param text
   *        the text
   */
  public AntialiasedCheckBoxMenuItem(String text) {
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

    // The check mark and label are drawn with the hints on.
    super.paint(g);

    // Both hints are set to off, not restored to what they were.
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
