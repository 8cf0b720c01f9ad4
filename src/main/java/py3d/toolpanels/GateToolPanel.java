/*
 * Builds a small Swing panel for the gate tool and reports every user action to a ControlPanel by
 * event name. The panel has stride and step integer fields, two mutually exclusive flank toggles,
 * and revert and apply buttons. buildLayout creates the widgets, wires the listeners and nests
 * them in row panels. Each listener calls controller.fireZeroEvent with only a name such as
 * "Stride", "Step", "Flank" or "Revert", so the controller reads the actual values back through
 * the getters. The same getters and setters let the controller change the fields later.
 */
package py3d.toolpanels;

import app.license.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactToggle;
import py3d.control.ControlPanel;
import py3d.control.IntField;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

// The gate tool panel
public class GateToolPanel extends JPanel {

	/**
	 * Receives every event this panel fires; only the constructor taking a ControlPanel assigns
	 * it.
	 */
	private ControlPanel controller;

	/**
	 * Created in the constructors rather than here so that the ControlPanel variant can pass the
	 * controller to it.
	 */
	private ActionButton applyButton;
	private ToolbarButton revertButton = new ToolbarButton();

	/**
	 * Integer input for the stride, initialised to 8 in buildLayout and read through getStride.
	 */
	private final IntField strideField = new IntField();
	private final StatusLabel strideLabel = new StatusLabel();
	private final StatusLabel flankLabel = new StatusLabel();
	private final StatusLabel delayLabel = new StatusLabel();
	private final StatusLabel lowLabel = new StatusLabel();
	private final IntField stepField = new IntField();

	/**
	 * The two flank toggles share flankGroup, so selecting one clears the other; flankButton
	 * starts selected.
	 */
	private final CompactToggle flankButton = new CompactToggle();
	private final CompactToggle altFlankButton = new CompactToggle();

	private final JPanel optionsPanel = new JPanel();
	private final JPanel bottomPanel = new JPanel();

	private final JPanel rowPanel = new JPanel();
	private final JPanel thresholdPanel = new JPanel();
	private final JPanel labelsPanel = new JPanel();

	private final BorderLayout mainLayout = new BorderLayout();
	private final BorderLayout bottomLayout = new BorderLayout();

	private final StretchFlowLayout optionsLayout = new StretchFlowLayout();
	private final BoxLayoutAdapter labelsLayout = new BoxLayoutAdapter();
	private final BoxLayoutAdapter thresholdLayout = new BoxLayoutAdapter();
	private final BoxLayoutAdapter rowLayout = new BoxLayoutAdapter();

	private final StatusLabel highLabel = new StatusLabel();
	/**
	 * Holds the two flank toggles so that at most one of them is selected at a time.
	 */
	private final ButtonGroup flankGroup = new ButtonGroup();

	private final Border optionsBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
	private final TextLabel statusLabel = new TextLabel();
	private final Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

	///////////////////////////////////////////////////////////////////////////
	//  Public methods
	///////////////////////////////////////////////////////////////////////////

	public GateToolPanel() {
		super();
		try {
			// The button must exist before buildLayout runs, because buildLayout adds it to the
			// bottom panel.
			applyButton = new ActionButton();
			buildLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public GateToolPanel(ControlPanel parent) {
		super();
		try {
			// The controller is assigned before the apply button and the listeners are created,
			// since the button takes it at construction.
			controller = parent;
			applyButton = new ActionButton(controller);
			buildLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	///////////////////////////////////////////////////////////////////////////
	//  Private GUI layout methods
	///////////////////////////////////////////////////////////////////////////

	private void buildLayout() throws Exception {

		setLayout(mainLayout);

		// Base pixel sizes; on a large-scale display they grow to 261 and 55, and the alternate
		// toggle then gets 55 + 10 = 65.
		int width = 231;
		int toggleWidth = 45;

		if (WindowUtil.isLargeScale()) { // wider panel and toggles
			width += 30;
			toggleWidth += 10;
		}

		setBorder(outerBorder);
		setOpaque(false);
		// The panel is given a fixed size of width by 91 pixels, using the scaled width computed
		// above.
		setSize(new Dimension(width, 91));

		strideLabel.setHorizontalAlignment(SwingConstants.LEFT);
		strideLabel.setText(StringResources.getText("toolPanels.GateToolPanel.0"));
		strideLabel.setFixedWidth(35);

		strideField.setValue(8); // integer
		strideField.setWidth(25);
		// Arrow keys are filtered out in onStrideKeyReleased; every other key release reports
		// "Stride".
		strideField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				onStrideKeyReleased(e);
			}
		});

		flankLabel.setText(StringResources.getText("toolPanels.GateToolPanel.1"));
		flankLabel.setHorizontalAlignment(SwingConstants.LEFT);

		delayLabel.setText(StringResources.getText("toolPanels.GateToolPanel.2"));
		delayLabel.setFixedWidth(35);
		delayLabel.setHorizontalAlignment(SwingConstants.LEFT);

		flankButton.setText(StringResources.getText("toolPanels.GateToolPanel.3"));

		flankButton.setOpaque(false);
		flankButton.setSelected(true);
		flankButton.setFixedWidth(toggleWidth);
		flankButton.addActionListener(new ActionListener() {
			// The "Flank" event carries no value, so the chosen toggle is read back through
			// isFlankSelected.
			public void actionPerformed(ActionEvent e) { controller.fireZeroEvent("Flank"); 
			}
		});

		altFlankButton.setOpaque(false);
		altFlankButton.setText(StringResources.getText("toolPanels.GateToolPanel.5"));
		altFlankButton.setFixedWidth(toggleWidth + 10);
		altFlankButton.addActionListener(new ActionListener() {
			// Fires the same "Flank" name as the first toggle; the two are told apart only through
			// the selection state.
			public void actionPerformed(ActionEvent e) { controller.fireZeroEvent("Flank");
			}
		});

		highLabel.setText(StringResources.getText("toolPanels.GateToolPanel.7"));
		highLabel.setFixedWidth(90);
		highLabel.setHorizontalAlignment(SwingConstants.LEFT);

		// Label for the step field
		lowLabel.setText(StringResources.getText("toolPanels.GateToolPanel.8"));
		lowLabel.setFixedWidth(90);
		lowLabel.setHorizontalAlignment(SwingConstants.LEFT);

		stepField.setValue(16); // integer
		stepField.setWidth(30);
		// Unlike the stride field, every key release here fires "Step", including arrow keys.
		stepField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				controller.fireZeroEvent("Step");
			}
		});

		revertButton.setText(StringResources.getText("toolPanels.GateToolPanel.10"));
		revertButton.setFixedWidth(80);
		revertButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { controller.fireZeroEvent("Revert"); }
		});

		// Each sub-panel gets its own layout instance; optionsLayout stacks the three rows with no
		// horizontal gap and 3 pixels between rows.
		bottomPanel.setLayout(bottomLayout);
		optionsPanel.setLayout(optionsLayout);
		labelsPanel.setLayout(labelsLayout);
		thresholdPanel.setLayout(thresholdLayout);
		rowPanel.setLayout(rowLayout);
		optionsLayout.setHgap(0);
		optionsLayout.setVgap(3);
		optionsPanel.setBorder(optionsBorder);
		optionsPanel.setOpaque(false);

		// The status text uses a small 9-point Dialog font so it fits between the apply and revert
		// buttons.
		statusLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setText(StringResources.getText("toolPanels.GateToolPanel.13"));

		labelsPanel.setOpaque(false);
		thresholdPanel.setOpaque(false);
		rowPanel.setOpaque(false);
		bottomPanel.setOpaque(false);
		// First row: stride caption, stride field, then the flank caption.
		labelsPanel.add(strideLabel);
		labelsPanel.add(strideField);
		labelsPanel.add(flankLabel);

		// Second row: delay caption, the two flank toggles, then a caption.
		thresholdPanel.add(delayLabel);

		// add the two toggle buttons
		thresholdPanel.add(flankButton);
		thresholdPanel.add(altFlankButton);

		thresholdPanel.add(highLabel);

		// add the step amount
		rowPanel.add(lowLabel);
		rowPanel.add(stepField);

		// now add the three major panels to the options
		optionsPanel.add(labelsPanel);
		optionsPanel.add(thresholdPanel);
		optionsPanel.add(rowPanel);


		// and finally add everything to the big panel
		add(optionsPanel, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
		// In the bottom strip, revert sits east, apply sits west and the status text fills the
		// centre.
		bottomPanel.add(revertButton, BorderLayout.EAST);
		bottomPanel.add(applyButton, BorderLayout.WEST);
		bottomPanel.add(statusLabel, BorderLayout.CENTER);
		// Grouping happens last; flankButton was selected earlier, so it stays the group's
		// selected button.
		flankGroup.add(flankButton);
		flankGroup.add(altFlankButton);
	}

	///////////////////////////////////////////////////////////////////////////
	//  Private event handling methods
	///////////////////////////////////////////////////////////////////////////

	// Eliminate arrow keys
	private void onStrideKeyReleased(KeyEvent e) {
		// Moving the caret with an arrow key does not change the value, so those releases are
		// ignored and no "Stride" event is sent.
		int keyCode = e.getKeyCode();
		boolean isArrowKey = (keyCode == KeyEvent.VK_LEFT | keyCode == KeyEvent.VK_RIGHT |
				keyCode == KeyEvent.VK_UP | keyCode == KeyEvent.VK_DOWN);

		if (isArrowKey) return;

		controller.fireZeroEvent("Stride");
	}


	///////////////////////////////////////////////////////////////////////////
	//  Public methods
	///////////////////////////////////////////////////////////////////////////

	public void focusStrideField() {
		strideField.requestFocus();
	}

	/**
	 * Returns whatever integer the field currently holds; the controller calls this after a
	 * "Stride" event.
	 */
	public int getStride() {
		return strideField.getValue();
	}

	public void setStride(int stride) {
		strideField.setValue(stride);
	}

	public int getStep() {
		return stepField.getValue();
	}

	public void setStep(int step) {
		stepField.setValue(step);
	}

	/**
	 * Because both toggles share one ButtonGroup, passing false selects the alternate toggle and
	 * so clears the first one.
	 */
	public void setFlankSelected(boolean isFlankSelected) {
		if (isFlankSelected) {
			flankButton.setSelected(true);
		} else {
			altFlankButton.setSelected(true);
		}
	}

	/**
	 * True only while the first flank toggle is the selected one; false means the alternate toggle
	 * is chosen.
	 */
	public boolean isFlankSelected() {
		return flankButton.isSelected();
	}


}
