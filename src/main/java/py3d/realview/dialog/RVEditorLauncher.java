/*
 * Shows a small launcher dialog whose buttons open the editor setup dialog, the fabric base
 * folder, the application data root, the texture editor location and the image editor URL. The
 * Application constructor first builds and centers the layout through the three-argument
 * constructor. It then stores the context, drill and a new EditorSetupDialog, replaces the
 * placeholder colors and sets the fabric and log button states. Each time the dialog gains focus,
 * the log button's visibility is recomputed from storage and the editor path. Button handlers read
 * the stored context when clicked, so they depend on that constructor having run.
 */
package py3d.realview.dialog;

import py3d.app.Application;
import py3d.app.StringResources;
import app.curve.Drill;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.browser.BrowserOpener;
import app.browser.URLLauncher;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class RVEditorLauncher extends JDialog
{
   /**
    * Owner frame used by the URLLauncher fallbacks; set only by the Application constructor.
    */
   private Frame frame;
   private Application context;
   private Drill drill;
   /**
    * Setup dialog shown by the editor button and asked for the editor path by updateLogButton and
    * openRealView.
    */
   private EditorSetupDialog editor;

   private final JPanel centerPanel = new JPanel();
   private final BorderLayout centerLayout = new BorderLayout();
   private final BorderLayout contentLayout = new BorderLayout();
   private final JPanel southPanel = new JPanel();
   private final JPanel eastPanel = new JPanel();
   private final JButton closeButton = new JButton();
   private final BorderLayout southLayout = new BorderLayout();
   private final StretchFlowLayout flowLayout = new StretchFlowLayout();
   private final JPanel pagePanel = new JPanel();
   private final JLabel titleLabel = new JLabel();
   private final JPanel bottomPanel = new JPanel();
   private final JButton openFolderButton = new JButton();
   private final JLabel statusLabel = new JLabel();
   private final JPanel westPanel = new JPanel();
   private final JButton openEditorButton = new JButton();
   private final JPanel buttonRow = new JPanel();
   private final JLabel fabricLabel = new JLabel();
   private final JPanel gotoPanel = new JPanel();
   private final JLabel gotoLabel = new JLabel();
   private final JButton openFabricButton = new JButton();
   private final JButton openWebsiteButton = new JButton();
   private final JPanel logPanel = new JPanel();
   private final JButton openLogButton = new JButton();

   public RVEditorLauncher(Frame owner, String title, boolean modal)
   {
      super(owner, title, modal);
      try
      {
         // Closing the window disposes the dialog, while the Close button only hides it.
         setDefaultCloseOperation(DISPOSE_ON_CLOSE);
         initLayout();
         // Centering runs after initLayout because the 475 by 250 size is set there.
         WindowUtil.centerWindow(owner, this);
      } catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Uses a fresh unowned Frame and leaves context, drill and editor null, so any button handler
    * or focus event that reaches them will throw.
    */
   public RVEditorLauncher()
   {
      this(new Frame(), "RVEditorLauncher", false);
   }

   public RVEditorLauncher(Application context, Drill drill)
   {
      // The fields below are assigned after this call, so layout and centering run before context
      // exists; neither reads it.
      this(context.getDialogs().getFrame(), StringResources.getText("realView.RVEditorLauncher.1"), false);

      this.frame = context.getDialogs().getFrame();
      this.context = context;
      this.drill = drill;
      this.editor = new EditorSetupDialog(context);

      // These colors replace the orange and pink placeholders set in initLayout, which is why they
      // come after the this(...) call.
      centerPanel.setBackground(context.getDialogs().getBaseColor());
      southPanel.setBackground(context.getDialogs().getDarkColor());

      // Initial states; only the log button is recomputed later, on each focus gain.
      refreshFabricButton();
      updateLogButton();
   }

   /**
    * The button stays disabled unless drill has a template and a "Fabric" entry exists under the
    * status bar's base path.
    */
   private void refreshFabricButton()
   {
      // Disabled first so the early return leaves it off.
      openFabricButton.setEnabled(false);
      if (!drill.hasTemplate())
      {
         return;
      }

      // For a base path such as base/dir the checked entry is base/dir/Fabric, and FileUtil.exists
      // decides the state.
      String file = context.getStatusBar().getFolderPath() + "/Fabric";
      openFabricButton.setEnabled(FileUtil.exists(file));
   }

   /**
    * Initialize the dialog layout.
    */
   private void initLayout() throws Exception
   {
      // Basic properties
      this.setSize(new Dimension(475, 250));
      // Gaining focus refreshes the log button; losing focus does nothing.
      this.addWindowFocusListener(new WindowFocusListener()
      {
         public void windowGainedFocus(WindowEvent event)
         {
            onWindowFocus(event);
         }

         public void windowLostFocus(WindowEvent event)
         {
         }
      });
      centerPanel.setLayout(centerLayout);
      getContentPane().setLayout(contentLayout);

      // Close button
      closeButton.setMaximumSize(new Dimension(100, 23));
      closeButton.setFocusPainted(false);
      closeButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      closeButton.setMinimumSize(new Dimension(100, 23));
      closeButton.setPreferredSize(new Dimension(100, 23));
      closeButton.setText(StringResources.getText("realView.RVEditorLauncher.4"));
      closeButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            hideWindow(e);
         }
      });

      // Bottom panel
      southPanel.setLayout(southLayout);
      // Placeholder colors, overwritten by the Application constructor.
      southPanel.setBackground(Color.orange);
      southPanel.setBorder(BorderFactory.createLoweredBevelBorder());
      eastPanel.setOpaque(false);
      centerPanel.setBackground(Color.pink);

      getContentPane().add(centerPanel, BorderLayout.CENTER);
      centerPanel.add(southPanel, BorderLayout.SOUTH);
      eastPanel.add(closeButton);
      southPanel.add(eastPanel, BorderLayout.EAST);
      southPanel.add(westPanel, BorderLayout.WEST);
      westPanel.setOpaque(false);

      // Editor button
      westPanel.add(openEditorButton);
      openEditorButton.setPreferredSize(new java.awt.Dimension(100, 23));
      openEditorButton.setFocusPainted(false);
      openEditorButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Shows the same EditorSetupDialog instance on every click; openRealView also reaches
            // it through doClick.
            editor.setVisible(true);
         }
      });
      openEditorButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      openEditorButton.setText(StringResources.getText("realView.RVEditorLauncher.6"));

      // Page components
      pagePanel.setName("page1");
      centerPanel.add(pagePanel);
      pagePanel.setBorder(new EmptyBorder(0, 20, 0, 20));

      // Fabric row
      buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
      buttonRow.add(fabricLabel);
      fabricLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      fabricLabel.setText(StringResources.getText("realView.RVEditorLauncher.9"));

      // Fabric folder button
      buttonRow.add(openFabricButton);
      openFabricButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            openFabricFolder(e);
         }
      });
      openFabricButton.setFocusPainted(false);
      openFabricButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      openFabricButton.setText(StringResources.getText("realView.RVEditorLauncher.11"));
      gotoPanel.setLayout(new BoxLayout(gotoPanel, BoxLayout.X_AXIS));

      gotoPanel.add(gotoLabel);
      gotoLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      gotoLabel.setText(StringResources.getText("realView.RVEditorLauncher.13"));

      // Website button
      gotoPanel.add(openWebsiteButton);
      openWebsiteButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            openWebsite(e);
         }
      });
      openWebsiteButton.setFocusPainted(false);
      openWebsiteButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      openWebsiteButton.setText(StringResources.getText("realView.RVEditorLauncher.15"));

      // Folder button
      bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
      statusLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      bottomPanel.add(statusLabel);
      statusLabel.setText(StringResources.getText("realView.RVEditorLauncher.17"));
      bottomPanel.add(openFolderButton);
      openFolderButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));

      openFolderButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            openRealView(e);
         }
      });
      openFolderButton.setFocusPainted(false);
      openFolderButton.setText(StringResources.getText("realView.RVEditorLauncher.19"));
      // pagePanel stacks the title, fabric row, go-to row, log panel and bottom row in that order,
      // centered by StretchFlowLayout.
      pagePanel.setLayout(flowLayout);
      flowLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
      titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      titleLabel.setText(StringResources.getText("realView.RVEditorLauncher.21"));
      pagePanel.add(titleLabel);
      pagePanel.add(buttonRow);
      pagePanel.add(gotoPanel);
      pagePanel.add(logPanel);
      pagePanel.add(bottomPanel);

      // Log button
      bottomPanel.add(openLogButton);
      openLogButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      openLogButton.setFocusPainted(false);
      openLogButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            openLogFile(e);
         }
      });
      openLogButton.setText(StringResources.getText("realView.RVEditorLauncher.23"));
   }

   /**
    * Hide the window.
    */
   private void hideWindow(ActionEvent e)
   {
      // Only hides the dialog; it and its EditorSetupDialog stay alive for the next
      // setVisible(true).
      setVisible(false);
   }

   /**
    * With no texture editor URL the log button is shown; otherwise it shows only when the setup
    * dialog has an editor path. The button itself opens the image editor URL from storage.
    */
   private void updateLogButton()
   {
      if (context.getStorage().getTextureEditorUrl() == null)
      {
         openLogButton.setVisible(true);
         return;
      }

      String logPath = editor.getEditorPath();
      openLogButton.setVisible(logPath != null);
   }

   /**
    * Open the fabric location, or the editor path when the location is no existing file.
    */
   private void openRealView(ActionEvent e)
   {
      // No URL opens the setup dialog; an existing file opens through the desktop browser when
      // browsing is supported, else through URLLauncher; any other value falls back to the editor
      // path.
      String siteName = context.getStorage().getTextureEditorUrl();
      if (siteName == null)
      {
         openEditorButton.doClick();
      }
      else if (FileUtil.exists(siteName))
      {
         if (WindowUtil.canBrowse())
         {
            try
            {
               URI uri = BrowserOpener.fileToUri(siteName, "");
               new BrowserOpener(context.getDialogs().getFrame()).openUri(uri);
            } catch (Exception err)
            {
               // Browser failures are only printed, with nothing shown to the user.
               err.printStackTrace();
            }
         }
         else
         {
            new URLLauncher(frame).open(siteName);
         }
      }
      else
      {
         // The configured location is not an existing file, so the editor path from the setup
         // dialog is tried the same way.
         String fileName = editor.getEditorPath();
         if (fileName != null)
         {
            if (WindowUtil.canBrowse())
            {
               try
               {
                  URI uri = BrowserOpener.fileToUri(fileName, "");
                  new BrowserOpener(context.getDialogs().getFrame()).openUri(uri);
               } catch (Exception err)
               {
                  err.printStackTrace();
               }
            }
            else
            {
               new URLLauncher(frame).open(fileName);
            }
         }
         else
         {
            // With neither location available the user is told, and the setup dialog opens so one
            // can be chosen.
            JOptionPane.showMessageDialog(this, StringResources.getText("realView.RVEditorLauncher.25") + StringResources.getText("realView.RVEditorLauncher.26") + fileName);
            openEditorButton.doClick();
         }
      }
   }

   /**
    * Open the fabric base folder.
    */
   private void openFabricFolder(ActionEvent e)
   {
      try
      {
         // Opens the status bar's base folder itself, not the Fabric entry that
         // refreshFabricButton checks.
         URI uri = BrowserOpener.fileToUri(context.getStatusBar().getFolderPath(), "");
         new BrowserOpener(context.getDialogs().getFrame()).openUri(uri);
      } catch (Exception err)
      {
         err.printStackTrace();
      }
   }

   /**
    * Open the preferences path in the browser.
    */
   private void openWebsite(ActionEvent e)
   {
      try
      {
         // Opens the application data root as a file URI; failures are printed.
         URI uri = BrowserOpener.fileToUri(context.getPreferences().getCurrentAppDataRoot(), "");
         new BrowserOpener(context.getDialogs().getFrame()).openUri(uri);
      } catch (Exception err)
      {
         err.printStackTrace();
      }
   }

   private void openLogFile(ActionEvent e)
   {
      // Passes the storage's image editor URL to URLLauncher as it is.
      new URLLauncher(context.getDialogs().getFrame()).open(context.getStorage().getImageEditorUrl());
   }

   /**
    * Event when window has focus.
    */
   protected void onWindowFocus(WindowEvent e)
   {
      // Runs on every focus gain, so once the setup dialog supplies an editor path the log button
      // reflects it when this dialog regains focus.
      updateLogButton();
   }
}
