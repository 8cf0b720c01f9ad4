/*
 * Holds an ordered set of Performer cells for one drawing layer and reports changes to the
 * DrawingEditor through layerChanged unless the layer is locked. A tool layer, found by id through
 * editor.getLayer, can be attached. While it is attached, addCell and setToolId replace each cell
 * with the tool's findMatch result and drop cells it cannot match. Cells that share a getShape
 * value and sit next to each other form a run. paint joins each run with lines, and the
 * isStartOfRun and isEndOfRun helpers locate run edges. Painting happens only while the hidden
 * field is true.
 */
package py3d.editor;

import app.curve.PageList;
import app.curve.Performer;
import app.curve.SortedItemList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

public class Layer extends SortedItemList {
  /**
   * A toolId equal to -1 means no tool is attached, and tool is then null.
   */
  private static int NO_LAYER = -1;
  
  private DrawingEditor editor;
  private boolean hidden = false;
  private boolean enabled = true;
  private boolean locked = false;
  private Color color = Color.red;
  private int toolId = NO_LAYER;
  private PageList tool = null;
  
  public Layer(DrawingEditor editor) {
    this.editor = editor;
  }
  
  @Override
  public void clear() {
    // Notifies only when something was actually removed and the layer is not locked.
    if(size() > 0) {
      super.removeAllElements();
      if(!locked)
        editor.layerChanged(this);
    }
  }
  
  public void resetState() {
    clear();
    // Once clear() has run the list is empty, so this only resets the hidden field and sends no
    // notification.
    setAllEnabled(false);
    enabled = true;
    toolId = NO_LAYER;
    tool = null;
  }
  
  @Override
  public void setAllEnabled(boolean hidden) {
    if(this.hidden == hidden)
      return;
    this.hidden = hidden;
    if(size() > 0)
    if(!locked)
      editor.layerChanged(this);
  }
  
  public void setEnabled(boolean enable) {
    if(this.enabled == enable)
      return;
    this.enabled = enable;
    if(size() > 0)
    if(!locked)
      editor.layerChanged(this);
  }
  
  public void setLocked(boolean locked) {
    this.locked = locked;
  }
  
  public void setColor(Color color) {
    this.color = color;
  }
  
  public void copyFrom(Layer source) {
    clear();
    for(int k = 0; k < source.size(); k++)
      super.addItem(source.elementAt(k));
    toolId = source.getToolId();
    tool = editor.getLayer(toolId);
    if(!locked)
      editor.layerChanged(this);
  }
  
  @Override
  public Layer copyItems() {
    Layer copy = new Layer(editor);
    for(int k = 0; k < size(); k++)
      copy.addItem(new Performer(getItem(k)));
    copy.hidden = hidden;
    copy.enabled = enabled;
    copy.locked = locked;
    copy.color = color;
    copy.toolId = toolId;
    return copy;
  }

  public int getToolId() {
    return toolId;
  }
  
  public void setToolId(int toolId) {
    this.toolId = toolId;
    if(this.toolId == NO_LAYER)
      tool = null;
    else {
      tool = editor.getLayer(toolId);
      // map each cell through the new tool; cells it cannot map are dropped
      if(tool != null)
        for(int k = size() - 1; k >= 0; k--) {
          Performer alt = tool.findMatch(getItem(k));
          if(alt != null)
            setElementAt(alt, k);
          else
            removeElementAt(k);
        }
    }
    // Cells replaced in place with setElementAt can break the key order, so ensureSortedByKey is
    // called after the mapping.
    ensureSortedByKey();
  }

  public Performer addCell(Performer cell, boolean skipNotify) {
    Performer alt = null;
    if(tool == null) {
      super.addItem(cell);
      alt = cell;
    }
    else {
      // With a tool attached, the overriding removeItem first takes out any equal cell, and it may
      // notify on its own even when skipNotify is set. The tool's match is then added. A null
      // return means the old cell was removed and nothing replaced it.
      alt = tool.findMatch(cell);
      removeItem(cell);
      if(alt != null) {
        super.addItem(alt);
      }
    }
    if(alt != null)
    if(!locked)
    if(!skipNotify)
      editor.layerChanged(this);
    return alt;
  }
  
  public void notifyEditor() {
    if(!locked)
      editor.layerChanged(this);
  }

  @Override
  public boolean removeItem(Performer cell) {
    // Removal goes through findMatch, so an equivalent cell is removed, not only the same object.
    Performer target = findMatch(cell);
    if(target != null) {
      super.removeItem(target);
      if(!locked)
        editor.layerChanged(this);
      return true;
    }
    else
      return false;
  }

  public void paint(Graphics g) {
    if(hidden) {
      FontMetrics fm = g.getFontMetrics();
      int ascHack = fm.getAscent() / 2 - 1;
      Point lastPt = null;
      short lastShape = -1;
      // A disabled layer draws only dots in the layer colour, with no symbols or connecting lines.
      if(!enabled) {
        g.setColor(color);
        for(int k = 0; k < size(); k++) {
          Performer cell = getItem(k);
          cell.drawDot(g, editor.viewport);
        }
        return;
      }
      for(int k = 0; k < size(); k++) {
        Performer cell = getItem(k);
        if(cell.getScreenPoint(editor.viewport) != null) {
          g.setColor(Color.cyan);
          cell.drawDot(g, editor.viewport);
          g.setColor(color);
          // swh is half the symbol's width in pixels. The symbol is drawn at horizontal offsets
          // swh, swh+1 and swh-1 to make it heavier.
          int swh = fm.stringWidth(cell.symbol + "") / 2;
          cell.drawSymbol(g, editor.viewport, swh, ascHack);
          cell.drawSymbol(g, editor.viewport, swh + 1, ascHack);
          cell.drawSymbol(g, editor.viewport, swh - 1, ascHack);
        }
        g.setColor(Color.blue);
        Point pt1 = cell.getScreenPoint(editor.viewport);
        short shape = cell.getShape();
        // A new shape value breaks the line, and so does a cell with no screen point, so only
        // neighbouring cells of the same run are joined.
        if(shape != lastShape) {
          lastPt = null;
        }
        if(lastPt != null && pt1 != null) {
          g.drawLine(lastPt.x, lastPt.y, pt1.x, pt1.y);
        }
        lastPt = pt1;
        lastShape = shape;
      }
    }
  }
  
  public boolean hasBoundary() {
    // Starting at 1 skips index 0, which always begins a run. The result is true only when two or
    // more runs exist.
    for(int k = 1; k < size(); k++) {
      if(isStartOfRun(k))
        return true;
    }
    return false;
  }
  
  public boolean isStartOfRun(int k) {
    if(k == 0)
      return true;
    else {
      if(getItem(k - 1).getShape() != getItem(k).getShape())
        return true;
      else
        return false;
    }
  }
  
  public boolean isEndOfRun(int k) {
    // The last index always ends a run. Any other index ends one when the next cell's shape
    // differs.
    if(k == size() - 1)
      return true;
    else {
      if(getItem(k + 1).getShape() != getItem(k).getShape())
        return true;
      else
        return false;
    }
  }
  
  public boolean isStartOfRunCell(Performer cell) {
    int index = indexOf(cell);
    if(index == -1)
      return false;
    else
      return isStartOfRun(index);
  }
  
  public boolean isEndOfRunCell(Performer cell) {
    int index = indexOf(cell);
    if(index == -1)
      return false;
    else
      return isEndOfRun(index);
  }
  
  public int findRunStartBefore(int index) {
    // Index 0 always counts as a run start, so this returns -1 only when index is negative.
    for(int k = index; k >= 0; k--) {
      if(isStartOfRun(k))
        return k;
    }
    return -1;
  }
  
  public int findRunEndAfter(int index) {
    for(int k = index; k < size(); k++) {
      if(isEndOfRun(k))
        return k;
    }
    return -1;
  }
  
  public int findNthRunStart(int n) {
    // n counts from 1. For shapes [a, a, b, c], n=1 gives 0, n=2 gives 2, n=3 gives 3 and n=4
    // gives -1.
    int rs = 1;
    for(int k = 0; k < size(); k++) {
      if(isStartOfRun(k)) {
        if(rs++ == n) {
          return k;
        }
      }
    }
    return -1;
  }
  
  public boolean isLocked() {
    return locked;
  }
  
  public short[] getToolIds() {
    // Returns each cell's getId in list order, one entry per cell.
    short[] ids = new short[size()];
    for(int k = 0; k < size(); k++) {
      Performer cell = getItem(k);
      ids[k] = cell.getId();
    }
    return ids;
  }
}
