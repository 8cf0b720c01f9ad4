/*
 * Shows a settings dialog for the analyzers. Four check boxes load the stored open flags for the
 * stride, collision, continuity and direction panels, and OK writes them back and has the owning
 * menu open or close panels to match. Three edit buttons open per-analyzer settings dialogs and,
 * when one is confirmed, refresh that analyzer if its slot is filled, while a fourth button
 * repositions every open analyzer window. Cancel only hides the dialog, leaving the stored flags
 * and the panels unchanged, and the outcome is kept in a confirmed flag for callers to read
 * afterwards.
 */
package py3d.analysis;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.editor.DrawingEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class ClinicSettingsDialog extends JDialog {

    private Application workspace;
    private DrawingEditor viewport;
    private ClinicMenu menu;
    /**
     * Set true by OK and false by Cancel; closing the window any other way leaves it unchanged.
     */
    private boolean confirmed = false;

    private final JPanel contentPanel = new JPanel();
    private final JPanel settingsPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    /**
     * Places every control in settingsPanel by fixed pixel offsets from the panel's edges or from
     * other controls.
     */
    private SpringLayout layout;

    private final AntialiasedButton okButton = new AntialiasedButton();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final BorderLayout buttonLayout = new BorderLayout();
    private final BorderLayout outerLayout = new BorderLayout();

    private final Border innerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    /**
     * Lowered bevel plus a 5-pixel empty inset, placed around the OK/Cancel strip.
     */
    private final Border outerBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168)),
            BorderFactory.createEmptyBorder(5, 5, 5, 5));

    private final JLabel label = new JLabel();
    private final JCheckBox strideCheck = new JCheckBox();
    private final JCheckBox collisionCheck = new JCheckBox();
    private final JCheckBox continuityCheck = new JCheckBox();
    private final JCheckBox directionCheck = new JCheckBox();
    private final JButton editStrideButton = new JButton();
    private final JButton editCollisionButton = new JButton();
    private final JButton positionAllButton = new JButton();
    private final JButton editDirectionButton = new JButton();

    /**
     * Builds the layout without a menu, so menu, workspace and viewport stay unset and no theme or
     * stored settings are applied. Any exception during setup is printed and construction still
     * completes.
     */
    public ClinicSettingsDialog(Frame owner, String title, boolean bModal) {
        super(owner, title, bModal);
        try {
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            buildLayout();
            WindowUtil.centerOnOwner(owner, this);
            WindowUtil.bindDefaultButtons(getRootPane(), okButton, cancelButton);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ClinicSettingsDialog() {
        this(null, "", false);
    }

    /**
     * The dialog is modal and owned by the workspace frame. Theme and settings are applied after
     * buildLayout, because buildLayout paints the content panel white and applyTheme has to
     * override that.
     */
    public ClinicSettingsDialog(ClinicMenu menu) {
        super(menu.workspace.getDialogs().getFrame(), StringResources.getText("clinic.ClinicSettings.1"), true);
        try {
            this.menu = menu;
            this.workspace = menu.workspace;
            this.viewport = menu.viewport;

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            buildLayout();
            WindowUtil.centerOnOwner(menu.workspace.getDialogs().getFrame(), this);
            WindowUtil.bindDefaultButtons(getRootPane(), okButton, cancelButton);
            this.applyTheme(workspace.getDialogs());
            this.loadSettings();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildLayout() throws Exception {
        // Fixed 216 by 362 size; the offsets below end the widest control 195 pixels from the
        // settings panel's left edge.
        this.setSize(new Dimension(216, 362));

        okButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        okButton.setPreferredSize(new Dimension(80, 23));
        okButton.setText(StringResources.getText("clinic.ClinicSettings.3"));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveAndClose(e);
            }
        });
        
        cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.setText(StringResources.getText("common.Cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel(e);
            }
        });

        layout = new SpringLayout();

        buttonPanel.setLayout(buttonLayout);
        buttonPanel.setBorder(outerBorder);
        buttonPanel.add(okButton, BorderLayout.WEST);
        buttonPanel.add(cancelButton, BorderLayout.EAST);

        settingsPanel.setBorder(innerBorder);
        settingsPanel.setLayout(layout);
        settingsPanel.setOpaque(false);
        
        contentPanel.setBackground(Color.WHITE);
        contentPanel.setLayout(outerLayout);
        contentPanel.add(settingsPanel, BorderLayout.CENTER);
        
        settingsPanel.add(label);
        label.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        // The label's bottom sits 35 pixels below the top of the settings panel, and its left edge
        // is 15 pixels in.
        layout.putConstraint("South", label, 35, "North", settingsPanel);
        layout.putConstraint("West", label, 15, "West", settingsPanel);
        
        label.setText(StringResources.getText("clinic.ClinicSettings.7"));
        settingsPanel.add(strideCheck);
        strideCheck.setOpaque(false);
        strideCheck.setFocusPainted(false);
        // The check boxes form a column starting 30 pixels in: stride ends 65 pixels down,
        // collision starts at stride's bottom, continuity starts at collision's bottom and is 22
        // pixels tall, and direction starts at continuity's bottom.
        layout.putConstraint("South", strideCheck, 65, "North", settingsPanel);
        strideCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        strideCheck.setText(StringResources.getText("clinic.ClinicSettings.9"));
        settingsPanel.add(collisionCheck);
        collisionCheck.setOpaque(false);
        collisionCheck.setFocusPainted(false);
        layout.putConstraint("North", collisionCheck, 0, "South", strideCheck);
        collisionCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        collisionCheck.setText(StringResources.getText("clinic.ClinicSettings.11"));
        settingsPanel.add(continuityCheck);
        continuityCheck.setOpaque(false);
        continuityCheck.setFocusPainted(false);
        layout.putConstraint("South", continuityCheck, 22, "South", collisionCheck);
        layout.putConstraint("North", continuityCheck, 0, "South", collisionCheck);
        continuityCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        continuityCheck.setText(StringResources.getText("clinic.ClinicSettings.13"));
        directionCheck.setOpaque(false);
        directionCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        directionCheck.setFocusPainted(false);
        settingsPanel.add(editStrideButton);
        // Stride edit button: bottom at 175, left edge aligned with the label at 15 and right edge
        // at 185, so it is 170 pixels wide.
        layout.putConstraint("South", editStrideButton, 175, "North", settingsPanel);
        layout.putConstraint("East", editStrideButton, 185, "West", settingsPanel);
        layout.putConstraint("West", editStrideButton, 0, "West", label);
        editStrideButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                openStrideDialog(e);
            }
        });
        // The stride, collision and continuity boxes share the stride button's right edge at 185,
        // while the direction box ends at 195 instead.
        layout.putConstraint("East", strideCheck, 0, "East", editStrideButton);
        layout.putConstraint("West", strideCheck, 30, "West", settingsPanel);
        layout.putConstraint("East", collisionCheck, 0, "East", editStrideButton);
        layout.putConstraint("West", collisionCheck, 0, "West", strideCheck);
        layout.putConstraint("East", continuityCheck, 0, "East", editStrideButton);
        layout.putConstraint("West", continuityCheck, 0, "West", collisionCheck);
        editStrideButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        
        editStrideButton.setText(StringResources.getText("clinic.ClinicSettings.16"));
        settingsPanel.add(editCollisionButton);
        layout.putConstraint("East", editCollisionButton, 0, "East", continuityCheck);
        // The right edge matches continuity's at 185 and the left edge is 170 back from it, so
        // this button spans 15 to 185 across and 180 to 205 down, in the same column as the stride
        // button.
        layout.putConstraint("West", editCollisionButton, -170, "East", continuityCheck);
        layout.putConstraint("South", editCollisionButton, 205, "North", settingsPanel); 
        layout.putConstraint("North", editCollisionButton, 180, "North", settingsPanel); 
        editCollisionButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                openCollisionDialog(e);
            }
        });
        editCollisionButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        
        editCollisionButton.setText(StringResources.getText("clinic.ClinicSettings.18"));
        settingsPanel.add(positionAllButton);
        // Same 15 to 185 column as the collision button, spanning 240 to 265 vertically.
        layout.putConstraint("East", positionAllButton, 170, "West", editCollisionButton);
        layout.putConstraint("West", positionAllButton, 0, "West", editCollisionButton);
        layout.putConstraint("South", positionAllButton, 265, "North", settingsPanel);
        layout.putConstraint("North", positionAllButton, 240, "North", settingsPanel);
        positionAllButton.addActionListener(new java.awt.event.ActionListener() {

             @Override
             public void actionPerformed(ActionEvent e) {
                 menu.positionAll();
             }
         });
        positionAllButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        
        positionAllButton.setText(StringResources.getText("clinic.ClinicSettings.20"));
        settingsPanel.add(directionCheck);
        layout.putConstraint("East", directionCheck, 195, "West", settingsPanel);
        layout.putConstraint("West", directionCheck, 0, "West", continuityCheck);
        layout.putConstraint("North", directionCheck, 0, "South", continuityCheck);
        directionCheck.setText(StringResources.getText("clinic.ClinicSettings.21"));
        settingsPanel.add(editDirectionButton);
        editDirectionButton.addActionListener(new java.awt.event.ActionListener() {

             @Override
             public void actionPerformed(ActionEvent e) {
                 openDirectionDialog(e);
             }
         });
        // Fills the gap between the collision button (bottom 205) and the position-all button (top
        // 240), inset by 5 on each side, so it spans 210 to 235.
        layout.putConstraint("South", editDirectionButton, -5, "North", positionAllButton);
        layout.putConstraint("North", editDirectionButton, 5, "South", editCollisionButton);
        editDirectionButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        // Spans the same 15 to 185 column as the buttons above and below it.
        layout.putConstraint("East", editDirectionButton, 0, "East", positionAllButton);
        layout.putConstraint("West", editDirectionButton, 0, "West", editCollisionButton);
        editDirectionButton.setText(StringResources.getText("clinic.ClinicSettings.23"));
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(contentPanel);
    }

    /**
     * Replaces the white background set in buildLayout with the style's base colour and gives the
     * button strip the darker colour.
     */
    private void applyTheme(FrameStyle style) {
        contentPanel.setBackground(style.getBaseColor());
        buttonPanel.setBackground(style.getDarkColor());
    }

    private void loadSettings() {
        // Uses the same four keys and false defaults as ClinicMenu.syncMenuItems, so the boxes
        // reflect the flags the menu reads.
        Preferences prefs = workspace.getNetworkHandler();

        strideCheck.setSelected(prefs.getVClinicBoolean("ClinicOpenStride", false));
        collisionCheck.setSelected(prefs.getVClinicBoolean("ClinicOpenCollision", false));
        continuityCheck.setSelected(prefs.getVClinicBoolean("ClinicOpenContinuity", false));
        directionCheck.setSelected(prefs.getVClinicBoolean("ClinicOpenDirection", false));
    }

    private void openStrideDialog(ActionEvent e) {
        StrideSettingsDialog dialog = new StrideSettingsDialog(workspace);
        dialog.setVisible(true);

        // isConfirmed is read as soon as setVisible returns, so this relies on the stride dialog
        // blocking until it closes; activatePanel refreshes the stride analyzer only if its slot
        // holds a dialog.
        if (dialog.isConfirmed()) {
            menu.activatePanel(ClinicMenu.STRIDE);
        }
    }

    private void openCollisionDialog(ActionEvent e) {
        CollisionSettingsDialog dialog = new CollisionSettingsDialog(workspace, viewport);
        dialog.setVisible(true);

        // Same pattern for collision, except that this settings dialog also receives the editor.
        if (dialog.isConfirmed()) {
            menu.activatePanel(ClinicMenu.COLLISION);
        }
    }

    private void openDirectionDialog(ActionEvent e) {
         DirectionSettingsDialog dialog = new DirectionSettingsDialog(workspace);       
         dialog.setVisible(true);
         
         // Refreshes the direction analyzer only when its settings were confirmed and its slot is
         // filled.
         if (dialog.isConfirmed()){
             menu.activatePanel(ClinicMenu.DIRECTION);
        }
    }

    private void saveAndClose(ActionEvent e) {
        Preferences prefs = workspace.getNetworkHandler();

        // The flags are written before syncMenuItems, which reads these same keys back to open or
        // close each panel; with the order swapped it would apply the previous values.
        prefs.setVClinicBoolean("ClinicOpenStride", strideCheck.isSelected());
        prefs.setVClinicBoolean("ClinicOpenCollision", collisionCheck.isSelected());
        prefs.setVClinicBoolean("ClinicOpenContinuity", continuityCheck.isSelected());
        prefs.setVClinicBoolean("ClinicOpenDirection", directionCheck.isSelected());

        menu.syncMenuItems();

        confirmed = true;
        // Hiding rather than disposing keeps the dialog object, and when the dialog is modal,
        // hiding it also returns control to the code that showed it.
        this.setVisible(false);
    }

    private void cancel(ActionEvent e) {
        // Nothing is written to preferences, so the stored flags and the open panels stay as they
        // were.
        confirmed = false;
        this.setVisible(false);
    }

    /**
     * Meaningful only after the dialog has been hidden by OK or Cancel.
     */
    boolean isConfirmed() {
        return confirmed;
    }
}
