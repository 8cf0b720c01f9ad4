/*
 * Collects a group's name, an optional password and an approximate size band, and reports the
 * user's Back or Continue choice to property-change listeners as a "UserInput" event. The
 * constructor that takes a CatalogDialog builds the widgets through initComponents, then fills the
 * size choices and the matching sizeLimits table, and recolors the header and button bars from the
 * dialog's base color. Keystrokes in either text field and selection changes in the size combo all
 * go to updateContinueState, which keeps Continue enabled only while a trimmed name exists and a
 * size is selected. Callers read the entered values through the package-private getters.
 */
package app.email;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.ComboBox;
import app.ui.widgets.FilenameField;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class GroupInstallPanel extends BasePanel 
{
	
	  /**
	   * Upper size bound for each combo entry, indexed by the combo's selected index, so its order
	   * must match the order in which items are added to sizeCombo. All six values are positive,
	   * so any selection yields a size above zero. With the no-argument constructor the array
	   * stays all zero and the combo has no items.
	   */
	  private int sizeLimits [] = new int[6];

	// --------------------------------------------------------------------------
	// Default Constructor
	// --------------------------------------------------------------------------
	public GroupInstallPanel ()
	{
		// Any exception while building the widgets is printed and swallowed, so the constructor
		// always returns a panel even if assembly stopped partway.
		try
		{
			initComponents ();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}
	
	/**
	 * Builds the widgets first, then adds the size bands and theme colors. initComponents paints
	 * both bars orange, so the base-color calls must come after it or they would be overwritten.
	 */
	public GroupInstallPanel (CatalogDialog parent) 
	{		
		try
		{
			initComponents ();
			
			// Each index matches the combo item added at the same position below. For example,
			// index 2 (" 200 to 300") gives 300, and the open-ended last band (" over 500") is
			// stored as 700.
			sizeLimits[0] = 100;
			sizeLimits[1] = 200;
			sizeLimits[2] = 300;
			sizeLimits[3] = 400;
			sizeLimits[4] = 500;
			sizeLimits[5] = 700;
			
			sizeCombo.addItem (" up to 100");
			sizeCombo.addItem (" 100 to 200");
			sizeCombo.addItem (" 200 to 300");
			sizeCombo.addItem (" 300 to 400");
			sizeCombo.addItem (" 400 to 500");
			sizeCombo.addItem (" over 500");
			
			// Continue starts off and is turned on only by updateContinueState once both a name
			// and a size are present.
			continueButton.setEnabled (false);
			headerPanel.setBackground (parent.getContext().getDialogs().getBaseColor());
			buttonPanel.setBackground (parent.getContext().getDialogs().getBaseColor());
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		
	}
	
	// --------------------------------------------------------------------------
	// Initialize Components
	// --------------------------------------------------------------------------
	private void initComponents () throws Exception 
	{
		// Borders are cleared so the wrapped, non-opaque text areas read as plain paragraphs on
		// the panel background.
		messageArea.setBorder (null);
		passwordNoteArea.setBorder (null);
		
		
		this.setLayout (mainLayout);
		subtitleLabel.setFont (new Font ("Dialog", 1, 11));
		continueButton.setEnabled (false);
		continueButton.setFont (new Font ("Dialog", 1, 11));
		continueButton.setForeground (Color.red);
		continueButton.setPreferredSize (new Dimension (120, 23));
		continueButton.setText ("Continue >");
		// Button clicks are not acted on here; they are turned into property-change events by
		// onContinueClicked and onBackClicked.
		continueButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				onContinueClicked (e);
			}
		});
		backButton.setFont (new Font ("Dialog", 0, 11));
		backButton.setPreferredSize (new Dimension (120, 23));
		backButton.setText ("< Back");
		backButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				onBackClicked (e);
			}
		});
		buttonPanel.setLayout (buttonPanelLayout);
		// These orange backgrounds are only defaults; the CatalogDialog constructor replaces them
		// with the dialog's base color.
		buttonPanel.setBackground (Color.orange);
		buttonPanel.setBorder (boxBorder);
		headerPanel.setBackground (Color.orange);
		headerPanel.setBorder (boxBorderAlt);
		messageArea.setFont (new Font ("Dialog", 0, 11));
		messageArea.setOpaque (false);
		messageArea.setEditable (false);
		messageArea.setText ("A Performer's Practice Tools group activation code can only be used for only ONE GROUP per purchase.  A group can be any performing group such as a School Marching Band, Winter Guard, or Drum & Bugle Corps.  Group installations are monitored electronically.");
		messageArea.setLineWrap (true);
		messageArea.setWrapStyleWord (true);
		centerPanel.setLayout (centerLayout);
		groupNameField.setFont (new Font ("Monospaced", 1, 12));
		groupNameField.setText ("");
		// Listening on key release means the field already contains the typed character when the
		// Continue state is recomputed.
		groupNameField.addKeyListener (new KeyAdapter() {
			public void keyReleased (KeyEvent e) {
				updateContinueState ();
			}
		});
		groupNameLabel.setFont (new Font ("Dialog", 1, 12));
		groupNameLabel.setText ("1) Enter the Group Name:");
		groupNameLabel.setVerticalTextPosition (SwingConstants.CENTER);
		groupSection.setLayout (groupSectionLayout);
		exampleLabel.setFont (new Font ("Dialog", 2, 11));
		exampleLabel.setText ("   Example: Lakeside University Band");
		// The center column stacks the message, the group section and the size row, with 8 pixels
		// between them and no horizontal gap.
		centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		centerLayout.setHgap (0);
		centerLayout.setVgap (8);
		sizeLabel.setFont (new Font ("Dialog", 1, 12));
		sizeLabel.setText ("2) Select the approximate group size:  ");
		sizePanel.setLayout (sizePanelLayout);
		groupSectionLayout.setHgap (0);
		groupSectionLayout.setVgap (0);
		groupSection.setBorder (groupSectionBorder);
		groupSection.setOpaque (false);
		sizePanel.setBorder (sizeBorder);
		sizePanel.setOpaque (false);
		// Any selection change re-runs the same enable check as typing, so choosing a size can
		// enable Continue without another keystroke.
		sizeCombo.addItemListener (new ItemListener() {
			public void itemStateChanged (ItemEvent e) {
				updateContinueState ();
			}
		});
		titleLabel.setFont (new Font ("Dialog", 1, 14));
		titleLabel.setText ("Performer's Practice Tools Group Install Information");
		centerPanel.setBorder (centerBorder);
		centerPanel.setOpaque (false);
		groupFieldRow.setLayout (groupFieldRowLayout);
		groupFieldRow.setBorder (groupFieldRowBorder);
		groupFieldRow.setOpaque (false);
		sizeCombo.setFont (new Font ("Dialog", 1, 12));
		sizeCombo.setMaximumSize (new Dimension (110, 32767));
		sizeCombo.setPreferredSize (new Dimension (130, 20));
		passwordField.setFont (new Font ("Monospaced", 1, 12));
		// The password field and its label share an 85-pixel width, so the label column lines up
		// over the field column in the two rows assembled below.
		passwordField.setPreferredSize (new Dimension (85, 20));
		passwordField.setText ("");
		passwordField.addKeyListener (new KeyAdapter() {
			public void keyReleased (KeyEvent e) {
				updateContinueState ();
			}
		});
		passwordLabel.setFont (new Font ("Dialog", 1, 12));
		passwordLabel.setPreferredSize (new Dimension (85, 16));
		passwordLabel.setText ("Password:");
		groupLabelRow.setLayout (groupLabelRowLayout);
		passwordNoteArea.setFont (new Font ("Dialog", 2, 11));
		passwordNoteArea.setOpaque (false);
		passwordNoteArea.setEditable (false);
		passwordNoteArea.setMargin (new Insets (0, 10, 0, 0));
		passwordNoteArea.setText ("When your performers sign on to your account, they will sign on as a Registered Group with the above group name and password (password optional).");
		passwordNoteArea.setLineWrap (true);
		passwordNoteArea.setWrapStyleWord (true);

		// Each time the panel becomes visible, focus goes to the group name field through onShown.
		this.addComponentListener (new ComponentAdapter() {
			public void componentShown (ComponentEvent e) {
				onShown (e);
			}
		});
		this.setBackground (Color.pink);
		this.setOpaque (false);
		groupLabelRow.setOpaque (false);

	  
		
	 
	 
		//
		//   Assemble Panels
		//
		buttonPanel.add (backButton, BorderLayout.WEST);
		buttonPanel.add (continueButton, BorderLayout.EAST);
		headerPanel.add (titleLabel);
		headerPanel.add (subtitleLabel);
		sizePanel.add (sizeLabel);
		sizePanel.add (sizeCombo);
		centerPanel.add (messageArea);
		centerPanel.add (groupSection);
		centerPanel.add (sizePanel);
		groupSection.add (groupLabelRow);
		groupSection.add (groupFieldRow);
		groupSection.add (exampleLabel);
		groupSection.add (passwordNoteArea);
		// The panel's BorderLayout places the header to the north, the content in the center and
		// the buttons to the south.
		this.add (buttonPanel, BorderLayout.SOUTH);
		this.add (centerPanel, BorderLayout.CENTER);
		this.add (headerPanel, BorderLayout.NORTH);
		
		// groupLabelRow and groupFieldRow are parallel BorderLayout rows. The group-name label and
		// field take the stretching CENTER, and the password label and field take the fixed-width
		// EAST, so each label sits directly above its field.
		groupFieldRow.add (groupNameField, BorderLayout.CENTER);
		groupLabelRow.add (passwordLabel, BorderLayout.EAST);
		groupFieldRow.add (passwordField, BorderLayout.EAST);
		groupLabelRow.add (groupNameLabel, BorderLayout.CENTER);
		
		
	
	}
	
	// --------------------------------------------------------------------------
	// On Click Back Button
	// --------------------------------------------------------------------------
	private void onBackClicked (ActionEvent e) 
	{
		// The empty old value differs from the button tag, so the event is delivered. Listeners on
		// "UserInput" tell the two buttons apart by the new value.
		firePropertyChange ("UserInput", "", "btnBack");
	}
	
	// --------------------------------------------------------------------------
	// On Click Continue Button
	// --------------------------------------------------------------------------
	private void onContinueClicked (ActionEvent e) 
	{
		firePropertyChange ("UserInput", "", "btnContinue");
	}
	
	// --------------------------------------------------------------------------
	// Update Continue State
	// --------------------------------------------------------------------------
	private void updateContinueState ()
	{
		// Only the name and size are required; the password is never checked here. A name of only
		// spaces trims to empty and keeps Continue disabled, and a size of 0 means nothing is
		// selected.
		continueButton.setEnabled (getGroupName().length() > 0 && getSelectedGroupSize() > 0);
	}

	// --------------------------------------------------------------------------
	// On Shown -- Move focus to the group name field
	// --------------------------------------------------------------------------
	private void onShown (ComponentEvent e)
	{
		// The focus request runs on every show, not just the first, so returning to this panel
		// puts the cursor back in the name field.
		groupNameField.requestFocus ();
	}

	// --------------------------------------------------------------------------
	// Get Group Name
	// --------------------------------------------------------------------------
	String getGroupName ()
	{
		// Returns the trimmed text, so leading or trailing spaces never reach callers and a blank
		// entry reads as empty.
		return groupNameField.getText ().trim ();
	}

	// --------------------------------------------------------------------------
	// Get Password
	// --------------------------------------------------------------------------
	String getPassword ()
	{
		// Returns the trimmed text; an empty result is a normal value because the password is
		// optional.
		return passwordField.getText ().trim ();
	}
	
	// --------------------------------------------------------------------------
	// Get Selected Group Size
	// --------------------------------------------------------------------------
	int getSelectedGroupSize () 
	{
		// An index of -1 means no selection and is reported as 0, which updateContinueState treats
		// as missing. Otherwise the index looks up the band's upper bound, so index 5 gives 700.
		int selected = sizeCombo.getSelectedIndex();
		if (selected == -1) {
			return 0;
		} else {
			return sizeLimits [selected];
		}
	}
	
	
	//   Widgets
	//
	private JPanel buttonPanel = new JPanel ();
	private JPanel headerPanel = new JPanel ();
	private TextLabel subtitleLabel = new TextLabel ();
	private AntialiasedButton continueButton = new AntialiasedButton ();
	private AntialiasedButton backButton = new AntialiasedButton ();
	private BorderLayout buttonPanelLayout = new BorderLayout ();
	private BorderLayout mainLayout = new BorderLayout ();
	private JPanel centerPanel = new JPanel ();
	private PaddedTextArea messageArea = new PaddedTextArea ();
    private StretchFlowLayout centerLayout = new StretchFlowLayout ();
	private FilenameField groupNameField = new FilenameField ();
	private JPanel groupSection = new JPanel ();
	private TextLabel groupNameLabel = new TextLabel ();
	private TextLabel exampleLabel = new TextLabel ();
	private StretchFlowLayout groupSectionLayout = new StretchFlowLayout ();
	private JPanel sizePanel = new JPanel ();
	private TextLabel sizeLabel = new TextLabel ();
	private ComboBox sizeCombo = new ComboBox ();
	private BoxLayoutAdapter sizePanelLayout = new BoxLayoutAdapter ();
	private Border groupSectionBorder = 
      BorderFactory.createEmptyBorder (0, 20, 0, 20);
	/**
	 * The top inset of 5 adds a little space above the size row, beyond the layout's own vertical
	 * gap.
	 */
	private Border sizeBorder = 
      BorderFactory.createEmptyBorder (5, 20, 0, 20);
	private TextLabel titleLabel = new TextLabel ();
	private JPanel groupFieldRow = new JPanel ();
	private BorderLayout groupFieldRowLayout = new BorderLayout ();
	/**
	 * The left inset of 10 indents the name and password fields slightly under their labels.
	 */
	private Border groupFieldRowBorder = 
      BorderFactory.createEmptyBorder (0, 10, 0, 0);
	private FilenameField passwordField = new FilenameField ();
	private JPanel groupLabelRow = new JPanel ();
	private TextLabel passwordLabel = new TextLabel ();
	private BorderLayout groupLabelRowLayout = new BorderLayout ();
	private PaddedTextArea passwordNoteArea = new PaddedTextArea ();
	private Border centerBorder = 
      BorderFactory.createEmptyBorder (0, 15, 0, 15);
	/**
	 * A lowered bevel with 5 pixels of inner padding frames the button bar.
	 */
	private Border boxBorder = 
		   BorderFactory.createCompoundBorder (
		         BorderFactory.createBevelBorder (
		        	      BevelBorder.LOWERED, 
		        	      Color.white, 
		        	      Color.white, 
		        	      new Color (117, 117,117), 
		        	      new Color (168, 168, 168)),
		        	   BorderFactory.createEmptyBorder (5, 5, 5, 5));
	/**
	 * Built the same way as boxBorder but as a separate instance, so the header bar gets its own
	 * border object.
	 */
	private Border boxBorderAlt = 
		   BorderFactory.createCompoundBorder (
		         BorderFactory.createBevelBorder (
		        	      BevelBorder.LOWERED, 
		        	      Color.white, 
		        	      Color.white, 
		        	      new Color (117, 117,117), 
		        	      new Color (168, 168, 168)),
		        	   BorderFactory.createEmptyBorder (5, 5, 5, 5));
}
