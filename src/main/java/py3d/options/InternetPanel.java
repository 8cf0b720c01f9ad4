/*
 * Stacks the HttpProxyPanel, the FtpProxyPanel and a checkbox for the CheckMessages setting in a
 * StretchFlowLayout. load must be called before save: it stores the Preferences, binds both
 * sub-panels to the context and fills every field. save pushes the fields back through the
 * sub-panels and persists. No dirty flag is kept, so every save call writes and persists.
 */
package py3d.options;

import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;
import app.ui.widgets.CheckBox;
import layout.StretchFlowLayout;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class InternetPanel extends JPanel
{
	private Preferences settings;
	private HttpProxyPanel generalPanel = new HttpProxyPanel();
	private FtpProxyPanel advancedPanel = new FtpProxyPanel();
	private StretchFlowLayout panelLayout = new StretchFlowLayout();
	private final JPanel checkPanel = new JPanel();
	private final CheckBox messageCheckBox = new CheckBox();
	private final Border lineBorder = BorderFactory.createLineBorder(Color.black, 1);
	private final TitledBorder titledBorder = new TitledBorder(lineBorder, StringResources.getText("settings.PnlInternet.0"));
	private final StretchFlowLayout innerLayout = new StretchFlowLayout();

	public InternetPanel()
	{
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
		setLayout(panelLayout);
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		checkPanel.setBorder(titledBorder);
		checkPanel.setOpaque(false);
		checkPanel.setLayout(innerLayout);
		messageCheckBox.setOpaque(false);
		messageCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
		messageCheckBox.setFocusPainted(false);
		messageCheckBox.setText(StringResources.getText("settings.PnlInternet.3"));
		checkPanel.add(messageCheckBox);
		add(generalPanel);
		add(advancedPanel);
		add(checkPanel);
	}

	/**
	 * Reloads every field from current settings. CheckMessages defaults to true when it was never
	 * stored.
	 */
	private void refreshSettings()
	{
		generalPanel.loadFields();
		advancedPanel.loadValues();
		messageCheckBox.setSelected(settings.getDisplayBoolean("CheckMessages", true));
	}

	/**
	 * The sub-panels are bound before refreshSettings runs, so their load calls can read from the
	 * context.
	 */
	void load(Application context)
	{
		settings = context.getNetworkHandler();
		generalPanel.bindSettings(context);
		advancedPanel.bindSettings(context);
		refreshSettings();
		setBackground(context.getDialogs().getBaseColor());
	}

	/**
	 * Each sub-panel writes its own fields before settings.saveSettings persists everything in one
	 * call.
	 */
	void save()
	{
		generalPanel.saveFields();
		advancedPanel.saveValues();
		settings.setDisplayBoolean("CheckMessages", messageCheckBox.isSelected());
		settings.saveSettings();
	}
}
