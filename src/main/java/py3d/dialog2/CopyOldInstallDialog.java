/*
 * Modal prompt asking whether to copy files from an old install, with a checkbox that stops the
 * prompt from being offered again. initComponents stacks a header, a bordered read-only text body,
 * the checkbox and a right-aligned pair of buttons. Each button handler writes a choice constant
 * into the public choice field and calls finishChoice. finishChoice saves the suppression flag
 * through the Application's network handler when the box is ticked, then hides the dialog. Callers
 * read choice after the modal dialog returns, and isCopyOldInstallFiles reports whether the prompt
 * flag is still set.
 */
package py3d.dialog2;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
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
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class CopyOldInstallDialog extends JDialog
{
    public static int CHOICE_DECLINE = 0;
    public static int CHOICE_ACCEPT = 1;

	private Application context;

	private JPanel mainPanel = new JPanel();
	private TextLabel headerLabel = new TextLabel();
	private PaddedTextArea bodyArea = new PaddedTextArea();
	private CheckBox copyCheckBox = new CheckBox();
	private AntialiasedButton yesButton = new AntialiasedButton();
	/**
	 * Starts as CHOICE_ACCEPT, so closing the window without pressing either button leaves the
	 * accept value in place.
	 */
	public int choice = CHOICE_ACCEPT;
	private AntialiasedButton noButton = new AntialiasedButton();
	private JPanel buttonsPanel = new JPanel();
	private StretchFlowLayout buttonLayout = new StretchFlowLayout();
	private JPanel eastPanel = new JPanel();
	private BorderLayout eastLayout = new BorderLayout();
	private JPanel bodyPanel = new JPanel();
	private BorderLayout bodyLayout = new BorderLayout();

	private Border paddingBorder =
		BorderFactory.createEmptyBorder(5,5,5,5);
	private Border emptyBorder =
		BorderFactory.createEmptyBorder();
	/**
	 * An empty outer border wrapped around 5-pixel padding, set on the body text so it sits inset
	 * from the lowered bevel of bodyPanel.
	 */
	private Border bodyBorder =
		BorderFactory.createCompoundBorder(emptyBorder,paddingBorder);

	public CopyOldInstallDialog(Frame frame, String title, boolean modal, Application context)
	   {
	     super(frame, title, modal);

	     // Components are built and laid out first, then the size is fixed at 350x225 and the
	     // dialog is centered on frame. Context is stored last and is first read when a button
	     // fires finishChoice. Any exception during setup is printed, not thrown, so the caller
	     // still gets a dialog.
	     try
	     {

	       setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	       initComponents();
	       setSize(new Dimension(350, 225));
	       WindowUtil.centerOnOwner(frame,this);
	       this.context = context;
	     }
	     catch (Exception ex)
	       {
	         ex.printStackTrace();
	       }
	 	}

	public CopyOldInstallDialog()
	{
		// Modal variant with no owner frame, a fixed title and a null context.
		this(null, "3D Update",true,null);
	}

	public CopyOldInstallDialog(Frame frame, Application context)
	{
		// Modal, with the title taken from the string resources.
		this(frame,StringResources.getText("prompts.CopyFromOldInstall.1"),true,context);
	}


	void initComponents() throws Exception
	{
		// Header, body, checkbox and button row are added to mainPanel in that order under
		// StretchFlowLayout. The buttons sit in the East of eastPanel so they align right. The
		// body text is four resource strings joined with nothing between them.
		bodyArea.setBorder(bodyBorder);
		mainPanel.setLayout(buttonLayout);
		headerLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
		headerLabel.setText(StringResources.getText("prompts.CopyFromOldInstall.3"));
		bodyArea.setBackground(UIManager.getColor("Label.background"));
		bodyArea.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		bodyArea.setDisabledTextColor(Color.lightGray);
		bodyArea.setEditable(false);
		bodyArea.setMargin(new Insets(5, 5, 5, 5));
		bodyArea.setText(StringResources.getText("prompts.CopyFromOldInstall.6")+
				StringResources.getText("prompts.CopyFromOldInstall.7")+
				StringResources.getText("prompts.CopyFromOldInstall.8")+
				StringResources.getText("prompts.CopyFromOldInstall.9"));
		bodyArea.setLineWrap(true);
		bodyArea.setWrapStyleWord(true);
		copyCheckBox.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
		copyCheckBox.setFocusPainted(false);
		copyCheckBox.setText(StringResources.getText("prompts.CopyFromOldInstall.11"));
		yesButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		yesButton.setFocusPainted(false);
		yesButton.setText(StringResources.getText("prompts.CopyFromOldInstall.13"));
		// This handler records CHOICE_DECLINE through onDeclined.
		yesButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onDeclined(e);
			}
		}
		);
		setResizable(false);
		// This handler records CHOICE_ACCEPT through onAccepted.
		noButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onAccepted(e);
			}
		}
		);
		noButton.setText(StringResources.getText("prompts.CopyFromOldInstall.14"));
		noButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		noButton.setFocusPainted(false);
		eastPanel.setLayout(eastLayout);
		bodyPanel.setLayout(bodyLayout);
		bodyPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		buttonLayout.setAlignment(FlowLayout.CENTER);
		mainPanel.add(headerLabel);
		mainPanel.add(bodyPanel);
		mainPanel.add(copyCheckBox);
		mainPanel.add(eastPanel);
		buttonsPanel.add(yesButton);
		buttonsPanel.add(noButton);
		getContentPane().add(mainPanel, "Center");
		eastPanel.add(buttonsPanel, "East");
		bodyPanel.add(bodyArea, "Center");
	}

	void finishChoice()
	{
		// Settings are touched only when the checkbox is ticked: the "CopyOldInstallFiles" prompt
		// flag is turned off and saved before the dialog hides. Hiding returns control to a caller
		// blocked on the modal dialog.
		if (copyCheckBox.isSelected())
		{
		  context.getNetworkHandler().setShowPrompt("CopyOldInstallFiles",false);
		  context.getNetworkHandler().saveSettings();
		}
		setVisible(false);
	}

	void onDeclined(ActionEvent e)
	{
		choice = CHOICE_DECLINE;
		finishChoice();
	}

	public boolean isCopyOldInstallFiles()
	{
		// True while the "CopyOldInstallFiles" prompt flag is still enabled in the network
		// handler's settings; finishChoice clears that flag when the checkbox is ticked.
		return context.getNetworkHandler().shouldShowPrompt("CopyOldInstallFiles");
	}


	void onAccepted(ActionEvent e)
	{
		choice = CHOICE_ACCEPT;
		finishChoice();
	}
}
