/*
 * Offers two count-editing actions in a modal dialog: one hands the current count, its maximum and
 * the editor index to the menus' adjustRange, the other opens a CountEditor on the workspace and
 * drill settings. The six-argument constructor builds the widgets through the modal constructor,
 * then stores the context the button handlers need and recolours the panels. Both handlers hide
 * the dialog and reset the toolbar tool first. They then stop with a message if the drill is
 * locked or the basic-edition feature flag is restricted. Cancel only hides the dialog.
 */
package app.menutools;

import app.curve.Drill;
import app.license.WindowUtil;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class CountEditorDialog extends JDialog {
   private Frame parentFrame;
   private Application app;
   private Drill settings;
   private WorkspaceView mainWindow;
   /**
    * currentCount, maxCount and editorIndex are passed unchanged to adjustRange and also decide
    * whether the count button is enabled.
    */
   private int currentCount;
   private int maxCount;
   private int editorIndex;

   private final JPanel mainPanel = new JPanel();
   private final BorderLayout mainLayout = new BorderLayout();
   private final BorderLayout contentLayout = new BorderLayout();
   private final JPanel southPanel = new JPanel();
   private final JPanel buttonPanel = new JPanel();
   private final JButton cancelButton = new JButton();
   private final BorderLayout southLayout = new BorderLayout();
   private final StretchFlowLayout pageLayout = new StretchFlowLayout();
   private final JPanel pagePanel = new JPanel();
   private final JPanel topPanel = new JPanel();
   private final JTextArea topText = new JTextArea();
   private final JPanel bottomPanel = new JPanel();
   private final JTextArea bottomText = new JTextArea();
   private final JButton countButton = new JButton();
   private final JButton runButton = new JButton();

   /**Construct the dialog*/
   public CountEditorDialog(Frame parent, String title, boolean modal)
   {
      super(parent, title, modal);
      try
      {
         setDefaultCloseOperation(DISPOSE_ON_CLOSE);
         initComponents();
         WindowUtil.centerOn(parent, this);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**Constructor for the CountEditorDialog object*/
   public CountEditorDialog()
   {
      // Uses a fresh Frame as owner since no parent is given; app and the other context fields
      // stay null, so the button handlers need the six-argument constructor.
      this(new Frame(), "RVEditorLauncher", false);
   }

   public CountEditorDialog(Application app, Drill settings, WorkspaceView wnd, int currentCount, int maxCount, int editorIndex)
   {
      // Chaining here runs initComponents and centres the dialog before any field below is set, so
      // initComponents must not depend on app or the counts.
      this(app.getDialogs().getFrame(), "Count Editor Utilities", true);
      this.parentFrame = app.getDialogs().getFrame();
      this.app = app;
      this.settings = settings;
      this.mainWindow = wnd;
      this.currentCount = currentCount;
      this.maxCount = maxCount;
      this.editorIndex = editorIndex;
      // Enabled only when the count differs from its maximum and the index is positive: count 2,
      // max 5, index 1 enables it; count 5 with max 5, or index 0, disables it.
      countButton.setEnabled(currentCount != maxCount && editorIndex > 0);

      // These replace the pink and orange set in initComponents; the other constructors keep those
      // colours.
      mainPanel.setBackground(this.app.getDialogs().getBaseColor());
      pagePanel.setBackground(this.app.getDialogs().getBaseColor());
      southPanel.setBackground(this.app.getDialogs().getDarkColor());
   }

   /** Initialize the dialogs's components.*/
   private void initComponents() throws Exception
   {
      this.setSize(new Dimension(475, 332));
      mainPanel.setLayout(mainLayout);
      this.getContentPane().setLayout(contentLayout);
      cancelButton.setMaximumSize(new Dimension(100, 23));
      cancelButton.setFocusPainted(false);
      cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
      cancelButton.setMinimumSize(new Dimension(100, 23));
      cancelButton.setPreferredSize(new Dimension(100, 23));
      cancelButton.setText(StringResources.getText("common.Cancel"));
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            onCancel(e);
         }
      });
      southPanel.setLayout(southLayout);
      southPanel.setBackground(Color.orange);
      southPanel.setBorder(BorderFactory.createLoweredBevelBorder());
      buttonPanel.setOpaque(false);
      mainPanel.setBackground(Color.pink);
      this.getContentPane().add(mainPanel, BorderLayout.CENTER);
      mainPanel.add(southPanel, BorderLayout.SOUTH);
      buttonPanel.add(cancelButton);
      southPanel.add(buttonPanel, BorderLayout.EAST);
      pagePanel.setName("page1");
      pagePanel.setOpaque(false);
      mainPanel.add(pagePanel);
      pagePanel.setBorder(new EmptyBorder(0, 20, 0, 20));
      // Fixed preferred heights of 120 and 90 split the page between the count section and the run
      // section; width 0 leaves the width to the page layout.
      topPanel.setPreferredSize(new Dimension(0, 120));
      topPanel.setOpaque(false);
      topPanel.setLayout(new BorderLayout());
      topPanel.add(countButton, BorderLayout.NORTH);
      countButton.setPreferredSize(new Dimension(200, 23));
      countButton.setMaximumSize(new Dimension(200, 23));
      countButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            onCount(e);
         }
      });
      countButton.setFocusPainted(false);
      countButton.setFont(new Font("Dialog", Font.PLAIN, 11));
      countButton.setText(StringResources.getText("menuTools.CountEditorMenu.0"));
      bottomPanel.setPreferredSize(new Dimension(0, 90));
      bottomPanel.setOpaque(false);
      bottomPanel.setLayout(new BorderLayout());
      bottomPanel.add(runButton, BorderLayout.NORTH);
      runButton.setMaximumSize(new Dimension(200, 23));
      runButton.setPreferredSize(new Dimension(200, 23));
      runButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            onRun(e);
         }
      });
      runButton.setFocusPainted(false);
      runButton.setFont(new Font("Dialog", Font.PLAIN, 11));
      runButton.setText(StringResources.getText("menuTools.CountEditorMenu.1"));
      pagePanel.setLayout(pageLayout);
      pageLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
      pagePanel.add(topPanel);
      topPanel.add(topText);
      topText.setEditable(false);
      topText.setOpaque(false);
      topText.setMargin(new Insets(0, 10, 0, 0));
      topText.setWrapStyleWord(true);
      topText.setLineWrap(true);
      topText.setFont(new Font("Dialog", Font.PLAIN, 11));
      // Both description areas join two resource strings with a newline and are read-only and
      // word-wrapped.
      topText.setText(StringResources.getText("menuTools.CountEditorMenu.2") + "\n" +
         StringResources.getText("menuTools.CountEditorMenu.3"));
      pagePanel.add(bottomPanel);
      bottomPanel.add(bottomText);
      bottomText.setOpaque(false);
      bottomText.setEditable(false);
      bottomText.setMargin(new Insets(0, 10, 0, 0));
      bottomText.setLineWrap(true);
      bottomText.setWrapStyleWord(true);
      bottomText.setFont(new Font("Dialog", Font.PLAIN, 11));
      bottomText.setText(StringResources.getText("menuTools.CountEditorMenu.4") + "\n" +
         StringResources.getText("menuTools.CountEditorMenu.5"));

   }

   private void onCancel(ActionEvent e)
   {
      setVisible(false);
   }

   private void onCount(ActionEvent e)
   {
      // Hiding comes first, so the dialog is gone even when a check below stops the action.
      setVisible(false);
      mainWindow.getToolBarView().resetTool();
      // The lock is tested before the license restriction, so a locked drill shows only the lock
      // message.
      if (settings.flagLock)
      {
         JOptionPane.showMessageDialog(parentFrame, StringResources.getText("MainMenu.183"));
         return;
      }
      else if (app.getUpdater().isFeatureRestricted(LicenseManager.EDITION_BASIC_FLAG))
      {
         JOptionPane.showMessageDialog(parentFrame, StringResources.getText("MainMenu.184"));
         return;
      }
      // Reached only when neither check returned.
      app.getMenus().adjustRange(currentCount, maxCount, editorIndex);
   }

   private void onRun(ActionEvent e)
   {
      setVisible(false);
      mainWindow.getToolBarView().resetTool();
      if (settings.flagLock)
      {
         JOptionPane.showMessageDialog(parentFrame, StringResources.getText("MainMenu.183"));
         return;
      }
      else if (app.getUpdater().isFeatureRestricted(LicenseManager.EDITION_BASIC_FLAG))
      {
         JOptionPane.showMessageDialog(parentFrame, StringResources.getText("MainMenu.184"));
         return;
      }
      // Same gates as onCount; the editor is built from the stored application, window and
      // settings.
      CountEditor dlg = new CountEditor(app, mainWindow, settings);
      dlg.showDialog();
   }
}
