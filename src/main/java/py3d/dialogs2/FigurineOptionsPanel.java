/*
 * Builds the options page for standard and custom figurines: a heading, a standard section with a
 * button to edit its description, and a custom section with add, edit and delete buttons, above a
 * colored bottom bar holding an exit button. The panel performs no action itself; every button
 * only fires a "UserInput" property change whose new value names the button, and a listener
 * decides what to do. The two-argument constructor then runs updateButtonStates, which enables the
 * custom buttons from the license and the drill, and applyColorScheme recolors the bottom bar.
 */
package py3d.dialogs2;

import app.geometry.FigurineLoader;
import app.curve.Drill;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.app.LicenseManager;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class FigurineOptionsPanel extends JPanel {
	private BorderLayout mainLayout = new BorderLayout();
	/**
	 * Bottom bar; its orange background is only a default that applyColorScheme replaces.
	 */
	private JPanel southPanel = new JPanel();
	/**
	 * Holds every row, centered, in the order of the contentPanel.add calls in initComponents,
	 * with 30 pixels of padding left and right.
	 */
	private JPanel contentPanel = new JPanel();
	
	private JPanel exitPanel = new JPanel();
	private AntialiasedButton exitButton = new AntialiasedButton();
	private BorderLayout southLayout = new BorderLayout();
	private JPanel deleteRowPanel = new JPanel();
	private AntialiasedButton editButton = new AntialiasedButton();
	private AntialiasedButton editStandardButton = new AntialiasedButton();
	private AntialiasedButton addButton = new AntialiasedButton();
	private AntialiasedButton deleteButton = new AntialiasedButton();
	private TextLabel standardTitle = new TextLabel();
	private TextLabel customTitle = new TextLabel();
	private PaddedTextArea standardDescription = new PaddedTextArea();
	private PaddedTextArea customDescription = new PaddedTextArea();
	private PaddedTextArea presetDescription = new PaddedTextArea();
	private PaddedTextArea editDescription = new PaddedTextArea();
	private PaddedTextArea deleteDescription = new PaddedTextArea();
	private StretchFlowLayout contentLayout = new StretchFlowLayout();
	private JPanel standardRowPanel = new JPanel();
	private BorderLayout standardRowLayout = new BorderLayout();
	private JPanel editStandardRowPanel = new JPanel();
	private BorderLayout editStandardRowLayout = new BorderLayout();
	private JPanel customRowPanel = new JPanel();
	private BorderLayout customRowLayout = new BorderLayout();
	private JPanel presetRowPanel = new JPanel();
	private BorderLayout presetRowLayout = new BorderLayout();
	private JPanel editRowPanel = new JPanel();
	private BorderLayout editRowLayout = new BorderLayout();
	private BorderLayout deleteRowLayout = new BorderLayout();
	private JPanel separatorPanel = new JPanel();
	private JPanel headingPanel = new JPanel();
	private PaddedTextArea headingText = new PaddedTextArea();
	private PaddedTextArea editStandardNote = new PaddedTextArea();
	
	private JPanel addButtonPanel = new JPanel();
	private StretchFlowLayout addButtonLayout = new StretchFlowLayout();
	private JPanel editButtonPanel = new JPanel();
	private StretchFlowLayout editButtonLayout = new StretchFlowLayout();
	private JPanel deleteButtonPanel = new JPanel();
	private StretchFlowLayout deleteButtonLayout = new StretchFlowLayout();
	private JPanel editStandardButtonPanel = new JPanel();
	private StretchFlowLayout editStandardButtonLayout = new StretchFlowLayout();
	private Border paddingBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
	private StretchFlowLayout headingLayout = new StretchFlowLayout();
	private JPanel separatorRowPanel = new JPanel();
	private JPanel separatorLine = new JPanel();
	private StretchFlowLayout separatorRowLayout = new StretchFlowLayout();
	/**
	 * contentPanel is nested in contentWrapperPanel, which sits in centerPanel; centerPanel is the
	 * one placed in the Center region.
	 */
	private JPanel centerPanel = new JPanel();
	private JPanel contentWrapperPanel = new JPanel();
	private StretchFlowLayout centerLayout = new StretchFlowLayout();

	/**
	 * Leaves all buttons enabled, since updateButtonStates is not called.
	 */
	public FigurineOptionsPanel() {
		try {
			initComponents();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Button states are set once here; if the license or the drill changes later,
	 * updateButtonStates has to be called again.
	 */
	public FigurineOptionsPanel(Drill drill, Application app) {
		try {
			initComponents();
			updateButtonStates(drill, app);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void initComponents() throws Exception {
		// Text areas lose their border and, further down, their opaque background, so they read as
		// plain text on the panel.
		standardDescription.setBorder(null);
		customDescription.setBorder(null);
		presetDescription.setBorder(null);
		editDescription.setBorder(null);
		deleteDescription.setBorder(null);
		headingText.setBorder(null);
		editStandardNote.setBorder(null);
		setLayout(mainLayout);
		// Action buttons share an 11 point plain font and a 23 pixel height; exit is 80 wide and
		// the others 150, so the West column of each row lines up.
		exitButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		exitButton.setPreferredSize(new Dimension(80, 23));
		exitButton.setText(StringResources.getText("common.Exit"));
		exitButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				FigurineOptionsPanel.this.exit(event);
			}
		});
		southPanel.setLayout(southLayout);
		contentPanel.setLayout(contentLayout);
		editButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		editButton.setPreferredSize(new Dimension(150, 23));
		editButton.setText(StringResources.getText("menuTools.FigurineEditorOptionsPanel.3"));
		editButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				FigurineOptionsPanel.this.editLastFigurineGeometry(event);
			}
		});
		editStandardButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		editStandardButton.setPreferredSize(new Dimension(150, 23));
		editStandardButton.setText(StringResources.getText("menuTools.FigurineEditorOptionsPanel.5"));
		editStandardButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				FigurineOptionsPanel.this.editStandardDescription(event);
			}
		});
		deleteRowPanel.setLayout(deleteRowLayout);
		addButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		addButton.setPreferredSize(new Dimension(150, 23));
		addButton.setText(StringResources.getText("menuTools.FigurineEditorOptionsPanel.7"));
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				FigurineOptionsPanel.this.addFigurineToFigurinesList(event);
			}
		});
		deleteButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		deleteButton.setPreferredSize(new Dimension(150, 23));
		deleteButton.setText(StringResources.getText("menuTools.FigurineEditorOptionsPanel.9"));
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				FigurineOptionsPanel.this.deleteLastFigurine(event);
			}
		});
		standardTitle.setFont(new Font("Dialog", Font.BOLD, 12));
		standardTitle.setPreferredSize(new Dimension(150, 15));
		standardTitle.setText(StringResources.getText("menuTools.FigurineEditorOptionsPanel.11"));
		standardTitle.setVerticalAlignment(SwingConstants.TOP);
		customTitle.setFont(new Font("Dialog", Font.BOLD, 12));
		customTitle.setPreferredSize(new Dimension(150, 15));
		customTitle.setText(StringResources.getText("menuTools.FigurineEditorOptionsPanel.13"));
		customTitle.setVerticalAlignment(SwingConstants.TOP);
		standardDescription.setFont(new Font("Dialog", Font.PLAIN, 12));
		standardDescription.setOpaque(false);
		standardDescription.setEditable(false);
		// The 20 pixel left margin keeps the text clear of the title or button in the row's West
		// region.
		standardDescription.setMargin(new Insets(0, 20, 0, 0));
		// Resource pieces are joined with no separator, so any spaces or line breaks between them
		// must come from the strings themselves.
		standardDescription.setText(StringResources.getText("menuTools.FigurineEditorOptionsPanel.15")
				+ StringResources.getText("menuTools.FigurineEditorOptionsPanel.16")
				+ StringResources.getText("menuTools.FigurineEditorOptionsPanel.17"));
		// Wrapping at word boundaries keeps long text within the width the row gives it.
		standardDescription.setLineWrap(true);
		standardDescription.setWrapStyleWord(true);
		customDescription.setFont(new Font("Dialog", Font.PLAIN, 12));
		customDescription.setOpaque(false);
		customDescription.setEditable(false);
		customDescription.setMargin(new Insets(0, 20, 0, 0));
		customDescription.setText(StringResources.getText("menuTools.FigurineEditorOptionsPanel.19")
				+ StringResources.getText("menuTools.FigurineEditorOptionsPanel.20")
				+ StringResources.getText("menuTools.FigurineEditorOptionsPanel.21")
				+ StringResources.getText("menuTools.FigurineEditorOptionsPanel.22")
				+ StringResources.getText("menuTools.FigurineEditorOptionsPanel.23"));
		customDescription.setLineWrap(true);
		customDescription.setWrapStyleWord(true);
		// The preset, edit, delete and edit-standard notes use 11 point text, one size below the
		// section descriptions.
		presetDescription.setFont(new Font("Dialog", Font.PLAIN, 11));
		presetDescription.setOpaque(false);
		presetDescription.setEditable(false);
		presetDescription.setMargin(new Insets(0, 20, 0, 0));
		presetDescription.setText(StringResources.getText("menuTools.FigurineEditorOptionsPanel.25"));
		presetDescription.setLineWrap(true);
		presetDescription.setWrapStyleWord(true);
		editDescription.setFont(new Font("Dialog", Font.PLAIN, 11));
		editDescription.setOpaque(false);
		editDescription.setEditable(false);
		editDescription.setMargin(new Insets(0, 20, 0, 0));
		editDescription.setText(StringResources.getText("menuTools.FigurineEditorOptionsPanel.27")
				+ StringResources.getText("menuTools.FigurineEditorOptionsPanel.28"));
		editDescription.setLineWrap(true);
		editDescription.setWrapStyleWord(true);
		deleteDescription.setFont(new Font("Dialog", Font.PLAIN, 11));
		deleteDescription.setOpaque(false);
		deleteDescription.setEditable(false);
		deleteDescription.setMargin(new Insets(0, 20, 0, 0));
		deleteDescription.setText(StringResources.getText("menuTools.FigurineEditorOptionsPanel.30")
				+ StringResources.getText("menuTools.FigurineEditorOptionsPanel.31")
				+ StringResources.getText("menuTools.FigurineEditorOptionsPanel.32"));
		deleteDescription.setLineWrap(true);
		deleteDescription.setWrapStyleWord(true);
		standardRowPanel.setLayout(standardRowLayout);
		editStandardRowPanel.setLayout(editStandardRowLayout);
		customRowPanel.setLayout(customRowLayout);
		presetRowPanel.setLayout(presetRowLayout);
		editRowPanel.setLayout(editRowLayout);
		// separatorPanel is an etched 636 by 2 strip that draws a horizontal rule inside
		// headingPanel, between the standard and custom sections.
		separatorPanel.setBorder(BorderFactory.createEtchedBorder());
		separatorPanel.setPreferredSize(new Dimension(636, 2));
		contentLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		headingPanel.setBorder(null);
		headingPanel.setOpaque(false);
		headingPanel.setPreferredSize(new Dimension(670, 40));
		headingPanel.setInputVerifier(null);
		headingPanel.setLayout(headingLayout);
		headingText.setFont(new Font("Dialog", Font.BOLD, 12));
		headingText.setOpaque(false);
		headingText.setEditable(false);
		// The 30 pixel bottom margin spaces the heading from the short rule below it.
		headingText.setMargin(new Insets(0, 0, 30, 0));
		headingText.setText(StringResources.getText("menuTools.FigurineEditorOptionsPanel.34")
				+ StringResources.getText("menuTools.FigurineEditorOptionsPanel.35")
				+ StringResources.getText("menuTools.FigurineEditorOptionsPanel.36")
				+ StringResources.getText("menuTools.FigurineEditorOptionsPanel.37"));
		headingText.setLineWrap(true);
		headingText.setWrapStyleWord(true);
		editStandardNote.setFont(new Font("Dialog", Font.PLAIN, 11));
		editStandardNote.setOpaque(false);
		editStandardNote.setEditable(false);
		editStandardNote.setMargin(new Insets(0, 20, 0, 0));
		editStandardNote.setText(StringResources.getText("menuTools.FigurineEditorOptionsPanel.39"));
		editStandardNote.setLineWrap(true);
		editStandardNote.setWrapStyleWord(true);
		addButtonPanel.setLayout(addButtonLayout);
		editButtonPanel.setLayout(editButtonLayout);
		deleteButtonPanel.setLayout(deleteButtonLayout);
		editStandardButtonPanel.setLayout(editStandardButtonLayout);
		// A zero vertical gap removes the space the flow layout would put above and below each
		// button.
		editStandardButtonLayout.setVgap(0);
		addButtonLayout.setVgap(0);
		editButtonLayout.setVgap(0);
		deleteButtonLayout.setVgap(0);
		contentPanel.setBorder(paddingBorder);
		contentPanel.setOpaque(false);
		headingLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		separatorRowPanel.setLayout(separatorRowLayout);
		separatorRowLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		// separatorLine is only 14 by 2, a short etched mark centered in a 670 by 40 row under the
		// heading.
		separatorLine.setBorder(BorderFactory.createEtchedBorder());
		separatorLine.setPreferredSize(new Dimension(14, 2));
		separatorRowPanel.setOpaque(false);
		separatorRowPanel.setPreferredSize(new Dimension(670, 40));
		southPanel.setBackground(Color.orange);
		southPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		exitPanel.setOpaque(false);
		standardRowPanel.setOpaque(false);
		editStandardRowPanel.setOpaque(false);
		editStandardButtonPanel.setOpaque(false);
		customRowPanel.setOpaque(false);
		presetRowPanel.setOpaque(false);
		addButtonPanel.setOpaque(false);
		editRowPanel.setOpaque(false);
		editButtonPanel.setOpaque(false);
		deleteRowPanel.setOpaque(false);
		deleteButtonPanel.setOpaque(false);
		centerPanel.setLayout(centerLayout);
		centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		// Children are added to row panels after those rows are already in contentPanel, which
		// Swing allows, so only the order of contentPanel.add calls sets the vertical order:
		// heading, short rule, standard row, edit-standard row, long rule, custom row, then the
		// add, edit and delete rows.
		add(southPanel, "South");
		exitPanel.add(exitButton);
		southPanel.add(exitPanel, "East");
		contentPanel.add(headingText);
		contentPanel.add(separatorRowPanel);
		separatorRowPanel.add(separatorLine);
		contentPanel.add(standardRowPanel);
		// Each row puts its text in Center and its title or button panel in West, so the text
		// takes whatever width is left.
		standardRowPanel.add(standardDescription, "Center");
		standardRowPanel.add(standardTitle, "West");
		contentPanel.add(editStandardRowPanel);
		centerPanel.add(contentWrapperPanel);
		contentWrapperPanel.add(contentPanel);
		presetRowPanel.add(presetDescription, "Center");
		presetRowPanel.add(addButtonPanel, "West");
		addButtonPanel.add(addButton);
		editRowPanel.add(editDescription, "Center");
		editRowPanel.add(editButtonPanel, "West");
		editButtonPanel.add(editButton);
		deleteRowPanel.add(deleteDescription, "Center");
		deleteRowPanel.add(deleteButtonPanel, "West");
		deleteButtonPanel.add(deleteButton);
		contentPanel.add(headingPanel);
		headingPanel.add(separatorPanel);
		contentPanel.add(customRowPanel);
		editStandardRowPanel.add(editStandardNote, "Center");
		editStandardRowPanel.add(editStandardButtonPanel, "West");
		editStandardButtonPanel.add(editStandardButton);
		contentPanel.add(presetRowPanel);
		contentPanel.add(editRowPanel);
		contentPanel.add(deleteRowPanel);
		customRowPanel.add(customDescription, "Center");
		customRowPanel.add(customTitle, "West");
		add(centerPanel, "Center");
	}

	/**
	 * The old value "" never equals the new one, so a listener gets an event on every click; the
	 * new value names the button: btnExit here, and btnEditStandard, btnAddCustom, btnEditCustom
	 * and btnDeleteCustom in the methods below.
	 */
	private void exit(ActionEvent event) {
		firePropertyChange("UserInput", "", "btnExit");
	}

	private void editStandardDescription(ActionEvent event) {
		firePropertyChange("UserInput", "", "btnEditStandard");
	}
	
	private void addFigurineToFigurinesList(ActionEvent event) {
		firePropertyChange("UserInput", "", "btnAddCustom");
	}
	
	private void editLastFigurineGeometry(ActionEvent event) {
		firePropertyChange("UserInput", "", "btnEditCustom");
	}
	
	private void deleteLastFigurine(ActionEvent event) {
		firePropertyChange("UserInput", "", "btnDeleteCustom");
	}
	
	// The custom figurine buttons stay disabled unless the license and the drill allow editing.
	void updateButtonStates(Drill drill, Application app) {
		// The single | evaluates every test, so both license checks, drill.flagLock and
		// FigurineLoader.hasTemplate all run even when an earlier one is already true. Any one of
		// the two restricted flags, a locked drill or a drill without a template disables all
		// three custom buttons; editStandardButton is never changed here.
		if (app.getUpdater().isFeatureRestricted(LicenseManager.EDITION_INTERACTIVE_FLAG) | app.getUpdater().isFeatureRestricted(LicenseManager.EDITION_RESERVED)
				| drill.flagLock | !FigurineLoader.hasTemplate(drill)) {
			addButton.setEnabled(false);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
			return;
		}
		// With editing allowed, a drill either has no custom figurines, so only add is offered, or
		// it has them, so only edit and delete are; hasCustom true enables edit and delete and
		// disables add.
		boolean hasCustom = FigurineLoader.hasOwnFigurines(drill);
		addButton.setEnabled(!hasCustom);
		editButton.setEnabled(hasCustom);
		deleteButton.setEnabled(hasCustom);
	}

	void applyColorScheme(FrameStyle scheme) {
		// Only the bottom bar follows the scheme; exitPanel is transparent, so the dark color
		// shows around the exit button.
		southPanel.setBackground(scheme.getDarkColor());
	}
}
