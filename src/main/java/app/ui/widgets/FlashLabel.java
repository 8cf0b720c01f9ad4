package app.ui.widgets;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * 
 *         A label whose text, color, visibility and enabled state are
 *         applied shortly after being set, by a one-shot timer.
 */
@SuppressWarnings("serial")
public class FlashLabel extends TextLabel {
  /** The pending text. */
  private String pendingText = null;

  /** The pending foreground. */
  private Color pendingForeground = null;

  /** The pending visible. */
  private boolean pendingVisible = isVisible();

  /** The pending enabled. */
  private boolean pendingEnabled = isEnabled();

  private Timer resetTimer = new Timer(2, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      if(pendingText != null) {
        setText(pendingText);
      }
      // Text and color are used once; visibility and enabled state remain as targets.
      pendingText = null;

      if(pendingForeground != null) {
        setForeground(pendingForeground);
      }
      pendingForeground = null;

      // Comparing first avoids calling setVisible or setEnabled when nothing changes.
      if(isVisible() != pendingVisible) {
        setVisible(pendingVisible);
      }

      if(isEnabled() != pendingEnabled) {
        setEnabled(pendingEnabled);
      }
    }
  });

  /**
   * Instantiates a new flash label.
   */
  public FlashLabel() {
    super();
    // The timer is one-shot; each setter restarts it, so the apply step runs once after the last
    // change.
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
   * Sets the pending visible.
   * 
   * @param visible
   *        the new pending visible
   */
  public void setPendingVisible(boolean visible) {
    pendingVisible = visible;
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
    resetTimer.start();
  }
}
