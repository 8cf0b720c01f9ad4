package py3d.editor;

import app.curve.Performer;

/**
 * The selectable collection of Performer objects. The owner is the DrawingEditor.
 */
public class NodeList extends NodeChain {
  /** Reference to the owner of this node point collection. */
  private DrawingEditor owner;

  public NodeList(DrawingEditor owner) {
    super(owner);
    this.owner = owner;
    // Sorting is turned off, so nodes stay in insertion order.
    setSortEnabled(false);
  }

  /**
   * Override and fire event indicating change.
   */
  @Override
  public void clear() {
    // Clearing an empty list does not invalidate the nodes.
    if (size() == 0)  return;
    removeAllElements();
    owner.invalidateNodes();
  }

  /**
   * Clear the nodes as well.
   */
  public void reset() {
    clear();
  }

  /**
   * Puts every label on the outer side of the form (contour A) or the inner side (contour B),
   * measured from the centre of the nodes; with alternate on every other label goes to the
   * opposite side.
   */
  public void setAlternate(boolean outside, boolean alternate) {
    int count = size();
    if (count == 0)
      return;
    float cx = 0, cy = 0;
    for (int loop = 0; loop < count; loop++) {
      cx += getItem(loop).position.x;
      cy += getItem(loop).position.y;
    }
    app.format.Point2 centre = new app.format.Point2(cx / count, cy / count);
    boolean away = outside;
    for (int loop = 0; loop < count; loop++) {
      Performer label = getItem(loop);
      double angle = label.position.isEqualTo(centre) ? 0 : label.position.angleTo(centre);
      if (away)
        angle += Math.PI;
      label.setAngle(new Double(angle / Math.PI * 128).byteValue(), owner.viewport);
      if (alternate)
        away = !away;
    }
    owner.refreshViews();
  }

  /**
   * Clears the first-node marks of every node.
   */
  public void clearHandles() {
    for (int loop = 0; loop < size(); loop++)
      unmarkFirst(getItem(loop));
  }

  /**
   * How many elements reside inside.
   */
  public int count() {
    return size();
  }

  /**
   * Clone a copy of this node and add it to the list.
   */
  public Performer addCopy(Performer n) {
    // A copy is stored, not the node passed in, so the caller's node stays outside the list.
    Performer newNode = Performer.copyIdAndData(n);
    super.addItem(newNode);
    owner.onNodeAdded(newNode);
    return newNode;
  }

  /**
   * Override and fire event indicating change.
   */
  @Override
  public boolean removeItem(Performer node) {
    // The owner is notified even when the node was not found and nothing was removed.
    boolean val = super.removeItem(node);
    owner.onNodeRemoved(node);
    return val;
  }

}
