/*
 * Runs a modal three-tab Swing dialog that finds, downloads and starts an update through
 * FtpJobManager jobs. Clicking check schedules a job stamped with startTime. When the controller
 * reports that job finished, CheckTask matches the stamp and loadUpdate picks the entry for the
 * UpdateQuery and moves to the download tab. Clicking download schedules a second job stamped with
 * fetchTime; its connection events drive the progress bar, and its finish makes installUpdate
 * rename the file and move on to the install tab. Every widget change requested by a callback goes
 * through a StatusUpdate, which applies it from a one-shot Swing Timer.
 */
package app.update;

import app.browser.BrowserOpener;
import app.browser.URLLauncher;
import app.browser.config.Account;
import app.browser.config.StringResources;
import app.ftp.job.FileEvent;
import app.ftp.job.FtpException;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.ftp.job.FtpTask;
import app.ftp.job.SessionListener;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class UpdaterDialog extends JDialog implements SessionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Each value is the time a job was scheduled, used both as that job's id and to tell which job
     * an event belongs to. -1 means no such job has been scheduled yet, which the "> 0" checks
     * rely on.
     */
    private long startTime = -1, fetchTime = -1;

    /**
     * These values double as tab indices: setState passes them straight to StatusUpdate, which
     * selects the tab. They must therefore match the order search, download, install in which
     * initComponents adds the tabs.
     */
    private static int STATE_IDLE = 0, STATE_READY = 1, STATE_INSTALL = 2;

    private FtpJobManager controller; /* FTP processor object */
    private Frame owner; /* parent frame */
    private Account config;
    private String installDir, exePath;
    private UpdateQuery query;
    /**
     * Set by setFinished; it turns the download button into a close button.
     */
    private boolean finished = false;
    private boolean proceedRequested = false;
    /**
     * Set by enableClose; it turns the website button into a close button, and closeRequested
     * records that it was used that way.
     */
    private boolean closeEnabled = false;
    private boolean closeRequested = false;
    private boolean itemLoaded = false;

    private String fileName;
    /**
     * Fallback for the Mac install path: installUpdate starts this one-shot timer after opening
     * the zip, and 20 seconds later it shows the install tab. closeDialog stops it so it cannot
     * fire after the dialog is gone.
     */
    private Timer restartTimer = new Timer(20000, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            setState(STATE_INSTALL);
        }
    });

////////////////////////////////////////////////////////////////////////////////

    private JPanel contentPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private JPanel tabArea = new JPanel();
    private JPanel searchPanel = new JPanel();
    private JPanel headerPanel = new JPanel();
    private PaddedTextArea messageArea = new PaddedTextArea();
    private JPanel searchBody = new JPanel();
    private JButton checkButton = new JButton();
    private JPanel cancelPanel = new JPanel();
    private JButton cancelButton = new JButton();
    private BorderLayout buttonLayout = new BorderLayout();
    private JPanel downloadPanel = new JPanel();
    private JPanel infoPanel = new JPanel();
    private PaddedTextArea descriptionArea = new PaddedTextArea();
    private TextLabel titleLabel = new TextLabel();
    private JPanel downloadBody = new JPanel();
    private JButton downloadButton = new JButton();
    private JPanel installPanel = new JPanel();
    private StretchFlowLayout installLayout = new StretchFlowLayout();
    private TextLabel installLabel = new TextLabel();
    private JPanel installButtonPanel = new JPanel();
    private JButton installButton = new JButton();
    private TextLabel statusLabel = new TextLabel();
    private JTabbedPane tabs = new JTabbedPane();
    private BorderLayout tabLayout = new BorderLayout();
    private BorderLayout searchLayout = new BorderLayout();
    private JPanel searchButtonPanel = new JPanel();
    private StretchFlowLayout searchBodyLayout = new StretchFlowLayout();
    private BorderLayout headerLayout = new BorderLayout();
    private Border headerBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    private BorderLayout downloadLayout = new BorderLayout();
    private BorderLayout infoLayout = new BorderLayout();
    private JPanel descPanel = new JPanel();
    private BorderLayout descLayout = new BorderLayout();
    private Border descBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    private JPanel progressPanel = new JPanel();
    private StretchFlowLayout progressLayout = new StretchFlowLayout();
    private JProgressBar progressBar = new JProgressBar();
    private JPanel downloadButtonPanel = new JPanel();
    private TextLabel progressText = new TextLabel();
    private TextLabel installMessage = new TextLabel();
    private Border frameBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(93, 93, 93), new Color(134, 134, 134)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
    private JPanel goPanel = new JPanel();
    private JButton websiteButton = new JButton();
    private JScrollPane descScroll = new JScrollPane();

////////////////////////////////////////////////////////////////////////////////

    public UpdaterDialog(Frame frame, String title, boolean modal) {
        // Any exception while building or placing the dialog is only printed, so the dialog may
        // come up partly laid out.
        super(frame, title, modal);

        try {
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            initComponents();
            pack();

            // The fixed size replaces the size that pack just computed.
            setSize(new Dimension(450, 400));

            WindowUtil.centerOnParent(frame, this);
            WindowUtil.setDialogButtons(getRootPane(), checkButton, cancelButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

////////////////////////////////////////////////////////////////////////////////

    public UpdaterDialog() {
        // Builds a non-modal dialog titled "Updater" whose parent is a new, unshown Frame.
        this(new Frame(), "Updater", false);

        try {
            initComponents();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Main constructor. It stores the collaborators, shows the search tab and only then registers
     * for controller events, because the callbacks read controller, startTime and fetchTime.
     */
    public UpdaterDialog(Frame owner, FtpJobManager controller, Account config, String installDir, UpdateQuery query) {
        this(owner, StringResources.getString("Updater.3"), true);

        // Enabling window events makes processWindowEvent receive WINDOW_CLOSING, so cleanup runs
        // even though no WindowListener is added.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        this.owner = owner;
        this.query = query;
        this.config = config;
        this.installDir = installDir;
        this.controller = controller;

        // One-shot, so the Mac fallback switches tabs once, not every 20 seconds.
        restartTimer.setRepeats(false);
        setState(STATE_IDLE);

        controller.addListener(this);
    }

////////////////////////////////////////////////////////////////////////////////

    private void initComponents() throws Exception {
        contentPanel.setLayout(mainLayout);
        tabArea.setLayout(tabLayout);
        searchPanel.setLayout(searchLayout);
        messageArea.setBackground(Color.lightGray);
        messageArea.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        messageArea.setBorder(frameBorder);
        messageArea.setPreferredSize(new Dimension(300, 65));
        messageArea.setEditable(false);
        messageArea.setMargin(new Insets(5, 5, 5, 5));
        messageArea.setText(StringResources.getString("Updater.5"));
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        checkButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        checkButton.setText(StringResources.getString("Updater.7"));
        checkButton.setFocusPainted(false);
        checkButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCheckClicked(e);
            }
        });
        cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.setText(StringResources.getString("common.Cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancelClicked(e);
            }
        });
        buttonPanel.setLayout(buttonLayout);
        downloadPanel.setLayout(downloadLayout);
        descriptionArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        descriptionArea.setOpaque(false);
        descriptionArea.setEditable(false);
        descriptionArea.setMargin(new Insets(5, 5, 5, 5));
        descriptionArea.setText(StringResources.getString("Updater.11"));
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        titleLabel.setBackground(Color.white);
        titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        titleLabel.setOpaque(false);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText(StringResources.getString("Updater.13"));
        downloadButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        downloadButton.setFocusPainted(false);
        downloadButton.setText(StringResources.getString("Updater.15"));
        downloadButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onDownloadClicked(e);
            }
        });
        installPanel.setLayout(installLayout);
        installLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        installLabel.setHorizontalAlignment(SwingConstants.CENTER);
        installLabel.setText(StringResources.getString("Updater.17"));
        installButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        installButton.setFocusPainted(false);
        installButton.setText(StringResources.getString("Updater.19"));
        installButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onInstallClicked(e);
            }
        });
        installLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        statusLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        statusLabel.setForeground(Color.red);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Tabs are disabled, so the user cannot switch between them; only setState changes the
        // visible step.
        tabs.setTabPlacement(SwingConstants.LEFT);
        tabs.setEnabled(false);
        tabs.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        searchBody.setLayout(searchBodyLayout);
        searchBodyLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        headerPanel.setBorder(headerBorder);
        headerPanel.setPreferredSize(new Dimension(310, 100));
        headerPanel.setLayout(headerLayout);
        infoPanel.setLayout(infoLayout);
        descPanel.setLayout(descLayout);
        descPanel.setBorder(descBorder);
        descPanel.setOpaque(false);
        descPanel.setPreferredSize(new Dimension(332, 175));
        infoPanel.setBackground(Color.lightGray);
        infoPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        downloadBody.setLayout(progressLayout);
        progressLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        progressBar.setPreferredSize(new Dimension(250, 18));
        progressText.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        progressText.setForeground(Color.red);
        progressText.setHorizontalAlignment(SwingConstants.CENTER);
        progressText.setText(" ");
        downloadBody.setPreferredSize(new Dimension(270, 100));
        installMessage.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        installMessage.setHorizontalAlignment(SwingConstants.CENTER);
        // The install hint is built by joining two resource strings.
        installMessage.setText(StringResources.getString("Updater.25") + StringResources.getString("Updater.26"));
        websiteButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        websiteButton.setText(StringResources.getString("Updater.28"));
        websiteButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onWebsiteClicked(e);
            }
        });
        descScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        descScroll.getViewport().setBackground(Color.lightGray);
        descScroll.setOpaque(false);
        getContentPane().add(contentPanel);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        cancelPanel.add(cancelButton);
        contentPanel.add(tabArea, BorderLayout.CENTER);
        searchBody.add(searchButtonPanel);
        searchButtonPanel.add(checkButton);
        searchBody.add(statusLabel);
        installPanel.add(installLabel);
        installPanel.add(installButtonPanel);
        installPanel.add(installMessage);
        installButtonPanel.add(installButton);
        tabArea.add(tabs, BorderLayout.CENTER);
        searchPanel.add(headerPanel, BorderLayout.NORTH);
        searchPanel.add(searchBody, BorderLayout.CENTER);
        buttonPanel.add(cancelPanel, BorderLayout.EAST);
        headerPanel.add(messageArea, BorderLayout.CENTER);
        descPanel.add(infoPanel, BorderLayout.CENTER);
        downloadBody.add(downloadButtonPanel);
        downloadButtonPanel.add(downloadButton);
        downloadBody.add(progressPanel);
        downloadBody.add(progressText);
        progressPanel.add(progressBar);
        // The order of these three tabs must match STATE_IDLE, STATE_READY and STATE_INSTALL.
        tabs.add(searchPanel, "Search");
        tabs.add(downloadPanel, "Download");
        tabs.add(installPanel, "Install");
        infoPanel.add(titleLabel, BorderLayout.NORTH);
        descScroll.getViewport().add(descriptionArea);
        downloadPanel.add(downloadBody, BorderLayout.SOUTH);
        downloadPanel.add(descPanel, BorderLayout.CENTER);
        buttonPanel.add(goPanel, BorderLayout.WEST);
        goPanel.add(websiteButton);
        infoPanel.add(descScroll, BorderLayout.CENTER);
        // The bar runs from 0 to 100 because the FileEvent progress it shows is also written out
        // as a percentage.
        progressBar.setMaximum(100);
    }

////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onTaskStarted(FileEvent update) {
        // Controller callbacks update the UI only through StatusUpdate, never by touching widgets
        // directly.
        showStatus(update.getMessageText());
    }

    /**
     * The empty callbacks below are events this dialog does not react to.
     */
    @Override
    public void onFileProgress(FileEvent update) {
    }

    @Override
    public void onInstallationBanned(FileEvent update) {
    }

    @Override
    public void onJobFinished(FileEvent update) {
        // Finishing is handled 500 ms later by CheckTask, which decides from the event's stamp
        // whether the search or the download job ended.
        new CheckTask(update);
    }

    @Override
    public void onJobAborted(FileEvent update) {
        showStatus(update.getErrorMessage());
    }

    @Override
    public void onConnectionStatus(FileEvent update) {
        // Progress is shown only for the download job: the event must match fetchTime, and
        // fetchTime must be set. Events from the search job are ignored here.
        if (update.matchesSourceSize(fetchTime) && fetchTime > 0) {
            new StatusUpdate(update);
        }
    }

    @Override
    public void onTaskFinished(FileEvent update) {
    }

    @Override
    public void onInstallationStatus(FileEvent update) {
    }

    @Override
    public void onInstallationApproved(FileEvent update) {
    }

    @Override
    public void onJobStarted(FileEvent update) {
    }

////////////////////////////////////////////////////////////////////////////////

    private void setState(int state) /* idle, ready, or install */ {
        // Selects the tab numbered by state and clears the status text, each through its own
        // timer.
        new StatusUpdate(state);
        showStatus(" ");
    }

    private void showStatus(String message) {
        new StatusUpdate(message);
    }

    /**
     * Schedules the search job (pwd, size, quit) under a fresh startTime stamp, which CheckTask
     * later compares against the finished event. If the controller is busy, the user is told, and
     * the check button is re-enabled so they can retry. Any other FtpException is only printed,
     * and the button then stays disabled. Callers ignore the returned flag.
     */
    private boolean checkForUpdates() {
        try {
            startTime = System.currentTimeMillis();

            FtpJob job = new FtpJob(startTime, controller);
            job.addTask(FtpTask.createPwdTask(controller, StringResources.getString("Updater.33")));
            job.addTask(FtpTask.createSizeTask(controller));
            job.addTask(FtpTask.createQuitTask(StringResources.getString("Updater.34")));
            job.schedule();

            return true;
        } catch (FtpException ex) {
            if (ex.getErrorCode() == ex.ERROR_BUSY) {
                JOptionPane.showMessageDialog(owner,
                        StringResources.getString("Updater.35") +
                                StringResources.getString("Updater.36"));

                showStatus(" ");
                checkButton.setEnabled(true);
            } else {
                ex.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Runs after the search job finishes. It looks up the entry for query in the controller's
     * system prefs and keeps its file name for the download step. With no match it shows a message
     * and clicks cancel, which hides the dialog and detaches it from the controller. On success it
     * moves to the download tab.
     */
    private boolean loadUpdate() {
        ProductList updates = new ProductList(controller.getSystemPrefs());
        ProductEntry entry = updates.findMatch(query);

        if (entry == null) { // if null, no update entries for this on server
            JOptionPane.showMessageDialog(owner, StringResources.getString("Updater.38"),
                    StringResources.getString("Updater.39"), JOptionPane.INFORMATION_MESSAGE);

            cancelButton.doClick();
            return false;
        }

        fileName = entry.file;
        titleLabel.setText(entry.title);
        descriptionArea.setText(entry.description);
        itemLoaded = true;

        setState(STATE_READY);
        return true;
    }

    /**
     * Schedules the transfer, store and quit tasks under a fresh fetchTime stamp. That stamp is
     * how onConnectionStatus and CheckTask recognise this job's events. The store task places
     * fileName in installDir.
     */
    private boolean downloadFile() {
        try {
            fetchTime = System.currentTimeMillis();

            FtpJob job = new FtpJob(fetchTime, controller);
            job.addTask(FtpTask.createTransferTask(controller, config, false, true, StringResources.getString("Updater.40")));
            job.addTask(FtpTask.createStoreTask(fileName, installDir, false, StringResources.getString("Updater.41"), true));
            job.addTask(FtpTask.createQuitTask(StringResources.getString("Updater.42")));
            job.schedule();
            return true;
        } catch (FtpException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Runs after the download job finishes. Both branches join installDir and fileName by plain
     * concatenation, so installDir must already end with a path separator. Any exception is shown
     * in the status label and printed, and the dialog stays on the download tab.
     */
    private void installUpdate() {
        try {
            // Mac update: rename the download to a zip and open it from the Updates folder...

            if (FileUtil.namesMatch(fileName, "mac.upd")) {
                String zipName = fileName + ".zip";
                String fromPath = installDir + fileName, toZipPath = installDir + zipName;

                File fromFile = new File(fromPath), toZip = new File(toZipPath);

                // An older zip with the target name is removed first so the rename can take its
                // place. This only happens when the new download exists.
                if (fromFile.exists() && toZip.exists()) {
                    toZip.delete(); // delete the old one
                }
                fromFile.renameTo(toZip);

                // Removes any install.app left in Updates, which opening the zip may otherwise
                // collide with.
                FileUtil.deletePath("Updates/install.app");

                String unzipPath = FileUtil.getAppDir() + "/Updates/";
                new BrowserOpener(owner).openUri(BrowserOpener.fileToUri(unzipPath, zipName));

                // if nothing happens within 20 seconds, move on to the install tab

                restartTimer.start();
            } else {
                // For other packages the download becomes name.exe, and exePath keeps that path
                // for onInstallClicked.
                String fromExePath = installDir + fileName;
                String toExePath = installDir + fileName + ".exe";
                File fromExe = new File(fromExePath), toExe = new File(toExePath);

                if (fromExe.exists() && toExe.exists()) {
                    toExe.delete(); // delete the old one
                }
                fromExe.renameTo(toExe); // rename FTP download to exe
                exePath = toExePath; // so we can use directly later

                setState(STATE_INSTALL);
            }
        } catch (Exception ex) {
            showStatus(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Cleanup shared by every way of closing: no restartTimer firing and no controller events
     * afterwards.
     */
    private void closeDialog() {
        restartTimer.stop();
        controller.removeListener(this);
    }

////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // The superclass runs first, so the default dispose-on-close still happens before the
        // listener is removed.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            closeDialog();
        }
    }

////////////////////////////////////////////////////////////////////////////////

    private void onCheckClicked(ActionEvent e) {
        // The button stays disabled until CheckTask re-enables it after the job finishes, or until
        // checkForUpdates reports a busy controller.
        checkButton.setEnabled(false);
        checkForUpdates();
    }

    private void onCancelClicked(ActionEvent e) {
        setVisible(false);
        closeDialog();
    }

    /**
     * Normally starts the download. After setFinished has been called, this button closes the
     * dialog instead. proceedRequested is set in both cases, so the owner can tell that this
     * button was pressed.
     */
    private void onDownloadClicked(ActionEvent e) {
        proceedRequested = true;

        if (finished) {
            setVisible(false);
            closeDialog();
            return;
        }

        downloadButton.setEnabled(false);
        downloadFile();
    }

    /**
     * Hands over to the installer and ends the whole application. On Mac it opens a file address
     * inside installDir. Elsewhere it runs exePath, which only installUpdate's non-Mac branch
     * sets. If starting fails, the error is shown and the application keeps running.
     */
    private void onInstallClicked(ActionEvent e) {
        try {
            if (WindowUtil.isMac()) {
                String updPath = installDir;

                new BrowserOpener(owner).openUri(BrowserOpener.fileToUri(updPath, StringResources.getString("Updater.48")));
                System.exit(0);
            } else {
                Runtime.getRuntime().exec(new String[] { exePath });
                System.exit(0);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(owner,
                    StringResources.getString("Updater.49") + ex.getMessage(),
                    StringResources.getString("Updater.50"), JOptionPane.ERROR_MESSAGE);

            ex.printStackTrace();
        }
    }

    /**
     * After enableClose this button closes the dialog and sets closeRequested. Otherwise it opens
     * a fixed web address through URLLauncher.
     */
    private void onWebsiteClicked(ActionEvent e) {
        if (closeEnabled) {
            setVisible(false);
            closeDialog();
            closeRequested = true;
            return;
        }

        new URLLauncher(owner).open("http://www.product.example");
    }

////////////////////////////////////////////////////////////////////////////////

    private class ProgressListener implements ActionListener {
        /**
         * The request to apply. Of its three fields, fileName and update count as set only when
         * non-null, and tabIndex only when not -1.
         */
        StatusUpdate status;

        public ProgressListener(StatusUpdate status) {
            this.status = status;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (status.fileName != null) {
                statusLabel.setText(status.fileName);
                progressText.setText(status.fileName);
            }

            if (status.update != null) {
                progressBar.setValue(status.update.getProgress());
                // The percentage text goes through showStatus, which schedules another
                // StatusUpdate. The label therefore changes one tick after the bar. For example,
                // progress 40 sets the bar to 40 and then shows the prefix followed by "40%".
                showStatus(StringResources.getString("Updater.0") + status.update.getProgress() + "%");
            }

            if (status.tabIndex != -1) {
                tabs.setSelectedIndex(status.tabIndex);
            }
        }
    }

////////////////////////////////////////////////////////////////////////////////

    private class StatusUpdate extends Object {
        /**
         * Each instance carries a single UI change: a status text, a progress event or a tab
         * index. Its constructor starts a 2 ms one-shot timer whose ProgressListener applies that
         * change. Nothing else keeps a reference to the instance.
         */
        Timer timer;
        String fileName;
        FileEvent update;
        int tabIndex;

        public StatusUpdate(String fileName) {
            timer = new Timer(2, new ProgressListener(this));
            this.fileName = null;
            this.update = null;
            this.tabIndex = -1;
            this.fileName = fileName;
            timer.setRepeats(false);
            timer.start();
        }

        public StatusUpdate(FileEvent update) {
            timer = new Timer(2, new ProgressListener(this));
            this.fileName = null;
            this.update = null;
            this.tabIndex = -1;
            this.update = update;
            timer.setRepeats(false);
            timer.start();
        }

        public StatusUpdate(int tabIndex) {
            timer = new Timer(2, new ProgressListener(this));
            this.fileName = null;
            this.update = null;
            this.tabIndex = -1;
            this.tabIndex = tabIndex;
            timer.setRepeats(false);
            timer.start();
        }
    }

////////////////////////////////////////////////////////////////////////////////

    private class CheckTask extends Object {
        /**
         * The finished event. The timer's listener reads it to decide which job ended.
         */
        private FileEvent update;

        public CheckTask(FileEvent update) {
            this.update = update;
            checkTimer.setRepeats(false);
            checkTimer.start();
        }

        /**
         * Re-enables the check button, then branches on the event stamp. A match with startTime
         * means the search ended and loads the entry. A match with fetchTime means the download
         * ended and installs it. An event matching neither stamp does nothing.
         */
        private Timer checkTimer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkButton.setEnabled(true);

                if (update.matchesSourceSize(startTime) && startTime > 0) {
                    loadUpdate();
                } else if (update.matchesSourceSize(fetchTime) && fetchTime > 0) {
                    installUpdate();
                }
            }
        });
    }

////////////////////////////////////////////////////////////////////////////////

    public void showProduct(ProductEntry product) {
        fileName = product.file;
        titleLabel.setText(product.title);
        descriptionArea.setText(product.description);
        setState(STATE_READY);
        setVisible(true);
    }

    /**
     * Returns to the search tab and shows the dialog. It does not reset stamps or flags.
     */
    public void reset() {
        setState(STATE_IDLE);
        setVisible(true);
    }

    /**
     * Relabels the download button and hides the bar. From then on, clicking the button closes the
     * dialog instead of downloading.
     */
    public void setFinished(String text) {
        downloadButton.setText(text);
        progressBar.setVisible(false);
        finished = true;
    }

    public boolean isProceedRequested() {
        return proceedRequested;
    }

    /**
     * Relabels the website button. From then on, clicking it closes the dialog and sets
     * closeRequested.
     */
    public void enableClose(String text) {
        websiteButton.setText(text);
        closeEnabled = true;
    }

    public boolean isCloseRequested() {
        return closeRequested;
    }

    /**
     * True once loadUpdate has found a matching entry. showProduct does not set it.
     */
    public boolean isItemLoaded() {
        return itemLoaded;
    }

////////////////////////////////////////////////////////////////////////////////

}
