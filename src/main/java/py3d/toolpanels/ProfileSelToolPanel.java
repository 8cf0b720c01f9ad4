/*
 * Builds a selection tool panel with four parts: mutually exclusive mode toggles (symbol, label,
 * color, name) on the west, a CardLayout in the centre that swaps to the matching input card, four
 * action buttons on the east, and an apply button with a heading at the bottom. Every user action
 * becomes a named event on the ControlPanel. Typing sends the field's text, switching modes
 * re-sends the current value, and the east buttons send zero-argument events and then return focus
 * to the active field. The color combo holds Integer indices into the colors array, which
 * setColors fills. showValues pushes a profile's values into all cards from outside.
 */
package py3d.toolpanels;

import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import app.license.WindowUtil;
import layout.StretchFlowLayout;
import py3d.control.ActionButton;
import py3d.control.CompactToggle;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class ProfileSelToolPanel extends JPanel {
  private ControlPanel controlPanel;
  /**
   * Palette that the combo's Integer items index into; it stays null until setColors runs, and
   * selectedColor, indexOfColor and ColorRenderer all read it.
   */
  private Color[] colors;

  private ActionButton applyButton;
  private final StatusLabel heading = new StatusLabel();
  private final JTextField labelField = new JTextField();
  private final CompactToggle symbolButton = new CompactToggle();
  private final CompactToggle nameButton = new CompactToggle();
  private final CompactToggle labelButton = new CompactToggle();
  private final CompactToggle colorButton = new CompactToggle();
  private final JPanel cardPanel = new JPanel();
  private final CardLayout cardLayout = new CardLayout();
  private final JPanel labelCard = new JPanel();
  private final JPanel nameCard = new JPanel();
  private final JTextField nameField = new JTextField();
  private final JPanel symbolCard = new JPanel();
  private final JTextField symbolField = new JTextField();
  private final JPanel colorCard = new JPanel();
  private final ComboBox colorCombo = new ComboBox();
  private final JPanel leftPanel = new JPanel();
  private final StretchFlowLayout leftLayout = new StretchFlowLayout();
  private final JPanel bottomPanel = new JPanel();
  private final JPanel rightPanel = new JPanel();
  private final ToolbarButton includeButton = new ToolbarButton();
  private final ToolbarButton excludeButton = new ToolbarButton();
  private final BorderLayout borderLayout = new BorderLayout();
  private final StretchFlowLayout rightLayout = new StretchFlowLayout();
  private final StatusLabel labelLabel = new StatusLabel();
  private final StatusLabel colorLabel = new StatusLabel();
  private final StretchFlowLayout labelLayout = new StretchFlowLayout();
  private final StatusLabel nameLabel = new StatusLabel();
  private final StretchFlowLayout nameLayout = new StretchFlowLayout();
  private final ToolbarButton allButton = new ToolbarButton();
  private final ToolbarButton noneButton = new ToolbarButton();
  private final JPanel westPanel = new JPanel();
  private final BorderLayout bottomLayout = new BorderLayout();
  private final JPanel colorInner = new JPanel();
  private final StretchFlowLayout colorLayout = new StretchFlowLayout();
  private final StretchFlowLayout symbolLayout = new StretchFlowLayout();
  private final JPanel swatch = new JPanel();
  private final StatusLabel symbolLabel = new StatusLabel();
  private final BorderLayout westLayout = new BorderLayout();
  /**
   * Holds the four mode toggles so that selecting one deselects the others; focusSelectedField and
   * showValues rely on at most one of them being selected.
   */
  private final ButtonGroup buttonGroup = new ButtonGroup();
  private final Border eastBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
  private final Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
  private final Border sideBorder =
    BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white,
                                    new Color(117, 117, 117), new Color(168, 168, 168));
  private final Border bottomBorder = BorderFactory.createEmptyBorder(3, 0, 0, 0);
  private final StatusLabel symbolHint = new StatusLabel();

  /**
   * Builds the layout with an ActionButton not tied to any control panel and installs no color
   * renderer; an exception during construction is printed and the panel is left as far as it got.
   */
  public ProfileSelToolPanel() {
    try {
      applyButton = new ActionButton();
      buildLayout();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The control panel receives every event from this panel; the no-argument constructor leaves controlPanel
   * null, so its handlers must not be triggered on such an instance.
   */
  public ProfileSelToolPanel(ControlPanel controlPanel) {
    try {
      this.controlPanel = controlPanel;
      applyButton = new ActionButton(controlPanel);
      buildLayout();
      // The custom renderer is what turns the combo's Integer items into color patches instead of
      // plain numbers.
      colorCombo.setRenderer(new ColorRenderer());
      // Runs after buildLayout so the dialogs' base color replaces the orange background set
      // there.
      leftPanel.setBackground(controlPanel.getModel().getDialogs().getBaseColor());
      // Matches symbolButton starting selected; without this CardLayout would show the first card
      // added, the label card.
      cardLayout.show(cardPanel, "cardSymbol");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {
    // Extra width for large fonts: with large fonts on, the panel is 346 + 20 = 366 pixels wide,
    // each east button 80 + 20 = 100, and the right panel 70 + 20 = 90.
    int wid = 0;
    if (WindowUtil.isLargeFont())
      wid = 20;
    this.setBorder(panelBorder);
    this.setOpaque(false);
    this.setSize(new Dimension(346 + wid, 121));
    this.setLayout(borderLayout);
    heading.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.2"));
    labelField.addKeyListener(new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
          onLabelTyped(e);
        }
      });
    symbolButton.setOpaque(false);
    // Symbol mode is the initial mode, which the control-panel constructor mirrors by showing
    // cardSymbol.
    symbolButton.setSelected(true);
    symbolButton.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.3"));
    symbolButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onSymbolSelected(e);
        }
      });
    nameButton.setOpaque(false);
    nameButton.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.4"));
    nameButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onNameSelected(e);
        }
      });
    labelButton.setOpaque(false);
    labelButton.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.5"));
    labelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onLabelSelected(e);
        }
      });
    nameField.setText("");
    nameField.addKeyListener(new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
          onNameTyped(e);
        }
      });
    symbolField.setText("");
    symbolField.addKeyListener(new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
          onSymbolTyped(e);
        }
      });
    colorButton.setOpaque(false);
    colorButton.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.8"));
    colorButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onColorSelected(e);
        }
      });
    includeButton.setToolTipText(StringResources.getText("toolPanels.ProfileSelToolPanel.9"));
    includeButton.setFixedWidth(80 + wid);
    includeButton.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.10"));
    includeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onIncludeSelected(e);
        }
      });
    excludeButton.setToolTipText(StringResources.getText("toolPanels.ProfileSelToolPanel.11"));
    excludeButton.setFixedWidth(80+wid);
    excludeButton.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.12"));
    excludeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onExcludeSelected(e);
        }
      });
    allButton.setToolTipText(StringResources.getText("toolPanels.ProfileSelToolPanel.13"));
    allButton.setFixedWidth(80 + wid);
    allButton.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.14"));
    allButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onAllSelected(e);
        }
      });
    noneButton.setToolTipText(StringResources.getText("toolPanels.ProfileSelToolPanel.15"));
    noneButton.setFixedWidth(80 + wid);
    noneButton.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.16"));
    noneButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onNoneSelected(e);
        }
      });
    // Fires for every selection change, including those made by setColors and showValues, so the
    // handler filters by mode itself.
    colorCombo.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          onColorItemChanged(e);
        }
      });
    labelCard.setLayout(labelLayout);
    nameCard.setLayout(nameLayout);
    rightLayout.setHgap(0);
    rightLayout.setVgap(0);
    bottomPanel.setLayout(bottomLayout);
    colorLabel.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.17"));
    labelLabel.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.18"));
    nameLabel.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.19"));
    symbolLabel.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.20"));
    cardPanel.setLayout(cardLayout);
    leftPanel.setBackground(Color.orange);
    leftPanel.setBorder(sideBorder);
    leftPanel.setLayout(leftLayout);
    rightPanel.setLayout(rightLayout);
    leftLayout.setAlignment(FlowLayout.CENTER);
    leftLayout.setHgap(0);
    leftLayout.setVgap(0);
    labelLayout.setAlignment(FlowLayout.CENTER);
    nameLayout.setAlignment(FlowLayout.CENTER);
    colorCard.setLayout(colorLayout);
    colorLayout.setAlignment(FlowLayout.CENTER);
    symbolCard.setLayout(symbolLayout);
    symbolLayout.setAlignment(FlowLayout.CENTER);
    swatch.setBorder(BorderFactory.createEtchedBorder());
    swatch.setPreferredSize(new Dimension(20, 20));
    symbolHint.setFont(new Font("Dialog", Font.PLAIN, 10));
    symbolHint.setText(StringResources.getText("toolPanels.ProfileSelToolPanel.22"));
    westPanel.setLayout(westLayout);
    rightPanel.setBorder(eastBorder);
    rightPanel.setOpaque(false);
    rightPanel.setPreferredSize(new Dimension(70 + wid, 84));
    bottomPanel.setBorder(bottomBorder);
    bottomPanel.setOpaque(false);
    westPanel.setOpaque(false);
    cardPanel.setOpaque(false);
    labelCard.setOpaque(false);
    colorCard.setOpaque(false);
    colorInner.setOpaque(false);
    symbolCard.setOpaque(false);
    nameCard.setOpaque(false);
    labelCard.add(labelLabel, null);
    labelCard.add(labelField, null);
    nameCard.add(nameLabel, null);
    nameCard.add(nameField, null);
    symbolCard.add(symbolLabel, null);
    symbolCard.add(symbolField, null);
    symbolCard.add(symbolHint, null);
    colorCard.add(colorInner, null);
    colorInner.add(colorLabel, null);
    colorInner.add(swatch, null);
    colorInner.add(colorCombo, null);
    leftPanel.add(symbolButton, null);
    leftPanel.add(labelButton, null);
    leftPanel.add(colorButton, null);
    leftPanel.add(nameButton, null);
    rightPanel.add(includeButton, null);
    rightPanel.add(excludeButton, null);
    rightPanel.add(allButton, null);
    rightPanel.add(noneButton, null);
    bottomPanel.add(westPanel, BorderLayout.WEST);
    // These card names are the strings the on...Selected handlers pass to cardLayout.show;
    // CardLayout ignores an unknown name, so a mismatch would leave the previous card showing.
    cardPanel.add(labelCard, "cardLabel");
    cardPanel.add(colorCard, "cardColor");
    cardPanel.add(symbolCard, "cardSymbol");
    cardPanel.add(nameCard, "cardName");
    westPanel.add(applyButton, BorderLayout.CENTER);
    bottomPanel.add(heading, BorderLayout.CENTER);
    // Grouping makes the toggles behave as radio buttons, so exactly one mode is active after a
    // click.
    buttonGroup.add(symbolButton);
    buttonGroup.add(labelButton);
    buttonGroup.add(colorButton);
    buttonGroup.add(nameButton);
    // Bottom holds apply button and heading, west the mode toggles, centre the cards, east the
    // include/exclude/all/none buttons.
    this.add(bottomPanel, BorderLayout.SOUTH);
    this.add(leftPanel, BorderLayout.WEST);
    this.add(cardPanel, BorderLayout.CENTER);
    this.add(rightPanel, BorderLayout.EAST);
  }

  /**
   * An index of -1, which setColors sets after filling, means nothing is chosen, so callers get
   * null and send nothing. Otherwise the combo index maps straight to colors because items are
   * added in index order.
   */
  private Color selectedColor() {
    if (colorCombo.getSelectedIndex() == -1) {
      return null;
    }
    return colors[colorCombo.getSelectedIndex()];
  }

  /**
   * Linear search by equals. A color not in the palette falls back to index 0: for colors {red,
   * green} and blue, it returns 0, so showValues selects the first entry while the swatch still
   * shows blue.
   */
  private int indexOfColor(Color aColor) {
    for (int i = 0; i < colors.length; i++) {
      if (aColor.equals(colors[i])) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Fires on every key release, so the control panel receives the full text after each keystroke,
   * including navigation keys that leave it unchanged.
   */
  private void onNameTyped(KeyEvent e) {
    controlPanel.fireStringEvent("NameTyped", nameField.getText());
  }

  private void onLabelTyped(KeyEvent e) {
    controlPanel.fireStringEvent("LabelTyped", labelField.getText());
  }

  /**
   * Same pattern as the other typed handlers: the whole current text is sent, not the key.
   */
  private void onSymbolTyped(KeyEvent e) {
    controlPanel.fireStringEvent("SymbolTyped", symbolField.getText());
  }

  /**
   * Acts only in color mode and only with a real selection, so the -1 reset in setColors and combo
   * changes made by showValues in other modes send no ColorPicked event.
   */
  private void onColorItemChanged(ItemEvent anEvent) {
    Color col = selectedColor();
    if (colorButton.isSelected() && col != null) {
      controlPanel.fireObjectEvent("ColorPicked", col);
      swatch.setBackground(col);
    }
  }

  /**
   * Lets outside code put the cursor in the symbol field, for example after showing the panel.
   */
  public void focusSymbolField() {
    symbolField.requestFocus();
  }

  /**
   * Because the toggles share buttonGroup, at most one branch runs; in color mode none does and
   * focus stays where it was. Selecting from 0 to 16 highlights existing text so the next
   * keystroke replaces it. JTextComponent clamps the end to the text length, so longer text is
   * only partly selected.
   */
  private void focusSelectedField() {
    if (symbolButton.isSelected()) {
      symbolField.requestFocus();
      symbolField.setSelectionStart(0);
      symbolField.setSelectionEnd(16);
    }
    if (labelButton.isSelected()) {
      labelField.requestFocus();
      labelField.setSelectionStart(0);
      labelField.setSelectionEnd(16);
    }
    if (nameButton.isSelected()) {
      nameField.requestFocus();
      nameField.setSelectionStart(0);
      nameField.setSelectionEnd(16);
    }
  }

  /**
   * Switching mode re-sends the field's current text so the control panel updates with the value for the
   * new mode right away, before any typing.
   */
  private void onLabelSelected(ActionEvent e) {
    cardLayout.show(cardPanel, "cardLabel");
    controlPanel.fireStringEvent("LabelTyped", labelField.getText());
    labelField.requestFocus();
 
  }

  private void onSymbolSelected(ActionEvent e) {
    cardLayout.show(cardPanel, "cardSymbol");
    controlPanel.fireStringEvent("SymbolTyped", symbolField.getText());
    symbolField.requestFocus();
  }

  /**
   * Color mode has no text field to focus. With nothing chosen in the combo no event is sent, so
   * the control panel keeps its previous color until the user picks one.
   */
  private void onColorSelected(ActionEvent e) {
    cardLayout.show(cardPanel, "cardColor");
    Color col = selectedColor();
    if (col != null) {
      controlPanel.fireObjectEvent("ColorPicked", col);
      swatch.setForeground(col);
    }
  }

  private void onNameSelected(ActionEvent e) {
    cardLayout.show(cardPanel, "cardName");
    controlPanel.fireStringEvent("NameTyped", nameField.getText());
    nameField.requestFocus();
  }

  /**
   * Each east button sends its named event first and then refocuses the active mode's field, so
   * the user can keep typing without clicking back.
   */
  private void onIncludeSelected(ActionEvent e) {
    controlPanel.fireZeroEvent("Include");
    focusSelectedField();
  }

  private void onExcludeSelected(ActionEvent e) {
    controlPanel.fireZeroEvent("Exclude");
    focusSelectedField();
  }

  private void onAllSelected(ActionEvent e) {
    controlPanel.fireZeroEvent("All");
    focusSelectedField();
  }

  private void onNoneSelected(ActionEvent e) {
    controlPanel.fireZeroEvent("None");
    focusSelectedField();
  }

  /**
   * Adds one Integer per color, so combo item i stands for colors[i]. Clearing the selection
   * afterwards means no color counts as picked until the user or showValues chooses one.
   */
  public void setColors(Color[] aColors) {
    colors = aColors;
    for (int i = 0; i < aColors.length; i++) {
      colorCombo.addItem(new Integer(i));
    }
    colorCombo.setSelectedIndex(-1);
  }

  /**
   * Loads a profile into all fields, then re-sends the text of whichever field's mode is selected
   * so the control panel sees the new value without a keystroke. Passing null for the key event works
   * because the typed handlers ignore their argument.
   */
  public void showValues(char symbol, String name, String label, Color color) {
    // Appending an empty string turns the char into a one-character string for the field.
    symbolField.setText(symbol + "");
    nameField.setText(name);
    labelField.setText(label);
    if (labelButton.isSelected()) {
      onLabelTyped(null);
    }
    if (nameButton.isSelected()) {
      onNameTyped((KeyEvent) null);
    }
    if (symbolButton.isSelected()) {
      onSymbolTyped(null);
    }
    // When the index changes, setSelectedIndex fires the combo's item listener, so in color mode
    // this also sends ColorPicked for the profile's color. The swatch background is then set
    // directly, whatever the mode.
    colorCombo.setSelectedIndex(indexOfColor(color));
    swatch.setBackground(color);
  }

  /**
   * Draws each combo item as a plain color patch. Background and foreground are set to the same
   * color so the padding text can't be seen.
   */
  private class ColorRenderer extends TextLabel implements ListCellRenderer {
    public ColorRenderer() {
      setOpaque(true);
      setHorizontalAlignment(CENTER);
      setVerticalAlignment(CENTER);
    }

    /*
     * Paints the cell in the color whose index is the list value.
     */
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
      // A null value, as for the combo's display cell when nothing is selected, falls back to
      // colors[0]; the length check keeps an empty palette from being indexed.
      int colorNumber = 0;
      if (value != null) {
        colorNumber = ((Integer) value).intValue();
      }
      if (colors.length > 0) {
        setBackground(colors[colorNumber]);
        setForeground(colors[colorNumber]);
      }
      // Four spaces give the label a width and height so that the colored patch is visible.
      setText("    ");
      return this;
    }
  }
}
