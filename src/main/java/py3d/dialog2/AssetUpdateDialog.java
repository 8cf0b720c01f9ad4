/*
 * Shows a modal prompt that offers an asset update, with three actions: update now, download, or
 * skip. Callers build it with the frame and Application, then call showUpdate with a version
 * string and a URL. showUpdate decides whether to show the dialog, fills in the note, and waits
 * while the modal dialog is open. The URL that showUpdate stores is the one the download action
 * opens later. The Application's network handler is told whether the check was marked done,
 * cleared or postponed.
 */
package py3d.dialog2;

import app.browser.URLLauncher;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class AssetUpdateDialog extends JDialog {

  /**
   * Owner used as the parent of the message boxes and of the URL launcher; only the Application
   * constructor sets it.
   */
  private Frame parentFrame;
  /**
   * Source of the network handler, the storage and the dialog colours; the other two constructors
   * leave it null.
   */
  private Application appContext;
  /**
   * Set by showUpdate and read by onDownload, so a download only has a URL after a showUpdate call
   * that passed both early returns.
   */
  private String updateUrl;


  private final JPanel contentPanel = new JPanel();
  private final PaddedTextArea noteArea = new PaddedTextArea();
  private final AntialiasedButton updateButton = new AntialiasedButton();
  private final JPanel updateButtonPanel = new JPanel();
  private final JPanel southPanel = new JPanel();
  private final BorderLayout southLayout = new BorderLayout();
  private final JPanel centerPanel = new JPanel();
  private final BorderLayout centerLayout = new BorderLayout();
  private final Border outerMarginBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private final Border emptyBorder = BorderFactory.createEmptyBorder();
  /**
   * Empty outer border around a 5-pixel empty border, so the note text gets 5 pixels of space on
   * every side inside the bevel.
   */
  private final Border compoundBorder = BorderFactory.createCompoundBorder(emptyBorder, outerMarginBorder);
  private final JButton skipButton = new JButton();
  private final JButton downloadButton = new JButton();
  private final JPanel westPanel = new JPanel();

  /**
   * General constructor that builds the layout and sizes the dialog to 429 by 280; any failure
   * while building is printed and the partly built dialog is kept.
   */
  public AssetUpdateDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    try {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      initComponents();
      this.setSize(new Dimension(429, 280));
      WindowUtil.centerOnParent(owner, this);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  /**
   * Modal dialog with no owner and no Application, titled with a literal string instead of a
   * resource string.
   */
  public AssetUpdateDialog() {
    this(null, "RVAssetUpdateAvailable", true);
  }

  public AssetUpdateDialog(Frame parentFrame, Application appContext) {
    // The title comes from the string resources, and the dialog is always modal, so
    // setVisible(true) in showUpdate waits for the user.
    super(parentFrame, StringResources.getText("prompts.RVAssetUpdateAvailable.0"), true);
    this.appContext    = appContext;
    this.parentFrame   = parentFrame;
    
    try {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // Set before initComponents, which never changes the south panel's background, so this dark
      // colour stays.
      southPanel.setBackground(appContext.getDialogs().getDarkColor());
      initComponents();
      // Smaller than the general constructor's size, and fixed, because initComponents makes the
      // dialog non-resizable.
      setSize(new Dimension(375, 140));
      WindowUtil.centerOnParent(parentFrame, this);
      
    }

    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Builds the note area above a button row: update and skip sit in a panel on the east of the
   * south row, and download sits in a panel on its west.
   */
  void initComponents() throws Exception {
    noteArea.setBorder(compoundBorder);
    noteArea.setBackground(UIManager.getColor("Label.background"));
    noteArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    noteArea.setDisabledTextColor(Color.lightGray);
    noteArea.setEditable(false);
    noteArea.setMargin(new Insets(5, 5, 5, 5));
    // Placeholder text; showUpdate replaces it before the dialog is shown.
    noteArea.setText("note here");
    noteArea.setLineWrap(true);
    noteArea.setWrapStyleWord(true);
    updateButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    updateButton.setPreferredSize(new Dimension(100, 24));
    updateButton.setFocusPainted(false);
    updateButton.setText(StringResources.getText("prompts.RVAssetUpdateAvailable.1"));
    updateButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onUpdateNow();
      }
    });
    setResizable(false);
    southPanel.setLayout(southLayout);
    southPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
    centerPanel.setLayout(centerLayout);
    centerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    contentPanel.setLayout(new BorderLayout());
    contentPanel.add(centerPanel);
    contentPanel.add(southPanel, BorderLayout.SOUTH);
    updateButtonPanel.add(updateButton);
    updateButtonPanel.setOpaque(false);
    southPanel.add(updateButtonPanel, BorderLayout.EAST);
    updateButtonPanel.add(skipButton);
    skipButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Skip only hides the dialog and tells the network handler nothing itself; the postpone
        // call in showUpdate still runs afterwards.
        AssetUpdateDialog.this.setVisible(false);
      }
    });
    skipButton.setPreferredSize(new Dimension(100, 24));
    skipButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    skipButton.setFocusPainted(false);
    skipButton.setText("Skip");
    southPanel.add(westPanel, BorderLayout.WEST);
    westPanel.setLayout(new FlowLayout());
    westPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
    westPanel.setOpaque(false);
    westPanel.add(downloadButton);
    downloadButton.setPreferredSize(new Dimension(130, 24));
    downloadButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onDownload();
      }
    });
    downloadButton.setFocusPainted(false);
    downloadButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    downloadButton.setText(StringResources.getText("prompts.RVAssetUpdateAvailable.2"));
    centerPanel.add(noteArea, BorderLayout.CENTER);
    this.getContentPane().add(contentPanel, BorderLayout.CENTER);
  }


  /**
   * Confirms with a message box, clears the version check through the network handler, then hides
   * the dialog.
   */
  private void onUpdateNow() {
    JOptionPane.showMessageDialog(parentFrame, StringResources.getText("prompts.RVAssetUpdateAvailable.3"));
    this.appContext.getNetworkHandler().clearVersionCheck();
    this.setVisible(false);
  }


  /**
   * Shows a message box, opens updateUrl as resolved by the Application's storage, then hides the
   * dialog.
   */
  private void onDownload() {
    JOptionPane.showMessageDialog(parentFrame, StringResources.getText("prompts.RVAssetUpdateAvailable.4"));
    URLLauncher launcher=new URLLauncher(parentFrame);
    launcher.open(this.appContext.getStorage().resolveUrl(this.updateUrl));
    this.setVisible(false);
  }


  /**
   * Returns false without showing anything, after marking the version as checked, when newDate is
   * null or not greater than the threshold; otherwise it fills the note, shows the dialog and
   * returns true.
   */
  public boolean showUpdate(String newDate, String url) {
    if (newDate == null) {
      this.appContext.getNetworkHandler().markVersionChecked();
      return false;
    }

    // Plain string comparison, character by character: "07.10.01" is greater because '1' beats '0'
    // at index 3, while "07.02.04" itself and "06.12.31" both return false.
    if (newDate.compareTo("07.02.04") <= 0) {
      this.appContext.getNetworkHandler().markVersionChecked();
      return false;
    }


    this.updateUrl = url;
    // The note joins two resource strings with spaces, then newDate, then a closing resource
    // string with no space before it.
    noteArea.setText(StringResources.getText("prompts.RVAssetUpdateAvailable.5")
        + " "
        + StringResources.getText("prompts.RVAssetUpdateAvailable.6")
        + " "
        + newDate
        + StringResources.getText("prompts.RVAssetUpdateAvailable.7")
        );
    this.setVisible(true);
    // With the modal constructor, this runs only after the user has acted on or closed the dialog.
    this.appContext.getNetworkHandler().postponeUpdateCheck();
    return true;
  }
}
