// Stand-in for com.wildcrest.j2printerworks.J2TextPrinter (printing library, not served): written
// from its callers; prints styled text over as many pages as it takes, through java.awt.print.
package com.wildcrest.j2printerworks;

import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/** Prints a text pane wrapped to the page width, cut between lines. */
public class J2TextPrinter extends J2Pageable {
    private JTextComponent pane;

    public void setPane(JTextComponent pane) { this.pane = pane; invalidate(); }

    Dimension2D measure(double width) {
        if (pane == null) return null;
        if (!pane.isShowing()) {
            pane.setSize((int) width, Short.MAX_VALUE);
            pane.setSize((int) width, pane.getPreferredSize().height);
        }
        return new Dimension(pane.getWidth(), pane.getHeight());
    }

    /** Cuts fall below each line of text. */
    double[] cuts(Dimension2D size) {
        List<Double> bottoms = new ArrayList<>();
        try {
            int length = pane.getDocument().getLength();
            for (int offset = 0; offset <= length; ) {
                int end = Utilities.getRowEnd(pane, offset);
                Rectangle2D line = end < 0 ? null : pane.modelToView2D(end);
                if (line == null) break;
                bottoms.add(line.getMaxY());
                offset = end + 1;
            }
        } catch (BadLocationException e) {
            // the lines found so far still give cuts
        }
        double[] cuts = new double[bottoms.size() + 1];
        for (int i = 0; i < bottoms.size(); i++) cuts[i] = bottoms.get(i);
        cuts[bottoms.size()] = size.getHeight();
        return cuts;
    }

    void paintContent(Graphics2D g) { pane.print(g); }

    public void dispose() { super.dispose(); pane = null; }
}
