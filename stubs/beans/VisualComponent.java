// Stand-in for beans.VisualComponent (a bean library's marker for components drawn on screen): declares nothing.
package beans;

/** Marks a bean that paints itself. */
public interface VisualComponent {
}
