/*
 * Shows a modal prompt that offers to continue or cancel a bridge between an origin count and a
 * segment's number, then records the user's choice. The constructor taking an Application fills
 * the two radio texts and the range label from string resources, and preselects an option from the
 * stored "AdjustContinuity" control-panel flag. Pressing OK writes that flag and the "Continuity"
 * prompt setting back through the network handler and hides the dialog, which lets the blocking
 * showDialog call return whether the continue option is selected. The other two constructors build
 * only the layout with placeholder texts and leave the application unset.
 */
package py3d.dialog3;

import app.license.WindowUtil;
import app.curve.Property;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 *  Asks the user to confirm a bridge transition.
 */
public class ConfirmBridgeDialog extends JDialog {

    /**
     * Groups the continue and cancel radios so selecting one clears the other; showDialog's result
     * depends only on continueOption.
     */
    private ButtonGroup bg = new ButtonGroup();

    /**
     * Set only by the constructor that takes an Application; onOkClicked reaches the network
     * handler through it.
     */
    private Application application;
    
    private final JPanel contentPanel = new JPanel();
    private final AntialiasedButton okButton = new AntialiasedButton();
    private final JPanel centerPanel = new JPanel();
    private final JPanel southPanel = new JPanel();
    private final BorderLayout southLayout = new BorderLayout();
    private final BorderLayout contentLayout = new BorderLayout();
    private final StretchFlowLayout centerLayout = new StretchFlowLayout();
    private final Border centerBorder = BorderFactory.createEmptyBorder(3,3,3,3);
    /**
     * Lowered bevel with an inner 5-pixel padding, framing the strip at the bottom that holds the
     * checkbox and the OK button.
     */
    private final Border southBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder
            .LOWERED, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory
            .createEmptyBorder(5,5,5,5));
    private final AntialiasedRadioButton continueOption = new AntialiasedRadioButton();
    private final AntialiasedRadioButton cancelOption = new AntialiasedRadioButton();
    private final JPanel buttonPanel = new JPanel();
    private final JCheckBox dontAskAgain = new JCheckBox();
    private final JLabel infoLabel = new JLabel();
    
    /**
     * Builds the layout only, so the radios and label keep their "<info here>" text and no theme
     * is applied. Any exception during setup is printed, and the dialog is still returned in
     * whatever state it reached.
     */
    public ConfirmBridgeDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            initComponents();
            WindowUtil.centerOnParent(frame, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ConfirmBridgeDialog() {
        this(null, "", false);
    }

    /**
     * The dialog is modal, with the application's frame as owner. initComponents must run before
     * applyTheme, because initComponents paints the content panel red and applyTheme replaces that
     * colour.
     */
    public ConfirmBridgeDialog(Application application, int originCount, Property segment) {
        super(application.getDialogs().getFrame(), "Confirm Bridge Transition", true);
        try {
            this.application = application;
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            initComponents();
            applyTheme(application.getDialogs());
            WindowUtil.centerOnParent(application.getDialogs().getFrame(), this);

            // okButton becomes the root pane's default button; null is passed because this dialog
            // has no cancel button.
            WindowUtil.setDefaultButtons(getRootPane(), okButton, null);

            String transmissionType = StringResources.getText("countRangeWorker.ConfirmDoBridge.1");
            // Picks the wording by direction: the second text when the origin is above the
            // segment's number (origin 12, number 8); otherwise the first, including when the two
            // are equal.
            if(originCount > segment.number)
                transmissionType = StringResources.getText("countRangeWorker.ConfirmDoBridge.2");

            // Joins resource 3, the direction word, resource 4, the segment's formatted index,
            // resource 5, then the target number and a question mark.
            String strInfo = StringResources.getText("countRangeWorker.ConfirmDoBridge.3") + transmissionType +
                    StringResources.getText("countRangeWorker.ConfirmDoBridge.4") + segment.formatIndex(true) +
                    StringResources.getText("countRangeWorker.ConfirmDoBridge.5")+ segment.number + "?";

            continueOption.setText(strInfo);

            // The range is always shown low to high whatever the direction; origin 12 with total 8
            // gives lowCount 8 and highCount 12.
            int lowCount = Math.min(originCount, segment.number);
            int highCount = Math.max(originCount, segment.number);

            // The placeholders are inserted between the resource texts and then replaced by the
            // counts; lowCount 8 and highCount 12 put 8 where xxx was and 12 where yyy was.
            strInfo = StringResources.getText("countRangeWorker.ConfirmDoBridge.6")+
                    "xxx"+
                    " " + StringResources.getText("countRangeWorker.ConfirmDoBridge.7") +
                    " "+
                    "yyy" +
                    " " + StringResources.getText("countRangeWorker.ConfirmDoBridge.8");
            strInfo = strInfo.replace("xxx", lowCount+"");
            strInfo = strInfo.replace("yyy", highCount+"");

            // The leading spaces indent the label beneath the continue radio's text.
            infoLabel.setText("        " + strInfo);

            // The cancel text ends with the origin count; origin 12 gives a text ending in "12.".
            strInfo = StringResources.getText("countRangeWorker.ConfirmDoBridge.9") +
                    "xxx.";
            strInfo = strInfo.replace("xxx", originCount+"");
            cancelOption.setText(strInfo);

            // Preselects from the stored flag, which onOkClicked writes back; when no value is
            // stored, the default true selects continue.
            if(application.getNetworkHandler().getControlPanelBoolean("AllTools", "AdjustContinuity", true)) {
                continueOption.setSelected(true);
            } else
                cancelOption.setSelected(true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the base colour for the content area and the dark colour for the button strip.
     */
    public void applyTheme(FrameStyle frameStyle) {
        contentPanel.setBackground(frameStyle.getBaseColor());
        southPanel.setBackground(frameStyle.getDarkColor());
    }

    /**
     * Fixed 425 by 187 size. The centre panel stacks the continue radio, the info label and the
     * cancel radio in that order, and the south panel holds the checkbox on the west and the OK
     * button on the east.
     */
    void initComponents() throws Exception {
        this.setSize(new Dimension(425, 187));
        
        contentPanel.setLayout(contentLayout);
        southPanel.setLayout(southLayout);
        centerPanel.setLayout(centerLayout);
        centerLayout.setVgap(4);
        centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        centerLayout.setHgap(2);
        centerPanel.setBorder(centerBorder);
        centerPanel.setOpaque(false);
        // Temporary colour that applyTheme overwrites when it runs afterwards.
        contentPanel.setBackground(Color.red);
        southPanel.setBorder(southBorder);
        getContentPane().add(contentPanel);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        contentPanel.add(southPanel, BorderLayout.SOUTH);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        buttonPanel.setOpaque(false);
        okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        buttonPanel.add(okButton);
        okButton.setPreferredSize(new Dimension(60, 23));
        okButton.setText(StringResources.getText("countRangeWorker.ConfirmDoBridge.10"));
        okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onOkClicked(e);
                }
            });
        southPanel.add(dontAskAgain, BorderLayout.WEST);
        dontAskAgain.setFocusPainted(false);
        dontAskAgain.setFont(new Font("",Font.PLAIN,10));
        dontAskAgain.setText("Dont ask anymore.");
        centerPanel.add(continueOption);
        continueOption.setOpaque(false);
        bg.add(continueOption);
        continueOption.setFont(new Font("",Font.PLAIN,10));
        continueOption.setText("<info here>");
        centerPanel.add(infoLabel);
        infoLabel.setFont(new Font("",Font.PLAIN,10));
        infoLabel.setText("<info here>");
        centerPanel.add(cancelOption);
        cancelOption.setOpaque(false);
        bg.add(cancelOption);
        cancelOption.setFont(new Font("",Font.PLAIN,10));
        cancelOption.setText("<info here>");
    }


    /**
     * Stores the continue selection as the AdjustContinuity flag, and turns the Continuity prompt
     * off when the checkbox is ticked. Hiding rather than disposing ends the modal wait in
     * showDialog. Closing the window instead disposes the dialog without running this method, so
     * neither setting is saved.
     */
    private void onOkClicked(ActionEvent e) {
        application.getNetworkHandler().setControlPanelBoolean("AllTools", "AdjustContinuity", continueOption.isSelected());
        application.getNetworkHandler().setShowPrompt("Continuity", !dontAskAgain.isSelected());
        setVisible(false);
    }


    /**
     * For a modal dialog this blocks until OK hides it or the window is closed, then reports
     * whichever radio is selected at that moment. With the non-modal no-argument constructor it
     * returns at once.
     */
    public boolean showDialog() {
        setVisible(true);
        return continueOption.isSelected();
    }

}
