/*
 * Lays out a white, printable receipt of an order and sends it to a print preview. The constructor
 * takes the controller, print controller and logo from the CatalogDialog before building
 * components, because the layout code reads the logo. It then calls refresh, which replaces the
 * placeholder texts with today's date, the billing and shipping text, an invoice number, the item
 * table and, for a new product, install instructions. print wraps this panel in a J2PanelPrinter,
 * so the receipt prints exactly as laid out.
 */
package app.email;

import app.license.PrintController;

import com.wildcrest.j2printerworks.J2PanelPrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

public class ReceiptPanel extends JPanel
{
    private CatalogDialog order;
    private OrderController controller;
    /**
     * Print controller taken from the dialog context's getBundleStore. It is only set by the
     * CatalogDialog constructor.
     */
    private PrintController printJob;
    /**
     * FULL style writes the weekday and month as words; the wording follows the default locale.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
    /**
     * Logo shown at the top left. It must be assigned before initComponents, which hands it to
     * logoLabel.
     */
    private ImageIcon logoIcon;
    
    private final BorderLayout mainLayout = new BorderLayout();
    private final TextLabel logoLabel = new TextLabel();
    private final TextLabel invoiceLabel = new TextLabel();
    private final TextLabel dateLabel = new TextLabel();
    private final JPanel contentPanel = new JPanel();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel headerPanel = new JPanel();
    private final JPanel addressPanel = new JPanel();
    private final JPanel dateInvoicePanel = new JPanel();
    private final BorderLayout headerLayout = new BorderLayout();
    private final StretchFlowLayout dateInvoiceLayout = new StretchFlowLayout();
    private final GridLayout addressLayout = new GridLayout();
    private final PaddedTextArea billingText = new PaddedTextArea();
    private final PaddedTextArea shippingText = new PaddedTextArea();
    private final JPanel tablePanel = new JPanel();
    private final JScrollPane tableScroll = new JScrollPane();
    private final JTable itemTable = new JTable();
    private final BorderLayout tableLayout = new BorderLayout();
    private final JPanel footerPanel = new JPanel();
    private final PaddedTextArea instructionsText = new PaddedTextArea();
    private final BorderLayout footerLayout = new BorderLayout();

    /**
     * Builds only the layout with placeholder texts: order, controller, printJob and logoIcon stay
     * null, so refresh and print need the other constructor.
     */
    public ReceiptPanel()
    {
        try
        {
            initComponents();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }
    
    /**
     * The order of steps matters. Fields are set first, then initComponents uses logoIcon, then
     * refresh overwrites the placeholders. Any exception is printed and leaves a partly filled
     * receipt.
     */
    public ReceiptPanel(CatalogDialog order)
    {
        try
        {
            this.order = order;
            this.controller = order.getPurchaseState();
            this.printJob = order.getContext().getBundleStore();
            this.logoIcon = new ImageIcon(order.getContext().getPreferences().getImagePath("pyware.whiteback.smaller.png"));
            initComponents();
            refresh();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /*
     * Fills the receipt with the date, addresses, items and install instructions of the order
     */
    private void refresh()
    {
        // Uses the moment the receipt is built, not a date stored with the order.
        dateLabel.setText(dateFormat.format(new Date(System.currentTimeMillis())));
        // The controller fills this table the same way it fills the tables on the wizard panels.
        this.controller.attachTable(itemTable);

        // Sets the controller status to 9 on every receipt built, including each Print press in
        // ActivationPanel.
        controller.setStatus(9);
        
        billingText.setText(order.getPaymentInfo().toString());
        // The leading line breaks move the shipping text down inside its grid cell. Without
        // shipping the cell is emptied so the placeholder does not print.
        if(controller.hasShipping())
            shippingText.setText("\n\n\n" + order.getShipAddressForm().toString());
        else
            shippingText.setText("");
        
        // The invoice number is the string form of getOrderStatus joined after the "Invoice #"
        // prefix.
        invoiceLabel.setText("Invoice #" + order.getOrderStatus());
        
        // Cleared first so the placeholder never prints. Instructions appear only when the order
        // holds a new product item.
        instructionsText.setText("");
        OrderItem item = controller.getNewProductItem();
        if(item != null)
        {
            instructionsText.setText("To install your purchase of 3D:\n"
                      + "(1) Restart 3D.\n"
                      + "(2) If prompted, follow the installation screens and prompts.\n"
                      + "(3) If asked to activate your 3D program, select \"...activate with my Serial Number...\"\n"
                      + "(4) If not automatically filled out, enter the Serial Number: " + item.getOwnerName());
        }

        // Text changes can change preferred sizes, so the layout is marked stale and recomputed
        // before the panel is painted or printed.
        this.invalidate();
    }

    /*
     * (Re)initialize components 
     */
    private void initComponents() throws Exception
    {
        // Removes the text areas' borders so the addresses and instructions print without frames.
        billingText.setBorder(null);
        shippingText.setBorder(null);
        instructionsText.setBorder(null);
        
        this.setLayout(mainLayout);
        
        // Reads logoIcon, which is still null unless the CatalogDialog constructor set it first.
        logoLabel.setIcon(logoIcon);
        logoLabel.setText("");
        // White background combined with the non-opaque children below gives the whole receipt a
        // white page.
        this.setBackground(Color.white);
        invoiceLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        invoiceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        invoiceLabel.setText("<Invoice #>");
        dateLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dateLabel.setText("<date>");
        contentPanel.setLayout(contentLayout);
        headerPanel.setLayout(headerLayout);
        contentPanel.setOpaque(false);
        headerPanel.setOpaque(false);
        // Under BorderLayout NORTH only the 100-pixel height counts; the width is stretched to
        // fit.
        headerPanel.setPreferredSize(new Dimension(70, 100));
        dateInvoicePanel.setLayout(dateInvoiceLayout);
        addressPanel.setLayout(addressLayout);
        // GridLayout() starts with one row, and a nonzero row count takes precedence, so the
        // columns follow the component count. The two text areas sit side by side, each about 239
        // of the 478 preferred pixels wide.
        addressLayout.setColumns(2);
        billingText.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        billingText.setOpaque(false);
        billingText.setEditable(false);
        billingText.setText("<Billing Address>");
        billingText.setLineWrap(true);
        billingText.setWrapStyleWord(true);
        shippingText.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        shippingText.setOpaque(false);
        shippingText.setEditable(false);
        shippingText.setText("<Shipping Address>");
        shippingText.setLineWrap(true);
        shippingText.setWrapStyleWord(true);
        addressPanel.setOpaque(false);
        addressPanel.setPreferredSize(new Dimension(478, 200));
        dateInvoicePanel.setOpaque(false);
        tablePanel.setOpaque(false);
        tablePanel.setLayout(tableLayout);
        // Both scroll bars are turned off so no bars appear on the printed page; the table is
        // shown only through the viewport.
        tableScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        tableScroll.getViewport().setBackground(Color.white);
        tableScroll.setOpaque(false);
        itemTable.setOpaque(false);
        instructionsText.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        instructionsText.setOpaque(false);
        instructionsText.setEditable(false);
        // A top margin of 20 pixels separates the instructions from the item table above.
        instructionsText.setMargin(new Insets(20, 5, 10, 5));
        instructionsText.setText("installation instructions here");
        instructionsText.setLineWrap(true);
        instructionsText.setWrapStyleWord(true);
        footerPanel.setLayout(footerLayout);
        footerPanel.setOpaque(false);

        
        contentPanel.add(addressPanel, BorderLayout.CENTER);
        addressPanel.add(billingText, null);
        addressPanel.add(shippingText, null);
        contentPanel.add(headerPanel, BorderLayout.NORTH);
        dateInvoicePanel.add(invoiceLabel, null);
        dateInvoicePanel.add(dateLabel, null);
        headerPanel.add(logoLabel, BorderLayout.WEST);
        headerPanel.add(dateInvoicePanel, BorderLayout.CENTER);
        this.add(tablePanel, BorderLayout.CENTER);
        tablePanel.add(tableScroll, BorderLayout.CENTER);
        tableScroll.getViewport().add(itemTable, null);
        this.add(contentPanel, BorderLayout.NORTH);
        this.add(footerPanel, BorderLayout.SOUTH);
        footerPanel.add(instructionsText, BorderLayout.CENTER);
    }

    /**
     * Builds a print job around this panel and opens its print preview at scale 1.0 with the print
     * dialog enabled. Any exception is printed and nothing is sent to the printer.
     */
    public void print()
    {
        try
        {
            printJob.resetWithJobName("Examplesoft 3D Receipt");
            printJob.setPreviewScale(1.0);
            J2PanelPrinter printable = new J2PanelPrinter();
            // The panel itself is the printed content, so whatever refresh put into the labels and
            // table is what prints.
            printable.setPanel(this);
            printJob.addPageable(printable);
            printJob.setPrintDialogUsed(true);
            printJob.showPrintPreview(this);
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }
}
