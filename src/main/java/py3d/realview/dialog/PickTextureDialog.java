/*
 * Shows a modal picker that lists the png, jpg and gif images in one directory, previews the
 * chosen one and hands its full path back to the caller. The current directory is kept as
 * dirLabel's text and the chosen name as nameField's text. Every path is built by joining those
 * two strings. Callers open the dialog with showForFabric or showWithSelection, which set the
 * directory before setVisible blocks, and then read isAccepted and getSelectedPath. The add button
 * either copies the shown image into the fabric directory from preferences or, while that
 * directory is shown, imports an image through a file chooser. The last-used folders are stored as
 * display strings on the network handler.
 */
package py3d.realview.dialog;

import app.browser.BrowserOpener;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import py3d.app.Application;
import py3d.app.StringResources;

public class PickTextureDialog extends JDialog
{
  private Application app;
  private Frame frame;
  /**
   * OK sets this to true and Cancel sets it to false. Closing the window with its close control
   * does not change it, so a dialog that was never confirmed still reads false.
   */
  boolean accepted = false;
  private final JList fabricList = new JList();
  /**
   * True while dirLabel holds the fabric directory, compared without regard to case. onAddClick
   * branches on this flag.
   */
  boolean atDefaultDir = false;
  private final JPanel contentPanel = new JPanel();
  private final JScrollPane listScroll = new JScrollPane();
  private final AntialiasedButton cancelButton = new AntialiasedButton();
  private final AntialiasedButton okButton = new AntialiasedButton();
  private final AntialiasedButton addButton = new AntialiasedButton();
  /**
   * Holds bare file names, not paths. setSelectedValue matches entries by string equality.
   */
  private final DefaultListModel listModel = new DefaultListModel();
  /**
   * Its text is the current directory and the prefix of every path this dialog builds.
   */
  private final JLabel dirLabel = new JLabel();
  private final TextLabel dirTitleLabel = new TextLabel();
  private final TextLabel nameTitleLabel = new TextLabel();
  /**
   * Read-only. It holds the last previewed name, which getSelectedPath and the window-activation
   * reselect both read.
   */
  private final JTextField nameField = new JTextField();
  private final JPanel sidePanel = new JPanel();
  private final JPanel bottomPanel = new JPanel();
  private final JPanel eastPanel = new JPanel();
  private final BorderLayout bottomLayout = new BorderLayout();
  private final StretchFlowLayout eastLayout = new StretchFlowLayout();
  private final JPanel centerPanel = new JPanel();
  private final StretchFlowLayout centerLayout = new StretchFlowLayout();
  private final JPanel mainPanel = new JPanel();
  private final JPanel northPanel = new JPanel();
  private final BorderLayout contentLayout = new BorderLayout();
  private final BorderLayout mainLayout = new BorderLayout();
  private final Border mainBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
  private final Border northBorder = BorderFactory.createEmptyBorder(10, 10, 0, 10);
  private final StretchFlowLayout sideLayout = new StretchFlowLayout();
  private final JPanel listPanel = new JPanel();
  private final BorderLayout listLayout = new BorderLayout();
  private final Border eastBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);
  private final JPanel nameRowPanel = new JPanel();
  private final BoxLayoutAdapter nameRowLayout = new BoxLayoutAdapter();
  private final JPanel spacerPanel = new JPanel();
  private final JButton helpButton = new JButton();
  private final JPanel previewPanel = new JPanel();
  private final JLabel previewLabel = new JLabel();
  private final JButton browseButton = new JButton();
  private final JButton defaultButton = new JButton();

  public PickTextureDialog()
  {
    // Without an application the dialog is non-modal and has a throwaway owner frame, and app and
    // frame stay null.
    super(new Frame(), "", false);
    try
    {
      buildUi();
    }
    catch(Exception e1)
    {
      e1.printStackTrace();
    }
  }

  public PickTextureDialog(Application app, String additionUsage)
  {
    // Modal, so the setVisible(true) call in the show methods blocks until OK or Cancel hides the
    // dialog.
    super(app.getDialogs().getFrame(), "", true);
    try
    {
      setTitle("\"" + additionUsage + StringResources.getText("realView.PickTextureDialog.3"));
      this.app = app;
      frame = app.getDialogs().getFrame();
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      buildUi();
      contentPanel.setBackground(app.getDialogs().getBaseColor());
      bottomPanel.setBackground(app.getDialogs().getDarkColor());
      sidePanel.setBackground(app.getDialogs().getDarkColor());
      // Runs after buildUi so that the 500 by 500 size set there is used for centering.
      WindowUtil.centerOnOwner(frame, this);
      WindowUtil.setDefaultButtons(getRootPane(), okButton, cancelButton);
    }
    catch(Exception e1)
    {
      e1.printStackTrace();
    }
  }

  private void buildUi() throws Exception
  {
    setSize(new Dimension(500, 500));
    contentPanel.setLayout(contentLayout);
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    cancelButton.setOpaque(false);
    cancelButton.setFocusPainted(false);
    cancelButton.setText(StringResources.getText("realView.PickTextureDialog.5"));
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        PickTextureDialog.this.onCancelClick(e);
      }
    });
    // Starts disabled. onSelectionChanged enables it only while a list row is selected.
    okButton.setEnabled(false);
    okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    okButton.setOpaque(false);
    okButton.setDefaultCapable(true);
    okButton.setFocusPainted(false);
    okButton.setText(StringResources.getText("realView.PickTextureDialog.7"));
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        PickTextureDialog.this.onOkClick(e);
      }
    });
    sidePanel.add(defaultButton);
    defaultButton.setFocusPainted(false);
    defaultButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Jumps back to the fabric directory from preferences. setDirectory then disables this
        // button again.
        PickTextureDialog.this.setDirectory(PickTextureDialog.this.app.getPreferences().getFabricDir());
      }
    });
    defaultButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    defaultButton.setText(StringResources.getText("realView.PickTextureDialog.9"));
    sidePanel.add(helpButton);
    helpButton.setFocusPainted(false);
    helpButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        PickTextureDialog.this.onHelpClick(e);
      }
    });
    helpButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    helpButton.setText(StringResources.getText("realView.PickTextureDialog.11"));
    dirTitleLabel.setFont(new Font("Dialog", Font.BOLD, 11));
    dirTitleLabel.setText(StringResources.getText("realView.PickTextureDialog.13"));
    nameTitleLabel.setFont(new Font("Dialog", Font.BOLD, 11));
    nameTitleLabel.setText(StringResources.getText("realView.PickTextureDialog.15"));
    dirLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    nameField.setFont(new Font("Dialog", Font.PLAIN, 11));
    nameField.setEditable(false);
    sidePanel.setBackground(Color.lightGray);
    sidePanel.setBorder(BorderFactory.createLoweredBevelBorder());
    sidePanel.setPreferredSize(new Dimension(175, 135));
    sidePanel.setLayout(sideLayout);
    sideLayout.setVgap(10);
    fabricList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        PickTextureDialog.this.onSelectionChanged(e);
      }
    });
    fabricList.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        PickTextureDialog.this.onListClick(e);
      }
    });
    // Each time the window gains focus, the list is re-read from disk and the name in nameField is
    // reselected. Files added outside the dialog therefore appear, and a name shown by showPreview
    // becomes a real selection, which enables OK.
    addWindowListener(new WindowAdapter()
    {
      public void windowActivated(WindowEvent e)
      {
        PickTextureDialog.this.refreshAndSelect(PickTextureDialog.this.nameField.getText());
      }
    });
    bottomPanel.setLayout(bottomLayout);
    eastPanel.setLayout(eastLayout);
    centerPanel.setLayout(centerLayout);
    centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    mainPanel.setLayout(mainLayout);
    mainPanel.setBorder(mainBorder);
    mainPanel.setOpaque(false);
    northPanel.setBorder(northBorder);
    northPanel.setLayout(new BorderLayout());
    northPanel.setOpaque(false);
    bottomPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    bottomPanel.setPreferredSize(new Dimension(500, 70));
    eastLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    eastLayout.setVgap(0);
    listPanel.setLayout(listLayout);
    listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    listPanel.setOpaque(false);
    centerLayout.setHgap(0);
    centerLayout.setVgap(0);
    eastPanel.setBorder(eastBorder);
    eastPanel.setOpaque(false);
    nameRowPanel.setLayout(nameRowLayout);
    spacerPanel.setMinimumSize(new Dimension(5, 5));
    spacerPanel.setOpaque(false);
    spacerPanel.setPreferredSize(new Dimension(5, 5));
    centerPanel.setOpaque(false);
    nameRowPanel.setOpaque(false);
    getContentPane().add(this.contentPanel);
    this.northPanel.add(this.dirTitleLabel, "West");
    this.northPanel.add(this.dirLabel);
    this.eastPanel.add(this.okButton);
    this.eastPanel.add(this.spacerPanel);
    this.eastPanel.add(this.cancelButton);
    this.bottomPanel.add(this.centerPanel, "Center");
    this.nameRowPanel.add(this.nameTitleLabel);
    this.nameRowPanel.add(this.nameField);
    this.centerPanel.add(this.nameRowPanel);
    this.bottomPanel.add(this.eastPanel, "East");
    this.contentPanel.add(this.northPanel, "North");
    this.northPanel.add(this.browseButton, "East");
    this.browseButton.setFocusPainted(false);
    this.browseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        PickTextureDialog.this.onBrowseClick(e);
      }
    });
    this.browseButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    this.browseButton.setText(StringResources.getText("realView.PickTextureDialog.19"));
    this.contentPanel.add(this.mainPanel, "Center");
    this.contentPanel.add(this.bottomPanel, "South");
    this.mainPanel.add(this.sidePanel, "East");
    this.sidePanel.add(this.previewPanel);
    this.previewPanel.setBorder(new LineBorder(Color.black, 1, false));
    // A height of 170 matches the 170 by 170 scaled image set by showPreview.
    this.previewPanel.setPreferredSize(new Dimension(0, 170));
    this.previewPanel.setLayout(new BorderLayout());
    this.previewPanel.add(this.previewLabel);
    this.addButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    this.addButton.setOpaque(false);
    this.addButton.setFocusPainted(false);
    this.addButton.setText(StringResources.getText("realView.PickTextureDialog.21"));
    this.addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        PickTextureDialog.this.onAddClick(e);
      }
    });
    this.sidePanel.add(this.addButton, null);
    this.listPanel.add(this.listScroll, "Center");
    this.mainPanel.add(this.listPanel, "Center");
    this.fabricList.setModel(this.listModel);
    this.listScroll.getViewport().setView(this.fabricList);
  }

  /**
   * Rebuilds the model from the names FileUtil.listFiles returns for dirLabel's directory, keeping
   * only names with a png, jpg or gif extension.
   */
  private void refreshFileList()
  {
    this.listModel.clear();

    for (String f : FileUtil.listFiles(this.dirLabel.getText()))
    {
      if ((!FileUtil.hasExtension(f, "png")) && 
        (!FileUtil.hasExtension(f, "jpg")) && 
        (!FileUtil.hasExtension(f, "gif"))) {
        continue;
      }

      this.listModel.addElement(f);
    }

    // Blanks the preview because the previous image may no longer be listed. A later selection
    // sets it again.
    this.previewLabel.setIcon(null);
  }

  /**
   * A null name changes nothing. Any other name goes into nameField even if no such file exists,
   * so getSelectedPath follows whatever was last shown. For example, with dirLabel "/tex/" and
   * name "oak.jpg", the image is read from "/tex/oak.jpg".
   */
  private void showPreview(String name) {
    if (name == null) {
      return;
    }
    this.nameField.setText(name);

    // The directory and name are joined with no separator added, so the dirLabel text is expected
    // to end with one.
    if (!FileUtil.exists(new StringBuilder().append(this.dirLabel.getText()).append(name).toString()))
    {
      return;
    }

    Image img = this.frame.getToolkit().createImage(new StringBuilder().append(this.dirLabel.getText()).append(name).toString());

    if (img == null)
    {
      return;
    }

    // Hint 4 is Image.SCALE_SMOOTH. The image is forced to a 170 by 170 square, so non-square
    // images are stretched.
    img = img.getScaledInstance(170, 170, 4);
    // ImageIcon's constructor waits for the lazily created image to load, so the icon is complete
    // when it is set on the label.
    ImageIcon icon = new ImageIcon(img);
    this.previewLabel.setIcon(icon);
  }

  private void setBrowseVisible(boolean visible)
  {
    // showForFabric passes true, which hides the browse button. showWithSelection passes false,
    // which shows it.
    this.browseButton.setVisible(!visible);
  }

  /**
   * The comparison ignores case. The default button is disabled while the fabric directory is
   * shown, and the list is refreshed each time.
   */
  private void setDirectory(String e)
  {
    this.dirLabel.setText(e);
    // e must not be null, since equalsIgnoreCase is called on it.
    this.atDefaultDir = e.equalsIgnoreCase(this.app.getPreferences().getFabricDir());
    this.defaultButton.setEnabled(!this.atDefaultDir);
    // The add button is enabled for both kinds of directory because onAddClick chooses copy or
    // import from atDefaultDir.
    this.addButton.setEnabled(true);
    refreshFileList();
  }

  // Copies a file into the fabric directory, asking before an existing file is overwritten.
  private boolean confirmCopy(String dirPath, String fromFile)
  {
    // A null directory or name, such as FileDialog returns after the user cancels, yields false
    // without any message.
    if ((dirPath == null) || (fromFile == null))
    {
      return false;
    }

    if (!FileUtil.exists(new StringBuilder().append(dirPath).append(fromFile).toString()))
    {
      JOptionPane.showMessageDialog(this.frame, new StringBuilder().append(StringResources.getText("realView.PickTextureDialog.25")).append(dirPath).append(".").toString());
      return false;
    }

    // The copy keeps the source's file name. For example, "/tex/" plus "oak.jpg" goes to the
    // fabric directory followed by "oak.jpg".
    String toFile = new StringBuilder().append(this.app.getPreferences().getFabricDir()).append(fromFile).toString();

    if (FileUtil.exists(toFile))
    {
      // Only an explicit Yes overwrites. No, or closing the prompt, returns false before any copy
      // is made.
      if (JOptionPane.showConfirmDialog(this.frame, new StringBuilder().append(StringResources.getText("realView.PickTextureDialog.27")).append(toFile).toString(), StringResources.getText("realView.PickTextureDialog.28"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
      {
        return false;
      }

    }

    // Returns true only after FileUtil.copyFile reports success. A failure is shown to the user
    // with the destination path.
    if (!FileUtil.copyFile(new StringBuilder().append(dirPath).append(fromFile).toString(), toFile))
    {
      JOptionPane.showMessageDialog(this.frame, new StringBuilder().append(StringResources.getText("realView.PickTextureDialog.29")).append(toFile).append(".").toString());
      return false;
    }

    return true;
  }

  /**
   * Clearing the selection first means a name that is no longer listed leaves no row selected and
   * OK disabled. The true argument scrolls the found row into view.
   */
  private void refreshAndSelect(String soughtFile) {
    refreshFileList();
    this.fabricList.clearSelection();
    this.fabricList.setSelectedValue(soughtFile, true);
  }

  /**
   * Reached only while another directory is shown. It copies the name in nameField from that
   * directory into the fabric directory. After a second yes/no prompt, it switches to the fabric
   * directory and selects the copy. Declining that prompt keeps the copy on disk but stays in the
   * current directory.
   */
  private void createTexture()
  {
    String newFile = this.nameField.getText();

    if (!confirmCopy(this.dirLabel.getText(), newFile))
    {
      return;
    }

    if (JOptionPane.showConfirmDialog(this.frame, StringResources.getText("realView.PickTextureDialog.31"), StringResources.getText("realView.PickTextureDialog.32"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
    {
      return;
    }

    setDirectory(this.app.getPreferences().getFabricDir());
    refreshAndSelect(newFile);
  }

  /**
   * Reached while the fabric directory is shown. It lets the user pick an image elsewhere and
   * copies it in through confirmCopy. It then refreshes the fabric list, which is still the
   * current directory, with the new name selected.
   */
  private void importFabric()
  {
    // Mode 0 is FileDialog.LOAD, which opens the chooser for choosing an existing file.
    FileDialog dlg = new FileDialog(this.frame, StringResources.getText("realView.PickTextureDialog.37"), 0);
    // Starts in the folder last stored under "ImportFabric", or in the user's documents folder if
    // none is stored.
    dlg.setDirectory(this.app.getNetworkHandler().getDisplayString("ImportFabric", this.app.getPreferences().getUserDocumentsPath()));

    dlg.setFilenameFilter(new TextureFileFilter());
    // FileDialog is modal, so this call returns only after the user picks a file or cancels.
    dlg.setVisible(true);

    String newFile = dlg.getFile();
    String dirPath = dlg.getDirectory();

    if (!confirmCopy(dirPath, newFile))
    {
      return;
    }

    // The folder is recorded only after a successful copy, so a cancelled or failed import does
    // not move the next starting point.
    this.app.getNetworkHandler().setDisplayString("ImportFabric", dirPath);
    refreshAndSelect(newFile);
  }

  /**
   * OK mirrors whether any row is selected. With no selection, showPreview receives an empty name,
   * which empties nameField. The event argument is never read, so onListClick can pass null.
   */
  private void onSelectionChanged(ListSelectionEvent e)
  {
    this.okButton.setEnabled(this.fabricList.getSelectedIndex() > -1);

    if (this.okButton.isEnabled())
      showPreview((String)this.fabricList.getSelectedValue());
    else
      showPreview("");
  }

  /**
   * A double click confirms the choice like OK does. Single clicks are handled by the selection
   * listener.
   */
  private void onListClick(MouseEvent e)
  {
    if (e.getClickCount() != 2)
    {
      return;
    }

    // Re-runs the selection logic so that OK's state matches the double-clicked row before it is
    // clicked.
    onSelectionChanged(null);

    if (this.okButton.isEnabled())
      this.okButton.doClick();
  }

  // Outside the fabric directory the shown file is copied in; inside it a file is imported.
  private void onAddClick(ActionEvent e)
  {
    if (!this.atDefaultDir)
    {
      createTexture();
    }
    else
    {
      importFabric();
    }
  }

  private void onHelpClick(ActionEvent e)
  {
    try
    {
      // Opens the fabric directory as a file URI through BrowserOpener. Any exception is caught
      // and ignored, so a failure leaves the dialog unchanged.
      URI uri = BrowserOpener.fileToUri(this.app.getPreferences().getFabricDir(), "");
      BrowserOpener lnchr = new BrowserOpener(this.frame);
      lnchr.openUri(uri);
    }
    catch (Exception ignored) {
    }
  }

  /**
   * Lets the user pick any file to switch the list to that file's folder, starting from the folder
   * last stored under "PickFabric". A cancelled or nonexistent choice changes nothing.
   */
  private void onBrowseClick(ActionEvent e) {
    FileDialog dlg = new FileDialog(this.frame, StringResources.getText("realView.PickTextureDialog.42"), 0);

    dlg.setDirectory(this.app.getNetworkHandler().getDisplayString("PickFabric", this.app.getPreferences().getUserDocumentsPath()));

    dlg.setVisible(true);

    String newFile = dlg.getFile();

    if (newFile == null)
      return;

    if (!FileUtil.exists(new StringBuilder().append(dlg.getDirectory()).append(newFile).toString()))
    {
      return;
    }

    // The picked name becomes selected only if it has a listed extension. Otherwise
    // setSelectedValue finds nothing and no row is selected.
    setDirectory(dlg.getDirectory());
    this.fabricList.clearSelection();
    this.fabricList.setSelectedValue(newFile, true);
  }

  private void onCancelClick(ActionEvent e) {
    this.accepted = false;
    setVisible(false);
  }

  private void onOkClick(ActionEvent e)
  {
    this.accepted = true;
    // Stores the confirmed folder so that the browse chooser, and showWithSelection for a missing
    // file, start there next time. Hiding the dialog then releases the blocked setVisible call.
    this.app.getNetworkHandler().setDisplayString("PickFabric", this.dirLabel.getText());
    setVisible(false);
  }

  public boolean isAccepted()
  {
    return this.accepted;
  }

  /**
   * Opens on the fabric directory with fabricPath previewed inside it. Because fabricPath is
   * appended to that directory, it is expected to be a bare file name. The activation handler then
   * selects it if it is listed.
   */
  public void showForFabric(String fabricPath)
  {
    setDirectory(this.app.getPreferences().getFabricDir());
    showPreview(fabricPath);
    setBrowseVisible(true);
    setVisible(true);
  }

  /**
   * If fabricPath names an existing file, the dialog lists that file's folder and previews its
   * name. Otherwise it lists the folder last stored under "PickFabric", falling back to the fabric
   * directory.
   */
  public void showWithSelection(String fabricPath)
  {
    if (FileUtil.exists(fabricPath))
    {
      setDirectory(FileUtil.getDirectory(fabricPath));
      showPreview(FileUtil.getFileName(fabricPath));
    }
    else
    {
      setDirectory(this.app.getNetworkHandler().getDisplayString("PickFabric", this.app.getPreferences().getFabricDir()));
    }
    setBrowseVisible(false);
    setVisible(true);
  }

  /**
   * For example, directory "/tex/" and name "oak.jpg" give "/tex/oak.jpg". After OK this is the
   * selected row, because OK is enabled only while a row is selected.
   */
  public String getSelectedPath()
  {
    return new StringBuilder().append(this.dirLabel.getText()).append(this.nameField.getText()).toString();
  }

  /**
   * Accepts names ending in .jpg, .gif or .png in any letter case and rejects a null name.
   * importFabric uses it to narrow its chooser.
   */
  private class TextureFileFilter implements FilenameFilter
  {
    private TextureFileFilter()
    {
    }

    public boolean accept(File dir, String name) {
      if (name == null)
      {
        return false;
      }
      boolean isPassed = false;

      if (name.toLowerCase().endsWith(".jpg")) {
        isPassed = true;
      }
      if (name.toLowerCase().endsWith(".gif")) {
        isPassed = true;
      }
      if (name.toLowerCase().endsWith(".png")) {
        isPassed = true;
      }
      return isPassed;
    }

    public String getDescription() {
      return StringResources.getText("realView.PickTextureDialog.36");
    }
  }
}
