/*
 * Paints a radio button's label with fractional font metrics and text antialiasing on, setting
 * both hints before the usual Swing painting and to off after it. Both constructors take the
 * button out of keyboard focus, so it can still be clicked but not tabbed to.
 */
package app.ui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JRadioButton;

/**
 * The Class AntialiasedRadioButton.
 */
@SuppressWarnings("serial")
public class AntialiasedRadioButton extends JRadioButton {

  /**
   * Instantiates a new antialiased radio button.
   */
  public AntialiasedRadioButton() {
    super();
    this.setFocusable(false);
  }

  /**
   * Instantiates a new antialiased radio button.
   * 
   * @param text
   *        the text
   */
  public AntialiasedRadioButton(String text) {
    super(text);
    this.setFocusable(false);
  }

  /* (non-Javadoc)
   * @see javax.swing.JComponent#paint(java.awt.Graphics)
   */
  @Override
  public void paint(Graphics g) {
    // Swing hands paint a Graphics2D, so the cast holds there; a plain Graphics would throw
    // ClassCastException.
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(
      RenderingHints.KEY_FRACTIONALMETRICS,
      RenderingHints.VALUE_FRACTIONALMETRICS_ON
    );
    g2.setRenderingHint(
      RenderingHints.KEY_TEXT_ANTIALIASING,
      RenderingHints.VALUE_TEXT_ANTIALIAS_ON
    );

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
