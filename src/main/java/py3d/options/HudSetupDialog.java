package py3d.options;

import app.license.WindowUtil;
import app.realview.RealViewApp;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;

import java.awt.Frame;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Chooses what the 3D view's heads-up display shows. Each box is a RealView setting that the view
 * reads when it writes the HUD lines; OK stores them.
 */
public class HudSetupDialog extends JDialog
{
	/** The settings in the order of the boxes; the labels are HUDSetup.1 onwards. */
	private static final String[] KEYS = { "ShowHUD", "ShowCameraName", "ShowDrillTitle", "ShowSetTitle",
		"ShowSetNumber", "ShowCount", "ShowMeasure", "ShowTransition", "ShowNote5" };
	/**
	 * The default for each key in KEYS, by the same index; both arrays must keep the same length
	 * and order.
	 */
	private static final boolean[] DEFAULTS = { true, true, true, true, true, true, true, true, false };

	private Preferences settings;
	private RealViewApp canvas;
	private boolean confirmed = false;
	private final CheckBox[] boxes = new CheckBox[KEYS.length];
	private final AntialiasedButton okButton = new AntialiasedButton();
	private final AntialiasedButton cancelButton = new AntialiasedButton();

	/** The canvas, when given, shows or hides the camera name at once. */
	public HudSetupDialog(Application application, RealViewApp canvas)
	{
		// Modal, so setVisible in showDialog blocks until OK, Cancel or closing hides the dialog.
		super(application.getDialogs().getFrame(), StringResources.getText("settings.AppOptions.HUDSetup.0"), true);
		this.settings = application.getNetworkHandler();
		this.canvas = canvas;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel boxPanel = new JPanel(new StretchFlowLayout());
		boxPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		for (int i = 0; i < KEYS.length; i++)
		{
			boxes[i] = new CheckBox();
			boxes[i].setFont(new Font("Dialog", Font.PLAIN, 11));
			boxes[i].setText(StringResources.getText("settings.AppOptions.HUDSetup." + (i + 1)));
			// Each box starts from the setting for KEYS[i], with DEFAULTS[i] passed as the
			// fallback; label keys start at 1 because HUDSetup.0 is the title.
			boxes[i].setSelected(settings.getRealViewBoolean(KEYS[i], DEFAULTS[i]));
			boxPanel.add(boxes[i]);
		}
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
				// Cancel stores nothing and leaves confirmed false.
				setVisible(false);
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(boxPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
		WindowUtil.centerOnParent((Frame) getOwner(), this);
	}

	/** Shows the dialog and tells whether OK stored new settings. */
	public boolean showDialog()
	{
		setVisible(true);
		return confirmed;
	}

	private void onOk(ActionEvent e)
	{
		for (int i = 0; i < KEYS.length; i++)
		{
			settings.setRealViewBoolean(KEYS[i], boxes[i].isSelected());
		}
		// Saved before the canvas update, so the settings are written even when no canvas was
		// given.
		settings.saveSettings();
		if (canvas != null)
		{
			// The camera name shows only when both the HUD box and the camera-name box, the first
			// two keys, are ticked.
			canvas.setCameraNameVisible(boxes[0].isSelected() && boxes[1].isSelected());
		}
		confirmed = true;
		setVisible(false);
	}
}
