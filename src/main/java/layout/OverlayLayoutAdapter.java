/*
 * Wraps a Swing OverlayLayout behind LayoutManager2 so it can be created without a container.
 * Every sizing, alignment, invalidation and layout call passes its target to ensureLayout, which
 * builds the inner OverlayLayout on first use and binds it to that container, then forwards the
 * call. The add and remove callbacks store nothing; they only invalidate the component's parent so
 * the container is laid out again.
 */
package layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.io.Serializable;

import javax.swing.OverlayLayout;

public class OverlayLayoutAdapter implements LayoutManager2,Serializable {
  /**
   * Null after the no-argument constructor until the first delegated call builds it.
   */
  OverlayLayout overlayLayout;
  public OverlayLayoutAdapter () {
  }
  public OverlayLayoutAdapter (Container parent) {
    overlayLayout = new OverlayLayout (parent);
  }
  // Creates the underlying overlay layout on first use.
  void ensureLayout (Container parent) {
    if (overlayLayout==null) {
      overlayLayout = new OverlayLayout (parent);
    }
  }
  @Override
  public void addLayoutComponent (Component comp,Object constraints) {
    try {
      // A component with no parent makes getParent return null; the exception is swallowed, so
      // nothing happens.
      comp.getParent().invalidate();
    }
    catch (Exception ex) {
    }
  }
  @Override
  public Dimension maximumLayoutSize(Container target) {
    // ensureLayout must precede delegation since overlayLayout may be null.
    ensureLayout (target);
    return overlayLayout.maximumLayoutSize (target);
  }
  @Override
  public float getLayoutAlignmentX(Container target) {
    ensureLayout (target);
    return overlayLayout.getLayoutAlignmentX(target);
  }
  @Override
  public float getLayoutAlignmentY(Container target) {
    ensureLayout (target);
    return overlayLayout.getLayoutAlignmentY(target);
  }
  @Override
  public void invalidateLayout(Container target) {
    ensureLayout (target);
    overlayLayout.invalidateLayout(target);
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
    return overlayLayout.preferredLayoutSize(target);
  }

/**
 * Minimum dimensions
 */
  @Override
  public Dimension minimumLayoutSize (Container target) {
    ensureLayout (target);
    return overlayLayout.minimumLayoutSize(target);
  }

  @Override
  public void layoutContainer(Container target) {
    ensureLayout (target);
    overlayLayout.layoutContainer(target);
  }

}
