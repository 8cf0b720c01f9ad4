// Stand-in for com.wildcrest.j2printerworks.J2Printer14 (printing library, not served): written from
// its callers. Prints through java.awt.print, shows its own preview and writes PDF with OpenPDF.
package com.wildcrest.j2printerworks;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGraphics2D;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A print job: the pageables added, printed in order on sheets of the set paper, margins (inches)
 * and orientation (1 landscape, 0 portrait), several pages to a sheet when n-up is set, with the
 * job's own headers and footers round each sheet. Tells its listeners about the dialogs and pages.
 */
public class J2Printer14 extends Decorated {
    private final List<Pageable> pageables = new ArrayList<>();
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private final Map<Integer, BufferedImage> pageImages = new HashMap<>();
    private String jobName = "";
    private double paperWidth = 612, paperHeight = 792;
    private double leftMargin = 0.5, rightMargin = 0.5, topMargin = 0.5, bottomMargin = 0.5;
    private int orientation;
    private int nup = 1;
    private double previewScale = 1.0;
    private boolean printDialogUsed = true, printDialogResponse, separatePrintThread;
    private boolean crossPlatformDialogs, previewLookAndFeel;
    private volatile boolean cancelled;
    private PrinterJob job;
    // the sheet's grid of logical pages, made by layoutSheets
    private final List<Object[]> logicalPages = new ArrayList<>();
    private PageFormat cellFormat;
    private int columns;
    private double cellWidth, cellHeight, gap;
    private int lastPageStarted;

    /** The key the library was sold with; the stand-in has no use for it. */
    public J2Printer14(String licenseKey) { }

    public void setCrossPlatformDialogs(boolean crossPlatform) { crossPlatformDialogs = crossPlatform; }

    /** Whether the preview takes the platform's look; the stand-in's preview keeps the program's. */
    public void changePrintPreviewLookAndFeel(boolean change) { previewLookAndFeel = change; }

    public void addPageable(Pageable pageable) { pageables.add(pageable); disposePageImageBuffers(); }

    public void setPageable(Pageable pageable) { clearPageable(); addPageable(pageable); }

    public void clearPageable() { pageables.clear(); disposePageImageBuffers(); }

    public void disposePageImageBuffers() { pageImages.clear(); }

    public void setNup(int pagesPerSheet) { nup = Math.max(1, pagesPerSheet); }

    public void setPrintJobName(String name) { jobName = name; }

    public void setPaperSize(double width, double height) { paperWidth = width; paperHeight = height; }

    public double getPaperWidth() { return paperWidth; }

    public double getPaperHeight() { return paperHeight; }

    public void setOrientation(int value) { orientation = value; }

    public int getOrientation() { return orientation; }

    public void setLeftMargin(double inches) { leftMargin = inches; }
    public void setRightMargin(double inches) { rightMargin = inches; }
    public void setTopMargin(double inches) { topMargin = inches; }
    public void setBottomMargin(double inches) { bottomMargin = inches; }
    public double getLeftMargin() { return leftMargin; }
    public double getRightMargin() { return rightMargin; }
    public double getTopMargin() { return topMargin; }
    public double getBottomMargin() { return bottomMargin; }

    public void setPrintPreviewScale(double scale) { previewScale = scale; }

    public void setSeparatePrintThread(boolean separate) { separatePrintThread = separate; }

    public void setPrintDialogUsed(boolean used) { printDialogUsed = used; }

    /** True when the last print dialog was confirmed (or printing went ahead with none). */
    public boolean isPrintDialogResponse() { return printDialogResponse; }

    public void addPropertyChangeListener(PropertyChangeListener listener) { listeners.addPropertyChangeListener(listener); }

    public void removePropertyChangeListener(PropertyChangeListener listener) { listeners.removePropertyChangeListener(listener); }

    private void fire(String event, Object value) {
        listeners.firePropertyChange(new PropertyChangeEvent(this, event, null, value));
    }

    /** The sheet: paper, margins and orientation. */
    public PageFormat getPageFormat() {
        Paper paper = new Paper();
        paper.setSize(paperWidth, paperHeight);
        paper.setImageableArea(leftMargin * 72, topMargin * 72,
                paperWidth - (leftMargin + rightMargin) * 72, paperHeight - (topMargin + bottomMargin) * 72);
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        pf.setOrientation(orientation == 1 ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        return pf;
    }

    /** Splits the sheet body into n-up cells and lays every pageable out on a cell. */
    private int layoutSheets(PageFormat pf) {
        double w = pf.getImageableWidth();
        double h = pf.getImageableHeight() - (hasHeader() ? band(headerFont) : 0) - (hasFooter() ? band(footerFont) : 0);
        int cols = 1;
        for (int c = 1; c * c <= nup; c++) if (nup % c == 0) cols = c;
        int rows = nup / cols;
        if (w > h) { int t = cols; cols = rows; rows = t; }
        columns = cols;
        gap = nup > 1 ? 12 : 0;
        cellWidth = (w - gap * (cols - 1)) / cols;
        cellHeight = (h - gap * (rows - 1)) / rows;
        Paper cell = new Paper();
        cell.setSize(cellWidth, cellHeight);
        cell.setImageableArea(0, 0, cellWidth, cellHeight);
        cellFormat = new PageFormat();
        cellFormat.setPaper(cell);
        logicalPages.clear();
        for (Pageable p : pageables) {
            if (p instanceof J2Pageable) ((J2Pageable) p).setPageFormat(cellFormat);
            for (int i = 0; i < p.getNumberOfPages(); i++) logicalPages.add(new Object[] { p, i });
        }
        return (logicalPages.size() + nup - 1) / nup;
    }

    private int paintSheet(Graphics g, PageFormat pf, int sheet) throws PrinterException {
        if (sheet * nup >= logicalPages.size()) return java.awt.print.Printable.NO_SUCH_PAGE;
        if (sheet + 1 != lastPageStarted) {
            lastPageStarted = sheet + 1;
            fire("pageStart", lastPageStarted);
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(pf.getImageableX(), pf.getImageableY());
        paintBands(g2, pf.getImageableWidth(), pf.getImageableHeight(), sheet == 0, hasHeader(), hasFooter(), null, false);
        double top = hasHeader() ? band(headerFont) : 0;
        for (int k = 0; k < nup && sheet * nup + k < logicalPages.size(); k++) {
            Object[] logical = logicalPages.get(sheet * nup + k);
            Graphics2D gc = (Graphics2D) g2.create();
            gc.translate((k % columns) * (cellWidth + gap), top + (k / columns) * (cellHeight + gap));
            gc.clip(new Rectangle2D.Double(0, 0, cellWidth, cellHeight));
            int index = (Integer) logical[1];
            ((Pageable) logical[0]).getPrintable(index).print(gc, cellFormat, index);
            gc.dispose();
        }
        g2.dispose();
        return java.awt.print.Printable.PAGE_EXISTS;
    }

    public void print() {
        if (separatePrintThread) new Thread(this::printNow, jobName).start();
        else printNow();
    }

    private void printNow() {
        PageFormat pf = getPageFormat();
        Book book = new Book();
        int sheets = layoutSheets(pf);
        if (sheets > 0) book.append(this::paintSheet, pf, sheets);
        job = PrinterJob.getPrinterJob();
        job.setJobName(jobName);
        job.setPageable(book);
        printDialogResponse = true;
        if (printDialogUsed) {
            printDialogResponse = crossPlatformDialogs ? job.printDialog(new HashPrintRequestAttributeSet()) : job.printDialog();
            fire(printDialogResponse ? "printDialogOK" : "printDialogCanceled", null);
            if (!printDialogResponse) return;
        }
        fire("printingStart", null);
        lastPageStarted = 0;
        try {
            job.print();
        } catch (PrinterException e) {
            e.printStackTrace();
        }
        fire("printingDone", null);
    }

    public void cancelPrinting() {
        cancelled = true;
        if (job != null) job.cancel();
    }

    /** Writes the job as a PDF file, fonts embedded where the PDF library has them. */
    public void printToPDF(String fileName) { writePdf(fileName, false); }

    /** Writes the job as a PDF file that holds no fonts: text is drawn as outlines. */
    public void printToPDFNoFonts(String fileName) { writePdf(fileName, true); }

    private void writePdf(String fileName, boolean outlines) {
        PageFormat pf = getPageFormat();
        int sheets = layoutSheets(pf);
        float w = (float) pf.getWidth(), h = (float) pf.getHeight();
        Document document = new Document(new Rectangle(w, h), 0, 0, 0, 0);
        cancelled = false;
        lastPageStarted = 0;
        fire("printingStart", null);
        try (OutputStream out = new FileOutputStream(fileName)) {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();
            for (int i = 0; i < sheets && !cancelled; i++) {
                if (i > 0) document.newPage();
                Graphics2D g = new SheetGraphics(writer.getDirectContent(), w, h, outlines);
                paintSheet(g, pf, i);
                g.dispose();
            }
            if (sheets == 0) writer.setPageEmpty(false);
            document.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fire("printingDone", null);
    }

    /** The PDF page's graphics; an image that never loaded draws nothing, as on screen. */
    private static final class SheetGraphics extends PdfGraphics2D {
        SheetGraphics(PdfContentByte cb, float w, float h, boolean outlines) { super(cb, w, h, null, outlines, false, 0); }

        SheetGraphics(SheetGraphics parent) { super(parent); }

        protected PdfGraphics2D createChild() { return new SheetGraphics(this); }

        public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
            return img.getWidth(obs) <= 0 || super.drawImage(img, xform, obs);
        }

        public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver obs) {
            return img.getWidth(obs) <= 0 || super.drawImage(img, x, y, w, h, bg, obs);
        }

        public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
                Color bg, ImageObserver obs) {
            return img.getWidth(obs) <= 0 || super.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bg, obs);
        }
    }

    /** Shows the sheets in a modal window from which they can be printed. */
    public void showPrintPreviewDialog(Component parent) {
        printDialogResponse = false;
        Runnable show = () -> new Preview(parent).setVisible(true);
        try {
            if (EventQueue.isDispatchThread()) show.run();
            else EventQueue.invokeAndWait(show);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fire("printPreviewDone", null);
    }

    /** Draws one sheet at the preview scale, white paper, kept until the buffers are disposed. */
    BufferedImage pageImage(PageFormat pf, int sheet) {
        return pageImages.computeIfAbsent(sheet, s -> {
            BufferedImage image = new BufferedImage((int) (pf.getWidth() * previewScale),
                    (int) (pf.getHeight() * previewScale), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.scale(previewScale, previewScale);
            try {
                paintSheet(g, pf, s);
            } catch (PrinterException e) {
                e.printStackTrace();
            }
            g.dispose();
            return image;
        });
    }

    /** The preview window: one sheet at a time, with Print, Previous, Next and Close. */
    private final class Preview extends JDialog {
        private final PageFormat pf = getPageFormat();
        private final int sheets = layoutSheets(pf);
        private final JLabel sheetView = new JLabel();
        private final JLabel pageLabel = new JLabel();
        private int sheet;

        Preview(Component parent) {
            super(parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent),
                    jobName, ModalityType.APPLICATION_MODAL);
            disposePageImageBuffers();
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JButton print = new JButton("Print");
            JButton previous = new JButton("Previous");
            JButton next = new JButton("Next");
            JButton close = new JButton("Close");
            buttons.add(print);
            buttons.add(previous);
            buttons.add(next);
            buttons.add(pageLabel);
            buttons.add(close);
            print.addActionListener(e -> { dispose(); J2Printer14.this.print(); });
            previous.addActionListener(e -> show(sheet - 1));
            next.addActionListener(e -> show(sheet + 1));
            close.addActionListener(e -> dispose());
            getContentPane().add(buttons, BorderLayout.NORTH);
            getContentPane().add(new JScrollPane(sheetView), BorderLayout.CENTER);
            show(0);
            setSize(Math.min(1000, (int) (pf.getWidth() * previewScale) + 60), Math.min(900, (int) (pf.getHeight() * previewScale) + 110));
            setLocationRelativeTo(getOwner());
        }

        private void show(int index) {
            sheet = Math.max(0, Math.min(index, sheets - 1));
            sheetView.setIcon(sheets == 0 ? null : new ImageIcon(pageImage(pf, sheet)));
            pageLabel.setText("Page " + (sheets == 0 ? 0 : sheet + 1) + " of " + sheets);
        }
    }
}
