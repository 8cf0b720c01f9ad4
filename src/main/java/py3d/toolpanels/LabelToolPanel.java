/*
 * Builds a label and symbol form in which each control's listener sends a named string, zero or
 * boolean event to the control panel, or opens a help topic. The owner reads the current choices
 * back through getters. firstSymbol and nextSymbol step through the characters of the symbol field
 * using the shared symbolIndex. focusedField records the last text field focused or typed in, so
 * focusSymbolField can return to it. The two-argument constructor runs initComponents first and
 * then overwrites the repeat option texts and the ShowSymbols setting.
 */
package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import app.curve.Marker;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.ArrowForwardField;
import py3d.control.CompactButton;
import py3d.control.CompactToggle;
import py3d.control.CompassRose;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;
import py3d.ui.ColorSwatch;

/**
 * Tool panel for label and symbol settings. It turns user input into named control panel events and
 * exposes the current choices through getters; it does not apply any of them itself.
 */
public class LabelToolPanel extends JPanel {

	// Application references
	private ActionButton applyButton;
	/**
	 * Null when built with the no-argument constructor, so every listener that calls the control panel
	 * assumes the other constructor was used.
	 */
	private ControlPanel controlPanel;

	// Focus management
	private ArrowForwardField focusedField = null;

	// Navigation buttons
	private final ToolbarButton nextButton = new ToolbarButton();
	private final ToolbarButton previousButton = new ToolbarButton();

	// Main panel components
	private final JPanel fieldsPanel = new JPanel();
	private final ArrowForwardField nameField = new ArrowForwardField();
	private final StatusLabel nameLabel = new StatusLabel();
	private final ArrowForwardField labelField = new ArrowForwardField();
	private final StatusLabel labelTextLabel = new StatusLabel();
	private final JPanel symbolRowPanel = new JPanel();
	private final StatusLabel repeatCountLabel = new StatusLabel();
	private final ArrowForwardField symbolField = new ArrowForwardField();
	private final StatusLabel colorLabel = new StatusLabel();
	private final ColorSwatch colorButton = new ColorSwatch();
	private final StatusLabel repeatNameLabel = new StatusLabel();
	private final CompactToggle defaultCheck = new CompactToggle();
	private final CompactToggle countCheck = new CompactToggle();
	private final ToolbarButton repeatSymbolButton = new ToolbarButton();

	private final JPanel contourPanel = new JPanel();

	// Contour controls
	private final ToolbarButton farButton = new ToolbarButton();
	private final ToolbarButton closerButton = new ToolbarButton();
	/**
	 * Created in each constructor before initComponents, because initComponents attaches listeners
	 * to it; the no-argument constructor gives it no model.
	 */
	private CompassRose contourCanvas;
	private final StatusLabel farLabel = new StatusLabel();
	private final CompactToggle contourARadio = new CompactToggle();
	private final CompactToggle contourBRadio = new CompactToggle();
	private final CompactButton alternateCheck = new CompactButton();

	private final StatusLabel angleLabel = new StatusLabel();
	private final JColorChooser colorChooser = new JColorChooser();

	private final ToolbarButton plusButton = new ToolbarButton();
	private final ToolbarButton minusButton = new ToolbarButton();
	private final StatusLabel labelPositionLabel = new StatusLabel();
	private final ToolbarButton repeatColorButton = new ToolbarButton();
	/**
	 * Index into the symbol field's text of the character last returned by firstSymbol or
	 * nextSymbol.
	 */
	private int symbolIndex = 0;
	private final CompactToggle rangeCheck = new CompactToggle();
	private final CompactToggle totalCheck = new CompactToggle();
	private final ToolbarButton repeatNameButton = new ToolbarButton();
	private final CompactButton showSymbolsCheck = new CompactButton();
	private final JPanel bottomPanel = new JPanel();
	private final JPanel namePanel = new JPanel();
	private final StretchFlowLayout fieldGridLayout = new StretchFlowLayout();
	private final JPanel centerPanel = new JPanel();
	private final JPanel checkRowPanel = new JPanel();
	private final JPanel eastPanel = new JPanel();
	private final JPanel centerInnerPanel = new JPanel();
	private final JPanel westPanel = new JPanel();
	private final StretchFlowLayout gridLayoutA = new StretchFlowLayout();
	private final StretchFlowLayout gridLayoutB = new StretchFlowLayout();
	private final BorderLayout borderLayoutMain = new BorderLayout();
	private final StretchFlowLayout gridLayoutC = new StretchFlowLayout();
	private final StretchFlowLayout gridLayoutD = new StretchFlowLayout();
	private final StretchFlowLayout gridLayoutE = new StretchFlowLayout();
	private final JPanel repeatRowPanel = new JPanel();
	private final JPanel repeatPanel = new JPanel();
	private final StretchFlowLayout gridLayoutF = new StretchFlowLayout();
	private final BoxLayoutAdapter flowLayoutA = new BoxLayoutAdapter();
	private final JPanel southPanel = new JPanel();
	private final BorderLayout borderLayoutSouth = new BorderLayout();
	private final JPanel nextPanel = new JPanel();
	private final BoxLayoutAdapter nextLayout = new BoxLayoutAdapter();
	/**
	 * Only clicks on grouped toggles are exclusive; the members are added near the end of
	 * initComponents.
	 */
	private final ButtonGroup contourGroup = new ButtonGroup();
	private final ButtonGroup rangeGroup = new ButtonGroup();
	private final ButtonGroup defaultGroup = new ButtonGroup();
	private final JPanel actionPanel = new JPanel();
	private final BoxLayoutAdapter actionLayout = new BoxLayoutAdapter();
	private final StatusLabel positionSubLabel = new StatusLabel();
	private final StatusLabel contourSubLabel = new StatusLabel();
	private final Border paddingBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);
	private final JPanel spacerPanel = new JPanel();
	private final JPanel outerPanel = new JPanel();
	private final StretchFlowLayout outerGridLayout = new StretchFlowLayout();
	private final BorderLayout outerBorderLayout = new BorderLayout();
	private final Border innerBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);
	private final BoxLayoutAdapter namePanelLayout = new BoxLayoutAdapter();
	private final BoxLayoutAdapter fieldLayout = new BoxLayoutAdapter();
	private final BorderLayout repeatRowLayout = new BorderLayout();
	private final Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
	/**
	 * Third member of rangeGroup, added to the check row after the total and range options.
	 */
	private final CompactToggle symbolPreviewCheck = new CompactToggle();

	/**
	 * Constructs the panel without a control panel.
	 */
	public LabelToolPanel() {
		try {
			// The apply button must exist before initComponents, which adds its listener.
			applyButton = new ActionButton();
			contourCanvas = new CompassRose(null);
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Constructs the panel for the given control panel.
	 *
	 * @param controlPanel
	 * @param start
	 * @param end
	 */
	public LabelToolPanel(ControlPanel controlPanel, int start, int end) {
		try {
			this.controlPanel = controlPanel;
			applyButton = new ActionButton(controlPanel);
			contourCanvas = new CompassRose(controlPanel.getModel());
			initComponents();

			// Set repeat check labels
			if (start == end) {
				// With start and end both 5, the count option reads its text plus "5."; with start
				// 8 and end 3, it reads its text plus "3-8.".
				countCheck.setText(StringResources.getText("toolPanels.LabelToolPanel.0") + start + ".");
			} else {
				countCheck.setText(StringResources.getText("toolPanels.LabelToolPanel.2") + end + "-" + start + ".");
			}

			// Set repeat check labels
			rangeCheck.setText(StringResources.getText("toolPanels.LabelToolPanel.5") + (end + 1) + "-" + start + ".");
			// The range option starts one past end, so start 8 and end 3 give "4-8.". The total
			// option names start alone. These texts replace the ones initComponents set.
			totalCheck.setText(StringResources.getText("toolPanels.LabelToolPanel.8") + start + ".");

			// The range option is only offered when start and end differ.
			rangeCheck.setVisible(start != end);

			// Restores the saved ShowSymbols choice under the AllTools key, defaulting to false;
			// the apply button listener writes it back.
			this.showSymbolsCheck.setSelected(controlPanel.getModel().getNetworkHandler().getControlPanelBoolean("AllTools", "ShowSymbols", false));
			symbolPreviewCheck.setVisible(true);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initComponents() throws Exception {

		// With padding 0, the button widths below are exactly 20, 50 and 80.
		int padding = 0;

		// Set up the form and layout
		this.setSize(new Dimension(236, 340));
		this.setLayout(outerBorderLayout);

		// Store the show symbols setting when the apply button fires
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The choice is stored only when apply is pressed; toggling the check itself sends
				// a ShowSymbols event but stores nothing.
				controlPanel.getModel().getNetworkHandler().setControlPanelBoolean("AllTools", "ShowSymbols", showSymbolsCheck.isSelected());
			}
		});

		// Label components
		labelTextLabel.setText(StringResources.getText("toolPanels.LabelToolPanel.14"));
		labelTextLabel.setFixedWidth(35);
		labelTextLabel.setHorizontalAlignment(JLabel.RIGHT);

		labelField.setWidth(100);
		// Each of the three text fields records itself in focusedField on focus, so
		// focusSymbolField can return to it later.
		labelField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				focusedField = labelField;
			}
		});
		labelField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				onLabelKeyReleased(e);
			}
		});

		plusButton.setText("+");
		plusButton.setFixedWidth(20 + padding);
		plusButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sends the label text as typed, without the trim that the Label Changed event
				// applies.
				controlPanel.fireStringEvent("AddToEnd", labelField.getText());
			}
		});

		minusButton.setText("-");
		minusButton.setFixedWidth(20 + padding);
		minusButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireStringEvent("DecToEnd", labelField.getText());
			}
		});

		labelPositionLabel.setText(StringResources.getText("toolPanels.LabelToolPanel.19"));
		labelPositionLabel.setHorizontalAlignment(JLabel.LEFT);

		// Name string components
		nameLabel.setText(StringResources.getText("toolPanels.LabelToolPanel.20"));
		nameLabel.setFixedWidth(35);
		nameLabel.setHorizontalAlignment(JLabel.RIGHT);

		this.nameField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Fires on every released key except the four arrows, so the name is sent after
				// each keystroke. It also marks the name field for focusSymbolField.
				if (!isNavigationKey(e)) {
					focusedField = nameField;
					controlPanel.fireStringEvent("Name Changed", nameField.getText());
				}
			}
		});

		repeatNameButton.setText(StringResources.getText("toolPanels.LabelToolPanel.22"));
		repeatNameButton.setFixedWidth(50 + padding);
		repeatNameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sends the name field's current text, which may differ from what the last Name
				// Changed event carried only if a key event was skipped.
				controlPanel.fireStringEvent("Repeat Name", nameField.getText());
			}
		});

		repeatNameLabel.setText(StringResources.getText("toolPanels.LabelToolPanel.24"));

		angleLabel.setText(StringResources.getText("toolPanels.LabelToolPanel.25"));
		contourSubLabel.setText(StringResources.getText("toolPanels.LabelToolPanel.26"));

		contourCanvas.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				onContourClick(e);
			}
		});
		// Clicks and drags both go to onContourClick, so dragging turns the needle continuously
		// and sends a Compass event for each motion event.
		contourCanvas.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				onContourClick(e);
			}
		});

		contourARadio.setOpaque(false);
		contourARadio.setText(StringResources.getText("toolPanels.LabelToolPanel.27"));
		// Part of contourGroup, so choosing this option clears the other contour option.
		contourARadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onContourA(e);
			}
		});

		contourBRadio.setOpaque(false);
		contourBRadio.setText(StringResources.getText("toolPanels.LabelToolPanel.28"));
		contourBRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onContourB(e);
			}
		});

		alternateCheck.setOpaque(false);
		alternateCheck.setText(StringResources.getText("toolPanels.LabelToolPanel.29"));
		// Not in contourGroup, so it can be on together with either contour option or with compass
		// mode.
		alternateCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireStringEvent("Label Position", "Alternate");
			}
		});

		positionSubLabel.setText(StringResources.getText("toolPanels.LabelToolPanel.32"));
		farLabel.setText(StringResources.getText("toolPanels.LabelToolPanel.33"));

		farButton.setText(StringResources.getText("toolPanels.LabelToolPanel.34"));
		farButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireStringEvent("Label Position", "Farther");
			}
		});

		closerButton.setText(StringResources.getText("toolPanels.LabelToolPanel.37"));
		closerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireStringEvent("Label Position", "Closer");
			}
		});

		defaultCheck.setOpaque(false);
		// defaultCheck starts selected, so defaultGroup begins with the default option rather than
		// the count option.
		defaultCheck.setSelected(true);
		defaultCheck.setText(StringResources.getText("toolPanels.LabelToolPanel.40"));

		countCheck.setOpaque(false);
		countCheck.setText(StringResources.getText("toolPanels.LabelToolPanel.41"));

		repeatCountLabel.setText(StringResources.getText("toolPanels.LabelToolPanel.42"));
		repeatCountLabel.setFixedWidth(45);
		repeatCountLabel.setHorizontalAlignment(JLabel.RIGHT);

		symbolField.setOpaque(false);
		symbolField.setWidth(100);
		symbolField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				focusedField = symbolField;
			}
		});
		symbolField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Opens the help topic on every key press, arrows included, before keyReleased
				// sends any change.
				controlPanel.openTopic("RepeatSymbols");
			}

			public void keyReleased(KeyEvent e) {
				if (!isNavigationKey(e)) {
					focusedField = symbolField;
					// This event carries no text; the symbols are exposed through getSymbolChar,
					// firstSymbol and nextSymbol.
					controlPanel.fireZeroEvent("Symbol Changed");
				}
			}
		});
		repeatSymbolButton.setText(StringResources.getText("toolPanels.LabelToolPanel.45"));
		repeatSymbolButton.setFixedWidth(80 + padding);
		repeatSymbolButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The topic is opened before the event is sent, and the event carries the whole
				// symbol text.
				controlPanel.openTopic("RepeatSymbols");
				controlPanel.fireStringEvent("Repeat Symbol", symbolField.getText());
			}
		});

		colorLabel.setText(StringResources.getText("toolPanels.LabelToolPanel.48"));
		colorLabel.setFixedWidth(45);
		colorLabel.setHorizontalAlignment(JLabel.RIGHT);

		// Preferred, maximum and minimum sizes are all 30 by 18, so layouts cannot stretch or
		// shrink the swatch.
		colorButton.setPreferredSize(new Dimension(30, 18));
		colorButton.setMaximumSize(new Dimension(30, 18));
		colorButton.setMinimumSize(new Dimension(30, 18));
		// Not focusable, so clicking the swatch leaves keyboard focus in the text fields.
		colorButton.setFocusable(false);
		colorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pickColor(e);
			}
		});

		repeatColorButton.setText(StringResources.getText("toolPanels.LabelToolPanel.49"));
		repeatColorButton.setFixedWidth(80 + padding);
		repeatColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireStringEvent("Repeat Color", symbolField.getText());
			}
		});

		rangeCheck.setOpaque(false);
		rangeCheck.setText(StringResources.getText("toolPanels.LabelToolPanel.51"));

		totalCheck.setOpaque(false);
		// totalCheck starts selected, so rangeGroup begins with the total option.
		totalCheck.setSelected(true);
		totalCheck.setText(StringResources.getText("toolPanels.LabelToolPanel.52"));

		this.showSymbolsCheck.setOpaque(false);
		this.showSymbolsCheck.setHorizontalAlignment(JLabel.LEFT);
		// The control panel constructor overrides this from saved settings.
		this.showSymbolsCheck.setSelected(true);
		this.showSymbolsCheck.setText(StringResources.getText("toolPanels.LabelToolPanel.53"));
		this.showSymbolsCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sent on every toggle, independent of the stored setting that apply writes.
				controlPanel.fireBooleanEvent("ShowSymbols", showSymbolsCheck.isSelected());
			}
		});

		nextButton.setText(StringResources.getText("toolPanels.LabelToolPanel.55"));
		nextButton.setFixedWidth(50 + padding);
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// clickNext reaches this same listener through doClick.
				controlPanel.fireZeroEvent("Next");
			}
		});

		previousButton.setText(StringResources.getText("toolPanels.LabelToolPanel.57"));
		previousButton.setFixedWidth(50 + padding);
		previousButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireZeroEvent("Previous");
			}
		});

		// Panel layouts
		contourPanel.setBorder(BorderFactory.createEtchedBorder());
		contourPanel.setOpaque(false);
		// The contour, symbol and fields sections each get an etched border and a zero-gap stretch
		// layout.
		contourPanel.setLayout(gridLayoutB);

		symbolRowPanel.setLayout(gridLayoutF);
		symbolRowPanel.setBorder(BorderFactory.createEtchedBorder());
		symbolRowPanel.setOpaque(false);

		fieldsPanel.setLayout(fieldGridLayout);
		fieldsPanel.setBorder(BorderFactory.createEtchedBorder());
		fieldsPanel.setOpaque(false);
		fieldGridLayout.setHgap(0);
		fieldGridLayout.setVgap(0);

		bottomPanel.setLayout(fieldLayout);
		namePanel.setLayout(namePanelLayout);
		eastPanel.setLayout(gridLayoutA);
		centerPanel.setLayout(borderLayoutMain);
		gridLayoutB.setHgap(0);
		gridLayoutB.setVgap(0);
		checkRowPanel.setLayout(gridLayoutC);
		gridLayoutC.setHgap(0);
		gridLayoutC.setVgap(0);
		gridLayoutA.setHgap(0);
		gridLayoutA.setVgap(0);
		centerInnerPanel.setLayout(gridLayoutD);
		gridLayoutD.setHgap(0);
		gridLayoutD.setVgap(0);
		westPanel.setLayout(gridLayoutE);
		gridLayoutE.setHgap(0);
		gridLayoutE.setVgap(0);
		gridLayoutF.setHgap(0);
		gridLayoutF.setVgap(0);
		repeatRowPanel.setLayout(repeatRowLayout);
		repeatPanel.setLayout(flowLayoutA);
		southPanel.setLayout(borderLayoutSouth);
		nextPanel.setLayout(nextLayout);
		actionPanel.setLayout(actionLayout);
		contourCanvas.setOpaque(false);
		// The compass is kept at 38 by 38 pixels, and the mouse points it receives are relative to
		// that area.
		contourCanvas.setPreferredSize(new Dimension(38, 38));
		centerPanel.setBorder(this.innerBorder);
		centerPanel.setOpaque(false);
		centerInnerPanel.setBorder(this.paddingBorder);
		centerInnerPanel.setOpaque(false);
		spacerPanel.setOpaque(false);
		spacerPanel.setPreferredSize(new Dimension(40, 10));
		// outerPanel stacks the fields, contour and symbol sections with no gaps.
		outerPanel.setLayout(outerGridLayout);
		outerGridLayout.setHgap(0);
		outerGridLayout.setVgap(0);

		// Registered after the name field's key listener; focus and typing both set focusedField
		// to the name field.
		nameField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				focusedField = nameField;
			}
		});

		this.setBorder(outerBorder);

		this.setOpaque(false);
		outerPanel.setOpaque(false);
		southPanel.setOpaque(false);
		repeatRowPanel.setOpaque(false);
		repeatPanel.setOpaque(false);
		checkRowPanel.setOpaque(false);
		westPanel.setOpaque(false);
		eastPanel.setOpaque(false);
		namePanel.setOpaque(false);
		actionPanel.setOpaque(false);
		bottomPanel.setOpaque(false);

		// symbolRowPanel holds the symbol entry row, the color row, and the default and count
		// options.
		symbolRowPanel.add(repeatRowPanel);
		symbolRowPanel.add(repeatPanel);
		repeatPanel.add(colorLabel);
		repeatPanel.add(colorButton);
		repeatPanel.add(spacerPanel);
		repeatPanel.add(repeatColorButton);
		symbolRowPanel.add(defaultCheck);
		symbolRowPanel.add(countCheck);
		westPanel.add(angleLabel);
		westPanel.add(contourSubLabel);
		westPanel.add(contourCanvas);
		// centerPanel has the compass column to the west, the contour options in the center, and
		// the distance buttons to the east.
		centerPanel.add(eastPanel, BorderLayout.EAST);
		centerInnerPanel.add(contourARadio);
		centerInnerPanel.add(contourBRadio);
		centerInnerPanel.add(alternateCheck);
		centerPanel.add(westPanel, BorderLayout.WEST);
		eastPanel.add(positionSubLabel);
		eastPanel.add(farLabel);
		eastPanel.add(closerButton);
		eastPanel.add(farButton);
		checkRowPanel.add(totalCheck);
		checkRowPanel.add(rangeCheck);
		fieldsPanel.add(bottomPanel);
		contourPanel.add(centerPanel);
		contourPanel.add(checkRowPanel);
		centerPanel.add(centerInnerPanel, BorderLayout.CENTER);
		nextPanel.add(previousButton);
		nextPanel.add(nextButton);
		// The navigation buttons sit east, apply sits west, and the ShowSymbols check sits above
		// both.
		southPanel.add(nextPanel, BorderLayout.EAST);
		southPanel.add(applyButton, BorderLayout.WEST);
		southPanel.add(this.showSymbolsCheck, BorderLayout.NORTH);

		// Starts at angle 0 with the needle hidden; only a compass click or drag shows it.
		contourCanvas.setAngle(0.0);
		contourCanvas.setShowNeedle(false);

		// Assign buttons to groups
		contourGroup.add(this.contourBRadio);
		// contourGroup makes the two contour options exclusive, and onContourClick clears it when
		// the compass is used.
		contourGroup.add(this.contourARadio);

		rangeGroup.add(rangeCheck);
		rangeGroup.add(totalCheck);
		// rangeGroup makes the range, total and preview options exclusive.
		rangeGroup.add(symbolPreviewCheck);

		this.symbolPreviewCheck.setOpaque(false);
		this.checkRowPanel.add(this.symbolPreviewCheck);
		this.symbolPreviewCheck.setText(StringResources.getText("toolPanels.LabelToolPanel.59"));

		this.defaultGroup.add(defaultCheck);
		// defaultGroup makes the default and count options exclusive.
		this.defaultGroup.add(countCheck);
		this.actionPanel.add(plusButton);
		this.actionPanel.add(minusButton);
		this.actionPanel.add(labelPositionLabel);
		fieldsPanel.add(namePanel);
		fieldsPanel.add(repeatNameLabel);
		// The sections appear top to bottom in the order they are added.
		outerPanel.add(fieldsPanel);
		outerPanel.add(contourPanel);
		outerPanel.add(symbolRowPanel);

		this.add(outerPanel, BorderLayout.CENTER);
		this.add(southPanel, BorderLayout.SOUTH);

		namePanel.add(nameLabel, null);
		namePanel.add(nameField, null);
		namePanel.add(repeatNameButton, null);
		bottomPanel.add(labelTextLabel, null);
		bottomPanel.add(labelField, null);
		bottomPanel.add(actionPanel, null);
		// The symbol field takes the width left between its label and the repeat button.
		repeatRowPanel.add(repeatCountLabel, BorderLayout.WEST);
		repeatRowPanel.add(repeatSymbolButton, BorderLayout.EAST);
		repeatRowPanel.add(symbolField, BorderLayout.CENTER);
	}

	/**
	 * True only for the four arrow key codes. Tab, Enter, Backspace and letters all count as
	 * edits, so they trigger change events in the key listeners.
	 */
	private boolean isNavigationKey(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			return true;
		} else 	if (e.getKeyCode() == KeyEvent.VK_UP) {
			return true;
		} else 	if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			return true;
		} else 	if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			return true;
		}
		return false;
	}

	private void onLabelKeyReleased(KeyEvent e) {

		// Save the field and update the control panel
		if (!this.isNavigationKey(e)) {
			focusedField = labelField;
			// Trimmed before sending, so "  A1 " is sent as "A1".
			controlPanel.fireStringEvent("Label Changed", labelField.getText().trim());
		}

		// Enable plus and minus buttons
		try {
			// Runs after every key release, arrows included, so plus and minus are enabled once
			// the field has seen any key.
			plusButton.setEnabled(true);
			minusButton.setEnabled(true);
		} catch (Exception ex) {
			plusButton.setEnabled(false);
			minusButton.setEnabled(false);
		}
	}

	private void onContourA(ActionEvent e) {
		// Hide the needle on the compass
		contourCanvas.setShowNeedle(false);
		controlPanel.fireStringEvent("Label Position", "ContourA");
	}

	private void onContourB(ActionEvent e) {
		// Hide the needle on the compass
		contourCanvas.setShowNeedle(false);
		controlPanel.fireStringEvent("Label Position", "ContourB");
	}

	private void onContourClick(MouseEvent e) {
		// Set the angle from the point and show the needle on the compass
		contourCanvas.updateAngleFromPoint(e.getPoint());
		contourCanvas.setShowNeedle(true);

		// Deselect the radio buttons
		contourGroup.clearSelection();
		// Sent after the angle has been updated and both contour options cleared, so getters
		// already reflect compass mode.
		controlPanel.fireStringEvent("Label Position", "Compass");
	}

	public void focusLabel() {
		labelField.requestFocus();
	}

	/**
	 * Sets the label values.
	 *
	 * @param labelProperties
	 */
	public void setLabelValues(Marker labelProperties) {
		// Both fields are cleared first, so a null argument leaves them empty instead of keeping
		// the previous text.
		labelField.setText("");
		nameField.setText("");

		if (labelProperties != null) {
			labelField.setText(labelProperties.getLabel());
			nameField.setText(labelProperties.getName());
		}
	}

	/**
	 * Sets the current symbol.
	 *
	 * @param symbol
	 * @param color
	 */
	public void setSymbol(char symbol, Color color) {
		// Replaces the whole symbol text with one character, so nextSymbol then returns that same
		// character on every call.
		symbolField.setText(new Character(symbol).toString());
		colorButton.setColor(color);
	}

	// Exposed values
	public double getContourValue() {
		// Returns the compass angle whichever contour mode is selected.
		return contourCanvas.getAngle();
	}

	public Color getSymbolColor() {
		return colorButton.getColor();
	}

	/**
	 * Returns the symbol at the given index, or 'X' past the end.
	 *
	 * @param index
	 * @return char
	 */
	public char getSymbolChar(int index) {
		String s = symbolField.getText();
		// With text "ab", index 1 gives 'b' and index 2 gives 'X'. Empty text gives 'X' for every
		// index of 0 or more, and a negative index reaches charAt, which throws.
		if (index >= s.length()) {
			return 'X';
		} else {
			return s.charAt(index);
		}
	}

	/**
	 * Starts the enumeration.
	 *
	 * @return char
	 */
	public char firstSymbol() {
		// Resets the shared index, so nextSymbol continues from the first character.
		symbolIndex = 0;
		return getSymbolChar(symbolIndex);
	}

	/**
	 * Moves to the next symbol, wrapping around at the end.
	 *
	 * @return char
	 */
	public char nextSymbol() {
		symbolIndex++;
		// Checked against the current text, which may have changed since the last call. With "abc"
		// and index 2, the next call wraps to 0 and returns 'a'; with empty text it returns 'X'.
		if (symbolIndex >= symbolField.getText().length()) {
			symbolIndex = 0;
		}
		return getSymbolChar(symbolIndex);
	}

	/**
	 * Each getter reads the live toggle state; nothing is cached by this panel.
	 */
	public boolean isDefaultSelected() {
		return defaultCheck.isSelected();
	}

	public boolean isRangeSelected() {
		return rangeCheck.isSelected();
	}

	public boolean isSymbolPreviewSelected() {
		return this.symbolPreviewCheck.isSelected();
	}

	public boolean isAlternateSelected() {
		return alternateCheck.isSelected();
	}

	public boolean isShowSymbols() {
		return this.showSymbolsCheck.isSelected();
	}

	public boolean isContourASelected() {
		return this.contourARadio.isSelected();
	}

	public boolean isContourBSelected() {
		return this.contourBRadio.isSelected();
	}

	void pickColor(ActionEvent e) {
		// Opens a modal chooser over the control panel's host, preselecting the swatch's current
		// color.
		Color color = JColorChooser.showDialog(controlPanel.getHost(), StringResources.getText("toolPanels.LabelToolPanel.69"), colorButton.getColor());
		// A cancelled dialog returns null and leaves the swatch unchanged, with no event sent.
		if (color == null) {
			return;
		}
		colorButton.setColor(color);
		// Sent after the swatch is updated, so getSymbolColor already returns the new color.
		controlPanel.fireZeroEvent("Color Changed");
	}

	public void clickPrevious() {
		// doClick runs the button's listener, so programmatic navigation sends the same event as a
		// mouse click.
		previousButton.doClick();
	}

	public void clickNext() {
		nextButton.doClick();
	}

	/**
	 * Returns focus to the last focused field and selects its text.
	 */
	public void focusSymbolField() {
		// Despite its name, this returns to whichever of the three fields was last focused or
		// typed in; before any field is focused, it does nothing.
		if (focusedField!=null) {
			focusedField.requestFocus();
			focusedField.setSelectionStart(0);
			// Selects from the start to position 80, so a longer text is selected only up to its
			// 80th character.
			focusedField.setSelectionEnd(80);
		}
	}
}
