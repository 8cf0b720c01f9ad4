/*
 * Builds a Swing purchase form where the user picks one edition, plug-in accessories and a counted
 * accessory, with each item's price and line total shown in columns beside it. initComponents
 * builds the whole layout once. Each time the panel is shown, the item codes and their widgets are
 * bound to the shared OrderController, which then fills in prices and totals whenever updateTotals
 * runs. The radio handlers and the recalculation handler change item state on that controller and
 * then call updateTotals. Continue shows a notice and fires a "Purchase" property change, and Exit
 * hides the owning dialog.
 */
package app.email;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;

/**
 * The footer's status label is not declared here, so it comes from BasePanel; refresh, setMessage
 * and setMessageColor override that base class.
 */
public class PurchasePanel extends BasePanel
{

  /**
   * Supplies the purchase state, the colors, the parent frame and the updater checks. Only the
   * one-argument constructor sets it, and the handlers and the shown listener use it directly, so
   * a panel built with the no-argument constructor must not be shown or clicked.
   */
  private CatalogDialog owner;
  private BorderLayout rootLayout = new BorderLayout();
  private JPanel priceListPanel = new JPanel();
  private StretchFlowLayout priceListLayout = new StretchFlowLayout();
  private JPanel editionsPanel = new JPanel();
  private StretchFlowLayout editionsLayout = new StretchFlowLayout();
  private AntialiasedRadioButton basicEdition = new AntialiasedRadioButton();
  private AntialiasedRadioButton interactiveEdition = new AntialiasedRadioButton();
  private AntialiasedRadioButton professionalEdition = new AntialiasedRadioButton();
  private TextLabel editionsHeader = new TextLabel();
  private TextLabel priceHeader = new TextLabel();
  private TextLabel basicPriceLabel = new TextLabel();
  private TextLabel interactivePriceLabel = new TextLabel();
  private TextLabel professionalPriceLabel = new TextLabel();

  private JPanel rightPanel = new JPanel();
  private TextLabel totalHeader = new TextLabel();
  private JPanel contentPanel = new JPanel();
  private BorderLayout contentLayout = new BorderLayout();
  private JPanel footerPanel = new JPanel();
  private BorderLayout footerLayout = new BorderLayout();
  private JPanel bodyPanel = new JPanel();
  private TextLabel disabledWarningLabel = new TextLabel();
  private JPanel pricingPanel = new JPanel();
  private TextLabel infoHintLabel = new TextLabel();
  private StretchFlowLayout pricingLayout = new StretchFlowLayout();
  private TextLabel headlineLabel = new TextLabel();
  private JPanel headerPanel = new JPanel();
  private JPanel totalsPanel = new JPanel();
  private JPanel upgradesPanel = new JPanel();
  private GridLayout rightGridLayout = new GridLayout();
  private StretchFlowLayout upgradesLayout = new StretchFlowLayout();
  private StretchFlowLayout totalsLayout = new StretchFlowLayout();
  private TextLabel upgradeHeader = new TextLabel();
  private AntialiasedButton professionalUpgradeButton = new AntialiasedButton();
  private AntialiasedButton interactiveUpgradeButton = new AntialiasedButton();
  private AntialiasedButton basicUpgradeButton = new AntialiasedButton();
  private AntialiasedButton floorInfoButton = new AntialiasedButton();
  private AntialiasedButton traditionalInfoButton = new AntialiasedButton();
  private AntialiasedButton spiralInfoButton = new AntialiasedButton();
  private AntialiasedButton drillBookInfoButton = new AntialiasedButton();
  private AntialiasedButton practiceInfoButton = new AntialiasedButton();
  private AntialiasedButton marchPadInfoButton = new AntialiasedButton();
  private TextLabel accessoriesHeader = new TextLabel();
  private CheckBox floorCoversBox = new CheckBox();
  private CheckBox traditionalToolsBox = new CheckBox();
  private CheckBox spiralToolBox = new CheckBox();
  private CheckBox drillBookBox = new CheckBox();
  private CheckBox marchPadBox = new CheckBox();
  private CheckBox practiceToolsLabel = new CheckBox();
  private JPanel detailsPanel = new JPanel();
  private GridLayout detailsLayout = new GridLayout();
  private TextLabel spacerPriceHeader = new TextLabel();
  private TextLabel floorPriceLabel = new TextLabel();
  private TextLabel traditionalPriceLabel = new TextLabel();
  private TextLabel spiralPriceLabel = new TextLabel();
  private TextLabel drillBookPriceLabel = new TextLabel();
  private TextLabel marchPadPriceLabel = new TextLabel();
  private TextLabel practicePriceLabel = new TextLabel();
  /**
   * A lowered bevel with 5 pixels of empty padding inside it, placed around contentPanel in
   * initComponents.
   */
  private Border middleBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createBevelBorder(
          BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109,
          110), new Color(156, 156, 158)), BorderFactory.createEmptyBorder(5, 5,
          5, 5));
  private TextLabel basicTotalLabel = new TextLabel();
  private TextLabel interactiveTotalLabel = new TextLabel();
  private TextLabel professionalTotalLabel = new TextLabel();
  private TextLabel floorTotalLabel = new TextLabel();
  private TextLabel traditionalTotalLabel = new TextLabel();
  private TextLabel spiralTotalLabel = new TextLabel();
  private TextLabel drillBookTotalLabel = new TextLabel();
  private TextLabel marchPadTotalLabel = new TextLabel();
  private TextLabel practiceTotalLabel = new TextLabel();
  private TextLabel spacerTotalHeader = new TextLabel();
  /**
   * Holds all four edition radio buttons, so selecting one edition clears the others.
   */
  private ButtonGroup editionGroup = new ButtonGroup();
  private TextLabel totalLabel = new TextLabel();
  private JPanel quantityPanel = new JPanel();
  private JSpinner quantitySpinner = new JSpinner();
  private BoxLayoutAdapter quantityLayout = new BoxLayoutAdapter();
  private TextLabel upgradeSpacer = new TextLabel();
  private AntialiasedButton continueButton = new AntialiasedButton();
  private AntialiasedButton exitButton = new AntialiasedButton();
  /**
   * The shared order model, taken from owner in the constructor; every price, total, enabled state
   * and selection shown here comes from it.
   */
  private OrderController orderState;
  private StretchFlowLayout bodyLayout = new StretchFlowLayout();
  private TextLabel recalcNoticeLabel = new TextLabel();
  private JPanel recalcPanel = new JPanel();
  private AntialiasedButton recalcButton = new AntialiasedButton();
  private JPanel recalcSpacerPanel = new JPanel();
  /**
   * The same bevel-and-padding border as middleBorder with slightly different shades, placed
   * around the footer.
   */
  private Border bottomBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createBevelBorder(
          BevelBorder.LOWERED, Color.white, Color.white, new Color(117, 117,
          117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(5, 5,
          5, 5));
  /**
   * The viewer row is built like the other edition rows and is added to editionGroup with them.
   */
  AntialiasedRadioButton viewerEdition = new AntialiasedRadioButton();
  TextLabel viewerPriceLabel = new TextLabel();
  TextLabel viewerTotalLabel = new TextLabel();
  AntialiasedButton viewerInfoButton = new AntialiasedButton();

  /**
   * Set only after recalculatePricing succeeds. Once it is true, setMessageColor stops recoloring
   * the recalc button.
   */
  private boolean recalculated = false;

  /**
   * Builds only the layout. owner and orderState stay null, and any exception from initComponents
   * is printed rather than thrown, so the panel can end up partly built.
   */
  public PurchasePanel()
  {
    try
    {
      initComponents();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

  }

  /**
   * orderState is read before the layout is built so the handlers have a model to use. The colors
   * are set after initComponents because that method sets orange and pink placeholder backgrounds,
   * and these calls replace them.
   */
  public PurchasePanel(CatalogDialog newOwner)
  {
    try
    {
      owner = newOwner;
      orderState = owner.getPurchaseState();
      initComponents();
      // Holds the disabled warning and the information hint. It stays hidden until setMessage is
      // first called.
      pricingPanel.setVisible(false);
      headerPanel.setBackground(owner.getContext().getDialogs().getDarkColor());
      footerPanel.setBackground(owner.getContext().getDialogs().getDarkColor());
	  // This sets the starting state only; refresh may enable the button later but never disables
	  // it.
	  recalcButton.setEnabled(owner.isSessionReady());
	  this.setBackground(owner.getContext().getDialogs().getBaseColor());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Sets the "---" placeholder shown in a price cell until the controller fills in a real price
   * after binding.
   */
  private void setPriceLabelStyle(TextLabel l)
  {
    l.setFont(new Font("Dialog", Font.PLAIN, 11));
    l.setPreferredSize(new Dimension(21, 20));
    l.setHorizontalAlignment(SwingConstants.CENTER);
    l.setText("---");
  }

  /**
   * Sets the "0" placeholder shown in a total cell until the controller's first updateTotals.
   */
  private void setZeroLabelStyle(TextLabel l)
  {
    l.setFont(new Font("Dialog", Font.PLAIN, 11));
    l.setPreferredSize(new Dimension(21, 20));
    l.setHorizontalAlignment(SwingConstants.CENTER);
    l.setText("0");

  }

  /**
   * Gives every accessory check box the same font and a 200x20 preferred size, so the rows line up
   * with the other columns.
   */
  private void setCheckBoxStyle(CheckBox c, String text)
  {
    c.setFont(new Font("Dialog", Font.PLAIN, 11));
    c.setPreferredSize(new Dimension(200, 20));
    c.setSelectedIcon(null);

    c.setText(text);
    c.setFocusPainted(false);

  }

  private void setRadioStyle(AntialiasedRadioButton c, String text)
  {
    c.setFont(new Font("Dialog", Font.PLAIN, 11));
    c.setPreferredSize(new Dimension(200, 20));
    c.setSelectedIcon(null);

    c.setText(text);
    c.setFocusPainted(false);

  }


  /**
   * Every info or upgrade button gets the caption "Information" and a 100x20 size. The controller
   * receives these buttons in the bind calls.
   */
  private void setButtonStyle(AntialiasedButton b)
  {
    b.setFont(new Font("Dialog", Font.PLAIN, 11));
    b.setFocusPainted(false);

    b.setText("Information");
    b.setPreferredSize(new Dimension(100, 20));
    b.setFocusPainted(false);
  }


  private void setHeaderStyle(TextLabel l, String text, int alignment)
  {
    l.setFont(new Font("Dialog", Font.BOLD, 11));
    l.setPreferredSize(new Dimension(21, 20));
    l.setText(text);
    l.setHorizontalAlignment(alignment);
  }

  /**
   * A single space keeps the blank row the same height as a header. This spacer fills the row
   * beside "Accessories" so the price and total columns stay aligned with the editions column.
   */
  private void setBlankHeaderStyle(TextLabel l)
  {
    l.setFont(new Font("Dialog", Font.BOLD, 11));
    l.setPreferredSize(new Dimension(21, 20));
    l.setText(" ");
  }


  /**
   * The columns are separate panels whose rows are matched only by the order in which they are
   * added. A new item must be added at the same position in the editions, price, total and
   * upgrades columns.
   */
  private void initComponents() throws Exception
  {
    this.setLayout(rootLayout);

    priceListPanel.setLayout(priceListLayout);
    editionsPanel.setLayout(editionsLayout);
    rightPanel.setLayout(rightGridLayout);
    contentPanel.setLayout(contentLayout);
    footerPanel.setLayout(footerLayout);
    bodyPanel.setLayout(bodyLayout);

    disabledWarningLabel.setFont(new Font("Dialog", Font.BOLD, 11));
    disabledWarningLabel.setForeground(Color.red);
    disabledWarningLabel.setHorizontalAlignment(SwingConstants.CENTER);
    disabledWarningLabel.setText(
        "This window is currently disabled.");
    infoHintLabel.setFont(new Font("Dialog", Font.BOLD, 11));
    infoHintLabel.setForeground(Color.red);
    infoHintLabel.setHorizontalAlignment(SwingConstants.CENTER);
    infoHintLabel.setText(
        "Click \"Information\" for alternate purchasing options.");
    pricingPanel.setLayout(pricingLayout);
    headlineLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    headlineLabel.setHorizontalAlignment(SwingConstants.CENTER);
    headlineLabel.setText(
        "Select Fieldstar 3D Products below to purchase and receive instantly.");
    contentPanel.setBorder(middleBorder);
    contentPanel.setPreferredSize(new Dimension(456, 270));
    // An orange placeholder. The one-argument constructor replaces it with the context's dark
    // color.
    footerPanel.setBackground(Color.orange);
    footerPanel.setBorder(bottomBorder);
    upgradesPanel.setLayout(upgradesLayout);
    totalsPanel.setLayout(totalsLayout);

    upgradeHeader.setText(" ");
    detailsPanel.setLayout(detailsLayout);
    spacerPriceHeader.setText(" ");
    // Setting every gap to zero keeps the rows of the parallel columns at the same vertical
    // positions.
    priceListLayout.setHgap(0);
    priceListLayout.setVgap(0);
    editionsLayout.setHgap(0);
    editionsLayout.setVgap(0);
    upgradesLayout.setHgap(0);
    upgradesLayout.setVgap(0);
    totalsLayout.setHgap(0);
    totalsLayout.setVgap(0);
    pricingLayout.setHgap(0);
    pricingLayout.setVgap(0);

    editionsPanel.setPreferredSize(new Dimension(300, 214));
    // Choosing Basic makes the four plug-in accessories enabled again. It does not change whether
    // they are selected.
    basicEdition.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        PurchasePanel.this.setPluginsSelected(true);
      }
    });


    interactiveEdition.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        PurchasePanel.this.setPluginsSelected(true);
      }
    });
    // Choosing Professional first selects all four plug-ins, then disables them so they cannot be
    // unticked while this edition is chosen. This order matters: disabling first would still leave
    // them selected, but they would be locked before their state was set.
    professionalEdition.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        PurchasePanel.this.setPluginsSelectedAndSave(true);
        PurchasePanel.this.setPluginsSelected(false);
      }
    });
    quantityPanel.setLayout(quantityLayout);
    // The maximum height is large so BoxLayoutAdapter can stretch the spinner vertically but never wider
    // than 40 pixels.
    quantitySpinner.setMaximumSize(new Dimension(40, 32767));
    quantitySpinner.setPreferredSize(new Dimension(40, 18));
    continueButton.setFont(new Font("Dialog", Font.BOLD, 11));
    continueButton.setForeground(Color.red);
    continueButton.setMaximumSize(new Dimension(120, 25));
    continueButton.setMinimumSize(new Dimension(120, 25));
    continueButton.setPreferredSize(new Dimension(120, 23));
    continueButton.setText("Continue >");
    continueButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        continueAction(e);
      }
    });
    totalLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    exitButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    exitButton.setMaximumSize(new Dimension(120, 25));
    exitButton.setMinimumSize(new Dimension(120, 25));
    exitButton.setPreferredSize(new Dimension(120, 23));
    exitButton.setText("Exit");
    exitButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        exitAction(e);
      }
    });
    // Binding happens in onComponentShown, so it runs again every time the panel becomes visible,
    // not only once at construction.
    this.addComponentListener(new ComponentAdapter()
    {
      public void componentShown(ComponentEvent e)
      {
        PurchasePanel.this.onComponentShown(e);
      }
    });
    bodyLayout.setAlignment(FlowLayout.CENTER);
    headerPanel.setBackground(Color.orange);
    headerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    // The drill book check box and its labels are styled inline with the same font, size and
    // placeholder text that the helper methods apply to the other rows.
    drillBookBox.setFont(new Font("Dialog", Font.PLAIN, 11));
    drillBookBox.setFocusPainted(false);
    drillBookBox.setText("Personalized Drill Book Plug-In");
    drillBookPriceLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    drillBookPriceLabel.setPreferredSize(new Dimension(21, 20));
    drillBookPriceLabel.setHorizontalAlignment(SwingConstants.CENTER);
    drillBookPriceLabel.setText("---");
    drillBookTotalLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    drillBookTotalLabel.setPreferredSize(new Dimension(21, 20));
    drillBookTotalLabel.setHorizontalAlignment(SwingConstants.CENTER);
    drillBookTotalLabel.setText("0");
    drillBookInfoButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    drillBookInfoButton.setPreferredSize(new Dimension(100, 20));
    drillBookInfoButton.setFocusPainted(false);
    drillBookInfoButton.setText("Information");
    // The width is fixed at 120 and only the height may grow, so the upgrades column never becomes
    // wider.
    upgradesPanel.setMaximumSize(new Dimension(120, 32767));
    upgradesPanel.setMinimumSize(new Dimension(120, 231));
    upgradesPanel.setPreferredSize(new Dimension(120, 220));
    recalcNoticeLabel.setFont(new Font("Dialog", Font.BOLD, 13));
    recalcNoticeLabel.setText(
        "Click here for special pricing when updating from an earlier version. -> ");
    recalcButton.setFont(new Font("Dialog", Font.BOLD, 13));
    recalcButton.setPreferredSize(new Dimension(125, 57));
    recalcButton.setText(
        "<html><body><center> Re-calculate <br> Pricing <br> For Updates </center></body></html>");
    recalcButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        recalculatePricing(e);
      }
    });
    // The pink background is a placeholder. The panels set non-opaque here do not fill their own
    // background, so the parent's color shows through them.
    this.setBackground(Color.pink);
    this.setOpaque(false);
    bodyPanel.setOpaque(false);
    pricingPanel.setOpaque(false);
    recalcPanel.setOpaque(false);
    recalcSpacerPanel.setOpaque(false);
    viewerEdition.setText("3D Director's Viewer (1 year subscription)");
    viewerPriceLabel.setHorizontalAlignment(SwingConstants.CENTER);
    viewerPriceLabel.setText("---");
    viewerTotalLabel.setHorizontalAlignment(SwingConstants.CENTER);
    viewerTotalLabel.setText("0");
    viewerInfoButton.setText("Information");
    // contentPanel places the item column on the west, the info buttons on the east, and the price
    // and total columns in the center.
    contentPanel.add(editionsPanel, BorderLayout.WEST);
    rightPanel.add(upgradesPanel, null);
    contentPanel.add(rightPanel, BorderLayout.EAST);
    pricingPanel.add(disabledWarningLabel, null);
    pricingPanel.add(infoHintLabel, null);
    this.add(headerPanel, BorderLayout.NORTH);
    headerPanel.add(headlineLabel, null);
    contentPanel.add(detailsPanel, BorderLayout.CENTER);
    detailsPanel.add(priceListPanel, null);
    detailsPanel.add(totalsPanel, null);
    quantityPanel.add(marchPadBox, null);
    quantityPanel.add(quantitySpinner, null);
    // The spinner starts at a quantity of 1, so ticking the march pad box alone orders one unit.
    quantitySpinner.setValue(new Integer(1));
    setHeaderStyle(priceHeader, "Price (US)", SwingConstants.CENTER);
    setPriceLabelStyle(basicPriceLabel);
    setPriceLabelStyle(interactivePriceLabel);
    setPriceLabelStyle(professionalPriceLabel);
    setPriceLabelStyle(viewerPriceLabel);
    setBlankHeaderStyle(spacerPriceHeader);
    setPriceLabelStyle(floorPriceLabel);
    setPriceLabelStyle(traditionalPriceLabel);
    setPriceLabelStyle(spiralPriceLabel);
    setPriceLabelStyle(marchPadPriceLabel);
    setPriceLabelStyle(practicePriceLabel);
    priceListPanel.add(priceHeader, null);
    priceListPanel.add(basicPriceLabel, null);
    priceListPanel.add(interactivePriceLabel, null);
    priceListPanel.add(professionalPriceLabel, null);
    priceListPanel.add(viewerPriceLabel, null);
    priceListPanel.add(spacerPriceHeader, null);
    priceListPanel.add(floorPriceLabel, null);
    priceListPanel.add(traditionalPriceLabel, null);
    priceListPanel.add(spiralPriceLabel, null);
    priceListPanel.add(drillBookPriceLabel, null);
    priceListPanel.add(marchPadPriceLabel, null);
    priceListPanel.add(practicePriceLabel, null);
    // The totals column mirrors the price column row for row, plus one extra last row, totalLabel,
    // which holds the grand total.
    setHeaderStyle(totalHeader, "Total(US)", SwingConstants.CENTER);
    setZeroLabelStyle(basicTotalLabel);
    setZeroLabelStyle(interactiveTotalLabel);
    setZeroLabelStyle(professionalTotalLabel);
    setZeroLabelStyle(viewerTotalLabel);
    setBlankHeaderStyle(spacerTotalHeader);
    setZeroLabelStyle(floorTotalLabel);
    setZeroLabelStyle(traditionalTotalLabel);
    setZeroLabelStyle(spiralTotalLabel);
    setZeroLabelStyle(marchPadTotalLabel);
    setZeroLabelStyle(practiceTotalLabel);
    setZeroLabelStyle(totalLabel);
    totalsPanel.add(totalHeader, null);
    totalsPanel.add(basicTotalLabel, null);
    totalsPanel.add(interactiveTotalLabel, null);
    totalsPanel.add(professionalTotalLabel, null);
    totalsPanel.add(viewerTotalLabel, null);
    totalsPanel.add(spacerTotalHeader, null);
    totalsPanel.add(floorTotalLabel, null);
    totalsPanel.add(traditionalTotalLabel, null);
    totalsPanel.add(spiralTotalLabel, null);
    totalsPanel.add(drillBookTotalLabel, null);
    totalsPanel.add(marchPadTotalLabel, null);
    totalsPanel.add(practiceTotalLabel, null);
    totalsPanel.add(totalLabel, null);
    setHeaderStyle(editionsHeader, "3D Editions (v.7)", SwingConstants.LEFT);
    setRadioStyle(basicEdition, "3D Basic Edition");
    setRadioStyle(interactiveEdition, "3D Interactive Edition");
    setRadioStyle(professionalEdition, "3D Professional (includes Plug-Ins)");
    setRadioStyle(viewerEdition, "3D Director's Viewer (1 year subscription)");
    setHeaderStyle(accessoriesHeader, "Accessories", SwingConstants.LEFT);
    setCheckBoxStyle(floorCoversBox, "Floor Covers Plug-In");
    setCheckBoxStyle(traditionalToolsBox, "Traditional Tools Plug-In");
    setCheckBoxStyle(spiralToolBox, "Spiral Tool Plug-In");
    setCheckBoxStyle(marchPadBox, "Fieldstar March Pad     Quantity:");
    setCheckBoxStyle(practiceToolsLabel,
                     "Performer's Practice Tools Group Installs");
    editionsPanel.add(editionsHeader, null);
    editionsPanel.add(basicEdition, null);
    editionsPanel.add(interactiveEdition, null);
    editionsPanel.add(professionalEdition, null);
    editionsPanel.add(viewerEdition, null);
    editionsPanel.add(accessoriesHeader, null);
    editionsPanel.add(floorCoversBox, null);
    editionsPanel.add(traditionalToolsBox, null);
    editionsPanel.add(spiralToolBox, null);
    editionsPanel.add(drillBookBox, null);
    editionsPanel.add(quantityPanel, null);
    editionsPanel.add(practiceToolsLabel, null);
    setHeaderStyle(upgradeHeader, "", SwingConstants.LEFT);
    setButtonStyle(basicUpgradeButton);
    setButtonStyle(interactiveUpgradeButton);
    setButtonStyle(professionalUpgradeButton);
    setButtonStyle(viewerInfoButton);
    setBlankHeaderStyle(upgradeSpacer);
    setButtonStyle(floorInfoButton);
    setButtonStyle(traditionalInfoButton);
    setButtonStyle(spiralInfoButton);
    setButtonStyle(drillBookInfoButton);
    setButtonStyle(practiceInfoButton);
    setButtonStyle(marchPadInfoButton);
    upgradesPanel.add(upgradeHeader, null);
    upgradesPanel.add(basicUpgradeButton, null);
    upgradesPanel.add(interactiveUpgradeButton, null);
    upgradesPanel.add(professionalUpgradeButton, null);
    upgradesPanel.add(viewerInfoButton, null);
    upgradesPanel.add(upgradeSpacer, null);
    upgradesPanel.add(floorInfoButton, null);
    upgradesPanel.add(traditionalInfoButton, null);
    upgradesPanel.add(spiralInfoButton, null);
    upgradesPanel.add(drillBookInfoButton, null);
    upgradesPanel.add(practiceInfoButton, null);
    upgradesPanel.add(marchPadInfoButton, null);
    this.add(footerPanel, BorderLayout.SOUTH);
    this.add(bodyPanel, BorderLayout.CENTER);
    editionGroup.add(basicEdition);
    editionGroup.add(interactiveEdition);
    editionGroup.add(professionalEdition);
    editionGroup.add(viewerEdition);
    // The status text fills the center of the footer, with Exit on the left and Continue on the
    // right.
    footerPanel.add(statusLabel, BorderLayout.CENTER);
    footerPanel.add(continueButton, BorderLayout.EAST);
    footerPanel.add(exitButton, BorderLayout.WEST);
    // Top to bottom, the body shows the recalculation prompt, the item table, and then the
    // pricingPanel that stays hidden until a message is set.
    bodyPanel.add(recalcPanel, null);
    recalcPanel.add(recalcNoticeLabel, null);
    recalcPanel.add(recalcButton, null);
    recalcPanel.add(recalcSpacerPanel, null);
    bodyPanel.add(contentPanel, null);
    bodyPanel.add(pricingPanel, null);

  }

  /**
   * Changes only whether the four plug-in items can be toggled, not whether they are selected. It
   * then recomputes totals so the labels reflect the change.
   */
  private void setPluginsSelected(boolean selected)
  {
    orderState.setItemEnabled("PLGF", selected);
    orderState.setItemEnabled("PLGT", selected);
    orderState.setItemEnabled("PLGL", selected);
    orderState.setItemEnabled("PLGD", selected);
    orderState.updateTotals();
  }

  /**
   * Sets the selected state of the same four plug-in codes and recomputes the totals. The
   * Professional handler uses it to include the plug-ins in the order.
   */
  private void setPluginsSelectedAndSave(boolean selected)
  {
    orderState.setItemSelected("PLGF", selected);
    orderState.setItemSelected("PLGT", selected);
    orderState.setItemSelected("PLGL", selected);
    orderState.setItemSelected("PLGD", selected);
    orderState.updateTotals();
  }

  /**
   * Hides the whole owning dialog. The panel and the order state are kept as they are.
   */
  private void exitAction(ActionEvent e)
  {
    owner.setVisible(false);
  }

  /**
   * The message dialog is modal, so the property change fires only after the user dismisses it.
   * Its old and new values differ ("" versus "newPurchasePanel"), so registered listeners are
   * always notified.
   */
  private void continueAction(ActionEvent e)
  {
    JOptionPane.showMessageDialog(owner.getOwnerFrame(),
                                  "Online purchases of 3D will fully operate with the exception of\n"
                                  +
                                  "printing until the program is authorized online.  Authorization\n"
                                  +
                                  "process takes less than 24 hours, and can even be expedited by\n"
                                  +
                                  "phone during business hours at 800-555-0199.",
                                  "Online Purchase Security Notice",
                                  JOptionPane.INFORMATION_MESSAGE);
    firePropertyChange("Purchase", "", "newPurchasePanel");
  }

  /**
   * Binds each item code to its selector, price label, total label and info button. Prices only
   * appear after this runs and the final updateTotals call.
   */
  private void onComponentShown(ComponentEvent e)
  {
    orderState.bindEdition("3DJH", basicEdition, basicPriceLabel, basicTotalLabel,
                 basicUpgradeButton);
    orderState.bindEdition("3DJIA", interactiveEdition, interactivePriceLabel,
                 interactiveTotalLabel, interactiveUpgradeButton);
    orderState.bindEdition("3DJPRO", professionalEdition, professionalPriceLabel,
                 professionalTotalLabel, professionalUpgradeButton);
    orderState.bindEdition("3DJV", viewerEdition, viewerPriceLabel,
                 viewerTotalLabel, viewerInfoButton);
    orderState.bindAccessory("PLGF", floorCoversBox, floorPriceLabel, floorTotalLabel,
                 floorInfoButton);
    orderState.bindAccessory("PLGT", traditionalToolsBox, traditionalPriceLabel,
                 traditionalTotalLabel, traditionalInfoButton);
    orderState.bindAccessory("PLGL", spiralToolBox, spiralPriceLabel,
                 spiralTotalLabel, spiralInfoButton);
    orderState.bindAccessory("PLGD", drillBookBox, drillBookPriceLabel, drillBookTotalLabel,
                 drillBookInfoButton);
    orderState.bindAccessory("PPT:GRP", practiceToolsLabel, practicePriceLabel,
                 practiceTotalLabel, practiceInfoButton);
    orderState.bindQuantityAccessory("MPAD", marchPadBox, marchPadPriceLabel, marchPadTotalLabel,
                 quantitySpinner, marchPadInfoButton);
    orderState.bindTotal(totalLabel, continueButton);
    // Shows the controller's quantity in the check box text. For example, a quantity of 3 gives
    // "Performer's Practice Tools Group Installs (3)".
    practiceToolsLabel.setText(
        "Performer's Practice Tools Group Installs (" +
        orderState.getQuantity("PPT:GRP") + ")");
    // The group-installs item is disabled after binding, so the user can see it but cannot toggle
    // it here.
    orderState.setItemEnabled("PPT:GRP", false);
    orderState.updateTotals();
  }

  /**
   * Adds upgrade items under the edition items for an earlier installation found by
   * recalculatePricing. Version 0 returns at once without recomputing totals. Versions 2 and 3 add
   * the same upgrades whatever productCode is. Versions 4 and 5 pick upgrades by edition code and
   * call equals on productCode, so a null code there throws. Any other version adds nothing but
   * still updates the totals.
   */
  private void applyUpgrades(int productVersion, String productCode)
  {
    if (productVersion == 0)
      return;
    // For version 2 or 3, upgrades are added to both the interactive and professional items, and
    // the professional upgrade is preselected.
    if (productVersion == 2)
    {
      orderState.getItem("3DJIA").addUpgrade("3DJH.2:3DJIA",
                                   "3D Interactive UPDATE from v2");
      orderState.getItem("3DJPRO").addUpgrade("3DJH.2:3DJPRO",
                                    "3D Professional UPDATE from v2");
      orderState.setItemSelected("3DJH.2:3DJPRO", true);
    }
    if (productVersion == 3)
    {
      orderState.getItem("3DJIA").addUpgrade("3DJH.3:3DJIA",
                                   "3D Interactive UPDATE from v3");
      orderState.getItem("3DJPRO").addUpgrade("3DJH.3:3DJPRO",
                                    "3D Professional UPDATE form v3");
      orderState.setItemSelected("3DJH.3:3DJPRO", true);
    }
    // Example: version 4 with code "3DJIA" adds "3DJIA.4:3DJIA" to the interactive item and
    // "3DJIA.4:3DJPRO" to the professional item. It then marks "3DJPRO.4:3DJPRO" selected,
    // whichever code matched.
    if (productVersion == 4)
    {
      if (productCode.equals("3DJH"))
      {
        orderState.getItem("3DJH").addUpgrade("3DJH.4:3DJH",
                                     "3D Basic UPDATE from v4 (Basic)");
        orderState.getItem("3DJIA").addUpgrade("3DJH.4:3DJIA",
                                     "3D Interactive UPDATE from v4 (Basic)");
        orderState.getItem("3DJPRO").addUpgrade("3DJH.4:3DJPRO",
                                      "3D Professional UPDATE from v4 (Basic)");

      }
      if (productCode.equals("3DJIA"))
      {
        orderState.getItem("3DJIA").addUpgrade("3DJIA.4:3DJIA",
                                     "3D Interactive UPDATE from v4 (Interactive)");
        orderState.getItem("3DJPRO").addUpgrade("3DJIA.4:3DJPRO",
                                      "3D Professional UPDATE from v4 (Interactive)");
      }
      if (productCode.equals("3DJPRO"))
      {
        orderState.getItem("3DJPRO").addUpgrade("3DJPRO.4:3DJPRO",
                                      "3D Professional UPDATE from v4 (Professional)");
      }
      orderState.setItemSelected("3DJPRO.4:3DJPRO", true);
    }
    // Version 5 follows the same pattern as version 4, using ".5" codes. For example, code
    // "3DJPRO" adds "3DJPRO.5:3DJPRO" to the professional item and then selects it.
    if (productVersion == 5)
    {
      if (productCode.equals("3DJH"))
      {
        orderState.getItem("3DJH").addUpgrade("3DJH.5:3DJH",
                                     "3D Basic UPDATE from v5 (Basic)");
        orderState.getItem("3DJIA").addUpgrade("3DJH.5:3DJIA",
                                     "3D Interactive UPDATE from v5 (Basic)");
        orderState.getItem("3DJPRO").addUpgrade("3DJH.5:3DJPRO",
                                      "3D Professional UPDATE from v5 (Basic)");

      }
      if (productCode.equals("3DJIA"))
      {
        orderState.getItem("3DJIA").addUpgrade("3DJIA.5:3DJIA",
                                     "3D Interactive UPDATE from v5 (Interactive)");
        orderState.getItem("3DJPRO").addUpgrade("3DJIA.5:3DJPRO",
                                      "3D Professional UPDATE from v5 (Interactive)");
      }
      if (productCode.equals("3DJPRO"))
      {
        orderState.getItem("3DJPRO").addUpgrade("3DJPRO.5:3DJPRO",
                                      "3D Professional UPDATE from v5 (Professional)");
      }
      orderState.setItemSelected("3DJPRO.5:3DJPRO", true);
    }
    // Recomputes totals once after all upgrades are added, so the new lines and prices appear
    // together.
    orderState.updateTotals();
  }

  /**
   * Shows the install search. If it reports nothing found, the method returns with the order and
   * the recalculated flag unchanged. Otherwise the best installation's version and edition code
   * become upgrade items before the controller receives that installation.
   */
  private void recalculatePricing(ActionEvent e)
  {
    InstallLocator locator = new InstallLocator(owner.getOwnerFrame(),owner.getContext());
    if (!locator.showAndCheckFound())return ;
    ProductInfo selectedInstall = locator.getBestInstallation();
    applyUpgrades(selectedInstall.version, selectedInstall.edition);
    orderState.applyInstall(selectedInstall);
    // From now on, setMessageColor leaves the recalc button's color alone.
    recalculated = true;
  }

  /**
   * Reads the group-installs quantity again through owner rather than through the cached
   * orderState field, then recomputes totals. The single | evaluates both updater checks every
   * time, and the button is only ever enabled here, never disabled.
   */
  @Override
  public void refresh()
  {
    practiceToolsLabel.setText(
        "Performer's Practice Tools Group Installs (" +
        owner.getPurchaseState().getQuantity("PPT:GRP") + ")");
    orderState.updateTotals();
	if (owner.getContext().getUpdater().isRestricted() | !owner.getContext().getUpdater().isRegistrationComplete()) recalcButton.setEnabled(true);
  }

  /**
   * Any call reveals pricingPanel, which shows both the disabled warning and the information hint,
   * whatever the message text is.
   */
  @Override
  public void setMessage(String message)
  {
    super.setMessage(message);
    pricingPanel.setVisible(true);

  }

  /**
   * Does not pass the color to the superclass. It only tints the recalc button's text, and only
   * while that button is enabled and no recalculation has yet succeeded.
   */
  @Override
  public void setMessageColor(Color newColor)
  {
    if (recalcButton.isEnabled() && !recalculated) recalcButton.setForeground(newColor);
  }


}
