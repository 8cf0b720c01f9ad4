/*
 * Lets the user pick one shortcut's key stroke in a modal dialog, from modifier check boxes plus a
 * table of key codes backed by KeyTableModel. getKeyStroke rebuilds the stroke from the current
 * state of those controls. A change to a check box, a change to the table's row or column
 * selection, or a click in the table calls updateStatus. updateStatus refreshes the preview label
 * and searches the registry for another shortcut with the same stroke, disabling OK when one
 * exists. showDialog returns the stroke only when OK was pressed, and null otherwise.
 */
package py3d.shortcuts;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ShortcutInputDialog extends JDialog {
  /**
   * Set by onOk and onCancel, and read by showDialog after the modal dialog returns.
   */
  private boolean accepted = false;
  /**
   * The shortcuts that updateStatus searches for a conflicting binding.
   */
  private ShortcutList registry;
  private Shortcut shortcut;
  private KeyBindings keyFormatter;
  /**
   * Declared before shortcutTable, so it is already initialized when the JTable built from it is
   * created.
   */
  private final KeyTableModel keyCapture = new KeyTableModel();

  /**
   * Builds the widgets. An exception during setup is printed and swallowed.
   */
  public ShortcutInputDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    try {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      initComponents();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates a non-modal dialog with a fresh Frame as owner, and leaves registry, shortcut and
   * keyFormatter null.
   */
  public ShortcutInputDialog() {
    this(new Frame(), "ShortcutInput2", false);
  }

  /**
   * Loads the key codes into the table model before binding the table, then preselects the
   * shortcut's current stroke.
   */
  public ShortcutInputDialog(Application settings, Shortcut shortcut, ShortcutList registry) {
    this(settings.getDialogs().getFrame(), StringResources.getText("shortcuts.ShortcutInput.2"), true);
    this.registry = registry;
    this.shortcut = shortcut;
    keyFormatter = settings.getAssetIndex();
    // The title shows the shortcut's key followed by a closing quote and " = ", and modifierLabel
    // shows the chosen stroke next to it.
    titleLabel.setText(StringResources.getText("shortcuts.ShortcutInput.3") + shortcut.getKey() + "\" = ");
    descriptionArea.setText(StringResources.getText("shortcuts.ShortcutInput.5") + shortcut.getKey());
    keyCapture.setKeyCodes(settings.getAssetIndex().getCodes());
    keyCapture.bindTable(shortcutTable);
    // A shortcut without a binding passes null, which clears all fields.
    setKeyStroke(shortcut.getKeyStroke());
    southPanel.setBackground(settings.getDialogs().getBaseColor());
    northPanel.setBackground(settings.getDialogs().getBaseColor());
    mainPanel.setBackground(settings.getDialogs().getDarkColor());
    WindowUtil.bindDialog(settings.getDialogs().getFrame(), this);
  }
  //Component initialization

  private void initComponents() throws Exception {
    descriptionArea.setBorder(null);
    warningArea.setBorder(null);
    descriptionArea.setFont(new Font("Dialog", Font.PLAIN, 12));
    descriptionArea.setOpaque(false);
    descriptionArea.setEditable(false);
    descriptionArea.setMargin(new Insets(5, 5, 5, 5));
    descriptionArea.setText("desc");
    descriptionArea.setLineWrap(true);
    // The description wraps at any character, while warningArea below wraps at word boundaries.
    descriptionArea.setWrapStyleWord(false);
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    cancelButton.setPreferredSize(new Dimension(80, 23));
    cancelButton.setText(StringResources.getText("shortcuts.ShortcutInput.9"));
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel(e);
      }
    });
    okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    okButton.setPreferredSize(new Dimension(80, 23));
    okButton.setText(StringResources.getText("shortcuts.ShortcutInput.11"));
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOk(e);
      }
    });
    metaCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
    metaCheckBox.setOpaque(false);
    metaCheckBox.setFocusPainted(false);
    metaCheckBox.setText(StringResources.getText("shortcuts.ShortcutInput.13"));
    altCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
    altCheckBox.setOpaque(false);
    altCheckBox.setFocusPainted(false);
    altCheckBox.setText(StringResources.getText("shortcuts.ShortcutInput.15"));
    ctrlCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
    ctrlCheckBox.setOpaque(false);
    ctrlCheckBox.setFocusPainted(false);
    ctrlCheckBox.setText(StringResources.getText("shortcuts.ShortcutInput.17"));
    ctrlCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onModifierChanged(e);
      }
    });
    altCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onModifierChanged(e);
      }
    });
    shiftCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onModifierChanged(e);
      }
    });
    metaCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onModifierChanged(e);
      }
    });
    shiftCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
    shiftCheckBox.setOpaque(false);
    shiftCheckBox.setFocusPainted(false);
    shiftCheckBox.setText(StringResources.getText("shortcuts.ShortcutInput.19"));
    warningArea.setFont(new Font("Dialog", Font.BOLD, 12));
    warningArea.setForeground(Color.red);
    warningArea.setOpaque(false);
    warningArea.setEditable(false);
    warningArea.setMargin(new Insets(5, 5, 5, 5));
    warningArea.setText("");
    warningArea.setLineWrap(true);
    warningArea.setWrapStyleWord(true);
    verticalLayout.setHgap(0);
    verticalLayout.setVgap(15);
    descriptionPanel.setFont(new Font("Dialog", Font.PLAIN, 11));
    descriptionPanel.setBorder(titledBorder);
    descriptionPanel.setOpaque(false);
    descriptionPanel.setLayout(descriptionLayout);
    modifierLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    modifierLabel.setText("...");
    tablePanel.setLayout(tableLayout);
    modifierPanel.setBorder(new TitledBorder(BorderFactory
                                             .createEtchedBorder(EtchedBorder.RAISED,
                                                                 Color.white,
                                                                 new Color(156, 156, 158)),
                                                                 StringResources.getText("shortcuts.ShortcutInput.25")));
    modifierPanel.setOpaque(false);
    tablePanel.setPreferredSize(new Dimension(10, 232));
        // Clicking a cell that is already selected changes no selection, so the click listener
        // refreshes the status for that case.
        shortcutTable.addMouseListener(new MouseAdapter()
        {
          public void mouseClicked(MouseEvent e)
          {
            onTableClicked(e);
          }
        });
    ListSelectionListener keyMoved = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateStatus();
      }
    };
    // The key is picked by cell, so both the row and the column selection refresh the status.
    shortcutTable.getSelectionModel().addListSelectionListener(keyMoved);
    shortcutTable.getColumnModel().getSelectionModel().addListSelectionListener(keyMoved);
    titleLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
    titleLabel.setText("<title>");
    southPanel.setBackground(Color.orange);
    southPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    buttonPanel.setOpaque(false);
    mainPanel.setBackground(Color.pink);
    centerPanel.setOpaque(false);
    titlePanel.setOpaque(false);
    descriptionPanel.add(warningArea, BorderLayout.CENTER);
    modifierPanel.setLayout(modifierLayout);
    modifierPanel.add(shiftCheckBox);
    modifierPanel.add(ctrlCheckBox);
    modifierPanel.add(altCheckBox);
    modifierPanel.add(metaCheckBox);
    tablePanel.add(tableScrollPane, BorderLayout.CENTER);
    titlePanel.add(titleLabel);
    titlePanel.add(modifierLabel);
    northPanel.setLayout(northLayout);
    northPanel.setBackground(Color.orange);
    northPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    northPanel.add(descriptionArea, BorderLayout.CENTER);
    mainPanel.setLayout(mainLayout);
    mainPanel.setBorder(emptyBorder);
    centerPanel.setLayout(verticalLayout);
    centerPanel.add(modifierPanel);
    centerPanel.add(tablePanel);
    tableScrollPane.getViewport().add(shortcutTable);
    centerPanel.add(descriptionPanel);
    centerPanel.add(titlePanel);
    southPanel.setLayout(southLayout);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    southPanel.add(buttonPanel, BorderLayout.EAST);
    mainPanel.add(centerPanel, BorderLayout.CENTER);
    mainPanel.add(northPanel, BorderLayout.NORTH);
    mainPanel.add(southPanel, BorderLayout.SOUTH);
    // The size is fixed here rather than computed by packing the layout.
    this.setSize(new Dimension(750, 560));
    this.getContentPane().setLayout(dialogLayout);
    this.getContentPane().add(mainPanel, BorderLayout.CENTER);
  }

  /**
   * Combines the extended *_DOWN_MASK bits of the ticked boxes. For example, Ctrl and Shift give
   * 128 | 64 = 192, and no ticked boxes give 0.
   */
  private int modifierMask() {
    int mod = 0;
    if (ctrlCheckBox.isSelected()) {
      mod |= InputEvent.CTRL_DOWN_MASK;
    }
    if (shiftCheckBox.isSelected()) {
      mod |= InputEvent.SHIFT_DOWN_MASK;
    }
    if (altCheckBox.isSelected()) {
      mod |= InputEvent.ALT_DOWN_MASK;
    }
    if (metaCheckBox.isSelected()) {
      mod |= InputEvent.META_DOWN_MASK;
    }
    return mod;
  }

  /**
   * Appends the localized modifier names in the same order as modifierMask (ctrl, shift, alt,
   * meta); any separators come from the string resources.
   */
  private String modifierText() {
    StringBuffer mod = new StringBuffer();
    if (ctrlCheckBox.isSelected()) {
      mod.append(StringResources.getText("shortcuts.ShortcutInput.28"));
    }
    if (shiftCheckBox.isSelected()) {
      mod.append(StringResources.getText("shortcuts.ShortcutInput.29"));
    }
    if (altCheckBox.isSelected()) {
      mod.append(StringResources.getText("shortcuts.ShortcutInput.30"));
    }
    if (metaCheckBox.isSelected()) {
      mod.append(StringResources.getText("shortcuts.ShortcutInput.31"));
    }
    return mod.toString();
  }

  /**
   * The preview label is the modifier text followed by the label for the selected key code.
   */
  private void updateStatus() {
    modifierLabel.setText(modifierText() + keyFormatter.getLabel(keyCapture.getSelectedKeyCode()));
    StringBuffer warning = new StringBuffer();
    /* Check if another shortcut uses the same keys */
    Shortcut conflicting = registry.findByKeyStroke(getKeyStroke());
    // OK is re-enabled first, so removing a conflict makes it usable again.
    okButton.setEnabled(true);
    /* Warn about duplicates */
    if ( (conflicting != null) && !conflicting.matchesName(shortcut.getKey())) {
      warning.append(StringResources.getText("shortcuts.ShortcutInput.32"))
          .append(StringResources.getText("shortcuts.ShortcutInput.33"))
          .append(conflicting.getKey())
          .append("\".\n");
      okButton.setEnabled(false);
    }
    /* Warn about mac meta mask */
    if (!WindowUtil.isMacOs()) {
      if (metaCheckBox.isSelected()) {
        warning.append(StringResources.getText("shortcuts.ShortcutInput.35"));
      }
    }
    warningArea.setText(warning.toString());
  }

  /**
   * Clearing the table selection may already fire the selection listeners. The explicit
   * updateStatus call covers the case where nothing was selected, so no event fires.
   */
  private void resetFields() {
    ctrlCheckBox.setSelected(false);
    shiftCheckBox.setSelected(false);
    altCheckBox.setSelected(false);
    metaCheckBox.setSelected(false);
    shortcutTable.clearSelection();
    updateStatus();
  }

  private final JPanel mainPanel = new JPanel();
  private final BorderLayout mainLayout = new BorderLayout();
  private final JPanel northPanel = new JPanel();
  private final PaddedTextArea descriptionArea = new PaddedTextArea();
  private final BorderLayout northLayout = new BorderLayout();
  private final Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private final JPanel centerPanel = new JPanel();
  private final JPanel southPanel = new JPanel();
  private final JPanel buttonPanel = new JPanel();
  private final AntialiasedButton cancelButton = new AntialiasedButton();
  private final AntialiasedButton okButton = new AntialiasedButton();
  private final BorderLayout southLayout = new BorderLayout();
  private final JPanel modifierPanel = new JPanel();
  private final CheckBox metaCheckBox = new CheckBox();
  private final CheckBox altCheckBox = new CheckBox();
  private final CheckBox ctrlCheckBox = new CheckBox();
  private final CheckBox shiftCheckBox = new CheckBox();
  private final JPanel tablePanel = new JPanel();
  private final StretchFlowLayout verticalLayout = new StretchFlowLayout();
  private final JPanel descriptionPanel = new JPanel();
  private final PaddedTextArea warningArea = new PaddedTextArea();
  private final BorderLayout descriptionLayout = new BorderLayout();
  private final Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,
      Color.white,
      new Color(156, 156, 158));
  private final Border titledBorder = new TitledBorder(etchedBorder, StringResources.getText("shortcuts.ShortcutInput.0"));
  private final TextLabel modifierLabel = new TextLabel();
  private final GridLayout modifierLayout = new GridLayout();
  private final JScrollPane tableScrollPane = new JScrollPane();
  private final JTable shortcutTable = new JTable(keyCapture);
  private final BorderLayout tableLayout = new BorderLayout();
  private final BorderLayout dialogLayout = new BorderLayout();
  private final JPanel titlePanel = new JPanel();
  private final TextLabel titleLabel = new TextLabel();

  private void onModifierChanged(ActionEvent e) {
    updateStatus();
  }

  private void onTableClicked(MouseEvent e) {
    updateStatus();
  }

  private void onOk(ActionEvent e) {
    accepted = true;
    setVisible(false);
  }

  private void onCancel(ActionEvent e) {
    accepted = false;
    setVisible(false);
  }

  /**
   * Restores the check boxes and the table selection from a stroke, and a null stroke resets
   * everything.
   */
  public void setKeyStroke(KeyStroke stroke) {
    if (stroke == null) {
      resetFields();
      return;
    }
    /* Set selection mask */
    int mod = stroke.getModifiers();
    ctrlCheckBox.setSelected( (mod & InputEvent.CTRL_DOWN_MASK) > 0);
    shiftCheckBox.setSelected( (mod & InputEvent.SHIFT_DOWN_MASK) > 0);
    altCheckBox.setSelected( (mod & InputEvent.ALT_DOWN_MASK) > 0);
    metaCheckBox.setSelected( (mod & InputEvent.META_DOWN_MASK) > 0);
    /* Select the key code in the table model. */
    int code = stroke.getKeyCode();
    keyCapture.selectKeyCode(code);
  }

  /**
   * Built fresh on each call from the table's selected key code and the ticked modifier boxes.
   */
  public KeyStroke getKeyStroke() {
    return KeyStroke.getKeyStroke(keyCapture.getSelectedKeyCode(), modifierMask());
  }

  /**
   * Resets accepted so that an earlier OK cannot carry over. Refreshing the status before the
   * dialog is shown makes the label and warnings match the preselected stroke. With a modal
   * dialog, setVisible(true) blocks until onOk or onCancel hides it. Closing the window disposes
   * it and leaves accepted false, so the result is null.
   */
  public KeyStroke showDialog() {
    accepted = false;
    updateStatus();
    setVisible(true);
    return accepted ? getKeyStroke() : null;
  }
}
