// Stand-in for com.wildcrest.j2printerworks (printing library, not served): the headers and footers
// that its printers share. Written from the callers; prints through java.awt.print.
package com.wildcrest.j2printerworks;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.Arrays;

/**
 * Left, centre and right header texts, separately for the first page (index 1) and the other
 * pages (index 0), and footer texts; a style other than 0 draws a rule between band and body.
 */
abstract class Decorated {
    final String[][] header = new String[2][3];
    final String[] footer = new String[3];
    Font headerFont = new Font("Dialog", Font.PLAIN, 10);
    Font footerFont = new Font("Dialog", Font.PLAIN, 10);
    int headerStyle;
    int footerStyle;

    public void setHeaderFont(Font font) { headerFont = font; }
    public void setFooterFont(Font font) { footerFont = font; }
    public void setHeaderStyle(int style) { headerStyle = style; }
    public void setFooterStyle(int style) { footerStyle = style; }
    public void setLeftHeader(String text) { setLeftHeader(0, text); setLeftHeader(1, text); }
    public void setLeftHeader(int page, String text) { header[page][0] = text; }
    public void setCenterHeader(String text) { setCenterHeader(0, text); setCenterHeader(1, text); }
    public void setCenterHeader(int page, String text) { header[page][1] = text; }
    public void setRightHeader(String text) { setRightHeader(0, text); setRightHeader(1, text); }
    public void setRightHeader(int page, String text) { header[page][2] = text; }
    public void setLeftFooter(String text) { footer[0] = text; }
    public void setRightFooter(String text) { footer[2] = text; }
    public void clearHeaders() { for (String[] h : header) Arrays.fill(h, null); }
    public void clearFooters() { Arrays.fill(footer, null); }

    boolean hasHeader() {
        for (String[] h : header) for (String s : h) if (s != null) return true;
        return false;
    }

    boolean hasFooter() {
        for (String s : footer) if (s != null) return true;
        return false;
    }

    static double band(Font font) { return font.getSize2D() * 1.8; }

    /**
     * Draws the header band at the top and the footer band at the bottom of a w by h area. A text
     * this one leaves unset is taken from other (the content that opens the page), if given.
     */
    void paintBands(Graphics2D g, double w, double h, boolean first, boolean headerBand, boolean footerBand,
                    Decorated other, boolean otherFirst) {
        g.setColor(Color.black);
        for (int slot = 0; slot < 3; slot++) {
            if (headerBand) {
                String text = header[first ? 1 : 0][slot];
                if (text == null && other != null) text = other.header[otherFirst ? 1 : 0][slot];
                drawText(g, headerFont, text, slot, w, band(headerFont) * 0.7);
            }
            if (footerBand) {
                String text = footer[slot];
                if (text == null && other != null) text = other.footer[slot];
                drawText(g, footerFont, text, slot, w, h - band(footerFont) * 0.3);
            }
        }
        if (headerBand && headerStyle != 0) g.draw(new Line2D.Double(0, band(headerFont) - 3, w, band(headerFont) - 3));
        if (footerBand && footerStyle != 0) g.draw(new Line2D.Double(0, h - band(footerFont) + 3, w, h - band(footerFont) + 3));
    }

    private static void drawText(Graphics2D g, Font font, String text, int slot, double w, double baseline) {
        if (text == null || text.isEmpty()) return;
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        double x = slot == 0 ? 0 : slot == 1 ? (w - fm.stringWidth(text)) / 2 : w - fm.stringWidth(text);
        g.drawString(text, (float) x, (float) baseline);
    }
}
