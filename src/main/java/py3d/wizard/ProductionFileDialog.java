/*
 * Hosts the production wizard in a dialog and reports whether the user finished it. The wizard
 * itself is a MainPanel. The dialog wires okListener into it and resets its project when the
 * dialog is dismissed or closed. It also asks the wizard to show its start page whenever the
 * window opens. show hands the owner frame, application, drill and starting stage to the wizard
 * and optionally replaces the project; it then blocks in setVisible while modal and returns the
 * passed flag that okListener set. The public stage constants name the wizard stages passed to
 * show and compared by the pages.
 */
package py3d.wizard;

import app.curve.Drill;
import app.curve.Production;
import app.license.WindowUtil;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class ProductionFileDialog extends JDialog
{
  /**
   * Stage numbers 0 to 3, in the order prepare, build, review, done.
   */
  public static int             STAGE_PREPARE = 0;

  public static int             STAGE_BUILD   = 1;

  public static int             STAGE_REVIEW  = 2;

  public static int             STAGE_DONE    = 3;

  /**
   * Reset to false by each call to show and set only by okListener, so it reflects the most recent
   * run alone.
   */
  private boolean               passed        = false;

  private Frame ownerFrame;

  private Application app;

  
  private Drill project;

  long                          eventMask     = 0;

  /**
   * Main panel to host other controls
   */
  private JPanel                mainPanel     = new JPanel();

  /**
   * Layout manager for main panel
   */
  private BorderLayout          mainLayout    = new BorderLayout();

  /**
   * Main wizard panel
   */
  private MainPanel  wizardPanel;

  /**
   * Action Listener to hide the dialog on OK or Cancel
   */
  private ActionListener        okListener    = new ActionListener()
                                              {
                                                @Override
                                                public void actionPerformed(ActionEvent e)
                                                {
                                                  wizardPanel.resetProject();
                                                  // Success is signalled only by an action command
                                                  // equal to SW_Passed, ignoring case; any other
                                                  // command counts as a cancel.
                                                  passed = e.getActionCommand()
                                                      .equalsIgnoreCase("SW_Passed");
                                                  if (!passed)
                                                  {
                                                    // On cancel, refreshIfModified is called on the
                                                    // current project if there is one. IO failures are
                                                    // ignored so that the dialog still hides.
                                                    try
                                                    {
                                                      Production currentProject = wizardPanel
                                                          .getCurrentProject();
                                                      if (currentProject != null)
                                                      {
                                                        currentProject.refreshIfModified();
                                                      }
                                                    }
                                                    catch (IOException ioex)
                                                    {
                                                    }
                                                  }
                                                  setVisible(false);
                                                }
                                              };

  /**
   * Construct the dialog.
   * @param workspace
   *            The workspace whose window is the parent
   * @param app
   *            The application
   * @param title
   *            The dialog's title
   * @param modal
   *            Modality flag
   */
  public ProductionFileDialog(WorkspaceView workspace, Application app, String title, boolean modal)
  {
    super(workspace.getWindow(), title, modal);

    try
    {
      this.app = app;
      // Window events must be enabled for processWindowEvent below to receive the closing and
      // opened events.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      wizardPanel = new MainPanel(workspace, app);
      layoutDialog();
    
      // pack lays out the components first, then the fixed 700 by 500 size replaces the packed
      // size before the dialog is centred on the workspace window.
      pack();
      setSize(new Dimension(700, 500));
      WindowUtil.centerOn(workspace.getWindow(), this);
      
      WindowUtil.bindDefaultButton(getRootPane(), null, wizardPanel.getCancelButton());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  /**
   * Construct a default dialog instance.
   */
  public ProductionFileDialog()
  {
    this(null, null, "ShowFileDialog", false);
  }

  /**
   * Construct the modal production wizard dialog for the given drill.
   * @param workspace
   * @param app
   * @param project
   */
  public ProductionFileDialog(WorkspaceView workspace, Application app, Drill project)
  {
    // The title comes from a resource string and the dialog is always modal here. The owner frame
    // and drill are stored for show, and only this constructor connects okListener to the wizard.
    this(workspace, app, StringResources.getText("ProductionWizard.0"),true);
    this.ownerFrame = workspace.getWindow();
    this.project = project;
    wizardPanel.setActionListener(okListener);
  }

  /**
   * Handle common layout for both constructors
   * @throws Exception
   */
  private void layoutDialog()
    throws Exception
  {
    mainPanel.setLayout(mainLayout);

    getContentPane().add(mainPanel);

    mainPanel.add(wizardPanel);
  }

  /**
   * Handle windows messages.
   * @param e
   *            The WindowEvent instance
   */
  @Override
  protected void processWindowEvent(WindowEvent e)
  {
    // Closing through the window frame acts like a cancel: the project is reset and
    // refreshIfModified is called with IO failures ignored, while passed is left unchanged.
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      wizardPanel.resetProject();
      try
      {
        Production currentProject = wizardPanel.getCurrentProject();
        if (currentProject != null)
        {
          currentProject.refreshIfModified();
        }
      }
      catch (IOException ioex)
      {
      }
    }
    if (e.getID() == WindowEvent.WINDOW_OPENED)
    {
      // The wizard's start page is shown each time the window opens.
      wizardPanel.showStartPage();
    }
    // The superclass call comes last, so the dispose-on-close handling still runs after the reset.
    super.processWindowEvent(e);
  }

  public boolean wasPassed()
  {
    return passed;
  }

  /**
   * 
   * @return the current selection
   */
  public Production getSelection()
  {
    return wizardPanel.getCurrentProject();
  }

  /**
   * Show the dialog.
   */
  public boolean show(int wizardStage, Production fromFile)
  {
    passed = false;
    wizardPanel.applySettings(ownerFrame, app, project, wizardStage);

    // A non-null fromFile is set on the wizard's project state after applySettings has run.
    if (fromFile != null)
    {
      wizardPanel.getProjectState().setProject(fromFile);
    }
    // For the modal dialog, setVisible returns only once the dialog is hidden, so wasPassed reads
    // the outcome that okListener recorded.
    setVisible(true);
    return wasPassed();
  }
}
