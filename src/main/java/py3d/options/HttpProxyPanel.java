/*
 * Edits the HTTP proxy host, port and optional user name and password on an options page. It reads
 * and writes them as one four-element array through the Preferences object that bindSettings
 * supplies. bindSettings must run before loadFields or saveFields, because both dereference that
 * object. A dirty flag is raised by typing in any field or by unticking the authentication box,
 * and it lets saveFields skip both the write and the saveSettings call when nothing changed.
 * Ticking the box shows the user and password rows; unticking it hides them and empties them.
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

public class HttpProxyPanel extends JPanel {

   /**
    * The keyTyped listeners on the four fields and the clearing done by toggleAuthFields set this;
    * loadFields resets it.
    */
   private boolean dirty = false;
   /**
    * Null until bindSettings runs; loadFields and saveFields read and write the HTTP proxy entry
    * through it.
    */
   private Preferences proxySettings;
   /**
    * Border with a localized title, placed around proxyPanel so every proxy row sits inside one
    * titled group.
    */
   private final TitledBorder groupBorder = new TitledBorder(BorderFactory.createLineBorder(Color.black,1), StringResources.getText("settings.HttpProxyPanel.0"));

   //Panel specific
   private final StretchFlowLayout rootLayout = new StretchFlowLayout();
   private final JPanel groupPanel = new JPanel();
   private final JLabel hostLabel = new JLabel();
   private final BoxLayoutAdapter groupLayout = new BoxLayoutAdapter();
   private final JPanel proxyPanel = new JPanel();
   private final StretchFlowLayout panelLayout = new StretchFlowLayout();
   private final JTextField hostField = new JTextField();
   private final JPanel portPanel = new JPanel();
   private final JLabel portLabel = new JLabel();
   private final JTextField portField = new JTextField();
   private final JPanel userPanel = new JPanel();
   private final JPanel passwordPanel = new JPanel();
   private final JLabel userLabel = new JLabel();
   private final JTextField userField = new JTextField();
   private final JLabel passwordLabel = new JLabel();
   private final JPasswordField passwordField = new JPasswordField();
   private final JCheckBox authCheckBox = new JCheckBox();

   //Construct the panel
   public HttpProxyPanel() {

     // Instantiate components
     try {
        // Any exception from building the widgets is printed and swallowed, so the panel may be
        // left partly built instead of failing construction.
        initComponents();
     }
     catch (final Exception e) {
       e.printStackTrace();
     }
   }

   //Instantiate the components
   private void initComponents() throws Exception {

     // Add border
     groupBorder.setTitleFont(new Font("Dialog", Font.BOLD,11));

     // Global settings panel
     this.setLayout(rootLayout);

     // Transparent panel
     this.setOpaque(false);

     // Labels and text panels
     hostLabel.setFont(new Font("Dialog", Font.BOLD,11));
     hostLabel.setHorizontalAlignment(SwingConstants.RIGHT);
     // Each label gets the same 100x24 preferred size and right alignment as the port, user and
     // password labels, so all fields start at one common column.
     hostLabel.setPreferredSize(new Dimension(100, 24));
     hostLabel.setText(StringResources.getText("settings.HttpProxyPanel.3"));
     groupPanel.setLayout(groupLayout);
     groupPanel.setOpaque(false);

     //Flow layout
     rootLayout.setVgap(10);

     // Configure proxy panel
     proxyPanel.setLayout(panelLayout);
     proxyPanel.setOpaque(false);
     proxyPanel.setBorder(groupBorder);
     // The host label and field live in groupPanel; port, user and password each get their own
     // horizontal BoxLayout panel, added to proxyPanel after it.
     proxyPanel.add(groupPanel);

     // Proxy host name
     groupPanel.add(hostLabel);
     groupPanel.add(hostField);
     // keyTyped only marks the panel as changed; the text itself is read later in saveFields. The
     // other three fields use the same kind of listener.
     hostField.addKeyListener(new KeyAdapter() {
       @Override
       public void keyTyped(final KeyEvent e) {
         HttpProxyPanel.this.dirty = true;
         }
       });
     hostField.setFont(new Font("Dialog", Font.BOLD,13));
     this.add(proxyPanel);

     //Create port panel
     proxyPanel.add(portPanel);
     portPanel.setOpaque(false);
     portPanel.setLayout(new BoxLayout(portPanel,BoxLayout.X_AXIS));

     //Create port label
     portPanel.add(portLabel);
     portLabel.setHorizontalAlignment(SwingConstants.RIGHT);
     portLabel.setHorizontalTextPosition(SwingConstants.LEADING);
     portLabel.setPreferredSize(new Dimension(100, 24));
     portLabel.setFont(new Font("Dialog", Font.BOLD,11));
     portLabel.setText(StringResources.getText("settings.HttpProxyPanel.6"));

     // Proxy port
     portPanel.add(portField);
     portField.addKeyListener(new KeyAdapter() {
       @Override
       public void keyTyped(final KeyEvent e) {
         HttpProxyPanel.this.dirty = true;
         }
       });
     portField.setFont(new Font("Dialog", Font.BOLD,13));

     //Authentication checkbox
     proxyPanel.add(authCheckBox);
     authCheckBox.setOpaque(false);
     authCheckBox.setFocusPainted(false);
     // Each click re-applies visibility from the box's new state; only unticking marks the panel
     // dirty, and ticking alone does not.
     authCheckBox.addActionListener(new java.awt.event.ActionListener() {
       @Override
       public void actionPerformed(final ActionEvent e) {
         toggleAuthFields();
         }
       });
     authCheckBox.setFont(new Font("Dialog", Font.BOLD,11));
     authCheckBox.setText(StringResources.getText("settings.HttpProxyPanel.9"));

     // Username panel
     proxyPanel.add(userPanel);
     userPanel.setOpaque(false);
     userPanel.setLayout(new BoxLayout(userPanel,BoxLayout.X_AXIS));

     // User label
     userPanel.add(userLabel);
     userLabel.setHorizontalAlignment(SwingConstants.RIGHT);
     userLabel.setPreferredSize(new Dimension(100, 24));
     userLabel.setFont(new Font("Dialog", Font.BOLD,11));
     userLabel.setText(StringResources.getText("settings.HttpProxyPanel.11"));

     // Username field
     userPanel.add(userField);
     userField.addKeyListener(new KeyAdapter() {
       @Override
       public void keyTyped(final KeyEvent e) {
         HttpProxyPanel.this.dirty = true;
         }
       });
     userField.setFont(new Font("Dialog", Font.BOLD,13));

     // Password panel
     proxyPanel.add(passwordPanel);
     passwordPanel.setOpaque(false);
     passwordPanel.setLayout(new BoxLayout(passwordPanel,BoxLayout.X_AXIS));

     // Password label
     passwordPanel.add(passwordLabel);
     passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
     passwordLabel.setFont(new Font("Dialog", Font.BOLD,11));
     passwordLabel.setPreferredSize(new Dimension(100, 24));
     passwordLabel.setText(StringResources.getText("settings.HttpProxyPanel.14"));

     // Password field
     passwordPanel.add(passwordField);
     passwordField.addKeyListener(new KeyAdapter() {
       @Override
       public void keyTyped(final KeyEvent e) {
         HttpProxyPanel.this.dirty = true;
         }
       });
     passwordField.setFont(new Font("Dialog", Font.BOLD,13));
   }

   // Show or hide the authentication fields, clearing them when hidden
   private void toggleAuthFields() {
     // Only the labels and fields are hidden; userPanel and passwordPanel themselves stay in
     // proxyPanel.
     userLabel.setVisible(authCheckBox.isSelected());
     passwordLabel.setVisible(authCheckBox.isSelected());
     userField.setVisible(authCheckBox.isSelected());
     passwordField.setVisible(authCheckBox.isSelected());
     // Hidden credentials are emptied, so a later save writes blank user and password entries
     // instead of the old ones.
     if (!authCheckBox.isSelected()) {
       userField.setText("");
       passwordField.setText("");
       dirty = true;
     }
   }

   /**
    * Expects getProxies("HTTP") to return host, port, user and password in that order; any other
    * length leaves the fields as they were and only reapplies the checkbox state. For example,
    * host "proxy", port "8080" and user "" leave the box unticked and the credential rows hidden.
    */
   void loadFields() {
     final String[] params = this.proxySettings.getProxies("HTTP");
     if (params.length == 4) {
       this.hostField.setText(params[0]);
       this.portField.setText(params[1]);
       this.userField.setText(params[2]);
       this.passwordField.setText(params[3]);
       // Authentication counts as on exactly when a user name is stored; a stored password with an
       // empty user name is cleared by the toggle below.
       this.authCheckBox.setSelected(this.userField.getText().length() > 0);
     }

     // Maybe enable on load
     this.toggleAuthFields();
     // Must follow toggleAuthFields, which sets dirty whenever the box is unticked; without this
     // reset, every load with no user name would look like an edit.
     this.dirty = false;
   }

   void bindSettings(final Application settings) {
     this.proxySettings = settings.getNetworkHandler();
     this.loadFields();
     // Repeats the reset done at the end of loadFields, so bindSettings always leaves the panel
     // clean.
     this.dirty = false;
   }

   /**
    * Writes nothing unless dirty is set, so an untouched panel causes no settings write. Host,
    * port and user are trimmed, while the password is kept exactly as typed.
    */
   void saveFields() {

     // No changes
     if (!this.dirty) {
       return;
     }

     // Save changes
     final String[] p = new String[4];
     p[0] = this.hostField.getText().trim();
     p[1] = this.portField.getText().trim();
     p[2] = this.userField.getText().trim();
     p[3] = new String(this.passwordField.getPassword());
     // Stored under the same "HTTP" key and in the same element order that loadFields reads.
     this.proxySettings.setProxies("HTTP",p);

     // Persist
     this.proxySettings.saveSettings();
   }
 }
