/*
 * Lets the user pick a body, a hat and one equipment mode for the performers of a layer, then
 * writes only the touched choices into a PerformerVisuals. populateChoices must run first: it
 * fills each combo from the editor's document, with a "don't change" entry at index 0, and sets
 * the lists and arrays that showSelections and findChoice search. showSelections copies the
 * layer's shared values into the combos and clears the three change flags. The listeners set those
 * flags again as the user edits, and applySelections reads them. Body-to-hat pairings are kept by
 * combo index in selections and are loaded and stored through the network handler's display
 * strings.
 */
package py3d.visuals;

import app.realview.BodyList;
import app.realview.Equipment;
import app.realview.EquipmentList;
import app.realview.EquippedAvatar;
import app.curve.Performer;
import app.curve.PerformerVisuals;
import py3d.app.StringResources;
import py3d.control.CompactComboBox;
import py3d.control.CompactToggle;
import py3d.control.StatusLabel;
import py3d.editor.Layer;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class VisualsPanel extends JPanel {
   /**
    * All six mode toggles are added to this group, so selecting one deselects the others and
    * applySelections sees at most one selected.
    */
   private ButtonGroup buttonGroup1 = new ButtonGroup();
   /**
    * Supplies the document, profile settings, network handler and apply button; only the
    * one-argument constructor sets it.
    */
   private VisualsEditorPanel editor;
   private BodyList bodyList;
   /**
    * Hat items in combo order without the "don't change" entry, so hatChoices[i] sits at hat combo
    * index i + 1.
    */
   private Equipment[] hatChoices;
   private Equipment[] handChoices;
   private Equipment[] windChoices;
   private Equipment[] mountChoices;
   private Equipment[] footChoices;
   /**
    * The document's full equipment list; showSelections looks the current equipment type up here
    * rather than in one group's array.
    */
   private EquipmentList lookup;

   public VisualsPanel() {
      // Layout errors are printed and swallowed, so construction still completes even if some rows
      // were not built.
      try {
         buildLayout();
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }


   public VisualsPanel(VisualsEditorPanel editor) {
      try {
         // The editor is stored before building so it is already set when any listener added by
         // buildLayout fires.
         this.editor = editor;
         buildLayout();
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Stores every body-to-hat pairing as a "body:hat" string under the HatSelections
    * preference, so the pairings survive a restart.
    */
   private void saveSelections() {
      Vector buffer = new Vector();
      Iterator i = selections.iterator();
      while (i.hasNext()) {
         Selection sel = (Selection) i.next();
         buffer.add(sel.toKey());
      }
      // copyInto needs an array at least as long as the vector, and buffer.size() gives exactly
      // that length.
      String[] data = new String[buffer.size()];
      buffer.copyInto(data);
      editor.getContext().getNetworkHandler().setDisplayStrings("HatSelections", data);
   }

   private void loadSelections() {
      // Each stored record becomes a Selection. A record with no colon or a non-numeric part makes
      // the Selection constructor throw, which ends the load and leaves any earlier records
      // already added.
      String[] recs = editor.getContext().getNetworkHandler().getDisplayStrings("HatSelections");
      for (String recx: recs) {
         String rec = recx;
         // Empty records are skipped because splitting one gives a single empty token, which
         // Integer.parseInt rejects.
         if (rec.length() > 0) {
            selections.add(new Selection(rec));
         }
      }
   }


   /**
    * Remembers which hat entry was picked for a body entry, stored as "body:hat".
    */
   class Selection {
      /**
       * Index into bodyCombo, where index 0 is "don't change". updateSelection only records values
       * of 1 or more, while loaded records are not range-checked.
       */
      int bodyIndex;
      int hatIndex;
      public Selection(String rec) {
         // For "3:7" this gives bodyIndex 3 and hatIndex 7. Parts after the second colon are
         // ignored.
         String[] token = rec.split(":");
         bodyIndex = Integer.parseInt(token[0]);
         hatIndex = Integer.parseInt(token[1]);
      }
      public Selection(int id, int index) {
         bodyIndex = id;
         hatIndex = index;
      }
      /**
       * Produces the form the string constructor parses, so bodyIndex 2 and hatIndex 5 give "2:5"
       * and read back as the same pair.
       */
      public String toKey() {
         StringBuilder buffer = new StringBuilder();
         buffer.append(bodyIndex);
         buffer.append(":");
         buffer.append(hatIndex);
         return buffer.toString();
      }
   }
   /**
    * Holds Selection objects. It has at most one entry per bodyIndex, because updateSelection edits
    * an existing entry instead of adding a second one.
    */
   final Vector selections = new Vector();

   void populateChoices() {
      // Every combo is cleared and refilled, so a second call discards the current selections.
      // editor.document must already be set.
      lookup = editor.document.getEquipmentList();
      bodyCombo.removeAllItems();
      // Index 0 of every combo holds this text, and every listener and applySelections treat it as
      // no choice by testing index > 0.
      bodyCombo.addItem(StringResources.getText("visualsEditor.DontChange"));
      bodyList = editor.document.getBodyLibrary();
      // The library's iteration order fixes the body indices, and selections stores pairings by
      // those indices, so reordering the library remaps saved pairings.
      for (EquippedAvatar body : (Iterable<EquippedAvatar>) bodyList) {
         bodyCombo.addItem(body);
      }

      hatCombo.removeAllItems();
      hatCombo.addItem(StringResources.getText("visualsEditor.DontChange"));
      // Group 8 fills the hat combo. Groups 4, 2, 3 and 5 below fill the hand, wind, mount and
      // foot combos and match the group numbers that applySelections writes for each mode.
      hatChoices = editor.document.getEquipmentList().findByGroup(8);
      for (Equipment hat : hatChoices) {
         hatCombo.addItem(hat);
      }

      handCombo.removeAllItems();
      handCombo.addItem(StringResources.getText("visualsEditor.DontChange"));
      handChoices = editor.document.getEquipmentList().findByGroup(4);
      for (Equipment item : handChoices) {
         handCombo.addItem(item);
      }

      windCombo.removeAllItems();
      windCombo.addItem(StringResources.getText("visualsEditor.DontChange"));
      windChoices = editor.document.getEquipmentList().findByGroup(2);
      for (Equipment item : windChoices) {
         windCombo.addItem(item);
      }

      mountCombo.removeAllItems();
      mountCombo.addItem(StringResources.getText("visualsEditor.DontChange"));
      mountChoices = editor.document.getEquipmentList().findByGroup(3);
      for (Equipment item : mountChoices) {
         mountCombo.addItem(item);
      }

      footCombo.removeAllItems();
      footCombo.addItem(StringResources.getText("visualsEditor.DontChange"));
      footChoices = editor.document.getEquipmentList().findByGroup(5);
      for (Equipment item : footChoices) {
         footCombo.addItem(item);
      }

   }

   /**
    * Only rows the user touched since the last showSelections are written. Index 0 ("don't
    * change") never overwrites the body or the hat.
    */
   void applySelections(PerformerVisuals cfg) {
      // bodyChanged stays set if the user goes back to "don't change" afterwards, so the index
      // test keeps the cast below from being applied to that string.
      if (bodyChanged && bodyCombo.getSelectedIndex() > 0) {
         EquippedAvatar value = (EquippedAvatar) bodyCombo.getSelectedItem();
         cfg.setBodyType(value.getItemId());
      }
      // The hat has the same guard; the body is written by getItemId and the hat by getId.
      if (hatChanged && hatCombo.getSelectedIndex() > 0) {
         Equipment value = (Equipment) hatCombo.getSelectedItem();
         cfg.setHatType(value.getId());
      }

      // The combo of the chosen mode is read only when it shows an item. If that combo still shows
      // "don't change", the mode falls through to the last branch, which leaves the equipment unset.
      if (styleChanged) {
         if (windButton.isSelected() && windCombo.getSelectedIndex() > 0) {
            cfg.setEquipmentGroup(2);
            Equipment item = (Equipment) windCombo.getSelectedItem();
            cfg.setEquipmentType(item.getId());
            // Wind and mount write movement 1, hand writes 3000 and foot writes 1000. The basic
            // branch and the last branch leave the movement unwritten.
            cfg.setEquipmentMovement(1);
         }
         else if (mountButton.isSelected() && mountCombo.getSelectedIndex() > 0) {
            cfg.setEquipmentGroup(3);
            Equipment item = (Equipment) mountCombo.getSelectedItem();
            cfg.setEquipmentType(item.getId());
            cfg.setEquipmentMovement(1);
         }
         else if (handButton.isSelected() && handCombo.getSelectedIndex() > 0) {
            cfg.setEquipmentGroup(4);
            Equipment item = (Equipment) handCombo.getSelectedItem();
            cfg.setEquipmentType(item.getId());
            cfg.setEquipmentMovement(3000);
         }
         else if (footButton.isSelected() && footCombo.getSelectedIndex() > 0) {
            cfg.setEquipmentGroup(5);
            Equipment item = (Equipment) footCombo.getSelectedItem();
            cfg.setEquipmentType(item.getId());
            cfg.setEquipmentMovement(1000);
         }
         else if (basicButton.isSelected()) {
            // Basic needs no combo, so it writes group 1 and type 1 whatever the combos show.
            cfg.setEquipmentGroup(1);
            cfg.setEquipmentType((short)1);
         }
         else {
            // Only the group is written here; the equipment type keeps its previous value.
            cfg.setEquipmentGroup(0);
         }
      }
   }

   void showSelections(Layer selection) {
      // bodyList, hatChoices and lookup must already be set by populateChoices. The body is set
      // before the hat because a body pick can make syncHatFromBody select a stored hat; the hat
      // line below then replaces that with the layer's own value.
      EquippedAvatar item = bodyList.findBody(resolveBodyId(selection));
      // When findBody finds no body for the resolved id, including 0 for mixed or missing data,
      // the combo shows "don't change".
      if (item == null) {
         bodyCombo.setSelectedIndex(0);
      }
      else {
         bodyCombo.setSelectedItem(item);
      }

      // When no hat matches the resolved id, the hat combo falls back to "don't change".
      Equipment hat = findChoice(resolveHatId(selection));
      if (hat == null) hatCombo.setSelectedIndex(0);
      else hatCombo.setSelectedItem(hat);

      // Each numbered branch selects its mode toggle, shows the shared equipment type in that
      // mode's combo, resets the other combos to index 0 and enables only the matching combo. For
      // example, performers that all have group 3 and type 12 select mountButton and show the item
      // that lookup returns for id 12.
      int equip = resolveSlotType(selection);
      if (equip == 1) {
         basicButton.setSelected(true);
         // Passing "" makes setEnabledFor disable all four equipment combos, and it also enables
         // apply.
         setEnabledFor("");
         windCombo.setSelectedIndex(0);
         mountCombo.setSelectedIndex(0);
         handCombo.setSelectedIndex(0);
         footCombo.setSelectedIndex(0);
      }
      else if (equip == 2) {
         windButton.setSelected(true);
         short id = resolveSlotValue(2, selection);
         // The id is searched in the whole equipment list, not only in windChoices.
         Equipment wind = lookup.findById(id);
         if (wind == null) windCombo.setSelectedIndex(0);
         else windCombo.setSelectedItem(wind);

         mountCombo.setSelectedIndex(0);
         handCombo.setSelectedIndex(0);
         footCombo.setSelectedIndex(0);
         setEnabledFor(windButton.getText());
      }
      else if (equip == 3) {
         mountButton.setSelected(true);
         short id = resolveSlotValue(3, selection);
         Equipment wind = lookup.findById(id);
         if (wind == null) mountCombo.setSelectedIndex(0);
         else mountCombo.setSelectedItem(wind);
         windCombo.setSelectedIndex(0);
         handCombo.setSelectedIndex(0);
         footCombo.setSelectedIndex(0);
         setEnabledFor(mountButton.getText());
      }
      else if (equip == 4) {
         handButton.setSelected(true);
         short id = resolveSlotValue(4, selection);
         Equipment wind = lookup.findById(id);
         if (wind == null) handCombo.setSelectedIndex(0);
         else handCombo.setSelectedItem(wind);
         windCombo.setSelectedIndex(0);
         mountCombo.setSelectedIndex(0);
         footCombo.setSelectedIndex(0);
         setEnabledFor(handButton.getText());
      }
      else if (equip == 5) {
         footButton.setSelected(true);
         short id = resolveSlotValue(5, selection);
         Equipment wind = lookup.findById(id);
         if (wind == null) footCombo.setSelectedIndex(0);
         else footCombo.setSelectedItem(wind);
         windCombo.setSelectedIndex(0);
         mountCombo.setSelectedIndex(0);
         handCombo.setSelectedIndex(0);
         setEnabledFor(footButton.getText());
      }
      else {
         // Group 0, a mixed group (resolved to 0) or any value outside 1 to 5 lands here and
         // selects keep.
         keepButton.setSelected(true);
         setEnabledFor("");
         windCombo.setSelectedIndex(0);
         mountCombo.setSelectedIndex(0);
         handCombo.setSelectedIndex(0);
         footCombo.setSelectedIndex(0);
      }
      // Cleared last, so item events raised by the programmatic selections above do not count as
      // user edits, and a following applySelections writes nothing until the user changes
      // something.
      styleChanged = false;
      bodyChanged = false;
      hatChanged = false;

   }

   /**
    * The listener classes each forward a toggle's action to the matching on...Action handler.
    */
   private class HandListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         onHandAction(e);
      }
   }

   private class FootListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         onFootAction(e);
      }
   }

   private class KeepListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         onKeepAction(e);
      }
   }


   /**
    * clears the mode buttons and reloads the stored selections.
    */
   void resetSelections() {
      group.clearSelection();
      // Entries are added to the existing list without clearing it first. A bodyIndex that is
      // already loaded is not merged, and findSelection returns its first match.
      loadSelections();
   }

   /**
    * Only hat items are searched, because bodies and equipment are looked up elsewhere.
    */
   private Equipment findChoice(int id) {
      // Returns the first hat whose matchesId accepts id, or null, which showSelections turns into
      // index 0.
      for (Equipment item : hatChoices) {
         if (item.matchesId(id)) {
            return item;
         }
      }
      return null;
   }

   private short resolveHatId(Layer layer) {
      // An empty layer shows the profile's default hat instead of any performer's value.
      if (layer.isEmpty()) {
         return editor.getProfileSettings().getHatType();
      }
      // -2 marks that no value has been seen yet
      short hatType = -2;
      // Returns the hat type shared by every performer, or 0 as soon as one performer lacks alt
      // data or differs. For example, hat types 5, 5, 5 give 5, while 5, 5, 7 return 0 at the
      // third performer.
      Iterator hats = layer.iterator();
      while (hats.hasNext()) {
         Performer hat = (Performer) hats.next();
         if (!hat.hasAltData()) return 0;
         short id = hat.getAltData().getHatType();
         if (hatType == -2) hatType = id;
         else if (id != hatType) return 0;
      }
      return hatType;
   }

   private short resolveBodyId(Layer layer) {
      if (layer.isEmpty()) {
         return editor.getProfileSettings().getBodyType();
      }
      // Same rule as resolveHatId applied to the body type: one shared value, or 0 when any
      // performer lacks alt data or the types differ.
      short bodyType = -2;
      Iterator performers = layer.iterator();
      while (performers.hasNext()) {
         Performer performer = (Performer) performers.next();
         if (!performer.hasAltData()) return 0;
         short id = performer.getAltData().getBodyType();
         if (bodyType == -2) bodyType = id;
         else if (id != bodyType) return 0;
      }
      return bodyType;
   }

   /**
    * This follows the same rule as resolveHatId: one shared equipment group, or 0 when the group
    * is missing or mixed.
    */
   private int resolveSlotType(Layer layer) {
      if (layer.isEmpty()) {
         return editor.getProfileSettings().getEquipmentGroup();
      }
      // The group is kept as a byte to match getEquipmentGroup, and the int return widens it, so
      // group 3 comes back as 3.
      byte type = -2;
      Iterator sub = layer.iterator();
      while (sub.hasNext()) {
         Performer item = (Performer) sub.next();
         if (!item.hasAltData()) return 0; // default type
         byte id = item.getAltData().getEquipmentGroup();
         if (type == -2) type = id;
         else if (id != type) return 0; // default type
      }
      return type;
   }

   /**
    * Returns the equipment type shared by every performer in group, or 0 when any performer lacks
    * alt data, is in another group or has a different type. For group 4, performers with (4, 9)
    * and (4, 9) give 9, while (4, 9) and (2, 9) return 0. An empty layer uses the profile's type
    * without checking the group.
    */
   short resolveSlotValue(int group, Layer layer) {
      if (layer.isEmpty()) {
         return editor.getProfileSettings().getEquipmentType();
      }
      short type = -2;
      Iterator sub = layer.iterator();
      while (sub.hasNext()) {
         Performer item = (Performer) sub.next();
         if (!item.hasAltData()) return 0; // default type
         // The group test comes before reading the type, so a type from another group never counts
         // as a match.
         if (!item.getAltData().isEquipmentGroup(group)) return 0;
         short id = item.getAltData().getEquipmentType();
         if (type == -2) type = id;
         else if (id != type) return 0; // default type
      }
      return type;
   }

   /**
    * reflect selections in the data
    */
   public void refreshSelections() {
      // Only the body-to-hat pairings are stored here; the visual settings themselves are written
      // by applySelections.
      saveSelections();
   }

   private final ButtonGroup group = new ButtonGroup();


   private class WindListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         onWindAction(e);
      }
   }

   private class MountListener implements ActionListener{
      public void actionPerformed(ActionEvent e) {
         onMountAction(e);
      }
   }





   private StretchFlowLayout gridLayout = new StretchFlowLayout();
   private BorderLayout borderLayout = new BorderLayout();
   private Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
   private JPanel topPanel = new JPanel();
   private JPanel bodyRow = new JPanel();
   private StatusLabel bodyLabel = new StatusLabel();
   private CompactComboBox bodyCombo = new CompactComboBox();
   private StatusLabel hatLabel = new StatusLabel();
   private CompactComboBox hatCombo = new CompactComboBox();
   private JPanel hatRow = new JPanel();
   private CompactComboBox windCombo = new CompactComboBox();
   private JPanel windRow = new JPanel();

   private CompactComboBox mountCombo = new CompactComboBox();
   private JPanel mountRow = new JPanel();
   private CompactComboBox handCombo = new CompactComboBox();
   private JPanel handRow = new JPanel();
   private CompactComboBox footCombo = new CompactComboBox();
   private JPanel footRow = new JPanel();
   /**
    * The three flags are set by the listeners and toggle handlers when the user picks something
    * and cleared by showSelections; applySelections writes only the parts whose flag is set.
    */
   private boolean bodyChanged = false;
   private boolean hatChanged = false;
   private boolean styleChanged = false;
   private boolean dirty = false;

   private class BasicListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         onBasicAction(e);
      }
   }


   /**
    * The toggle labels double as the keys that setEnabledFor matches, ignoring case.
    */
   private CompactToggle windButton = new CompactToggle();
   private CompactToggle mountButton = new CompactToggle();
   private CompactToggle handButton = new CompactToggle();
   private CompactToggle footButton = new CompactToggle();
   private CompactToggle basicButton = new CompactToggle();
   private CompactToggle keepButton = new CompactToggle();
   private JPanel spacer = new JPanel();
   private JPanel spacerRow = new JPanel();
   private JPanel spacerRowBottom = new JPanel();

    public void setEnabledFor(String buttonName) {
       // enable apply button.
       editor.enableApply();
       // deal with rest of panel.
       if (buttonName.equalsIgnoreCase(windButton.getText())) {
          windCombo.setEnabled(true);
          mountCombo.setEnabled(false);
          handCombo.setEnabled(false);
          footCombo.setEnabled(false);
       }
       else if (buttonName.equalsIgnoreCase(mountButton.getText())) {
          windCombo.setEnabled(false);
          mountCombo.setEnabled(true);
          handCombo.setEnabled(false);
          footCombo.setEnabled(false);
   }
       else if (buttonName.equalsIgnoreCase(handButton.getText())) {
          windCombo.setEnabled(false);
          mountCombo.setEnabled(false);
          handCombo.setEnabled(true);
          footCombo.setEnabled(false);
       }
       else if (buttonName.equalsIgnoreCase(footButton.getText())) {
          windCombo.setEnabled(false);
          mountCombo.setEnabled(false);
          handCombo.setEnabled(false);
          footCombo.setEnabled(true);
       }
       else {
          windCombo.setEnabled(false);
          mountCombo.setEnabled(false);
          handCombo.setEnabled(false);
          footCombo.setEnabled(false);
       }
    }


   /**
    * The pairings are stored by combo index, so selecting a body restores the hat that was last
    * paired with that same index. A stored hat index past the end of the hat combo, kept from a
    * session with a longer hat list, is left alone.
    */
   private void syncHatFromBody() {
      Selection sync = findSelection(bodyCombo.getSelectedIndex());
      // The bound check matters because the hat list may have shrunk since the index was stored;
      // without it setSelectedIndex would be given an index past the end.
      if (sync != null && sync.hatIndex < hatCombo.getItemCount()) {
         hatCombo.setSelectedIndex(sync.hatIndex);
      }
   }

   private Selection findSelection(int bodyIndex) {
      // Linear scan in insertion order; null means no pairing has been recorded for this body
      // index yet.
      Iterator i = selections.iterator();
      while (i.hasNext()) {
         Selection sel = (Selection) i.next();
         if (sel.bodyIndex == bodyIndex) {
            return sel;
         }
      }
      return null;
   }

   /**
    * A pairing is only recorded when both the body and the hat are real choices. "Don't change"
    * on either side records nothing.
    */
   private void updateSelection() {
      int bodyIndex = bodyCombo.getSelectedIndex();
      // Index 0 is "don't change", and -1 means nothing is selected; both return without
      // recording.
      if (bodyIndex < 1) return;
      int hatIndex = hatCombo.getSelectedIndex();
      if (hatIndex < 1) return;
      Selection sel = findSelection(bodyIndex);
      if (sel == null) {
         selections.add(new Selection(bodyIndex, hatIndex));
      }
      else {
         // Editing the found entry in place is what keeps one pairing per body index.
         sel.hatIndex = hatIndex;
      }
   }

   protected void onWindAction(ActionEvent e) {
      setEnabledFor(windButton.getText());
      styleChanged = true;
      // Opens the list at once so the mode and its item can be chosen in one step; picking an item
      // then fires windCombo's listener, which keeps the toggle selected.
      windCombo.showPopup();
   }

   protected void onMountAction(ActionEvent e) {
      setEnabledFor(mountButton.getText());
      styleChanged = true;
      mountCombo.showPopup();
   }

   protected void onHandAction(ActionEvent e) {
      setEnabledFor(handButton.getText());
      styleChanged = true;
      handCombo.showPopup();
   }

   protected void onFootAction(ActionEvent e) {
      setEnabledFor(footButton.getText());
      styleChanged = true;
      footCombo.showPopup();
   }

   protected void onBasicAction(ActionEvent e) {
      // Basic has no combo, so only the flag and the enabled state of the combos change.
      setEnabledFor(basicButton.getText());
      styleChanged = true;
   }

   protected void onKeepAction(ActionEvent e) {
      // The keep label matches none of the four mode labels, so every equipment combo is disabled.
      setEnabledFor(keepButton.getText());
      // Choosing keep cancels any pending equipment change. The body and hat flags are left as
      // they are.
      styleChanged = false;
   }

   private void buildLayout() throws Exception {
      this.setBorder(emptyBorder);
      this.setOpaque(true);
      this.setLayout(borderLayout);
      // topPanel stacks the rows in this order: body, hat, spacer, wind, mount, hand, foot, basic
      // and keep.
      topPanel.setLayout(gridLayout);
      gridLayout.setVgap(0);
      gridLayout.setHgap(0);
      this.add(topPanel);

      bodyRow.add(bodyLabel);
      bodyLabel.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      bodyLabel.setHorizontalAlignment(SwingConstants.LEFT);
      bodyLabel.setText(StringResources.getText("visualsEditor.PnlBody.9"));
      // The label column uses the same fixed width of 80 as the mode toggles, so the combos line
      // up across rows.
      bodyLabel.setFixedWidth(80);
      // A "don't change" selection fires this listener but sets no flag. Selecting a body marks
      // the hat as changed too, because it may copy a stored hat pairing.
      bodyCombo.addItemListener(new java.awt.event.ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if (bodyCombo.getSelectedIndex() > 0) {
               bodyChanged = true;
               hatChanged = true;
               // This runs after the flags are set. The hat selection it makes fires the hat
               // listener, which records the pairing again.
               syncHatFromBody();
               editor.enableApply();
            }
         }
      });
      bodyCombo.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      topPanel.add(bodyRow);
      bodyRow.setLayout(new BoxLayout(bodyRow, BoxLayout.X_AXIS));
      bodyRow.add(bodyCombo);

      hatCombo.addItemListener(new java.awt.event.ItemListener() {

         public void itemStateChanged(ItemEvent e) {
            // Recording the pairing here lets a later pick of the same body index restore this hat
            // through syncHatFromBody.
            if (hatCombo.getSelectedIndex() > 0) {
               hatChanged = true;
               updateSelection();
               editor.enableApply();
            }
         }
      });
      hatCombo.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      hatRow.setLayout(new BoxLayout(hatRow, BoxLayout.X_AXIS));
      hatRow.add(hatLabel);
      hatLabel.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      hatLabel.setFixedWidth(80);
      hatLabel.setHorizontalAlignment(SwingConstants.LEFT);
      hatLabel.setText(StringResources.getText("visualsEditor.PnlBody.0"));
      hatRow.add(hatCombo);
      topPanel.add(hatRow);
      topPanel.add(spacer);


      topPanel.add(windRow);
      windRow.setLayout(new BoxLayout(windRow, BoxLayout.X_AXIS));
      windRow.add(windButton);
      windButton.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      windButton.addActionListener(new WindListener());
      windButton.setText(StringResources.getText("visualsEditor.PnlWind.6"));
      windButton.setFixedWidth(80);
      // Adding each toggle to buttonGroup1 makes the modes mutually exclusive.
      buttonGroup1.add(windButton);
      windRow.add(windCombo);
      windCombo.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      windCombo.addItemListener(new java.awt.event.ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // Picking a real item also selects the wind toggle, so the wind branch of
            // applySelections applies even if the toggle itself was never pressed.
            if (windCombo.getSelectedIndex() > 0) {
               styleChanged = true;
               editor.enableApply();
               windButton.setSelected(true);
            }
         }
      });

      topPanel.add(mountRow);
      mountRow.setLayout(new BoxLayout(mountRow, BoxLayout.X_AXIS));
      mountRow.add(mountButton);
      mountButton.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      mountButton.addActionListener(new MountListener());
      mountButton.setText(StringResources.getText("visualsEditor.PnlWind.4"));
      mountButton.setFixedWidth(80);
      buttonGroup1.add(mountButton);
      mountRow.add(mountCombo);
      mountCombo.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      mountCombo.addItemListener(new java.awt.event.ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if (mountCombo.getSelectedIndex() > 0) {
               styleChanged = true;
               editor.enableApply();
               mountButton.setSelected(true);
            }
         }
      });

      topPanel.add(handRow);
      handRow.setLayout(new BoxLayout(handRow, BoxLayout.X_AXIS));
      handRow.add(handButton);
      handButton.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      handButton.addActionListener(new HandListener());
      handButton.setText(StringResources.getText("visualsEditor.PnlEquipment.3"));
      handButton.setFixedWidth(80);
      buttonGroup1.add(handButton);
      handRow.add(handCombo);
      handCombo.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      handCombo.addItemListener(new java.awt.event.ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if (handCombo.getSelectedIndex() > 0) {
               styleChanged = true;
               editor.enableApply();
               handButton.setSelected(true);
            }
         }
      });

      topPanel.add(footRow);
      footRow.setLayout(new BoxLayout(footRow, BoxLayout.X_AXIS));
      footRow.add(footButton);
      footButton.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      footButton.addActionListener(new FootListener());
      footButton.setText(StringResources.getText("visualsEditor.PnlEquipment.4"));
      footButton.setFixedWidth(80);
      buttonGroup1.add(footButton);
      footRow.add(footCombo);
      footCombo.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      footCombo.addItemListener(new java.awt.event.ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if (footCombo.getSelectedIndex() > 0) {
               styleChanged = true;
               editor.enableApply();
               footButton.setSelected(true);
            }
         }
      });

   topPanel.add(spacerRow);
   // The basic and keep rows have no combo, so their toggles take the full width of 160, and each
   // row gets a preferred height of 20.
   spacerRow.setPreferredSize(new Dimension(0, 20));
   spacerRow.setLayout(new BoxLayout(spacerRow, BoxLayout.X_AXIS));
   spacerRow.add(basicButton);
   basicButton.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
   basicButton.addActionListener(new BasicListener());
   basicButton.setText(StringResources.getText("visualsEditor.PnlEquipment.1"));
   basicButton.setFixedWidth(160);
   buttonGroup1.add(basicButton);

   topPanel.add(spacerRowBottom);
   spacerRowBottom.setPreferredSize(new Dimension(0, 20));
   spacerRowBottom.setLayout(new BoxLayout(spacerRowBottom, BoxLayout.X_AXIS));
   spacerRowBottom.add(keepButton);
   keepButton.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
   keepButton.addActionListener(new KeepListener());
   // Keep shows the same "don't change" text as index 0 of each combo.
   keepButton.setText(StringResources.getText("visualsEditor.DontChange"));
   keepButton.setFixedWidth(160);
   buttonGroup1.add(keepButton);

 }

}
