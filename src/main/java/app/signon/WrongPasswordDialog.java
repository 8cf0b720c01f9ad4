/*
 * Builds the modal notice shown after a failed sign-on. The three-argument constructor lays out
 * the widgets and then fills the contact lines from the given user. The caller then picks the
 * wording with showFirstFailure or showRepeatFailure, may relabel the button with updateOkButton,
 * and finally calls setVisible(true). Because the dialog is modal, that call blocks until onOk
 * hides it. SignOnDialog follows this order on every failed attempt.
 */
package app.signon;

import layout.StretchFlowLayout;

import app.license.WindowUtil;
import app.ui.widgets.TextLabel;
import app.browser.config.StringResources;
import app.browser.config.User;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.Border;

/*
 * сообщение "неправильный пароль"
 * 
 */
public class WrongPasswordDialog extends JDialog {
 private static final long serialVersionUID = 1L;
 private JPanel contentPanel = new JPanel();
 private TextLabel headingLabel = new TextLabel();
 private TextLabel infoLabel1 = new TextLabel();
 private TextLabel infoLabel2 = new TextLabel();
 private TextLabel infoLabel3 = new TextLabel();
 private TextLabel infoLabel4 = new TextLabel();
 private JButton okButton = new JButton();
 private TextLabel warningLabel = new TextLabel();
 private JTextPane solutionsPane = new JTextPane();
 private JPanel textPanel = new JPanel();
 private StretchFlowLayout textLayout = new StretchFlowLayout();
 private JPanel infoPanel = new JPanel();
 private StretchFlowLayout infoLayout = new StretchFlowLayout();
 private JPanel buttonPanel = new JPanel();
 private JPanel centerPanel = new JPanel();
 private BorderLayout contentLayout = new BorderLayout();
 private BorderLayout buttonLayout = new BorderLayout();
 private StretchFlowLayout centerLayout = new StretchFlowLayout();
 /**
  * An empty 3-pixel margin on every side of the content panel.
  */
 private Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
 
 public WrongPasswordDialog(Frame frame, String title, boolean modal) {
  super(frame, title, modal);
  try {
   initComponents();
   WindowUtil.centerOnParent(frame, this);
   // okButton fills both the default and the cancel slot, so either role ends in the same hide
   // action.
   WindowUtil.setDefaultButtons(this.getRootPane(), okButton, okButton);
  }
  catch(Exception e) {
   // Layout errors are only printed, so construction still succeeds with a possibly incomplete
   // dialog.
   e.printStackTrace();
  }
 }

 /**
  * Has no owner frame, an empty title, and is not modal.
  */
 public WrongPasswordDialog() {
  this(null, "", false);
 }
 
 /*
  * Create with real data
  */
 public WrongPasswordDialog(Frame frame, User attempt, User given) {
  // The chained constructor runs initComponents first, so these texts replace the placeholders set
  // there. attempt must not be null, because its getters are called directly.
  this(frame, StringResources.getString("WrongPasswordDialog.1"),true);
  infoLabel2.setText(StringResources.getString("WrongPasswordDialog.2") +
    attempt.getName());
  infoLabel3.setText(StringResources.getString("WrongPasswordDialog.3") +
    attempt.getEmail());
  infoLabel4.setText(StringResources.getString("WrongPasswordDialog.4") +
    attempt.getPhone());
 }

 private void initComponents() throws Exception {
  this.setResizable(false);
  this.setSize(new Dimension(346, 264));
  contentPanel.setLayout(contentLayout);
  headingLabel.setText(StringResources.getString("WrongPasswordDialog.5"));
  infoLabel1.setText(StringResources.getString("WrongPasswordDialog.6"));
  // Placeholders that stay only when the dialog is built without a user.
  infoLabel2.setText(StringResources.getString("WrongPasswordDialog.7")); 
  infoLabel3.setText(StringResources.getString("WrongPasswordDialog.8")); 
  infoLabel4.setText(StringResources.getString("WrongPasswordDialog.9")); 
  okButton.setFocusPainted(false);
  okButton.setText(StringResources.getString("WrongPasswordDialog.10"));
  okButton.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    onOk(e);
   }
  });
  warningLabel.setForeground(Color.red);
  warningLabel.setText(StringResources.getString("WrongPasswordDialog.11"));
  solutionsPane.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
  solutionsPane.setOpaque(false);
  solutionsPane.setEditable(false);
  // Placeholder text until showFirstFailure or showRepeatFailure replaces it.
  solutionsPane.setText("solutions here..." );
  textPanel.setLayout(textLayout);
  infoPanel.setLayout(infoLayout);
  buttonPanel.setLayout(buttonLayout);
  centerPanel.setLayout(centerLayout);
  // Fixes the width of the left text column so the contact column sits beside it.
  textPanel.setPreferredSize(new Dimension(147, 140));
  contentPanel.setBorder(panelBorder);
  getContentPane().add(contentPanel);
  textPanel.add(headingLabel, null);
  textPanel.add(warningLabel, null);
  textPanel.add(solutionsPane, null);
  infoPanel.add(infoLabel1, null);
  infoPanel.add(infoLabel2, null);
  infoPanel.add(infoLabel3, null);
  infoPanel.add(infoLabel4, null);
  centerPanel.add(textPanel, null);
  centerPanel.add(infoPanel, null);
  contentPanel.add(centerPanel, BorderLayout.CENTER);
  contentPanel.add(buttonPanel, BorderLayout.SOUTH);
  // EAST in a BorderLayout pins the button to the right edge.
  buttonPanel.add(okButton, BorderLayout.EAST);
 }

 private void onOk(ActionEvent e) {
  // Hiding returns control to the caller's blocked setVisible(true).
  setVisible(false);
 }
 
 /**
  * Must be called before setVisible(true), since the modal show blocks until the dialog closes.
  */
 public void showFirstFailure() {
  warningLabel.setText(StringResources.getString("WrongPasswordDialog.14"));
  solutionsPane.setText(StringResources.getString("WrongPasswordDialog.15")
    + StringResources.getString("WrongPasswordDialog.16")
    + StringResources.getString("WrongPasswordDialog.17"));
 }

 public void showRepeatFailure() {
  warningLabel.setText(StringResources.getString("WrongPasswordDialog.18"));
  solutionsPane.setText(StringResources.getString("WrongPasswordDialog.19")
    + StringResources.getString("WrongPasswordDialog.20")
    + StringResources.getString("WrongPasswordDialog.21"));
 }

 /**
  * SignOnDialog calls this only while fewer than three attempts have failed. At the third failure
  * the default label stays and the sign-on dialog closes.
  */
 public void updateOkButton() {
  okButton.setText(StringResources.getString("WrongPasswordDialog.22"));
 }
}
