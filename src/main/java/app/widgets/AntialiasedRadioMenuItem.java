package app.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

/**
 * The Class AntialiasedRadioMenuItem.
 */
@SuppressWarnings("serial")
public class AntialiasedRadioMenuItem extends JRadioButtonMenuItem {

  /**
   * Instantiates a new antialiased radio menu item.
   * 
   * @param text
   *        the text
   */
  public AntialiasedRadioMenuItem(String text) {
    super(text);
  }

  /**
   * Instantiates a new antialiased radio menu item in a group.
   * 
   * @param text
   *        the text
   * @param group
   *        the group that keeps one item selected
   */
  public AntialiasedRadioMenuItem(String text, ButtonGroup group) {
    super(text);
    // Joining the group makes selecting this item deselect the group's others; a null group fails
    // here after the item is built.
    group.add(this);
  }

  /* (non-Javadoc)
   * @see javax.swing.JComponent#paint(java.awt.Graphics)
   */
  @Override
  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    // The hint must precede super.paint so the menu text is drawn antialiased.
    g2.setRenderingHint(
      RenderingHints.KEY_TEXT_ANTIALIASING,
      RenderingHints.VALUE_TEXT_ANTIALIAS_ON
    );
    super.paint(g);
  }
}
