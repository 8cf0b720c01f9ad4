/*
 * A setup page where the user types an account name and domain, plus an optional email and
 * password, then starts an FTP job: a status task followed by a transfer task for the account
 * built as domain + '.' + name. The activate button is enabled only while both name and domain are
 * non-blank, rechecked on each key release in either field. onEnter registers a session listener
 * and onLeave removes it. The listener only handles events that match this panel's sessionId: it
 * updates the status label and, when the job finishes, turns the dialog's next button into an exit
 * button and saves the entered settings to preferences. All actions and events go through the
 * controller given to the second constructor.
 */
package py3d.activation;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.FlashLabel;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import app.browser.config.Account;
import app.browser.config.FtpSettings;
import app.ftp.job.FileEvent;
import app.ftp.job.FileEventAdapter;
import app.ftp.job.FtpException;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpTask;
import app.ftp.job.SessionListener;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Preferences;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class DirViewerSetupPanel extends BasePanel {

    /**
     * Set from hashCode when the object is created. startActivation passes it to FtpJob as the job
     * id, and the listener compares each event against it, so events that do not match are
     * ignored.
     */
    private long sessionId = hashCode();

    private ActivatorDialog controller;

    /**
     * The callbacks read statusLabel, activateButton and controller through the enclosing instance
     * when an event arrives, not when this field is initialised. That is why they can use fields
     * declared further down the class.
     */
    private SessionListener activationListener = new FileEventAdapter() {
        @Override
        public void onTaskStarted(FileEvent evt) {
            if (evt.matchesSourceSize(sessionId)) {
                // Shows the started task's own message text as the pending status.
                statusLabel.setPendingText(evt.getMessageText());
            }
        }
        @Override
        public void onJobFinished(FileEvent evt) {
            if (evt.matchesSourceSize(sessionId)) {
                // When the job finishes, the panel re-enables activation for another run, relabels
                // the next button as an exit button, starts blinking (onLeave stops it), and then
                // saves the entered settings.
                statusLabel.setPendingText(StringResources.getText("activator.DirViewerSetupPanel.0"));
                controller.setNextText(StringResources.getText("common.Exit"));
                controller.setNextEnabled(true);
                controller.setBlinking(true);
                controller.setNextEnabled(true);
                activateButton.setEnabled(true);
                saveSettings();
            }
        }
        @Override
        public void onJobAborted(FileEvent evt) {
            if (evt.matchesSourceSize(sessionId)) {
                // Re-enabling the button after an abort lets the user edit the fields and retry.
                // The status shows the job's error message followed by a resource suffix.
                activateButton.setEnabled(true);
                statusLabel.setPendingText(evt.getErrorMessage() + StringResources.getText("activator.DirViewerSetupPanel.2"));
            }
        }
    };

    /*--------------------------------------------------------------------------------------
    | Interface components
    +-------------------------------------------------------------------------------------*/
    private JPanel topPanel = new JPanel();

    private TextLabel titleLabel = new TextLabel();

    private PaddedTextArea descriptionArea = new PaddedTextArea();

    private JPanel pathPanel = new JPanel();

    private TextLabel pathLabel = new TextLabel();

    private PaddedTextArea pathArea = new PaddedTextArea();

    private JPanel nameRow = new JPanel();

    private TextLabel nameLabel = new TextLabel();

    private JTextField nameField = new JTextField();

    private BoxLayoutAdapter nameLayout = new BoxLayoutAdapter();

    private JPanel domainPanel = new JPanel();

    private TextLabel domainLabel = new TextLabel();

    private JTextField domainField = new JTextField();

    private BoxLayoutAdapter domainLayout = new BoxLayoutAdapter();

    private JPanel noticePanel = new JPanel();

    private TextLabel noticeLabel = new TextLabel();

    private PaddedTextArea noticeArea = new PaddedTextArea();

    private JPanel emailRow = new JPanel();

    private TextLabel emailLabel = new TextLabel();

    private JTextField emailField = new JTextField();

    private JPanel passwordRow = new JPanel();

    private TextLabel passwordLabel = new TextLabel();

    private JTextField passwordField = new JPasswordField();

    private BoxLayoutAdapter emailLayout = new BoxLayoutAdapter();

    private BoxLayoutAdapter passwordLayout = new BoxLayoutAdapter();

    private JPanel buttonPanel = new JPanel();

    private TextLabel hintLabel = new TextLabel();

    private TextLabel detailLabel = new TextLabel();

    private BorderLayout topLayout = new BorderLayout();

    private BorderLayout pathLayout = new BorderLayout();

    private BorderLayout noticeLayout = new BorderLayout();

    private BoxLayoutAdapter buttonLayout = new BoxLayoutAdapter();

    private JPanel domainSpacer = new JPanel();

    private JPanel emailSpacer = new JPanel();

    private JPanel passwordSpacer = new JPanel();

    private JPanel nameSpacer = new JPanel();

    private Border buttonBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);

    private Border noticeBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);

    private Border pathBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);

    /**
     * main layout panel
     */
    private JPanel contentPanel = new JPanel();

    /**
     * main layout manager
     */
    private StretchFlowLayout contentLayout = new StretchFlowLayout();

    /**
     * main panel's own layout manager
     */
    private BorderLayout mainLayout = new BorderLayout();

    /**
     * button to start activation
     */
    private AntialiasedButton activateButton = new AntialiasedButton();

    private FlashLabel statusLabel = new FlashLabel();

    private PaddedTextArea summaryArea = new PaddedTextArea();

    private Border innerBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);

    private Border emptyBorder = BorderFactory.createEmptyBorder();

    private Border compoundBorder = BorderFactory.createCompoundBorder(emptyBorder, innerBorder);

    /*--------------------------------------------------------------------------------------
    | Special purpose constructor that builds display with no events or controller connectivity
    +-------------------------------------------------------------------------------------*/
    public DirViewerSetupPanel() {
        try {
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*--------------------------------------------------------------------------------------
    | Construct and wire to controlling activation registerer
    +-------------------------------------------------------------------------------------*/
    public DirViewerSetupPanel(ActivatorDialog controller) {
        try {
            this.controller = controller;
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        summaryArea.setBorder(compoundBorder);
        // The text areas get no border so they blend into their transparent panels; only
        // summaryArea gets the 10-pixel padded border.
        descriptionArea.setBorder(null);
        pathArea.setBorder(null);
        noticeArea.setBorder(null);
        this.setLayout(mainLayout);
        titleLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        // A 20-pixel preferred width is all the label is given in the WEST slot of topPanel's
        // BorderLayout; descriptionArea in CENTER takes the rest.
        titleLabel.setPreferredSize(new Dimension(20, 15));
        titleLabel.setHorizontalAlignment(SwingConstants.LEADING);
        titleLabel.setText(StringResources.getText("activator.DirViewerSetupPanel.4"));
        titleLabel.setVerticalAlignment(SwingConstants.NORTH);
        descriptionArea.setFont(new Font("Dialog", Font.PLAIN, 12));
        descriptionArea.setOpaque(false);
        descriptionArea.setEditable(false);
        descriptionArea.setText(StringResources.getText("activator.DirViewerSetupPanel.6"));
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        topPanel.setLayout(topLayout);
        pathPanel.setLayout(pathLayout);
        pathLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        pathLabel.setPreferredSize(new Dimension(20, 15));
        pathLabel.setText(StringResources.getText("activator.DirViewerSetupPanel.8"));
        pathLabel.setVerticalAlignment(SwingConstants.NORTH);
        pathLabel.setVerticalTextPosition(SwingConstants.CENTER);
        pathArea.setFont(new Font("Dialog", Font.PLAIN, 12));
        pathArea.setOpaque(false);
        // Together with setFocusable(false) further down, this keeps keyboard focus and tabbing
        // away from the read-only explanatory areas.
        pathArea.setRequestFocusEnabled(false);
        pathArea.setEditable(false);
        pathArea.setText(StringResources.getText("activator.DirViewerSetupPanel.10") + StringResources.getText("activator.DirViewerSetupPanel.11"));
        pathArea.setLineWrap(true);
        pathArea.setWrapStyleWord(true);
        nameLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        nameLabel.setPreferredSize(new Dimension(120, 15));
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setText(StringResources.getText("activator.DirViewerSetupPanel.13"));
        nameField.setFont(new Font("Monospaced", Font.BOLD, 14));
        // The width is capped at 350 pixels with height unbounded, so the row layout cannot
        // stretch the field across the row; nameSpacer follows it in the row.
        nameField.setMaximumSize(new Dimension(350, Integer.MAX_VALUE));
        nameField.setPreferredSize(new Dimension(350, 24));
        nameField.setText("");
        // keyReleased fires after the typed character is in the document, so onFieldChanged sees
        // the updated name text.
        nameField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                onFieldChanged(e);
            }

        });
        nameRow.setLayout(nameLayout);
        domainLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        domainLabel.setPreferredSize(new Dimension(120, 15));
        domainLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        domainLabel.setText(StringResources.getText("activator.DirViewerSetupPanel.17"));
        domainField.setFont(new Font("Monospaced", Font.BOLD, 14));
        domainField.setMaximumSize(new Dimension(150, Integer.MAX_VALUE));
        domainField.setPreferredSize(new Dimension(150, 24));
        domainField.setText("");
        // The domain field has the same key hook as the name field; the button state depends on
        // both.
        domainField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                onFieldChanged(e);
            }

        });
        domainPanel.setLayout(domainLayout);
        noticeLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        noticeLabel.setPreferredSize(new Dimension(20, 15));
        noticeLabel.setText(StringResources.getText("activator.DirViewerSetupPanel.3"));
        noticeLabel.setVerticalAlignment(SwingConstants.NORTH);
        noticeLabel.setVerticalTextPosition(SwingConstants.CENTER);
        // The five resource strings are joined with no separator, so any spacing belongs in the
        // resources.
        noticeArea.setText(StringResources.getText("activator.DirViewerSetupPanel.22") + StringResources.getText("activator.DirViewerSetupPanel.23") +
                StringResources.getText("activator.DirViewerSetupPanel.24") + StringResources.getText("activator.DirViewerSetupPanel.25") +
                StringResources.getText("activator.DirViewerSetupPanel.26"));
        noticePanel.setLayout(noticeLayout);
        noticeArea.setFont(new Font("Dialog", Font.ITALIC, 12));
        noticeArea.setForeground(Color.darkGray);
        noticeArea.setOpaque(false);
        noticeArea.setRequestFocusEnabled(false);
        noticeArea.setEditable(false);
        noticeArea.setLineWrap(true);
        noticeArea.setWrapStyleWord(true);
        emailLabel.setFont(new Font("Dialog", Font.ITALIC, 12));
        emailLabel.setForeground(Color.darkGray);
        emailLabel.setPreferredSize(new Dimension(120, 15));
        emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        emailLabel.setText(StringResources.getText("activator.DirViewerSetupPanel.29"));
        emailField.setFont(new Font("Dialog", Font.BOLD, 11));
        emailField.setMaximumSize(new Dimension(250, Integer.MAX_VALUE));
        emailField.setPreferredSize(new Dimension(250, 20));
        emailField.setText("");
        passwordLabel.setFont(new Font("Dialog", Font.ITALIC, 12));
        passwordLabel.setForeground(Color.darkGray);
        passwordLabel.setPreferredSize(new Dimension(120, 15));
        passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        passwordLabel.setText(StringResources.getText("activator.DirViewerSetupPanel.33"));
        passwordField.setFont(new Font("Dialog", Font.BOLD, 11));
        passwordField.setMaximumSize(new Dimension(150, Integer.MAX_VALUE));
        passwordField.setPreferredSize(new Dimension(150, 20));
        // Declared as JTextField but created as a JPasswordField, so typed characters are masked;
        // getPassword reads it through getText.
        passwordField.setText("");
        emailRow.setLayout(emailLayout);
        passwordRow.setLayout(passwordLayout);
        hintLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        hintLabel.setMaximumSize(new Dimension(20, 15));
        hintLabel.setMinimumSize(new Dimension(20, 15));
        hintLabel.setPreferredSize(new Dimension(20, 15));
        hintLabel.setText(StringResources.getText("activator.DirViewerSetupPanel.37"));
        hintLabel.setVerticalAlignment(SwingConstants.NORTH);
        buttonPanel.setLayout(buttonLayout);
        detailLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        detailLabel.setText(StringResources.getText("activator.DirViewerSetupPanel.39"));
        pathPanel.setBorder(pathBorder);
        pathPanel.setOpaque(false);
        noticePanel.setBorder(noticeBorder);
        noticePanel.setOpaque(false);
        buttonPanel.setBorder(buttonBorder);
        buttonPanel.setOpaque(false);
        contentPanel.setLayout(contentLayout);
        contentLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        activateButton.setFont(new Font("Dialog", Font.BOLD, 12));
        activateButton.setForeground(Color.red);
        activateButton.setText(StringResources.getText("activator.DirViewerSetupPanel.41"));
        // Clicking the button calls startActivation, which builds and starts the FTP job.
        activateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                startActivation(e);
            }

        });
        statusLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        statusLabel.setForeground(Color.red);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        summaryArea.setFont(new Font("Dialog", Font.BOLD, 12));
        summaryArea.setOpaque(false);
        summaryArea.setEditable(false);
        summaryArea.setMargin(new Insets(10, 10, 10, 10));
        // The summary heading is made of two resource strings joined directly.
        summaryArea.setText(StringResources.getText("activator.DirViewerSetupPanel.44") + StringResources.getText("activator.DirViewerSetupPanel.45"));
        summaryArea.setLineWrap(true);
        summaryArea.setWrapStyleWord(true);
        contentPanel.setOpaque(false);
        topPanel.setOpaque(false);
        nameRow.setOpaque(false);
        domainPanel.setOpaque(false);
        nameSpacer.setOpaque(false);
        domainSpacer.setOpaque(false);
        emailRow.setOpaque(false);
        emailSpacer.setOpaque(false);
        passwordRow.setOpaque(false);
        passwordSpacer.setOpaque(false);
        this.setOpaque(false);
        passwordRow.add(passwordLabel);
        passwordRow.add(passwordField);
        passwordRow.add(passwordSpacer);
        emailRow.add(emailLabel);
        emailRow.add(emailField);
        emailRow.add(emailSpacer);
        domainPanel.add(domainLabel);
        domainPanel.add(domainField);
        domainPanel.add(domainSpacer);
        nameRow.add(nameLabel);
        nameRow.add(nameField);
        nameRow.add(nameSpacer);
        topPanel.add(titleLabel, BorderLayout.WEST);
        topPanel.add(descriptionArea, BorderLayout.CENTER);
        pathPanel.add(pathLabel, BorderLayout.WEST);
        pathPanel.add(pathArea, BorderLayout.CENTER);
        noticePanel.add(noticeLabel, BorderLayout.WEST);
        noticePanel.add(noticeArea, BorderLayout.CENTER);
        buttonPanel.add(hintLabel, null);
        buttonPanel.add(detailLabel, null);
        buttonPanel.add(activateButton);
        descriptionArea.setFocusable(false);
        pathArea.setFocusable(false);
        noticeArea.setFocusable(false);
        // Content is added top to bottom in this order: summary, title and description, path note,
        // name row, domain row, notice, email row, password row, button row and status label.
        contentPanel.add(summaryArea);
        contentPanel.add(topPanel);
        contentPanel.add(pathPanel);
        contentPanel.add(nameRow);
        contentPanel.add(domainPanel);
        contentPanel.add(noticePanel);
        contentPanel.add(emailRow);
        contentPanel.add(passwordRow);
        contentPanel.add(buttonPanel);
        contentPanel.add(statusLabel);
        this.add(contentPanel, BorderLayout.CENTER);
        // The button starts disabled because both required fields start empty; onEnter disables it
        // again each time the page is entered.
        activateButton.setEnabled(false);
    }

    /**
     * Both trimmed values must be non-empty. For example, name "joe" with domain "   " trims the
     * domain to "" and returns false. Email and password are never checked here.
     */
    private boolean isFormValid() {
        if ((getAccountName().length() > 0) && (getDomain().length() > 0)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The key event itself is ignored; only the current field contents decide the button state.
     */
    private void onFieldChanged(KeyEvent evt) {
        activateButton.setEnabled(isFormValid());
    }

    /**
     * The preferences come from the network handler of the controller's context. The account is
     * stored under "guest1" as domain + '.' + name, for example domain "corp" and name "joe" give
     * "corp.joe", but only when the name is non-blank.
     */
    private void saveSettings() {
        Preferences preferences = controller.getContext().getNetworkHandler();

        if (getAccountName().length() > 0) {
            preferences.setAccount("guest1", getDomain() + '.' + getAccountName());
        }

        // FtpSettings is built over preferences.getPrefs(), and the credentials are set only when
        // an email was entered. The password is then stored as entered, even if it is blank.
        // preferences.saveSettings runs last, after the account and FTP fields have been set.
        FtpSettings ftpSettings = new FtpSettings(preferences.getPrefs());

        if (getEmail().length() > 0) {
            ftpSettings.setFtpUser(getEmail());
            ftpSettings.setFtpPassword(getPassword());
            ftpSettings.setAutoFillPassword(true);
        }

        preferences.saveSettings();
    }

    /**
     * Builds the same domain.name account string that saveSettings stores. The job is given
     * sessionId so the listener recognises its events, and its tasks run in the order added:
     * status first, then transfer.
     */
    private void startActivation(ActionEvent evt) {
        statusLabel.setPendingText(StringResources.getText("activator.DirViewerSetupPanel.47"));
        Account account = new Account(getDomain() + '.' + getAccountName(), "guest1");
        FtpJob job = null;

        try {
            job = new FtpJob(sessionId, controller.getSession());
            job.addTask(FtpTask.createStatusTask(controller.getSession(), StringResources.getText("activator.DirViewerSetupPanel.49"), false));
            job.addTask(FtpTask.createTransferTask(controller.getSession(), account, false, false, StringResources.getText("activator.DirViewerSetupPanel.50")));
            job.start();
            // The button is disabled only after job.start returns. If an FtpException is thrown
            // while creating or starting the job, a message dialog appears and the button stays
            // enabled for another attempt.
            activateButton.setEnabled(false);
        }
        catch (FtpException ex) {
            JOptionPane.showMessageDialog(controller, StringResources.getText("activator.DirViewerSetupPanel.51"));
        }
    }

    public String getAccountName() {
        // All four getters trim, so leading and trailing spaces never reach validation,
        // preferences or the account string; this includes the password.
        return nameField.getText().trim();
    }

    public String getDomain() {
        return domainField.getText().trim();
    }

    public String getEmail() {
        return emailField.getText().trim();
    }

    public String getPassword() {
        return passwordField.getText().trim();
    }

    @Override
    public void onEnter() {
        try {
            controller.getSession().addListener(activationListener);
            controller.setBackEnabled(true);
            controller.setBackText(StringResources.getText("activator.DirViewerSetupPanel.52"));
            controller.setNextEnabled(true);
            controller.setNextText(StringResources.getText("activator.DirViewerSetupPanel.53"));
            activateButton.setEnabled(false);
            statusLabel.setText("");
            requestFocus();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLeave() {
        // Removing the listener stops events from this session updating a page that is no longer
        // shown. Turning off blinking undoes the state set when a job finishes.
        controller.getSession().removeListener(activationListener);
        controller.setBlinking(false);
    }

    @Override
    public void requestFocus() {
        nameField.requestFocus();
    }

}
