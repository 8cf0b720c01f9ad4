/*
 * A Swing panel that lets the user pick one read-access account from a combo box and then continue
 * or exit. The constructor builds the widgets and disables the continue button. It then calls
 * resetSelection, which fills the combo from the scheduler's account preferences and enables the
 * combo. Picking an item stores it in selectedGroup and enables continue. Both buttons report back
 * by firing a "UserInput" property change, after which a listener can read getSelectedGroup;
 * status messages reach the bottom label through setStatus.
 */
package app.install.report;

import app.browser.config.ItemList;
import app.browser.config.User;
import app.ftp.job.FtpJobManager;
import app.ftp.job.FtpPrivilegeList;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.ComboBox;
import app.ui.widgets.FlashLabel;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class PickGroupPanel extends JPanel
{
    /**
     * Scheduler taken from the Application at construction; loadGroups reads the account
     * preferences from it.
     */
    private FtpJobManager session;
    /**
     * Stays null until the combo fires an item event, so getSelectedGroup returns null before any
     * pick.
     */
    private GroupSetupSelection selectedGroup = null;
    private BorderLayout rootLayout = new BorderLayout();
    private AntialiasedButton continueButton = new AntialiasedButton();
    private JPanel buttonPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private AntialiasedButton exitButton = new AntialiasedButton();
    private BorderLayout buttonLayout = new BorderLayout();
    private JPanel titlePanel = new JPanel();
    private TextLabel headingLabel = new TextLabel();
    private PaddedTextArea descriptionText = new PaddedTextArea();
    private StretchFlowLayout centerLayout = new StretchFlowLayout();
    private TextLabel titleLabel = new TextLabel();
    private StretchFlowLayout titleLayout = new StretchFlowLayout();
    private JPanel groupPanel = new JPanel();
    private TextLabel groupLabel = new TextLabel();
    private ComboBox groupCombo = new ComboBox();
    private Border groupBorder = BorderFactory.createEmptyBorder(20,0,0,0);
    private FlashLabel statusLabel = new FlashLabel();
    private StretchFlowLayout groupLayout = new StretchFlowLayout();
    /**
     * An etched line around 3 pixels of padding, framing the button row.
     */
    private Border buttonBorder = BorderFactory.createCompoundBorder(
        BorderFactory.createEtchedBorder(Color.white,new Color(156,156,158)),
        BorderFactory.createEmptyBorder(3,3,3,3));

    public PickGroupPanel(Application session)
	{
		super();
        // Any exception from setup or loading is printed and swallowed, so the panel can come up
        // only partly built.
        try {
            // Must be set before resetSelection runs, because loadGroups dereferences this field.
            this.session = session.getScheduler();
            initComponents();

            // Continue stays off until the combo's item listener runs; the combo and its label are
            // switched off here and switched back on by resetSelection.
            continueButton.setEnabled(false);
            groupCombo.setEnabled(false);
            groupLabel.setEnabled(false);

            resetSelection();

        } catch (Exception e) { e.printStackTrace(); }
	}

    private void initComponents() throws Exception {
        descriptionText.setBorder(null);
        setLayout(rootLayout);
        continueButton.setEnabled(false);
        continueButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        continueButton.setForeground(Color.red);
        continueButton.setPreferredSize(new Dimension(120, 25));
        continueButton.setText(StringResources.getText("ppt.PPTSetupHelpPickGroupPanel.1"));
        continueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The old value is "", and PropertyChangeSupport skips events whose old and new
                // values are equal, so this is reported whenever the looked-up text is non-empty.
                // The exit button sends the literal "btnExit", so one listener can tell the two
                // buttons apart by the new value.
                firePropertyChange("UserInput", "", StringResources.getText("ppt.PPTSetupHelpPickGroupPanel.4"));
            }
        });
        exitButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        exitButton.setPreferredSize(new Dimension(100, 25));
        exitButton.setText(StringResources.getText("common.Exit"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                firePropertyChange("UserInput", "", "btnExit");
            }
        });
        buttonPanel.setLayout(buttonLayout);
        headingLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        headingLabel.setHorizontalAlignment(SwingConstants.CENTER);
        headingLabel.setText(StringResources.getText("ppt.PPTSetupHelpPickGroupPanel.11"));
        descriptionText.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        descriptionText.setOpaque(false);
        descriptionText.setEditable(false);
        descriptionText.setText(StringResources.getText("ppt.PPTSetupHelpPickGroupPanel.13") +
            StringResources.getText("ppt.PPTSetupHelpPickGroupPanel.14") +
            StringResources.getText("ppt.PPTSetupHelpPickGroupPanel.15") +
            StringResources.getText("ppt.PPTSetupHelpPickGroupPanel.16"));

        descriptionText.setLineWrap(true);
        descriptionText.setWrapStyleWord(true);
        centerPanel.setLayout(centerLayout);
        buttonPanel.setBorder(buttonBorder);
        titlePanel.setBorder(BorderFactory.createEtchedBorder());
        titlePanel.setLayout(titleLayout);
        centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        centerLayout.setHgap(10);
        centerLayout.setVgap(10);
        titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Performer's Practice Tools");
        groupLabel.setEnabled(false);
        groupLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        groupLabel.setHorizontalAlignment(SwingConstants.LEFT);
        groupLabel.setText(StringResources.getText("ppt.PPTSetupHelpPickGroupPanel.20"));
        groupPanel.setLayout(groupLayout);
        groupPanel.setBorder(groupBorder);

        groupCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Item events come for both deselection and selection; each reads the combo's
                // current item, so selectedGroup ends on the newly chosen entry.
                selectedGroup = (GroupSetupSelection)groupCombo.getSelectedItem();
                continueButton.setEnabled(true);
            }
        });

        statusLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        statusLabel.setForeground(Color.red);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText(StringResources.getText("ppt.PPTSetupHelpPickGroupPanel.22"));
        groupCombo.setEnabled(false);
        groupCombo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        this.add(buttonPanel, BorderLayout.SOUTH);
        this.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(descriptionText);
        centerPanel.add(groupPanel);
        groupPanel.add(groupLabel);
        groupPanel.add(groupCombo);
        this.add(titlePanel, BorderLayout.NORTH);
        titlePanel.add(titleLabel);
        titlePanel.add(headingLabel);
        // Continue sits at the right, exit at the left, and the status label takes the remaining
        // centre width.
        buttonPanel.add(continueButton, BorderLayout.EAST);
        buttonPanel.add(exitButton, BorderLayout.WEST);
        buttonPanel.add(statusLabel, BorderLayout.CENTER);
    }

    private void loadGroups()
    {
        ItemList users = null;

        // This local session is the account-preference list, shadowing the scheduler field of the
        // same name; it is also handed to each GroupSetupSelection.
        FtpPrivilegeList session = this.session.getAccountPrefs();

        users = session.getUsers();

        // add each user with read access level to the combo-box
        for (int i=0; i < users.count(); i++)
        {
            User user = users.get(i);

            // Only users whose level equals ACCESS_READ become choices; if there are none, the
            // combo stays empty and no pick can enable continue.
            if (user.getLevel() == User.ACCESS_READ)
                groupCombo.addItem(new GroupSetupSelection(session, user));
        }
    }

    // Loads the groups into the combo-box and enables the group selection.

    public  void    resetSelection()
    {
        // Items are appended to whatever the combo already holds.
        loadGroups();

        groupCombo.setEnabled(true);
        groupLabel.setEnabled(true);

        statusLabel.setText("");
    }

    public  void    setStatus(String message)
    {
        // Goes through setPendingText, whereas resetSelection clears the label directly with
        // setText.
        statusLabel.setPendingText(message);
    }


    public  GroupSetupSelection   getSelectedGroup()
    {
        // The last combo item seen by the item listener, or null if there is none.
        return selectedGroup;
    }
}
