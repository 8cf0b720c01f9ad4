package py3d.handle;

import app.format.Point2;
import py3d.editor.DrawingEditor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A handle for controlling the center point of action
 */
public class PivotHandle extends RotateHandle {
  public static final int
    TYPE_PIVOT = 16,
    STATE_ACTIVE = 3;

  private Rectangle    innerBounds;

  public PivotHandle(DrawingEditor o, Point2 pos) {
    super(TYPE_PIVOT, o, pos);
    setActive(true);
  }

  private boolean isInsideInner(Point pt) {
    return (pt.x > innerBounds.x) && 
           (pt.x < innerBounds.x + innerBounds.width) &&
           (pt.y > innerBounds.y) && 
           (pt.y < innerBounds.y + innerBounds.height);
  }
  
  // Update the dimensions and bounds of the handle.
  @Override
  public void updateBounds() {
    Point mid = getCenter();   // Center point of the handle.
    // With a handle size of 9, r is 6: the outer bounds span 24 pixels and the inner ring 12.
    int r = world.getHandleSize() * 2 / 3;
    // The rotate radius sits outside the outer bounds; with r = 6 it is 22, against an outer
    // half-width of 12.
    setRadius(r * 3 + 4);
    setBounds(new Rectangle(mid.x - 2 * r, mid.y - 2 * r, r*4, r*4));
    // innerBounds is first set here, so isInsideInner, hitTest and paint depend on this method
    // running before them.
    innerBounds = new Rectangle(mid.x - r, mid.y - r, r*2, r*2);
    updateHandles();
  }

  /**
   * Return true if the point hits the handle. A point inside the inner ring also switches
   *  the handle to STATE_ACTIVE.
   */
  @Override
  public boolean hitTest(Point pt) {
    // The non-short-circuit | evaluates isVisible even when the handle is disabled.
    if ((!isEnabled()) | (!isVisible())) return false;
    boolean isHit = super.hitTest(pt);
    // The inner ring check runs whether or not the outer hit succeeded, so the result returned is
    // only the outer hit.
    if (isInsideInner(pt)) {
      setHitState(STATE_ACTIVE);
    }
    return isHit;
  }

  /**
   * Paint the handle on to the graphic layer.
   */
  @Override
  public void paint(Graphics g) {
    if (!isVisible())  return;
    Rectangle r = getBounds();
    g.setColor(Color.red);
    g.drawOval(r.x, r.y, r.width, r.height );
    g.drawOval(innerBounds.x, innerBounds.y, innerBounds.width, innerBounds.height);
    drawActive(g);
  }
}
