package py3d.control;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The two values a drawing tool may take from the user instead of working them out: a whole
 * number (a count or handle index) and a decimal (a length, position or scale). A value counts
 * as set once the user has typed into its field; values the tool fills in after a commit stay
 * unset, so the next commit works them out again. The tools name the two slots in several ways.
 */
public class BezierCanvas extends JPanel {

	private final IntField countField = new IntField();

	private final ArrowKeyButton lengthField = new ArrowKeyButton();

	private boolean countSet = false;

	private boolean lengthSet = false;

	public BezierCanvas() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setOpaque(false);
		// Both fields get the same 40 px width so the column lines up.
		countField.setFixedWidth(40);
		lengthField.setFixedWidth(40);
		countField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				// Only typing marks the value set. setCount and clear use setText, which fires no
				// key events.
				countSet = true;
			}
		});
		lengthField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				lengthSet = true;
			}
		});
		add(countField);
		add(lengthField);
	}

	/**
	 * The control panel is not kept.
	 */
	public BezierCanvas(ControlPanel p) {
		this();
	}

	/**
	 * Empties both fields and marks both values unset.
	 */
	public void clear() {
		// The flags are reset after the texts, so the next commit works both values out again.
		countField.setText("");
		lengthField.setText("");
		countSet = false;
		lengthSet = false;
	}

	public void reset() {
		clear();
	}

	/**
	 * Shows the values the tool has just written.
	 */
	public void refresh() {
		revalidate();
		repaint();
	}

	public void applyValues() { refresh(); }
	public void apply() { refresh(); }
	public void createHandles() { refresh(); }

	public boolean isCountSet() {
		return countSet;
	}

	public boolean isLengthSet() {
		return lengthSet;
	}

	public int getCount() {
		return countField.getValue();
	}

	public void setCount(int count) {
		// Leaves countSet as it is, so a value the tool writes stays unset.
		countField.setValue(count);
	}

	public float getLengthValue() {
		return lengthField.getValue();
	}

	public void setLength(float length) {
		lengthField.setValue(length);
	}

	// The same two slots under the names the other tools use.

	public boolean hasFixedIndex() { return isCountSet(); }
	public boolean isFirstSet() { return isCountSet(); }
	public boolean isVisibleA() { return isCountSet(); }
	public boolean hasFixedPoint() { return isLengthSet(); }
	public boolean isSecondSet() { return isLengthSet(); }
	public boolean isVisibleB() { return isLengthSet(); }

	/**
	 * All of these read or write the count field.
	 */
	public int getIndex() { return getCount(); }
	public void setIndex(int index) { setCount(index); }
	public void setValue(int value) { setCount(value); }

	/**
	 * All of these read or write the length field.
	 */
	public float getPoint() { return getLengthValue(); }
	public float getVectorValue() { return getLengthValue(); }
	public void setPoint(float value) { setLength(value); }
}
