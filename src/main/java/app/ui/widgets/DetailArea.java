package app.ui.widgets;

import javax.swing.JTextArea;

/**
 * A text area for progress details; appended text is kept in view.
 */
@SuppressWarnings("serial")
public class DetailArea extends JTextArea {

  /**
   * Instantiates a new detail area.
   */
  public DetailArea() {
    super();
  }

  /**
   * Appends the text and scrolls to the end.
   * 
   * @param text
   *        the text
   */
  public void appendText(String text) {
    append(text);
    // Moving the caret to the document's end is what scrolls an enclosing view to the newly
    // appended text.
    setCaretPosition(getDocument().getLength());
  }
}
