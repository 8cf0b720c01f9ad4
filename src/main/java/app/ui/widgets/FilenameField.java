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
 * A text field that does not allow filesystem-unfriendly characters to be entered.
 *         Also, all text is selected when the field gains focus.
 */
@SuppressWarnings("serial")
public class FilenameField extends JTextField {
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new filename field.
   */
  public FilenameField() {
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
   * Instantiates a new filename field.
   * 
   * @param columns
   *        the columns
   */
  public FilenameField(int columns) {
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
    return new FilenameDocument();
  }

  /**
   * Gets the int.
   * 
   * @return the int, or 0 if the text is not a number
   */
  public int getInt() {
    try {
      // Any file name that is not a plain integer gives 0, for example "a.txt".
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
   * The Class FilenameDocument.
   */
  static class FilenameDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    /**
     * Drops characters not allowed in file names, beeping for each of them.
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
        // No case change here; the characters are kept as typed.
        char c = source[i];
        
        // Path separators and the characters Windows rejects in file names are dropped. Control
        // characters and a trailing dot or space are not filtered.
        boolean valid = (
          (c != '\\') &&
          (c != '/') &&
          (c != '|') &&
          (c != ':') &&
          (c != ';') &&
          (c != '*') &&
          (c != '"') &&
          (c != '?') &&
          (c != '<') &&
          (c != '>')
        );

        if(valid) {
          result[j++] = c;
        }
        else {
          Toolkit.getDefaultToolkit().beep();
        }
      }
      // If every character was dropped, an empty insert changes nothing.
      super.insertString(offset, new String(result, 0, j), a);
    }
  }
}
