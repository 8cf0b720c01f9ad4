package app.ui.widgets;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JSpinner;
import javax.swing.Timer;

/**
 * A spinner whose foreground color and enabled state are applied shortly
 * after being set, by a one-shot timer.
 */
public class FlashSpinner extends JSpinner {
  /** The pending foreground. */
  private Color pendingForeground = null;

  /** The pending enabled. */
  private boolean pendingEnabled = false;

  /** Whether a pending enabled state has been set. */
  private boolean hasPendingEnabled = false;

  /** The reset timer. */
  private Timer resetTimer = new Timer(2, new ActionListener() {
    // The pending color is cleared after use, but the enabled flag stays and is applied again
    // whenever the timer fires.
    @Override
    public void actionPerformed(ActionEvent e) {
      if(pendingForeground != null) {
        setForeground(pendingForeground);
      }
      pendingForeground = null;

      // The enabled flag is applied only once its setter has been called.
      if(hasPendingEnabled && isEnabled() != pendingEnabled) {
        setEnabled(pendingEnabled);
      }
    }
  });

  /**
   * Creates a new instance of FlashSpinner.
   */
  public FlashSpinner() {
    super();
    // One-shot: each setter restarts the 2 ms delay, so only the final state is applied.
    resetTimer.setRepeats(false);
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
}
