/*
 * Builds the track tool's panel: a left column with two check boxes over the apply button, and a
 * right column with a label and four command buttons. The buttons send payload-free events
 * (DelHalf, UndoLast, Reset, Revert), and the check boxes send boolean events carrying their new
 * state. With a control panel, the check boxes are loaded from the network handler's stored
 * control-panel booleans after buildUi, and the apply button writes both back. Other classes read
 * the states through isCurvedPath and isShowSymbols and can enable or disable the reset button.
 */
package py3d.toolpanels;

import app.license.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

public class TrackToolPanel extends JPanel
{
private JPanel outerPanel = new JPanel();
private JPanel buttonPanel = new JPanel();
private JPanel iconPanel = new JPanel();
private JPanel checkPanel = new JPanel();
private BorderLayout outerLayout = new BorderLayout();
private ControlPanel controlPanel;
private BorderLayout westLayout = new BorderLayout();
private ToolbarButton delHalfButton = new ToolbarButton();
private CompactButton curvedPathCheckBox = new CompactButton();
private ToolbarButton revertButton = new ToolbarButton();
/**
 * Built in the constructors before buildUi, because buildUi attaches a listener to it.
 */
private ActionButton applyButton;
private BorderLayout iconLayout = new BorderLayout();
private StatusLabel trackLabel = new StatusLabel();
private ToolbarButton undoButton = new ToolbarButton();
private StretchFlowLayout checkLayout = new StretchFlowLayout();
private StretchFlowLayout buttonLayout = new StretchFlowLayout();
private ToolbarButton resetButton = new ToolbarButton();
private CompactButton symbolsCheckBox = new CompactButton();
private JPanel spacer = new JPanel();

Border panelBorder = BorderFactory.createEmptyBorder(3,3,3,3);

public TrackToolPanel()
	{
	try
		{
		applyButton = new ActionButton();
		buildUi();
		}
	catch(Exception ex)
		{
		ex.printStackTrace();
		}
	}

public TrackToolPanel(ControlPanel controlPanel)
	{
	try
		{
		this.controlPanel = controlPanel;
		applyButton = new ActionButton(controlPanel);
		buildUi();
		// Read after buildUi, which first sets the curved box to true, so stored values replace
		// those defaults. The third argument is true for CurvedPath and false for ShowSymbols, and
		// the symbols setting is read under "AllTools" rather than "TrackTool".
		curvedPathCheckBox.setSelected(controlPanel.getApp().getNetworkHandler().getControlPanelBoolean("TrackTool","CurvedPath",true));
		symbolsCheckBox.setSelected(controlPanel.getApp().getNetworkHandler().getControlPanelBoolean("AllTools","ShowSymbols",false));
 		}
	catch(Exception ex)
		{
		ex.printStackTrace();
		}
	}

private void buildUi()
		throws Exception
	{
	setLayout(outerLayout);
	// Large fonts give a 216 by 100 panel and 110-pixel buttons (80 plus 30); otherwise the panel
	// is 181 by 100 and the buttons 80 pixels.
	int extraWidth = 0;
	if(WindowUtil.isLargeFont())
		{
		setSize(216,100);
		extraWidth = 30;
		}
	else
		setSize(181,100);
	delHalfButton.setText(StringResources.getText("toolPanels.TrackToolPanel.0"));
	// All four command buttons share the width 80 plus extraWidth, so the column lines up.
	delHalfButton.setFixedWidth(80+extraWidth);
	delHalfButton.setToolTipText(StringResources.getText("toolPanels.TrackToolPanel.1"));
	delHalfButton.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent event)
			{
			controlPanel.fireZeroEvent("DelHalf");
			}
		});
	// The apply button writes both check box states back to preferences; toggling a box alone only
	// fires an event and does not save it.
	applyButton.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent event)
			{
			controlPanel.getApp().getNetworkHandler().setControlPanelBoolean("AllTools","ShowSymbols",symbolsCheckBox.isSelected());
			controlPanel.getApp().getNetworkHandler().setControlPanelBoolean("TrackTool","CurvedPath",curvedPathCheckBox.isSelected());
			}
		});
	// Curved path starts selected and symbols unselected; without a control panel these defaults
	// remain.
	curvedPathCheckBox.setSelected(true);
	curvedPathCheckBox.setText(StringResources.getText("toolPanels.TrackToolPanel.3"));
	curvedPathCheckBox.setOpaque(false);
	curvedPathCheckBox.setToolTipText(StringResources.getText("toolPanels.TrackToolPanel.4"));
	curvedPathCheckBox.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent event)
			{
			// The event carries the box's state after the click, so a click that clears the box
			// sends false.
			controlPanel.fireBooleanEvent("Curved",curvedPathCheckBox.isSelected());
			}
		});
	revertButton.setText(StringResources.getText("toolPanels.TrackToolPanel.6"));
	revertButton.setFixedWidth(80+extraWidth);
	revertButton.setToolTipText(StringResources.getText("toolPanels.TrackToolPanel.7"));
	revertButton.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent event)
			{
			controlPanel.fireZeroEvent("Revert");
			}
		});
	trackLabel.setText(StringResources.getText("toolPanels.TrackToolPanel.9"));
	undoButton.setText(StringResources.getText("toolPanels.TrackToolPanel.10"));
	undoButton.setFixedWidth(80+extraWidth);
	undoButton.setToolTipText(StringResources.getText("toolPanels.TrackToolPanel.11"));
	undoButton.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent event)
			{
			controlPanel.fireZeroEvent("UndoLast");
			}
		});
	resetButton.setText(StringResources.getText("toolPanels.TrackToolPanel.13"));
	resetButton.setToolTipText(StringResources.getText("toolPanels.TrackToolPanel.14"));
	resetButton.setFixedWidth(80+extraWidth);
	resetButton.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent event)
			{
			controlPanel.fireZeroEvent("Reset");
			}
		});
	symbolsCheckBox.setText(StringResources.getText("toolPanels.TrackToolPanel.16"));
	symbolsCheckBox.setOpaque(false);
	symbolsCheckBox.setToolTipText(StringResources.getText("toolPanels.TrackToolPanel.17"));
	symbolsCheckBox.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent event)
			{
			controlPanel.fireBooleanEvent("ShowSymbols",symbolsCheckBox.isSelected());
			}
		});
	outerPanel.setLayout(westLayout);
	iconPanel.setLayout(iconLayout);
	checkPanel.setLayout(checkLayout);
	buttonPanel.setLayout(buttonLayout);
	checkLayout.setHgap(0);
	checkLayout.setVgap(0);
	buttonLayout.setHgap(0);
	buttonLayout.setVgap(0);
	// A 3-pixel spacer separates undo from the reset and revert pair in the button column.
	spacer.setPreferredSize(new Dimension(3,3));
	setBorder(panelBorder);
	setOpaque(false);
	checkPanel.setOpaque(false);
	iconPanel.setOpaque(false);
	buttonPanel.setOpaque(false);
	outerPanel.setOpaque(false);
	checkPanel.add(curvedPathCheckBox);
	checkPanel.add(symbolsCheckBox);
	buttonPanel.add(trackLabel);
	buttonPanel.add(delHalfButton);
	buttonPanel.add(undoButton);
	buttonPanel.add(spacer);
	buttonPanel.add(resetButton);
	buttonPanel.add(revertButton);
	// Check boxes fill the west column's centre with apply below them, and the button column sits
	// east.
	outerPanel.add(iconPanel,BorderLayout.SOUTH);
	iconPanel.add(applyButton,BorderLayout.WEST);
	outerPanel.add(checkPanel,BorderLayout.CENTER);
	add(outerPanel, BorderLayout.WEST);
	add(buttonPanel, BorderLayout.EAST);
	}

public boolean isCurvedPath()
	{
	return curvedPathCheckBox.isSelected();
	}

public boolean isShowSymbols()
	{
	return symbolsCheckBox.isSelected();
	}

/**
 * Only the reset button changes; the other buttons keep their state.
 */
public void setResetEnabled(boolean value)
	{
	resetButton.setEnabled(value);
	}
}
