package layout;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.junit.Test;

/** The dialogs' column and row layouts place real children at the sizes set on them. */
public class LayoutTest {

    /**
     * Both sizes are set because the maximum size caps how far BoxLayout stretches a child, so a
     * row child keeps its width.
     */
    private static JPanel child(int w, int h) {
        JPanel p = new JPanel();
        p.setPreferredSize(new Dimension(w, h));
        p.setMaximumSize(new Dimension(w, h));
        return p;
    }

    @Test
    public void columnStacksChildrenAtTheirHeightsAcrossTheFullWidth() {
        JPanel panel = new JPanel(new StretchFlowLayout());
        JPanel first = child(50, 20);
        JPanel second = child(80, 30);
        panel.add(first);
        panel.add(second);
        panel.setSize(200, 100);
        panel.doLayout();
        // The column insets by 5 on each side, so the width is 200 - 2 * 5 = 190. It also leaves 5
        // between children, so the second starts at 5 + 20 + 5 = 30.
        assertEquals(new Rectangle(5, 5, 190, 20), first.getBounds());
        assertEquals(new Rectangle(5, 30, 190, 30), second.getBounds());
    }

    @Test
    public void rowPlacesChildrenSideBySideAtTheirWidths() {
        JPanel panel = new JPanel();
        BoxLayoutAdapter row = new BoxLayoutAdapter();
        row.setAxis(BoxLayout.X_AXIS);
        panel.setLayout(row);
        JPanel first = child(50, 20);
        JPanel second = child(80, 20);
        panel.add(first);
        panel.add(second);
        panel.setSize(130, 20);
        panel.doLayout();
        // The row has no inset or gap, so the second child starts at 50, the first child's width.
        assertEquals(new Rectangle(0, 0, 50, 20), first.getBounds());
        assertEquals(new Rectangle(50, 0, 80, 20), second.getBounds());
    }
}
