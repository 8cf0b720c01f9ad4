/*
 * Draws a button's label with text antialiasing and fractional font metrics, switching both
 * rendering hints on before the usual Swing painting and off after it. Construction also keeps the
 * button opaque and out of keyboard focus.
 */
package app.ui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * The Class AntialiasedButton.
 */
public class AntialiasedButton extends JButton {
  final long serialVersionUID = 1L;

  /**
   * Instantiates a new antialiased button.
   */
  public AntialiasedButton() {
    super();
    initButton();
  }

  /**
   * Instantiates a new antialiased button.
   * 
   * @param text
   *        the text
   */
  public AntialiasedButton(String text) {
    super(text);
    initButton();
  }
  
  /**
   * Runs after super, so it overrides the JButton defaults.
   */
  private void initButton() {
    this.setOpaque(true);
    this.setFocusable(false);
    this.setFocusPainted(false);
  }

  /* (non-Javadoc)
   * @see javax.swing.JComponent#paint(java.awt.Graphics)
   */
  @Override
  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(
      RenderingHints.KEY_FRACTIONALMETRICS, 
      RenderingHints.VALUE_FRACTIONALMETRICS_ON
    );
    g2.setRenderingHint(
      RenderingHints.KEY_TEXT_ANTIALIASING, 
      RenderingHints.VALUE_TEXT_ANTIALIAS_ON
    );
    
    // Label text is drawn in this call, so the hints must be set first; afterwards they are set to
    // off, not to their earlier values.
    super.paint(g);
    
    g2.setRenderingHint(
      RenderingHints.KEY_FRACTIONALMETRICS, 
      RenderingHints.VALUE_FRACTIONALMETRICS_OFF
    );
    g2.setRenderingHint(
      RenderingHints.KEY_TEXT_ANTIALIASING, 
      RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
    );
  }
}
