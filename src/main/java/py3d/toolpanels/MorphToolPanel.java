/*
 * Provides the option panel for the morph tool. It has four check boxes in a column (curved path,
 * interval lock, bridges, symbols), a relocate-handle check box at the top right, and delete-half,
 * revert, reset and apply buttons. When built with an owner, the constructor loads four check
 * states from the settings of the app's network handler. The apply listener writes them back under
 * the same group and key names, AllTools or MorphTool. Four check boxes send boolean events that
 * carry their new state, while interval lock and the three buttons send only a name.
 */
package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.license.WindowUtil;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

/**
 * Tool options panel for morphing. Its check boxes send events to the owner and are also read
 * through the getters, and their states are saved to the settings when the apply button
 * fires.
 */
public class MorphToolPanel extends JPanel {
    /**
     * Stays null when the no-argument constructor is used, so no settings are loaded in that case.
     */
    private ControlPanel toolOwner;
    /**
     * Created in the constructors so that it can take the owner. initComponents attaches the save
     * listener to it, so it has to exist before that call.
     */
    private ActionButton applyButton;
    private final ToolbarButton deleteHalfButton = new ToolbarButton();
    private final CompactButton curvedCheck = new CompactButton();
    private final CompactButton showBridgesCheck = new CompactButton();
    private final ToolbarButton revertButton = new ToolbarButton();
    private final StatusLabel statusLabel = new StatusLabel();
    private final CompactButton intervalLockCheck = new CompactButton();
    private final CompactButton showSymbolsCheck = new CompactButton();
    private final JPanel checkPanel = new JPanel();
    private final StretchFlowLayout checkLayout = new StretchFlowLayout();
    private final JPanel southPanel = new JPanel();
    private final JPanel rightPanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();
    private final JPanel buttonPanel = new JPanel();
    private final BorderLayout southLayout = new BorderLayout();
    private final BoxLayoutAdapter buttonLayout = new BoxLayoutAdapter();
    private final TextLabel infoLabel = new TextLabel();
    private final ToolbarButton resetButton = new ToolbarButton();
    private final JPanel topPanel = new JPanel();
    private final BorderLayout rightLayout = new BorderLayout();
    private final StretchFlowLayout topLayout = new StretchFlowLayout();
    private final Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);// giving border (3, 3, 3, 3)
    private final CompactButton relocHandleCheck = new CompactButton();

    /**
     * Builds the panel without an owner and keeps the defaults from initComponents: curved and
     * bridges on, symbols, lock and relocate off.
     */
    public MorphToolPanel() {
        try {
            applyButton = new ActionButton();
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MorphToolPanel(ControlPanel toolOwner) {
        try {
            this.toolOwner = toolOwner;
            // Created before initComponents, which adds its listener and places it in the south
            // panel.
            applyButton = new ActionButton(this.toolOwner);
            initComponents();
            // These are the defaults when a key is missing: symbols off, bridges on, curved on,
            // relocate off. If a lookup throws, the catch skips the remaining lines, so those
            // check boxes keep the values set in initComponents.
            showSymbolsCheck.setSelected(this.toolOwner.getApp().getNetworkHandler().getControlPanelBoolean("AllTools", "ShowSymbols", false));
            showBridgesCheck.setSelected(this.toolOwner.getApp().getNetworkHandler().getControlPanelBoolean("AllTools", "ShowBridges", true));
            curvedCheck.setSelected(this.toolOwner.getApp().getNetworkHandler().getControlPanelBoolean("MorphTool", "CurvedPath", true));
            // Interval lock always starts off and is never read from the settings.
            intervalLockCheck.setSelected(false);
            relocHandleCheck.setSelected(this.toolOwner.getApp().getNetworkHandler().getControlPanelBoolean("MorphTool", "RelocHandle", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponents() throws Exception {
        this.setLayout(mainLayout);
        // Extra width for large screens: 30 pixels there, otherwise 0. For example, on a large
        // screen the panel becomes 226 x 126, and the three fixed-width buttons and the right
        // column become 110 wide instead of 80.
        int incremental = 0;
        if (WindowUtil.isLargeScreen()) {
            incremental = 30;
            this.setSize(new Dimension(196 + incremental, 126));
        } else
            this.setSize(new Dimension(196, 126));

        relocHandleCheck.setText(StringResources.getText("toolPanels.MorphToolPanel.8"));
        relocHandleCheck.setOpaque(false);
        // Added before topPanel gets its layout, and it stays first in that panel, ahead of the
        // status label, the delete-half button and the info label.
        topPanel.add(relocHandleCheck);
        statusLabel.setText(StringResources.getText("toolPanels.MorphToolPanel.9"));
        deleteHalfButton.setText(StringResources.getText("toolPanels.MorphToolPanel.10"));
        deleteHalfButton.setFixedWidth(80 + incremental);
        deleteHalfButton.setToolTipText(StringResources.getText("toolPanels.MorphToolPanel.11"));
        deleteHalfButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Sends only the name. What gets removed is up to the owner.
                toolOwner.fireZeroEvent("DelHalf");
            }
        });
        // Saves the current check box states when the apply button fires. LockInterval is
        // always written as false, whatever the check box shows.
        applyButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                toolOwner.getApp().getNetworkHandler().setControlPanelBoolean("AllTools", "ShowSymbols", showSymbolsCheck.isSelected());
                toolOwner.getApp().getNetworkHandler().setControlPanelBoolean("AllTools", "ShowBridges", showBridgesCheck.isSelected());
                toolOwner.getApp().getNetworkHandler().setControlPanelBoolean("MorphTool", "CurvedPath", curvedCheck.isSelected());
                toolOwner.getApp().getNetworkHandler().setControlPanelBoolean("MorphTool", "LockInterval", false);
                toolOwner.getApp().getNetworkHandler().setControlPanelBoolean("MorphTool", "RelocHandle", relocHandleCheck.isSelected());
            }
        });
        relocHandleCheck.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Boolean events send the current state along with the name, so the owner does not
                // need to read RelocHandle, Curved, ShowBridges or ShowSymbols back through the
                // getters.
                toolOwner.fireBooleanEvent("RelocHandle", relocHandleCheck.isSelected());
            }
        });
        curvedCheck.setText(StringResources.getText("toolPanels.MorphToolPanel.24"));
        // Selected by default here. The owner constructor then replaces this with the stored
        // value.
        curvedCheck.setSelected(true);
        curvedCheck.setOpaque(false);
        curvedCheck.setToolTipText(StringResources.getText("toolPanels.MorphToolPanel.25"));
        curvedCheck.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                toolOwner.fireBooleanEvent("Curved", curvedCheck.isSelected());
            }
        });
        showBridgesCheck.setText(StringResources.getText("toolPanels.MorphToolPanel.27"));
        // Also on by default, and overwritten from the ShowBridges setting when an owner is given.
        showBridgesCheck.setSelected(true);
        showBridgesCheck.setOpaque(false);
        showBridgesCheck.setToolTipText(StringResources.getText("toolPanels.MorphToolPanel.28"));
        showBridgesCheck.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                toolOwner.fireBooleanEvent("ShowBridges", showBridgesCheck.isSelected());
            }
        });
        intervalLockCheck.setText(StringResources.getText("toolPanels.MorphToolPanel.30"));
        intervalLockCheck.setOpaque(false);
        intervalLockCheck.setToolTipText(StringResources.getText("toolPanels.MorphToolPanel.31"));
        intervalLockCheck.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Unlike its neighbours, this sends only the name, so the owner has to call
                // isIntervalLock to learn the state.
                toolOwner.fireZeroEvent("IntervalLock");
            }
        });
        revertButton.setText(StringResources.getText("toolPanels.MorphToolPanel.33"));
        revertButton.setFixedWidth(80 + incremental);
        revertButton.setToolTipText(StringResources.getText("toolPanels.MorphToolPanel.34"));
        revertButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Revert and reset send bare names. Only reset can be disabled, through
                // setResetEnabled.
                toolOwner.fireZeroEvent("Revert");
            }
        });
        resetButton.setText(StringResources.getText("toolPanels.MorphToolPanel.36"));
        resetButton.setFixedWidth(80 + incremental);
        resetButton.setToolTipText(StringResources.getText("toolPanels.MorphToolPanel.37"));
        resetButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                toolOwner.fireZeroEvent("Reset");
            }
        });
        showSymbolsCheck.setText(StringResources.getText("toolPanels.MorphToolPanel.39"));
        showSymbolsCheck.setOpaque(false);
        showSymbolsCheck.setToolTipText(StringResources.getText("toolPanels.MorphToolPanel.40"));
        showSymbolsCheck.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                toolOwner.fireBooleanEvent("ShowSymbols", showSymbolsCheck.isSelected());
            }
        });
        checkPanel.setLayout(checkLayout);
        southPanel.setLayout(southLayout);
        checkLayout.setHgap(0);
        checkLayout.setVgap(0);
        rightPanel.setLayout(rightLayout);
        buttonPanel.setLayout(buttonLayout);
        // Uses a small 9-point font so the info text fits under the buttons in the narrow right
        // column.
        infoLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
        infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        infoLabel.setText(StringResources.getText("toolPanels.MorphToolPanel.43"));
        infoLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        topPanel.setLayout(topLayout);
        topLayout.setHgap(0);
        topLayout.setVgap(0);
        // Caps the right column's width at the fixed button width (80, or 110 on large screens)
        // while leaving its height unbounded. The preferred height is 68.
        rightPanel.setMaximumSize(new Dimension(80 + incremental, Integer.MAX_VALUE));
        rightPanel.setOpaque(false);
        rightPanel.setPreferredSize(new Dimension(80 + incremental, 68));
        this.setBorder(panelBorder);
        this.setOpaque(false);
        southPanel.setOpaque(false);
        checkPanel.setOpaque(false);
        topPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
        topPanel.add(statusLabel);
        topPanel.add(deleteHalfButton);
        topPanel.add(infoLabel);
        // The check column comes first in the box layout, and the right column with the top panel
        // and reset button comes second.
        buttonPanel.add(checkPanel);
        buttonPanel.add(rightPanel);
        checkPanel.add(curvedCheck);
        checkPanel.add(intervalLockCheck);
        checkPanel.add(showBridgesCheck);
        checkPanel.add(showSymbolsCheck);
        southPanel.add(applyButton, BorderLayout.WEST);
        this.add(southPanel, BorderLayout.SOUTH);
        this.add(buttonPanel, BorderLayout.CENTER);
        // Revert takes the east end of the bottom row, opposite the apply button.
        southPanel.add(revertButton, BorderLayout.EAST);
        rightPanel.add(topPanel, BorderLayout.NORTH);
        rightPanel.add(resetButton, BorderLayout.SOUTH);
    }

    public boolean isShowSymbols() {
        return showSymbolsCheck.isSelected();
    }

    /**
     * Changes only the check box. This method sends no event to the owner, and the new value is
     * stored only when apply fires.
     */
    public void setShowSymbols(boolean state) {
        showSymbolsCheck.setSelected(state);
    }

    public boolean isRelocHandle() {
        return relocHandleCheck.isSelected();
    }

    public boolean isCurved() {
        return curvedCheck.isSelected();
    }

    /**
     * The only way the owner learns the lock state, since its event carries no value.
     */
    public boolean isIntervalLock() {
        return intervalLockCheck.isSelected();
    }

    public boolean isShowBridges() {
        return showBridgesCheck.isSelected();
    }

    /**
     * Enables or disables only the reset button. The other buttons are unaffected.
     */
    public void setResetEnabled(boolean value) {
        resetButton.setEnabled(value);
    }
}
