/*
 * Builds a production from the wizard's ProjectState on a background thread started by the build
 * button. run performs fixed steps in order: it rebuilds the project's page list from the
 * production directory, writes one .scp lesson script per page into the contents directory, and
 * writes masterCastList.ini and group.txt. It then copies printer settings into the project, zips
 * the contents directory into a .prod archive beside the production source, and mirrors drill
 * files to the online mirror directory. buildDrillList fills drillPanels, which
 * writeMasterCastList then reads, so that order is required. setContext must supply the owner
 * frame and the Application before a build, since the steps read both from those fields.
 */
package py3d.wizard;

import app.curve.Drill;
import app.curve.ItemList;
import app.curve.Marker;
import app.curve.PackageArchive;
import app.curve.Production;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.Zipper;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class ProductionBuildPanel
	extends WizardPanel
	implements Runnable
{
  /**
   * The Frame to host modal confirmation dialogs
   */
  private Frame                ownerFrame;

  /**
   * Set only through setContext; the build steps read preferences and network defaults from it.
   */
  private Application application;

  /**
   * The thread used for the actual build operation
   */
  private Thread               buildThread   = null;

  /**
   * Vector of LessonScript dialog instances
   */
  private Vector                            drillPanels   = new Vector();

  /**
   * The list of installed PackageArchive files
   */
  private PackageArchive[] drillFiles;

  /**
   * Layout for the panel itself
   */
  private final StretchFlowLayout                          flowLayout    = new StretchFlowLayout();

  /**
   * Panel to hold the button
   */
  private final JPanel                             buttonPanel   = new JPanel();

  /**
   * Execute the Build operation
   */
  private final AntialiasedButton                        buildButton   = new AntialiasedButton();

  /**
   * A text label for status messages
   */
  private final TextLabel  statusLabel = new TextLabel();

  /**
   * JPanel to hold the log panel
   */
  private final JPanel                             centerPanel   = new JPanel();

  /**
   * Panel for the log entries
   */
  private final JPanel                             logPanel      = new JPanel();

  /**
   * The log entries
   */
  private final PaddedTextArea                         logArea       = new PaddedTextArea();

  /**
   * Layout Manager for log entries
   */
  private final BorderLayout                       logLayout     = new BorderLayout();

  /**
   * A text label for context in the UI
   */
  private final TextLabel  titleLabel    = new TextLabel();

  /**
   * Beveled border for log area
   */
  private final Border                             bevelBorder   = BorderFactory
                                                               .createLoweredBevelBorder();

  /**
   * Padding border for log area
   */
  private final Border                             paddingBorder = BorderFactory
                                                               .createEmptyBorder(5, 5, 5, 5);

  /**
   * Compound border for log area
   */
  private final Border                             compoundBorder = BorderFactory
                                                               .createCompoundBorder(bevelBorder, paddingBorder);

  public ProductionBuildPanel()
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

  public ProductionBuildPanel(WorkspaceView workspace, Application app, AntialiasedButton previousButton,
      AntialiasedButton nextButton,
      ProjectState model)
  {
    super(workspace, app, previousButton, nextButton, model);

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
    // The log area draws no border of its own; logPanel's compound bevel-and-padding border frames
    // it instead.
    logArea.setBorder(null);
    logArea.setOpaque(false);

    // A click only starts the build thread; all of the work happens in run.
    buildButton.addActionListener(new ActionListener()
    {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        onBuildClicked(e);
      }

    });

    this.setLayout(flowLayout);
    flowLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);

    buildButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    buildButton.setText(StringResources.getText("productionWizard.PanelBuild.1"));

    statusLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    statusLabel.setForeground(Color.red);
    statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
    statusLabel.setText(" ");

    logArea.setBackground(Color.lightGray);
    logArea.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    logArea.setEditable(false);
    logArea.setMargin(new Insets(5, 5, 5, 5));
    logArea.setText("");
    logArea.setLineWrap(true);
    logArea.setWrapStyleWord(true);

    logPanel.setBorder(compoundBorder);
    // Preferred size of 250 by 120 for the log panel; the log area fills it as the BorderLayout
    // centre.
    logPanel.setPreferredSize(new Dimension(250, 120));
    logPanel.setLayout(logLayout);

    titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText(StringResources.getText("productionWizard.PanelBuild.7"));

    centerPanel.setOpaque(false);

    buttonPanel.setOpaque(false);
    buttonPanel.add(buildButton);

    this.add(titleLabel);
    this.add(centerPanel);
    this.add(buttonPanel);
    this.add(statusLabel);

    centerPanel.add(logPanel);

    logPanel.add(logArea, BorderLayout.CENTER);
  }

  /**
   * Create a LessonScript for a drill file and write it out as a .scp script
   * @param i
   *            Index of (and to assign to) the LessonScript
   * @param fullPath
   *            Full path to the drill file
   * @return LessonScript
   * @throws Exception
   */
  private LessonScript createDrillFile(int i, String fullPath)
    throws Exception
  {
    Production project = projectState.getProject();
    String fileRoot = FileUtil.baseName(fullPath);
    // Progress is reported by setting the status label to a resource prefix followed by the drill
    // file's base name.
    statusLabel.setText(StringResources.getText("productionWizard.PanelBuild.8") + fileRoot);

    // Each drill file is opened into a fresh Drill built from the network handler's defaults, so
    // that its title and production name can be read.
    Drill disposition = new Drill(application.getNetworkHandler()
        .buildDefaults());
    disposition.openDrill(fullPath);

    // The script starts from the template file named in the preferences and is tied to the drill's
    // full path.
    LessonScript newFile = new LessonScript(application.getPreferences().getTemplateFile(), fullPath);
    // The script id is the project's starting id plus the index, written as text; for example, a
    // starting id of 100 gives drill index 2 the id "102".
    newFile.writeHeader(disposition.getTitle(), "" + (project.getStartingScriptId() + i), "PROD3D_01.00.00");
    newFile.insertDescription(disposition.getProdName());
    // Placeholders in the template lines are replaced with the show title, the drill title and the
    // file's base name.
    newFile.replaceInLines("<ShowName>", project.getTitle());
    newFile.replaceInLines("<DrillName>", disposition.getTitle());
    newFile.replaceInLines("<FileName>", fileRoot);

    // Menu entries are removed from the script when the project has the leader board or printing
    // turned off.
    if (!project.isLeaderBoard())
      newFile.replaceInLines("Leader Board:LDRBRD;", "");
    if (!project.isPrinting())
      newFile.replaceInLines("Print:PRINT;", "");

    // Saved as drill<i>.scp in the contents directory, for example drill2.scp for index 2; the
    // directory string is joined without adding a separator.
    newFile.saveTo(project.getContentsDir() + "drill" + i + ".scp");
    return newFile;
  }

  /**
   * Apply the list of installed Management files to the page list of the
   * Project
   * @throws Exception

   */
  private void prepareFiles()
    throws Exception
  {
    // Returns without touching the page list unless the project state reports that it is ready.
    if (!projectState.isReady())
    {
      return;
    }

    Production project = projectState.getProject();
    // The page list is cleared first. Next, each .del entry's name with its extension stripped is
    // removed. Finally, every .3dz file in the production directory is added.
    project.clearPages();
    String[] installed = projectState.listProductionFiles(".del");
    for (int i = 0; i < installed.length; i++)
    {
      project.removePage((FileUtil.stripExtension(installed[i])));
    }

    String sourceRoot = projectState.getProductionDir();
    installed = projectState.listProductionFiles(".3dz");
    for (int i = 0; i < installed.length; i++)
    {
      // Full paths are formed by concatenating the production directory and the file name, with no
      // separator added.
      project.addPage(sourceRoot + installed[i]);
    }
  }

  /**
   * Delete the files named by the .del entries and copy all .3dz files from
   * the drills directory to the real-view directory
   */
  private void copyOutputFiles()
  {
    if (!projectState.isReady())
    {
      return;
    }

    // Output goes to the online mirror directory taken from the preferences, and input comes from
    // the project's drills directory.
    String realView = application.getPreferences().getOnlineMirrorDir();
    String sourceRoot = projectState.getDrillsDir();

    String[] installed = projectState.listDrillFiles(".del");
    for (int i = 0; i < installed.length; i++)
    {
      // A .del entry marks a file to remove: the entry's name with its extension stripped is
      // deleted from the mirror directory.
      FileUtil.deleteFile(realView
          + FileUtil.stripExtension(installed[i]));
    }

    installed = projectState.listDrillFiles(".3dz");
    for (int i = 0; i < installed.length; i++)
    {
      // Every .3dz file in the drills directory is copied under the same name into the mirror
      // directory.
      FileUtil.copyFile(sourceRoot + installed[i], realView + installed[i]);
    }
  }

  /**
   * Delete the old .scp scripts and create a script for each drill file
   * @throws Exception

   */
  private void buildDrillList()
    throws Exception
  {
    File scriptFile;
    Production project = projectState.getProject();
    // Old scripts in the contents directory are deleted first, so that scripts for pages no longer
    // in the list do not remain and get zipped by packageProduct. A failed delete is ignored.
    String[] installed = project.listFilesMatching(".scp");
    for (int i = 0; i < installed.length; i++)
    {
      scriptFile = new File(project.getContentsDir() + installed[i]);
      scriptFile.delete();
    }

    // drillPanels is emptied and refilled in page order with one script per entry of drillFiles,
    // so a script's position matches the index used for its id and file name. An exception from
    // createDrillFile stops the loop and propagates to run.
    drillPanels.removeAllElements();

    for (int i = 0; i < drillFiles.length; i++)
      drillPanels.add(createDrillFile(i, drillFiles[i].getFilePath()));
  }

  /**
   * Write masterCastList.ini from the cast tables of all drills and warn
   * about drills with too few labeled cast entries
   */
  private void writeMasterCastList()
    throws IOException
  {
    Production project = projectState.getProject();
    // The ini file is cleared and rewritten from scratch on every build.
    IniFile file = new IniFile(project.getContentsDir() + "masterCastList.ini");
    file.clear();

    StringBuffer warnings = new StringBuffer();

    for (int i = 0; i < drillPanels.size(); i++)
    {
      LessonScript dialog = (LessonScript) drillPanels.elementAt(i);

      Drill disposition = new Drill(application.getNetworkHandler()
          .buildDefaults());
      // Each drill is reopened from the value its script holds in lessonTitle, so that its cast
      // table can be read.
      disposition.openDrill(dialog.lessonTitle);
      statusLabel.setText(StringResources.getText("productionWizard.PanelBuild.24") + disposition.getTitle());

      int castCount = 0;

      ItemList dispositionTable = disposition.getCastTable();

      // For each script id, the Files section gets the base name of the drill's raw title. The
      // Titles section gets the display title for untitled drills, or that same base name
      // otherwise.
      file.putRaw("Files", dialog.lessonId, FileUtil.baseName(disposition.getTitleRaw()));
      if (disposition.isUntitled())
        file.putRaw("Titles", dialog.lessonId, disposition.getTitle());
      else
        file.putRaw("Titles", dialog.lessonId, FileUtil.baseName(disposition.getTitleRaw()));

      Marker ref;
      // Only entries that have a label are written and counted toward castCount.
      for (int j = 0; j < dispositionTable.size(); j++)
      {
        ref = dispositionTable.getItem(j);
        if (ref.hasLabel())
        {
          // Each labeled entry goes into a section named ':' plus the script id, keyed by its
          // number; for example, script id 102 writes into section ":102".
          file.putRaw(":" + dialog.lessonId, ref.getNumber() + "", ref
              .getName());
          castCount++;
        }
      }

      // An empty cast table gets its own warning, which also keeps the percentage below from
      // dividing by zero.
      if (dispositionTable.size() == 0)
      {
        warnings.append("     " + disposition.getTitle() + StringResources.getText("productionWizard.PanelBuild.31"));
      }
      else
      {
        // Integer percentage of labeled entries, rounded down. For example, 17 labeled out of 20
        // gives 85, which is under 90 and warns, while 9 out of 10 gives exactly 90 and does not
        // warn.
        int percentage = (castCount * 100) / dispositionTable.size();
        if (percentage < 90)
        {
          warnings.append("     " + disposition.getTitle() + 
              StringResources.getText("productionWizard.PanelBuild.33")
              + percentage + 
              StringResources.getText("productionWizard.PanelBuild.34"));
        }
      }
    }

    // The ini file is saved once, after all drills are written. Every drill's warning is then
    // collected into a single error dialog, with a two-part heading inserted at the front.
    file.refreshIfModified();
    if (warnings.length() > 0)
    {
      warnings
          .insert(0, StringResources.getText("productionWizard.PanelBuild.35")
              + StringResources.getText("productionWizard.PanelBuild.36"));
      JOptionPane
          .showMessageDialog(
              ownerFrame, warnings.toString(), StringResources.getText("productionWizard.PanelBuild.37"), 
              JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Write up to four lines of the production description to group.txt, each
   * prefixed with a dot
   */
  private void writeGroupFile()
    throws IOException
  {
    Production project = projectState.getProject();
    String name = project.getContentsDir() + "group.txt";
    BufferedWriter writer = new BufferedWriter(new FileWriter(name));

    String description = project.getDescription();
    // A trailing newline is added so that the last line is written too, since a line is only
    // flushed when a newline is reached.
    if (!description.endsWith("\n"))
      description += '\n';

    char it;
    StringBuffer lineBuffer = new StringBuffer(".");
    boolean tooManyNewlines = false;
    int newlineCount = 0;
    for (int i = 0; i < description.length(); i++)
    {
      if (tooManyNewlines)
        break;

      it = description.charAt(i);
      if (it == '\n')
      {
        newlineCount++;
        // The flag turns true on the fourth newline. That line is still written, and the loop
        // stops before the next character. For a description with five lines a to e, this writes
        // .a to .d and drops e.
        tooManyNewlines = !(newlineCount < 4);
        writer.write(lineBuffer.toString());
        writer.newLine();
        // Each new line buffer starts with the dot prefix.
        lineBuffer = new StringBuffer(".");
      }
      else
        lineBuffer.append(it);
    }

    writer.close();
  }

  /**
   * Copy the printer settings (if any) to the current production
   * @throws IOException
   */
  private void copyPrintSettings()
    throws IOException
  {
    String[] keys;
    Preferences preferences;

    try
    {
      preferences = application.getNetworkHandler();
      Production project = projectState.getProject();
      keys = preferences.getPrintingKeys();

      // The project's Printing section is replaced wholesale: it is removed, then refilled with
      // the printing string for every key the network handler's preferences list.
      project.removeSection("Printing");
      for (int i = 0; i < keys.length; i++)
        project.setString("Printing", keys[i], preferences
            .getPrintingString(keys[i], null));
      project.refreshIfModified();
    }
    catch (IOException e)
    {
      // An IOException here shows an error dialog but is not rethrown, so the build goes on to
      // packaging.
      JOptionPane.showMessageDialog(ownerFrame, StringResources.getText("productionWizard.PanelBuild.44"),
          StringResources.getText("productionWizard.PanelBuild.45"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Zip the contents directory and move the archive to the .prod file next to
   * the production source.
   */
  private void packageProduct()
  {
    Production project = projectState.getProject();
    String contentsDir = project.getContentsDir();
    // The archive path is the source path with its extension stripped and .prod appended, so it
    // sits beside the production source.
    String prodRoot = FileUtil.stripExtension(project.getSourcePath());
    String sourceDiskArchive = application.getPreferences().getTempPath(project.getTitle())
        + Zipper.zipExtension;
    String destinationDiskArchive = prodRoot + ".prod";

    try
    {
      (new File(sourceDiskArchive)).delete();
      (new Zipper()).zipPath(contentsDir, sourceDiskArchive);
      FileUtil.deleteFile(destinationDiskArchive);
      if (!FileUtil.moveFile(sourceDiskArchive, destinationDiskArchive))
        throw new IOException(destinationDiskArchive);
    }
    catch (Exception e)
    {
      // Any failure is reported but swallowed, so copyOutputFiles still runs after a failed
      // package.
      JOptionPane.showMessageDialog(ownerFrame, 
          StringResources.getText("productionWizard.PanelBuild.46") + destinationDiskArchive
          + StringResources.getText("productionWizard.PanelBuild.47"), 
          StringResources.getText("productionWizard.PanelBuild.48"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Build button handler
   */
  private void onBuildClicked(ActionEvent e)
  {
    // The button stays disabled for the whole build, so this button cannot start a second thread
    // while one is running; run re-enables it at the end.
    buildButton.setEnabled(false);
    buildThread = new Thread(this);
    buildThread.setName("Production Build");
    buildThread.start();
  }

  /**
   * Runs the production build
   */
  @Override
  public void run()
  {
    try
    {
      Production project = projectState.getProject();
      // The Temp section is dropped and the contents directory is created, parents included,
      // before any step writes into it.
      project.removeSection("Temp");
      (new File(project.getContentsDir())).mkdirs();
      project.refreshIfModified();

      // Order matters here. The page list must be rebuilt before drillFiles is read from it,
      // scripts must exist before the cast list, and packaging must follow every step that writes
      // into the contents directory.
      prepareFiles();
      drillFiles = project.getAllPages();
      buildDrillList();
      writeMasterCastList();
      writeGroupFile();
      copyPrintSettings();
      packageProduct();
      copyOutputFiles();
      
      // Only on success, back is enabled and clicked programmatically on the event thread.
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          backButton.setEnabled(true);
          backButton.doClick();
        }
      });
    }
    catch (final Exception e)
    {
      // An exception from any step other than the self-handled print and package steps skips the
      // remaining steps. Its message is shown in an error dialog on the event thread.
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          JOptionPane.showMessageDialog(ownerFrame,
              StringResources.getText("productionWizard.PanelBuild.51") + e.getMessage(), 
              StringResources.getText("productionWizard.PanelBuild.52"),
              JOptionPane.ERROR_MESSAGE);
        }
      });
      e.printStackTrace();
    }

    // Runs after either outcome: the build button is re-enabled on the event thread and
    // buildThread is cleared.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        buildButton.setEnabled(true);
      }
    });
    buildThread = null;
  }

  /**
   * Must be called before a build: ownerFrame parents every dialog, and application supplies the
   * preferences and network defaults.
   */
  void setContext(Frame mainFrame, Application app)
  {
    ownerFrame = mainFrame;
    application = app;
  }

  @Override
  void onEnter(int stage)
  {
    statusLabel.setText("");
    // The build button's caption depends on whether the project state is loading.
    if (projectState.isLoading())
      buildButton.setText( StringResources.getText("productionWizard.PanelBuild.54"));
    else
      buildButton.setText(StringResources.getText("productionWizard.PanelBuild.55"));
    nextButton.setEnabled(true);
    // Back stays disabled until a build succeeds, when run enables and clicks it.
    backButton.setEnabled(false);
    // The log area shows the project state's text form, refreshed on each entry.
    logArea.setText(projectState.toString());
  }

  @Override
  void onLeave()
  {
  }
}
