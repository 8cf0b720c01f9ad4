/*
 * Asks the user to confirm an upload, showing a name and a directory read-only, an option checkbox
 * with an info button and a hint line, a red warning pane, and upload and cancel buttons. Callers
 * may set the warning text, the checkbox state and whether upload is allowed before calling
 * showDialog. For a modal dialog, showDialog blocks until onUpload or onCancel hides it and then
 * returns whether upload was pressed. After that, getUploadMode turns the checkbox's enabled and
 * selected states into one of three TransferState option constants. isWarningPending tells whether
 * the info message has been shown yet.
 */
package app.assignment.ui;

import app.license.WindowUtil;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import app.browser.config.StringResources;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class UploadOptionsDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * Assigned only by the constructor that takes a name and a directory; with the other
     * constructors the info message has a null parent.
     */
    private Frame owner;
    private JPanel contentPanel = new JPanel();
    private CheckBox optionCheckBox = new CheckBox();
    private TextLabel hintLabel = new TextLabel();
    private JButton uploadButton = new JButton();
    private JButton cancelButton = new JButton();
    /**
     * Only onUpload sets this, so cancel or closing the window leaves it false.
     */
    private boolean confirmed = false;
    private JTextPane warningPane = new JTextPane();
    private TextLabel nameLabel = new TextLabel();
    private JTextField nameField = new JTextField();
    private TextLabel pathLabel = new TextLabel();
    private JTextField pathField = new JTextField();
    private JButton infoButton = new JButton();
    /**
     * Starts true and is cleared only after onInfo has shown its message.
     */
    private boolean warningPending = true;
    /**
     * Built in initComponents as a lowered bevel with a 3-pixel inset and used only as the warning
     * pane's border.
     */
    private Border compoundBorder;
    private JPanel southPanel = new JPanel();
    private JPanel eastButtonPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private StretchFlowLayout centerLayout = new StretchFlowLayout();
    private JPanel nameRowPanel = new JPanel();
    private JPanel pathRowPanel = new JPanel();
    private JPanel checkRowPanel = new JPanel();
    private JPanel hintRowPanel = new JPanel();
    private JPanel warningRowPanel = new JPanel();
    private BoxLayoutAdapter nameRowLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter pathRowLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter checkRowLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter hintRowLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter warningRowLayout = new BoxLayoutAdapter();
    private BorderLayout contentLayout = new BorderLayout();
    private JPanel formPanel = new JPanel();
    private StretchFlowLayout formLayout = new StretchFlowLayout();

    public UploadOptionsDialog(Frame owningFrame, String modalTitle,
                               boolean modal)
    {
        super(owningFrame, modalTitle, modal);

        // Any failure while building the dialog is printed and swallowed, so a partly built dialog
        // can still be returned.
        try
        {
            initComponents();
            // Center dialog.
            WindowUtil.centerWindow(owningFrame, this);
            // Init Dialog Options
            WindowUtil.initDialogButtons(getRootPane(), uploadButton, cancelButton);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public UploadOptionsDialog()
    {
        this(null, "", false);
    }

    public UploadOptionsDialog(Frame owningFrame, String assignName,
                               String directory)
    {
        this(owningFrame, 
             StringResources.getString("UploadOptionsDialog.1"), 
             true);

        // Kept after chaining so that onInfo can parent its message dialog; initComponents does
        // not need it.
        owner = owningFrame;
        nameField.setText(assignName);
        pathField.setText(directory);
        // In this constructor the info button and the warning pane start disabled; the other
        // constructors leave them enabled.
        infoButton.setEnabled(false);
        warningPane.setEnabled(false);
    }

    /**
        Initializes components.
     */
    private void initComponents() throws Exception
    {
        setResizable(false);
        // Fixed at 434×271 and not resizable.
        setSize(new Dimension(434, 271));

        // The bevel uses white highlights and grey shadows, and the empty border keeps the warning
        // text 3 pixels from the bevel.
        compoundBorder =
            BorderFactory.createCompoundBorder(
                BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                                                Color.white,
                                                Color.white,
                                                new Color(124, 124, 124),
                                                new Color(178, 178, 178)),
                BorderFactory.createEmptyBorder(3, 3, 3, 3));
        contentPanel.setLayout(contentLayout);

        optionCheckBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        optionCheckBox.setText(StringResources.getString(
            "UploadOptionsDialog.3"));

        hintLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        hintLabel.setText(StringResources.getString("UploadOptionsDialog.5"));

        uploadButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        uploadButton.setText(StringResources.getString("UploadOptionsDialog.7"));
        uploadButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onUpload(e);
            }
        });

        cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        cancelButton.setText(StringResources.getString("common.Cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel(e);
            }
        });

        warningPane.setForeground(Color.red);
        warningPane.setBorder(compoundBorder);
        // Not opaque, so the panel background shows through the text pane behind the red text.
        warningPane.setOpaque(false);
        // Default warning text, which setWarning replaces.
        warningPane.setText(StringResources.getString("UploadOptionsDialog.10"));
        nameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        nameLabel.setPreferredSize(new Dimension(75, 15));
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setText(StringResources.getString("UploadOptionsDialog.12"));

        pathLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        pathLabel.setPreferredSize(new Dimension(75, 15));
        pathLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        pathLabel.setText(StringResources.getString("UploadOptionsDialog.14"));

        nameField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        nameField.setEditable(false);
        pathField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        pathField.setEditable(false);
        infoButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        infoButton.setText(StringResources.getString("UploadOptionsDialog.18"));
        infoButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onInfo(e);
            }
        });

        southPanel.setLayout(southLayout);
        centerPanel.setLayout(centerLayout);
        nameRowPanel.setLayout(nameRowLayout);
        pathRowPanel.setLayout(pathRowLayout);
        checkRowPanel.setLayout(checkRowLayout);
        hintRowPanel.setLayout(hintRowLayout);
        warningRowPanel.setLayout(warningRowLayout);

        centerLayout.setVgap(15);
        formPanel.setLayout(formLayout);
        // The etched border groups the checkbox row and the hint row as one option block.
        formPanel.setBorder(BorderFactory.createEtchedBorder());
        getContentPane().add(contentPanel);

        eastButtonPanel.add(uploadButton);
        eastButtonPanel.add(cancelButton);

        warningRowPanel.add(warningPane);

        centerPanel.add(nameRowPanel);
        centerPanel.add(pathRowPanel);
        centerPanel.add(formPanel);
        centerPanel.add(warningRowPanel);
        formPanel.add(checkRowPanel);
        formPanel.add(hintRowPanel);
        hintRowPanel.add(hintLabel);
        checkRowPanel.add(optionCheckBox);
        checkRowPanel.add(infoButton);
        pathRowPanel.add(pathLabel);
        pathRowPanel.add(pathField);
        nameRowPanel.add(nameLabel);
        nameRowPanel.add(nameField);
        southPanel.add(eastButtonPanel, BorderLayout.EAST);
        contentPanel.add(centerPanel, "Center");
        contentPanel.add(southPanel, "South");
    }

    /**
     * The red foreground is applied again here with each new text.
     */
    public void setWarning(String newWarning)
    {
        warningPane.setText(newWarning);
        warningPane.setForeground(Color.red);
    }

    /**
     * Clearing the box and then disabling it makes getUploadMode return OPTION_DEFAULT.
     */
    public void disableOption()
    {
        optionCheckBox.setSelected(false);
        optionCheckBox.setEnabled(false);
    }

    /**
     * Same checkbox result as disableOption, and it also greys out the hint; setOptionSelected
     * re-enables only the checkbox, so the hint stays grey.
     */
    public void resetOption()
    {
        optionCheckBox.setEnabled(false);
        optionCheckBox.setSelected(false);
        hintLabel.setEnabled(false);

    }

    public void disableUpload()
    {
        uploadButton.setEnabled(false);
    }


    void onUpload(ActionEvent e)
    {
        confirmed = true;
        setVisible(false);
    }

    void onCancel(ActionEvent e)
    {
        setVisible(false);
    }
    
    public void setOptionSelected(boolean selected)
    {
        // Enabling the box means getUploadMode returns OPTION_CHECKED or OPTION_SELECTED from here
        // on, never OPTION_DEFAULT.
        optionCheckBox.setEnabled(true);
        optionCheckBox.setSelected(selected);
    }
    
    public void setUploadEnabled(boolean enabled)
    {
        uploadButton.setEnabled(enabled);
    }

    /**
     * The warning message is modal, so the checkbox is ticked and enabled only after the user
     * closes it; unless the user then clears the box, the mode becomes OPTION_CHECKED.
     */
    void onInfo(ActionEvent e)
    {
        JOptionPane.showMessageDialog(owner,
                                      StringResources.getString(
            "UploadOptionsDialog.19"),
                                      StringResources.getString(
            "UploadOptionsDialog.20"),
                                      JOptionPane.WARNING_MESSAGE);
        optionCheckBox.setSelected(true);
        optionCheckBox.setEnabled(true);
        warningPending = false;
    }

    public boolean isWarningPending()
    {
        return warningPending;
    }

    /**
     * Disabled maps to OPTION_DEFAULT whatever the tick, enabled and ticked maps to
     * OPTION_CHECKED, and enabled and clear maps to OPTION_SELECTED; for example, after
     * disableOption the result is OPTION_DEFAULT, and after setOptionSelected(false) it is
     * OPTION_SELECTED.
     */
    public int getUploadMode()
    {
        if (!optionCheckBox.isEnabled())
        {
            return TransferState.OPTION_DEFAULT;
        }
        else if (optionCheckBox.isSelected())
        {
            return TransferState.OPTION_CHECKED;
        }
        else
        {
            return TransferState.OPTION_SELECTED;
        }
    }

    /**
        Shows the dialog and blocks until a selection is made.
        @return true if the upload button was pressed, otherwise false.
     */
    public boolean showDialog()
    {
        // For a modal dialog this call returns only after upload or cancel hides the dialog.
        setVisible(true);

        return confirmed;
    }
}
