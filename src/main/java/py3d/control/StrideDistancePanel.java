/*
 * A two-row input panel for a stride and a distance that reports the user's typing to a
 * ControlPanel as float events named "Stride" and "Distance". A key release that produces a digit
 * sends the current value. setStride and setDistance write values back into the fields, with the
 * text cut to one or two decimals. Each updating flag is raised while its event is being sent, so
 * a listener that echoes the value back through a setter does not overwrite the text being typed.
 */
package py3d.control;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;

public class StrideDistancePanel extends JPanel {


	private StatusLabel strideLabel = new StatusLabel();

	private StatusLabel distanceLabel = new StatusLabel();

	private StatusLabel unitLabel = new StatusLabel();

	private ArrowKeyButton strideField = new ArrowKeyButton();

	private ArrowKeyButton distanceField = new ArrowKeyButton();

	/**
	 * Null when built with the no-argument constructor, and a digit key release then fails at
	 * fireFloatEvent; use the ControlPanel constructor when the fields will be edited.
	 */
	private ControlPanel panel;
	
	private boolean updatingStride = false;
	
	private boolean updatingDistance = false;

	private StretchFlowLayout mainLayout = new StretchFlowLayout();
	private JPanel strideRow = new JPanel();
	private JPanel distanceRow = new JPanel();
	private BoxLayoutAdapter strideRowLayout = new BoxLayoutAdapter();
	private BoxLayoutAdapter distanceRowLayout =  new BoxLayoutAdapter();

	public StrideDistancePanel() {

		try {

			buildUi();
			
		}

		catch (Exception e) {

			e.printStackTrace();
			
		}
 
	}

	public StrideDistancePanel(ControlPanel p) {

		try {

			panel = p;
			
			buildUi();
			
		}

		catch (Exception e) {

			e.printStackTrace();
			
		}

	}

	private void buildUi() throws Exception {

		setLayout(mainLayout);
		
		strideLabel.setText(StringResources.getText("controlPanel.CPStrideDistancePanel.0"));
		strideLabel.setFixedWidth(50);
		strideLabel.setHorizontalAlignment(JLabel.RIGHT);

		distanceLabel.setHorizontalAlignment(JLabel.LEFT);
		distanceLabel.setText(StringResources.getText("controlPanel.CPStrideDistancePanel.1"));

		unitLabel.setFixedWidth(50);
		unitLabel.setText(StringResources.getText("controlPanel.CPStrideDistancePanel.2"));
		unitLabel.setHorizontalAlignment(JLabel.RIGHT);
		
		strideField.setFixedWidth(40);

		strideField.addKeyListener(new KeyAdapter() {
			
			public void keyReleased(KeyEvent e) {
				onStrideKey(e);			
			}
		});
		
		distanceField.setFixedWidth(40);

		distanceField.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {	
						
				onDistanceKey(e);			

			}

		});

		
		// Zero gaps keep the two rows flush against each other.
		mainLayout.setHgap(0);
		mainLayout.setVgap(0);
		
		strideRow.setLayout(strideRowLayout);
		distanceRow.setLayout(distanceRowLayout);
		
		// Panel and rows are non-opaque so the parent's background shows through.
		setOpaque(false);
		strideRow.setOpaque(false);
		distanceRow.setOpaque(false);
		
		strideRow.add(strideLabel);
		strideRow.add(strideField);
		strideRow.add(distanceLabel);
		
		distanceRow.add(unitLabel);
		distanceRow.add(distanceField); 

		add(strideRow);
		add(distanceRow);
	}

	
	/**
	 * Keeps at most dec digits after the last '.', but only cuts when at least two characters
	 * would be removed. For example, "1.23456" with dec 2 becomes "1.23", while "1.234" stays as
	 * it is. Text with no '.' or a leading '.' is returned unchanged.
	 */
	private String trimDecimals(String n, int dec) {
		String s = n;
		
		int p = s.lastIndexOf(".")+dec+1;
		
		if(p>dec+1&&p<s.length()-1)
		{
			s = s.substring(0, p);
		}
		
		return s;
	}
	
	private void onStrideKey(KeyEvent e) {
		// Keys with no digit character, such as backspace or '.', send nothing until a digit is
		// released.
		if(e.getKeyChar()<'0'|e.getKeyChar()>'9')
			return;
		
		// While the flag is set, setStride calls made by listeners during the send leave the
		// field's text alone.
		updatingStride = true;
		panel.fireFloatEvent("Stride", getStride());
		updatingStride = false;

	}
	
	public float getDistance() {
		return distanceField.getFloatValue();
	}
	
	public float getStride() {
		return strideField.getFloatValue();
	}

	private void onDistanceKey(KeyEvent e) {
		if(e.getKeyChar()<'0'|e.getKeyChar()>'9')
			return;

		updatingDistance= true;
		panel.fireFloatEvent("Distance", getDistance());
		updatingDistance = false;
	}

	public void setDistance(float d) {
		
		if(!updatingDistance) {
			// Float's text is cut to two decimals, for example 3.14159f becomes "3.14".
			distanceField.setText(trimDecimals(new Float(d).toString(),2));
		}
		
	}

	public void setStride(float d) {

		if(!updatingStride) {
			// Cut to one decimal, for example 1.2345f becomes "1.2"; "0.75" stays as it is because
			// only one digit would go.
			strideField.setText(trimDecimals(new Float(d).toString(),1));
		}
	}
	
	public void focusStride() {
		
		strideField.requestFocus();
	}
	
	/**
	 * Disabling a Swing container does not disable its children, so both fields are switched
	 * explicitly.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		
		distanceField.setEnabled(b);
		strideField.setEnabled(b);
	}

	public void selectStride() 
	{
		strideField.setSelectionStart(0);
		strideField.setSelectionEnd(100);
	}
	
	
	
}
