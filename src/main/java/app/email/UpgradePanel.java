/*
 * Order form for edition upgrades and accessory plug-ins, laid out in four columns: product check
 * boxes, prices, per-row totals and Information buttons, above a footer with Exit, the inherited
 * status label and Continue. The three upgrade boxes share a ButtonGroup so at most one upgrade is
 * chosen, while accessories are independent. Each time the panel is shown, every row's widgets are
 * handed to the OrderController from the host under a product code, rows are disabled according to
 * the installed edition and the plug-in codes the network handler reports, and totals are
 * recalculated. Continue raises a "Purchase" property change, and setMessage reveals a notice that
 * the window is disabled.
 */
package app.email;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.LicenseManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class UpgradePanel extends BasePanel
{
	/**
	 * Set only by the host constructor; used for context lookups, for hiding the dialog and for
	 * reading the purchase state in refresh.
	 */
	private CatalogDialog host;
	/**
	 * Purchase state taken from host.getPurchaseState() in the constructor; all binding, flag and
	 * recalculation calls go through it.
	 */
	private OrderController upgradeController;
	
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel itemsPanel = new JPanel();
    private StretchFlowLayout itemsLayout = new StretchFlowLayout();
    private JPanel productPanel = new JPanel();
    private CheckBox interactiveFromBasicBox = new CheckBox();
    private StretchFlowLayout productLayout = new StretchFlowLayout();
    private CheckBox professionalFromBasicBox = new CheckBox();
    private CheckBox professionalFromInteractiveBox = new CheckBox();
    private TextLabel upgradesHeaderLabel = new TextLabel();
    private TextLabel priceHeaderLabel = new TextLabel();
    private TextLabel basicInteractivePrice = new TextLabel();
    private TextLabel basicProfessionalPrice = new TextLabel();
    private TextLabel interactiveProfessionalPrice = new TextLabel();
    private JPanel infoWrapper = new JPanel();
    private TextLabel totalHeaderLabel = new TextLabel();
    private JPanel contentPanel = new JPanel();
    private BorderLayout contentLayout = new BorderLayout();
    private JPanel footerPanel = new JPanel();
    private BorderLayout footerLayout = new BorderLayout();
    private JPanel bodyPanel = new JPanel();
    private StretchFlowLayout bodyLayout = new StretchFlowLayout();
    private TextLabel disabledNoticeLabel = new TextLabel();
    private JPanel disabledPanel = new JPanel();
    private TextLabel infoHintLabel = new TextLabel();
    private StretchFlowLayout disabledLayout = new StretchFlowLayout();
    private TextLabel titleLabel = new TextLabel();
    private JPanel headerPanel = new JPanel();
    private JPanel totalsPanel = new JPanel();
    private JPanel infoPanel = new JPanel();
    private GridLayout infoWrapperLayout = new GridLayout();
    private StretchFlowLayout infoLayout = new StretchFlowLayout();
    private StretchFlowLayout totalsLayout = new StretchFlowLayout();
    private TextLabel infoHeaderLabel = new TextLabel();
    private AntialiasedButton interactiveProfessionalInfoButton = new AntialiasedButton();
    private AntialiasedButton basicProfessionalInfoButton = new AntialiasedButton();
    private AntialiasedButton basicInteractiveInfoButton = new AntialiasedButton();
    private AntialiasedButton floorCoversInfoButton = new AntialiasedButton();
    private AntialiasedButton traditionalToolsInfoButton = new AntialiasedButton();
    private AntialiasedButton spiralToolInfoButton = new AntialiasedButton();
    private AntialiasedButton drillBookInfoButton = new AntialiasedButton();
    private AntialiasedButton groupInstallInfoButton = new AntialiasedButton();
    private AntialiasedButton marchPadInfoButton = new AntialiasedButton();
    private TextLabel accessoriesHeaderLabel = new TextLabel();
    private CheckBox floorCoversBox = new CheckBox();
    private CheckBox traditionalToolsBox = new CheckBox();
    private CheckBox spiralToolBox = new CheckBox();
    private CheckBox drillBookBox = new CheckBox();
    private CheckBox marchPadBox = new CheckBox();
    private CheckBox groupInstallBox = new CheckBox();
    private JPanel gridPanel = new JPanel();
    private GridLayout gridLayout = new GridLayout();
    private TextLabel itemsBlankLabel = new TextLabel();
    private TextLabel floorCoversPrice = new TextLabel();
    private TextLabel traditionalToolsPrice = new TextLabel();
    private TextLabel spiralToolPrice = new TextLabel();
    private TextLabel drillBookPrice = new TextLabel();
    private TextLabel marchPadPrice = new TextLabel();
    private TextLabel groupInstallPrice = new TextLabel();
    private TextLabel basicInteractiveTotal = new TextLabel();
    private TextLabel basicProfessionalTotal = new TextLabel();
    private TextLabel interactiveProfessionalTotal = new TextLabel();
    private TextLabel floorCoversTotal = new TextLabel();
    private TextLabel traditionalToolsTotal = new TextLabel();
    private TextLabel spiralToolTotal = new TextLabel();
    private TextLabel drillBookTotal = new TextLabel();
    private TextLabel marchPadTotal = new TextLabel();
    private TextLabel groupInstallTotal = new TextLabel();
    private TextLabel totalsBlankLabel = new TextLabel();
    /**
     * Holds only the three upgrade boxes, making them mutually exclusive; the accessory boxes stay
     * out of it so several can be ticked at once.
     */
    private ButtonGroup upgradeGroup = new ButtonGroup();
    private TextLabel grandTotalLabel = new TextLabel();
    private JPanel marchPadPanel = new JPanel();
    /**
     * Quantity for the march pad row; bound to the controller with that row and set to 1 in
     * initComponents.
     */
    private JSpinner marchPadSpinner = new JSpinner();
    private BoxLayoutAdapter marchPadLayout = new BoxLayoutAdapter();
    private TextLabel infoBlankLabel = new TextLabel();
    private AntialiasedButton continueButton = new AntialiasedButton();
    private AntialiasedButton exitButton = new AntialiasedButton();
    
    private Border footerBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white,
      new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
    Border headerBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white,
      new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
    Border contentBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white,
      new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(5, 5, 5, 5));

    public UpgradePanel()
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
     * Order matters: the controller is fetched before layout, the disabled notice is hidden after
     * initComponents has added it, and the header and footer take the base colour after
     * initComponents set them orange. An exception at any step skips the rest and is only printed.
     */
    public UpgradePanel(CatalogDialog host)
    {
        try
        {
        	this.host = host;
        	upgradeController = host.getPurchaseState();
            this.initComponents();
            disabledPanel.setVisible(false);
            headerPanel.setBackground(host.getContext().getDialogs().getBaseColor());
            footerPanel.setBackground(host.getContext().getDialogs().getBaseColor());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Placeholder text for price cells, sized 21x20 like every other cell so rows in different
     * columns share one height.
     */
    private void styleDashLabel(TextLabel label)
    {
    	label.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        label.setPreferredSize(new java.awt.Dimension(21, 20));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setText("---");		
    }

    /**
     * Placeholder "0" for total cells, including the grand total label.
     */
    private void styleZeroLabel(TextLabel label)
    {
    	label.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        label.setPreferredSize(new java.awt.Dimension(21, 20));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setText("0");		
    }

    /**
     * Applied to both the grouped upgrade boxes and the independent accessory boxes; the 20-pixel
     * height keeps every product row level with its price and total cells.
     */
    private void styleRadioButton(CheckBox rb, String label)
    {
        rb.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        rb.setPreferredSize(new java.awt.Dimension(200, 20));
        rb.setSelectedIcon(null);
        rb.setText(label);     
        rb.setFocusPainted(false);
    }
    
    /**
     * Gives every Information button the same 100x20 size so the information column lines up with
     * the other columns.
     */
    private void styleInfoButton(AntialiasedButton button)
    {
    	button.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        button.setFocusPainted(false);
        button.setText("Information");
        button.setPreferredSize(new java.awt.Dimension(100, 20));
        button.setFocusPainted(false);    	
    }
    
    private void styleHeaderLabel(TextLabel label, String text, int align)
    {
        label.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        label.setPreferredSize(new java.awt.Dimension(21, 20));
        label.setText(text);
        label.setHorizontalAlignment(align);    	
    }
    
    /**
     * A single space keeps the spacer row at full height, so the gap between the upgrade and
     * accessory sections lines up across columns.
     */
    private void styleBlankLabel(TextLabel label)
    {
        label.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        label.setPreferredSize(new java.awt.Dimension(21, 20));
        label.setText(" ");    	
    }

    /**
     * Sets layouts and styles, wires listeners, then assembles the tree: header NORTH, body CENTER
     * and footer SOUTH, where the body stacks the bordered content panel above the disabled
     * notice. The content panel puts products WEST, the price and total grid CENTER and the
     * information buttons EAST.
     */
    private void initComponents() throws Exception
    {
        this.setLayout(mainLayout);
        itemsPanel.setLayout(itemsLayout);
        productPanel.setLayout(productLayout);
        infoWrapper.setLayout(infoWrapperLayout);
        contentPanel.setLayout(contentLayout);
        footerPanel.setLayout(footerLayout);
        bodyPanel.setLayout(bodyLayout);
        bodyLayout.setAlignment(FlowLayout.CENTER);
        disabledNoticeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        disabledNoticeLabel.setForeground(Color.red);
        disabledNoticeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        disabledNoticeLabel.setText("This window is currently disabled.");
        infoHintLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        infoHintLabel.setForeground(Color.red);
        infoHintLabel.setHorizontalAlignment(SwingConstants.CENTER);
        infoHintLabel.setText("Click \"Information\" for alternate purchasing options.");
        disabledPanel.setLayout(disabledLayout);
        titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Pyware 3D Upgrades and Accesories");
        contentPanel.setBorder(contentBorder);
        footerPanel.setBackground(Color.orange);
        footerPanel.setBorder(footerBorder);
        infoPanel.setLayout(infoLayout);
        totalsPanel.setLayout(totalsLayout);
        infoHeaderLabel.setText(" ");
        gridPanel.setLayout(gridLayout);
        itemsBlankLabel.setText(" ");
        itemsLayout.setHgap(0);
        itemsLayout.setVgap(0);
        productLayout.setHgap(0);
        productLayout.setVgap(0);
        infoLayout.setHgap(0);
        infoLayout.setVgap(0);
        totalsLayout.setHgap(0);
        totalsLayout.setVgap(0);
        disabledLayout.setHgap(0);
        disabledLayout.setVgap(0);
        productPanel.setPreferredSize(new java.awt.Dimension(300, 214));
        
        // Ticking this box calls onBasicSelected, which sets the four plug-in flags to true in the
        // local controller state.
        interactiveFromBasicBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onBasicSelected(e);
            }
        });
        
        // This box and the next both reach handlers that set the four plug-in flags on the server
        // side and clear them locally.
        professionalFromBasicBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onInteractiveSelected(e);
            }
        });
        
        professionalFromInteractiveBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onProfessionalSelected(e);
            }
        });
        
        marchPadPanel.setLayout(marchPadLayout);
        // Width is capped at 40 pixels while height is left open, so the spinner does not stretch
        // across the row beside its check box.
        marchPadSpinner.setMaximumSize(new java.awt.Dimension(40, 32767));
        marchPadSpinner.setPreferredSize(new java.awt.Dimension(40, 18));
        continueButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        continueButton.setForeground(Color.red);
        continueButton.setMaximumSize(new java.awt.Dimension(120, 25));
        continueButton.setMinimumSize(new java.awt.Dimension(120, 25));
        continueButton.setPreferredSize(new java.awt.Dimension(120, 23));
        continueButton.setText("Continue >");
        
        continueButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onPurchaseClicked(e);
            }
        });
        
        grandTotalLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        exitButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        exitButton.setMaximumSize(new java.awt.Dimension(120, 25));
        exitButton.setMinimumSize(new java.awt.Dimension(120, 25));
        exitButton.setPreferredSize(new java.awt.Dimension(120, 23));
        exitButton.setText("Exit");
        
        exitButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onExitClicked(e);
            }
        });
        
        // Binding to the controller happens on every componentShown rather than once at
        // construction, so edition and ownership checks are re-run whenever the panel becomes
        // visible.
        this.addComponentListener(new java.awt.event.ComponentAdapter()
        {
            public void componentShown(ComponentEvent e)
            {
                onComponentShown(e);
            }
        });
        headerPanel.setBackground(Color.orange);
        headerPanel.setBorder(headerBorder);
        // The drill book row is configured inline with the same sizes and placeholder text the
        // style helpers give the other rows.
        drillBookBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        drillBookBox.setFocusPainted(false);
        drillBookBox.setText("Personalized Drill Book Plug-In");
        drillBookPrice.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        drillBookPrice.setPreferredSize(new java.awt.Dimension(21, 20));
        drillBookPrice.setHorizontalAlignment(SwingConstants.CENTER);
        drillBookPrice.setText("---");
        drillBookTotal.setPreferredSize(new java.awt.Dimension(21, 20));
        drillBookTotal.setHorizontalAlignment(SwingConstants.CENTER);
        drillBookTotal.setText("0");
        drillBookInfoButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        drillBookInfoButton.setPreferredSize(new java.awt.Dimension(100, 20));
        drillBookInfoButton.setFocusPainted(false);
        drillBookInfoButton.setText("Information");
        infoPanel.setMaximumSize(new java.awt.Dimension(120, 32767));
        infoPanel.setMinimumSize(new java.awt.Dimension(120, 231));
        infoPanel.setPreferredSize(new java.awt.Dimension(120, 220));
        this.setOpaque(false);
        bodyPanel.setOpaque(false);
        disabledPanel.setOpaque(false);

        contentPanel.add(productPanel, BorderLayout.WEST);
        infoWrapper.add(infoPanel);
        contentPanel.add(infoWrapper, BorderLayout.EAST);
        bodyPanel.add(contentPanel);
        bodyPanel.add(disabledPanel);
        disabledPanel.add(disabledNoticeLabel);
        disabledPanel.add(infoHintLabel);
        this.add(headerPanel, BorderLayout.NORTH);
        headerPanel.add(titleLabel);
        // gridPanel uses a default GridLayout, which places its children in a single row, so the
        // price and total columns get equal widths.
        contentPanel.add(gridPanel, BorderLayout.CENTER);
        gridPanel.add(itemsPanel);
        gridPanel.add(totalsPanel);
        marchPadPanel.add(marchPadBox);
        marchPadPanel.add(marchPadSpinner);
        // The march pad quantity starts at 1.
        marchPadSpinner.setValue(new Integer(1));
        styleHeaderLabel(priceHeaderLabel, "Price (US)", SwingConstants.CENTER);
        styleDashLabel(basicInteractivePrice);
        styleDashLabel(basicProfessionalPrice);
        styleDashLabel(interactiveProfessionalPrice);
        styleBlankLabel(itemsBlankLabel);
        styleDashLabel(floorCoversPrice);
        styleDashLabel(traditionalToolsPrice);
        styleDashLabel(spiralToolPrice);
        styleDashLabel(marchPadPrice);
        styleDashLabel(groupInstallPrice);
        // Price cells are added in the same order as the product rows: header, three upgrades,
        // spacer, then the six accessories, so each row of this column refers to the same item as
        // the product row beside it.
        itemsPanel.add(priceHeaderLabel);
        itemsPanel.add(basicInteractivePrice);
        itemsPanel.add(basicProfessionalPrice);
        itemsPanel.add(interactiveProfessionalPrice);
        itemsPanel.add(itemsBlankLabel);
        itemsPanel.add(floorCoversPrice);
        itemsPanel.add(traditionalToolsPrice);
        itemsPanel.add(spiralToolPrice);
        itemsPanel.add(drillBookPrice);
        itemsPanel.add(marchPadPrice);
        itemsPanel.add(groupInstallPrice);
        styleHeaderLabel(totalHeaderLabel, "Total(US)", SwingConstants.CENTER);
        styleZeroLabel(basicInteractiveTotal);
        styleZeroLabel(basicProfessionalTotal);
        styleZeroLabel(interactiveProfessionalTotal);
        styleBlankLabel(totalsBlankLabel);
        styleZeroLabel(floorCoversTotal);
        styleZeroLabel(traditionalToolsTotal);
        styleZeroLabel(spiralToolTotal);
        styleZeroLabel(marchPadTotal);
        styleZeroLabel(groupInstallTotal);
        styleZeroLabel(grandTotalLabel);
        // The totals column repeats the price column's order so each total sits beside its price.
        totalsPanel.add(totalHeaderLabel);
        totalsPanel.add(basicInteractiveTotal);
        totalsPanel.add(basicProfessionalTotal);
        totalsPanel.add(interactiveProfessionalTotal);
        totalsPanel.add(totalsBlankLabel);
        totalsPanel.add(floorCoversTotal);
        totalsPanel.add(traditionalToolsTotal);
        totalsPanel.add(spiralToolTotal);
        totalsPanel.add(drillBookTotal);
        totalsPanel.add(marchPadTotal);
        totalsPanel.add(groupInstallTotal);
        // The totals column has one extra cell, the grand total, below the last accessory row.
        totalsPanel.add(grandTotalLabel);
        styleHeaderLabel(upgradesHeaderLabel, "Pyware 3D Upgrades", SwingConstants.LEFT);
        styleRadioButton(interactiveFromBasicBox, "3D Interactive (from Basic Edition)");
        styleRadioButton(professionalFromBasicBox, "3D Professional (from Basic Edition)");
        styleRadioButton(professionalFromInteractiveBox, "3D Professional (from Interactive Edition)");
        styleHeaderLabel(accessoriesHeaderLabel, "Accessories", SwingConstants.LEFT);
        styleRadioButton(floorCoversBox, "Floor Covers Plug-In");
        styleRadioButton(traditionalToolsBox, "Traditional Tools Plug-In");
        styleRadioButton(spiralToolBox, "Spiral Tool Plug-In");
        styleRadioButton(marchPadBox, "Pyware March Pad     Quantity:");
        styleRadioButton(groupInstallBox, "Performer's Practice Tools Group Installs");
        productPanel.add(upgradesHeaderLabel);
        productPanel.add(interactiveFromBasicBox);
        productPanel.add(professionalFromBasicBox);
        productPanel.add(professionalFromInteractiveBox);
        productPanel.add(accessoriesHeaderLabel);
        productPanel.add(floorCoversBox);
        productPanel.add(traditionalToolsBox);
        productPanel.add(spiralToolBox);
        productPanel.add(drillBookBox);
        productPanel.add(marchPadPanel);
        productPanel.add(groupInstallBox);
        styleHeaderLabel(infoHeaderLabel, "", SwingConstants.LEFT);
        styleInfoButton(basicInteractiveInfoButton);
        styleInfoButton(basicProfessionalInfoButton);
        styleInfoButton(interactiveProfessionalInfoButton);
        styleBlankLabel(infoBlankLabel);
        styleInfoButton(floorCoversInfoButton);
        styleInfoButton(traditionalToolsInfoButton);
        styleInfoButton(spiralToolInfoButton);
        styleInfoButton(drillBookInfoButton);
        styleInfoButton(groupInstallInfoButton);
        styleInfoButton(marchPadInfoButton);
        infoPanel.add(infoHeaderLabel);
        infoPanel.add(basicInteractiveInfoButton);
        infoPanel.add(basicProfessionalInfoButton);
        infoPanel.add(interactiveProfessionalInfoButton);
        infoPanel.add(infoBlankLabel);
        infoPanel.add(floorCoversInfoButton);
        infoPanel.add(traditionalToolsInfoButton);
        infoPanel.add(spiralToolInfoButton);
        infoPanel.add(drillBookInfoButton);
        infoPanel.add(groupInstallInfoButton);
        infoPanel.add(marchPadInfoButton);
        this.add(footerPanel, BorderLayout.SOUTH);
        this.add(bodyPanel, BorderLayout.CENTER);
        // Once these three boxes are in the group, selecting one clears the other two.
        upgradeGroup.add(interactiveFromBasicBox);
        upgradeGroup.add(professionalFromBasicBox);
        upgradeGroup.add(professionalFromInteractiveBox);
        // statusLabel comes from BasePanel and fills the footer between Exit and Continue.
        footerPanel.add(statusLabel, BorderLayout.CENTER);
        footerPanel.add(continueButton, BorderLayout.EAST);
        footerPanel.add(exitButton, BorderLayout.WEST);
    }

    /**
     * Sets the same value on the four plug-in codes in the local controller state;
     * setPlugInsEnabledOnServer does the same through setServerFlag.
     */
    private void setPlugInsEnabled(boolean enabled)
    {
        upgradeController.setFlag("PLGF", enabled);
        upgradeController.setFlag("PLGT", enabled);
        upgradeController.setFlag("PLGL", enabled);
        upgradeController.setFlag("PLGD", enabled);
    }

    private void setPlugInsEnabledOnServer(boolean enabled)
    {
        upgradeController.setServerFlag("PLGF", enabled);
        upgradeController.setServerFlag("PLGT", enabled);
        upgradeController.setServerFlag("PLGL", enabled);
        upgradeController.setServerFlag("PLGD", enabled);
    }

    /**
     * Wired to interactiveFromBasicBox.
     */
    private void onBasicSelected(ActionEvent e)
    {
        setPlugInsEnabled(true);
    }

    /**
     * Wired to professionalFromBasicBox; server flags are set before the local flags are cleared.
     */
    private void onInteractiveSelected(ActionEvent e)
    {
    	setPlugInsEnabledOnServer(true);
        setPlugInsEnabled(false);
    }

    /**
     * Wired to professionalFromInteractiveBox, with the same two steps in the same order.
     */
    private void onProfessionalSelected(ActionEvent e)
    {
    	setPlugInsEnabledOnServer(true);
        setPlugInsEnabled(false);
    }

    private void onExitClicked(ActionEvent e)
    {
        host.setVisible(false);
    }

    /**
     * The old value "" never equals "upgradePanel", so every click fires; whichever listener is
     * registered on this panel carries out the purchase step.
     */
    private void onPurchaseClicked(ActionEvent e)
    {
        this.firePropertyChange("Purchase", "", "upgradePanel");
    }

    /**
     * Runs on every show: binds each product row first, then applies the edition rules, then
     * disables owned plug-ins, and recalculates last so the totals are computed after every enable
     * state is set.
     */
    private void onComponentShown(ComponentEvent e)
    {
        // Codes containing a colon belong to the three upgrade rows; each row passes its check
        // box, price label, total label and Information button.
        upgradeController.bindRow("3DJH:3DJIA", interactiveFromBasicBox, basicInteractivePrice, basicInteractiveTotal, basicInteractiveInfoButton);
        upgradeController.bindRow("3DJH:3DJPRO", professionalFromBasicBox, basicProfessionalPrice, basicProfessionalTotal, basicProfessionalInfoButton);
        upgradeController.bindRow("3DJIA:3DJPRO", professionalFromInteractiveBox, interactiveProfessionalPrice, interactiveProfessionalTotal, interactiveProfessionalInfoButton);
        upgradeController.bindRow("PLGF", floorCoversBox, floorCoversPrice, floorCoversTotal, floorCoversInfoButton);
        upgradeController.bindRow("PLGT", traditionalToolsBox, traditionalToolsPrice, traditionalToolsTotal, traditionalToolsInfoButton);
        upgradeController.bindRow("PLGL", spiralToolBox, spiralToolPrice, spiralToolTotal, spiralToolInfoButton);
        upgradeController.bindRow("PLGD", drillBookBox, drillBookPrice, drillBookTotal, drillBookInfoButton);
        upgradeController.bindRow("PPT:GRP", groupInstallBox, groupInstallPrice, groupInstallTotal, groupInstallInfoButton);
        // Only the march pad row also passes a quantity spinner, given before its Information
        // button.
        upgradeController.bindRow("MPAD", marchPadBox, marchPadPrice, marchPadTotal, marchPadSpinner, marchPadInfoButton);
        // The grand total label and the Continue button are handed over together.
        upgradeController.bindTotal(grandTotalLabel, continueButton);
        // The three edition checks are independent ifs, so their effects add up: if hasEdition
        // were true for both basic and interactive, all three upgrade codes would end up disabled.
        // A professional edition on its own disables every upgrade code.
        if (host.getContext().getUpdater().hasEdition(LicenseManager.TIER_BASIC)){
        	upgradeController.setFlag("3DJIA:3DJPRO", false);
        }
        if (host.getContext().getUpdater().hasEdition(LicenseManager.TIER_INTERACTIVE)){
        	upgradeController.setFlag("3DJH:3DJIA", false);
        	upgradeController.setFlag("3DJH:3DJPRO", false);		
        }
        if (host.getContext().getUpdater().hasEdition(LicenseManager.TIER_PROFESSIONAL)){
        	upgradeController.setFlag("3DJH:3DJIA", false);
        	upgradeController.setFlag("3DJH:3DJPRO", false);
        	upgradeController.setFlag("3DJIA:3DJPRO", false);
        }
        // items already owned cannot be selected again
        String[] codes = host.getContext().getNetworkHandler().getPluginCodes();
        // An empty code array disables nothing; a code with no bound item makes findItem return
        // null and is skipped.
        for (int i = 0; i < codes.length; i++){
        	OrderItem item = upgradeController.findItem(codes[i]);
        	if (item != null) item.setEnabled(false);
        }
        // Runs after every enable flag above has been set.
        upgradeController.recalculate();
    }

    /**
     * Updates the group install label with the count stored under "PPT:GRP" (a count of 3 gives
     * "...Group Installs (3)"), clears the local plug-in flags for a professional edition, then
     * recalculates.
     */
    @Override
    public void refresh()
    {
    	groupInstallBox.setText("Performer's Practice Tools Group Installs (" + host.getPurchaseState().getCount("PPT:GRP") + ")");
        if (host.getContext().getUpdater().hasEdition(LicenseManager.TIER_PROFESSIONAL)){
            setPlugInsEnabled(false);
        }
        upgradeController.recalculate();
    }
    
    /**
     * Besides showing the message through BasePanel, reveals the disabled notice that the host
     * constructor hid; nothing in this class hides it again.
     */
    @Override
    public void setMessage(String msg)
    {
    	super.setMessage(msg);
    	disabledPanel.setVisible(true);
    }
    
}
