/*
 * Stores a point in drawing coordinates, inherited from Point2, together with its screen position
 * and an 8 by 8 hit box centred on that position, and keeps the three in step. placeAt, moveTo and
 * attachTo notify the owning editor through fireSelectionChanged, while setPlacement and the two
 * methods built on it, attachToNode and placeAtAngle, do not.
 */
package py3d.ui;

import app.axis.GridView;
import app.format.Point2;
import py3d.editor.DrawingEditor;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class Segment extends Point2 {
  DrawingEditor owner;
  Rectangle bounds = new Rectangle(0, 0, 0, 0);
  public Point point = new Point(0, 0);
  public int index = 0;

  public Segment(DrawingEditor owner) {
    this.owner = owner;
  }

  public Segment(DrawingEditor owner, Point2 node, Point p) {
    this(owner);
    placeAt(node, p);
  }

  public Segment(Segment other) {
    this(other.owner);
    // The copy gets new drawing coordinates but shares the other segment's screen Point object.
    placeAt(other.toNode(), other.point);
  }

  public Point2 toNode() {
    return new Point2(x, y);
  }

  public void drawConnection(Graphics g, Segment prev) {
    // The first segment of a chain has no predecessor and draws nothing.
    if (prev != null) {
      g.drawLine(prev.point.x, prev.point.y, point.x, point.y);
    }
  }

  public boolean contains(Point p) {
    // Edges are excluded: for a screen point at (10, 10) the box is (6, 6, 8, 8) and only x and y
    // from 7 to 13 hit.
    if (p.x > bounds.x && p.x < bounds.x + bounds.width &&
        p.y > bounds.y && p.y < bounds.y + bounds.height) {
      return true;
    }
    return false;
  }

  public void moveTo(Point2 node, GridView view) {
    placeAt(node, view.toScreen(node));
  }

  public void placeAt(Point2 node, Point p) {
    setPlacement(node, p);
    owner.fireSelectionChanged();
  }

  public void setPlacement(Point2 node, Point p) {
    setTo(node);
    point = p;
    bounds = new java.awt.Rectangle(point.x - 4, point.y - 4, 8, 8);
  }

  public void attachTo(GridView view) {
    point = view.toScreen(this);
    bounds = new java.awt.Rectangle(point.x - 4, point.y - 4, 8, 8);

    owner.fireSelectionChanged();
  }

  public void attachToNode(Point2 node, GridView view) {
    node = addPoint(node);
    Point p = view.toScreen(node);
    setPlacement(node, p);
  }

  public void placeAtAngle(Point2 basePoint, double angle) {
    // rotates this point around basePoint so that it lies at the given angle
    double dist = basePoint.distance(this);
    double angleToThis = basePoint.angleTo(this);
    double dx = Math.cos(angleToThis - angle) * dist;
    double dy = Math.sin(angleToThis - angle) * dist;
    Point2 np = new Point2(basePoint.x + new Double(dx).floatValue(),
                           basePoint.y + new Double(dy).floatValue());

    // The new screen position comes from the owner's viewport rather than from a view passed in.
    Point nsp = owner.viewport.toScreen(np);
    setPlacement(np, nsp);

  }

}
