/*
 * Shows a point-count field, two toggle buttons and a BezierCanvas for polygon creation, and
 * reports edits to a ControlPanel as "DataPoints", "OffsetIntervals" and "FirstOnTop" events. The
 * ControlPanel constructor creates the canvas, the apply button and both side panels before
 * jbInit, because jbInit places them in the layout tree. A centre box stacks the canvas over the
 * input row, and a bottom strip holds the toggles above the apply button and the handle panel. The
 * point panel sits on the east. Getters expose the toggle states, and refreshPolygon clears the
 * canvas.
 */
package py3d.toolpanels;

import app.license.WindowUtil;
import py3d.control.ActionButton;
import py3d.control.BezierCanvas;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.ExpandPanel;
import py3d.control.HandlePanel;
import py3d.control.IntField;
import py3d.control.StatusLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Tool panel for polygon creation. expand and showInfo reveal the point panel and the side panel,
 * which the control panel constructor hides.
 */
public
class PolygonToolPanel
        extends JPanel
{
    /**
     * Added only to the expanded width. jbInit sets it to 50 on high-DPI screens, so expand gives
     * 416 instead of 366.
     */
    private int extraWidth = 0;
    /**
     * Cleared by refreshPolygon and otherwise left to the canvas's own handling.
     */
    public BezierCanvas valuesPanel;
    public HandlePanel sidePanel;
    public ExpandPanel pointPanel;
    private ActionButton applyButton;
    private ControlPanel controlPanel;
    private final StatusLabel titleLabel = new StatusLabel();
    private final IntField pointCountField = new IntField();
    private final CompactButton offsetCheck = new CompactButton();
    private final CompactButton firstOnTopCheck = new CompactButton();
    private final JPanel mainPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel inputPanel = new JPanel();
    private final BorderLayout outerLayout = new BorderLayout();
    private final BorderLayout mainLayout = new BorderLayout();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final BoxLayoutAdapter gridLayout = new BoxLayoutAdapter();
    private final StretchFlowLayout flowLayout = new StretchFlowLayout();
    private final JPanel northPanel = new JPanel();
    private final BoxLayoutAdapter northLayout = new BoxLayoutAdapter();
    private final JPanel hintPanel = new JPanel();
    private final Border marginBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private final Border bottomBorder = BorderFactory.createEmptyBorder(0, 0, 3, 0);

    /**
     * Builds the child controls without a control panel, so the key and button listeners would throw
     * NullPointerException on controlPanel when they fire.
     */
    public PolygonToolPanel() {
        try
        {
            applyButton = new ActionButton();
            pointPanel = new ExpandPanel();
            valuesPanel = new BezierCanvas();
            sidePanel = new HandlePanel();
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * sidePanel and pointPanel are hidden after jbInit has added them. BorderLayout skips
     * invisible components, so their regions take no space until showInfo or expand.
     */
    public PolygonToolPanel(final ControlPanel controlPanel) {
        try
        {
            this.controlPanel = controlPanel;
            applyButton = new ActionButton(controlPanel);
            pointPanel = new ExpandPanel(controlPanel);
            valuesPanel = new BezierCanvas(controlPanel);
            sidePanel = new HandlePanel(controlPanel);
            jbInit();
            sidePanel.setVisible(false);
            pointPanel.setVisible(false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void jbInit()
            throws Exception
    {
        this.setLayout(outerLayout);
        // Checked once per panel; the result affects only the width that expand sets.
        if (WindowUtil.isHighDpi()) {
            extraWidth = 50;
        }
        this.setBorder(marginBorder);
        this.setOpaque(false);
        // Collapsed size. expand widens it to 366 plus extraWidth and keeps the height at 96.
        this.setSize(new Dimension(276, 96));
        titleLabel.setText(StringResources.getText("toolPanels.PolygonToolPanel.0"));
        // Starts at 5 with a maximum of 25; the key listener below reports the value.
        pointCountField.setValue(5);
        pointCountField.setMaximum(25);
        pointCountField.setToolTipText(StringResources.getText("toolPanels.PolygonToolPanel.1"));
        pointCountField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e) {
                // Fires on every key release, arrow and modifier keys included, sending the
                // field's current value each time.
                controlPanel.fireIntEvent("DataPoints", pointCountField.getValue());
            }
        });

        offsetCheck.setText(StringResources.getText("toolPanels.PolygonToolPanel.3"));
        offsetCheck.setOpaque(false);
        offsetCheck.setToolTipText(StringResources.getText("toolPanels.PolygonToolPanel.4"));
        offsetCheck.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                // The event carries no value; the toggle's state is available through
                // isOffsetIntervals.
                controlPanel.fireZeroEvent("OffsetIntervals");
            }
        });
        firstOnTopCheck.setText(StringResources.getText("toolPanels.PolygonToolPanel.6"));
        firstOnTopCheck.setOpaque(false);
        firstOnTopCheck.setToolTipText(StringResources.getText("toolPanels.PolygonToolPanel.7"));
        firstOnTopCheck.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                // The event carries no value; the toggle's state is available through
                // isFirstOnTop.
                controlPanel.fireZeroEvent("FirstOnTop");
            }
        });
        mainPanel.setLayout(mainLayout);
        bottomPanel.setLayout(bottomLayout);
        centerPanel.setLayout(gridLayout);
        inputPanel.setLayout(flowLayout);
        northPanel.setLayout(northLayout);
        flowLayout.setHgap(0);
        flowLayout.setVgap(0);
        mainPanel.setOpaque(false);
        bottomPanel.setOpaque(false);
        northPanel.setBorder(bottomBorder);
        northPanel.setOpaque(false);
        centerPanel.setOpaque(false);
        inputPanel.setOpaque(false);
        hintPanel.setOpaque(false);
        inputPanel.add(titleLabel, null);
        inputPanel.add(hintPanel);

        hintPanel.add(pointCountField, null);
        centerPanel.add(valuesPanel, null);
        centerPanel.add(inputPanel, null);

        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        bottomPanel.add(applyButton, BorderLayout.WEST);
        bottomPanel.add(sidePanel, BorderLayout.EAST);

        // Puts the two toggles above the apply button and the handle panel within the bottom
        // strip.
        bottomPanel.add(northPanel, BorderLayout.NORTH);

        northPanel.add(offsetCheck);
        northPanel.add(firstOnTopCheck);
        this.add(mainPanel, BorderLayout.CENTER);
        this.add(pointPanel, BorderLayout.EAST);
    }

    public boolean isOffsetIntervals() {
        return offsetCheck.isSelected();

    }

    /**
     * Clears only the canvas; the point count and both toggle states are kept.
     */
    public void refreshPolygon() {
        valuesPanel.clear();

    }

    public boolean isFirstOnTop() {
        return firstOnTopCheck.isSelected();

    }

    public void expand() {
        // For example, 366x96 normally and 416x96 when extraWidth is 50.
        this.setSize(366 + extraWidth, 96);
        pointPanel.setVisible(true);

    }

    public void showInfo() {
        // Unlike expand, leaves the panel's size unchanged.
        sidePanel.setVisible(true);

    }
}
