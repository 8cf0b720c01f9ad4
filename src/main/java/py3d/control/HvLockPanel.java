package py3d.control;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A check box that locks a move to the horizontal or vertical.
 */
public class HvLockPanel extends JPanel {

	private final CompactButton lockCheck = new CompactButton();

	public HvLockPanel() {
		setLayout(new BorderLayout());
		setOpaque(false);
		lockCheck.setText("H/V");
		lockCheck.setOpaque(false);
		add(lockCheck, BorderLayout.CENTER);
	}

	public HvLockPanel(ControlPanel p) {
		this();
	}

	public boolean isLocked() {
		return lockCheck.isSelected();
	}
}
