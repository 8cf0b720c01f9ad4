package py3d.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Two toggles that mirror a move left-right and up-down. The mode is 0 for none, 1 for
 * left-right, 2 for up-down and 3 for both; each change fires "Mirror" on the control panel.
 */
public class MirrorPanel extends JPanel {

	private ControlPanel panel;

	private final CompactToggle horizontalToggle = new CompactToggle();

	private final CompactToggle verticalToggle = new CompactToggle();

	public MirrorPanel() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setOpaque(false);
		horizontalToggle.setText("\u2194");
		verticalToggle.setText("\u2195");
		horizontalToggle.setFixedWidth(24);
		verticalToggle.setFixedWidth(24);
		ActionListener changed = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Without a control panel (the no-argument constructor), the toggles change the
				// mode but fire nothing.
				if (panel != null) {
					panel.fireIntEvent("Mirror", getMode());
				}
			}
		};
		// One listener serves both toggles, so either one fires the combined mode rather than its
		// own state.
		horizontalToggle.addActionListener(changed);
		verticalToggle.addActionListener(changed);
		add(horizontalToggle);
		add(verticalToggle);
	}

	public MirrorPanel(ControlPanel p) {
		this();
		panel = p;
	}

	public int getMode() {
		// The bits add up: both toggles on gives 1 + 2 = 3.
		return (horizontalToggle.isSelected() ? 1 : 0) + (verticalToggle.isSelected() ? 2 : 0);
	}

	public void setControlsEnabled(boolean enabled) {
		horizontalToggle.setEnabled(enabled);
		verticalToggle.setEnabled(enabled);
	}
}
