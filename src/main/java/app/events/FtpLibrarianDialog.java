/*
 * Runs a modal, step-by-step FTP session and then shows its files in a table for transfer. Opening
 * the window registers the dialog as the session's listener and, one second later, starts a chain
 * of jobs: list, account picking, sign-on, and downloading the remote entries. Each job's finish
 * handler in onJobFinished starts the next step, picking the step by the job's type code. After
 * the chain ends, the table shows one row per remote file, and the action button sends the rows
 * one at a time through selectEntry, moving on as each transfer job finishes or aborts. Status
 * text reaches messageArea through short one-shot timers. Listeners added with addListener hear
 * about the finished listing and about each copied file.
 */
package app.events;

import layout.StretchFlowLayout;

import app.admin.dialog.AdministratorEditorDialog;
import app.assignment.ui.AccountPicker;
import app.assignment.ui.AssignmentProgressList;
import app.assignment.ui.AssignmentProgressTableModel;
import app.assignment.ui.AssignmentTableModel;
import app.assignment.ui.FileInfoDialog;
import app.assignment.ui.TransferState;
import app.browser.config.Account;
import app.browser.config.Config;
import app.browser.config.ConnectionMonitorPanel;
import app.browser.config.FtpSettings;
import app.browser.config.ProjectFile;
import app.browser.config.StringResources;
import app.browser.config.User;
import app.ftp.job.FileEvent;
import app.ftp.job.FtpException;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.ftp.job.FtpTask;
import app.ftp.job.RemoteFile;
import app.ftp.job.SessionListener;
import app.signon.SignOnDialog;
import app.license.ControlButton;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 *  Dialog that lists and transfers the files of an FTP session.
 */
public class FtpLibrarianDialog extends JDialog implements SessionListener {
  private static final long serialVersionUID = 1L;
  /**
   * Job type codes given to FtpJob and checked with matchesSourceSize in the session callbacks to
   * tell which step of the chain reported. Each step needs its own value, or one job's finish
   * would start another job's next step.
   */
  private static long JOB_LIST = 10;

  private static long JOB_UPLOAD = 11;

  private static long JOB_DOWNLOAD = 12;

  private static int JOB_CLOSE = 13;
  private static long JOB_REFRESH = 14;

  /**
   * Type code for the per-row file transfer jobs; the transfer table models are also built with
   * it.
   */
  private static long JOB_TRANSFER = 3;

  /**
   * DialogListener objects that fireEvent notifies; add, remove and dispatch are synchronized on
   * the dialog.
   */
  private Vector listeners = new Vector();

  private Frame parentFrame;

  private User currentUser = null;
  private Account currentAccount = null;

  private FtpJobManager session;

  /**
   * Transfer rows shared by transferModel and fileTableAdapter, so both table views show the same
   * list.
   */
  private AssignmentProgressList fileTableModel = new AssignmentProgressList();

  private Config settings;

  /**
   * Index of the row whose transfer is running, or -1 when none is. logMessage writes per-row text
   * only while this is not -1.
   */
  private int selectedRow = -1;
  private ControlButton actionButton = new ControlButton();
  /**
   * Table model for the file list shown after sign-on; it is given actionButton and reports
   * pending rows and whether anything changed.
   */
  private AssignmentTableModel transferModel = new AssignmentTableModel(JOB_TRANSFER, fileTableModel, actionButton);

  private JTable fileTable = new JTable();
  /**
   * Progress view of the same rows, swapped into fileTable by onStart; row status text is written
   * through setMessage.
   */
  private AssignmentProgressTableModel fileTableAdapter = new AssignmentProgressTableModel(fileTable, fileTableModel);
  private JPanel contentPanel = new JPanel();
  private ConnectionMonitorPanel infoPanel = new ConnectionMonitorPanel();
  private JPanel topPanel = new JPanel();
  private JScrollPane tableScrollPane = new JScrollPane();
  private BorderLayout topLayout = new BorderLayout();
  private PaddedTextArea messageArea = new PaddedTextArea();
  private JButton cancelButton = new JButton();
  private JButton propertiesButton = new JButton();
  private PaddedTextArea statusArea = new PaddedTextArea();
  private JPanel bottomPanel = new JPanel();
  private BorderLayout bottomLayout = new BorderLayout();
  private JPanel buttonPanel = new JPanel();
  private StretchFlowLayout buttonLayout = new StretchFlowLayout();
  private JPanel centerPanel = new JPanel();
  private BorderLayout centerLayout = new BorderLayout();
  private BorderLayout contentLayout = new BorderLayout();
  private Border contentBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private Border centerBorder =
      BorderFactory.createCompoundBorder(BorderFactory
          .createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)),
          BorderFactory.createEmptyBorder(0, 0, 0, 0));
  private Border bottomBorder = BorderFactory.createEmptyBorder(5, 0, 0, 0);
  private JPanel okPanel = new JPanel();
  private JButton okButton = new JButton();
  private JPanel okButtonPanel = new JPanel();
  private BorderLayout okLayout = new BorderLayout();
  private JPanel okButtonHolder = new JPanel();

  // timers
  Timer refreshTimer = new Timer(500, new ActionListener() {
    public void actionPerformed(ActionEvent ev) {
      // Runs once, 500 ms after onStart. If the list was changed, a refresh job runs first, and
      // its finish starts row 0; otherwise row 0 starts at once.
      if (transferModel.isChanged()) {
        requestNextCommand();
      } else {
        selectEntry(0);
      }
    }
  });

  /**
   * Started once after a transfer job finishes; it marks the finished row and, after the pause,
   * starts the row below it.
   */
  Timer retryTimer = new Timer(500, new ActionListener() {
    public void actionPerformed(ActionEvent ev) {
      fileTableAdapter.setMessage(selectedRow, StringResources.getString("FTPLibrarian.0"));
      selectEntry(selectedRow + 1);
    }
  });

  /**
   *  Constructs the dialog
   */
  public FtpLibrarianDialog(Frame frame, String title, boolean modal) {
    // The three-argument constructors build the layout and take the parent's size and position.
    super(frame, title, modal);

    try {
      initComponents();

      // take the size and position of the parent
      setSize(frame.getSize());
      // With a null frame, frame.getSize() throws a NullPointerException before this line runs;
      // the catch below prints it and leaves the dialog unsized.
      setLocation(frame.getLocation());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * No-argument form with no parent, an empty title and no modality; session and settings stay
   * null.
   */
  public FtpLibrarianDialog() {
    this(null, "", false);
    try {
      initComponents();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Main constructor: a modal dialog bound to the given session, with settings taken from that
   * session. The session must not be null.
   */
  public FtpLibrarianDialog(Frame parent, FtpJobManager session) {
    this(parent, StringResources.getString("FTPLibrarian.6"), true);
    this.parentFrame = parent;
    this.session = session;
    this.settings = session.getSettings();

    actionButton.setHighlighted(true);
    // Turns on window events so that processWindowEvent receives the open and close events that
    // start and end the session.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    // attach wires to the component that should hear the events
    infoPanel.attach(parentFrame, session);

    // Plain renderer for the file list; onStart replaces it with StatusCellRenderer once transfers
    // begin.
    fileTable.setDefaultRenderer(String.class, new TextCellRenderer());
    // Selection changes only toggle the properties button; see onSelectionChanged.
    fileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent ev) {
        onSelectionChanged(ev);
      }
    });
  }

  /**
   *  Builds the components and lays them out
   */
  private void initComponents() throws Exception {
    // Builds all widgets and nests them: message area on top, table in the centre, and below them
    // the connection panel, the buttons and the OK and status area.
    contentPanel.setLayout(contentLayout);
    topPanel.setLayout(topLayout);

    actionButton.setEnabled(false);
    actionButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    actionButton.setFocusPainted(false);
    actionButton.setText(StringResources.getString("FTPLibrarian.8"));
    // Starts the transfer; the button stays disabled until a READY state or closeSession finds
    // pending rows.
    actionButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onStart(e);
      }
    });

    messageArea.setFont(new Font("Dialog", Font.BOLD, 12));
    messageArea.setForeground(Color.red);
    messageArea.setOpaque(false);
    messageArea.setEditable(false);
    messageArea.setMargin(new Insets(5, 5, 5, 5));
    messageArea.setLineWrap(true);
    messageArea.setWrapStyleWord(true);

    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    cancelButton.setFocusPainted(false);
    cancelButton.setText(StringResources.getString("common.Cancel"));
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel(e);
      }
    });
    // A double click opens the properties of the clicked row through propertiesButton.
    fileTable.setRowHeight(21);
    fileTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        onMouseClicked(e);
      }
    });
    propertiesButton.setEnabled(false);
    propertiesButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    propertiesButton.setFocusPainted(false);
    propertiesButton.setText(StringResources.getString("FTPLibrarian.13"));
    propertiesButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onProperties(e);
      }
    });
    statusArea.setFont(new Font("Dialog", Font.PLAIN, 10));
    statusArea.setForeground(Color.red);
    statusArea.setOpaque(false);
    statusArea.setPreferredSize(new Dimension(10, 20));
    statusArea.setEditable(false);
    statusArea.setMargin(new Insets(10, 10, 10, 10));
    statusArea.setLineWrap(true);
    statusArea.setWrapStyleWord(true);
    bottomPanel.setLayout(bottomLayout);
    buttonPanel.setLayout(buttonLayout);
    centerPanel.setLayout(centerLayout);
    topPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    topPanel.setPreferredSize(new Dimension(10, 48));
    bottomPanel.setBackground(Color.lightGray);
    bottomPanel.setBorder(bottomBorder);
    bottomPanel.setPreferredSize(new Dimension(10, 105));
    tableScrollPane.setBorder(null);
    centerPanel.setBorder(centerBorder);
    buttonPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    contentPanel.setBackground(Color.lightGray);
    contentPanel.setBorder(contentBorder);
    buttonLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    buttonLayout.setVgap(3);

    okPanel.setOpaque(false);
    okPanel.setLayout(okLayout);

    okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    okButton.setText(StringResources.getString("FTPLibrarian.16"));
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOk(e);
      }
    });

    okButtonPanel.setOpaque(false);
    okButtonHolder.setBorder(BorderFactory.createLoweredBevelBorder());
    okButtonHolder.setPreferredSize(new Dimension(200, 37));

    infoPanel.setPreferredSize(new Dimension(320, 230));
    topPanel.add(messageArea, java.awt.BorderLayout.CENTER);
    fileTable.getTableHeader().setFont(new Font("Dialog", Font.PLAIN, 10));
    fileTable.setFont(new Font("Dialog", Font.PLAIN, 10));
    fileTable.setColumnSelectionAllowed(false);
    fileTable.setCellSelectionEnabled(true);
    // Only one row can be chosen, so onProperties and selectEntry always deal with one row.
    fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    buttonPanel.add(propertiesButton);
    buttonPanel.add(actionButton);
    buttonPanel.add(cancelButton);
    bottomPanel.add(infoPanel, java.awt.BorderLayout.WEST);
    bottomPanel.add(buttonPanel, java.awt.BorderLayout.EAST);
    contentPanel.add(topPanel, java.awt.BorderLayout.NORTH);
    contentPanel.add(bottomPanel, java.awt.BorderLayout.SOUTH);
    contentPanel.add(centerPanel, java.awt.BorderLayout.CENTER);
    getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);
    centerPanel.add(tableScrollPane, java.awt.BorderLayout.CENTER);
    tableScrollPane.getViewport().add(fileTable);
    bottomPanel.add(okPanel, java.awt.BorderLayout.CENTER);
    okButtonPanel.add(okButtonHolder);
    okButtonHolder.add(okButton);
    okPanel.add(okButtonPanel, BorderLayout.SOUTH);
    okPanel.add(statusArea, BorderLayout.CENTER);
  }

  /**
   * Shows a log message from the session.
   */
  @Override
  public void onTaskStarted(FileEvent fileEvent) {
    // Task start messages of transfer jobs get an extra prefix; all other task messages are passed
    // on as they are.
    if (fileEvent.matchesSourceSize(JOB_TRANSFER)) {
      logMessage(StringResources.getString("FTPLibrarian.19") + fileEvent.getMessageText());
    } else {
      logMessage(fileEvent.getMessageText());
    }
  }

  /**
   * A file from the session was transferred; copy it into the local
   * download folder.
   */
  @Override
  public void onTaskFinished(FileEvent fileEvent) {
    // Only tasks of a transfer job whose task has the path type lead to a local copy; downloadFile
    // makes a further check that a file is present.
    if (fileEvent.matchesSourceSize(JOB_TRANSFER) && fileEvent.getFileInfo().hasType(FtpTask.TYPE_PATH)) {
      downloadFile(fileEvent);
    }
  }

  @Override
  public void onJobStarted(FileEvent fileEvent) {
  }

  @Override
  public void onJobFinished(FileEvent fileEvent) {
    // Advances the session chain: after LIST comes the account pick and upload step, after UPLOAD
    // the sign-on and download step, and after DOWNLOAD the table is built. A finished transfer
    // moves to the next row after a delay, a finished close saves the login, and a finished
    // refresh starts the first row.
    if (fileEvent.matchesSourceSize(JOB_LIST)) {
      startUpload();
    } else if (fileEvent.matchesSourceSize(JOB_UPLOAD)) {
      startDownload();
    } else if (fileEvent.matchesSourceSize(JOB_DOWNLOAD)) {
      onTransferFinished();
    } else if (fileEvent.matchesSourceSize(JOB_TRANSFER)) {
      // move on to the next file after a short delay
      retryTimer.setRepeats(false);
      // Non-repeating, so each finished transfer advances the selection by exactly one row.
      retryTimer.start();
    } else if (fileEvent.matchesSourceSize(JOB_CLOSE)) {
      closeSession();
    } else if (fileEvent.matchesSourceSize(JOB_REFRESH)) {
      selectEntry(0);
    }
  }

  /**
   * A job failed: a file transfer moves on to the next row, a close
   * logs off, anything else is reported.
   */
  @Override
  public void onJobAborted(FileEvent fileEvent) {
    // A failed transfer marks its row and moves straight to the next row, without the delay used
    // after a success; the sequence keeps going after an error.
    if (fileEvent.matchesSourceSize(JOB_TRANSFER)) {
      fileTableAdapter.setMessage(selectedRow, StringResources.getString("FTPLibrarian.20"));
      selectEntry(selectedRow + 1);
    }

    // the close job failed, so log off directly
    else if (fileEvent.matchesSourceSize(JOB_CLOSE)) {
      // When the close job fails, closeSession never runs, so the login is not saved and the
      // session is ended at once.
      session.logoffNow();
    }

    // any other error: show the message
    else {
      // Any other failed job only shows its error text. Errors that name the preferences file also
      // get a popup with further advice.
      showMessage(fileEvent.getErrorMessage());

      // maybe there was an error in the prefs.txt file
      if (fileEvent.getErrorMessage().indexOf("[prefs.txt]") != -1) {
        JOptionPane.showMessageDialog(parentFrame, fileEvent.getErrorMessage()
            + "\n\n"
            + StringResources.getString("FTPLibrarian.23")
            + StringResources.getString("FTPLibrarian.24")
            + StringResources.getString("FTPLibrarian.25"), StringResources.getString("FTPLibrarian.26"), JOptionPane.INFORMATION_MESSAGE);
      }
    }
  }

  @Override
  public void onConnectionStatus(FileEvent fileEvent) {
    if (fileEvent.matchesSourceSize(JOB_TRANSFER)) {
      // Progress line for a transfer, for example a task message "a.sem" at 42 percent gives the
      // prefix, then "a.sem   (42%)".
      logMessage(StringResources.getString("FTPLibrarian.27") + fileEvent.getFileInfo().getMessage() + "   (" + fileEvent.getProgress() + "%)");
    }
  }

  @Override
  public void onInstallationStatus(FileEvent fileEvent) {
    // The session state is passed on as the status code that onStateChanged branches on.
    onStateChanged(fileEvent.getSessionState());
  }

  @Override
  public void onFileProgress(FileEvent fileEvent) {
  }

  @Override
  public void onInstallationApproved(FileEvent fileEvent) {
  }

  @Override
  public void onInstallationBanned(FileEvent fileEvent) {
  }

  private void showMessage(String text) {
    // The text is not set here; StatusMessage sets it on messageArea from a 2 ms one-shot timer.
    new StatusMessage(text);
  }

  private void logMessage(String messageText) {
    // Always shown in the message area; it is copied to a row only while a transfer row is
    // selected.
    showMessage(messageText);
    if (selectedRow == -1) {
      return;
    }

    // When the text starts with the given resource prefix, the first 14 characters are dropped
    // before the row gets it, whatever the prefix's real length.
    if (messageText.startsWith(StringResources.getString("FTPLibrarian.30"))) {
      messageText = messageText.substring(14, messageText.length()); // strip the prefix
    }
    fileTableAdapter.setMessage(selectedRow, messageText);
  }

  /**
   * Each uploadableFileMap entry is read as "type:folder", split at the first colon, as
   * Config.findUploadableFile reads it. For example "sem:drills" adds the .sem files of the
   * drills folder under the remote root.
   */
  private void markExistingFiles() {
    String groupPattern;
    String localSpec;
    String tableEntry;
    String remoteText;

    ProjectFile assignment;
    TransferState job;

    // Each map entry must contain a colon; without one, indexOf returns -1 and substring(0, -1)
    // throws StringIndexOutOfBoundsException.
    for (int i = 0; i < settings.uploadableFileMap.length; i++) {
      tableEntry = settings.uploadableFileMap[i];
      localSpec = tableEntry.substring(tableEntry.indexOf(":") + 1);
      groupPattern = tableEntry.substring(0, tableEntry.indexOf(":"));
      // The folder part is joined directly to the remote root, so any separator has to be part of
      // the root or the entry.
      remoteText = session.getRemoteRoot() + localSpec;

      // Names are read with FileUtil from the path built here, and only names whose extension
      // matches the type part are used.
      String[] files = FileUtil.listFileNames(remoteText);
      for (int j = 0; j < files.length; j++) {
        if (FileUtil.hasExtension(files[j], groupPattern)) {

          // does this file already exist as a job?
          job = fileTableModel.findAssignment(files[j]);
          // A listed file with no row gets a new transfer row; a file that already has one is not
          // added twice. Both get autoRetry set.
          if (job == null) {
            assignment = ProjectFile.create(session, files[j]);
            job = new TransferState(JOB_TRANSFER, assignment, session);
            job.autoRetry = true;
            fileTableModel.add(job);
          } else {
            job.autoRetry = true;
          }
        }
      }
    }
  }

  /**
   * For read-level users: takes the names in each entry's folder part through FileUtil.split and
   * sets autoRetry on rows that already exist for matching names. It never adds rows.
   */
  private void markMissingFiles() {
    String groupPattern;
    String localSpec;
    String tableEntry;

    TransferState job;

    for (int i = 0; i < settings.uploadableFileMap.length; i++) {
      tableEntry = settings.uploadableFileMap[i];
      localSpec = tableEntry.substring(tableEntry.indexOf(":") + 1);
      groupPattern = tableEntry.substring(0, tableEntry.indexOf(":"));

      // Entries are split at the first colon as in markExistingFiles, and the same missing-colon
      // rule applies.
      String[] files = FileUtil.split(localSpec);
      for (int j = 0; j < files.length; j++) {
        // Rows are found by name, so a name with no row is skipped silently.
        if (FileUtil.matchesGroup(files[j], groupPattern)) {

          // does this file already exist as a job?
          job = fileTableModel.findAssignment(files[j]);
          if (job != null) {
            job.autoRetry = true;
          }
        }
      }
    }
  }

  /**
   * Builds the table contents after sign-on. It needs currentUser, which startDownload sets.
   */
  private void loadFileList() {
    // The same listing call as in startDownload, so the rows match the entries that were just
    // downloaded.
    RemoteFile[] files = session.getDirLister().listFiles(currentUser, true, true);
    ProjectFile localFile;
    // The table is rebuilt from scratch, one transfer row for each remote file listed for
    // currentUser.
    fileTableModel.removeAllElements();
    for (int i = 0; i < files.length; i++) {
      localFile = files[i].getLocalFile();
      fileTableModel.add(new TransferState(JOB_TRANSFER, localFile, session));
    }

    // make sure all the marked uploadable files are on the file table
    if (settings.showOfflineFiles && currentUser.getLevel() == User.LEVEL_ADMIN | currentUser.getLevel() == User.LEVEL_WRITE) {
      // The condition reads as showOfflineFiles && (admin | write), because | binds tighter than
      // &&. Admin and write users get offline files added only when the setting is on; read users
      // only have autoRetry set.
      markExistingFiles();
    } else if (currentUser.getLevel() == User.LEVEL_READ) {
      markMissingFiles();
    }

  }

  private void showFileTable() {
    // This needs both currentUser and currentAccount, so it may only run after sign-on and account
    // picking are done.
    transferModel.setup(parentFrame, fileTable, session, currentUser, currentAccount.getSuffix());
    // Set again after setup, so whole rows are still selected even if setup changed column
    // selection.
    fileTable.setColumnSelectionAllowed(false);
  }

  /**
   * Sets the status and message texts after the table is built, and needs currentUser and
   * currentAccount. Read users get no pending count, and a count of 0 leaves statusArea as it was.
   */
  private void updateStatus() {
    if (currentUser.getLevel() != User.LEVEL_READ) {
      int pending = session.getAccountPrefs().countPending();
      if (pending > 0) {
        statusArea.setText(StringResources.getString("FTPLibrarian.33") + pending + StringResources.getString("FTPLibrarian.34"));
      }
    }
    String folder = currentAccount.getSuffix();

    // An empty table gets its own message; otherwise the wording depends on whether the user is
    // read-only, with the account folder placed in the middle.
    if (fileTableModel.size() == 0) { // no files listed?
      showMessage(StringResources.getString("FTPLibrarian.35"));
    } else if (currentUser.getLevel() == User.LEVEL_READ) {
      showMessage(StringResources.getString("FTPLibrarian.36") + folder + StringResources.getString("FTPLibrarian.37"));
    } else {
      showMessage(StringResources.getString("FTPLibrarian.38") + folder + StringResources.getString("FTPLibrarian.39"));
    }
  }

  /**
   * Used only for anonymous users: if the editor dialog is confirmed, the user is added to the
   * account preferences, and a CLOSE job runs so that closeSession can store the login.
   */
  private void showPropertiesDialog() {
    if (currentUser.isAnonymous()) {

      AdministratorEditorDialog dlg = new AdministratorEditorDialog(parentFrame, currentUser);
      dlg.setVisible(true);
      if (dlg.isConfirmed()) {

        session.getAccountPrefs().getItems().add(currentUser);
        // Stays off while the close job runs; closeSession turns it back on when rows are pending.
        actionButton.setEnabled(false);

        FtpJob fileJob = new FtpJob(JOB_CLOSE);
        fileJob.addTask(FtpTask.createListTask(session));

        try {
          // The job carries the CLOSE type code, so onJobFinished or onJobAborted sends its result
          // to closeSession or to logoffNow.
          session.startTaskList(fileJob, true);
        } catch (FtpException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  private void closeSession() {
    // save the user name and password into the login settings
    FtpSettings login = session.getLogin();
    // Stores the current user's name and password as the FTP login and saves it. This runs only
    // after the CLOSE job finishes.
    login.setFtpUser(currentUser.getName());
    login.setFtpPassword(currentUser.getPassword());
    login.save();

    // re-enable the actionButton if rows are pending
    actionButton.setEnabled(transferModel.hasPendingRows());
  }

  private void downloadFile(FileEvent event) {
    FtpTask fileInfo = event.getFileInfo();
    // Task events with no file are ignored, so only real file transfers are copied.
    if (!fileInfo.hasFile()) {
      return;  // not a file transfer!
    }

    // build the 'from' target
    String remotePath = fileInfo.getRemotePath();

    // The target folder comes from the settings for this remote path. For a remote path ending in
    // "a.sem" and a folder F, the copy goes to F, a separator, and "a.sem".
    String localPath = settings.findDownloadedFile(session.getRemoteRoot(), remotePath) + File.separator;
    String localName = (new File(remotePath)).getName();
    String localFile = localPath + localName;

    // Missing parent folders are made first so that the copy has a place to go.
    new java.io.File(localPath).mkdirs();

    // now just copy the file
    System.out.println(StringResources.getString("FTPLibrarian.40") + remotePath + StringResources.getString("FTPLibrarian.41") + localFile);
    // Copies from the remote path string as a file name; listeners then get the new local path as
    // a text event.
    FileUtil.copyFile(remotePath, localFile);

    // tell the listeners about the new file
    fireEvent(DialogEvent.withText(this, localFile));
  }

  /**
   * Starts the whole chain from the beginning: it clears the rows and any pending change, disables
   * transfers, and starts the list job. It runs one second after the window opens and again when
   * OK is pressed.
   */
  private void resetSession() {
    fileTableModel.removeAllElements();
    transferModel.fireTableDataChanged();
    transferModel.clearChanged();
    fileTableAdapter.fireTableDataChanged();
    actionButton.setEnabled(false); // the upload button
    // No row is in progress, so logMessage stops writing row text.
    selectedRow = -1;

    // update the connection icon
    infoPanel.setStatus(session.getState());

    try {
      // A busy session gets an information popup; other failures are only printed, and the chain
      // then stops here.
      requestListing();
    } catch (FtpException ex) {
      if (ex.hasCode(FtpException.CODE_BUSY)) {
        javax.swing.JOptionPane.showMessageDialog(parentFrame, StringResources.getString("FTPLibrarian.42"), this.getTitle(),
            JOptionPane.INFORMATION_MESSAGE);
      } else {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Runs a list job tagged REFRESH, whose finish calls selectEntry(0) so that transfers start on
   * fresh data.
   */
  private void requestNextCommand() {
    FtpJob listJob = new FtpJob(JOB_REFRESH);
    listJob.addTask(FtpTask.createListTask(session));
    try {
      session.startTaskList(listJob, true);
    } catch (FtpException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Starts the transfer of row i. Past the last row, it clears the selection, posts an end message
   * and changes the cancel button text. A job event from the started transfer calls this again for
   * the next row.
   */
  private void selectEntry(int i) {
    // no more files?
    if (i >= fileTableModel.size()) {
      // Set before logMessage so that the end message goes only to the message area and not to a
      // row.
      selectedRow = -1;
      logMessage(StringResources.getString("FTPLibrarian.43"));
      cancelButton.setText(StringResources.getString("FTPLibrarian.44"));
      return;
    }

    // bite off another file
    selectedRow = i;

    // is there a FtpJob for the next file? ... check
    try {
      // Only a row that has a transfer job starts one. The job's finish or abort event then brings
      // control back here.
      FtpJob fileJob = fileTableModel.getAssignment(selectedRow).transfer;
      if (fileJob != null) {
        session.startTaskList(fileJob, true);
      }
    } catch (FtpException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Ends the session and stops listening, so that no more callbacks reach this dialog. It runs on
   * Cancel and when the window is closing.
   */
  private void disconnect() {
    session.logoffNow();
    infoPanel.detach();
    session.removeListener(this);
    actionButton.setEnabled(false);
  }

  /**
   * First job of the chain: pwd, size and quit tasks under the LIST code, whose finish leads to
   * startUpload. FtpException is left to resetSession.
   */
  private void requestListing() throws FtpException {
    FtpJob listJob = new FtpJob(JOB_LIST);
    listJob.addTask(FtpTask.createPwdTask(session, StringResources.getString("FTPLibrarian.45")));
    listJob.addTask(FtpTask.createSizeTask(session));
    listJob.addTask(FtpTask.createQuitTask(StringResources.getString("FTPLibrarian.46")));
    session.startTaskList(listJob, true);
  }

  private void startUpload() {
    AccountPicker picker = new AccountPicker(parentFrame, session);
    // Cancelling the picker logs off, and the chain stops with no table.
    if (!picker.showDialog()) {
      session.logoffNow();
      return;
    }

    // The picked account is kept for the sign-on dialog, the folder text in updateStatus and the
    // table setup.
    currentAccount = picker.getSelectedAccount();
    infoPanel.setMessage(currentAccount);

    // The UPLOAD job holds a transfer task for the account, a system task and a quit task; its
    // finish leads to startDownload.
    FtpJob uploadJob = new FtpJob(JOB_UPLOAD);

    uploadJob
        .addTask(FtpTask.createTransferTask(session, currentAccount, false, true, StringResources.getString("FTPLibrarian.47") + currentAccount.getName()));
    uploadJob.addTask(FtpTask.createSystemTask(session));
    uploadJob.addTask(FtpTask.createQuitTask(StringResources.getString("FTPLibrarian.48")));

    try {
      session.startTaskList(uploadJob, true);
    } catch (FtpException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Asks for sign-on against the picked account. On success it queues one remote-entry task per
   * listed file under the DOWNLOAD code, whose finish builds the table.
   */
  private void startDownload() {
    SignOnDialog dialog = new SignOnDialog(parentFrame, session, currentAccount);
    dialog.setVisible(true);

    // A failed or cancelled sign-on logs off, and the chain stops.
    if (!dialog.isSucceeded()) {
      session.logoffNow();
      return;
    }

    // From here on currentUser is set, which loadFileList, updateStatus and showPropertiesDialog
    // need.
    currentUser = dialog.getSession();
    infoPanel.showUser(currentUser);

    FtpJob downloadJob = new FtpJob(JOB_DOWNLOAD);
    RemoteFile[] files = session.getDirLister().listFiles(currentUser, true, true);
    for (int i = 0; i < files.length; i++) {
      // Task labels count from 1: with 10 files, the third task reads the prefix, 3, the middle
      // text, 10 and a period.
      downloadJob.addTask(FtpTask.createRemoteEntryTask(session, files[i], true,
          StringResources.getString("FTPLibrarian.49") + (i + 1) + StringResources.getString("FTPLibrarian.50") + files.length + "."));
    }

    try {
      session.startTaskList(downloadJob, true);
    } catch (FtpException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Last step of the chain: build rows, attach the table, offer the administrator editor to
   * anonymous users, then update the texts and notify listeners.
   */
  private void onTransferFinished() {
    loadFileList();

    // select the file table
    showFileTable();

    // For an anonymous user this may start a CLOSE job, so the login is saved later in
    // closeSession.
    showPropertiesDialog();
    updateStatus();

    okButton.setText(StringResources.getString("FTPLibrarian.52"));
    // Listeners get a plain event, which fireEvent sends to onStatusChanged.
    fireEvent(new DialogEvent(this, DialogEvent.TYPE_PLAIN));

    // Sets the action button as the default for Enter, with the cancel button given as the second
    // button.
    WindowUtil.setDefaultButton(this.getRootPane(), actionButton, cancelButton);
  }

  @Override
  protected void processWindowEvent(WindowEvent e) {
    // The superclass runs first, so the normal window handling happens before the session is
    // started or ended.
    super.processWindowEvent(e);

    if (e.getID() == WindowEvent.WINDOW_OPENED) {
      // Listening starts only when the window opens, so callbacks cannot arrive before the dialog
      // is shown.
      session.addListener(this);
      // The one-second delay lets the window finish showing before resetSession starts the list
      // job and its popups.
      final javax.swing.Timer timer = new javax.swing.Timer(1000, new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          resetSession();
        }
      });
      timer.setRepeats(false);
      timer.start();
    }

    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      // Closing the window ends the session like Cancel does, but without hiding the dialog here.
      disconnect();
    }
  }

  // reacts to the status code reported by the session
  private void onStateChanged(int iStatus) {
    // Each state changes the message and the button state. For STATE_READY, the action button is
    // turned on only if rows are still pending.
    if (iStatus == FtpJobManager.STATE_CONNECTING) {
      // CONNECTING only changes the message; the buttons stay as they were.
      showMessage(StringResources.getString("FTPLibrarian.53"));
    }

    // While BUSY, transfers cannot be started and the cancel button shows its normal text.
    if (iStatus == FtpJobManager.STATE_BUSY) {
      showMessage(StringResources.getString("FTPLibrarian.54"));
      cancelButton.setText(StringResources.getString("common.Cancel"));
      actionButton.setEnabled(false);
    }

    if (iStatus == FtpJobManager.STATE_READY) {
      cancelButton.setText(StringResources.getString("common.Cancel"));
      // READY turns the action button on only if transferModel still has pending rows.
      actionButton.setEnabled(transferModel.hasPendingRows());
    }
  }

  private void onSelectionChanged(ListSelectionEvent ev) {
    // Mid-drag updates are skipped, so the button changes only once per change.
    if (ev.getValueIsAdjusting()) {
      return;
    }

    ListSelectionModel sender = (ListSelectionModel) ev.getSource();
    // The properties button is usable only while a row is selected.
    propertiesButton.setEnabled(!sender.isSelectionEmpty());
  }

  private void onMouseClicked(MouseEvent e) {
    // A double click works like the properties button; with nothing selected, onProperties does
    // nothing.
    if (e.getClickCount() == 2) {
      propertiesButton.doClick();
    }
  }

  /**
   * Switches the table to the progress view with the status renderer and column widths from the
   * adapter, disables the button, and starts refreshTimer to begin the transfers.
   */
  private void onStart(ActionEvent e) {
    // switch the table to the progress view
    fileTable.setModel(fileTableAdapter);
    fileTable.setDefaultRenderer(String.class, new StatusCellRenderer());
    // set the column widths
    for (int next = 0; next < fileTableAdapter.getColumnCount(); next++) {
      // The adapter's width for each column is used as both preferred and minimum width, so
      // columns cannot be made narrower than that.
      TableColumn col = fileTable.getColumnModel().getColumn(next);
      col.setPreferredWidth(fileTableAdapter.getColumnWidth(next));
      col.setMinWidth(fileTableAdapter.getColumnWidth(next));
    }

    // turn off the button and start a timer for the refresh
    actionButton.setEnabled(false);
    showMessage(StringResources.getString("FTPLibrarian.57"));
    // Single-shot, so one click starts one run through the rows.
    refreshTimer.setRepeats(false);
    refreshTimer.start();
  }

  private void onCancel(ActionEvent e) {
    // Logs off and stops listening before hiding, so no callbacks touch a hidden dialog.
    disconnect();
    this.setVisible(false);
  }

  private void onProperties(ActionEvent e) {
    int row = fileTable.getSelectedRow();
    // Nothing happens with no selection; otherwise the selected row's file is shown with the
    // settings.
    if (row != -1) {
      FileInfoDialog dlg = new FileInfoDialog(parentFrame, fileTableModel.getAssignment(row).file, settings);
      dlg.setVisible(true);
    }
  }

  /**
   * If a transfer can still be started and the user agrees, it starts through the action button.
   * Otherwise the whole session chain is restarted with resetSession.
   */
  private void onOk(ActionEvent e) {
    // offer to start the transfer if it is still possible
    if (actionButton.isEnabled() && JOptionPane.showConfirmDialog(parentFrame, StringResources.getString("FTPLibrarian.58"), getTitle(),
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      actionButton.doClick();
      return;
    }
    resetSession();
  }

  /**
   * General dispatching method
   */
  private synchronized void fireEvent(DialogEvent event) {
    // Sends each listener the callback for the event's type: plain events go to onStatusChanged,
    // text events to onTextChanged, and any other type to neither.
    int type = event.getType();
    for (int i = 0; i < listeners.size(); i++) {
      if (type == DialogEvent.TYPE_PLAIN) {
        ((DialogListener) listeners.elementAt(i)).onStatusChanged(event);
      }
      if (type == DialogEvent.TYPE_TEXT) {
        ((DialogListener) listeners.elementAt(i)).onTextChanged(event);
      }
    }
  }

  /**
   * Posts the text like a session message, so it also reaches the row being transferred.
   */
  public void showStatus(String text) {
    logMessage(text);
  }

  public String getMessageText() {
    return messageArea.getText();
  }

  /**
   * Calls isVisible but drops the result.
   */
  public void isFileTableVisible() {
    fileTable.isVisible();
  }

  public void setFileTableVisible(boolean visible) {
    fileTable.setVisible(visible);
  }

  public synchronized void addListener(DialogListener listen) {
    listeners.addElement(listen);
  }

  public synchronized void removeListener(DialogListener listen) {
    // A null listener is ignored; a listener that was added twice loses only one of its entries.
    if (listen != null) {
      listeners.removeElement(listen);
    }
  }

  /**
   * Progress view renderer. Column 2 is coloured by status: red or green for two given resource
   * texts, yellow for anything else. All other columns are white.
   */
  private class StatusCellRenderer extends TextLabel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for StatusCellRenderer
     */
    public StatusCellRenderer() {
      super();
    }

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean isFocused, int rowNumber, int cellNumber) {
      // Opaque, or the background colours set below would not be painted.
      setOpaque(true);

      // set the cell background color based on the value of the cell
      String stringValue = (String) value;
      // The value is cast to String, so a null cell in column 2 makes equalsIgnoreCase throw a
      // NullPointerException.
      if (cellNumber == 2) {
        if (stringValue.equalsIgnoreCase(StringResources.getString("FTPLibrarian.1"))) {
          setBackground(Color.red);
        } else if (stringValue.equalsIgnoreCase(StringResources.getString("FTPLibrarian.2"))) {
          setBackground(Color.green);
        } else {
          setBackground(Color.yellow);
        }
      } else {
        setBackground(Color.white);
      }

      // set the cell text and alignment
      if (cellNumber == 2 | cellNumber == 3) {
        // Columns 2 and 3 are centred with their text as is; the others are left-aligned with one
        // leading space as padding.
        setText(stringValue);
        setHorizontalAlignment(SwingConstants.CENTER);
      } else {
        setText(" " + stringValue);
        setHorizontalAlignment(SwingConstants.LEFT);
      }

      return this;
    }
  }

  /**
   * Renderer for the file list before transfers start: grey when selected, white otherwise, with
   * the same alignment as the status renderer.
   */
  private class TextCellRenderer extends TextLabel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for TextCellRenderer
     */
    public TextCellRenderer() {
      super();
    }

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean isFocused, int rowNumber, int cellNumber) {
      // A null value is shown as " null" in the left-aligned columns, because of the string
      // concatenation.
      String stringValue = (String) value;
      setOpaque(true);
      // Selection is shown by background colour only; the text colour does not change.
      if (isSelected) {
        setBackground(Color.lightGray);
      } else {
        setBackground(Color.white);
      }

      // set the cell text and alignment
      if (cellNumber == 2 | cellNumber == 3) {
        setText(stringValue);
        setHorizontalAlignment(SwingConstants.CENTER);
      } else {
        setText(" " + stringValue);
        setHorizontalAlignment(SwingConstants.LEFT);
      }

      return this;
    }
  }

  /**
   * Timer callback that copies the message text into messageArea on the Swing event thread.
   */
  private class StatusTextListener implements ActionListener {
    StatusMessage message;

    public StatusTextListener(StatusMessage message) {
      this.message = message;
    }

    public void actionPerformed(ActionEvent e) {
      messageArea.setText(message.text);
    }
  }

  /**
   * A message waiting to be shown. Each showMessage call makes one, and its timer sets the text a
   * little later.
   */
  private class StatusMessage {
    String text;
    Timer timer;

    public StatusMessage(String text) {
      // A 2 ms one-shot timer, so the text is set on the event thread even when the message comes
      // from a session callback.
      timer = new Timer(2, new StatusTextListener(this));
      this.text = text;
      timer.setRepeats(false);
      timer.start();
    }
  }
}
