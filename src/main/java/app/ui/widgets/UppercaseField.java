package app.ui.widgets;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * 
 * A text field that turns all entered text to uppercase. Also, all text is
 *         selected when the field gains focus.
 */
@SuppressWarnings("serial")
public class UppercaseField extends JTextField {
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new uppercase field.
   */
  public UppercaseField() {
    super();
    try {
      // Select-all on focus is installed only by the no-argument constructor.
      initListeners();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Instantiates a new uppercase field.
   * 
   * @param columns
   *        the columns
   */
  public UppercaseField(int columns) {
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
    return new UppercaseDocument();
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
   * The Class UppercaseDocument.
   */
  static class UppercaseDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    /**
     * Force uppercase before inserting anything.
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
      // Characters are mapped one by one, so the length stays the same; each char is uppercased on
      // its own, with no locale-dependent mapping such as 'ß' to "SS".
      for(int i = 0; i < result.length; i++) {
        result[i] = Character.toUpperCase(source[i]);
      }
      // Nothing is rejected, so this document never beeps.
      super.insertString(offset, new String(result), a);
    }
  }
}
