/*
 * Lays out the options panel for a Bezier drawing tool. A BezierCanvas sits beside a hint label
 * and a button that removes the last handle. The apply button and a HandlePanel sit below, and an
 * ExpandPanel runs down the right side. The owner constructor hides the side toolbar and the
 * handle panel, and showExpanded and showSecondary reveal them later. The canvas and both extra
 * panels are public fields, so other classes reach them directly.
 */
package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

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

public class BezierToolPanel extends JPanel {
    private ControlPanel toolOwner;
    /**
     * Starting width, 276 pixels. Every size change in this class keeps the height at 76.
     */
    private int expandedWidth = 276;
    /**
     * Wider width, 376 pixels, applied by showExpanded to make room for the side toolbar.
     */
    private int collapsedWidth = 376;
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel westPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private JPanel eastPanel = new JPanel();
    private JPanel southPanel = new JPanel();
    private BorderLayout westLayout = new BorderLayout();
    private BorderLayout southLayout = new BorderLayout();
    private BoxLayoutAdapter centerLayout = new BoxLayoutAdapter();
    private StretchFlowLayout eastLayout = new StretchFlowLayout();
    private ActionButton applyButton;
    private ToolbarButton deleteLastButton = new ToolbarButton();
    private StatusLabel hintLabel = new StatusLabel();
    public BezierCanvas bezierCanvas;
    private Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    public HandlePanel secondaryPanel;
    public ExpandPanel sideToolbar;
    /**
     * Fixed width given to the delete-last button.
     */
    private int buttonSize = 50;

    /**
     * Creates the children without an owner and leaves the side toolbar and handle panel visible.
     */
    public BezierToolPanel() {
        try {
            applyButton = new ActionButton();
            bezierCanvas = new BezierCanvas();
            sideToolbar = new ExpandPanel();
            secondaryPanel = new HandlePanel();

            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BezierToolPanel(ControlPanel toolOwner) {
        try {
            this.toolOwner = toolOwner;
            // initComponents adds these four children to the layout, so they have to exist before
            // it runs.
            applyButton = new ActionButton(this.toolOwner);
            bezierCanvas = new BezierCanvas(this.toolOwner);
            sideToolbar = new ExpandPanel(this.toolOwner);
            secondaryPanel = new HandlePanel(this.toolOwner);

            initComponents();
            // Start hidden. showExpanded brings back the toolbar, and showSecondary brings back
            // the handle panel.
            sideToolbar.setVisible(false);
            secondaryPanel.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponents() throws Exception {
        setLayout(mainLayout);
        setSize(expandedWidth, 76);
        deleteLastButton.setFixedWidth(buttonSize);
        deleteLastButton.setText(StringResources.getText("toolPanels.BezierToolPanel.0"));
        deleteLastButton.setToolTipText(StringResources.getText("toolPanels.BezierToolPanel.1"));
        deleteLastButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Sends only the request name. The owner picks the handle, and setDeleteEnabled
                // decides whether the button can be pressed at all.
                toolOwner.fireZeroEvent("DelLastHandle");
            }
        });

        hintLabel.setText(StringResources.getText("toolPanels.BezierToolPanel.3"));
        westPanel.setLayout(westLayout);
        southPanel.setLayout(southLayout);
        eastPanel.setLayout(eastLayout);
        eastLayout.setHgap(0);
        eastLayout.setVgap(0);
        centerPanel.setLayout(centerLayout);
        this.setBackground(Color.pink);
        this.setBorder(panelBorder);
        this.setOpaque(false);
        westPanel.setOpaque(false);
        centerPanel.setOpaque(false);
        eastPanel.setOpaque(false);
        southPanel.setOpaque(false);
        westPanel.add(centerPanel, BorderLayout.CENTER);
        eastPanel.add(hintLabel);
        eastPanel.add(deleteLastButton);
        centerPanel.add(bezierCanvas);
        centerPanel.add(eastPanel);
        westPanel.add(southPanel, BorderLayout.SOUTH);
        southPanel.add(applyButton, BorderLayout.WEST);
        this.add(westPanel, BorderLayout.WEST);
        this.add(sideToolbar, BorderLayout.EAST);
        // The handle panel shares the bottom row with the apply button, at its right end.
        southPanel.add(secondaryPanel, BorderLayout.EAST);
    }

    public void resetBezier() {
        bezierCanvas.reset();
    }

    /**
     * Widens the panel from 276 to 376 pixels and shows the side toolbar that the owner
     * constructor hid.
     */
    public void showExpanded() {
        this.setSize(collapsedWidth, 76);
        sideToolbar.setVisible(true);
    }

    public void showSecondary() {
        secondaryPanel.setVisible(true);
    }

    public void setDeleteEnabled(boolean enable) {
        deleteLastButton.setEnabled(enable);
    }
}
