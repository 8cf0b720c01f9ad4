package py3d.options;

import app.ui.widgets.AntialiasedButton;
import py3d.activation.ActivatorDialog;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists the plug-in tool sets, each marked as installed or not, with a button that opens the
 * plug-ins page of the activation dialog.
 */
public class PluginsPanel extends JPanel
{
	/**
	 * Both stay null until refreshList runs, and the activate button needs them.
	 */
	private Frame owner;
	private Application context;
	private final JList pluginList = new JList();
	private final AntialiasedButton activateButton = new AntialiasedButton();

	public PluginsPanel()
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
		setLayout(new BorderLayout());
		pluginList.setFont(new Font("Dialog", Font.PLAIN, 11));
		activateButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		activateButton.setText(StringResources.getText("settings.PnlPlugins.0"));
		activateButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onActivate(e);
			}
		});
		JPanel buttonRow = new JPanel();
		buttonRow.setOpaque(false);
		buttonRow.add(activateButton);
		add(new JScrollPane(pluginList), BorderLayout.CENTER);
		add(buttonRow, BorderLayout.SOUTH);
	}

	/** Fills the list from the known tool sets and the ones the stored licence enables. */
	void refreshList(Frame owner, Application application)
	{
		this.owner = owner;
		this.context = application;
		// Only the default tool sets are listed; an installed name missing from that list is not
		// shown. Names are matched with equals.
		Vector installed = application.getNetworkHandler().getInstalledToolSets();
		Vector all = application.getNetworkHandler().getDefaultToolSets();
		Vector rows = new Vector();
		for (int i = 0; i < all.size(); i++)
		{
			String name = (String) all.elementAt(i);
			String state = installed.contains(name) ? StringResources.getText("settings.PnlPlugins.1")
				: StringResources.getText("settings.PnlPlugins.2");
			rows.add(name + "  (" + state + ")");
		}
		pluginList.setListData(rows);
		setBackground(application.getDialogs().getBaseColor());
	}

	/** Nothing is edited here, so closing the dialog only clears the selection. */
	void reset()
	{
		pluginList.clearSelection();
	}

	private void onActivate(ActionEvent e)
	{
		// The list is rebuilt once showPluginsPage returns, so any change it made to the installed
		// sets shows at once.
		new ActivatorDialog(owner, context).showPluginsPage();
		refreshList(owner, context);
	}
}
