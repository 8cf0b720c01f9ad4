/*
 * Builds the resize tool's options panel and turns user actions into named events on the
 * ControlPanel, while the tool reads the current settings back through the getters. Four mode
 * toggles share a ButtonGroup, so at most one is selected at a time. Each toggle fires its mode
 * event and then enables the scale field only while the scale toggle is selected. The scale field,
 * the three check boxes and the reset and revert buttons report through the same controller, which
 * only the one-argument constructor supplies. Construction order matters: the apply button must
 * exist before initComponents places it, and the controller's base colour replaces the strip's
 * orange background afterwards.
 */
package py3d.toolpanels;

import app.license.WindowUtil;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.ArrowKeyButton;
import py3d.control.CompactButton;
import py3d.control.CompactToggle;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;
import app.ui.widgets.TextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 *  Options panel for the resize tool.
 *
 */
public class ResizeToolPanel extends JPanel
{
	/**
	 * Receives every event this panel fires. Only the one-argument constructor sets it, so the
	 * no-argument form leaves it null.
	 */
	private ControlPanel controller;
	private ActionButton applyButton;
	/**
	 * Starts selected (see initComponents) and reports its state as the boolean ShowBridges event.
	 */
	private CompactButton showBridgesBox = new CompactButton();
	private StatusLabel scaleLabel = new StatusLabel();
	private StatusLabel angleLabel = new StatusLabel();
	/**
	 * Scale entry, initialised to 100.0. It is enabled only while scaleRadio is the selected mode.
	 */
	private ArrowKeyButton scaleField = new ArrowKeyButton();
	private CompactToggle scaleRadio = new CompactToggle();
	private CompactToggle stretchRadio = new CompactToggle();
	private CompactToggle slantRadio = new CompactToggle();
	private CompactToggle distortRadio = new CompactToggle();
	private ToolbarButton revertButton = new ToolbarButton();
	private CompactButton showMapBox = new CompactButton();
	private CompactButton showSymbolsBox = new CompactButton();
	private JPanel modePanel = new JPanel();
	private JPanel optionsPanel = new JPanel();
	private JPanel radioPanel = new JPanel();
	private JPanel bottomPanel = new JPanel();
	private JPanel scalePanel = new JPanel();
	private StretchFlowLayout radioLayout = new StretchFlowLayout();
	private BoxLayoutAdapter modeLayout = new BoxLayoutAdapter();
	private StretchFlowLayout optionsLayout = new StretchFlowLayout();
	private BoxLayoutAdapter scaleLayout = new BoxLayoutAdapter();
	private BorderLayout northLayout = new BorderLayout();
	private BorderLayout southLayout = new BorderLayout();
	/**
	 * Makes the four mode toggles mutually exclusive, which getMode relies on when it tests them
	 * one after another.
	 */
	private ButtonGroup buttonGroup = new ButtonGroup();
	private TextLabel titleLabel = new TextLabel();
	private JPanel resetPanel = new JPanel();
	private ToolbarButton resetButton = new ToolbarButton();
	private BorderLayout resetLayout = new BorderLayout();
	/**
	 * Row holding labelField and its two captions. Both constructors hide it once the panel is
	 * built, and no method in this class shows it again.
	 */
	private JPanel labelPanel = new JPanel();
	private BoxLayoutAdapter labelLayout = new BoxLayoutAdapter();
	private ArrowKeyButton labelField = new ArrowKeyButton();
	private StatusLabel labelText = new StatusLabel();
	private StatusLabel labelValue = new StatusLabel();
	
	private Border scalePanelBorder = BorderFactory.createEmptyBorder(0, 0, 3, 0);
	
	Border panelBorder = BorderFactory.createEmptyBorder(3,3,3,3);
	Border radioBorder = BorderFactory.createBevelBorder(
		BevelBorder.LOWERED,java.awt.Color.white,java.awt.Color.white,
		new java.awt.Color(117, 117, 117),new java.awt.Color(168, 168, 168));
	Border resetBorder = BorderFactory.createEmptyBorder(0, 0, 3, 0);

	//Values returned by getMode():
	public static int MODE_NONE = 0;
	public static int MODE_STRETCH = 1;
	public static int MODE_SLANT = 2;
	public static int MODE_DISTORT = 3;
	
	public ResizeToolPanel()
	{
		try
		{
			// Created before initComponents because that method adds applyButton to the bottom
			// panel, and adding a null component there would fail.
			applyButton = new ActionButton();
			initComponents();
			labelPanel.setVisible(false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public ResizeToolPanel(ControlPanel c)
	{
		try
		{
			controller = c;
			// Same ordering reason as the default constructor: the button must exist before
			// initComponents places it.
			applyButton = new ActionButton(controller);
			initComponents();
			// Must follow initComponents, which sets the strip to orange. This replaces it with
			// the application's dialog base colour.
			radioPanel.setBackground(c.getApplication().getDialogs().getBaseColor());	
			labelPanel.setVisible(false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets sizes, texts and listeners, then nests the panels: the mode panel goes in the centre,
	 * with the radio strip above the options, and the reset row, apply button and revert button go at
	 * the bottom.
	 */
	private void initComponents() throws Exception
	{
		setLayout(northLayout);
		// offset is 40 on wider panels and 0 otherwise. It widens the panel from 181 to 221 pixels
		// and the revert and reset buttons from 80 to 120.
		int offset = 0;
		if(WindowUtil.needsWiderPanels())
		{
			offset = 40;	
			setSize(new Dimension(181 + offset, 139)); 
		}
		else
		{
			setSize(new Dimension(181 + offset, 139)); 
		}

		showBridgesBox.setText(StringResources.getText("toolPanels.ResizeToolPanel.0"));
		showBridgesBox.setOpaque(false);
		showBridgesBox.setSelected(true);
		showBridgesBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				controller.fireBooleanEvent("ShowBridges", showBridgesBox.isSelected());
			}
		});
		scaleLabel.setText(StringResources.getText("toolPanels.ResizeToolPanel.2"));
		angleLabel.setText(StringResources.getText("toolPanels.ResizeToolPanel.3"));
		scaleField.setValue(100.0);
		scaleField.setFixedWidth(40);
		// Fires ScaleChanged after every key release without passing the value. The current value
		// is available through getScale.
		scaleField.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent evt)
			{
				controller.fireZeroEvent("ScaleChanged");
			}
		});
		scaleRadio.setOpaque(false);
		scaleRadio.setSelected(true);
		scaleRadio.setText(StringResources.getText("toolPanels.ResizeToolPanel.5"));
		scaleRadio.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				controller.fireZeroEvent("Scale");
				// Each toggle fires its mode event first and then sets the field's enabled state
				// from scaleRadio. So picking Stretch disables the field, and picking Scale again
				// re-enables it.
				scaleField.setEnabled(scaleRadio.isSelected());
			}
		});
		stretchRadio.setOpaque(false);
		stretchRadio.setText(StringResources.getText("toolPanels.ResizeToolPanel.7"));
		stretchRadio.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				controller.fireZeroEvent("Stretch");
				scaleField.setEnabled(scaleRadio.isSelected());
			}
		});
		slantRadio.setOpaque(false);
		slantRadio.setText(StringResources.getText("toolPanels.ResizeToolPanel.9"));
		slantRadio.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				controller.fireZeroEvent("Slant");
				scaleField.setEnabled(scaleRadio.isSelected());		
			}
		});
		distortRadio.setOpaque(false);
		distortRadio.setText(StringResources.getText("toolPanels.ResizeToolPanel.11"));
		distortRadio.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				controller.fireZeroEvent("Distort");
				scaleField.setEnabled(scaleRadio.isSelected());	
			}
		});
		revertButton.setText(StringResources.getText("toolPanels.ResizeToolPanel.13"));
		revertButton.setFixedWidth(80 + offset);
		revertButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				controller.fireZeroEvent("Revert");
			}
		});
		showMapBox.setText(StringResources.getText("toolPanels.ResizeToolPanel.15"));
		showMapBox.setFocusPainted(false);
		showMapBox.setFont(new Font("Dialog", Font.PLAIN, 10));
		showMapBox.setOpaque(false);
		showMapBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				controller.fireZeroEvent("ShowMap");

			}
		});		
		showSymbolsBox.setOpaque(false);
		showSymbolsBox.setText(StringResources.getText("toolPanels.ResizeToolPanel.18"));
		showSymbolsBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				controller.fireBooleanEvent("ShowSymbols", showSymbolsBox.isSelected());
			}
		});		
		resetButton.setText(StringResources.getText("toolPanels.ResizeToolPanel.20"));
		resetButton.setFixedWidth(80 + offset);
		resetButton.setToolTipText(StringResources.getText("toolPanels.ResizeToolPanel.21"));
		resetButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				controller.fireZeroEvent("Reset");
			}
		});
		titleLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText(StringResources.getText("toolPanels.ResizeToolPanel.24"));
		resetPanel.setLayout(resetLayout);
		labelText.setText(StringResources.getText("toolPanels.ResizeToolPanel.25"));
		labelValue.setText(StringResources.getText("toolPanels.ResizeToolPanel.26"));
		labelPanel.setLayout(labelLayout);
		scalePanel.setBorder(scalePanelBorder);
		scalePanel.setOpaque(false);
		// The one-argument constructor overwrites this with the dialog base colour; the
		// no-argument form keeps orange.
		radioPanel.setBackground(Color.orange);
		radioPanel.setBorder(radioBorder);
		setBorder(panelBorder);
		setOpaque(false);
		radioLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		optionsPanel.setOpaque(false);
		modePanel.setOpaque(false);
		bottomPanel.setOpaque(false);
		resetPanel.setBorder(resetBorder);
		resetPanel.setOpaque(false);
		buttonGroup.add(scaleRadio);
		buttonGroup.add(stretchRadio);
		buttonGroup.add(slantRadio);
		buttonGroup.add(distortRadio);
		
		modePanel.setLayout(modeLayout);
		radioPanel.setLayout(radioLayout);
		radioLayout.setHgap(0);
		radioLayout.setVgap(0);
		optionsPanel.setLayout(optionsLayout);
		optionsLayout.setHgap(0);
		optionsLayout.setVgap(0);
		scalePanel.setLayout(scaleLayout);
		bottomPanel.setLayout(southLayout);
		radioPanel.add(scaleRadio);
		radioPanel.add(stretchRadio);
		radioPanel.add(slantRadio);
		radioPanel.add(distortRadio);
		// modePanel holds the radio strip and the options panel in the order they are added.
		modePanel.add(radioPanel);
		modePanel.add(optionsPanel);
		scalePanel.add(scaleLabel);
		scalePanel.add(scaleField);
		scalePanel.add(angleLabel);
		labelPanel.add(labelValue);
		labelPanel.add(labelField);
		labelPanel.add(labelText);
		optionsPanel.add(scalePanel);
		optionsPanel.add(labelPanel);
		optionsPanel.add(showBridgesBox);
		optionsPanel.add(showMapBox);
		optionsPanel.add(showSymbolsBox);
		// Apply sits on the west and revert on the east of the bottom row, with the reset caption
		// and button in a row above them.
		bottomPanel.add(revertButton, BorderLayout.EAST);
		bottomPanel.add(applyButton, BorderLayout.WEST);
		bottomPanel.add(resetPanel, BorderLayout.NORTH);
		resetPanel.add(titleLabel, BorderLayout.CENTER);
		resetPanel.add(resetButton, BorderLayout.EAST);
		add(modePanel, BorderLayout.CENTER); 
		add(bottomPanel, BorderLayout.SOUTH);		

	}

	public boolean isShowBridges()
	{
		return showBridgesBox.isSelected();
	}
	
	public float getScale()
	{
		return scaleField.getValue();
	}
	
	public boolean isShowMap()
	{
		return showMapBox.isSelected();
	}
	
	public void setScaleValue(double scaleValue)
	{
		// Drops the fraction toward zero before writing the text: 99.9 becomes "99" and -1.5
		// becomes "-1".
		scaleField.setText(new Integer(new Double(scaleValue).intValue()).toString());
	}
	
	public void focusScale()
	{
		scaleField.requestFocus();
	}
	
	public boolean isShowSymbols()
	{
		return showSymbolsBox.isSelected();
	}
	
	public int getMode()
	{
		// The ButtonGroup keeps at most one toggle selected, so at most one branch can match. The
		// scale toggle starts selected and has no constant of its own, so it yields MODE_NONE, as
		// does having no selection.
		if(stretchRadio.isSelected())
			return MODE_STRETCH;
		else if(slantRadio.isSelected())
			return MODE_SLANT;
		else if(distortRadio.isSelected())
			return MODE_DISTORT;
		else
			return MODE_NONE;
	}
	
	public void setResetEnabled(boolean e)
	{
		resetButton.setEnabled(e);
	}
}
