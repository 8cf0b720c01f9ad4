package app.widgets;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * A text field for tool panels; subclasses decide which keys are passed on to the parent.
 */
@SuppressWarnings("serial")
public class KeyForwardingField extends JTextField {

  /**
   * Sets the preferred, minimum, and maximum size to the specified value.
   * 
   * @param dimension
   *        the size
   */
  public void setFixedSize(Dimension dimension) {
    // Setting all three sizes keeps layouts that honour minimum and maximum from stretching or
    // shrinking the field.
    this.setPreferredSize(dimension);
    this.setMinimumSize(dimension);
    this.setMaximumSize(dimension);
  }
}
