/*
 * Shows a three-column table built from the entries of the given ItemList whose level equals
 * User.LEVEL_READ, each added as a new User built from the original. Column 0 is the only editable
 * cell, a checkbox that is ticked when the user has any access for the current user; ticking or
 * clearing it adds or removes read access for the current user. Entries with read-all scope refuse
 * the change and show an information dialog instead. Any accepted edit sets a modified flag, and
 * getModifiedList hands the filtered list back only once that flag is set.
 */
package app.assignment.ui;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import app.browser.config.ItemList;
import app.browser.config.StringResources;
import app.browser.config.User;

public class AccessEditorTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;
    /**
     * Holds only the filtered entries; row i of the table is position i of this list, and this
     * same list is what getModifiedList returns.
     */
    private ItemList accessList = new ItemList();
    private String currentUser;
    /**
     * Set only by an accepted edit in setValueAt and never cleared, so it also stays true if a box
     * is ticked and then cleared again.
     */
    private boolean modified = false;
    /**
     * Parent window for the information dialog shown when a read-all entry is edited.
     */
    private Frame owner;

    public AccessEditorTableModel(Frame owner, ItemList itemList, String currentUser)
    {
        this.currentUser = currentUser;
        this.owner = owner;

        // Entries at any other level are skipped, so the row count can be smaller than
        // itemList.count(); for example, five items with two at LEVEL_READ give two rows.
        for ( int i = 0; i < itemList.count(); i++ )
        {
            User user = itemList.get(i);

            if ( user.getLevel() == User.LEVEL_READ )
            {
                accessList.addItem(new User(user));
            }
        }
    }

    public int getRowCount()
    {
        return accessList.count();
    }

    public String getColumnName(int column)
    {
        if (column == 0)
        {
            return StringResources.getString("AccessEditorTableModel.0");
        }
        else if (column == 1)
        {
            return StringResources.getString("AccessEditorTableModel.1");
        }

        return StringResources.getString("AccessEditorTableModel.2");
    }

    public int getColumnCount()
    {
        return 3;
    }

    public Class getColumnClass(int column)
    {
        if (column == 0)
        {
            // A Boolean column class makes a JTable use its checkbox renderer and editor for
            // column 0.
            return Boolean.class;
        }

        if (column == 1)
        {
            return String.class;
        }

        return String.class;
    }

    public boolean isCellEditable(int row, int column)
    {
        // Because only column 0 is editable, setValueAt acts only on that column.
        if (column == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Pixel widths for callers sizing the columns; AbstractTableModel itself does not use this
     * method.
     */
    public int getColumnWidth(int column)
    {
        if (column == 0)
        {
            return 50;
        }
        else if (column == 1)
        {
            return 300;
        }

        return 150;
    }

    public Object getValueAt(int iRow, int iColumn)
    {
        User user = accessList.get(iRow);

        if (iColumn == 0)
        {
            // Any result other than ACCESS_NONE counts as access, so the box is ticked for every
            // non-none level, not only for read access.
            return new Boolean(user.accessFor(currentUser) !=
                               User.ACCESS_NONE);
        }
        else if (iColumn == 1)
        {
            return user.getName();
        }
        else if ((iColumn == 2) && user.isReadAll())
        {
            // Only read-all entries get text in the third column; all other rows fall through to
            // the empty string.
            return StringResources.getString("AccessEditorTableModel.3");
        }

        return "";
    }

    public void setValueAt(Object oValue, int iRow, int iColumn)
    {
        User user = accessList.get(iRow);

        if (iColumn == 0)
        {
            // Entries with read-all scope cannot be changed here; tell the user instead.
            if ( user.isReadAll() )
            {
                JOptionPane.showMessageDialog(owner,
                    StringResources.getString("AccessEditorTableModel.5") +
                    StringResources.getString("AccessEditorTableModel.6"),
                    StringResources.getString("AccessEditorTableModel.7"),
                                              JOptionPane.INFORMATION_MESSAGE);
            }
            // Otherwise, change user's read access
            else
            {
                // The value comes from the checkbox editor as a Boolean and is unboxed here, so a
                // null value would throw.
                if ((Boolean) oValue)
                {
                    user.addReadAccess(currentUser);
                }
                else
                {
                    user.removeReadAccess(currentUser);
                }

                modified = true;
            }
        }
    }

    /**
        If the list of this model was modified by the user,
        this method will return the list, otherwise null.
     */
    public ItemList getModifiedList()
    {
        // Because the flag is never reset, every call after the first accepted edit returns the
        // list.
        if (isModified())
        {
            return accessList;
        }

        return null;
    }

    public boolean isModified()
    {
        return modified;
    }
}
