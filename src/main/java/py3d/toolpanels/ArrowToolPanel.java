/*
 * Builds the options panel for a line-style tool. Three toggles in one ButtonGroup choose line,
 * curve or arrow. Three check buttons set the first head, the second head and the length display,
 * and a delete button and an apply button sit along the bottom. Every control sends the owning
 * ControlPanel a bare event name with no value, so the owner reads the current choice back through
 * the getters. setArrowType moves a stored state into the controls and sends the owner nothing.
 */
package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.Border;

import app.curve.SplineCurve;
import app.license.WindowUtil;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.CompactToggle;
import py3d.control.ControlPanel;
import py3d.control.ToolbarButton;

public class ArrowToolPanel extends JPanel {
    private ActionButton applyButton;
    /**
     * Receives every event name. It stays null when the no-argument constructor is used.
     */
    private ControlPanel toolOwner;
    private final CompactButton arrowHead1Check = new CompactButton();
    private final CompactButton arrowHead2Check = new CompactButton();
    private final CompactButton showLengthCheck = new CompactButton();
    private final CompactToggle lineToggle = new CompactToggle();
    private final CompactToggle curveToggle = new CompactToggle();
    private final CompactToggle arrowToggle = new CompactToggle();
    private final ToolbarButton deleteButton = new ToolbarButton();
    /**
     * Keeps the three type toggles mutually exclusive once one of them has been selected.
     */
    private final ButtonGroup typeGroup = new ButtonGroup();
    private final JPanel centerPanel = new JPanel();
    private final JPanel southPanel = new JPanel();
    private final JPanel headPanel = new JPanel();
    private final JPanel typePanel = new JPanel();
    private final BorderLayout southLayout = new BorderLayout();
    private final BoxLayoutAdapter centerLayout = new BoxLayoutAdapter();
    private final BorderLayout mainLayout = new BorderLayout();
    private final StretchFlowLayout typeLayout = new StretchFlowLayout();
    private final StretchFlowLayout headLayout = new StretchFlowLayout();
    private final Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);// giving border (3, 3, 3, 3)
    /**
     * Adds 3 pixels above the bottom row only, spacing the delete and apply buttons away from the
     * option rows.
     */
    private final Border southBorder = BorderFactory.createEmptyBorder(3, 0, 0, 0);

    /**
     * Builds the controls with no owner and nothing preselected, so getArrowType reports line
     * until a toggle is chosen.
     */
    public ArrowToolPanel() {
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrowToolPanel(ControlPanel toolOwner) {
        try {
            // The owner has to be stored before initComponents runs, because that method passes it
            // to the new apply button.
            this.toolOwner = toolOwner;
            initComponents();
            // Sets the starting state to the line type with only the first head. It is set after
            // the listeners exist, but this constructor forwards no event for it.
            arrowHead1Check.setSelected(true);
            lineToggle.setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponents() throws Exception {
        if (WindowUtil.isLargeScreen())
            this.setSize(new Dimension(206, 106));
        else
            this.setSize(new Dimension(206, 106));
        this.setLayout(mainLayout);
        applyButton = new ActionButton(toolOwner);
        arrowHead1Check.setOpaque(false);
        arrowHead1Check.setText(StringResources.getText("toolPanels.ArrowToolPanel.0"));
        arrowHead2Check.setOpaque(false);
        arrowHead2Check.setText(StringResources.getText("toolPanels.ArrowToolPanel.1"));
        showLengthCheck.setOpaque(false);
        showLengthCheck.setText(StringResources.getText("toolPanels.ArrowToolPanel.2"));
        lineToggle.setOpaque(false);
        lineToggle.setText(StringResources.getText("toolPanels.ArrowToolPanel.3"));
        curveToggle.setOpaque(false);
        curveToggle.setText(StringResources.getText("toolPanels.ArrowToolPanel.4"));
        arrowToggle.setOpaque(false);
        arrowToggle.setText(StringResources.getText("toolPanels.ArrowToolPanel.5"));
        arrowHead1Check.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                toolOwner.fireZeroEvent("ArrowHead1");
            }
        });
        arrowHead2Check.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                toolOwner.fireZeroEvent("ArrowHead2");
            }
        });
        showLengthCheck.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                toolOwner.fireZeroEvent("ShowLength");
            }
        });
        // Line and curve send the same ArrowType name, so the owner has to call getArrowType to
        // learn which toggle was picked.
        lineToggle.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                toolOwner.fireZeroEvent("ArrowType");
            }
        });
        curveToggle.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                toolOwner.fireZeroEvent("ArrowType");
            }
        });
        // Arrow does more than report the type. It also resets the head and length options through
        // applyArrowDefaults.
        arrowToggle.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                applyArrowDefaults(e);
            }
        });
        deleteButton.setText(StringResources.getText("toolPanels.ArrowToolPanel.6"));
        deleteButton.setFixedWidth(70);
        // Sends only the name. The owner decides what gets deleted.
        deleteButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                toolOwner.fireZeroEvent("Delete");
            }
        });
        centerPanel.setLayout(centerLayout);
        southPanel.setLayout(southLayout);
        typePanel.setLayout(typeLayout);
        headPanel.setLayout(headLayout);
        headLayout.setHgap(0);
        headLayout.setVgap(0);
        typeLayout.setAlignment(FlowLayout.CENTER);
        typeLayout.setHgap(0);
        typeLayout.setVgap(0);
        typePanel.setBorder(BorderFactory.createEtchedBorder());
        typePanel.setOpaque(false);
        this.setBackground(Color.pink);
        this.setBorder(outerBorder);
        this.setOpaque(false);
        centerPanel.setOpaque(false);
        headPanel.setOpaque(false);
        southPanel.setBorder(southBorder);
        southPanel.setOpaque(false);
        // The group is what makes picking one toggle clear the other two.
        typeGroup.add(lineToggle);
        typeGroup.add(curveToggle);
        typeGroup.add(arrowToggle);
        centerPanel.add(typePanel);
        centerPanel.add(headPanel);
        typePanel.add(lineToggle);
        typePanel.add(curveToggle);
        typePanel.add(arrowToggle);
        headPanel.add(arrowHead1Check);
        headPanel.add(arrowHead2Check);
        headPanel.add(showLengthCheck);
        southPanel.add(deleteButton, BorderLayout.EAST);
        southPanel.add(applyButton, BorderLayout.WEST);
        this.add(centerPanel, BorderLayout.CENTER);
        this.add(southPanel, BorderLayout.SOUTH);
    }

    // Switching to the arrow type turns on length display and the first head only
    private void applyArrowDefaults(ActionEvent e) {
        // Each selection change is followed by its own event, so an owner that reads the getters
        // while handling an event already sees the new value. ArrowHead2 is sent even though the
        // call only clears it.
        toolOwner.fireZeroEvent("ArrowType");
        showLengthCheck.setSelected(true);
        toolOwner.fireZeroEvent("ShowLength");
        arrowHead1Check.setSelected(true);
        toolOwner.fireZeroEvent("ArrowHead1");
        arrowHead2Check.setSelected(false);
        toolOwner.fireZeroEvent("ArrowHead2");
    }

    /**
     * Tests curve first, then arrow, and treats every other state as line, including the case
     * where no toggle is selected.
     */
    public int getArrowType() {
        if (curveToggle.isSelected())
            return SplineCurve.KIND_CURVE;
        else if (arrowToggle.isSelected())
            return SplineCurve.KIND_ARROW;
        else
            return SplineCurve.KIND_LINE;
    }

    public boolean isArrowHead1() {
        return arrowHead1Check.isSelected();
    }

    public boolean isArrowHead2() {
        return arrowHead2Check.isSelected();
    }

    public boolean isShowLength() {
        return showLengthCheck.isSelected();
    }

    /**
     * Pushes a stored curve into the controls. For kind == KIND_CURVE, the group ignores clearing
     * the line toggle while it is still selected, and selecting curve then moves the group's
     * choice. A kind that matches none of the three leaves the earlier toggle selected. Nothing
     * here calls the owner.
     */
    public void setArrowType(int kind, boolean arrowHead1, boolean arrowHead2, boolean showLength) {
        lineToggle.setSelected(kind == SplineCurve.KIND_LINE);
        curveToggle.setSelected(kind == SplineCurve.KIND_CURVE);
        arrowToggle.setSelected(kind == SplineCurve.KIND_ARROW);
        arrowHead1Check.setSelected(arrowHead1);
        arrowHead2Check.setSelected(arrowHead2);
        showLengthCheck.setSelected(showLength);
    }
}
