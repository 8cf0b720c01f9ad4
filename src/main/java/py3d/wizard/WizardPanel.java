package py3d.wizard;

import javax.swing.JPanel;

import app.ui.widgets.AntialiasedButton;
import py3d.WorkspaceView;
import py3d.app.Application;

/**
 * The base for every wizard page. It holds references to the wizard's shared buttons and project
 * state, which are passed in by MainPanel.
 */
public class WizardPanel extends JPanel {

  WorkspaceView workspace;
  Application application;
  ProjectState	projectState;
  AntialiasedButton nextButton;
  AntialiasedButton backButton;

  /**
   * A panel built with this constructor has null buttons, so onEnter would throw.
   */
  public WizardPanel() {
  }

  public WizardPanel(WorkspaceView workspace, Application application, AntialiasedButton nextButton, AntialiasedButton backButton, ProjectState projectState) {
    this.workspace = workspace;
    this.application = application;
    this.nextButton = nextButton;
    this.backButton = backButton;
    this.projectState = projectState;
  }

  // called to signal the panel that user is going to it
  void onEnter(int direction) {
    // user may or may not want to navigate farther
    backButton.setEnabled(true);
    nextButton.setEnabled(true);
  }

  // called to signal the panel that user is leaving it
  void onLeave() {
    // nothing to do
  }

}
