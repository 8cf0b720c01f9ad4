/*
 * Lays out a texture map panel at 600 by 400 by hand, since it is never shown, and counts plain
 * buttons that received room; exactly two are expected.
 */
package py3d.realview.dialog;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;

import org.junit.Test;

/** The texture map panel's layout. */
public class TextureMapPanelTest {

	@Test
	public void theSiteAndDocsButtonsAreLaidOut() {
		TextureMapPanel panel = new TextureMapPanel();
		panel.setSize(600, 400);
		layOut(panel);
		int shown = 0;
		for (Component c : all(panel)) {
			// The exact class check leaves out subclasses of JButton. A button counts only if its
			// parent is at least as wide as it is and has some height.
			if (c.getClass() == JButton.class && c.getParent().getWidth() >= c.getWidth() && c.getParent().getHeight() > 0) {
				shown++;
			}
		}
		assertEquals(2, shown);
	}

	private static void layOut(Container c) {
		// Lays out each nested container in turn, as a window would when it validates.
		c.doLayout();
		for (Component child : c.getComponents()) {
			if (child instanceof Container) {
				layOut((Container) child);
			}
		}
	}

	private static java.util.List<Component> all(Container c) {
		java.util.List<Component> list = new java.util.ArrayList<Component>();
		for (Component child : c.getComponents()) {
			list.add(child);
			if (child instanceof Container) {
				list.addAll(all((Container) child));
			}
		}
		return list;
	}
}
