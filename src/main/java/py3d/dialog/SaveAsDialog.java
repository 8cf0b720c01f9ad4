/*
 * Shows a modal dialog for saving a drill as a template, with the folder's files in a list, a name
 * field and a button that opens the platform save dialog. The path field holds the folder and the
 * name field holds the file name, and getSavePath() and getArchivePath() join the two.
 * populateFileList() fills the list from the path field, and chooseFileName() can change both
 * fields. On Save, onSave() asks before overwriting an existing file, passes the path and the
 * check box state to the view manager's saveAsTemplate, sets the confirmed flag and hides the
 * dialog. Callers then read isConfirmed() and the path getters.
 */
package py3d.dialog;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import app.curve.Drill;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SaveAsDialog extends JDialog
{
  /**
   * Only the Application constructor sets this, and the preferences, dialogs and view manager are
   * all reached through it.
   */
  private Application owner;
  private Drill template;
  private Frame parentFrame;
  /**
   * Starts false, and only a save that runs to the end of onSave sets it true. Cancel sets it
   * false again.
   */
  private boolean confirmed = false;
  private ImageIcon folderIcon, docIcon, archiveIcon, upFolderIcon;
  /**
   * Text from the string resources. The renderer gives the parent-folder icon to any list entry
   * that starts with it.
   */
  private String upFolderPath;

  private final JPanel contentPanel = new JPanel();
  private final JScrollPane listScroll = new JScrollPane();
  private final JList fileList = new JList();
  private final AntialiasedButton cancelButton = new AntialiasedButton();
  private final AntialiasedButton saveButton = new AntialiasedButton();
  private final AntialiasedButton browseButton = new AntialiasedButton();
  private final JTextField pathField = new JTextField();
  private final TextLabel folderLabel = new TextLabel();
  private final JTextField nameField = new JTextField();
  private final JPanel listPanel = new JPanel();
  private final TextLabel hintLabel = new TextLabel();
  private final JPanel buttonPanel = new JPanel();
  private final JPanel buttonBar = new JPanel();
  private final BorderLayout buttonPanelLayout = new BorderLayout();
  private final StretchFlowLayout buttonBarLayout = new StretchFlowLayout();
  private final JPanel namePanel = new JPanel();
  private final StretchFlowLayout namePanelLayout = new StretchFlowLayout();
  private final JPanel browsePanel = new JPanel();
  private final BorderLayout browsePanelLayout = new BorderLayout();
  private final JPanel centerPanel = new JPanel();
  private final BorderLayout centerPanelLayout = new BorderLayout();
  private final JPanel headerPanel = new JPanel();
  private final BoxLayoutAdapter headerPanelLayout = new BoxLayoutAdapter();
  private final BorderLayout contentLayout = new BorderLayout();
  private final StretchFlowLayout listPanelLayout = new StretchFlowLayout();

  private final Border headerBorder = BorderFactory.createEmptyBorder(10, 10, 0, 10);
  private final Border centerBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
  private final Border buttonBorder = BorderFactory.createEmptyBorder(0, 10, 10, 10);
  private final JPanel listScrollPanel = new JPanel();
  private final BorderLayout listScrollLayout = new BorderLayout();
  private final CheckBox optionCheckBox = new CheckBox();
  private final JLabel nameLabel = new JLabel();

  /**
   * Exceptions from setup are printed, not thrown, so the dialog may come back partly built.
   */
  public SaveAsDialog(Frame parent, String title, boolean modal)
  {
    super(parent, title, modal);

    try
    {
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      initComponents();
      WindowUtil.center(parent, this);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public SaveAsDialog()
  {
    this(null, "", false);
  }

  /**
   * The fields and icons are set before initComponents, and the list is filled last, because
   * populateFileList needs owner and the built path field. The frame also goes to
   * WindowUtil.bindButtons and WindowUtil.center.
   */
  public SaveAsDialog(Application owner, Drill drill)
  {
    super(owner.getDialogs().getFrame(), "Save As A Template", true);
    try
    {
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      this.owner = owner;
      this.parentFrame = owner.getDialogs().getFrame();
      this.template = drill;
      this.upFolderPath = StringResources.getText("drill.SaveFileDialog.0");
      this.folderIcon = new ImageIcon(owner.getPreferences().getImagePath("folder.png"));
      this.docIcon = new ImageIcon(owner.getPreferences().getImagePath("doc.png"));
      this.archiveIcon = new ImageIcon(owner.getPreferences().getImagePath("archive.png"));
      this.upFolderIcon = new ImageIcon(owner.getPreferences().getImagePath("upFolder.png"));
      initComponents();
      contentPanel.setBackground(owner.getDialogs().getBaseColor());
      browsePanel.setBackground(owner.getDialogs().getDarkColor());
      WindowUtil.bindButtons(getRootPane(), this.saveButton, this.cancelButton);
      WindowUtil.center(parentFrame, this);
      populateFileList();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void initComponents() throws Exception
  {
    // A fixed starting size of 500 by 568 pixels.
    setSize(new Dimension(500, 568));
    contentPanel.setLayout(contentLayout);
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    cancelButton.setFocusPainted(false);
    cancelButton.setText(StringResources.getText("drill.SaveFileDialog.9"));
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onCancel(e);
      }
    });
    // Save starts disabled. A list selection, a key released in the name field, or a browse that
    // gives a name enables it.
    saveButton.setEnabled(false);
    saveButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    saveButton.setFocusPainted(false);
    saveButton.setText(StringResources.getText("drill.SaveFileDialog.11"));
    saveButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onSave(e);
      }
    });
    fileList.setCellRenderer(new FileListRenderer());
    fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Double-clicks are handled here. Single selections come through the selection listener below.
    fileList.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        onListClicked(e);
      }
    });
    fileList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        onSelectionChanged(e);
      }
    });
    browseButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    browseButton.setFocusPainted(false);
    browseButton.setText(StringResources.getText("drill.SaveFileDialog.13"));
    browseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onBrowse(e);
      }
    });
    folderLabel.setFont(new Font("Default", Font.PLAIN, 11));
    folderLabel.setText(StringResources.getText("drill.SaveFileDialog.12") + "  ");
    pathField.setFont(new Font("Dialog", Font.PLAIN, 11));
    // The user can't edit the folder. Only populateFileList and chooseFileName write it.
    pathField.setEditable(false);
    listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    listPanel.setOpaque(false);
    listPanel.setLayout(listPanelLayout);
    // Any key released in the name field enables Save.
    nameField.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        saveButton.setEnabled(true);
      }
    });
    hintLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    hintLabel.setText(StringResources.getText("drill.SaveFileDialog.37"));
    buttonPanel.setLayout(buttonPanelLayout);
    buttonBar.setLayout(buttonBarLayout);
    this.buttonBarLayout.setAlignment(2);
    namePanel.setLayout(namePanelLayout);
    browsePanel.setLayout(browsePanelLayout);
    centerPanel.setLayout(centerPanelLayout);
    headerPanel.setLayout(headerPanelLayout);
    headerPanel.setBorder(headerBorder);
    headerPanel.setOpaque(false);
    centerPanel.setBorder(centerBorder);
    centerPanel.setOpaque(false);
    buttonPanel.setBorder(buttonBorder);
    buttonPanel.setOpaque(false);
    listScrollPanel.setLayout(listScrollLayout);
    listScrollPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    nameField.setFont(new Font("Dialog", Font.PLAIN, 11));
    buttonBar.setOpaque(false);
    namePanel.setOpaque(false);
    this.getContentPane().add(contentPanel);

    browsePanel.add(listPanel, BorderLayout.CENTER);
    buttonPanel.add(buttonBar, BorderLayout.EAST);
    buttonBar.add(saveButton);
    buttonBar.add(cancelButton);
    buttonPanel.add(namePanel, BorderLayout.CENTER);
    namePanel.add(nameLabel);
    namePanel.add(nameField);
    nameLabel.setFont(new Font("", Font.PLAIN, 11));
    nameLabel.setText(StringResources.getText("drill.SaveFileDialog.14"));
    centerPanel.add(browsePanel, BorderLayout.EAST);
    // Puts the file list into the scroll pane's viewport, so long listings scroll.
    this.listScroll.getViewport().add(fileList, null);
    headerPanel.add(folderLabel);
    headerPanel.add(pathField);
    headerPanel.add(browseButton);
    contentPanel.add(headerPanel, BorderLayout.NORTH);
    contentPanel.add(centerPanel, BorderLayout.CENTER);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);
    listPanel.add(hintLabel, null);
    listPanel.add(optionCheckBox);
    optionCheckBox.setOpaque(false);
    optionCheckBox.setFont(new Font("", Font.PLAIN, 11));
    optionCheckBox.setText(StringResources.getText("drill.SaveFileDialog.16"));
    this.centerPanel.add(listScrollPanel, BorderLayout.CENTER);
    this.listScrollPanel.add(listScroll, BorderLayout.CENTER);
  }

  /**
   * Retrieves the current folder (the preference path directory by default) and shows its contents in the
   * file list control.
   */
  private void populateFileList()
  {
    // Get and display the directory path
    String folder = this.pathField.getText();
    // An empty path field falls back to the templates folder from the preferences, so the first
    // call lists that folder.
    if (folder == null || folder.length() == 0)
    {
      folder = this.owner.getPreferences().getTemplatesDir();
    }
    pathField.setText(folder);

    // Get the listing of files in the folder
    String[] files = FileUtil.listFiles(folder);
    // Copies the names into a Vector, which setListData accepts. Each element is a String, which
    // the casts elsewhere expect.
    Vector values = new Vector();
    for (int i = 0; i < files.length; i++)
    {
      values.addElement(files[i]);
    }

    // Show the files in the file list control
    fileList.setListData(values);
  }

  private String chooseFileName()
  {
    // Opens the platform save dialog in the templates folder and returns a name ending in .3dj, or
    // null if the user cancels or the name is rejected.
    FileDialog dialog = new FileDialog(this.parentFrame, StringResources.getText("drill.SaveFileDialog.63"),
        FileDialog.SAVE);

    // Set the filter
    TemplateFilter filter = new TemplateFilter();
    dialog.setFilenameFilter(filter);
    dialog.setDirectory(this.owner.getPreferences().getTemplatesDir());
    dialog.setVisible(true);

    // If canceled
    String filename = dialog.getFile();
    // The dialog returns a null file when the user cancels it.
    if (filename == null)
    {
      return null;
    }

    // Remove any extensions
    if (FileUtil.hasExtension(filename, ".3dj"))
    {
      // A name with a .3dj or .3dz extension goes through removeDrillExtension, and then
      // withExtension adds .3dj. So a .3dz name the user picks is saved as a .3dj name.
      filename = FileUtil.removeDrillExtension(filename);
    }
    if (FileUtil.hasExtension(filename, ".3dz"))
    {
      filename = FileUtil.removeDrillExtension(filename);
    }

    // Add the .3dj extension
    filename = FileUtil.withExtension(filename, ".3dj");

    // If no file chosen or the chosen file name is not a *.3dj or *.3dz file
    if (filename == null)
    {
      return null;
    }
    // The filter ignores its directory argument, so null can be passed. A name it rejects brings
    // up the filter's description message and gives null.
    if (!filter.accept(null, filename))
    {
      JOptionPane.showMessageDialog(this.parentFrame, filter.getFilterDescription());
      return null;
    }

    // Keep the folder chosen in the dialog, ending in a separator as getSavePath() expects
    String directory = dialog.getDirectory();
    if (directory != null)
    {
      // For example, a folder "/home/t" becomes "/home/t/", so that getFolder() + getFileName()
      // gives "/home/t/" + "a.3dj" and not "/home/ta.3dj".
      if (!directory.endsWith(File.separator))
      {
        directory = directory + File.separator;
      }
      this.pathField.setText(directory);
    }

    return filename;
  }

  /**
   * onListClicked also calls this with a null event, which is fine because the event is never
   * read.
   */
  private void onSelectionChanged(ListSelectionEvent e)
  {
    // Enable the Save button if a file is now selected
    this.saveButton.setEnabled(this.fileList.getSelectedIndex() > -1);

    // Also show the selected file in the name field
    if (this.saveButton.isEnabled())
    {
      // The list holds the Strings from FileUtil.listFiles, so this cast matches the data
      // populateFileList put there.
      String filename = (String) this.fileList.getSelectedValue();
      this.nameField.setText(filename);
    }
  }

  /**
   * On a double-click, the clicked entry's name goes into the name field and Save is clicked, so
   * onSave runs as if the button were pressed.
   */
  private void onListClicked(MouseEvent e)
  {
    // If not a double-click
    if (e.getClickCount() != 2)
    {
      // Single clicks and triple clicks are ignored here. The selection listener already handles
      // single selections.
      return;
    }

    // Ensure the selected name is shown
    onSelectionChanged((ListSelectionEvent) null);

    // Simulate a click on the Save button, if enabled
    if (this.saveButton.isEnabled())
    {
      this.saveButton.doClick();
    }
  }

  /**
   * Prompts for a file name, and then repopulates the file list control.
   */
  private void onBrowse(ActionEvent e)
  {
    // Get a filename and show it in the textbox
    this.nameField.setText(chooseFileName());
    // Refresh the files list
    populateFileList();
    // This selects the chosen name in the new listing if it is there, which fires
    // onSelectionChanged with the same text.
    this.fileList.setSelectedValue(this.nameField.getText(), true);
    // Enable the Save button if a name is entered
    this.saveButton.setEnabled(this.nameField.getText().length() > 0);
  }

  /**
   * Dismiss the dialog.
   */
  private void onCancel(ActionEvent e)
  {
    // Set the confirmation flag to false
    this.confirmed = false;
    // Dismiss the dialog
    this.setVisible(false);
  }

  /**
   * Saves the template and dismisses the dialog.
   */
  private void onSave(ActionEvent e)
  {
    // If the drill exists
    if (FileUtil.fileExists(getSavePath()))
    {
      // If file exists, then prompt to overwrite it
      if (JOptionPane.showConfirmDialog(this.parentFrame, StringResources.getText("drill.SaveFileDialog.18"),
          "File Exists", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
      {
        return;
      }
    }

    // Save the file
    String path = getSavePath();
    // The check box state goes to saveAsTemplate as its third argument. The dialog itself writes
    // no file.
    this.owner.getViewManager().saveAsTemplate(this.template, path, this.optionCheckBox.isSelected());

    // Set the confirmation flag to true
    this.confirmed = true;
    // Dismiss the dialog
    this.setVisible(false);
  }

  /**
   * Read this after the modal dialog returns, to tell a save from a cancel or a window close.
   * Closing the window leaves the flag as it was.
   */
  public boolean isConfirmed()
  {
    return this.confirmed;
  }

  /**
   * Retrieves the currently selected save path.
   *
   * @return The full path to the drill (including the extension).
   */
  public String getSavePath()
  {
    // Joins the two fields with no separator. It depends on the folder already ending in one, as
    // populateFileList's default or chooseFileName's folder provides.
    return this.getFolder() + getFileName();
  }

  /**
   * Retrieves the currently selected archive path.
   *
   * @return The full path to the .3dz archive (including the extension).
   */
  public String getArchivePath()
  {
    // Uses the same extension stripping as chooseFileName, but adds .3dz, so it names the archive
    // beside the .3dj file in the same folder.
    String fname = this.nameField.getText();
    if (FileUtil.hasExtension(fname, ".3dj"))
    {
      fname = FileUtil.removeDrillExtension(fname);
    }
    if (FileUtil.hasExtension(fname, ".3dz"))
    {
      fname = FileUtil.removeDrillExtension(fname);
    }
    fname = this.getFolder() + FileUtil.withExtension(fname, ".3dz");
    return fname;
  }

  /**
   * Retrieves the current folder name.
   *
   * @return The full path to the containing folder.
   */
  public String getFolder()
  {
    return this.pathField.getText();
  }

  /**
   * Retrieves the currently selected filename (with the .3dj extension).
   *
   * @return The filename including the extension (but no folder information).
   */
  public String getFileName()
  {
    // Both extensions go through removeExtension before .3dj is added. So a name typed with .3dz,
    // with .3dj or with no extension all end in .3dj.
    String fname = this.nameField.getText();
    fname = FileUtil.removeExtension(fname, ".3dj");
    fname = FileUtil.removeExtension(fname, ".3dz");
    fname = FileUtil.withExtension(fname, ".3dj");
    return fname;
  }

  /**
   * Used in two places: as the platform dialog's filename filter, and again in chooseFileName to
   * check the final name before it is accepted.
   */
  private class TemplateFilter implements FilenameFilter
  {

    public boolean accept(File dir, String name)
    {
      if (name == null)
      {
        return false;
      }
      // Uses the non-short-circuit |, so both checks always run. The result is the same as ||,
      // true for a .3dj or a .3dz name.
      return FileUtil.hasExtension(name, ".3dj") | FileUtil.hasExtension(name, ".3dz");
    }

    public String getFilterDescription()
    {
      return StringResources.getText("drill.SaveFileDialog.1");
    }
  }

  /**
   * Renderer which shows files, folders (directories) and the parent folder entry with matching icons.
   */
  private class FileListRenderer extends DefaultListCellRenderer
  {
    /**
     * The checks run in order and each match replaces the icon set before it. An entry starting
     * with the parent-folder text wins, then a directory, then .3dz, then .3dj. Other names keep
     * the default rendering.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus)
    {
      // Default rendering
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      // Get the name
      String fileName = value.toString();

      if (fileName.endsWith(".3dj"))
      {
        setIcon(docIcon);
      }
      if (fileName.endsWith(".3dz"))
      {
        setIcon(archiveIcon);
      }

      // Directories get the folder icon
      if (FileUtil.isDirectory(pathField.getText() + fileName))
      {
        setIcon(folderIcon);
      }
      if (fileName.startsWith(upFolderPath))
      {
        setIcon(upFolderIcon);
      }
      return this;
    }
  }
}
