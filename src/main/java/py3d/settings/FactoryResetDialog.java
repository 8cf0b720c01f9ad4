/*
 * A confirmation dialog that restores factory settings. The Reset button stays disabled until the
 * confirmation field holds the word RESET in any letter case; the check runs on each key release.
 * The overridden setVisible may ask about unsaved drill changes before the dialog is shown. Reset
 * clears the settings through FileUtil, shows a message and ends the process, while Cancel only
 * hides the dialog.
 */
package py3d.settings;

import app.curve.Drill;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import py3d.app.Application;
import py3d.app.StringResources;

/**
* A dialog that resets the settings to their factory state once the user
* has typed "RESET" into the confirmation field.
*/
public class FactoryResetDialog extends JDialog
{
	/**
	 * Set only by the constructor that takes an Application; the other two constructors leave app
	 * and settings null.
	 */
	private Application app;
	/**
	 * setVisible reads its dirty flag to decide whether to ask the user before showing the dialog.
	 */
	private Drill settings;

	private JPanel contentPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	private JPanel buttonPanel = new JPanel();
	private JPanel centerPanel = new JPanel();

	private AntialiasedButton resetButton = new AntialiasedButton();
	private AntialiasedButton cancelButton = new AntialiasedButton();
	private Border paddingBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	private BorderLayout buttonLayout = new BorderLayout();
	private StretchFlowLayout textLayout = new StretchFlowLayout();
	private JPanel messagePanel = new JPanel();
	private PaddedTextArea messageArea = new PaddedTextArea();

	private JTextField confirmField =  new JTextField();
	private JPanel confirmPanel = new JPanel();

	/**
	 * Uses a fixed size of 350 by 300 instead of pack, so the layout has to fit inside that size.
	 */
	public FactoryResetDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);

		try
		{
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			buildUi();
			setSize(new Dimension(350, 300));
			WindowUtil.positionOver(owner, this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Uses a new Frame with no window as owner and creates a non-modal dialog without an
	 * Application, so settings stays null and setVisible never asks about unsaved changes.
	 */
	public FactoryResetDialog()
	{
		this(new Frame(), "FactoryReset", false);
	}

	/**
	* Modal dialog owned by the application's frame.
	*/
	public FactoryResetDialog(Application app, Drill gridSettings)
	{
		// The owner frame comes from the application's dialogs object, and the title is looked up
		// from the string resources.
		this(app.getDialogs().getFrame(), StringResources.getText("FactoryReset.1"), true);
		this.app = app;
		this.settings = gridSettings;
	}

	private void buildUi() throws Exception
	{
		contentPanel.setLayout(contentLayout);

		resetButton.setFont(new Font("Dialog", Font.BOLD, 11));
		resetButton.setText(StringResources.getText("FactoryReset.3"));
		// Starts disabled; only updateResetState enables it.
		resetButton.setEnabled(false);
		resetButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onReset(e);
			}
		});

		cancelButton.setFont(new Font("Dialog", Font.BOLD, 11));
		cancelButton.setText(StringResources.getText("FactoryReset.5"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onCancel(e);
			}
		});

		buttonPanel.setBorder(paddingBorder);
		buttonPanel.setLayout(buttonLayout);
		centerPanel.setLayout(textLayout);

		messageArea.setFont(new Font("Dialog", Font.BOLD, 11));
		messageArea.setOpaque(false);
		messageArea.setPreferredSize(new Dimension(300, 150));
		messageArea.setEditable(false);
		// The five resource strings are joined with no separator, so any spacing or line breaks
		// between them have to be part of the strings themselves.
		messageArea.setText(new StringBuilder()
		 .append(StringResources.getText("FactoryReset.7"))
		 .append(StringResources.getText("FactoryReset.8"))
		 .append(StringResources.getText("FactoryReset.9"))
		 .append(StringResources.getText("FactoryReset.10"))
		 .append(StringResources.getText("FactoryReset.11"))
		 .toString());

		textLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		confirmField.setFont(new Font("Dialog", Font.BOLD, 11));
		confirmField.setPreferredSize(new Dimension(80, 20));
		// keyReleased fires after the field's text has been updated, so getText already includes
		// the key just typed.
		confirmField.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				updateResetState(e);
			}
		});

		getContentPane().add(contentPanel);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(messagePanel);
		centerPanel.add(confirmPanel);
		confirmPanel.add(confirmField);
		messagePanel.add(messageArea);
		buttonPanel.add(resetButton, BorderLayout.EAST);
		// Reset is placed at the east edge and Cancel at the west edge of the button row.
		buttonPanel.add(cancelButton, BorderLayout.WEST);
	}

	/**
	* Shows the dialog. If the drill has unsaved changes, the user is asked
	* first; answering yes keeps the dialog hidden.
	*/
	public void setVisible(boolean visible)
	{
		// Because && stops at the first false operand, the question is asked only when the dialog
		// is being shown and a drill with unsaved changes exists.
		boolean cancel = visible && settings != null && settings.dirty &&
		 JOptionPane.showConfirmDialog(this, StringResources.getText("FactoryReset.13"), StringResources.getText("FactoryReset.14"),
		 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
		// Hiding always goes through, because cancel can only be true when visible is true.
		if(!cancel) super.setVisible(visible);
	}

	/**
	* Resets the settings, then quits, leaving it to user to relaunch
	*/
	private void onReset(ActionEvent e)
	{
		// The settings are reset before the process exits, and the backup file limit is read from
		// the application's network handler first.
		FileUtil.resetSettings(app.getNetworkHandler().getBackupMaxFiles());
		// The message dialog is modal, so the exit below waits until the user dismisses it.
		JOptionPane.showMessageDialog(this, StringResources.getText("FactoryReset.15"));
		// Ends the whole JVM with status 0; control never returns to the button handler.
		System.exit(0);
	}

	/**
	* Close the dialog
	*/
	private void onCancel(ActionEvent e)
	{
		// Calls the overridden setVisible with false, so the unsaved-changes question is skipped.
		this.setVisible(false);
	}

	/**
	* Enable the Reset button when the user types "RESET". Don't enforce caps.
	*/
	public void updateResetState(KeyEvent e)
	{
		// The comparison ignores case but is otherwise exact, so "reset" and "Reset" enable the
		// button, while "RESET " with a trailing space or " RESET" does not.
		if(confirmField.getText().equalsIgnoreCase("RESET"))
		{
			resetButton.setEnabled(true);
			resetButton.setForeground(Color.red);
		}
		else
		{
			resetButton.setForeground(Color.black);
			resetButton.setEnabled(false);
		}
	}

}
