/*
 * Word-wrapping, transparent text area whose inner spacing is an empty border kept inside any
 * outer border. setPadding and setMargin build that empty border, and setBorder keeps it as the
 * inner part whenever a compound border comes in, so outer border and padding can be changed
 * apart. Text is painted with antialiasing and fractional metrics on.
 */
package app.ui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * The Class PaddedTextArea.
 */
public class PaddedTextArea extends JTextArea {

  /** The padding border. */
  private Border paddingBorder = null;
  
  /**
   * Instantiates a new padded text area.
   */
  public PaddedTextArea() {
    super();
    initDefaults();
  }

  /**
   * Instantiates a new padded text area.
   * 
   * @param text the text
   */
  public PaddedTextArea(String text) {
    super(text);
    initDefaults();
  }
  
  private void initDefaults() {
    this.setLineWrap(true);
    this.setWrapStyleWord(true);
    this.setBorder(null);
    this.setFocusable(false);
    
    this.setOpaque(false);
    this.putClientProperty("Synthetica.opaque", Boolean.FALSE);
  }

  /**
   * Sets the padding.
   * 
   * @param top the top
   * @param left the left
   * @param bottom the bottom
   * @param right the right
   */
  public void setPadding(int top, int left, int bottom, int right) {
    // If the current border is compound, only its outer part is kept; e.g. with a line border L,
    // setPadding(4,8,4,8) gives compound(L, 4-8-4-8 padding), and a later setPadding(2,2,2,2)
    // gives compound(L, 2-pixel padding).
    Border border = getBorder();
    if(
      (border != null)
      && CompoundBorder.class.isInstance(border)
    ) {
      border = ((CompoundBorder)border).getOutsideBorder();
    }
    
    paddingBorder = BorderFactory.createEmptyBorder(top, left, bottom, right);
    
    if(border != null) {
      // super.setBorder is called so the override below does not rework this border.
      super.setBorder(
        BorderFactory.createCompoundBorder(
          border,
          paddingBorder
        )
      );
    }
    else {
      super.setBorder(paddingBorder);
    }
  }
  
  /* (non-Javadoc)
   * @see javax.swing.JComponent#setBorder(javax.swing.border.Border)
   */
  @Override
  public void setBorder(Border border) {
    // A plain border, or null, passes through as it is and so replaces the padding until
    // setPadding runs again.
    if(
      (paddingBorder != null)
      && (border != null)
      && CompoundBorder.class.isInstance(border)
    ) {
      border =
        BorderFactory.createCompoundBorder(
          ((CompoundBorder)border).getOutsideBorder(),
          paddingBorder
        );
    }
    super.setBorder(border);
  }
  
  /* (non-Javadoc)
   * @see javax.swing.text.JTextComponent#setMargin(java.awt.Insets)
   */
  @Override
  public void setMargin(Insets m) {
    // A null margin is ignored; others become padding, and the margin stored by JTextComponent is
    // left as it was.
    if(m != null) {
      setPadding(m.top, m.left, m.bottom, m.right);
    }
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
