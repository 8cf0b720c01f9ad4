/*
 * Shows, in a status strip, how far the stage cursor lies from the axis ticks of the stage chart,
 * rounded down to a step size picked with five toggle buttons. Mouse moves and presses on the
 * stage call updateReadout. It asks the chart panel for ticks, scales the offsets by the grid
 * model's cell scale, rounds them and writes the label text. The step buttons behave as a
 * one-of-five group and also set the grid model's snap level. Page selection and page moves on the
 * drill re-read a VMSR setting, which decides what the vertical offset is measured from.
 */
package app.console;

import app.axis.AxisTick;
import app.axis.ChartPanel;
import app.axis.GridModel;
import app.axis.GridView;
import app.curve.Drill;
import app.curve.PageListenerAdapter;
import app.curve.SceneEvent;
import app.format.Point2;
import app.ui.widgets.TextLabel;
import py3d.app.Application;
import py3d.canvas.StageEvent;
import py3d.canvas.StageWindow;
import py3d.canvas.ToolAdapter;
import py3d.ui.MenuToggleButton;
import py3d.app.StringResources;
import layout.BoxLayoutAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LocationIndicator extends JPanel {
	private Drill drill;
	private ChartPanel stagePanel;
	private Point2 cursor = new Point2(0.0f, 0.0f);
	private String displayText = "";
	private String itemName = "";
	private String secondItemName = "";
	/**
	 * Last rounded distances, kept so the readout and the rounding share one value per event.
	 */
	private float distanceX, distanceY;
	private float itemX, itemY;
	/**
	 * When 1, the vertical offset is taken from the chart's maximum value instead of a horizontal
	 * tick; readVmsrMode sets it and it starts at 0.
	 */
	private int vmsrMode = 0;
	MenuToggleButton wholeStepButton;
    MenuToggleButton halfStepButton;
    MenuToggleButton quarterStepButton;
    MenuToggleButton eighthStepButton;
    MenuToggleButton sixteenthStepButton;
	
	private final JPanel stepPanel = new JPanel();
	private final BoxLayoutAdapter stepLayout = new BoxLayoutAdapter();
	private final BorderLayout mainLayout = new BorderLayout();
	private final TextLabel label = new TextLabel();
	private final JPanel labelPanel = new JPanel();
	private final BorderLayout labelLayout = new BorderLayout();
	private float scale = 1.0f;

	public LocationIndicator() {
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * The buttons must exist before jbInit, which configures them, and stagePanel must be set
     * before any stage listener can call updateReadout.
     */
    public LocationIndicator(Application app, StageWindow stage, Drill drill) {
    	this.drill = drill;
    	wholeStepButton = new MenuToggleButton(app.getPreferences().getImagePath("wholeStep.png"));
    	halfStepButton = new MenuToggleButton(app.getPreferences().getImagePath("halfStep.png"));
        quarterStepButton = new MenuToggleButton(app.getPreferences().getImagePath("quarterStep.png"));
        eighthStepButton = new MenuToggleButton(app.getPreferences().getImagePath("eighthStep.png"));
        sixteenthStepButton = new MenuToggleButton(app.getPreferences().getImagePath("sixteenthStep.png"));
		try {
			stagePanel = stage.getStagePanel();
			jbInit();
			// Two separate adapters, each overriding one callback, so moves and presses both
			// refresh the readout.
			stage.addStageListener(new ToolAdapter() {
				@Override
				public void onMouseMoved(StageEvent event) {
					updateReadout(event);
				}
			});
			stage.addStageListener(new ToolAdapter() {
				@Override
				public void onMousePressed(StageEvent event) {
					updateReadout(event);
				}
			});
			// vmsrMode changes only on these page events; before the first one it stays 0.
			drill.addListener(new PageListenerAdapter() {
				@Override
				public void onPageSelected(SceneEvent event) {
					readVmsrMode(event);
				}
				@Override
				public void onPageMoved(SceneEvent event) {
					readVmsrMode(event);
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays out the step buttons at EAST and a white bevelled label panel in CENTER; the
	 * Integer.MAX_VALUE preferred width lets the strip stretch while the height stays 16.
	 */
	private void jbInit() throws Exception{
		setLayout(mainLayout);
		setPreferredSize(new Dimension(Integer.MAX_VALUE, 16));
		setOpaque(false);
		wholeStepButton.setToolTipText(StringResources.getText("console.LocationIndicator.8"));
		// Whole step starts selected, so the first readout rounds to whole units.
		wholeStepButton.setSelected(true);
		wholeStepButton.setSize(new Dimension(16, 16));
		wholeStepButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				onWholeStep(e);
			}
		});
		halfStepButton.setToolTipText(StringResources.getText("console.LocationIndicator.9"));
		halfStepButton.setSize(new Dimension(16, 16));
		halfStepButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				onHalfStep(e);
			}
		});
		quarterStepButton.setToolTipText(StringResources.getText("console.LocationIndicator.10"));
		quarterStepButton.setSize(new Dimension(16, 16));
		quarterStepButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				onQuarterStep(e);
			}
		});
		eighthStepButton.setToolTipText(StringResources.getText("console.LocationIndicator.11"));
		eighthStepButton.setSize(new Dimension(16, 16));
		eighthStepButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				onEighthStep(e);
			}
		});
		sixteenthStepButton.setToolTipText(StringResources.getText("console.LocationIndicator.12"));
		sixteenthStepButton.setSize(new Dimension(16, 16));
		sixteenthStepButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				onSixteenthStep(e);
			}
		});
		label.setFont(new Font("Dialog", Font.PLAIN, 11));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setText("");
		labelPanel.setBackground(Color.white);
		labelPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		labelPanel.setLayout(labelLayout);
		labelPanel.add(label, BorderLayout.CENTER);
		stepPanel.setLayout(stepLayout);
		stepPanel.add(wholeStepButton);
		stepPanel.add(halfStepButton);
		stepPanel.add(quarterStepButton);
		stepPanel.add(eighthStepButton);
		stepPanel.add(sixteenthStepButton);
		add(stepPanel, BorderLayout.EAST);
		add(labelPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Pads Float.toString output to at least two decimals, e.g. 3.0 gives "3.0", whose point sits
	 * at length-2, so it becomes "3.00"; 2.25 is left as is.
	 */
	private String formatValue(float value) {
		String s = Float.toString(value);
		int length = s.length();
		int point = s.indexOf(".");
		if (point == -1)
			s += ".00";
		if (point == length - 2)
			s += "0";
		return s;
	}
	
	private void updateReadout(StageEvent event) {
		cursor = event.getCell();
		// With no tick found, the offset is measured from 0 and the name is empty.
		AxisTick item = stagePanel.findElement(AxisTick.VERTICAL, cursor.x);
		if (item != null) {
			itemX = item.getValue();
			itemName = item.getLabel();
		} else {
			itemX = 0;
			itemName = "";
		}
		// In mode 1, secondItemName is not touched, so it keeps the value from the previous event
		// and still steers the text layout below.
		if (vmsrMode == 1)
			itemY = stagePanel.getMaxValue();
		else {
			item = stagePanel.findElement(AxisTick.HORIZONTAL, cursor.y);
			if (item != null) {
				itemY = item.getValue();
				secondItemName = item.getLabel();
			} else {
				itemY = 0;
				secondItemName = "";
			}
		}
		// Example: cursor.x 5.3, tick at 2, cellScaleX 2 gives |3.3 * 2| = 6.6.
		distanceX = Math.abs((cursor.x - itemX) * stagePanel.model.cellScaleX);
		distanceY = Math.abs((cursor.y - itemY) * stagePanel.model.cellScaleY);
		// Round the distances down to the selected step size
		int intX, intY;
		// intValue truncates toward zero; the distances are non-negative after abs, so this floors
		// them to the step. With quarter steps, 6.6 / 0.25 = 26.4 becomes 26, giving 6.5.
		if (wholeStepButton.isSelected()) {
			intX = new Float(distanceX).intValue();
			intY = new Float(distanceY).intValue();
			distanceX = intX;
			distanceY = intY;
		} else if (halfStepButton.isSelected()) {
			intX = new Float(distanceX / 0.5f).intValue();
			intY = new Float(distanceY / 0.5f).intValue();
			distanceX = intX * 0.5f;
			distanceY = intY * 0.5f;
		} else if (quarterStepButton.isSelected()) {
			intX = new Float(distanceX / 0.25f).intValue();
			intY = new Float(distanceY / 0.25f).intValue();
			distanceX = intX * 0.25f;
			distanceY = intY * 0.25f;
		} else if (eighthStepButton.isSelected()) {
			intX = new Float(distanceX / 0.125f).intValue();
			intY = new Float(distanceY / 0.125f).intValue();
			distanceX = intX * 0.125f;
			distanceY = intY * 0.125f;
		} else {
			intX = new Float(distanceX / 0.0625).intValue();
			intY = new Float(distanceY / 0.0625).intValue();
			distanceX = intX * 0.0625f;
			distanceY = intY * 0.0625f;
		}
		String unit = drill.unitLabel();
		StringBuilder sb = new StringBuilder();
		// Without a horizontal tick name, one tick name and unit prefix both distances; otherwise
		// each distance gets its own tick name and unit.
		if (secondItemName.length() == 0) {
			sb.append(itemName).append(" ").append(unit).append(" ");
			sb.append(formatValue(distanceX)).append(StringResources.getText("console.LocationIndicator.22"));
			sb.append(formatValue(distanceY)).append(StringResources.getText("console.LocationIndicator.23"));
		} else {
			sb.append(itemName).append(" ").append(unit).append(" ");
			sb.append(formatValue(distanceX)).append(StringResources.getText("console.LocationIndicator.26"));
			sb.append(secondItemName).append(" ").append(unit).append(" ");
			sb.append(formatValue(distanceY)).append(StringResources.getText("console.LocationIndicator.29"));
		}
		displayText = sb.toString();
		label.setText(displayText);
	}
	
    /**
     * Selects only the button that raised the press and clears the other four, so exactly one step
     * stays active.
     */
    private void selectStep(MouseEvent e) {
        wholeStepButton.setSelected(e.getSource() == wholeStepButton);
        halfStepButton.setSelected(e.getSource() == halfStepButton);
        quarterStepButton.setSelected(e.getSource() == quarterStepButton);
        eighthStepButton.setSelected(e.getSource() == eighthStepButton);
        sixteenthStepButton.setSelected(e.getSource() == sixteenthStepButton);
    }
    
    private void onWholeStep(MouseEvent e) {
        selectStep(e);
        // The readout rounding and the grid's snap level are switched together, so the displayed
        // step matches the snapping step.
        stagePanel.model.setSnapLevel(GridView.LEVEL_ONE);
    }

    private void onHalfStep(MouseEvent e) {
        selectStep(e);
        stagePanel.model.setSnapLevel(GridView.LEVEL_TWO);
    }

    private void onQuarterStep(MouseEvent e) {
        selectStep(e);
        stagePanel.model.setSnapLevel(GridView.LEVEL_FOUR);
    }

    private void onEighthStep(MouseEvent e) {
        selectStep(e);
        stagePanel.model.setSnapLevel(GridView.LEVEL_EIGHT);
    }

    private void onSixteenthStep(MouseEvent e) {
        selectStep(e);
        stagePanel.model.setSnapLevel(GridView.LEVEL_SIXTEEN);
    }

    // Reads the VMSR setting from the drill's settings
    private void readVmsrMode(SceneEvent event) {
    	GridModel grid = drill.getGrid();
    	if (grid == null)
    		return;
    	// Every entry is cast to String. If several start with "VMSR", the last one wins; if none
    	// does, vmsrMode keeps its previous value.
    	for (int i = 0; i < grid.size(); i++) {
    		String s = (String) grid.elementAt(i);
    		if (s.startsWith("VMSR"))
    			vmsrMode = GridModel.getIntField(s, 1);
    	}
    }

	/**
	 * Rounds to the nearest pixel, e.g. 11 at scale 1.25 is 13.75, giving 14.
	 */
	private int scaled(int value) {
		return Math.round(value * scale);
	}
	
	/**
	 * Sizes are always recomputed from the base values 16 and 11, so repeated calls do not
	 * compound; the preferred width here is 0, not the MAX_VALUE set in jbInit.
	 */
	void setScale(float scale) {
		this.scale = scale;
		int size = scaled(16);
		setPreferredSize(new Dimension(0, size));
		Dimension d = new Dimension(size, size);
		wholeStepButton.setSize(d);
		halfStepButton.setSize(d);
		quarterStepButton.setSize(d);
		eighthStepButton.setSize(d);
		sixteenthStepButton.setSize(d);
		label.setFont(new Font("Dialog", Font.PLAIN, scaled(11)));
	}
}
