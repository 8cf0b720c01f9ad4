package layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.io.Serializable;

/**
 * Despite the FlowLayout base, this fills columns from top to bottom. It starts a new column to
 * the right when the next component would overflow the available height.
 */
public class StretchFlowLayout extends FlowLayout implements Serializable {

/**
 * This value indicates that each row of components
 * should be left-justified.
 */
  public static final int ALIGN_LEFT = 0;

/**
 * This value indicates that each row of components
 * should be centered.
 */
  public static final int ALIGN_CENTER = 1;

/**
 * This value indicates that each row of components
 * should be right-justified.
 */
  public static final int ALIGN_RIGHT = 2;

/**
 * <code>hgap</code> is the horizontal gap between components
 * and between the components and the borders of the
 * <code>Container</code>
 *
 * @see      StretchFlowLayout#getHgap
 * @see      StretchFlowLayout#setHgap
 */
  int hgap;

/**
 * <code>vgap</code> is the vertical gap between components
 * and between the components and the borders of the
 * <code>Container</code>.
 *
 * @see      StretchFlowLayout#getVgap
 * @see      StretchFlowLayout#setVgap
 */
  int vgap;

  boolean fillWidth;

  private boolean stretchLast;

  public StretchFlowLayout () {
    this (LEFT,5,5,true,false);
  }
  public StretchFlowLayout (boolean fillWidth,boolean stretchLast) {
    this (LEFT,5,5,fillWidth,stretchLast);
  }
  public StretchFlowLayout (int align) {
    this (align,5,5,true,false);
  }
  public StretchFlowLayout (int align,boolean fillWidth,boolean stretchLast) {
    this (align,5,5,fillWidth,stretchLast);
  }
  /**
   * Default gaps are 5 pixels. The alignment is stored in FlowLayout and read back by layoutRow.
   */
  public StretchFlowLayout (int align,int hgap,int vgap,boolean fillWidth,boolean stretchLast) {
    setAlignment (align);
    this.hgap = hgap;
    this.vgap = vgap;
    this.fillWidth = fillWidth;
    this.stretchLast = stretchLast;
  }
/**
 * Gets the horizontal gap between components
 * and between the components and the borders
 * of the <code>Container</code>
 *
 * @return    the horizontal gap between components
 *            and between the components and the borders
 *            of the <code>Container</code>
 * @see       StretchFlowLayout#setHgap
 */
  @Override
  public int getHgap() {
    return this.hgap;
  }

/**
 * Sets the horizontal gap between components
 * and between the components and the borders
 * of the <code>Container</code>.
 *
 * @param     hgap the horizontal gap between components
 *            and between the components and the borders
 *            of the <code>Container</code>
 * @see       StretchFlowLayout#getHgap
 */
  @Override
  public void setHgap(int hgap) {
    super.setHgap (hgap);
    this.hgap = hgap;
  }

/**
 * Gets the vertical gap between components and
 * between the components and the borders of the
 * <code>Container</code>.
 *
 * @return    the vertical gap between components
 *            and between the components and the borders
 *            of the <code>Container</code>
 * @see       StretchFlowLayout#setVgap
 */
  @Override
  public int getVgap() {
    return vgap;
  }

/**
 * Sets the vertical gap between components and
 * between the components and the borders of the
 * <code>Container</code>.
 *
 * @param     vgap the vertical gap between components
 *            and between the components and the borders
 *            of the <code>Container</code>
 * @see       StretchFlowLayout#getVgap
 */
  @Override
  public void setVgap(int vgap) {
    super.setVgap (vgap);
    this.vgap = vgap;
  }

/**
 * Determines the preferred size of the <code>target</code>
 * container using this layout manager, based on
 * the components in the container.
 * <p>
 * Most applications do not call this method directly. This method
 * is called automatically by the container's <code>getPreferredSize</code>
 * method.
 * <p>The <code>preferredSize</code> method for <code>StretchFlowLayout</code> computes
 * the maximum width of all the components and
 * adds it to the horizontal insets and padding of the
 * container. The <code>preferredSize</code> height is
 * the sum of the heights of all the components and
 * the vertical insets and padding.
 * @param target the specified component being laid out.
 * @return    the preferred dimensions to lay out the
 *            subcomponents of the specified container.
 * @see Container
 * @see StretchFlowLayout#minimumLayoutSize
 * @see       java.awt.Container#getPreferredSize()
 */
  @Override
  public Dimension preferredLayoutSize(Container target) {
    // The size assumes a single column, with the widest visible child as the width and the stacked
    // heights with gaps as the height. For example, heights 20 and 30 with vgap 5 and no insets
    // give 20+5+30+10=65.
    Dimension dim = new Dimension (0, 0);
    int n = target.getComponentCount();

    for (int i = 0 ; i < n ; i++) {
      Component m = target.getComponent(i);
      if (m.isVisible()) {
        Dimension d = m.getPreferredSize();
        dim.width = Math.max(dim.width, d.width);
        // This tests the index, not whether a visible child came before. A hidden first child
        // therefore still adds a gap before the next visible one.
        if (i > 0) {
            dim.height += vgap;
        }
        dim.height += d.height;
      }
    }
    Insets insets = target.getInsets();
    dim.width += insets.left + insets.right + hgap*2;
    dim.height += insets.top + insets.bottom + vgap*2;
    return dim;
  }

/**
 * Determines the minimum size of the <code>target</code> container
 * using this layout manager.
 * <p>
 * Most applications do not call this method directly. This method
 * is called automatically by the container's <code>getMinimumSize</code>
 * method.
 * <p>The minimum width is the largest minimum width of the visible
 * components plus the horizontal insets and padding; the minimum height is
 * the sum of their minimum heights plus the vertical insets and padding.
 *
 * @param target the container in which to do the layout.
 * @return  the minimum dimensions needed to lay out the
 *          subcomponents of the specified container.
 * @see StretchFlowLayout#preferredLayoutSize
 * @see       java.awt.Container#doLayout
 */
  @Override
  public Dimension minimumLayoutSize (Container target) {
    Dimension dim = new Dimension (0,0);
    int nmembers = target.getComponentCount();

    for (int i = 0 ; i < nmembers ; i++) {
      Component m = target.getComponent(i);
      if (m.isVisible()) {
        Dimension d = m.getMinimumSize();
        dim.width = Math.max(dim.width, d.width);
        if (i > 0) {
          dim.height += vgap;
        }
        dim.height += d.height;
      }
    }
    Insets insets = target.getInsets();
    dim.width += insets.left + insets.right + hgap*2;
    dim.height += insets.top + insets.bottom + vgap*2;
    return dim;
  }

/**
 * If this property is true, the last component is stretched to fill
 * the remaining height in the container.
 */
  public void setStretchLast (boolean stretchLast) {
    this.stretchLast = stretchLast;
  }

/**
 * If this property is true, the last component is stretched to fill
 * the remaining height in the container.
 */
  public boolean isStretchLast () {
    return stretchLast;
  }
/**
 * If this property is true all components will be stretched to fill the width of container.
 */
  public void setFillWidth (boolean fill) {
    this.fillWidth = fill;
  }
/**
 * If this property is true all components will be stretched to fill the width of container.
 */
  public boolean isFillWidth () {
    return fillWidth;
  }


  /**
   * Places components i0 (inclusive) to i1 (exclusive) as one column starting at x. Each is
   * centred horizontally within rowWidth. dy is the unused height in the column, and it shifts the
   * whole column down by half for CENTER or fully for RIGHT.
   */
  private void layoutRow (Container parent,int x,int y,int rowWidth,int dy,int i0,int i1) {
    int align = getAlignment();
    Insets insets = parent.getInsets();
    if (align==CENTER) {
      y +=dy/2;
    }
    if (align==RIGHT) {
      y += dy;
    }
    for (int i = i0; i < i1; i++) {
      Component component = parent.getComponent (i);
      Dimension size = component.getSize();
      if (component.isVisible()) {
        // Uses the size already set by layoutContainer, so that must run setSize before this is
        // called.
        component.setLocation((rowWidth - size.width)/2+x, y);
        y += vgap + size.height;
      }
    }
  }


/**
 * Lays out the container. This method will actually reshape the
 * components in the target in order to satisfy the constraints of
 * the <code>StretchFlowLayout</code> object.
 * @param   target the specified component being laid out.
 * @see     java.awt.Container
 * @see     java.awt.Container#doLayout
 */
  @Override
  public void layoutContainer(Container target) {
    Insets insets = target.getInsets();
    // maxy and maxx are the inner height and width after insets and a gap on each side. With a
    // small target they can be zero or negative.
    int maxy = target.getSize().height-(insets.top+insets.bottom+vgap*2);
    int maxx = target.getSize().width-(insets.left+insets.right+hgap*2);
    int nmembers = target.getComponentCount();
    int x = insets.left+hgap;
    int rowWidth = 0;
    int rowHeight = 0;
    int rowx = 0;
    for (int i = 0; i < nmembers; i ++) {
      Component m = target.getComponent(i);
      if (m.isVisible()) {
        Dimension d = m.getPreferredSize();
        // Only the final component can stretch, and only when it is visible. It takes the height
        // left in the current column but never less than its preferred height.
        if (stretchLast&&i==nmembers-1) {
          d.height = Math.max(maxy -rowHeight,m.getPreferredSize().height);
        }
        if (fillWidth) {
          // Stretching to maxx makes every column as wide as the container, so any wrap pushes the
          // next column past the right edge.
          m.setSize (maxx, d.height);
          d.width = maxx;
        }
        else {
          m.setSize(d.width, d.height);
        }
        // A component taller than maxy still starts a new column even when the current one is
        // empty. Here rowHeight is 0, so layoutRow flushes nothing before that column.
        if (rowHeight+d.height>maxy) {
          layoutRow (target,x,insets.top + vgap,rowWidth,maxy -rowHeight,rowx,i);
          rowHeight = d.height;
          x += hgap + rowWidth;
          rowx = i;
          rowWidth = d.width;
        }
        else {
          if (rowHeight>0) {
            rowHeight +=vgap;
          }
          rowHeight += d.height;
          rowWidth = Math.max(rowWidth,d.width);
        }
      }
    }
    // Flushes the last open column. This runs even with no children, and then the loop is empty.
    layoutRow (target,x,insets.top + vgap,rowWidth,maxy -rowHeight,rowx,nmembers);
  }
}
