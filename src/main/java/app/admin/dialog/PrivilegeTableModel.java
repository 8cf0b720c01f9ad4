package app.admin.dialog;

import app.browser.config.ItemList;
import app.browser.config.ProjectFile;
import app.browser.config.StringResources;
import app.browser.config.User;
import app.ftp.job.RemoteFile;

import javax.swing.table.AbstractTableModel;

/**
 * Subclass of an AbstractTableModel that maps the following objects:<ul>
 * <li> Access Rights (Ints)</li>
 * <li> Privileges</li>
 * <li> Files</li>
 * <li> Users</li>
 * </ul>
 */
public class PrivilegeTableModel extends AbstractTableModel
{
	/**
	 * Columns 0 and 1 are the user name and level. Column c >= 2 maps to fileColumns[c-2].
	 */
	private static final long serialVersionUID = 1L;
	
	// The only way we manipulate anything is through its parent list
    private ItemList items = null;
    
    // (the only thing we store is a reference to a list of files associated with items)
    private RemoteFile[] fileColumns = new RemoteFile[0];
   
    private ProjectFile getFileAt(int column)
    {    	
        // May return null for a file with no local copy. getValueAt and getColumnName
        // handle that case.
        return fileColumns[column].getLocalFile();
    }
    
    public PrivilegeTableModel(RemoteFile[] files, ItemList items)
    {
        this.items = items;
        // Stores the caller's array itself, not a copy, so later changes to it show up in the
        // table.
        fileColumns = files;
    }
       
    @Override
    public int getRowCount()
    {      
        return items.count();
    }
    
    @Override
    public String getColumnName(int c)
    {
        if (c == 0)
        {
            return StringResources.getString("UserPrivilegeEditor.39");
        }
        else if (c == 1)
        {
            return StringResources.getString("UserPrivilegeEditor.40");
        }
        ProjectFile file = getFileAt(c-2);
        if (file == null) return "";
        return file.getOriginalName(); 
    }
    
    @Override
    public int getColumnCount()
    {        
        return fileColumns.length+2;
    }
    
    @Override
    public Class getColumnClass(int columnIndex)
    {
        // File columns hold access values from User.accessFor.
        if (columnIndex > 1)
            return Integer.class;

        return String.class;
    }
    
    @Override
    public boolean isCellEditable(int row, int col)
    {
        // The table is display-only, so setValueAt below does nothing.
        return false;
    }
    
    public int getColumnWidth(int col)
    {
        // First column is user name
        if (col == 0) return 120;
        if (col == 1) return 80;
                
        // Default column width
        return 60;        
    }
    
    @Override
    public Object getValueAt(int row, int col)
    {    	
        User u = items.get(row);

        // First column is user name
        if (col == 0)
        {
            return u.getName();
        }
        // Second column is user level
        else if (col == 1)
        {
            return u.describeLevel();
        }

        // Remaining columns correspond to the files provided
        ProjectFile file = getFileAt(col-2);
        // A file without a local copy shows an empty cell instead of an access value.
        if (file == null) return ""; // deal with ghosts appropriately

        // Access is looked up by the sanitized name, not the original name shown in the header.
        int access = u.accessFor(file.getSanitizedName());
        return new Integer(access);
    }
    
    @Override
    public void setValueAt(Object obj, int row, int col)
    {
        // Cells are read-only
    }    
}
