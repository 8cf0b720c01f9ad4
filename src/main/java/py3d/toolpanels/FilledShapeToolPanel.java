/*
 * Builds a Swing side panel with three interval rows, a clone count, three option toggles and a
 * delete button, and turns user input into named events on the ControlPanel host ("Interval
 * Change", "Clone", "NoOverlapAll", "Stagger", "Bridge", "DelLastHandle"). Each constructor first
 * creates the three IntervalSlider toggles and the host-bound buttons, then calls buildUi to wire
 * listeners and nest the rows, and finally seeds the size and ratio fields with 2. Pressing a
 * slider toggles it and runs a rule that adjusts the other two, so their checked states stay
 * coordinated. Typing into a row's field runs the same rule when that row's slider is armed.
 * Public getters and setters let the host read values back, show a message, enable deletion,
 * expand the panel or reveal the side panel.
 */
package py3d.toolpanels;

import app.license.WindowUtil;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.ArrowKeyButton;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.ExpandPanel;
import py3d.control.HandlePanel;
import py3d.control.IntField;
import py3d.control.IntervalSlider;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;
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

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Side panel for the filled-shape authoring tool.
 *
 * <p>The panel holds the interval inputs with their toggles, the clone count,
 * the no-overlap/stagger/bridge options and the delete-last-handle button.
 * User changes are forwarded to the control panel as named events.</p>
 */
public class FilledShapeToolPanel extends JPanel {

  /**
   * Panel width in pixels at the fixed height of 111. The host constructor adds 20 on large
   * screens before buildUi applies it, giving 306.
   */
  int width = 286;
  /**
   * Width used by expand(). Large screens add 70, so 381 becomes 451.
   */
  int expandedWidth = 381;

  /**
   * Fixed width given to the delete button in buttonRow.
   */
  private int handleWidth = 50;

  /**
   * Sits at the east of the bottom strip. The host constructor hides it until showSidePanel is
   * called.
   */
  public HandlePanel sidePanel;
  /** Panel that is shown on the east side when the panel is expanded. */
  public ExpandPanel expandPanel;
  /**
   * Sits at the west of the bottom strip. Its action stores the bridge toggle state as a shared
   * preference.
   */
  private ActionButton applyButton;
  /**
   * Target of every event this panel fires, and source of the context used by the sliders and
   * preferences. It is set only by the one-argument constructor.
   */
  private ControlPanel host;

  /**
   * Captions for the three interval rows. buildUi makes each one 50 pixels wide and right-aligned.
   */
  private final StatusLabel firstLabel = new StatusLabel();
  private final StatusLabel secondLabel = new StatusLabel();
  private final StatusLabel thirdLabel = new StatusLabel();

  /**
   * Three toggles with checked and armed states, kept coordinated by onStartPressed, onEndPressed
   * and onMiddlePressed. endSlider is laid out in middleRow and middleSlider in endRow.
   */
  private IntervalSlider startSlider;
  private IntervalSlider endSlider;
  private IntervalSlider middleSlider;
  /**
   * Integer input of the start row. Key releases go to onStartKeyReleased.
   */
  private final IntField valueField = new IntField();
  /**
   * Float input placed next to endSlider in middleRow. Key releases go to onEndKeyReleased.
   */
  private final ArrowKeyButton sizeField = new ArrowKeyButton();
  /**
   * Float input placed next to middleSlider in endRow. Key releases go to onMiddleKeyReleased.
   */
  private final ArrowKeyButton ratioField = new ArrowKeyButton();
  private final StatusLabel fifthLabel = new StatusLabel();
  /**
   * Clone count. Each key release sends its current value as the "Clone" event.
   */
  private final IntField cloneField = new IntField();
  private final StatusLabel fourthLabel = new StatusLabel();

  /**
   * Option toggles laid out side by side in checkRow. Only noOverlapBox sends its selected state
   * with its event; the other two fire events that carry no value.
   */
  private final CompactButton noOverlapBox = new CompactButton();
  private final CompactButton staggerBox = new CompactButton();
  private final CompactButton bridgeBox = new CompactButton();

  private final StatusLabel bridgeLabel = new StatusLabel();
  private final ToolbarButton deleteButton = new ToolbarButton();
  private final StatusLabel messageLabel = new StatusLabel();

  /**
   * slidersPanel stacks the three interval rows and the clone row. centerPanel stacks
   * slidersPanel, checkRow and buttonRow. bottomPanel holds the apply button, the message and the
   * side panel.
   */
  private final JPanel slidersPanel = new JPanel();
  private final StretchFlowLayout slidersLayout = new StretchFlowLayout();
  private final JPanel startRow = new JPanel();
  private final JPanel middleRow = new JPanel();
  private final JPanel endRow = new JPanel();
  private final BoxLayoutAdapter startLayout = new BoxLayoutAdapter();
  private final BoxLayoutAdapter middleLayout = new BoxLayoutAdapter();
  private final BoxLayoutAdapter endLayout = new BoxLayoutAdapter();
  private final JPanel checkRow = new JPanel();

  private final JPanel optionsRow = new JPanel();
  private final StretchFlowLayout checkLayout = new StretchFlowLayout();
  private final BoxLayoutAdapter optionsLayout = new BoxLayoutAdapter();
  private final JPanel buttonRow = new JPanel();
  private final StretchFlowLayout buttonLayout = new StretchFlowLayout();
  private final JPanel bottomPanel = new JPanel();

  private final BorderLayout mainLayout = new BorderLayout();

  private final JPanel centerPanel = new JPanel();
  private final BoxLayoutAdapter centerLayout = new BoxLayoutAdapter();
  private final BorderLayout bottomLayout = new BorderLayout();
  /**
   * Empty 3-pixel margin on every side of the whole panel.
   */
  private final Border padding = BorderFactory.createEmptyBorder(3, 3, 3, 3);

  /** Creates the panel without a control panel. */
  public FilledShapeToolPanel() {
    // Without a host, the sliders get a null context and the three host-bound buttons use their
    // no-argument constructors. Unlike the other constructor, nothing here hides expandPanel or
    // sidePanel.
    try {
      applyButton = new ActionButton();
      expandPanel = new ExpandPanel();
      sidePanel = new HandlePanel();
      startSlider = new IntervalSlider(null);
      endSlider = new IntervalSlider(null);
      middleSlider = new IntervalSlider(null);

      // buildUi must run after every control above exists, because it attaches listeners to them
      // and adds them to rows.
      buildUi();
      // buildUi sets sizeField and ratioField to 0.0. These calls then clear the end and middle
      // toggles and overwrite both fields with 2.
      endSlider.clearChecked();
      setSizeValue(2);
      middleSlider.clearChecked();
      setRatioValue(2);

    } catch (Exception ex) {
      // Any exception during construction is only printed, so the panel may be left partly built.
      ex.printStackTrace();
    }
  }

  /** Creates the panel connected to the shared context and master panel. */
  public FilledShapeToolPanel(ControlPanel controlPanel) {
    try {
      // host is assigned first because the sliders are built from its context.
      host = controlPanel;
      startSlider = new IntervalSlider(host.getContext());
      endSlider = new IntervalSlider(host.getContext());
      middleSlider = new IntervalSlider(host.getContext());

      // Widths are changed before buildUi runs, because buildUi sizes the panel from width.
      if(WindowUtil.isLargeScreen())
      {
        width += 20;
        expandedWidth += 70;
      }

      applyButton = new ActionButton(controlPanel);
      expandPanel = new ExpandPanel(controlPanel);
      sidePanel = new HandlePanel(controlPanel);

      buildUi();

      //hide the expand panel until the expand mode is enabled
      expandPanel.setVisible(false);
      sidePanel.setVisible(false);

      // Same starting state as the no-argument constructor: end and middle cleared, size and ratio
      // set to 2. Start keeps whatever state IntervalSlider gives it on creation.
      endSlider.clearChecked();
      setSizeValue(2);
      middleSlider.clearChecked();
      setRatioValue(2);

      // Replaces the true selection set in buildUi with the stored "AllTools"/"ShowBridges" value,
      // passing true as the third argument.
      bridgeBox.setSelected(host.getContext().getNetworkHandler().getControlPanelBoolean("AllTools","ShowBridges",true));

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Configures every control, registers the listeners that turn input into host events, then nests
   * the rows into the panel's BorderLayout. Both constructors call it once.
   */
  private void buildUi() throws Exception  {
    this.setLayout(mainLayout);
    this.setSize(width, 111);

    // Pressing the apply button saves the current bridge choice under "AllTools"/"ShowBridges",
    // which the constructor reads back when the panel is next created.
    applyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        host.getContext().getNetworkHandler().setControlPanelBoolean("AllTools","ShowBridges",bridgeBox.isSelected());
      }
    });

    firstLabel.setText(StringResources.getText("toolPanels.FilledShapeToolPanel.4"));
    firstLabel.setFixedWidth(50);
    firstLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    secondLabel.setText(StringResources.getText("toolPanels.FilledShapeToolPanel.5"));
    secondLabel.setFixedWidth(50);
    secondLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    thirdLabel.setText(StringResources.getText("toolPanels.FilledShapeToolPanel.6"));
    thirdLabel.setFixedWidth(50);
    thirdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    fourthLabel.setText(StringResources.getText("toolPanels.FilledShapeToolPanel.7"));
    fourthLabel.setFixedWidth(50);
    fourthLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    fifthLabel.setText(StringResources.getText("toolPanels.FilledShapeToolPanel.8"));
    fifthLabel.setFixedWidth(40);

    // The start value begins at 0. Each field's key listener routes to the key handler of the
    // slider in the same row.
    valueField.setValue(0);
    valueField.setFixedWidth(40);
    valueField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        onStartKeyReleased(e);
      }
    });

    sizeField.setValue(0.0);
    sizeField.setFixedWidth(40);
    sizeField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent ev) {
        onEndKeyReleased(ev);
      }
    });

    ratioField.setFixedWidth(40);
    ratioField.setValue(0.0);
    ratioField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent ev) {
        onMiddleKeyReleased(ev);
      }
    });

    // A smaller font and a fixed 25x16 size keep the clone field compact inside optionsRow.
    cloneField.setFont(new Font("Dialog", Font.PLAIN, 10));
    cloneField.setFixedSize(new Dimension(25, 16));
    cloneField.setValue(0);
    cloneField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent ev) {
        host.fireIntEvent("Clone",getCloneCount());
      }
    });

    noOverlapBox.setOpaque(false);
    noOverlapBox.setText(StringResources.getText("toolPanels.FilledShapeToolPanel.11"));
    noOverlapBox.setFixedWidth(100);
    // An item listener fires on every selection change and passes the new state with
    // "NoOverlapAll".
    noOverlapBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        host.fireBooleanEvent("NoOverlapAll",noOverlapBox.isSelected());
      }
    });

    // A mouse press on each slider runs that slider's coordination rule.
    startSlider.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent me) {
        onStartPressed(me);
      }
    });

    endSlider.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent me) {
        onEndPressed(me);
      }
    });


    middleSlider.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent me) {
        onMiddlePressed(me);
      }
    });

    staggerBox.setOpaque(false);
    staggerBox.setText(StringResources.getText("toolPanels.FilledShapeToolPanel.13"));
    staggerBox.setFixedWidth(100);
    // Sends "Stagger" with no value; the current state is available through isStaggerSelected.
    staggerBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        host.fireZeroEvent("Stagger");
      }
    });

    bridgeBox.setText(StringResources.getText("toolPanels.FilledShapeToolPanel.15"));
    bridgeBox.setFixedWidth(100);
    bridgeBox.setOpaque(false);
    // Selected by default; the host constructor then replaces this with the stored preference.
    bridgeBox.setSelected(true);
    bridgeBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        host.fireZeroEvent("Bridge");
      }
    });
    bridgeLabel.setText(StringResources.getText("toolPanels.FilledShapeToolPanel.17"));
    deleteButton.setText(StringResources.getText("toolPanels.FilledShapeToolPanel.18"));
    deleteButton.setFixedWidth(handleWidth);
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        host.fireZeroEvent("DelLastHandle");
      }
    });

    messageLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    messageLabel.setForeground(Color.red);
    messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    messageLabel.setHorizontalTextPosition(SwingConstants.LEFT);
    messageLabel.setText(".");

    slidersPanel.setLayout(slidersLayout);
    slidersLayout.setHgap(0);
    slidersLayout.setVgap(0);

    startRow.setLayout(startLayout);
    middleRow.setLayout(middleLayout);
    endRow.setLayout(endLayout);

    checkRow.setLayout(checkLayout);
    checkLayout.setHgap(0);
    checkLayout.setVgap(0);
    optionsRow.setLayout(optionsLayout);

    buttonLayout.setHgap(0);
    buttonLayout.setVgap(0);
    centerPanel.setLayout(centerLayout);
    buttonRow.setLayout(buttonLayout);
    bottomPanel.setLayout(bottomLayout);

    // Each slider is pinned to 14x14 in all three size hints, so the box layouts never stretch it.
    startSlider.setMaximumSize(new Dimension(14, 14));
    startSlider.setMinimumSize(new Dimension(14, 14));
    startSlider.setPreferredSize(new Dimension(14, 14));

    endSlider.setMaximumSize(new Dimension(14, 14));
    endSlider.setMinimumSize(new Dimension(14, 14));
    endSlider.setPreferredSize(new Dimension(14, 14));

    middleSlider.setMaximumSize(new Dimension(14, 14));
    middleSlider.setMinimumSize(new Dimension(14, 14));
    middleSlider.setPreferredSize(new Dimension(14, 14));

    this.setBorder(padding);
    this.setOpaque(false);

    slidersPanel.setOpaque(false);
    bottomPanel.setOpaque(false);
    centerPanel.setOpaque(false);
    startRow.setOpaque(false);
    middleRow.setOpaque(false);
    endRow.setOpaque(false);
    optionsRow.setOpaque(false);
    checkRow.setOpaque(false);
    buttonRow.setOpaque(false);

    buttonRow.add(bridgeLabel);
    buttonRow.add(deleteButton);

    optionsRow.add(fourthLabel);
    optionsRow.add(cloneField);
    optionsRow.add(fifthLabel);

    startRow.add(firstLabel);
    startRow.add(valueField);
    startRow.add(startSlider);

    // The end slider and size field make up the middle row, and the middle slider and ratio field
    // make up the last row.
    middleRow.add(secondLabel);
    middleRow.add(sizeField);
    middleRow.add(endSlider);

    endRow.add(thirdLabel);
    endRow.add(ratioField);
    endRow.add(middleSlider);

    checkRow.add(noOverlapBox);
    checkRow.add(staggerBox);
    checkRow.add(bridgeBox);

    slidersPanel.add(startRow);
    slidersPanel.add(middleRow);
    slidersPanel.add(endRow);
    slidersPanel.add(optionsRow);

    centerPanel.add(slidersPanel);
    centerPanel.add(checkRow);
    centerPanel.add(buttonRow);

    // Inside the bottom panel, the message sits on top, with the apply button on the left and the
    // side panel on the right below it.
    bottomPanel.add(applyButton, BorderLayout.WEST);
    bottomPanel.add(sidePanel, BorderLayout.EAST);
    bottomPanel.add(messageLabel, BorderLayout.NORTH);

    // Final arrangement: bottom strip south, expand panel east, main stack in the center.
    this.add(bottomPanel, BorderLayout.SOUTH);

    this.add(expandPanel, BorderLayout.EAST);
    this.add(centerPanel, BorderLayout.CENTER);

  }

  /**
   * Toggles the start interval and then adjusts the other two. If start becomes checked while
   * middle and end are both checked, middle is cleared. If middle and end are both only armed,
   * end is cleared. If start becomes unchecked, end and middle are both cleared. In every case the
   * listener receives "Interval Change".
   */
  private void onStartPressed(MouseEvent me) {
    startSlider.toggle();

    // Example: start unchecked, middle and end checked. If the toggle checks start, middle is
    // cleared, leaving start and end checked.
    if(startSlider.isChecked()) {
      if(middleSlider.isChecked() && endSlider.isChecked()) {
          middleSlider.clearChecked();
      }
      else if(middleSlider.isArmed() && endSlider.isArmed()) {
        endSlider.clearChecked();
      }
    }
   else {
     endSlider.clearChecked();
     middleSlider.clearChecked();
   }

    host.fireZeroEvent("Interval Change");
  }

  /**
   * Toggles the end interval. If it becomes checked, start takes the opposite state of middle, so
   * two of the three stay checked. If it
   * becomes unchecked, start is cleared, and middle is cleared only when it is armed. The mouse
   * event is never read, so the key handler can pass null.
   */
  private void onEndPressed(MouseEvent me) {
    endSlider.toggle();

    // Example: middle and start unchecked. Checking end sets start, leaving start and end checked.
    // If middle was checked, start is cleared instead, leaving end and middle.
    if(endSlider.isChecked()) {
      if(middleSlider.isChecked()) {
          startSlider.clearChecked();
      }
      else  {
        startSlider.setChecked();
      }
    }
    else {
      if (middleSlider.isArmed()) {
        middleSlider.clearChecked();
      }
      startSlider.clearChecked();
    }

    host.fireZeroEvent("Interval Change");
  }

  /**
   * Mirror of onEndPressed with middle and end swapped. When middle becomes checked, start is
   * cleared if end is checked and set otherwise, so two stay checked. When middle becomes
   * unchecked, end is cleared only if it is armed, and start is always cleared. "Interval Change"
   * fires in every case, and the mouse event is never read.
   */
  private void onMiddlePressed(MouseEvent me) {
    middleSlider.toggle();

    if(middleSlider.isChecked()) {
      if(endSlider.isChecked()) {
          startSlider.clearChecked();
      }
      else  {
        startSlider.setChecked();
      }
    }
    else {
      if(endSlider.isArmed())
        endSlider.clearChecked();
      startSlider.clearChecked();
    }
    host.fireZeroEvent("Interval Change");
  }

  /**
   * Handles key releases in valueField. When startSlider is armed, any non-arrow key runs the
   * press rule as if the slider were clicked, and that rule fires "Interval Change"; arrow keys
   * then fire nothing. When it is not armed, every key, arrows included, just fires "Interval
   * Change".
   */
  private void onStartKeyReleased(KeyEvent ev) {
    if(startSlider.isArmed()) {
      // arrow keys do not toggle the interval
      if((ev.getKeyCode() != KeyEvent.VK_LEFT) && (ev.getKeyCode() != KeyEvent.VK_RIGHT) && (ev.getKeyCode() != KeyEvent.VK_UP) && (ev.getKeyCode() != KeyEvent.VK_DOWN)) {
        onStartPressed((MouseEvent) null);
      }
    }
    else {
      host.fireZeroEvent("Interval Change");
    }
  }

  /**
   * Same rule as onStartKeyReleased, applied to sizeField and endSlider. Passing null is accepted
   * because onEndPressed never reads its event.
   */
  private void onEndKeyReleased(KeyEvent ev) {
    if(endSlider.isArmed()) {
      if((ev.getKeyCode() != KeyEvent.VK_LEFT) && (ev.getKeyCode() != KeyEvent.VK_RIGHT) && (ev.getKeyCode() != KeyEvent.VK_UP) && (ev.getKeyCode() != KeyEvent.VK_DOWN)) {
        onEndPressed(null);
      }
    }
    else {
      host.fireZeroEvent("Interval Change");
    }
  }

  /**
   * Same rule, applied to ratioField and middleSlider.
   */
  private void onMiddleKeyReleased(KeyEvent ev) {
    if(middleSlider.isArmed()) {
      if((ev.getKeyCode() != KeyEvent.VK_LEFT) && (ev.getKeyCode() != KeyEvent.VK_RIGHT) && (ev.getKeyCode() != KeyEvent.VK_UP) && (ev.getKeyCode() != KeyEvent.VK_DOWN)) {
        onMiddlePressed(null);
      }
    }
    else {
      host.fireZeroEvent("Interval Change");
    }
  }

  /**
   * Writes the start field's text directly; no event is fired.
   */
  public void setFieldValue(int value) {
    valueField.setText(Integer.toString(value));
  }

  /**
   * Checked states of the three sliders, as the press handlers last left them.
   */
  public boolean isStartChecked() {
    return startSlider.isChecked();
  }

  public boolean isEndChecked() {
    return endSlider.isChecked();
  }

  public boolean isMiddleChecked() {
    return middleSlider.isChecked();
  }

  public void focusField() {
    valueField.requestFocus();
  }

  /**
   * Returns the value the clone field holds, which is the same value sent with each "Clone" event.
   */
  public int getCloneCount() {
    return cloneField.getValue();
  }

  /**
   * Size and ratio are floats held by the fields paired with the end and middle sliders.
   */
  public void setSizeValue(float v) {
    sizeField.setValue(v);
  }

  public void setRatioValue(float v) {
    ratioField.setValue(v);
  }

  public float getSizeValue() {
    return sizeField.getValue();
  }

  public float getRatioValue() {
    return ratioField.getValue();
  }

  public int getFieldValue() {
    return valueField.getValue();
  }

  public boolean isStaggerSelected() {
      return staggerBox.isSelected();
  }

  public boolean isBridgeSelected() {
      return bridgeBox.isSelected();
  }

  /**
   * Enables or disables the button that fires "DelLastHandle".
   */
  public void setDeleteEnabled(boolean value) {
    deleteButton.setEnabled(value);
  }

  /**
   * The text appears centered, bold and red above the apply button.
   */
  public void setMessage(String message) {
    messageLabel.setText(message);
  }

  /**
   * Widens the panel to expandedWidth while keeping the height at 111, and reveals the east expand
   * panel. Nothing in this class narrows the panel again.
   */
  public void expand() {
    this.setSize(expandedWidth, 111);
    expandPanel.setVisible(true);
  }

  /**
   * Reveals the side panel at the east of the bottom strip.
   */
  public void showSidePanel() {
    sidePanel.setVisible(true);
  }

}
