/*
 * A modal Swing dialog that fetches, filters and shows messages for the logged-in user. Opening
 * the window, or calling showWhenReady, registers the dialog as a session listener and starts a
 * connect job. When onJobFinished gets an event for which matchesSourceSize(timeoutSeconds) holds,
 * a half-second one-shot timer reads messages.ini from the session's temp directory into a
 * MessageStore and fills the subject list. Selecting a subject loads its URL into the HTML pane.
 * Delete, remind and delete-all each write a future timestamp under the message ID into the
 * login's INI store and drop the entry from the list. Status text always goes through short Swing
 * timers, so it is set on the event thread.
 */
package app.messages.ui;

import app.browser.URLLauncher;
import app.browser.config.StringResources;
import app.ftp.job.FileEvent;
import app.ftp.job.FtpException;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.ftp.job.SessionListener;
import app.license.IniFile;
import app.license.WindowUtil;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;

public class MessageDialog extends JDialog implements SessionListener {
  private static final long serialVersionUID = 1L;
  /**
   * The same value goes to the connect job and to the matchesSourceSize check in onJobFinished, so
   * changing it changes both.
   */
  private static long timeoutSeconds = 30;
  /**
   * 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int. It is multiplied as a long against day
   * counts, so 10000 days gives 864,000,000,000 ms without overflow.
   */
  private static long oneDayMillis = 24 * 3600 * 1000;
  private Frame ownerFrame;
  private FtpJobManager session;
  /**
   * Filled by loadMessages. Its isLoaded flag stops a later WINDOW_OPENED from starting a second
   * session.
   */
  private MessageStore store = new MessageStore();
  private URLLauncher launcher;
  private static String title = StringResources.getString("FTPMessager.0");
  /**
   * Set only by showWhenReady. loadMessages then shows the dialog by itself, but only when at
   * least one message passes the filters.
   */
  private boolean showPending = false;
  private JPanel contentPanel = new JPanel();
  private JButton websiteButton = new JButton();
  private JButton closeButton = new JButton();
  private TextLabel headerLabel = new TextLabel();
  private JSplitPane splitPane = new JSplitPane();
  private JScrollPane bottomScroll = new JScrollPane();
  private JScrollPane topScroll = new JScrollPane();
  private JEditorPane htmlPane = new JEditorPane();
  private JList messageList = new JList();
  private JButton remindLaterButton = new JButton();
  private JPanel northPanel = new JPanel();
  private PaddedTextArea messageArea = new PaddedTextArea();
  private BorderLayout northLayout = new BorderLayout();
  private JPanel centerPanel = new JPanel();
  private BorderLayout centerLayout = new BorderLayout();
  private JPanel southPanel = new JPanel();
  private BorderLayout contentLayout = new BorderLayout();
  private BorderLayout southLayout = new BorderLayout();
  private JPanel southCenterPanel = new JPanel();
  private JPanel buttonPanel = new JPanel();
  private JPanel eastPanel = new JPanel();
  private String homeUrl;
  private String mailAddress;
  private Border panelBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private JButton deleteButton = new JButton();
  private JButton remindButton = new JButton();
  private JButton deleteAllButton = new JButton();

  /**
   * Delegates to the three-argument constructor, which builds and sizes the UI before the session,
   * launcher and addresses are assigned. This works only because buildUi reads none of those
   * fields.
   */
  public MessageDialog(Frame frame, FtpJobManager session, String homeUrl, String emailAddress) {
    this(frame, StringResources.getString("FTPMessager.1"), true);

    this.ownerFrame = frame;
    this.session = session;
    this.launcher = new URLLauncher(frame);
    this.homeUrl = homeUrl;
    this.mailAddress = emailAddress;
  }

  public MessageDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      buildUi();
      // The size is the owner's size capped at 1024x720, e.g. a 1280x800 owner gives 1024x720 and
      // an 800x600 owner gives 800x600. With a null frame, as from the no-argument constructor,
      // this line throws and the catch prints it; the UI is already built by then.
      setSize(Math.min(frame.getWidth(), 1024), Math.min(frame.getHeight(), 720));
      WindowUtil.centerOn(frame, this);
      WindowUtil.bindButtons(getRootPane(),
          closeButton, closeButton);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public MessageDialog() {
    this(null, "", false);
  }

  /**
   * Configures each widget, then assembles the tree. The north area holds the red status text. The
   * center holds the header over a vertical split, with the subject list on top and the HTML pane
   * below. The south holds the action buttons on the left and Close on the right.
   */
  void buildUi() throws Exception {
    contentPanel.setLayout(contentLayout);

    websiteButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    websiteButton.setOpaque(false);
    websiteButton.setFocusPainted(false);
    websiteButton.setText(" www.vendor.example ");
    websiteButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onSiteClicked(e);
      }
    });

    closeButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    closeButton.setOpaque(false);
    closeButton.setPreferredSize(new Dimension(100, 23));
    closeButton.setFocusPainted(false);
    closeButton.setText(StringResources.getString("FTPMessager.6"));
    closeButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onCloseClicked(e);
      }
    });

    headerLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    headerLabel.setText(StringResources.getString("FTPMessager.8"));

    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    splitPane.setBackground(Color.lightGray);
    splitPane.setOpaque(false);
    splitPane.setDividerSize(15);

    htmlPane.setFont(new java.awt.Font("Serif", java.awt.Font.PLAIN, 10));
    htmlPane.setEditable(false);
    htmlPane.addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        onHyperlink(e);
      }
    });

    topScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    messageList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        onSelectionChanged(e);
      }
    });
    messageList.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    messageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    remindLaterButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    remindLaterButton.setMaximumSize(new Dimension(180, 27));
    remindLaterButton.setOpaque(false);
    remindLaterButton.setToolTipText("");
    remindLaterButton.setFocusPainted(false);
    remindLaterButton.setText(StringResources.getString("FTPMessager.13"));
    // This button's action opens mailAddress through onMailClicked.
    remindLaterButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onMailClicked(e);
      }
    });

    northPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    northPanel.setPreferredSize(new Dimension(13, 48));
    northPanel.setLayout(northLayout);

    messageArea.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    messageArea.setForeground(Color.red);
    messageArea.setOpaque(false);
    messageArea.setEditable(false);
    messageArea.setMargin(new Insets(5, 5, 5, 5));
    messageArea.setText("");
    messageArea.setLineWrap(true);

    centerPanel.setLayout(centerLayout);
    southPanel.setLayout(southLayout);
    contentPanel.setBackground(Color.lightGray);
    contentPanel.setBorder(panelBorder);
    contentPanel.setPreferredSize(new Dimension(780, 580));
    centerPanel.setOpaque(false);
    southCenterPanel.setOpaque(false);
    southPanel.setOpaque(false);
    buttonPanel.setOpaque(false);
    eastPanel.setOpaque(false);

    // Delete and remind start disabled. Only the runnable in showSelected enables them, once a
    // message is selected.
    deleteButton.setEnabled(false);
    deleteButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    deleteButton.setText(StringResources.getString("FTPMessager.17"));
    deleteButton.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        onDeleteClicked(e);
      }
    });

    remindButton.setEnabled(false);
    remindButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    remindButton.setText(StringResources.getString("FTPMessager.19"));
    remindButton.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        onRemindClicked(e);
      }
    });

    deleteAllButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    deleteAllButton.setText(StringResources.getString("FTPMessager.21"));
    deleteAllButton.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        onDeleteAllClicked(e);
      }
    });

    getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);
    // The "top" and "bottom" constraints put the subject list above the HTML pane, whatever the
    // order of these two adds.
    splitPane.add(bottomScroll, "bottom");
    splitPane.add(topScroll, "top");
    contentPanel.add(southPanel, java.awt.BorderLayout.SOUTH);
    southPanel.add(southCenterPanel, java.awt.BorderLayout.CENTER);
    southPanel.add(buttonPanel, java.awt.BorderLayout.WEST);
    buttonPanel.add(websiteButton, null);
    buttonPanel.add(remindLaterButton, null);
    buttonPanel.add(remindButton, null);
    buttonPanel.add(deleteButton, null);
    buttonPanel.add(deleteAllButton, null);
    southPanel.add(eastPanel, java.awt.BorderLayout.EAST);
    eastPanel.add(closeButton, null);
    topScroll.getViewport().add(messageList, null);
    bottomScroll.getViewport().add(htmlPane, null);
    contentPanel.add(northPanel, java.awt.BorderLayout.NORTH);
    northPanel.add(messageArea, java.awt.BorderLayout.CENTER);
    contentPanel.add(centerPanel, java.awt.BorderLayout.CENTER);
    centerPanel.add(headerLabel, java.awt.BorderLayout.NORTH);
    centerPanel.add(splitPane, java.awt.BorderLayout.CENTER);
  }

  private void startSession() {
    // The listener is added before connecting, so the job's events reach this dialog. Only the
    // busy code closes the dialog. Other FtpExceptions are just printed, and the dialog stays open
    // and registered.
    session.addListener(this);
    try {
      connect();
    } catch (FtpException fex) {
      if (fex.hasCode(FtpException.CODE_BUSY)) {
        JOptionPane.showMessageDialog(ownerFrame, StringResources.getString("FTPMessager.22"),
            getTitle(), JOptionPane.INFORMATION_MESSAGE);
        closeDialog();
      } else {
        fex.printStackTrace();
      }
    }
  }

  private void closeDialog() {
    // Removing the listener first keeps later session events from updating a hidden dialog. Close,
    // window closing and the busy path all end here.
    session.removeListener(this);
    setVisible(false);
  }

  private void connect() throws FtpException {
    // The job finishes asynchronously through the session. Its completion arrives as
    // onJobFinished, which schedules loadMessages.
    FtpJob job = FtpJob.createConnectJob(session, timeoutSeconds);
    session.startList(job);
  }

  private void loadMessages() {
    // The INI path is the temp directory string with the file name appended directly. The store
    // filters the file's sections against the login's settings.
    String source = session.getTempDir() + "messages.ini";
    IniFile ini = new IniFile(source);
    store.load(ini, session.getLogin());
    // With no accepted messages, the list is cleared and delete-all is disabled, and a pending
    // show never happens. Otherwise the dialog is centered and shown only if showWhenReady asked
    // for it. The title is recounted in both cases.
    if (store.count() == 0) {
      messageList.setListData(emptyList());
      setStatus(StringResources.getString("FTPMessager.24"));
      deleteAllButton.setEnabled(false);
    } else {
      messageList.setListData(store.subjects());
      setStatus(title);
      if (showPending) {
        WindowUtil.centerOn(ownerFrame, this);
        setVisible(true);
      }
      deleteAllButton.setEnabled(true);
    }
    updateTitle();
  }

  @Override
  public void onTaskStarted(FileEvent evt) {
    setStatus(evt.getMessageText());
  }

  @Override
  public void onJobStarted(FileEvent evt) {
  }

  @Override
  public void onFileProgress(FileEvent evt) {
  }

  @Override
  public void onJobFinished(FileEvent evt) {
    // A new one-shot loader is started each time the connect job finishes, so loadMessages can
    // run more than once per session.
    if (evt.matchesSourceSize(timeoutSeconds)) {
      // DelayedLoader starts its own timer in its constructor, so the instance is not kept.
      new DelayedLoader();
    }
  }

  @Override
  public void onJobAborted(FileEvent evt) {
    setStatus(evt.getErrorMessage());
  }

  @Override
  public void onInstallationApproved(FileEvent evt) {
  }

  @Override
  public void onTaskFinished(FileEvent evt) {
  }

  @Override
  public void onInstallationBanned(FileEvent evt) {
  }

  @Override
  public void onInstallationStatus(FileEvent evt) {
  }

  @Override
  public void onConnectionStatus(FileEvent evt) {
  }

  private void setStatus(String message) {
    // Each call creates a StatusMessage whose 2 ms one-shot timer writes the text on the event
    // dispatch thread. This lets session callbacks call it from any thread.
    new StatusMessage(message);
  }

  private void deleteSelected() {
    int index = messageList.getSelectedIndex();
    if (index == -1)
      return;
    if (JOptionPane.showConfirmDialog(ownerFrame, StringResources.getString("FTPMessager.25"),
        StringResources.getString("FTPMessager.26"), JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {

      // Confirmed deletes are stored as a timestamp 10000 days ahead, 864,000,000,000 ms from now,
      // under the message ID. The entry is then removed from the visible list only.
      int days = 10000;
      String id = store.idAt(index);
      IniFile ini = session.getLogin().getStore();
      Timestamp expires = new Timestamp(System.currentTimeMillis() + (oneDayMillis * days));
      ini.setTimestamp(StringResources.getString("FTPMessager.27"), id, expires);
      removeMessage(index);
    }
  }

  private void remindSelected() {
    int index = messageList.getSelectedIndex();
    if (index == -1)
      return;
    // The Reminder value (20 when absent) appears both in the prompt and in the stored timestamp.
    // For example, 20 days puts it 1,728,000,000 ms from now.
    int reminderDays = store.reminderDaysAt(index);
    String id = store.idAt(index);
    if (JOptionPane.showConfirmDialog(ownerFrame, StringResources.getString("FTPMessager.28")
        + new Integer(reminderDays).toString() + StringResources.getString("FTPMessager.29"),
        StringResources.getString("FTPMessager.30"), JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
      session.getLogin().getStore().setTimestamp("Pygraphics Messages", id,
          new Timestamp(System.currentTimeMillis() + (oneDayMillis * reminderDays)));
      removeMessage(index);
    }
  }

  void updateTitle() {
    int messageCount = store.count();
    String counted;
    // Picks one of three phrasings for zero, one or many. Many inserts the count between two
    // strings, e.g. 3 for three messages.
    if (messageCount == 0)
      counted = StringResources.getString("FTPMessager.32");
    else if (messageCount == 1)
      counted = StringResources.getString("FTPMessager.33");
    else
      counted = StringResources.getString("FTPMessager.34") + new Integer(messageCount).toString()
          + StringResources.getString("FTPMessager.35");
    setTitle(StringResources.getString("FTPMessager.36") + counted);
  }

  private Vector emptyList() {
    // setListData with a fresh empty Vector clears the list.
    return new Vector();
  }

  private void hidePage() {
    htmlPane.setVisible(false);
  }

  private void showPage(URL page) {
    // A null URL, from a missing or malformed URL entry, returns here and leaves the pane hidden
    // as showSelected set it. On a load failure the pane also stays hidden and an error box is
    // shown.
    if (page == null) {
      return;
    }
    try {
      htmlPane.setPage(page);
      htmlPane.setVisible(true);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(ownerFrame, StringResources.getString("FTPMessager.37"),
          StringResources.getString("FTPMessager.38"), JOptionPane.ERROR_MESSAGE);
    }
  }

  void removeMessage(int index) {
    if (index == -1)
      return;
    // Only the in-memory list loses the entry, and messages.ini is untouched. The per-message
    // buttons are disabled because the selection no longer points at a shown message.
    store.removeAt(index);
    messageList.setListData(store.subjects());
    updateTitle();
    hidePage();
    remindButton.setEnabled(false);
    deleteButton.setEnabled(false);
  }

  private void showSelected() {
    int index = messageList.getSelectedIndex();
    if (index == -1)
      return;
    URL url = store.urlAt(index);
    // The pane is hidden at once and the page load is deferred with invokeLater. The buttons are
    // enabled in the runnable even when showPage returned early on a null URL.
    htmlPane.setVisible(false);

    Runnable runOnSelect = new Runnable() {
      @Override
      public void run() {
        showPage(url);
        setStatus(title);
        deleteButton.setEnabled(true);
        remindButton.setEnabled(true);
      }
    };
    try {
      SwingUtilities.invokeLater(runOnSelect);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Starts the session one second after the window opens (unless the messages are already
   * loaded) and detaches from the session when the window is closing.
   */
  @Override
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_OPENED) {
      // check for run once...
      if (store.isLoaded()) {
        // After a first load, including one triggered by showWhenReady before the dialog became
        // visible, opening the window reuses the existing list without reconnecting.
        return;
      }
      // A one-shot 1000 ms timer runs startSession on the event thread after the open event has
      // been handled.
      Timer startSession = new Timer(1000, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ev) {
          startSession();
        }
      });
      startSession.setRepeats(false);
      startSession.start();
    }
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      closeDialog();
    }
  }

  // --- UI Listeners ---
  void onHyperlink(HyperlinkEvent e) {
    // Only ACTIVATED events act. The link's description text picks the branch. http and mailto
    // links go to the external launcher. action.delete, action.remove and action.remind work on
    // the message currently selected in the list. Anything else is loaded inside the pane.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      URL url = e.getURL();
      String action = e.getDescription();
      if (action.startsWith("http")) {
        try {
          launcher.open(url);
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(ownerFrame, "Unable to find the requested web site.");
        }
      } else if (action.startsWith("mailto")) {
        try {
          launcher.open(url);
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(ownerFrame, StringResources.getString("FTPMessager.42"));
        }
      } else if (action.startsWith("action.delete") | action.startsWith("action.remove")) {
        deleteSelected();
      } else if (action.startsWith("action.remind")) {
        remindSelected();
      } else {
        try {
          htmlPane.setPage(url);
        } catch (Throwable th) {
          JOptionPane.showMessageDialog(ownerFrame, StringResources.getString("FTPMessager.46"));
        }
      }
    }
  }

  void onSelectionChanged(ListSelectionEvent e) {
    // Every selection change, including the deselect caused by removeMessage, disables the
    // per-message buttons. showSelected re-enables them only for a real selection at index 0 or
    // above.
    messageList.repaint();
    remindButton.setEnabled(false);
    deleteButton.setEnabled(false);
    deleteAllButton.setEnabled(store.count() > 0);
    int index = messageList.getSelectedIndex();
    if (index == -1)
      return;
    String subject = (String) messageList.getSelectedValue();
    setStatus(StringResources.getString("FTPMessager.47") + subject);

    showSelected();
  }

  void onCloseClicked(ActionEvent e) {
    closeDialog();
  }

  void onSiteClicked(ActionEvent e) {
    launcher.open(homeUrl);
  }

  void onMailClicked(ActionEvent e) {
    launcher.open(mailAddress);
  }

  private void onDeleteClicked(ActionEvent e) {
    deleteSelected();
  }

  private void onRemindClicked(ActionEvent e) {
    remindSelected();
  }

  public void onDeleteAllClicked(ActionEvent e) {
    // Two separate confirmations are required before anything is written.
    if (JOptionPane.showConfirmDialog(ownerFrame, StringResources.getString("FTPMessager.48"),
        StringResources.getString("FTPMessager.49"), JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
      return;
    if (JOptionPane.showConfirmDialog(ownerFrame, StringResources.getString("FTPMessager.50"),
        StringResources.getString("FTPMessager.51"), JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
      return;

    int days = 10000;
    // The loop always takes index 0, because removeMessage shifts the remaining entries down. It
    // stops when the store count reaches zero, and each ID gets the same 10000-day timestamp as a
    // single delete.
    while (store.count() > 0) {
      String id = store.idAt(0);
      IniFile ini = session.getLogin().getStore();
      Timestamp expires = new Timestamp(System.currentTimeMillis() + (oneDayMillis * days));
      ini.setTimestamp(StringResources.getString("FTPMessager.52"), id, expires);
      removeMessage(0);
    }
    deleteAllButton.setEnabled(false);
  }

  /**
   * Runs loadMessages once, 500 ms after construction, on the event dispatch thread.
   */
  private class DelayedLoader {
    private Timer loadTimer;

    public DelayedLoader() {
      loadTimer = new Timer(500, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ev) {
          loadMessages();
        }
      });
      loadTimer.setRepeats(false);
      loadTimer.start();
    }
  }

  /**
   * Holds the text for its StatusListener. The 2 ms one-shot timer starts as soon as the object is
   * built.
   */
  private class StatusMessage {
    Timer timer;
    String text = null;

    public StatusMessage(String text) {
      timer = new Timer(2, new StatusListener(this));
      this.text = text;
      timer.setRepeats(false);
      timer.start();
    }
  }

  private class StatusListener implements ActionListener {
    StatusMessage msg;

    public StatusListener(StatusMessage msg) {
      this.msg = msg;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
      // A null text leaves the current status unchanged.
      if (msg.text != null) {
        messageArea.setText(msg.text);
      }
    }
  }

  public void showWhenReady() {
    // The dialog is not made visible here. loadMessages shows it after the job completes, and only
    // if messages passed the filters.
    showPending = true;
    startSession();
  }
}
