package shapes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.JComponent;

import beans.VisualComponent;

/**
 * A component that can display squares and other geometrical shapes. <br>
 * The foreground color of the component is used for filling
 * the shape, and the border color is used for the shape border. <br>
 * In order to disable shape fill or border just disable isFilled() or isBordered() properties.
 */
public class ShapeComponent extends JComponent implements Serializable, VisualComponent {

  public static final int SQUARE_RECTANGLE = 0;
  public static final int ROUNDED_RECTANGLE = 1;
  public static final int SQUARE = 2;
  public static final int ROUNDED_SQUARE = 3;
  public static final int OVAL = 4;
  public static final int CIRCLE = 5;
  public static final int HORIZONTAL_LINE = 6;
  public static final int VERTICAL_LINE = 7;
  public static final int DIAGONAL_UP = 8;
  public static final int DIAGONAL_DOWN = 9;

/**
 * The type of the shape displayed by this component.
 */

  private int shape = SQUARE_RECTANGLE;

  private Color borderColor = Color.black;

  private boolean bordered = true;

  private boolean filled = true;

/**
 * Creates a <code>ShapeComponent</code>. <br>
 */

  public ShapeComponent () {
    // The foreground default is white, so a default filled shape is white with a black border.
    setSize (100,100);
    super.setForeground (Color.white);
  }

/**
 * Creates a <code>ShapeComponent</code> with specified shape . <br>
 * @param shape The shape id
 */

  public ShapeComponent (int shape) {
    this ();
    setShape (shape);
  }

  @Override
  public void setForeground (Color c) {
    super.setForeground(c);
    // Repaints within 100 ms so that several property changes can coalesce into one paint.
    repaint(100);
  }

/**
 * Defines shape of this component
 */

  public void setShape (int shape) {
    // An unknown shape id is stored but draws nothing, because no switch case matches.
    if (this.shape!=shape) {
      this.shape = shape;
      repaint(100);
    }
  }

/**
 * Returns shape of this component
 */

  public int getShape () {
    return shape;
  }

/**
 * Defines whether this shape should be filled.
 */

  public void setFilled (boolean filled) {
    this.filled = filled;
    repaint(100);
  }

/**
 * Returns true if this shape should be filled.
 */

  public boolean isFilled () {
    return filled;
  }

/**
 * Defines a border color.
 */

  public void setBorderColor (Color borderColor) {
    this.borderColor = borderColor;
    repaint(100);
  }

/**
 * Returns a border color.
 */

  public Color getBorderColor () {
    return borderColor;
  }

/**
 * Defines whether this component border is enabled.
 */

  public void setBordered (boolean bordered) {
    this.bordered = bordered;
    repaint(100);
  }

/**
 * Returns true if this component border is enabled.
 */

  public boolean isBordered () {
    return bordered;
  }

  public void paintComponent (Graphics g) {
    super.paintComponent(g);
    int x = 0;
    int y = 0;
    int width = getSize().width;
    int height = getSize().height;
    // size is the smaller side. For example, 120x80 gives size 80, so a SQUARE is offset by 20
    // horizontally and drawn at 80x80.
    int size = width<height ? width : height;
    if (shape==SQUARE || shape == ROUNDED_SQUARE || shape==CIRCLE) {
      x+=(width-size)/2;
      y+=(height-size)/2;
      width = size;
      height = size;
    }
    switch (shape) {
      case SQUARE_RECTANGLE:
      case SQUARE:
        if (filled) {
          g.setColor (getForeground());
          g.fillRect (x,y,width,height);
        }
        if (bordered) {
          g.setColor (borderColor);
          // The border is one pixel smaller so its right and bottom edges stay inside the
          // component.
          g.drawRect (x,y,width-1,height-1);
        }
        break;
      case ROUNDED_SQUARE:
      case ROUNDED_RECTANGLE:
        if (filled) {
          g.setColor (getForeground());
          // The corner arc is a quarter of the smaller side even for rectangles. For example, size
          // 80 gives a 20-pixel arc.
          g.fillRoundRect (x,y,width,height,size/4,size/4);
        }
        if (bordered) {
          g.setColor (borderColor);
          g.drawRoundRect (x,y,width-1,height-1,size/4,size/4);
        }
        break;
      case OVAL:
      case CIRCLE:
        if (filled) {
          g.setColor (getForeground());
          g.fillOval (x,y,width,height);
        }
        if (bordered) {
          g.setColor (borderColor);
          g.drawOval (x,y,width-1,height-1);
        }
        break;
      case HORIZONTAL_LINE:
        g.setColor (getForeground());
        // Lines always draw in the foreground, whatever the filled setting. The border colour adds
        // a second parallel line one pixel away.
        g.drawLine (x,y,x+width,y);
        if (bordered) {
          g.setColor (borderColor);
          g.drawLine (x,y+1,x+width,y+1);
        }
        break;
      case VERTICAL_LINE:
        g.setColor (getForeground());
        g.drawLine (x,y,x,y+height);
        if (bordered) {
          g.setColor (borderColor);
          g.drawLine (x+1,y,x+1,y+height);
        }
        break;
      case DIAGONAL_UP:
        if (bordered) {
          g.setColor (borderColor);
          // In the diagonal cases the border line is drawn first, so the foreground line paints
          // over any overlap. Both the y+1 line and the y+height endpoint reach one pixel past the
          // bottom edge, where they are clipped.
          g.drawLine (x,y+1+height,x+width,y+1);
        }
        g.setColor (getForeground());
        g.drawLine (x,y+height,x+width,y);
        break;
      case DIAGONAL_DOWN:
        if (bordered) {
          g.setColor (borderColor);
          g.drawLine (x,y+1,x+width,y+1+height);
        }
        g.setColor (getForeground());
        g.drawLine (x,y,x+width,y+height);
        break;
    }
  }

  public Dimension getPreferredSize () {
    return new Dimension (100,100);
  }

  public Dimension getMinimumSize () {
    // The minimum equals the fixed 100x100 preferred size, so layouts such as StretchFlowLayout
    // reserve the full size.
    return getPreferredSize ();
  }
}
