/*
 * Asks the user to confirm a rotating backup of the current drill and shows how many copies are
 * kept. On OK it shifts the numbered backup files up one slot and saves the drill into slot 1. The
 * four-argument constructor stores the drill, application, window and state, reads the keep count
 * from the network handler and builds the message; the other constructors leave those fields null.
 * Paths for every slot come from backupPath, which combines the configured backup directory with
 * the drill's title. The options button opens the application options on their network tab.
 */
package app.menutools;

import app.curve.Drill;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import py3d.ApplicationState;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.options.AppOptionsDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class FileBackuperDialog extends JDialog
{
   private Drill settings;
   private Application app;
   private WorkspaceView mainWindow;
   private ApplicationState editor;
   private String text = "";
   /**
    * Number of numbered backup slots kept; 5 unless the four-argument constructor reads it from
    * the network handler.
    */
   private int backupCount = 5;

   private JPanel mainPanel = new JPanel();
   private AntialiasedButton okButton = new AntialiasedButton();
   private AntialiasedButton closeButton = new AntialiasedButton();
   private TextLabel titleLabel = new TextLabel();
   private PaddedTextArea messageArea = new PaddedTextArea();
   private AntialiasedButton optionsButton = new AntialiasedButton();
   private JPanel centerPanel = new JPanel();
   private JPanel eastPanel = new JPanel();
   private JPanel westPanel = new JPanel();
   private BorderLayout centerLayout = new BorderLayout();
   private JPanel northPanel = new JPanel();
   private BorderLayout northLayout = new BorderLayout();
   private JPanel headerPanel = new JPanel();
   private BorderLayout mainBorderLayout = new BorderLayout();
   private Border messageBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
   private JPanel messageContainer = new JPanel();
   private BorderLayout messageLayout = new BorderLayout();

   /**Construct the dialog*/
   public FileBackuperDialog(Frame parent, String title, boolean modal)
   {
      super(parent, title, modal);
      try
      {
         setDefaultCloseOperation(DISPOSE_ON_CLOSE);
         initComponents();
         WindowUtil.centerOn(parent, this);
         WindowUtil.bindKeys(getRootPane(), okButton, closeButton);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**Constructor for the FileBackuperDialog object*/
   public FileBackuperDialog()
   {
      this(null, "", false);
   }

   public FileBackuperDialog(WorkspaceView window, ApplicationState state, Application app, Drill settings)
   {
      // Owner is the workspace window, and modal is true.
      super(window.getWindow(), StringResources.getText("menuTools.FileBackuper.2"), true);
      try
      {
         this.settings = settings;
         this.app = app;
         this.editor = state;
         this.mainWindow = window;
         setDefaultCloseOperation(DISPOSE_ON_CLOSE);
         initComponents();
         mainPanel.setBackground(this.app.getDialogs().getBaseColor());
         // Read before updateMessage, which puts this count into the text.
         this.backupCount = app.getNetworkHandler().getBackupMaxFiles();
         updateMessage();
         WindowUtil.centerOn(window.getWindow(), this);

         WindowUtil.bindKeys(getRootPane(), okButton, closeButton);

      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   private void updateMessage()
   {
      text = StringResources.getText("menuTools.FileBackuper.3");
      text += StringResources.getText("menuTools.FileBackuper.4");
      text += StringResources.getText("menuTools.FileBackuper.5");
      text += StringResources.getText("menuTools.FileBackuper.6");
      text += StringResources.getText("menuTools.FileBackuper.7");
      // Each '~' in the joined text becomes the first digit of backupCount, so with the default 5
      // every '~' reads 5.
      char c = Integer.toString(backupCount).charAt(0);
      messageArea.setText(text.replace('~', c));
   }

   /** Initialize the dialogs's components.*/
   private void initComponents() throws Exception
   {
      messageArea.setBorder(null);
      this.setSize(new Dimension(439, 200));
      okButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      okButton.setFocusPainted(false);
      okButton.setText(StringResources.getText("menuTools.FileBackuper.9"));
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            onOk(e);
         }
      });
      closeButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      closeButton.setFocusPainted(false);
      closeButton.setText(StringResources.getText("menuTools.FileBackuper.11"));
      closeButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            onClose(e);
         }
      });
      titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
      titleLabel.setText(StringResources.getText("menuTools.FileBackuper.13"));
      messageArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      messageArea.setEditable(false);
      messageArea.setMargin(new Insets(5, 5, 5, 5));
      // Placeholder; updateMessage replaces it when the dialog is built for a drill.
      messageArea.setText("generated text goes here");
      messageArea.setLineWrap(true);
      messageArea.setWrapStyleWord(true);
      optionsButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      optionsButton.setFocusPainted(false);
      optionsButton.setText(StringResources.getText("menuTools.FileBackuper.17"));
      optionsButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            onOptions(e);
         }
      });
      centerPanel.setLayout(centerLayout);
      northPanel.setLayout(northLayout);
      mainPanel.setLayout(mainBorderLayout);
      northPanel.setBorder(messageBorder);
      northPanel.setOpaque(false);
      messageContainer.setLayout(messageLayout);
      messageContainer.setBackground(Color.white);
      messageContainer.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
      centerPanel.setOpaque(false);
      eastPanel.setOpaque(false);
      westPanel.setOpaque(false);
      headerPanel.setOpaque(false);
      this.getContentPane().add(mainPanel);
      headerPanel.add(titleLabel);
      centerPanel.add(eastPanel, BorderLayout.EAST);
      eastPanel.add(okButton);
      eastPanel.add(closeButton);
      centerPanel.add(westPanel, BorderLayout.WEST);
      westPanel.add(optionsButton);
      northPanel.add(messageContainer, BorderLayout.NORTH);
      mainPanel.add(headerPanel, BorderLayout.NORTH);
      mainPanel.add(centerPanel, BorderLayout.SOUTH);
      // The message box sits in the centre, the title above it, and the button row below, with OK
      // and close on the right and options on the left.
      mainPanel.add(northPanel, BorderLayout.CENTER);
      messageContainer.add(messageArea, BorderLayout.CENTER);
   }

   private void onClose(ActionEvent e)
   {
      setVisible(false);
   }

   /**
    * Builds the path of one numbered slot: the backup directory, given a trailing slash if
    * missing, plus the file name made from the drill title, with its last four characters replaced
    * by "." + ordinal + ".3dj". For a directory "/b" and a name "show.abc", ordinal 2 gives
    * "/b/show.2.3dj".
    */
   private String backupPath(int ordinal)
   {
      String name = FileUtil.toFileName(settings.getTitleRaw());
      String path = app.getNetworkHandler().getBackupPath();
      if (!path.endsWith("/"))
      {
         path += "/";
      }
      path += name;
      return path.substring(0, path.length() - 4) + "." + Integer.toString(ordinal) + ".3dj";
   }

   private void onOk(ActionEvent e)
   {
      // Rotation and save run before hiding, while the dialog is still visible.
      rotateBackups();
      setVisible(false);
   }

   private void onOptions(ActionEvent e)
   {
      AppOptionsDialog dlg = new AppOptionsDialog(mainWindow, editor, app, settings);
      dlg.showNetworkTab();
   }

   /**
    * The steps must run in this order: free the highest slot, move each lower slot up by one, then
    * save into slot 1.
    */
   public void rotateBackups()
   {

      String originalName = settings.getTitleRaw();
      String orderMax = backupPath(backupCount);
      // Deleting the top slot first keeps the rename into it from meeting an existing file; with
      // backupCount 5, slot 5 goes and slots 4, 3, 2, 1 then move to 5, 4, 3, 2.
      if (FileUtil.exists(orderMax))
      {
         new File(orderMax).delete();
      }
      String order1 = backupPath(1);
      String name = "";
      // shift every backup one ordinal up; the oldest was removed above
      for (int order = backupCount; order > 1; order--)
      {
         // Once the loop ends, order1 holds slot 1, which is now free for the new save. If
         // backupCount is 1 or less the loop never runs and order1 keeps its initial slot 1.
         order1 = backupPath(order - 1);
         name = backupPath(order);
         // Missing slots are skipped, so gaps in the numbering move up unchanged.
         if (FileUtil.exists(order1))
         {
            new File(order1).renameTo(new File(name));
         }
      }
      String path = app.getNetworkHandler().getBackupPath();
      File dir = new File(path);
      // Created only now, right before the save, so slot 1 has a directory even on the first
      // backup.
      if (!dir.isDirectory())
      {
         dir.mkdirs();
      }
      // Saves the drill itself under the slot-1 path, so the newest backup always has ordinal 1
      // and older ones higher numbers.
      app.getViewManager().saveDrillToFile(settings, order1, false, false, 7, false, false);
      // The drill's file name is set back to the original afterwards, to keep editing the user's
      // real file.
      settings.setFileName(originalName);
   }
}
