// Stand-in for com.wildcrest.j2printerworks.J2PanelPrinter (printing library, not served): written
// from its callers; prints one component through java.awt.print.
package com.wildcrest.j2printerworks;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import javax.swing.JTextArea;

/**
 * Prints a panel on one page. Page rule 0 shrinks a panel larger than the page body to fit it;
 * page rule 3 scales the panel up or down to fill the body.
 */
public class J2PanelPrinter extends J2Pageable {
    private Component panel;
    private int pageRule;

    public void setPanel(Component panel) { this.panel = panel; invalidate(); }

    public void setComponent(Component component) { setPanel(component); }

    public void setPageRule(int rule) { pageRule = rule; invalidate(); }

    Dimension2D measure(double width) {
        if (panel == null) return null;
        if (!panel.isShowing()) {
            panel.setSize(panel.getPreferredSize());
            if (panel instanceof JTextArea && ((JTextArea) panel).getLineWrap()) {   // wraps to the body width
                panel.setSize((int) width, panel.getHeight());
                panel.setSize((int) width, panel.getPreferredSize().height);
            }
            layoutTree(panel);
        }
        return new Dimension(panel.getWidth(), panel.getHeight());
    }

    double scale(double w, double h, Dimension2D size) {
        double fit = Math.min(w / size.getWidth(), h / size.getHeight());
        return pageRule == 3 ? fit : Math.min(1, fit);
    }

    void paintContent(Graphics2D g) { panel.print(g); }

    public void dispose() { super.dispose(); panel = null; }
}
