/*
 * Shows a fixed, read-only message page built from seven concatenated string resources, centred
 * with StretchFlowLayouts. When entered, it reconfigures the host ActivatorDialog: Back is
 * disabled, and Next is enabled with its own label. Only the host constructor sets host, so
 * onEnter needs an instance built that way.
 */
package py3d.activation;

import java.awt.Font;

import layout.StretchFlowLayout;
import py3d.app.StringResources;

import javax.swing.JPanel;
import javax.swing.JTextPane;

public class ComputerChangedPanel extends BasePanel {
  private ActivatorDialog host;
  private StretchFlowLayout outerLayout = new StretchFlowLayout();
  private StretchFlowLayout messageLayout = new StretchFlowLayout();
  private JPanel messagePanel = new JPanel();
  private JTextPane messageText = new JTextPane();
  private StretchFlowLayout panelLayout = new StretchFlowLayout();
  private StretchFlowLayout spacerLayout = new StretchFlowLayout();
  private StretchFlowLayout rootLayout = new StretchFlowLayout();

  public ComputerChangedPanel() {
    try {
      buildUi();
    } catch (Exception savedException) {
      savedException.printStackTrace();
    }
  }

  /**
   * host is stored before buildUi, though only onEnter reads it.
   */
  public ComputerChangedPanel(ActivatorDialog host) {
    try {
      this.host = host;
      buildUi();
    } catch (Exception savedException) {
      savedException.printStackTrace();
    }
  }

  private void buildUi() throws Exception {
    outerLayout.setHgap(10);
    outerLayout.setVgap(25);
    messageLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    messageLayout.setHgap(50);
    messageLayout.setVgap(20);
    messageText.setFont(new Font("Dialog", Font.PLAIN, 12));
    messageText.setOpaque(false);
    messageText.setEditable(false);
    // The seven pieces are joined with no separator, so any spacing or line breaks must come from
    // the resources themselves.
    messageText.setText(StringResources.getText("activator.ComputerChangedPanel.1")
     + StringResources.getText("activator.ComputerChangedPanel.2")
     + StringResources.getText("activator.ComputerChangedPanel.3")
     + StringResources.getText("activator.ComputerChangedPanel.4")
     + StringResources.getText("activator.ComputerChangedPanel.5")
     + StringResources.getText("activator.ComputerChangedPanel.6")
     + StringResources.getText("activator.ComputerChangedPanel.7"));
    messagePanel.setLayout(panelLayout);
    panelLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    panelLayout.setHgap(10);
    spacerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    // This replaces the BorderLayout that BasePanel's constructor installed, which ran before this
    // method.
    setLayout(rootLayout);
    rootLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    // Both this panel and messagePanel are non-opaque so the dialog's background shows through the
    // message.
    setOpaque(false);
    messagePanel.setOpaque(false);
    messagePanel.add(messageText);
    add(messagePanel, null);
  }

  @Override
  public void onEnter() {
    host.setBackEnabled(false);
    host.setNextEnabled(true);
    // The Next label is set each time the page is entered, because other pages also change the
    // shared host button.
    host.setNextText(StringResources.getText("activator.ComputerChangedPanel.8"));
  }

  @Override
  public void onLeave() {}
}
