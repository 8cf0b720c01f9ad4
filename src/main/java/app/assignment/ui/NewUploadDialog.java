/*
 * Modal dialog for a new upload. It shows the file name read-only, takes one line of text input,
 * offers one option checkbox with a note, and for admin users shows an editable account-access
 * table built on AccessEditorTableModel. The four-argument constructor loads the account list from
 * the job manager's preferences, passes it to the table model along with the file name, and sizes
 * the columns from the model. A document listener enables the OK button only while the input field
 * holds text. After showDialog returns, callers read the confirmed flag, the input, the option
 * code from getOption, and the table's changes through getModifiedList and hasSelection.
 */
package app.assignment.ui;

import app.browser.config.ItemList;
import app.browser.config.StringResources;
import app.browser.config.User;
import app.ftp.job.FtpJobManager;
import app.license.WindowUtil;
import app.ui.widgets.CheckBox;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.border.Border;

public class NewUploadDialog  extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Set only by onOk, so Cancel or closing the window leaves it false.
	 */
	private boolean confirmed =false;
    /**
     * Created only in the four-argument constructor; with the other constructors it stays null, so
     * getModifiedList and hasSelection depend on that constructor.
     */
    private AccessEditorTableModel accountTable;
    private ItemList accessList;
    private String fileName;
    
    private JPanel mainPanel = new JPanel();
    private PaddedTextArea descriptionArea = new PaddedTextArea();
    private TextLabel titleLabel = new TextLabel();
    private JTextField fileNameField = new JTextField();
    private TextLabel passwordLabel = new TextLabel();
    private JTextField inputField = new JTextField();
    private JButton cancelButton = new JButton();
    private JButton okButton = new JButton();
    private CheckBox optionBox = new CheckBox();
    private PaddedTextArea optionNote = new PaddedTextArea();
    
    private JPanel buttonPanel = new JPanel();
    private JPanel eastPanel = new JPanel();
    private BorderLayout buttonLayout = new BorderLayout();
    
    private JPanel northPanel = new JPanel();
    private BorderLayout northLayout = new BorderLayout();
    
    private Border paddingBorder = BorderFactory.createEmptyBorder( 5, 5, 5, 5 );
    private Border descriptionBorder =
        BorderFactory.createCompoundBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED,
                                                                             Color.white, Color.white,
                                                                             new Color( 109,
                                                                                        109,
                                                                                        110 ),
                                                                             new Color( 156,
                                                                                        156,
                                                                                        158 ) ),
                                            BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
    private JPanel descriptionPanel = new JPanel();
    private StretchFlowLayout middleLayout = new StretchFlowLayout();
    private JPanel centerPanel = new JPanel();
    private JPanel nameRow = new JPanel();
    private JPanel passwordRow = new JPanel();
    private JPanel optionRow = new JPanel();
    private JPanel accountsPanel = new JPanel();
    private BoxLayoutAdapter boxLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter passwordRowLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter optionRowLayout = new BoxLayoutAdapter();
    private PaddedTextArea accountsNote = new PaddedTextArea();
    private BorderLayout mainLayout = new BorderLayout();
    private Border contentBorder = BorderFactory.createEmptyBorder( 10, 10, 10, 10 );
    private BorderLayout accountsLayout = new BorderLayout();
    private JPanel fillerPanel = new JPanel();
    private JScrollPane tableScroll = new JScrollPane();
    private JTable table = new JTable();
    private JPanel tablePanel = new JPanel();
    private BorderLayout tableLayout = new BorderLayout();
    private BorderLayout descriptionLayout = new BorderLayout();


	public NewUploadDialog( Frame owner, String title, boolean modal ) {
		super( owner, title, modal );
		
		// Setup errors are printed and swallowed, so construction still returns a dialog.
		try {
			initComponents();
			
			// pack lays out the component tree, then the fixed 600 by 475 size replaces the packed
			// size before centering uses it.
			pack();
			setSize( new Dimension( 600, 475 ) );
			WindowUtil.centerOnOwner( owner, this );
			WindowUtil.bindButtons( getRootPane(), okButton, cancelButton );
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	

	public NewUploadDialog() {
		this( null, "", false );
	}


	public NewUploadDialog( Frame owner, FtpJobManager transferEngine,
			                      User user, String transfileName ) {
		// Always modal, so showDialog blocks until a button hides the dialog.
		this( owner, StringResources.getString( "NewUploadDialog.1" ), true );
		
		fileNameField.setText( transfileName );
		fileName  = transfileName;
		
		// The same list is handed to the table model below, and the model's changes are read back
		// through getModifiedList.
		accessList = transferEngine.getAccountPrefs().getItems();
		
		// The access table is still built for every user but is shown only to admins.
		accountsPanel.setVisible( user.isAdmin() );
		
		accountTable = new AccessEditorTableModel( owner, accessList, transfileName );
		table.setModel( accountTable );
		
		// Each column's preferred width comes from the model. This runs after setModel, because
		// installing the model is what gives the column model one column per model column.
		for ( int column = 0; column < accountTable.getColumnCount(); column++ )
		    table.getColumnModel().getColumn( column )
		            .setPreferredWidth( accountTable.getColumnWidth( column ) );
	}


	private void initComponents() throws Exception {

		mainPanel.setLayout( mainLayout );
		
		descriptionArea.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );
		descriptionArea.setOpaque( false );
		descriptionArea.setEditable( false );
		descriptionArea.setText( StringResources.getString( "NewUploadDialog.3" ) );
		descriptionArea.setLineWrap( true );
		descriptionArea.setWrapStyleWord( true );
		
		titleLabel.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
		titleLabel.setPreferredSize( new Dimension( 75, 15 ) );
		titleLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		titleLabel.setText( StringResources.getString( "NewUploadDialog.5" ) );
		
		passwordLabel.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
		passwordLabel.setPreferredSize( new Dimension( 75, 15 ) );
		passwordLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		passwordLabel.setText( StringResources.getString( "NewUploadDialog.7" ) );
		
		cancelButton.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
		cancelButton.setText( StringResources.getString( "common.Cancel" ) );
		cancelButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				onCancel( e );
			}
		} );
		
		// Starts disabled; onInputChanged enables it once the input field holds at least one
		// character.
		okButton.setEnabled( false );
		okButton.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
		okButton.setForeground( Color.red );
		okButton.setText( StringResources.getString( "NewUploadDialog.11" ) );
		okButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				onOk( e );
			}
		} );
		
		setResizable( false );
		
		fileNameField.setEnabled( true );
		// Caps the name field's width at 200 pixels while leaving its height unbounded.
		fileNameField.setMaximumSize( new Dimension( 200, Integer.MAX_VALUE ) );
		fileNameField.setPreferredSize( new Dimension( 200, 20 ) );
		fileNameField.setEditable( false );
		
		// All three callbacks route to the same check and pass null, which the handler ignores.
		// Example: typing one character gives length 1 and enables OK; deleting it gives length 0
		// and disables OK again.
		inputField.getDocument().addDocumentListener( new DocumentListener() {
			@Override
			public void insertUpdate( DocumentEvent e ) {
				onInputChanged( null );
			}
			@Override
			public void removeUpdate( DocumentEvent e ) {
				onInputChanged( null );
			}
			@Override
			public void changedUpdate( DocumentEvent e ) {
				onInputChanged( null );
			}
		} );
		
		optionBox.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
		optionBox.setText( StringResources.getString( "NewUploadDialog.13" ) );
		
		optionNote.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
		optionNote.setOpaque( false );
		optionNote.setEditable( false );
		optionNote.setText( StringResources.getString( "NewUploadDialog.15" ) + 
				            StringResources.getString( "NewUploadDialog.16" ) );
		optionNote.setLineWrap( true );
		optionNote.setWrapStyleWord( true );
		
		buttonPanel.setLayout( buttonLayout );
		northPanel.setLayout( northLayout );
		descriptionPanel.setLayout( descriptionLayout );	
		
		northPanel.setBorder( paddingBorder );
		
		descriptionPanel.setBackground( Color.lightGray );
		descriptionPanel.setBorder( descriptionBorder );
		
		centerPanel.setLayout( middleLayout );
		nameRow.setLayout( boxLayout );
		passwordRow.setLayout( passwordRowLayout );
		optionRow.setLayout( optionRowLayout );
		
		accountsNote.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
		accountsNote.setForeground( Color.black );
		accountsNote.setOpaque( false );
		accountsNote.setEditable( false );
		accountsNote.setMargin( new Insets( 5, 5, 5, 5 ) );
		accountsNote.setText( StringResources.getString( "NewUploadDialog.18" ) );
		accountsNote.setLineWrap( true );
		accountsNote.setWrapStyleWord( true );
		
		// Holds the note above the scrolling table; the four-argument constructor sets its
		// visibility per user.
		accountsPanel.setBorder( BorderFactory.createLoweredBevelBorder() );
		accountsPanel.setLayout( accountsLayout );
		middleLayout.setAlignment( StretchFlowLayout.ALIGN_CENTER );
		// Puts 15 pixels between the stacked rows of the centre panel.
		middleLayout.setVgap( 15 );
		centerPanel.setBorder( contentBorder );
		
		tablePanel.setLayout( tableLayout );
		tablePanel.setPreferredSize( new Dimension( 10, 150 ) );
		
		buttonPanel.add( eastPanel, BorderLayout.EAST );
		eastPanel.add( okButton );
		eastPanel.add( cancelButton );
		northPanel.add( descriptionPanel, BorderLayout.SOUTH );
		descriptionPanel.add( descriptionArea, BorderLayout.CENTER );
		
		centerPanel.add( nameRow );
		centerPanel.add( passwordRow );
		centerPanel.add( optionRow );
		centerPanel.add( accountsPanel );
		
		optionRow.add( optionBox );
		optionRow.add( optionNote );
		
		passwordRow.add( passwordLabel );
		passwordRow.add( inputField );
		
		nameRow.add( titleLabel );
		nameRow.add( fileNameField );
		nameRow.add( fillerPanel );
		
		getContentPane().add( mainPanel, BorderLayout.CENTER );
		mainPanel.add( northPanel, BorderLayout.NORTH );
		mainPanel.add( centerPanel, BorderLayout.CENTER );
		mainPanel.add( buttonPanel, BorderLayout.SOUTH );
		// The table goes into the scroll pane's viewport so it scrolls inside its panel instead of
		// growing the dialog.
		tableScroll.getViewport().add( table );
		
		tablePanel.add( tableScroll, BorderLayout.CENTER );
		accountsPanel.add( tablePanel, BorderLayout.CENTER );
		accountsPanel.add( accountsNote, BorderLayout.NORTH );
	}

	/**
	 * The base class handles the event first. Then, when the window first opens, keyboard focus
	 * moves to the input field so the user can type at once.
	 */
	@Override
	protected void processWindowEvent( WindowEvent e ) {
		super.processWindowEvent( e );
		
		if ( e.getID() == WindowEvent.WINDOW_OPENED ) inputField.requestFocus();
	}


	/**
	 * Leaves confirmed false, so showDialog returns false.
	 */
	private void onCancel( ActionEvent e ) {
		setVisible( false );
	}
	

	/**
	 * Sets the flag before hiding the dialog, since hiding is what returns control to showDialog.
	 */
	private void onOk( ActionEvent e ) {
		confirmed = true;
		setVisible( false );
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Returns the text exactly as typed, without trimming; OK is enabled for any non-empty text,
	 * including text of only spaces.
	 */
	public String getInput() {
		return inputField.getText();
	}


	/**
	 * Runs whenever the field's text changes, including pastes, so the check sees the current
	 * text.
	 */
	void onInputChanged( KeyEvent e ) {
		okButton.setEnabled( inputField.getText().length() > 0 );
	}


	/**
	 * Unticks and disables the checkbox but leaves the note enabled, whereas disableAllOptions
	 * also greys out the note. Either way, getOption then returns OPTION_DEFAULT.
	 */
	public void disableOption() {
		optionBox.setSelected( false );
		optionBox.setEnabled( false );
	}
	
	
	public void disableAllOptions() {
		optionBox.setEnabled( false );
		optionBox.setSelected( false );
		optionNote.setEnabled( false );
	}


	/**
	 * Example: enableOption(true) makes getOption return OPTION_CHECKED until the user unticks the
	 * box.
	 */
	public void enableOption( boolean value ) {
		optionBox.setEnabled( true );
		optionBox.setSelected( value );
		optionNote.setEnabled( true );
	}


	/**
	 * A disabled checkbox overrides its tick state. Disabled gives OPTION_DEFAULT, enabled and
	 * ticked gives OPTION_CHECKED, and enabled but unticked gives OPTION_SELECTED.
	 */
	public int getOption() {
		if ( ! optionBox.isEnabled() ) return( TransferState.OPTION_DEFAULT );
			
		if ( optionBox.isSelected() ) 
			return( TransferState.OPTION_CHECKED );
		else
			return( TransferState.OPTION_SELECTED );
	}


	/**
	 * Blocks while the modal dialog is visible, then returns whether OK closed it.
	 */
	public boolean showDialog() {
		setVisible( true );
		return( confirmed );
	}


	/**
	 * Delegates to the table model, so it depends on the four-argument constructor.
	 */
	public ItemList getModifiedList() {
		return( accountTable.getModifiedList() );
	}


	/**
	 * Reports whether the table model was modified, not whether any row is selected.
	 */
	public boolean hasSelection() {
		return( accountTable.isModified() );
	}


	/**
	 * The name passed to the four-argument constructor, or null after the other constructors.
	 */
	public String getFileName() {
		return fileName;
	}
}
