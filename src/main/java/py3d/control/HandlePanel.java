package py3d.control;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Two handle numbers typed by the user, used by the tools in simple mode in place of clicks.
 */
public class HandlePanel extends JPanel {

	private final StatusLabel firstLabel = new StatusLabel();

	private final IntField firstField = new IntField();

	private final StatusLabel secondLabel = new StatusLabel();

	private final IntField secondField = new IntField();

	public HandlePanel() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setOpaque(false);
		firstLabel.setText("1:");
		secondLabel.setText("2:");
		// Each field is 30 pixels wide; IntField ignores column counts, so this width holds.
		firstField.setFixedWidth(30);
		secondField.setFixedWidth(30);
		add(firstLabel);
		add(firstField);
		add(secondLabel);
		add(secondField);
	}

	/**
	 * The control panel is not kept; tools read the fields through the getters.
	 */
	public HandlePanel(ControlPanel p) {
		this();
	}

	/**
	 * A compact panel hides the labels and keeps only the two fields.
	 */
	public void setCompact(boolean compact) {
		// Only the labels are hidden, so the numbers already typed stay readable.
		firstLabel.setVisible(!compact);
		secondLabel.setVisible(!compact);
	}

	public int getFirstIndex() {
		return firstField.getValue();
	}

	public int getSecondIndex() {
		return secondField.getValue();
	}

	/**
	 * getFirstValue, getStart and getColor all read the first field; the matching second names
	 * read the second field.
	 */
	public int getFirstValue() {
		return getFirstIndex();
	}

	public int getSecondValue() {
		return getSecondIndex();
	}

	public int getStart() {
		return getFirstIndex();
	}

	public int getEnd() {
		return getSecondIndex();
	}

	/**
	 * Colour comes from the first field and opacity from the second.
	 */
	public int getColor() {
		return getFirstIndex();
	}

	public int getOpacity() {
		return getSecondIndex();
	}
}
