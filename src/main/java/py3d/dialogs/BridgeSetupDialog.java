package py3d.dialogs;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.ui.PptDirectoryDialog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Sets up the bridge to the performers' practice tools: the folder they are installed in, kept as
 * the "iPASwith3DPlugin" bridge setting that the launch item reads.
 */
public class BridgeSetupDialog extends JDialog
{
	public static final String COMPANION_KEY = "iPASwith3DPlugin";

	private Application context;
	private boolean settingsSaved = false;
	private final TextLabel folderLabel = new TextLabel();
	private final JTextField folderField = new JTextField(30);
	private final AntialiasedButton browseButton = new AntialiasedButton();
	private final AntialiasedButton okButton = new AntialiasedButton();
	private final AntialiasedButton cancelButton = new AntialiasedButton();

	public BridgeSetupDialog(Frame frame, Application app)
	{
		super(frame, StringResources.getText("dialogs.BridgeSetup.0"), true);
		context = app;
		// Closing the window disposes the dialog without saving, so isSettingsSaved stays false.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		folderLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		folderLabel.setText(StringResources.getText("dialogs.BridgeSetup.1"));
		// Shows the folder saved earlier, or an empty field when none is set.
		folderField.setText(app.getNetworkHandler().getBridgeString(COMPANION_KEY, ""));
		browseButton.setText(StringResources.getText("dialogs.BridgeSetup.2"));
		browseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onBrowse(e);
			}
		});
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
				// Cancel only hides the dialog; nothing is written and isSettingsSaved stays
				// false.
				setVisible(false);
			}
		});
		JPanel folderPanel = new JPanel();
		folderPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		folderPanel.add(folderLabel);
		folderPanel.add(folderField);
		folderPanel.add(browseButton);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(folderPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
		WindowUtil.centerOnOwner(frame, this);
	}

	private void onBrowse(ActionEvent e)
	{
		// The owner frame is passed so the folder picker opens over the same window.
		PptDirectoryDialog dialog = new PptDirectoryDialog((Frame) getOwner(), context);
		dialog.setVisible(true);
		// A browse that ends without a choice leaves the typed folder unchanged.
		if (dialog.getSelectedDirectory() != null)
		{
			folderField.setText(dialog.getSelectedDirectory());
		}
	}

	private void onOk(ActionEvent e)
	{
		String folder = folderField.getText().trim();
		// Blank or whitespace-only input is passed as null, not as an empty string.
		context.getNetworkHandler().setBridgeString(COMPANION_KEY, folder.length() == 0 ? null : folder);
		// The settings are written out here rather than left for a later save.
		context.getNetworkHandler().saveSettings();
		// Set only after the save, so callers see true only after OK.
		settingsSaved = true;
		setVisible(false);
	}

	public boolean isSettingsSaved()
	{
		return settingsSaved;
	}
}
