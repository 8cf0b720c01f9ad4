package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.CompassRose;
import py3d.control.ControlPanel;
import py3d.control.IntField;
import py3d.control.StatusLabel;
import py3d.control.StrideDistancePanel;
import py3d.control.ToolbarButton;

/**
 * Panel of the sequential tool: direction and distance (or stride) of the moved segment, the
 * step-off and drop-off counts, the multi-segment and path options and a reset button.
 */
public class SequentialToolPanel extends JPanel {
    private ControlPanel controller;

    private CompassRose compass;
    private StrideDistancePanel distancePanel;
    private final IntField stepOffField = new IntField();
    private final IntField dropOffField = new IntField();
    private final StatusLabel stepOffLabel = new StatusLabel();
    private final StatusLabel dropOffLabel = new StatusLabel();
    private final CompactButton multisegCheckBox = new CompactButton();
    private final CompactButton pathCheckBox = new CompactButton();
    private final ToolbarButton resetButton = new ToolbarButton();
    private ActionButton applyButton;
    /**
     * There is no upper bound until setOffsetScale is called, so until then the counts are only
     * kept from going below 0.
     */
    private int performerCount = Integer.MAX_VALUE;

    public SequentialToolPanel(ControlPanel controller) {
        this.controller = controller;
        compass = new CompassRose(controller.getApplication());
        distancePanel = new StrideDistancePanel(controller);
        // the Apply of every tool panel: the tool commits when it is clicked
        applyButton = new ActionButton(controller);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        setOpaque(false);
        setSize(new Dimension(258, 140));

        stepOffLabel.setText(StringResources.getText("toolPanels.SequentialToolPanel.0"));
        dropOffLabel.setText(StringResources.getText("toolPanels.SequentialToolPanel.1"));
        stepOffField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Sent on every key release with the clamped count, not the raw text; the field
                // keeps showing what was typed.
                SequentialToolPanel.this.controller.fireIntEvent("stepOff", getStepOff());
            }
        });
        dropOffField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                SequentialToolPanel.this.controller.fireIntEvent("dropOff", getDropOff());
            }
        });
        multisegCheckBox.setText(StringResources.getText("toolPanels.SequentialToolPanel.2"));
        multisegCheckBox.setOpaque(false);
        multisegCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Event names such as stepOff, multiseg and Reset are matched by the controller
                // exactly, including case.
                SequentialToolPanel.this.controller.fireBooleanEvent("multiseg", multisegCheckBox.isSelected());
            }
        });
        pathCheckBox.setText(StringResources.getText("toolPanels.SequentialToolPanel.3"));
        pathCheckBox.setOpaque(false);
        resetButton.setText(StringResources.getText("toolPanels.SequentialToolPanel.4"));
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SequentialToolPanel.this.controller.fireZeroEvent("Reset");
            }
        });

        // Two columns, a label and its field on each row, with the two check boxes sharing the
        // last row.
        JPanel fieldPanel = new JPanel(new GridLayout(0, 2));
        fieldPanel.setOpaque(false);
        fieldPanel.add(stepOffLabel);
        fieldPanel.add(stepOffField);
        fieldPanel.add(dropOffLabel);
        fieldPanel.add(dropOffField);
        fieldPanel.add(multisegCheckBox);
        fieldPanel.add(pathCheckBox);
        JPanel westPanel = new JPanel(new BorderLayout());
        westPanel.setOpaque(false);
        westPanel.add(distancePanel, BorderLayout.NORTH);
        westPanel.add(fieldPanel, BorderLayout.CENTER);
        add(westPanel, BorderLayout.CENTER);
        add(compass, BorderLayout.EAST);
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.setOpaque(false);
        southPanel.add(applyButton, BorderLayout.WEST);
        southPanel.add(resetButton, BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);
    }

    /** Sets the field values once the panel is shown. */
    public void initComponents() {
        distancePanel.focusStride();
    }

    public double getAngle() {
        return compass.getAngle();
    }

    public void setAngle(double angle) {
        compass.setAngle(angle);
    }

    public float getDistance() {
        return distancePanel.getDistance();
    }

    public void setLength(float distance) {
        distancePanel.setDistance(distance);
    }

    public float getSpacing() {
        return distancePanel.getStride();
    }

    public void setSpacing(float stride) {
        distancePanel.setStride(stride);
    }

    public int getStepOff() {
        // Clamped to 0..performerCount: with 8 performers, 12 gives 8 and -3 gives 0.
        return Math.max(0, Math.min(stepOffField.getValue(), performerCount));
    }

    public void setStepOffValue(int value) {
        stepOffField.setValue(value);
    }

    public int getDropOff() {
        // Clamped the same way as getStepOff.
        return Math.max(0, Math.min(dropOffField.getValue(), performerCount));
    }

    /** The number of performers moved, which bounds the step-off and drop-off counts. */
    public void setOffsetScale(int count) {
        // Not checked; a count below 0 makes both getStepOff and getDropOff return 0.
        performerCount = count;
    }

    public void setDropOffValue(int value) {
        dropOffField.setValue(value);
    }

    public boolean isMultisegSelected() {
        return multisegCheckBox.isSelected();
    }

    public boolean isPathEnabled() {
        return pathCheckBox.isSelected();
    }

    /**
     * Reset stays enabled until it is turned off here.
     */
    public void setResetEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
    }
}
