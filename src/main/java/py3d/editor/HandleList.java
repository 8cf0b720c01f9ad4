package py3d.editor;

import app.curve.ItemList;
import app.curve.Marker;
import app.curve.Performer;

import java.awt.Graphics;

/**
 * The list of user interface marker objects.
 */
public class HandleList extends ItemList {
  /** The reference to the owner/editor this handle list is attached to. */
  private DrawingEditor owner;
  /** Reference flag to determines if the markers are drawn on screen or not. */
  private boolean visible = false;

  public HandleList(DrawingEditor owner) {
    this.owner = owner;
  }

  /**
   * Clear this but ensure editor is repainted.
   */
  @Override
  public void clear() {
    // Clearing an empty list does not trigger a repaint.
    if (size() > 0) {
      super.clear();
      owner.refreshEditor();
    }
  }

  /**
   * Reset this but ensure editor is repainted.
   */
  public void reset() {
    clear();
    setVisible(false);
  }

  /**
   * Set if the markers are shown on the viewport.
   */
  public void setVisible(boolean flag) {
    if (visible != flag) {
      visible = flag;
      owner.refreshEditor();
    }
  }

  /**
   * Add handle to this but also ensure the editor is repainted.
   */
  @Override
  public void addItem(Marker m) {
    super.addItem(m);
    owner.refreshEditor();
  }

  /**
   * Remove handle from this but also ensure the editor is repainted.
   */
  public void removeHandle(Marker m) {
    // The editor is repainted even if the marker was not in the list.
    remove(m);
    owner.refreshEditor();
  }

  /**
   * If the handles should be drawn to the screen loop through the list and have each
   *  paint itself. Passed in graphic context 'g' is the screen gp to draw onto.
   */
  public void paint(Graphics g) {
    if (visible) {
      Marker m;
      Performer np;
      int nHandles = this.size();
      for (int i = 0; i < nHandles; ++i) {
        m = getItem(i);
        // The performer is looked up by the marker's number in the editor's handles; it may be
        // null if none matches.
        np = owner.getHandles().findByKey(m.getNumber());
        // The lock state of the editor is passed to each label.
        m.drawLabel(g, owner.viewport, np, 0, owner.isLocked());
      }
    }
  }
}
