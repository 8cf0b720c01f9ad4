package py3d.editor;

import app.axis.GridView;
import app.curve.Effect;
import app.curve.EffectList;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A list of graphic shapes to be painted on the canvas.
 */
public class ShapeList extends EffectList {
  /** The reference to the editor this object is contained by. */
  private DrawingEditor owner;
  /** The flag which determines if the shape is painted on the screen or not. */
  private boolean visible = false;

  public ShapeList() {
    super();
  }

  public ShapeList(DrawingEditor o) {
    // The owner is set only here; a list built with the no-argument constructor fails on any
    // method that notifies.
    this.owner = o;
  }

  /**
   * Override to include a repaint of the canvas.
   */
  @Override
  public void clear() {
    // Clearing an empty list neither clears nor notifies, which avoids a needless repaint.
    if (size() > 0) {
      super.clear();
      owner.notifyShapesChanged();
    }
  }

  /**
   * Override to include a repaint of the canvas.
   */
  @Override
  public void removeMatching(int idx) {
    // On an empty list the removal is skipped entirely, whatever the index.
    if (size() > 0) {
      super.removeMatching(idx);
      owner.notifyShapesChanged();
    }
  }

  /**
   * Reset the shapes collection to original state and disable them from being shown.
   */
  public void clearAll() {
    clear();
    setAllVisible(false);
  }

  /**
   * Set the filter flag that determines if the shape data is drawn onto the editor screen.
   */
  public void setAllVisible(boolean flag) {
    // Notifies only on a real change, and only if there are shapes whose visibility changed.
    if (visible != flag) {
      visible = flag;
      if (size() > 0) owner.notifyShapesChanged();
    }
  }

  /**
   * Return true if the shapes are visible on the canvas.
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * Add a new shape to collection and fire off a repaint event.
   */
  @Override
  public Effect addEffect(Effect s) {
    super.addEffect(s);
    owner.notifyShapesChanged();
    return s;
  }

  /**
   * Remove a shape from the collection and fire off a repaint event.
   */
  @Override
  public void removeEffect(Effect s) {
    super.removeEffect(s);
    owner.notifyShapesChanged();
  }

  /**
   * If shape group is visible scan all shapes and draw them on the graphics context 'g'.
   */
  public void paintAll(Graphics g, GridView v) {
    // Hidden shapes are not painted, though applyAll still updates them.
    if (!visible) return;
    int nShapes = size();
    g.setColor(Color.black);
    for (int i = 0; i < nShapes; ++i) {
      // Shapes are fetched by position 0..size-1 through findByKey.
      Effect s = findByKey(i);
      s.paint(g, v);
    }
  }

  /**
   * Apply the grid view to every shape and repaint if there are any.
   */
  @Override
  public void applyAll(GridView v) {
    int nShapes = size();

    for (int i = 0; i < nShapes; ++i) {
      Effect s = findByKey(i);
      s.applyTo(v);
    }
    // Repaints only if the list holds shapes; the loop above does nothing on an empty list.
    if (size() > 0) {
      owner.notifyShapesChanged();
    }
  }

  /**
   * Print the label and the kind of each shape to standard output.
   */
  public void printItems(String str) {
    StringBuffer sb = new StringBuffer(str + ": ");
    // The output keeps a trailing ", " after the last kind.
    for (Effect si : (Iterable<Effect>) this)
      sb.append(si.getKind() + ", ");
    System.out.println(sb);
  }

}
