/*
 * Builds the display options page of a settings dialog and moves its values to and from the
 * Preferences object returned by context.getNetworkHandler(). The constructor only lays out
 * widgets and wires listeners. init must run before anything else, because it stores the
 * Application and WorkspaceView that loadSettings, saveSettings and most handlers dereference.
 * Most edit handlers set the shared dirty flag, and saveSettings writes nothing while that flag is
 * false, then clears it after writing. The loading flag marks the span in which loadSettings fills
 * the controls, so the language listener can ignore the selections made there.
 */
package py3d.options;

import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.Preferences;
import py3d.app.StringResources;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.ComboBox;
import py3d.WorkspaceView;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DisplayPanel extends JPanel
{
	/**
	 * Holds perspectiveBox and classicViewBox, so at most one view style is selected at a time.
	 * onEnableChanged clears the group to leave neither selected.
	 */
	private ButtonGroup perspectiveGroup = new ButtonGroup();
	/**
	 * Set by the edit handlers, and by onHudPresetClicked when its dialog reports a change.
	 * saveSettings returns early while this is false and resets it after writing.
	 */
	private boolean dirty = false;
	/**
	 * Null until init runs. loadSettings, saveSettings and the handlers that show dialogs or read
	 * settings all go through it.
	 */
	private Application context;
	/**
	 * Set by init. onApplyClicked asks it to relayout, and the HUD dialog gets its overview canvas
	 * from it.
	 */
	private WorkspaceView host;
	/**
	 * True only while loadSettings runs, so onLanguageChanged skips the combo selections made
	 * there.
	 */
	private boolean loading = false;
	/**
	 * Second radio of perspectiveGroup. While it is selected, perspectiveV4Box is enabled;
	 * otherwise perspectiveV4Box is disabled.
	 */
	private final AntialiasedRadioButton classicViewBox = new AntialiasedRadioButton();
	private final AntialiasedButton applyButton = new AntialiasedButton();
	private final JPanel bottomPanel = new JPanel();
	private final StretchFlowLayout mainLayout = new StretchFlowLayout();
	private final CheckBox previewBridgesBox = new CheckBox();
	private final CheckBox perspectiveV4Box = new CheckBox();
	private final CheckBox flashPaceBox = new CheckBox();
	private final JPanel leftPanel = new JPanel();
	private final Border displayLineBorder = BorderFactory.createLineBorder(SystemColor.controlText, 1);
	private final TitledBorder displayTitledBorder = new TitledBorder(displayLineBorder, StringResources.getText("settings.PnlDisplay.0"));
	private final StretchFlowLayout leftLayout = new StretchFlowLayout();
	private final JPanel rightPanel = new JPanel();
	private final Border rightLineBorder = BorderFactory.createLineBorder(SystemColor.controlText, 1);
	private final TitledBorder rightTitledBorder = new TitledBorder(rightLineBorder, StringResources.getText("settings.PnlDisplay.1"));
	/**
	 * Its checked state enables popupRadio and windowRadio, both in loadSettings and in
	 * onProductionSheetChanged.
	 */
	private final CheckBox productionSheetBox = new CheckBox();
	private final StretchFlowLayout rightLayout = new StretchFlowLayout();
	private final AntialiasedRadioButton popupRadio = new AntialiasedRadioButton();
	private final AntialiasedRadioButton windowRadio = new AntialiasedRadioButton();
	/**
	 * Makes popupRadio and windowRadio exclusive, so saveSettings can decide the sheet type from
	 * popupRadio alone.
	 */
	private final ButtonGroup productionSheetGroup = new ButtonGroup();
	private final Border effectsLineBorder = BorderFactory.createLineBorder(Color.black, 1);
	private final TitledBorder effectsTitledBorder = new TitledBorder(effectsLineBorder, StringResources.getText("settings.PnlDisplay.2"));
	private final JPanel effectsPanel = new JPanel();
	/**
	 * Carries the language title border and holds languagePanel, which receives the combo in
	 * loadSettings.
	 */
	private final JPanel outerPanel = new JPanel();
	private final Border shadowLineBorder = BorderFactory.createLineBorder(SystemColor.controlText, 1);
	private final TitledBorder shadowTitledBorder = new TitledBorder(shadowLineBorder, StringResources.getText("settings.PnlDisplay.3"));
	private final TitledBorder languageTitledBorder = new TitledBorder(shadowLineBorder, StringResources.getText("settings.PnlDisplay.11"));
	private final CheckBox effectsBox = new CheckBox();
	private final StretchFlowLayout effectsLayout = new StretchFlowLayout();
	private final AntialiasedRadioButton perspectiveBox = new AntialiasedRadioButton();
	/**
	 * Master switch for the two view radios. Its state is not stored; loadSettings derives it from
	 * whether either radio is selected.
	 */
	private final JCheckBox enableBox = new JCheckBox();
	private final JCheckBox shadowsBox = new JCheckBox();
	/**
	 * Backed by an integer setting, not a boolean. Checked is written as 2 and unchecked as 0, and
	 * any stored value above 0 reads back as checked.
	 */
	private final JCheckBox multisampleBox = new JCheckBox();
	private final JPanel perspectivePanel = new JPanel();
	private final JButton resetButton = new JButton();
	private final CheckBox hudBox = new CheckBox();
	private final JPanel hudRow = new JPanel();
	private final AntialiasedButton hudButton = new AntialiasedButton();
	/**
	 * Item order is fixed by the addItem calls in loadSettings. saveSettings maps indexes 1 to 4
	 * back to language codes by position, so reordering the items breaks the round trip.
	 */
	private final ComboBox languageCombo = new ComboBox();
	private final JPanel languagePanel = new JPanel();

	/**
	 * Exceptions from buildUi are printed and swallowed, so a failure leaves a partly built panel
	 * rather than failing construction.
	 */
	public DisplayPanel()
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

	/**
	 * Creates, styles and wires every control but reads no settings; their values arrive later
	 * through init and loadSettings. The sections are added to this panel at the end, in the order
	 * outerPanel, leftPanel, rightPanel, effectsPanel, bottomPanel, which is their top-to-bottom
	 * order under mainLayout.
	 */
	private void buildUi()
		throws Exception
	{
		displayTitledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		rightTitledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		effectsTitledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		shadowTitledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		languageTitledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		setLayout(mainLayout);
		leftPanel.add(enableBox);
		enableBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DisplayPanel.this.onEnableChanged(e);
			}
		});
		enableBox.setOpaque(false);
		enableBox.setFocusPainted(false);
		enableBox.setFont(new Font("Dialog", Font.PLAIN, 11));
		enableBox.setText(StringResources.getText("settings.PnlDisplay.9"));
		leftPanel.add(perspectivePanel);
		perspectivePanel.setOpaque(false);
		perspectivePanel.setLayout(new BorderLayout());
		perspectivePanel.add(perspectiveBox);
		// A click marks the page dirty and shows resource message settings.PnlDisplay.10, the same
		// message that onEnableChanged and onLanguageChanged show.
		perspectiveBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dirty = true;
				JOptionPane.showMessageDialog(context.getDialogs().getFrame(), StringResources.getText("settings.PnlDisplay.10"));
			}
		});
		perspectiveGroup.add(perspectiveBox);
		perspectiveBox.setBorder(new EmptyBorder(0, 20, 4, 0));
		perspectiveBox.setFont(new Font("Dialog", Font.PLAIN, 11));
		perspectiveBox.setFocusPainted(false);
		// Unlike the action listener above, this change listener also runs on programmatic
		// setSelected calls. Examples are those in loadSettings and onEnableChanged, and the
		// deselection made by the group when classicViewBox is picked, so the shadow, HUD and
		// multisample boxes follow every change of this radio.
		perspectiveBox.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				DisplayPanel.this.onPerspectiveChanged(e);
			}
		});
		perspectiveBox.setOpaque(false);
		perspectiveBox.setText(StringResources.getText("settings.PnlDisplay.12"));
		perspectivePanel.add(resetButton, BorderLayout.EAST);
		resetButton.setFocusPainted(false);
		resetButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DisplayPanel.this.onResetClicked(e);
			}
		});
		resetButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		resetButton.setText(StringResources.getText("settings.PnlDisplay.14"));
		hudRow.setOpaque(false);
		hudRow.setLayout(new BoxLayout(hudRow, BoxLayout.X_AXIS));
		hudRow.add(hudBox);
		hudBox.setFocusPainted(false);
		hudBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dirty = true;
			}
		});
		hudBox.setOpaque(false);
		// The left margin of 40 indents the HUD option beneath the perspective radio, matching the
		// margins of shadowsBox and multisampleBox.
		hudBox.setMargin(new Insets(2, 40, 2, 10));
		hudBox.setFont(new Font("", Font.PLAIN, 11));
		hudBox.setText(StringResources.getText("settings.PnlDisplay.13"));
		hudRow.add(hudButton);
		hudButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DisplayPanel.this.onHudPresetClicked(e);
			}
		});
		hudButton.setFont(new Font("", Font.PLAIN, 11));
		hudButton.setText(StringResources.getText("settings.PnlDisplay.15"));
		leftPanel.add(hudRow);
		leftPanel.add(shadowsBox);
		shadowsBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dirty = true;
			}
		});
		shadowsBox.setOpaque(false);
		shadowsBox.setFocusPainted(false);
		shadowsBox.setMargin(new Insets(2, 40, 2, 2));
		shadowsBox.setFont(new Font("Dialog", Font.PLAIN, 11));
		shadowsBox.setText(StringResources.getText("settings.PnlDisplay.16"));
		leftPanel.add(multisampleBox);
		multisampleBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dirty = true;
				JOptionPane.showMessageDialog(null, StringResources.getText("settings.PnlDisplay.17"));
			}
		});
		multisampleBox.setOpaque(false);
		multisampleBox.setFocusPainted(false);
		multisampleBox.setMargin(new Insets(2, 40, 2, 2));
		multisampleBox.setFont(new Font("Dialog", Font.PLAIN, 11));
		multisampleBox.setText(StringResources.getText("settings.PnlDisplay.19"));
		classicViewBox.setText(StringResources.getText("settings.PnlDisplay.20"));
		perspectiveGroup.add(classicViewBox);
		classicViewBox.setBorder(new EmptyBorder(0, 20, 4, 0));
		classicViewBox.setFont(new Font("Dialog", Font.PLAIN, 11));
		classicViewBox.setOpaque(false);
		classicViewBox.setFocusPainted(false);
		// Keeps perspectiveV4Box enabled only while this radio is selected, including when the
		// group deselects it because perspectiveBox was chosen.
		classicViewBox.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				DisplayPanel.this.onClassicChanged(e);
			}
		});
		applyButton.setMaximumSize(new Dimension(200, 23));
		applyButton.setFont(new Font("Dialog", Font.BOLD, 11));
		applyButton.setMinimumSize(new Dimension(200, 23));
		applyButton.setPreferredSize(new Dimension(200, 44));
		applyButton.setFocusPainted(false);
		applyButton.setText(StringResources.getText("settings.PnlDisplay.23"));
		applyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DisplayPanel.this.onApplyClicked(e);
			}
		});
		mainLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		mainLayout.setVgap(15);
		previewBridgesBox.setOpaque(false);
		previewBridgesBox.setFont(new Font("Dialog", Font.PLAIN, 11));
		previewBridgesBox.setFocusPainted(false);
		previewBridgesBox.setText(StringResources.getText("settings.PnlDisplay.25"));
		previewBridgesBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dirty = true;
			}
		});
		perspectiveV4Box.setOpaque(false);
		perspectiveV4Box.setBorder(new EmptyBorder(0, 40, 4, 0));
		perspectiveV4Box.setFont(new Font("Dialog", Font.PLAIN, 11));
		perspectiveV4Box.setFocusPainted(false);
		perspectiveV4Box.setMargin(new Insets(2, 20, 2, 2));
		perspectiveV4Box.setText(StringResources.getText("settings.PnlDisplay.27"));
		perspectiveV4Box.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DisplayPanel.this.onV4Changed(e);
			}
		});
		flashPaceBox.setOpaque(false);
		flashPaceBox.setFont(new Font("Dialog", Font.PLAIN, 11));
		flashPaceBox.setFocusPainted(false);
		flashPaceBox.setText(StringResources.getText("settings.PnlDisplay.29"));
		flashPaceBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dirty = true;
			}
		});
		bottomPanel.setOpaque(false);
		leftPanel.setBorder(displayTitledBorder);
		leftPanel.setOpaque(false);
		leftPanel.setLayout(leftLayout);
		leftLayout.setHgap(0);
		leftLayout.setVgap(0);
		rightPanel.setBorder(rightTitledBorder);
		rightPanel.setOpaque(false);
		rightPanel.setLayout(rightLayout);
		productionSheetBox.setOpaque(false);
		productionSheetBox.setFont(new Font("Dialog", Font.PLAIN, 11));
		productionSheetBox.setFocusPainted(false);
		productionSheetBox.setText(StringResources.getText("settings.PnlDisplay.31"));
		productionSheetBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DisplayPanel.this.onProductionSheetChanged(e);
			}
		});
		popupRadio.setOpaque(false);
		popupRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
		popupRadio.setFocusPainted(false);
		popupRadio.setMargin(new Insets(2, 20, 2, 2));
		popupRadio.setText(StringResources.getText("settings.PnlDisplay.33"));
		popupRadio.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dirty = true;
			}
		});
		windowRadio.setOpaque(false);
		windowRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
		windowRadio.setFocusPainted(false);
		windowRadio.setMargin(new Insets(2, 20, 2, 2));
		windowRadio.setText(StringResources.getText("settings.PnlDisplay.35"));
		windowRadio.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dirty = true;
			}
		});
		rightLayout.setHgap(0);
		rightLayout.setVgap(0);
		// init replaces this colour with the dialog base colour before the panel is shown with
		// settings.
		setBackground(Color.orange);
		outerPanel.setBorder(languageTitledBorder);
		outerPanel.setFont(new Font("", Font.PLAIN, 11));
		outerPanel.setLayout(new BorderLayout());
		outerPanel.setOpaque(false);
		outerPanel.setLayout(effectsLayout);
		effectsPanel.setBorder(shadowTitledBorder);
		effectsPanel.setOpaque(false);
		effectsPanel.setLayout(effectsLayout);
		effectsLayout.setVgap(0);
		effectsBox.setOpaque(false);
		effectsBox.setFont(new Font("Dialog", Font.PLAIN, 11));
		effectsBox.setText(StringResources.getText("settings.PnlDisplay.37"));
		effectsBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dirty = true;
			}
		});
		bottomPanel.add(applyButton);
		rightPanel.add(productionSheetBox);
		rightPanel.add(windowRadio);
		rightPanel.add(popupRadio);
		effectsPanel.add(effectsBox);
		leftPanel.add(classicViewBox);
		leftPanel.add(perspectiveV4Box);
		leftPanel.add(flashPaceBox);
		leftPanel.add(previewBridgesBox);
		// The add order here fixes the vertical order of the sections: language, display, the
		// production sheet group, effects, then the apply button.
		add(outerPanel);
		outerPanel.add(languagePanel);
		languageCombo.setFont(new Font("", Font.PLAIN, 11));
		add(leftPanel);
		add(rightPanel);
		add(effectsPanel);
		add(bottomPanel);
		// The radios are grouped only after both have been configured; the group makes selecting
		// one deselect the other.
		productionSheetGroup.add(popupRadio);
		productionSheetGroup.add(windowRadio);
	}

	/**
	 * Sets every control from the display settings, using the given default for any key never
	 * stored, then derives enabled and visible states from those values. Within the shown code, it
	 * is called only from init.
	 */
	private void loadSettings()
	{
		loading = true;
		Preferences settings = context.getNetworkHandler();
		// dirty is cleared before the controls are filled. The ChangeListeners on classicViewBox
		// and perspectiveBox still run when the setSelected calls below change their state, and
		// they set dirty again, because only onLanguageChanged checks loading.
		dirty = false;
		classicViewBox.setSelected(settings.getDisplayBoolean("PerspectiveClassicView", false));
		perspectiveBox.setSelected(settings.getDisplayBoolean("PerspectiveView", true));
		perspectiveV4Box.setSelected(settings.getDisplayBoolean("PerspectiveV4", false));
		previewBridgesBox.setSelected(settings.getDisplayBoolean("PreviewBridges", true));
		// Must follow the classicViewBox line above so that it sees the loaded selection. For
		// example, if the classic view is stored as false, the V4 option starts disabled even if
		// PerspectiveV4 is true.
		perspectiveV4Box.setEnabled(classicViewBox.isSelected());
		flashPaceBox.setSelected(settings.getDisplayBoolean("FlashPace", true));
		productionSheetBox.setSelected(settings.getDisplayBoolean("ProductionSheet", true));
		// Any stored type other than "Popup", ignoring case, selects windowRadio. So "Window" or
		// an unrecognised string both select the window option.
		if (settings.getDisplayString("ProductionSheetType", "Popup").equalsIgnoreCase("Popup"))
		{
			popupRadio.setSelected(true);
		}
		else
		{
			windowRadio.setSelected(true);
		}
		popupRadio.setEnabled(productionSheetBox.isSelected());
		windowRadio.setEnabled(productionSheetBox.isSelected());
		// The whole production sheet section is hidden when the updater reports
		// LicenseManager.TIER_BASIC; its values are still loaded and saved.
		rightPanel.setVisible(!context.getUpdater().hasEdition(LicenseManager.TIER_BASIC));
		effectsBox.setSelected(settings.getDisplayBoolean("Effects", true));
		// On this platform check, the four perspective-only controls are hidden, but their stored
		// values are still loaded below and written back by saveSettings.
		if (settings.isMacLeopard())
		{
			perspectiveBox.setVisible(false);
			hudBox.setVisible(false);
			shadowsBox.setVisible(false);
			multisampleBox.setVisible(false);
		}
		shadowsBox.setSelected(settings.getDisplayBoolean("PerspectiveUseShadows", true));
		hudBox.setSelected(settings.getDisplayBoolean("PerspectiveHUD", true));
		// The default of 2 yields a checked box; a stored 0 yields unchecked.
		multisampleBox.setSelected(settings.getDisplayInt("PerspectiveUseMultiSampling", 2) > 0);
		// For example, classic false and perspective true gives enableBox checked. If both are
		// false, the two radios are disabled and can only be chosen after enableBox is checked.
		boolean perspectiveOn = classicViewBox.isSelected() || perspectiveBox.isSelected();
		enableBox.setSelected(perspectiveOn);
		if (!perspectiveOn)
		{
			perspectiveBox.setEnabled(false);
			classicViewBox.setEnabled(false);
		}
		languagePanel.setOpaque(false);
		languagePanel.setBorder(new EmptyBorder(8, 8, 8, 8));
		languagePanel.setLayout(new BorderLayout());
		// The listener and the items are attached here rather than in buildUi, so the combo stays
		// empty until init runs.
		languageCombo.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				DisplayPanel.this.onLanguageChanged(e);
			}
		});
		languagePanel.add(languageCombo);
		languageCombo.addItem("Operating System Settings");
		languageCombo.addItem("English");
		languageCombo.addItem("Japanese");
		languageCombo.addItem("Spanish");
		languageCombo.addItem("Traditional Chinese");
		String language = settings.getDisplayString("Language", "default");
		// These are separate ifs, not else-ifs; each stored code can match at most one of them. A
		// code matching none, such as "fr", sets no index here.
		if (language.equalsIgnoreCase("default")) languageCombo.setSelectedIndex(0);
		// saveSettings stores English as an empty string
		if (language.equalsIgnoreCase("en") || language.isEmpty()) languageCombo.setSelectedIndex(1);
		if (language.equalsIgnoreCase("ja")) languageCombo.setSelectedIndex(2);
		if (language.equalsIgnoreCase("es")) languageCombo.setSelectedIndex(3);
		if (language.equalsIgnoreCase("zh")) languageCombo.setSelectedIndex(4);
		// From here on, user picks in the combo reach onLanguageChanged and mark the page dirty.
		loading = false;
	}

	/**
	 * Enables or disables both view radios together. Enabling selects perspectiveBox, whose change
	 * listener then enables the shadow, HUD and multisample boxes, and shows the message.
	 * Disabling clears the group, which saveSettings stores as both PerspectiveView and
	 * PerspectiveClassicView false.
	 */
	private void onEnableChanged(ActionEvent e)
	{
		boolean enable = enableBox.isSelected();
		classicViewBox.setEnabled(enable);
		perspectiveBox.setEnabled(enable);
		if (enable)
		{
			perspectiveBox.setSelected(true);
			JOptionPane.showMessageDialog(context.getDialogs().getFrame(), StringResources.getText("settings.PnlDisplay.10"));
		}
		else
		{
			perspectiveGroup.clearSelection();
		}
		dirty = true;
	}

	/**
	 * Runs for every state change of classicViewBox, including changes made by the group or by
	 * loadSettings, not only for user clicks.
	 */
	private void onClassicChanged(ChangeEvent e)
	{
		dirty = true;
		perspectiveV4Box.setEnabled(classicViewBox.isSelected());
	}

	/**
	 * The three dependent boxes are enabled only while perspectiveBox is selected. Picking
	 * classicViewBox deselects perspectiveBox through the group, which disables them.
	 */
	private void onPerspectiveChanged(ChangeEvent e)
	{
		dirty = true;
		shadowsBox.setEnabled(perspectiveBox.isSelected());
		hudBox.setEnabled(perspectiveBox.isSelected());
		multisampleBox.setEnabled(perspectiveBox.isSelected());
	}

	/**
	 * Neither saves the form nor touches dirty. It calls clearPanels on the settings object and
	 * then asks host to relayout with true.
	 */
	private void onApplyClicked(ActionEvent e)
	{
		context.getNetworkHandler().clearPanels();
		host.relayout(true);
	}

	/**
	 * The help topic opens only when the box becomes checked; unchecking only marks the page
	 * dirty.
	 */
	private void onV4Changed(ActionEvent e)
	{
		dirty = true;
		if (perspectiveV4Box.isSelected()) context.getNavigator().showHelp("PerspectiveViewStyle");
	}

	private void onProductionSheetChanged(ActionEvent e)
	{
		dirty = true;
		popupRadio.setEnabled(productionSheetBox.isSelected());
		windowRadio.setEnabled(productionSheetBox.isSelected());
	}

	/**
	 * Must be called before the panel is used: it stores both collaborators, sets the base
	 * background, and then loadSettings fills the controls.
	 */
	public void init(WorkspaceView host, Application context)
	{
		this.context = context;
		this.host = host;
		setBackground(context.getDialogs().getBaseColor());
		loadSettings();
	}

	/**
	 * Writes back the current value of every control, including controls hidden by loadSettings,
	 * then persists through settings.saveSettings. It does nothing while dirty is false.
	 */
	public void saveSettings()
	{
		if (!dirty) return;
		Preferences settings = context.getNetworkHandler();
		settings.setDisplayBoolean("PerspectiveView", perspectiveBox.isSelected());
		settings.setDisplayBoolean("PerspectiveClassicView", classicViewBox.isSelected());
		settings.setDisplayBoolean("PerspectiveV4", perspectiveV4Box.isSelected());
		settings.setDisplayBoolean("PerspectiveUseShadows", shadowsBox.isSelected());
		settings.setDisplayBoolean("PerspectiveHUD", hudBox.isSelected());
		// Mirrors the loadSettings test: checked stores 2 and unchecked stores 0, so the next load
		// sees 2 > 0 and checks the box.
		int count = 0;
		if (multisampleBox.isSelected()) count = 2;
		settings.setDisplayInt("PerspectiveUseMultiSampling", count);
		settings.setDisplayBoolean("PreviewBridges", previewBridgesBox.isSelected());
		settings.setDisplayBoolean("FlashPace", flashPaceBox.isSelected());
		settings.setDisplayBoolean("ProductionSheet", productionSheetBox.isSelected());
		// loadSettings selects one of the two radios, so "Window" here means windowRadio is
		// selected.
		if (popupRadio.isSelected())
		{
			settings.setDisplayString("ProductionSheetType", "Popup");
		}
		else
		{
			settings.setDisplayString("ProductionSheetType", "Window");
		}
		settings.setDisplayBoolean("Effects", effectsBox.isSelected());
		// Index 0, or any index not tested below, stores "default". Round trip example: stored
		// "ja" loads as index 2, which saves back as "ja".
		String language = "default";
		if (languageCombo.getSelectedIndex() == 1) language = "";
		if (languageCombo.getSelectedIndex() == 2) language = "ja";
		if (languageCombo.getSelectedIndex() == 3) language = "es";
		if (languageCombo.getSelectedIndex() == 4) language = "zh";
		settings.setDisplayString("Language", language);
		settings.saveSettings();
		dirty = false;
	}

	/**
	 * Only a YES answer calls checkOptionalUpdates on the asset updater; NO or closing the dialog
	 * does nothing. No control or dirty flag is changed here.
	 */
	private void onResetClicked(ActionEvent e)
	{
		// The message is built from three resource strings.
		if (JOptionPane.showConfirmDialog(this, StringResources.getText("settings.PnlDisplay.64") + StringResources.getText("settings.PnlDisplay.65") + StringResources.getText("settings.PnlDisplay.66"), StringResources.getText("settings.PnlDisplay.67"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			context.getAssetUpdater().checkOptionalUpdates();
		}
	}

	/**
	 * The dialog is given the host overview canvas. dirty is set only when showDialog returns
	 * true, so cancelling leaves the save state unchanged.
	 */
	private void onHudPresetClicked(ActionEvent e)
	{
		HudSetupDialog dialog = new HudSetupDialog(context, host.getOverview().getCanvas());
		if (dialog.showDialog()) dirty = true;
	}

	/**
	 * Skips events fired during loadSettings and the DESELECTED half of each selection change, so
	 * one user pick marks dirty and shows the message once.
	 */
	private void onLanguageChanged(ItemEvent e)
	{
		if (loading) return;
		if (e.getStateChange() != ItemEvent.SELECTED) return;
		dirty = true;
		JOptionPane.showMessageDialog(context.getDialogs().getFrame(), StringResources.getText("settings.PnlDisplay.10"));
	}
}
