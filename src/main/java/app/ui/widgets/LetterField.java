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
 * A text field that allows only letters A-Z to be entered, turning them to
 *         uppercase. Also, all text is selected when the field gains focus.
 */
public class LetterField extends JTextField {
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new letter field.
   */
  public LetterField() {
    super();
    try {
      // The select-all listener is added only here, not in the constructor that takes columns.
      initListeners();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Instantiates a new letter field.
   * 
   * @param columns
   *        the columns
   */
  public LetterField(int columns) {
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
    this.setSelectionStart(0);
    this.setSelectionEnd(this.getText().length());
  }

  /* (non-Javadoc)
   * @see javax.swing.text.JTextComponent#createDefaultModel()
   */
  @Override
  protected Document createDefaultModel() {
    // All text, including text set through setText, goes through LetterDocument.
    return new LetterDocument();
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
   * The Class LetterDocument.
   */
  static class LetterDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    /**
     * Forces uppercase and inserts only the letters A-Z, beeping for every
     * other character.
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
      // Only ASCII A to Z are kept after uppercasing, so "a1b" becomes "AB" with one beep.
      // Accented letters are dropped.
      for(int i = 0; i < result.length; i++) {
        // Uppercasing comes first so that lowercase input passes the A to Z range check.
        char c = Character.toUpperCase(source[i]);
        if((c >= 'A') && (c <= 'Z')) {
          result[j++] = c;
        }
        else {
          Toolkit.getDefaultToolkit().beep();
        }
      }
      super.insertString(offset, new String(result, 0, j), a);
    }
  }
}
