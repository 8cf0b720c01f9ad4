/*
 * A modal dialog that saves the production sheet table to a delimited .txt file, or loads such a
 * file back into the drill's point series. The current folder is kept as the network handler's
 * "ProductionSheets" recent path. refreshFileList shows that folder's .txt files and subfolders,
 * and the list, browse, up and reset buttons and the name field all feed folderField and
 * fileNameField, from which getFilePath builds the target. Callers use the three-argument
 * constructor, then showLoadDialog or showSaveDialog, which set mode before the modal show.
 * onSaveClicked then dispatches on mode to writeSheetFile or readSheetFile and stores the
 * separator choice for next time.
 */
package py3d.productionSheet;

import app.curve.Drill;
import app.curve.PointSeries;
import app.curve.Property;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProductionFiler extends JDialog
{
    /**
     * Stored-setting fallback used when no ExportFieldSeparator value exists yet; "TAB" makes
     * loadSeparatorSetting select combo index 0.
     */
    private String defaultSeparator = "TAB";
    /**
     * The separator text used when combo index 2 is selected; set from the stored setting or the
     * input prompt, and written back as the stored setting itself.
     */
    private String customSeparator = "";
    /**
     * These numbers serve twice: writeSheetFile reads table cells at these column indices, and
     * parseHeaderColumns uses the same values to tag which field a file column feeds. Table
     * columns 0 and 3 are never written or read.
     */
    private final int SUBSET_COLUMN = 1;
    private final int COUNT_COLUMN = 2;
    /**
     * writeSheetFile uses the _INDEX pair while parseHeaderColumns and readSheetFile use the
     * _COLUMN pair, so they must keep equal values for a saved file to load into the same fields.
     */
    private final int COUNT_COLUMN_INDEX = 2;
    private final int SUBSET_COLUMN_INDEX = 1;
    private final int MEASURES_COLUMN = 4;
    private final int TITLE_COLUMN = 5;
    private final int NOTE1_COLUMN = 6;
    private final int NOTE2_COLUMN = 7;
    private final int NOTE3_COLUMN = 8;
    private final int NOTE4_COLUMN = 9;
    private final int NOTE5_COLUMN = 10;
    private Application context;
    private Frame ownerFrame;
    /**
     * Set true once onSaveClicked gets past the overwrite prompt, even if the write or read that
     * follows then fails; cancel resets it.
     */
    private boolean confirmed = false;
    private ImageIcon folderIcon;
    private ImageIcon docIcon;
    private ImageIcon upFolderIcon;
    /**
     * The list entry that stands for the parent folder. onSaveClicked compares the name field
     * against it exactly, and the renderer matches it as a prefix.
     */
    private static final String upEntryLabel = StringResources.getText("productionSheet.ProductionFiler.2");
    private JTable sheetTable;
    private Drill drill;
    /**
     * Stays 0 until a show method sets it; in mode 0 onSaveClicked neither reads nor writes, and
     * browse uses the load chooser because only mode 2 picks the save one.
     */
    private int mode = 0; // 1=load, 2=save
    /**
     * Filled by initTabSpaces with one space per default tab stop; encodeField substitutes it for
     * each tab so a tab inside a cell can't split the row.
     */
    private String tabSpaces = "";
    private final JPanel mainPanel = new JPanel();
    private final JScrollPane listScroll = new JScrollPane();
    private final JList fileList = new JList();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final AntialiasedButton saveButton = new AntialiasedButton();
    private final AntialiasedButton browseButton = new AntialiasedButton();
    private final JTextField folderField = new JTextField();
    private final TextLabel folderLabel = new TextLabel();
    private final TextLabel nameLabel = new TextLabel();
    private final JTextField fileNameField = new JTextField();
    private final AntialiasedButton resetButton = new AntialiasedButton();
    private final JPanel fieldsPanel = new JPanel();
    private final TextLabel messageLabel = new TextLabel();
    private final JPanel buttonsPanel = new JPanel();
    private final AntialiasedButton upButton = new AntialiasedButton();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel buttonBar = new JPanel();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final StretchFlowLayout buttonBarLayout = new StretchFlowLayout();
    private final JPanel nameRow = new JPanel();
    private final StretchFlowLayout nameRowLayout = new StretchFlowLayout();
    private final JPanel middlePanel = new JPanel();
    private final BorderLayout middleLayout = new BorderLayout();
    private final JPanel centerPanel = new JPanel();
    private final BorderLayout centerLayout = new BorderLayout();
    private final JPanel topRowPanel = new JPanel();
    private final BoxLayoutAdapter topRowLayout = new BoxLayoutAdapter();
    private final BorderLayout rootLayout = new BorderLayout();
    private final StretchFlowLayout fieldsLayout = new StretchFlowLayout();
    private final Border topBorder = BorderFactory.createEmptyBorder(10, 10, 0, 10);
    private final Border allBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    private final Border bottomBorder = BorderFactory.createEmptyBorder(0, 10, 10, 10);
    private final StretchFlowLayout buttonsLayout = new StretchFlowLayout();
    private final JPanel separatorRow = new JPanel();
    private final JPanel listPanel = new JPanel();
    private final BorderLayout listLayout = new BorderLayout();
    private final JPanel separatorButtonPanel = new JPanel();
    private final JButton defaultSeparatorButton = new JButton();
    private final ComboBox separatorCombo = new ComboBox();
    private final JTextField customSeparatorField = new JTextField();
    private final JLabel hintLabel = new JLabel();
    private final JPanel spacerPanel = new JPanel();

    /**
     * Shows the bare dialog through the no-argument constructor, so no Application, table or drill
     * is attached and only the layout is built. Closing the window ends the VM.
     */
    public static void main(String[] args)
    {
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    ProductionFiler dialog = new ProductionFiler();
                    dialog.addWindowListener(new WindowAdapter()
                    {
                        public void windowClosing(WindowEvent e)
                        {
                            System.exit(0);
                        }
                    });
                    dialog.setVisible(true);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * initComponents runs after setBounds and resizes the dialog to 500x525 at the same position.
     * Any failure there is printed, not thrown, so the caller still receives a dialog.
     */
    public ProductionFiler(Frame frame)
    {
        super(frame, true);
        setBounds(100, 100, 500, 375);

        try
        {
            initComponents();
        }
        catch(Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * A new, never-shown Frame stands in as owner so the modal super constructor has one.
     */
    public ProductionFiler()
    {
        this(new Frame());
    }

    /**
     * The order matters: this() builds the components first, so centerOnFrame sees the final size.
     * context is assigned before refreshFileList and loadSeparatorSetting, which both read it. The
     * renderer is set before the list is filled. loadSeparatorSetting must run only once, because
     * it appends combo items and a listener.
     */
    public ProductionFiler(Application context,
      JTable sheetTable, Drill drill)
    {
        this(context.getDialogs().getFrame());
        WindowUtil.centerOnFrame(context.getDialogs().getFrame(), this);
        WindowUtil.setDefaultButtons(getRootPane(), saveButton, cancelButton);
        this.context = context;
        this.sheetTable = sheetTable;
        this.drill = drill;
        ownerFrame = context.getDialogs().getFrame();
        folderIcon = new ImageIcon(context.getPreferences().getImagePath("folder.png"));
        docIcon = new ImageIcon(context.getPreferences().getImagePath("doc.png"));
        upFolderIcon = new ImageIcon(context.getPreferences().getImagePath("upFolder.png"));
        mainPanel.setBackground(context.getDialogs().getBaseColor());
        middlePanel.setBackground(context.getDialogs().getDarkColor());
        fileList.setCellRenderer(new SheetListRenderer());
        refreshFileList();
        loadSeparatorSetting();
        initTabSpaces();
    }

    /**
     * Lays out the folder row on top and the file list in the center, with the reset/up buttons
     * and the separator controls east of it. The name field, save and cancel sit at the bottom.
     * Handlers are wired here, but the separator combo gets its items and listener later in
     * loadSeparatorSetting.
     */
    private void initComponents() throws Exception
    {
        setSize(new Dimension(500, 525));
        mainPanel.setLayout(rootLayout);
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setFocusPainted(false);
        cancelButton.setText(StringResources.getText("productionSheet.ProductionFiler.11"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae_)
            {
                onCancelClicked(ae_);
            }
        });
        // Save starts disabled; a list selection, a key release in the name field, or a browse
        // that yields a name enables it.
        saveButton.setEnabled(false);
        saveButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        saveButton.setFocusPainted(false);
        saveButton.setText(StringResources.getText("productionSheet.ProductionFiler.13"));
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae_)
            {
                onSaveClicked(ae_);
            }
        });
        fileList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Every click is forwarded; onListDoubleClick itself ignores all but double clicks.
        fileList.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(MouseEvent me_)
            {
                onListDoubleClick(me_);
            }
        });

        fileList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent lse_)
            {
                onListSelectionChanged(lse_);
            }
        });

        browseButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        browseButton.setFocusPainted(false);
        browseButton.setText(StringResources.getText("productionSheet.ProductionFiler.15"));
        browseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae_)
            {
                onBrowseClicked(ae_);
            }
        });
        folderLabel.setFont(new Font("Default", Font.PLAIN, 11));
        folderLabel.setText(StringResources.getText("productionSheet.ProductionFiler.17"));
        nameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        nameLabel.setText(StringResources.getText("productionSheet.ProductionFiler.19"));
        folderField.setFont(new Font("Dialog", Font.PLAIN, 11));
        // Read-only, so the folder changes only through browse, up, reset or opening a folder
        // entry, each of which updates the stored recent path and calls refreshFileList.
        folderField.setEditable(false);
        resetButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        resetButton.setFocusPainted(false);
        resetButton.setText(StringResources.getText("productionSheet.ProductionFiler.22"));
        resetButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae_)
            {
                onResetClicked(ae_);
            }
        });
        fieldsPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        fieldsPanel.setOpaque(false);
        fieldsPanel.setLayout(fieldsLayout);
        fileNameField.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyReleased(KeyEvent ke_)
            {
                onFieldKeyReleased(ke_);
            }
        });
        messageLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText(StringResources.getText("productionSheet.ProductionFiler.24"));
        buttonsPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        buttonsPanel.setOpaque(false);
        buttonsPanel.setLayout(buttonsLayout);
        upButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        upButton.setText(StringResources.getText("productionSheet.ProductionFiler.26"));
        upButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae_)
            {
                onUpFolderClicked(ae_);
            }
        });
        bottomPanel.setLayout(bottomLayout);
        buttonBar.setLayout(buttonBarLayout);
        buttonBarLayout.setAlignment(StretchFlowLayout.ALIGN_RIGHT);
        nameRow.setLayout(nameRowLayout);
        middlePanel.setLayout(middleLayout);
        centerPanel.setLayout(centerLayout);
        topRowPanel.setLayout(topRowLayout);
        topRowPanel.setBorder(topBorder);
        topRowPanel.setOpaque(false);
        centerPanel.setBorder(allBorder);
        centerPanel.setOpaque(false);
        bottomPanel.setBorder(bottomBorder);
        bottomPanel.setOpaque(false);
        buttonsLayout.setVgap(10);
        listPanel.setLayout(listLayout);
        listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        fileNameField.setFont(new Font("Dialog", Font.PLAIN, 11));
        fieldsPanel.add(hintLabel);
        hintLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        hintLabel.setText(StringResources.getText("productionSheet.ProductionFiler.29"));
        separatorRow.setOpaque(false);
        separatorRow.setLayout(new BoxLayout(separatorRow, BoxLayout.LINE_AXIS));
        buttonBar.setOpaque(false);
        nameRow.setOpaque(false);
        getContentPane().add(mainPanel);
        middlePanel.add(fieldsPanel, BorderLayout.CENTER);
        bottomPanel.add(buttonBar, BorderLayout.EAST);
        buttonBar.add(saveButton);
        buttonBar.add(cancelButton);
        bottomPanel.add(nameRow, BorderLayout.CENTER);
        nameRow.add(nameLabel);
        nameRow.add(fileNameField);
        centerPanel.add(middlePanel, BorderLayout.EAST);
        listScroll.getViewport().add(fileList, null);
        topRowPanel.add(folderLabel);
        topRowPanel.add(folderField);
        topRowPanel.add(browseButton);
        mainPanel.add(topRowPanel, BorderLayout.NORTH);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        fieldsPanel.add(messageLabel, null);
        fieldsPanel.add(separatorRow);
        separatorRow.add(separatorCombo);
        separatorCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
        separatorRow.add(customSeparatorField);
        fieldsPanel.add(separatorButtonPanel);
        separatorButtonPanel.setOpaque(false);
        separatorButtonPanel.setLayout(new BorderLayout());
        separatorButtonPanel.add(defaultSeparatorButton, BorderLayout.WEST);
        defaultSeparatorButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Selecting index 0 fires the combo's action listener, so onSeparatorChanged also
                // hides the custom field.
                separatorCombo.setSelectedIndex(0);
            }

        });
        defaultSeparatorButton.setFont(new Font("Dialog", Font.PLAIN, 9));
        defaultSeparatorButton.setText("Default");
        buttonsPanel.add(resetButton, null);
        buttonsPanel.add(upButton, null);
        centerPanel.add(listPanel, BorderLayout.CENTER);
        listPanel.add(listScroll, BorderLayout.CENTER);
        middlePanel.add(buttonsPanel, BorderLayout.NORTH);
    }

    private void initTabSpaces()
    {
        // A fresh JTextArea reports the default tab size of 8, so tabSpaces ends up as eight
        // spaces.
        int tabSize = new JTextArea().getTabSize();
        tabSpaces = "";

        for(int i = 0; i < tabSize; i++)
            tabSpaces = tabSpaces+" ";
    }

    private void loadSeparatorSetting()
    {
        // initialize and render the separator controls
        customSeparatorField.setVisible(false);
        // Items are added in a fixed order, tab at 0, comma at 1, custom at 2, which getSeparator,
        // saveSeparatorSetting and the selection below all rely on.
        separatorRow.add(spacerPanel);
        spacerPanel.setOpaque(false);
        spacerPanel.setPreferredSize(new Dimension(12, 22));
        spacerPanel.setMinimumSize(new Dimension(0, 0));
        separatorCombo.addItem(StringResources.getText("productionSheet.ProductionFiler.35"));
        separatorCombo.setPreferredSize(new Dimension(90, 22));
        separatorCombo.setMinimumSize(new Dimension(0, 0));
        separatorCombo.addItem(StringResources.getText("productionSheet.ProductionFiler.36"));
        separatorCombo.addItem(StringResources.getText("productionSheet.ProductionFiler.37"));

        // set the default separator selection from the NetworkHandler
        String separator = context.getNetworkHandler().getSavingString("ExportFieldSeparator",
          defaultSeparator);

        // The stored value is either a keyword or the custom text itself. A stored ";" falls to
        // the else branch, selecting index 2 with ";" as the separator, while "comma" in any case
        // selects index 1. The combo listener is registered only after this selection, so
        // restoring a custom separator doesn't open the input prompt.
        if(separator.equalsIgnoreCase("TAB"))
        {
            separatorCombo.setSelectedIndex(0);
        }
        else if(separator.equalsIgnoreCase("COMMA"))
        {
            separatorCombo.setSelectedIndex(1);
        }
        else
        {
            separatorCombo.setSelectedIndex(2);
            customSeparatorField.setVisible(true);
            customSeparatorField.setText(separator);
            customSeparator = separator;
        }

        // react to later selection changes
        separatorCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae_)
            {
                onSeparatorChanged(ae_);
            }
        });
    }

    /**
     * Returns the character written between fields. Character 9 is TAB. For index 2 it returns
     * customSeparator, which loadSeparatorSetting and onSeparatorChanged set.
     */
    private String getSeparator()
    {
        if(separatorCombo.getSelectedIndex() == 0) // Tab
        {
            char[] chars = new char[1];
            chars[0] = 9;
            return new String(chars);
        }
        else if(separatorCombo.getSelectedIndex() == 1) // Comma
        {
            return ",";
        }
        else
            return customSeparator;
    }

    /**
     * Writes the value loadSeparatorSetting parses: the keywords for tab and comma, the literal
     * text for custom. It runs after both loads and saves, so the separator used to load a file
     * also becomes the next default.
     */
    private void saveSeparatorSetting()
    {
        String separator;

        if(separatorCombo.getSelectedIndex() == 0) // Tab
        {
            separator = "TAB";
        }
        else if(separatorCombo.getSelectedIndex() == 1) // Comma
        {
            separator = "COMMA";
        }
        else // Custom
        {
            separator = customSeparator+"";
        }

        // update the setting in the networkHandler for next time
        context.getNetworkHandler().setSavingString("ExportFieldSeparator",
          separator);
    }

    /**
     * Runs on every combo action, including programmatic setSelectedIndex calls. If the prompt is
     * cancelled, the combo stays on index 2 with the field hidden, and customSeparator keeps its
     * previous text.
     */
    private void onSeparatorChanged(ActionEvent ae_)
    {
        customSeparatorField.setVisible(false);

        if(separatorCombo.getSelectedIndex() == 2)
        {
            String separator = JOptionPane.showInputDialog(StringResources.getText("productionSheet.ProductionFiler.46"));

            if(separator == null)
                return;

            customSeparator = separator;
            customSeparatorField.setText(separator);
            customSeparatorField.setVisible(true);
        }
    }

    private void refreshFileList()
    {
        // The folder is the stored recent path, or the preferences' sheets folder if none is
        // stored. folder+files[i] and getFilePath concatenate without a separator, which is why
        // the folder-changing handlers store paths ending in File.separator.
        String folder = context.getNetworkHandler().getRecentPath("ProductionSheets",
          context.getPreferences().getProductionSheetsDir());
        folderField.setText(folder);
        String[] files = FileUtil.listFileNames(folder);
        Vector vector = new Vector();
        // is this the root? if so disable UP button
        upButton.setEnabled(folder.compareToIgnoreCase(context.
          getPreferences().getUserDocumentsPath()) != 0);
        resetButton.setEnabled(upButton.isEnabled());

        if(upButton.isEnabled())
        {
            vector.addElement(upEntryLabel);
        }

        for(int i = 0; i < files.length; i++)
        {
            // Only the lowercased ending is checked, so "Sheet.TXT" is listed too; subfolders are
            // listed whatever their names.
            String lower = files[i].toLowerCase();

            // show the .txt files
            if(lower.endsWith("txt"))
                vector.addElement(files[i]);

            // show directories
            if(FileUtil.isDirectory(folder+files[i]))
                vector.addElement(files[i]);
        }

        fileList.setListData(vector);
    }

    /**
     * Opens the native save dialog in the stored folder and returns only a file name carrying the
     * txt extension, or null on cancel. A name the filter rejects gets a message and also returns
     * null. The chosen folder becomes the stored recent path, so the refreshFileList call in
     * onBrowseClicked shows it.
     */
    private String chooseSaveFile()
    {
        // create a dialog with the parent frame
        FileDialog dialog = new FileDialog(ownerFrame,
          StringResources.getText("productionSheet.ProductionFiler.49"),
          FileDialog.SAVE);
        TxtFileFilter filter = new TxtFileFilter();
        dialog.setFilenameFilter(filter);
        dialog.setDirectory(context.getNetworkHandler().getRecentPath("ProductionSheets",
          context.getPreferences().getProductionSheetsDir()));
        dialog.setVisible(true);
        // nab the results
        String filePath = dialog.getFile();

        if(filePath == null)
            return null;

        if(FileUtil.hasExtension(filePath, "txt"))
        {
            filePath = FileUtil.stripExtension(filePath);
        }

        String fileName = FileUtil.withExtension(filePath, "txt");

        if(fileName == null)
            return null;

        if(!filter.accept(null, fileName))
        {
            JOptionPane.showMessageDialog(ownerFrame,
              filter.getRejectMessage());
            return null;
        }

        String folderPath = dialog.getDirectory();
        context.getNetworkHandler().setRecentPath("ProductionSheets",
          folderPath);
        return fileName; // return only the file name not the whole path
    }

    /**
     * Same flow as chooseSaveFile but with the load dialog; the file's existence is not checked
     * here, so a missing file only surfaces when readSheetFile opens it.
     */
    private String chooseLoadFile()
    {
        // create a dialog with the parent frame
        FileDialog dialog = new FileDialog(ownerFrame,
          StringResources.getText("productionSheet.ProductionFiler.54"),
          FileDialog.LOAD);
        TxtFileFilter filter = new TxtFileFilter();
        dialog.setFilenameFilter(filter);
        dialog.setDirectory(context.getNetworkHandler().getRecentPath("ProductionSheets",
          context.getPreferences().getProductionSheetsDir()));
        dialog.setVisible(true);
        // nab the results
        String filePath = dialog.getFile();

        if(filePath == null)
            return null;

        if(FileUtil.hasExtension(filePath, "txt"))
        {
            filePath = FileUtil.stripExtension(filePath);
        }

        String fileName = FileUtil.withExtension(filePath, "txt");

        if(fileName == null)
            return null;

        if(!filter.accept(null, fileName))
        {
            JOptionPane.showMessageDialog(ownerFrame,
              filter.getRejectMessage());
            return null;
        }

        String folderPath = dialog.getDirectory();
        context.getNetworkHandler().setRecentPath("ProductionSheets",
          folderPath);
        return fileName; // return only the file name not the whole path
    }

    /**
     * Copies whichever entry is selected, whether file, folder or the up label, into the name
     * field; onSaveClicked later decides what that entry means. Also called with null from
     * onListDoubleClick, so the event argument is never used.
     */
    private void onListSelectionChanged(ListSelectionEvent lse_)
    {
        saveButton.setEnabled(fileList.getSelectedIndex() > -1);

        if(saveButton.isEnabled())
        {
            // straight to filename field
            String name = (String) fileList.getSelectedValue();
            fileNameField.setText(name);
        }
    }

    private void onBrowseClicked(ActionEvent ae_)
    {
        if(mode == 2)
        {
            // On cancel the chooser returns null; setText(null) empties the field, so the length
            // check below leaves save disabled.
            fileNameField.setText(chooseSaveFile());
        }
        else
        {
            fileNameField.setText(chooseLoadFile());
        }

        refreshFileList();
        // Highlights the chosen file in the refreshed list when it is present there; this
        // selection change also copies it back into the name field.
        fileList.setSelectedValue(fileNameField.getText(), true);
        saveButton.setEnabled(fileNameField.getText().length() > 0);
    }

    private void onCancelClicked(ActionEvent ae_)
    {
        confirmed = false;
        setVisible(false);
    }

    private void onSaveClicked(ActionEvent ae_)
    {
        // Built from the raw text for the folder test below, while the file steps use getFilePath,
        // which normalizes the extension. With an empty name field, path is just the current
        // folder, so the folder branch reopens it.
        String path = folderField.getText()+fileNameField.getText();

        // the up entry moves to the parent folder
        if(fileNameField.getText().compareTo(upEntryLabel) == 0)
        {
            upButton.doClick();
            return;
        }

        // user may have just selected a folder ... so open that folder
        if(!FileUtil.hasExtension(path, "txt") &&
          FileUtil.isDirectory(path))
        {
            context.getNetworkHandler().setRecentPath("ProductionSheets",
              path+File.separator);
            refreshFileList();
            return;
        }

        boolean exists = false;

        if(FileUtil.exists(getFilePath()))
            exists = true;

        // do I really want to overwrite the selected file?
        if(exists && (mode == 2))
        {
            if(JOptionPane.showConfirmDialog(ownerFrame,
              StringResources.getText("productionSheet.ProductionFiler.61")+getFileName()+StringResources.getText("productionSheet.ProductionFiler.62"),
              StringResources.getText("productionSheet.ProductionFiler.63"),
              JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                return;
        }

        confirmed = true;

        if(mode == 2)
        {
            writeSheetFile();
        }
        else if(mode == 1)
        {
            readSheetFile();
        }

        saveSeparatorSetting();
        // close the window
        setVisible(false);
    }

    /**
     * Drops the remembered folder and goes back to the sheets folder from the preferences.
     */
    private void onResetClicked(ActionEvent ae_)
    {
        context.getNetworkHandler().setRecentPath("ProductionSheets",
          context.getPreferences().getProductionSheetsDir());
        refreshFileList();
    }

    private void onListDoubleClick(MouseEvent me_)
    {
        // The selection is re-read first so the name field matches the clicked entry. doClick then
        // runs onSaveClicked, which opens a folder, goes up, or loads or saves a file.
        if(me_.getClickCount() == 2)
        {
            onListSelectionChanged(null);

            if(saveButton.isEnabled())
                saveButton.doClick();
        }
    }

    /**
     * Enables save even when the text has just been deleted; onSaveClicked then treats the empty
     * name as the current folder.
     */
    private void onFieldKeyReleased(KeyEvent ke_)
    {
        // if a user types anything, then lets override the file selection
        // and go ahead and save no matter what.
        saveButton.setEnabled(true);
    }

    private void onUpFolderClicked(ActionEvent ae_)
    {
        // File drops the trailing separator, so for "/home/u/sheets/" getParent yields "/home/u"
        // and "/home/u/" is stored. At a filesystem root getParent is null and nothing changes.
        String path = folderField.getText();
        File folder = new File(path);
        String parent = folder.getParent();

        if(parent != null)
        {
            context.getNetworkHandler().setRecentPath("ProductionSheets",
              parent+File.separator);
            refreshFileList();
        }
    }

    /**
     * Keeps each table row on a single line of the file. CR and LF both become '|'. Tabs become
     * tabSpaces so they can't be read as a TAB separator. For example, "a\r\nb" is written as
     * "a||b". A field that then holds the separator or starts with a quote is put in quotes, with
     * each quote in it doubled, so that splitFields reads it back as one field.
     */
    private String encodeField(String text)
    {
        // Each CR and each LF becomes its own '|', so "a\r\nb" gives "a||b". decodeField maps
        // every '|', including one the user typed, back to LF, so that text reads back as
        // "a\n\nb". Tabs are replaced even when the separator is a comma.
        text = text.replace((char) 13, '|').replace((char) 10, '|').replace(
          "\t", tabSpaces);

        if(text.contains(getSeparator()) || text.startsWith("\""))
            text = "\""+text.replace("\"", "\"\"")+"\"";

        return text;
    }

    /**
     * Splits a line at the separator. A field that starts with a quote runs on, separators and
     * all, until it holds an even number of quotes; it then loses its outer quotes, and each
     * doubled quote in it becomes one.
     */
    private String[] splitFields(String line, String separator)
    {
        // Pattern.quote makes a custom separator such as "|" or "." split literally. String.split
        // drops trailing empty parts, so a row whose last notes are blank gives fewer cells than
        // headings.
        String[] parts = line.split(Pattern.quote(separator));
        Vector<String> cells = new Vector<String>();

        for(int i = 0; i < parts.length; i++)
        {
            String cell = parts[i];

            if(cell.startsWith("\""))
            {
                while((cell.length()-cell.replace("\"", "").length())%2 == 1 &&
                  i+1 < parts.length)
                    cell = cell+separator+parts[++i];

                // A quoted field that never closes runs to the end of the line and keeps its
                // quotes, because its text doesn't end with one.
                if(cell.length() > 1 && cell.endsWith("\""))
                    cell = cell.substring(1, cell.length()-1).replace("\"\"", "\"");
            }

            cells.add(cell);
        }

        return cells.toArray(new String[cells.size()]);
    }

    /**
     * Applied only to the title and note fields; the measures text keeps any '|' characters as
     * they are.
     */
    private String decodeField(String text)
    {
        return text.replace('|', (char) 10);
    }

    private void writeSheetFile()
    {
        // The header names written below are matched case-insensitively by parseHeaderColumns, and
        // writer.write(10) ends each line with a single LF.
        String separator = getSeparator();

        try
        {
            // open the file and write the column headers
            BufferedWriter writer = new BufferedWriter(new FileWriter(
              getFilePath()));
            writer.write("Count");
            writer.write(separator);
            writer.write("Subset");
            writer.write(separator);
            writer.write("Measures");
            writer.write(separator);
            writer.write("Title");
            writer.write(separator);
            writer.write("Note1");
            writer.write(separator);
            writer.write("Note2");
            writer.write(separator);
            writer.write("Note3");
            writer.write(separator);
            writer.write("Note4");
            writer.write(separator);
            writer.write("Note5");
            writer.write(10);

            // for each row and column write the contents to the file
            for(int row = 0; row < sheetTable.getRowCount(); row++)
            {
                // The casts require an Integer count, a Boolean subset and String text cells; a
                // value of another type throws ClassCastException, which the IOException handler
                // doesn't catch.
                String count = ((Integer) sheetTable.getValueAt(row,
                  COUNT_COLUMN_INDEX)).toString();
                String subset = "";

                // Subset is written as "x" or left empty; readSheetFile treats only "x", in either
                // case, as true.
                if(((Boolean) sheetTable.getValueAt(row, SUBSET_COLUMN_INDEX)).booleanValue())
                    subset = "x";

                String measures = encodeField((String) sheetTable.getValueAt(
                  row, MEASURES_COLUMN));
                String title = encodeField((String) sheetTable.getValueAt(row,
                  TITLE_COLUMN));
                String note1 = encodeField((String) sheetTable.getValueAt(row,
                  NOTE1_COLUMN));
                String note2 = encodeField((String) sheetTable.getValueAt(row,
                  NOTE2_COLUMN));
                String note3 = encodeField((String) sheetTable.getValueAt(row,
                  NOTE3_COLUMN));
                String note4 = encodeField((String) sheetTable.getValueAt(row,
                  NOTE4_COLUMN));
                String note5 = encodeField((String) sheetTable.getValueAt(row,
                  NOTE5_COLUMN));
                writer.write(count);
                writer.write(separator);
                writer.write(subset);
                writer.write(separator);
                writer.write(measures);
                writer.write(separator);
                writer.write(title);
                writer.write(separator);
                writer.write(note1);
                writer.write(separator);
                writer.write(note2);
                writer.write(separator);
                writer.write(note3);
                writer.write(separator);
                writer.write(note4);
                writer.write(separator);
                writer.write(note5);
                writer.write(10);
            }

            // all done... close the file...
            writer.close();
            JOptionPane.showMessageDialog(ownerFrame,
              StringResources.getText("productionSheet.ProductionFiler.78")+getFilePath(),
              StringResources.getText("productionSheet.ProductionFiler.79"),
              JOptionPane.INFORMATION_MESSAGE);
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            JOptionPane.showMessageDialog(ownerFrame,
              StringResources.getText("productionSheet.ProductionFiler.80")+
              StringResources.getText("productionSheet.ProductionFiler.81")+ioe.getMessage(),
              StringResources.getText("productionSheet.ProductionFiler.82"),
              JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns, for each file column position, the constant of the field it feeds, or -1 for an
     * unknown heading, so columns may come in any order. "Title\tCount" maps to [5, 2]. Headings
     * are trimmed and lowercased, and both "Note1" and "Note 1" are accepted. The header line is
     * split plainly, not with splitFields, so quoted headings don't match.
     */
    private int[] parseHeaderColumns(String line, String separator)
    {
        // read the headings and change to an array
        String[] headings = line.split(Pattern.quote(separator));
        // setup a map from file columns to virtual columns
        int[] columns = new int[headings.length];

        for(int i = 0; i < columns.length; i++)
            columns[i] = -1;

        for(int i = 0; i < headings.length;
          i++)
        {
            String heading = headings[i].trim().toLowerCase();

            if(heading.equals("count"))
                columns[i] = COUNT_COLUMN;

            if(heading.equals("subset"))
                columns[i] = SUBSET_COLUMN;

            if(heading.equals("measures"))
                columns[i] = MEASURES_COLUMN;

            if(heading.equals("title"))
                columns[i] = TITLE_COLUMN;

            if(heading.equals("note1") |
              heading.equals("note 1"))
                columns[i] = NOTE1_COLUMN;

            if(heading.equals("note2") |
              heading.equals("note 2"))
                columns[i] = NOTE2_COLUMN;

            if(heading.equals("note3") |
              heading.equals("note 3"))
                columns[i] = NOTE3_COLUMN;

            if(heading.equals("note4") |
              heading.equals("note 4"))
                columns[i] = NOTE4_COLUMN;

            if(heading.equals("note5") |
              heading.equals("note 5"))
                columns[i] = NOTE5_COLUMN;
        }

        return columns;
    }

    /**
     * Clears the series, then rebuilds it from the selected file. The clear runs after the file is
     * opened and its heading line read, and refreshAll and setPtab run after the try block. So if
     * reading a later line fails with an IOException, the document is left with only the rows read
     * before the failure, or with none.
     */
    private void readSheetFile()
    {
        String separator = getSeparator()+"";
        // list is constructed from the drill's series before that series is cleared, and
        // findByValue looks up each row's earlier display settings in it.
        PointSeries list = new PointSeries(
          drill.getPtab());
        PointSeries series = drill.getPtab();

        try
        {
            // open the file
            BufferedReader reader = new BufferedReader(new FileReader(
              getFilePath()));
            // read first column titles
            String header = reader.readLine();

            // An empty file raises an IOException carrying the path, so the error dialog appears
            // before the series is cleared.
            if(header == null)
            {
                reader.close();
                throw new IOException(getFilePath());
            }

            int[] columns = parseHeaderColumns(header, separator);
            series.removeAbove(-1);
            // let's try reading all the lines
            String line;

            while((line = reader.readLine()) != null)
            {
                // read the line and change to an array
                String[] cell = splitFields(line, separator);
                // build a new entry for the series
                Property property = new Property(series);
                // -1 marks a missing count. A file without a Count column, or a row with a blank
                // or non-numeric count such as "abc", keeps -1 and is skipped below.
                property.number = -1; // rows without a valid count are skipped

                // set the value for each known column
                for(int i = 0; i < cell.length && i < columns.length; i++)
                {
                    int column = columns[i];

                    if(column == COUNT_COLUMN)
                    {
                        try
                        {
                            // make sure the number is an integer
                            property.number = Integer.parseInt(cell[i]);
                        }
                        catch(NumberFormatException nfe)
                        {
                            // non-numeric counts are ignored
                        }
                    }

                    if(column == SUBSET_COLUMN)
                        property.subset = cell[i].equalsIgnoreCase("x");

                    if(column == MEASURES_COLUMN)
                        property.alias = cell[i];

                    if(column == TITLE_COLUMN)
                        property.text = decodeField(cell[i]);

                    if(column == NOTE1_COLUMN)
                        property.value1 = decodeField(cell[i]);

                    if(column == NOTE2_COLUMN)
                        property.value2 = decodeField(cell[i]);

                    if(column == NOTE3_COLUMN)
                        property.value3 = decodeField(cell[i]);

                    if(column == NOTE4_COLUMN)
                        property.value4 = decodeField(cell[i]);

                    if(column == NOTE5_COLUMN)
                        property.value5 = decodeField(cell[i]);
                }

                if(property.number == -1)
                    continue;

                // copy display settings from the matching existing entry
                Property match = list.findByValue(property.number);

                // Only pathType, visible and direction are carried over from the earlier entry
                // with the same count; everything else comes from the file.
                if(match != null)
                {
                    property.pathType = match.pathType;
                    property.visible = match.visible;
                    property.direction = match.direction;
                }

                series.addOrReplace(property);
            }

            reader.close();
            JOptionPane.showMessageDialog(ownerFrame,
              StringResources.getText("productionSheet.ProductionFiler.99"),
              StringResources.getText("productionSheet.ProductionFiler.100"),
              JOptionPane.INFORMATION_MESSAGE);
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            JOptionPane.showMessageDialog(ownerFrame,
              StringResources.getText("productionSheet.ProductionFiler.101")+
              StringResources.getText("productionSheet.ProductionFiler.102")+ioe.getMessage(),
              StringResources.getText("productionSheet.ProductionFiler.103"),
              JOptionPane.ERROR_MESSAGE);
        }

        // Runs even after an IOException, so listeners are told about whatever the series now
        // holds.
        series.refreshAll();
        drill.fireFixedChanged(series);
    }

    public boolean isConfirmed()
    {
        return confirmed;
    }

    public String getFilePath()
    {
        // Joins the folder text and the normalized name directly, which relies on the folder
        // ending in a separator.
        return getFolderPath()+getFileName();
    }

    public String getFolderPath()
    {
        return folderField.getText();
    }

    public String getFileName()
    {
        // Strips a txt extension before adding one, so typing "sheet" or "sheet.txt" names the
        // same file.
        return FileUtil.withExtension(FileUtil.removeExtension(fileNameField.getText(),
          "txt"), "txt");
    }

    /**
     * 1 selects load texts and 2 selects save texts; any other value changes no labels but is
     * still stored as mode.
     */
    private void setDialogMode(int mode_)
    {
        if(mode_ == 1)
        {
            setTitle(StringResources.getText("productionSheet.ProductionFiler.106"));
            saveButton.setText(StringResources.getText("productionSheet.ProductionFiler.107"));
            folderLabel.setText(StringResources.getText("productionSheet.ProductionFiler.108"));
            nameLabel.setText(StringResources.getText("productionSheet.ProductionFiler.109"));
        }

        if(mode_ == 2)
        {
            setTitle(StringResources.getText("productionSheet.ProductionFiler.110"));
            saveButton.setText(StringResources.getText("productionSheet.ProductionFiler.111"));
            folderLabel.setText(StringResources.getText("productionSheet.ProductionFiler.112"));
            nameLabel.setText(StringResources.getText("productionSheet.ProductionFiler.113"));
        }

        mode = mode_;
    }

    /**
     * Blocks until save or cancel hides the modal dialog; isConfirmed then tells whether the load
     * went ahead.
     */
    public void showLoadDialog()
    {
        setDialogMode(1);
        setVisible(true);
    }

    /**
     * Blocks like showLoadDialog; isConfirmed reports whether the write was attempted after any
     * overwrite prompt.
     */
    public void showSaveDialog()
    {
        setDialogMode(2);
        setVisible(true);
    }

    //==========================================================================
    private final class TxtFileFilter implements FilenameFilter
    {
        /**
         * Ignores the directory and decides by the name alone; it serves both as the FileDialog's
         * filter and as the check on names returned by the choosers.
         */
        public boolean accept(File dir, String path)
        {
            // can't manage non-paths
            if(path == null)
                return false;

            return FileUtil.hasExtension(path, "txt");
        }

        public String getRejectMessage()
        {
            return StringResources.getText("productionSheet.ProductionFiler.5");
        }
    }

    //==========================================================================
    private final class SheetListRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list,
          Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // The superclass call sets the text and clears the icon for non-icon values, so an
            // entry matching none of the tests below shows no icon.
            super.getListCellRendererComponent(list, value, index,
              isSelected, cellHasFocus);
            // get the entry's path/name
            String text = value.toString();

            // tweak the icon based on the cells content
            if(text.endsWith("txt"))
            {
                setIcon(docIcon);
            }

            // tweak the icon based on the cells content
            if(FileUtil.isDirectory(folderField.getText()+
              text))
            {
                setIcon(folderIcon);
            }

            // Tested last, so the up entry's icon wins over any other match.
            if(text.startsWith(upEntryLabel))
            {
                setIcon(upFolderIcon);
            }

            return this;
        }
    }
}
