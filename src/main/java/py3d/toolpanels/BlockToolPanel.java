/*
 * Shows block-placement settings and reports each user action to a ControlPanel as a named event:
 * "Interval Change", "Clone", "NoOverlap" or "Bridge". The ControlPanel constructor creates the
 * sliders, field buttons and sub-panels before jbInit, because jbInit attaches listeners to them
 * and places them in a BorderLayout tree. The control panel reads values back through the getters
 * and writes the spacing, angle and counts through the setters. The "BlockTool"/"ShowBridges"
 * setting is read once at construction and written again only when the label is pressed. showWide
 * and showNarrow each show one of the expand panel and the handle panel and hide the other.
 */
package py3d.toolpanels;

import py3d.app.StringResources;
import py3d.control.ArrowKeyButton;
import py3d.control.ControlPanel;
import py3d.control.ExpandPanel;
import py3d.control.HandlePanel;
import py3d.control.HvLockPanel;
import py3d.control.IntField;
import py3d.control.IntervalSlider;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Tool panel for block placement. Four interval sliders each pair with a text field; typing into a
 * field or pressing its slider activates that slider and fires "Interval Change" on the control panel.
 */
public
class BlockToolPanel
        extends JPanel
{
    /**
     * Receives every event this panel fires and supplies the context used for the sliders and the
     * stored settings; stays null when the no-argument constructor is used.
     */
    private ControlPanel controlPanel;
    private HandlePanel sidePanel;
    private ExpandPanel pointPanel;
    private HvLockPanel optionSelector;
    /**
     * Slider and field pairs: firstPanel with firstIntervalField, middlePanel with intervalField,
     * lastPanel with midIntervalField, endPanel with lastField. The key handlers and the row
     * layout in jbInit follow these pairs, not the declaration order.
     */
    private IntervalSlider firstPanel;
    private IntervalSlider lastPanel;
    /**
     * Holds the spacing value that getSpacing reads and setSpacing writes as truncated text.
     */
    private ArrowKeyButton intervalField;
    /**
     * Holds the angle value that getAngle reads and setAngle writes as truncated text.
     */
    private ArrowKeyButton lastField;
    private IntervalSlider middlePanel;
    private IntervalSlider endPanel;
    private final AntialiasedButton showLabel = new AntialiasedButton();
    private final TextLabel countLabel = new TextLabel();
    private final TextLabel midCountLabel = new TextLabel();
    private final TextLabel endCountLabel = new TextLabel();
    /**
     * Read in two ways: getFirstValue parses the trimmed text and falls back to 2, while
     * getCountValue goes through IntField.getValue.
     */
    private final IntField firstIntervalField = new IntField();
    /**
     * Read in two ways: getSecondValue parses the text with a fallback of 2, and getScaleCount
     * uses IntField.getValue.
     */
    private final IntField midIntervalField = new IntField();
    private final TextLabel lastCountLabel = new TextLabel();
    /**
     * Plain text field for the clone count, parsed again by getCloneCount on every key release.
     */
    private final JTextField countField = new JTextField();
    private final TextLabel offsetLabel = new TextLabel();
    private final CheckBox overlapCheckBox = new CheckBox();
    private final CheckBox visibleCheckBox = new CheckBox();
    private final TextLabel modeLabel = new TextLabel();
    private final JPanel topPanel = new JPanel();
    private final JPanel firstRowPanel = new JPanel();
    private final BoxLayoutAdapter endLayout = new BoxLayoutAdapter();
    private final JPanel secondRowPanel = new JPanel();
    private final BoxLayoutAdapter midLayout = new BoxLayoutAdapter();
    private final JPanel bottomPanel = new JPanel();
    private final StretchFlowLayout bottomLayout = new StretchFlowLayout();
    private final JPanel overlayPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final JPanel offsetPanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();
    private final BorderLayout overlayLayout = new BorderLayout();
    private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private final TextLabel titleLabel = new TextLabel();
    private final BoxLayoutAdapter topLayout = new BoxLayoutAdapter();
    private final JPanel fillerPanel = new JPanel();
    private final BoxLayoutAdapter offsetLayout = new BoxLayoutAdapter();
    private final JPanel resultsPanel = new JPanel();
    private final JPanel checkPanel = new JPanel();
    private final JPanel selectorPanel = new JPanel();
    private final StretchFlowLayout checkLayout = new StretchFlowLayout();
    private final BorderLayout centerLayout = new BorderLayout();
    private final BorderLayout selectorLayout = new BorderLayout();
    /**
     * Starts with a fixed localized text from jbInit, which showCount later replaces.
     */
    private final TextLabel warningLabel = new TextLabel();
    private final Border sidePadding = BorderFactory.createEmptyBorder(0, 5, 0, 5);

    /**
     * The no-argument constructor leaves controlPanel and every control built from it null, so jbInit
     * throws on the first null control and the stack trace is printed. An instance built this way
     * has an incomplete layout.
     */
    public BlockToolPanel() {
        try {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The controls that need the control panel must exist before jbInit, because jbInit wires listeners
     * to them and adds them to panels.
     */
    public BlockToolPanel(final ControlPanel controlPanel) {
        try {
            this.controlPanel = controlPanel;
            sidePanel = new HandlePanel(controlPanel);
            pointPanel = new ExpandPanel(controlPanel);
            firstPanel = new IntervalSlider(controlPanel.getContext());
            lastPanel = new IntervalSlider(controlPanel.getContext());
            intervalField = new ArrowKeyButton();
            lastField = new ArrowKeyButton();
            middlePanel = new IntervalSlider(controlPanel.getContext());
            endPanel = new IntervalSlider(controlPanel.getContext());
            optionSelector =
                    new HvLockPanel(controlPanel);
            jbInit();

            // Uses the same "BlockTool"/"ShowBridges" key pair that onLabelPressed writes, with
            // true as the default when nothing is stored.
            visibleCheckBox.setSelected(controlPanel.getContext().getNetworkHandler().getControlPanelBoolean("BlockTool", "ShowBridges", true));

            // Replaces the pink background set in jbInit. If jbInit throws, the catch skips this
            // line and the pink stays.
            this.setBackground(controlPanel.getContext().getDialogs().getBaseColor());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wide mode is 420x110 with the expand panel on the east shown. Narrow mode is 320x110 with
     * the handle panel in the bottom strip shown instead. The two panels are never both visible
     * after either call.
     */
    public void showWide() {
        this.setSize(420, 110);
        pointPanel.setVisible(true);
        sidePanel.setVisible(false);
    }

    public void showNarrow() {
        this.setSize(320, 110);
        sidePanel.setVisible(true);
        pointPanel.setVisible(false);
    }

    //Component initialization
    void jbInit()
            throws Exception
    {
        this.setLayout(mainLayout);
        showLabel.setText(StringResources.getText("toolPanels.BlockToolPanel.2"));
        // A press, not a full click, triggers the save in onLabelPressed.
        showLabel.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e) {
                onLabelPressed(e);
            }
        });
        warningLabel.setFont(new Font("Dialog", Font.BOLD, 10));
        warningLabel.setForeground(Color.red);
        warningLabel.setPreferredSize(new Dimension(72, 18));
        countLabel.setFont(new Font("Dialog", Font.BOLD, 10));
        countLabel.setPreferredSize(new Dimension(54, 13));
        countLabel.setText(StringResources.getText("toolPanels.BlockToolPanel.0"));
        midCountLabel.setText(StringResources.getText("toolPanels.BlockToolPanel.6"));
        midCountLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        midCountLabel.setPreferredSize(new Dimension(50, 14));
        endCountLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        endCountLabel.setPreferredSize(new Dimension(50, 14));
        endCountLabel.setText(StringResources.getText("toolPanels.BlockToolPanel.9"));
        lastCountLabel.setText(StringResources.getText("toolPanels.BlockToolPanel.10"));
        lastCountLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        offsetLabel.setText(StringResources.getText("toolPanels.BlockToolPanel.12"));
        offsetLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        firstIntervalField.setFont(new Font("Dialog", Font.PLAIN, 10));
        firstIntervalField.setPreferredSize(new Dimension(40, 20));
        firstIntervalField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e) {
                onStartKeyReleased(e);
            }
        });
        intervalField.setFont(new Font("Dialog", Font.PLAIN, 10));
        intervalField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e) {
                onEndKeyReleased(e);
            }
        });
        midIntervalField.setFont(new Font("Dialog", Font.PLAIN, 10));
        midIntervalField.setPreferredSize(new Dimension(40, 20));
        midIntervalField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e) {
                onSpacingKeyReleased(e);
            }
        });
        lastField.setFont(new Font("Dialog", Font.PLAIN, 10));
        lastField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e) {
                onAngleKeyReleased(e);
            }
        });
        countField.setFont(new Font("Dialog", Font.PLAIN, 10));
        countField.setMaximumSize(new Dimension(25, Integer.MAX_VALUE));
        // Starting text "0" makes getCloneCount return 0 before the user types anything.
        countField.setText("0");
        // Only the release handler sends the count; the press handler calls onKeyPressed.
        countField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e) {
                onCloneKeyReleased(e);
            }

            public void keyPressed(KeyEvent e) {
                onKeyPressed(e);
            }
        });
        overlapCheckBox.setText(StringResources.getText("toolPanels.BlockToolPanel.20"));
        overlapCheckBox.setFocusPainted(false);
        overlapCheckBox.setFont(new Font("Dialog", Font.PLAIN, 10));
        overlapCheckBox.setOpaque(false);
        // onNoOverlapChanged reads isSelected when the event arrives rather than using the event,
        // so each change sends the checkbox's state at that moment.
        overlapCheckBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e) {
                onNoOverlapChanged(e);
            }
        });
        // This is only the initial state. The control panel constructor then overwrites it with the saved
        // configuration value.
        visibleCheckBox.setSelected(true);
        visibleCheckBox.setText(StringResources.getText("toolPanels.BlockToolPanel.22"));
        visibleCheckBox.setFocusPainted(false);
        visibleCheckBox.setFont(new Font("Dialog", Font.PLAIN, 10));
        visibleCheckBox.setOpaque(false);
        visibleCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                onBridgeAction(e);
            }
        });
        showLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        modeLabel.setFont(new Font("Dialog", Font.BOLD, 10));
        modeLabel.setPreferredSize(new Dimension(40, 13));
        modeLabel.setText(StringResources.getText("toolPanels.BlockToolPanel.26"));
        // The ControlPanel constructor replaces this background after jbInit returns.
        this.setBackground(Color.pink);
        this.setBorder(emptyBorder);
        firstRowPanel.setLayout(endLayout);
        secondRowPanel.setLayout(midLayout);
        bottomPanel.setLayout(bottomLayout);
        centerPanel.setLayout(centerLayout);
        overlayPanel.setLayout(overlayLayout);
        overlayPanel.setOpaque(false);
        bottomPanel.setOpaque(false);
        centerPanel.setOpaque(false);
        titleLabel.setFont(new Font("Dialog", Font.BOLD, 10));
        titleLabel.setPreferredSize(new Dimension(50, 13));
        titleLabel.setText(StringResources.getText("toolPanels.BlockToolPanel.28"));
        topPanel.setLayout(topLayout);
        intervalField.setPreferredSize(new Dimension(40, 20));
        lastField.setPreferredSize(new Dimension(40, 20));
        bottomLayout.setHgap(0);
        bottomLayout.setVgap(0);
        offsetPanel.setOpaque(false);
        offsetPanel.setLayout(offsetLayout);
        secondRowPanel.setOpaque(false);
        fillerPanel.setOpaque(false);
        topPanel.setOpaque(false);
        firstRowPanel.setOpaque(false);
        resultsPanel.setOpaque(false);
        checkPanel.setLayout(checkLayout);
        checkPanel.setBorder(sidePadding);
        checkPanel.setOpaque(false);
        selectorPanel.setLayout(selectorLayout);
        selectorPanel.setOpaque(false);
        checkLayout.setHgap(0);
        checkLayout.setVgap(0);
        // Pressing a slider activates it and fires Interval Change. The key handlers call these
        // same methods with a null event, so none of them may read its argument.
        firstPanel.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e) {
                onStartMousePressed(e);
            }
        });
        lastPanel.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e) {
                onEndMousePressed(e);
            }
        });
        middlePanel.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e) {
                onMiddleMousePressed(e);
            }
        });
        endPanel.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e) {
                onLastMousePressed(e);
            }
        });
        warningLabel.setText(StringResources.getText("toolPanels.BlockToolPanel.29"));
        // First row, left to right: label, firstIntervalField, firstPanel, intervalField,
        // middlePanel.
        firstRowPanel.add(midCountLabel);
        firstRowPanel.add(firstIntervalField);
        firstRowPanel.add(firstPanel);
        firstRowPanel.add(intervalField);
        firstRowPanel.add(middlePanel);
        topPanel.add(titleLabel);
        topPanel.add(countLabel);
        topPanel.add(modeLabel);
        topPanel.add(fillerPanel);
        offsetPanel.add(offsetLabel);
        offsetPanel.add(countField);
        offsetPanel.add(lastCountLabel);
        checkPanel.add(visibleCheckBox);
        checkPanel.add(overlapCheckBox);
        checkPanel.add(offsetPanel);
        bottomPanel.add(topPanel);
        bottomPanel.add(firstRowPanel);
        bottomPanel.add(secondRowPanel);
        bottomPanel.add(warningLabel);
        // Second row, left to right: label, midIntervalField, lastPanel, lastField, endPanel.
        secondRowPanel.add(endCountLabel);
        secondRowPanel.add(midIntervalField);
        secondRowPanel.add(lastPanel);
        secondRowPanel.add(lastField);
        secondRowPanel.add(endPanel);
        // Regions: the south strip holds showLabel and the handle panel, the west holds the title
        // row and both slider rows, the centre holds the checkboxes and the lock selector, and the
        // east holds the expand panel.
        this.add(overlayPanel, BorderLayout.SOUTH);
        overlayPanel.add(showLabel, BorderLayout.WEST);
        overlayPanel.add(sidePanel, BorderLayout.EAST);
        this.add(bottomPanel, BorderLayout.WEST);
        this.add(centerPanel, BorderLayout.CENTER);
        this.add(resultsPanel, BorderLayout.EAST);
        resultsPanel.add(pointPanel);
        centerPanel.add(selectorPanel, BorderLayout.CENTER);
        centerPanel.add(checkPanel, BorderLayout.WEST);
        selectorPanel.add(optionSelector, BorderLayout.CENTER);
    }

    /**
     * The label is repainted at once so the press is visible before the config write and the
     * control panel refresh, which may take time. The "ShowBridges" setting is saved only here, not when
     * the checkbox is toggled.
     */
    private void onLabelPressed(MouseEvent e) {
        // Repaints only the label's own bounds, from (0,0) to its width and height.
        showLabel.paintImmediately(0, 0, showLabel.getWidth(), showLabel.getHeight());
        controlPanel.getContext().getNetworkHandler().setControlPanelBoolean("BlockTool", "ShowBridges", visibleCheckBox.isSelected());
        // Fired after the setting is stored, so listeners that read it see the new value.
        controlPanel.fireChanged();

    }

    public void refresh() {
    }

    /**
     * Parses countField on each call. Values above 10 are clamped and written back: typing "25"
     * leaves "10" in the field and returns 10. Text that is not an integer, including an empty
     * field, returns 0. Negative input such as "-3" is returned unchanged.
     */
    public int getCloneCount() {
        try
        {
            final int clones = Integer.parseInt(countField.getText());
            // the clone count is capped at 10
            if(clones > 10)
            {
                countField.setText("10");
                return 10;
            }
            return clones;
        }
        catch(Exception e)
        {
        }
        return 0;
    }

    void onCloneKeyReleased(KeyEvent e) {
        // Fires on every key release, arrow and modifier keys included, so a field being edited
        // can send 0 in between.
        controlPanel.fireIntEvent("Clone", getCloneCount());
    }

    void onNoOverlapChanged(ItemEvent e) {
        controlPanel.fireBooleanEvent("NoOverlap", overlapCheckBox.isSelected());

    }

    /**
     * Trims before parsing, so " 7 " gives 7. Any parse failure, including empty text, returns 2.
     */
    public int getFirstValue() {
        try
        {
            final String firstStr = firstIntervalField.getText().trim();
            return Integer.parseInt(firstStr);
        }
        catch(Exception e)
        {
            return 2;
        }
    }

    /**
     * Same parsing and fallback of 2 as getFirstValue, applied to midIntervalField.
     */
    public int getSecondValue() {
        try
        {
            final String valueStr = midIntervalField.getText().trim();
            return Integer.parseInt(valueStr);
        }
        catch(Exception e)
        {
            return 2;
        }
    }

    /**
     * If firstPanel is already active, a non-arrow key runs onStartMousePressed, which activates
     * it again and fires Interval Change, while an arrow key fires nothing. If the slider is
     * inactive, any key fires Interval Change and the slider stays inactive.
     */
    void onStartKeyReleased(KeyEvent e) {
        if(firstPanel.isActive())
        {
            // arrow keys do not re-activate the slider
            if (e.getKeyCode() != KeyEvent.VK_LEFT && e.getKeyCode() != KeyEvent.VK_RIGHT &&
                    e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN) {
                onStartMousePressed(null);
            }
        }
        else
        {
            controlPanel.fireZeroEvent("Interval Change");
        }
    }

    /**
     * Same rule as onStartKeyReleased, for intervalField and middlePanel.
     */
    void onEndKeyReleased(KeyEvent e) {
        if(middlePanel.isActive())
        {
            if (e.getKeyCode() != KeyEvent.VK_LEFT && e.getKeyCode() != KeyEvent.VK_RIGHT &&
                    e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN) {
                onMiddleMousePressed(null);
            }
        }
        else
        {
            controlPanel.fireZeroEvent("Interval Change");
        }

    }

    /**
     * Same rule as onStartKeyReleased, for midIntervalField and lastPanel.
     */
    void onSpacingKeyReleased(KeyEvent e) {
        if(lastPanel.isActive())
        {
            if (e.getKeyCode() != KeyEvent.VK_LEFT && e.getKeyCode() != KeyEvent.VK_RIGHT &&
                    e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN) {
                onEndMousePressed(null);
            }
        }
        else
        {
            controlPanel.fireZeroEvent("Interval Change");
        }
    }

    /**
     * Same rule as onStartKeyReleased, for lastField and endPanel.
     */
    void onAngleKeyReleased(KeyEvent e) {
        if(endPanel.isActive())
        {
            if (e.getKeyCode() != KeyEvent.VK_LEFT && e.getKeyCode() != KeyEvent.VK_RIGHT &&
                    e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN) {
                onLastMousePressed((MouseEvent)null);
            }
        }
        else
        {
            controlPanel.fireZeroEvent("Interval Change");
        }
    }

    /**
     * Reports the live checkbox state, which can differ from the stored setting until the label is
     * pressed.
     */
    public boolean isShowBridges() {
        return visibleCheckBox.isSelected();

    }

    /**
     * Toggling only notifies the control panel. The setting is persisted in onLabelPressed.
     */
    void onBridgeAction(ActionEvent e) {
        controlPanel.fireZeroEvent("Bridge");

    }

    void onKeyPressed(KeyEvent e) {
    }

    /**
     * Returns the handle panel, which only showNarrow makes visible.
     */
    public HandlePanel getInfoPanel() {
        return sidePanel;
    }

    /**
     * True when the lock selector in the centre region reports itself locked.
     */
    public boolean isOptionSelected() {
        return optionSelector.isLocked();
    }

    /**
     * Reads through IntField.getValue, unlike getFirstValue, which parses the field's text itself.
     */
    public int getCountValue() {
        return firstIntervalField.getValue();
    }

    public void setCountValue(int minimumCount) {
        firstIntervalField.setValue(minimumCount);
    }

    public float getSpacing() {
        return intervalField.getValue();
    }

    /**
     * Keeps at most the first five characters of the value in plain digits. For example, 2.5 gives
     * "2.5", 12.345 gives "12.34" and 1.5E-4 gives "0.000".
     */
    public void setSpacing(float clipSides) {
        // toPlainString turns the exponent form from String.valueOf into digits first, e.g. 1.5E-4
        // becomes "0.00015" before it is cut. A NaN or infinite value makes the BigDecimal
        // constructor throw NumberFormatException, which reaches the caller.
        final String test = new BigDecimal(String.valueOf(clipSides)).toPlainString();
        int length = test.length();
        // Cuts and never rounds: 12.349 gives "12.34", and -123.45 gives "-123." because the sign
        // uses one of the five places.
        length = Math.min(length, 5);
        if(length > 0) {
            intervalField.setText(test.substring(0, length));
        }
    }

    public boolean isStartEnabled() {
        return firstPanel.isIntervalEnabled();
    }

    public boolean isEndEnabled() {
        return middlePanel.isIntervalEnabled();
    }

    public int getScaleCount() {
        return midIntervalField.getValue();
    }

    public void setScaleCount(int sideInterval) {
        midIntervalField.setValue(sideInterval);
    }

    public boolean isMiddleEnabled() {
        return lastPanel.isIntervalEnabled();
    }

    public boolean isLastEnabled() {
        return endPanel.isIntervalEnabled();
    }

    public float getAngle() {
        return lastField.getValue();
    }

    /**
     * Uses the same truncation as setSpacing. For example, 45.0 gives "45.0" and 1.5E-4 gives
     * "0.000".
     */
    public void setAngle(float angle) {
        // A NaN or infinite angle throws NumberFormatException here, as in setSpacing. A negative
        // angle loses one digit to the sign, e.g. -45.25 gives "-45.2".
        final String test = new BigDecimal(String.valueOf(angle)).toPlainString();
        int length = test.length();
        length = Math.min(length, 5);
        if(length > 0) {
            lastField.setText(test.substring(0, length));
        }
    }

    private void onStartMousePressed(MouseEvent e) {
        // Activation comes before the event, so anything that reads isActive while handling
        // Interval Change sees this slider as active.
        firstPanel.activate();
        controlPanel.fireZeroEvent("Interval Change");

    }

    private void onEndMousePressed(MouseEvent e) {
        lastPanel.activate();
        controlPanel.fireZeroEvent("Interval Change");

    }

    private void onMiddleMousePressed(MouseEvent e) {
        middlePanel.activate();
        controlPanel.fireZeroEvent("Interval Change");

    }

    private void onLastMousePressed(MouseEvent e) {
        endPanel.activate();
        controlPanel.fireZeroEvent("Interval Change");

    }

    public void showCount(int count) {
        // Appends the number directly to the localized prefix, e.g. 3 gives the prefix followed by
        // "3", and replaces the initial warning text.
        warningLabel.setText(StringResources.getText("toolPanels.BlockToolPanel.44") + count);
    }
}
