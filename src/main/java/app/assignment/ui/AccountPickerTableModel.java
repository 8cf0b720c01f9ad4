package app.assignment.ui;

import javax.swing.table.AbstractTableModel;

import app.browser.config.Account;
import app.browser.config.StringResources;
import app.browser.config.UserList;

/**
 * Read-only two column table over a UserList; column 0 shows each entry's text and column 1 its
 * prefix, blanked in some cases.
 */
public class AccountPickerTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    private UserList accountList;

    /**
     * The list is held, not copied, and must not be null: every method calls size() or getUser()
     * on it.
     */
    public AccountPickerTableModel(UserList userlist)
    {
        accountList = userlist;
    }

    /**
     * Replacing the list refreshes every row, as the row count may change.
     */
    public void setAccountList(UserList accountList)
    {
        this.accountList = accountList;
        fireTableDataChanged();
    }

    /**
        Returns the name of the account at the given index (the first one
        if the index is -1) or an empty string if the index is out of range.
     */
    public String getAccountName(int iSelected)
    {
        // -1, the usual value when no row is selected, falls back to the first entry; an empty
        // list then gives "".
        if (iSelected == -1)
        {
            iSelected = 0;
        }
        
        // Indices below -1 are not caught here and go straight to getUser().
        if(iSelected >= accountList.size()){
            return "";
        }

        return accountList.getUser(iSelected).getSuffix();
    }

    /**
        Returns the number of the account at the given index (the first one
        if the index is -1) or an empty string if the index is out of range.
     */
    public String getAccountNumber(int iSelected)
    {
        if (iSelected == -1)
        {
            iSelected = 0;
        }

        if(iSelected >= accountList.size()){
            return "";
        }

        return accountList.getUser(iSelected).getPrefix();
    }

    public int getRowCount()
    {
        return accountList.size();
    }

    public String getColumnName(int column)
    {
        if (column == 0)
        {
            return StringResources.getString("AccountPickerTableModel.2");
        }
        if (column == 1)
        {
            return StringResources.getString("AccountPickerTableModel.3");
        }
        return "";
    }

    public int getColumnCount()
    {
        return 2;
    }

    public Class getColumnClass(int column)
    {
        return String.class;
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    public int getColumnWidth(int column)
    {
        if (column == 0)
        {
            return 350;
        }
        if (column == 1)
        {
            return 100;
        }
        return 0;
    }

    public Object getValueAt(int iRow, int iColumn)
    {
        if (iColumn == 0)
        {
            return accountList.getUser(iRow).toString();
        }
        else if (iColumn == 1)
        {
            // The all-zero number "00000" is shown as an empty cell.
            if (getAccountNumber(iRow).equalsIgnoreCase("00000"))
            {
                return "";
            }

            Account a = accountList.getUser(iRow);

            // Entries with an alias also show an empty number cell.
            if ( a.hasAlias() )
            {
                return "";
            }
            else
            {
                return a.getPrefix();
            }
        }

        return "";
    }
}
