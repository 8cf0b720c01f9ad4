/*
 * Swing dialog that searches the disk for marker files of earlier 3D installations, validates each
 * one's settings file and reports the installation with the highest major version. The Start
 * button hands two marker file names to the MailAccount search; each hit reaches the listener's
 * onUpdate, which builds a ProductInfo from the hit's folder, fills it through readSettings and
 * the loadVersion checks, and appends it to installModel if valid. When the search ends, onError
 * reports either a user stop or completion and shows the best entry. Callers open the dialog with
 * showAndCheckFound and then read the getBest accessors, all of which scan the shared
 * installModel.
 */
package app.email;

import app.license.AttachmentSelection;
import app.license.CacheListenerAdapter;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.MailAccount;
import app.license.WindowUtil;
import app.ui.widgets.TextLabel;
import app.format.LicenseKey;
import layout.StretchFlowLayout;
import py3d.app.Application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class InstallLocator extends JDialog
{
   private Frame owner;
   private CacheListenerAdapter listener;
   private final MailAccount account = new MailAccount();
   /**
    * Holds only ProductInfo entries; it is both the JList's model and the data that bestIndex
    * scans.
    */
   private final DefaultListModel installModel = new DefaultListModel();
   private final JPanel mainPanel = new JPanel();
   private final BorderLayout mainLayout = new BorderLayout();
   private final TextLabel driveLabel = new TextLabel();
   private final JPanel northPanel = new JPanel();
   private final TextLabel searchLabel = new TextLabel();
   private final StretchFlowLayout topLayout = new StretchFlowLayout();
   private final TextLabel notInstalledLabel = new TextLabel();
   private final JPanel centerPanel = new JPanel();
   private final JButton searchButton = new JButton();
   private final JButton cancelButton = new JButton();
   private final JPanel southPanel = new JPanel();
   private final BorderLayout southLayout = new BorderLayout();
   private final JPanel buttonPanel = new JPanel();
   private final StretchFlowLayout centerLayout = new StretchFlowLayout();
   private final JPanel middlePanel = new JPanel();
   private final JPanel listPanel = new JPanel();
   private final JScrollPane listScroll = new JScrollPane();
   private final JList installList = new JList(installModel);
   private final BorderLayout listLayout = new BorderLayout();
   private final JPanel infoPanel = new JPanel();
   private final StretchFlowLayout infoLayout = new StretchFlowLayout();
   /**
    * Lowered bevel with a 5-pixel inner padding, used around the Cancel button strip.
    */
   private final Border panelBorder =
      BorderFactory.createCompoundBorder(
         BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168)),
         BorderFactory.createEmptyBorder(5, 5, 5, 5));

   private final TextLabel contactLabel = new TextLabel();
   private final TextLabel resultLabel = new TextLabel();
   private final JPanel bottomPanel = new JPanel();
   private final JPanel resultPanel = new JPanel();
   private final StretchFlowLayout resultLayout = new StretchFlowLayout();
   private final TextLabel bestLabel = new TextLabel();

   /**
    * Build failures are only printed, so the dialog may show partly laid out; this constructor
    * does not call initSearch, so no search listener is registered.
    */
   public InstallLocator(Frame owner, String title, boolean modal)
   {
      super (owner, title, modal);

      try
      {
         setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         initComponents();
         pack();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public InstallLocator()
   {
      this(new Frame(), "InstallLocater", false);
   }

   /**
    * Modal variant, and the only constructor that wires the search listener.
    */
   public InstallLocator(Frame owner, Application app)
   {
      super (owner, "3D Installation Locator", true);

      try
      {
         setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         initComponents();

         setSize(new Dimension(550, 500));
         // These colours must be set after initComponents, which assigns pink and orange
         // placeholders that would otherwise stay.
         mainPanel.setBackground(app.getDialogs().getBaseColor());
         infoPanel.setBackground(app.getDialogs().getDarkColor());
         southPanel.setBackground(app.getDialogs().getDarkColor());

         bestLabel.setVisible(false);
         // Centering runs after setSize so it uses the final 550x500 size.
         WindowUtil.centerWindow(owner, this);
         // Registers the listener before any Start click can call account.startSearch.
         initSearch();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Builds the panel tree; the four info labels are added in order so their texts read as
    * consecutive sentences.
    */
   private void initComponents() throws Exception
   {
      mainPanel.setLayout(mainLayout);
      driveLabel.setFont(new Font("Dialog", Font.BOLD, 13));
      driveLabel.setHorizontalAlignment(SwingConstants.CENTER);
      driveLabel.setText("drive for the most current version of 3D you have installed.");
      searchLabel.setFont(new Font("Dialog", Font.BOLD, 13));
      searchLabel.setHorizontalAlignment(SwingConstants.CENTER);
      searchLabel.setText("To find the best update discount, we need to search your hard" );
      northPanel.setLayout(topLayout);
      notInstalledLabel.setFont(new Font("Dialog", Font.BOLD, 11));
      notInstalledLabel.setHorizontalAlignment(SwingConstants.CENTER);
      notInstalledLabel.setText("If your most current version is not installed on this computer," );
      searchButton.setFont(new Font("Dialog", Font.BOLD, 11));
      searchButton.setPreferredSize(new Dimension(120, 23));
      searchButton.setFocusPainted(false);
      searchButton.setText("Start Search");
      searchButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            onStartClicked(e);
         }
      });
      cancelButton.setFocusPainted(false);
      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            onCancelClicked(e);
         }
      });
      southPanel.setLayout(southLayout);
      centerPanel.setLayout(centerLayout);
      centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
      mainPanel.setBackground(Color.pink);
      mainPanel.setBorder(null);
      listPanel.setBackground(Color.white);
      listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
      listPanel.setPreferredSize(new Dimension(500, 100));
      listPanel.setLayout(listLayout);
      centerPanel.setOpaque(false);
      infoPanel.setLayout(infoLayout);
      infoPanel.setBackground(Color.orange);
      infoPanel.setBorder(BorderFactory.createLoweredBevelBorder());
      northPanel.setOpaque(false);
      buttonPanel.setOpaque(false);
      middlePanel.setOpaque(false);
      southPanel.setBackground(Color.orange);
      southPanel.setBorder(panelBorder);
      contactLabel.setFont(new Font("Dialog", Font.BOLD, 11));
      contactLabel.setHorizontalAlignment(SwingConstants.CENTER);
      contactLabel.setText("contact us directly for ordering by phone.  1-800-555-0100");
      resultLabel.setHorizontalAlignment(SwingConstants.CENTER);
      resultLabel.setText("...");
      resultPanel.setBackground(Color.white);
      resultPanel.setBorder(BorderFactory.createLoweredBevelBorder());
      resultPanel.setPreferredSize(new Dimension(500, 50));
      resultPanel.setLayout(resultLayout);
      bestLabel.setFont(new Font("Dialog", Font.BOLD, 11));
      bestLabel.setHorizontalAlignment(SwingConstants.CENTER);
      bestLabel.setText("Installation Providing the Best Discount");
      bottomPanel.setOpaque(false);
      resultLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
      listScroll.getViewport().setBackground(Color.white);
      listScroll.setBorder(null);      
      getContentPane().add(mainPanel);
      northPanel.add(infoPanel);
      infoPanel.add(searchLabel);
      infoPanel.add(driveLabel);
      infoPanel.add(notInstalledLabel);
      infoPanel.add(contactLabel);
      mainPanel.add(centerPanel, BorderLayout.CENTER);
      centerPanel.add(buttonPanel);
      centerPanel.add(middlePanel);
      centerPanel.add(bottomPanel);
      bottomPanel.add(resultPanel);
      resultPanel.add(bestLabel);
      resultPanel.add(resultLabel);
      middlePanel.add(listPanel);
      listScroll.getViewport().add(installList);
      buttonPanel.add(searchButton);
      mainPanel.add(northPanel, BorderLayout.NORTH);
      mainPanel.add(southPanel, BorderLayout.SOUTH);
      southPanel.add(cancelButton, BorderLayout.EAST);
      listPanel.add(listScroll, BorderLayout.CENTER);

      // Replaces the text set earlier; the Application constructor hides this label until a search
      // starts.
      bestLabel.setText("Searching");
   }

   /**
    * Converts every separator to the platform style, e.g. "C:/a/b" becomes "C:\a\b" when forward
    * slashes are not used.
    */
   private static String normalizePath(String path)
   {
      return WindowUtil.usesForwardSlashes() ?
            path.replace('\\', '/')
         :  path.replace('/', '\\');
   }

   /**
    * Accepts only AppMajor 5 settings whose license data passes every check; each field is written
    * to inst only after all checks pass, so a rejected file leaves inst untouched.
    */
   private boolean loadVersion5(IniFile init, ProductInfo inst)
   {
      if (init.getInt("Version", "AppMajor", 0) != 5)
         { return false; }

      // Stored key must match the key generated from the settings
      if (!LicenseKey.generateKey(init).equals(init.getRaw("Licensing", "Key", "")))
         { return false; }

      // Skip installations without an install date
      if (init.getRaw("Licensing", "InstallDate", "").length() == 0)
         { return false; }
      // A missing Restrictions entry defaults to "1" and is rejected; any value containing a 1,
      // such as "0010", is rejected too.
      if (init.getRaw("Licensing", "Restrictions", "1").indexOf("1") != -1)
         { return false; }
      // A non-empty DDate or BlockDate rules the installation out.
      if (init.getRaw("Licensing", "DDate", "").length() > 0)
         { return false; }
      if (init.getRaw("Licensing", "BlockDate", "").length() > 0)
         { return false; }
      String prefix = init.getRaw("Licensing", "SNPrefix", "");
      // Only these three serial prefixes qualify for versions 4 and 5.
      if (!prefix.equals("3DJH") && !prefix.equals("3DJIA") && !prefix.equals("3DJPRO"))
         { return false; }

      inst.edition = prefix;
      inst.serialNumber = init.getRaw("Licensing", "SN", "");
      inst.version = 5;
      inst.setInstallDate(init.getLong("Licensing", "InstallDate", 0L));
      inst.components = init.keysOf("PlugIns");

      return true;
   }

   /**
    * Same checks as loadVersion5, but for AppMajor 4.
    */
   private boolean loadVersion4(IniFile init, ProductInfo inst)
   {
      if (init.getInt("Version", "AppMajor", 0) != 4)
         { return false; }

      // Stored key must match the key generated from the settings
      if (!LicenseKey.generateKey(init).equals(init.getRaw("Licensing", "Key", "")))
         { return false; }

      // Skip installations without an install date
      if (init.getRaw("Licensing", "InstallDate", "").length() == 0)
         { return false; }
      if (init.getRaw("Licensing", "Restrictions", "1").indexOf("1") != -1)
         { return false; }
      if (init.getRaw("Licensing", "DDate", "").length() > 0)
         { return false; }
      if (init.getRaw("Licensing", "BlockDate", "").length() > 0)
         { return false; }
      String prefix = init.getRaw("Licensing", "SNPrefix", "");
      if (!prefix.equals("3DJH") && !prefix.equals("3DJIA") && !prefix.equals("3DJPRO"))
         { return false; }

      inst.edition = prefix;
      inst.serialNumber = init.getRaw("Licensing", "SN", "");
      inst.version = 4;
      inst.setInstallDate(init.getLong("Licensing", "InstallDate", 0L));
      inst.components = init.keysOf("PlugIns");

      return true;
   }

   /**
    * Same checks for AppMajor 3, except that only the 3DJH prefix qualifies.
    */
   private boolean loadVersion3(IniFile init, ProductInfo inst)
   {
      if (init.getInt("Version", "AppMajor", 0) != 3)
         { return false; }

      // Stored key must match the key generated from the settings
      if (!LicenseKey.generateKey(init).equals(init.getRaw("Licensing", "Key", "")))
         { return false; }

      // Skip installations without an install date
      if (init.getRaw("Licensing", "InstallDate", "").length() == 0)
         { return false; }
      if (init.getRaw("Licensing", "Restrictions", "1").indexOf("1") != -1)
         { return false; }
      if (init.getRaw("Licensing", "DDate", "").length() > 0)
         { return false; }
      if (init.getRaw("Licensing", "BlockDate", "").length() > 0)
         { return false; }

      String prefix = init.getRaw("Licensing", "SNPrefix", "");
      if (!prefix.equals("3DJH"))
         { return false; }

      inst.edition = prefix;
      inst.serialNumber = init.getRaw("Licensing", "SN", "");
      inst.version = 3;
      inst.setInstallDate(init.getLong("Licensing", "InstallDate", 0L));
      inst.components = init.keysOf("PlugIns");

      return true;
   }

   /**
    * AppMajor 2 validates the stored key against generateInstallCode rather than generateKey; only
    * the 3DJH prefix qualifies.
    */
   private boolean loadVersion2(IniFile init, ProductInfo inst)
   {
      if (init.getInt("Version", "AppMajor", 0) != 2)
         { return false; }

      // Stored key must match the code generated from the settings
      if (!LicenseKey.generateInstallCode(init).equals(init.getRaw("Licensing", "Key", "")))
         { return false; }

      // Skip installations without an install date
      if (init.getRaw("Licensing", "InstallDate", "").length() == 0)
         { return false; }
      if (init.getRaw("Licensing", "Restrictions", "1").indexOf("1") != -1)
         { return false; }
      if (init.getRaw("Licensing", "DDate", "").length() > 0)
         { return false; }
      if (init.getRaw("Licensing", "BlockDate", "").length() > 0)
         { return false; }

      String prefix = init.getRaw("Licensing", "SNPrefix", "");
      if (!prefix.equals("3DJH"))
         { return false; }

      inst.edition = prefix;
      inst.serialNumber = init.getRaw("Licensing", "SN", "");
      inst.version = 2;
      inst.setInstallDate(init.getLong("Licensing", "InstallDate", 0L));
      inst.components = init.keysOf("PlugIns");

      return true;
   }

   /**
    * Looks for settings under the program directory in a folder named after the install folder's
    * parent, e.g. install path "/x/apps/3D/" gives parent "/x/apps" and candidate
    * getProgramDirectory() + "apps/lib/settings.txt"; returns null if absent.
    */
   private String findParentSettings(String installPath)
   {
      File installDir = new File(installPath);
      if (installDir == null)
         { return null; }
      File parentDir = installDir.getParentFile();
      if (parentDir == null)
         { return null; }
      // Plain concatenation, so no separator is inserted between the program directory and the
      // folder name.
      String altPath = FileUtil.getProgramDirectory() + parentDir.getName() + "/lib/settings.txt";
      return FileUtil.fileExists(altPath) ? altPath : null;
   }

   /**
    * Tries the canonical form of the install folder first, then the raw path; returns null if
    * neither settings file exists.
    */
   private String findSettingsFile(String installPath)
   {
      // Appends "lib/..." directly, relying on installPath ending in a separator, as onUpdate
      // guarantees.
      String installDirSettingsPath = normalizePath(installPath + "lib/settings.txt");
      String parentDirSettingsPath = normalizePath(FileUtil.getCanonicalPath(new File(installPath)) + "/lib/settings.txt");

      if (FileUtil.fileExists(parentDirSettingsPath))
         { return parentDirSettingsPath; }
      else if (FileUtil.fileExists(installDirSettingsPath))
         { return installDirSettingsPath; }
      else
         { return null; }
   }

   /**
    * Fills inst from the first settings file found; a missing install folder or settings file
    * leaves inst as constructed.
    */
   private void readSettings(ProductInfo inst)
   {
      String installPath = inst.installPath;
      if (!FileUtil.fileExists(installPath))
         { return; }

      // The program-directory location takes priority over a settings file inside the installation
      // itself.
      String settingsPath = findParentSettings(installPath);
      if (settingsPath == null)
         { settingsPath = findSettingsFile(installPath); }
      if (settingsPath == null)
         { return; }

      IniFile init = new IniFile(settingsPath);

      // Each loader first checks AppMajor, so at most one of them can accept the file; the chain
      // stops at the first success.
      if (!loadVersion5(init, inst))
         if (!loadVersion4(init, inst))
            if (!loadVersion3(init, inst))
               loadVersion2(init, inst);
   }

   /**
    * Maps -1, the "nothing found" index, to null; any other index must be within the model's
    * range.
    */
   private ProductInfo installationAt(int index)
   {
      return (index == -1) ? null : ((ProductInfo)installModel.elementAt(index));
   }

   public ProductInfo getBestInstallation()
   {
      return installationAt(bestIndex());
   }

   /**
    * Returns the index of the highest version, -1 for an empty list; the strict comparison keeps
    * the earliest of equal versions, e.g. versions [4, 5, 5] give index 1.
    */
   private int bestIndex()
   {
      int bestVersion = -1;
      int bestIndex = -1;
      for (int index = 0; index < installModel.size(); index++)
      {
         ProductInfo install = installationAt(index);
         if (install.version > bestVersion)
         {
            bestIndex = index;
            bestVersion = install.version;
         }
      }

      return bestIndex;
   }

   /**
    * Called only from the Application constructor; the account settings apply to every later
    * startSearch.
    */
   private void initSearch()
   {
      listener = new CacheListenerAdapter()
      {
         // Reached when the search ends; the selection's mode separates a user stop from normal
         // completion.
         public void onError(AttachmentSelection sel)
         {
            // The mode tells whether the search was stopped by the user or finished
            if (sel.getMode() == AttachmentSelection.MODE_FOLDER)
            {
               bestLabel.setVisible(false);
               resultLabel.setText("Search Stopped By User");
            }
            else
            {
               bestLabel.setVisible(false);
               resultLabel.setText("Search Finished");
               // With no accepted installations an information box is shown instead of a best
               // entry.
               if (installModel.size() == 0)
                  JOptionPane.showMessageDialog(owner, "Sorry, we were unable to find any older fully operational\n" +
                                                       "installations of 3D found on this computer.  Please contact\n" +
                                                       "Acme Software directly for verifying your most current version\n" +
                                                       "and best update pricing.  1-800-555-0100",
                                                       "3D Installation Locator", JOptionPane.INFORMATION_MESSAGE);
               else
               {
                  bestLabel.setVisible(true);
                  bestLabel.setText("Installation Providing the Best Update Discount");
                  // Safe to dereference here because the model is non-empty, so
                  // getBestInstallation cannot return null.
                  resultLabel.setText(getBestInstallation().describeWithSerial());
               }
            }
            // The button text decides the next click's branch in onStartClicked.
            searchButton.setText("Search Again");
         }

         // Called per matching marker file; the file's parent folder, with a trailing "/" then
         // normalized, becomes the install path that findSettingsFile expects.
         public void onUpdate(AttachmentSelection sel)
         {
            String installPath = normalizePath(sel.getFile().getParentFile().getPath() + "/");
            ProductInfo inst = new ProductInfo(installPath);
            readSettings(inst);
            // Entries that fail validation are dropped silently; the first accepted one relabels
            // Cancel as Continue.
            if (inst.isValid())
            {
               installModel.addElement(inst);
               cancelButton.setText("Continue");
            }
         }

         // Shows the path of the current file in the result label.
         public void onFinish(AttachmentSelection sel) { resultLabel.setText(sel.getFile().getPath()); }
      };

      account.setListener(listener);
      account.setRecursive(false);
      account.setFollowLinks(true);
      account.setVerbose(true);
      account.setCacheEnabled(true);
      account.setCategory("Development");
   }

   /**
    * Only labels containing "Start" begin a new search, clearing previous results; any other label
    * stops the running search.
    */
   private void onStartClicked(ActionEvent e)
   {
      if (searchButton.getText().indexOf("Start") != -1)
      {
         this.cancelButton.setText("Cancel");
         installModel.clear();
         // The search looks for these two marker file names; each hit is delivered to onUpdate.
         account.startSearch(new String[] {"3DJH.ver.txt", "install.timestamp"});
         searchButton.setText("Stop Search");
         bestLabel.setVisible(true);
         bestLabel.setText("Searching");
      }
      else
      {
         account.stopSearch();
         searchButton.setText("Start Search Again");
      }
   }

   /**
    * Only hides the dialog, so installModel and the getBest results stay readable afterwards.
    */
   private void onCancelClicked(ActionEvent e)
   {
      setVisible(false);
   }

   /**
    * Returns -1 when nothing was found.
    */
   public int getBestVersion()
   {
      ProductInfo install = getBestInstallation();
      return (install == null) ? -1 : install.version;
   }

   /**
    * Returns an empty string when nothing was found, as does getBestSerial.
    */
   public String getBestPrefix()
   {
      ProductInfo install = getBestInstallation();
      return (install == null) ? "" : install.edition;
   }

   public String getBestSerial()
   {
      ProductInfo install = getBestInstallation();
      return (install == null) ? "" : install.serialNumber;
   }

   /**
    * When the dialog is modal, setVisible blocks until Cancel or Continue hides it, so the check
    * sees the finished results.
    */
   public boolean showAndCheckFound()
   {
      setVisible(true);
      if (getBestInstallation() != null)
         { return true; }

      return false;
   }
}
