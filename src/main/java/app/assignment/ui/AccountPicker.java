package app.assignment.ui;

import app.browser.config.Account;
import app.browser.config.StringResources;
import app.browser.config.UserList;
import app.ftp.job.FtpJobManager;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

/**
 * Dialog for selecting one of the user's accounts or one of the default
 * accounts.
 */

public class AccountPicker extends JDialog {
	
	private static final long serialVersionUID = 1L;

	private boolean accepted = false;

	private boolean changed = false;

	/**
	 * The user's own accounts. These are the only list that the New and Delete buttons change and
	 * that gets saved.
	 */
	private UserList accounts = new UserList();
	
	private UserList defaultAccounts = new UserList();
	
	/**
	 * Whichever of accounts or defaultAccounts the table is showing at the moment.
	 * getSelectedAccount reads from this list.
	 */
	private UserList activeAccounts;

	private AccountTable accountTable = new AccountTable();

	private AccountPickerTableModel tableModel;

	private Frame owner;

	private FtpJobManager session;

	/**
	 * When this is set, finish reports the result here instead of hiding the dialog.
	 */
	private ActionListener resultListener = null;

	private JPanel contentPanel = new JPanel();
	
	private JButton cancelButton = new JButton();
	
	private JButton okButton = new JButton();
	
	private JScrollPane tableScroll = new JScrollPane();
	
	private JButton newButton = new JButton();
	
	private JButton deleteButton = new JButton();
	
	private TextLabel titleLabel = new TextLabel();

	private AntialiasedRadioButton currentRadio = new AntialiasedRadioButton();

	private AntialiasedRadioButton guestRadio = new AntialiasedRadioButton();

	private JPanel topPanel = new JPanel();
	
	private BorderLayout topLayout = new BorderLayout();
	
	private JPanel bottomPanel = new JPanel();
	
	private JPanel eastPanel = new JPanel();
	
	private BorderLayout bottomLayout = new BorderLayout();
	
	private JPanel radioPanel = new JPanel();
	
	private StretchFlowLayout radioLayout = new StretchFlowLayout();

	private JPanel buttonsPanel = new JPanel();
	
	private BorderLayout centerLayout = new BorderLayout();
	
	private StretchFlowLayout buttonsLayout = new StretchFlowLayout();
	
	private JPanel okCancelPanel = new JPanel();
	
	private BorderLayout eastLayout = new BorderLayout();
	
	private Border paddingBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
	
	/**
	 * Every 500 ms the OK button's text switches between red and white. The check relies on
	 * reference equality, which works only because just the Color constants are ever set.
	 */
	private Timer blinkTimer = new Timer(500, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (okButton.getForeground() == Color.red)
				okButton.setForeground(Color.white);
			else
				okButton.setForeground(Color.red);
		}
	});

	/** Creates the dialog and lays out its components. */
	public AccountPicker(Frame owner, String title, boolean modal) {
		// The size is fixed after layout rather than packed. Exceptions are printed, which can
		// leave the dialog partly built.
		super(owner, title, modal);
		try {
	        initComponents();
	        setSize(new Dimension(600, 300));
	        WindowUtil.centerOn(owner,this);
	        WindowUtil.registerButtons(this.getRootPane(), okButton, cancelButton);
        } 
		catch (Exception e) {
	        e.printStackTrace();
        }
	}

	/** Creates an unowned, non-modal dialog. */
	public AccountPicker() {
		// The constructor it delegates to has already built the components.
		this(null, "", false);
	}
/**
 * Supply the login metadata to the picker.
 * @param owner The frame that owns the dialog.
 * @param session The FtpJobManager containing the login.
 */
	public AccountPicker(Frame owner, FtpJobManager session) {
		// Always modal. The session must not be null and must have a login; its account list is
		// used directly, so adding or removing accounts here changes it in place.
		this(owner, StringResources.getString("AccountPicker.1"), true);
		this.owner = owner;
		this.session = session;
		accounts = session.getLogin().loadAccounts();
		defaultAccounts = session.buildCommercialAccounts();
		activeAccounts = accounts;
		tableModel = new AccountPickerTableModel(accounts);
		populateTable();
		// With no accounts of their own, the user is switched to the default accounts and OK is
		// disabled until a row is chosen. Otherwise the first row is selected, which also runs
		// onSelectionChanged.
		if (activeAccounts.size() == 0) {
			onGuestSelected(null);
			okButton.setEnabled(false);
		}
		else {
			accountTable.changeSelection(0, 0, false, false);
			okButton.setEnabled(true);
		}
	}

	/** Componentry initialisation. */
	private void initComponents() throws Exception {
		
		cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		cancelButton.setPreferredSize(new Dimension(100, 23));
		cancelButton.setFocusPainted(false);
		cancelButton.setText(StringResources.getString("common.Cancel"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		
		okButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
		okButton.setForeground(Color.red);
		okButton.setPreferredSize(new Dimension(100, 23));
		okButton.setFocusPainted(false);
		okButton.setText(StringResources.getString("AccountPicker.5"));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onOk(e);
			}
		});
		
		accountTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				onSelectionChanged(e);
			}
		});
		
		accountTable.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				onMouseClicked(e);
			}
		});
		
		contentPanel.setLayout(centerLayout);
		
		newButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		newButton.setFocusPainted(false);
		newButton.setText(StringResources.getString("AccountPicker.7"));
		newButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onNewAccount(e);
			}
		});
		
		deleteButton.setEnabled(false);
		deleteButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		deleteButton.setFocusPainted(false);
		deleteButton.setText(StringResources.getString("AccountPicker.9"));
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onDeleteAccount(e);
			}
		});
		
		titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		titleLabel.setText(StringResources.getString("AccountPicker.11"));
		this.setResizable(true);
		
		currentRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
		currentRadio.setOpaque(false);
		currentRadio.setFocusPainted(false);
		currentRadio.setSelected(true);
		currentRadio.setText(StringResources.getString("AccountPicker.13"));
		currentRadio.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onCurrentSelected(e);
			}
		});
		
		guestRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
		guestRadio.setOpaque(false);
		guestRadio.setFocusPainted(false);
		guestRadio.setText(StringResources.getString("AccountPicker.15"));
		guestRadio.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onGuestSelected(e);
			}
		});
		
		topPanel.setLayout(topLayout);
		topPanel.setBorder(paddingBorder);
		topPanel.setOpaque(false);
		
		bottomPanel.setLayout(bottomLayout);
		
		radioPanel.setLayout(radioLayout);
		radioPanel.setBorder(null);
		radioPanel.setOpaque(false);		
		radioLayout.setHgap(0);
		radioLayout.setVgap(0);
		
		buttonsPanel.setBorder(null);
		buttonsPanel.setOpaque(false);
		buttonsPanel.setLayout(buttonsLayout);
		
		bottomPanel.setBorder(null);
		bottomPanel.setOpaque(false);
		
		eastPanel.setLayout(eastLayout);
		
		buttonsLayout.setAlignment(FlowLayout.CENTER);
		
		accountTable.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		
		contentPanel.setOpaque(false);
		eastPanel.setOpaque(false);
		okCancelPanel.setOpaque(false);
		
		this.getContentPane().add(contentPanel, BorderLayout.CENTER);
		topPanel.add(titleLabel, BorderLayout.NORTH);
		okCancelPanel.add(okButton);
		okCancelPanel.add(cancelButton);
		radioPanel.add(currentRadio);
		radioPanel.add(guestRadio);
		buttonsPanel.add(newButton);
		buttonsPanel.add(deleteButton);
		tableScroll.getViewport().add(accountTable, null);
		bottomPanel.add(eastPanel, BorderLayout.EAST);
		bottomPanel.add(radioPanel, BorderLayout.WEST);
		eastPanel.add(okCancelPanel, BorderLayout.SOUTH);
		contentPanel.add(buttonsPanel, BorderLayout.EAST);
		topPanel.add(tableScroll, BorderLayout.CENTER);
		contentPanel.add(bottomPanel, BorderLayout.SOUTH);
		contentPanel.add(topPanel, BorderLayout.CENTER);
		
	}

	/*
	 * Helper to initialise the table model
	 */
	
	private void populateTable() {
		// The lead and anchor are set to 0 without selecting anything, so keyboard navigation
		// starts at the first row.
		accountTable.setModel(tableModel);
		ListSelectionModel selectionModel = accountTable.getSelectionModel();
		selectionModel.setAnchorSelectionIndex(0);
		selectionModel.setLeadSelectionIndex(0);

		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			accountTable
				.getColumnModel()
				.getColumn(i)
			.setPreferredWidth(
				tableModel.getColumnWidth(i));
		}
	}
	
	/*
	 * Switches the blinking on or off
	 */
	
	private void setBlinking(boolean state) {
		// Starting a timer that is already running has no effect, so calling this twice does not
		// make it blink faster.
		if (state) {
			blinkTimer.setRepeats(true);
			blinkTimer.start();			
		}
		else {
			blinkTimer.stop();
			// Turning blinking off always leaves the OK text black, whichever colour it had during
			// the blink.
			okButton.setForeground(Color.black);
		}
	}

	/*
	 * Ends the dialog, reporting the result to the listener if there is one
	 */
	
	private void finish(boolean successful, String result) {
		// This is the only place accepted is set. Hiding through the cancel button leaves it
		// false.
		accepted = successful;
		setBlinking(false);
		if (resultListener != null)
			resultListener.actionPerformed(new ActionEvent(this, 0, result));
		else
			this.setVisible(false);
	}

	private void onCancel(ActionEvent e) {
		// These saves only happen if the list changed, and onNewAccount and onDeleteAccount have
		// already saved it, so they save the same list again.
		if (isChanged())
			session.getLogin().saveAccounts(getAccounts());
		finish(false, "AccountPicker Cancelled");
	}

	private void onOk(ActionEvent e) {
		if (isChanged())
			session.getLogin().saveAccounts(getAccounts());
		finish(true, "AccountPicker Passed");
	}

	/*
	 * Keeps the OK and delete buttons in step with the table selection.
	 */

	private void onSelectionChanged(ListSelectionEvent e) {
		// Skips the events fired during a drag, so the buttons are updated once, after the
		// selection has settled.
		if (e.getValueIsAdjusting())
			return;
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		int selIndex = accountTable.getSelectedRow();
		okButton.setEnabled(selIndex != -1);
		// Delete is only turned on while the user's own accounts are shown. If the selection
		// becomes empty, the Delete button is turned off.
		if (currentRadio.isSelected())
			deleteButton.setEnabled(selIndex != -1 && canSelectRow(selIndex));
		if (lsm.isSelectionEmpty())
			return;
	}

	/*
	 * A double-click on a selected row accepts the dialog.
	 */

	private void onMouseClicked(MouseEvent e) {
		// Acts on a double click on a selected row. This calls finish directly and does not save
		// the list, unlike onOk.
		if (e.getClickCount() == 2) {
			int selectedIndex = accountTable.getSelectedRow();
			if (selectedIndex == -1)
				return;
			finish(true, "AccountPicker Passed");
		}
	}

	private void onNewAccount(ActionEvent e) {
		NewAccountDialog ad = new NewAccountDialog(owner);
		ad.setVisible(true);
		if (ad.isConfirmed()) {
			// The new entry is named number + "." + name, for example 42 and "main" give
			// "42.main". It goes at the end of the list, which is why the inserted row index is
			// size - 1.
			accounts.addUser(ad.getNumber()+ "." +ad.getAccountName(), "guest"); 
			session.getLogin().saveAccounts(accounts);
			tableModel.fireTableRowsInserted(accounts.size() - 1, accounts.size() - 1);
			changed = true;
		}
	}
	
	private void onDeleteAccount(ActionEvent e) {
		// Asks for confirmation first. The YES_NO dialog returns 0 for yes. The row that gets
		// removed is the selected row in the user's own list.
		if (JOptionPane.showConfirmDialog(owner, StringResources.getString("AccountPicker.21") + 
				FileUtil.quote(getSelectedAccount().getSuffix()) + StringResources.getString("AccountPicker.22"), 
				StringResources.getString("AccountPicker.23"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			accounts.removeUser(accountTable.getSelectedRow());
			session.getLogin().saveAccounts(accounts);
			tableModel.fireTableDataChanged();
			changed = true;	
		}
	}

	/*
	 * Whether the given row may be deleted: always while the guest list is
	 * shown, otherwise only if it is not the home account.
	 */
	
	private boolean canSelectRow(int rowIndex) {
		// While the default accounts are shown, every row counts as deletable. For the user's own
		// accounts, the home account is never deletable.
		if (guestRadio.isSelected())
			return true;
		return !accounts.getUser(rowIndex).isHome();
	}
	
	/*
	 * Switch to showing the user's own accounts
	 */

	private void onCurrentSelected(ActionEvent e) {
		// Clearing the selection first means no selection event reads a row index from the old
		// list after the model has been switched to the new one.
		accountTable.clearSelection();
		guestRadio.setSelected(false);
		currentRadio.setSelected(true);
		activeAccounts = accounts;
		tableModel.setAccountList(accounts);
		newButton.setEnabled(true);
		deleteButton.setEnabled(false);
		okButton.setEnabled(false);
	}
	
	/*
	 * Switch to showing the default accounts
	 */

	private void onGuestSelected(ActionEvent e) {
		accountTable.clearSelection();
		guestRadio.setSelected(true);
		currentRadio.setSelected(false);
		activeAccounts = defaultAccounts;
		tableModel.setAccountList(defaultAccounts);
		newButton.setEnabled(false);
		deleteButton.setEnabled(false);
		okButton.setEnabled(false);
	}
	
	/**
	 * Tells the calling program whether this dialog was accepted or
	 * dismissed. 
	 * @return <code>true</code> if the dialog was accepted, 
	 * <code>false</code> for all other modes of dismissal.
	 */

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Find out which account was selected in this dialog.
	 * @return The selected account, or the first one if no row is selected.
	 */
	
	public Account getSelectedAccount() {
		// Falls back to row 0 when nothing is selected. If the active list is empty, there is no
		// row 0 to return.
		int selIndex = accountTable.getSelectedRow();
		if (selIndex == -1)
			selIndex = 0;
		return activeAccounts.getUser(selIndex);
	}
	
	/**
	 * Get the new set of accounts from the picker.
	 * @return The UserList containing the current account list.
	 */
	
	public UserList getAccounts() {
		return accounts;
	}
	
	/**
	 * Has the user account list been changed by the picker?
	 */
	
	public boolean isChanged() {
		return changed;
	}
	
	/**
	 * @return the content panel for the dialog.
	 */
	
	public JPanel getContentPanel() {
		return contentPanel;
	}

	/**
	 * Makes the dialog report its result to the listener instead of closing.
	 * @param action A listener for the result.
	 */
	
	public void setResultListener(ActionListener action) {
		// Embedded mode: the cancel button and title are hidden, and the OK button gets bigger and
		// starts blinking to draw attention until finish is called.
		resultListener = action;
		cancelButton.setVisible(false);
		titleLabel.setVisible(false);
		okButton.setFont(new Font("Dialog", Font.BOLD, 12));
		setBlinking(true);
	}

	/**
	 * Shows the dialog and returns when it's finished.
	 * @return The accepted flag.
	 */
	
	public boolean showDialog() {
		// Returns only once the modal dialog has been hidden, so the result reflects what the user
		// chose.
		WindowUtil.registerButtons(this.getRootPane(), okButton, cancelButton);
		this.setVisible(true);
		return isAccepted();
	}

	/*
	 * Table that passes Escape and Enter on to its parent.
	 */

	private class AccountTable extends JTable {

		private static final long serialVersionUID = 1L;
		
		public AccountTable() {
			super();
		}

		@Override
		protected void processKeyEvent(KeyEvent e) {
			// Escape and Enter go to the parent instead of JTable's own handling, so the dialog's
			// registered cancel and default buttons still react while the table has focus.
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				getParent().dispatchEvent(e);
				return;
			}
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				getParent().dispatchEvent(e);
				return;
			}
			super.processKeyEvent(e);
		}
	}

}
