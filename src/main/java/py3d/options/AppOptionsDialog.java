/*
 * Collects the application's option panels into one tabbed dialog, fills them from the workspace
 * and application, and writes them back when OK is pressed. Construction runs initComponents to
 * build the tabs in a fixed order. The four-argument constructor then calls applySettings, which
 * hands each panel its sources and may drop advancedPanel or add a debugging tab. The caller shows
 * the dialog, directly or through showNetworkTab or showAdvancedTab, and reads getResult once it
 * is hidden: onOk saves the panels and sets 1, onCancel sets 0. Both hide rather than dispose, so
 * the same instance can be shown again.
 */
package py3d.options;

import app.curve.Drill;
import app.license.IniFile;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import py3d.ApplicationState;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class AppOptionsDialog extends JDialog {
   private final int TAB_GRAPHICS = 0;
   private final int TAB_INTERFACE = 1;
   private final int TAB_NETWORK = 3;
   private final int TAB_ADVANCED = 2;
   /**
    * Read only through readDebugFlag; its Debug section decides whether applySettings adds the
    * debugging tab.
    */
   private IniFile debugConfig = new IniFile("debugMode.ini");
   private Frame owner;
   // 1 when the dialog was closed with OK, 0 otherwise
   private int result = 0;
   private final SystemInfoPanel displayPanel = new SystemInfoPanel();
   private final InternetPanel languagePanel = new InternetPanel();
   private final BackupPanel filePanel = new BackupPanel();
   private final PluginsPanel networkPanel = new PluginsPanel();
   private final InstallInfoPanel mapPanel = new InstallInfoPanel();
   private final EaseOfAccessPanel graphicsPanel = new EaseOfAccessPanel();
   private final DisplayPanel interfacePanel = new DisplayPanel();
   private final FavoriteTexturesPanel advancedPanel = new FavoriteTexturesPanel();
   private final ObfuscatorPanel debuggingPanel = new ObfuscatorPanel();
   private final JPanel contentPanel = new JPanel();
   private final AntialiasedButton okButton = new AntialiasedButton();
   private final AntialiasedButton cancelButton = new AntialiasedButton();
   private final JTabbedPane tabbedPane = new JTabbedPane();
   private final JPanel buttonPanel = new JPanel();
   private final JPanel buttonsRow = new JPanel();
   private final BorderLayout buttonPanelLayout = new BorderLayout();
   private final BorderLayout contentLayout = new BorderLayout();
   private final Border contentBorder = BorderFactory.createEmptyBorder(10, 10, 0, 10);
   
   /**
    * Builds an unowned, non-modal dialog whose panels are never handed their sources by
    * applySettings.
    */
   public AppOptionsDialog() {
      this((Frame)null, StringResources.getText("settings.AppOptions.1"), false);

      try {
         this.initComponents();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public AppOptionsDialog(Frame owner, String title, boolean modal) {
      super(owner, title, modal);

      // A failure while building is printed and swallowed, so the constructor still returns a
      // dialog that may be only partly built.
      try {
         this.owner = owner;
         // Closing from the title bar disposes the dialog without touching
         // result, so it stays 0 as on Cancel.
         this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
         this.initComponents();
         this.pack();
         // Replaces the size pack computed with a fixed 650 by 700; centering runs after this
         // final size is set.
         this.setSize(new Dimension(650, 700));
         WindowUtil.centerOnOwner(owner, this);
         WindowUtil.installDefaultButtons(this.getRootPane(), this.okButton, this.cancelButton);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Modal dialog on the workspace window; the background is set after initComponents has added
    * contentPanel, and applySettings then gives each panel its data.
    */
   public AppOptionsDialog(WorkspaceView workspace, ApplicationState state, Application application, Drill drill) {
      this(workspace.getWindow(), StringResources.getText("settings.AppOptions.2"), true);
      this.contentPanel.setBackground(application.getDialogs().getBaseColor());
      this.applySettings(workspace, application, state, drill);
   }

   /**
    * The add order here fixes tab indices: graphicsPanel 0, interfacePanel 1, advancedPanel 2,
    * networkPanel 3, then filePanel, languagePanel, mapPanel and displayPanel at 4 to 7.
    */
   private void initComponents() throws Exception {
      this.contentPanel.setLayout(this.contentLayout);
      this.contentPanel.setBorder(this.contentBorder);
      this.okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
      this.okButton.setPreferredSize(new Dimension(80, 23));
      this.okButton.setFocusPainted(false);
      this.okButton.setText(StringResources.getText("settings.AppOptions.4"));
      this.okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            AppOptionsDialog.this.onOk(e);
         }
      });
      this.cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
      this.cancelButton.setPreferredSize(new Dimension(80, 23));
      this.cancelButton.setFocusPainted(false);
      this.cancelButton.setText(StringResources.getText("settings.AppOptions.6"));
      this.cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            AppOptionsDialog.this.onCancel(e);
         }
      });
      this.tabbedPane.setFont(new Font("Dialog", Font.PLAIN, 11));
      this.tabbedPane.setPreferredSize(new Dimension(371, 266));
      this.buttonPanel.setLayout(this.buttonPanelLayout);
      this.buttonPanel.setOpaque(false);
      this.buttonsRow.setOpaque(false);
      this.getContentPane().add(this.contentPanel);
      this.buttonsRow.add(this.okButton);
      this.buttonsRow.add(this.cancelButton);
      // East keeps the OK and Cancel row at the right edge of the bottom strip.
      this.buttonPanel.add(this.buttonsRow, "East");
      this.contentPanel.add(this.tabbedPane, "Center");
      this.contentPanel.add(this.buttonPanel, "South");
      this.tabbedPane.add(this.graphicsPanel, StringResources.getText("settings.AppOptions.7"));
      this.tabbedPane.add(this.interfacePanel, StringResources.getText("settings.AppOptions.8"));
      this.tabbedPane.add(this.advancedPanel, StringResources.getText("settings.AppOptions.9"));
      this.tabbedPane.add(this.networkPanel, StringResources.getText("settings.AppOptions.10"));
      this.tabbedPane.add(this.filePanel, StringResources.getText("settings.AppOptions.11"));
      this.tabbedPane.add(this.languagePanel, StringResources.getText("settings.AppOptions.12"));
      this.tabbedPane.add(this.mapPanel, StringResources.getText("settings.AppOptions.13"));
      this.tabbedPane.add(this.displayPanel, StringResources.getText("settings.AppOptions.14"));
   }

   /**
    * Looks up key in the Debug section of debugMode.ini, with false as the default.
    */
   private boolean readDebugFlag(String key) {
      return this.debugConfig.getBoolean("Debug", key, false);
   }

   /**
    * advancedPanel needs the workspace overview; without one it is taken out of the tabs, so every
    * later tab moves down one index, e.g. networkPanel from 3 to 2 and filePanel from 4 to 3.
    */
   private void applySettings(WorkspaceView workspace, Application application, ApplicationState state, Drill drill) {
      this.interfacePanel.init(workspace, application);
      this.graphicsPanel.bind(workspace, application);
      this.networkPanel.refreshList(this.owner, application);
      this.filePanel.loadSettings(application);
      this.displayPanel.applyTheme(application.getDialogs());
      this.languagePanel.load(application);
      if(workspace.hasOverview()) {
         this.advancedPanel.setup(application, drill, workspace);
      } else {
         // onOk tests whether the panel is still in the tabbed pane to skip saving a panel that was
         // never set up.
         this.advancedPanel.setVisible(false);
         this.tabbedPane.remove(this.advancedPanel);
      }

      this.mapPanel.setup(workspace.getWindow(), state, application, drill);
      // The debugging tab is appended after all others and has no save step in onOk.
      if(this.readDebugFlag("ShowDebugTab")) {
         this.tabbedPane.add(this.debuggingPanel, "Debugging");
         this.debuggingPanel.bind(application, drill);
      }

   }

   /**
    * The hints are set on this Graphics before super.paint so the dialog and its children are
    * drawn with antialiased shapes and text.
    */
   public void paint(Graphics g) {
      Graphics2D g2d = (Graphics2D)g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      super.paint(g);
   }

   /**
    * Hides without calling any panel's save step.
    */
   private void onCancel(ActionEvent e) {
      this.result = 0;
      this.setVisible(false);
   }

   /**
    * Saves the panels one after another; result becomes 1 only after every call returns, so an
    * exception from one leaves result 0 and the dialog still shown.
    */
   private void onOk(ActionEvent e) {
      this.interfacePanel.saveSettings();
      this.graphicsPanel.saveSettings();
      this.networkPanel.reset();
      this.filePanel.saveSettings();
      this.displayPanel.refresh();
      this.languagePanel.save();
      this.mapPanel.saveSettings();
      // advancedPanel is absent from the tabbed pane only when applySettings removed it; setup was
      // never called for it then.
      if(this.tabbedPane.indexOfComponent(this.advancedPanel) != -1) {
         this.advancedPanel.save();
      }

      this.result = 1;
      this.setVisible(false);
   }

   /**
    * 0 before OK, after Cancel, or after closing from the title bar; 1 after OK.
    */
   public int getResult() {
      return this.result;
   }

   /**
    * Index 3 is networkPanel while all tabs are present; on a modal dialog setVisible blocks until
    * OK or Cancel hides it.
    */
   public void showNetworkTab() {
      this.tabbedPane.setSelectedIndex(3);
      this.setVisible(true);
   }

   /**
    * Index 2 is advancedPanel only when applySettings kept it; after its removal the same index
    * selects networkPanel.
    */
   public void showAdvancedTab() {
      this.tabbedPane.setSelectedIndex(2);
      this.setVisible(true);
   }
}
