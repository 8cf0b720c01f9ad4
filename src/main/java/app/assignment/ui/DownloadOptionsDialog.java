/*
 * Modal dialog that shows a read-only source and target, one option checkbox with a hint, and an
 * optional red warning, then reports whether OK was pressed and which option state was chosen.
 * Callers build it with the three-argument constructor and may adjust the checkbox through
 * enableOption, disableOption, disableAllOptions or showWarning. They then call showDialog, which
 * blocks until OK or Cancel hides the dialog. Afterwards getOption maps the checkbox to a
 * TransferState option code, and isUseDefault tells whether the warning-button path was taken. The
 * confirmed and useDefault flags are the results the button handlers leave for the getters.
 */
package app.assignment.ui;

import app.browser.config.StringResources;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class DownloadOptionsDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the three-argument constructor and used as the parent of the popup in
	 * onShowWarning, so it is null after the other constructors.
	 */
	private Frame owner;
	private JPanel mainPanel = new JPanel();
	private PaddedTextArea warningLabel = new PaddedTextArea();
	private JButton cancelButton = new JButton();
	private JButton okButton = new JButton();
	private CheckBox optionBox = new CheckBox();
	
	/**
	 * Becomes true only in onOk; Cancel leaves it false, so showDialog returns false for Cancel.
	 */
	private boolean confirmed = false;
	private TextLabel sourceLabel = new TextLabel();
	private JTextField sourceField = new JTextField();
	private TextLabel targetLabel = new TextLabel();
	private JTextField targetField = new JTextField();
	private JButton showWarningButton = new JButton();
	/**
	 * Starts true and is cleared only by onShowWarning; isUseDefault reports it.
	 */
	private boolean useDefault = true;
	
    private JPanel southPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private JPanel optionsPanel = new JPanel();
    private StretchFlowLayout optionsLayout = new StretchFlowLayout();
    private JPanel sourceRow = new JPanel();
    private JPanel targetRow = new JPanel();
    private JPanel optionRow = new JPanel();
    private JPanel hintPanel = new JPanel();
    private PaddedTextArea hintArea = new PaddedTextArea();
    private JPanel warningPanel = new JPanel();
    private BorderLayout warningLayout = new BorderLayout();
    /**
     * Lowered bevel with white highlights and two grey shadow shades, plus 5 pixels of inner
     * padding, framing the warning text.
     */
    private Border warningBorder =
        BorderFactory.createCompoundBorder(
        	BorderFactory.createBevelBorder( BevelBorder.LOWERED,
        			                         Color.white, Color.white,
                                             new Color( 109, 109, 110 ),
                                             new Color( 156, 156, 158 ) ),
                       	BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
    private BoxLayoutAdapter sourceRowLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter targetRowLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter optionRowLayout = new BoxLayoutAdapter();
    private BorderLayout mainLayout = new BorderLayout();
    private BorderLayout hintLayout = new BorderLayout();
    private Border paddingBorder = BorderFactory.createEmptyBorder( 10, 10, 10, 10 );


	public DownloadOptionsDialog( Frame owner, String title, boolean modal ) {
		super( owner, title, modal );
		// Setup errors are printed and swallowed, so construction still returns a dialog even if
		// it is only partly built.
		try {
			initComponents();
			// Centering runs after initComponents so that it works from the 457 by 325 size set
			// there.
			WindowUtil.centerOnOwner( owner, this );
			WindowUtil.bindButtons( getRootPane(), okButton, cancelButton );
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	

	public DownloadOptionsDialog() {
		this( null, "", false );
	}


	public DownloadOptionsDialog( Frame parent, String transInputLabel,
			                                    String transOutputLabel ) {
		// Always modal, so showDialog blocks until a button hides the dialog.
		this( parent, StringResources.getString( "DownloadOptionsDialog.1" ), true );
		owner  = parent;
		sourceField.setText( transInputLabel );
		targetField.setText( transOutputLabel );
		
		// The warning panel starts hidden and its button disabled; showWarning makes the panel
		// visible again but does not enable the button.
		showWarningButton.setEnabled( false );
		warningPanel.setVisible( false );
	}


	private void initComponents() throws Exception {
		
		// Fixed size that cannot be resized, so every row must fit inside 457 by 325.
		setSize( new Dimension( 457, 325 ) );
		setResizable( false );
		
		// Both paths are for display only; the three-argument constructor fills them.
		targetField.setEditable( false );
		sourceField.setEditable( false );
		
		sourceLabel.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
		sourceLabel.setPreferredSize( new Dimension( 100, 15 ) );
		sourceLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		sourceLabel.setText( StringResources.getString( "DownloadOptionsDialog.3" ) );
		
		targetLabel.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
		targetLabel.setPreferredSize( new Dimension( 100, 15 ) );
		targetLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		targetLabel.setText( StringResources.getString( "DownloadOptionsDialog.5" ) );
		
		warningLabel.setFont( new Font( "Dialog", Font.BOLD, 12 ) );
		warningLabel.setText( StringResources.getString( "DownloadOptionsDialog.7" ) );
		
		mainPanel.setLayout( mainLayout );
		
		// A borderless, transparent, read-only text area with word wrap, so the warning reads like
		// a label that can span several lines.
		warningLabel.setForeground( Color.red );
    	warningLabel.setBorder( null );
    	warningLabel.setOpaque( false );
    	warningLabel.setEditable( false );
    	warningLabel.setMargin( new Insets( 5, 5, 5, 5 ) );
    	warningLabel.setLineWrap( true );
    	warningLabel.setWrapStyleWord( true );
    	
		cancelButton.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
		cancelButton.setFocusPainted( false );
		cancelButton.setText( StringResources.getString( "common.Cancel" ) );
		cancelButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				onCancel( e );
			}
		} );
		
		okButton.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
		okButton.setForeground( Color.red );
		okButton.setFocusPainted( false );
		okButton.setText( StringResources.getString( "DownloadOptionsDialog.11" ) );
		okButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				onOk( e );
			}
		} );
		
		optionBox.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
		optionBox.setFocusPainted( false );
		optionBox.setText( StringResources.getString( "DownloadOptionsDialog.13" ) );
   
		showWarningButton.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
		showWarningButton.setFocusPainted( false );
		showWarningButton.setText( StringResources.getString( "DownloadOptionsDialog.15" ) );
		showWarningButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				onShowWarning( e );
			}
		} );
		
		southPanel.setLayout( southLayout );
		optionsPanel.setLayout( optionsLayout );
		
		// The hint starts disabled and is re-enabled only by enableOption, so it tracks the
		// checkbox's enabled state.
		hintArea.setEnabled( false );
		hintArea.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
		hintArea.setOpaque( false );
		hintArea.setMargin( new Insets( 0, 30, 0, 0 ) );
		hintArea.setText( StringResources.getString( "DownloadOptionsDialog.17" ) + 
                          StringResources.getString( "DownloadOptionsDialog.18" ) );
		hintArea.setLineWrap( true );
		hintArea.setWrapStyleWord( true );
		
		warningPanel.setLayout( warningLayout );
		warningPanel.setBorder( warningBorder );
		
		sourceRow.setLayout( sourceRowLayout );
		targetRow.setLayout( targetRowLayout );
		optionRow.setLayout( optionRowLayout );
		// Puts 15 pixels between the stacked rows of the options panel.
		optionsLayout.setVgap( 15 );
		hintPanel.setLayout( hintLayout );
		optionsPanel.setBorder( paddingBorder );
						   
		// Components are attached only after styling; the rows go into optionsPanel in the order
		// source, target, option, hint, warning.
		getContentPane().add( mainPanel, BorderLayout.CENTER );
		buttonPanel.add( okButton );
		buttonPanel.add( cancelButton );
		optionsPanel.add( sourceRow );
		optionsPanel.add( targetRow );
		optionsPanel.add( optionRow );
		optionsPanel.add( hintPanel );
		optionsPanel.add( warningPanel );
		
		optionRow.add( optionBox );
		optionRow.add( showWarningButton );
		
		targetRow.add( targetLabel );
		targetRow.add( targetField );
		sourceRow.add( sourceLabel );
		sourceRow.add( sourceField );
		
		// The OK and Cancel buttons sit on the right of the bottom strip.
		southPanel.add( buttonPanel, BorderLayout.EAST );
		warningPanel.add( warningLabel, BorderLayout.CENTER );
		hintPanel.add( hintArea, BorderLayout.CENTER );
		mainPanel.add( optionsPanel, BorderLayout.CENTER );
		mainPanel.add( southPanel, BorderLayout.SOUTH );
	}

	
	/**
	 * Replaces the warning text and applies red again; nothing in this class hides the panel
	 * afterwards.
	 */
	public void showWarning( String warningText ) {
	   	warningPanel.setVisible( true );
	   	warningLabel.setText( warningText );
	   	warningLabel.setForeground( Color.red );
	}


	/**
	 * Unticks and disables the checkbox and greys out the hint, so getOption then returns
	 * OPTION_DEFAULT.
	 */
	public void disableOption() {
		optionBox.setSelected( false );
		optionBox.setEnabled( false );
		hintArea.setEnabled( false );
	}
	
	
	public void disableAllOptions() {
		optionBox.setEnabled( false );
		optionBox.setSelected( false );
		hintArea.setEnabled( false );
	}


	/**
	 * Enables the checkbox with the given tick state. Example: enableOption(false) makes getOption
	 * return OPTION_SELECTED until the user ticks the box, and OPTION_CHECKED after that.
	 */
	public void enableOption( boolean value ) {
		optionBox.setEnabled( true );
		optionBox.setSelected( value );
		hintArea.setEnabled( true );
	}


	/**
	 * Records the confirmation before hiding the dialog, because hiding is what returns control
	 * from showDialog.
	 */
	void onOk( ActionEvent e ) {
		confirmed = true;
		setVisible( false );
	}

	/**
	 * Leaves confirmed unchanged.
	 */
	void onCancel( ActionEvent e ) {
		setVisible( false );
	}


	/**
	 * The modal warning message comes first. Only after it is dismissed is the checkbox ticked and
	 * enabled and useDefault cleared, so getOption then returns OPTION_CHECKED unless the user
	 * unticks the box.
	 */
	void onShowWarning( ActionEvent e ) {
		JOptionPane.showMessageDialog( owner,
				                       StringResources.getString( "DownloadOptionsDialog.19" ),
				                       StringResources.getString( "DownloadOptionsDialog.20" ),
				                       JOptionPane.WARNING_MESSAGE );
		
		optionBox.setSelected( true );
		optionBox.setEnabled( true );
		useDefault = false;
	}


	public boolean isUseDefault() {
		return useDefault;
	}


	/**
	 * A disabled checkbox overrides its tick state. Disabled gives OPTION_DEFAULT (0), enabled and
	 * ticked gives OPTION_CHECKED (2), and enabled but unticked gives OPTION_SELECTED (1).
	 */
	public int getOption() {
		if ( ! optionBox.isEnabled() ) return( TransferState.OPTION_DEFAULT );
			
		if ( optionBox.isSelected() ) 
			return( TransferState.OPTION_CHECKED );
		else
			return( TransferState.OPTION_SELECTED );
	}


	/**
	 * For the modal instance, setVisible(true) returns only once the dialog is hidden, so the flag
	 * reflects the button pressed. Closing the window frame hides it under JDialog's default close
	 * action and leaves the flag false.
	 */
	public boolean showDialog() {
		setVisible( true );
		return( confirmed );
	}
}
