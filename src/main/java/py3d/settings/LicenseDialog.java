/*
 * Shows a license text, read from a file in the working directory, in a Swing dialog. It has two
 * modes: review, with a single close button, and confirmation, with accept and decline buttons.
 * The constructors build and size the widget tree. showForReview and confirm then choose which
 * buttons show, load the text and display the dialog. confirm reads the accepted flag after the
 * dialog is hidden, and onAccept sets that flag just before hiding. So confirm only waits for an
 * answer when the dialog was built modal, as the FrameStyle constructor does.
 */
package py3d.settings;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import py3d.app.FrameStyle;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.FileReader;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class LicenseDialog extends JDialog {
  /**
   * Set only by onAccept, and confirm returns it once the dialog is hidden. Hiding by decline,
   * close or Escape leaves it unchanged.
   */
  boolean accepted = false;
  /**
   * Parent for the error message in loadLicenseText. It stays null unless the FrameStyle
   * constructor runs.
   */
  private Frame owner;

  /**
   * Constructor for the LicenseDialog object
   */
  public LicenseDialog(Frame parent, String title, boolean modal) {
    super(parent, title, modal);

    // Any exception while building the widgets is printed and swallowed, so the constructor can
    // still return a partly built dialog.
    try {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

      initComponents();

      pack();
      // Runs after pack, so the fixed 750 by 550 size replaces the packed size.
      setSize(750, 550);
      WindowUtil.centerOnParent(parent, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Constructor for the LicenseDialog object
   */
  public LicenseDialog() {
    // Non-modal with no parent, so confirm on such a dialog returns right after showing it,
    // without waiting for a choice.
    this(null, "", false);
  }

  /**
   * Constructor for the LicenseDialog object
   */
  public LicenseDialog(FrameStyle s) {
    // Modal, so setVisible(true) in confirm and showForReview blocks until the dialog is hidden.
    this(s.getFrame(), StringResources.getText("settings.License.1"), true);

    owner = s.getFrame();
    setBackground(s.getBaseColor());
    getContentPane().setBackground(s.getBaseColor());

    // Starts in review mode. showForReview and confirm set the button visibility again on every
    // call.
    declineButton.setVisible(false);
    acceptButton.setVisible(false);
    closeButton.setVisible(true);
    buttonPanel.setBackground(s.getDarkColor());

    KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);

    Action escAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        LicenseDialog.this.setVisible(false);
      }
    };

    // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus. It hides the dialog as
    // decline does, without touching accepted.
    rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, "ESCAPE");
    rootPane.getActionMap().put("ESCAPE", escAction);
  }

  /**
   * Builds the layout. The scrolling license area sits in textPanel, inside mainPanel at the
   * center. buttonPanel at the bottom holds accept and decline on the right and close on the left.
   */
  private void initComponents() throws Exception {
    licenseArea.setBorder(null);
    getContentPane().setLayout(dialogLayout);
    textPanel.setLayout(textLayout);
    acceptButton.setFocusPainted(false);
    acceptButton.setText(StringResources.getText("settings.License.4"));
    acceptButton.addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onAccept(e);
        }
      });
    declineButton.setFocusPainted(false);
    declineButton.setText(StringResources.getText("settings.License.5"));
    declineButton.addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onDecline(e);
        }
      });
    licenseArea.setFont(new java.awt.Font("Serif", java.awt.Font.PLAIN, 12));
    licenseArea.setOpaque(false);
    licenseArea.setEditable(false);
    licenseArea.setMargin(new Insets(20, 20, 20, 20));
    licenseArea.setText("PyTextArea1");
    licenseArea.setLineWrap(true);
    licenseArea.setWrapStyleWord(true);
    closeButton.setFocusPainted(false);
    closeButton.setText(StringResources.getText("common.Exit"));
    closeButton.addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onClose(e);
        }
      });

    buttonPanel.setLayout(buttonLayout);
    textPanel.setBorder(textBorder);
    textPanel.setOpaque(false);
    buttonPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    closePanel.setOpaque(false);
    choicePanel.setOpaque(false);
    scrollPane.setBorder(null);
    mainPanel.setLayout(mainLayout);
    mainPanel.setBorder(mainBorder);
    mainPanel.setOpaque(false);
    getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
    choicePanel.add(acceptButton);
    choicePanel.add(declineButton);
    closePanel.add(closeButton);
    textPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
    // The text area is the viewport's view, so it scrolls while word wrapping keeps lines within
    // the visible width.
    scrollPane.getViewport().add(licenseArea, null);
    buttonPanel.add(choicePanel, java.awt.BorderLayout.EAST);
    buttonPanel.add(closePanel, java.awt.BorderLayout.WEST);
    mainPanel.add(textPanel, java.awt.BorderLayout.CENTER);
    getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
  }

  void onAccept(ActionEvent e) {
    // Set before hiding, because hiding a modal dialog lets confirm resume and read this flag.
    accepted = true;
    setVisible(false);
  }

  void onDecline(ActionEvent e) {
    setVisible(false);
  }

  /**
   * Loads the license text into the text area.
   *
   * @return false if the text could not be read
   */
  private boolean loadLicenseText() {
    try {
      // read replaces the area's text with the file's contents. The relative name resolves against
      // the process working directory.
      licenseArea.read(new FileReader("User License.txt"), "");
    } catch (Exception e) {
      // Any read failure shows this error and returns false, so the caller skips showing the
      // dialog.
      JOptionPane.showMessageDialog(
        owner,
        StringResources.getText("settings.License.11"),
        StringResources.getText("settings.License.12"),
        JOptionPane.ERROR_MESSAGE);

      return false;
    }

    return true;
  }

  /**
   * Shows the license with only a close button.
   */
  public void showForReview() {
    declineButton.setVisible(false);
    acceptButton.setVisible(false);
    closeButton.setVisible(true);

    if (loadLicenseText()) {
      super.setVisible(true);
    }
  }

  /**
   * Shows the license with accept and decline buttons.
   *
   * @return true if the license was accepted
   */
  public boolean confirm() {
    declineButton.setVisible(true);
    acceptButton.setVisible(true);
    closeButton.setVisible(false);

    // Without the text the dialog is never shown and the result is false, the same as a decline.
    if (!loadLicenseText()) {
      return false;
    }

    // For a modal dialog this blocks until accept, decline, close or Escape hides it.
    super.setVisible(true);

    return accepted;
  }

  void onClose(ActionEvent e) {
    setVisible(false);
  }

  private JPanel buttonPanel = new JPanel();

  private JPanel textPanel = new JPanel();

  private BorderLayout textLayout = new BorderLayout();

  private AntialiasedButton acceptButton = new AntialiasedButton();

  private AntialiasedButton declineButton = new AntialiasedButton();

  private PaddedTextArea licenseArea = new PaddedTextArea();

  private JScrollPane scrollPane = new JScrollPane();

  private AntialiasedButton closeButton = new AntialiasedButton();

  private JPanel closePanel = new JPanel();

  private JPanel choicePanel = new JPanel();

  private BorderLayout buttonLayout = new BorderLayout();

  private BorderLayout dialogLayout = new BorderLayout();

  private JPanel mainPanel = new JPanel();

  private BorderLayout mainLayout = new BorderLayout();

  private Border mainBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

  /**
   * Lowered bevel with white highlights and gray shadows, padded 5 pixels inside.
   */
  private Border textBorder = BorderFactory.createCompoundBorder(
    BorderFactory.createBevelBorder(
      BevelBorder.LOWERED,
      Color.white,
      Color.white,
      new Color(117, 117, 117),
      new Color(168, 168, 168)),
    BorderFactory.createEmptyBorder(5, 5, 5, 5));
}
