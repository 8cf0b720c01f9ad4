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
 * 
 * A text field that allows only whole numbers to be entered. Also, all text is
 *         selected when the field gains focus.
 */
@SuppressWarnings("serial")
public class IntegerField extends JTextField {
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new integer field.
   */
  public IntegerField() {
    super();
    try {
      // Only the no-argument constructor installs select-all on focus.
      initListeners();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Instantiates a new integer field.
   * 
   * @param columns
   *        the columns
   */
  public IntegerField(int columns) {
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
    return new IntegerDocument();
  }

  /**
   * Gets the int.
   * 
   * @return the int, or 0 if the text is not a number
   */
  public int getInt() {
    try {
      // Text such as "--3", "3-", a lone "-" or empty text gives 0, as does any value beyond the
      // int range.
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
    // Integer.toString yields only digits and a leading '-', so the text always passes
    // IntegerDocument.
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
   * The Class IntegerDocument.
   */
  static class IntegerDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    /**
     * Inserts only digits and '-', beeping for every other character.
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
      for(int i = 0; i < result.length; i++) {
        char c = Character.toUpperCase(source[i]);

        boolean digit = ((c >= '0') && (c <= '9'));
        boolean negative = (c == '-');

        // A '-' is accepted at any position and any number of times; getInt reports a misplaced
        // sign as 0.
        if(digit | negative) {
          result[j++] = c;
        }
        else {
          Toolkit.getDefaultToolkit().beep();
        }
      }
      // An empty result is passed on and changes nothing.
      super.insertString(offset, new String(result, 0, j), a);
    }
  }
}
