// Stand-in for com.wildcrest.j2printerworks.J2TablePrinter (printing library, not served): written
// from its callers; prints a table with its column header through java.awt.print.
package com.wildcrest.j2printerworks;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Prints a table under its column header, cut between rows. Horizontal page rule 0 shrinks a
 * table wider than the page to the page width; other rules keep its size.
 */
public class J2TablePrinter extends J2Pageable {
    private JTable table;
    private int horizontalPageRule;

    public void setTable(JTable table) { this.table = table; invalidate(); }

    public void setHorizontalPageRule(int rule) { horizontalPageRule = rule; invalidate(); }

    /** -1 left, 0 centre, 1 right. */
    public void setHorizontalAlignment(int alignment) { horizontalAlignment = alignment; }

    private int headerHeight() {
        JTableHeader header = table.getTableHeader();
        return header == null ? 0 : header.getPreferredSize().height;
    }

    Dimension2D measure(double width) {
        if (table == null) return null;
        if (!table.isShowing()) {
            table.setSize(table.getPreferredSize());
            table.doLayout();
        }
        JTableHeader header = table.getTableHeader();
        if (header != null) header.setSize(table.getWidth(), headerHeight());
        return new Dimension(table.getWidth(), headerHeight() + table.getHeight());
    }

    double scale(double w, double h, Dimension2D size) {
        return horizontalPageRule == 0 ? Math.min(1, w / size.getWidth()) : 1;
    }

    /** Cuts fall below the header and below each row. */
    double[] cuts(Dimension2D size) {
        int rows = table.getRowCount();
        double[] cuts = new double[rows + 1];
        for (int r = 0; r < rows; r++) cuts[r] = headerHeight() + table.getCellRect(r, 0, true).getMaxY();
        cuts[rows] = size.getHeight();
        return cuts;
    }

    void paintContent(Graphics2D g) {
        JTableHeader header = table.getTableHeader();
        if (header != null) {
            header.print(g);
            g.translate(0, headerHeight());
        }
        table.print(g);
    }

    public void dispose() { super.dispose(); table = null; }
}
