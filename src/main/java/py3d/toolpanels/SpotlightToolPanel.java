/*
 * Builds the spotlight tool panel, a Swing panel that turns user input into named events on a
 * ControlPanel. Three grouped toggles send the bridge mode choice, and two text fields send their
 * full text as a string event on qualifying key releases. Clicking the name field opens a help
 * topic, and a clear button sends "Clear". The controller can write text back with the setters;
 * the caret-keeping variants select the part past the old caret, so text the controller adds after
 * the user's typing ends up selected. buildLayout has to run before any of this, and it is called
 * from both constructors.
 */
package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.ui.widgets.PaddedTextArea;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.ArrowForwardField;
import py3d.control.CompactToggle;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

// Tool panel for the spotlight tool
public class SpotlightToolPanel extends JPanel {

	
	/**
	 * Created in the constructors with the controller field, then placed west in the south strip
	 * by buildLayout.
	 */
	private ActionButton applyButton;

	/**
	 * Target of all events and of the help-topic request; set only by the constructor taking a
	 * ControlPanel.
	 */
	private ControlPanel controller;

	/**
	 * The three bridge mode toggles are joined in buttonGroup, so only one is selected;
	 * spotlightButton is the default.
	 */
	private CompactToggle noneButton = new CompactToggle(); // bridge mode toggles
	private CompactToggle spotlightButton = new CompactToggle();
	private CompactToggle allButton = new CompactToggle();

	private StatusLabel titleLabel = new StatusLabel(); // the caption
	/**
	 * Each qualifying key release sends this field's whole text as "LabelTyped".
	 */
	private ArrowForwardField labelField = new ArrowForwardField(); // the label text
	private StatusLabel nameLabel = new StatusLabel(); // the legend caption
	/**
	 * Each qualifying key release sends this field's whole text as "NameTyped"; clicking it opens
	 * a help topic.
	 */
	private ArrowForwardField nameField = new ArrowForwardField(); // the legend for the label

	private ToolbarButton clearButton = new ToolbarButton(); // clear button
	private PaddedTextArea descriptionArea = new PaddedTextArea();

	private JPanel southPanel = new JPanel();
	private JPanel eastPanel = new JPanel();
	private JPanel centerPanel = new JPanel();
	private BorderLayout centerLayout = new BorderLayout();

	private JPanel nameGroupPanel = new JPanel();
	private JPanel labelPanel = new JPanel();
	
	private BorderLayout mainLayout = new BorderLayout();
	private BorderLayout southLayout = new BorderLayout();
	private StretchFlowLayout eastLayout = new StretchFlowLayout();

	private StretchFlowLayout labelLayout = new StretchFlowLayout();
	private StretchFlowLayout nameLayout = new StretchFlowLayout();
	private ButtonGroup buttonGroup = new ButtonGroup();

	/**
	 * The inner centre panel gets no bottom inset, so it sits directly on the south button strip.
	 */
	private Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 0, 3); // top, left, bottom, right
	private Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);


	public SpotlightToolPanel() {
		try {
			applyButton = new ActionButton(controller);
			buildLayout();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	public SpotlightToolPanel(ControlPanel parent) {
		try {
			controller = parent;
			// The controller is stored first because the apply button and every listener use it.
			applyButton = new ActionButton(controller);
			buildLayout();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	private void buildLayout() throws Exception {

		descriptionArea.setBorder(null); // no border
		setBorder(outerBorder);
		setOpaque(false);
		// Fixed overall size; the east column takes 110 of the 356 pixels for the toggles.
		setSize(new Dimension(356, 96));
		setLayout(mainLayout);

		noneButton.setOpaque(false);
		// Each toggle's tooltip is two resource strings joined without a separator.
		noneButton.setToolTipText(StringResources.getText("toolPanels.SpotlightToolPanel.0") + StringResources.getText("toolPanels.SpotlightToolPanel.1"));
		noneButton.setText(StringResources.getText("toolPanels.SpotlightToolPanel.2"));
		noneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.fireZeroEvent("BridgeNone");
			}
		});

		spotlightButton.setOpaque(false);
		spotlightButton.setToolTipText(StringResources.getText("toolPanels.SpotlightToolPanel.4") + StringResources.getText("toolPanels.SpotlightToolPanel.5"));
		spotlightButton.setSelected(true); // default
		spotlightButton.setText(StringResources.getText("toolPanels.SpotlightToolPanel.6"));
		spotlightButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.fireZeroEvent("BridgeSpotlight");
			}
		});

		allButton.setOpaque(false);
		allButton.setToolTipText(StringResources.getText("toolPanels.SpotlightToolPanel.8") + StringResources.getText("toolPanels.SpotlightToolPanel.9"));
		allButton.setText(StringResources.getText("toolPanels.SpotlightToolPanel.10"));
		allButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.fireZeroEvent("BrigeAll");
			}
		});

		titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		titleLabel.setText(StringResources.getText("toolPanels.SpotlightToolPanel.12"));

		labelField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Action keys (arrows, function keys, Home and so on) and Backspace send nothing,
				// so the controller gets no update when characters are removed with Backspace.
				if (e.isActionKey() || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)return;
				controller.fireStringEvent("LabelTyped", labelField.getText());
			}
		});

		nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		nameLabel.setText(StringResources.getText("toolPanels.SpotlightToolPanel.14"));

		// Uses the same filter as the label field, but reports the text under "NameTyped".
		nameField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.isActionKey() || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)return;
				controller.fireStringEvent("NameTyped", nameField.getText());
			}
		});

		clearButton.setToolTipText(StringResources.getText("toolPanels.SpotlightToolPanel.16"));
		clearButton.setText(StringResources.getText("toolPanels.SpotlightToolPanel.17"));
		clearButton.setFixedWidth(70);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.fireZeroEvent("Clear");
			}
		});

		// The description is drawn transparent in a 10-point font and wraps at word boundaries
		// inside its panel.
		descriptionArea.setFont(new Font("Dialog", Font.PLAIN, 10));
		descriptionArea.setOpaque(false);
		descriptionArea.setText(StringResources.getText("toolPanels.SpotlightToolPanel.20"));
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);


		centerPanel.setLayout(centerLayout);
		southPanel.setLayout(southLayout);
		eastPanel.setLayout(eastLayout);
		// Zero gaps let the three toggles stack tightly in the 110 by 69 east column set below.
		eastLayout.setHgap(0);
		eastLayout.setVgap(0);

		labelPanel.setLayout(labelLayout);

		nameGroupPanel.setLayout(nameLayout);
		nameLayout.setHgap(0);
		nameLayout.setVgap(0);


		labelLayout.setHgap(0);
		labelLayout.setVgap(0);

		centerPanel.setBorder(panelBorder);
		centerPanel.setOpaque(false);

		eastPanel.setOpaque(false);
		eastPanel.setPreferredSize(new Dimension(110, 69));

		// Only a full click counts; any click on the field opens the "SpotlightName" topic.
		nameField.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) { onNameClicked(e); }
		});

		southPanel.setOpaque(false);
		labelPanel.setOpaque(false);
		nameGroupPanel.setOpaque(false);

		// Add the buttons to the east panel
		eastPanel.add(noneButton);
		eastPanel.add(spotlightButton);
		eastPanel.add(allButton);

		// Name and label fields
		nameGroupPanel.add(nameField);
		nameGroupPanel.add(nameLabel);
		labelPanel.add(labelField);
		labelPanel.add(descriptionArea);

		// Clear button on the right, spotlight button on the left
		southPanel.add(clearButton, BorderLayout.EAST);
		southPanel.add(applyButton, BorderLayout.WEST);

		// The top title
		centerPanel.add(titleLabel, BorderLayout.NORTH);
		centerPanel.add(labelPanel, BorderLayout.EAST);
		centerPanel.add(nameGroupPanel, BorderLayout.CENTER);

		// Grouping is done after spotlightButton was selected, so it remains the selected mode.
		buttonGroup.add(noneButton);
		buttonGroup.add(spotlightButton);
		buttonGroup.add(allButton);

		// Outer layout: buttons along the south, mode toggles east, and the text fields with their
		// title in the centre.
		add(southPanel, BorderLayout.SOUTH);
		add(eastPanel, BorderLayout.EAST);
		add(centerPanel, BorderLayout.CENTER);
	}


	///////////////////////////////////////////////////////////////////////////
	//  Private methods
	///////////////////////////////////////////////////////////////////////////

	// Click on the name field
	private void onNameClicked(MouseEvent e) {
		// Asks the controller to open the help topic named "SpotlightName"; the mouse event itself
		// is not used.
		controller.openTopic("SpotlightName");
	}	

	///////////////////////////////////////////////////////////////////////////
	//  Public methods
	///////////////////////////////////////////////////////////////////////////

	public void setLabelText(String t) {
		// Replaces the text outright, without changing the selection the way the KeepingCaret
		// variants do.
		labelField.setText(t);
	}

	public void setNameText(String t) {
		nameField.setText(t);
	}

	// Replaces the text and selects from the old caret position to the end
	public void setLabelTextKeepingCaret(String t) {
		// The caret is read before setText moves it. For example, with the user's "Sp" and the
		// caret at 2, setting "Spot" selects 2 to 4, which is "ot", so the next keystroke replaces
		// the added part.
		int i = labelField.getCaretPosition();
		labelField.setText(t);	
		labelField.setSelectionStart(i);
		labelField.setSelectionEnd(t.length());
	}

	public void setNameTextKeepingCaret(String t) {
		// Same steps as setLabelTextKeepingCaret, applied to the name field.
		int i = nameField.getCaretPosition();
		nameField.setText(t);	
		nameField.setSelectionStart(i);
		nameField.setSelectionEnd(t.length());
	}
	
	public void focusNameField() {
		// Lets the controller move keyboard focus into the name field.
		nameField.requestFocus();
	}

}
