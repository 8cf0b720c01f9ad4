package py3d.handle;

import app.curve.Performer;
import py3d.editor.DrawingEditor;
import py3d.editor.Layer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Handle linked to a layer item and a node; draws a stem to the linked node's anchor point.
 */

public class ControlHandle extends Handle {
  public static final int TYPE_CONTROL = 4;
  private int
    listIndex     = -1,
    nodeIndex     = -1;
  private Layer   
    store   = null;
  private Rectangle
    hitRect = null;
  private Point
    anchor  = null;
  private boolean
    passiveSelected = false,
    outlined = true;
  private float 
    fixedValue = 0f;

  public ControlHandle(DrawingEditor o, Layer w, int listIndex, int idx) {
    super(TYPE_CONTROL, o);
    this.store = w;
    setListIndex(listIndex);
    setNodeIndex(idx);
  }

  public ControlHandle(DrawingEditor o, float fixedValue) {
    super(TYPE_CONTROL, o);
    setFixedValue(fixedValue);
  }

  /**
   * Get the float value attached to this handle.
   */
  public float getValue() {
    // A nonzero fixed value takes priority over any linked node; a fixed value of exactly 0 falls
    // through to the node lookup.
    if (fixedValue != 0)
      return fixedValue;
    float value = 0.0f;
    // Both indices must be set; a handle built from a fixed value keeps -1 for both and yields 0.
    if ((nodeIndex != -1) && (listIndex != -1)) {
      Performer n = world.getNodeAt(nodeIndex);
      if (n != null)
        value = distance(n.position);
    }
    return value;
  }

  /**
   * Set a fixed value for the control handle.
   */
  public void setFixedValue(float fixedValue) {
    this.fixedValue = fixedValue;
  }

  /**
   * Detach this handle from its node.
   */
  public void unlink() {
    nodeIndex = -1;
    this.hitRect = null;
    this.anchor = null;
  }
  
  /**
   * Recompute the anchor point and its hit rectangle from the linked node.
   */
  private void refreshAnchor() {
    Performer node = world.getNodeAt(nodeIndex);
    // A missing node clears both anchor and hit rectangle together, so paint and hitTest never see
    // one without the other.
    if (node == null) {
      this.anchor = null;
      this.hitRect = null;
    }
    else {
      this.anchor = node.getScreenPoint(world.viewport);
      // A 9 by 9 box centred on the anchor: with the anchor at (100, 50) it covers x 96..104 and y
      // 46..54.
      this.hitRect = new Rectangle(anchor.x-4, anchor.y-4, 9, 9);
    }
  }
  /**
   * Get the index of the node the handle has been attached to.
   */
  public int getNodeIndex() {
    return nodeIndex;
  }

  /**
   * Attach the handle to the node at the given index.
   */
  public void setNodeIndex(int idx) {
    this.nodeIndex = idx;
    refreshAnchor();
    world.notifyChanged(this);
  }
  
  /**
   * Swap the node indices of this handle and the other handle.
   */
  public void markMatching(ControlHandle handle) {
    // The local copy is needed because setNodeIndex overwrites this.nodeIndex before the other
    // handle receives it.
    int nodeIndex = this.nodeIndex;
    setNodeIndex(handle.nodeIndex);
    handle.setNodeIndex(nodeIndex);
  }
  
  /**
   * Get the current linked shape item.
   */
  public Performer getItem() {
    return store.getItem(listIndex);
  }
  
  /**
   * Get the shape type code of the current linked shape item.
   */
  public short getItemType() {
    // Throws if no item exists at listIndex, unlike setListIndex, which tolerates a null item.
    return store.getItem(listIndex).getShape();
  }
  
  /**
   * Return true if the other ControlHandle object is linked to the same type of shape node.
   */
  public boolean sameItemType(ControlHandle handle) {
    if (handle == null) return false;
    // Both handles must have a linked store item, since getItemType dereferences it.
    if (this.getItemType() == handle.getItemType())
      return true;
    return false;
  }
  
  /**
   * Swap the list indices of this handle and the other handle.
   */
  public void swapListIndex(ControlHandle handle) {
    // The local copy keeps the original index while setListIndex replaces it on this handle.
    int listIndex = this.listIndex;
    setListIndex(handle.listIndex);
    handle.setListIndex(listIndex);
  }
  
  /**
   * Set the current link to this handle.
   */
  public void setListIndex(int idx) {
    // A handle built from a fixed value has no store, so the index stays -1 and the position is
    // left as it is.
    if (store == null)  return;
    this.listIndex = idx;
    Performer item = store.getItem(idx);
    if (item != null)
      setPosition(item.position);
  }

  /**
   * Paint the handle on to the graphic layer.
   */
  @Override
  public void paint(Graphics g) {
    if (!isVisible())  return;
    Rectangle r = getBounds();
  
    if (isSelectedFlag()) {
      g.setColor(Color.red);
      g.fillOval(r.x, r.y, r.width, r.height );
    }
    else if (outlined) {
      g.setColor(Color.gray);
      g.drawOval(r.x, r.y, r.width, r.height );
    }
    Point mid = getCenter();
    
    if ((anchor != null) && (mid != null)) {
      // The non-short-circuit | evaluates both flags; either selection state draws the stem red.
      if (isSelectedFlag() | passiveSelected)
        g.setColor(Color.red);
      else if (outlined)
        g.setColor(Color.gray);
      else
        g.setColor(Color.lightGray);
      g.drawLine(anchor.x, anchor.y, mid.x, mid.y);
    }
    if ((hitRect != null) && (outlined))
      if (isSelectedFlag()) {
        g.setColor(Color.red);
        g.fillOval(hitRect.x, hitRect.y, hitRect.width, hitRect.height );
      }
    // A green double ring marks a handle linked to a node, drawn over whatever was painted above.
    if ((outlined) && isLinked()) {
      g.setColor(Color.green);
      g.drawOval(r.x+1, r.y+1, r.width-2, r.height-2 );
      g.drawOval(r.x+2, r.y+2, r.width-4, r.height-4 );
      if (hitRect != null) {
        g.drawOval(hitRect.x, hitRect.y, hitRect.width-1, hitRect.height-1);
        g.drawOval(hitRect.x+1, hitRect.y+1, hitRect.width-3, hitRect.height-3);
      }
    }
  }

  /**
   * Return true if the mouse cursor is located within the drawn anchor point rectangle.
   */
  @Override
  public boolean hitTest(Point pt) {
    if ((!isEnabled()) | (!isVisible())) return false;
    if (super.hitTest(pt)) return true;
    // Hidden handles still respond through the main bounds and ignore only the anchor box.
    if ( (hitRect == null) | (!outlined) )
      return false;
    /* is it the small rect thing now? */
    if ( (pt.x > hitRect.x) && (pt.x < hitRect.x + hitRect.width) &&
         (pt.y > hitRect.y) && (pt.y < hitRect.y + hitRect.height) )
      return true;
    return false;
  }

  /**
   * Recompute the handle bounds and the anchor point.
   */
  @Override
  public void updateBounds() {
    // The bounds are recomputed before the anchor so that both reflect the current viewport.
    super.updateBounds();
    refreshAnchor();
  }

  /**
   * Set if the handle draws its outline, anchor box and link rings (otherwise only a light stem).
   */
  public void setOutlined(boolean flag) {
    this.outlined = flag;
    world.notifyChanged(this);
  }

  /**
   * Set if the handle is passively selected or not.
   */
  public void setPassiveSelected(boolean flag) {
    if (passiveSelected != flag) {
      this.passiveSelected = flag;
      world.notifyChanged(this);
    }
  }

  /**
   * Set the passive selection flag without notifying the editor.
   */
  public void setSelectedQuiet(boolean flag) {
    // Unlike setPassiveSelected, this does not notify the editor, so the caller must arrange any
    // repaint.
    if (passiveSelected != flag)
      this.passiveSelected = flag;
  }

  /**
   * Return true if this handle is linked to a nodes chain.
   */
  public boolean isLinked() {
    if (nodeIndex != -1)
      return true;
    return false;
  }
}
