package py3d.control;

import java.util.EventObject;

/**
 * An event fired by a control panel: a name, and a value of one of the types the panel's
 * fire methods take.
 */
public class ControlEvent extends EventObject {

	private String name = "";

	private Object value = null;

	public ControlEvent(Object source) {
		super(source);
	}

	/**
	 * Boxed so that getIndex, getFloatValue and isSelected can cast the value back.
	 */
	public ControlEvent(Object source, String name, int value) {
		this(source, name, (Object) Integer.valueOf(value));
	}

	public ControlEvent(Object source, String name, float value) {
		this(source, name, (Object) Float.valueOf(value));
	}

	public ControlEvent(Object source, String name, boolean value) {
		this(source, name, (Object) Boolean.valueOf(value));
	}

	public ControlEvent(Object source, String name, String value) {
		this(source, name, (Object) value);
	}

	public ControlEvent(Object source, String name, Object value) {
		super(source);
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The name the event was fired with.
	 */
	public String getCommand() {
		return name;
	}

	public Object getPayload() {
		return value;
	}

	public String getText() {
		// Null when the event carries no value, for example one built from the source alone.
		return (value == null) ? null : value.toString();
	}

	public String getLabel() {
		return getText();
	}

	/**
	 * Throws ClassCastException unless the value is a Number, and NullPointerException when it is
	 * null.
	 */
	public int getIndex() {
		return ((Number) value).intValue();
	}

	public float getFloatValue() {
		return ((Number) value).floatValue();
	}

	public float getWeight() {
		return getFloatValue();
	}

	public boolean isSelected() {
		// Only for events fired with a boolean; any other value fails the cast.
		return ((Boolean) value).booleanValue();
	}

	/**
	 * The control panel that fired the event.
	 */
	public ControlPanel getController() {
		// Throws ClassCastException when the source is not a ControlPanel.
		return (ControlPanel) getSource();
	}
}
