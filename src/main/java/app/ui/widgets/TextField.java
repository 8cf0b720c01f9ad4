package app.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * A text field that can type a text into itself one character at a time. When the typing ends it
 * fires a "TypeEffect" property change with the new value "Finished".
 */
@SuppressWarnings("serial")
public class TextField extends JTextField {

  /** The text still to be typed. */
  private String pendingText = "";

  /**
   * Ticks every 20 ms on the event thread and types one character per tick, so 10 characters take
   * about 200 ms.
   */
  private Timer typeTimer = new Timer(20, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // An empty queue ends the effect one tick after the last character: the timer stops, then
      // listeners hear "Finished".
      if(pendingText.length() == 0) {
        typeTimer.stop();
        firePropertyChange("TypeEffect", "Typing", "Finished");
        return;
      }
      setText(getText() + pendingText.charAt(0));
      pendingText = pendingText.substring(1);
    }
  });

  /**
   * Instantiates a new text field.
   */
  public TextField() {
    super();
  }

  /**
   * Clears the field and types the text into it.
   * 
   * @param text
   *        the text, null types nothing
   */
  public void typeText(String text) {
    setText("");
    pendingText = (text == null) ? "" : text;
    // restart also resets the delay, and the new text has replaced any unfinished text in
    // pendingText.
    typeTimer.restart();
  }
}
