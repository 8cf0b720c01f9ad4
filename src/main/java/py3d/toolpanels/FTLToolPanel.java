/*
 * Builds a fixed-size Swing panel of buttons and checkboxes and forwards each click as a named
 * event to the ControlPanel passed to the constructor. Its two checkbox states are loaded from,
 * and saved to, control panel settings held by the application's network handler. The context
 * constructor stores the ControlPanel and creates the apply button and MirrorPanel from it. It
 * then lays everything out in buildUi and preselects the checkboxes from their stored values.
 * Clicking a checkbox only fires an event, and the stored values change only when the apply button
 * is pressed.
 */
package py3d.toolpanels;

import app.license.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import app.ui.widgets.PaddedTextArea;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.MirrorPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

public class FTLToolPanel extends JPanel {

    /**
     * Every listener in buildUi sends its event through this field. Only the ControlPanel
     * constructor sets it, so it stays null when the no-argument constructor is used.
     */
    private ControlPanel toolContext;
    /**
     * This must exist before buildUi runs, because buildUi registers the settings-saving listener
     * on it and places it in bottomPanel.
     */
    private ActionButton applyButton;
    /**
     * Both constructors create this before calling buildUi, because buildUi adds it to
     * checkboxPanel. setSliderValue and getSliderValue delegate to it.
     */
    private MirrorPanel slider;

    private final ToolbarButton delHalfButton = new ToolbarButton();
    private final CompactButton followLeaderBox = new CompactButton();
    private final ToolbarButton revertButton = new ToolbarButton();
    private final StatusLabel infoLabel = new StatusLabel();
    private final ToolbarButton undoButton = new ToolbarButton();

    private final JPanel mainPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel eastPanel = new JPanel();

    private final BorderLayout rootLayout = new BorderLayout();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final JPanel checkboxPanel = new JPanel();
    private final BorderLayout mainPanelLayout = new BorderLayout();

    private final StretchFlowLayout checkboxLayout = new StretchFlowLayout();
    /**
     * Five pixels of left padding separate the button column from the checkbox area.
     */
    private final Border eastBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    private final ToolbarButton resetButton = new ToolbarButton();
    private final PaddedTextArea infoArea = new PaddedTextArea();

    private final JPanel resetPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final BorderLayout eastLayout = new BorderLayout();
    private final StretchFlowLayout buttonLayout = new StretchFlowLayout();
    private final StretchFlowLayout resetLayout = new StretchFlowLayout();
    private final Border checkboxBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
    private final Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private final CompactButton showSymbolsBox = new CompactButton();

    /**
     * Builds the layout without a ControlPanel: applyButton and slider come from their no-argument
     * constructors, and toolContext stays null. Any exception from buildUi is printed and
     * swallowed, which leaves the panel only as complete as it got.
     */
    public FTLToolPanel() {
        try {
            applyButton = new ActionButton();
            slider = new MirrorPanel();

            buildUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The order matters here. toolContext is stored first so the apply button and MirrorPanel can
     * be created with it. buildUi runs before the checkbox states are set, so the boxes already
     * exist. An exception at any step is printed, not rethrown, and all later steps, including the
     * preselection, are skipped.
     */
    public FTLToolPanel(ControlPanel context) {
        try {
            toolContext = context;

            applyButton = new ActionButton(toolContext);
            slider = new MirrorPanel(toolContext);

            buildUi();

            // The box is selected when no stored value exists. The setting name comes from a
            // string resource rather than a literal.
            followLeaderBox.setSelected(
                    toolContext.getAppContext().getNetworkHandler().getControlPanelBoolean(
                            "FollowTheLeader",
                            StringResources.getText("toolPanels.FTLToolPanel.1"),
                            true));
            // This reads the "AllTools" group, the same group and key that FixedFloatToolPanel
            // reads for its symbols box. The default is off.
            showSymbolsBox.setSelected(
                    toolContext.getAppContext().getNetworkHandler().getControlPanelBoolean(
                            "AllTools",
                            "ShowSymbols",
                            false));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Configures every child component and wires each button to a named event on toolContext. The
     * east side holds the info label and the DelHalf and Undo buttons, above right-aligned Reset
     * and Revert buttons. The center holds the checkboxes, the MirrorPanel and the help text, with
     * the apply button at the bottom left.
     */
    private void buildUi() throws Exception {

        infoArea.setBorder(null);
        this.setLayout(rootLayout);

        // These are base sizes in pixels. On a large-scale display both grow by 30, giving a
        // 231-pixel panel and 110-pixel buttons instead of 201 and 80.
        int panelWidth = 201;
        int buttonWidth = 80;

        if (WindowUtil.isLargeScale()) {
            panelWidth += 30;
            buttonWidth += 30;
        }

        this.setBorder(outerBorder);
        this.setOpaque(false);
        // The height stays 121 at both scales; only the width follows panelWidth.
        this.setSize(new Dimension(panelWidth, 121));

        delHalfButton.setText(StringResources.getText("toolPanels.FTLToolPanel.4"));
        delHalfButton.setToolTipText(StringResources.getText("toolPanels.FTLToolPanel.5"));
        delHalfButton.setFixedWidth(buttonWidth);
        // Each button here sends an argument-free event by name: DelHalf, Revert, UndoLast or
        // Reset. The receiving tool has to recognise those exact strings.
        delHalfButton.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolContext.fireZeroEvent("DelHalf");
                    }
                });

        // Saves both checkbox states when the apply button is pressed; nothing is written to
        // preferences when a checkbox changes on its own.
        applyButton.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolContext.getAppContext().getNetworkHandler().setControlPanelBoolean(
                                "AllTools",
                                "ShowSymbols",
                                showSymbolsBox.isSelected());
                        // Written under "CurvedPath", the name the constructor reads through
                        // toolPanels.FTLToolPanel.1.
                        toolContext.getAppContext().getNetworkHandler().setControlPanelBoolean(
                                "FollowTheLeader",
                                "CurvedPath",
                                followLeaderBox.isSelected());
                    }
                });
        followLeaderBox.setText(StringResources.getText("toolPanels.FTLToolPanel.0"));
        followLeaderBox.setOpaque(false);
        followLeaderBox.setToolTipText(StringResources.getText("toolPanels.FTLToolPanel.12"));
        followLeaderBox.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Only informs the tool; the choice is persisted by the apply button
                        // listener.
                        toolContext.fireBooleanEvent("Curved",
                                followLeaderBox.isSelected());
                    }
                });
        revertButton.setText(StringResources.getText("toolPanels.FTLToolPanel.14"));
        revertButton.setToolTipText(StringResources.getText("toolPanels.FTLToolPanel.15"));
        revertButton.setFixedWidth(buttonWidth);
        revertButton.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolContext.fireZeroEvent("Revert");
                    }
                });
        infoLabel.setText(StringResources.getText("toolPanels.FTLToolPanel.17"));
        undoButton.setText(StringResources.getText("toolPanels.FTLToolPanel.18"));
        undoButton.setFixedWidth(buttonWidth);
        undoButton.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolContext.fireZeroEvent("UndoLast");
                    }
                });
        resetButton.setText(StringResources.getText("toolPanels.FTLToolPanel.20"));
        resetButton.setFixedWidth(buttonWidth);
        resetButton.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolContext.fireZeroEvent("Reset");
                    }
                });
        bottomPanel.setLayout(bottomLayout);
        eastPanel.setLayout(eastLayout);
        mainPanel.setLayout(mainPanelLayout);
        checkboxPanel.setLayout(checkboxLayout);
        checkboxLayout.setHgap(0);
        checkboxLayout.setVgap(0);
        eastPanel.setBorder(eastBorder);
        eastPanel.setOpaque(false);
        // 9 point keeps the help text small enough for the fixed panel height.
        infoArea.setFont(new Font("Dialog", Font.PLAIN, 9));
        infoArea.setOpaque(false);
        infoArea.setEditable(false);
        infoArea.setMargin(new Insets(5, 5, 5, 5));
        infoArea.setText(StringResources.getText("toolPanels.FTLToolPanel.23"));
        infoArea.setLineWrap(true);
        infoArea.setWrapStyleWord(true);
        buttonPanel.setLayout(buttonLayout);
        buttonLayout.setHgap(0);
        buttonLayout.setVgap(0);
        resetPanel.setLayout(resetLayout);
        // Right alignment pushes Reset and Revert to the right edge of the east column.
        resetLayout.setAlignment(StretchFlowLayout.ALIGN_RIGHT);
        resetLayout.setHgap(0);
        resetLayout.setVgap(0);
        checkboxPanel.setBorder(checkboxBorder);
        checkboxPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
        resetPanel.setOpaque(false);
        mainPanel.setOpaque(false);
        bottomPanel.setOpaque(false);
        // Add order sets the visual order: the follow checkbox, then the MirrorPanel, then the
        // help text. The symbols checkbox, added further down, comes last.
        checkboxPanel.add(followLeaderBox);
        checkboxPanel.add(slider);
        checkboxPanel.add(infoArea);
        buttonPanel.add(infoLabel);
        buttonPanel.add(delHalfButton);
        buttonPanel.add(undoButton);
        resetPanel.add(resetButton);
        resetPanel.add(revertButton);
        mainPanel.add(checkboxPanel, BorderLayout.CENTER);
        // Like the follow checkbox, this one only notifies the tool of the new state.
        showSymbolsBox.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolContext.fireBooleanEvent("ShowSymbols", showSymbolsBox.isSelected());
                    }
                });
        checkboxPanel.add(showSymbolsBox);
        showSymbolsBox.setOpaque(false);
        // Unlike the other labels, this text is a literal rather than a string resource.
        showSymbolsBox.setText("Show Symbols");
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.add(applyButton, BorderLayout.WEST);
        this.add(eastPanel, BorderLayout.EAST);
        this.add(mainPanel, BorderLayout.CENTER);
        eastPanel.add(buttonPanel, BorderLayout.NORTH);
        eastPanel.add(resetPanel, BorderLayout.CENTER);
    }

    /**
     * Despite the name, this passes the flag to the MirrorPanel's setControlsEnabled, switching
     * its controls on or off.
     */
    public void setSliderValue(boolean flag) {
        slider.setControlsEnabled(flag);
    }

    /**
     * Returns whatever mode the MirrorPanel reports; this panel keeps no copy of it.
     */
    public int getSliderValue() {
        return slider.getMode();
    }

    /**
     * Reads the live checkbox state, which can differ from the stored setting until apply is
     * pressed.
     */
    public boolean isFollowLeader() {
        return followLeaderBox.isSelected();
    }

    /**
     * Only the Reset button is affected; Revert, Undo and DelHalf keep their current state.
     */
    public void setResetEnabled(boolean flag) {
        resetButton.setEnabled(flag);
    }

    public boolean isShowSymbols() {
        return showSymbolsBox.isSelected();
    }
}
