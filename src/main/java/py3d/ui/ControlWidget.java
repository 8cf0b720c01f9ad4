/*
 * Draws a shaded bar of fixed thickness that the user can drag to move either its parent container
 * or an explicitly set target container, with an optional text label and a CrossPanel on its east
 * side whose action listeners callers register through this class. A mouse press records the grab
 * point inside the bar, and each drag event moves the target by the pointer's offset from that
 * point. Orientation and size decide the bar's size hints, the label font and the direction of the
 * shading, so both setters recompute the size hints.
 */
package py3d.ui;

import app.license.WindowUtil;
import app.ui.widgets.TextLabel;
import py3d.app.FrameStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ControlWidget
    extends JPanel {
  public static final int VERTICAL = 0;
  public static final int HORIZONTAL = 1;

  /**
   * Supplies the base color for the shading; the no-argument constructor builds one from null.
   */
  private FrameStyle host;

  private int size = 10;
  private int orientation = VERTICAL;

  private Point dragOrigin = new Point();
  private boolean dragEnabled = true;
  private Container target = null;

  private final CrossPanel content = new CrossPanel();
  private final java.awt.BorderLayout layout = new BorderLayout();
  private final JPanel innerPanel = new JPanel();
  private final TextLabel label = new TextLabel();
  private final BorderLayout innerLayout = new BorderLayout();
  private final Border labelBorder = BorderFactory.createEmptyBorder(0, 2, 0, 0);

  public ControlWidget() {
    try {
      host = new FrameStyle(null);
      initComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ControlWidget(FrameStyle host) {
    try {
      this.host = host;
      setBackground(host.getDarkColor().darker());
      initComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    this.setLayout(layout);
    // Non-opaque so JPanel does not fill its background over the shading drawn in paint.
    this.setOpaque(false);
    label.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 9));
    label.setForeground(Color.white);
    label.setBorder(labelBorder);
    this.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        startDrag(e);
      }
    });
    this.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        dragTo(e);
      }
    });
    innerPanel.setOpaque(false);
    innerPanel.setLayout(innerLayout);
    innerPanel.add(label, BorderLayout.CENTER);
    add(innerPanel, BorderLayout.CENTER);
    add(content, BorderLayout.EAST);
  }
  
  private Container getTarget() {
    // Without an explicit target the bar drags its parent.
    return target == null ? getParent() : target;
  }
  
  private void dragTo(MouseEvent e) {
    if (!isDragEnabled()) {
      return;
    }
    Point p0 = getTarget().getLocation();
    // Example: target at (100, 50), press at (5, 3) inside the bar, drag event at (15, 8) moves
    // the target to (110, 55).
    p0.translate(e.getX()-dragOrigin.x,e.getY()-dragOrigin.y);
    java.awt.Rectangle pb = getRootPane().getGlassPane().getBounds();  
    java.awt.Rectangle tb = getTarget().getBounds();
    
    // The top edge is never dragged above y = 0.
    p0.y=Math.max(p0.y,0);
    
    // keep the parent inside the glass pane when no explicit target is set
    if (target==null) {
      // Pulls the parent back so its right and bottom edges stay within the glass pane, then stops
      // it at x = 0 on the left; an explicit target gets only the top limit.
      int dx=(p0.x+tb.width)-pb.width;
      if (dx>0) p0.x-=dx;

      int dy=(p0.y+tb.height)-pb.height;
      if (dy>0) p0.y-=dy;  
      
      p0.x=Math.max(p0.x,0);
    }
    
    if (WindowUtil.isMac()) {
      // On macOS the top edge is kept at y 24 or more, applied after the glass pane limits.
      p0.y=Math.max(p0.y,24);
    }
    getTarget().setLocation(p0);
  }
  
  private void startDrag(java.awt.event.MouseEvent e) {
    dragOrigin = e.getPoint();
  }

  public void setLabel(java.lang.String labelText) {
    label.setText(labelText);
  }

  public String getLabel() {
    return label.getText();
  }

  public void setLabelColor(java.awt.Color color) {
    label.setForeground(color);
  }

  public Color getLabelColor() {
    return label.getForeground();
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
    label.setVisible(orientation == HORIZONTAL);
    updateSize();
  }

  public int getOrientation() {
    return orientation;
  }

  public void setSize(int size) {
    this.size = size;
    // Font size follows bar thickness: below 11 it is 9 pt, 11 to 13 gives 10 pt, 14 and up gives
    // 12 pt.
    if (size < 11) {
      label.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 9));
    }
    else if (size < 14) {
      label.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));
    }
    else {
      label.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    }
    updateSize();
  }

  public int getWidgetSize() {
    return size;
  }

  public void setContentVisible(boolean visible) {
    content.setVisible(visible);
  }

  public boolean isContentVisible() {
    return content.isVisible();
  }

  public void setDragEnabled(boolean dragEnabled) {
    this.dragEnabled = dragEnabled;
  }

  public void setDragTarget(boolean dragEnabled, Container target) {
    // setTarget forces drag on for a non-null target, so the flag is assigned afterwards to let
    // the caller's value win, for example disabling drag while keeping the target.
    setTarget(target);
    this.dragEnabled=dragEnabled;
  }
  
  public boolean isDragEnabled() {
    return dragEnabled;
  }
  
  public void setTarget(Container target) {
    this.target = target;
    // Passing null clears the target, which makes dragging fall back to the parent, and leaves the
    // drag flag unchanged.
    if (this.target!=null) setDragEnabled(true);
  }
  
  public Container getTargetContainer() {
    return target;
  }
  
  public boolean hasTarget() {
    if (target!=null) return true;
    return false;
  }
  
  public void updateSize() {
    setPreferredSize(new Dimension(size, size));
    setMinimumSize(new Dimension(size, size));
    // A horizontal bar stretches in width, and a vertical one stretches in height. The
    // thickness is always size.
    if (orientation == HORIZONTAL) {
      setMaximumSize(new Dimension(Integer.MAX_VALUE, size));
    }
    else {
      setMaximumSize(new Dimension(size, Integer.MAX_VALUE));
    }
  }

  public void paint(Graphics g) {
    Color cs = host.getDarkColor();
    if (orientation == VERTICAL) {
      // Each line is 4 units darker per channel than the one before, starting one step below the
      // host color, so a 10-pixel bar ends 40 units darker; the shading runs across the bar's
      // thickness in both orientations.
      for (int i = 0; i < size; i++) {
        Color ns = new Color(cs.getRed() - 4,
                             cs.getGreen() - 4,
                             cs.getBlue() - 4);
        g.setColor(ns);
        cs = ns;
        g.drawLine(i, 0, i, getHeight());
      }
    }
    else {
      for (int i = 0; i < size; i++) {
        Color ns = new Color(cs.getRed() - 4,
                             cs.getGreen() - 4,
                             cs.getBlue() - 4);
        g.setColor(ns);
        cs = ns;
        g.drawLine(0, i, getWidth(), i);
      }
    }

    // Children are painted after the shading so the label and the east component sit on top of it.
    super.paint(g);
  }

  public void addContentListener(ActionListener listener) {
    content.addActionListener(listener);
  }

  public void removeContentListener(ActionListener listener) {
    content.removeActionListener(listener);
  }

}
