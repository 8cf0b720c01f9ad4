/*
 * Shows a handle panel above a labelled integer field, plus an expandable widget on the east edge.
 * On every key release it sends the field's parsed value to the ControlPanel as a "Clone" event.
 * The constructor that takes a control panel passes it to the child widgets and then hides the
 * east widget and the handle panel. expand and showInputField reveal them again, with expand also
 * widening the panel, while the no-argument constructor leaves both visible.
 */
package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.ControlPanel;
import py3d.control.ExpandPanel;
import py3d.control.HandlePanel;
import py3d.control.IntField;
import py3d.control.StatusLabel;

public class PointToolPanel extends JPanel
{
public ExpandPanel cloneWidget;
public HandlePanel inputField;

/**
 * Added to the expanded width; nothing here assigns it, so it stays 0 and expand widens the panel
 * to 206.
 */
private int extraWidth = 0;
private ControlPanel controlPanel;
private ActionButton applyButton;
private final StatusLabel startLabel = new StatusLabel();
private final IntField valueField = new IntField();
private final BorderLayout mainLayout = new BorderLayout();
private final JPanel centerPanel = new JPanel();
private final BorderLayout southLayout = new BorderLayout();
private final JPanel fieldsPanel = new JPanel();
private final BoxLayoutAdapter fieldsLayout = new BoxLayoutAdapter();
private final StatusLabel endLabel = new StatusLabel();
private final JPanel southPanel = new JPanel();
private final StretchFlowLayout gridLayout = new StretchFlowLayout();
private final JPanel outerPanel = new JPanel();
private final BorderLayout outerLayout = new BorderLayout();
private final Border fieldsBorder = BorderFactory.createEmptyBorder(0,3,0,0);
private final Border panelBorder = BorderFactory.createEmptyBorder(3,3,3,3);

/**
 * Without a control panel, typing in the count field fails when "Clone" is fired, because controlPanel is
 * null.
 */
public PointToolPanel()
	{
	try
		{
		cloneWidget = new ExpandPanel();
		inputField = new HandlePanel();
		applyButton = new ActionButton();
		buildLayout();
		}
	catch(Exception ex)
		{
		ex.printStackTrace();
		}
	}

public PointToolPanel(ControlPanel controlPanel)
	{
	try
		{
		this.controlPanel = controlPanel;
		cloneWidget = new ExpandPanel(controlPanel);
		inputField = new HandlePanel(controlPanel);
		applyButton = new ActionButton(controlPanel);
		buildLayout();
		// Hiding happens after buildLayout has added the widgets, so they keep their places and
		// reappear there when shown.
		cloneWidget.setVisible(false);
		inputField.setVisible(false);
		}
	catch(Exception ex)
		{
		ex.printStackTrace();
		}
	}

private void buildLayout()
		throws Exception
	{
	setLayout(mainLayout);
	// Collapsed size is 130 by 76; expand keeps the height and widens it.
	setSize(130,76);
	inputField.setCompact(true);
	startLabel.setHorizontalAlignment(SwingConstants.LEFT);
	startLabel.setText(StringResources.getText("toolPanels.PointToolPanel.0"));
	startLabel.setFixedWidth(35);
	endLabel.setHorizontalAlignment(SwingConstants.LEFT);
	endLabel.setText(StringResources.getText("toolPanels.PointToolPanel.1"));
	valueField.setIntValue(0);
	valueField.setFixedWidth(25);
	valueField.addKeyListener(new KeyAdapter()
		{
		public void keyReleased(KeyEvent event)
			{
			// The value is read through currentValue at release time, after the key has changed
			// the text, so the event carries the number as just edited.
			controlPanel.fireIntEvent("Clone",currentValue());
			}
		});
	fieldsPanel.setLayout(fieldsLayout);
	centerPanel.setLayout(gridLayout);
	gridLayout.setHgap(0);
	gridLayout.setVgap(0);
	outerPanel.setLayout(outerLayout);
	centerPanel.setBorder(fieldsBorder);
	centerPanel.setOpaque(false);
	setBorder(panelBorder);
	setOpaque(false);
	outerPanel.setOpaque(false);
	fieldsPanel.setOpaque(false);
	southPanel.setOpaque(false);
	fieldsPanel.add(startLabel);
	fieldsPanel.add(valueField);
	fieldsPanel.add(endLabel);
	southPanel.setLayout(southLayout);
	centerPanel.add(inputField);
	centerPanel.add(fieldsPanel);
	outerPanel.add(southPanel, BorderLayout.SOUTH);
	southPanel.add(applyButton, BorderLayout.WEST);
	outerPanel.add(centerPanel, BorderLayout.CENTER);
	add(cloneWidget, BorderLayout.EAST);
	add(outerPanel, BorderLayout.CENTER);
	}

public void focusInput()
	{
	inputField.requestFocus();
	}

public int currentValue()
	{
	return valueField.getIntValue();
	}

public void expand()
	{
	cloneWidget.setVisible(true);
	// Goes from the collapsed 130 pixels to 206 plus extraWidth, which is 206 while extraWidth is
	// 0; calling it again gives the same size.
	setSize(206+extraWidth,76);
	}

public void showInputField()
	{
	inputField.setVisible(true);
	}
}
