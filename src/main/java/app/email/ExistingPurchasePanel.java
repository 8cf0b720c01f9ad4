/*
 * First choice screen of the catalog dialog, offering an upgrade path, an apply-existing-purchase
 * path and an Exit button. The upgrade button raises a "UserChoice" property change with the value
 * "upgradePanel" for a listener on this panel to act on. The apply button opens an activation
 * dialog for the host's owner frame and context and then hides the host dialog, and Exit only
 * hides the host. The apply and exit handlers need the host stored by the second constructor; the
 * no-argument constructor leaves it null.
 */
package app.email;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class ExistingPurchasePanel extends BasePanel
{
	/**
	 * Dialog that owns this panel; supplies the colour, context and owner frame, and is hidden by
	 * the apply and exit handlers.
	 */
	private CatalogDialog host;

	private final BorderLayout mainLayout = new BorderLayout();
	private final JPanel contentPanel = new JPanel();
    private final AntialiasedButton applyButton = new AntialiasedButton();
	private final AntialiasedButton upgradeButton = new AntialiasedButton();
	private final StretchFlowLayout contentLayout = new StretchFlowLayout();
    private final JPanel footerPanel = new JPanel();
    private final AntialiasedButton exitButton = new AntialiasedButton();
    private final BorderLayout footerLayout = new BorderLayout();
	private final PaddedTextArea upgradeNote = new PaddedTextArea();
	private final PaddedTextArea applyNote = new PaddedTextArea();
	
	private final Border footerBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white,
	            new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(5, 5, 5, 5));

    /**
     * Builds the layout with no host; errors in initComponents are printed rather than thrown.
     */
    public ExistingPurchasePanel()
    {
        try
        {
            this.initComponents();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * host is stored before initComponents, and the footer colour is set afterwards so the dark
     * colour replaces the orange assigned during layout.
     */
    public ExistingPurchasePanel(CatalogDialog host)
    {
        try
        {
        	this.host = host;
            this.initComponents();
            footerPanel.setBackground(host.getContext().getDialogs().getDarkColor());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Places two explanatory text areas, each directly above the button it describes, in a centred
     * flow panel, with the Exit button and the inherited statusLabel in the footer.
     */
    private void initComponents() throws Exception
    {
    	// Borders are removed here, and the areas are later made transparent and read-only, so the
    	// wrapped text reads as a label rather than an input field.
    	upgradeNote.setBorder(null);
    	applyNote.setBorder(null);
        this.setLayout(mainLayout);
        applyButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        applyButton.setPreferredSize(new java.awt.Dimension(250, 50));
        applyButton.setFocusPainted(false);
        applyButton.setText("I want to apply an existing upgrade or plug-in purchase.");
        applyButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onApplyClicked(e);
            }
        });
        upgradeButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        upgradeButton.setForeground(Color.red);
        upgradeButton.setPreferredSize(new java.awt.Dimension(196, 50));
        upgradeButton.setFocusPainted(false);
        upgradeButton.setText("How do I instantly upgrade my 3D Edition?");
        upgradeButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onUpgradeClicked(e);
            }
        });
        contentPanel.setLayout(contentLayout);
        exitButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        exitButton.setPreferredSize(new java.awt.Dimension(100, 23));
        exitButton.setText("Exit");
        
        exitButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onExitClicked(e);
            }
        });
        footerPanel.setLayout(footerLayout);
        footerPanel.setBackground(Color.orange);
        footerPanel.setBorder(footerBorder);
        // Centred flow with 50-pixel horizontal and 15-pixel vertical gaps spaces the note/button
        // pairs.
        contentLayout.setAlignment(FlowLayout.CENTER);
        contentLayout.setHgap(50);
        contentLayout.setVgap(15);
        upgradeNote.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        upgradeNote.setOpaque(false);
        upgradeNote.setEditable(false);
        upgradeNote.setText("If you are interested in purchasing an instant upgrade, click this button.");
        // Word-boundary wrapping lets the long notes fit the panel width instead of running off
        // one line.
        upgradeNote.setLineWrap(true);
        upgradeNote.setWrapStyleWord(true);
        applyNote.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        applyNote.setOpaque(false);
        applyNote.setEditable(false);
        applyNote.setText("If you have already purchased an upgrade or plug-ins for an installation on a different computer and want to apply your purchase to this installation, click this button.  Your software will be re-authorized and any upgrade changes made to your account will apply to this installation.");
        applyNote.setLineWrap(true);
        applyNote.setWrapStyleWord(true);
        contentPanel.setOpaque(false);
        this.setOpaque(false);
        contentPanel.add(upgradeNote);
        contentPanel.add(upgradeButton);
        contentPanel.add(applyNote);
        contentPanel.add(applyButton);
        this.add(contentPanel, BorderLayout.CENTER);
        this.add(footerPanel, BorderLayout.SOUTH);
        footerPanel.add(exitButton, BorderLayout.WEST);
        // statusLabel is declared in BasePanel and sits on the opposite side of the footer from
        // Exit.
        footerPanel.add(statusLabel, BorderLayout.EAST);
    }
    
    /**
     * The old value "" never equals "upgradePanel", so the event fires on every click; what
     * happens next is decided by whichever listener is registered on this panel.
     */
    private void onUpgradeClicked(ActionEvent e)
    {
    	this.firePropertyChange("UserChoice", "", "upgradePanel");
    }
    
    /**
     * The activation dialog is created and shown before the catalog dialog is hidden.
     */
    private void onApplyClicked(ActionEvent e)
    {
    	new py3d.activation.ActivatorDialog(host.getOwnerFrame(), host.getContext()).showInfo();
    	host.setVisible(false);
    }
    
    /**
     * Only hides the host dialog; nothing is fired or stored.
     */
    private void onExitClicked(ActionEvent e)
    {
    	host.setVisible(false);
    }

}
