package py3d.anchor;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;
import app.help.HelperManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The PageTabOptionsDialog asks the user for the options of a page tab.
 */
public class PageTabOptionsDialog extends JDialog
{
    //If the selection was accepted, then this variable is true,
    //and the calling function should perform the selected actions.
    //If it is false, no action is performed.
    private boolean accepted = false;
    
    /**
     * Set only by the full constructor; onHelp() uses it.
     */
    private HelperManager helpManager;
    
    private final JColorChooser colorChooser = new JColorChooser();
    
    //The most recently set color, or null if none is set.
    private Color selectedColor = null;
    
    
    
    //The frame that is the parent of this dialog box.
    private Frame parentFrame;
    
    //Dialog components.
    private final JPanel contentPanel = new JPanel();
    private final AntialiasedRadioButton firstCheck = new AntialiasedRadioButton();
    private final AntialiasedRadioButton secondCheck = new AntialiasedRadioButton();
    private final JPanel centerPanel = new JPanel();
    private final StretchFlowLayout centerLayout = new StretchFlowLayout();
    private final BorderLayout rootLayout = new BorderLayout();
    private final JPanel southPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final AntialiasedButton okButton = new AntialiasedButton();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final TextLabel infoLabel = new TextLabel();
    private final JPanel northPanel = new JPanel();
    private final JPanel titlePanel = new JPanel();
    private final BorderLayout northLayout = new BorderLayout();
    private final ButtonGroup radioGroup = new ButtonGroup();
    private final AntialiasedButton helpButton = new AntialiasedButton();
    private final BorderLayout southLayout = new BorderLayout();
    private final JPanel westPanel = new JPanel();
    private final AntialiasedRadioButton colorCheck = new AntialiasedRadioButton();
    private final JPanel separatorPanel = new JPanel();
    private final JPanel spacerPanel = new JPanel();
    private final StretchFlowLayout spacerLayout = new StretchFlowLayout();
    private final TextLabel hintLabel = new TextLabel();
    private final AntialiasedButton colorButton = new AntialiasedButton();
    private final JPanel gapPanel = new JPanel();
    private final JPanel colorSwatch = new JPanel();

    /**
     * Creates the dialog over a new Frame, non-modal; helpManager stays null.
     */
    public PageTabOptionsDialog() { this(new Frame(), "PageTabOptions", false); }

    public PageTabOptionsDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        try {
            // buildUi() runs inside this constructor, so the component setup happens before any
            // field set by the full constructor below.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            buildUi();
            setSize(new Dimension(400, 250));
            WindowUtil.centerOver(parent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates a new modal dialog box that displays the page tab options.
     * When created, the dialog is made visible and blocks the calling
     * thread until it is closed by the user.
     *
     * @param parentFrame   :   The frame that is the parent of this object.
     * @param context       :   The application.
     * @param sheetNumber   :   The sheet number shown in the dialog.
     * @param layerEnabled  :   True if the second radio button is selected.
     * @param c             :   The initial color, or null.
     */
    public PageTabOptionsDialog(Frame parentFrame, Application context, int sheetNumber, boolean layerEnabled, Color c)
    {
        // The modal constructor is chained first, so the components exist before they are filled
        // in below.
        this(parentFrame, StringResources.getText("track.PageTabOptions.1"), true);
        // parentFrame is set after buildUi(), which is fine because the color button listener
        // reads it only when it is clicked.
        this.parentFrame = parentFrame;
        this.helpManager = context.getNavigator();

        infoLabel.setText(StringResources.getText("track.PageTabOptions.2") +
            sheetNumber + "   ");

        // Exactly one of the first two radio buttons starts selected; colorCheck starts
        // unselected.
        firstCheck.setSelected(!layerEnabled);
        secondCheck.setSelected(layerEnabled);
        selectedColor = c;
        
        // With a null color the swatch keeps its default background.
        if(selectedColor != null)
            colorSwatch.setBackground(selectedColor);
        
        //The dialog is modal, so this blocks until it is closed.
        setVisible(true);
    }


    /**
     * Initializes the layout for this dialog box.
     */
    private void buildUi() throws Exception
    {
        contentPanel.setLayout(rootLayout);
        firstCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
        firstCheck.setFocusPainted(false);
        firstCheck.setText(StringResources.getText("track.PageTabOptions.5"));
        secondCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
        secondCheck.setFocusPainted(false);
        secondCheck.setText(StringResources.getText("track.PageTabOptions.7"));
        centerPanel.setLayout(centerLayout);
        okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        okButton.setText(StringResources.getText("track.PageTabOptions.9"));
        okButton.addActionListener(new ActionListener()
            { public void actionPerformed(ActionEvent e) { onOk(e); } });
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setText(StringResources.getText("track.PageTabOptions.11"));
        cancelButton.addActionListener(new ActionListener()
            { public void actionPerformed(ActionEvent e) { onCancel(e); } });
        southPanel.setLayout(southLayout);
        infoLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        infoLabel.setText(StringResources.getText("track.PageTabOptions.13"));
        northPanel.setLayout(northLayout);
        titlePanel.setBackground(Color.lightGray);
        titlePanel.setBorder(BorderFactory.createLoweredBevelBorder());
        // Both StretchFlowLayouts get alignment 1 and no vertical gap.
        centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        centerLayout.setVgap(0);
        helpButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        helpButton.setText(StringResources.getText("track.PageTabOptions.15"));
        helpButton.addActionListener(new ActionListener()
            { public void actionPerformed(ActionEvent e) { onHelp(e); } });
        colorCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
        colorCheck.setFocusPainted(false);
        colorCheck.setText(StringResources.getText("track.PageTabOptions.17"));
        separatorPanel.setBorder(BorderFactory.createEtchedBorder());
        separatorPanel.setPreferredSize(new Dimension(2, 2));
        spacerPanel.setPreferredSize(new Dimension(10, 20));
        spacerPanel.setLayout(spacerLayout);
        spacerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        spacerLayout.setHgap(0);
        spacerLayout.setVgap(0);
        hintLabel.setFont(new Font("Dialog", Font.ITALIC, 11));
        hintLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        hintLabel.setText(StringResources.getText("track.PageTabOptions.19"));
        getContentPane().add(contentPanel);
        spacerPanel.add(separatorPanel);
        centerPanel.add(firstCheck);
        centerPanel.add(secondCheck);
        centerPanel.add(spacerPanel);
        centerPanel.add(colorCheck);
        centerPanel.add(hintLabel);
        contentPanel.add(northPanel, BorderLayout.NORTH);
        titlePanel.add(infoLabel);
        contentPanel.add(southPanel, BorderLayout.SOUTH);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        northPanel.add(titlePanel, BorderLayout.CENTER);
        // All three radio buttons share one group, so choosing the color option deselects the
        // other two.
        radioGroup.add(firstCheck);
        radioGroup.add(secondCheck);
        radioGroup.add(colorCheck);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        southPanel.add(westPanel, BorderLayout.WEST);
        westPanel.add(helpButton);
        westPanel.add(gapPanel);
        gapPanel.setPreferredSize(new Dimension(50, 0));
        westPanel.add(colorButton);
        colorButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The chooser opens with the swatch's current background, which is the panel
                // background when no color is set.
                Color c = JColorChooser.showDialog(parentFrame,
                    StringResources.getText("track.PageTabOptions.20"),
                    colorSwatch.getBackground());

                // A null result means the chooser was closed without a color. The user is then
                // asked whether to clear the selected color.
                if(c != null)
                {
                    selectedColor = c;
                    colorSwatch.setBackground(selectedColor);
                }
                else
                {
                    int res = JOptionPane.showConfirmDialog(parentFrame,
                        StringResources.getText("track.PageTabOptions.21"),
                        StringResources.getText("track.PageTabOptions.22"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);

                    if(res == JOptionPane.YES_OPTION)
                    {
                        // Clearing sets the color to null and gives the swatch the panel
                        // background, so it looks empty.
                        selectedColor = null;
                        colorSwatch.setBackground(westPanel.getBackground());
                    }
                }
            }
        });
        // This button is set up after its listener is attached; the order has no effect.
        colorButton.setFont(new Font("", Font.PLAIN, 11));
        colorButton.setText("Color");
        westPanel.add(colorSwatch);
        colorSwatch.setPreferredSize(new Dimension(16, 16));
    }


    private void onHelp(ActionEvent e) { helpManager.showHelpWithoutDontShow("PageTabOptions"); }

    /**
     * Action listener for the "OK" button. This sets a flag used
     * by the initializing method to determine if the user actually
     * clicked on the "OK" button or not.
     *
     * @param e The action event generated by pressing the "OK" button.
     */
    private void onOk(ActionEvent e)
    {
        accepted = true;
        // The dialog is only hidden, not disposed, so the caller can still read accepted and the
        // selections once setVisible(true) returns.
        setVisible(false);
    }


    /**
     * Action listener for the "Cancel" button. If this button is pressed,
     * the accepted flag will be set to false.
     *
     * @param e The action event generated by pressing the "Cancel" button.
     */
    private void onCancel(ActionEvent e)
    {
        // accepted stays false when the window is closed another way, since it starts false.
        accepted = false;
        setVisible(false);
    }


    /**
     * Returns "true" if the second radio button is selected.
     *
     * @return "true" if the second radio button is selected.
     */
    public boolean isSecondChecked() { return secondCheck.isSelected(); }


    /**
     * Returns "true" if the "Color" radio button was checked
     * by the user.
     */
    public boolean isColorChecked() { return colorCheck.isSelected(); }


    /**
     * Returns the color that was most recently selected with the
     * dialog, or null if no color is selected.
     */
    public Color getSelectedColor() { return selectedColor; }


    /**
     * Returns "true" if the user clicked on the "OK" button, and
     * "false" if the user clicked on "Cancel."
     *
     * @return "true" if the dialog box was closed by clicking "OK."
     */
    public boolean isAccepted() { return accepted; }
}
