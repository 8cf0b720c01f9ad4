package app.ui.widgets;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * 
 *         A text field that allows only decimal numbers to be entered. Also,
 *         all text is selected when the field gains focus.
 */
@SuppressWarnings("serial")
public class DecimalField extends JTextField {
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new decimal field.
   */
  public DecimalField() {
    super();
    try {
      // Only the no-argument constructor adds the select-all focus listener; a field built with a
      // column count does not select all on focus.
      initListeners();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Instantiates a new decimal field.
   * 
   * @param columns
   *        the columns
   */
  public DecimalField(int columns) {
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
        onFocusGained(e);
      }
    });
  }

  /**
   * Selects all text when the field gains focus.
   * 
   * @param e
   *        the focus event
   */
  private void onFocusGained(FocusEvent e) {
    // Setting the start before the end selects from 0 to the text length, so typing replaces the
    // whole value.
    this.setSelectionStart(0);
    this.setSelectionEnd(this.getText().length());
  }

  /* (non-Javadoc)
   * @see javax.swing.text.JTextComponent#createDefaultModel()
   */
  @Override
  protected Document createDefaultModel() {
    // Every document this field creates filters its input, including text set through setText.
    return new DecimalDocument();
  }

  /**
   * Gets the double.
   * 
   * @return the double, or 0 if the text is not a number
   */
  public double getDouble() {
    try {
      return Double.parseDouble(this.getText());
    }
    catch(NumberFormatException e) {
      return 0;
    }
  }

  /**
   * Gets the float.
   * 
   * @return the float, or 0 if the text is not a number
   */
  public float getFloat() {
    try {
      // Float.parseFloat takes the same forms as parseDouble, so an empty or malformed entry reads
      // as 0 here too.
      return Float.parseFloat(this.getText());
    }
    catch(NumberFormatException e) {
      return 0;
    }
  }

  /**
   * Sets the value.
   * 
   * @param value
   *        the new value
   */
  public void setValue(double value) {
    // Double.toString may give exponent form such as "1.0E10"; DecimalDocument drops the 'E', so
    // such a value is written out in plain digits instead.
    String text = Double.toString(value);
    if (text.indexOf('E') >= 0) {
      text = new BigDecimal(text).toPlainString();
    }
    this.setText(text);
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
   * The Class DecimalDocument.
   */
  static class DecimalDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    /**
     * Inserts only digits, '.' and '-', beeping for every other character.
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
      if (str == null) {
        return;
      }

      char[] source = str.toCharArray();
      char[] result = new char[source.length];
      int j = 0;
      // Pasted text is filtered one character at a time: "1a2" inserts "12" and beeps once.
      for (int i = 0; i < result.length; i++) {
        char c = Character.toUpperCase(source[i]);

        boolean decimal = (c == '.');
        boolean sign = (c == '-');
        boolean digit = ((c >= '0') && (c <= '9'));

        // Sign and point are accepted anywhere and any number of times, so the text may not parse;
        // getDouble then gives 0.
        if (decimal | sign | digit) {
          result[j++] = c;
        }
        else {
          Toolkit.getDefaultToolkit().beep();
        }
      }
      // With j at 0 an empty string is still passed on; PlainDocument ignores empty inserts.
      super.insertString(offset, new String(result, 0, j), a);
    }
  }
}
