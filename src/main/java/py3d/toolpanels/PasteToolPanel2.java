/*
 * Builds the paste tool's options panel and forwards each user choice to the ControlPanel as a
 * named event, resizing both itself and the controller to fit what is shown. layoutComponents
 * wires the listeners and nests the panels: an info label on top, three mode toggles beside a card
 * area on the left, the invert options on the right, and paste, toggle and cancel buttons at the
 * bottom. updateSize reads two pieces of state to choose the sizes: which toggle is selected and
 * whether the invert panel is visible. Radio clicks and setPanelVisible both end by calling it,
 * while setState does not, so refresh recomputes the size afterwards. Callers pick the mode with
 * setState, switch cards with the show methods and read the mode back with the is methods.
 */
package py3d.toolpanels;

import app.license.WindowUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.Border;

import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.CompactToggle;
import py3d.control.ControlPanel;
import py3d.control.ExpandPanel;
import py3d.control.HandlePanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

public class PasteToolPanel2 extends JPanel {
    /**
     * Receives every fired event and the outer resize in updateSize; only the one-argument
     * constructor sets it.
     */
    private ControlPanel controller;

    /**
     * Shown inside symbolPanel, which is the "symbolColorPanel" card.
     */
    public HandlePanel colorPanel = null;
    /**
     * Shown inside matchPanel, which is the "matchPanel" card.
     */
    private ExpandPanel matchSettings = null;
    private ActionButton pasteButton;

    private final ToolbarButton cancelButton = new ToolbarButton();
    private final StatusLabel infoLabel = new StatusLabel();
    private final CompactToggle newPerformersRadio = new CompactToggle();
    private final CompactToggle editableRadio = new CompactToggle();
    private final CompactToggle fixedRadio = new CompactToggle();
    private final CompactButton invertHorzCheckBox = new CompactButton();
    private final CompactButton invertVertCheckBox = new CompactButton();
    private final CompactButton horzMidStageCheckBox = new CompactButton();
    private final JPanel leftPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();
    private final StretchFlowLayout leftLayout = new StretchFlowLayout();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final JPanel contentPanel = new JPanel();
    private final JPanel cardPanel = new JPanel();
    private final CardLayout cardLayout = new CardLayout();
    /**
     * Groups the three mode toggles so that selecting one clears the other two.
     */
    private final ButtonGroup radioGroup = new ButtonGroup();
    private final JPanel blankPanel = new JPanel();
    private final JPanel symbolPanel = new JPanel();
    private final JPanel matchPanel = new JPanel();
    private final StretchFlowLayout symbolLayout = new StretchFlowLayout();
    private final StretchFlowLayout matchLayout = new StretchFlowLayout();
    private final JPanel invertPanel = new JPanel();
    private final StretchFlowLayout invertLayout = new StretchFlowLayout();
    private final ToolbarButton toggleButton = new ToolbarButton();
    private final JPanel rightPanel = new JPanel();
    private final JPanel pasteButtonPanel = new JPanel();
    private final StretchFlowLayout pasteLayout = new StretchFlowLayout();
    private final StretchFlowLayout rightLayout = new StretchFlowLayout();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel northPanel = new JPanel();
    private final BorderLayout northLayout = new BorderLayout();
    private final Border leftBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
    private final Border symbolBorder = BorderFactory.createEmptyBorder(10, 18, 0, 0);
    private final Border matchBorder = BorderFactory.createEmptyBorder(0, 8, 0, 0);
    private final Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private final JPanel colorSwatch = new JPanel();
    private final StretchFlowLayout swatchLayout = new StretchFlowLayout();
    /**
     * Lowered bevel with 2 pixels of padding, drawn around the swatch that holds the three mode
     * toggles.
     */
    private final Border swatchBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED, Color.white, Color.white, new Color(
                    117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(2, 2, 2, 2));
    private final Border noBorder = BorderFactory.createEmptyBorder();
    private final Border northBorder = BorderFactory.createEmptyBorder(0, 0, 3, 0);

    /**
     * Builds the components without a controller and leaves the invert panel visible; any
     * exception is printed and the constructor returns normally with the panel only partly built.
     */
    public PasteToolPanel2() {
        try {
            pasteButton = new ActionButton();
            matchSettings = new ExpandPanel();
            colorPanel = new HandlePanel();

            layoutComponents();
            setPanelVisible(true);
        } 
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public PasteToolPanel2(ControlPanel controller) {
        try { 
            this.controller = controller;
            pasteButton = new ActionButton(this.controller);
            matchSettings = new ExpandPanel(controller);
            colorPanel = new HandlePanel(controller);

            layoutComponents();

            // This must come after layoutComponents, which paints the swatch orange; in the
            // reverse order the orange would overwrite the base color.
            colorSwatch.setBackground(this.controller.getApplication().getDialogs().getBaseColor());
            // Through the button group this clears the fixed toggle, which layoutComponents
            // selected before it was grouped.
            newPerformersRadio.setSelected(true);
            // Starts with the invert panel hidden, so updateSize picks the narrow 236-pixel width.
            setPanelVisible(false);
        } 
        catch (Exception e1) {
            e1.printStackTrace();
        } 
    }
    private void layoutComponents() throws Exception {
        // Extra width for wide layouts, added only to the toggle button (100 becomes 130 pixels).
        int i = 0;
        if (WindowUtil.isWideLayout()) {
            i = 30;
        }
        setLayout(mainLayout);

        pasteButton.setButtonWidth(100);
        pasteButton.setText(StringResources.getText("toolPanels.PasteToolPanel.0"));

        invertHorzCheckBox.setOpaque(false);
        invertHorzCheckBox.setText(StringResources.getText("toolPanels.PasteToolPanel.1"));
        invertHorzCheckBox.addActionListener(new ActionListener()
											{
												public void actionPerformed(ActionEvent e)
												{
													controller.fireZeroEvent("InvertHorz");
												}
											}
										);

        newPerformersRadio.setOpaque(false);
        newPerformersRadio.setText(StringResources.getText("toolPanels.PasteToolPanel.3"));
        newPerformersRadio.addActionListener(new ActionListener()
											{
												public void actionPerformed(ActionEvent e)
												{
													controller.fireZeroEvent("NewPerformers");
													// Resizes after the event because the panel height
													// depends on which mode toggle is now selected.
													updateSize();
												}
											}
									   );

        infoLabel.setText(StringResources.getText("toolPanels.PasteToolPanel.5"));
        editableRadio.setOpaque(false);
        editableRadio.setText(StringResources.getText("toolPanels.PasteToolPanel.6"));
        editableRadio.addActionListener(new ActionListener()
										{
											public void actionPerformed(ActionEvent e)
											{
												controller.fireZeroEvent("EditableMatch");
												updateSize();
											}
										}
								  );

        fixedRadio.setOpaque(false);
        fixedRadio.setSelected(true);
        fixedRadio.setText(StringResources.getText("toolPanels.PasteToolPanel.8"));
        fixedRadio.addActionListener(new ActionListener()
									{
										public void actionPerformed(ActionEvent e)
										{
											controller.fireZeroEvent("FixedMatch");
											updateSize();
										}
									}
								);

        cancelButton.setText(StringResources.getText("toolPanels.PasteToolPanel.10"));
        cancelButton.setFixedWidth(70);
        cancelButton.addActionListener(new ActionListener()
									 {
										 public void actionPerformed(ActionEvent e)
										 {
											 controller.fireZeroEvent("Cancel");
										 }
									 }
								   );

        invertVertCheckBox.setOpaque(false);
        invertVertCheckBox.setText(StringResources.getText("toolPanels.PasteToolPanel.12"));
        invertVertCheckBox.addActionListener(new ActionListener()
											{
												public void actionPerformed(ActionEvent e)
												{
													controller.fireZeroEvent("InvertVert");
												}
											}
										);

        horzMidStageCheckBox.setOpaque(false);
        horzMidStageCheckBox.setText(StringResources.getText("toolPanels.PasteToolPanel.14"));
        horzMidStageCheckBox.addActionListener(new ActionListener()
												{
													public void actionPerformed(ActionEvent e)
													{
														controller.fireZeroEvent("HorzMidStage");
													}
												}
											);

        toggleButton.setText(StringResources.getText("toolPanels.PasteToolPanel.16"));
        toggleButton.setFixedWidth(100+i);
        toggleButton.addActionListener(new ActionListener()
									 {
										 public void actionPerformed(ActionEvent e)
										 {
											 onToggle(e);
										 }
									 }
								   );

        leftPanel.setLayout(leftLayout);
        bottomPanel.setLayout(bottomLayout);
        leftLayout.setHgap(0);
        leftLayout.setVgap(0);
        contentPanel.setLayout(contentLayout);
        cardPanel.setLayout(cardLayout);
        symbolPanel.setLayout(symbolLayout);
        symbolLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        symbolLayout.setHgap(0);
        symbolLayout.setVgap(0);
        matchPanel.setLayout(matchLayout);
        matchLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        matchLayout.setHgap(0);
        matchLayout.setVgap(0);
        invertPanel.setLayout(invertLayout);
        invertLayout.setHgap(0);
        invertLayout.setVgap(0);
        pasteButtonPanel.setLayout(pasteLayout);
        rightPanel.setLayout(rightLayout);
        rightLayout.setAlignment(StretchFlowLayout.ALIGN_RIGHT);
        rightLayout.setHgap(0);
        rightLayout.setVgap(0);
        pasteLayout.setAlignment(StretchFlowLayout.ALIGN_RIGHT);
        pasteLayout.setHgap(0);
        pasteLayout.setVgap(0);
        northPanel.setLayout(northLayout);
        contentPanel.setBorder(leftBorder);
        contentPanel.setOpaque(false);
        symbolPanel.setBorder(symbolBorder);
        symbolPanel.setOpaque(false);
        matchPanel.setBorder(matchBorder);
        matchPanel.setOpaque(false);
        setBackground(Color.pink);
        setBorder(outerBorder);
        setOpaque(false);
        colorSwatch.setLayout(swatchLayout);
        swatchLayout.setHgap(0);
        swatchLayout.setVgap(0);
        colorSwatch.setBackground(Color.orange);
        colorSwatch.setBorder(swatchBorder);
        cardPanel.setBorder(noBorder);
        cardPanel.setOpaque(false);
        bottomPanel.setOpaque(false);
        invertPanel.setOpaque(false);
        leftPanel.setOpaque(false);
        northPanel.setBorder(northBorder);
        northPanel.setOpaque(false);
        blankPanel.setOpaque(false);
        pasteButtonPanel.setOpaque(false);
        leftPanel.add(colorSwatch);
        leftPanel.add(cardPanel);
        colorSwatch.add(fixedRadio);
        colorSwatch.add(editableRadio);
        colorSwatch.add(newPerformersRadio);
        radioGroup.add(newPerformersRadio);
        radioGroup.add(editableRadio);
        radioGroup.add(fixedRadio);
        // The card names must match the strings used by the show methods; CardLayout displays the
        // first card added, the blank one, until a show call.
        cardPanel.add(blankPanel, "blankPanel");
        cardPanel.add(symbolPanel, "symbolColorPanel");
        symbolPanel.add(colorPanel);
        cardPanel.add(matchPanel, "matchPanel");
        matchPanel.add(matchSettings);
        invertPanel.add(invertVertCheckBox);
        invertPanel.add(invertHorzCheckBox);
        invertPanel.add(horzMidStageCheckBox);
        rightPanel.add(toggleButton);
        rightPanel.add(cancelButton);
        pasteButtonPanel.add(pasteButton);
        bottomPanel.add(rightPanel, BorderLayout.EAST);
        bottomPanel.add(pasteButtonPanel, BorderLayout.WEST);
        contentPanel.add(invertPanel, BorderLayout.EAST);
        contentPanel.add(leftPanel, BorderLayout.WEST);
        northPanel.add(infoLabel, BorderLayout.CENTER);

        // Top-level layout: buttons along the south edge, options in the center and the info label
        // along the north edge.
        add(bottomPanel, BorderLayout.SOUTH);
        add(contentPanel, BorderLayout.CENTER);
        add(northPanel, BorderLayout.NORTH);

    }

    /**
     * Takes the width from the invert panel's visibility and the wide-layout flag, and the height
     * and card-area height from the selected toggle; each height is 136 plus the card height (166
     * = 136 + 30, 206 = 136 + 70). Example: invert shown, normal layout and editable selected give
     * 426 by 206 here, and the controller gets 429 by 209 plus its extra height.
     */
    private void updateSize() {
        int w, h;

        if (invertPanel.isVisible()) {
            if (WindowUtil.isWideLayout()) {
                // The wide layout adds the same 30 pixels as the wider toggle button: 446 instead
                // of 416.
                w = 416+30;
            } 
            else {
                w = 426;
            }
        }
        else {
            w = 236;
        }

        // The checks run in order, so if no radio is selected, the last branch (136 high, with a
        // 0-high card area) is used.
        if (newPerformersRadio.isSelected()) {
            h = 166;
            // The card area is always 200 wide; only its height changes with the mode.
            cardPanel.setPreferredSize(new Dimension(200, 30));
        }
        else if (editableRadio.isSelected()) {
            h = 206;
            cardPanel.setPreferredSize(new Dimension(200, 70));
        }
        else {
            h = 136;
            cardPanel.setPreferredSize(new Dimension(200, 0));
        }
        setSize(new Dimension(w, h));
        // The controller is sized 3 pixels larger each way, plus whatever extra height it reports.
        controller.setSize(new Dimension(w + 3, h + 3 + controller.getExtraHeight()));
    }

    /**
     * Flips the invert panel through setPanelVisible, which also resizes, then labels the toggle
     * button for the new state.
     */
    private void onToggle(ActionEvent e) {
        setPanelVisible(!invertPanel.isVisible());

        // Reads visibility after the flip, so text 20 is used once the panel is shown and text 21
        // once it is hidden.
        if (invertPanel.isVisible()) {
            toggleButton.setText(StringResources.getText("toolPanels.PasteToolPanel.20"));
        }
        else {
            toggleButton.setText(StringResources.getText("toolPanels.PasteToolPanel.21"));
        }
    }

    /**
     * Recomputes the size from the current toggle and visibility state.
     */
    public void refresh() {
        updateSize();
    }

    /**
     * CardLayout.show does nothing for a name that was never added, so these strings must match
     * the names in layoutComponents.
     */
    public void showMatchPanel() {
        cardLayout.show(cardPanel, "matchPanel");
    }

    public void showSymbolPanel() {
        cardLayout.show(cardPanel, "symbolColorPanel");
    }

    public void showBlankPanel() {
        cardLayout.show(cardPanel, "blankPanel");
    }

    /**
     * Returns the same value as isPerformersSelected.
     */
    public boolean isNewPerformers() {
        return newPerformersRadio.isSelected();
    }

    /**
     * Sets the selected mode, which modes can be chosen and the info label from the paste context;
     * it does not call updateSize, so the size stays unchanged until refresh or another resize.
     */
    public void setState(boolean editable, int count, int targets, boolean allowFixedMatch) {
        newPerformersRadio.setSelected(false);
        fixedRadio.setSelected(false);
        editableRadio.setSelected(false);

        // new performers when not editable or when both counts are zero
        if (editable ^ true | (count == 0) & (targets == 0)) {
            newPerformersRadio.setSelected(true);
        }
        else if (editable) {
            editableRadio.setSelected(true);
        }
        else {
            fixedRadio.setSelected(true);
        }

        // Fixed matching is offered only when the paste is editable and the caller allows it; the
        // new-performers toggle is never disabled here.
        fixedRadio.setEnabled((editable) && (allowFixedMatch));
        editableRadio.setEnabled(editable);
        // Appends the count and a period to the resource text, so a count of 4 ends the label with
        // "4.".
        infoLabel.setText(new StringBuilder().append(StringResources.getText("toolPanels.PasteToolPanel.25")).append(new Integer(count).toString()).append(".").toString());
    }

    public boolean isPerformersSelected() {
        return newPerformersRadio.isSelected();
    }

    public boolean isFixedMatch() {
        return fixedRadio.isSelected();
    }

    public boolean isEditableSelected() {
        return editableRadio.isSelected();
    }

    /**
     * Sets visibility before resizing because updateSize reads invertPanel.isVisible().
     */
    public void setPanelVisible(boolean on) {
        invertPanel.setVisible(on);
        updateSize();
    }
}
