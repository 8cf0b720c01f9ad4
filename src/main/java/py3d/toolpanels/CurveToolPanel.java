/*
 * Builds a curve-editing panel with a Bezier canvas above a row holding a title and two delete
 * buttons. Below them sit an apply button and a handle panel, and a properties panel sits to the
 * east. The delete buttons send zero events to the control panel, and the other children are built
 * with that control panel. With a control panel, the handle and properties parts start hidden:
 * showHandlePanel widens the panel and reveals the properties part, and expand reveals the handle
 * panel.
 */
package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.BezierCanvas;
import py3d.control.ControlPanel;
import py3d.control.ExpandPanel;
import py3d.control.HandlePanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

/**
 * Tool panel for editing curves.
 */
public class CurveToolPanel extends JPanel {

	/**
	 * Width set by initComponents; showHandlePanel replaces it with visibleWidth, adding 96 pixels
	 * once the east properties panel is shown.
	 */
	private int panelWidth = 270;
	private int visibleWidth = 366;

	/**
	 * Fixed width given to each of the two delete buttons.
	 */
	private int buttonMargin = 50;

	/**
	 * The canvas for the curve.
	 */
	public BezierCanvas valuesPanel;

	public HandlePanel handlePanel;

	public ExpandPanel propertiesPanel;

	private ControlPanel controlPanel;

	private ActionButton applyButton;

	private ToolbarButton delLastButton = new ToolbarButton();
	private ToolbarButton delHalfButton = new ToolbarButton();
	private StatusLabel titleLabel = new StatusLabel();
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel centerPanel = new JPanel();
	private JPanel innerCenterPanel = new JPanel();
	private JPanel southPanel = new JPanel();
	private BorderLayout centerLayout = new BorderLayout();
	private JPanel handleButtons = new JPanel();
	private BorderLayout southLayout = new BorderLayout();
	private BoxLayoutAdapter innerLayout = new BoxLayoutAdapter();
	private StretchFlowLayout handleLayout = new StretchFlowLayout();
	private Border marginBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

	/**
	 * Builds the panel without a control panel; unlike the other constructor, it leaves the handle
	 * and properties panels visible.
	 */
	public CurveToolPanel() {
		// Failures are printed and swallowed, as in the control panel constructor.
		try {
			applyButton = new ActionButton();
			valuesPanel = new BezierCanvas();
			propertiesPanel = new ExpandPanel();
			handlePanel = new HandlePanel();
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CurveToolPanel(ControlPanel controlPanel) {

		try {
			this.controlPanel = controlPanel;
			applyButton = new ActionButton(this.controlPanel);
			valuesPanel = new BezierCanvas(this.controlPanel);
			propertiesPanel = new ExpandPanel(this.controlPanel);
			handlePanel = new HandlePanel(this.controlPanel);
			initComponents();

			// Hidden only after initComponents has replaced the children, so the hidden instances
			// are the ones actually placed in the layout.
			handlePanel.setVisible(false);
			propertiesPanel.setVisible(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recreates the four child components with the controlPanel field, so the instances made in the
	 * constructors are replaced. In the no-argument constructor that field is null.
	 */
	private void initComponents() throws Exception {

		this.setLayout(mainLayout);
		// The height stays 76 in both states; only the width changes between 270 and 366.
		this.setSize(panelWidth, 76);

		// Initialize panels and controls
		applyButton = new ActionButton(controlPanel);
		valuesPanel = new BezierCanvas(controlPanel);
		propertiesPanel = new ExpandPanel(controlPanel);
		handlePanel = new HandlePanel(controlPanel);

		// Set button properties and event handlers
		delLastButton.setText(StringResources.getText("toolPanels.CurveToolPanel.0"));
		delLastButton.setFixedWidth(buttonMargin);
		delLastButton.setToolTipText(StringResources.getText("toolPanels.CurveToolPanel.1"));
		// The listener reads the controlPanel field when clicked, not when it is registered.
		delLastButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireZeroEvent("DelLastHandle");
			}
		});

		// Set label properties
		titleLabel.setText(StringResources.getText("toolPanels.CurveToolPanel.3"));

		delHalfButton.setText(StringResources.getText("toolPanels.CurveToolPanel.4"));
		delHalfButton.setFixedWidth(buttonMargin);
		delHalfButton.setToolTipText(StringResources.getText("toolPanels.CurveToolPanel.5"));
		delHalfButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireZeroEvent("DelHalfHandles");
			}
		});

		handleButtons.setLayout(handleLayout);
		// No gaps, so the title and the two delete buttons sit flush in one row.
		handleLayout.setHgap(0);
		handleLayout.setVgap(0);

		// Create layout and add controls
		this.setBackground(Color.pink);
		this.setBorder(marginBorder);
		// With the panel non-opaque, the pink background is not filled and the parent shows
		// through; the child panels below are made non-opaque for the same effect.
		this.setOpaque(false);
		centerPanel.setOpaque(false);
		innerCenterPanel.setOpaque(false);
		handleButtons.setOpaque(false);
		southPanel.setOpaque(false);
		handleButtons.add(titleLabel);
		handleButtons.add(delHalfButton);
		handleButtons.add(delLastButton);
		// centerPanel puts the canvas and button row in the middle and the apply/handle strip at
		// the bottom; the properties panel is east of centerPanel, at this panel's own level.
		centerPanel.setLayout(centerLayout);
		centerPanel.add(innerCenterPanel, BorderLayout.CENTER);
		centerPanel.add(southPanel, BorderLayout.SOUTH);
		innerCenterPanel.setLayout(innerLayout);
		innerCenterPanel.add(valuesPanel);
		innerCenterPanel.add(handleButtons);
		southPanel.setLayout(southLayout);
		southPanel.add(applyButton, BorderLayout.WEST);
		southPanel.add(handlePanel, BorderLayout.EAST);
		this.add(centerPanel, BorderLayout.CENTER);
		this.add(propertiesPanel, BorderLayout.EAST);
	}

	/**
	 * Widens the panel and shows the properties part.
	 */
	public void showHandlePanel() {
		// Goes from 270 to 366 wide so the east properties panel has room when it becomes visible.
		this.setSize(visibleWidth, 76);
		propertiesPanel.setVisible(true);
	}

	/**
	 * Shows the handle panel.
	 */
	public void expand() {
		handlePanel.setVisible(true);
	}

	/**
	 * Resets the values panel.
	 */
	public void resetPreview() {
		valuesPanel.reset();
	}

	/**
	 * Switches both delete buttons together; the canvas, apply button and handle panel are left as
	 * they are.
	 */
	public void setHandleButtonsEnabled(boolean enabled) {
		delHalfButton.setEnabled(enabled);
		delLastButton.setEnabled(enabled);
	}

}
