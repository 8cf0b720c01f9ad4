package py3d.dialogs;

import app.curve.Drill;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.Frame;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Lifts the restrictions set in the drill's properties once the drill's password is given. A drill
 * without a password is unlocked by any answer.
 */
public class UnlockDrillDialog extends JDialog
{
	private Drill drill;
	private boolean confirmed = false;
	private final TextLabel promptLabel = new TextLabel();
	private final JPasswordField passwordField = new JPasswordField(20);
	private final AntialiasedButton okButton = new AntialiasedButton();
	private final AntialiasedButton cancelButton = new AntialiasedButton();

	public UnlockDrillDialog(Application app, Drill drill)
	{
		super(app.getDialogs().getFrame(), StringResources.getText("dialogs.UnlockDrill.0"), true);
		this.drill = drill;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		promptLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		promptLabel.setText(StringResources.getText("dialogs.UnlockDrill.1"));
		okButton.setText(StringResources.getText("common.Okay"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onOk(e);
			}
		});
		cancelButton.setText(StringResources.getText("common.Cancel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		JPanel fieldPanel = new JPanel();
		fieldPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fieldPanel.add(promptLabel);
		fieldPanel.add(passwordField);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(fieldPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Enter in the password field presses OK.
		getRootPane().setDefaultButton(okButton);
		pack();
		WindowUtil.centerOnParent((Frame) getOwner(), this);
	}

	private void onOk(ActionEvent e)
	{
		// An empty field is checked like any other answer; a drill without a password matches any
		// answer.
		if (!drill.matchesNotes(new String(passwordField.getPassword())))
		{
			JOptionPane.showMessageDialog(this, StringResources.getText("dialogs.UnlockDrill.2"));
			// On a wrong answer the field is emptied and the dialog stays open for another try.
			passwordField.setText("");
			return;
		}
		// All restrictions are lifted together, and dirty marks the drill as changed so the unlock
		// can be saved.
		drill.hasNotes = false;
		drill.flagNew = false;
		drill.flagGoto = false;
		drill.flagExtra = false;
		drill.flagLock = false;
		drill.flagLast = false;
		drill.dirty = true;
		// Set only on a match; Cancel or closing the window leaves it false.
		confirmed = true;
		setVisible(false);
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}
}
