/*
 * Builds a Swing tool panel for editing a shape through handles: a curve canvas beside a
 * pencil-gap row on top, a row of three buttons below it, an apply button and a right-hand section
 * at the bottom, and a sidebar on the east edge. Both constructors create the four sections, which
 * take the ControlPanel, and then call buildUi to wire listeners and nest the panels. Each button
 * click and each click on the gap field is forwarded to the ControlPanel as a named event or help
 * topic. With a ControlPanel, the sidebar and right section start hidden until expand and
 * showRightPanel reveal them.
 */
package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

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
import py3d.control.IntField;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

public class FreeFormToolPanel extends JPanel {
    /**
     * Normal width; expand switches to expandedWidth, and the height stays 101 in both cases.
     */
    private int panelWidth = 266;
    private int expandedWidth = 361;
    private int buttonWidth = 50;
    /**
     * These three sections are public and assigned only in the constructors, so the constructors
     * must create them before buildUi adds them to the layout.
     */
    public ExpandPanel sidebar;
    public HandlePanel rightSection;
    public BezierCanvas valuesPanel;
    private ActionButton applyButton;
    private ControlPanel controlPanel;
    private ToolbarButton delLastButton = new ToolbarButton();
    private StatusLabel label = new StatusLabel();
    private ToolbarButton delHalfButton = new ToolbarButton();
    private ToolbarButton smoothButton = new ToolbarButton();
    private JPanel topPanel = new JPanel();
    private JPanel bottomPanel = new JPanel();
    private JPanel pencilPanel = new JPanel();
    private JPanel handlePanel = new JPanel();
    private JPanel mainPanel = new JPanel();
    private JPanel toolButtonsPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private BorderLayout centerLayout = new BorderLayout();
    private BorderLayout bottomLayout = new BorderLayout();
    private BoxLayoutAdapter topLayout = new BoxLayoutAdapter();
    private StretchFlowLayout toolButtonsLayout = new StretchFlowLayout();
    private StretchFlowLayout handlePanelLayout = new StretchFlowLayout();
    private StatusLabel pencilLabel = new StatusLabel();
    private BoxLayoutAdapter pencilLayout = new BoxLayoutAdapter();
    /**
     * Starts at 1 in buildUi; getPencilGap reads back whatever value it holds at that moment.
     */
    private IntField pencilGapControl = new IntField();
    private StatusLabel infoLabel = new StatusLabel();
    private Border pencilBorder = BorderFactory.createEmptyBorder(6,3,0,0);
    private Border panelBorder = BorderFactory.createEmptyBorder(3,3,3,3);
    private JPanel spacerPanel = new JPanel();
    
    /**
     * Without a control panel the sections are built with their own no-argument constructors, and
     * the sidebar and right section stay visible because only the other constructor hides them.
     */
    public FreeFormToolPanel() {
        try {
            sidebar = new ExpandPanel();
            rightSection = new HandlePanel();
            valuesPanel = new BezierCanvas();
            applyButton = new ActionButton();
            buildUi();
        } catch(Exception e) {
           // A failure anywhere in construction is printed, not rethrown, so the caller still gets
           // a panel, possibly with children missing.
           e.printStackTrace();
        }
    }

    /**
     * The control panel must be set before the sections are built, since each section takes it as its
     * constructor argument and the description is read from controlPanel.getModel().
     */
    public FreeFormToolPanel(ControlPanel controlPanel) {
        try {
            this.controlPanel = controlPanel;
            sidebar = new ExpandPanel(controlPanel);
            rightSection = new HandlePanel(controlPanel);
            valuesPanel = new BezierCanvas(controlPanel);
            applyButton = new ActionButton(controlPanel);
            infoLabel.setText(StringResources.getText("toolPanels.FreeFormToolPanel.13"));
			buildUi();
            // Hidden only after buildUi has added them, so they keep their layout slots and appear
            // in place when expand or showRightPanel makes them visible.
            sidebar.setVisible(false);
            rightSection.setVisible(false);
        } catch(Exception e) {
           e.printStackTrace();
        }
    }
    
     /**
      * Configures each widget, then nests the panels: the canvas and pencil row go into
      * handlePanel, which is stacked above the button row in topPanel; applyButton (west) and
      * rightSection (east) form bottomPanel; topPanel and bottomPanel fill mainPanel, and the
      * sidebar sits east of it.
      */
     private void buildUi() throws Exception {
        setLayout(mainLayout);
        setBorder(panelBorder);
        setOpaque(false);
 		// Sets the initial size to panelWidth by 101; expand replaces it with expandedWidth by the
 		// same height.
 		setSize(new Dimension(panelWidth, 101));
 		label.setText( StringResources.getText("toolPanels.FreeFormToolPanel.0")); 
 		delLastButton.setText(StringResources.getText("toolPanels.FreeFormToolPanel.1")); 
 		delLastButton.setFixedWidth(buttonWidth);
 		delLastButton.setToolTipText(StringResources.getText("toolPanels.FreeFormToolPanel.2"));
 		// The listeners here dereference controlPanel, which only the ControlPanel constructor sets, so
 		// with the no-argument constructor these buttons throw NullPointerException when pressed.
 		delLastButton.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireZeroEvent( "DelLastHandle");
			}
		});
  		delHalfButton.setText(StringResources.getText("toolPanels.FreeFormToolPanel.4")); 
 		delHalfButton.setFixedWidth(buttonWidth);
 		delHalfButton.setToolTipText(StringResources.getText("toolPanels.FreeFormToolPanel.5"));
 		delHalfButton.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireZeroEvent("DelHalfHandles");
			}
		});
  		smoothButton.setText(StringResources.getText("toolPanels.FreeFormToolPanel.7")); 
 		smoothButton.setFixedWidth(buttonWidth);
 		smoothButton.setToolTipText(StringResources.getText("toolPanels.FreeFormToolPanel.8"));
 		smoothButton.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireZeroEvent( "SmoothShape");
			}
		});
  		pencilLabel.setText(StringResources.getText("toolPanels.FreeFormToolPanel.10"));
		pencilGapControl.setFieldWidth(25);
 		// A click on the gap field opens the "PencilGap" help topic through the control panel rather than
 		// changing the value.
 		pencilGapControl.addMouseListener(new MouseAdapter() {	
			public void mouseClicked(MouseEvent e) {
				controlPanel.openTopic( "PencilGap");
			}
		});
  		pencilGapControl.setToolTipText(StringResources.getText("toolPanels.FreeFormToolPanel.12"));
		pencilGapControl.setValue(1);
  		mainPanel.setLayout(centerLayout);
 		bottomPanel.setLayout(bottomLayout);
		topPanel.setLayout(topLayout);
		toolButtonsPanel.setLayout(toolButtonsLayout);
		// Zero gaps keep the label and the three buttons packed edge to edge.
		toolButtonsLayout.setHgap(0);
		toolButtonsLayout.setVgap(0);
		handlePanel.setLayout(handlePanelLayout);
		handlePanelLayout.setHgap(0);
		handlePanelLayout.setVgap(0);
		pencilPanel.setLayout(pencilLayout);
		infoLabel.setText(StringResources.getText("toolPanels.FreeFormToolPanel.13"));	
		pencilPanel.setBorder(pencilBorder);
        pencilPanel.setOpaque(false);
        mainPanel.setOpaque(false);
        topPanel.setOpaque(false);
        toolButtonsPanel.setOpaque(false);
        bottomPanel.setOpaque(false);
        handlePanel.setOpaque(false);
        spacerPanel.setOpaque(false);
        handlePanel.add(valuesPanel);
        handlePanel.add(pencilPanel);
        
        pencilPanel.add(pencilLabel);
        pencilPanel.add(pencilGapControl);
        pencilPanel.add(infoLabel);
        pencilPanel.add(spacerPanel);
        topPanel.add(handlePanel);
        topPanel.add(toolButtonsPanel);
        toolButtonsPanel.add(label);
        toolButtonsPanel.add(delLastButton);
        toolButtonsPanel.add(delHalfButton);
        toolButtonsPanel.add(smoothButton);
        // Apply on the west and the right section on the east leave any extra width empty between
        // them.
        bottomPanel.add(applyButton, BorderLayout.WEST);        
        bottomPanel.add(rightSection, BorderLayout.EAST);        
        mainPanel.add(topPanel, BorderLayout.CENTER);
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        add(mainPanel, BorderLayout.CENTER);
        add(sidebar,BorderLayout.EAST);
     }
    
    public void createHandles() {
        // Handle creation is done entirely by the canvas; this panel only forwards the call.
        valuesPanel.createHandles();
    }

    
    /**
     * Both delete buttons change together; the smooth button keeps its current state.
     */
    public void setDeleteButtonsEnabled(boolean iState) {
        delHalfButton.setEnabled(iState);
        delLastButton.setEnabled(iState);
    }

    public void expand() {
        // Widens from 266 to 361, 95 more pixels, for the sidebar in the EAST slot; the right
        // section is not shown here.
        setSize(new Dimension(expandedWidth,101));
        sidebar.setVisible(true);
    }
    
    public void showRightPanel() {
         rightSection.setVisible(true);
    }
    
	public int getPencilGap() {
		// Returns the field's current integer, which starts at 1 until the user changes it.
		return pencilGapControl.getValue();
	}

}
