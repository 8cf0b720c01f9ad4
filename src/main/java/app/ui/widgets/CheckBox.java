package app.ui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JCheckBox;

/**
 * A check box that draws its text antialiased and takes no keyboard focus.
 */
@SuppressWarnings("serial")
public class CheckBox extends JCheckBox {

  /**
   * Instantiates a new check box.
   */
  public CheckBox() {
    super();
    // Not focusable, so the box can be clicked but never reached with the keyboard.
    this.setFocusable(false);
  }

  /* (non-Javadoc)
   * @see javax.swing.JComponent#paint(java.awt.Graphics)
   */
  @Override
  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    // The hint has to be set before super.paint, which draws the text through this same Graphics;
    // setting it afterwards would change nothing.
    g2.setRenderingHint(
      RenderingHints.KEY_TEXT_ANTIALIASING,
      RenderingHints.VALUE_TEXT_ANTIALIAS_ON
    );
    super.paint(g);
  }
}
