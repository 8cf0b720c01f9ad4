/*
 * Wraps a Swing BoxLayout behind LayoutManager2 so the adapter can be created without a container
 * and bound to one later. Each sizing, alignment, invalidation and layout call first passes its
 * target to ensureLayout, which builds the inner BoxLayout if it is missing, and then delegates to
 * it. setAxis discards the inner layout when the axis changes, so the next call rebuilds it with
 * the new axis. The add and remove callbacks keep no component list; they only invalidate the
 * component's parent.
 */
package layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.io.Serializable;

import javax.swing.BoxLayout;

public class BoxLayoutAdapter implements LayoutManager2,Serializable {
  /**
   * Null after the no-argument constructor or an axis change; it is bound to the container passed
   * when it is built.
   */
  BoxLayout boxLayout;
  /**
   * Defaults to horizontal; the no-argument constructor keeps this value.
   */
  int axis=BoxLayout.X_AXIS;
  public BoxLayoutAdapter () {
  }
  public BoxLayoutAdapter (Container parent,int axis) {
    this.axis = axis;
    boxLayout = new BoxLayout (parent,axis);
  }
  public int getAxis () {
    return axis;
  }
  public void setAxis (int axis) {
    // An unchanged axis keeps the current layout; a new one drops it without invalidating any
    // container, so the change shows only on the next layout pass.
    if (axis!=this.axis) {
      boxLayout = null;
      this.axis = axis;
    }
  }
  // Creates the underlying box layout on first use or after the axis changed.
  void ensureLayout (Container parent) {
    if (boxLayout==null) {
      boxLayout = new BoxLayout (parent,axis);
    }
  }
  @Override
  public void addLayoutComponent (Component comp,Object constraints) {
    // When the component has no parent yet, getParent returns null and the resulting exception is
    // swallowed, so the call does nothing.
    try {
      comp.getParent().invalidate();
    }
    catch (Exception ex) {
    }
  }
  @Override
  public Dimension maximumLayoutSize(Container target) {
    // ensureLayout must run first because boxLayout may still be null here.
    ensureLayout (target);
    return boxLayout.maximumLayoutSize (target);
  }
  @Override
  public float getLayoutAlignmentX(Container target) {
    ensureLayout (target);
    return boxLayout.getLayoutAlignmentX(target);
  }
  @Override
  public float getLayoutAlignmentY(Container target) {
    ensureLayout (target);
    return boxLayout.getLayoutAlignmentY(target);
  }
  @Override
  public void invalidateLayout(Container target) {
    ensureLayout (target);
    boxLayout.invalidateLayout(target);
  }
  @Override
  public void addLayoutComponent(String name,Component comp) {
    try {
      comp.getParent().invalidate();
    }
    catch (Exception ex) {
    }
  }
/**
 * Called when a component is removed; invalidates its parent.
 */
  @Override
  public void removeLayoutComponent(Component comp) {
    try {
      comp.getParent().invalidate();
    }
    catch (Exception ex) {
    }
  }
/**
 * Preferred dimensions
 */
  @Override
  public Dimension preferredLayoutSize(Container target) {
    ensureLayout (target);
    return boxLayout.preferredLayoutSize(target);
  }

/**
 * Minimum dimensions
 */
  @Override
  public Dimension minimumLayoutSize (Container target) {
    ensureLayout (target);
    return boxLayout.minimumLayoutSize(target);
  }

  @Override
  public void layoutContainer(Container target) {
    ensureLayout (target);
    boxLayout.layoutContainer(target);
  }

}
