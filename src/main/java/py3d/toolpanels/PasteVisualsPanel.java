/*
 * Builds a Swing tool panel where the user picks a Preset from a combo box and chooses which of
 * eight visual aspects to paste, plus an optional sequence number and an invert flag. The combo is
 * filled from asset-library menu items, the current menu result and the presets of a PresetList.
 * The inner PasteOptions holds the same flag values and copies them between the checkboxes, Preset
 * fields and display preferences. A caller must run the ControlPanel constructor and then
 * initialize before any handler fires, because handlers use app, options, rows and sourceSet,
 * which start out null. Apply writes the panel state into the selected preset, saves preferences
 * and saves the PresetList; Paste opens a PresetListDialog and reloads the combo afterwards.
 */
package py3d.toolpanels;

import app.license.WindowUtil;
import app.ui.widgets.CheckBox;
import app.ui.widgets.DigitField;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.CompactComboBox;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;
import py3d.visuals.PresetList;
import py3d.visuals.PresetListDialog;
import py3d.visuals.Preset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class PasteVisualsPanel extends JPanel {
   /**
    * Host of this panel; supplies the application context, is resized to fit the panel and
    * receives the Cancel event.
    */
   private ControlPanel controlPanel;
   private final ToolbarButton cancelButton = new ToolbarButton();
   /**
    * Starts as a plain ActionButton; the ControlPanel constructor replaces it with one bound to
    * the control panel before buildLayout attaches the listener.
    */
   private ActionButton applyButton = new ActionButton();
   /**
    * True only when initialize received different first and last values; while false the sequence
    * checkbox is forced off and captureFromPanel records a sequence of 0.
    */
   private boolean sequenceEnabled = false;
   private Application app;
   private PresetList sourceSet;
   /**
    * Presets built by loadRows, listed at the top of the combo ahead of the stored presets; also
    * handed to PresetListDialog.
    */
   private Vector rows;
   /**
    * Created in initialize; null before that, so item, apply and paste handlers depend on
    * initialize having run.
    */
   private PasteOptions options;
   private final JPanel mainPanel = new JPanel();
   private final BorderLayout mainLayout = new BorderLayout();
   private final StretchFlowLayout mainGridLayout;
   private final StretchFlowLayout flagsGridLayout;
   private final StretchFlowLayout sequenceGridLayout;
   private final Border emptyBorder;
   private final Border panelBorder;
   private final StatusLabel introLabel;
   private final JPanel sequenceRow;
   private final CompactButton uniformCheck;
   private final CompactButton hatCheck;
   private final CompactButton equipmentChangesCheck;
   private final CompactButton equipmentMovesCheck;
   private final CompactButton facingCheck;
   private final CompactButton marchingCheck;
   private final CompactButton holdingCheck;
   private final CompactButton bodyMovesCheck;
   private final CompactComboBox itemCombo;
   private final JPanel comboRow;
   private final ToolbarButton pasteButton;
   private final JPanel menuRow;
   private final DigitField sequenceSpinner;
   private final StatusLabel sequenceLabel;
   private final JPanel flagsPanel;
   private final JPanel flagsWestPanel;
   private final JPanel flagsEastPanel;
   private final StatusLabel headerLabel;
   private final CheckBox sequenceCheck;
   private final ToolbarButton helpButton;
   private final CompactButton invertCheck;
   private final CompactButton selectAllCheck;
   private final JPanel southPanel;

   public PasteVisualsPanel() {
      this.mainGridLayout = new StretchFlowLayout();
      this.flagsGridLayout = new StretchFlowLayout();
      this.sequenceGridLayout = new StretchFlowLayout();
      this.emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
      this.panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
      this.introLabel = new StatusLabel();
      this.sequenceRow = new JPanel();
      this.uniformCheck = new CompactButton();
      this.hatCheck = new CompactButton();
      this.equipmentChangesCheck = new CompactButton();
      this.equipmentMovesCheck = new CompactButton();
      this.facingCheck = new CompactButton();
      this.marchingCheck = new CompactButton();
      this.holdingCheck = new CompactButton();
      this.bodyMovesCheck = new CompactButton();
      this.itemCombo = new CompactComboBox();
      this.comboRow = new JPanel();
      this.pasteButton = new ToolbarButton();
      this.menuRow = new JPanel();
      this.sequenceSpinner = new DigitField();
      this.sequenceLabel = new StatusLabel();
      this.flagsPanel = new JPanel();
      this.flagsWestPanel = new JPanel();
      this.flagsEastPanel = new JPanel();
      this.headerLabel = new StatusLabel();
      this.sequenceCheck = new CheckBox();
      this.helpButton = new ToolbarButton();
      this.invertCheck = new CompactButton();
      this.selectAllCheck = new CompactButton();
      this.southPanel = new JPanel();

      // Any exception while building the layout is printed and not rethrown, so the panel can be
      // left partly built.
      try {
         this.buildLayout();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public PasteVisualsPanel(ControlPanel controlPanel) {
      this.mainGridLayout = new StretchFlowLayout();
      this.flagsGridLayout = new StretchFlowLayout();
      this.sequenceGridLayout = new StretchFlowLayout();
      this.emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
      this.panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
      this.introLabel = new StatusLabel();
      this.sequenceRow = new JPanel();
      this.uniformCheck = new CompactButton();
      this.hatCheck = new CompactButton();
      this.equipmentChangesCheck = new CompactButton();
      this.equipmentMovesCheck = new CompactButton();
      this.facingCheck = new CompactButton();
      this.marchingCheck = new CompactButton();
      this.holdingCheck = new CompactButton();
      this.bodyMovesCheck = new CompactButton();
      this.itemCombo = new CompactComboBox();
      this.comboRow = new JPanel();
      this.pasteButton = new ToolbarButton();
      this.menuRow = new JPanel();
      this.sequenceSpinner = new DigitField();
      this.sequenceLabel = new StatusLabel();
      this.flagsPanel = new JPanel();
      this.flagsWestPanel = new JPanel();
      this.flagsEastPanel = new JPanel();
      this.headerLabel = new StatusLabel();
      this.sequenceCheck = new CheckBox();
      this.helpButton = new ToolbarButton();
      this.invertCheck = new CompactButton();
      this.selectAllCheck = new CompactButton();
      this.southPanel = new JPanel();

      try {
         // The fields must be set in this order: buildLayout resizes controlPanel and adds its
         // listener to applyButton, so the button has to be replaced first or the listener would
         // sit on a discarded button.
         this.controlPanel = controlPanel;
         this.app = this.controlPanel.getContext();
         this.applyButton = new ActionButton(this.controlPanel);
         this.buildLayout();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Lays out the panel and wires every listener to its handler. The panel is 345 by 260, or 375
    * by 260 on high-DPI screens. The control panel is sized 348 wide and 263 plus its control mode
    * value high.
    */
   private void buildLayout() throws Exception {
      int width = 345;
      int height = 260;
      int extraWidth = 0;
      if (WindowUtil.isHighDpi()) {
         extraWidth = 30;
      }

      this.setSize(new Dimension(width + extraWidth, height));
      // Reads controlPanel, so this method works only once controlPanel has been set.
      this.controlPanel.setSize(new Dimension(width + 3, height + 3 + this.controlPanel.getControlMode()));
      this.applyButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            PasteVisualsPanel.this.onApplyClicked(event);
         }
      });
      this.setLayout(this.mainLayout);
      this.setBackground(Color.pink);
      this.setBorder(this.panelBorder);
      this.setOpaque(false);
      this.mainPanel.setLayout(this.mainGridLayout);
      this.mainPanel.setOpaque(false);
      this.mainGridLayout.setVgap(4);
      this.mainGridLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
      this.mainGridLayout.setHgap(2);
      this.mainPanel.setBorder(this.emptyBorder);
      this.add(this.mainPanel, "Center");
      this.mainPanel.add(this.sequenceRow);
      this.sequenceRow.setOpaque(false);
      this.sequenceRow.setLayout(new BoxLayout(this.sequenceRow, BoxLayout.X_AXIS));
      this.sequenceRow.add(this.introLabel);
      this.introLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.introLabel.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.0"));
      this.mainPanel.add(this.comboRow);
      this.mainPanel.add(this.helpButton);
      this.helpButton.setFocusPainted(false);
      this.comboRow.setPreferredSize(new Dimension(1, 20));
      this.comboRow.setOpaque(false);
      this.comboRow.setLayout(new BorderLayout());
      this.comboRow.add(this.itemCombo);
      this.comboRow.add(this.pasteButton, "East");
      this.pasteButton.setMargin(new Insets(2, 2, 2, 2));
      this.pasteButton.setPreferredSize(new Dimension(60, 16));
      this.pasteButton.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.1"));
      // Paste opens the preset list dialog through onPasteClicked.
      this.pasteButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            PasteVisualsPanel.this.onPasteClicked(event);
         }
      });
      // Changing the combo selection loads that preset's flags into the checkboxes through
      // onItemSelected.
      this.itemCombo.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent event) {
            PasteVisualsPanel.this.onItemSelected(event);
         }
      });
      this.mainPanel.add(this.menuRow);
      this.mainPanel.add(this.invertCheck);
      this.invertCheck.setMargin(new Insets(0, 20, 0, 0));
      this.menuRow.setOpaque(false);
      this.menuRow.setLayout(new BoxLayout(this.menuRow, BoxLayout.X_AXIS));
      this.menuRow.setSize(341, 28);
      this.sequenceCheck.setFocusPainted(false);
      this.sequenceCheck.setMargin(new Insets(0, 0, 0, 0));
      this.sequenceCheck.setFont(new Font("", Font.PLAIN, 10));
      // Toggling the sequence checkbox updates the spinner and invert enablement through
      // onSequenceToggled.
      this.sequenceCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            PasteVisualsPanel.this.onSequenceToggled(event);
         }
      });
      this.sequenceCheck.setOpaque(false);
      this.menuRow.add(this.sequenceCheck);
      this.sequenceCheck.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.2") + " ");
      this.sequenceSpinner.setFont(new Font("", Font.PLAIN, 10));
      this.sequenceSpinner.setPreferredSize(new Dimension(30, 18));
      this.sequenceSpinner.setMaximumSize(new Dimension(40, 20));
      this.menuRow.add(this.sequenceSpinner);
      this.menuRow.add(this.sequenceLabel);
      this.sequenceLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.sequenceLabel.setHorizontalTextPosition(SwingConstants.LEFT);
      this.sequenceLabel.setText(" " + StringResources.getText("toolPanels.PasteVisualsToolPanel.3"));
      this.mainPanel.add(this.flagsPanel);
      this.flagsPanel.setOpaque(false);
      this.flagsPanel.setLayout(new BorderLayout());
      this.flagsPanel.add(this.flagsWestPanel, "West");
      this.flagsWestPanel.setOpaque(false);
      this.flagsWestPanel.setLayout(this.flagsGridLayout);
      this.flagsGridLayout.setVgap(0);
      this.flagsGridLayout.setHgap(0);
      this.uniformCheck.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.4"));
      // Each flag checkbox reports to onFlagChanged so the select-all box stays in step with the
      // eight flags.
      this.uniformCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            PasteVisualsPanel.this.onFlagChanged(PasteVisualsPanel.this.uniformCheck);
         }
      });
      this.flagsWestPanel.add(this.uniformCheck);
      this.uniformCheck.setMargin(new Insets(0, 0, 0, 0));
      this.uniformCheck.setOpaque(false);
      this.hatCheck.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.5"));
      this.hatCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            PasteVisualsPanel.this.onFlagChanged(PasteVisualsPanel.this.hatCheck);
         }
      });
      this.flagsWestPanel.add(this.hatCheck);
      this.hatCheck.setMargin(new Insets(0, 0, 0, 0));
      this.hatCheck.setOpaque(false);
      this.equipmentChangesCheck.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.6"));
      this.equipmentChangesCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            PasteVisualsPanel.this.onFlagChanged(PasteVisualsPanel.this.equipmentChangesCheck);
         }
      });
      this.flagsWestPanel.add(this.equipmentChangesCheck);
      this.equipmentChangesCheck.setMargin(new Insets(0, 0, 0, 0));
      this.equipmentChangesCheck.setOpaque(false);
      this.equipmentMovesCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            PasteVisualsPanel.this.onFlagChanged(PasteVisualsPanel.this.equipmentMovesCheck);
         }
      });
      this.flagsWestPanel.add(this.equipmentMovesCheck);
      this.equipmentMovesCheck.setMargin(new Insets(0, 0, 0, 0));
      this.equipmentMovesCheck.setOpaque(false);
      this.equipmentMovesCheck.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.7"));
      this.flagsWestPanel.add(this.selectAllCheck);
      this.selectAllCheck.setOpaque(false);
      // The select-all box only turns flags on; clearing it leaves the individual flags as they
      // are.
      this.selectAllCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            PasteVisualsPanel.this.selectAllFlags(event);
         }
      });
      this.selectAllCheck.setMargin(new Insets(0, 0, 0, 0));
      this.selectAllCheck.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.11"));
      this.flagsPanel.add(this.flagsEastPanel);
      this.flagsEastPanel.setOpaque(false);
      this.flagsEastPanel.setLayout(this.sequenceGridLayout);
      this.sequenceGridLayout.setVgap(0);
      this.sequenceGridLayout.setHgap(0);
      this.flagsEastPanel.add(this.holdingCheck);
      this.holdingCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            PasteVisualsPanel.this.onFlagChanged(PasteVisualsPanel.this.holdingCheck);
         }
      });
      this.holdingCheck.setOpaque(false);
      this.holdingCheck.setMargin(new Insets(0, 0, 0, 0));
      this.holdingCheck.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.8"));
      this.flagsEastPanel.add(this.marchingCheck);
      this.marchingCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            PasteVisualsPanel.this.onFlagChanged(PasteVisualsPanel.this.marchingCheck);
         }
      });
      this.marchingCheck.setOpaque(false);
      this.marchingCheck.setMargin(new Insets(0, 0, 0, 0));
      this.marchingCheck.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.9"));
      this.flagsEastPanel.add(this.facingCheck);
      this.facingCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            PasteVisualsPanel.this.onFlagChanged(PasteVisualsPanel.this.facingCheck);
         }
      });
      this.facingCheck.setRequestFocusEnabled(false);
      this.facingCheck.setOpaque(false);
      this.facingCheck.setMargin(new Insets(0, 0, 0, 0));
      this.facingCheck.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.10"));
      // bodyMovesCheck starts selected and gets no action listener, so clicking it does not call
      // onFlagChanged.
      this.flagsEastPanel.add(this.bodyMovesCheck);
      this.bodyMovesCheck.setSelected(true);
      this.bodyMovesCheck.setOpaque(false);
      this.bodyMovesCheck.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.16"));
      this.flagsPanel.add(this.headerLabel, "North");
      this.headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.headerLabel.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.12"));
      this.helpButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            PasteVisualsPanel.this.onHelpClicked(event);
         }
      });
      // A preferred width of 0 leaves the width to the layout; refreshItems shows this button only
      // when there are no menu rows.
      this.helpButton.setPreferredSize(new Dimension(0, 18));
      this.helpButton.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.13"));
      this.invertCheck.setOpaque(false);
      this.invertCheck.setText(StringResources.getText("toolPanels.PasteVisualsToolPanel.14"));
      this.add(this.southPanel, "South");
      this.southPanel.setOpaque(false);
      this.southPanel.setPreferredSize(new Dimension(1, 18));
      this.southPanel.setLayout(new BorderLayout());
      this.southPanel.add(this.cancelButton, "East");
      // Cancel is passed to the control panel as a "Cancel" event; this panel takes no other
      // action for it.
      this.cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            PasteVisualsPanel.this.controlPanel.fireZeroEvent("Cancel");
         }
      });
      this.cancelButton.setText(StringResources.getText("common.Cancel"));
      this.southPanel.add(this.applyButton, "West");
   }

   /**
    * Rebuilds rows from the asset library's menu items and appends the current menu result when
    * buildResult returns a non-null preset. For example, three menu items plus a result give four
    * rows.
    */
   private void loadRows() {
      // rows is replaced, not appended to, so calling this again does not duplicate entries.
      this.rows = this.app.getAssetLibrary().buildMenuItems();
      Preset current = this.app.getMenus().buildResult();
      if (current != null) {
         this.rows.add(current);
      }

   }

   /**
    * Refills the combo: first the menu rows, each overwritten with the flags stored in
    * preferences, then every preset of sourceSet unchanged. With 2 rows and 3 stored presets the
    * combo ends with 5 items, rows first.
    */
   private void refreshItems() {
      Vector items = new Vector();
      // loadFromPrefs also pushes the saved flags onto the checkboxes, so calling this replaces
      // whatever the user had set on the panel.
      this.options.loadFromPrefs();

      for (Preset preset : (Vector<Preset>) this.rows) {
         this.options.writeTo(preset);
         items.add(preset);
      }

      // Counts only the menu rows, because stored presets are added afterwards; help shows when
      // there are no rows even if stored presets exist.
      this.helpButton.setVisible(items.size() == 0);
      Preset[] stored = this.sourceSet.toArray();
      int count = stored.length;

      for (int index = 0; index < count; ++index) {
         items.add(stored[index]);
      }

      // removeAllItems and addItem can fire item events that reach onItemSelected, which loads the
      // newly selected preset into the panel.
      this.itemCombo.removeAllItems();

      for (Preset preset : (Vector<Preset>) items) {
         this.itemCombo.addItem(preset);
      }

      // Brings the sequence controls back in line with sequenceEnabled after the reload.
      this.updateEnablement();
   }

   /**
    * Returns true only when all eight flag checkboxes are selected, checked one by one and
    * stopping at the first unselected box; the sequence and invert boxes are not part of it.
    */
   private boolean allFlagsChecked() {
      if (!this.uniformCheck.isSelected()) {
         return false;
      } else if (!this.hatCheck.isSelected()) {
         return false;
      } else if (!this.equipmentChangesCheck.isSelected()) {
         return false;
      } else if (!this.equipmentMovesCheck.isSelected()) {
         return false;
      } else if (!this.bodyMovesCheck.isSelected()) {
         return false;
      } else if (!this.facingCheck.isSelected()) {
         return false;
      } else if (!this.marchingCheck.isSelected()) {
         return false;
      } else {
         return this.holdingCheck.isSelected();
      }
   }

   /**
    * Disables the sequence checkbox and clears it when sequencing is off; the spinner and invert
    * box are enabled only while the sequence box is checked and sequencing is on.
    */
   private void updateEnablement() {
      this.sequenceCheck.setEnabled(this.sequenceEnabled);
      if (!this.sequenceEnabled) {
         this.sequenceCheck.setSelected(false);
      }

      this.sequenceSpinner.setEnabled(this.sequenceCheck.isSelected() && this.sequenceEnabled);
      this.invertCheck.setEnabled(this.sequenceCheck.isSelected() && this.sequenceEnabled);
   }

   /**
    * Selects all eight flags when the select-all box has just been checked. setSelected fires no
    * action events, so onFlagChanged is not run for these boxes.
    */
   private void selectAllFlags(ActionEvent event) {
      if (this.selectAllCheck.isSelected()) {
         this.uniformCheck.setSelected(true);
         this.hatCheck.setSelected(true);
         this.equipmentChangesCheck.setSelected(true);
         this.equipmentMovesCheck.setSelected(true);
         this.bodyMovesCheck.setSelected(true);
         this.facingCheck.setSelected(true);
         this.marchingCheck.setSelected(true);
         this.holdingCheck.setSelected(true);
      }
   }

   /**
    * Clearing any flag clears select-all. Checking a flag sets select-all again only if the other
    * seven flags are checked too.
    */
   private void onFlagChanged(JCheckBox box) {
      if (!box.isSelected()) {
         this.selectAllCheck.setSelected(false);
      } else if (this.allFlagsChecked()) {
         this.selectAllCheck.setSelected(true);
      }

   }

   /**
    * A sequence of 0 means "no sequence" to captureFromPanel and applyToPanel, so when the box is
    * checked with the spinner at 0 it is bumped to 1. Otherwise the next reload would uncheck the
    * box again.
    */
   private void onSequenceToggled(ActionEvent event) {
      if (this.sequenceCheck.isSelected() && this.sequenceSpinner.getInt() == 0) {
         this.sequenceSpinner.setInt(1);
      }

      // updateEnablement right after this sets the invert box again, also taking sequenceEnabled
      // into account, and its value is the one that stays.
      this.invertCheck.setEnabled(this.sequenceCheck.isSelected());
      this.updateEnablement();
   }

   private void onItemSelected(ItemEvent event) {
      // Deselect events are ignored so the panel is not loaded from the item being left.
      if (event.getStateChange() == ItemEvent.SELECTED) {
         // readFrom ignores a null selection and otherwise copies the preset's flags onto the
         // checkboxes.
         this.options.readFrom(this.selectedRow());
      }

   }

   /**
    * Order matters: the checkbox state is captured first, written into the selected preset, stored
    * as the new preference defaults, and the PresetList is saved last so the edited preset goes to
    * storage. With an empty combo the selection is null; writeTo then skips the preset, but
    * preferences and the list are still saved.
    */
   private void onApplyClicked(ActionEvent event) {
      this.options.captureFromPanel();
      this.options.writeTo(this.selectedRow());
      this.options.savePrefs();
      this.sourceSet.saveAll();
   }

   private void onHelpClicked(ActionEvent event) {
      // Shows the help text in a modal message dialog on the application's dialog frame.
      JOptionPane.showMessageDialog(this.app.getDialogs().getFrame(), StringResources.getText("tools.PasteVisualsToolPanel.15"));
   }

   /**
    * Captures the checkboxes into options first so the dialog gets the current panel state
    * together with the rows and the stored list.
    */
   private void onPasteClicked(ActionEvent event) {
      this.options.captureFromPanel();
      PresetListDialog dialog = new PresetListDialog(this.app, this.sourceSet, this.rows, this.options);
      // The combo is rebuilt only when the dialog reports a save. Its own selection is restored if
      // it is still in the combo; otherwise the first item is selected when there is one.
      if (dialog.showAndCheckSaved()) {
         Preset selected = dialog.getSelectedPreset();
         this.refreshItems();
         if (selected != null) {
            this.itemCombo.setSelectedItem(selected);
         } else if (this.itemCombo.getItemCount() > 0) {
            this.itemCombo.setSelectedIndex(0);
         }

         // Apply stays enabled only while the combo has at least one preset to write into.
         this.applyButton.setEnabled(this.itemCombo.getItemCount() > 0);
      }
   }

   /**
    * Returns a new Preset built from the selected one with the current checkbox flags written onto
    * it, so the preset in the combo is not changed. Returns null when nothing is selected.
    */
   public Preset copySelectedRow() {
      Preset selected = this.selectedRow();
      if (selected == null) {
         return null;
      } else {
         Preset copy = new Preset(selected);
         this.options.captureFromPanel();
         this.options.writeTo(copy);
         return copy;
      }
   }

   /**
    * Null when the combo is empty; items are always Presets because refreshItems adds nothing
    * else.
    */
   public Preset selectedRow() {
      return (Preset)this.itemCombo.getSelectedItem();
   }

   /**
    * Reads the checkbox directly, so the result is the live panel state, not what options last
    * captured.
    */
   public boolean isInvertSequence() {
      return this.invertCheck.isSelected();
   }

   public void reset() {
   }

   /**
    * Prepares the panel for use and must come after the ControlPanel constructor, since it reads
    * app. sequenceEnabled is true only when first differs from last. For example, first 4 and last
    * 9 allow sequencing, while first and last both 4 do not. After rows and combo are filled,
    * preferences are loaded once more so the checkboxes end with the saved defaults.
    */
   public void initialize(int first, int last, PresetList presets) {
      this.sourceSet = presets;
      // getNetworkHandler's result is used as the Preferences store for every load and save. The
      // PasteOptions constructor reads the checkboxes as they are at this moment.
      this.options = new PasteOptions(this.app.getNetworkHandler());
      this.sequenceEnabled = first != last;
      this.loadRows();
      this.refreshItems();
      this.options.loadFromPrefs();
   }

   /**
    * Holds one set of paste choices and moves it between four places: the checkboxes
    * (captureFromPanel and applyToPanel), a Preset (readFrom and writeTo), and the preference
    * store (loadFromPrefs and savePrefs). A sequence of 0 means no sequence.
    */
   public class PasteOptions {
      private Preferences prefs;
      public boolean uniform = true;
      public boolean hat = true;
      public boolean equipmentChanges = true;
      public boolean equipmentMoves = true;
      public boolean bodyMoves = true;
      public boolean facing = true;
      public boolean marching = true;
      public boolean holding = true;
      public boolean invertSequence = false;
      public int sequence = 0;

      public PasteOptions(Preferences prefs) {
         this.prefs = prefs;
         this.captureFromPanel();
      }

      /**
       * Does nothing for null; otherwise copies all ten values from the preset and then shows them
       * on the checkboxes.
       */
      public void readFrom(Preset preset) {
         if (preset != null) {
            this.uniform = preset.uniform;
            this.hat = preset.hat;
            // The preset field named equipment pairs with equipmentChanges here and in writeTo.
            this.equipmentChanges = preset.equipment;
            this.equipmentMoves = preset.equipmentMoves;
            this.bodyMoves = preset.bodyMoves;
            this.facing = preset.facing;
            this.marching = preset.marching;
            this.holding = preset.holding;
            this.sequence = preset.sequence;
            this.invertSequence = preset.invertSequence;
            this.applyToPanel();
         }
      }

      /**
       * Copies all ten values into the preset; null is skipped. The preset is changed in place,
       * which is why copySelectedRow works on a copy.
       */
      public void writeTo(Preset preset) {
         if (preset != null) {
            preset.uniform = this.uniform;
            preset.hat = this.hat;
            preset.equipment = this.equipmentChanges;
            preset.equipmentMoves = this.equipmentMoves;
            preset.bodyMoves = this.bodyMoves;
            preset.facing = this.facing;
            preset.marching = this.marching;
            preset.holding = this.holding;
            preset.sequence = this.sequence;
            preset.invertSequence = this.invertSequence;
         }
      }

      public void captureFromPanel() {
         this.uniform = PasteVisualsPanel.this.uniformCheck.isSelected();
         this.hat = PasteVisualsPanel.this.hatCheck.isSelected();
         this.equipmentChanges = PasteVisualsPanel.this.equipmentChangesCheck.isSelected();
         this.equipmentMoves = PasteVisualsPanel.this.equipmentMovesCheck.isSelected();
         this.bodyMoves = PasteVisualsPanel.this.bodyMovesCheck.isSelected();
         this.facing = PasteVisualsPanel.this.facingCheck.isSelected();
         this.marching = PasteVisualsPanel.this.marchingCheck.isSelected();
         this.holding = PasteVisualsPanel.this.holdingCheck.isSelected();
         // Records the spinner value only when the sequence box is checked and sequencing is
         // allowed. For example, box checked, spinner 3 and sequenceEnabled true give 3; the same
         // with sequenceEnabled false gives 0.
         this.sequence = PasteVisualsPanel.this.sequenceCheck.isSelected() && PasteVisualsPanel.this.sequenceEnabled ? PasteVisualsPanel.this.sequenceSpinner.getInt() : 0;
         this.invertSequence = PasteVisualsPanel.this.invertCheck.isSelected();
      }

      /**
       * Each flag defaults to true, the sequence to 0 and invert to false when no value is stored.
       * The key names must match those in savePrefs, or saved choices would not be found.
       */
      public void loadFromPrefs() {
         this.uniform = this.prefs.getDisplayBoolean("ApplyUniformChanges", true);
         this.hat = this.prefs.getDisplayBoolean("ApplyHatChanges", true);
         this.equipmentChanges = this.prefs.getDisplayBoolean("ApplyEquipmentChanges", true);
         this.equipmentMoves = this.prefs.getDisplayBoolean("ApplyEquipmentMoves", true);
         this.bodyMoves = this.prefs.getDisplayBoolean("ApplyBodyMoves", true);
         this.facing = this.prefs.getDisplayBoolean("ApplyFacingChanges", true);
         this.marching = this.prefs.getDisplayBoolean("ApplyMarchingChanges", true);
         this.holding = this.prefs.getDisplayBoolean("ApplyHoldingChanges", true);
         this.sequence = this.prefs.getDisplayInt("ApplySequence", 0);
         this.invertSequence = this.prefs.getDisplayBoolean("ApplyInvertSequence", false);
         this.applyToPanel();
      }

      /**
       * Flags are set before select-all, because allFlagsChecked reads the checkboxes just
       * updated. The sequence box is checked only for a positive sequence with sequencing allowed.
       * For example, a sequence of 2 with sequenceEnabled false leaves the box clear, while the
       * spinner still shows 2.
       */
      private void applyToPanel() {
         PasteVisualsPanel.this.uniformCheck.setSelected(this.uniform);
         PasteVisualsPanel.this.hatCheck.setSelected(this.hat);
         PasteVisualsPanel.this.equipmentChangesCheck.setSelected(this.equipmentChanges);
         PasteVisualsPanel.this.equipmentMovesCheck.setSelected(this.equipmentMoves);
         PasteVisualsPanel.this.bodyMovesCheck.setSelected(this.bodyMoves);
         PasteVisualsPanel.this.facingCheck.setSelected(this.facing);
         PasteVisualsPanel.this.marchingCheck.setSelected(this.marching);
         PasteVisualsPanel.this.holdingCheck.setSelected(this.holding);
         PasteVisualsPanel.this.sequenceCheck.setSelected(this.sequence > 0 && PasteVisualsPanel.this.sequenceEnabled);
         PasteVisualsPanel.this.sequenceSpinner.setInt(this.sequence);
         // The spinner follows the sequence box here without the sequenceEnabled test; callers
         // that need it run updateEnablement afterwards, as refreshItems does.
         PasteVisualsPanel.this.sequenceSpinner.setEnabled(PasteVisualsPanel.this.sequenceCheck.isSelected());
         PasteVisualsPanel.this.selectAllCheck.setSelected(PasteVisualsPanel.this.allFlagsChecked());
         PasteVisualsPanel.this.invertCheck.setSelected(this.invertSequence);
      }

      /**
       * Writes the same ten keys that loadFromPrefs reads, using the values last captured or read,
       * not the live checkboxes. Callers capture first, as onApplyClicked does.
       */
      public void savePrefs() {
         this.prefs.setDisplayBoolean("ApplyUniformChanges", this.uniform);
         this.prefs.setDisplayBoolean("ApplyHatChanges", this.hat);
         this.prefs.setDisplayBoolean("ApplyEquipmentChanges", this.equipmentChanges);
         this.prefs.setDisplayBoolean("ApplyEquipmentMoves", this.equipmentMoves);
         this.prefs.setDisplayBoolean("ApplyBodyMoves", this.bodyMoves);
         this.prefs.setDisplayBoolean("ApplyFacingChanges", this.facing);
         this.prefs.setDisplayBoolean("ApplyMarchingChanges", this.marching);
         this.prefs.setDisplayBoolean("ApplyHoldingChanges", this.holding);
         this.prefs.setDisplayInt("ApplySequence", this.sequence);
         this.prefs.setDisplayBoolean("ApplyInvertSequence", this.invertSequence);
      }
   }
}
