/*
 * Collects the production's free-text description as one page of the wizard. On entry the text
 * area is filled from the project held by the shared ProjectState. On leaving, the edited text is
 * written back, so the project only receives edits when the user moves off the page. Each key
 * release re-evaluates the two navigation buttons inherited from WizardPanel, using the stage
 * given through setStage and whether the text area is empty.
 */
package py3d.wizard;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class DescriptionPanel
	extends WizardPanel
{
  /**
   * Wizard stage last passed to setStage. The initial -1 matches none of the ProductionFileDialog
   * stage constants, so until it is set, updateButtons keeps the next button enabled.
   */
  private int                    stage          = -1;

  /**
   * Layout for the panel itself
   */
  private StretchFlowLayout                 layout         = new StretchFlowLayout();

  /**
   * A text label for passing messages to the user
   */
  private TextLabel  titleLabel     = new TextLabel();

  /**
   * Text input for the production description
   */
  private JTextArea                                inputArea      = new JTextArea();

  /**
   * Empty border of 20 pixels on the left and right, applied to the panel itself rather than to
   * the input area.
   */
  private Border                             inputBorder    = BorderFactory
                                                                .createEmptyBorder(
                                                                    0, 20, 0,
                                                                    20);

  /**
   * A text label for passing messages to the user
   */
  private PaddedTextArea descriptionArea = new PaddedTextArea();

  /**
   * JPanel to hold the inputPanel
   */
  private JPanel                             centerPanel    = new JPanel();

  /**
   * JPanel to hold the input field
   */
  private JPanel                             inputPanel     = new JPanel();

  /**
   * BorderLayout for laying out the inputPanel
   */
  private BorderLayout                       inputLayout    = new BorderLayout();

  public DescriptionPanel()
  {
    try
    {
      initUi();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public DescriptionPanel(WorkspaceView workspace,
      Application app,
      AntialiasedButton backButton, AntialiasedButton nextButton, ProjectState model)
  {
    super(workspace, app, backButton, nextButton, model);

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
    // Both text areas drop their own borders; the input area is framed by the etched border of
    // inputPanel instead.
    inputArea.setBorder(null);
    descriptionArea.setBorder(null);

    this.setLayout(layout);

    titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText(StringResources.getText("productionWizard.PanelDescription.1"));

    inputArea.setBackground(Color.white);
    inputArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 14));
    inputArea.setForeground(Color.black);
    // Minimum, preferred and maximum sizes are all 418 by 85, which pins the text area to that
    // size whatever the layout offers.
    inputArea.setMaximumSize(new Dimension(418, 85));
    inputArea.setMinimumSize(new Dimension(418, 85));
    inputArea.setPreferredSize(new Dimension(418, 85));
    inputArea.setMargin(new Insets(5, 5, 5, 5));
    inputArea.setText("");
    // Typing drives the button state, because every key release in the text area calls
    // updateButtons.
    inputArea.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyReleased(KeyEvent e)
      {
        onKeyReleased(e);
      }
    });

    layout.setAlignment(StretchFlowLayout.ALIGN_CENTER);

    this.setBorder(inputBorder);

    descriptionArea.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    descriptionArea.setOpaque(false);
    descriptionArea.setEditable(false);
    descriptionArea.setMargin(new Insets(0, 0, 20, 0));
    // The explanatory text is two resource strings joined with no separator, so any spacing has to
    // come from the strings themselves.
    descriptionArea.setText( StringResources.getText("productionWizard.PanelDescription.5")
        + StringResources.getText("productionWizard.PanelDescription.6"));
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);

    inputPanel.setLayout(inputLayout);
    inputPanel.setBorder(BorderFactory.createEtchedBorder());

    centerPanel.setOpaque(false);

    this.add(descriptionArea);
    this.add(titleLabel);
    this.add(centerPanel);

    centerPanel.add(inputPanel);
    inputPanel.add(inputArea, BorderLayout.CENTER);
  }

  /**
   * Set enabled status (I/O buttons) based on wizard stage and inputField
   * content
   */
  private void updateButtons()
  {
    // Next stays enabled for every stage except STAGE_DONE. Back is enabled only while the text
    // area holds at least one character, so deleting the last character disables back on that key
    // release.
    nextButton.setEnabled(stage != ProductionFileDialog.STAGE_DONE);
    backButton.setEnabled(inputArea.getText().length() > 0);
  }

  /**
   * Update the buttons after each key release.
   */
  private void onKeyReleased(KeyEvent e)
  {
    updateButtons();
  }
  @Override
  void onEnter(int stage)
  {
    nextButton.setEnabled(true);
    // The text area is reloaded from the project on each entry, so it shows the description last
    // stored by onLeave or loaded with the project.
    inputArea.setText(projectState.getProject().getDescription());
    inputArea.setEditable(true);
    // Runs after the text is loaded, so that back reflects whether the stored description is
    // empty.
    updateButtons();
    inputArea.requestFocus();
  }

  @Override
  void onLeave()
  {
    // Commits the edited text to the project; this is the only place in this panel where the
    // description is written back.
    projectState.getProject().setDescription(inputArea.getText());
  }

  void setStage(int stage)
  {
    this.stage = stage;
  }
  void setColors(FrameStyle style)
  {
    this.setBackground(style.getBaseColor());
  }

}
