package py3d.editor;

import app.axis.GridView;
import app.curve.Performer;
import app.curve.SortedItemList;
import app.format.FloatVector;
import app.format.Point2;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A sorted list of Performer objects that form a chain shape on the canvas.
 */
public class NodeChain extends SortedItemList {
  /** A reference to the owner of the chain (DrawingEditor). */
  private DrawingEditor owner;
  /**
   * Determine whether the Performer objects which make up the path are shown on the screen.
   */
  private boolean 
    showPoints    = false,
    showLabels   = false,
    showArrows    = false;

  public NodeChain(DrawingEditor owner) {
    this.owner = owner;
    // Sorting stays off except while rebuild runs, so chain order is insertion order.
    setSortEnabled(false);
  }

  /**
   * Clear this and ensure owner is repainted.
   */
  @Override
  public void clear() {
    if (size() == 0)  return;
    removeAllElements();
    owner.notifyNodesCleared();
  }

  /**
   * Clear this items content and reset defaults.
   */
  public void clearAll() {
    clear();
    setDisplay(false, false, false);
  }

  /**
   * How many performers map this node chain.
   */
  public int getCount() {
    return size();
  }

  public boolean isAnyShown() {
    return (showPoints || showLabels || showArrows);
  }

  /**
   * Determine how the performer objects making up this node chain show to user.
   */
  public void setDisplay(boolean showPoints, boolean showLabels, boolean showShadows) {
    // The third argument controls the arrows; a call that changes nothing returns without
    // repainting.
    if ((showPoints == this.showPoints) && 
        (showLabels == this.showLabels) && 
        (showShadows == this.showArrows))
      return;
    this.showPoints = showPoints;
    this.showLabels = showLabels;
    this.showArrows = showShadows;
    if (size() > 0)
      owner.fireLayoutChanged();
  }

  /**
   * Add a copy node object holding the same data to the list.
   */
  public Performer addNode(Performer who) {
    // The list stores a new Performer built from the argument, so later changes to the argument
    // are not seen here.
    Performer newNode = new Performer(who);
    super.addItem(newNode);
    owner.onPerformerAdded(newNode);
    return newNode;
  }

  /**
   * Remove the node from the list and notify the owner.
   */
  @Override
  public boolean removeItem(Performer who) {
    boolean val = super.removeItem(who);
    owner.onPerformerRemoved(who);
    return val;
  }

  /**
   * Insert the node at the index and notify the owner.
   */
  @Override
  public Performer insertItem(Performer who, int idx) {
    // Unlike addNode, this stores the given node itself, not a copy.
    super.insertItem(who, idx);
    owner.onPerformerAdded(who);
    return who;
  }
  
  /**
   * Add a copy node object holding the same data to the list.
   */
  public Performer appendNode(Performer who) {
    return addNode(who);
  }

  /**
   * Remove the node from the list.
   */
  public boolean removeNode(Performer who) {
    return removeItem(who);
  }

  /**
   * Delegate to findFirst for the given position.
   */
  public Performer addAtPoint(Point2 pt) {
    // Despite its name, this only searches; it adds nothing.
    return findFirst(pt);
  }

  /**
   * Return the node in this list that has the same id as the given node.
   */
  public Performer findNode(Performer node) {
    return findByKey(node.getId());
  }

  /**
   * Add a new node at the x,y position indicated.
   */
  public Performer addAtPointDefault(Point2 pt) {
    return addAtPointType(pt, (short)0);
  }

  /**
   * Add a new node at the given position and assign it the given shape rank.
   */
  public Performer addAtPointType(Point2 pt, short newShape) {
    Performer n = appendNode(new Performer(pt, owner.viewport));
    n.setRank(this, newShape);
    return n;
  }

  /**
   * Return true if the current position in the chain should be treated as the first
   *  node of the chain.
   */
  public boolean isCapAt(int index) {
    return isCap(getItem(index));
  }

  /**
   * Return true if the current position in the chain should be treated as the first
   *  node of the chain.
   */
  public boolean isCap(Performer node) {
    // Shape 32767, the short maximum, is the mark set by markFirst.
    if ((node == null) || (node.getShape() != 32767))
      return false;
    return true;
  }

  /**
   * Add a rotated copy of every node around the mid point.
   * @param mid The fPoint that the nodes should revolve around.
   * @param fAngle The radians of rotation clock for creating points
   */
  public void radialLayout(Point2 mid, double fAngle) {
    double nRadians, nDistance;
    // The count is taken once, so the nodes appended by the loop are not themselves revisited.
    int nPoints = getCount();
    float    
      newPosX, 
      newPosY;
    Point2 pos;
    Performer newNode;
    // The loop index is a short, so it loops forever if the chain holds more than 32767 nodes.
    for (short i = 0; i < nPoints; ++i) {
      pos = getItem(i).position;
      double dx = pos.x - mid.x;
      double dy = pos.y - mid.y;
      // The angle is measured from the y axis (atan2 of dx, dy), which matches sin for x and cos
      // for y below.
      nRadians = Math.atan2(dx, dy);
      nDistance = Math.sqrt(Math.abs(dx*dx) + Math.abs(dy*dy));
      // Subtracting reflects each point's angle around fAngle rather than adding an offset to it.
      nRadians = (fAngle - nRadians);
      double newx = Math.sin(nRadians) * nDistance + mid.x;
      double newy = Math.cos(nRadians) * nDistance + mid.y;
      newPosX = new Double(newx).floatValue();
      newPosY = new Double(newy).floatValue();
      newNode = addAtPointDefault(new Point2(newPosX, newPosY));
      // The copy of the first original node is marked as the start of the new ring.
      if (i == 0) {
        markFirst(newNode);
      }
    }
  }

  /**
   * Create a circular distribution of points around the mid point using the original point
   *  positions as a starting reference.
   * @param mid The fPoint that the nodes should revolve around.
   * @param count How many rings around mid point to add to list.
   */
  public void circularLayout(Point2 mid, int count) {
    // A count below 1 adds nothing.
    if (count < 1) return;
    short i;
    int nPoints = getCount();
    Point2 pos;
    Performer newNode;
    double nRadians, 
      nDistance,
      fAngle = 0;
    float    
      newPosX, 
      newPosY;

    for (short j = 0; j < count; ++j) {
      // The rings are evenly spaced without reaching the original: for count 3 the steps are 90,
      // 180 and 270 degrees.
      fAngle += (Math.PI * 2) / (count+1);
      // nPoints is fixed before the loop, so each ring copies only the original nodes and never
      // the copies.
      for (i = 0; i < nPoints; ++i) {
        pos = getItem(i).position;
        double dx = pos.x - mid.x;
        double dy = pos.y - mid.y;
        nRadians = Math.atan2(dx, dy) + fAngle;
        nDistance = Math.sqrt(Math.abs(dx*dx) + Math.abs(dy*dy));
        double newx = Math.sin(nRadians) * nDistance + mid.x;
        double newy = Math.cos(nRadians) * nDistance + mid.y;
        newPosX = new Double(newx).floatValue();
        newPosY = new Double(newy).floatValue();
        newNode = addAtPointDefault(new Point2(newPosX, newPosY));
        if (i == 0) {
          markFirst(newNode);
        }
      }
    }
  }

  /**
   * Move all nodes relative to point 'mid' using the grid view.
   */
  public void transformTo(Point2 mid, GridView v) {
    Performer p;
    for (Performer performer : (Iterable<Performer>) this){
      p = performer;
      p.moveBy(mid, v);
    }
    owner.fireLayoutChanged();
  }

  public void moveTo(Point2 pos) {
    // Uses the editor's own viewport as the grid view.
    this.transformTo(pos, owner.viewport);
  }
  
  
  
  /**
   * Rotate all nodes around point 'mid'.
   * @param mid The fPoint that the nodes should revolve around.
   * @param fAngle The radians of rotation clock for creating points
   */
  public void transformRotated(Point2 mid, double fAngle, GridView v) {
    Performer p;
    for (Performer performer : (Iterable<Performer>) this){
      p = performer;
      p.orbitPosition(mid, fAngle, v);
    }
    owner.fireLayoutChanged();
  }

  /**
   * Paint the node circles and labels as enabled by the display flags.
   */
  public void paintLabels(Graphics g, int nRad, Color cHot) {
    if (showPoints) {
      g.setColor(cHot);
      for (Performer p : (Iterable<Performer>) this)
        p.drawCircle(g, owner.viewport, nRad);
    }
    if (showLabels) {
      Performer p;
      FontMetrics fm = g.getFontMetrics();
      // Centres a one-character symbol: half the width of "X" and about half the ascent.
      int nLabelOffsetX = fm.stringWidth("X") / 2;
      int nLabelOffsetY = (fm.getAscent() / 2) - 1;
      for (Performer performer: (Iterable<Performer>) this){
        p = performer;
        // Arrows are drawn only when labels are shown too.
        if (showArrows) {
          g.setColor(Color.magenta);
          p.drawArrow(g, owner.viewport, 0);
        }
        p.drawDiamond(g, owner.viewport);
        g.setColor(owner.colorFor(p));
        p.drawSymbol(g, owner.viewport, nLabelOffsetX, nLabelOffsetY);
      }
    }
  }

  /**
   * Create a list of the distances between consecutive nodes.
   */
  public FloatVector segmentLengths() {
    FloatVector values = new FloatVector();
    Performer pObj, pObjNext;
    // n nodes give n-1 lengths; an empty or single-node chain gives an empty vector.
    for (int i = 1; i < getCount(); i++) {
      pObj = getItem(i - 1);
      pObjNext = getItem(i);
      values.addValue(pObj.position.distance(pObjNext.position));
    }
    return values;
  }

  /**
   * Apply the grid view to all nodes and repaint if there are any.
   */
  @Override
  public void acceptVisitor(GridView v) {
    super.acceptVisitor(v);
    if (size() > 0)
      owner.fireLayoutChanged();
  }

  /**
   * Sort the nodes once using the given cap value, then disable sorting again.
   */
  public void rebuild(int nCap) {
    // Sorting is switched on only for this call and switched off afterwards, keeping the chain's
    // order fixed otherwise.
    setSortEnabled(true);
    resetState();
    ensureSorted(nCap);
    setSortEnabled(false);
  }

  /**
   * Sort the nodes once using a cap value of 0.
   */
  public void rebuildDefault() {
    rebuild(0);
  }

  public void setLabels(String symbolSet, byte symbolPalette) {
    // An empty symbolSet throws on charAt when there is at least one node.
    int symbolCount = symbolSet.length();
    int symbolFill = 0;

    for (Performer performer : (Iterable<Performer>) this) {
      // The symbols wrap around: with "ABC", five nodes get A, B, C, A, B.
      if (symbolFill >= symbolCount)
        symbolFill = 0;

      performer.symbol = symbolSet.charAt(symbolFill++);
      performer.colorIndex = symbolPalette;
    }

  }

  /**
   * Set the angle of every node from the direction to its next node.
   */
  public void layoutAlong(boolean revOrder, boolean symbol) {
    layoutWith(revOrder, symbol, null);
  }

  /**
   * Set the angle of every node from the direction to its next node. If a layer is given,
   *  only nodes found in it are changed.
   */
  public void layoutWith(boolean revOrder, boolean symbol, Layer storeName) {
    double nAngle;
    boolean bChanged = false;
    Performer p;
    byte nValue;
    int nPoints = getCount();
    int nShape,
      i;
    boolean bInside = false;
    double dx = 0;
    double dy = 0;
    int origLabIndex = -1;
    double changeLabDir = (Math.PI / 2);
    if (!revOrder)
      changeLabDir = -changeLabDir;
    for (i = 0; i < nPoints; i++) {
      p = getItem(i);
      bInside = true;
      if (storeName != null)
        bInside = (storeName.findByKey(p.getId()) != null);
      nShape = p.getShape();
      // The last node, or a node whose successor has a different shape, reuses the direction from
      // the previous node (0,0 at the start).
      if (i < nPoints - 1) {
        Performer p2 = getItem(i + 1);
        if (p2.getShape() == nShape) {
          Point2 pos = p.position.minus(p2.position);
          dx = new Float(pos.x).doubleValue();
          dy = new Float(pos.y).doubleValue();
        }
      }
      // With symbol set, the quarter-turn offset alternates sign from node to node.
      if (symbol)
        changeLabDir = -changeLabDir;
      nAngle = Math.atan2(dx, dy) + changeLabDir;
      // Maps radians to a byte in which pi is 128: pi/2 gives 64; values outside the byte range
      // wrap around.
      nValue = new Double((nAngle / Math.PI) * 128).byteValue();
      if (bInside) {
        p.setAngle(nValue, owner.viewport);
      }
      // Set for any non-empty chain, even if the layer filter skipped every node.
      bChanged = true;
    }
    if (bChanged)
      owner.refreshEditor();
  }

  /**
   * Mark the node as the first node of the chain.
   */
  public void markFirst(Performer owner) {
    // The parameter shadows the owner field; 32767 is the value isCap checks for.
    owner.setShapeRank(this, (short)32767, (short)0);
  }

  /**
   * Clear the first-node mark of the node.
   */
  public void unmarkFirst(Performer owner) {
    owner.setShapeRank(this, (short)0, (short)0);
  }

}
