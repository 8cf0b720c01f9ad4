/*
 * Lets a user re-enter plug-in activation codes, either through four fixed fields whose codes are
 * each prefixed with the program's serial number, or through a free-form name=code entry. The
 * CatalogDialog constructor caches the dialog, its context and its owner frame, then builds the
 * layout and shows the serial number beside each field. Codes are checked and recorded through the
 * Preferences object that the context returns from getNetworkHandler, and each match is registered
 * and saved at once. Results go to property-change listeners as a "Reactivation" event whose value
 * is "completed" or "failed", while Exit only hides the dialog.
 */
package app.email;

import py3d.app.Preferences;
import py3d.app.Application;
import py3d.app.StringResources;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class ReactivationPanel extends BasePanel 
{
    /**
     * Set only by the CatalogDialog constructor. The click handlers read these three fields, so
     * they depend on that constructor having run.
     */
    private Application context;
    private Frame parentFrame;
    private CatalogDialog dialog;
	
	// --------------------------------------------------------------------------
	// Default Constructor
	// --------------------------------------------------------------------------
	public ReactivationPanel () 
	{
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
	 * The fields are cached before initComponents. The serial labels are set after it, because
	 * initComponents writes "00000 -" placeholders that would otherwise replace them.
	 */
	public ReactivationPanel (CatalogDialog parent) 
	{
		try
		{
			this.dialog = parent;
			this.context = parent.getContext();
			parentFrame = parent.getOwnerFrame();
			initComponents ();
			
			// Each label shows the serial followed by a space and a dash. The code actually
			// checked in onActivateClicked uses the serial and a dash with no space.
			code1Label.setText (context.getUpdater().getSerialNumber() + " -");
            code2Label.setText (context.getUpdater().getSerialNumber() + " -");
            code3Label.setText (context.getUpdater().getSerialNumber() + " -");
			code4Label.setText (context.getUpdater().getSerialNumber() + " -");
			// Only the button bar takes the dialog's base color; the rest of the panel is
			// non-opaque and shows whatever lies behind it.
			this.buttonPanel.setBackground (parent.getContext().getDialogs().getBaseColor());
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
		this.setLayout (mainLayout);
		catalogPanel.setLayout (catalogLayout);
		instructionLabel1.setFont (new Font ("Dialog", 0, 11));
		instructionLabel1.setPreferredSize (new Dimension (253, 30));
		// All instruction, title and button texts are looked up from StringResources by key rather
		// than written inline.
		instructionLabel1.setText (StringResources.getText ("catalog.PluginReactivatePanel.1"));
		instructionPanel.setLayout (instructionLayout);
		instructionLabel2.setFont (new Font ("Dialog", 0, 11));
		instructionLabel2.setPreferredSize (new Dimension (253, 30));
		instructionLabel2.setText (StringResources.getText ("catalog.PluginReactivatePanel.2"));
		instructionLabel3.setFont (new Font ("Dialog", 0, 11));
		instructionLabel3.setPreferredSize (new Dimension (253, 30));
		instructionLabel3.setText (StringResources.getText ("catalog.PluginReactivatePanel.3"));
		instructionLabel4.setFont (new Font ("Dialog", 1, 11));
		instructionLabel4.setText (StringResources.getText ("catalog.PluginReactivatePanel.4"));
		instructionLabel5.setFont (new Font ("Dialog", 1, 11));
		instructionLabel5.setHorizontalAlignment (SwingConstants.CENTER);
		instructionLabel5.setText (StringResources.getText ("catalog.PluginReactivatePanel.5"));
		contentPanel.setLayout (contentLayout);
		exitButton.setFont (new Font ("Dialog", 0, 11));
		exitButton.setPreferredSize (new Dimension (100, 23));
		exitButton.setText ("Exit");
		exitButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				onExitClicked (e);
			}
		});
		buttonPanel.setLayout (buttonLayout);
		mainPanel.setLayout (mainPanelLayout);
		mainPanelLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		mainPanelLayout.setVgap (10);
		contentPanel.setBorder (BorderFactory.createLoweredBevelBorder ());
		buttonPanel.setBorder (panelBorder);
        // Each code field is only 40 pixels wide and sits to the right of its serial label in the
        // same row.
        spiralField.setFont (new Font ("Monospaced", 0, 12));
        spiralField.setPreferredSize (new Dimension (40, 20));
        spiralField.setText ("");
		traditionalField.setFont (new Font ("Monospaced", 0, 12));
        traditionalField.setPreferredSize (new Dimension (40, 20));
        traditionalField.setText ("");
		floorCoverField.setFont (new Font ("Monospaced", 0, 12));
        floorCoverField.setPreferredSize (new Dimension (40, 20));
        floorCoverField.setText ("");
		activateButton.setFont (new Font ("Dialog", 1, 11));
		activateButton.setForeground (Color.red);
		activateButton.setText (StringResources.getText ("catalog.PluginReactivatePanel.6"));
		// Activate checks the four fixed fields; the separate enter-key button below handles the
		// free-form name=code entry.
		activateButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				onActivateClicked (e);
			}
		});
		mainPanel.setOpaque (false);
		code1Label.setFont (new Font ("Monospaced", 0, 12));
		code1Label.setText ("00000 -");
		code2Label.setFont (new Font ("Monospaced", 0, 12));
		code2Label.setText ("00000 -");
		code3Label.setFont (new Font ("Monospaced", 0, 12));
		code3Label.setText ("00000 -");
		titleLabel.setFont (new Font ("Dialog", 1, 14));
		titleLabel.setHorizontalAlignment (SwingConstants.CENTER);
		titleLabel.setText (StringResources.getText ("catalog.PluginReactivatePanel.7"));
		subtitleLabel.setFont (new Font ("Dialog", 1, 12));
		subtitleLabel.setHorizontalAlignment (SwingConstants.CENTER);
		subtitleLabel.setText (StringResources.getText ("catalog.PluginReactivatePanel.8"));
		enterKeyButton.setText (StringResources.getText ("catalog.PluginReactivatePanel.9"));
		enterKeyButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				onEnterKeyClicked (e);
			}
		});
		footerPanel.setLayout (footerLayout);
		footerLabel.setFont (new Font ("Dialog", 0, 11));
		footerLabel.setPreferredSize (new Dimension (10, 30));
		footerLabel.setText (StringResources.getText ("catalog.PluginReactivatePanel.10"));
		footerPanel.setOpaque (false);
		this.setOpaque (false);
		
		code4Label.setFont (new Font ("Monospaced", 0, 12));
		code4Label.setText ("00000 -");
		drillBooksField.setFont (new Font ("Monospaced", 0, 12));
		drillBooksField.setPreferredSize (new Dimension (40, 20));
	
		//
		//   Assemble Panels
		//
		lastRowPanel.add (code4Label);
		lastRowPanel.add (drillBooksField);
		// Rows pair labels and fields: code1 with the floor-cover field, code2 with the
		// traditional field, code3 with the spiral field, and code4 in the last row with the
		// drill-books field.
		catalogPanel.add (instructionLabel5);
		catalogPanel.add (row1Panel);
		row1Panel.add (code1Label);
		row1Panel.add (floorCoverField);
		catalogPanel.add (row2Panel);
		row2Panel.add (code2Label);
		row2Panel.add (traditionalField);
		catalogPanel.add (row3Panel);
		row3Panel.add (code3Label);
		row3Panel.add (spiralField);
		catalogPanel.add (lastRowPanel);
		// The content area puts the instruction column to the west and the code rows in the
		// center.
		contentPanel.add (instructionPanel, BorderLayout.WEST);
		instructionPanel.add (instructionLabel4);
		instructionPanel.add (instructionLabel1);
		instructionPanel.add (instructionLabel2);
		instructionPanel.add (instructionLabel3);
		instructionPanel.add (footerLabel);
		contentPanel.add (catalogPanel, BorderLayout.CENTER);
		mainPanel.add (titleLabel);
		mainPanel.add (subtitleLabel);
		mainPanel.add (contentPanel);
		mainPanel.add (footerPanel);
		this.add (buttonPanel, BorderLayout.SOUTH);
		this.add (mainPanel, BorderLayout.CENTER);
		buttonPanel.add (exitButton, BorderLayout.WEST);
		buttonPanel.add (activateButton, BorderLayout.EAST);
		footerPanel.add (enterKeyButton, BorderLayout.WEST);
	}

	// --------------------------------------------------------------------------
	// Exit Button Click
	// --------------------------------------------------------------------------
	private void onExitClicked (ActionEvent e) 
	{
		// Only hides the dialog; no "Reactivation" event is fired, so listeners are not told about
		// an exit.
		dialog.setVisible (false);
	}
	
	// --------------------------------------------------------------------------
	// Activate Button Click -- every filled-in code is checked; a wrong code
	// ends the program
	// --------------------------------------------------------------------------
	private void onActivateClicked (ActionEvent e) 
	{
		Preferences prefs = context.getNetworkHandler();

		// The serial and a dash are prepended to each field's text before checking. For example,
		// serial 12345 and field text 678 give 12345-678, which is passed to decodedEquals
		// together with the plug-in's name.
		String prefix = new StringBuilder (String.valueOf (context.getUpdater().getSerialNumber())).append ('-').toString();
		
		// Fields are checked in a fixed order: floor cover, traditional, spiral, then drill books.
		// An empty field is skipped. A match is registered and saved before the next field is
		// read, so earlier matches are already stored if a later field fails.
		if (floorCoverField.getText().length() > 0) {
			// The name passed to the check differs from the shorter name registered on the next
			// line, so the two must be kept in step when either is changed.
			if (prefs.decodedEquals ("3D Floor Cover Plug-In", prefix + floorCoverField.getText())) {
				prefs.registerPlugin ("Floor Covers");
				// Saving right after each registration persists that plug-in independently of the
				// fields that follow.
				prefs.saveSettings ();
				JOptionPane.showMessageDialog (parentFrame, "Floor Covers" + StringResources.getText ("catalog.PluginReactivatePanel.11"), StringResources.getText ("catalog.PluginReactivatePanel.12"),JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog (parentFrame, StringResources.getText ("catalog.PluginReactivatePanel.13") + "Floor Covers" + StringResources.getText ("catalog.PluginReactivatePanel.14"), StringResources.getText ("catalog.PluginReactivatePanel.12"),JOptionPane.INFORMATION_MESSAGE);
				// Exits only after the message is dismissed, so the later fields and the
				// completion event below are never reached.
				System.exit (0);
			}
		}
		if (traditionalField.getText().length() > 0) {
			// Same pattern as the floor-cover check, but here the name checked and the name
			// registered are identical.
			if (prefs.decodedEquals ("Traditional Tool Set", prefix + traditionalField.getText())) {
				prefs.registerPlugin ("Traditional Tool Set");
				prefs.saveSettings ();
				JOptionPane.showMessageDialog (parentFrame, "Traditional Tool Set" + StringResources.getText ("catalog.PluginReactivatePanel.11"), StringResources.getText ("catalog.PluginReactivatePanel.12"),JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog (parentFrame, StringResources.getText ("catalog.PluginReactivatePanel.13") + "Traditional Tool Set" + StringResources.getText ("catalog.PluginReactivatePanel.14"), StringResources.getText ("catalog.PluginReactivatePanel.12"),JOptionPane.INFORMATION_MESSAGE);
				System.exit (0);
			}
		}
		if (spiralField.getText().length() > 0) {
			// The spiral field from the third row is checked and registered under one shared name.
			if (prefs.decodedEquals ("Harrow Spiral Drawing Tool", prefix + spiralField.getText())) {
				prefs.registerPlugin ("Harrow Spiral Drawing Tool");
				prefs.saveSettings ();
				JOptionPane.showMessageDialog (parentFrame, "Harrow Spiral Drawing Tool" + StringResources.getText ("catalog.PluginReactivatePanel.11"), StringResources.getText ("catalog.PluginReactivatePanel.12"),JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog (parentFrame, StringResources.getText ("catalog.PluginReactivatePanel.13") + "Harrow Spiral Drawing Tool" + StringResources.getText ("catalog.PluginReactivatePanel.14"), StringResources.getText ("catalog.PluginReactivatePanel.12"),JOptionPane.INFORMATION_MESSAGE);
				System.exit (0);
			}
		}
		if (drillBooksField.getText().length() > 0) {
			// The drill-books field from the last row is checked the same way and is the final
			// field checked.
			if (prefs.decodedEquals ("Personalized Drill Books", prefix + drillBooksField.getText())) {
				prefs.registerPlugin ("Personalized Drill Books");
				prefs.saveSettings ();
				JOptionPane.showMessageDialog (parentFrame, "Personalized Drill Books" + StringResources.getText ("catalog.PluginReactivatePanel.11"), StringResources.getText ("catalog.PluginReactivatePanel.12"),JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog (parentFrame, StringResources.getText ("catalog.PluginReactivatePanel.13") + "Personalized Drill Books" + StringResources.getText ("catalog.PluginReactivatePanel.14"), StringResources.getText ("catalog.PluginReactivatePanel.12"),JOptionPane.INFORMATION_MESSAGE);
				System.exit (0);
			}
		}
		
		// Reached only when no filled field failed. It also fires "completed" when all four fields
		// were left empty.
		firePropertyChange ("Reactivation", "", "completed");
	}

	// --------------------------------------------------------------------------	
	// Enter Key Button Click
	// --------------------------------------------------------------------------
	private void onEnterKeyClicked (ActionEvent e) 
	{
		// showInputDialog returns null on Cancel. Both null and empty input return silently, with
		// no message and no event.
		String input = JOptionPane.showInputDialog (parentFrame, StringResources.getText ("catalog.PluginReactivatePanel.15"));

		if (input == null) {
			return;
		} else if (input.length() == 0) {
			return;
		}

		// The expected form is name=code. split drops trailing empty strings, so "name=" yields
		// one item and the format message, while "a=b=c" yields three items and only the first two
		// are used.
		String items[] = input.split ("=");
		if (items == null) {
			return;
		}
		if (items.length < 2) {
			JOptionPane.showMessageDialog (parentFrame, StringResources.getText ("catalog.PluginReactivatePanel.16"), StringResources.getText ("catalog.PluginReactivatePanel.12"),JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		Preferences prefs = context.getNetworkHandler();
		// items[0] is the plug-in name and items[1] the code, both passed exactly as typed: with
		// no serial prefix and no trimming.
		if (prefs.decodedEquals (items[0], items[1])) {
			// register plug-in
			if (items[0].equalsIgnoreCase ("EASports")) {
				items[0] = "EASports";
			}
			prefs.registerPlugin (items[0]);
			prefs.saveSettings ();
			JOptionPane.showMessageDialog (parentFrame, items[0] + StringResources.getText ("catalog.PluginReactivatePanel.17"),StringResources.getText ("catalog.PluginReactivatePanel.12") ,JOptionPane.INFORMATION_MESSAGE);
			// A match is registered, saved and reported as "completed". A mismatch shows a message
			// and reports "failed", without exiting the program as the fixed fields do.
			firePropertyChange ("Reactivation", "", "completed");			
		} else {
			JOptionPane.showMessageDialog (parentFrame, items[0] + StringResources.getText ("catalog.PluginReactivatePanel.17"), StringResources.getText ("catalog.PluginReactivatePanel.12"), JOptionPane.INFORMATION_MESSAGE);
			firePropertyChange ("Reactivation", "", "failed");
		}
	}

	//
	//   Private Fields
	//
	private BorderLayout mainLayout = new BorderLayout ();
	private JPanel catalogPanel = new JPanel ();
	private StretchFlowLayout catalogLayout = new StretchFlowLayout ();
	private JPanel instructionPanel = new JPanel ();
	private TextLabel instructionLabel1 = new TextLabel ();
	private StretchFlowLayout instructionLayout = new StretchFlowLayout ();
	private TextLabel instructionLabel2 = new TextLabel ();
	private TextLabel instructionLabel3 = new TextLabel ();
	private TextLabel instructionLabel4 = new TextLabel ();
	private TextLabel instructionLabel5 = new TextLabel ();
	private JPanel contentPanel = new JPanel ();
	private BorderLayout contentLayout = new BorderLayout ();
	private JPanel buttonPanel = new JPanel ();
	private AntialiasedButton exitButton = new AntialiasedButton ();
	private BorderLayout buttonLayout = new BorderLayout ();
	private JPanel mainPanel = new JPanel ();
	private StretchFlowLayout mainPanelLayout = new StretchFlowLayout ();
	/**
	 * The fixed-field code entries; each one's row is set by the assembly order in initComponents.
	 */
	private JTextField spiralField = new JTextField ();
	private JTextField traditionalField = new JTextField ();
	private JTextField floorCoverField = new JTextField ();
	private AntialiasedButton activateButton = new AntialiasedButton ();
	private JPanel row3Panel = new JPanel ();
	private JPanel row2Panel = new JPanel ();
	private JPanel row1Panel = new JPanel ();
	private TextLabel code1Label = new TextLabel ();
	private TextLabel code2Label = new TextLabel ();
	private TextLabel code3Label = new TextLabel ();
	private TextLabel titleLabel = new TextLabel ();
	private TextLabel subtitleLabel = new TextLabel ();
	private AntialiasedButton enterKeyButton = new AntialiasedButton ();
	private JPanel footerPanel = new JPanel ();
	private BorderLayout footerLayout = new BorderLayout ();
	private TextLabel footerLabel = new TextLabel ();
	private JPanel lastRowPanel = new JPanel ();
	private TextLabel code4Label = new TextLabel ();
	private JTextField drillBooksField = new JTextField ();
	/**
	 * A lowered bevel with 5-pixel inner padding that frames the button bar.
	 */
	private Border panelBorder =  
	 BorderFactory.createCompoundBorder (
	      BorderFactory.createBevelBorder (
	    		  BevelBorder.LOWERED, 
	    		  Color.white, 
	    		  Color.white, 
	    		  new Color (117, 117,117), 
	    		  new Color (168, 168, 168)), 
	      BorderFactory.createEmptyBorder (5, 5, 5, 5));
}
