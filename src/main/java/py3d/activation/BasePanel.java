/*
 * Base Swing panel for the activation pages. It installs a BorderLayout, keeps a hex id and a
 * ready flag, and offers empty onEnter/onLeave hooks that page subclasses override.
 */
package py3d.activation;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class BasePanel extends JPanel {
  /**
   * Computed once from hashCode() at construction; for example, a hash of 255 gives "ff".
   */
  private String hexId = Integer.toHexString(hashCode());
  private BorderLayout baseLayout = new BorderLayout();
  private boolean ready = true;

  public BasePanel() {
    try {
      buildLayout();
    } catch (Exception savedException) {
      savedException.printStackTrace();
    }
  }

  public BasePanel( boolean ready) {
    try {
      this.ready = ready;
      buildLayout();
    } catch (Exception savedException) {
      savedException.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {
    setLayout(baseLayout);
  }

  public String getHexId() {
    return hexId;
  }

  /**
   * Empty hook; subclasses such as ComputerChangedPanel override it to configure the host dialog's
   * buttons.
   */
  public void onEnter() {}

  public void onLeave() {}

  @Override
  public void requestFocus() {
    super.requestFocus();
  }

  public boolean isReady() {
    return ready;
  }
}
