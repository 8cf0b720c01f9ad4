/*
 * Holds a key code with shift, ctrl, alt and meta flags and turns them into an AWT KEY_PRESSED
 * event or a debug string.
 */
package app.realview;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class ModifiedKey
{
	int keyCode;
	boolean shift;
	boolean ctrl;
	boolean alt;
	boolean meta;


	public ModifiedKey(int keyCode,boolean shift,boolean ctrl,boolean alt,boolean meta)
	{
		this.keyCode = keyCode;
		this.shift = shift;
		this.ctrl = ctrl;
		this.alt = alt;
		this.meta = meta;
	}


	/**
	 * Sums the extended *_DOWN_MASK bits; they are distinct, so the sum equals a bitwise OR: shift
	 * plus ctrl gives 64 + 128 = 192.
	 */
	public int getModifiers()
	{
		int value = 0;

		if (shift) {
		  value += InputEvent.SHIFT_DOWN_MASK;
		}

		if (ctrl) {
		  value += InputEvent.CTRL_DOWN_MASK;
		}

		if (alt) {
		  value += InputEvent.ALT_DOWN_MASK;
		}

		if (meta) {
		  value += InputEvent.META_DOWN_MASK;
		}

		return value;
	}


	public int getKeyCode()
	{
		return keyCode;
	}


	/**
	 * Stamped with the current time and a key char of '\0'.
	 */
	public KeyEvent toKeyEvent(Component source)
	{
		return new KeyEvent(
			source,
			KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(),
			this.getModifiers(),
			this.getKeyCode(),
			'\0'
		);
	}


	@Override
	public String toString()
	{
		StringBuffer    buffer = new StringBuffer("RVKeyEvent: keyCode=" + this.getKeyCode());

		if (shift) {
		  buffer.append(" shift");
		}

		if (ctrl) {
		  buffer.append(" ctrl");
		}

		if (alt) {
		  buffer.append(" alt");
		}

		if (meta) {
		  buffer.append(" meta");
		}

		return buffer.toString();	}


}
