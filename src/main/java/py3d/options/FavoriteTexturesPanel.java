/*
 * Shows an RVDefaultTextureMapEditor on a settings page and stores its entries in Preferences.
 * setup must run before save: it builds a new editor bound to the context, sheet and host canvas,
 * and places it in listPanel. save writes the entries and persists them only when the editor
 * reports a modification.
 */
package py3d.options;

import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;
import app.curve.Drill;
import py3d.WorkspaceView;
import py3d.realview.dialog.RVDefaultTextureMapEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

public class FavoriteTexturesPanel extends JPanel
{
	private Application context;
	private RVDefaultTextureMapEditor texturePanel;
	private final JPanel listPanel = new JPanel();
	private final JPanel buttonPanel = new JPanel();

	public FavoriteTexturesPanel()
	{
		try
		{
			// setup replaces this instance; the one built here is never added to the panel.
			texturePanel = new RVDefaultTextureMapEditor();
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
		add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new BorderLayout());
		// Only the height of 275 matters here, because the CENTER position of the BorderLayout
		// stretches the width.
		listPanel.setPreferredSize(new Dimension(0, 275));
		listPanel.setOpaque(false);
		listPanel.setLayout(new BorderLayout());
		add(listPanel, BorderLayout.CENTER);
	}

	public void setup(Application context, Drill sheet, WorkspaceView host)
	{
		this.context = context;
		texturePanel = new RVDefaultTextureMapEditor(context, sheet, host.getOverview().getCanvas());
		texturePanel.showMessage(StringResources.getText("PnlFavoriteTextures.0"));
		listPanel.add(texturePanel);
		texturePanel.setOpaque(false);
		setBackground(context.getDialogs().getBaseColor());
	}

	/**
	 * Relies on setup having stored context, since the modified check is on the editor that setup
	 * built.
	 */
	public void save()
	{
		if (!texturePanel.isModified()) return;
		Preferences settings = context.getNetworkHandler();
		settings.setRealView(texturePanel.getEntries());
		settings.saveSettings();
	}
}
