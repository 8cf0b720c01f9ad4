package py3d.control;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import py3d.app.StringResources;

/**
 * A check box that locks a move to the horizontal or vertical.
 */
public class HvLockPanel extends JPanel {

	private final CompactButton lockCheck = new CompactButton();

	public HvLockPanel() {
		setLayout(new BorderLayout());
		setOpaque(false);
		lockCheck.setText(StringResources.getText("controlPanel.HvLockPanel.0"));
		// Not opaque, so the panel's background shows behind the check box.
		lockCheck.setOpaque(false);
		add(lockCheck, BorderLayout.CENTER);
	}

	/**
	 * The control panel is not kept; the lock is read with isLocked.
	 */
	public HvLockPanel(ControlPanel p) {
		this();
	}

	public boolean isLocked() {
		return lockCheck.isSelected();
	}
}
