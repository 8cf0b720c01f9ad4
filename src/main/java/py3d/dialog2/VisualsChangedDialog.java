/*
 * Asks the user whether to apply changed 3D visuals, offering apply, cancel and a never-ask
 * option. Callers call showMessage, which fills in the text from the restriction state and the
 * edition, then shows the dialog. With the modal constructors, showMessage waits until a button or
 * the window close ends the dialog; isApproved then reads the stored choice. The never-ask path
 * also writes a prompt setting through the Application's network handler and saves the settings.
 */
package py3d.dialog2;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class VisualsChangedDialog extends JDialog {

  /**
   * Values stored in choice: APPLY is 0 and CANCEL is 1.
   */
  public static int APPLY = 0;
  public static int CANCEL = 1;

  private Application appContext;

  /**
   * Starts as CANCEL and changes only in the three button handlers; closing the window keeps
   * whatever value it last had, which means cancel on a fresh dialog.
   */
  public int choice = CANCEL;


  private final JPanel contentPanel = new JPanel();
  private final TextLabel titleLabel = new TextLabel();
  private final PaddedTextArea messageArea = new PaddedTextArea();
  private final AntialiasedButton applyButton = new AntialiasedButton();
  private final JPanel buttonPanel = new JPanel();
  private final StretchFlowLayout contentLayout = new StretchFlowLayout();
  private final JPanel buttonsPanel = new JPanel();
  private final BorderLayout buttonsLayout = new BorderLayout();
  private final JPanel messagePanel = new JPanel();
  private final BorderLayout messageLayout = new BorderLayout();
  private final Border outerBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private final Border emptyBorder = BorderFactory.createEmptyBorder();
  private final Border compoundBorder = BorderFactory.createCompoundBorder(emptyBorder, outerBorder);
  private final JButton cancelButton = new JButton();
  private final JButton neverAskButton = new JButton();
  private final JPanel neverAskPanel = new JPanel();

  /**
   * appContext is assigned last inside the try, after layout and centring; only onNeverAsk and
   * isRemembered read it.
   */
  public VisualsChangedDialog(Frame owner, String title, boolean modal,
      Application appContext) {
    super(owner, title, modal);
    try {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      initComponents();
      setSize(new Dimension(350, 171));
      WindowUtil.centerOnParent(owner, this);
      this.appContext = appContext;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * No owner and no Application, so onNeverAsk and isRemembered need a different constructor.
   */
  public VisualsChangedDialog() {
    this(null, "3D Visuals Changed", true, null);
  }

  public VisualsChangedDialog(Frame parentFrame, Application appContext) {
    this(parentFrame, StringResources.getText("prompts.OkayToApplyVisuals.1"),
        true, appContext);
  }


  /**
   * Stacks the title label, the bevelled message panel and a button row, centred by
   * StretchFlowLayout. Apply and cancel go in a panel on the east of the row; never-ask goes in a
   * panel on its west.
   */
  void initComponents() throws Exception {
    messageArea.setBorder(compoundBorder);
    contentPanel.setLayout(contentLayout);
    titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    titleLabel.setText(StringResources.getText("prompts.OkayToApplyVisuals.3"));
    messageArea.setBackground(UIManager.getColor("Label.background"));
    messageArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    messageArea.setDisabledTextColor(Color.lightGray);
    messageArea.setEditable(false);
    messageArea.setMargin(new Insets(5, 5, 5, 5));
    // Placeholder that showMessage replaces before each showing.
    messageArea.setText("note here");
    messageArea.setLineWrap(true);
    messageArea.setWrapStyleWord(true);
    applyButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    applyButton.setPreferredSize(new Dimension(90, 24));
    applyButton.setFocusPainted(false);
    applyButton.setText(StringResources.getText("prompts.OkayToApplyVisuals.8"));
    applyButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onApply(e);
      }
    });
    // The dialog is not resizable, so the 350 by 171 size set by the constructor stays.
    setResizable(false);
    buttonsPanel.setLayout(buttonsLayout);
    messagePanel.setLayout(messageLayout);
    messagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
    contentLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    contentPanel.add(titleLabel);
    contentPanel.add(messagePanel);
    contentPanel.add(buttonsPanel);
    buttonPanel.add(applyButton);
    buttonsPanel.add(buttonPanel, BorderLayout.EAST);
    buttonPanel.add(cancelButton);
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel(e);
      }
    });
    cancelButton.setPreferredSize(new Dimension(90, 24));
    cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    cancelButton.setFocusPainted(false);
    cancelButton.setText(StringResources.getText("prompts.OkayToApplyVisuals.10"));
    buttonsPanel.add(neverAskPanel, BorderLayout.WEST);
    neverAskPanel.add(neverAskButton);
    neverAskButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onNeverAsk(e);
      }
    });
    neverAskButton.setPreferredSize(new Dimension(110, 24));
    neverAskButton.setFocusPainted(false);
    neverAskButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    neverAskButton.setText(StringResources.getText("prompts.OkayToApplyVisuals.12"));
    messagePanel.add(messageArea, BorderLayout.CENTER);
    this.getContentPane().add(contentPanel, BorderLayout.CENTER);
  }


  private void onCancel(ActionEvent e) {
    this.choice = CANCEL;
    this.setVisible(false);
  }


  private void onApply(ActionEvent e) {
    this.choice = APPLY;
    this.setVisible(false);
  }

  /**
   * Turns off the ApplyVisuals prompt and saves the settings before recording APPLY, so never-ask
   * also counts as approval.
   */
  private void onNeverAsk(ActionEvent e) {
    this.appContext.getNetworkHandler().setShowPrompt("ApplyVisuals", false);
    this.appContext.getNetworkHandler().saveSettings();
    this.choice = APPLY;
    this.setVisible(false);
  }

  /**
   * True only when choice equals APPLY, which both apply and never-ask set.
   */
  public boolean isApproved() {
    if (choice==APPLY)
      return true;
    else
      return false;
  }

  /**
   * Reads a flag named ApplyVisuals from the network handler rather than the choice field, so an
   * Application is required.
   */
  public boolean isRemembered() {
    return this.appContext.getNetworkHandler().hasFlag("ApplyVisuals");
  }

  /**
   * Chooses one of two pairs of resource texts by isRestricted and puts edition between them. For
   * example, edition "Pro" with isRestricted false gives text 17, then "Pro", then text 18.
   */
  public void showMessage(boolean isRestricted, String edition) {
    if (isRestricted)
      this.messageArea.setText(StringResources.getText("prompts.OkayToApplyVisuals.15")
          +edition
          +StringResources.getText("prompts.OkayToApplyVisuals.16")
          );
    else
      this.messageArea.setText(StringResources.getText("prompts.OkayToApplyVisuals.17")
          +edition
          +StringResources.getText("prompts.OkayToApplyVisuals.18")
          );
    // Shown only after the text is set; on a modal dialog, this call returns once a button hides
    // the dialog or the window is closed.
    this.setVisible(true);
  }
}
