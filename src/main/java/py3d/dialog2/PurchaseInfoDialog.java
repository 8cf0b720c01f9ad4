/*
 * Shows purchase information: a logo, a header text and a generated list of products, with buttons
 * to purchase, skip, visit a web page or hide the dialog. The Application constructor builds the
 * layout, then sets the logo, the theme colours and the product list. showIfNeeded uses setup
 * flags and the license manager to decide whether to show the dialog. The purchase and skip
 * buttons record the choice in accepted or skipped, hide the dialog and open a follow-up dialog.
 * Callers read the choice back through isAccepted and isSkipped.
 */
package py3d.dialog2;

import app.browser.URLLauncher;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.activation.ActivatorDialog;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.StringResources;
import app.email.CatalogDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class PurchaseInfoDialog extends JDialog {

  /**
   * Parent for the URL launcher and the follow-up dialogs; null unless the Application constructor
   * ran.
   */
  private Frame       ownerFrame = null;
  /**
   * Opened by openWebPage; the Application constructor replaces this default with websiteUrl.
   */
  private String      targetUrl = "web page";
  private Application appContext = null;
  /**
   * Set only by onPurchase and never reset, so once true it stays true for this instance.
   */
  private boolean     accepted = false;
  /**
   * Set only by onSkip and never cleared.
   */
  private boolean     skipped = false;



  private final JPanel contentPanel = new JPanel();
  private final AntialiasedButton webButton = new AntialiasedButton();
  private final AntialiasedButton closeButton = new AntialiasedButton();
  private final JPanel buttonBar = new JPanel();
  private final BorderLayout contentLayout = new BorderLayout();
  private final JPanel iconPanel = new JPanel();
  private final JPanel eastButtonPanel = new JPanel();
  private final JPanel westButtonPanel = new JPanel();
  private final BorderLayout buttonBarLayout = new BorderLayout();
  private final JPanel northPanel = new JPanel();
  private final BorderLayout northLayout = new BorderLayout();
  private final PaddedTextArea headerArea = new PaddedTextArea();
  private final JPanel centerPanel = new JPanel();
  private final JPanel textPanel = new JPanel();
  private final PaddedTextArea detailsArea = new PaddedTextArea();
  private final BorderLayout centerLayout = new BorderLayout();
  private final BorderLayout textLayout = new BorderLayout();
  private final Border outerBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
  private final JPanel detailsPanel = new JPanel();
  private final BorderLayout detailsLayout = new BorderLayout();
  private final Border detailsBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private final AntialiasedButton purchaseButton = new AntialiasedButton();
  private final StretchFlowLayout flowGapLayout = new StretchFlowLayout();
  private final AntialiasedButton skipPurchaseButton = new AntialiasedButton();
  private final StretchFlowLayout alignLayout = new StretchFlowLayout();
  private final TextLabel logoLabel = new TextLabel();
  /**
   * 80-pixel left inset that moves the purchase, skip and closeButton group away from the left
   * edge of the bar.
   */
  private final Border leftBorder = BorderFactory.createEmptyBorder(0, 80, 0, 0);
  private final Border topBorder = BorderFactory.createEmptyBorder(10,10,0,10);


  /**
   * General constructor with no Application, so the logo, colours and details keep the defaults
   * from initComponents.
   */
  public PurchaseInfoDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      initComponents();
      WindowUtil.centerOnParent(frame, this);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public PurchaseInfoDialog() {
    this(null, "test", false);
  }

  /**
   * Order matters: initComponents must add logoLabel and set the orange default first, then the
   * icon and theme colours overwrite them, and populateDetails replaces the placeholder details
   * text.
   */
  public PurchaseInfoDialog(Frame ownerFrame, Application app, String websiteUrl) {
    super(ownerFrame, StringResources.getText("prompts.PurchaseInfoDialog.2"), true);
    try {
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      this.ownerFrame = ownerFrame;
      targetUrl   = websiteUrl;
      this.appContext = app;
      initComponents();
      // The image path comes from the preferences; the icon goes into the bevelled panel on the
      // north-west.
      logoLabel.setIcon(new javax.swing.ImageIcon(
          app.getPreferences().getImagePath("logo.3d.100x64.png")));
      contentPanel.setBackground(app.getDialogs().getBaseColor());
      buttonBar.setBackground(app.getDialogs().getDarkColor());
      populateDetails();
      WindowUtil.centerOnParent(ownerFrame, this);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Lays out a north row (logo panel on the west, header text in the centre), a bevelled details
   * text in the centre, and a south bar. The bar holds purchaseButton, skipPurchaseButton and
   * closeButton in its west panel and webButton in its east panel.
   */
  private void initComponents() throws Exception {
    headerArea.setBorder(null);
    detailsArea.setBorder(null);
    this.setSize(new Dimension(500, 500));
    contentPanel.setLayout(contentLayout);
    webButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    webButton.setFocusPainted(false);
    webButton.setText(StringResources.getText("prompts.PurchaseInfoDialog.5"));
    webButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // webButton only hides the dialog.
        closeDialog(e);
      }
    });
    closeButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 13));
    closeButton.setFocusPainted(false);
    closeButton.setText(StringResources.getText("prompts.PurchaseInfoDialog.7"));
    closeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // closeButton opens targetUrl through the URL launcher and leaves the dialog open.
        openWebPage(e);
      }
    });
    iconPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    iconPanel.setOpaque(false);
    buttonBar.setLayout(buttonBarLayout);
    northPanel.setLayout(northLayout);
    headerArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    headerArea.setOpaque(false);
    headerArea.setEditable(false);
    headerArea.setMargin(new Insets(5, 5, 5, 5));
    headerArea.setText(
      StringResources.getText("prompts.PurchaseInfoDialog.9")
      +StringResources.getText("prompts.PurchaseInfoDialog.10")
      +StringResources.getText("prompts.PurchaseInfoDialog.11"));
    headerArea.setLineWrap(true);
    headerArea.setWrapStyleWord(true);
    detailsArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    detailsArea.setEditable(false);
    detailsArea.setMargin(new Insets(5, 5, 5, 5));
    // Placeholder that populateDetails overwrites in the Application constructor.
    detailsArea.setText("PyTextArea1");
    detailsArea.setLineWrap(true);
    detailsArea.setWrapStyleWord(true);
    centerPanel.setLayout(centerLayout);
    textPanel.setLayout(textLayout);
    textPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    textPanel.setOpaque(false);
    centerPanel.setBorder(outerBorder);
    centerPanel.setOpaque(false);
    detailsPanel.setLayout(detailsLayout);
    detailsPanel.setBorder(detailsBorder);
    detailsPanel.setOpaque(false);
    purchaseButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 13));
    purchaseButton.setForeground(Color.red);
    purchaseButton.setText(StringResources.getText("prompts.PurchaseInfoDialog.15"));
    purchaseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onPurchase(e);
      }
    });
    // Fallback background for the general constructor; the Application constructor replaces it
    // with the base colour.
    contentPanel.setBackground(Color.orange);
    buttonBar.setBorder(BorderFactory.createLoweredBevelBorder());
    westButtonPanel.setOpaque(false);
    westButtonPanel.setLayout(alignLayout);
    eastButtonPanel.setBorder(leftBorder);
    eastButtonPanel.setOpaque(false);
    eastButtonPanel.setLayout(flowGapLayout);
    northPanel.setBorder(topBorder);
    northPanel.setOpaque(false);
    skipPurchaseButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 13));
    skipPurchaseButton.setFocusPainted(false);
    skipPurchaseButton.setText(StringResources.getText("prompts.PurchaseInfoDialog.17"));
    skipPurchaseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSkip(e);
      }
    });
    // Right alignment for webButton's panel; the other panel's layout gets a 10-pixel vertical gap
    // instead.
    alignLayout.setAlignment(FlowLayout.RIGHT);
    flowGapLayout.setVgap(10);
    this.getContentPane().add(contentPanel);
    westButtonPanel.add(webButton);
    eastButtonPanel.add(purchaseButton);
    eastButtonPanel.add(skipPurchaseButton);
    eastButtonPanel.add(closeButton);
    contentPanel.add(buttonBar, BorderLayout.SOUTH);
    contentPanel.add(northPanel, BorderLayout.NORTH);
    contentPanel.add(centerPanel, BorderLayout.CENTER);
    buttonBar.add(westButtonPanel, BorderLayout.EAST);
    buttonBar.add(eastButtonPanel, BorderLayout.WEST);
    northPanel.add(iconPanel, BorderLayout.WEST);
    iconPanel.add(logoLabel);
    textPanel.add(detailsArea, BorderLayout.CENTER);
    centerPanel.add(textPanel, BorderLayout.CENTER);
    northPanel.add(detailsPanel, BorderLayout.CENTER);
    detailsPanel.add(headerArea, BorderLayout.CENTER);
  }

  /**
   * Builds the details text in three steps: an optional block for a restricted edition, a fixed
   * heading, then one numbered line per product. Products come from the installed tool sets when
   * the license is restricted, otherwise from the default tool sets. An empty list leaves only the
   * heading.
   */
  private void populateDetails() {
    StringBuffer buf = new StringBuffer();
    // This block, which includes a fixed contact number literal, is added only when the updater
    // reports the reserved edition feature as restricted.
    if (this.appContext.getUpdater().isFeatureRestricted(LicenseManager.EDITION_RESERVED)) {
      buf.append(
        StringResources.getText("prompts.PurchaseInfoDialog.18")
       +StringResources.getText("prompts.PurchaseInfoDialog.19")
       +StringResources.getText("prompts.PurchaseInfoDialog.20")
       +StringResources.getText("prompts.PurchaseInfoDialog.21")
       +"800-555-0100"
       +StringResources.getText("prompts.PurchaseInfoDialog.22")
       +StringResources.getText("prompts.PurchaseInfoDialog.23"));
    }
    buf.append(
      StringResources.getText("prompts.PurchaseInfoDialog.24")
      +StringResources.getText("prompts.PurchaseInfoDialog.25"));
    Vector products;
    if (this.appContext.getUpdater().isRestricted())
      products = this.appContext.getNetworkHandler().getInstalledToolSets();
    else
      products = this.appContext.getNetworkHandler().getDefaultToolSets();
    for (int i = 0; i < products.size(); i++) {
      String product = (String) products.elementAt(i);
      // Numbering starts at 1: for products "Standard Pack" and "Pro", the lines begin "  1)
      // Standard Pack" and "  2) Pro", each followed by its suffix.
      buf.append("  "+(i+1)+") "+product);
      // Case-insensitive substring test, so "STANDARD" or "Nonstandard" also get the first suffix;
      // each element is cast to String.
      if (product.toLowerCase().indexOf("standard")!=-1)
        buf.append(StringResources.getText("prompts.PurchaseInfoDialog.29"));
      else
        buf.append(StringResources.getText("prompts.PurchaseInfoDialog.30"));
    }
    detailsArea.setText(buf.toString());
  }


  private void openWebPage(ActionEvent e) {
    URLLauncher launcher=new URLLauncher(ownerFrame);
    launcher.open(targetUrl);
  }

  private void closeDialog(ActionEvent e) {
    this.setVisible(false);
  }

  /**
   * Records acceptance and hides the dialog before opening the catalog's purchase dialog with the
   * same owner and Application.
   */
  private void onPurchase(ActionEvent e) {
    accepted = true;
    this.setVisible(false);
    CatalogDialog.showNewPurchaseDialog(ownerFrame, this.appContext);
  }

  /**
   * Hides the dialog, sets the SkipActivator setup flag to false, asks the updater to check the
   * agreement, then opens the activator dialog's status view.
   */
  private void onSkip(ActionEvent e) {
    skipped = true;
    this.setVisible(false);
    this.appContext.getNetworkHandler().setSetupBoolean("SkipActivator", false);
    this.appContext.getUpdater().checkAgreement();
    new ActivatorDialog(ownerFrame, this.appContext).showStatus();
  }

  /**
   * Returns without showing when the setup flag named by a resource key is true, clearing the
   * literal SkipPurchaseInfoOnce flag first.
   */
  public void showIfNeeded() {
    if (this.appContext.getNetworkHandler().getSetupBoolean(
      StringResources.getText("prompts.PurchaseInfoDialog.32"),false)) {
      this.appContext.getNetworkHandler().setSetupBoolean("SkipPurchaseInfoOnce", false);
      return;
    }

    LicenseManager lm = appContext.getUpdater();
    // The non-short-circuit | evaluates all three tests. The edition flags must equal one of the
    // two drill constants exactly, since == is used rather than a bit test. When no test holds,
    // nothing is shown.
    if ((lm.isRestricted())
      |(lm.getEditionFlags() == LicenseManager.FLAG_DRILL_DESIGNER)
      |(lm.getEditionFlags() == LicenseManager.FLAG_DRILL_PLAYER)
      )
      this.setVisible(true);
  }

  /**
   * True only after purchaseButton has been used on this instance.
   */
  public boolean isAccepted() {
    return accepted;
  }

  public boolean isSkipped() {
    return skipped;
  }

  /**
   * Changes only webButton's label; its action, hiding the dialog, stays the same.
   */
  public void setButtonText(String buttonLabel) {
    webButton.setText(buttonLabel);
  }
}
