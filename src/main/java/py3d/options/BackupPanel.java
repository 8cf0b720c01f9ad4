package py3d.options;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.ui.PickBackupDirectoryDialog;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The backup settings: whether a save also rotates numbered backups, how many are kept, and the
 * folder that holds them. loadSettings must run before saveSettings.
 */
public class BackupPanel extends JPanel
{
	private Application context;
	private Preferences settings;
	private final CheckBox enabledBox = new CheckBox();
	private final TextLabel countLabel = new TextLabel();
	/**
	 * Allows 1 to 9 backups in steps of 1; shows 5 until loadSettings sets the stored count.
	 */
	private final JSpinner countSpinner = new JSpinner(new SpinnerNumberModel(5, 1, 9, 1));
	private final TextLabel folderLabel = new TextLabel();
	private final JTextField folderField = new JTextField();
	private final AntialiasedButton browseButton = new AntialiasedButton();

	public BackupPanel()
	{
		// A failure while building is only printed, so the panel may still show with some widgets
		// missing.
		try
		{
			buildUi();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void buildUi()
		throws Exception
	{
		setLayout(new StretchFlowLayout());
		enabledBox.setOpaque(false);
		enabledBox.setFont(new Font("Dialog", Font.PLAIN, 11));
		enabledBox.setText(StringResources.getText("settings.PnlBackup.0"));
		countLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		countLabel.setText(StringResources.getText("settings.PnlBackup.1"));
		folderLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		folderLabel.setText(StringResources.getText("settings.PnlBackup.2"));
		// Read-only, so the path changes only through the browse dialog.
		folderField.setEditable(false);
		browseButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		browseButton.setText(StringResources.getText("settings.PnlBackup.3"));
		browseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onBrowse(e);
			}
		});
		JPanel countRow = new JPanel();
		countRow.setOpaque(false);
		countRow.add(countLabel);
		countRow.add(countSpinner);
		JPanel folderRow = new JPanel();
		folderRow.setOpaque(false);
		folderRow.add(folderField);
		folderRow.add(browseButton);
		folderField.setColumns(30);
		add(enabledBox);
		add(countRow);
		add(folderLabel);
		add(folderRow);
	}

	/**
	 * Must run before saveSettings and before browsing, since both use the settings and
	 * application stored here.
	 */
	void loadSettings(Application application)
	{
		context = application;
		settings = application.getNetworkHandler();
		enabledBox.setSelected(settings.isBackupEnabled());
		countSpinner.setValue(Integer.valueOf(settings.getBackupMaxFiles()));
		folderField.setText(settings.getBackupPath());
		setBackground(application.getDialogs().getBaseColor());
	}

	void saveSettings()
	{
		// All three values are set before saveSettings writes them out.
		settings.setBackupEnabled(enabledBox.isSelected());
		settings.setBackupMaxFiles(((Integer) countSpinner.getValue()).intValue());
		settings.setBackupPath(folderField.getText());
		settings.saveSettings();
	}

	private void onBrowse(ActionEvent e)
	{
		PickBackupDirectoryDialog dialog = new PickBackupDirectoryDialog(context.getDialogs().getFrame(), context);
		dialog.setVisible(true);
		// A null path means no folder was picked, so the current one stays.
		if (dialog.getSelectedPath() != null)
		{
			folderField.setText(dialog.getSelectedPath());
		}
	}
}
