/*
 * Builds a fixed-size Swing panel with four option checkboxes and several buttons, forwarding each
 * click as a named event to the ControlPanel passed in. The four checkbox states are kept in
 * control panel settings. The context constructor fetches the settings object from the
 * application's network handler, creates the apply button, lays out the components in buildUi and
 * then preselects each checkbox from its stored value. Clicking a checkbox only notifies the tool.
 * The apply button writes all four states back under the same group and key names the constructor
 * reads.
 */
package py3d.toolpanels;

import app.license.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

public class FixedFloatToolPanel extends JPanel {

    /**
     * Every button and checkbox event goes to this field. It is null when the no-argument
     * constructor is used.
     */
    private ControlPanel toolHost;
    /**
     * This comes from getNetworkHandler. The constructor reads it once, and the apply listener
     * writes to it on each click.
     */
    private Preferences settings;
    private ActionButton applyButton;

    private ToolbarButton delHalfButton = new ToolbarButton();
    private CompactButton curvedBox = new CompactButton();
    private CompactButton showPathsBox = new CompactButton();
    private ToolbarButton revertButton = new ToolbarButton();
    private StatusLabel infoLabel = new StatusLabel();
    private CompactButton lockIntervalBox = new CompactButton();
    private CompactButton showSymbolsBox = new CompactButton();

    private JPanel checkboxPanel = new JPanel();
    private StretchFlowLayout checkboxLayout = new StretchFlowLayout();
    private JPanel bottomPanel = new JPanel();
    private JPanel eastPanel = new JPanel();
    private BorderLayout rootLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private BorderLayout bottomLayout = new BorderLayout();
    /**
     * Arranges checkboxPanel and then eastPanel, in that add order, inside the center area.
     */
    private BoxLayoutAdapter centerLayout = new BoxLayoutAdapter();
    private TextLabel titleLabel = new TextLabel();
    private ToolbarButton resetButton = new ToolbarButton();
    private JPanel labelPanel = new JPanel();
    private BorderLayout eastLayout = new BorderLayout();
    private StretchFlowLayout labelLayout = new StretchFlowLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

    /**
     * Builds the layout with a plain apply button and loads no stored values; toolHost and
     * settings stay null. Exceptions are printed and swallowed.
     */
    public FixedFloatToolPanel() {
        try {
            applyButton = new ActionButton();

            buildUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The apply button must exist before buildUi, which attaches the saving listener to it and
     * places it in bottomPanel. Preselection runs afterwards, once the boxes are configured. If
     * any step throws, the exception is printed and the remaining steps, including the
     * preselection, are skipped.
     */
    public FixedFloatToolPanel(ControlPanel context) {
        try {
            toolHost = context;
            settings = toolHost.getAppContext().getNetworkHandler();
            applyButton = new ActionButton(toolHost);

            buildUi();

            // Defaults when nothing is stored: symbols off, paths on, curved path on, interval
            // lock off. The two AllTools entries are shared group names, while the other two
            // belong to the FixedFloatIntervalTool group.
            showSymbolsBox.setSelected(settings.getControlPanelBoolean("AllTools", "ShowSymbols", false));
            showPathsBox.setSelected(settings.getControlPanelBoolean("AllTools", "ShowPaths", true));
            curvedBox.setSelected(settings.getControlPanelBoolean("FixedFloatIntervalTool", "CurvedPath", true));
            lockIntervalBox.setSelected(settings.getControlPanelBoolean("FixedFloatIntervalTool", "LockInterval", false));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildUi() throws Exception {

        this.setLayout(rootLayout);

        // Adds 30 pixels on large-scale displays and 0 otherwise. The panel is therefore 226 or
        // 196 pixels wide and the three buttons 110 or 80 wide, while the height stays 116.
        int deltaWidth = 0;

        if (WindowUtil.isLargeScale()) {
            deltaWidth = 30;
            this.setSize(new Dimension(196 + deltaWidth, 116));
        } else {
            this.setSize(new Dimension(196, 116));
        }

        infoLabel.setText(StringResources.getText("toolPanels.FixedFloatToolPanel.0"));
        delHalfButton.setText(StringResources.getText("toolPanels.FixedFloatToolPanel.9"));
        delHalfButton.setFixedWidth(80 + deltaWidth);
        delHalfButton.setToolTipText(StringResources.getText("toolPanels.FixedFloatToolPanel.10"));
        delHalfButton.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolHost.fireZeroEvent("DelHalf");
                    }
                });

        // Writes all four current checkbox states in one go. Toggling a box on its own leaves the
        // stored values untouched, so such a change is not restored when the panel is built again.
        applyButton.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        settings.setControlPanelBoolean("AllTools", "ShowSymbols", showSymbolsBox.isSelected());
                        settings.setControlPanelBoolean("AllTools", "ShowPaths", showPathsBox.isSelected());
                        settings.setControlPanelBoolean("FixedFloatIntervalTool", "CurvedPath", curvedBox.isSelected());
                        settings.setControlPanelBoolean("FixedFloatIntervalTool", "LockInterval", lockIntervalBox.isSelected());
                    }
                });
        curvedBox.setText(StringResources.getText("toolPanels.FixedFloatToolPanel.2"));
        curvedBox.setOpaque(false);
        curvedBox.setToolTipText(StringResources.getText("toolPanels.FixedFloatToolPanel.1"));
        curvedBox.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolHost.fireBooleanEvent("Curved", curvedBox.isSelected());
                    }
                });
        showPathsBox.setText(StringResources.getText("toolPanels.FixedFloatToolPanel.23"));
        showPathsBox.setOpaque(false);
        showPathsBox.setToolTipText(StringResources.getText("toolPanels.FixedFloatToolPanel.24"));
        showPathsBox.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolHost.fireBooleanEvent("ShowPaths", showPathsBox.isSelected());
                    }
                });
        lockIntervalBox.setText(StringResources.getText("toolPanels.FixedFloatToolPanel.26"));
        lockIntervalBox.setOpaque(false);
        lockIntervalBox.setToolTipText(StringResources.getText("toolPanels.FixedFloatToolPanel.27"));
        // Unlike the other checkboxes, this one sends an argument-free IntervalLock event. The
        // tool learns that a change happened but not the new state, which isLockInterval provides.
        lockIntervalBox.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolHost.fireZeroEvent("IntervalLock");
                    }
                });
        revertButton.setText(StringResources.getText("toolPanels.FixedFloatToolPanel.29"));
        revertButton.setFixedWidth(80 + deltaWidth);
        revertButton.setToolTipText(StringResources.getText("toolPanels.FixedFloatToolPanel.30"));
        revertButton.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolHost.fireZeroEvent("Revert");
                    }
                });
        resetButton.setText(StringResources.getText("toolPanels.FixedFloatToolPanel.32"));
        resetButton.setFixedWidth(80 + deltaWidth);
        resetButton.setToolTipText(StringResources.getText("toolPanels.FixedFloatToolPanel.33"));
        resetButton.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolHost.fireZeroEvent("Reset");
                    }
                });
        showSymbolsBox.setText(StringResources.getText("toolPanels.FixedFloatToolPanel.35"));
        showSymbolsBox.setOpaque(false);
        showSymbolsBox.setToolTipText(StringResources.getText("toolPanels.FixedFloatToolPanel.36"));
        showSymbolsBox.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolHost.fireBooleanEvent("ShowSymbols", showSymbolsBox.isSelected());
                    }
                });
        checkboxPanel.setLayout(checkboxLayout);
        bottomPanel.setLayout(bottomLayout);
        checkboxLayout.setHgap(0);
        checkboxLayout.setVgap(0);
        eastPanel.setLayout(eastLayout);
        centerPanel.setLayout(centerLayout);
        titleLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText(StringResources.getText("toolPanels.FixedFloatToolPanel.39"));
        titleLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        labelPanel.setLayout(labelLayout);
        labelLayout.setHgap(0);
        labelLayout.setVgap(0);
        // Caps the east column to the button width so BoxLayoutAdapter gives the extra horizontal space
        // to the checkboxes.
        eastPanel.setMaximumSize(new Dimension(80 + deltaWidth, Integer.MAX_VALUE));
        eastPanel.setOpaque(false);
        // The preferred width matches the fixed button width, so the column is as wide as its
        // Reset and DelHalf buttons.
        eastPanel.setPreferredSize(new Dimension(80 + deltaWidth, 68));
        this.setBorder(outerBorder);
        this.setOpaque(false);
        bottomPanel.setOpaque(false);
        checkboxPanel.setOpaque(false);
        labelPanel.setOpaque(false);
        centerPanel.setOpaque(false);
        // The east column puts the info label, DelHalf button and title in labelPanel at the top
        // and the Reset button at the bottom.
        labelPanel.add(infoLabel);
        labelPanel.add(delHalfButton);
        labelPanel.add(titleLabel);
        centerPanel.add(checkboxPanel);
        centerPanel.add(eastPanel);
        // Flow order is curved path, lock interval, show paths, then show symbols.
        checkboxPanel.add(curvedBox);
        checkboxPanel.add(lockIntervalBox);
        checkboxPanel.add(showPathsBox);
        checkboxPanel.add(showSymbolsBox);
        // Apply sits at the bottom left and Revert at the bottom right of the whole panel.
        bottomPanel.add(applyButton, BorderLayout.WEST);
        this.add(bottomPanel, BorderLayout.SOUTH);
        this.add(centerPanel, BorderLayout.CENTER);
        bottomPanel.add(revertButton, BorderLayout.EAST);
        eastPanel.add(labelPanel, BorderLayout.NORTH);
        eastPanel.add(resetButton, BorderLayout.SOUTH);
    }

    public boolean isShowSymbols() {
        return showSymbolsBox.isSelected();
    }

    /**
     * Only sets the checkbox; it does not call fireBooleanEvent or write the setting.
     */
    public void setShowSymbols(boolean select) {
        showSymbolsBox.setSelected(select);
    }

    public boolean isCurvedPath() {
        return curvedBox.isSelected();
    }

    public boolean isLockInterval() {
        return lockIntervalBox.isSelected();
    }

    public boolean isShowPaths() {
        return showPathsBox.isSelected();
    }

    /**
     * Affects only the Reset button.
     */
    public void setResetEnabled(boolean flag) {
        resetButton.setEnabled(flag);
    }
}
