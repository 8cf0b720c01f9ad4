/*
 * Shows installation and license details on an options page and holds the auto-update reminder
 * settings. setup stores the owner frame, application state, settings and context, then calls
 * refreshView. refreshView reads the license manager and network handler and rewrites the labels,
 * checkboxes and button texts. setup must run before any handler, because every handler reaches
 * settings directly or through refreshView. The purchase/upgrade, activation and resource-reset
 * actions each call refreshView afterwards, so the page reflects the new license state;
 * saveSettings writes back only the reminder checkbox and the day count.
 */
package py3d.options;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import py3d.ApplicationState;
import py3d.activation.ActivatorDialog;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.StringResources;
import app.email.CatalogDialog;
import py3d.settings.AppConstants;
import py3d.settings.FactoryResetDialog;
import app.curve.Drill;
import app.license.HardwareInfo;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

public class InstallInfoPanel extends JPanel {

   /**
    * Parent for the dialogs opened from this panel and for the error message in refreshView; set
    * by setup.
    */
   private Frame owner;
   private Application settings;
   /**
    * Passed unchanged to FactoryResetDialog; this panel reads it nowhere else.
    */
   private Drill context;
   /**
    * Disabled, so it only displays the licensing string that refreshView writes into it.
    */
   private JTextField nameField = new JTextField();
   private TextLabel hintLabel = new TextLabel();
   private JPanel infoPanel = new JPanel();
   private TextLabel warningLabel = new TextLabel();
   private TextLabel licenseLabel = new TextLabel();
   private TextLabel installDateLabel = new TextLabel();
   private TextLabel expiryLabel = new TextLabel();
   private CheckBox startupBox = new CheckBox();
   private CheckBox notifyBox = new CheckBox();
   private CheckBox betaBox = new CheckBox();
   /**
    * Stays unticked unless refreshView finds a DDate licensing value; in that case its text gains
    * the formatted date and it is ticked.
    */
   private CheckBox expiryBox = new CheckBox();
   private TextLabel productLabel = new TextLabel();
   private CheckBox autoUpdateBox = new CheckBox();
   private TextLabel statusLabel = new TextLabel();
   private JPanel buttonsPanel = new JPanel();
   private AntialiasedButton helpButton = new AntialiasedButton();
   private JPanel leftPanel = new JPanel();
   private BoxLayoutAdapter leftLayout = new BoxLayoutAdapter();
   private StretchFlowLayout panelLayout = new StretchFlowLayout();
   private JPanel rightPanel = new JPanel();
   private BoxLayoutAdapter rightLayout = new BoxLayoutAdapter();
   private JPanel checkboxPanel = new JPanel();
   private GridLayout gridLayout = new GridLayout();
   private StretchFlowLayout infoLayout = new StretchFlowLayout();
   private StretchFlowLayout mainLayout = new StretchFlowLayout();
   private JPanel bottomPanel = new JPanel();
   private TextLabel versionLabel = new TextLabel();
   private TextLabel buildLabel = new TextLabel();
   private JPanel topPanel = new JPanel();
   private BorderLayout topLayout = new BorderLayout();
   private AntialiasedButton actionButton = new AntialiasedButton();
   private TextLabel versionInfoLabel = new TextLabel();
   private Border leftBorder = BorderFactory.createLineBorder(SystemColor.controlText,1);
   /**
    * Titled border around buttonsPanel; detailsBorder frames infoPanel and lowerBorder frames
    * lowerPanel, each over its own line border.
    */
   private TitledBorder settingsBorder = new TitledBorder(leftBorder,StringResources.getText("settings.PnlInstallInfo.0"));
   private Border noticeBorderA = BorderFactory.createLineBorder(SystemColor.controlText,1);
   private TitledBorder detailsBorder = new TitledBorder(noticeBorderA,StringResources.getText("settings.PnlInstallInfo.1"));
   private JPanel spacerPanel = new JPanel();
   private AntialiasedButton checkButton = new AntialiasedButton();
   private BorderLayout bottomLayout = new BorderLayout();
   private JPanel footerPanel = new JPanel();
   private AntialiasedButton footerButton = new AntialiasedButton();
   private BorderLayout footerLayout = new BorderLayout();
   private JPanel lowerPanel = new JPanel();
   /**
    * Reminder interval in days: starts at 7 and steps by 1 between 1 and 365. refreshView loads
    * the stored value into it and saveSettings reads it back.
    */
   private SpinnerNumberModel spinnerModel = new SpinnerNumberModel(7, 1, 365, 1);
   private CheckBox reminderBox = new CheckBox();
   private JSpinner daysSpinner = new JSpinner(spinnerModel);
   private TextLabel noticeLabel = new TextLabel();
   private Border noticeBorderB = BorderFactory.createLineBorder(SystemColor.controlText,1);
   private TitledBorder lowerBorder = new TitledBorder(noticeBorderB,StringResources.getText("settings.PnlInstallInfo.2"));
   private JPanel proxyPanel = new JPanel();
   private BorderLayout lowerLayout = new BorderLayout();
   private BoxLayoutAdapter proxyLayout = new BoxLayoutAdapter();
   private JPanel extraPanel = new JPanel();
   private AntialiasedButton configButton = new AntialiasedButton();
   /**
    * May be null; onCheck and onReset dereference it, so setup disables their buttons in that
    * case.
    */
   private ApplicationState updater;
   private TextLabel lastCheckLabel = new TextLabel();
   private JPanel linkPanel = new JPanel();
   private TextLabel linkLabel = new TextLabel();
   private BoxLayoutAdapter linkLayout = new BoxLayoutAdapter();
   /**
    * Left inset of 5 here, but initComponents replaces it with a 10-pixel left inset before
    * linkPanel uses it.
    */
   private Border emptyBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);

   //Construct the panel
   public InstallInfoPanel() {

   // Create all components
   try {
      // Construction errors are printed and swallowed, which can leave a partly built panel.
      initComponents();
   }
   catch (Exception e) {
     e.printStackTrace();
   }
 }

   //Component initialization
   private void initComponents() throws Exception {

   // Title border fonts
   lowerBorder.setTitleFont(new Font("Dialog",Font.BOLD,11));
   settingsBorder.setTitleFont(new Font("Dialog",Font.BOLD,11));
   detailsBorder.setTitleFont(new Font("Dialog",Font.BOLD,11));

   // Override border definitions
   emptyBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);

   // Main layout
   this.setLayout(mainLayout);

   // Hint label
   hintLabel.setFont(new Font("Dialog",Font.ITALIC,10));
   hintLabel.setHorizontalAlignment(SwingConstants.RIGHT);
   hintLabel.setText(StringResources.getText("settings.PnlInstallInfo.7"));

   // Name field
   nameField.setEnabled(false);
   nameField.setFont(new Font("Dialog",Font.BOLD,12));

   // Warning text
   warningLabel.setFont(new Font("Dialog",Font.BOLD,11));
   warningLabel.setForeground(Color.red);
   warningLabel.setText(StringResources.getText("settings.PnlInstallInfo.10"));

   // License status
   licenseLabel.setFont(new Font("Dialog",Font.BOLD,11));
   licenseLabel.setForeground(Color.red);
   licenseLabel.setText(StringResources.getText("settings.PnlInstallInfo.12"));

   // Info panel
   infoPanel.setBorder(detailsBorder);
   infoPanel.setOpaque(false);
   infoPanel.setLayout(infoLayout);

   // Install text
   installDateLabel.setFont(new Font("Dialog",Font.PLAIN,11));
   installDateLabel.setForeground(Color.black);
   installDateLabel.setText(StringResources.getText("settings.PnlInstallInfo.14"));

   // Expire text
   expiryLabel.setFont(new Font("Dialog",Font.PLAIN,11));
   expiryLabel.setForeground(Color.black);
   expiryLabel.setText(StringResources.getText("settings.PnlInstallInfo.16"));

   // Startup option
   startupBox.setText(StringResources.getText("settings.PnlInstallInfo.17"));
   // The five license checkboxes are all disabled; they only mirror the license flags that
   // refreshView sets.
   startupBox.setEnabled(false);
   startupBox.setFont(new Font("Dialog",Font.PLAIN,11));
   startupBox.setForeground(Color.black);
   startupBox.setOpaque(false);
   startupBox.setFocusPainted(false);

   // Notify option
   notifyBox.setText(StringResources.getText("settings.PnlInstallInfo.19"));
   notifyBox.setEnabled(false);
   notifyBox.setFont(new Font("Dialog",Font.PLAIN,11));
   notifyBox.setForeground(Color.black);
   notifyBox.setOpaque(false);
   notifyBox.setFocusPainted(false);

   // Beta option
   betaBox.setText(StringResources.getText("settings.PnlInstallInfo.21"));
   betaBox.setEnabled(false);
   betaBox.setFont(new Font("Dialog",Font.PLAIN,11));
   betaBox.setForeground(Color.black);
   betaBox.setOpaque(false);
   betaBox.setFocusPainted(false);

   // Expiry option
   expiryBox.setText(StringResources.getText("settings.PnlInstallInfo.23"));
   expiryBox.setEnabled(false);
   expiryBox.setFont(new Font("Dialog",Font.PLAIN,11));
   expiryBox.setForeground(Color.black);
   expiryBox.setOpaque(false);
   expiryBox.setFocusPainted(false);

   // Product label
   productLabel.setFont(new Font("Dialog",Font.PLAIN,11));
   productLabel.setForeground(Color.black);
   productLabel.setText(StringResources.getText("settings.PnlInstallInfo.26"));

   // Auto-update option
   autoUpdateBox.setEnabled(false);
   autoUpdateBox.setFont(new Font("Dialog",Font.PLAIN,11));
   autoUpdateBox.setForeground(Color.black);
   autoUpdateBox.setOpaque(false);
   autoUpdateBox.setFocusPainted(false);
   autoUpdateBox.setText(StringResources.getText("settings.PnlInstallInfo.28"));

   // Edition Status
   statusLabel.setText(StringResources.getText("settings.PnlInstallInfo.29"));
   statusLabel.setFont(new Font("Dialog",Font.BOLD,11));
   statusLabel.setForeground(Color.black);

   // Buttons panel
   buttonsPanel.setBorder(settingsBorder);
   buttonsPanel.setOpaque(false);
   buttonsPanel.setLayout(panelLayout);

   // Help button
   helpButton.setMaximumSize(new Dimension(12, 12));
   helpButton.setPreferredSize(new Dimension(12, 12));
   helpButton.setFocusPainted(false);
   helpButton.setText("");
   // A mouse listener is used instead of an action listener because onMouseClicked needs the click
   // count and the Alt modifier from the MouseEvent.
   helpButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        onMouseClicked(e);
      }
    });
   leftPanel.setLayout(leftLayout);
   rightPanel.setLayout(rightLayout);
   checkboxPanel.setLayout(gridLayout);

   // Grid layout
   gridLayout.setColumns(3);
   gridLayout.setRows(2);

   // Main settings layout
   mainLayout.setAlignment(FlowLayout.CENTER);
   mainLayout.setVgap(20);

   // Version label
   versionLabel.setFont(new Font("Dialog",Font.BOLD,11));
   versionLabel.setForeground(Color.red);
   // Placeholder; refreshView overwrites it with the runtime and major version strings.
   versionLabel.setText("...");

   // Build label
   buildLabel.setFont(new Font("Dialog",Font.BOLD,11));
   buildLabel.setForeground(Color.red);
   buildLabel.setText(StringResources.getText("settings.PnlInstallInfo.35"));
   bottomPanel.setLayout(bottomLayout);
   topPanel.setLayout(topLayout);

   // Action button
   actionButton.setFont(new Font("Dialog",Font.BOLD,11));
   actionButton.setForeground(Color.red);
   actionButton.setFocusPainted(false);
   actionButton.setText(StringResources.getText("settings.PnlInstallInfo.37"));
   // onUpdate chooses between the purchase and upgrade dialogs with the same test that refreshView
   // uses to set this button's text.
   actionButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onUpdate(e);
      }
    });

   // Version info
   versionInfoLabel.setFont(new Font("Dialog",Font.BOLD,11));
   versionInfoLabel.setForeground(Color.red);
   versionInfoLabel.setText(StringResources.getText("settings.PnlInstallInfo.39"));

   // Make panels transparent
   rightPanel.setOpaque(false);
   bottomPanel.setOpaque(false);
   leftPanel.setOpaque(false);
   topPanel.setOpaque(false);
   checkboxPanel.setOpaque(false);
   spacerPanel.setOpaque(false);

   // Check button
   checkButton.setFocusPainted(false);
   checkButton.setFont(new Font("Dialog",Font.BOLD,11));
   checkButton.setText(StringResources.getText("settings.PnlInstallInfo.41"));
   // onCheck dereferences updater, so setup disables this button when no ApplicationState is
   // given.
   checkButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onCheck(e);
      }
    });

   // Footer button
   footerButton.setFont(new Font("Dialog",Font.PLAIN,9));
   footerButton.setFocusPainted(false);
   footerButton.setText(StringResources.getText("settings.PnlInstallInfo.43"));
   footerButton.addActionListener(new ActionListener() {
   @Override
   public void actionPerformed(ActionEvent e) {
     onShowSettings(e);
   }
 });

   // Footer panel
   footerPanel.setLayout(footerLayout);
   footerPanel.setOpaque(false);

   // Reminder options
   reminderBox.setOpaque(false);
   reminderBox.setFont(new Font("Dialog", Font.PLAIN, 11));
   reminderBox.setFocusPainted(false);
   reminderBox.setMargin(new Insets(2, 7, 2, 2));
   reminderBox.setText(StringResources.getText("settings.PnlInstallInfo.45"));

   // Notice
   noticeLabel.setText(StringResources.getText("settings.PnlInstallInfo.46"));
   noticeLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
   lowerPanel.setBorder(lowerBorder);
   lowerPanel.setOpaque(false);
   lowerPanel.setLayout(lowerLayout);
   // Temporary background; refreshView replaces it with the dialogs' base color.
   setBackground(Color.orange);
   proxyPanel.setLayout(proxyLayout);

   // Configure button
   configButton.setFocusPainted(false);
   configButton.setFont(new Font("Dialog", Font.BOLD, 11));
   configButton.setText(StringResources.getText("settings.PnlInstallInfo.49"));
   // onReset dereferences updater, so setup disables this button when no ApplicationState is
   // given.
   configButton.addActionListener(new java.awt.event.ActionListener() {
     @Override
     public void actionPerformed(ActionEvent e) {
       onReset(e);
   }
 });
   // Extra panel
   extraPanel.setOpaque(false);

   // Proxy panel
   proxyPanel.setOpaque(false);

   // Count days
   daysSpinner.setMaximumSize(new Dimension(40, 25));
   daysSpinner.setPreferredSize(new Dimension(40, 25));

   // Last check info
   lastCheckLabel.setText(StringResources.getText("settings.PnlInstallInfo.50"));
   lastCheckLabel.setFont(new Font("Dialog", Font.PLAIN, 11));

   // Link label
   linkLabel.setText(StringResources.getText("settings.PnlInstallInfo.52"));
   linkLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
   linkPanel.setLayout(linkLayout);
   linkPanel.setBorder(emptyBorder);
   linkPanel.setOpaque(false);

   // Bind components
   // Checkbox panel
   checkboxPanel.add(startupBox, null);
   checkboxPanel.add(autoUpdateBox, null);
   checkboxPanel.add(betaBox, null);
   checkboxPanel.add(notifyBox, null);
   checkboxPanel.add(expiryBox, null);
   leftPanel.add(helpButton, null);
   leftPanel.add(productLabel, null);
   leftPanel.add(nameField, null);

   // Right panel
   rightPanel.add(warningLabel, null);
   rightPanel.add(licenseLabel, null);
   rightPanel.add(spacerPanel, null);

   // Build info panel
   infoPanel.add(topPanel, null);
   topPanel.add(statusLabel, BorderLayout.CENTER);
   topPanel.add(actionButton, BorderLayout.EAST);
   // buttonsPanel receives, in this order, the name row, the hint, the license warnings, the
   // version text and the build row, all under settingsBorder.
   buttonsPanel.add(leftPanel, null);
   buttonsPanel.add(hintLabel, null);
   buttonsPanel.add(rightPanel, null);
   buttonsPanel.add(versionInfoLabel, null);
   buttonsPanel.add(bottomPanel, null);

   // Check notice panel
   infoPanel.add(installDateLabel, null);
   infoPanel.add(expiryLabel, null);
   infoPanel.add(checkboxPanel, null);
   infoPanel.add(footerPanel, null);

   // Build main settings page
   this.add(buttonsPanel, null);
   this.add(infoPanel, null);
   this.add(lowerPanel, null);

   // Build proxy panel
   proxyPanel.add(reminderBox, null);
   proxyPanel.add(daysSpinner, null);

   //Adding last check components
   lowerPanel.add(linkPanel, BorderLayout.NORTH);
   linkPanel.add(linkLabel, null);
   linkPanel.add(lastCheckLabel, null);
   lowerPanel.add(noticeLabel, BorderLayout.CENTER);
   bottomPanel.add(buildLabel, BorderLayout.WEST);
   bottomPanel.add(checkButton, BorderLayout.EAST);
   bottomPanel.add(versionLabel, BorderLayout.CENTER);
   footerPanel.add(footerButton, BorderLayout.WEST);

   //Adding all panels together
   lowerPanel.add(extraPanel, BorderLayout.EAST);
   extraPanel.add(configButton, null);
   lowerPanel.add(proxyPanel, BorderLayout.WEST);
 }

 /**
  * Re-reads all displayed state and assumes setup has set settings. Any exception inside the
  * license block shows a message and ends the application; only the install-date parse has its own
  * handler.
  */
 private void refreshView() {

   // Timer and connection settings
   spinnerModel.setValue(new Integer(settings.getNetworkHandler().getAutoUpdateDays()));
   reminderBox.setSelected(settings.getNetworkHandler().isAutoUpdateOn());
   lastCheckLabel.setText(settings.getNetworkHandler().getLastCheckDate());

   // Init settings options
   footerButton.setEnabled(!settings.getUpdater().isRestricted());
   final LicenseManager manager = settings.getUpdater();

   // Fill in license details; any failure ends the application
   try {
     setBackground(settings.getDialogs().getBaseColor());

     // Update username
     nameField.setText(manager.getLicensingString(StringResources.getText("settings.PnlInstallInfo.54"), ""));

     // Check for deauth client
     if (manager.isDeauthorized()) {
       licenseLabel.setText(StringResources.getText("settings.PnlInstallInfo.56"));
     }
     else if (manager.isRestricted()) {
       licenseLabel.setText(StringResources.getText("settings.PnlInstallInfo.57"));
     }
     else if (manager.hasEdition(LicenseManager.FLAG_DIRECTOR_VIEWER)) {
       licenseLabel.setText(StringResources.getText("settings.PnlInstallInfo.58"));
     }
     else {
       licenseLabel.setText(manager.buildComputerId(false) + " ");
     }

     // Update version
     versionInfoLabel.setText(StringResources.getText("settings.PnlInstallInfo.60") + "7.2.4");

     // Check install date
     final String dateStr = manager.getLicensingString("InstallDate","");
     if (dateStr.length() > 0) {
       try {
         final Date dateStamp = new Date(new Long(dateStr).longValue());
         installDateLabel.setText(StringResources.getText("settings.PnlInstallInfo.63") + dateStamp.toString());
       }
       catch (Exception e) {
       }
     }

     // Check date
     final String dateString = manager.getLicensingString("DDate","");
     // Also milliseconds: Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f..., and substring(0, 10)
     // keeps only the date part. A non-numeric value here has no local handler, so it reaches the
     // outer catch.
     if (!dateString.equals("")) {
       final String ds = new Timestamp(new Long(dateString).longValue()).toString().substring(0, 10);
       expiryBox.setText(StringResources.getText("settings.PnlInstallInfo.67") + ds);
       expiryBox.setSelected(true);
       }
     final String detailsTxt = StringResources.getText("settings.PnlInstallInfo.68") + manager.getEditionName();

     // Set title text
     statusLabel.setText(detailsTxt);

     // Reset boxes
     notifyBox.setSelected(manager.isFeatureRestricted(LicenseManager.EDITION_BASIC_FLAG));
     betaBox.setSelected(manager.isFeatureRestricted(LicenseManager.EDITION_INTERACTIVE_FLAG));
     startupBox.setSelected(manager.isFeatureRestricted(LicenseManager.EDITION_NONE));
     autoUpdateBox.setSelected(manager.isFeatureRestricted(LicenseManager.EDITION_RESERVED));

     // Current version
     versionLabel.setText(HardwareInfo.getRuntimeVersion() + "." + AppConstants.getMajorVersionString() + " ");

     // Action button text
     if ((manager.isRestricted() | !manager.hasEdition(LicenseManager.MASK_ALL))) {
       actionButton.setText(StringResources.getText("settings.PnlInstallInfo.71"));
     }

     // Check button text
     if (manager.isDeauthorized()) {
       checkButton.setText(StringResources.getText("settings.PnlInstallInfo.72"));
     }
     else {
       checkButton.setText(StringResources.getText("settings.PnlInstallInfo.73"));
     }
   }
   catch (Exception e) {
     // The message dialog blocks until it is dismissed, then System.exit(0) ends the process.
     JOptionPane.showMessageDialog(owner, StringResources.getText("settings.PnlInstallInfo.74"));
     System.exit(0);
   }
 }

 /**
  * Only a double click with Alt held, and only for encryptor type two, opens the activator
  * dialog's status view; nothing is refreshed afterwards.
  */
 private void onMouseClicked(final MouseEvent e) {
   final LicenseManager manager = settings.getUpdater();
   if (e.getClickCount() == 2 && e.isAltDown()) {
     if (manager.getEncryptorType() == LicenseManager.ENCRYPTOR_TYPE_TWO) {
       final ActivatorDialog dialog = new ActivatorDialog(owner,settings);
       dialog.showStatus();
       }
     }
   }

 // Request update
 private void onUpdate(final ActionEvent e) {
   // Same condition as in refreshView: a restricted license, or one lacking MASK_ALL, opens the
   // new-purchase dialog, and any other opens the upgrade dialog. The view is refreshed once the
   // dialog call returns.
   final LicenseManager manager = settings.getUpdater();
   if ((manager.isRestricted() | !manager.hasEdition(LicenseManager.MASK_ALL)))
     CatalogDialog.showNewPurchaseDialog(owner,settings);
   else
     CatalogDialog.showUpgradeDialog(owner,settings);

   // Update info
   refreshView();
 }

 // Check button action
 private void onCheck(final ActionEvent e) {
   // Needs a non-null updater, which setup ensures by disabling this button otherwise; refreshView
   // then shows any license change.
   this.updater.showActivation();

   // Update info
   refreshView();
 }

 // Settings button
 private void onShowSettings(final ActionEvent e) {
   // Opens the dialog with the settings and context from setup; no refresh follows.
   new FactoryResetDialog(settings,context).setVisible(true);
 }

 // Reset state
 private void onReset(final ActionEvent e) {
   // Needs a non-null updater, like onCheck; the view is refreshed afterwards.
   this.updater.resetResources();

   // Update info
   refreshView();
 }

 /**
  * The fields must be assigned before refreshView, which reads settings and owner. The three
  * buttons are enabled only when pUpdater is given, but refreshView then resets the footer button
  * from the license restriction.
  */
 public void setup(final Frame pOwner, final ApplicationState pUpdater, final Application pSettings, final Drill pContext) {
   this.settings = pSettings;
   this.owner = pOwner;
   this.updater = pUpdater;
   this.context = pContext;
   checkButton.setEnabled(pUpdater != null);
   footerButton.setEnabled(pUpdater != null);
   configButton.setEnabled(pUpdater != null);

   // Init
   refreshView();
   }

 /**
  * Writes back only the reminder checkbox and day count; the license widgets are display only and
  * have nothing to save.
  */
 public void saveSettings() {

   // Timer and connection settings
   settings.getNetworkHandler().setAutoUpdateDays(spinnerModel.getNumber().intValue());
   settings.getNetworkHandler().setAutoUpdateOn(reminderBox.isSelected());
 }
}
