/*
 * Shows the last step before purchase: the billing and shipping details side by side above a table
 * of the ordered items, with Back and Purchase Now buttons. Each time the panel is shown it clears
 * the controller's completed flag and reloads both texts from the CatalogDialog. The table is
 * filled by the shared OrderController through attachTable. The buttons do not navigate
 * themselves; they fire a "UserInput" property change whose new value names the button, for a
 * property listener to act on.
 */
package app.email;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

public class VerifyOrderPanel extends BasePanel
{
    /**
     * Wizard dialog that supplies the payment info, the shipping address form and the controller.
     * Only the CatalogDialog constructor sets it.
     */
    private CatalogDialog order;
    /**
     * Shared purchase state: it fills orderTable, says whether shipping applies and holds the
     * completed flag.
     */
    private OrderController controller;
    
    private JPanel buttonPanel = new JPanel();
    private JPanel topPanel = new JPanel();
    private JPanel centerPanel = new JPanel();

    private AntialiasedButton purchaseButton = new AntialiasedButton();
    private AntialiasedButton backButton = new AntialiasedButton();
    private BorderLayout buttonLayout = new BorderLayout();
    private JTable   orderTable  = new JTable();
    private JScrollPane  tableScroll  = new JScrollPane();
    private BorderLayout centerLayout = new BorderLayout();
    private BorderLayout mainLayout = new BorderLayout();

    private PaddedTextArea billingText = new PaddedTextArea();
    private PaddedTextArea shippingText = new PaddedTextArea();
    private JPanel infoPanel = new JPanel();
    private JPanel headerPanel = new JPanel();
    private BorderLayout topLayout = new BorderLayout();
    private TextLabel verifyLabel = new TextLabel();
    private GridLayout infoLayout = new GridLayout();

    /**
     * Padding in pixels, given as top, left, bottom, right. For example, infoBorder leaves 10
     * pixels below the address texts and 5 on the other sides.
     */
    private Border outerBorder  = BorderFactory.createEmptyBorder(3,3,3,3);
    private Border centerBorder  = BorderFactory.createEmptyBorder(0,5,0,5);
    private Border infoBorder  = BorderFactory.createEmptyBorder(5,5,10,5);
    
    /**
     * Builds only the layout. The shown handler dereferences order and controller, so it needs the
     * CatalogDialog constructor.
     */
    public VerifyOrderPanel()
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
     * Builds the layout before attaching the controller. An exception is printed and leaves
     * controller or order possibly null.
     */
    public VerifyOrderPanel(CatalogDialog order)
    {
        try
        {
            initComponents();
            this.order = order;
            this.controller = order.getPurchaseState();
            controller.attachTable(orderTable);       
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
        billingText.setBorder(null);
        shippingText.setBorder(null);
        
        setLayout(mainLayout);
        // Runs on every hidden-to-shown change, so returning with Back and coming forward again
        // reloads the texts.
        addComponentListener(new ComponentAdapter()
        {
            public void componentShown(ComponentEvent e)
            {
                onShown(e);
            }
        });
        centerPanel.setLayout(centerLayout);

        purchaseButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        purchaseButton.setForeground(Color.red);
        purchaseButton.setText(" Purchase Now! ");
        purchaseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onContinue(e);
            }
        });
        backButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        backButton.setPreferredSize(new Dimension(100, 23));
        backButton.setText("< Back");
        backButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onBack(e);
            }
        });
        buttonPanel.setLayout(buttonLayout);
        topPanel.setLayout(topLayout);
        // Only the 190-pixel height applies under BorderLayout NORTH; it leaves room for the
        // header and the two address blocks.
        topPanel.setPreferredSize(new Dimension(10, 190));
        billingText.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        billingText.setOpaque(false);
        billingText.setEditable(false);
        billingText.setText("Billing Information");
        billingText.setLineWrap(true);
        billingText.setWrapStyleWord(true);
        shippingText.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        shippingText.setOpaque(false);
        shippingText.setEditable(false);
        shippingText.setText("Shipping Information");
        shippingText.setLineWrap(true);
        shippingText.setWrapStyleWord(true);
        verifyLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        verifyLabel.setText("Verify your order and click \"Purchase Now\" to buy.");
        infoPanel.setLayout(infoLayout);
        // As with the receipt, the default single row decides the grid, so the billing and
        // shipping texts share the width evenly.
        infoLayout.setColumns(2);
        setBorder(null);
        infoPanel.setBorder(infoBorder);
        centerPanel.setBorder(centerBorder);
        headerPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.setBorder(outerBorder);
        centerPanel.add(tableScroll, BorderLayout.CENTER);
        tableScroll.getViewport().add(orderTable, null);
        buttonPanel.add(backButton, BorderLayout.WEST);
        buttonPanel.add(purchaseButton, BorderLayout.EAST);
        this.add(buttonPanel, BorderLayout.SOUTH);
        this.add(centerPanel, BorderLayout.CENTER);
        this.add(topPanel, BorderLayout.NORTH);
        infoPanel.add(billingText, null);
        infoPanel.add(shippingText, null);
        topPanel.add(headerPanel, BorderLayout.NORTH);
        headerPanel.add(verifyLabel, null);
        topPanel.add(infoPanel, BorderLayout.CENTER);
    }
    
    /******************************************************
     * GUI (Event) Listeners
     *****************************************************/

    /*
     *   ON SHOWN ACTION COMMANDS
     */
    private void onShown(ComponentEvent e)
    {
        // Clears the flag ActivationPanel sets, so an order shown here again is no longer marked
        // completed.
        controller.setOrderCompleted(false);

        // Reloaded on each show so details changed in earlier steps appear here. The shipping text
        // is emptied when the controller reports no shipping.
        this.billingText.setText(order.getPaymentInfo().toString());
        if(controller.hasShipping())
        {
            this.shippingText.setText("\n\n" + order.getShipAddressForm().toString());
        }
        else
        {
            this.shippingText.setText("");
        }
    }
    
    private void onContinue(ActionEvent e)
    {
        // The old value "" never equals the new value, so the change fires on every click.
        // Listeners tell the two buttons apart by the new value, "btnContinue" or "btnBack".
        this.firePropertyChange("UserInput", "", "btnContinue");
    }
    
    private void onBack(ActionEvent e)
    {
        this.firePropertyChange("UserInput", "", "btnBack");
    }
}
