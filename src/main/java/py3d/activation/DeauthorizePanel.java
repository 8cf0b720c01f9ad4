/*
 * Page offering to deauthorize this computer. It shows a bold warning, a deauthorize button, and
 * an info line ending in the registered name from the updater. On entry it hides Back, disables
 * and stops blinking Next, and enables the button only when the updater reports registration
 * complete. Clicking the button only changes state: Next becomes enabled and blinking, and the
 * button disables itself. No deauthorization call is made from this panel.
 */
package py3d.activation;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import layout.StretchFlowLayout;
import py3d.app.StringResources;

import javax.swing.JPanel;

public class DeauthorizePanel extends BasePanel {
  private ActivatorDialog host;
  private JPanel outerPanel = new JPanel();
  private JPanel contentPanel = new JPanel();
  private StretchFlowLayout contentLayout = new StretchFlowLayout();
  private StretchFlowLayout rootLayout = new StretchFlowLayout();
  private PaddedTextArea warningArea = new PaddedTextArea();
  private AntialiasedButton deauthButton = new AntialiasedButton();
  private PaddedTextArea infoArea = new PaddedTextArea();

  public DeauthorizePanel() {
    try {
      buildUi();
    } catch (Exception savedException) {
      savedException.printStackTrace();
    }
  }

  /**
   * host must be assigned before buildUi, because buildUi reads host.getContext() to fill
   * infoArea.
   */
  public DeauthorizePanel(ActivatorDialog host) {
    try {
      this.host = host;
      buildUi();
    } catch (Exception savedException) {
      savedException.printStackTrace();
    }
  }

  private void buildUi() throws Exception {
    warningArea.setBorder(null);
    infoArea.setBorder(null);
    setLayout(rootLayout);
    contentPanel.setLayout(contentLayout);
    contentLayout.setVgap(20);
    rootLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    warningArea.setFont(new Font("Dialog", Font.BOLD, 12));
    warningArea.setBorder(null);
    warningArea.setOpaque(false);
    // Fixed preferred heights (120 here, 50 for infoArea) reserve room for the wrapped text inside
    // the 380x300 content panel.
    warningArea.setPreferredSize(new Dimension(10, 120));
    warningArea.setEditable(false);
    warningArea.setLineWrap(true);
    warningArea.setWrapStyleWord(true);
    deauthButton.setFont(new Font("Dialog", Font.BOLD, 11));
    deauthButton.setText(StringResources.getText("activator.DeauthorizePanel.2"));
    // The anonymous listener only forwards to onDeauthClicked, which keeps the button handling in
    // one private method.
    deauthButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed( ActionEvent actionEvent) {
          onDeauthClicked(actionEvent);
        }
      });
    warningArea.setText(StringResources.getText("activator.DeauthorizePanel.3")
     + StringResources.getText("activator.DeauthorizePanel.4")
     + StringResources.getText("activator.DeauthorizePanel.5")
     + StringResources.getText("activator.DeauthorizePanel.6"));
    contentPanel.setOpaque(false);
    contentPanel.setPreferredSize(new Dimension(380, 300));
    infoArea.setFont(new Font("Dialog", Font.BOLD, 11));
    infoArea.setBorder(null);
    infoArea.setOpaque(false);
    infoArea.setPreferredSize(new Dimension(10, 50));
    infoArea.setEditable(false);
    // The registered name is read once, while the panel is built, so this text does not follow
    // later changes to the registration.
    infoArea.setText(StringResources.getText("activator.DeauthorizePanel.8")
     + StringResources.getText("activator.DeauthorizePanel.9")
     + host.getContext().getUpdater().getRegisteredName(false));
    infoArea.setLineWrap(true);
    infoArea.setWrapStyleWord(true);
    setOpaque(false);
    outerPanel.setOpaque(false);
    outerPanel.add(contentPanel, null);
    contentPanel.add(warningArea);
    contentPanel.add(deauthButton);
    contentPanel.add(infoArea);
    add(outerPanel, null);
  }

  /**
   * Lets the user continue only after pressing the button: Next becomes enabled and starts
   * blinking to draw attention.
   */
  private void onDeauthClicked( ActionEvent actionEvent) {
    host.setNextEnabled(true);
    host.setBlinking(true);
/* do not let the user click the button twice ... */
    deauthButton.setEnabled(false);
  }

  @Override
  public void onEnter() {
    host.setMessageText(StringResources.getText("activator.DeauthorizePanel.10"));
    host.setHeaderText(StringResources.getText("activator.DeauthorizePanel.11"));
    host.setBackVisible(false);
    host.setNextText(StringResources.getText("activator.DeauthorizePanel.12"));
    // Blinking and Next are reset on every entry, so state left by an earlier click does not carry
    // over when the page is shown again.
    host.setBlinking(false);
    host.setNextEnabled(false);
    host.setCancelText(StringResources.getText("common.Cancel"));
/* Decide if the deauth button should be enabled. */
    deauthButton.setEnabled(host.getContext().getUpdater().isRegistrationComplete());
  }
}
