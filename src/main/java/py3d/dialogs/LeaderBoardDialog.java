/*
 * Shows an FTP-backed leader board in tabs, keyed by location, and drives a chain of FTP jobs that
 * load it, upload cast entries, delete files and purge old ones. Each job is tagged with one of
 * six ids derived from the dialog's hash code, and the shared listener picks the next step by
 * testing a finished job against those ids. Opening the window fires the first report job; its
 * completion converts production files, rebuilds the tabs, then uploads entries with no local
 * title or runs a purge, else logs off. Button-started jobs finish by re-running a report job,
 * whose completion rebuilds the tabs and logs off.
 */
package py3d.dialogs;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import app.browser.config.Account;
import app.ftp.job.FileEvent;
import app.ftp.job.FileEventAdapter;
import app.ftp.job.FtpException;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.ftp.job.FtpTask;
import app.ftp.job.SessionListener;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.WindowUtil;
import app.project.leaderboard.LeaderBoard;
import app.project.leaderboard.LeaderBoardEntry;
import app.curve.Production;
import app.ui.widgets.FlashButton;
import app.ui.widgets.FlashLabel;
import app.ui.widgets.FlashSpinner;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import py3d.app.Application;
import py3d.app.StringResources;
import app.install.report.ScrollListPanel;

/**
 * Modal dialog whose buttons start disabled and are switched on by refreshTabs once a report job
 * has loaded the board.
 */
public class LeaderBoardDialog extends JDialog {
    private Frame parentFrame;
    private Application session;
    private FtpJobManager jobManager;
    // Job ids are derived from this dialog's hash code so finished jobs can be told apart.
    private long baseId = hashCode();
    /**
     * With a hash code of 1000 the ids are base 1000, refresh 1001, send 1002, report 1003, exit
     * 1004 and broadcast 1005; each branch in onJobFinished tests for exactly one of them.
     */
    private long refreshId = baseId + 1L;
    private long sendId = baseId + 2L;
    private long reportId = baseId + 3L;
    private long exitId = baseId + 4L;
    private long broadcastId = baseId + 5L;
    /**
     * Holds one ScrollListPanel per tab, cleared and refilled together with the tabs in
     * refreshTabs.
     */
    private Vector entries = new Vector();
    private LeaderBoard leaderBoard;
    /**
     * Fallback tab title for keys with no title; the session constructor replaces it with a
     * localized string, and sendUnlocatedEntries compares titles against it to find entries to
     * upload.
     */
    private String noLocalInfo = "No Local Info";
    private JPanel mainPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private BorderLayout dialogLayout = new BorderLayout();
    private JPanel bottomPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JTabbedPane tabs = new JTabbedPane();
    private StretchFlowLayout buttonPanelLayout = new StretchFlowLayout();
    private FlashButton resetButton = new FlashButton();
    private FlashButton sendButton = new FlashButton();
    private BorderLayout bottomLayout = new BorderLayout();
    private FlashButton exitButton = new FlashButton();
    private FlashButton purgeApplyButton = new FlashButton();
    private JPanel contentPanel = new JPanel();
    private BorderLayout contentLayout = new BorderLayout();
    private Border panelBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    private FlashSpinner purgeSpinner = new FlashSpinner();
    private TextLabel purgeLabel = new TextLabel();
    private FlashLabel statusLabel = new FlashLabel();
    private FlashButton broadcastButton = new FlashButton();
    private PaddedTextArea infoArea = new PaddedTextArea();
    private JPanel purgePanel = new JPanel();
    private BoxLayoutAdapter purgeLayout = new BoxLayoutAdapter();
    private JPanel sidePanel = new JPanel();
    private StretchFlowLayout sidePanelLayout = new StretchFlowLayout();
    /**
     * Registered with the job manager when the window opens and removed on close, so job events
     * only reach this dialog while it is showing.
     */
    private SessionListener eventListener = new FileEventAdapter() {
        @Override
        public void onInstallationStatus(FileEvent event) {
            // A busy session disables every action that would start an upload or purge; the exit
            // button stays usable.
            if (event.getSessionState() == FtpJobManager.STATE_BUSY) {
                LeaderBoardDialog.this.sendButton.setPendingEnabled(false);
                LeaderBoardDialog.this.resetButton.setPendingEnabled(false);
                LeaderBoardDialog.this.broadcastButton.setPendingEnabled(false);
                LeaderBoardDialog.this.purgeApplyButton.setPendingEnabled(false);
                LeaderBoardDialog.this.purgeSpinner.setPendingEnabled(false);
            }

        }

        @Override
        public void onJobStarted(FileEvent event) {
            // The status label is hidden again in refreshTabs, so it is visible only while a job
            // runs.
            LeaderBoardDialog.this.statusLabel.setPendingVisible(true);
        }

        @Override
        public void onJobFinished(FileEvent event) {
            // Initial report job from onWindowOpened: convert local production files and rebuild
            // tabs first, then upload unlocated entries; only when there are none does it try a
            // purge, and only when no purge job is created does it log off.
            if (event.matchesSourceSize(LeaderBoardDialog.this.baseId)) {
                LeaderBoardDialog.this.convertProductFiles();
                LeaderBoardDialog.this.refreshTabs();
                // Short-circuit order matters: runPurge is not called when an upload was started,
                // because the upload's own completion (broadcastId branch) runs the purge
                // afterwards.
                if (!LeaderBoardDialog.this.sendUnlocatedEntries() && !LeaderBoardDialog.this.runPurge()) {
                    LeaderBoardDialog.this.jobManager.logoffNow();
                }
            } else if (event.matchesSourceSize(LeaderBoardDialog.this.refreshId)) {
                // Purge job finished; a new report job with reportId reloads the remote state and
                // ends the chain.
                new ReportSender(LeaderBoardDialog.this.reportId);
            } else if (event.matchesSourceSize(LeaderBoardDialog.this.sendId)) {
                new ReportSender(LeaderBoardDialog.this.reportId);
            } else if (event.matchesSourceSize(LeaderBoardDialog.this.exitId)) {
                new ReportSender(LeaderBoardDialog.this.reportId);
            } else if (event.matchesSourceSize(LeaderBoardDialog.this.reportId)) {
                // Last link of every chain: show the reloaded board and drop the connection.
                LeaderBoardDialog.this.refreshTabs();
                LeaderBoardDialog.this.jobManager.logoffNow();
            } else if (event.matchesSourceSize(LeaderBoardDialog.this.broadcastId)) {
                // Cast-list upload finished; a purge may follow, whose completion in turn triggers
                // the final report.
                LeaderBoardDialog.this.refreshTabs();
                if (!LeaderBoardDialog.this.runPurge()) {
                    LeaderBoardDialog.this.jobManager.logoffNow();
                }
            }

        }

        @Override
        public void onJobAborted(FileEvent event) {
            // Any aborted job hides the dialog after showing the error text, and lets go of the
            // job manager as closing the window does.
            JOptionPane.showMessageDialog(LeaderBoardDialog.this.parentFrame, StringResources.getText("ppt.LeaderBoardMgr.29") + event.getErrorMessage(), StringResources.getText("ppt.LeaderBoardMgr.30"), JOptionPane.ERROR_MESSAGE);
            // Calls the close handler directly because hiding the dialog does not fire
            // windowClosing, so the listener would otherwise stay registered and the session stay
            // logged on.
            LeaderBoardDialog.this.onWindowClosing(null);
            LeaderBoardDialog.this.setVisible(false);
        }

        @Override
        public void onTaskStarted(FileEvent event) {
            // Prefixes each task's message with a localized label so the status line names the
            // step in progress.
            LeaderBoardDialog.this.statusLabel.setPendingText(StringResources.getText("ppt.LeaderBoardMgr.31") + event.getMessageText());
        }

        @Override
        public void onTaskFinished(FileEvent event) {
            LeaderBoardDialog.this.statusLabel.setPendingText("");
            // Only store tasks of the cast-list upload job are recorded into the local master cast
            // list; other finished tasks only clear the status text.
            if (event.matchesSourceSize(LeaderBoardDialog.this.broadcastId) && event.matchesFlag(FtpTask.TYPE_STORE)) {
                LeaderBoardDialog.this.saveCastListEntry(event.getFileInfo());
            }

        }

        @Override
        public void onFileProgress(FileEvent event) {
            // Shows the event's message text in a plain message box for every progress event
            // received.
            JOptionPane.showMessageDialog(LeaderBoardDialog.this.parentFrame, event.getMessageText());
        }

        @Override
        public void onInstallationBanned(FileEvent event) {
            // Reports the error text but, unlike an aborted job, leaves the dialog open and the
            // listener registered.
            JOptionPane.showMessageDialog(LeaderBoardDialog.this.parentFrame, StringResources.getText("ppt.LeaderBoardMgr.33") + event.getErrorMessage(), StringResources.getText("ppt.LeaderBoardMgr.34"), JOptionPane.ERROR_MESSAGE);
        }
    };

    /**
     * Builds only the layout; session, parentFrame, jobManager and leaderBoard are not assigned
     * here.
     */
    public LeaderBoardDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);

        try {
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.initComponents();
            this.pack();
            // Sized to match the parent frame and centered over it, after pack has computed
            // preferred sizes.
            this.setSize(new Dimension(frame.getWidth(), frame.getHeight()));
            WindowUtil.center(frame, this);
            WindowUtil.setDefaultButton(this.getRootPane(), this.exitButton, this.exitButton);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Uses a new, unshown Frame as owner and a non-modal dialog.
     */
    public LeaderBoardDialog() {
        this(new Frame(), "LeaderBoardMgr", false);
    }

    /**
     * Main constructor: fields from the session are assigned before initComponents so the purge
     * spinner already has its model when its change listener is attached.
     */
    public LeaderBoardDialog(Frame parentFrame, Application session) {
        super(parentFrame, StringResources.getText("ppt.LeaderBoardMgr.9"), true);
        try {
            this.session = session;
            this.parentFrame = parentFrame;
            this.jobManager = session.getScheduler();
            // The board reads from the configured casts directory and leaders ini file; it stays
            // empty until refreshTabs calls load.
            this.leaderBoard = new LeaderBoard(session.getPreferences().getCastsDir(), session.getPreferences().getLeadersIniFile());
            this.noLocalInfo = StringResources.getText("ppt.LeaderBoardMgr.10");
            // The stored purge setting, default 14, must lie within 1 to 32; SpinnerNumberModel
            // throws IllegalArgumentException otherwise, and the catch below then skips the rest
            // of the setup.
            SpinnerNumberModel model = new SpinnerNumberModel(session.getNetworkHandler().getSetupInt("LeaderBoardPurge", 14), 1, 32, 1);
            this.purgeSpinner.setModel(model);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.initComponents();
            this.pack();
            this.setSize(new Dimension(parentFrame.getWidth(), parentFrame.getHeight()));
            WindowUtil.center(parentFrame, this);
            WindowUtil.setDefaultButton(this.getRootPane(), this.exitButton, this.exitButton);
            // Hidden after layout so it keeps no space in the button column.
            this.resetButton.setVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the component tree: tabs in the centre, a button column to the east holding send,
     * broadcast, reset and a bordered side panel (info text, purge spinner and label, apply
     * button), and a bottom strip with the status label above the exit button.
     */
    private void initComponents() throws Exception {
        this.infoArea.setBorder((Border)null);
        this.mainPanel.setLayout(this.mainLayout);
        this.getContentPane().setLayout(this.dialogLayout);
        this.buttonPanel.setLayout(this.buttonPanelLayout);
        // Action buttons and the spinner start disabled; refreshTabs enables them after the first
        // load.
        this.resetButton.setEnabled(false);
        this.resetButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.resetButton.setText(StringResources.getText("ppt.LeaderBoardMgr.13"));
        this.sendButton.setEnabled(false);
        this.sendButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.sendButton.setText(StringResources.getText("ppt.LeaderBoardMgr.15"));
        this.sendButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                LeaderBoardDialog.this.onSendClicked(event);
            }
        });
        this.bottomPanel.setLayout(this.bottomLayout);
        this.exitButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.exitButton.setText(StringResources.getText("common.Exit"));
        this.exitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                LeaderBoardDialog.this.onExitClicked(event);
            }
        });
        this.purgeApplyButton.setEnabled(false);
        this.purgeApplyButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.purgeApplyButton.setText(StringResources.getText("ppt.LeaderBoardMgr.19"));
        this.purgeApplyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                LeaderBoardDialog.this.onApplyClicked(event);
            }
        });
        this.contentPanel.setLayout(this.contentLayout);
        this.contentPanel.setBorder(this.panelBorder);
        this.purgeLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.purgeLabel.setText(StringResources.getText("ppt.LeaderBoardMgr.21"));
        this.purgeSpinner.setEnabled(false);
        this.purgeSpinner.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.purgeSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                LeaderBoardDialog.this.onPurgeChanged(event);
            }
        });
        this.statusLabel.setFont(new Font("Dialog", Font.BOLD, 11));
        this.statusLabel.setForeground(Color.red);
        this.statusLabel.setText(StringResources.getText("ppt.LeaderBoardMgr.24"));
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent event) {
                LeaderBoardDialog.this.onWindowOpened(event);
            }

            @Override
            public void windowClosing(WindowEvent event) {
                LeaderBoardDialog.this.onWindowClosing(event);
            }
        });
        this.broadcastButton.setEnabled(false);
        this.broadcastButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.broadcastButton.setText(StringResources.getText("ppt.LeaderBoardMgr.26"));
        this.broadcastButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                LeaderBoardDialog.this.onBroadcastClicked(event);
            }
        });
        this.infoArea.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.infoArea.setOpaque(false);
        this.infoArea.setEditable(false);
        this.infoArea.setText(StringResources.getText("ppt.LeaderBoardMgr.28"));
        this.infoArea.setLineWrap(true);
        this.infoArea.setWrapStyleWord(true);
        this.purgePanel.setLayout(this.purgeLayout);
        this.sidePanel.setLayout(this.sidePanelLayout);
        this.sidePanel.setBorder(BorderFactory.createEtchedBorder());
        this.mainPanel.add(this.buttonPanel, "East");
        this.purgePanel.add(this.purgeSpinner);
        this.purgePanel.add(this.purgeLabel);
        this.sidePanel.add(this.infoArea);
        this.sidePanel.add(this.purgePanel);
        this.sidePanel.add(this.purgeApplyButton);
        this.buttonPanel.add(this.sendButton);
        this.buttonPanel.add(this.broadcastButton);
        this.buttonPanel.add(this.resetButton);
        this.buttonPanel.add(this.sidePanel);
        this.mainPanel.add(this.tabs, "Center");
        this.contentPanel.add(this.bottomPanel, "South");
        this.contentPanel.add(this.mainPanel, "Center");
        this.getContentPane().add(this.contentPanel, "Center");
        this.bottomPanel.add(this.exitButton, "East");
        this.bottomPanel.add(this.statusLabel, "North");
    }

    /**
     * Rebuilds the tabs from the board, then resets the buttons: send and broadcast only when the
     * board has entries, apply always off until the spinner changes, spinner on.
     */
    private void refreshTabs() {
        // Reloads from the job manager's directory listing, so it reflects whatever the last
        // finished job left on the server.
        this.leaderBoard.load(this.jobManager.getDirLister());
        this.tabs.removeAll();
        this.entries.removeAllElements();
        Enumeration keys = this.leaderBoard.keys();

        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            Vector tabEntries = this.leaderBoard.getEntries(key);
            String title = this.leaderBoard.getTitle(key);
            // A key with no title still gets a tab, labelled with noLocalInfo;
            // sendUnlocatedEntries treats such entries as needing upload.
            if (title == null) {
                title = this.noLocalInfo;
            }

            ScrollListPanel panel = new ScrollListPanel(title, key, tabEntries);
            this.entries.add(panel);
            this.tabs.addTab(title, panel);
        }

        // Called on the event thread after a job finishes, so hiding here clears the job-running
        // indicator.
        this.statusLabel.setVisible(false);
        this.sendButton.setEnabled(!this.leaderBoard.isEmpty());
        this.resetButton.setEnabled(false);
        this.broadcastButton.setEnabled(!this.leaderBoard.isEmpty());
        this.purgeApplyButton.setEnabled(false);
        this.purgeSpinner.setEnabled(true);
    }

    private String getBaseDir() {
        return this.session.getPreferences().getCastsDir();
    }

    /**
     * Merges the ini file at the task's remote path into the account's local master cast list; a
     * file with no Performer/Type value is ignored entirely.
     */
    private void saveCastListEntry(FtpTask task) {
        IniFile castEntry = new IniFile(task.getRemotePath());
        String performerType = castEntry.getRaw("Performer", "Type", (String)null);
        if (performerType == null) {
            return;
        } else {
            // For a guest competitor the matching board entry, found by script id and an index
            // parsed from the display path, gets the competitor's name, group and e-mail; no match
            // leaves the board unchanged.
            if (performerType.equalsIgnoreCase("GuestCompetitor")) {
                String scriptId = castEntry.getRaw("Performer", "ScriptID", "");
                String name = castEntry.getRaw("Competitor", "Name", "");
                String group = castEntry.getRaw("Competitor", "Group", "");
                String email = castEntry.getRaw("Competitor", "EMail", "");
                int index = LeaderBoardEntry.parseIndex(task.getDisplayPath());
                LeaderBoardEntry entry = this.leaderBoard.findEntry(scriptId, index);
                if (entry != null) {
                    entry.setCompetitor(name, group, email);
                }
            }

            // Same directory that convertProductFiles creates: with casts dir "/c/" and prefix
            // "ab" this gives "/c/+ab" plus separator, so the file is "/c/+ab/masterCastList.ini".
            String accountDir = this.getBaseDir() + '+' + this.jobManager.getAccount().getPrefix() + File.separator;
            String masterPath = accountDir + "masterCastList.ini";
            IniFile masterList = new IniFile(masterPath);
            masterList.mergeFrom(castEntry, false);
            masterList.tryRefresh();
            return;
        }
    }

    /**
     * Re-saves each .prod file in the account directory and copies the master cast list from its
     * contents directory into the account's folder under the casts directory.
     */
    private void convertProductFiles() {
        try {
            FileUtil.ensureDirectory(this.getBaseDir());
            // The '+' joins the casts dir and account prefix into one directory name, not a path
            // separator.
            String targetDir = this.getBaseDir() + '+' + this.jobManager.getAccount().getPrefix();
            String accountDir = this.jobManager.getAccountDir();
            (new File(targetDir)).mkdirs();
            String[] productFiles = FileUtil.listFiles(accountDir, ".prod");

            // Every iteration copies to the same target path, so each production writes to one
            // shared masterCastList.ini; the first exception stops the loop and is only printed.
            for(int i = 0; i < productFiles.length; ++i) {
                Production production = new Production(accountDir + productFiles[i], this.session.getPreferences().getTempDir());
                production.save((TextLabel)null, false);
                String sourcePath = production.getContentsDir() + "masterCastList.ini";
                String targetPath = targetDir + File.separator + "masterCastList.ini";
                (new File(targetDir)).mkdirs();
                FileUtil.copyFile(sourcePath, targetPath);
            }
        } catch (Exception ex) {
            // Failures are printed and swallowed, so the caller still rebuilds the tabs and
            // continues the job chain.
            ex.printStackTrace();
        }

    }

    /**
     * Starts a purge job tagged with refreshId, using the day count last stored by the spinner
     * (default 14).
     */
    private boolean runPurge() {
        int purgeDays = this.session.getNetworkHandler().getSetupInt("LeaderBoardPurge", 14);
        Account account = new Account(this.session.getNetworkHandler().getHomeAccount(), "home");
        FtpJob job = this.leaderBoard.createPurgeJob(this.jobManager, this.refreshId, account, purgeDays);
        // A null job means the board had nothing to purge; callers then log off or show an
        // information message.
        if (job == null) {
            return false;
        } else {
            try {
                job.schedule();
            } catch (FtpException ex) {
                ex.printStackTrace();
            }

            // The result only says whether a job was created; a scheduling FtpException is printed
            // and still counts as true.
            return true;
        }
    }

    /**
     * Collects entries whose location key has no title or has the noLocalInfo title, and uploads
     * them; returns whether an upload was started.
     */
    private boolean sendUnlocatedEntries() {
        Vector unlocated = new Vector();
        LeaderBoardEntry[] allEntries = this.leaderBoard.getEntryArray();

        for(int i = 0; i < allEntries.length; ++i) {
            LeaderBoardEntry entry = allEntries[i];
            // Example: of three entries where one key has no title and one title equals
            // noLocalInfo ignoring case, two are collected and the method returns true.
            String title = this.leaderBoard.findTitle(entry.getLocationKey());
            if (title == null) {
                unlocated.addElement(allEntries[i]);
            } else if (title.equalsIgnoreCase(this.noLocalInfo)) {
                unlocated.addElement(allEntries[i]);
            }
        }

        if (unlocated.size() == 0) {
            return false;
        } else {
            new CastListSender(unlocated);
            return true;
        }
    }

    /**
     * JTabbedPane returns null when it has no tabs, so the two getters below need at least one tab
     * to exist.
     */
    private ScrollListPanel getSelectedTab() {
        return (ScrollListPanel)this.tabs.getSelectedComponent();
    }

    /**
     * The selected panel's title is passed to getFileNames as the board key in onSendClicked.
     */
    private String getSelectedKey() {
        return this.getSelectedTab().getTitle();
    }

    private String getSelectedLabel() {
        return this.getSelectedTab().getSubtitle();
    }

    /**
     * The listener is added before the first job is queued so its job-finished event is not
     * missed.
     */
    private void onWindowOpened(WindowEvent event) {
        this.jobManager.addListener(this.eventListener);
        new ReportSender(this.baseId);
    }

    /**
     * Removes the listener first so the logoff's events no longer reach this dialog.
     */
    private void onWindowClosing(WindowEvent event) {
        this.jobManager.removeListener(this.eventListener);
        this.jobManager.logoffNow();
    }

    /**
     * Saves the new day count straight into the setup, where runPurge reads it, then offers Apply
     * when the board has entries.
     */
    private void onPurgeChanged(ChangeEvent event) {
        // The cast holds because the spinner model was built from int values, so its values are
        // Integer.
        this.session.getNetworkHandler().setSetupInt("LeaderBoardPurge", (Integer)this.purgeSpinner.getValue());
        this.purgeApplyButton.setEnabled(!this.leaderBoard.isEmpty());
    }

    /**
     * Hiding does not raise windowClosing, so the close handler is run by hand first.
     */
    private void onExitClicked(ActionEvent event) {
        this.onWindowClosing(null);
        this.setVisible(false);
    }

    /**
     * The apply button is disabled whether or not a purge job was created; changing the spinner
     * enables it again.
     */
    private void onApplyClicked(ActionEvent event) {
        if (!this.runPurge()) {
            JOptionPane.showMessageDialog(this.parentFrame, StringResources.getText("ppt.LeaderBoardMgr.56"), StringResources.getText("ppt.LeaderBoardMgr.57"), JOptionPane.INFORMATION_MESSAGE);
        }

        this.purgeApplyButton.setEnabled(false);
    }

    /**
     * Asks for confirmation naming the selected tab, then runs a job tagged exitId that changes to
     * the home account and deletes each file listed for the selected key.
     */
    private void onSendClicked(ActionEvent event) {
        String label = this.getSelectedLabel();
        int answer = JOptionPane.showConfirmDialog(this.parentFrame, StringResources.getText("ppt.LeaderBoardMgr.58") + label + StringResources.getText("ppt.LeaderBoardMgr.0"), StringResources.getText("ppt.LeaderBoardMgr.60"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer == JOptionPane.YES_OPTION) {
            String[] files = this.leaderBoard.getFileNames(this.getSelectedKey());
            // exitId makes the finished job start a report job, which then refreshes the tabs and
            // logs off.
            FtpJob job = new FtpJob(this.exitId, this.jobManager);
            Account account = new Account(this.session.getNetworkHandler().getHomeAccount(), "home");
            job.addTask(FtpTask.createPwdTask(this.jobManager, StringResources.getText("ppt.LeaderBoardMgr.62")));
            job.addTask(FtpTask.createTransferTask(this.jobManager, account, false, false, StringResources.getText("ppt.LeaderBoardMgr.63") + account.getName()));

            // Progress text counts from one: with three files the tasks read 1, 2 and 3 of 3.
            for(int i = 0; i < files.length; ++i) {
                job.addTask(FtpTask.createDeleteFileTask(files[i], false, StringResources.getText("ppt.LeaderBoardMgr.64") + (i + 1) + StringResources.getText("ppt.LeaderBoardMgr.65") + files.length));
            }

            try {
                job.start();
            } catch (FtpException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same task sequence as onSendClicked but over every file on the board, tagged sendId; its
     * completion also leads to a report job.
     */
    private void onBroadcastClicked(ActionEvent event) {
        int answer = JOptionPane.showConfirmDialog(this.parentFrame, StringResources.getText("ppt.LeaderBoardMgr.66"), StringResources.getText("ppt.LeaderBoardMgr.67"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer == JOptionPane.YES_OPTION) {
            String[] files = this.leaderBoard.getAllFileNames();
            FtpJob job = new FtpJob(this.sendId, this.jobManager);
            Account account = new Account(this.session.getNetworkHandler().getHomeAccount(), "home");
            job.addTask(FtpTask.createPwdTask(this.jobManager, StringResources.getText("ppt.LeaderBoardMgr.69")));
            job.addTask(FtpTask.createTransferTask(this.jobManager, account, false, false, StringResources.getText("ppt.LeaderBoardMgr.70") + account.getName()));

            for(int i = 0; i < files.length; ++i) {
                job.addTask(FtpTask.createDeleteFileTask(files[i], false, StringResources.getText("ppt.LeaderBoardMgr.71") + (i + 1) + StringResources.getText("ppt.LeaderBoardMgr.72") + files.length));
            }

            try {
                job.start();
            } catch (FtpException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Uploads a list of board entries' files to the account directory in one job tagged
     * broadcastId; constructing it is enough to start the work.
     */
    private class CastListSender {
        private Vector entries;
        /**
         * A single-shot javax.swing.Timer runs the body on the event thread 500 ms later, after
         * the job-finished callback that created this object has returned.
         */
        private Timer timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                FtpJob job = new FtpJob(LeaderBoardDialog.this.broadcastId, LeaderBoardDialog.this.jobManager);

                for(int i = 0; i < CastListSender.this.entries.size(); ++i) {
                    job.addTask(FtpTask.createStoreTask(((LeaderBoardEntry)CastListSender.this.entries.elementAt(i)).getFilePath(), LeaderBoardDialog.this.jobManager.getAccountDir(), true, StringResources.getText("ppt.LeaderBoardMgr.1") + (i + 1) + StringResources.getText("ppt.LeaderBoardMgr.2") + CastListSender.this.entries.size() + StringResources.getText("ppt.LeaderBoardMgr.3"), true));
                }

                try {
                    job.schedule();
                } catch (FtpException ex) {
                    ex.printStackTrace();
                }

            }
        });

        public CastListSender(Vector entries) {
            // The vector is not copied; it is read when the timer fires, so the caller must not
            // change it meanwhile.
            this.entries = entries;
            this.timer.setRepeats(false);
            this.timer.start();
        }
    }

    /**
     * Queues a report job tagged with the given id after a 500 ms single-shot delay on the event
     * thread; the id decides which onJobFinished branch handles its end.
     */
    private class ReportSender {
        private long targetId;
        private Timer timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                FtpJob job = new FtpJob(ReportSender.this.targetId, LeaderBoardDialog.this.jobManager);
                Account account = new Account(LeaderBoardDialog.this.session.getNetworkHandler().getHomeAccount(), "home");
                // When already connected, the job first runs pwd, size, a transfer to the home
                // account and a system task; otherwise it consists only of the final transfer
                // below.
                if (LeaderBoardDialog.this.jobManager.isConnected()) {
                    job.addTask(FtpTask.createPwdTask(LeaderBoardDialog.this.jobManager, StringResources.getText("ppt.LeaderBoardMgr.5")));
                    job.addTask(FtpTask.createSizeTask(LeaderBoardDialog.this.jobManager));
                    job.addTask(FtpTask.createTransferTask(LeaderBoardDialog.this.jobManager, account, false, false, StringResources.getText("ppt.LeaderBoardMgr.6") + account.getName()));
                    job.addTask(FtpTask.createSystemTask(LeaderBoardDialog.this.jobManager));
                }

                // Differs from the other transfer tasks only in its fourth argument, true here and
                // false everywhere else.
                job.addTask(FtpTask.createTransferTask(LeaderBoardDialog.this.jobManager, account, false, true, StringResources.getText("ppt.LeaderBoardMgr.7") + account.getName()));

                try {
                    job.schedule();
                } catch (FtpException ex) {
                    ex.printStackTrace();
                }

            }
        });

        /**
         * The timer starts in the constructor, so callers use new ReportSender(id) without keeping
         * the reference.
         */
        public ReportSender(long targetId) {
            this.targetId = targetId;
            this.timer.setRepeats(false);
            this.timer.start();
        }
    }
}
