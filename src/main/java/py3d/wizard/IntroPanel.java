/*
 * Shows the wizard's read-only introduction text, assembled from ten resource strings, inside a
 * lowered bevel panel. Both constructors build the custom bevel border before calling initUi,
 * which applies it to the text area. On entry the next button is disabled and back is enabled, and
 * leaving the page does nothing. applyColors lets the caller recolour the panel and its inner
 * content panel from a FrameStyle.
 */
package py3d.wizard;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class IntroPanel extends WizardPanel
{
  private StretchFlowLayout                          layout       = new StretchFlowLayout();

  private PaddedTextArea                         textArea     = new PaddedTextArea();

  private Border                             padding      = BorderFactory
                                                              .createEmptyBorder(
                                                                  20, 20, 20,
                                                                  20);

  private JPanel                             contentPanel = new JPanel();

  private BorderLayout                       contentLayout = new BorderLayout();

  /**
   * Set in each constructor before initUi runs, because initUi applies it; calling initUi first
   * would give the text area a null border.
   */
  private Border textBorder;

  public IntroPanel()
  {
    // Lowered bevel with white outer and inner highlights, a 124,124,124 grey outer shadow and a
    // lighter 178,178,178 inner shadow.
    textBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
        Color.white, Color.white, new Color(124, 124, 124), new Color(178,
            178, 178));
    try
    {
      initUi();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public IntroPanel(WorkspaceView workspace,  Application app, AntialiasedButton previousButton,
      AntialiasedButton nextButton, ProjectState model)
  {
    super(workspace, app, previousButton, nextButton, model);
    textBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
        Color.white, Color.white, new Color(124, 124, 124), new Color(178,
            178, 178));
    try
    {
      initUi();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void initUi()
    throws Exception
  {
    textArea.setBorder(textBorder);
    // The text area is read-only, wraps at word boundaries and is transparent, so the content
    // panel's background shows through it.
    textArea.setEditable(false);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setOpaque(false);

    this.setLayout(layout);

    textArea.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    textArea.setMargin(new Insets(5, 5, 5, 5));
    // The ten resource strings are concatenated with no separator, so line breaks and spacing must
    // be part of the strings themselves.
    textArea
        .setText( StringResources.getText("productionWizard.PanelIntro.1") + StringResources.getText("productionWizard.PanelIntro.2") +
            StringResources.getText("productionWizard.PanelIntro.3") + StringResources.getText("productionWizard.PanelIntro.4") + StringResources.getText("productionWizard.PanelIntro.5") +
            StringResources.getText("productionWizard.PanelIntro.6") + StringResources.getText("productionWizard.PanelIntro.7") + StringResources.getText("productionWizard.PanelIntro.8") +
            StringResources.getText("productionWizard.PanelIntro.9") + StringResources.getText("productionWizard.PanelIntro.10"));

    layout.setAlignment(StretchFlowLayout.ALIGN_CENTER);

    this.setBorder(padding);

    // Light grey is only the starting colour; applyColors replaces it with the style's dark colour
    // and the panel background with its base colour.
    contentPanel.setBackground(Color.lightGray);
    contentPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    contentPanel.setLayout(contentLayout);

    this.add(contentPanel);
    contentPanel.add(textArea, BorderLayout.CENTER);
  }

  void applyColors(FrameStyle style)
  {
    this.setBackground(style.getBaseColor());
    contentPanel.setBackground(style.getDarkColor());
  }

  @Override
  void onEnter(int stage)
  {
    // Next is disabled and back is enabled on every entry; nothing else is reset, since the page
    // holds no editable state.
    nextButton.setEnabled(false);
    backButton.setEnabled(true);
  }

  @Override
  void onLeave()
  {
  }
}
