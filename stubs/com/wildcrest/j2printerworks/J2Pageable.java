// Stand-in for com.wildcrest.j2printerworks.J2Pageable (printing library, not served): written from
// its callers; paginates content and prints it through java.awt.print.
package com.wildcrest.j2printerworks;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Content that prints as pages. Each kind of printer gives its content as a strip of natural size
 * with the places where it may be cut; the strip is scaled, cut into pieces that fit the page body
 * (the page less its header and footer bands) and painted piece by piece.
 */
public abstract class J2Pageable extends Decorated implements Pageable, Printable {
    /** -1 left, 0 centre, 1 right: where content narrower than the page stands. */
    int horizontalAlignment;
    private PageFormat format = new PageFormat();
    private List<List<Piece>> pages;
    private double laidWidth, laidHeight;

    /** A part [from, to) of one content's strip, painted at x, y of the page body. */
    private static final class Piece {
        J2Pageable item; double from, to, x, y, scale, width;
    }

    /** Lays the content out for a body of the given width; its natural size, or null if none. */
    Dimension2D measure(double width) { return null; }

    /** The scale that the content takes on a body of w by h. */
    double scale(double w, double h, Dimension2D size) { return Math.min(1, w / size.getWidth()); }

    /** Where the strip may be cut, in its own units; the last is its height. */
    double[] cuts(Dimension2D size) { return new double[] { size.getHeight() }; }

    void paintContent(Graphics2D g) { }

    /** What this prints, in order: itself, or for a flow its flowables. */
    List<? extends J2Pageable> items() { return Collections.singletonList(this); }

    void setPageFormat(PageFormat pageFormat) { format = pageFormat; pages = null; }

    /** Drops the laid-out pages, so that they are made again from the content. */
    void invalidate() { pages = null; }

    /** Lets go of the content and the pages laid out from it. */
    public void dispose() { pages = null; }

    private boolean anyHeader() {
        for (J2Pageable item : items()) if (item.hasHeader()) return true;
        return hasHeader();
    }

    private boolean anyFooter() {
        for (J2Pageable item : items()) if (item.hasFooter()) return true;
        return hasFooter();
    }

    private double bodyTop() { return anyHeader() ? band(headerFont) : 0; }

    private List<List<Piece>> layout(PageFormat pf) {
        double w = pf.getImageableWidth();
        double h = pf.getImageableHeight() - bodyTop() - (anyFooter() ? band(footerFont) : 0);
        if (pages != null && w == laidWidth && h == laidHeight) return pages;
        laidWidth = w;
        laidHeight = h;
        pages = new ArrayList<>();
        List<Piece> page = new ArrayList<>();
        double used = 0;
        for (J2Pageable item : items()) {
            Dimension2D size = item instanceof PageEject ? null : item.measure(w);
            if (size == null || size.getHeight() <= 0) {
                if (item instanceof PageEject && !page.isEmpty()) {
                    pages.add(page);
                    page = new ArrayList<>();
                    used = 0;
                }
                continue;
            }
            double s = item.scale(w, h, size);
            double[] cuts = item.cuts(size);
            double from = 0;
            while (from < size.getHeight() - 1e-6) {
                double room = (h - used) / s + 1e-6;
                double to = from;
                for (double c : cuts) if (c > to && c - from <= room) to = c;
                if (to == from) {
                    if (!page.isEmpty()) {
                        pages.add(page);
                        page = new ArrayList<>();
                        used = 0;
                        continue;
                    }
                    to = Math.min(size.getHeight(), from + room);   // nothing fits a whole page: cut anywhere
                }
                Piece piece = new Piece();
                piece.item = item;
                piece.from = from;
                piece.to = to;
                piece.scale = s;
                piece.width = size.getWidth();
                piece.y = used;
                double free = w - size.getWidth() * s;
                piece.x = item.horizontalAlignment < 0 ? 0 : item.horizontalAlignment == 0 ? free / 2 : free;
                page.add(piece);
                used += (to - from) * s;
                from = to;
            }
        }
        if (!page.isEmpty()) pages.add(page);
        return pages;
    }

    public int getNumberOfPages() { return layout(format).size(); }

    public PageFormat getPageFormat(int pageIndex) { return format; }

    public Printable getPrintable(int pageIndex) { return this; }

    public int print(Graphics g, PageFormat pf, int pageIndex) {
        List<List<Piece>> laid = layout(pf);
        if (pageIndex >= laid.size()) return NO_SUCH_PAGE;
        List<Piece> page = laid.get(pageIndex);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(pf.getImageableX(), pf.getImageableY());
        Piece opening = page.get(0);
        paintBands(g2, pf.getImageableWidth(), pf.getImageableHeight(), pageIndex == 0, anyHeader(), anyFooter(),
                opening.item == this ? null : opening.item, opening.from == 0);
        for (Piece piece : page) {
            Graphics2D gp = (Graphics2D) g2.create();
            gp.translate(piece.x, bodyTop() + piece.y);
            gp.scale(piece.scale, piece.scale);
            gp.clip(new Rectangle2D.Double(0, 0, piece.width, piece.to - piece.from));
            gp.translate(0, -piece.from);
            piece.item.paintContent(gp);
            gp.dispose();
        }
        g2.dispose();
        return PAGE_EXISTS;
    }

    /** Lays out a component that is not on screen, which no window has done for it. */
    static void layoutTree(Component c) {
        if (c instanceof Container) {
            ((Container) c).doLayout();
            for (Component child : ((Container) c).getComponents()) layoutTree(child);
        }
    }
}
