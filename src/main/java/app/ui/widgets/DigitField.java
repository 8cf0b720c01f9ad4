package app.ui.widgets;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field that allows only digits to be entered. Also,
 * all text is selected when the field gains focus.
 */
public class DigitField extends JTextField {
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new digit field.
   */
  public DigitField() {
    super();
    try {
      // Only the no-argument constructor installs the select-all focus listener.
      initListeners();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Instantiates a new digit field.
   * 
   * @param columns
   *        the columns
   */
  public DigitField(int columns) {
    super(columns);
  }

  /**
   * Inits the listeners.
   * 
   * @throws Exception
   *         the exception
   */
  private void initListeners() throws Exception {
    this.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        // Everything is selected on focus so that typing replaces the number.
        setSelectionStart(0);
        setSelectionEnd(getText().length());
      }
    });
  }

  /* (non-Javadoc)
   * @see javax.swing.text.JTextComponent#createDefaultModel()
   */
  @Override
  protected Document createDefaultModel() {
    return new DigitDocument();
  }

  /**
   * Gets the int.
   * 
   * @return the int, or 0 if the text is not a number
   */
  public int getInt() {
    try {
      // Empty text gives 0. A value outside the int range also gives 0, because parseInt throws on
      // overflow.
      return Integer.parseInt(this.getText());
    }
    catch(NumberFormatException e) {
      return 0;
    }
  }

  /**
   * Sets the int.
   * 
   * @param value
   *        the new int
   */
  public void setInt(int value) {
    // A negative value gives "-5", but DigitDocument drops the '-', so the field shows "5".
    this.setText((Integer.toString(value)));
  }

  /**
   * Sets the preferred, minimum, and maximum size to the specified value.
   * 
   * @param dimension
   *        a <code>Dimension</code> object containing the requested size
   */
  public void setFixedSize(Dimension dimension) {
    this.setPreferredSize(dimension);
    this.setMinimumSize(dimension);
    this.setMaximumSize(dimension);
  }

  /**
   * The Class DigitDocument.
   */
  static class DigitDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    /**
     * Inserts only digits, beeping for every other character.
     * 
     * @param offset
     *        the offset
     * @param str
     *        the string to insert
     * @param a
     *        the attributes
     * @throws BadLocationException
     *         the bad location exception
     */
    @Override
    public void insertString(int offset, String str, AttributeSet a)
      throws BadLocationException {
      if(str == null) {
        return;
      }

      char[] source = str.toCharArray();
      char[] result = new char[source.length];
      int j = 0;
      // Characters are filtered one by one; "12ab3" inserts "123" and beeps twice. Changing case
      // has no effect on digits.
      for(int i = 0; i < result.length; i++) {
        char c = Character.toUpperCase(source[i]);
        boolean digit = (c >= '0' && c <= '9');
        if(digit) {
          result[j++] = c;
        }
        else {
          Toolkit.getDefaultToolkit().beep();
        }
      }
      // Inserting an empty result leaves the document unchanged.
      super.insertString(offset, new String(result, 0, j), a);
    }
  }
}
