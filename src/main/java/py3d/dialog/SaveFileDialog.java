/*
 * A modal save dialog that lets the user pick a folder, a file name and a save format, either a
 * plain ".3dj" file or a ".3dz" archive with a set of content checkboxes. The current folder is
 * not held in this class: it is stored and read back as the "Drill" recent path on the
 * application's network handler. Each navigation writes that path and then calls refreshFileList,
 * which re-reads it into the path field and rebuilds the list. setArchiveMode keeps the format
 * radios, the enabled state of the checkboxes and the list filter in step. The caller shows the
 * dialog and then reads isConfirmed, the path getters, the checkbox getters and getVersionCode,
 * which all read live widget state.
 */
package py3d.dialog;

import app.curve.Drill;
import app.curve.PackageArchive;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Hides itself rather than disposing on Save or Cancel, so the getters below still reflect the
 * user's choices after the modal show returns.
 */
public class SaveFileDialog extends JDialog {
    private Application context;
    private Frame parentFrame;
    /**
     * Set to true only at the very end of onSave, after every navigation and overwrite check has
     * passed; Cancel sets it false, and closing the window leaves it unchanged.
     */
    private boolean confirmed = false;

    /**
     * True only when the drill passed in has a template; it starts the dialog in archive mode and
     * makes a switch to the plain format ask for confirmation first.
     */
    private boolean hasArchiveOptions = false;

    private ImageIcon folderIcon;
    private ImageIcon docIcon;
    private ImageIcon archiveIcon;
    private ImageIcon upFolderIcon;
    /**
     * Label of the synthetic first list entry that moves up one folder; onSave compares the typed
     * name against it and the renderer gives it the up icon.
     */
    private String upEntryText;

    private final JPanel contentPanel = new JPanel();
    private final JScrollPane listScroller = new JScrollPane();
    /**
     * Holds plain Strings: the optional up entry, then matching file names and folder names
     * exactly as listed on disk.
     */
    private final JList fileList = new JList();

    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final AntialiasedButton saveButton = new AntialiasedButton();
    private final AntialiasedButton browseButton = new AntialiasedButton();

    /**
     * Read-only; its text is the current folder and is concatenated directly with entry names, so
     * it is expected to end with a separator, as every path this class stores does.
     */
    private final JTextField pathField = new JTextField();
    private final TextLabel folderLabel = new TextLabel();

    private final TextLabel pathLabel = new TextLabel();
    private final JTextField nameField = new JTextField();

    private final AntialiasedButton homeButton = new AntialiasedButton();
    private final JPanel optionsPanel = new JPanel();

    private final CheckBox audioCheck = new CheckBox();
    private final CheckBox propsCheck = new CheckBox();
    private final CheckBox floorCoverCheck = new CheckBox();
    private final CheckBox figurinesCheck = new CheckBox();
    private final CheckBox fabricCheck = new CheckBox();

    /**
     * Starts checked and disabled; its listener re-checks it on every click, so it always reads as
     * selected.
     */
    private final CheckBox defaultArchiveCheck = new CheckBox();
    private final AntialiasedRadioButton zipFilterRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton bundleFilterRadio = new AntialiasedRadioButton();
    private final AntialiasedButton saveOptionButton = new AntialiasedButton();
    private final TextLabel nameLabel = new TextLabel();
    private final JPanel checkboxPanel = new JPanel();
    private final AntialiasedButton parentButton = new AntialiasedButton();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel eastPanel = new JPanel();
    private final BorderLayout eastLayout = new BorderLayout();
    private final layout.StretchFlowLayout eastPanelLayout = new layout.StretchFlowLayout();
    private final JPanel middlePanel = new JPanel();
    private final layout.StretchFlowLayout middlePanelLayout = new layout.StretchFlowLayout();
    private final JPanel topPanel = new JPanel();
    private final BorderLayout topPanelLayout = new BorderLayout();
    private final JPanel centerPanel = new JPanel();
    private final BorderLayout centerPanelLayout = new BorderLayout();
    private final JPanel northPanel = new JPanel();
    private final layout.BoxLayoutAdapter northPanelLayout = new layout.BoxLayoutAdapter();
    private final BorderLayout contentLayout = new BorderLayout();
    private final layout.StretchFlowLayout checkboxLayout = new layout.StretchFlowLayout();
    private final Border northBorder = BorderFactory.createEmptyBorder(10, 10, 0, 10);
    private final Border centerBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);

    private final Border bottomBorder = BorderFactory.createEmptyBorder(0, 10, 10, 10);
    private final layout.StretchFlowLayout checkboxGridLayout = new layout.StretchFlowLayout();
    private final JPanel archivePanel = new JPanel();
    private final layout.StretchFlowLayout archiveLayout = new layout.StretchFlowLayout();
    private final JPanel listPanel = new JPanel();
    private final BorderLayout listPanelLayout = new BorderLayout();
    private final JPanel versionRow = new JPanel();
    private final TextLabel versionLabel = new TextLabel();
    private final layout.BoxLayoutAdapter versionRowLayout = new layout.BoxLayoutAdapter();
    private final ComboBox versionCombo = new ComboBox();
    private final JButton versionCheckButton = new JButton();
    private final JCheckBox surfaceCheck = new JCheckBox();
    private final JCheckBox groundCheck = new JCheckBox();

    /**
     * Builds only the layout: no application context, icons or list contents are set and
     * loadOptions is not run. Setup errors are printed and the dialog is still returned.
     */
    public SaveFileDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);

        try {
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            initComponents();

            WindowUtil.centerOnParent(frame, this);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public SaveFileDialog() {
        this(null, "", false);
    }

    /**
     * The constructor used with a live application. It is modal, and its title comes from the
     * string resources.
     */
    public SaveFileDialog(Frame parent, Application context, Drill drill) {
        super(parent, StringResources.getText("drill.SaveFileDialog.3"), true);

        try {
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            this.context = context;
            this.parentFrame = parent;

            // The up-entry text and the icons must exist before loadOptions fills the list,
            // because the renderer and refreshFileList read them.
            upEntryText = StringResources.getText("drill.SaveFileDialog.0");

            folderIcon    = new ImageIcon(context.getPreferences().getImagePath("folder.png"));
            docIcon       = new ImageIcon(context.getPreferences().getImagePath("doc.png"));
            archiveIcon   = new ImageIcon(context.getPreferences().getImagePath("archive.png"));
            upFolderIcon = new ImageIcon(context.getPreferences().getImagePath("upFolder.png"));

            initComponents();

            contentPanel.setBackground(context.getDialogs().getBaseColor());
            topPanel.setBackground(context.getDialogs().getDarkColor());

            WindowUtil.setDefaultButtons(getRootPane(), saveButton, cancelButton);

            // Must follow initComponents, since it toggles widgets created there and populates the
            // list. Centering comes last, once the size is fixed.
            loadOptions(drill);
            WindowUtil.centerOnParent(parent, this);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fixes the dialog at 500x568 and wires every listener. The options column sits east of the
     * file list, and the name field, version row and buttons sit along the bottom.
     */
    private void initComponents() throws Exception {
        setSize(new Dimension(500, 568));

        contentPanel.setLayout(contentLayout);

        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setFocusPainted(false);
        cancelButton.setText(StringResources.getText("drill.SaveFileDialog.9"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel(e);
            }
        });

        // Stays disabled until a list selection, a key release in the name field or a browse
        // result enables it.
        saveButton.setEnabled(false);
        saveButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        saveButton.setFocusPainted(false);
        saveButton.setText(StringResources.getText("drill.SaveFileDialog.11"));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSave(e);
            }
        });

        fileList.setCellRenderer(new FileListCellRenderer());
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onListClicked(e);
            }
        });
        fileList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                onSelectionChanged(e);
            }
        });

        browseButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        browseButton.setFocusPainted(false);
        browseButton.setText(StringResources.getText("drill.SaveFileDialog.13"));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBrowse(e);
            }
        });

        folderLabel.setFont(new Font("Default", Font.PLAIN, 11));
        folderLabel.setText(StringResources.getText("drill.SaveFileDialog.15"));

        pathLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        pathLabel.setText(StringResources.getText("drill.SaveFileDialog.17"));

        pathField.setFont(new Font("Dialog", Font.PLAIN, 11));
        pathField.setEditable(false);

        homeButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        homeButton.setFocusPainted(false);
        homeButton.setText(StringResources.getText("drill.SaveFileDialog.20"));
        homeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onHome(e);
            }
        });

        optionsPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        optionsPanel.setOpaque(false);
        optionsPanel.setLayout(checkboxLayout);

        audioCheck.setEnabled(false);
        audioCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
        audioCheck.setOpaque(false);
        audioCheck.setFocusPainted(false);
        audioCheck.setText(StringResources.getText("drill.SaveFileDialog.22"));

        propsCheck.setEnabled(false);
        propsCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
        propsCheck.setOpaque(false);
        propsCheck.setFocusPainted(false);
        propsCheck.setText(StringResources.getText("drill.SaveFileDialog.24"));

        floorCoverCheck.setEnabled(false);
        floorCoverCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
        floorCoverCheck.setOpaque(false);
        floorCoverCheck.setFocusPainted(false);
        floorCoverCheck.setText(StringResources.getText("drill.SaveFileDialog.26"));

        defaultArchiveCheck.setEnabled(false);
        defaultArchiveCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
        defaultArchiveCheck.setOpaque(false);
        defaultArchiveCheck.setFocusPainted(false);
        defaultArchiveCheck.setSelected(true);
        defaultArchiveCheck.setText(StringResources.getText("drill.SaveFileDialog.28"));
        defaultArchiveCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                defaultArchiveCheck.setSelected(true);
            }
        });

        // Enables Save on any key release without checking the text, including keys that leave the
        // field empty.
        nameField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                saveButton.setEnabled(true);
            }
        });

        zipFilterRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
        zipFilterRadio.setOpaque(false);
        zipFilterRadio.setFocusPainted(false);
        zipFilterRadio.setText(StringResources.getText("drill.SaveFileDialog.30"));
        // Choosing the archive format switches mode directly. The plain-format radio goes through
        // onArchiveModeToggle, which may ask first; the radios are kept exclusive by
        // setArchiveMode rather than by a button group.
        zipFilterRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setArchiveMode(true);
            }
        });

        versionCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                onVersionChanged(e);
            }
        });

        bundleFilterRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
        bundleFilterRadio.setOpaque(false);
        bundleFilterRadio.setFocusPainted(false);
        bundleFilterRadio.setText(StringResources.getText("drill.SaveFileDialog.32"));
        bundleFilterRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onArchiveModeToggle(e);
            }
        });

        saveOptionButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        saveOptionButton.setFocusPainted(false);
        saveOptionButton.setText(StringResources.getText("drill.SaveFileDialog.34"));
        saveOptionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                context.getNavigator().showHelp("SaveOption");
            }
        });

        nameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        nameLabel.setText(StringResources.getText("drill.SaveFileDialog.37"));

        checkboxPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        checkboxPanel.setOpaque(false);
        checkboxPanel.setLayout(checkboxGridLayout);

        parentButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        // Uses the same resource text as the up entry in the list.
        parentButton.setText(StringResources.getText("drill.SaveFileDialog.0"));
        parentButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onParentFolder(e);
            }
        });

        bottomPanel.setLayout(eastLayout);
        eastPanel.setLayout(eastPanelLayout);
        eastPanelLayout.setAlignment(2);
        middlePanel.setLayout(middlePanelLayout);
        topPanel.setLayout(topPanelLayout);
        centerPanel.setLayout(centerPanelLayout);
        northPanel.setLayout(northPanelLayout);
        northPanel.setBorder(northBorder);
        northPanel.setOpaque(false);
        centerPanel.setBorder(centerBorder);
        centerPanel.setOpaque(false);
        bottomPanel.setBorder(bottomBorder);
        bottomPanel.setOpaque(false);
        archivePanel.setLayout(archiveLayout);
        archiveLayout.setHgap(15);
        archiveLayout.setVgap(0);
        checkboxGridLayout.setVgap(10);
        listPanel.setLayout(listPanelLayout);
        listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        nameField.setFont(new Font("Dialog", Font.PLAIN, 11));
        figurinesCheck.setEnabled(false);
        figurinesCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
        figurinesCheck.setOpaque(false);
        figurinesCheck.setFocusPainted(false);
        figurinesCheck.setText(StringResources.getText("drill.SaveFileDialog.42"));
        versionLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        versionLabel.setText(StringResources.getText("drill.SaveFileDialog.44"));
        versionRow.setLayout(versionRowLayout);
        archivePanel.setOpaque(false);
        eastPanel.setOpaque(false);
        middlePanel.setOpaque(false);
        versionRow.setOpaque(false);

        getContentPane().add(contentPanel);

        topPanel.add(optionsPanel, BorderLayout.CENTER);
        bottomPanel.add(eastPanel, BorderLayout.EAST);
        eastPanel.add(saveButton);
        eastPanel.add(cancelButton);
        bottomPanel.add(middlePanel, BorderLayout.CENTER);
        middlePanel.add(pathLabel);
        middlePanel.add(nameField);
        middlePanel.add(versionRow);
        versionRow.add(versionLabel);
        // The options column is the east side of the centre area, and the file list fills the rest
        // of it.
        centerPanel.add(topPanel, BorderLayout.EAST);
        listScroller.getViewport().add(fileList, null);
        northPanel.add(folderLabel);
        northPanel.add(pathField);
        northPanel.add(browseButton);
        contentPanel.add(northPanel, BorderLayout.NORTH);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        contentPanel.add(bottomPanel, BorderLayout.SOUTH);
        optionsPanel.add(nameLabel, null);
        optionsPanel.add(zipFilterRadio, null);
        optionsPanel.add(archivePanel);
        archivePanel.add(defaultArchiveCheck);

        archivePanel.add(audioCheck);
        archivePanel.add(propsCheck);
        archivePanel.add(floorCoverCheck);
        archivePanel.add(figurinesCheck);
        archivePanel.add(fabricCheck);
        fabricCheck.setFocusPainted(false);
        fabricCheck.setOpaque(false);
        fabricCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        fabricCheck.setText(StringResources.getText("drill.SaveFileDialog.46"));

        archivePanel.add(surfaceCheck);
        surfaceCheck.setFocusPainted(false);
        surfaceCheck.setOpaque(false);
        surfaceCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        surfaceCheck.setText(StringResources.getText("drill.SaveFileDialog.48"));

        archivePanel.add(groundCheck);
        groundCheck.setFocusPainted(false);
        groundCheck.setOpaque(false);
        groundCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        groundCheck.setText(StringResources.getText("drill.SaveFileDialog.82"));

        optionsPanel.add(bundleFilterRadio, null);
        optionsPanel.add(saveOptionButton, null);
        checkboxPanel.add(homeButton, null);
        checkboxPanel.add(parentButton, null);
        centerPanel.add(listPanel, BorderLayout.CENTER);
        listPanel.add(listScroller, BorderLayout.CENTER);
        // checkboxPanel holds the home and parent-folder buttons, above the format options.
        topPanel.add(checkboxPanel, BorderLayout.NORTH);
        versionRow.add(versionCombo);
        versionCombo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        versionRow.add(versionCheckButton);
        versionCheckButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                context.getNavigator().showHelp("VersionCompatibility");
            }
        });
        versionCheckButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        versionCheckButton.setText(StringResources.getText("drill.SaveFileDialog.52"));
    }

    /**
     * Takes its initial state from the drill's template when there is one (a null drill counts as
     * none); otherwise it uses the saved preferences, where each missing key defaults to checked.
     * Requires the context, so it is only reached from the context constructor.
     */
    private void loadOptions(Drill drill) {
        if (drill != null)
            hasArchiveOptions = drill.hasTemplate();

        if (hasArchiveOptions) {
            PackageArchive options = drill.getTemplate();
            audioCheck.setSelected(options.includesAudio());
            propsCheck.setSelected(options.includesProps());
            floorCoverCheck.setSelected(options.includesFloorCover());
            figurinesCheck.setSelected(options.includesFigurines());
            fabricCheck.setSelected(options.includesFabric());

            surfaceCheck.setSelected(options.includesSurface());
            groundCheck.setSelected(options.includesGround());
        }
        // Also fills the file list for the chosen format. Checkbox states do not affect the list,
        // so loading preferences afterwards is harmless.
        setArchiveMode(hasArchiveOptions);

        // load default options from preferences
        if (!hasArchiveOptions) {
            audioCheck.setSelected(context.getNetworkHandler().getSavingBoolean("ArchiveAudio", true));
            propsCheck.setSelected(context.getNetworkHandler().getSavingBoolean("ArchiveProps", true));
            floorCoverCheck.setSelected(context.getNetworkHandler().getSavingBoolean("ArchiveFloorCover", true));
            figurinesCheck.setSelected(context.getNetworkHandler().getSavingBoolean("ArchiveFigurines", true));
            fabricCheck.setSelected(context.getNetworkHandler().getSavingBoolean("ArchiveFabric", true));
            surfaceCheck.setSelected(context.getNetworkHandler().getSavingBoolean("ArchiveSurface", true));
            groundCheck.setSelected(context.getNetworkHandler().getSavingBoolean("ArchiveGround", true));
        }

        // Both edition checks always run, because the operator is the non-short-circuit "|". The
        // row shows if either edition is present.
        versionRow.setVisible(context.getUpdater().hasEdition(LicenseManager.TIER_INTERACTIVE) |
                context.getUpdater().hasEdition(LicenseManager.TIER_PROFESSIONAL));

        // Items are appended on every call, so this must run only once per dialog. Their order is
        // the index order that getVersionCode maps.
        versionCombo.addItem(StringResources.getText("drill.SaveFileDialog.2"));
        versionCombo.addItem(StringResources.getText("drill.SaveFileDialog.4"));
        versionCombo.addItem(StringResources.getText("drill.SaveFileDialog.61"));

        versionCombo.setSelectedIndex(0);
    }

    /**
     * Reads the recent "Drill" path, falling back to the drills directory, and lists entries in
     * this order: the up entry (only away from the drills directory), then files and folders in
     * disk order. Files are matched by lowercased suffix: ".3dj" in plain mode and ".3dz" in
     * archive mode; folders are always listed. For example, "/d/" holding "a.3DJ", "b.3dz" and
     * "sub" yields [up, "a.3DJ", "sub"] in plain mode.
     */
    private void refreshFileList() {
        String path = context.getNetworkHandler().getRecentPath("Drill", context.getPreferences().getDrillsDir());
        pathField.setText(path);

        String[] array = FileUtil.listFileNames(path);
        Vector v = new Vector();

        // The home directory comparison ignores case. Home and parent are enabled together, so
        // neither is offered at the drills directory itself.
        parentButton.setEnabled(path.compareToIgnoreCase(context.getPreferences().getDrillsDir()) != 0);
        homeButton.setEnabled(parentButton.isEnabled());

        if (parentButton.isEnabled())
            v.addElement(upEntryText);

        for(int i = 0; i < array.length; i++) {
            String test = array[i].toLowerCase();

            if (bundleFilterRadio.isSelected() && test.endsWith(".3dj"))
                v.addElement(array[i]);

            if (zipFilterRadio.isSelected() && test.endsWith(".3dz"))
                v.addElement(array[i]);

            // add folder to list
            if (FileUtil.isDirectory(path + array[i]))
                v.addElement(array[i]);
        }
        fileList.setListData(v);
    }

    /**
     * Opens the native save dialog at the recent folder and returns a bare file name, or null on
     * cancel or rejection. One ".3dj" suffix and then one ".3dz" suffix are stripped, and ".3dj"
     * is always appended, whatever the current mode. For example, "plan.3dz" becomes "plan" and
     * then "plan.3dj".
     */
    private String browseForFile() {
        FileDialog dlg = new FileDialog(parentFrame, StringResources.getText("drill.SaveFileDialog.63"), FileDialog.SAVE);

        ArchiveFilenameFilter filter = new ArchiveFilenameFilter();
        dlg.setFilenameFilter(filter);
        dlg.setDirectory(context.getNetworkHandler().getRecentPath("Drill", context.getPreferences().getDrillsDir()));

        dlg.setVisible(true);
        String file = dlg.getFile();
        if (file == null)
            return null;

        if (FileUtil.hasExtension(file, ".3dj"))
            file = FileUtil.stripExtension(file);

        if (FileUtil.hasExtension(file, ".3dz"))
            file = FileUtil.stripExtension(file);

        file = FileUtil.ensureExtension(file, ".3dj");
        if (file == null)
            return null;

        // Names the filter rejects produce a message and no result. The recent path is stored only
        // after this check passes.
        if (!filter.accept(null, file)) {
            JOptionPane.showMessageDialog(parentFrame, filter.getFilterMessage());
            return null;
        }

        String path = dlg.getDirectory();
        context.getNetworkHandler().setRecentPath("Drill", path);
        return file;
    }

    /**
     * Selecting an entry copies its text into the name field, whether it is a file, a folder or
     * the up entry. Clearing the selection disables Save but leaves the typed name.
     */
    private void onSelectionChanged(ListSelectionEvent e) {
        saveButton.setEnabled(fileList.getSelectedIndex() > -1);

        if (saveButton.isEnabled()) {
            String file = (String)fileList.getSelectedValue();
            nameField.setText(file);
        }
    }

    /**
     * Single clicks are left to the selection listener. A double click re-syncs the name and then
     * runs the Save action, which navigates instead of saving when the entry is a folder or the up
     * entry.
     */
    private void onListClicked(MouseEvent e) {
        if (e.getClickCount() != 2)
            return;

        onSelectionChanged(null);
        if (saveButton.isEnabled()) {
            saveButton.doClick();
        }
    }

    /**
     * A cancelled browse passes null, which empties the field and so disables Save. After a
     * successful browse the refreshed list shows the chosen folder, and a matching entry gets
     * selected.
     */
    private void onBrowse(ActionEvent e) {
        nameField.setText(browseForFile());
        refreshFileList();
        fileList.setSelectedValue(nameField.getText(), true);

        // enable if we've selected a file
        saveButton.setEnabled(nameField.getText().length() > 0);
    }

    private void onCancel(ActionEvent e) {
        confirmed = false;
        setVisible(false);
    }

    /**
     * Handled in order: the up entry goes to the parent folder; a folder name that does not end in
     * ".3dz" becomes the new current folder; an existing target asks before overwriting; only then
     * are the options saved and the dialog confirmed. For example, folder "/d/" and name "sub",
     * where sub is a folder, store "/d/sub" plus a separator and relist.
     */
    private void onSave(ActionEvent e) {
        String file = pathField.getText() + nameField.getText();

        if (nameField.getText().compareTo(upEntryText) == 0) {
            parentButton.doClick();
            return;
        }

        if (!FileUtil.hasExtension(file, ".3dz") && FileUtil.isDirectory(file)) {
            context.getNetworkHandler().setRecentPath("Drill", file + File.separator);
            refreshFileList();
            return;
        }

        boolean exist = false;
        // Both branches check the same final path the caller will use, because in each mode the
        // chosen getter forces that mode's extension.
        if (isZipSelected() && FileUtil.exists(getTypedPath()))
            exist = true;

        if (!isZipSelected() && FileUtil.exists(getSavePathWithExtension()))
            exist = true;

        // Only an explicit Yes overwrites; No or closing the confirm box cancels the save.
        if (exist)
            if (JOptionPane.showConfirmDialog(parentFrame,
                StringResources.getText("drill.SaveFileDialog.67") + getFileName() + StringResources.getText("drill.SaveFileDialog.68"), StringResources.getText("drill.SaveFileDialog.69"),
                                              JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }

        // save to preferences for next time...
        context.getNetworkHandler().setSavingBoolean("ArchiveAudio", audioCheck.isSelected());
        context.getNetworkHandler().setSavingBoolean("ArchiveProps", propsCheck.isSelected());
        context.getNetworkHandler().setSavingBoolean("ArchiveFloorCover", floorCoverCheck.isSelected());
        context.getNetworkHandler().setSavingBoolean("ArchiveFigurines", figurinesCheck.isSelected());
        context.getNetworkHandler().setSavingBoolean("ArchiveFabric", fabricCheck.isSelected());
        context.getNetworkHandler().setSavingBoolean("ArchiveSurface", surfaceCheck.isSelected());
        context.getNetworkHandler().setSavingBoolean("ArchiveGround", groundCheck.isSelected());

        confirmed = true;
        setVisible(false);
    }

    /**
     * Returns to the drills directory, where the up entry disappears and the home and parent
     * buttons are disabled.
     */
    private void onHome(ActionEvent e) {
        context.getNetworkHandler().setRecentPath("Drill", context.getPreferences().getDrillsDir());
        refreshFileList();
    }

    /**
     * The only place that sets the format radios. The archive checkboxes are enabled only in
     * archive mode, and the list is rebuilt so its suffix filter matches the mode.
     */
    private void setArchiveMode(boolean archive) {
        zipFilterRadio.setSelected(archive);
        bundleFilterRadio.setSelected(!archive);

        // enable archive options
        defaultArchiveCheck.setEnabled(archive);
        audioCheck.setEnabled(archive);
        propsCheck.setEnabled(archive);
        floorCoverCheck.setEnabled(archive);
        figurinesCheck.setEnabled(archive);
        fabricCheck.setEnabled(archive);
        surfaceCheck.setEnabled(archive);
        groundCheck.setEnabled(archive);

        refreshFileList();
    }

    /**
     * Only a drill with a template asks before leaving archive mode. Just an explicit No keeps
     * archive mode; Yes or closing the confirm box (CLOSED_OPTION) switches to the plain format,
     * unlike the overwrite prompt.
     */
    private void onArchiveModeToggle(ActionEvent e) {
        if (hasArchiveOptions)
            if (JOptionPane.showConfirmDialog(parentFrame,
                StringResources.getText("drill.SaveFileDialog.77") +
                StringResources.getText("drill.SaveFileDialog.78") +
                StringResources.getText("drill.SaveFileDialog.79") +
                StringResources.getText("drill.SaveFileDialog.80"),
                StringResources.getText("drill.SaveFileDialog.81"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {

                setArchiveMode(true);
                return;
            }

        setArchiveMode(false);
    }

    /**
     * Ignores deselection events and otherwise does nothing; the version is read on demand through
     * getVersionCode.
     */
    private void onVersionChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;

    }

    private void onParentFolder(ActionEvent e) {
        // java.io.File drops the trailing separator, so "/d/sub/" yields "/d", which is stored as
        // "/d/". At a root getParent returns null and nothing changes.
        String next = new File(pathField.getText()).getParent();

        if (next == null)
            return;

        context.getNetworkHandler().setRecentPath("Drill", next + File.separator);
        refreshFileList();
    }

    /**
     * These getters return the checkbox state as it was when the dialog was hidden. They remain
     * readable in plain mode, where the boxes are disabled but keep their values.
     */
    public boolean isAudioSelected() {
        return audioCheck.isSelected();
    }

    public boolean isPropsSelected() {
        return propsCheck.isSelected();
    }

    public boolean isFloorCoverSelected() {
        return floorCoverCheck.isSelected();
    }

    public boolean isFiguresSelected() {
        return figurinesCheck.isSelected();
    }

    public boolean isFabricSelected() {
        return fabricCheck.isSelected();
    }

    public boolean isSurfaceSelected() {
        return surfaceCheck.isSelected();
    }

    public boolean isGroundSelected() {
        return groundCheck.isSelected();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * The folder plus a name ending in the extension of the current mode. For example, "/d/" with
     * "plan.3dj" in archive mode gives "/d/plan.3dz".
     */
    public String getSavePathWithExtension() {
        return getFolderPath() + getFileName();
    }

    /**
     * Always yields a ".3dz" path whatever the mode. One ".3dj" and then one ".3dz" suffix are
     * stripped first, so "plan.3dj" becomes "plan" and then "/d/plan.3dz".
     */
    public String getTypedPath() {
        String test = nameField.getText();
        if (FileUtil.hasExtension(test, ".3dj"))
            test = FileUtil.stripExtension(test);

        if (FileUtil.hasExtension(test, ".3dz"))
            test = FileUtil.stripExtension(test);

        test = FileUtil.ensureExtension(test, ".3dz");
        return getFolderPath() + test;
    }

    public String getFolderPath() {
        return pathField.getText();
    }

    /**
     * Removes both known suffixes and then adds the one for the current mode, so a name typed with
     * the other format's extension is converted rather than doubled.
     */
    public String getFileName() {
        String fileName = nameField.getText();
        fileName = FileUtil.removeExtension(fileName, ".3dj");
        fileName = FileUtil.removeExtension(fileName, ".3dz");

        if (isZipSelected())
            fileName = FileUtil.ensureExtension(fileName, ".3dz");
        else
            fileName = FileUtil.ensureExtension(fileName, ".3dj");

        return fileName;
    }

    public boolean isZipSelected() {
        return zipFilterRadio.isSelected();
    }

    /**
     * Maps combo index 0 to 7, 1 to 6 and 2 to 5. With no selection (index -1), or any other
     * index, it returns -1.
     */
    public int getVersionCode() {
        int selected = versionCombo.getSelectedIndex();

        if (selected == 0)
            return 6 + 1;

        if (selected == 1)
            return 5 + 1;

        if (selected == 2)
            return 4 + 1;

        return -1;
    }

    /**
     * Serves both as the native dialog's filter and as the final check on the name browseForFile
     * returns. The directory argument is ignored, which is why that check can pass null.
     */
    private class ArchiveFilenameFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            if (name == null)
                return false;

            // Accepts a name carrying either extension; "|" evaluates both tests.
            return FileUtil.hasExtension(name, ".3dj") | FileUtil.hasExtension(name, ".3dz");
        }

        public String getFilterMessage() {
            return StringResources.getText("drill.SaveFileDialog.1");
        }
    }

    private class FileListCellRenderer extends DefaultListCellRenderer {
        /**
         * Later checks override earlier ones, so the up entry outranks folders, folders outrank
         * ".3dz" names, and those outrank ".3dj" names. The superclass call clears the icon for
         * String values, so names matching none show no icon. Suffixes here are case-sensitive,
         * unlike the list filter, so "A.3DJ" is listed without a document icon.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            String choice = value.toString();

            if (choice.endsWith(".3dj")) {
                setIcon(docIcon);
            }
            if (choice.endsWith(".3dz")) {
                setIcon(archiveIcon);
            }
            // Checks the disk each time a cell is painted, resolving the entry against the current
            // path field text.
            if (FileUtil.isDirectory(pathField.getText() + choice))
                setIcon(folderIcon);

            if (choice.startsWith(upEntryText))
                setIcon(upFolderIcon);

            return this;
        }
    }
}
