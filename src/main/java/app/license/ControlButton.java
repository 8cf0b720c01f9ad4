package app.license;

import java.awt.Color;

import javax.swing.JButton;

/**
 * A button that can be shown highlighted, in red, as the step the user should take next.
 */
public class ControlButton extends JButton
{
	private static final long serialVersionUID = 1L;

	public void setHighlighted(boolean highlighted)
	{
		// null clears the set colour, so the default foreground shows again.
		setForeground(highlighted ? Color.red : null);
	}
}
