/*
 * Shows a message about large print jobs, taken from the string resources, with a single Exit
 * button at the bottom right that hides the dialog. Every constructor goes through the
 * three-argument one and differs only in owner, title and modality.
 */
package py3d.dialog2;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class LargePrintJobsDialog extends JDialog {

  private final JPanel contentPanel = new JPanel();
  private final BorderLayout contentLayout = new BorderLayout();
  private final PaddedTextArea messageArea = new PaddedTextArea();
  private final JPanel bottomPanel = new JPanel();
  private final AntialiasedButton exitButton = new AntialiasedButton();
  private final BorderLayout bottomLayout = new BorderLayout();
  private final Border contentBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);


  public LargePrintJobsDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    try {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      initComponents();
      // pack() lays out the children first, then setSize replaces the packed size with a fixed 440
      // by 340.
      pack();
      this.setSize(new Dimension(440, 340));
      WindowUtil.centerOnParent(owner, this);
      // Registers the Exit button with the root pane through the window helper, passing the same
      // button for both arguments.
      WindowUtil.setDefaultButton(this.getRootPane(), exitButton, exitButton);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public LargePrintJobsDialog() {
    // Uses a new Frame that is never shown as the owner, and is not modal, so showing this dialog
    // does not block the caller.
    this(new Frame(), "LargePrintJobs", false);
  }

  public LargePrintJobsDialog(Frame parentFrame) {
    // Modal variant with a resource title, so setVisible(true) returns only after Exit or a close.
    this(parentFrame, StringResources.getText("LargePrintJobs.2"), true);

  }



  private void initComponents() throws Exception {
    // With no border and no opacity, the text reads like a label drawn on the panel background.
    messageArea.setBorder(null);
    contentPanel.setLayout(contentLayout);
    messageArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    messageArea.setOpaque(false);
    messageArea.setEditable(false);
    messageArea.setMargin(new Insets(0, 0, 0, 0));
    messageArea.setText(StringResources.getText("prompts.LargePrintJobs.0"));
    messageArea.setLineWrap(true);
    messageArea.setWrapStyleWord(true);
    exitButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    exitButton.setText(StringResources.getText("common.Exit"));
    exitButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onExit(e);
      }
    });
    bottomPanel.setLayout(bottomLayout);
    contentPanel.setBorder(contentBorder);
    this.getContentPane().add(contentPanel);
    contentPanel.add(messageArea, BorderLayout.CENTER);
    contentPanel.add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(exitButton, BorderLayout.EAST);
  }

  /**
   * Only hides the dialog, so the same instance can be shown again.
   */
  public void onExit(ActionEvent e) {
    this.setVisible(false);
  }

}
