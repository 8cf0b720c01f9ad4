/*
 * Edits one User's name, password, privilege level and per-grant access in a modal dialog. The
 * full constructor copies the user into the fields, builds one table row per grant with initRows,
 * and fills the privilege combo; onPrivilegeChanged then shows or hides the read and write
 * columns. The parallel arrays names, descriptions, readAllowed and writeAllowed are shared by the
 * dialog and its inner table model, so initRows must run before the model is attached to the
 * table. Nothing is written back to the User until onOk passes the name check and calls
 * applyChanges. Callers read isConfirmed after the dialog hides.
 */
package app.admin.dialog;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.CheckBox;
import app.ui.widgets.ComboBox;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import app.browser.config.ProjectFile;
import app.browser.config.StringResources;
import app.browser.config.User;
import app.ftp.job.FtpJobManager;
import app.ftp.job.RemoteFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;

/*******************************************************************************
        Is used to edit user entries in the user list of an account:
        name, password, privilege level and read/write access per grant.
*******************************************************************************/
public class UserPrivilegeDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * Source of the account's user list for the duplicate-name check; only the full constructor
     * sets it.
     */
    private FtpJobManager context;

    /**
     * Row data, one entry per grant; names holds the access-list form of each file name and is
     * what gets written to the user.
     */
    private String[] names;
    private String[] descriptions;
    /**
     * Per row, readAllowed and writeAllowed are kept mutually exclusive: readAllowed means
     * read-only, writeAllowed means full access.
     */
    private boolean[] readAllowed;
    private boolean[] writeAllowed;
    /**
     * Fixed model column indexes, so a lower columnCount hides the trailing columns rather than
     * renumbering them.
     */
    private int nameColumn = 0;
    private int readColumn = 1;
    private int writeColumn = 2;
    /**
     * Number of columns the model reports, from 1 to 3, set by onPrivilegeChanged from the chosen
     * level.
     */
    private int columnCount = 3;
    /**
     * Name the user had on entry; isNameTaken lets it through without a lookup.
     */
    private String originalName;
    /**
     * Read through isConfirmed; only onOk sets it to true.
     */
    private boolean confirmed = false;
    private User user;
    private boolean adminAllowed;
    private RemoteFile grants[];

    private JPanel mainPanel = new JPanel();
    private TextLabel nameLabel = new TextLabel();
    private JTextField nameField = new JTextField();
    private TextLabel privilegeLabel = new TextLabel();
    private ComboBox privilegeCombo = new ComboBox();
    private JScrollPane tableScroll = new JScrollPane();
    private JTable table = new JTable();
    private PrivilegeTableModel tableModel = new PrivilegeTableModel();
    private JButton newButton = new JButton();

    private TextLabel passwordLabel = new TextLabel();
    private JTextField passwordField = new JTextField();
    private CheckBox selectAllReadBox = new CheckBox();
    private CheckBox selectAllWriteBox = new CheckBox();
    private JButton cancelButton = new JButton();

    private JPanel buttonBar = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JPanel selectAllPanel = new JPanel();
    private StretchFlowLayout selectAllLayout = new StretchFlowLayout();

    private BorderLayout buttonBarLayout = new BorderLayout();
    private JPanel buttonRow = new JPanel();
    private BorderLayout buttonPanelLayout = new BorderLayout();

    private JPanel tablePanel = new JPanel();
    private JPanel fieldsPanel = new JPanel();
    private StretchFlowLayout fieldsLayout = new StretchFlowLayout();
    private JPanel nameRow = new JPanel();
    private JPanel privilegeRow = new JPanel();
    private JPanel passwordRow = new JPanel();
    private BoxLayoutAdapter nameRowLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter privilegeRowLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter passwordRowLayout = new BoxLayoutAdapter();
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel nameSpacer = new JPanel();
    private JPanel privilegeSpacer = new JPanel();
    private JPanel passwordSpacer = new JPanel();
    private BorderLayout tablePanelLayout = new BorderLayout();
    private Border tablePanelBorder =
        BorderFactory.createEmptyBorder(0, 10, 0, 10);
    private JPanel commentPanel = new JPanel();
    private PaddedTextArea commentArea = new PaddedTextArea();
    private BorderLayout commentLayout = new BorderLayout();

    /**************************************************************************************
        Constructors
    **************************************************************************************/
    public UserPrivilegeDialog(
        Frame frame,
        String title,
        boolean modal)
    {
        // Builds the widgets and centres the dialog; a failure while building is printed and the
        // dialog is still returned.
        super(frame, title, modal);

        try
        {
            // initComponents sets the dialog size, which must be known before centring relative to
            // the frame.
            initComponents();
            WindowUtil.center(frame, this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public UserPrivilegeDialog(Frame frame,
        User user, FtpJobManager context, boolean editable,
        boolean adminAllowed, RemoteFile[] grants)
    {
        // Always modal, so a caller that shows the dialog waits until onOk or onCancel hides it
        // and can then call isConfirmed.
        this(frame, StringResources.getString("UserPrivilegeEditor.0"), true);
        this.context = context;
        // user must be assigned before initRows, which asks it for each grant's access.
        this.user = user;
        this.adminAllowed = adminAllowed;
        this.grants = grants;

        // Captured before any editing so renaming back to the same name is not reported as taken.
        originalName = user.getName();
        nameField.setText(user.getName());
        passwordField.setText(user.getPassword());
        // editable only locks the name field; password, level and access stay editable.
        nameField.setEditable(editable);

        // Set up the table rows from the grants.
        initRows();

        // Four entries are added in a fixed order; the lines below use level constants as item
        // positions.
        privilegeCombo.addItem(StringResources.getString("UserPrivilegeEditor.1"));
        privilegeCombo.addItem(StringResources.getString("UserPrivilegeEditor.2"));
        privilegeCombo.addItem(StringResources.getString("UserPrivilegeEditor.3"));
        privilegeCombo.addItem(StringResources.getString("UserPrivilegeEditor.4"));

        // An admin's level cannot be changed from this dialog.
        if (user.getLevel() == User.LEVEL_ADMIN )
            privilegeCombo.setEnabled(false);
        // When the user's level differs from LEVEL_ADMIN the admin entry is dropped by position,
        // which assumes the items were added in level order.
        if (user.getLevel() != User.LEVEL_ADMIN)
            privilegeCombo.removeItemAt(User.LEVEL_ADMIN);
        // Drops the entry whose text matches resource .5 when the user is not at write level and
        // admins are not allowed.
        if (user.getLevel() != User.LEVEL_WRITE && !adminAllowed)
            privilegeCombo.removeItem(StringResources.getString("UserPrivilegeEditor.5"));

        // For the everyone entry the password is blanked and hidden, so applyChanges stores an
        // empty password.
        if (user.isEveryone())
        {
            nameField.setEnabled(false);
            passwordField.setText("");
            passwordField.setVisible(false);
            passwordLabel.setVisible(false);
        }

        // Uses the level number as the item index; the direct call after it makes the columns and
        // select-all boxes match that level even if no item event fires.
        privilegeCombo.setSelectedIndex(user.getLevel());
        onPrivilegeChanged(null);

        // Confirmation only comes from a later onOk.
        confirmed = false;
    }

    public UserPrivilegeDialog()
    {
        this(null, "", false);
    }

    private void initComponents() throws Exception
    {
        // Fixed size; the constructor centres the dialog using it.
        setSize(new Dimension(375, 575));
        mainPanel.setLayout(mainLayout);

        nameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        nameLabel.setPreferredSize(new Dimension(120, 15));
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setText(StringResources.getString("UserPrivilegeEditor.13"));

        privilegeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        privilegeLabel.setPreferredSize(new Dimension(120, 15));
        privilegeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        privilegeLabel.setText(StringResources.getString("UserPrivilegeEditor.15"));

        newButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        newButton.setText(StringResources.getString("UserPrivilegeEditor.17"));
        // This button is the dialog's OK action: it validates and applies through onOk.
        newButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onOk(e);
            }
        });

        passwordLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        passwordLabel.setPreferredSize(new Dimension(120, 15));
        passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        passwordLabel.setText(StringResources.getString("UserPrivilegeEditor.19"));

        // Runs on every item event of the combo; onPrivilegeChanged ignores the event and reads
        // the current index, so repeated calls give the same result.
        privilegeCombo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                onPrivilegeChanged(e);
            }
        });

        selectAllReadBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        selectAllReadBox.setFocusPainted(false);

        selectAllReadBox.setText(StringResources.getString("UserPrivilegeEditor.21"));
        // Mouse clicks drive the read select-all box, while the write box below uses an action
        // listener.
        selectAllReadBox.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                onSelectAllReadClicked(e);
            }
        });

        selectAllWriteBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        selectAllWriteBox.setFocusPainted(false);

        selectAllWriteBox.setText(StringResources.getString("UserPrivilegeEditor.23"));
        selectAllWriteBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onSelectAllWriteClicked(e);
            }
        });

        cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        cancelButton.setActionCommand("btnCancel");
        cancelButton.setText(StringResources.getString("common.Cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel(e);
            }
        });

        selectAllPanel.setLayout(selectAllLayout);
        selectAllLayout.setHgap(0);
        selectAllLayout.setVgap(0);

        buttonBar.setLayout(buttonBarLayout);
        buttonPanel.setLayout(buttonPanelLayout);
        fieldsPanel.setLayout(fieldsLayout);
        nameRow.setLayout(nameRowLayout);
        privilegeRow.setLayout(privilegeRowLayout);
        passwordRow.setLayout(passwordRowLayout);
        // Widths are capped so the box rows keep the fields narrow; heights are left unbounded.
        nameField.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
        nameField.setPreferredSize(new Dimension(200, 20));
        privilegeCombo.setMaximumSize(new Dimension(150, 32767));
        privilegeCombo.setPreferredSize(new Dimension(150, 19));
        passwordField.setMaximumSize(new Dimension(150, Integer.MAX_VALUE));
        passwordField.setPreferredSize(new Dimension(150, 20));
        tablePanel.setLayout(tablePanelLayout);
        table.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        fieldsPanel.setPreferredSize(new Dimension(295, 180));
        tablePanel.setBorder(tablePanelBorder);

        commentArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        commentArea.setOpaque(false);
        commentArea.setEditable(false);
        commentArea.setMargin(new Insets(0, 10, 0, 10));
        // The help text is five resource strings joined, then word-wrapped inside the fields
        // panel.
        commentArea.setText(
            StringResources.getString("UserPrivilegeEditor.29")+
            StringResources.getString("UserPrivilegeEditor.30")+
            StringResources.getString("UserPrivilegeEditor.31")+
            StringResources.getString("UserPrivilegeEditor.32")+
            StringResources.getString("UserPrivilegeEditor.33")
        );
        commentArea.setLineWrap(true);
        commentArea.setWrapStyleWord(true);
        commentPanel.setLayout(commentLayout);

        selectAllPanel.add(selectAllReadBox, null);
        selectAllPanel.add(selectAllWriteBox, null);
        buttonRow.add(newButton, null);
        buttonRow.add(cancelButton, null);
        nameRow.add(nameLabel, null);
        nameRow.add(nameField, null);
        nameRow.add(nameSpacer, null);
        passwordRow.add(passwordLabel, null);
        passwordRow.add(passwordField, null);
        passwordRow.add(passwordSpacer, null);
        privilegeRow.add(privilegeLabel, null);
        privilegeRow.add(privilegeCombo, null);
        privilegeRow.add(privilegeSpacer, null);
        // The table is placed in the scroll pane's viewport so long grant lists scroll.
        tableScroll.getViewport().add(table, null);

        // Layout: name, level, password and help text on top, the grant table in the centre,
        // select-all boxes on the bottom left and OK and Cancel on the bottom right.
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        buttonPanel.add(buttonRow, BorderLayout.SOUTH);
        mainPanel.add(buttonBar, BorderLayout.SOUTH);
        mainPanel.add(tablePanel, BorderLayout.CENTER);
        mainPanel.add(fieldsPanel, BorderLayout.NORTH);
        commentPanel.add(commentArea, BorderLayout.CENTER);
        fieldsPanel.add(nameRow, null);
        fieldsPanel.add(privilegeRow, null);
        fieldsPanel.add(passwordRow, null);
        fieldsPanel.add(commentPanel, null);
        tablePanel.add(tableScroll, BorderLayout.CENTER);
        buttonBar.add(selectAllPanel, BorderLayout.WEST);
        buttonBar.add(buttonPanel, BorderLayout.EAST);
    }

    /**************************************************************************************
        Initializes all the rows from the grants. Each row gets the read or write flag
        from the user's access to that grant; any other access leaves both unset.
    **************************************************************************************/
    private void initRows()
    {
        // grants must be non-null; zero grants gives an empty table and empty arrays.
        int count = grants.length;

        names = new String[count];
        descriptions = new String[count];
        readAllowed = new boolean[count];
        writeAllowed = new boolean[count];

        for (int i = 0; i < count; i++)
        {
            // A file with no local copy is listed by its remote name, with no description.
            ProjectFile localFile = grants[i].getLocalFile();
            // The file name with any suffix is what is passed to accessFor below.
            String name = localFile != null ? localFile.getOriginalName() : grants[i].getFileName();
            String description = localFile != null ? localFile.getDescription() : "";
            // Access lists hold names without the project suffix, the form accessFor compares.
            names[i] = FileUtil.removeSuffix(name, ProjectFile.EXTENSION);
            descriptions[i] = description;

            int access = user.accessFor(name);
            // Example: a grant the user has full access to becomes read=false, write=true,
            // matching the one-flag-per-row rule that setValueAt keeps.
            if ( access == User.ACCESS_READ )
            {
                readAllowed[i] = true;
                writeAllowed[i] = false;
            }
            else if ( access == User.ACCESS_FULL )
            {
                readAllowed[i] = false;
                writeAllowed[i] = true;
            }
            else
            {
                readAllowed[i] = false;
                writeAllowed[i] = false;
            }
        }
        // The model is attached only after the arrays exist, because getRowCount reads
        // names.length; widths are set afterwards since attaching a model rebuilds the table's
        // columns.
        table.setModel(tableModel);
        updateColumnWidths();
    }

    /**************************************************************************************
        Sets the column widths from the data models information.
    **************************************************************************************/
    private void updateColumnWidths()
    {
        // Walks only the columns the model currently reports, so it must follow each structure
        // change: 150 for the name column, 60 for the others.
        for (int i = 0; i < tableModel.getColumnCount(); i++)
        {
            table.getColumnModel().getColumn(i).setPreferredWidth(tableModel.getColumnWidth(i));
        }
    }

    /**************************************************************************************
        Returns the selected privilege level from the combo box.
    **************************************************************************************/
    private int getSelectedPrivilege()
    {
        // Maps the item text back to a level; any text matching none of the three resources counts
        // as LEVEL_NONE.
        String select = (String) privilegeCombo.getSelectedItem();
        if (select.compareTo(StringResources.getString("UserPrivilegeEditor.34")) == 0) return User.LEVEL_READ;
        if (select.compareTo(StringResources.getString("UserPrivilegeEditor.35")) == 0) return User.LEVEL_WRITE;
        if (select.compareTo(StringResources.getString("UserPrivilegeEditor.36")) == 0) return User.LEVEL_ADMIN;
        return User.LEVEL_NONE;
    }

    /**************************************************************************************
        Verifies whether the name the user wants to use for this user is not already taken
        by another user in this account.
    **************************************************************************************/
    private boolean isNameTaken(String name)
    {
    	// If the user does not change the name, then there is no validation needed.
        if (name.compareToIgnoreCase(originalName) == 0) return false;
        // If there is a user by that name found, then it returns true.
        if ( context.getAccountPrefs().getItems().findByName(name) != null ) return true;
        
        // Any other name is taken when the account's list finds a user by that name; this needs
        // context, which the no-argument constructor leaves null.
        return false;
    }

    /**************************************************************************************
        Return true if all read boxes are selected for each row.
    **************************************************************************************/
    private boolean allReadSelected()
    {
        // An empty table counts as all selected, since the loop never runs.
        for (int i = 0; i < readAllowed.length; i++)
        {
            if (readAllowed[i] == false) return false;
        }
        return true;
    }

    /**************************************************************************************
        Return true if all write boxes are selected for each row.
    **************************************************************************************/
    private boolean allWriteSelected()
    {
        // Same rule as allReadSelected: an empty table returns true.
        for (int i = 0; i < writeAllowed.length; i++)
        {
            if (writeAllowed[i] == false) return false;
        }
        return true;
    }

    /**************************************************************************************
        Returns a list of read selected names or All.
    **************************************************************************************/
    private String selectedReadNames()
    {
        // A checked select-all box overrides the row flags and writes the all token.
        if (selectAllReadBox.isSelected()) return User.allToken;

        // Each checked name is followed by '|', so rows "a" and "b" give "a|b|"; with none checked
        // the result is an empty string.
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < names.length; i++)
        {
            if (readAllowed[i])
            {
                joined.append(names[i]);
                joined.append('|');
            }
        }
        return joined.toString();
    }

    /**************************************************************************************
        Returns a string of write selected names or All.
    **************************************************************************************/
    private String selectedWriteNames()
    {
        // A checked write select-all box writes the all token whatever the row flags say.
        if (selectAllWriteBox.isSelected()) return User.allToken;
        StringBuffer joined = new StringBuffer();

        // Same format as the read list: each full-access name followed by '|'.
        for (int i = 0; i < names.length; i++)
        {
            if (writeAllowed[i])
            {
                joined.append(names[i]);
                joined.append('|');
            }
        }
        return joined.toString();
    }

    /**************************************************************************************
        Applies the changes to the instance of the user object, and adjusts the read and
        write access to the user.
    **************************************************************************************/
    private void applyChanges()
    {
        // Overwrites the passed User in place; callers see these changes whether or not they check
        // isConfirmed.
        user.setName(nameField.getText());
        user.setPassword(passwordField.getText());
        user.setLevel(getSelectedPrivilege());

        // Admin level gets read and write access to all names.
        if (user.getLevel() == User.LEVEL_ADMIN)
        {
            user.setReadAccess(User.allToken);
            user.setWriteAccess(User.allToken);
        }
        else if (user.getLevel() == User.LEVEL_WRITE)
        {
            user.setReadAccess(selectedReadNames());
            user.setWriteAccess(selectedWriteNames());
        }
        else if (user.getLevel() == User.LEVEL_READ)
        {
            user.setReadAccess(selectedReadNames());
            user.setWriteAccess(User.denyToken);
        }
        else // LEVEL_NONE
        {
            user.setReadAccess(User.denyToken);
            user.setWriteAccess(User.denyToken);
        }
    }

    /**************************************************************************************
        Adjusts the table columns and the select-all boxes to the chosen privilege level.
    **************************************************************************************/
    void onPrivilegeChanged(ItemEvent e)
    {
        // The four cases compare the combo position with the level constants; each sets
        // columnCount, the select-all boxes and their enabled state, then rebuilds the columns.
        if (privilegeCombo.getSelectedIndex() == User.LEVEL_NONE)
        {
            // Only the name column stays; row flags are kept but applyChanges ignores them at this
            // level.
            columnCount = 1;
            selectAllReadBox.setSelected(false);
            selectAllWriteBox.setSelected(false);
            selectAllReadBox.setEnabled(false);
            selectAllWriteBox.setEnabled(false);
            // A structure change makes the table rebuild its columns, which resets widths, hence
            // the following updateColumnWidths.
            tableModel.fireTableStructureChanged();
            updateColumnWidths();
        }

        if (privilegeCombo.getSelectedIndex() == User.LEVEL_READ)
        {
            columnCount = 2;
            // The read box starts from the stored user's read-all state, not from the current row
            // flags.
            selectAllReadBox.setSelected(user.isReadAll());
            selectAllWriteBox.setSelected(false);
            selectAllReadBox.setEnabled(true);
            selectAllWriteBox.setEnabled(false);
            tableModel.fireTableStructureChanged();
            updateColumnWidths();
        }
        if (privilegeCombo.getSelectedIndex() == User.LEVEL_WRITE)
        {
            columnCount = 3;
            selectAllReadBox.setSelected(user.isReadAll());
            selectAllWriteBox.setSelected(user.isWriteAll());
            selectAllReadBox.setEnabled(true);
            selectAllWriteBox.setEnabled(true);
            tableModel.fireTableStructureChanged();
            updateColumnWidths();
        }

        if (privilegeCombo.getSelectedIndex() == User.LEVEL_ADMIN)
        {
            // Admin hides both access columns and shows both boxes checked but locked, matching
            // the all tokens applyChanges writes.
            columnCount = 1;
            selectAllReadBox.setSelected(true);
            selectAllWriteBox.setSelected(true);
            selectAllReadBox.setEnabled(false);
            selectAllWriteBox.setEnabled(false);
            tableModel.fireTableStructureChanged();
            updateColumnWidths();
        }
    }

    /**************************************************************************************
        Clicked the ok button.
    **************************************************************************************/
    void onOk(ActionEvent e)
    {
        // A taken name shows a message and leaves the dialog open with the user unchanged.
        String name = nameField.getText();
        if (isNameTaken(name))
        {
            JOptionPane.showMessageDialog(this,
                StringResources.getString("UserPrivilegeEditor.37") +
                name + StringResources.getString("UserPrivilegeEditor.38")
            );
        }
        else
        {
            // Only on this path are the edits written to the user and the dialog marked confirmed
            // before it hides.
            applyChanges();
            confirmed = true;
            setVisible(false);
        }
    }

    /**************************************************************************************
        Clicked the cancel button.
    **************************************************************************************/
    void onCancel(ActionEvent e)
    {
        // The user object is left untouched, since changes are written only by onOk.
        confirmed = false;
        setVisible(false);
    }

    /**************************************************************************************
        Select All Read Clicked
    **************************************************************************************/
    void onSelectAllReadClicked(MouseEvent e)
    {
        // Checking read select-all marks every row read-only and clears all write flags and the
        // write box, keeping the one-flag-per-row rule; unchecking leaves the rows as they are.
        if (selectAllReadBox.isSelected())
        {
            for (int i = 0; i < readAllowed.length; i++)
            {
                readAllowed[i] = true;
            }
            for (int i = 0; i < writeAllowed.length; i++)
            {
                writeAllowed[i] = false;
            }
            selectAllWriteBox.setSelected(false);
        }
        // Repaints the rows from the changed arrays.
        tableModel.fireTableDataChanged();
    }

    /**************************************************************************************
        Select All Write Clicked
    **************************************************************************************/
    void onSelectAllWriteClicked(ActionEvent e)
    {
        // Mirror of the read case: every row becomes full access and every read flag and the read
        // box are cleared.
        if (selectAllWriteBox.isSelected())
        {
            for (int i = 0; i < writeAllowed.length; i++)
            {
                writeAllowed[i] = true;
            }
            for (int i = 0; i < readAllowed.length; i++)
            {
                readAllowed[i] = false;
            }
            selectAllReadBox.setSelected(false);
        }
        tableModel.fireTableDataChanged();
    }

    /**************************************************************************************
        PrivilegeTableModel
        Lists each grant with its description and its read and write flags.
    **************************************************************************************/
    public class PrivilegeTableModel extends AbstractTableModel
    {
        /**
         * Inner class, so it reads the dialog's arrays and columnCount directly and sees their
         * changes at once.
         */
        private static final long serialVersionUID = 1L;

        /**
         * names must be set by initRows before the table asks for rows.
         */
        public int getRowCount() { return names.length; }
        public int getColumnCount() { return columnCount; }

        public String getColumnName(int index)
        {
            if (index == nameColumn) return StringResources.getString("UserPrivilegeEditor.8");
            if (index == readColumn) return StringResources.getString("UserPrivilegeEditor.9");
            if (index == writeColumn) return StringResources.getString("UserPrivilegeEditor.10");
            return "";
        }

        /**
         * Boolean for the access columns makes the table draw and edit them as check boxes.
         */
        public Class getColumnClass(int index)
        {
            if (index == nameColumn) return String.class;
            if (index == readColumn) return Boolean.class;
            if (index == writeColumn) return Boolean.class;
            return null;
        }

        /**
         * The name column is never editable; the others depend on the combo position.
         */
        public boolean isCellEditable(int row, int index)
        {
            if (index == nameColumn) return false;
            // Read cells are editable unless the position equals ACCESS_NONE; write cells only
            // when it equals ACCESS_FULL or LEVEL_ADMIN.
            int privIndex = privilegeCombo.getSelectedIndex();

            if (index == readColumn)
            {
                if (privIndex == User.ACCESS_NONE) return false;
                if (privIndex == User.ACCESS_READ) return true;
                if (privIndex == User.ACCESS_FULL) return true;
                if (privIndex == User.LEVEL_ADMIN) return true;
            }
            if (index == writeColumn)
            {
                if (privIndex == User.ACCESS_NONE) return false;
                if (privIndex == User.ACCESS_READ) return false;
                if (privIndex == User.ACCESS_FULL) return true;
                if (privIndex == User.LEVEL_ADMIN) return true;
            }
            return false;
        }

        public int getColumnWidth(int index)
        {
            if (index == nameColumn) return 150;
            return 60;
        }

        public Object getValueAt(int row, int index)
        {
            // The first column shows the grant's description, not its name, so a grant with no
            // local copy shows an empty cell.
            if (index == nameColumn) return descriptions[row];
            // Values are boxed because the access columns declare Boolean.class.
            if (index == readColumn) return new Boolean(readAllowed[row]);
            if (index == writeColumn) return new Boolean(writeAllowed[row]);
            return null;
        }

        /**
         * Checking one flag clears the other in the same row. Example: ticking write on a
         * read-only row gives read=false, write=true.
         */
        public void setValueAt(Object value, int row, int index)
        {
            if (index == readColumn)
            {
                readAllowed[row] = ((Boolean) value).booleanValue();
                if (readAllowed[row]) writeAllowed[row] = false;
            }
            if (index == writeColumn)
            {
                writeAllowed[row] = ((Boolean) value).booleanValue();
                if (writeAllowed[row]) readAllowed[row] = false;
            }
            // Any unchecked row clears the matching select-all box, so a checked box always means
            // every row; checking the last row does not set the box again.
            if (allReadSelected() == false) selectAllReadBox.setSelected(false);
            if (allWriteSelected() == false) selectAllWriteBox.setSelected(false);
        }
    }

    /**
     * True only when the last close went through a successful onOk.
     */
    public boolean isConfirmed() { return confirmed; }
    public boolean isAdminAllowed() { return adminAllowed; }
}
