/*
 * Shows a modal Swing dialog that drives an FTP session through a chain of jobs and then lets the
 * user edit a table of user privileges. Opening the window registers the dialog as a session
 * listener and, one second later, starts a refresh job. Each finished job comes back through
 * onJobFinished, which matches it against the CMD_ values and starts the next step: pick an
 * account, sign on as it, fetch its remote entries, then fill the table. Edits go through
 * entryList and the shared tableModel and set the dirty flag, which gates saving. Cancelling or
 * closing the window logs off and removes the listener.
 */
package app.admin.dialog;

import layout.StretchFlowLayout;

import app.admin.dialog.AdministratorEditorDialog;
import app.admin.dialog.PrivilegeTableModel;
import app.admin.dialog.UserPrivilegeDialog;
import app.assignment.ui.AccountPicker;
import app.browser.config.Account;
import app.browser.config.ConnectionMonitorPanel;
import app.browser.config.ItemList;
import app.browser.config.StringResources;
import app.browser.config.User;
import app.ftp.job.FileEvent;
import app.ftp.job.FtpException;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.ftp.job.FtpPrivilegeList;
import app.ftp.job.FtpTask;
import app.ftp.job.RemoteFile;
import app.ftp.job.SessionListener;
import app.license.WindowUtil;
import app.signon.SignOnDialog;
import app.ui.widgets.CheckBox;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class PrivilegeEditorDialog extends JDialog implements SessionListener
{
    private static final long serialVersionUID = 1;

    /**
     * Job type codes. onJobFinished checks a finished job against them in the order REFRESH, ADD,
     * EDIT, SAVE and runs only the first branch that matches.
     */
    private static long CMD_REFRESH = 20;
    private static long CMD_ADD = 21;
    private static long CMD_EDIT = 22;
    /**
     * CMD_RESET holds the same value as CMD_EDIT, so a job sent with it is handled by the CMD_EDIT
     * branch of onJobFinished and ends in loadTable.
     */
    private static long CMD_RESET = 22;
    private static long CMD_SAVE = 23;

	private Frame ownerFrame;
	private FtpJobManager session;
	private PrivilegeTableModel tableModel;
	
	/**
	 * Set by setDirty after any confirmed change. onSave sends a job only while it is true, and
	 * onCancel offers to save first when it is.
	 */
	private boolean dirty = false;
	/**
	 * privilegeList, entryList, existingEntries and currentEntry stay null until loadTable runs
	 * after the CMD_EDIT job. The handlers that read them are reached through controls that stay
	 * disabled until updateButtonStates runs at the end of loadTable.
	 */
	private FtpPrivilegeList privilegeList;
	private ItemList entryList;
	private RemoteFile existingEntries[];
	private User currentEntry;
	/**
	 * Default status text, shown again after a save, after each change and by updateButtonStates.
	 */
	private String statusText = StringResources.getString("FTPPrivilegeEditor.0");
	/**
	 * sourceEntry is the account chosen in addEntry and used for sign-on in assignEntries.
	 * targetEntry is the signed-on result that loadTable shows in the summary panel.
	 */
	private Account sourceEntry = null;
	private User targetEntry = null;
	
    private JPanel mainPanel = new JPanel();
    private JTable entryTable = new JTable();
    private JScrollPane tableScroll = new JScrollPane();
    private JPanel headerPanel = new JPanel();
    private PaddedTextArea messageField = new PaddedTextArea();
    private JButton addButton = new JButton();
    private JButton editButton = new JButton();
    private JButton deleteButton = new JButton();
    private JButton saveButton = new JButton();
    private BorderLayout headerLayout = new BorderLayout();
    private ConnectionMonitorPanel summaryPanel = new ConnectionMonitorPanel();
    private JButton cancelButton = new JButton();
    private TextLabel countLabel = new TextLabel();
    private CheckBox defaultCheckBox = new CheckBox();
    private JPanel bottomPanel = new JPanel();
    private BorderLayout bottomLayout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private StretchFlowLayout buttonLayout = new StretchFlowLayout();
    private JPanel centerPanel = new JPanel();
    private JPanel tablePanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private BorderLayout tableLayout = new BorderLayout();
    private Border panelBorder = BorderFactory.createEmptyBorder(5,5,5,5);
	private JPanel editPanel = new JPanel();
	private JPanel addPanel = new JPanel();
	private GridLayout addLayout = new GridLayout();
	private GridLayout editLayout = new GridLayout();
	private JPanel checkPanel = new JPanel();
	private StretchFlowLayout checkLayout = new StretchFlowLayout();

    /**
     * Builds the widgets, then copies the owner frame's size and position. An exception from any
     * of these steps is printed rather than thrown, so construction always returns.
     */
    public PrivilegeEditorDialog(JFrame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        try
        {
            initComponents();
            this.setSize(frame.getSize());
            this.setLocation(frame.getLocation());
            // Save and Cancel become the root pane's default buttons through WindowUtil.
            WindowUtil.setDefaultButtons(this.getRootPane(), saveButton, cancelButton);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public PrivilegeEditorDialog()
    {
        this(null, "", false);
    }

	/**
	 * Main constructor. Window events are enabled so that processWindowEvent receives
	 * WINDOW_OPENED and WINDOW_CLOSING, which start and end the session work. The dialog is added
	 * as a session listener only when the window opens, not here.
	 */
	public PrivilegeEditorDialog(JFrame ownerFrame, FtpJobManager session)
	{
		this(ownerFrame, StringResources.getString("FTPPrivilegeEditor.5"), true);
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		
		this.session = session;
		this.ownerFrame = ownerFrame;
		this.summaryPanel.attach(ownerFrame, session);
		
	    // Edit and Delete follow the table selection through onSelectionChanged.
	    entryTable.getSelectionModel().addListSelectionListener(
	    		new ListSelectionListener() 
		    	{
					public void valueChanged(ListSelectionEvent event) 
					{
						PrivilegeEditorDialog.this.onSelectionChanged(event);
					}
		    	}
	    );
	    
	    // A double click on a selected row opens the same editor as the Edit button.
	    entryTable.addMouseListener(
	    		new MouseAdapter() 
				{
	        		public void mouseClicked(MouseEvent evt) 
	        		{
	            		PrivilegeEditorDialog.this.onTableMouse(evt);
	                }
	            }
	    );
	    
	    // Columns whose class is Integer are drawn by PrivilegeCellRenderer as coloured access
	    // labels.
	    entryTable.setDefaultRenderer(Integer.class, new PrivilegeCellRenderer());
	}

    /**
     * All action buttons and the default check box start disabled; updateButtonStates enables them
     * once loadTable has data. The message field is a read-only red bold area written only through
     * setStatus.
     */
    private void initComponents() throws Exception
    {
		mainPanel.setLayout(mainLayout);
		headerPanel.setLayout(headerLayout);
		messageField.setFont(new Font("Dialog", Font.BOLD, 12));
        messageField.setForeground(Color.red);
        messageField.setOpaque(false);
        messageField.setEditable(false);
        messageField.setMargin(new Insets(5, 5, 5, 5));
        messageField.setText("");
        addButton.setEnabled(false);
        addButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        addButton.setFocusPainted(false);
        addButton.setText(StringResources.getString("FTPPrivilegeEditor.9"));
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onAdd(e);
            }
        });
        editButton.setEnabled(false);
        editButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        editButton.setFocusPainted(false);
        editButton.setText(StringResources.getString("FTPPrivilegeEditor.11"));
        editButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onEdit(e);
            }
        });
        deleteButton.setEnabled(false);
        deleteButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        deleteButton.setFocusPainted(false);
        deleteButton.setText(StringResources.getString("FTPPrivilegeEditor.13"));
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onDelete(e);
            }
        });
        saveButton.setEnabled(false);
        saveButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        saveButton.setFocusPainted(false);
        saveButton.setText(StringResources.getString("FTPPrivilegeEditor.15"));
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onSave(e);
            }
        });
        tableScroll.setFont(new Font("Dialog", Font.PLAIN, 9));
        tableScroll.setBorder(BorderFactory.createEtchedBorder());
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setFocusPainted(false);
        cancelButton.setText(StringResources.getString("common.Cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel(e);
            }
        });
        entryTable.setFont(new Font("Dialog", Font.PLAIN, 11));
        // Auto-resize is off, so the column widths set in loadTable are kept and the table scrolls
        // sideways instead of squeezing columns.
        entryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        countLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        countLabel.setForeground(Color.red);
        countLabel.setPreferredSize(new Dimension(10, 20));
        countLabel.setText("...");
        defaultCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
        defaultCheckBox.setEnabled(false);
        defaultCheckBox.setFocusPainted(false);
        defaultCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        defaultCheckBox.setText(StringResources.getString("FTPPrivilegeEditor.23"));
        defaultCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onToggleDefault(e);
            }
        });
        bottomPanel.setLayout(bottomLayout);
        buttonPanel.setLayout(buttonLayout);
        buttonLayout.setAlignment(StretchFlowLayout.ALIGN_RIGHT);
        headerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        headerPanel.setPreferredSize(new Dimension(10, 48));
        tablePanel.setLayout(tableLayout);
        tablePanel.setBorder(BorderFactory.createLoweredBevelBorder());
        bottomPanel.setBackground(Color.lightGray);
        bottomPanel.setPreferredSize(new Dimension(715, 120));
        centerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        buttonPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        mainPanel.setBackground(Color.lightGray);
        mainPanel.setBorder(panelBorder);
        summaryPanel.setPreferredSize(new Dimension(320, 230));
		addPanel.setLayout(addLayout);
		addLayout.setColumns(3);
		editPanel.setLayout(editLayout);
		checkPanel.setLayout(checkLayout);
		checkLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		checkLayout.setVgap(3);
        // Layout: message in the header at the top, table in the centre, and a bottom strip with
        // the summary panel on the west, the count label on the north, Save and Cancel on the
        // east, and the check box with the Add, Delete and Edit buttons in the middle.
        this.getContentPane().add(mainPanel);
        headerPanel.add(messageField, "Center");
        bottomPanel.add(summaryPanel, "West");
        bottomPanel.add(buttonPanel, "East");
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        bottomPanel.add(centerPanel, "Center");
		centerPanel.add(checkPanel);
		checkPanel.add(defaultCheckBox);
        checkPanel.add(addPanel);
        checkPanel.add(editPanel);
        addPanel.add(addButton, null);
		bottomPanel.add(countLabel, "North");
        tableScroll.getViewport().add(entryTable, null);
        mainPanel.add(headerPanel, "North");
        mainPanel.add(tablePanel, "Center");
        mainPanel.add(bottomPanel, "South");
        tablePanel.add(tableScroll, "Center");
        editPanel.add(deleteButton, null);
        editPanel.add(editButton, null);
    }

	public void onJobStarted(FileEvent event) {}
	
	/**
	 * Each step of the chain starts the next one from here. REFRESH leads to the account picker,
	 * ADD to sign-on, EDIT to filling the table, and SAVE to a confirmation message and a clean
	 * state. A job whose type matches none of these is ignored.
	 */
	public void onJobFinished(FileEvent event)
	{
		if(event.matchesSourceSize(CMD_REFRESH)) this.addEntry();
		else if(event.matchesSourceSize(CMD_ADD)) this.assignEntries();
		else if(event.matchesSourceSize(CMD_EDIT)) this.loadTable();
		else if(event.matchesSourceSize(CMD_SAVE))
		{
			JOptionPane.showMessageDialog(ownerFrame, StringResources.getString("FTPPrivilegeEditor.24"), StringResources.getString("FTPPrivilegeEditor.25"), JOptionPane.INFORMATION_MESSAGE);
			this.setStatus(statusText);
			this.setDirty(false);
		}
	}
	
	/**
	 * Any aborted job ends the whole session. The error text plus a fixed suffix goes to the
	 * status line and the session is logged off at once.
	 */
	public void onJobAborted(FileEvent event)
	{
		this.setStatus(event.getErrorMessage() + StringResources.getString("FTPPrivilegeEditor.26"));
		session.logoffNow();
	}
	
	public void onTaskStarted(FileEvent event)
	{
		this.setStatus(event.getMessageText());
	}

	public void onFileProgress(FileEvent event) {}

	public void onTaskFinished(FileEvent event) {}

	/**
	 * When a session starts, its state is sent as the job type. The state must equal one of the CMD_
	 * values to be routed by onJobFinished.
	 */
	public void onInstallationBanned(FileEvent event)
	{
		this.sendCommand(event.getSessionState());
	}

	public void onInstallationStatus(FileEvent event) {}
	public void onConnectionStatus(FileEvent event) {}
	public void onInstallationApproved(FileEvent event) {}

	/**
	 * Passing true makes Save available, labels Cancel with the common Cancel text and tells the
	 * table to redraw. Passing false disables Save and gives Cancel a different label. Cancel
	 * stays enabled in both cases.
	 */
	private void setDirty(boolean enable)
	{
		if(enable)
		{
			dirty = true;
			this.saveButton.setEnabled(true);
			this.cancelButton.setText(StringResources.getString("common.Cancel"));
			this.cancelButton.setEnabled(true);
			this.setStatus(statusText);
			tableModel.fireTableDataChanged();
		}
		else
		{
			this.saveButton.setEnabled(false);
			this.cancelButton.setEnabled(true);
			this.cancelButton.setText(StringResources.getString("FTPPrivilegeEditor.28"));
			dirty = false;
		}
	}

	private void setStatus(String message)
	{
		// Every status message is shown with one leading space.
		this.messageField.setText(' ' + message);
	}
	
	/**
	 * Disables the editing controls and Save while the refresh job runs, shows the session state
	 * in the summary panel, and starts the chain. A busy session gets an information dialog
	 * instead; other FTP errors are only printed, and the controls stay disabled.
	 */
	private void refreshEntries()
	{
		this.addButton.setEnabled(false);
		this.editButton.setEnabled(false);
		this.deleteButton.setEnabled(false);
		this.tableScroll.setEnabled(false);
		this.saveButton.setEnabled(false);
		this.summaryPanel.setStatus(session.getState());
		
		try 
		{
			this.sendRefreshRequest();
		} 
		catch (FtpException ex) 
		{
			if(ex.hasCode(FtpException.CODE_BUSY))
			{
				JOptionPane.showMessageDialog(ownerFrame, StringResources.getString("FTPPrivilegeEditor.29"), this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				ex.printStackTrace();
			}
		}
	}
	
	private void disconnectSession()
	{
		// Logs off first, then detaches the summary panel, then removes the listener, so no later
		// event from this session reaches the dialog.
		session.logoffNow();
		this.summaryPanel.detach();
		session.removeListener(this);
	}

    /**
     * Add and the table scroll pane are enabled only while session.isState(1) holds; Edit and
     * Delete need at least one selected row. The check box is ticked when entryList has an enabled
     * entry and becomes clickable from here on.
     */
    private void updateButtonStates()
    {
    	this.defaultCheckBox.setSelected(entryList.findEnabled() != null);
    	this.defaultCheckBox.setEnabled(true);
        this.addButton.setEnabled(session.isState(1));
        this.tableScroll.setEnabled(session.isState(1));
        this.editButton.setEnabled(entryTable.getSelectedRowCount() > 0);
        this.deleteButton.setEnabled(entryTable.getSelectedRowCount() > 0);
        
        // Count label example: a count of 0 shows the single zero-count string. A count of 1 shows
        // prefix, 1, middle text and end with no suffix. A count of 3 also puts the plural suffix
        // between the middle text and the end.
        int count = privilegeList.getCount();
        if(count == 0) this.countLabel.setText(StringResources.getString("FTPPrivilegeEditor.30"));
        else
        {
        	String pluralSuffix = "";
        	if(count > 1) pluralSuffix = StringResources.getString("FTPPrivilegeEditor.4");
        	this.countLabel.setText
        	(
        		StringResources.getString("FTPPrivilegeEditor.33") + count + StringResources.getString("FTPPrivilegeEditor.34") + pluralSuffix + StringResources.getString("FTPPrivilegeEditor.35")
        	);
        }
        
        this.setStatus(statusText);
        this.repaint();
    }
	
	/**
	 * Wraps one list task in a job of the given type. When the job finishes, onJobFinished uses
	 * that type to choose what happens next. A start failure is only printed and the chain stops
	 * there.
	 */
	private void sendCommand(long jobType)
	{
		FtpJob job = new FtpJob(jobType);
		job.addTask(FtpTask.createListTask(session));
		try 
		{
			session.startTaskList(job, true);
		} 
		catch (FtpException ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Runs after each table load. It acts only when the primary entry is anonymous and then opens
	 * the administrator editor for that entry. Confirming disables Save and sends a CMD_RESET job.
	 */
	private void showPendingDialog()
	{
		if(currentEntry.isAnonymous())
		{
			AdministratorEditorDialog dialog = new AdministratorEditorDialog(ownerFrame, currentEntry);
			dialog.setVisible(true);
			
			if(dialog.isConfirmed())
			{
				this.saveButton.setEnabled(false);
				// Because CMD_RESET equals CMD_EDIT, finishing this job calls loadTable again, and
				// loadTable calls this method again.
				this.sendCommand(CMD_RESET);
			}
		}
	}

	/**
	 * Compares names ignoring case against the local file names of existingEntries; a file with no
	 * local copy has no name to compare. existingEntries is null until loadTable has run.
	 */
	private boolean hasDuplicateName(User candidate)
	{
		// Example: a local file whose original name is Guest matches a candidate named guest, and
		// the loop returns true at the first match.
		for(int i=0; i<existingEntries.length; i++)
		{
			if(existingEntries[i].getLocalFile() != null && existingEntries[i].getLocalFile().getOriginalName().equalsIgnoreCase(candidate.getName()))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Refresh job of three tasks: a pwd task with a status string, a size task and a quit task.
	 * Its completion starts addEntry.
	 */
	private void sendRefreshRequest() throws FtpException
	{
		FtpJob job = new FtpJob(CMD_REFRESH);
		job.addTask(FtpTask.createPwdTask(session, StringResources.getString("FTPPrivilegeEditor.36")));
		job.addTask(FtpTask.createSizeTask(session));
		job.addTask(FtpTask.createQuitTask(StringResources.getString("FTPPrivilegeEditor.37")));
		session.startTaskList(job, true);
	}
	
	/**
	 * Asks for an account. Cancelling the picker logs the session off and ends the chain.
	 * Otherwise the chosen account is kept in sourceEntry for assignEntries, and a CMD_ADD job of
	 * transfer, system and quit tasks is started.
	 */
	private void addEntry()
	{
		AccountPicker accountPicker = new AccountPicker(ownerFrame, session);
		
		if(! accountPicker.showDialog())
		{
			session.logoffNow();
			return;
		}
		
		sourceEntry = accountPicker.getSelectedAccount();
		this.summaryPanel.setMessage(sourceEntry);
		
		FtpJob job = new FtpJob(CMD_ADD);
		job.addTask(FtpTask.createTransferTask(session, sourceEntry, false, true, StringResources.getString("FTPPrivilegeEditor.38") + sourceEntry.getName()));
		job.addTask(FtpTask.createSystemTask(session));
		job.addTask(FtpTask.createQuitTask(StringResources.getString("FTPPrivilegeEditor.39")));
		
		try 
		{
			session.startTaskList(job, true);
		} 
		catch (FtpException ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Signs on as the picked account. If sign-on fails, it logs off. If the user is not an admin,
	 * it logs off and asks whether to start again; answering No ends the flow.
	 */
	private void assignEntries()
	{
        SignOnDialog signOnDialog = new SignOnDialog(ownerFrame, session, sourceEntry);
        signOnDialog.useNamedAccount();
        signOnDialog.setVisible(true);
        
        if(! signOnDialog.isSucceeded())
        {
            session.logoffNow();
            return;
        }
        else
        {
            // The signed-on user is kept in targetEntry for loadTable, which shows it in the
            // summary panel.
            targetEntry = signOnDialog.getSession();
            
            if(! targetEntry.isAdmin())
            {
            	this.setStatus(StringResources.getString("FTPPrivilegeEditor.40"));
				session.logoffNow();
            	// Answering Yes restarts the whole chain from the refresh job. Either way this
            	// method returns without starting a CMD_EDIT job.
            	if(JOptionPane.showConfirmDialog(ownerFrame, StringResources.getString("FTPPrivilegeEditor.41") + sourceEntry.getSuffix() + StringResources.getString("FTPPrivilegeEditor.42"), this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
            	{
            		this.refreshEntries();
            	}
            	return;
            }
            
    		// The job gets one remote entry task per listed file. Its status text counts them: the
    		// second of five files gets the numbers 2 and 5. With no files the job has no tasks.
    		FtpJob job = new FtpJob(CMD_EDIT);
            RemoteFile files[] = session.getDirLister().listFiles(targetEntry, true, true);
            
            for(int i=0; i<files.length; i++)
            {
            	job.addTask(FtpTask.createRemoteEntryTask(session, files[i], true, StringResources.getString("FTPPrivilegeEditor.43") + (i+1) + StringResources.getString("FTPPrivilegeEditor.44") + files.length + "."));
            }

    		try 
    		{
    			session.startTaskList(job, true);
    		} 
    		catch (FtpException ex) 
    		{
    			ex.printStackTrace();
    		}
        }
	}
	
	/**
	 * Rebuilds all table state from the session after the CMD_EDIT job: preferences, item list,
	 * primary entry and the full remote listing. A new table model then replaces the old one, so
	 * earlier selections and renderers tied to the model are reset.
	 */
	private void loadTable()
	{
		privilegeList =	session.getAccountPrefs();
		this.summaryPanel.showUser(targetEntry);
        entryList = privilegeList.getItems();
        currentEntry = entryList.findPrimary();
        existingEntries = session.getDirLister().listAll();
        tableModel = new PrivilegeTableModel(existingEntries, entryList);
		entryTable.setModel(tableModel);
        
        // Width and minimum width both come from the model for each column, so a column cannot be
        // dragged narrower than its preferred width.
        for(int i = 0; i < tableModel.getColumnCount(); i++)
        {
            TableColumn column = entryTable.getColumnModel().getColumn(i);
            column.setPreferredWidth(tableModel.getColumnWidth(i));
            column.setMinWidth(tableModel.getColumnWidth(i));
        }
        
        // showPendingDialog runs first and may send a CMD_RESET job. updateButtonStates runs after
        // it in both cases.
        this.showPendingDialog();
        this.updateButtonStates();
	}
	
	/**
	 * A name that matches a local file still opens the editor, but with editing turned off.
	 * Admin-level users get the administrator editor; other users get the privilege dialog.
	 * Confirming either dialog marks the state dirty.
	 */
	private void showEntryDialog(User user)
	{
        boolean canEdit = true;
        
        if(hasDuplicateName(user))
        {
        	JOptionPane.showMessageDialog
        	(
        		ownerFrame, 
        		StringResources.getString("FTPPrivilegeEditor.46") + StringResources.getString("FTPPrivilegeEditor.47")
        	);
        	canEdit = false;
        }

        if(user.getLevel() == User.LEVEL_ADMIN)
        {
            AdministratorEditorDialog dialog = new AdministratorEditorDialog(ownerFrame, user);
            dialog.setEditable(canEdit);
            dialog.setVisible(true);
            
            if(dialog.isConfirmed())
            {
                this.setDirty(true);
            }
        }
        else
        {
            // Example: with countOfType 4 and getCount 5, editable is true; with 5 and 5 it is
            // false.
            boolean editable = (entryList.countOfType() < privilegeList.getCount());
            UserPrivilegeDialog dialog = new UserPrivilegeDialog(ownerFrame, user, session, canEdit, editable, existingEntries);
            dialog.setVisible(true);
            
            if(dialog.isConfirmed())
            {
                this.setDirty(true);
            }
        }
	}

    /**
     * On open, the session listener is added and a one-shot Swing timer starts the refresh after
     * one second, so the first job starts on the event thread once the window is shown. Closing
     * from the window frame disconnects without calling saveAccountPrefs, unlike onCancel.
     */
    protected void processWindowEvent(WindowEvent event)
    {
        super.processWindowEvent(event);
        
        if(event.getID() == WindowEvent.WINDOW_OPENED )
        {
            session.addListener(this);
            Timer startTimer = new Timer(1000, new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    PrivilegeEditorDialog.this.refreshEntries();
                }
            });
            startTimer.setRepeats(false);
            startTimer.start();
        }
        
        if(event.getID() == WindowEvent.WINDOW_CLOSING )
        {
            this.disconnectSession();
        }
    }
    
    private void updateSaveButton(int count)
    {
        if(count == 1) saveButton.setEnabled(dirty);
    }
    
    private void onTableMouse(MouseEvent e) 
    {
        if ((e.getClickCount() == 2) && (entryTable.getSelectedRowCount() > 0)) 
        {
        	this.onEdit(null);
        }
    }

	private void onSelectionChanged(ListSelectionEvent evt)
	{
        // Events fired while the selection is still moving are skipped, and the buttons are
        // updated only once the selection settles.
        if (evt.getValueIsAdjusting()) return;
        
        ListSelectionModel lsm = (ListSelectionModel)evt.getSource();
        // Edit and Delete need both a non-empty selection and session state 1.
        this.editButton.setEnabled(!lsm.isSelectionEmpty() && session.isState(1));
        this.deleteButton.setEnabled(!lsm.isSelectionEmpty() && session.isState(1));
	}
	
	/**
	 * Toggles the everyone entry. With no enabled entry, a new everyone user is added to entryList
	 * before its editor opens, so it stays in the list whatever that editor returns. With an
	 * enabled entry, it is removed only after a Yes. The check box is then set from the list, not
	 * from the click.
	 */
	void onToggleDefault(ActionEvent e)
	{
		User item = entryList.findEnabled(); 
		boolean enabled = (item == null);

		if(enabled)
		{
			item = User.createEveryone();
			entryList.addItem(item);
			showEntryDialog(item);
		}
		else
		{
			if(JOptionPane.showConfirmDialog(ownerFrame, StringResources.getString("FTPPrivilegeEditor.48"), StringResources.getString("FTPPrivilegeEditor.49"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				entryList.removeItem(item);
				this.setDirty(true);
			}
		}
		
		tableModel.fireTableDataChanged();
		defaultCheckBox.setSelected(entryList.findEnabled() != null);
	}
	
    void onEdit(ActionEvent e)
    {
        // The selected view row is used as the entryList index. No sorter is set on this table, so
        // the two orders match.
        int row = entryTable.getSelectedRow();
        if(row == -1) return;
        
        User item = entryList.get(row);
        showEntryDialog(item);
    }

	/**
	 * A new User is added to entryList only when its dialog is confirmed. The editable flag is
	 * computed the same way as in showEntryDialog.
	 */
	void onAdd(ActionEvent e)
	{
        User item = new User();
        boolean editable = (entryList.countOfType() < privilegeList.getCount());
        UserPrivilegeDialog dialog = new UserPrivilegeDialog(ownerFrame, item, session, true, editable, existingEntries);
        dialog.setVisible(true);
        
        if(dialog.isConfirmed())
        {
            entryList.addItem(item);
            this.setDirty(true);
        }
	}

	/**
	 * One label is reused for every cell. Read access is shown on green, full access on red and
	 * any other value on white, always with centred text; selection and focus are not drawn. The
	 * value must be an Integer, or the cast throws.
	 */
	public class PrivilegeCellRenderer extends TextLabel  implements TableCellRenderer
	{
	    private static final long serialVersionUID = 1;
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Opaque so that the background colour set below is painted.
			this.setOpaque(true);
			int level = ((Integer)value).intValue();
			
			if(level == User.ACCESS_READ)
			{
				this.setText(StringResources.getString("FTPPrivilegeEditor.1"));
				this.setBackground(Color.green);
			}
			else if(level == User.ACCESS_FULL)
			{
				this.setText(StringResources.getString("FTPPrivilegeEditor.2"));
				this.setBackground(Color.red);
			}
			else
			{
				this.setText(StringResources.getString("FTPPrivilegeEditor.3"));
				this.setBackground(Color.white);
			}
			
			this.setHorizontalAlignment(SwingConstants.CENTER);

			return this;
		}
	}

    /**
     * Admin-level entries cannot be deleted: an error dialog appears and nothing changes. Other
     * entries are removed by row index after a Yes, which marks the state dirty.
     */
    void onDelete(ActionEvent e)
    {
        int row = entryTable.getSelectedRow();
        if(row == -1) return;
        
        User item = entryList.get(row);
        if(item.getLevel() == User.LEVEL_ADMIN)
        {
        	JOptionPane.showMessageDialog(ownerFrame, StringResources.getString("FTPPrivilegeEditor.50"), StringResources.getString("FTPPrivilegeEditor.51"), JOptionPane.ERROR_MESSAGE);
        	return;
        }
        	
    	if(JOptionPane.showConfirmDialog(ownerFrame, StringResources.getString("FTPPrivilegeEditor.52") + item.getName() + StringResources.getString("FTPPrivilegeEditor.53"), StringResources.getString("FTPPrivilegeEditor.54"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    	{
            entryList.removeAt(row);
            this.setDirty(true);
    	}
    }

    /**
     * Does nothing when there are no changes. Completion of the CMD_SAVE job shows the saved
     * message and clears the dirty flag.
     */
    void onSave(ActionEvent e)
    {
    	if(dirty) this.sendCommand(CMD_SAVE);
    }

    void onCancel(ActionEvent e)
    {
    	// With unsaved changes, Yes runs Save through the button and keeps the dialog open. No, or
    	// a clean state, calls session.saveAccountPrefs, disconnects and hides the dialog.
    	if(dirty && JOptionPane.showConfirmDialog(ownerFrame, StringResources.getString("FTPPrivilegeEditor.55"), this.getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    	{
    		this.saveButton.doClick();
    		return;
    	}

        session.saveAccountPrefs();
   		this.disconnectSession();
        this.setVisible(false);
    }
}
