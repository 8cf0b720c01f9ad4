/*
 * Holds the editor's Handle objects in order, with one visible switch for the whole list, bulk
 * operations chosen by flag, hit-testing and painting. Most changes report to the DrawingEditor
 * through fireDeleted, fireHandlesChanged, shapeAdded or shapeRemoved, and the suspended field
 * silences most of those calls. The flag-based setters, updateAll and addShape ignore suspended
 * for some or all of their calls. Order matters to callers: findShapeAt and findOtherShapeAt
 * return the first match from the front, and findOtherShapeAtReverse returns the first match from
 * the back.
 */
package py3d.editor;

import app.format.Point2;
import py3d.handle.Handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

public class ItemList extends Vector {
  private DrawingEditor editor;
  private boolean visible = false;
  private boolean suspended = false;

  public ItemList(DrawingEditor editor) {
    this.editor = editor;
  }
  
  @Override
  public void clear() {
    // An empty list returns at once, so clearing nothing never fires fireDeleted.
    if(size() == 0)
      return;
    removeAllElements();
    if(!suspended)
      editor.fireDeleted();
  }
  
  public void clearAll() {
    clear();
    setVisible(false);
  }
  
  public void setVisible(boolean visible) {
    // Setting the same value again does nothing. A real change is reported only when there are
    // handles to redraw.
    if(this.visible == visible)
      return;
    this.visible = visible;
    if((size() > 0) && (!suspended))
      editor.fireHandlesChanged();
  }

  public void setVisibleByFlag(int flag, boolean value) {
    for(int k = 0; k < size(); k++) {
      Handle shape = getShape(k);
      if(shape.hasFlag(flag))
        shape.setVisible(value);
    }
    // This fires even while suspended and even when no handle carried the flag.
    editor.fireHandlesChanged();
  }

  public void setSelectableByFlag(int flag, boolean value) {
    for(int k = 0; k < size(); k++) {
      Handle shape = getShape(k);
      if(shape.hasFlag(flag))
        shape.setSelectable(value);
    }
    editor.fireHandlesChanged();
  }

  public void applyLayerVisibility(int flag) {
    int size = size();
    for(int k = 0; k < size; k++) {
      Handle shape = getShape(k);
      // Handles with the flag take the list-wide visible value, and every other handle is hidden.
      // For example, while the list is hidden, every handle ends up hidden.
      if(shape.hasFlag(flag))
        shape.setVisible(visible);
      else
        shape.setVisible(false);
    }
    if((size() > 0) && (!suspended))
      editor.fireHandlesChanged();
  }

  public Handle addShape(Handle shape) {
    // shapes with flag 1 are kept together at the front, after the last such shape
    if(shape.hasFlag(Handle.TYPE_SHAPE)) {
      // Given [S, S, H] where S carries TYPE_SHAPE, a new S goes in at index 2, giving [S, S, S,
      // H]. With no S present it goes in at index 0.
      Handle marker = findLastShapeWithFlag(Handle.TYPE_SHAPE);
      if(marker != null)
        insertElementAt(shape, indexOf(marker) + 1);
      else
        insertElementAt(shape, 0);
    }
    else
      addElement(shape);
    if(!suspended)
      editor.shapeAdded(shape);
    return shape;
  }
  
  /**
   * Scans the whole list and keeps the last match, returning null when nothing carries the flag.
   */
  public Handle findLastShapeWithFlag(int flag) {
    Handle marker = null;
    for(int k = 0; k < size(); k++) {
      Handle shape = getShape(k);
      if(shape.hasFlag(flag))
        marker = shape;
    }
    return marker;
  }

  public Handle createShape(Point2 point, Point screen) {
    Handle shape = new Handle(editor, point, screen);
    addShape(shape);
    return shape;
  }
  
  public Handle insertShape(int index, Point2 point, Point screen) {
    Handle shape = new Handle(editor, point, screen);
    // This skips the grouping that addShape does. The index must lie between 0 and size(), or
    // insertElementAt throws ArrayIndexOutOfBoundsException.
    insertElementAt(shape, index);
    if(!suspended)
      editor.shapeAdded(shape);
    return shape;
  }
  
  public void removeShape(Handle shape) {
    removeElement(shape);
    if(!suspended)
      editor.shapeRemoved(shape);
  }
  
  public Handle getShape(int k) {
    // An index out of range gives null instead of an exception. Both tests are safe to evaluate
    // even though | does not short-circuit.
    if((k < 0) | (k >= size()))
      return null;
    else
      return (Handle)elementAt(k);
  }
  
  public Handle findShapeAt(Point co) {
    int size = size();
    for(int k = 0; k < size; k++) {
      Handle item = getShape(k);
      // Hidden handles are never hit, and the earliest visible handle under the point wins.
      if(item.isVisible())
        if(item.hitTest(co))
          return item;
    }
    return null;
  }
  
  public Handle findOtherShapeAt(Point co, int flag, Handle skip) {
    int size = size();
    for(int k = 0; k < size; k++) {
      Handle item = getShape(k);
      // Unlike findShapeAt, this ignores visibility and hits hidden handles too.
      if(item.hitTest(co)) {
        if(item.hasFlag(flag))
          if(item != skip)
            return item;
      }
    }
    return null;
  }

  public Handle findOtherShapeAtReverse(Point co, int flag, Handle skip) {
    // Scanning from the end makes later handles win where handles overlap.
    for(int k = size() - 1; k >= 0; k--) {
      Handle item = getShape(k);
      if(item.hitTest(co)) {
        if(item.hasFlag(flag))
          if(item != skip)
            return item;
      }
    }
    return null;
  }

  public void moveByFlag(int flag, Point2 offset) {
    int size = size();
    for(int k = 0; k < size; k++) {
      Handle shape = getShape(k);
      // Handles whose selected flag is set are left in place. turnByFlag skips locked handles
      // instead.
      if(!shape.isSelectedFlag())
      if(shape.hasFlag(flag)) {
        shape.moveBy(offset);
      }
    }
  }

  public void turnByFlag(int flag, Point2 pivot, float angle) {
    int size = size();
    for(int k = 0; k < size; k++) {
      Handle shape = getShape(k);
      if(!shape.isLocked())
      if(shape.hasFlag(flag)) {
        shape.moveAlong(pivot, angle);
      }
    }
  }

  public void paintShapes(Graphics graphics) {
    // Nothing is drawn while the list is hidden. Red is set once before the loop, so each
    // Handle.paint starts from that colour.
    if(visible) {
      graphics.setColor(Color.red);
      int size = size();
      for(int k = 0; k < size; k++)
        getShape(k).paint(graphics);
    }
  }
  
  public void updateAll() {
    int size = size();
    for(int k = 0; k < size; k++) {
      Handle shape = getShape(k);
      shape.refresh();
    }
    // This always fires, whatever suspended holds.
    editor.fireHandlesChanged();
  }
  
  @Override
  public String toString() {
    // Writes one line per handle, each ending in a newline, and gives "" for an empty list.
    StringBuffer buf = new StringBuffer();
    for(int k = 0; k < size(); k++) {
      buf.append(getShape(k).toString());
      buf.append('\n');
    }
    return buf.toString();
  }
}
