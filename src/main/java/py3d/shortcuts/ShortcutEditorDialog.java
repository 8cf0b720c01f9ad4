/*
 * Lets the user edit named keyboard shortcut sets in a modal dialog: it loads every set through
 * ShortcutSets, lists the chosen set's shortcuts, and supports rebinding, clearing, resetting,
 * copying under a new name and deleting. The combo box picks the current set: onSetSelected goes
 * to selectSet, then to setSelectedSet, which refills the list and recomputes which buttons are
 * enabled. Each editing action enables applyButton, and onClose reads that enabled state as the
 * flag for unsaved changes. Saving writes all sets and stores the selected set's name in
 * preferences under "Shortcuts"/"Default", and the Application constructor reads that name back to
 * preselect the set on the next open.
 */
package py3d.shortcuts;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

public class ShortcutEditorDialog extends JDialog {
  /**
   * Assigned only in the Application constructor; the other two constructors leave it null.
   */
  private ShortcutSets shortcutSets;
  /**
   * The set whose shortcuts the list shows. The event handlers and updateButtons dereference it
   * without a null check, so it must be set before the dialog is used.
   */
  private ShortcutSet selectedSet = null;
  private Frame ownerFrame;
  /**
   * Source of the owner frame, the theme colors and the preferences that hold the last saved set
   * name.
   */
  private Application settings;

  /**
   * Builds and binds the widgets. An exception during setup is printed and swallowed, so the
   * dialog object still exists even if its layout is incomplete.
   */
  public ShortcutEditorDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    try {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      initComponents();
      WindowUtil.bindDialog(owner, this);
      WindowUtil.bindDefaultButtons(this.getRootPane(), applyButton, closeButton);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates a non-modal dialog with a fresh Frame as owner and loads no sets.
   */
  public ShortcutEditorDialog() {
    this(new Frame(), "Shortcut Editor", false);
  }

  /**
   * Builds the dialog modal over the application frame, loads the sets from the menu bar, and
   * preselects the set named in preferences.
   */
  public ShortcutEditorDialog(Application settings, JMenuBar menuBar) {
    this(settings.getDialogs().getFrame(), StringResources.getText("shortcuts.ShortcutEditor.1"), true);
    this.ownerFrame = settings.getDialogs().getFrame();
    this.settings = settings;
    shortcutSets = new ShortcutSets(settings, menuBar);
    setComboBox.setModel(new DefaultComboBoxModel<> (shortcutSets));
    // Selecting index 0 first means selectedSet is never null, even when the stored name matches
    // no set.
    selectSet(0); /* Initialize with first set */
    // When the stored name matches a set that is not already selected, the change reaches the item
    // listener, so onSetSelected does the switch and also enables applyButton.
    ShortcutSet selected = shortcutSets.findSet(settings.getNetworkHandler().getPrefs().getString("Shortcuts", "Default", null));
    if (selected != null) {
      setComboBox.setSelectedItem(selected);
    }
    // Replaces the pink and orange backgrounds that initComponents assigned with the application's
    // theme colors.
    contentPanel.setBackground(settings.getDialogs().getDarkColor());
    bottomPanel.setBackground(settings.getDialogs().getBaseColor());
  }

  //Component initialization

  private void initComponents() throws Exception {
    // Connects each control to its on* handler and assembles the layout: the set picker with
    // rename and delete along the top, the list in the center, edit, clear and reset in the east
    // column, and apply and close at the bottom right.
    this.setSize(new Dimension(600, 575));
    contentPanel.setLayout(contentLayout);
    this.getContentPane().setLayout(dialogLayout);
    centerPanel.setLayout(listLayout);
    setLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    setLabel.setText(StringResources.getText("shortcuts.ShortcutEditor.5"));
    setComboBox.setFont(new Font("Dialog", Font.BOLD, 11));
    setComboBox.setPreferredSize(new Dimension(150, 24));
    setComboBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        onSetSelected(e);
      }
    });
    clearButton.setText(StringResources.getText("shortcuts.ShortcutEditor.7"));
    clearButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onClear(e);
      }
    });
    editButton.setText(StringResources.getText("shortcuts.ShortcutEditor.8"));
    editButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onEdit(e);
      }
    });
    eastPanel.setLayout(buttonLayout);
    closeButton.setMaximumSize(new Dimension(100, 23));
    closeButton.setMinimumSize(new Dimension(100, 23));
    closeButton.setPreferredSize(new Dimension(100, 23));
    closeButton.setText(StringResources.getText("shortcuts.ShortcutEditor.9"));
    closeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onClose(e);
      }
    });
    // Apply starts disabled because its enabled state is the unsaved-changes flag that onClose
    // checks.
    applyButton.setEnabled(false);
    applyButton.setMaximumSize(new Dimension(100, 23));
    applyButton.setMinimumSize(new Dimension(100, 23));
    applyButton.setPreferredSize(new Dimension(100, 23));
    applyButton.setText(StringResources.getText("shortcuts.ShortcutEditor.10"));
    applyButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onApply(e);
      }
    });
    bottomPanel.setLayout(bottomLayout);
    renameButton.setText(StringResources.getText("shortcuts.ShortcutEditor.11"));
    renameButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onRename(e);
      }
    });
    deleteButton.setText(StringResources.getText("shortcuts.ShortcutEditor.12"));
    deleteButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onDelete(e);
      }
    });
    shortcutList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        onSelectionChanged(e);
      }
    });
    shortcutList.setFont(new Font("Monospaced", Font.PLAIN, 11));
    // Single selection keeps the single index used by getSelectedShortcut, applyKeyStroke and
    // onReset meaningful.
    shortcutList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    shortcutList.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        onListClicked(e);
      }
    });
    resetButton.setText(StringResources.getText("shortcuts.ShortcutEditor.14"));
    resetButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onReset(e);
      }
    });
    infoLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
    infoLabel.setText(StringResources.getText("shortcuts.ShortcutEditor.16"));
    bottomPanel.setBackground(Color.orange);
    bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    closePanel.setOpaque(false);
    contentPanel.setBackground(Color.pink);
    eastPanel.setOpaque(false);
    topPanel.setOpaque(false);
    westPanel.setOpaque(false);
    centerPanel.setBorder(emptyBorder);
    centerPanel.setOpaque(false);
    this.getContentPane().add(contentPanel, BorderLayout.CENTER);
    contentPanel.add(topPanel, BorderLayout.NORTH);
    topPanel.add(setLabel);
    topPanel.add(setComboBox);
    topPanel.add(renameButton);
    topPanel.add(deleteButton);
    contentPanel.add(bottomPanel, BorderLayout.SOUTH);
    closePanel.add(applyButton);
    closePanel.add(closeButton);
    contentPanel.add(eastPanel, BorderLayout.EAST);
    eastPanel.add(infoLabel);
    eastPanel.add(editButton);
    eastPanel.add(clearButton);
    eastPanel.add(resetButton);
    contentPanel.add(westPanel, BorderLayout.WEST);
    contentPanel.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(listScrollPane, BorderLayout.CENTER);
    // The list scrolls inside listScrollPane because it is added to that pane's viewport.
    listScrollPane.getViewport().add(shortcutList);
    bottomPanel.add(closePanel, BorderLayout.EAST);
  }

  /**
   * Clamps the index so that -1, which an empty combo selection returns, falls back to the first
   * set.
   */
  private void selectSet(int index) {
    setSelectedSet(shortcutSets.getSet(Math.max(0, index)));
  }

  private void setSelectedSet(ShortcutSet set) {
    selectedSet = set;
    // The list's row order must match the set's order, because a selected row index is later
    // resolved with selectedSet.getShortcut(index).
    shortcutList.setListData(selectedSet.getShortcuts());
    updateButtons();
  }

  /**
   * Sets named "Default" or "Default (Mac)", ignoring case, are read-only, so edit, clear, reset
   * and delete are all disabled. Rename stays enabled because it produces an editable copy. In
   * other sets, delete is always enabled and the per-shortcut buttons need a selected row. Reset
   * also needs a current set, because onReset reads the original keys from it.
   */
  private void updateButtons() {
    if (selectedSet.getName().equalsIgnoreCase("Default") |
        selectedSet.getName().equalsIgnoreCase(
        "Default (Mac)")) {
      editButton.setEnabled(false);
      clearButton.setEnabled(false);
      resetButton.setEnabled(false);
      deleteButton.setEnabled(false);
    } else {
      deleteButton.setEnabled(true);
      boolean sel = shortcutList.getSelectedIndex() != -1;
      editButton.setEnabled(sel);
      clearButton.setEnabled(sel);
      resetButton.setEnabled(sel);
    }
    if (shortcutSets.getCurrent() == null) {
      resetButton.setEnabled(false);
    }
  }

  /**
   * Maps "no selection" (-1) to null instead of indexing the set.
   */
  private Shortcut getSelectedShortcut() {
    int index = shortcutList.getSelectedIndex();
    return (index == -1) ? null : selectedSet.getShortcut(index);
  }

  /**
   * Does nothing when no row is selected. A null key, as passed by onClear, removes the binding.
   */
  private void applyKeyStroke(KeyStroke key) {
    if (shortcutList.getSelectedIndex() == -1) {
      return;
    }
    getSelectedShortcut().setKeyStroke(key);
    // The Shortcut is changed in place and the list data is unchanged, so only a repaint is needed
    // to show the new key text.
    shortcutList.repaint();
  }

  /**
   * Writes every set, then records the selected set's name as the preferred one. If an IOException
   * occurs, the preference is not written and applyButton stays enabled, so closing will ask to
   * save again.
   */
  private void saveSet() {
    try {
      shortcutSets.saveAll();
      settings.getNetworkHandler().getPrefs().setString("Shortcuts", "Default", selectedSet.getName());
      applyButton.setEnabled(false);
    } catch (IOException e) {
      JOptionPane.showMessageDialog(ownerFrame,
                                    StringResources.getText("shortcuts.ShortcutEditor.20"),
                                    StringResources.getText("shortcuts.ShortcutEditor.21"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * These initializers run after super() and before the constructor body continues, so every
   * widget exists by the time initComponents uses it.
   */
  private final JPanel contentPanel = new JPanel();
  private final BorderLayout contentLayout = new BorderLayout();
  private final BorderLayout dialogLayout = new BorderLayout();
  private final JPanel topPanel = new JPanel();
  private final JPanel bottomPanel = new JPanel();
  private final JPanel eastPanel = new JPanel();
  private final JPanel westPanel = new JPanel();
  private final JPanel centerPanel = new JPanel();
  private final JScrollPane listScrollPane = new JScrollPane();
  private final BorderLayout listLayout = new BorderLayout();
  private final JList shortcutList = new JList();
  private final ComboBox setComboBox = new ComboBox();
  private final TextLabel setLabel = new TextLabel();
  private final AntialiasedButton clearButton = new AntialiasedButton();
  private final AntialiasedButton editButton = new AntialiasedButton();
  private final StretchFlowLayout buttonLayout = new StretchFlowLayout();
  private final JPanel closePanel = new JPanel();
  private final AntialiasedButton closeButton = new AntialiasedButton();
  private final AntialiasedButton applyButton = new AntialiasedButton();
  private final BorderLayout bottomLayout = new BorderLayout();
  private final AntialiasedButton renameButton = new AntialiasedButton();
  private final AntialiasedButton deleteButton = new AntialiasedButton();
  private final AntialiasedButton resetButton = new AntialiasedButton();
  private final TextLabel infoLabel = new TextLabel();
  private final Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 10, 0);

  /**
   * A double-click goes through editButton.doClick, so a disabled edit button, for a default set
   * or with no selection, also blocks editing by double-click.
   */
  private void onListClicked(MouseEvent e) {
    if (e.getClickCount() == 2) {
      editButton.doClick();
    }
  }

  /**
   * Selecting a row or clearing the selection changes whether edit, clear and reset are allowed.
   */
  private void onSelectionChanged(ListSelectionEvent e) {
    updateButtons();
  }

  /**
   * Both the deselect and the select event of a change reach this handler. Each call reads the
   * combo's current index, so both switch to the same set. Switching sets counts as an unsaved
   * change.
   */
  private void onSetSelected(ItemEvent e) {
    selectSet(setComboBox.getSelectedIndex());
    applyButton.setEnabled(true);
  }

  /**
   * Needs two separate confirmations before removing anything. After removal, selecting index 0
   * switches the list to the first set through the item listener.
   */
  private void onDelete(ActionEvent e) {
    if (JOptionPane.showConfirmDialog(ownerFrame,
                                      StringResources.getText("shortcuts.ShortcutEditor.22") + selectedSet.getName() +
                                      StringResources.getText("shortcuts.ShortcutEditor.0"),
                                      StringResources.getText("shortcuts.ShortcutEditor.24"),
                                      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
      return;
    }
    if (JOptionPane.showConfirmDialog(ownerFrame,
                                      StringResources.getText("shortcuts.ShortcutEditor.25"),
                                      StringResources.getText("shortcuts.ShortcutEditor.26"),
                                      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
      return;
    }
    shortcutSets.removeSet(selectedSet);
    setComboBox.setSelectedIndex(0);
    applyButton.setEnabled(true);
  }

  /**
   * Does not rename in place: it adds a copy of the selected set under the new name and selects
   * that copy, so the original set stays. Cancelling the prompt returns null and aborts.
   */
  private void onRename(ActionEvent e)
  {
    String name = JOptionPane.showInputDialog(ownerFrame, StringResources.getText("shortcuts.ShortcutEditor.27") + selectedSet.getName(),
                                              StringResources.getText("shortcuts.ShortcutEditor.28"),
                                              JOptionPane.QUESTION_MESSAGE);
    if (name == null) {
      return;
    }
    // The name is trimmed before the duplicate check, so " Work " and "Work" count as the same
    // name.
    name = name.trim();
    if (shortcutSets.findSet(name) != null) {
      JOptionPane.showMessageDialog(ownerFrame, StringResources.getText("shortcuts.ShortcutEditor.29")+name+StringResources.getText("shortcuts.ShortcutEditor.30"),
                                    StringResources.getText("shortcuts.ShortcutEditor.31"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    setComboBox.setSelectedItem(shortcutSets.addSet(selectedSet.copyAs(name)));
    applyButton.setEnabled(true);
  }

  /**
   * Opens the modal key picker, which receives the whole shortcut list so it can detect conflicts.
   * A null stroke means the picker was cancelled, and apply is enabled in either case.
   */
  private void onEdit(ActionEvent e)
  {
    KeyStroke stroke = new ShortcutInputDialog(settings, getSelectedShortcut(), selectedSet.getShortcuts())
        .showDialog();
    if (stroke != null) {
      applyKeyStroke(stroke);
    }
    applyButton.setEnabled(true);
  }

  /**
   * Removes the binding of the selected shortcut.
   */
  private void onClear(ActionEvent e)
  {
    applyKeyStroke(null);
    applyButton.setEnabled(true);
  }

  /**
   * Restores the selected shortcut's key text from the shortcut with the same key name in the
   * current set. updateButtons enables this button only when a current set exists.
   */
  private void onReset(ActionEvent e)
  {
    final int index = shortcutList.getSelectedIndex();
    if (index == -1) {
      return;
    }
    Shortcut shortcut = selectedSet.getShortcuts()
        .getShortcut(index);
    shortcut.assignKey(shortcutSets.getCurrent().getShortcuts()
                       .findByName(shortcut.getKey())
                       .getShortcutText());
    // assignKey changes the shortcut in place, so the list only needs a repaint.
    shortcutList.repaint();
    applyButton.setEnabled(true);
  }

  /**
   * An enabled apply button means there are unsaved changes. Answering yes saves them without
   * applying them, and answering no just hides the dialog.
   */
  private void onClose(ActionEvent e)
  {
    if (applyButton.isEnabled()) {
      if (JOptionPane.showConfirmDialog(ownerFrame,
                                        StringResources.getText("shortcuts.ShortcutEditor.32"),
                                        StringResources.getText("shortcuts.ShortcutEditor.33"),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
        saveSet();
      }
    }
    setVisible(false);
  }

  /**
   * Applies the selected set even if saving failed, because saveSet reports an IOException itself
   * and returns normally.
   */
  private void onApply(ActionEvent e)
  {
    saveSet();
    selectedSet.applyAll();
    setVisible(false);
  }
}
