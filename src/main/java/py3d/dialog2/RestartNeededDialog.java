/*
 * Modal notice that a restart is needed. The close button only hides the dialog. The restart
 * button hides it, clears the view renderer's lockup trace and closes the scene loader. The layout
 * is a message in a bevelled panel above a south strip, with the restart button at the West and
 * the close button at the East. The Application-based constructor stores the context that restart
 * needs; the other constructors leave it null.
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

public class RestartNeededDialog extends JDialog
{
	private Frame owner;
	private Application context;

	private final JPanel mainPanel = new JPanel();
	private final PaddedTextArea messageArea = new PaddedTextArea();
	private final JPanel dismissPanel = new JPanel();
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

	private final JButton closeButton = new JButton();
	private final JButton restartButton = new JButton();
	private final JPanel westPanel = new JPanel();
	
	// ----------------------------------------------------------------------------

    public RestartNeededDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);

		// Setup failures are printed rather than thrown; this variant sizes the dialog to 429x136
		// and stores no context.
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

	public RestartNeededDialog()
	{
		this(null, "RVAssetRestartNeeded", true);
	}
	
	// ----------------------------------------------------------------------------

	public RestartNeededDialog(Application context)
	{
		// Owner frame and title come from the application, and the south strip's color is set
		// before initComponents lays it out.
		super(context.getDialogs().getFrame(),
			StringResources.getText("prompts.RVAssetRestartNeeded.1"), true);
		this.context = context;
		this.owner = context.getDialogs().getFrame();

		try
		{
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			southPanel.setBackground(context.getDialogs().getBaseColor());
			initComponents();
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
	    // The message and button text all come from the "prompts.RVAssetRestartNeeded" resource
	    // keys.
	    messageArea.setBorder(compoundBorder);
		messageArea.setBackground(UIManager.getColor("Label.background"));
	    messageArea.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
	    messageArea.setDisabledTextColor(Color.lightGray);
	    messageArea.setEditable(false);
	    messageArea.setMargin(new Insets(5, 5, 5, 5));
	    messageArea.setText(StringResources.getText("prompts.RVAssetRestartNeeded.4"));
	    messageArea.setLineWrap(true);
	    messageArea.setWrapStyleWord(true);
	    setResizable(false);
	    southPanel.setLayout(southLayout);
	    // A 5-pixel top gap separates the buttons from the message.
	    southPanel.setBorder(new EmptyBorder(5,0,0,0));
	    messagePanel.setLayout(messageLayout);
	    messagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
	    mainPanel.setLayout(new BorderLayout());
	    mainPanel.add(messagePanel);
	    mainPanel.add(southPanel,"South");
	    // Non-opaque panels let the south strip's base color show behind the buttons.
	    dismissPanel.setOpaque(false);
	    southPanel.add(dismissPanel,  "East");
	    dismissPanel.add(closeButton);
	    closeButton.addActionListener(new java.awt.event.ActionListener()
	    {
	    	public void actionPerformed(ActionEvent e)
	    	{
	    		setVisible(false);
	    	}
	  	});

	    // Both buttons get the same 100x24 preferred size so they match in width.
	    closeButton.setPreferredSize(new Dimension(100,24));
	    closeButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
	    closeButton.setFocusPainted(false);
	    closeButton.setText(StringResources.getText("prompts.RVAssetRestartNeeded.6"));

	    southPanel.add(westPanel, "West");
	    westPanel.setLayout(new FlowLayout());
	    westPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
	    westPanel.setOpaque(false);
	    westPanel.add(restartButton);
	    restartButton.setPreferredSize(new Dimension(100, 24));
	    restartButton.addActionListener(new java.awt.event.ActionListener()
	    {
	    	public void actionPerformed(ActionEvent e)
	    	{
	    		restart();
	    	}
	  	});

	    restartButton.setFocusPainted(false);
	    restartButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
	    restartButton.setText(StringResources.getText("prompts.RVAssetRestartNeeded.8"));
	    messagePanel.add(messageArea, "Center");
	    getContentPane().add(mainPanel, "Center");

	}
	private void restart()
	{
		// The dialog is hidden before the lockup trace is cleared and the scene loader is closed.
		// Reaches context, so it needs the Application-based constructor.
		setVisible(false);
		context.getViewRenderer().clearLockupTrace();
		context.getSceneLoader().close();
	}
}
