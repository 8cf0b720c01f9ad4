/*
 * Builds the spiral tool's options panel around a curve canvas, with a reverse-direction box, a
 * loop count field and an apply button, and reports changes to its ControlPanel as named events.
 * initComponents picks the panel's two widths once. expand switches to the wider one and shows the
 * side panel on the east, while showSide separately reveals the holder beside the apply button.
 * Only the controller constructor hides those two parts at the start. The getters and applyAngle
 * pass settings and the apply step straight through to the widgets and the canvas.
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
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Options panel for the spiral tool.
 */
public class SpiralToolPanel extends JPanel
{
	/**
	 * Target of the reverse and loop events. It is null in the no-argument form.
	 */
	private ControlPanel spiralController;
	private ActionButton applyButton;
	private CompactButton reverseBox = new CompactButton();
	private IntField loopsField = new IntField();
	private StatusLabel loopsLabel = new StatusLabel();
	private JPanel westPanel = new JPanel();
	private BorderLayout westLayout = new BorderLayout();
	private JPanel southPanel = new JPanel();
	private JPanel centerPanel = new JPanel();
	private BorderLayout southLayout = new BorderLayout();
	private JPanel innerPanel = new JPanel();
	private BorderLayout eastLayout = new BorderLayout();
	private BoxLayoutAdapter centerLayout = new BoxLayoutAdapter();
	private StretchFlowLayout innerLayout = new StretchFlowLayout();
	private JPanel loopsPanel = new JPanel();
	private BoxLayoutAdapter loopsLayout = new BoxLayoutAdapter();
	private JPanel spacer = new JPanel();
	private Border padBorder  = BorderFactory.createEmptyBorder(3,3,3,3);
	/**
	 * Curve canvas placed above the option row. applyAngle forwards to its apply method.
	 */
	public BezierCanvas valuesPanel;
		
	//Panel width before and after expand():
	private int defaultWidth = 320;
	private int expandedWidth = 395;
	/**
	 * Side panel on the east edge, revealed by expand.
	 */
	public ExpandPanel sidePanel;
	public HandlePanel rightPanelHolder;

	
	public SpiralToolPanel()
	{
		try
		{
			// Created before initComponents, which adds all four to the layout.
			applyButton = new ActionButton();
			sidePanel = new ExpandPanel();
			rightPanelHolder = new HandlePanel();
			valuesPanel = new BezierCanvas();
			initComponents();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public SpiralToolPanel(ControlPanel c)
	{
		try
		{
			spiralController = c;
			applyButton = new ActionButton(spiralController);
			sidePanel = new ExpandPanel(spiralController);
			rightPanelHolder = new HandlePanel(spiralController);
			valuesPanel = new BezierCanvas(spiralController);
			initComponents();
			// Hidden after building, so the panel first shows at defaultWidth without its extra
			// parts until expand and showSide are called.
			sidePanel.setVisible(false);
			rightPanelHolder.setVisible(false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initComponents() throws Exception
	{
		setLayout(eastLayout);
		// Wider panels widen both by 36, from 320 and 395 to 356 and 431. The height stays
		// 76.
		if(WindowUtil.needsWiderPanels())
		{
			defaultWidth = 356;
			expandedWidth = 431;
		}
		// Uses defaultWidth after the adjustment above, so the starting width is 320 or 356.
		setSize(defaultWidth, 76);

		
		reverseBox.setText(StringResources.getText("toolPanels.SpiralToolPanel.0"));
		reverseBox.setOpaque(false);
		reverseBox.setToolTipText(StringResources.getText("toolPanels.SpiralToolPanel.1"));
		reverseBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				spiralController.fireZeroEvent("ReverseDirection");
			}
		});		
		// Starts at two loops. Every key release fires LoopsChanged without the value, which
		// getLoops returns.
		loopsField.setValue(2);
		loopsField.setFixedWidth(25);
		loopsField.setToolTipText(StringResources.getText("toolPanels.SpiralToolPanel.3"));
		loopsField.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent evt)
			{
				spiralController.fireZeroEvent("LoopsChanged");
			}
		});
		loopsLabel.setHorizontalAlignment(SwingConstants.LEFT);
		loopsLabel.setText(StringResources.getText("toolPanels.SpiralToolPanel.5"));
		loopsLabel.setFixedWidth(35);
		westPanel.setLayout(westLayout);
		southPanel.setLayout(southLayout);
		centerPanel.setLayout(centerLayout);
		innerPanel.setLayout(innerLayout);
		innerLayout.setHgap(0);
		innerLayout.setVgap(0);
		loopsPanel.setLayout(loopsLayout);
		// A fixed 20 by 10 filler after the loops field pads the row.
		spacer.setMaximumSize(new Dimension(20, 10));
		spacer.setMinimumSize(new Dimension(20, 10));
		spacer.setOpaque(false);
		spacer.setPreferredSize(new Dimension(20, 10));
		setBorder(padBorder);
		setOpaque(false);
		westPanel.setOpaque(false);
		southPanel.setOpaque(false);
		centerPanel.setOpaque(false);
		innerPanel.setOpaque(false);
		loopsPanel.setOpaque(false);
		innerPanel.add(reverseBox);
		innerPanel.add(loopsPanel);
		loopsPanel.add(loopsLabel);
		loopsPanel.add(loopsField);

		loopsPanel.add(spacer); 
		
		westPanel.add(southPanel, BorderLayout.SOUTH);
		westPanel.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(valuesPanel);
		centerPanel.add(innerPanel);
		
		southPanel.add(applyButton, BorderLayout.WEST);
		southPanel.add(rightPanelHolder, BorderLayout.EAST);

		// westPanel takes the centre and sidePanel the east edge.
		add(westPanel, BorderLayout.CENTER); 
		add(sidePanel, BorderLayout.EAST);	
	}

	public void applyAngle()
	{
		valuesPanel.apply();
	}	

	public boolean isReverse()
	{
		return reverseBox.isSelected();
	}	
	
	public int getLoops()
	{
		return loopsField.getValue();
	}	
	
	public void expand()
	{
		// The height stays 76, so only the width changes; calling this again repeats the same size
		// and visibility.
		setSize(expandedWidth, 76);		
		sidePanel.setVisible(true);
	}

	public void showSide()
	{
		rightPanelHolder.setVisible(true);
	}

}
