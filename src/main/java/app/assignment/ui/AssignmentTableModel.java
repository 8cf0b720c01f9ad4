/*
 * Backs a Swing table with one row per assignment in an AssignmentProgressList and turns edits of
 * the last column into transfer jobs. Editing that cell either picks an action from a combo, whose
 * items are rebuilt for each row, or ticks a checkbox in check mode. The action runs a
 * dialog-driven handler that stores a new FtpJob and state on the row's TransferState. getValueAt
 * then reads those states back as text or booleans. setup must be called once, after construction
 * and before any cell is shown or edited, because the handlers need the manager, user and limit it
 * stores.
 */
package app.assignment.ui;

import app.browser.config.Config;
import app.browser.config.ProjectFile;
import app.browser.config.StringResources;
import app.browser.config.User;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.license.ControlButton;
import app.ui.widgets.ComboBox;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class AssignmentTableModel extends AbstractTableModel
{ 
	private static final long serialVersionUID = 1L;
	
	/**
	 * Column indices used by every lookup below; COL_SELECTED is the editable action or checkbox
	 * column.
	 */
	private int COL_CODE = 0;
	private int COL_ITEM = 1;
	private int COL_VERSION = 2;
	private int COL_VALUE = 3;
	private int COL_SELECTED = 4;

	private int COLUMN_COUNT = 5;

	private boolean showDetails = true;
	
    private Frame parentFrame;
	private FtpJobManager manager;
	private Config settings;
	/**
	 * Shared by all rows as the single cell editor; fillActionItems refills it for whichever row
	 * is about to be edited.
	 */
	private ComboBox actionCombo = new ComboBox();

	private User user;
	private String title;
	private boolean checkMode = false;
	/**
	 * Upper bound for assignRow's projected count; stays 0 until setup reads it from the account
	 * prefs.
	 */
	private int limit = 0;
	
	private AssignmentProgressList assignments;
	private long sessionId;
	private boolean modified = false;
	
	private ControlButton actionButton;
	
	/**
	 * Set only when an assign dialog returns a selection list that was merged into the account
	 * items; callers poll isChanged and reset it with clearChanged.
	 */
	private boolean changed = false;

	public AssignmentTableModel(long sessionId, AssignmentProgressList assignments, ControlButton actionButton)
	{
		this.assignments = assignments;
		this.actionButton = actionButton;
		this.sessionId = sessionId;
		
        // The combo font keeps its name and style but is shrunk to 9 points so it fits the row
        // height.
        final Font font = actionCombo.getFont();
        actionCombo.setFont(new Font(font.getName(), font.getStyle(), 9));
	}

    public void setup( Frame parentFrame, JTable table, FtpJobManager manager, User user, String title )
    {
    	this.setup(parentFrame, table, manager, user, title, false);
    }
    
    public void setup( Frame parentFrame, JTable table, FtpJobManager manager, User user, String title, boolean checkMode )
    {
		// Swing table model for per-file assignment rows; the last column holds either an action
		// combo or, in check mode, a checkbox. setup must run before the table is shown, since it
		// reads limit, settings and user from the manager.
		this.parentFrame = parentFrame;
		this.manager = manager;
		this.settings = manager.getSettings();
		this.user = user;
		this.title = title;
		this.limit = manager.getAccountPrefs().getAssignmentLimit();
		// A read-level user is always forced into check mode, whatever the caller passes.
		this.checkMode = (user.getLevel() == User.LEVEL_READ) | checkMode;

		table.setModel( this );
		// Fired after the table adopts this model so the column model is rebuilt before its
		// columns are fetched and configured below.
		fireTableStructureChanged();

		// In check mode getColumnClass reports Boolean, so the table's default checkbox editor is
		// used instead of the combo.
		if ( ! this.checkMode )
			table.getColumnModel().getColumn(COL_SELECTED).setCellEditor( new DefaultCellEditor(actionCombo) );

        for ( int col = 0; col < this.getColumnCount(); col++ )
        	table.getColumnModel().getColumn(col).setPreferredWidth(columnWidth(col));
    }
    
    private int columnWidth(int col)
    {
    	if (col == COL_ITEM) return 280;
    	if (col == COL_CODE) return 170;
    	if (col == COL_VERSION) return 60;
    	if (col == COL_SELECTED) return 205;
    	if (col == COL_VALUE) return 60;
    	return 0;
    }
    
    /**
     * Runs from isCellEditable just before the combo opens, so the items match the row's file and
     * the user's level. Read users get NONE plus CHECK if the file is online. Write and admin
     * users get NONE, CHECK and REVIEW for online files, or NONE and ASSIGN for offline ones.
     * Admins also get EXTEND on online files.
     */
    private void fillActionItems(int row)
	{
    	ProjectFile file = this.assignments.getAssignment(row).file;

    	int level = user.getLevel();
    	int exists = file.isOffline() ? 0 : 1;

    	this.actionCombo.removeAllItems();

		this.actionCombo.addItem(TransferState.ACTION_NONE);
		if ( (level == User.LEVEL_READ) & (exists == 1) )
			this.actionCombo.addItem(TransferState.ACTION_CHECK);
		if ( (level == User.LEVEL_WRITE) | (level == User.LEVEL_ADMIN) )
		{
			if (exists == 1)
			{
				this.actionCombo.addItem(TransferState.ACTION_CHECK);
				this.actionCombo.addItem(TransferState.ACTION_REVIEW);
			}
			else
				this.actionCombo.addItem(TransferState.ACTION_ASSIGN);
		}
		if ( (level == User.LEVEL_ADMIN) & (exists == 1) )
			this.actionCombo.addItem(TransferState.ACTION_EXTEND);
	}
    
    /**
     * Counts rows whose file is not offline.
     */
    private int countIncomplete()
    {
    	int count = 0;
    	for (int i = 0; i < assignments.size(); i++)
    	{
    		if ( assignments.getAssignment(i).file.isOffline() == false ) count++;
    	}
    	return count;
    }
    
    /**
     * Counts rows in STATE_FAILED, which is the state assignRow gives a newly assigned row.
     */
    private int countPending()
    {
    	int count = 0;
    	for (int i = 0; i < assignments.size(); i++)
    	{
    		if ( assignments.getAssignment(i).isState(TransferState.STATE_FAILED) ) count++;
    	}
    	return count;
    }

    /**
     * Counts rows in STATE_CANCELLED, which is the state extendRow gives a row.
     */
    private int countFlagged()
    {
    	int count = 0;
    	for (int i = 0; i < assignments.size(); i++)
    	{
    		if ( assignments.getAssignment(i).isState(TransferState.STATE_CANCELLED) ) count++;
    	}
    	return count;
    }
    
    /**
     * True as soon as any row has left STATE_IDLE, meaning some action has been queued.
     */
    public boolean hasPendingRows()
    {
    	for (int row = 0; row < assignments.size(); row++)
    	{
    		if ( assignments.getAssignment(row).isState(TransferState.STATE_IDLE) == false ) return true;
    	}
    	return false;
    }
    
	private void assignRow( int row ) throws Exception
	{
		ProjectFile file = this.assignments.getAssignment(row).file;

    	int allCount = this.countIncomplete();
    	int failedCount = this.countPending();
    	int cancelledCount = this.countFlagged();
    	// Projects the total after this assignment; for example 3 online files, 2 failed rows and
    	// 1 cancelled row give 3 + 2 - 1 + 1 = 5. With a limit of 4 the message is shown and
    	// nothing changes.
    	int appCount = allCount + failedCount - cancelledCount + 1; 

    	if ( appCount > this.limit )
    	{
    		JOptionPane.showMessageDialog( parentFrame, StringResources.getString("AssignmentTableModel.0") );
    		return;
		}

    	NewUploadDialog dialog = new NewUploadDialog(parentFrame, manager, user, file.getSanitizedName());
    	// Options are locked when downloads are not lockable or the user is read-only; the same
    	// test recurs in reviewRow and renewRow.
    	if ( settings.downloadsLockable == false | user.getLevel() == User.LEVEL_READ )
    		dialog.disableAllOptions();
    	
    	if ( dialog.showDialog() )
		{
    		file.setDescription(dialog.getInput());
    		// The description entered in the dialog is written to the file before the job is built
    		// from it.
    		assignments.getAssignment(row).transfer = FtpJob.createDownloadJob(manager, sessionId, file, user);
			assignments.getAssignment(row).setState(TransferState.STATE_FAILED);
			if ( dialog.hasSelection() )
			{
				changed = true;
				manager.getAccountPrefs().getItems().mergeFrom( dialog.getModifiedList() );
			}
		}
	}

	private void reviewRow( int row ) throws Exception
	{
		ProjectFile file = this.assignments.getAssignment(row).file;
		UploadOptionsDialog dialog = new UploadOptionsDialog(this.parentFrame, file.getOriginalName(), this.title);
		
		// A shared file gets the two-part warning; otherwise a warning is shown only when the
		// formatted upload date is non-empty.
		if ( file.isShared() )
			dialog.setWarning( StringResources.getString("AssignmentTableModel.1") + 
							   StringResources.getString("AssignmentTableModel.2") );
		else
		{
			String dateStamp = file.getFormattedUploadDate(0);
			if ( dateStamp.length() > 0 )
				dialog.setWarning( StringResources.getString("AssignmentTableModel.3") + dateStamp + "." );
		}
		
		if ( settings.downloadsLockable == false | user.getLevel() == User.LEVEL_READ )
		{
			dialog.resetOption();
		}
		else
		{
			// When the file matches the user the option is preselected. Otherwise a read-only
			// file, or failing that an unwritable one, names the file's user and location in a
			// warning and disables the option.
			if ( file.matches(user) )
				dialog.setOptionSelected(true);
			else
			{
				if (file.isReadOnly())
				{
					dialog.setWarning( StringResources.getString("AssignmentTableModel.5") + file.getUser() +
									   StringResources.getString("AssignmentTableModel.6") + file.getLocation() + StringResources.getString("AssignmentTableModel.7") );
					dialog.disableOption();
				}
				else
				if (! file.isWritable())
				{
					dialog.setWarning( StringResources.getString("AssignmentTableModel.8") + file.getUser() + 
									   StringResources.getString("AssignmentTableModel.9") + file.getLocation() + StringResources.getString("AssignmentTableModel.10") );
					dialog.disableOption();
				}
			}
		}
		
		if ( dialog.showDialog() )
		{
			assignments.getAssignment(row).transfer = FtpJob.createResumeDownloadJob(manager, sessionId, file, user);
			assignments.getAssignment(row).setState(TransferState.STATE_SENDING);
		}
	}

	private void renewRow( int row ) throws Exception
	{
		ProjectFile file = this.assignments.getAssignment(row).file;
		DownloadOptionsDialog dialog = new DownloadOptionsDialog(parentFrame, file.getOriginalName(), title);
		// Records whether a warning was already shown, which decides below whether the dialog can
		// be skipped.
		boolean acknowledged = false;
		
		if ( file.isCurrent() )
		{
			dialog.showWarning( StringResources.getString("AssignmentTableModel.11") + file.getOriginalName() + StringResources.getString("AssignmentTableModel.12") );
			acknowledged = true;
		}
		
		if ( settings.downloadsLockable == false | user.getLevel() == User.LEVEL_READ )
			dialog.disableAllOptions();
		else
		{
			if ( file.matches(user) )
			{
				dialog.showWarning( StringResources.getString("AssignmentTableModel.13") );
				dialog.enableOption(true);
				acknowledged = true;
			}
			else
			if (! file.isWritable())
			{
				dialog.showWarning( StringResources.getString("AssignmentTableModel.14") + user.getName() + StringResources.getString("AssignmentTableModel.15") + user.getHome() + StringResources.getString("AssignmentTableModel.16") );
				dialog.disableOption();
				acknowledged = true;
			}
		}
		
		// The ternary binds last, so in check mode with no warning raised the job is created
		// without showing the dialog. Every other case needs the dialog to be confirmed.
		if ( this.checkMode && acknowledged == false ? true : dialog.showDialog() )
		{
			assignments.getAssignment(row).transfer = FtpJob.createCheckJob(manager, sessionId, file, user);
			assignments.getAssignment(row).setState(TransferState.STATE_DONE);
		}
	}

	private void extendRow( int row ) throws Exception
	{
		ProjectFile file = this.assignments.getAssignment(row).file;
        OfflineOptionsDialog dialog = new OfflineOptionsDialog(this.parentFrame, file.getOriginalName(), this.title);
        if ( dialog.showDialog() )
        {
        	assignments.getAssignment(row).transfer = FtpJob.createDeleteJob(manager, sessionId, file, user);
        	assignments.getAssignment(row).setState(TransferState.STATE_CANCELLED);
        }
	}

	/**
	 * Dispatches by prefix in the order assign, review, check, extend, and the first match wins.
	 * Any other value, including ACTION_NONE, resets the row to idle with a blank FtpJob. Handler
	 * exceptions are only printed, and the action button is re-enabled on every path.
	 */
	private void applyAction(int row, String action)
	{
		try
		{
			if ( action.startsWith(TransferState.ACTION_ASSIGN) ) 
				this.assignRow( row );
			else
			if ( action.startsWith(TransferState.ACTION_REVIEW) ) 
				this.reviewRow( row );
			else
			if ( action.startsWith(TransferState.ACTION_CHECK) ) 
				this.renewRow( row );
			else
			if ( action.startsWith(TransferState.ACTION_EXTEND) ) 
				this.extendRow( row );
			else
			{
				assignments.getAssignment(row).setState(TransferState.STATE_IDLE);
				assignments.getAssignment(row).transfer = new FtpJob(sessionId, manager);
			}
		}
		catch (Exception ec)
		{
			ec.printStackTrace();
		}
		
		this.actionButton.setEnabled(true);
	}

	public int getRowCount() {
		return assignments.size();
	}

	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	public String getColumnName(int column)
	{
		if (column == COL_ITEM ) return StringResources.getString("AssignmentTableModel.17");
		if (column == COL_CODE ) return StringResources.getString("AssignmentTableModel.18");
		if (column == COL_VERSION ) return StringResources.getString("AssignmentTableModel.19");
		if (column == COL_SELECTED ) 
		{
			if (this.checkMode)
				return StringResources.getString("AssignmentTableModel.20");
			else
				return StringResources.getString("AssignmentTableModel.21");
		}
		if (column == COL_VALUE ) return StringResources.getString("AssignmentTableModel.22");
		
		return "";
	}

	/**
	 * Boolean makes JTable render and edit the last column as a checkbox in check mode.
	 */
	public Class getColumnClass(int column)
	{
		if (this.checkMode && column == COL_SELECTED)
			return Boolean.class;
		else
			return String.class;
	}

	/**
	 * Only the last column is editable. Because Swing asks this before starting an editor, it is
	 * also the hook that refills the combo for the row.
	 */
	public boolean isCellEditable(int row, int column)
	{
		if ( column == COL_SELECTED )
		{
			if ( ! this.checkMode )
				this.fillActionItems(row);
			return true;
		}
		else
			return false;
	}

	public Object getValueAt( int row, int column )
	{
		TransferState current = this.assignments.getAssignment(row);
		ProjectFile file = current.file;
		
		if (column == COL_ITEM) return file.getDescription();
		if (column == COL_CODE) return file.getOriginalName();
		if (column == COL_VERSION)
		{
			if (file.isOffline())
				return "";
			else
			{
				// For online files the version reads "v." plus the number. When autoRetry is set,
				// a resource suffix is added if size is larger than the version, or smaller and
				// positive, but only while details are shown.
				String version = new StringBuilder("v.").append(Long.toString(file.getVersion())).toString();
				if (current.autoRetry)
				{
					if ( file.getSize() > file.getVersion() ) 
						{ if (this.showDetails) version += StringResources.getString("AssignmentTableModel.4"); }
					else
					if ( file.getSize() < file.getVersion() ) 
						{ if ( file.getSize() > 0 && this.showDetails) version += StringResources.getString("AssignmentTableModel.23"); }
					else
						{ if ( file.getSize() > 0 ) { }; if ( file.getVersion() > 0 ) { }; }
				}
				return version;
			}
		}
		// Empty for offline files and a fixed text when autoRetry is off. Otherwise "v." plus the
		// size, with a suffix chosen by comparing size to version when details are shown; a size
		// of 0 has its own text.
		if (column == COL_VALUE)
		{
			if (file.isOffline())
				return "";
			else
			if (current.autoRetry == false)
				return StringResources.getString("AssignmentTableModel.29");
			else
			{
				long size = file.getSize();
				if ( size == 0 ) return StringResources.getString("AssignmentTableModel.30");
				
				String value = new StringBuilder("v."). append(Long.toString(size)).toString();
				if (! this.showDetails) return value;
				
				if ( file.getSize() < file.getVersion() ) return value + StringResources.getString("AssignmentTableModel.32");
				if ( file.getSize() > file.getVersion() ) return value + StringResources.getString("AssignmentTableModel.33");
				if ( file.getSize() == file.getVersion() ) return value + StringResources.getString("AssignmentTableModel.34");
			}
		}

		// Last column: in check mode a row reads as ticked unless its status text starts with
		// ACTION_NONE. In normal mode idle rows show a fixed text and others show their status
		// text.
		if ( this.checkMode )
		{
			if ( this.assignments.getAssignment(row).getStatusText().startsWith(TransferState.ACTION_NONE) )
				return new Boolean(false);
			else
				return new Boolean(true);
		}
		else
		{
			if ( this.assignments.getAssignment(row).isState(TransferState.STATE_IDLE) )
				return StringResources.getString("AssignmentTableModel.35");
			else
				return this.assignments.getAssignment(row).getStatusText();
		}
	}
	
	public void setValueAt(Object value, int row, int column)
	{
		if ( column == COL_SELECTED )
		{
			// A tick maps to ACTION_CHECK, which runs renewRow, and an untick maps to ACTION_NONE,
			// which resets the row to idle.
			if (this.checkMode)
			{
				if ((Boolean)value)
					this.applyAction(row, TransferState.ACTION_CHECK);
				else
					this.applyAction(row, TransferState.ACTION_NONE);
			}
			else
				this.applyAction(row, (String)value);
		}
	}
	
	public void setShowDetails( boolean showDetails )
	{
		this.showDetails = showDetails;
	}
	
	public void setModified( boolean modified )
	{
		this.modified = modified;
	}

	public boolean isChanged()
	{
		return this.changed;
	}
	
	public void clearChanged()
	{
		this.changed = false;
	}
	
	public boolean isModified()
	{
		return this.modified;
	}
}
