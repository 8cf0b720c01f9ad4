/*
 * Asks the user to confirm with two read-only labelled text fields above a red confirm button and
 * a cancel button. The constructor that takes two strings chains to the main constructor with a
 * localized title and modal set to true, then fills the fields. showDialog makes the dialog
 * visible, which blocks for a modal dialog until onConfirm or onCancel hides it, and then returns
 * the confirmed flag. In the layout, buttonPanel sits in the center of the content pane and holds
 * the two field rows in its center and the button bar at the right of its bottom strip.
 */
package app.assignment.ui;

import app.license.WindowUtil;
import app.ui.widgets.TextLabel;
import app.browser.config.StringResources;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class OfflineOptionsDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private JPanel buttonPanel = new JPanel();
    private JButton cancelButton = new JButton();
    private JButton confirmButton = new JButton();
    /**
     * Only onConfirm sets this and nothing clears it, so showing the same dialog again after a
     * confirm still returns true.
     */
    private boolean confirmed = false;
    private TextLabel firstLabel = new TextLabel();
    private JTextField firstField = new JTextField();
    private TextLabel secondLabel = new TextLabel();
    private JTextField secondField = new JTextField();
    private JPanel bottomPanel = new JPanel();
    private JPanel buttonBar = new JPanel();
    private BorderLayout bottomLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private StretchFlowLayout centerLayout = new StretchFlowLayout();
    private JPanel secondRow = new JPanel();
    private JPanel firstRow = new JPanel();
    private BoxLayoutAdapter firstRowLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter secondRowLayout = new BoxLayoutAdapter();
    private BorderLayout rootLayout = new BorderLayout();

    /**
        Constructs a new OfflineOptionsDialog.

        @param owningFrame The Frame owner of this modal dialog.
        @param modalTitle The String that appears in the dialog's title bar.
        @param modal Whether or not dialog is modal.
     */
    public OfflineOptionsDialog(Frame owningFrame, String modalTitle,
                                boolean modal)
    {
        super(owningFrame, modalTitle, modal);

        // Any failure while building the dialog is printed and swallowed, so the constructor still
        // returns a dialog that may be partly built.
        try
        {
            // Runs before centering so that the 340×133 size it sets is in place when the window
            // is positioned.
            initComponents();

            // Center dialog.
            WindowUtil.centerWindow(owningFrame, this);

            // Init Dialog Options
            WindowUtil.initDialogButtons(getRootPane(), confirmButton, cancelButton);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * No owner, an empty title and not modal; setVisible does not block for a non-modal dialog, so
     * showDialog on this instance returns straight away with false.
     */
    public OfflineOptionsDialog()
    {
        this(null, "", false);
    }

    /**
        Constructs a new modal OfflineOptionsDialog showing the given
        values in its read-only fields.

        @param owningFrame The Frame owner of this modal dialog.
        @param drive Text shown in the first field.
        @param local Text shown in the second field.
     */
    public OfflineOptionsDialog(Frame owningFrame, String drive, String local)
    {
        // Passes modal as true so that showDialog waits for a button press.
        this(owningFrame, StringResources.getString("GoOfflineOptionsDialog.1"), true);
        // The fields were made non-editable in initComponents, so these values are for display
        // only.
        firstField.setText(drive);
        secondField.setText(local);
    }

    /**
        Initializes components.
     */
    private void initComponents() throws Exception
    {
        // Fixed size; setResizable(false) below keeps it.
        setSize(new Dimension(340, 133));

        secondField.setEditable(false);
        firstField.setEditable(false);

        firstLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        firstLabel.setPreferredSize(new Dimension(100, 15));
        firstLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        firstLabel.setText(StringResources.getString(
            "GoOfflineOptionsDialog.3"));

        secondLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        secondLabel.setPreferredSize(new Dimension(100, 15));
        secondLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        secondLabel.setText(StringResources.getString(
            "GoOfflineOptionsDialog.5"));

        // buttonPanel takes rootLayout and becomes the panel that holds both the field rows and
        // the button bar.
        buttonPanel.setLayout(rootLayout);

        cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        cancelButton.setFocusPainted(false);
        cancelButton.setText(StringResources.getString("common.Cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
                onCancel(e);
            }
        });

        confirmButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        // The confirm button alone is drawn with red text, which sets it apart from cancel.
        confirmButton.setForeground(Color.red);
        confirmButton.setFocusPainted(false);
        confirmButton.setText(StringResources.getString(
            "GoOfflineOptionsDialog.9"));
        confirmButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onConfirm(e);
            }
        });

        setResizable(false);
        bottomPanel.setLayout(bottomLayout);
        centerPanel.setLayout(centerLayout);

        firstRow.setLayout(firstRowLayout);
        secondRow.setLayout(secondRowLayout);

        firstRow.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        // "Center" and "South" are the same strings as BorderLayout.CENTER and BorderLayout.SOUTH.
        getContentPane().add(buttonPanel, "Center");
        buttonBar.add(confirmButton);
        buttonBar.add(cancelButton);

        centerPanel.add(firstRow);
        centerPanel.add(secondRow);

        firstRow.add(firstLabel);
        firstRow.add(firstField);


        secondRow.add(secondLabel);
        secondRow.add(secondField);

        // Placing the bar at EAST of a BorderLayout right-aligns the two buttons.
        bottomPanel.add(buttonBar, BorderLayout.EAST);
        buttonPanel.add(centerPanel, "Center");
        buttonPanel.add(bottomPanel, "South");
    }

    public boolean isOk()
    {
        return true;
    }

    /**
     * The flag is set before hiding because hiding a modal dialog lets showDialog resume and read
     * it.
     */
    void onConfirm(ActionEvent e)
    {
        confirmed = true;
        setVisible(false);
    }

    /**
     * Cancel only hides the dialog, leaving confirmed as it was.
     */
    void onCancel(ActionEvent e)
    {
        setVisible(false);
    }

    /**
        Shows the dialog and blocks until a selection is made.
        @return true if the confirm button was pressed, otherwise false.
     */
    public boolean showDialog()
    {
        // For a modal dialog this call returns only after one of the buttons hides the dialog.
        setVisible(true);

        return confirmed;
    }

}
