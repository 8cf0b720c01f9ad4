/*
 * Shows four checkboxes for the sky, ground, helmet and blimp views, and mirrors them to and from
 * a string array of view names in the preferences. At least one box stays ticked after a checkbox
 * is toggled or settings are loaded: in both cases, sky is ticked when nothing else is. The
 * constructor that takes an app loads the saved names, and the owning dialog calls saveSettings on
 * OK.
 */
package py3d.realview.camera;

import layout.StretchFlowLayout;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;

public class ViewOptionsPanel extends JPanel {
	private Preferences settings;
	private final StretchFlowLayout layout = new StretchFlowLayout();
	private final JCheckBox groundBox = new JCheckBox();
	private final JCheckBox helmetBox = new JCheckBox();
	private final JCheckBox blimpBox = new JCheckBox();
	private final JCheckBox skyBox = new JCheckBox();

	/**
	 * Builds the checkboxes only. settings stays null and nothing is loaded.
	 */
	public ViewOptionsPanel() {
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public ViewOptionsPanel(Application app) {
		// settings is assigned outside the try block, so it is set even when building the widgets
		// fails.
		settings = app.getNetworkHandler();
		try {
			initComponents();
			loadSettings();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initComponents() throws Exception {
		this.setLayout(layout);

		add(skyBox);
		// Unticking the only ticked box ends with sky ticked. For example, unticking ground when
		// only ground is on ticks sky.
		skyBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectSkyIfNoneSelected();
			}
		});
		skyBox.setFocusPainted(false);
		skyBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		skyBox.setText(StringResources.getText("realView.ViewOptionsPanel.1"));
		add(groundBox);
		groundBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectSkyIfNoneSelected();
			}
		});
		groundBox.setFocusPainted(false);
		groundBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		groundBox.setText(StringResources.getText("realView.ViewOptionsPanel.3"));
		add(helmetBox);
		helmetBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectSkyIfNoneSelected();
			}
		});
		helmetBox.setFocusPainted(false);
		helmetBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		helmetBox.setText(StringResources.getText("realView.ViewOptionsPanel.5"));
		add(blimpBox);
		blimpBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectSkyIfNoneSelected();
			}
		});
		blimpBox.setFocusPainted(false);
		blimpBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		blimpBox.setText(StringResources.getText("realView.ViewOptionsPanel.7"));
	}

	private boolean noneSelected() {
		if (skyBox.isSelected())
			return false;
		if (helmetBox.isSelected())
			return false;
		if (groundBox.isSelected())
			return false;
		if (blimpBox.isSelected())
			return false;
		return true;
	}

	private void selectSkyIfNoneSelected() {
		if (noneSelected()) {
			skyBox.setSelected(true);
		}
	}
	
	/**
	 * Names are matched ignoring case. Unknown names are skipped and repeated names have no extra
	 * effect. Boxes are only ever ticked here, never cleared, so anything ticked earlier stays
	 * ticked. An empty array leaves just sky ticked, through the fallback.
	 */
	void loadSettings() {
		String[] views = settings.getRealViewViews();
		for (String view : views) {
			if (view.equalsIgnoreCase("Sky"))
				skyBox.setSelected(true);
			if (view.equalsIgnoreCase("Helmet"))
				helmetBox.setSelected(true);
			if (view.equalsIgnoreCase("Ground"))
				groundBox.setSelected(true);
			if (view.equalsIgnoreCase("Blimp"))
				blimpBox.setSelected(true);				
		}
		selectSkyIfNoneSelected();
	}
	
	/**
	 * Names are written in the order Sky, Ground, Blimp, Helmet, spelled as loadSettings matches
	 * them. For example, sky and helmet ticked give {"Sky", "Helmet"}.
	 */
	void saveSettings() {
		Vector viewList = new Vector();
		
		if (skyBox.isSelected())
			viewList.add("Sky");
		
		if (groundBox.isSelected())
			viewList.add("Ground");
		
		if (blimpBox.isSelected())
			viewList.add("Blimp");
		
		if (helmetBox.isSelected())
			viewList.add("Helmet");
		
		String[] views = new String[viewList.size()];
		viewList.copyInto(views);
		
		settings.setRealViewViews(views);
	}
}
