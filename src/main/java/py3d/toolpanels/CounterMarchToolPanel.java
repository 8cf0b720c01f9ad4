/*
 * Builds a fixed-size Swing panel of four rows above a strip holding the apply button, a small
 * title and a revert button. The rows are a stride field, left/right flank toggles, a step field
 * with a half-stride check box, and a pause field. Every edit or click is forwarded to the shared
 * ControlPanel as a named event with no payload. The receiver reads current values back through
 * getValue or the typed getters, and may push text back through setValue. The suppressEvents flag
 * links onStrideKey and setValue: while a stride event is being fired, incoming stride text is
 * dropped. controlPanel must be assigned before buildUi runs, because the apply button is built
 * from it there.
 */
package py3d.toolpanels;

import app.license.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactToggle;
import py3d.control.ControlPanel;
import py3d.control.IntField;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

public class CounterMarchToolPanel extends JPanel
{
// Controls.
private IntField strideField = new IntField();
private StatusLabel counterMarchLabel = new StatusLabel();
private StatusLabel strideLabel = new StatusLabel();
private StatusLabel flankLabel = new StatusLabel();
private StatusLabel stepLabel = new StatusLabel();
private StatusLabel stepCountLabel = new StatusLabel();
private StatusLabel pauseLabel = new StatusLabel();
private StatusLabel pauseCountLabel = new StatusLabel();

/**
 * Starts at 2 in buildUi; its key listener fires on every release, arrow keys included, unlike the
 * stride field.
 */
private IntField stepField = new IntField();
private IntField pauseField = new IntField();
private ControlPanel controlPanel;
private ActionButton applyButton;
/**
 * Left and right toggles join flankGroup, so clicks keep at most one selected; left starts
 * selected, so flankMode reports "L" until the user or setFlankLeft changes it.
 */
private CompactToggle leftFlankButton = new CompactToggle();
private CompactToggle rightFlankButton = new CompactToggle();
private ToolbarButton revertButton = new ToolbarButton();

	private StatusLabel flankHintLabel = new StatusLabel();

	// Set while a stride change is fired so the field text is not overwritten.
	private boolean suppressEvents = false;

private JPanel mainPanel = new JPanel();
private JPanel southPanel = new JPanel();
private StretchFlowLayout mainLayout = new StretchFlowLayout();
private JPanel pausePanel = new JPanel();
private JPanel stepPanel = new JPanel();
private JPanel flankPanel = new JPanel();
private JPanel stridePanel = new JPanel();
private BoxLayoutAdapter strideLayout = new BoxLayoutAdapter();
private BoxLayoutAdapter pauseLayout = new BoxLayoutAdapter();
private BorderLayout southLayout = new BorderLayout();
private BorderLayout outerLayout = new BorderLayout();
private ButtonGroup flankGroup = new ButtonGroup();
private BoxLayoutAdapter stepLayout = new BoxLayoutAdapter();
private BoxLayoutAdapter flankLayout = new BoxLayoutAdapter();
private TextLabel titleLabel = new TextLabel();
private Border groupBorder = BorderFactory.createEmptyBorder(0,3,0,0);
private CheckBox halfStrideCheck = new CheckBox();
Border outerBorder = BorderFactory.createEmptyBorder(3,3,3,3);

/**
 * Without a control panel, every listener fails when it fires, because controlPanel is null.
 */
public CounterMarchToolPanel()
	{
	try
		{
		buildUi();
		}
	catch(Exception ex)
		{
		ex.printStackTrace();
		}
	}

public CounterMarchToolPanel(ControlPanel controlPanel)
	{
	try
		{
		this.controlPanel = controlPanel;
		buildUi();
		}
	catch(Exception ex)
		{
		ex.printStackTrace();
		}
	}

private void buildUi()
		throws Exception
	{
	// Normal fonts give 50-pixel flank toggles and a 326-pixel panel; large fonts widen them to 60
	// and 356, while the height stays 121 in both.
	int controlFlankWidth = 50;
	int panelWidth = 326;
	if(WindowUtil.isLargeFont())
		{
		controlFlankWidth = 60; 
		panelWidth = 356;
		}
	setLayout(outerLayout);
	setBorder(outerBorder);
	setOpaque(false);
	setSize(new Dimension(panelWidth,121));
	// Created here rather than in the constructors, so both constructors pass the current control panel,
	// null in the no-argument one.
	applyButton = new ActionButton(controlPanel);
	counterMarchLabel.setText(StringResources.getText("toolPanels.CounterMarchToolPanel.0"));
	counterMarchLabel.setFixedWidth(37);
	counterMarchLabel.setHorizontalAlignment(SwingConstants.LEFT);
	strideField . setIntValue(8);
	strideField . setFixedWidth(30);
	// Key release is used so the field's text already includes the typed character when the stride
	// event is fired.
	strideField . addKeyListener(new KeyAdapter()
		{
		public void keyReleased(KeyEvent event)
			{
			onStrideKey(event);
			}
		});
	strideLabel.setText(StringResources.getText("toolPanels.CounterMarchToolPanel.1"));
	strideLabel.setHorizontalAlignment(SwingConstants.LEFT);
	flankLabel.setText(StringResources.getText("toolPanels.CounterMarchToolPanel.2"));
	flankLabel.setFixedWidth(50);
	flankLabel.setHorizontalAlignment(SwingConstants.LEFT);
	leftFlankButton.setText(StringResources.getText("toolPanels.CounterMarchToolPanel.3"));
	leftFlankButton.setFixedWidth(controlFlankWidth);
	leftFlankButton.setOpaque(false);
	leftFlankButton.setSelected(true);
	leftFlankButton.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent event)
			{
			// Both toggles fire the same "flank" event with no side attached; the receiver learns
			// the side through getValue("flank"), which reads the selection after the click.
			controlPanel.fireZeroEvent("flank");
			}
		});
	rightFlankButton.setOpaque(false);
	rightFlankButton.setText(StringResources.getText("toolPanels.CounterMarchToolPanel.5"));
	rightFlankButton.setFixedWidth(controlFlankWidth);
	rightFlankButton.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent event)
			{
			controlPanel.fireZeroEvent("flank");
			}
		});
	flankHintLabel.setHorizontalAlignment(SwingConstants.LEFT);
	flankHintLabel.setText(StringResources.getText("toolPanels.CounterMarchToolPanel.7"));
	stepLabel.setText(StringResources.getText("toolPanels.CounterMarchToolPanel.8"));
	stepLabel.setFixedWidth(40);
	stepLabel.setHorizontalAlignment(SwingConstants.LEFT);
	stepField.setIntValue(2);
	stepField.setFixedWidth(25);
	stepField.addKeyListener(new KeyAdapter()
		{
		public void keyReleased(KeyEvent event)
			{
			// Unlike stride, every released key fires "step", including arrow keys that only move
			// the caret.
			controlPanel.fireZeroEvent("step");
			}
		});
	stepCountLabel.setText(StringResources.getText("toolPanels.CounterMarchToolPanel.10"));
	// The step count label is 190 pixels wide with large fonts and 180 otherwise.
	if(WindowUtil.isLargeFont())
		stepCountLabel.setFixedWidth(190);
	else
		stepCountLabel.setFixedWidth(180);
	stepCountLabel.setHorizontalAlignment(SwingConstants.LEFT);
	pauseCountLabel.setText(StringResources.getText("toolPanels.CounterMarchToolPanel.11"));
	pauseCountLabel.setFixedWidth(50);
	pauseCountLabel.setHorizontalAlignment(SwingConstants.LEFT);
	pauseField.setIntValue(0);
	pauseField.setFixedWidth(25);
	pauseField.addKeyListener(new KeyAdapter()
		{
		public void keyReleased(KeyEvent event)
			{
			controlPanel.fireZeroEvent("pause");
			}
		});
	pauseLabel.setText(StringResources.getText("toolPanels.CounterMarchToolPanel.13"));
	pauseLabel.setHorizontalAlignment(SwingConstants.LEFT);
	pauseLabel.setFixedWidth(160);
	revertButton.setText(StringResources.getText("toolPanels.CounterMarchToolPanel.14"));
	revertButton.setFixedWidth(70);
	revertButton.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent event)
			{
			controlPanel.fireZeroEvent("Revert");
			}
		});
	mainPanel.setLayout(mainLayout);
	southPanel.setLayout(southLayout);
	stridePanel.setLayout(strideLayout);
	flankPanel.setLayout(flankLayout);
	stepPanel.setLayout(stepLayout);
	pausePanel.setLayout(pauseLayout);
	stepPanel.setOpaque(false);
	stepPanel.setPreferredSize(new Dimension(237,23));
	pausePanel.setOpaque(false);
	pausePanel.setPreferredSize(new Dimension(232,23));
	mainLayout.setHgap(0);
	mainLayout.setVgap(0);
	// The last row is stretched to the panel's remaining height.
	mainLayout.setStretchLast(true);
	titleLabel.setFont(new Font("Dialog",Font.PLAIN,9));
	titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
	titleLabel.setText(StringResources.getText("toolPanels.CounterMarchToolPanel.17"));
	stridePanel.setOpaque(false);
	stridePanel.setPreferredSize(new Dimension(255,23));
	flankPanel.setOpaque(false);
	flankPanel.setPreferredSize(new Dimension(255,23));
	mainPanel.setBorder(groupBorder);
	mainPanel.setOpaque(false);
	halfStrideCheck.setFont(new Font("Dialog",Font.PLAIN,10));
	halfStrideCheck.setOpaque(false);
	halfStrideCheck.setFocusPainted(false);
	halfStrideCheck.setText(StringResources.getText("toolPanels.CounterMarchToolPanel.19"));
	halfStrideCheck.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent event)
			{
			onHalfStride(event);
			}
		});
	southPanel.setOpaque(false);
	// Rows are added in the order stride, flank, step, pause, so with stretch-last set the pause
	// row takes any leftover height.
	mainPanel.add(stridePanel);
	mainPanel.add(flankPanel);
	mainPanel.add(stepPanel);
	mainPanel.add(pausePanel);
	stridePanel.add(counterMarchLabel);
	stridePanel.add(strideField);
	stridePanel.add(strideLabel);
	pausePanel.add(pauseCountLabel);
	pausePanel.add(pauseField);
	pausePanel.add(pauseLabel);
	// Revert sits east, apply west and the title in the centre of the bottom strip.
	southPanel.add(revertButton, BorderLayout.EAST);
	southPanel.add(applyButton, BorderLayout.WEST);
	add(southPanel,BorderLayout.SOUTH);
	flankGroup.add(rightFlankButton);
	flankGroup.add(leftFlankButton);
	stepPanel.add(stepLabel,null);
	stepPanel.add(stepField,null);
	stepPanel.add(stepCountLabel,null);
	stepPanel.add(halfStrideCheck);
	add(mainPanel,BorderLayout.CENTER);
	flankPanel.add(flankLabel,null);
	// Right is added before left, so it appears first in the flank row even though left is the
	// default.
	flankPanel.add(rightFlankButton,null);
	flankPanel.add(leftFlankButton,null);
	flankPanel.add(flankHintLabel,null);
	southPanel.add(titleLabel,BorderLayout.CENTER);
	}

/**
 * Left is checked first, so if both report selected the answer is "L"; "?" is returned only when
 * neither is selected.
 */
private String flankMode()
	{
	if(leftFlankButton.isSelected())
		return "L";
	if (rightFlankButton.isSelected())
		return "R";
	return "?";
	}

private void onStrideKey(KeyEvent event)
	{
	int keyCode = event.getKeyCode();
	// Arrow keys move the caret without changing the value, so they do not fire; every other
	// released key, including modifiers such as Shift, fires "Stride".
	boolean skip = 	keyCode == KeyEvent.VK_LEFT |
									keyCode == KeyEvent.VK_RIGHT |
									keyCode == KeyEvent.VK_UP |
									keyCode == KeyEvent.VK_DOWN;
	if(skip)
		return;

	// The flag is raised only around this fire call; a setValue("stride") made by a handler during
	// it leaves the field text as typed, and later calls update it again.
	suppressEvents = true;
	controlPanel.fireZeroEvent("Stride");
	suppressEvents = false;
	}

private void onHalfStride(ActionEvent event)
	{
	controlPanel.fireZeroEvent("halfStride");
	}

public String getValue(String itemName)
	{
	// Names match ignoring case. Stride, step and pause return raw field text, which may be empty
	// or non-numeric, while the int getters below parse it. For example, at start
	// getValue("STRIDE") gives "8" and getValue("flank") gives "L"; unknown names give null.
	if(itemName.compareToIgnoreCase("stride") == 0)
		return strideField.getText();
	else
	if(itemName.compareToIgnoreCase("flank") == 0)
		return flankMode();
	else
	if(itemName.compareToIgnoreCase("step") == 0)
		return stepField.getText();
	else
	if(itemName.compareToIgnoreCase("pause") == 0)
		return pauseField.getText();
	else
		return null;
	}

/**
 * Only stride, step and pause are writable here; "flank" and unknown names are ignored, and the
 * flank side is set with setFlankLeft instead.
 */
public void setValue(String itemName, String value)
	{
	if(itemName.equalsIgnoreCase("stride"))
		{
		if(!suppressEvents)
			strideField.setText(value);
		}
	else
	if(itemName.equalsIgnoreCase("step"))
		stepField.setText(value);
	else
	if(itemName.equalsIgnoreCase("pause"))
		pauseField.setText(value);
	}

public boolean isHalfStride()
	{
	return halfStrideCheck.isSelected();
	}

public void setHalfStride(boolean state)
	{
	halfStrideCheck.setSelected(state);
	}

public boolean isLeftFlank()
	{
	return leftFlankButton.isSelected();
	}

/**
 * Both toggles are set explicitly so the pair stays opposite: true selects left and clears right,
 * false does the reverse.
 */
public void setFlankLeft(boolean value)
	{
	leftFlankButton.setSelected(value);
	rightFlankButton.setSelected(!value);
	}

public int getStepValue()
	{
	return stepField.getIntValue();
	}

public int getPauseValue()
	{
	return pauseField.getIntValue();
	}

public int getStrideValue()
	{
	return strideField.getIntValue();
	}

public void focusStride()
	{
	strideField.requestFocus();
	}
}
