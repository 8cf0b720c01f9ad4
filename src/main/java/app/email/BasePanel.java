/*
 * Base for the catalog dialog's screens. It sets up a border layout and a bold, red, centred
 * status label, and passes message text and colour to that label as pending values. CatalogDialog
 * calls the empty refresh, onOpen and onClose hooks on every screen.
 */
package app.email;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.ui.widgets.FlashLabel;

public class BasePanel
    extends JPanel {

  private BorderLayout layout = new BorderLayout();
  FlashLabel statusLabel = new FlashLabel();

  public BasePanel() {
    try {
      initComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    this.setLayout(layout);
    statusLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    statusLabel.setForeground(Color.red);
    statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
  }

  public void refresh() {
  }

  /**
   * Text goes in as pending, so the label applies it on its own schedule rather than at once.
   */
  public void setMessageText(String text) {
    statusLabel.setPendingText(text);
  }

  public void setMessageColor(Color color) {
    statusLabel.setPendingForeground(color);
  }

  public void setMessage(String text) {
	  statusLabel.setPendingText(text);
  }

  public void onOpen() {
  }

  public void onClose() {
  }
}
