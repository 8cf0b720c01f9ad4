package py3d.printer;

import app.license.FileUtil;
import app.license.PrintController;
import app.license.WindowUtil;
import app.curve.Drill;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.drill.ui.DrillOptionsDialog;

import com.wildcrest.j2printerworks.J2PanelPrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A dialog that handles printing the cover sheet for a drill. The cover sheet
 * contains summary information about the drill, followed by up to two pages
 * of imported text.
 */
public class CoverSheetPrinter extends JDialog {

  /**
   * Panel that takes up most of the dialog.
   */
  private JPanel mainPanel = new JPanel();

  /**
   * Button to trigger printing operation.
   */
  private AntialiasedButton printButton = new AntialiasedButton();

  /**
   * Button to close the dialog.
   */
  private AntialiasedButton closeButton = new AntialiasedButton();

  /**
   * Frame of the workspace window with which this dialog is associated.
   */
  private JFrame ownerFrame;

  /**
   * Holds constants and methods that support application-wide printing
   * operations.
   */
  private PrintController printJob;

  /**
   * The drill the printer will use when creating copy for the cover sheet.
   */
  private Drill drill;

  /**
   * Application class requires access to global state in the application, and
   * other methods from it.
   */
  private Application appContext;

  /**
   * Button that brings up file open dialog for text page one.
   */
  private AntialiasedButton importButtonOne = new AntialiasedButton();

  /**
   * Button that brings up file open dialog for text page two.
   */
  private AntialiasedButton importButtonTwo = new AntialiasedButton();

  /**
   * Button that opens the drill options dialog on its properties tab.
   */
  private AntialiasedButton propertiesTabButton = new AntialiasedButton();

  /**
   * Button that opens the drill options dialog on its drill tab.
   */
  private AntialiasedButton drillTabButton = new AntialiasedButton();

  /**
   * Panel into which we place all of the objects that display cover
   * properties.
   */
  private JPanel pagePanel = new JPanel();

  /**
   * Title of the drill at the top of the cover sheet.
   */
  private TextLabel titleLabel = new TextLabel();

  /**
   * Arranges members of the display in the page panel.
   */
  private StretchFlowLayout pageLayout = new StretchFlowLayout();

  /**
   * Panel at the top of the page, above the title.
   */
  private JPanel headerPanel = new JPanel();

  /**
   * White block between info lines on summary page.
   */
  private JPanel spacerPanel = new JPanel();

  /**
   * Panel into which we add the single-line text elements.
   */
  private JPanel linesPanel = new JPanel();

  /**
   * Controls placement of info lines in panel.
   */
  private StretchFlowLayout linesLayout = new StretchFlowLayout();

  /**
   * Panel to contain buttons on left of the dialog.
   */
  private JPanel leftButtonPanel = new JPanel();

  /**
   * Panel to contain buttons on right of the dialog.
   */
  private JPanel rightButtonPanel = new JPanel();

  /**
   * Arranges the buttons in the left button panel.
   */
  private StretchFlowLayout leftButtonLayout = new StretchFlowLayout();

  /**
   * Arranges components in the pane with the print and close buttons.
   */
  private StretchFlowLayout rightButtonLayout = new StretchFlowLayout();

  /**
   * Used in the layout management of the dialog.
   */
  private BorderLayout dialogLayout = new BorderLayout();

  /**
   * Used in the layout management of the display shape.
   */
  private BorderLayout bottomLayout = new BorderLayout();

  /**
   * Builds the dialog, packs it to its preferred size and centres it on the parent. Any exception
   * during setup is printed rather than thrown, so the caller may get a partly built dialog.
   */
  public CoverSheetPrinter(Frame parent, String title, boolean modal) {

    super(parent, title, modal);
    
    try {

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
 
      buildComponents();
      
      pack();

      WindowUtil.centerOn(parent, this);

      WindowUtil.bindDefaultButtons(getRootPane(), printButton, closeButton);
    }

    catch (Exception e) {

      e.printStackTrace();
    }
  }

  /**
   * Constructor for the CoverSheetPrinter class.
   */
  public CoverSheetPrinter() {

    // A no-argument form with no parent, an empty title and no modality. It leaves ownerFrame,
    // printJob, drill and appContext null, so the print and import buttons would fail on this
    // instance.
    this(null, "", false);
  }

  /**
   * Constructor for the CoverSheetPrinter class.
   */
  public CoverSheetPrinter(Frame parent, Drill drill, WorkspaceView context,
          Application app) {

    // The title comes from a string resource and the dialog is always modal. The fields below are
    // only assigned after the chained constructor has built the components, and the listeners read
    // them later at click time.
    this(parent, StringResources.getText("CoverSheetPrinter.1"), true);

    ownerFrame = context.getWindow();

    printJob = app.getBundleStore();

    this.drill = drill;

    appContext = app;

    // This overrides the red background set in buildComponents(), because buildComponents() runs
    // first inside the chained constructor.
    mainPanel.setBackground(app.getDialogs().getBaseColor());

    // Clears any pages left in the shared print controller by an earlier job before this dialog
    // uses it.
    printJob.reset();
  }

  /**
   * The method buildComponents() creates the subcomponents for this dialog.
   */
  private void buildComponents() throws Exception {

    getContentPane().setLayout(dialogLayout);

    mainPanel.setLayout(bottomLayout);

    printButton.setFocusPainted(false);

    printButton.setText(StringResources.getText("CoverSheetPrinter.2"));

    printButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        printCover();
      }
    });

    closeButton.setFocusPainted(false);

    closeButton.setText(StringResources.getText("CoverSheetPrinter.3"));

    closeButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        // The dialog is only hidden here, not disposed. Disposal happens only through the window
        // close operation set in the constructor.
        setVisible(false);
      }
    });

    importButtonOne.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));

    importButtonOne.setFocusPainted(false);

    importButtonOne.setText(StringResources.getText("CoverSheetPrinter.5"));

    importButtonOne.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        loadText(1);
      }
    });

    importButtonTwo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));

    importButtonTwo.setFocusPainted(false);

    importButtonTwo.setText(StringResources.getText("CoverSheetPrinter.7"));

    importButtonTwo.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        loadText(2);
      }
    });

    propertiesTabButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));

    propertiesTabButton.setFocusPainted(false);

    propertiesTabButton.setText(StringResources.getText("CoverSheetPrinter.9"));

    propertiesTabButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        DrillOptionsDialog dialog = new DrillOptionsDialog(drill, appContext,
                null, DrillOptionsDialog.TAB_PROPERTIES);

        dialog.setVisible(true);
      }
    });

    drillTabButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));

    drillTabButton.setFocusPainted(false);

    drillTabButton.setText(StringResources
            .getText("CoverSheetPrinter.11"));

    drillTabButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        DrillOptionsDialog dialog = new DrillOptionsDialog(drill, appContext,
                null, DrillOptionsDialog.TAB_DRILL);

        dialog.setVisible(true);
      }
    });

    // Panel on which we draw the cover page.
    pagePanel.setBackground(Color.white);

    // Fixed bounds for the page panel. It is never added to this dialog's content pane; it is only
    // handed to the panel printer in createPagePrinter().
    pagePanel.setBounds(new Rectangle(125, 115, 481, 356));

    pagePanel.setLayout(pageLayout);

    // Title at the top of the cover sheet.
    titleLabel.setFont(new java.awt.Font("Serif", java.awt.Font.PLAIN, 32));

    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);

    titleLabel.setText(StringResources.getText("CoverSheetPrinter.13"));

    titleLabel.setForeground(Color.black);

    headerPanel.setBackground(Color.white);

    // An empty white block, 130 pixels tall, that pushes the title down from the top of the
    // printed cover.
    headerPanel.setPreferredSize(new Dimension(471, 130));

    spacerPanel.setBackground(Color.white);

    spacerPanel.setPreferredSize(new Dimension(467, 20));

    linesPanel.setLayout(linesLayout);

    linesPanel.setOpaque(false);

    leftButtonPanel.setLayout(leftButtonLayout);

    rightButtonPanel.setLayout(rightButtonLayout);

    rightButtonLayout.setAlignment(FlowLayout.RIGHT);

    // A placeholder colour. The three-argument constructor replaces it with the application's
    // dialog background, but the no-argument constructor keeps it.
    mainPanel.setBackground(Color.red);

    leftButtonPanel.setOpaque(false);

    rightButtonPanel.setOpaque(false);

    // Insertion order is the vertical order on the cover: header space, title, spacer, then the
    // summary lines.
    pagePanel.add(headerPanel, null);

    pagePanel.add(titleLabel, null);

    pagePanel.add(spacerPanel, null);

    pagePanel.add(linesPanel, null);

    leftButtonPanel.add(propertiesTabButton);

    leftButtonPanel.add(drillTabButton);

    leftButtonPanel.add(importButtonOne);

    leftButtonPanel.add(importButtonTwo);

    rightButtonPanel.add(closeButton);

    rightButtonPanel.add(printButton);

    mainPanel.add(leftButtonPanel, BorderLayout.CENTER);

    mainPanel.add(rightButtonPanel, BorderLayout.EAST);

    getContentPane().add(mainPanel, BorderLayout.CENTER);
  }

  /**
   * The method chooseTextFile() bring up a file selection dialog and lets the
   * user choose a text file as input to a drillbook page.
   */
  private String chooseTextFile() {

    // Display dialog via AWT Frame class.
    FileDialog box = new FileDialog(ownerFrame, StringResources
            .getText("CoverSheetPrinter.16"), FileDialog.LOAD);

    // The class implements the filter for file browser.
    TextFileFilter filter = new TextFileFilter();

    // Make the file selection dialog reflect the filter.
    box.setFilenameFilter(filter);

    // Set dialog to the path we are using for text relates stuff.
    box.setDirectory(appContext.getNetworkHandler().getRecentPath("Text",
            appContext.getPreferences().getUserDocumentsPath()));

    // Display the dialog.
    box.setVisible(true);

    // Retrieve the name of the file the user selected.
    String filename = box.getFile();

    // A null file name from FileDialog means the user cancelled.
    if (filename == null) {

      // User canceled the dialog.
      return null;
    }

    else {

      // The dialog-level filter is not honoured on every platform, so the suffix is checked again
      // here. A non-.txt choice shows an error and is treated like a cancel.
      if (!filter.accept(null, filename)) {

        JOptionPane.showMessageDialog(ownerFrame, filter.getErrorMessage());

        return null;
      }
    }

    // Now get the directory name.
    String path = box.getDirectory();

    // The directory returned by FileDialog already ends with a separator, so it is joined to the
    // file name directly. A file that no longer exists returns null without any message.
    if (!FileUtil.exists(path + filename)) {

      return null;
    }

    // Store the directory in network handler.
    appContext.getNetworkHandler().setRecentPath("Text", path);

    // Return the full name of the file chosen.
    return path + filename;
  }

  /**
   * This code accept a string and strips off the end of line characters to
   * create new labels, which it adds to an internal container.
   */
  private void addLines(String input) {

    // Splits the input on '\n' only and adds one centred label per line. Empty input still yields
    // one empty label, and a trailing newline yields an extra empty label. A "\r" before a newline
    // stays in the line text.
    StringBuffer buf = new StringBuffer(input);

    // Terminate the last line so it is split as well.
    buf.append('\n');

    int idx = 0;

    // Cursor into input buffer.
    int mark = 0;

    int len = buf.length();

    while (idx < len) {

      // Each time we split a string at the EOL character, we will have a new
      // label we add to the container.
      if (buf.charAt(idx) == '\n') {

        // Pick up indices of a new string.
        int first = mark;

        int second = idx;

        // Get the new string in a buffer, and reset the mark.
        String str = buf.substring(first, second);

        // Create a label to represent the string.
        final TextLabel lab = new TextLabel(str, SwingConstants.CENTER);

        lab.setOpaque(false);

        lab.setFont(new Font("SanSerif", Font.PLAIN, 18));

        lab.setForeground(Color.black);

        linesPanel.add(lab);

        // Move past the newline and start the next line at the character after it.
        idx = second + 1;

        mark = idx;
      }

      else {

        // Skip this char in a string.
        ++idx;
      }
    }
  }

  /**
   * The method createPagePrinter() Create a J2PanelPrinter object for the
   * display of the drillbook page. Return a handle to the component.
   */
  private J2PanelPrinter createPagePrinter() {

    // Attach tile to the panel.
    titleLabel.setText(drill.getTitle());

    // Now we pick up the summary text directly from the drill.
    String input = drill.getProdName();

    // Lines from any earlier print are removed before the summary lines are added again.
    linesPanel.removeAll();

    addLines(input);

    // Job printer handles paper properties and print options.
    final J2PanelPrinter pagePrinter = new J2PanelPrinter();

    // Specify the visible component to print.
    pagePrinter.setPanel(pagePanel);

    // Page rule 0 is a J2PanelPrinter setting passed as-is.
    pagePrinter.setPageRule(0);

    // Finish off with page labels and header
    pagePrinter.clearHeaders();

    pagePrinter.clearFooters();

    // Create the print header fileds
    pagePrinter.setHeaderFont(new Font("Serif", Font.PLAIN, 9));

    // A single space instead of an empty string, presumably so a header line is still laid out
    // even with no visible text.
    pagePrinter.setCenterHeader(" ");

    pagePrinter.setFooterFont(new Font("Serif", Font.PLAIN, 9));

    pagePrinter.setLeftFooter(StringResources.getText("CoverSheetPrinter.23"));

    pagePrinter.setRightFooter(appContext.getNetworkHandler().getAppVersion());

    return pagePrinter;
  }

  /**
   * The method createTextPagePrinter() Create a J2PanelPrinter object for
   * handling text page special items.
   */
  private J2PanelPrinter createTextPagePrinter(int which) {

    // Job printer handles paper properties and print options.
    final J2PanelPrinter textPrinter = new J2PanelPrinter();

    // This is the text area that contains actual document text.
    PaddedTextArea textArea = new PaddedTextArea();

    textArea.setBorder(null);

    // Get state document from the output.
    textArea.setText(drill.getCoverText(which));

    // An empty page produces no printer. printCover() depends on this null to skip the page.
    if (textArea.getText().length() == 0) {

      return null;
    }

    // Specify the visible component to print.
    textPrinter.setComponent(textArea);

    // Finish off with page labels and header
    textPrinter.clearHeaders();

    textPrinter.clearFooters();

    // Create the print header fileds
    textPrinter.setHeaderFont(new Font("Serif", Font.PLAIN, 9));

    textPrinter.setLeftHeader(StringResources.getText("CoverSheetPrinter.25"));

    // This reuses the title label, so it must run after createPagePrinter() has set the drill
    // title. printCover() calls them in that order.
    textPrinter.setRightHeader(titleLabel.getText());

    textPrinter.setFooterFont(new Font("Serif", Font.PLAIN, 9));

    textPrinter.setLeftFooter(StringResources.getText("CoverSheetPrinter.27")
            + which);

    textPrinter.setRightFooter(appContext.getNetworkHandler().getAppVersion());

    return textPrinter;
  }

  /**
   * The method printCover() collates the page printers and sends them to the
   * print manager. Format each page and send it to the PrintManager.
   */
  private void printCover() {

    // Start a new print job.
    printJob.resetWithJobName(StringResources.getText("CoverSheetPrinter.28"));

    // Make job printer for the drill page panel.
    J2PanelPrinter pagePrinter = createPagePrinter();

    // The summary page always prints first, followed by text pages 1 and 2 only if they have
    // content.
    printJob.addPageable(pagePrinter);

    // Create the printer for page one.
    J2PanelPrinter textPrinter = createTextPagePrinter(1);

    if (textPrinter != null) {

      printJob.addPageable(textPrinter);
    }

    // Create the printer for page two.
    textPrinter = createTextPagePrinter(2);

    if (textPrinter != null) {

      printJob.addPageable(textPrinter);
    }

    // Loads the saved "Cover" settings in landscape. The same key is used when saving them after
    // the preview.
    printJob.loadSettings("Cover", PrintController.landscapeValue, false);

    printJob.setPrintDialogUsed(true);

    // Settings are saved only when the preview reports success, so a cancelled job leaves the
    // stored settings unchanged.
    if (printJob.showPrintPreview(this)) {

      // Save settings if the operation succeeds.
      printJob.saveSettings("Cover");
    }
  }

  /**
   * The method loadText() opens a file dialog and adds the chosen text file
   * to the drill as a text page.
   */
  private void loadText(int which) {

    // This presents a dialog to the user and the user browses for a file to
    // add to the page.
    String name = chooseTextFile();

    // If the user canceled dialog, no file importing work is done, and we
    // offer to erase whatever we got before.
    if (name == null) {

      // A cancelled choice on a page that already has text offers to clear that page. Answering
      // yes stores an empty string, which createTextPagePrinter() then skips.
      if (drill.getCoverText(which).length() > 0) {

        String message = StringResources.getText("CoverSheetPrinter.31");

        String title = StringResources.getText("CoverSheetPrinter.32");

        int answer = JOptionPane.showConfirmDialog(ownerFrame, message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (answer == JOptionPane.YES_OPTION) {

          drill.setSpecial("", which);
        }
      }

      return;
    }

    // OK we have the file name and we can load it. We read the text into a
    // new text area and store it in the drill.
    try {

      PaddedTextArea copyArea = new PaddedTextArea();

      copyArea.setBorder(null);

      // The FileReader is never closed here. Any read failure, including a missing file, falls
      // through to the generic error message and leaves the drill unchanged.
      copyArea.read(new FileReader(new File(name)), null);

      drill.setSpecial(copyArea.getText(), which);
    }

    catch (Exception e) {

      JOptionPane.showMessageDialog(ownerFrame, StringResources
              .getText("CoverSheetPrinter.34"));
    }
  }

  /**
   * Implements a little class for choosing only files of type .txt.
   */
  class TextFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {

      boolean okFile = false;

      // The check is case-insensitive, so ".TXT" is accepted. The dir argument is ignored, which
      // is why chooseTextFile() can pass null.
      if (name.toLowerCase().endsWith(".txt")) {

        okFile = true;
      }

      return okFile;
    }

    /**
     * The method getErrorMessage() returns an error message appropriate for
     * when we explain to user why the attempted file selection failed because
     * the file had the wrong suffix.
     */
    public String getErrorMessage() {

      return StringResources.getText("CoverSheetPrinter.15");
    }
  }
}
