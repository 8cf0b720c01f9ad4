/*
 * Holds a camera state taken from the real view. It can store that state in one of six numbered
 * presets in the preferences, or write it as the overlay of the last frame of a frame range,
 * clearing the overlays of the frames between. The constructor orders the range, builds the
 * widgets, then shows in bold each radio whose preset already exists. The owning dialog calls
 * applyCameraPath on OK, while the Delete button clears overlays at once through
 * deleteCameraFrames. Picking a radio ticks the preset checkbox, and typing in the count field
 * ticks the range checkbox, so those actions imply the matching operation.
 */
package py3d.realview.camera;

import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.DecimalField;
import app.curve.Drill;
import app.realview.CameraState;
import app.realview.RealViewApp;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;

public class SkyCameraPanel extends JPanel {
	private RealViewApp realView;
	private Preferences settings;
	private Drill track;
	/**
	 * minFrame and maxFrame are kept ordered so that minFrame is never greater than maxFrame.
	 */
	private int minFrame;
	private int maxFrame;
	private final BorderLayout borderLayout = new BorderLayout();
	private final JPanel content = new JPanel();
	private final AntialiasedRadioButton radio6 = new AntialiasedRadioButton();
	private final AntialiasedRadioButton radio5 = new AntialiasedRadioButton();
	private final AntialiasedRadioButton radio4 = new AntialiasedRadioButton();
	private final AntialiasedRadioButton radio3 = new AntialiasedRadioButton();
	private final AntialiasedRadioButton radio2 = new AntialiasedRadioButton();
	private final AntialiasedRadioButton radio1 = new AntialiasedRadioButton();
	private final StretchFlowLayout radioLayout = new StretchFlowLayout();
	private final JPanel radioPanel = new JPanel();
	private final JCheckBox useRadioBox = new JCheckBox();
	private final JCheckBox rangeBox = new JCheckBox();
	private final JButton resetButton = new JButton();
	private final JPanel countPanel = new JPanel();
	private final JLabel countLabel = new JLabel();
	private final DecimalField countField = new DecimalField();
	private final JLabel unitLabel = new JLabel();

	public SkyCameraPanel(Drill track, Application app, RealViewApp realView,
			int minFrame, int maxFrame) {
		try {
			this.realView = realView;
			this.track = track;
			this.settings = app.getNetworkHandler();
			// Arguments given in either order give the same range. For example, (20, 5) becomes
			// minFrame 5 and maxFrame 20.
			this.minFrame = Math.min(minFrame, maxFrame);
			this.maxFrame = Math.max(minFrame, maxFrame);
			initComponents();
			updateRadioStates();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initComponents() throws Exception {
		setLayout(borderLayout);
		this.add(content, "Center");
		content.setLayout(radioLayout);

		radio1.setText("1");
		// Each of the six radio listeners ticks useRadioBox, so choosing a slot also turns on
		// saving into that slot.
		radio1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useRadioBox.setSelected(true);
			}
		});
		radioPanel.add(radio1);

		radio1.setFocusPainted(false);
		radio2.setText("2");
		radio2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useRadioBox.setSelected(true);
			}
		});
		radioPanel.add(radio2);

		radio2.setFocusPainted(false);
		radio3.setText("3");
		radio3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useRadioBox.setSelected(true);
			}
		});
		radioPanel.add(radio3);

		radio3.setFocusPainted(false);
		radio4.setText("4");
		radio4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useRadioBox.setSelected(true);
			}
		});
		radioPanel.add(radio4);

		radio4.setFocusPainted(false);
		radio5.setText("5");
		radio5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useRadioBox.setSelected(true);
			}
		});
		radioPanel.add(radio5);

		radio5.setFocusPainted(false);
		radio6.setText("6     ");
		radio6.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useRadioBox.setSelected(true);
			}
		});
		radioPanel.add(radio6);

		radio6.setFocusPainted(false);
		// The group makes the radios exclusive. None is selected at the start, so getSelectedRadio
		// returns -1 until the user picks one.
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(radio1);
		radioGroup.add(radio2);
		radioGroup.add(radio3);
		radioGroup.add(radio4);
		radioGroup.add(radio5);
		radioGroup.add(radio6);
		useRadioBox
				.setText(StringResources.getText("realView.SkyCameraPanel.6"));
		useRadioBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		useRadioBox.setFocusPainted(false);
		content.add(useRadioBox);
		content.add(radioPanel);

		radioPanel.add(resetButton);
		resetButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onResetClicked(e);
			}
		});
		resetButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		resetButton.setFocusPainted(false);
		resetButton.setPreferredSize(new java.awt.Dimension(75, 23));
		resetButton.setText(StringResources
				.getText("realView.SkyCameraPanel.9"));
		content.add(rangeBox);
		rangeBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		rangeBox.setFocusPainted(false);
		// This placeholder is replaced by updateRadioStates, which the constructor calls after
		// initComponents.
		rangeBox.setText("<line>");
		content.add(countPanel);
		countPanel.setLayout(new BoxLayout(countPanel, BoxLayout.X_AXIS));
		countPanel.setOpaque(false);
		countPanel.add(countLabel);
		countLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		countLabel
				.setText(StringResources.getText("realView.SkyCameraPanel.13"));
		countPanel.add(countField);
		// Any key press in the field, including arrow keys, ticks rangeBox.
		countField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				rangeBox.setSelected(true);
			}
		});
		countField.setMaximumSize(new java.awt.Dimension(30, 17));
		countField.setPreferredSize(new java.awt.Dimension(100, 17));
		countField.setText("0");
		countPanel.add(unitLabel);
		unitLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		unitLabel.setText(StringResources.getText("realView.SkyCameraPanel.16"));
		
		// deletePanel and its children are declared at the end of the class. Field initializers
		// still run before the constructor body, so they are not null here.
		content.add(deletePanel);
		deletePanel.setLayout(new BoxLayout(deletePanel, BoxLayout.X_AXIS));
		deletePanel.add(deleteLabel);
		
		// The label's first frame matches the first frame deleteCameraFrames clears. A range of 5
		// to 20 reads "6 to 20", and a range of 0 to 20 reads "0 to 20".
		String firstFrame = "";
		if (this.minFrame == 0)
			firstFrame = Integer.toString(this.minFrame);
		else
			firstFrame = Integer.toString(this.minFrame+1);
				
		deleteLabel.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 11));
		deleteLabel.setText("Delete Camera Movment from Counts " + 
						firstFrame + " to " + Integer.toString(this.maxFrame) +
						".         ");		
		deletePanel.add(deleteButton);
		deleteButton.addActionListener(new SkyCameraPanel.DeleteListener());
		deleteButton.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 11));
		deleteButton.setText("Delete");
	}

	/**
	 * The new font is derived from the radio's current font, so only the style changes. It is bold
	 * when the preferences hold a preset for that index and plain when the lookup returns null.
	 */
	private void updateRadioFont(AntialiasedRadioButton radio, int index) {
		Font font = radio.getFont();
		if (settings.getSkyCameraPreset(index) == null) {
			radio.setFont(font.deriveFont(Font.PLAIN));
		} else {
			radio.setFont(font.deriveFont(Font.BOLD));
		}
	}

	private void updateRadioStates() {
		updateRadioFont(radio1, 1);
		updateRadioFont(radio2, 2);
		updateRadioFont(radio3, 3);
		updateRadioFont(radio4, 4);
		updateRadioFont(radio5, 5);
		updateRadioFont(radio6, 6);
		rangeBox.setText(StringResources
				.getText("realView.SkyCameraPanel.17")
				+ maxFrame + ".");
		// The count can only be edited when maxFrame is above 0.
		countField.setEnabled(maxFrame > 0);
	}

	/**
	 * Presets are cleared only on Yes. Choosing No or closing the prompt leaves them unchanged.
	 */
	protected void onResetClicked(ActionEvent e) {
		int response = JOptionPane.showConfirmDialog(this,
				StringResources.getText("realView.SkyCameraPanel.19"),
				StringResources.getText("realView.SkyCameraPanel.20"),
				JOptionPane.YES_NO_OPTION);
		if (response == JOptionPane.YES_OPTION) {
			settings.clearSkyCameraPresets();
		}
	}

	/**
	 * The radios are checked in order from 1 to 6, and the first selected one gives the slot
	 * number.
	 */
	int getSelectedRadio() {
		if (radio1.isSelected()) {
			return 1;
		} else if (radio2.isSelected()) {
			return 2;
		} else if (radio3.isSelected()) {
			return 3;
		} else if (radio4.isSelected()) {
			return 4;
		} else if (radio5.isSelected()) {
			return 5;
		} else if (radio6.isSelected()) {
			return 6;
		} else {
			return -1;
		}
	}

	/**
	 * The camera state is read once and used for both operations. When both boxes are ticked, the
	 * preset and the track overlay get the same object.
	 */
	void applyCameraPath() {
		CameraState camera = realView.getCameraState();
		if (useRadioBox.isSelected()) {
			settings.setSkyCameraPreset(getSelectedRadio(), camera);
		}
		if (rangeBox.isSelected()) {
			// Only frames strictly between the bounds are cleared. For 5 to 20, frames 6 to 19 are
			// cleared, frame 20 gets the camera, and frame 5 is untouched. When minFrame equals
			// maxFrame the loop does nothing.
			for (int frame = minFrame+1; frame < maxFrame; frame++) {
				track.pageAt(frame).setOverlay(null);
			}
			track.pageAt(maxFrame).setOverlay(camera);
			// The count is stored negated, so a count of 3 gives a zoom of -3.
			camera.zoom = -countField.getFloat();
		}
	}

	/**
	 * maxFrame is always cleared. A range of 0 to 10 clears frames 0 to 10, while 5 to 10 clears
	 * frames 6 to 10.
	 */
	void deleteCameraFrames() {
		// The start frame itself is only cleared when the range begins at frame 0
		if (this.minFrame == 0) {
			for (int i = this.minFrame; i <= this.maxFrame; i++) 
				this.track.pageAt(i).setOverlay(null);
		} else {
			for (int i = this.minFrame+1; i <= this.maxFrame; i++) 
				this.track.pageAt(i).setOverlay(null);			
		}
	}

	/**
	 * Forwards the event to onDeleteClicked, which is protected, so a subclass can change what
	 * Delete does.
	 */
	private class DeleteListener implements ActionListener {
		public DeleteListener() {
		}
		public void actionPerformed(ActionEvent newEvent) {
			onDeleteClicked(newEvent);
		}
	}
	
	protected void onDeleteClicked(ActionEvent e) {
		deleteCameraFrames();
	}
	private final JPanel deletePanel = new JPanel();
	private final JButton deleteButton = new JButton();
	private final JLabel deleteLabel = new JLabel();
}
