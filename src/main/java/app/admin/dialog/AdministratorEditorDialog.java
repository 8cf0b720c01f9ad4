package app.admin.dialog;

import layout.StretchFlowLayout;

import app.license.WindowUtil;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import app.browser.config.StringResources;
import app.browser.config.User;

import layout.BoxLayoutAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * The AdministratorEditorDialog represents all Administrator fields required to run the dialog.
 */
public class AdministratorEditorDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * Administrator
     */
    private User user;
    /**
     * User confirmed action.
     */
    private boolean confirmed = false;
    /**
     * Whether is editable or not. Default is editable.
     */
    private boolean editable = true;
    /**
     * Main panel of the Dialog. 
     */
    JPanel mainPanel = new JPanel();
    /**
     * User name label.
     */
    TextLabel usernameLabel = new TextLabel();
    /**
     * User name field.
     */
    JTextField usernameField = new JTextField();
    /**
     * User password label.
     */
    TextLabel passwordLabel = new TextLabel();
    /**
     * User password field.
     */
    JPasswordField passwordField = new JPasswordField();
    /**
     * Domain label.
     */
    TextLabel domainLabel = new TextLabel();
    /**
     * Host field.
     */
    JTextField hostField = new JTextField();
    /**
     * Host label.
     */
    TextLabel hostLabel = new TextLabel();
    /**
     * Domain field.
     */
    JTextField domainField = new JTextField();
    /**
     * Confirmation button.
     */
    JButton okButton = new JButton();
    /**
     * Cancel button.
     */
    JButton cancelButton = new JButton();
    /**
     * Whether to remember password or not.
     */
    CheckBox rememberCheckBox = new CheckBox();
    /**
     * Panel located at the bottom of the dialog.
     */
    JPanel southPanel = new JPanel();
    /**
     * Layout manager to handle southPanel.
     */
    BorderLayout southLayout = new BorderLayout();
    /**
     * Button panel attached to the southPanel.
     */
    JPanel buttonPanel = new JPanel();
    /**
     * Center panel located at the center of the main panel.
     */
    JPanel centerPanel = new JPanel();
    /**
     * Layout manager to handle centerPanel.
     */
    StretchFlowLayout centerLayout = new StretchFlowLayout();
    /**
     * Hint Panel in the centerPanel.
     */
    JPanel hintPanel = new JPanel();
    /**
     * Domain panel to add all domain related fields. 
     */
    JPanel domainPanel = new JPanel();
    /**
     * Host panel to add all host related fields.
     */
    JPanel hostPanel = new JPanel();
    /**
     * Password panel to add all password related fields.
     */
    JPanel passwordPanel = new JPanel();
    /**
     * UserName panel to add all user related fields.
     */
    JPanel usernamePanel = new JPanel();
    /**
     * Header Panel to add all header related fields.
     */
    JPanel headerPanel = new JPanel();
    /**
     * Layout manager to handle all Domain panel.
     */
    BoxLayoutAdapter domainLayout = new BoxLayoutAdapter();
    /**
     * Layout manager to handle all Host panel. 
     */
    BoxLayoutAdapter hostLayout = new BoxLayoutAdapter();
    /**
     * Layout manager to handle all Password panel.
     */
    BoxLayoutAdapter passwordLayout = new BoxLayoutAdapter();
    /**
     * Layout manager to handle all UserName panel.
     */
    BoxLayoutAdapter usernameLayout = new BoxLayoutAdapter();
    /**
     * Layout manager to handle dialog's main panel. 
     */
    BorderLayout mainLayout = new BorderLayout();
    /**
     * Content panel.
     */
    JPanel contentPanel = new JPanel();
    /**
     * Info area.
     */
    PaddedTextArea infoArea = new PaddedTextArea();
    /**
     * Line border with padding; not applied to any component.
     */
    Border compoundBorder =
        BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 2), BorderFactory.createEmptyBorder(10, 10, 10, 10));
    /**
     * Center border of the centerPanel.
     */
    Border centerBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    /**
     * Layout manager to handle headerPanel.
     */
    BorderLayout headerLayout = new BorderLayout();
    /**
     * Layout manager to handle contentPanel.
     */
    BorderLayout contentLayout = new BorderLayout();
    /**
     * ContentPanel border.
     */
    Border contentBorder =
        BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(
                BevelBorder.LOWERED,
                Color.white,
                Color.white,
                new Color(93, 93, 93),
                new Color(134, 134, 134)),
            BorderFactory.createEmptyBorder(10, 10, 10, 10));
    /**
     * Plain padding border; not applied to any component.
     */
    Border plainBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    /**
     * HeaderPanel border.
     */
    Border headerBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    /**
     * The message will be shown at the bottom of the centerPanel.
     */
    TextLabel hintLabel = new TextLabel();

    /**
     * Constructs a new dialog with the specified owner.
     * @param owner The Frame from which the dialog is displayed.
     * @param title The String to display in the dialog's title bar.
     * @param modal True for a modal dialog, False for one that allows others windows to be active at the same time.
     */
    public AdministratorEditorDialog(Frame owner, String title, boolean modal)
    {
        // The modal flag passed here controls whether a later setVisible(true) blocks the caller
        // until onConfirm or onCancel hides the dialog.
        super(owner, title, modal);
        try
        {
            // A failure while building the components is only printed, so the constructor still
            // returns a dialog that may be partly built.
            initComponents();
            // The dialog is centered after initComponents because that method sets its size to 450
            // by 336.
            WindowUtil.center(owner, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Constructs a modeless dialog without any owner.
     */
    public AdministratorEditorDialog()
    {
        // This constructor leaves user null. onConfirm dereferences user, so pressing OK on such a
        // dialog throws a NullPointerException.
        this(null, "", false);
    }

    /**
     * Constructs a new modal dialog with the specified owner.
     * @param owner The Frame from which the dialog is displayed.
     * @param user The Administrator object.
     */
    public AdministratorEditorDialog(Frame owner, User user)
    {
        // Delegating to the three-argument constructor builds and centers the components first, so
        // the fields below already exist when they are filled.
        this(owner, StringResources.getString("AdministratorEditor.1"), true);
        this.user = user;
        usernameField.setText(user.getName());
        passwordField.setText(user.getPassword());
        // The field called host is loaded from the user's phone, and the one called domain from
        // its email. onConfirm writes them back with the same pairing, so the two methods must
        // change together.
        hostField.setText(user.getPhone());
        domainField.setText(user.getEmail());
        rememberCheckBox.setSelected(user.isNotify());
        // This reapplies the current flag, which is true unless changed, so the username field
        // starts editable. Callers that want it read-only must call setEditable(false) after
        // construction.
        setEditable(editable);
        // This runs once so the initial OK state matches the loaded name. Afterwards it runs only
        // from keyReleased, so text set programmatically or pasted without a key release is not
        // re-checked.
        updateOkButton();
        // This check runs after the fields have been filled, so only the username shown in the
        // dialog is cleared. The User object keeps its name unless onConfirm later writes the
        // field back.
        if (user.isAnonymous())
        {
            JOptionPane.showMessageDialog(
                this,
                StringResources.getString("AdministratorEditor.2"));

            // setText does not fire the key listener, so updateOkButton is not re-run here. An
            // empty name still satisfies its rule, so OK stays enabled.
            usernameField.setText("");
        }
    }

    /**
     * Initializes GUI components.
     * @throws Exception
     */
    private void initComponents() throws Exception
    {
        // This fixed size is what WindowUtil.center uses to position the dialog.
        setSize(new Dimension(450, 336));
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                // Focus is requested once the window is open, since a request made before the
                // window is shown may not take effect.
                onWindowOpened(e);
            }
        });
        mainPanel.setLayout(mainLayout);
        usernameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        usernameLabel.setPreferredSize(new Dimension(100, 15));
        usernameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        usernameLabel.setText(StringResources.getString("AdministratorEditor.5")); //$NON-NLS-1$
        passwordLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        passwordLabel.setPreferredSize(new Dimension(100, 15));
        passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        passwordLabel.setText(StringResources.getString("AdministratorEditor.7")); //$NON-NLS-1$
        domainLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        domainLabel.setPreferredSize(new Dimension(100, 15));
        domainLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        domainLabel.setText(StringResources.getString("AdministratorEditor.9")); //$NON-NLS-1$
        hostLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        hostLabel.setPreferredSize(new Dimension(100, 15));
        hostLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        hostLabel.setText(StringResources.getString("AdministratorEditor.11")); //$NON-NLS-1$
        okButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        okButton.setText(StringResources.getString("AdministratorEditor.13")); //$NON-NLS-1$
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onConfirm(e);
            }
        });
        cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        cancelButton.setText(StringResources.getString("common.Cancel")); //$NON-NLS-1$
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel(e);
            }
        });

        // Only the username field is watched, because the OK rule depends on that field alone.
        usernameField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                onKeyReleased(e);
            }
        });

        rememberCheckBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        rememberCheckBox.setFocusPainted(false);
        rememberCheckBox.setText(StringResources.getString("AdministratorEditor.17")); //$NON-NLS-1$
        southPanel.setLayout(southLayout);
        southPanel.setBorder(null);
        centerPanel.setBorder(centerBorder);
        centerPanel.setLayout(centerLayout);
        headerPanel.setBorder(headerBorder);
        headerPanel.setLayout(headerLayout);
        domainPanel.setLayout(domainLayout);
        hostPanel.setLayout(hostLayout);
        passwordPanel.setLayout(passwordLayout);
        usernamePanel.setLayout(usernameLayout);

        contentPanel.setBackground(Color.lightGray);
        contentPanel.setBorder(contentBorder);
        contentPanel.setLayout(contentLayout);
        infoArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        infoArea.setOpaque(false);
        infoArea.setEditable(false);
        infoArea.setText(StringResources.getString("AdministratorEditor.19")); //$NON-NLS-1$
        infoArea.setLineWrap(true);
        infoArea.setWrapStyleWord(true);

        hintLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        hintLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        hintLabel.setText(StringResources.getString("AdministratorEditor.21")); //$NON-NLS-1$

        this.getContentPane().add(mainPanel);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // The order in which panels are added sets the top-to-bottom order under
        // StretchFlowLayout. The hint row sits between the password and domain rows.
        centerPanel.add(usernamePanel);
        centerPanel.add(passwordPanel);
        centerPanel.add(hintPanel);
        centerPanel.add(domainPanel);
        centerPanel.add(hostPanel);
        centerPanel.add(rememberCheckBox);
        usernamePanel.add(usernameLabel);
        usernamePanel.add(usernameField);
        passwordPanel.add(passwordLabel);
        passwordPanel.add(passwordField);
        hostPanel.add(hostLabel);
        hostPanel.add(hostField);
        domainPanel.add(domainLabel);
        domainPanel.add(domainField);
        hintPanel.add(hintLabel);
        // The button panel is placed EAST so the buttons are right-aligned within the south panel.
        southPanel.add(buttonPanel, BorderLayout.EAST);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(headerPanel, BorderLayout.NORTH);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        // The header holds only the bordered content panel with the read-only info text above the
        // form.
        headerPanel.add(contentPanel, BorderLayout.CENTER);
        contentPanel.add(infoArea, BorderLayout.CENTER);
    }

    /**
     * Handle confirm action.
     * @param e the action event
     */
    void onConfirm(ActionEvent e)
    {
        // Every field is copied back into the same User instance given to the constructor, so the
        // caller sees the edits through its own reference. Cancel leaves that object untouched.
        user.setName(usernameField.getText());
        // The char array from getPassword is turned into a String to fit User.setPassword.
        user.setPassword(new String(passwordField.getPassword()));
        user.setEmail(domainField.getText());
        user.setPhone(hostField.getText());
        user.setNotify(rememberCheckBox.isSelected());
        confirmed = true;
        // Hiding the dialog, rather than disposing it, returns control to the caller of a modal
        // setVisible(true). The caller then reads isConfirmed.
        setVisible(false);
    }

    /**
     * Handle cancel action.
     * @param e the action event
     */
    void onCancel(ActionEvent e)
    {
        // Cancel only resets the flag. The fields are not written back, so the User keeps its
        // values from before the dialog.
        confirmed = false;
        setVisible(false);
    }

    /**
     * Returns whether the user indicated that the action is confirmed.
     * @return True if the user indicated the action is confirmed, false otherwise.
     */
    public boolean isConfirmed()
    {
        return confirmed;
    }

    /**
     * Enable OK button if the user name is not the guest name or is empty.
     */
    private void updateOkButton()
    {
        // Enablement rule: OK stays enabled unless the typed name equals User.guestName, ignoring
        // case. Empty text counts as enabled too, even though an empty string already differs from
        // a non-empty guest name. So "Guest" or "GUEST" disables OK when User.guestName is
        // "guest", while "" or "admin" keeps it enabled.
        boolean notGuest = 0 != usernameField.getText().compareToIgnoreCase(User.guestName);
        boolean empty = 0 == usernameField.getText().length();
        // The non-short-circuit | evaluates both operands. Both are plain booleans with no side
        // effects, so the result is the same as with ||.
        okButton.setEnabled(notGuest | empty);
    }

    /**
     * Handles key released from keyboard.
     * @param e the key event
     */
    void onKeyReleased(KeyEvent e)
    {
        updateOkButton();
    }

    /**
     * Sets whether the administrator is editable.
     * @param editable true for editable, false otherwise.
     */
    public void setEditable(boolean editable)
    {
        // Only the username field follows this flag. Password, host, domain and the checkbox stay
        // editable either way.
        this.editable = editable;
        usernameField.setEditable(editable);
    }

    /**
     * Returns true if administrator's information can be edited.
     * @return True if administrator's information can be edited, false otherwise.
     */
    public boolean isEditable()
    {
        return editable;
    }

    /**
     * Handles the opening of the dialog. Places the cursor in the username field by default.
     * @param e the window event.
     */
    public void onWindowOpened(java.awt.event.WindowEvent e)
    {
        usernameField.requestFocus();
    }

}
