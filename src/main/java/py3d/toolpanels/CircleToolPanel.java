/*
 * Builds the Swing panel for the circle tool. It holds a curve canvas, a data-points field, three
 * toggle options and an apply button, plus a side panel and an interval panel that start hidden
 * and are shown by expand and showIntervals. User actions are not handled here but passed to the
 * ControlPanel as named events ("DataPoints", "OffsetIntervals", "CircleLock", "FirstOnTop"), and
 * callers read option state through the is... getters. The lock-to-circle choice is loaded from
 * the network handler's control-panel settings at construction and written back when the apply
 * button fires.
 */
package py3d.toolpanels;

import app.license.WindowUtil;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import py3d.app.StringResources;

import py3d.control.ActionButton;
import py3d.control.BezierCanvas;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.ExpandPanel;
import py3d.control.HandlePanel;
import py3d.control.IntField;
import py3d.control.StatusLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class CircleToolPanel extends JPanel
{
    // Fields
    private int panelWidth = 261;
    /**
     * Width used by expand once the side panel is shown. On large screens both widths grow before
     * use, so the collapsed panel is 261+20=281 and the expanded one is 356+50=406.
     */
    private int expandedWidth = 356;
    public BezierCanvas valuesPanel;
    public HandlePanel intervalPanel;
    public ExpandPanel sidePanel;
    
    /**
     * Receives every event this panel fires and gives access to the settings store. Only the
     * second constructor sets it, and every listener added in buildLayout uses it.
     */
    private ControlPanel controller;

    private ActionButton applyButton;
    private final StatusLabel infoLabel = new StatusLabel();
    private final IntField dataPointsField = new IntField();
    /**
     * These CompactButtons act as checkboxes. Their selection is the state the is... getters
     * report.
     */
    private final CompactButton offsetIntervalsCheck = new CompactButton();
    private final CompactButton lockToCircleCheck = new CompactButton();
    private final CompactButton firstOnTopCheck = new CompactButton();

    // Containers
    private final JPanel containerPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel middlePanel = new JPanel();
    private final JPanel optionsPanel = new JPanel();

    private final JPanel infoPanel = new JPanel();
    private final BorderLayout containerLayout = new BorderLayout();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final BorderLayout mainLayout = new BorderLayout();
    private final BorderLayout middleLayout = new BorderLayout();
    
    private final StretchFlowLayout infoLayout = new StretchFlowLayout();
   
    private final JPanel dataPointsPanel = new JPanel();

    private final JPanel checkboxPanel = new JPanel();
    private final StretchFlowLayout optionsLayout = new StretchFlowLayout();
    private final BoxLayoutAdapter checkboxLayout = new BoxLayoutAdapter();
    
    private final Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private final Border bottomBorder = BorderFactory.createEmptyBorder(3, 0, 0, 0);

    //Constructors
    public CircleToolPanel()
    {
        // Builds the children without a controller. Any exception is only printed, so the panel
        // may be left partly built.
        try
        {
            this.applyButton = new ActionButton();
            this.valuesPanel = new BezierCanvas();
            this.sidePanel = new ExpandPanel();
            this.intervalPanel = new HandlePanel(); 

            buildLayout();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public CircleToolPanel(ControlPanel controller)
    {
        try
        {
            this.controller = controller;

            // The widths must be adjusted before setSize below and before expand reads
            // expandedWidth.
            if(WindowUtil.isLargeScreen()) {
                this.panelWidth += 20;
                this.expandedWidth += 50;
            }

            this.applyButton = new ActionButton(this.controller);
            this.valuesPanel = new BezierCanvas(this.controller);
            this.sidePanel = new ExpandPanel(this.controller);
            this.intervalPanel = new HandlePanel(this.controller); 

            // The height is fixed at 109 here and again in expand. Only the width changes between
            // the two states.
            this.setSize(panelWidth, 109);

            buildLayout();
            
            // This must come after buildLayout, which unconditionally selects this check. The
            // value stored under CircleTool/LockToCircle replaces that default.
            this.lockToCircleCheck.setSelected(this.controller.getContext().getNetworkHandler().getControlPanelBoolean("CircleTool", "LockToCircle", true));

            // Both panels stay hidden until a caller invokes expand or showIntervals.
            this.sidePanel.setVisible(false);
            this.intervalPanel.setVisible(false);      
        }
        catch(Exception ex)
        {
            // Exceptions are printed rather than rethrown, so any step after the failing one, such
            // as hiding the side panels, may not have run.
            ex.printStackTrace();
        }
    }
    
    // Private Methods
    private void buildLayout() throws Exception
    {
        this.setLayout(mainLayout);
        this.setBackground(Color.pink);
        this.setBorder(this.outerBorder);
        this.setOpaque(false);
        
        // Stores the current lock-to-circle state in the settings
        this.applyButton.addActionListener(
            new ActionListener()
            {
                // Apply saves only the lock-to-circle setting. Offset and first-on-top states are
                // not saved here.
                public void actionPerformed(ActionEvent event)
                {
					controller.getContext().getNetworkHandler().setControlPanelBoolean("CircleTool", 
						"LockToCircle", lockToCircleCheck.isSelected());
                }
            });

        this.infoLabel.setText(StringResources.getText("toolPanels.CircleToolPanel.4"));

        this.dataPointsField.setColumns(35);
        this.dataPointsField.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent event)
                {
                    // A click on the field asks the controller to open the "DataPoints" topic; it
                    // does not change the value.
                    controller.openTopic("DataPoints");
                }
            });

        this.dataPointsField.addKeyListener(
            new KeyAdapter()
            {
                public void keyReleased(KeyEvent event)
                {
                    // Fires on every key release, including keys that do not edit the text, and
                    // sends whatever getValue returns at that moment.
                    controller.fireIntEvent("DataPoints",
                        dataPointsField.getValue());
                }
            });

        this.offsetIntervalsCheck.setText(StringResources.getText("toolPanels.CircleToolPanel.7"));
        this.offsetIntervalsCheck.setFixedWidth(150);
        this.offsetIntervalsCheck.setOpaque(false);
        this.offsetIntervalsCheck.setToolTipText(StringResources.getText("toolPanels.CircleToolPanel.8"));
        this.offsetIntervalsCheck.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    // Zero events carry no value, so a receiver that needs the new state must call
                    // isOffsetIntervals.
                    controller.fireZeroEvent("OffsetIntervals");
                }
            });

        this.lockToCircleCheck.setText(StringResources.getText("toolPanels.CircleToolPanel.10"));
        this.lockToCircleCheck.setFixedWidth(100);
        this.lockToCircleCheck.setOpaque(false);
        this.lockToCircleCheck.setToolTipText(StringResources.getText("toolPanels.CircleToolPanel.11"));
        // This default is overwritten by the stored setting in the controller constructor.
        this.lockToCircleCheck.setSelected(true);
        this.lockToCircleCheck.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    controller.fireZeroEvent("CircleLock");
                }
            });

        this.firstOnTopCheck.setText(StringResources.getText("toolPanels.CircleToolPanel.13"));
        this.firstOnTopCheck.setFixedWidth(150);
        this.firstOnTopCheck.setOpaque(false);
        this.firstOnTopCheck.setToolTipText(StringResources.getText("toolPanels.CircleToolPanel.14"));
        this.firstOnTopCheck.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    controller.fireZeroEvent("FirstOnTop");
                }
            });

        // The nesting built below is: this panel (side panel east, container center); container
        // (middle center, bottom south); middle (canvas center, options south, info east).
        this.containerPanel.setLayout(this.containerLayout);
   
        this.middlePanel.setLayout(middleLayout);
        this.bottomPanel.setLayout(this.bottomLayout);
       
        this.optionsPanel.setLayout(this.optionsLayout);
        this.optionsPanel.setOpaque(false);
        this.infoPanel.setLayout(this.infoLayout);

        this.infoLayout.setHgap(0);
        this.infoLayout.setVgap(0);

        this.checkboxPanel.setLayout(this.checkboxLayout);

        this.optionsLayout.setHgap(0);
        this.optionsLayout.setVgap(0);

        this.containerPanel.setOpaque(false);
        this.bottomPanel.setBorder(this.bottomBorder);
        this.bottomPanel.setOpaque(false);
        this.middlePanel.setOpaque(false);
        this.infoPanel.setOpaque(false);
        this.dataPointsPanel.setOpaque(false);
        this.checkboxPanel.setOpaque(false);
        
        // Add to containers
        this.infoPanel.add(this.infoLabel);
        // The field sits inside its own JPanel, so it is laid out by that panel's default
        // FlowLayout rather than by the info panel's StretchFlowLayout.
        this.infoPanel.add(this.dataPointsPanel);
        this.dataPointsPanel.add(this.dataPointsField);
        // Lock and offset go together in the box-laid checkbox panel, and first-on-top is placed
        // beside that group in the options panel.
        this.optionsPanel.add(this.checkboxPanel);
        this.checkboxPanel.add(this.lockToCircleCheck);
        this.checkboxPanel.add(this.offsetIntervalsCheck);
        this.optionsPanel.add(this.firstOnTopCheck);

        // Add to panel
        this.containerPanel.add(this.bottomPanel, BorderLayout.SOUTH);
        this.containerPanel.add(this.middlePanel, BorderLayout.CENTER);

        // The bottom row pairs the apply button on the left with the interval panel on the right,
        // which stays hidden until showIntervals.
        this.bottomPanel.add(this.applyButton, BorderLayout.WEST);
        this.bottomPanel.add(this.intervalPanel, BorderLayout.EAST);

        this.middlePanel.add(this.valuesPanel, BorderLayout.CENTER);
        this.middlePanel.add(this.optionsPanel, BorderLayout.SOUTH);
        // The label and the data-points field sit east of the canvas, so the canvas gets whatever
        // width remains.
        this.middlePanel.add(this.infoPanel, BorderLayout.EAST);

        // The side panel is outside the container. Showing it in expand therefore takes space from
        // the east edge, which is why expand also widens the panel.
        this.add(this.sidePanel, BorderLayout.EAST);
        this.add(this.containerPanel, BorderLayout.CENTER);
    }

    // Public Methods
    public void expand()
    {
        // There is no matching collapse in this class. Once expanded, the panel stays at
        // expandedWidth with the side panel visible.
        this.setSize(this.expandedWidth, 109);
        this.sidePanel.setVisible(true);
    }

    public void showIntervals()
    {
        // This only reveals the interval panel in the bottom row; it does not resize this panel.
        this.intervalPanel.setVisible(true);
    }

    public void refresh()
    {
        // Only the canvas is reset. The data-points value and the three options keep their current
        // state.
        this.valuesPanel.reset();
    }

    public boolean isOffsetIntervals()
    {
        return this.offsetIntervalsCheck.isSelected();
    }

    public boolean isLockToCircle()
    {
        return this.lockToCircleCheck.isSelected();
    }

    public boolean isFirstOnTop()
    {
        return this.firstOnTopCheck.isSelected();
    }

    public void setDataPoints(int dataPoints)
    {
        // This updates the field without firing "DataPoints", because that event is sent only from
        // the key-release listener.
        this.dataPointsField.setValue(dataPoints);
    }
}
