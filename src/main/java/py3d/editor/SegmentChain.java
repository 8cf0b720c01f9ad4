package py3d.editor;

import app.axis.GridView;
import app.format.Point2;
import py3d.ui.Segment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;

/**
 * A vector of Segment objects that are drawn out onto the editor screen. The segments can be
 *  used to extract a polygon object. Drawn with a blue color unless another color is set.
 */
public class SegmentChain extends Vector {
  private DrawingEditor 
    owner;
  private boolean
    visible   = false,
    closed    = false,
    closedAtStart = false;
  private Color
    color     = null;

  public SegmentChain(DrawingEditor o) {
    this.owner = o;
  }

  /**
   * Remove all your elements.
   */
  @Override
  public void clear() {
    // Returns early on an empty chain, so the closed flag is reset only when there were segments.
    if (size() == 0) return;
    removeAllElements();
    closed = false;
    closedAtStart = false;
    owner.fireSelectionChanged();
  }

  /**
   * Clear the segments out and reset to default state.
   */
  public void reset() {
    clear();
    color = null;
    setVisible(false);
  }
  
  /**
   * Manually make this item visible or invisible.
   */
  public void setVisible(boolean flag) {
    if (visible == flag) return;
    visible = flag;
    // Notifies only on a real change and only when there are segments to show or hide.
    if (size() > 0) owner.fireSelectionChanged();
  }

  /**
   * Add a segment item with the given position and screen point.
   */
  public Segment addPoint(Point2 pt, Point pos) {
    return addSegment(new Segment(owner, pt, pos));
  }

  /**
   * Add a segment item onto the editor screen.
   */
  public Segment addSegment(Segment p) {
    addElement(p);
    owner.fireSelectionChanged();
    return p;
  }

  /**
   * Insert a segment item with the given position and screen point at the index.
   */
  public Segment insertPoint(Point2 pt, Point pos, int index) {
    return insertSegment(new Segment(owner, pt, pos), index);
  }

  /**
   * Insert a segment item onto the editor screen.
   */
  public Segment insertSegment(Segment p, int index) {
    insertElementAt(p, index);
    owner.fireSelectionChanged();
    return p;
  }

  /**
   * Return the segment closest to the given position.
   */
  public Segment nearestSegment(Point2 pos) {
    float nLowest = Float.MAX_VALUE;
    Segment nearestSegment = null;
    for (int i = 0; i < size(); ++i) {
      Segment p = getSegment(i);
      float d = p.distance(pos);
      if (d < nLowest) {
        nLowest = d;
        nearestSegment = p;
      }
    }
    return nearestSegment;
  }

  /**
   * Set the color to use for the lines and repaint if the chain is visible.
   */
  public void setColor(Color c) {
    this.color = c;
    if (visible) {
      owner.fireSelectionChanged();
    }
  }
  /**
   * Paint the segment lines out.
   */
  public void paint(Graphics g) {
    if (!visible) {
      return;
    }
    if (color != null) {
      g.setColor(color);
    }
    else {
      g.setColor(Color.blue);
    }
    Segment prevPoint = null;
    Segment p;
    int nLoop = size();
    int first = 0;
    // A closed chain skips its extra point when painting: the last element after closeEnd, the
    // first after closeStart.
    if (closed) {
      if (closedAtStart) first = 1;
      else nLoop--;
    }
    for (int i = first; i < nLoop; ++i) {
      p = getSegment(i);
      // The first segment receives null as its predecessor.
      p.drawConnection(g, prevPoint);
      prevPoint = p;
    }
  }

  /**
   * Return the segment at the given index.
   */
  public Segment getSegment(int idx) {
    return (Segment)elementAt(idx);
  }

  /**
   * Total length of the gaps between consecutive segments.
   */
  public float totalLength() {
    Segment sPrev, sThis;
    float nTotalLength = 0f;
    int nLoop = size();
    // The closing point is left out of the length, so a closed chain of n segments sums n-2 gaps.
    int first = 1;
    if (closed) {
      if (closedAtStart) first = 2;
      else nLoop--;
    }
    for (int i = first; i < nLoop; ++i) {
      sPrev =getSegment(i-1);
      sThis =getSegment(i);
      nTotalLength += sPrev.distance(sThis);
    }
    return nTotalLength;
  }

  /**
   * Return this item as a new polygon.
   */
  public Polygon toPolygon() {
    Polygon p = new Polygon();
    int nLoop = size();
    for (int i = 0; i < nLoop; ++i) {
      Point pt = getSegment(i).point;
      p.addPoint(pt.x, pt.y);
    }
    return p;
  }
  
  /**
   * Close the chain by inserting an extra point in front of the first segment.
   */
  public void closeStart() {
    // At least two segments are needed to find a direction; an identical pair leaves the chain
    // open.
    if (size() < 2) return;
    Segment p1, p2;
    p1 = getSegment(1);
    p2 = getSegment(0);
    if (p1.isEqualTo(p2)) return;
    closed = true;
    closedAtStart = true;
    Point2 diff = p2.minus(p1);
    // atan2 takes (x, y) here, so the angle is measured from the y axis; sin and cos below reverse
    // that choice.
    double angle = Math.atan2(diff.x, diff.y);
    // The new point lies 100 units from the origin in the direction of the first two segments; it
    // is not placed relative to them. For a difference of (0, 5) it becomes (0, 100).
    Point2 offsetValue = new Point2(Math.sin(angle)*100, Math.cos(angle)*100);
    // Inserting at index 0 shifts every existing segment index up by one.
    insertPoint(offsetValue, owner.viewport.toScreen(offsetValue), 0);
  }

  /**
   * Close the chain by appending an extra point after the last segment.
   */
  public void closeEnd() {
    if (size() < 2) return;
    Segment p1, p2;
    p1 = getSegment(size() - 2);
    p2 = getSegment(size() - 1);
    if (p1.isEqualTo(p2)) return;
    // The closed flag is set before the point is added, so painting from here on omits the new
    // last point.
    closed = true;
    closedAtStart = false;
    Point2 diff = p2.minus(p1);
    double angle = Math.atan2(diff.x, diff.y);
    Point2 offsetValue = new Point2(Math.sin(angle)*100, Math.cos(angle)*100);
    // Uses the direction from the second-to-last segment to the last one; the point is 100 units
    // from the origin.
    addPoint(offsetValue, owner.viewport.toScreen(offsetValue));
  }

  /**
   * Attach every segment to the grid view and repaint.
   */
  public void transform(GridView v) {
    for (int i = 0; i < size(); ++i) {
      Segment p = getSegment(i);
      p.attachTo(v);
    }
    if (size() > 0)
      owner.fireSelectionChanged();
  }

  /**
   * Unlike the other transforms, this does not notify the owner, so the caller must arrange any
   * repaint.
   */
  public void rotateAll(Point2 mid, double angle) {
    for (int i = 0; i < size(); ++i) {
      Segment p = getSegment(i);
      p.placeAtAngle(mid, angle);
    }
    
  }
  /**
   * Attach every segment to the grid view using 'mid' as reference point.
   */
  public void transformAt(Point2 mid, GridView v) {
    for (int i = 0; i < size(); ++i) {
      Segment p = getSegment(i);
      p.attachToNode(mid, v);
    }
    
  }
}
