/*
 * Modal confirmation before resetting matching: a read-only message above two buttons. The West
 * button sets the reset flag true, the East button sets it false, and both hide the dialog. The
 * caller shows the dialog modally and reads isReset once it returns. Both constructors build the
 * same layout through initComponents. The Application-based one also takes its owner frame and its
 * button-strip color from the application's dialogs object.
 */
package py3d.dialog2;

import app.license.WindowUtil;
import app.ui.widgets.PaddedTextArea;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class OkayToResetDialog extends JDialog
{
	private Frame owner;
	private Application context;

	private final JPanel mainPanel = new JPanel();
	private final PaddedTextArea messageArea = new PaddedTextArea();
	private final JPanel buttonPanel = new JPanel();
	private final JPanel southPanel = new JPanel();
	private final BorderLayout southLayout = new BorderLayout();
	private final JPanel messagePanel = new JPanel();
	private final BorderLayout messageLayout = new BorderLayout();

	private final Border paddingBorder =
		BorderFactory.createEmptyBorder(5,5,5,5);
	private final Border emptyBorder =
		BorderFactory.createEmptyBorder();
	private final Border compoundBorder =
		BorderFactory.createCompoundBorder(emptyBorder,paddingBorder);

	private final JButton dontResetButton = new JButton();
	private final JButton okayButton = new JButton();
	private final JPanel westPanel = new JPanel();
	
	/**
	 * Defaults to false, so dismissing with the window's close control counts as not resetting.
	 */
	private boolean reset=false;

	// ----------------------------------------------------------------------------

    public OkayToResetDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);

		// Setup failures are printed rather than thrown, so a dialog is always returned; this
		// variant uses a 429x136 size and stores neither context nor owner.
		try
		{
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			initComponents();
			setSize(new Dimension(429, 136));
			
			WindowUtil.centerOnOwner(frame,this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public OkayToResetDialog()
	{
		this(null, "OkayToResetMatching", true);
	}
	
	// ----------------------------------------------------------------------------

	public OkayToResetDialog(Application context)
	{
		// Owner frame and title come from the application. Context and owner are stored here, and
		// the south strip gets the application's base color before initComponents lays it out.
		super(context.getDialogs().getFrame(),
			StringResources.getText("prompts.OkayToResetMatching.0"), true);
		this.context = context;
		this.owner = context.getDialogs().getFrame();

		try
		{
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			southPanel.setBackground(context.getDialogs().getBaseColor());
			initComponents();
			// Slightly smaller than the other constructor's 429x136.
			setSize(new Dimension(375, 140));
			
			WindowUtil.centerOnOwner(owner,this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	// ----------------------------------------------------------------------------

	void initComponents() throws Exception
	{
	    // The message sits in a bevelled panel at the center of mainPanel. Below it a south strip
	    // holds okayButton in westPanel and dontResetButton in buttonPanel at the East.
	    messageArea.setBorder(compoundBorder);
		messageArea.setBackground(UIManager.getColor("Label.background"));
	    messageArea.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
	    messageArea.setDisabledTextColor(Color.lightGray);
	    messageArea.setEditable(false);
	    messageArea.setMargin(new Insets(5, 5, 5, 5));
	    messageArea.setText(StringResources.getText("prompts.OkayToResetMatching.1"));
	    messageArea.setLineWrap(true);
	    messageArea.setWrapStyleWord(true);
	    setResizable(false);
	    southPanel.setLayout(southLayout);
	    // A 5-pixel top gap separates the button strip from the message.
	    southPanel.setBorder(new EmptyBorder(5,0,0,0));
	    messagePanel.setLayout(messageLayout);
	    messagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
	    mainPanel.setLayout(new BorderLayout());
	    mainPanel.add(messagePanel);
	    mainPanel.add(southPanel,"South");
	    // The button panels are non-opaque so the south strip's background color shows behind the
	    // buttons.
	    buttonPanel.setOpaque(false);
	    southPanel.add(buttonPanel,  "East");
	    buttonPanel.add(dontResetButton);
	    dontResetButton.addActionListener(new java.awt.event.ActionListener()
			{
	    		public void actionPerformed(ActionEvent e)
				{
	      			reset=false;	      			
	      			setVisible(false);
	    		}
	  		});

	    // The same fixed 100x24 preferred size on both buttons keeps them equal in width.
	    dontResetButton.setPreferredSize(new Dimension(100,24));
	    dontResetButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
	    dontResetButton.setFocusPainted(false);
	    dontResetButton.setText("Don't Reset");
	    
	    southPanel.add(westPanel, "West");
	    westPanel.setLayout(new FlowLayout());
	    westPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
	    westPanel.setOpaque(false);
	    westPanel.add(okayButton);
	    okayButton.setPreferredSize(new Dimension(100, 24));
	    okayButton.addActionListener(new java.awt.event.ActionListener()
			{
	    		public void actionPerformed(ActionEvent e)
	    		{
	      			reset=true;
	      			setVisible(false);
	    		}
	  		});
	    okayButton.setFocusPainted(false);
	    okayButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
	    okayButton.setText("Okay to RESET");
	    messagePanel.add(messageArea, "Center");
	    getContentPane().add(mainPanel, "Center");

	}
	/**
	 * Meaningful after the modal dialog returns; true only if "Okay to RESET" was the last button
	 * pressed.
	 */
	public boolean isReset()
	{
		return reset;
	}
	
}
