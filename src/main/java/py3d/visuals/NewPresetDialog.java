/*
 * Modal dialog that asks for a description and lets the user pick one of up to three existing
 * presets as the base for a new one. The Application constructor builds the widgets in jbInit,
 * maps the three radio buttons into radioButtons by list position, and labels or hides them from
 * the preset Vector. The caller runs showAndCheckConfirmed, which blocks until OK or Cancel hides
 * the dialog, and then reads getChosenPreset and getTitle. OK stays disabled until a key release
 * finds text in the description field.
 */
package py3d.visuals;

import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.app.StringResources;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.TextField;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class NewPresetDialog extends JDialog {
    
    /**
     * Frame taken from the application's FrameStyle; the dialog is centred on it.
     */
    private Frame owner;
    /**
     * Presets offered as templates: position i feeds radio button i, and only positions 0 to 2 are
     * ever read.
     */
    private Vector presets;
    /**
     * Filled with radioOne, radioTwo and radioThree in that order so loops can go by index; only
     * the Application constructor fills it.
     */
    private AntialiasedRadioButton[] radioButtons = new AntialiasedRadioButton[3];
    /**
     * Set by onOk or onCancel just before hiding; closing the window from its frame runs neither
     * handler and leaves it unchanged.
     */
    private boolean confirmed = false;
    
    /**
     * Builds the widgets only; the preset list and the radioButtons array stay unset, so
     * refreshRadioButtons and getChosenPreset need the Application constructor.
     */
    public NewPresetDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            jbInit();
            // Runs after jbInit, which gives the dialog its 331 by 210 size.
            WindowUtil.centerOnFrame(frame, this);
            WindowUtil.installDefaultButtons(this.getRootPane(), okButton, cancelButton);
        }
        catch(Exception ex) {
            // A failure while building is printed, and the partly built dialog is still returned
            // to the caller.
            ex.printStackTrace();
        }
    }
    
    public NewPresetDialog() {
        this(null, "", false);
    }
    
    /**
     * Main constructor: modal, titled from a string resource, and offering the given preset Vector
     * as templates.
     */
    public NewPresetDialog(Application app, Vector presets) {
        super(app.getDialogs().getFrame(),
            StringResources.getText("visualsEditor.NewPresetDialog.1"),
            true);
        try {
            FrameStyle marching = app.getDialogs();
            owner = marching.getFrame();
            this.presets = presets;
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            jbInit();
            // The array must be filled before refreshRadioButtons, which indexes it.
            radioButtons[0] = radioOne;
            radioButtons[1] = radioTwo;
            radioButtons[2] = radioThree;
        	refreshRadioButtons();

            // Replaces the red placeholder background that jbInit sets with the frame style's
            // colours.
            contentPanel.setBackground(marching.getBaseColor());
            buttonPanel.setBackground(marching.getDarkColor());            

            WindowUtil.centerOnFrame(owner, this);
            WindowUtil.installDefaultButtons(this.getRootPane(), okButton, cancelButton);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Shows radio button i only when the list has an element i, labelled with that preset's
     * toString(). With two presets, radioOne and radioTwo carry their names and radioThree is
     * hidden; text on a hidden button is left as it was.
     */
    public void refreshRadioButtons() {
        for (int i = 0; i < 3; i++) {
            Preset p = i < presets.size() ? (Preset) presets.elementAt(i) : null;
            radioButtons[i].setVisible(p != null);
            if (p != null) {
                radioButtons[i].setText(p.toString());
            }
        }
    }
    
// VCE:BEGIN:initComponents
    private final JPanel contentPanel = new JPanel();
    private final AntialiasedButton okButton = new AntialiasedButton();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final AntialiasedRadioButton radioOne = new AntialiasedRadioButton();
    private final AntialiasedRadioButton radioTwo = new AntialiasedRadioButton();
    private final AntialiasedRadioButton radioThree = new AntialiasedRadioButton();
    /**
     * Its text, after sanitizeTitle, becomes the new preset's name through getTitle.
     */
    private final TextField descriptionField = new TextField();
    private final JPanel radioPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final BorderLayout buttonLayout = new BorderLayout();
    private final BorderLayout contentLayout = new BorderLayout();
    private final StretchFlowLayout radioLayout = new StretchFlowLayout();
    /**
     * Makes the three radio buttons mutually exclusive.
     */
    private final ButtonGroup radioGroup = new ButtonGroup();
    private final Border emptyBorder = BorderFactory.createEmptyBorder(3,3,3,3);
    /**
     * Lowered white and grey bevel with 5 pixels of padding around the OK and Cancel strip.
     */
    private final Border buttonBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED, java.awt.Color.white, java.awt.Color.white, new java.awt.Color(117, 117, 117), new java.awt.Color(168, 168, 168)), BorderFactory.createEmptyBorder(5,5,5,5));
    private final TextLabel descriptionLabel = new TextLabel();
    private final JPanel descriptionRow = new JPanel();
    private final JPanel radioOneRow = new JPanel();
    private final JPanel radioTwoRow = new JPanel();
    private final JPanel radioThreeRow = new JPanel();
    private final TextLabel saveLabel = new TextLabel();
// VCE:END:initComponents
    
    void jbInit() throws Exception {  
// VCE:BEGIN:initComponents2
        this.setSize(new Dimension(331, 210));
        contentPanel.setLayout(contentLayout);
        okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        okButton.setPreferredSize(new Dimension(80, 23));
        okButton.setText("common.Okay");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOk(e);
            }
        });
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.setText("common.Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel(e);
            }
        });
        buttonPanel.setLayout(buttonLayout);
        radioPanel.setLayout(radioLayout);
        radioLayout.setVgap(4);
        radioLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        radioLayout.setHgap(2);
        radioPanel.setBorder(emptyBorder);
        radioPanel.setOpaque(false);
        contentPanel.setBackground(java.awt.Color.red);
        buttonPanel.setBorder(buttonBorder);
        this.getContentPane().add(contentPanel);
        buttonPanel.add(okButton, BorderLayout.WEST);
        buttonPanel.add(cancelButton, BorderLayout.EAST);
        contentPanel.add(radioPanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        radioPanel.add(descriptionRow);
        descriptionRow.setOpaque(false);
        descriptionRow.setLayout(new BoxLayout(descriptionRow, BoxLayout.X_AXIS));
        descriptionRow.add(descriptionLabel);
        descriptionLabel.setFont(new Font("", Font.PLAIN, 10));
        descriptionLabel.setText("Description: ");
        descriptionField.setFont(new Font("Dialog", Font.PLAIN, 11));
        descriptionRow.add(descriptionField);
        // Entering or typing in the description selects radioOne, so editing the name implies the
        // first template.
        descriptionField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                radioOne.setSelected(true);
            }
        });
        descriptionField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                radioOne.setSelected(true);
            }
            // The OK button's enabled state is re-checked only here, on key release.
            public void keyReleased(KeyEvent e) {
                onDescriptionKey(e);
            }
        });
        radioPanel.add(saveLabel);
        radioPanel.add(radioOneRow);
        radioOneRow.setPreferredSize(new Dimension(1, 18));
        radioOneRow.setOpaque(false);
        radioOneRow.setLayout(new BoxLayout(radioOneRow, BoxLayout.X_AXIS));
        radioOne.setText("rb1");
        radioOne.setMargin(new Insets(2, 10, 2, 0));
        radioOne.setPreferredSize(new Dimension(100, 0));
        radioOneRow.add(radioOne);
        radioOne.setFont(new Font("", Font.PLAIN, 10));
        radioOne.setOpaque(false);
        // Clicking a radio button doesn't pull focus away from the description field.
        radioOne.setRequestFocusEnabled(false);
        radioOne.setFocusPainted(false);
        radioGroup.add(radioOne);
        // radioOne starts selected, so a template is chosen even if the user never clicks.
        radioOne.setSelected(true);
        radioPanel.add(radioTwoRow);
        radioTwoRow.setPreferredSize(new Dimension(1, 18));
        radioTwoRow.setOpaque(false);
        radioTwoRow.setLayout(new BoxLayout(radioTwoRow, BoxLayout.X_AXIS));
        radioTwo.setFocusPainted(false);
        radioGroup.add(radioTwo);
        radioTwo.setPreferredSize(new Dimension(100, 0));
        radioTwo.setMargin(new Insets(2, 10, 2, 2));
        radioTwoRow.add(radioTwo);
        radioTwo.setFont(new Font("Dialog", Font.PLAIN, 10));
        radioTwo.setOpaque(false);
        radioTwo.setRequestFocusEnabled(false);
        radioTwo.setText("rb2");
        radioPanel.add(radioThreeRow);
        radioThreeRow.setPreferredSize(new Dimension(1, 18));
        radioThreeRow.setOpaque(false);
        radioThreeRow.setLayout(new BoxLayout(radioThreeRow, BoxLayout.X_AXIS));
        radioThree.setText("rb3");
        radioGroup.add(radioThree);
        radioThree.setPreferredSize(new Dimension(100, 0));
        radioThree.setMargin(new Insets(2, 10, 2, 2));
        radioThreeRow.add(radioThree);
        radioThree.setFocusPainted(false);
        radioThree.setFont(new Font("Dialog", Font.PLAIN, 10));
        radioThree.setOpaque(false);
        radioThree.setRequestFocusEnabled(false);
        saveLabel.setFont(new Font("", Font.PLAIN, 10));
        saveLabel.setText("Save Visual from:");
// VCE:END:initComponents2
    }   
            
    /**
     * Hiding the modal dialog lets showAndCheckConfirmed return; confirmed false tells the caller
     * to drop the input.
     */
    private void onCancel(ActionEvent e) {
        confirmed = false;
        setVisible(false);
    }    
    
    
    /**
     * confirmed is set before hiding because showAndCheckConfirmed reads it as soon as
     * setVisible(true) returns.
     */
    private void onOk(ActionEvent e) {
        confirmed = true;
        setVisible(false);
    }

    /**
     * Returns the preset matching the selected button's index. It returns null if no button is
     * selected or the selected index is past the end of the list.
     */
    public Preset getChosenPreset() {
        for (int i = 0; i < 3; i++) {
            if (radioButtons[i].isSelected()) {
                // A button's index lines up with the list position set in refreshRadioButtons. A
                // hidden button may still be selected, so the index is checked against the list.
                return i < presets.size() ? (Preset) presets.elementAt(i) : null;
            }
        }
        
        return null;
    }
    
    /**
     * Replaces each '[', ']' and '/' with '.', keeping the length and every other character. For
     * example "Set [A]/2" becomes "Set .A..2", and an empty title gives an empty string.
     */
    private String sanitizeTitle(String title) {
        char[] illegals = {'[', ']', '/'};
        StringBuffer allowed = new StringBuffer();
        
        for (int i = 0; i < title.length(); i++) {
            char c = title.charAt(i);
            for (char ic : illegals) {
                if (c == ic) {c = '.';}
            }
            allowed.append(c);
        }
        
        return allowed.toString();
    }
    
    /**
     * Overrides the dialog's own getTitle, so any caller gets the sanitized description text, not
     * the window title passed to the constructor.
     */
    public String getTitle() {
        return sanitizeTitle(this.descriptionField.getText());
    }         
    
    /**
     * OK is disabled on every call because the field may still be empty. With the modal
     * constructor, the call blocks until onOk or onCancel hides the dialog, then reports which one
     * ran.
     */
    public boolean showAndCheckConfirmed() {
        okButton.setEnabled(false);
        this.setVisible(true);
        return confirmed;
    }
    
    /**
     * Any non-empty text, spaces included, enables OK; clearing the field disables it again.
     */
    private void onDescriptionKey(KeyEvent e) {
        okButton.setEnabled(!descriptionField.getText().isEmpty());
    }    
    

    
}
