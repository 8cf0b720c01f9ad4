package py3d.control;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The extra column a tool panel shows on its east side once it is expanded; it takes the
 * 90 pixels by which an expanded panel grows.
 */
public class ExpandPanel extends JPanel {

	public ExpandPanel() {
		setOpaque(false);
		// The 90 pixel width is what an expanded panel grows by.
		setPreferredSize(new Dimension(90, 10));
	}

	public ExpandPanel(ControlPanel p) {
		this();
	}
}
