/*
 * Shows read-only facts about the running JVM and OS. Each label is a localized prefix followed by
 * a system property or the default locale. buildLayout first gives every label a font and an
 * initial resource text and adds the labels in display order; the constructor then overwrites each
 * text with the prefixed value. applyTheme only recolours the background, and refresh does
 * nothing.
 */
package py3d.options;

import py3d.app.FrameStyle;
import py3d.app.StringResources;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

import java.awt.Font;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class SystemInfoPanel extends JPanel
{
	private TextLabel osNameLabel = new TextLabel();
	private TextLabel osVersionLabel = new TextLabel();
	private TextLabel javaVersionLabel = new TextLabel();
	private TextLabel vendorLabel = new TextLabel();
	private TextLabel userNameLabel = new TextLabel();
	private TextLabel osArchLabel = new TextLabel();
	private TextLabel localeLabel = new TextLabel();
	private StretchFlowLayout layout = new StretchFlowLayout();
	/**
	 * The left inset of 40 indents every label, since buildLayout sets this as the border of the
	 * panel.
	 */
	Border emptyBorder = BorderFactory.createEmptyBorder(0, 40, 0, 0);

	public SystemInfoPanel()
	{
		try
		{
			buildLayout();
			// System.getProperty returns null for an unset key, and string concatenation then
			// shows "null" after the prefix.
			vendorLabel.setText(StringResources.getText("settings.PnlSystemInfo.0") + System.getProperty("java.vendor"));
			javaVersionLabel.setText(StringResources.getText("settings.PnlSystemInfo.2") + System.getProperty("java.version"));
			osNameLabel.setText(StringResources.getText("settings.PnlSystemInfo.4") + System.getProperty("os.name"));
			osVersionLabel.setText(StringResources.getText("settings.PnlSystemInfo.6") + System.getProperty("os.version"));
			osArchLabel.setText(StringResources.getText("settings.PnlSystemInfo.8") + System.getProperty("os.arch"));
			userNameLabel.setText(StringResources.getText("settings.PnlSystemInfo.10") + System.getProperty("user.name"));
			// Locale.getDefault() is rendered by its toString, for example "en_US".
			localeLabel.setText(StringResources.getText("settings.PnlSystemInfo.24") + Locale.getDefault());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The labels are added in a different order from the one used by the constructor to set their
	 * text. On screen the order is OS name, OS version, architecture, locale, vendor, Java
	 * version, then user name.
	 */
	private void buildLayout() throws Exception
	{
		setLayout(layout);
		setBorder(emptyBorder);
		osNameLabel.setFont(new Font("Dialog", Font.PLAIN, 13));
		osNameLabel.setText(StringResources.getText("settings.PnlSystemInfo.13"));
		osVersionLabel.setFont(new Font("Dialog", Font.PLAIN, 13));
		osVersionLabel.setText(StringResources.getText("settings.PnlSystemInfo.15"));
		javaVersionLabel.setFont(new Font("Dialog", Font.PLAIN, 13));
		javaVersionLabel.setText(StringResources.getText("settings.PnlSystemInfo.17"));
		vendorLabel.setFont(new Font("Dialog", Font.PLAIN, 13));
		vendorLabel.setText(StringResources.getText("settings.PnlSystemInfo.19"));
		userNameLabel.setFont(new Font("Dialog", Font.PLAIN, 13));
		userNameLabel.setText(StringResources.getText("settings.PnlSystemInfo.21"));
		osArchLabel.setFont(new Font("Dialog", Font.PLAIN, 13));
		osArchLabel.setText(StringResources.getText("settings.PnlSystemInfo.23"));
		localeLabel.setFont(new Font("Dialog", Font.PLAIN, 13));
		// The constructor uses the same key as the prefix for the locale value.
		localeLabel.setText(StringResources.getText("settings.PnlSystemInfo.24"));
		layout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		layout.setVgap(10);
		add(osNameLabel);
		add(osVersionLabel);
		add(osArchLabel);
		add(localeLabel);
		add(vendorLabel);
		add(javaVersionLabel);
		add(userNameLabel);
	}

	public void applyTheme(FrameStyle style)
	{
		setBackground(style.getBaseColor());
	}

	/**
	 * The texts are fixed at construction, so there is nothing to reload here.
	 */
	public void refresh()
	{
	}
}
