/*
 * Edits the FTP proxy host and port, plus an optional user and password, kept by the application's
 * network handler. bindSettings must run first: it stores the handler that loadValues reads and
 * saveValues writes. Typing in any field or unchecking the proxy box sets the dirty flag.
 * saveValues writes the four values back and persists them only while that flag is set, so an
 * untouched panel writes nothing. The checkbox also shows or hides the credential fields through
 * toggleCredentials.
 */
package py3d.options;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;

public class FtpProxyPanel extends JPanel {
   // set when any of the fields has been edited since the last load
   private boolean dirty = false;
   /**
    * Null until bindSettings runs; loadValues and saveValues use it without checking.
    */
   private Preferences settingsStore;
   private final TitledBorder titledBorder = new TitledBorder(BorderFactory.createLineBorder(Color.black, 1), StringResources.getText("settings.FTPProxyPanel.0"));
   private final StretchFlowLayout outerLayout = new StretchFlowLayout();
   private final JPanel hostRow = new JPanel();
   private final JLabel hostLabel = new JLabel();
   private final BoxLayoutAdapter hostRowLayout = new BoxLayoutAdapter();
   private final JPanel proxyFieldsPanel = new JPanel();
   private final StretchFlowLayout proxyLayout = new StretchFlowLayout();
   private final JTextField hostField = new JTextField();
   private final JPanel portRow = new JPanel();
   private final JLabel portLabel = new JLabel();
   private final JTextField portField = new JTextField();
   private final JPanel userRow = new JPanel();
   private final JPanel passwordRow = new JPanel();
   private final JLabel userLabel = new JLabel();
   private final JTextField userField = new JTextField();
   private final JLabel passwordLabel = new JLabel();
   private final JPasswordField passwordField = new JPasswordField();
   private final JCheckBox useProxyCheckBox = new JCheckBox();

   public FtpProxyPanel() {
      try {
         this.buildUi();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Lays out one titled box holding the host row, the port row, the checkbox, then the user and
    * password rows; each label is 100 by 24 and right aligned so all fields start at the same x.
    */
   private void buildUi() throws Exception {
      this.titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
      this.setLayout(this.outerLayout);
      this.setOpaque(false);
      this.hostLabel.setFont(new Font("Dialog", Font.BOLD, 11));
      this.hostLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      this.hostLabel.setPreferredSize(new Dimension(100, 24));
      this.hostLabel.setText(StringResources.getText("settings.FTPProxyPanel.3"));
      this.hostRow.setLayout(this.hostRowLayout);
      this.hostRow.setOpaque(false);
      this.outerLayout.setVgap(10);
      this.proxyFieldsPanel.setLayout(this.proxyLayout);
      this.proxyFieldsPanel.setOpaque(false);
      this.proxyFieldsPanel.setBorder(this.titledBorder);
      this.proxyFieldsPanel.add(this.hostRow);
      this.hostRow.add(this.hostLabel);
      this.hostRow.add(this.hostField);
      // Only typed keys mark the panel dirty; setText in loadValues fires no key events, so
      // loading alone leaves the flag as loadValues sets it.
      this.hostField.addKeyListener(new KeyAdapter() {
         public void keyTyped(KeyEvent e) {
            FtpProxyPanel.this.dirty = true;
         }
      });
      this.hostField.setFont(new Font("Dialog", Font.BOLD, 13));
      this.add(this.proxyFieldsPanel);
      this.proxyFieldsPanel.add(this.portRow);
      this.portRow.setOpaque(false);
      this.portRow.setLayout(new BoxLayout(this.portRow, BoxLayout.X_AXIS));
      this.portRow.add(this.portLabel);
      this.portLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      this.portLabel.setHorizontalTextPosition(SwingConstants.LEADING);
      this.portLabel.setPreferredSize(new Dimension(100, 24));
      this.portLabel.setFont(new Font("Dialog", Font.BOLD, 11));
      this.portLabel.setText(StringResources.getText("settings.FTPProxyPanel.6"));
      this.portRow.add(this.portField);
      this.portField.addKeyListener(new KeyAdapter() {
         public void keyTyped(KeyEvent e) {
            FtpProxyPanel.this.dirty = true;
         }
      });
      this.portField.setFont(new Font("Dialog", Font.BOLD, 13));
      this.proxyFieldsPanel.add(this.useProxyCheckBox);
      this.useProxyCheckBox.setOpaque(false);
      this.useProxyCheckBox.setFocusPainted(false);
      // Selecting the box does not set dirty; only unchecking does, inside toggleCredentials.
      this.useProxyCheckBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            FtpProxyPanel.this.toggleCredentials();
         }
      });
      this.useProxyCheckBox.setFont(new Font("Dialog", Font.BOLD, 11));
      this.useProxyCheckBox.setText(StringResources.getText("settings.FTPProxyPanel.9"));
      this.proxyFieldsPanel.add(this.userRow);
      this.userRow.setOpaque(false);
      this.userRow.setLayout(new BoxLayout(this.userRow, BoxLayout.X_AXIS));
      this.userRow.add(this.userLabel);
      this.userLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      this.userLabel.setPreferredSize(new Dimension(100, 24));
      this.userLabel.setFont(new Font("Dialog", Font.BOLD, 11));
      this.userLabel.setText(StringResources.getText("settings.FTPProxyPanel.11"));
      this.userRow.add(this.userField);
      this.userField.addKeyListener(new KeyAdapter() {
         public void keyTyped(KeyEvent e) {
            FtpProxyPanel.this.dirty = true;
         }
      });
      this.userField.setFont(new Font("Dialog", Font.BOLD, 13));
      this.proxyFieldsPanel.add(this.passwordRow);
      this.passwordRow.setOpaque(false);
      this.passwordRow.setLayout(new BoxLayout(this.passwordRow, BoxLayout.X_AXIS));
      this.passwordRow.add(this.passwordLabel);
      this.passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      this.passwordLabel.setFont(new Font("Dialog", Font.BOLD, 11));
      this.passwordLabel.setPreferredSize(new Dimension(100, 24));
      this.passwordLabel.setText(StringResources.getText("settings.FTPProxyPanel.14"));
      this.passwordRow.add(this.passwordField);
      this.passwordField.addKeyListener(new KeyAdapter() {
         public void keyTyped(KeyEvent e) {
            FtpProxyPanel.this.dirty = true;
         }
      });
      this.passwordField.setFont(new Font("Dialog", Font.BOLD, 13));
   }

   /**
    * Shows the credential fields only while the checkbox is selected. Unchecking clears them and
    * sets dirty, so the clearing is saved.
    */
   private void toggleCredentials() {
      this.userLabel.setVisible(this.useProxyCheckBox.isSelected());
      this.passwordLabel.setVisible(this.useProxyCheckBox.isSelected());
      this.userField.setVisible(this.useProxyCheckBox.isSelected());
      this.passwordField.setVisible(this.useProxyCheckBox.isSelected());
      if (!this.useProxyCheckBox.isSelected()) {
         this.userField.setText("");
         this.passwordField.setText("");
         this.dirty = true;
      }

   }

   /**
    * Values arrive as host, port, user, password; any other array length leaves the fields
    * unchanged. The box is checked when a user name is stored, e.g. host h, port 21 and an empty
    * user give an unchecked box.
    */
   void loadValues() {
      String[] values = this.settingsStore.getProxies("FTP");
      if (values.length == 4) {
         this.hostField.setText(values[0]);
         this.portField.setText(values[1]);
         this.userField.setText(values[2]);
         this.passwordField.setText(values[3]);
         this.useProxyCheckBox.setSelected(this.userField.getText().length() > 0);
      }

      // Runs even when nothing was loaded so the field visibility matches the box; it may set
      // dirty while clearing the credentials, so dirty is reset after it.
      this.toggleCredentials();
      this.dirty = false;
   }

   /**
    * Must be called before loadValues or saveValues, since both rely on the handler stored here.
    */
   void bindSettings(Application application) {
      this.settingsStore = application.getNetworkHandler();
      this.loadValues();
      this.dirty = false;
   }

   void saveValues() {
      if (this.dirty) {
         // Same index order that loadValues reads: host, port, user, password.
         String[] values = new String[4];
         values[0] = this.hostField.getText().trim();
         values[1] = this.portField.getText().trim();
         values[2] = this.userField.getText().trim();
         // The password is kept exactly as typed, without the trim applied to the other three.
         values[3] = new String(this.passwordField.getPassword());
         this.settingsStore.setProxies("FTP", values);
         // dirty is not cleared after saving, so a later call writes the values again.
         this.settingsStore.saveSettings();
      }

   }
}
