/*
 * Shows two fixed text labels stacked in a centred panel. On entry it reconfigures the owning
 * dialog's buttons: new Next and Cancel labels, Next enabled and blinking, and Back disabled.
 */
package py3d.activation;

import py3d.app.StringResources;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

import java.awt.Font;

import javax.swing.JPanel;

public class OnlineValidationPanel extends BasePanel
{
  /**
   * Set only by the one-argument constructor; onEnter needs it.
   */
  private ActivatorDialog parent;

  private JPanel contentPanel = new JPanel();
  private JPanel statusPanel = new JPanel();
  private StretchFlowLayout statusLayout = new StretchFlowLayout();
  private TextLabel firstLabel = new TextLabel();
  private TextLabel secondLabel = new TextLabel();
  private StretchFlowLayout mainLayout = new StretchFlowLayout();
  
  public OnlineValidationPanel()
  {
    try 
    {
      initComponents();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public OnlineValidationPanel(ActivatorDialog parentDialog)
  {
    try 
    {
      parent = parentDialog;
      initComponents();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void initComponents() throws Exception
  {
    this.firstLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    this.setLayout(mainLayout);
    this.statusPanel.setLayout(statusLayout);
    this.firstLabel.setText(StringResources.getText("activator.OnlineValidationPanel.1"));
    this.secondLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    this.secondLabel.setText(StringResources.getText("activator.OnlineValidationPanel.3"));
    // 20 px vertical gap between the two labels.
    this.statusLayout.setVgap(20);
    this.mainLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    this.setOpaque(false);
    this.contentPanel.setOpaque(false);
    this.statusPanel.setOpaque(false);
    this.contentPanel.add(statusPanel, null);
    // secondLabel is added before firstLabel, so it appears above it.
    this.statusPanel.add(secondLabel);
    this.statusPanel.add(firstLabel);
    this.add(contentPanel, null);
  }
  
  @Override
  public void onEnter()
  {
    parent.setNextText(StringResources.getText("activator.OnlineValidationPanel.4"));
    parent.setNextEnabled(true);
    parent.setBlinking(true);
    // Back is disabled, so the user cannot return to an earlier page from here.
    parent.setBackEnabled(false);
    parent.setCancelText(StringResources.getText("activator.OnlineValidationPanel.5"));
  }
}
