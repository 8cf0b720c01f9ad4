package app.ui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * A label that draws its text antialiased.
 */
@SuppressWarnings("serial")
public class TextLabel extends JLabel {

  /**
   * Instantiates a new text label.
   */
  public TextLabel() {
    super();
  }

  /**
   * Instantiates a new text label.
   * 
   * @param text
   *        the text
   * @param horizontalAlignment
   *        one of the SwingConstants alignments
   */
  public TextLabel(String text, int horizontalAlignment) {
    // horizontalAlignment goes to JLabel unchanged.
    super(text, horizontalAlignment);
  }

  /* (non-Javadoc)
   * @see javax.swing.JComponent#paint(java.awt.Graphics)
   */
  @Override
  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    // Set before super.paint, which draws the label text through this Graphics.
    g2.setRenderingHint(
      RenderingHints.KEY_TEXT_ANTIALIASING,
      RenderingHints.VALUE_TEXT_ANTIALIAS_ON
    );
    super.paint(g);
  }
}
