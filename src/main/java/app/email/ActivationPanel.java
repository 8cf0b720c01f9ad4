/*
 * Shows the wizard's closing screen once an order has gone through: a thank-you header, the
 * ordered items in a table and Exit and Print buttons. The CatalogDialog passed in supplies an
 * OrderController, which fills the table and tells this panel which kinds of items were bought.
 * Showing the panel marks the order completed in that controller. Print builds a fresh
 * ReceiptPanel from the same dialog. Exit either tells the user how to activate a purchased item
 * and ends the application, or just hides the dialog.
 */
package app.email;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

public class ActivationPanel extends BasePanel
{
    /**
     * Owning wizard dialog. It supplies the controller and the owner frame for messages, it is
     * handed to each new ReceiptPanel, and it is hidden on a plain exit.
     */
    private CatalogDialog order;
    /**
     * Purchase state shared with the other wizard panels. It fills orderTable through attachTable
     * and answers which upgrade, new-product or viewer item the order holds.
     */
    private OrderController controller;
    
    private TextLabel thanksLabel = new TextLabel();
    private JPanel buttonPanel = new JPanel();
    private JPanel headerPanel = new JPanel();
    private JPanel centerPanel = new JPanel();

    private AntialiasedButton printButton = new AntialiasedButton();
    private AntialiasedButton exitButton = new AntialiasedButton();
    private BorderLayout buttonLayout = new BorderLayout();
    private Border buttonBorder  = BorderFactory.createEmptyBorder(3,3,3,3);
    private JTable   orderTable  = new JTable();
    private JScrollPane  tableScroll  = new JScrollPane();
    private TextLabel printNoteLabel = new TextLabel();
    private TextLabel serialNoteLabel = new TextLabel();
    private StretchFlowLayout headerLayout = new StretchFlowLayout();
    private BorderLayout centerLayout = new BorderLayout();
    private BorderLayout mainLayout = new BorderLayout();
    
    /**
     * Builds only the layout: order and controller stay null, so the shown, print and exit
     * handlers need the CatalogDialog constructor.
     */
    public ActivationPanel()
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
     * Lays out the components before wiring the controller. If anything throws, the trace is
     * printed and the panel is left with whatever fields were already set.
     */
    public ActivationPanel(CatalogDialog order)
    {
        try
        {
            initComponents();
            this.order = order;
            this.controller = order.getPurchaseState();
            this.controller.attachTable(orderTable);
         }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /*
     * (Re)initialize components 
     */
    private void initComponents() throws Exception
    {
        setLayout(mainLayout);
        // Fires each time the panel changes from hidden to visible, so the completed flag is set
        // again on every visit, not only the first.
        addComponentListener(new ComponentAdapter()
        {
            public void componentShown(ComponentEvent e)
            {
                onShown(e);
            }
        });
        thanksLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        thanksLabel.setHorizontalAlignment(SwingConstants.CENTER);
        centerPanel.setLayout(centerLayout);
        printButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        printButton.setForeground(Color.red);
        printButton.setText("Print a Receipt");
        printButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onPrint(e);
            }
        });
        exitButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        exitButton.setPreferredSize(new Dimension(100, 23));
        exitButton.setText("Exit");
        exitButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onExit(e);
            }
        });
        buttonPanel.setLayout(buttonLayout);
        buttonPanel.setBorder(buttonBorder);
        headerPanel.setLayout(headerLayout);
        printNoteLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        printNoteLabel.setHorizontalAlignment(SwingConstants.CENTER);
        serialNoteLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        serialNoteLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Only the 75-pixel height matters here: BorderLayout stretches a NORTH component to the
        // panel's full width, so the 10 is ignored.
        headerPanel.setPreferredSize(new Dimension(10, 75));
        thanksLabel.setText("Your order has been completed.");
        printNoteLabel.setText("PRINT A RECEIPT or make a note of any Activation Codes ");
        serialNoteLabel.setText("and Serial Numbers for installing (or re-installing) your software.");
        centerPanel.setBorder(BorderFactory.createEtchedBorder());
        headerPanel.add(thanksLabel, null);
        headerPanel.add(printNoteLabel, null);
        headerPanel.add(serialNoteLabel, null);
        centerPanel.add(tableScroll, BorderLayout.CENTER);
        // The table sits in the scroll pane's viewport so a long item list scrolls instead of
        // pushing the buttons off the panel.
        tableScroll.getViewport().add(orderTable, null);
        buttonPanel.add(exitButton, BorderLayout.WEST);
        buttonPanel.add(printButton, BorderLayout.EAST);
        this.add(buttonPanel, BorderLayout.SOUTH);
        this.add(centerPanel, BorderLayout.CENTER);
        this.add(headerPanel, BorderLayout.NORTH);
    }
    
    /******************************************************
     * GUI (Event) Listeners
     *****************************************************/

    /*
     *   ON SHOWN ACTION COMMANDS
     */
    private void onShown(ComponentEvent e)
    {
        // VerifyOrderPanel sets this flag back to false when it is shown, so the flag reflects
        // which of the two panels was shown last.
        controller.setOrderCompleted(true);
    }
    
    private void onPrint(ActionEvent e)
    {
        // A new receipt is built on every press, so its date and contents are read at that moment.
        // Building it also runs ReceiptPanel.refresh, which changes the controller's status.
        ReceiptPanel receipt = new ReceiptPanel(this.order);
        receipt.print();
    }
    
    private void onExit(ActionEvent e)
    {
        OrderItem updateItem;
        // The three checks run in a fixed order: upgrade, then new product, then viewer. The first
        // item found gets its message, and System.exit stops the rest. For example, an order
        // holding both an upgrade item and a viewer item shows only the upgrade message. The value
        // shown as the serial number or activation code is whatever getOwnerName returns for that
        // item.
        if((updateItem = controller.getUpgradeItem()) != null)
        {
            JOptionPane.showMessageDialog(order.getOwnerFrame(),
                "Your updated Examplesoft 3D is ready to activate!\n\n" +
                "1) You will need restart 3D.\n\n" +
                "2) During startup, you may be asked to enter your new Serial Number\n" +
                "to activate your updated 3D.\n\n" +
                "Your Version 7 Serial Number: " + updateItem.getOwnerName(),
                "Online Activator", JOptionPane.INFORMATION_MESSAGE);
            // Ends the whole JVM with status 0, not just the wizard, because the message asks the
            // user to restart the program.
            System.exit(0);
        }
        
        OrderItem newItem;
        if((newItem = controller.getNewProductItem()) != null)
        {
            JOptionPane.showMessageDialog(order.getOwnerFrame(),
                "Your new Examplesoft 3D is ready to activate!\n\n" +
                "1) You will need restart 3D.\n\n" +
                "2) During startup, you may be asked to enter your new Serial Number\n" +
                "to activate your new program.\n\n" +
                "Your Version 7 Serial Number: " + newItem.getOwnerName(),
                "Online Activator", JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }

        OrderItem viewerItem;
        if((viewerItem = controller.getViewerItem()) != null)
        {
            JOptionPane.showMessageDialog(order.getOwnerFrame(),
                "Your 3D Director's Viewer ready to activate!\n\n" +
                "1) You will need restart 3D.\n\n" +
                "2) During startup, you may be asked to enter your Activation Code\n" +
                "to activate your new program.\n\n" +
                "Your Activation Code: " + viewerItem.getOwnerName(),
                "Online Activator", JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }

        // hide wizard otherwise
        order.setVisible(false);        
    }
}
