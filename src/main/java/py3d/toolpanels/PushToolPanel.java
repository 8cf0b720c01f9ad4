/*
 * Builds the push tool's control panel and connects its widgets to the ControlPanel. The
 * controller constructor creates the child widgets bound to the controller and runs
 * initComponents. It then restores the two checkbox states from the network handler's
 * control-panel preferences. The apply button writes those same preferences back, while the revert
 * and reset buttons and both checkboxes fire named events on the controller. The remaining public
 * methods are thin getters and setters that read and drive the child widgets for the tool's logic.
 */
package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.format.Point2;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.ui.CompassPanel;
import py3d.control.ControlPanel;
import py3d.control.HvLockPanel;
import py3d.control.MirrorPanel;
import py3d.control.StrideDistancePanel;
import py3d.control.ToolbarButton;

public class PushToolPanel extends JPanel {
    /**
     * Target of the button and checkbox events; only the one-argument constructor sets it.
     */
    private ControlPanel controller;

    /**
     * Created in the constructors, with or without the controller, before initComponents runs,
     * because initComponents adds and configures them.
     */
    private CompassPanel speedSlider;
    private StrideDistancePanel scaleSlider;
    private HvLockPanel optionBox;
    private ActionButton applyButton;
    private MirrorPanel countSpinner;

    private final ToolbarButton revertButton = new ToolbarButton();
    private final CompactButton symbolsCheckBox = new CompactButton();
    private final JPanel controlsContainer = new JPanel();
    private final JPanel buttonsPanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();
    private final GridLayout gridLayout = new GridLayout();
    private final JPanel sliderPanel = new JPanel();
    private final JPanel controlsPanel = new JPanel();
    private final BorderLayout buttonsLayout = new BorderLayout();
    private final StretchFlowLayout controlsLayout = new StretchFlowLayout();
    private final JPanel bottomPanel = new JPanel();
    private final BoxLayoutAdapter bottomBoxLayout = new BoxLayoutAdapter();
    private final ToolbarButton resetButton = new ToolbarButton();
    private final JPanel optionPanel = new JPanel();
    private final BorderLayout centerLayout = new BorderLayout();
    private final BorderLayout optionLayout = new BorderLayout();
    private final JPanel spacerPanel = new JPanel();
    private final Border rightBorder = BorderFactory.createEmptyBorder(0, 0, 0, 3);
    private final Border controlsBorder = BorderFactory.createEmptyBorder(3, 3, 0, 0);
    private final Border speedBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    private final Border leftBorder = BorderFactory.createEmptyBorder(0, 0, 0, 3);
    private final TextLabel hintLabel = new TextLabel();
    private final Border buttonsBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private final Border buttonsPaddingBorder = BorderFactory.createEmptyBorder(5, 0, 0, 0);
    private final CompactButton compoundCheckBox = new CompactButton();
    private final JPanel spacer = new JPanel();

    /**
     * Builds the widgets without a controller; any exception is printed and the constructor
     * returns normally with the panel only partly built.
     */
    public PushToolPanel() {
        try {
            applyButton = new ActionButton();
            countSpinner = new MirrorPanel();
            speedSlider = new CompassPanel();
            scaleSlider = new StrideDistancePanel();
            optionBox = new HvLockPanel();
            initComponents();
        } 
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public PushToolPanel(ControlPanel controller) {
        try { 
            this.controller = controller;

            applyButton = new ActionButton(this.controller);
            countSpinner = new MirrorPanel(this.controller);
            speedSlider = new CompassPanel(this.controller);
            scaleSlider = new StrideDistancePanel(this.controller);
            optionBox = new HvLockPanel(this.controller);

            initComponents();

            compoundCheckBox.setVisible(true);

            // The defaults apply when nothing has been stored: symbols off and compound move on.
            // ShowSymbols is read from the shared "AllTools" section, not "PushTool".
            symbolsCheckBox.setSelected(this.controller.getApplication().getNetworkHandler().getControlPanelBoolean("AllTools", "ShowSymbols", false));
            compoundCheckBox.setSelected(this.controller.getApplication().getNetworkHandler().getControlPanelBoolean("PushTool", "CompoundMove", true));
        } 
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    private void initComponents() throws Exception {
        setLayout(mainLayout);
        setBorder(buttonsBorder);
        setOpaque(false);
        // Fixed overall size of 258 by 140, set before any children are added.
        setSize(new Dimension(258, 140));

        // A zero-width spacer that leaves a 7-pixel gap between the count widget and the
        // checkboxes.
        spacer.setPreferredSize(new Dimension(0, 7));
        spacer.setOpaque(false);

        compoundCheckBox.addActionListener(new ActionListener()
											{
												public void actionPerformed(ActionEvent e)
												{
													// Logs the usage first, then fires the event.
													controller.logUsage("CompoundMove");
													controller.fireZeroEvent("CompoundMove");
												}
											}
										);
        compoundCheckBox.setOpaque(false);
        compoundCheckBox.setText(StringResources.getText("toolPanels.PushToolPanel.0"));

        // The apply button saves both checkbox states to preferences. The constructor reads them
        // back from the same section and key pairs, so renaming a key on one side breaks the round
        // trip.
        applyButton.addActionListener(new ActionListener()
									{
										public void actionPerformed(ActionEvent e)
										{
											controller.getApplication().getNetworkHandler().setControlPanelBoolean("AllTools", "ShowSymbols", symbolsCheckBox.isSelected());
											controller.getApplication().getNetworkHandler().setControlPanelBoolean("PushTool", "CompoundMove", compoundCheckBox.isSelected());
										}
									}
								);

        revertButton.setText(StringResources.getText("toolPanels.PushToolPanel.1"));
        revertButton.setFixedWidth(80);
        revertButton.setToolTipText(StringResources.getText("toolPanels.PushToolPanel.2"));
        revertButton.addActionListener(new ActionListener()
									 {
										 public void actionPerformed(ActionEvent e)
										 {
											 controller.fireZeroEvent("Revert");
										 }
									 }
								   );

        symbolsCheckBox.setOpaque(false);
        symbolsCheckBox.setText(StringResources.getText("toolPanels.PushToolPanel.14"));
        symbolsCheckBox.addActionListener(new ActionListener()
											{
												public void actionPerformed(ActionEvent e)
												{
													// The event carries the checkbox's state after the
													// click.
													controller.fireBooleanEvent("ShowSymbols", symbolsCheckBox.isSelected());
												}

											}
										);

        controlsPanel.setLayout(controlsLayout);
        controlsPanel.setBorder(controlsBorder);
        controlsPanel.setOpaque(false);

        // Widgets added in display order: scale, count, spacer, then the two checkboxes.
        controlsPanel.add(scaleSlider);
        controlsPanel.add(countSpinner);
        controlsPanel.add(spacer);
        controlsPanel.add(symbolsCheckBox);
        controlsPanel.add(compoundCheckBox);

        // The default GridLayout has one row, so the column count follows from the two components
        // added, giving two equal cells: controls on the left and the slider panel on the right.
        controlsContainer.setLayout(gridLayout);
        buttonsPanel.setLayout(buttonsLayout);
        gridLayout.setColumns(2);

        sliderPanel.setLayout(centerLayout);
        bottomPanel.setLayout(bottomBoxLayout);

        controlsLayout.setHgap(0);
        controlsLayout.setVgap(0);

        resetButton.setText(StringResources.getText("toolPanels.PushToolPanel.16"));
        resetButton.setFixedWidth(80);
        resetButton.setToolTipText(StringResources.getText("toolPanels.PushToolPanel.17"));
        resetButton.addActionListener(new ActionListener()
										{
											public void actionPerformed(ActionEvent e)
											{
												controller.fireZeroEvent("Reset");
											}
										}
									);

        optionPanel.setLayout(optionLayout);
        optionPanel.setBorder(rightBorder);
        optionPanel.setOpaque(false);

        speedSlider.setBorder(speedBorder);
        speedSlider.setOpaque(false);

        optionBox.setBorder(leftBorder);

        // The small 9-point size keeps the hint within the bottom row between
        // the two fixed-width buttons.
        hintLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
        hintLabel.setHorizontalAlignment(SwingConstants.CENTER);
        hintLabel.setText(StringResources.getText("toolPanels.PushToolPanel.20"));
        hintLabel.setVerticalAlignment(SwingConstants.BOTTOM);

        buttonsPanel.setBorder(buttonsPaddingBorder);
        buttonsPanel.setOpaque(false);
        controlsContainer.setOpaque(false);
        sliderPanel.setOpaque(false);
        bottomPanel.setOpaque(false);
        scaleSlider.setOpaque(false);
        spacerPanel.setOpaque(false);

        controlsContainer.add(controlsPanel);
        controlsContainer.add(sliderPanel);

        // Button row: apply on the left, revert on the right and the hint between them.
        buttonsPanel.add(revertButton, BorderLayout.EAST);
        buttonsPanel.add(applyButton, BorderLayout.WEST);
        buttonsPanel.add(hintLabel, BorderLayout.CENTER);

        add(buttonsPanel, BorderLayout.SOUTH);
        add(controlsContainer, BorderLayout.CENTER);

        bottomPanel.add(spacerPanel);
        bottomPanel.add(resetButton);

        // The compass fills the slider cell, with the reset row below it and the lock option to
        // its right.
        sliderPanel.add(speedSlider, BorderLayout.CENTER);
        sliderPanel.add(bottomPanel, BorderLayout.SOUTH);
        sliderPanel.add(optionPanel, BorderLayout.EAST);

        optionPanel.add(optionBox, BorderLayout.CENTER);
    }
    
    /**
     * Returns the compass panel's angle; no separate speed value is kept.
     */
    public double getSpeed() {
        return speedSlider.getAngle();
    }

    public boolean isShowSymbols() {
        return symbolsCheckBox.isSelected();
    }

    /**
     * Passes both points straight to the compass panel.
     */
    public void setSpeedRange(Point2 min, Point2 max) {
        speedSlider.setPoints(min, max);
    }

    /**
     * Reports the lock state of the HvLockPanel.
     */
    public boolean isOptionEnabled() {
        return optionBox.isLocked();
    }

    /**
     * Reads the stride panel's distance; getOffset reads its stride, and setScale and setOffset
     * write the same two values.
     */
    public float getScale() {
        return scaleSlider.getDistance();
    }

    public float getOffset() {
        return scaleSlider.getStride();
    }

    /**
     * Focuses the stride field first, then selects it.
     */
    public void resetScale() {
        scaleSlider.focusStride();
        scaleSlider.selectStride();    
    }

    public void setCountEnabled(boolean enabled) {
        countSpinner.setControlsEnabled(enabled);
    }

    /**
     * Enables or disables the scale and compass panels together.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleSlider.setEnabled(enabled);
        speedSlider.setEnabled(enabled);
    }

    public void setResetEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
    }

    public void setCompoundSelected(boolean selected) {
        compoundCheckBox.setSelected(selected);
    }

    public void setCompoundEnabled(boolean enabled) {
        compoundCheckBox.setEnabled(enabled);
    } 

    /**
     * Returns the mirror panel's mode as the count.
     */
    public int getCount() {
        return countSpinner.getMode();
    }

    public void setScale(float value) {
        scaleSlider.setDistance(value);
    }

    public void setOffset(float value) {
        scaleSlider.setStride(value);
    }

    public boolean isCompoundSelected() {
        return compoundCheckBox.isSelected();
    }
}
