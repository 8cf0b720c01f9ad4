package app.ui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComboBox;

/**
 * A combo box that draws its text antialiased.
 */
@SuppressWarnings({"serial", "rawtypes"})
public class ComboBox extends JComboBox {

  /**
   * Instantiates a new combo box.
   */
  public ComboBox() {
    super();
  }

  /* (non-Javadoc)
   * @see javax.swing.JComponent#paint(java.awt.Graphics)
   */
  @Override
  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    // Set before super.paint so the text painted through this Graphics is antialiased; the cast
    // assumes Swing paints with a Graphics2D.
    g2.setRenderingHint(
      RenderingHints.KEY_TEXT_ANTIALIASING,
      RenderingHints.VALUE_TEXT_ANTIALIAS_ON
    );
    super.paint(g);
  }
}
