/*
 * Builds a panel for choosing a percussion equipment item and one of two movement options, and
 * writes only the choices the user actually touched into a PerformerVisuals. loadItems fills the
 * combo from the owner's equipment list, loadSettings then shows the values shared by the given
 * layers and clears the change flags, and applySettings later copies across only the parts whose
 * flag was set. Each control's listener sets its flag and calls parent.notifyHost so the owner
 * learns of the edit.
 */
package py3d.visuals;

import app.realview.Equipment;
import app.realview.EquipmentList;
import app.curve.PerformerVisuals;
import py3d.control.CompactComboBox;
import py3d.control.CompactToggle;
import py3d.control.StatusLabel;
import py3d.editor.Layer;
import py3d.app.StringResources;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Percussion selection panel.
 */
public class PercussionPanel extends BasePanel {

   /**
    * Assigned only in loadItems and read by loadSettings, so loadItems has to run before
    * loadSettings.
    */
   private EquipmentList equipmentList;
   /**
    * Set by the combo and toggle listeners and cleared at the end of loadSettings; applySettings
    * writes a field only when its flag is true and leaves it untouched otherwise.
    */
   private boolean percussionChanged = false, radioChanged = false;

   private StretchFlowLayout gridLayout = new StretchFlowLayout();
   /**
    * Holds all three toggles, so selecting one deselects the others.
    */
   private ButtonGroup buttonGroup = new ButtonGroup();
   private BorderLayout borderLayout = new BorderLayout();
   private CompactToggle dontChangeButton = new CompactToggle();
   private JPanel radioPanel = new JPanel();
   private JPanel comboPanel = new JPanel();
   private StatusLabel comboTitle = new StatusLabel();
   private CompactComboBox percussionCombo = new CompactComboBox();
   private CompactToggle firstRadio = new CompactToggle();
   private JPanel northPanel = new JPanel();
   private StatusLabel southLabel = new StatusLabel();
   private JPanel southPanel = new JPanel();
   private CompactToggle secondRadio = new CompactToggle();

   public PercussionPanel() {
      try {
         initComponents();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public PercussionPanel(VisualsPanel2 owner) {
      super(owner);
      try {

         initComponents();

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   private void initComponents() throws Exception {

      setOpaque(true);
      setLayout(borderLayout);
      add(northPanel, BorderLayout.NORTH);
      northPanel.setLayout(new BorderLayout());
      northPanel.add(comboPanel);
      comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.X_AXIS));
      comboPanel.add(comboTitle);
      comboTitle.setFixedWidth(45);
      comboTitle.setText(StringResources.getText("visualsEditor.PnlPercussion.0"));
      comboTitle.setHorizontalAlignment(SwingConstants.LEFT);
      comboPanel.add(percussionCombo);
      // Any selection change, including ones made by code in loadSettings, marks the equipment as
      // changed and notifies the host.
      percussionCombo.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            percussionChanged = true;
            PercussionPanel.this.parent.notifyHost();
         }
      });

      northPanel.add(southPanel, BorderLayout.SOUTH);
      southPanel.setPreferredSize(new Dimension(0, 25));
      southPanel.setLayout(new BorderLayout());
      southPanel.add(southLabel, BorderLayout.SOUTH);
      southLabel.setText(StringResources.getText("visualsEditor.PnlPercussion.1"));
      southLabel.setHorizontalAlignment(SwingConstants.LEFT);

      add(radioPanel);
      radioPanel.setLayout(gridLayout);
      gridLayout.setVgap(0);
      gridLayout.setHgap(3);
      radioPanel.add(dontChangeButton);
      // Choosing the don't-change toggle still sets radioChanged, but applySettings then writes
      // nothing because neither movement branch matches.
      dontChangeButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            radioChanged = true;
            PercussionPanel.this.parent.notifyHost();
         }
      });
      buttonGroup.add(dontChangeButton);
      dontChangeButton.setText(StringResources.getText("visualsEditor.DontChange"));
      radioPanel.add(firstRadio);
      firstRadio.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            radioChanged = true;
            PercussionPanel.this.parent.notifyHost();
         }
      });
      buttonGroup.add(firstRadio);
      firstRadio.setText(StringResources.getText("visualsEditor.PnlPercussion.3"));
      radioPanel.add(secondRadio);
      secondRadio.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            radioChanged = true;
            PercussionPanel.this.parent.notifyHost();
         }
      });
      buttonGroup.add(secondRadio);
      secondRadio.setText(StringResources.getText("visualsEditor.PnlPercussion.4"));
   }

   void addDontChangeItem() {
      percussionCombo.addItem(StringResources.getText("visualsEditor.DontChange"));
   }

   /**
    * Index 0 is always the don't-change text and equipment entries start at index 1, which is the
    * layout applySettings and ensureItemSelected rely on.
    */
   void loadItems() {
      equipmentList = parent.getEquipmentList();
      percussionCombo.removeAllItems();
      percussionCombo.addItem(StringResources.getText("visualsEditor.DontChange"));
      for (Equipment e : parent.getEquipmentList().findByGroup(4)) {
         percussionCombo.addItem(e);
      }

   }

   /**
    * Example: with radioChanged set and secondRadio selected, the movement becomes 3001; with
    * percussionChanged set and index 0 selected, the equipment type stays as it was, since index 0
    * is text rather than an Equipment.
    */
   void applySettings(PerformerVisuals pv) {
      if (radioChanged) {
         if (firstRadio.isSelected()) {
            pv.setEquipmentMovement(3000);
         }
         if (secondRadio.isSelected()) {
            pv.setEquipmentMovement(3001);
         }
      }

      if (percussionChanged) {
         if (percussionCombo.getSelectedIndex() > 0) {
            pv.setEquipmentType(((Equipment) percussionCombo.
                    getSelectedItem()).getId());
         }
      }

   }

   void loadSettings(Layer layers) {
      short equipmentId = commonValue(4, layers);
      // An id that findById can't resolve selects index 0, the don't-change entry.
      Equipment equipment = equipmentList.findById(equipmentId);
      if (equipment == null) {
         percussionCombo.setSelectedIndex(0);
      } else {
         percussionCombo.setSelectedItem(equipment);
      }

      short r = commonCaseValue(4, layers);
      // Clearing first lets all three toggles stay off when r matches none of 0, 3000 or 3001,
      // because a grouped toggle can't be turned off by setSelected(false). Example: r = 3001
      // leaves only secondRadio selected.
      buttonGroup.clearSelection();
      dontChangeButton.setSelected(r == 0);
      firstRadio.setSelected(r == 3000);
      secondRadio.setSelected(r == 3001);

      // Reset last because the setSelectedIndex and setSelectedItem calls above fire the combo's
      // action listener and set percussionChanged; without this, merely loading would be written
      // back by applySettings.
      percussionChanged = radioChanged = false;
   }

   void ensureItemSelected() {
      // Covers both no selection (-1) and the don't-change entry (0) by picking the first
      // equipment item.
      if (percussionCombo.getSelectedIndex() < 1) {
         percussionCombo.setSelectedIndex(1);
      }
   }

   boolean isDirty() {
      return false;
   }
}
