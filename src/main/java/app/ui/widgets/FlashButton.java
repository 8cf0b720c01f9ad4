package app.ui.widgets;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.Timer;

/**
 * 
 * A button whose text, foreground color, enabled and selected state are
 * applied shortly after being set, by a one-shot timer.
 */
public class FlashButton extends JButton {
  /** The pending text. */
  private String pendingText = null;

  /** The pending foreground. */
  private Color pendingForeground = null;

  /** The pending enabled. */
  private boolean pendingEnabled = false;

  /** Whether a pending enabled state has been set. */
  private boolean hasPendingEnabled = false;

  /** The pending selected. */
  private boolean pendingSelected = false;

  /** Whether a pending selected state has been set. */
  private boolean hasPendingSelected = false;

  /** The reset timer. */
  private Timer resetTimer = new Timer(2, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      if(pendingText != null) {
        setText(pendingText);
      }
      // Text and color are cleared after being applied, but the enabled and selected flags stay
      // and are applied again on each firing.
      pendingText = null;

      if(pendingForeground != null) {
        setForeground(pendingForeground);
      }
      pendingForeground = null;

      // The enabled and selected flags are applied only once their setters have been called.
      if(hasPendingEnabled && isEnabled() != pendingEnabled) {
        setEnabled(pendingEnabled);
      }

      if(hasPendingSelected && isSelected() != pendingSelected) {
        setSelected(pendingSelected);
      }
    }
  });

  /**
   * Instantiates a new flash button.
   */
  public FlashButton() {
    super();
    // Without this the timer would repeat and keep reapplying the pending enabled and selected
    // state.
    resetTimer.setRepeats(false);
  }

  /**
   * Sets the pending text.
   * 
   * @param text
   *        the new pending text
   */
  public void setPendingText(String text) {
    pendingText = text;
    resetTimer.start();
  }

  /**
   * Sets the pending foreground.
   * 
   * @param c
   *        the new pending foreground color
   */
  public void setPendingForeground(Color c) {
    pendingForeground = c;
    resetTimer.start();
  }

  /**
   * Sets the pending enabled.
   * 
   * @param enabled
   *        the new pending enabled
   */
  public void setPendingEnabled(boolean enabled) {
    pendingEnabled = enabled;
    hasPendingEnabled = true;
    resetTimer.start();
  }

  /**
   * Sets the pending selected.
   * 
   * @param selected
   *        the new pending selected
   */
  public void setPendingSelected(boolean selected) {
    pendingSelected = selected;
    hasPendingSelected = true;
    resetTimer.start();
  }
}
