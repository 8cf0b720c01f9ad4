package app.menutools;

import app.curve.Drill;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.Frame;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Protects the open drill with a password: the password is typed twice and kept with the drill,
 * which is then marked protected. UnlockDrillDialog lifts the protection again.
 */
public class DrillPasswordDialog extends JDialog
{
	private Drill drill;
	private final TextLabel passwordLabel = new TextLabel();
	private final TextLabel confirmLabel = new TextLabel();
	private final JPasswordField passwordField = new JPasswordField(20);
	private final JPasswordField confirmField = new JPasswordField(20);
	private final AntialiasedButton okButton = new AntialiasedButton();
	private final AntialiasedButton cancelButton = new AntialiasedButton();

	public DrillPasswordDialog(Application app)
	{
		// Modal, so setVisible(true) holds the caller until the dialog is hidden.
		super(app.getDialogs().getFrame(), StringResources.getText("menuTools.DrillPassword.0"), true);
		// The drill is taken once, when the dialog is built; a drill opened afterwards is not the
		// one protected.
		this.drill = app.getViewManager().getDrill();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		passwordLabel.setText(StringResources.getText("menuTools.DrillPassword.1"));
		confirmLabel.setText(StringResources.getText("menuTools.DrillPassword.2"));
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
				// Cancel only hides the dialog; the drill is left untouched.
				setVisible(false);
			}
		});
		JPanel fieldPanel = new JPanel(new GridLayout(2, 2, 5, 5));
		fieldPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fieldPanel.add(passwordLabel);
		fieldPanel.add(passwordField);
		fieldPanel.add(confirmLabel);
		fieldPanel.add(confirmField);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(fieldPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Enter presses OK from any field; Escape is not bound here.
		getRootPane().setDefaultButton(okButton);
		pack();
		// Called after pack so the dialog's size is known when it is centred.
		WindowUtil.centerOnParent((Frame) getOwner(), this);
	}

	private void onOk(ActionEvent e)
	{
		String password = new String(passwordField.getPassword());
		// An empty password is refused, as is any mismatch between the two fields; both cases show
		// the same message.
		if (password.length() == 0 || !password.equals(new String(confirmField.getPassword())))
		{
			JOptionPane.showMessageDialog(this, StringResources.getText("menuTools.DrillPassword.3"));
			return;
		}
		// The password is stored in drillName, flagLast marks the drill protected and dirty flags
		// the drill as changed.
		drill.drillName = password;
		drill.flagLast = true;
		drill.dirty = true;
		setVisible(false);
	}
}
