/*
 * Hosts a BezierCanvas beside an HvLockPanel in the top row, with the apply button, an empty
 * spacer panel and a track HandlePanel stacked below, and an expandable widget on the east edge.
 * Every child receives the same ControlPanel. This class lays them out, reports the lock state,
 * passes reset on to the canvas and reveals the east and track widgets on demand. expand grows the
 * panel from baseWidth to expandedWidth.
 */
package py3d.toolpanels;

import app.license.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import layout.BoxLayoutAdapter;
import py3d.control.ActionButton;
import py3d.control.ControlPanel;
import py3d.control.ExpandPanel;
import py3d.control.HandlePanel;
import py3d.control.BezierCanvas;
import py3d.control.HvLockPanel;

public class ToolPanelHost extends JPanel
{
/**
 * Widths in pixels; the control panel constructor raises them to 291 and 421 when WindowUtil reports
 * large fonts, and the height stays 76 in both states.
 */
private int baseWidth = 266;
private int expandedWidth = 366;

public BezierCanvas pointWidget;
public HandlePanel trackWidget;
public ExpandPanel secondaryWidget;
private HvLockPanel valueWidget;
private ActionButton applyButton;
private ControlPanel controlPanel = null;

private final BorderLayout mainLayout = new BorderLayout();
private final JPanel topPanel = new JPanel();
private final JPanel southPanel = new JPanel();
private final JPanel southPanelBox = new JPanel();
private final BoxLayoutAdapter rowLayout = new BoxLayoutAdapter();
private final BoxLayoutAdapter stackLayout = new BoxLayoutAdapter();
private final JPanel eastPanel = new JPanel();
private final JPanel mainPanel = new JPanel();
private final BorderLayout mainPanelLayout = new BorderLayout();
private final BorderLayout eastLayout = new BorderLayout();
private final Border panelBorder = BorderFactory.createEmptyBorder(3,3,3,3);

/**
 * Builds the widgets without a control panel and leaves the east and track widgets visible; a failure
 * during construction is printed and leaves the panel partly built.
 */
public ToolPanelHost()
	{
	try
		{
		trackWidget = new HandlePanel();
		secondaryWidget = new ExpandPanel();
		pointWidget = new BezierCanvas();
		valueWidget = new HvLockPanel();
		applyButton = new ActionButton();
		layoutComponents();
		}
	catch(Exception ex)
		{
		ex.printStackTrace();
		}
	}

public ToolPanelHost(ControlPanel controlPanel)
	{
	try
		{
		this.controlPanel = controlPanel;
		trackWidget = new HandlePanel(controlPanel);
		secondaryWidget = new ExpandPanel(controlPanel);
		pointWidget = new BezierCanvas(controlPanel);
		valueWidget = new HvLockPanel(controlPanel);
		applyButton = new ActionButton(controlPanel);
		// Widths are chosen before layoutComponents, which sizes the panel from baseWidth; expand
		// later reads expandedWidth.
		if(WindowUtil.isLargeFont())
			{
			baseWidth = 291;
			expandedWidth = 421;
			}
		layoutComponents();
		// The east and track widgets start hidden and are shown by expand and showTrack; nothing
		// here hides them again.
		secondaryWidget.setVisible(false);
		trackWidget.setVisible(false);
		}
	catch(Exception ex)
		{
		ex.printStackTrace();
		}
	}

private void layoutComponents()
		throws Exception
	{
	setLayout(mainLayout);
	// Starts at the collapsed width, 266 or 291, with height 76.
	setSize(baseWidth,76);
	topPanel.setLayout(rowLayout);
	mainPanel.setLayout(mainPanelLayout);
	eastPanel.setLayout(eastLayout);
	setBackground(Color.pink);
	setBorder(panelBorder);
	setOpaque(false);
	pointWidget.setOpaque(false);
	eastPanel.setOpaque(false);
	valueWidget.setOpaque(false);
	secondaryWidget.setOpaque(false);
	mainPanel.setOpaque(false);
	topPanel.setOpaque(false);
	southPanel.setOpaque(false);
	southPanelBox.setOpaque(false);
	trackWidget.setOpaque(false);
	eastPanel.add(secondaryWidget, BorderLayout.CENTER);
	topPanel.add(pointWidget);
	topPanel.add(valueWidget);
	southPanel.setLayout(stackLayout);
	southPanel.add(applyButton);
	// The empty box sits between the apply button and the track widget in the vertical stack.
	southPanel.add(southPanelBox);
	southPanel.add(trackWidget);
	mainPanel.add(topPanel, BorderLayout.CENTER);
	mainPanel.add(southPanel, BorderLayout.SOUTH);
	add(eastPanel, BorderLayout.EAST);
	add(mainPanel, BorderLayout.CENTER);
	}

public boolean hasValue()
	{
	// Delegates wholly to the lock panel; no value is stored here.
	return valueWidget.isLocked();
	}

public void resetPoints()
	{
	pointWidget.reset();
	}

public void expand()
	{
	secondaryWidget.setVisible(true);
	// For example 266 becomes 366 with normal fonts, or 291 becomes 421 with large ones, and the
	// height stays 76.
	setSize(expandedWidth,76);
	}

public void showTrack()
	{
	trackWidget.setVisible(true);
	}
}
