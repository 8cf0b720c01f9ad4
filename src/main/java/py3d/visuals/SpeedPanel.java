/*
 * Shows one of three cards in a CardLayout, chosen through setMode: a count entry with start/end
 * direction toggles, a speed combo, or an empty card. The count is kept as a signed number, where
 * the end toggle means negative, and the speed as a code that two private methods translate to and
 * from the combo index. Every edit in the visible widgets calls the single change listener with a
 * null event, so the owner reads values back through the getters. The mode is remembered only to
 * answer isMode.
 */
package py3d.visuals;

import app.ui.widgets.ComboBox;
import py3d.control.CompactToggle;
import py3d.control.IntField;
import py3d.control.StatusLabel;
import py3d.app.StringResources;
import layout.StretchFlowLayout;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SpeedPanel extends JPanel {

   /**
    * Mode values understood by setMode; each selects a card by a name fixed in initComponents.
    */
   public static final int MODE_NONE = 0;
   public static final int MODE_COUNT = 1;
   public static final int MODE_SPEED = 2;

   /**
    * Starts at -1, which matches none of the mode constants, so isMode returns false for each of
    * them until setMode is called.
    */
   private int currentMode = -1;
   /**
    * Null until setChangeListener is called; every widget listener checks it, so edits made before
    * then notify no one.
    */
   private ActionListener changeListener;
   private StretchFlowLayout startLayout = new StretchFlowLayout();
   private StretchFlowLayout speedLayout = new StretchFlowLayout();
   private StretchFlowLayout endLayout = new StretchFlowLayout();
   private CardLayout cardLayout = new CardLayout();
   private ButtonGroup modeGroup = new ButtonGroup();
   
   private IntField countField = new IntField();
   private StatusLabel countLabel = new StatusLabel();
   private JPanel speedRow = new JPanel();
   private CompactToggle startRadio = new CompactToggle();
   private CompactToggle endRadio = new CompactToggle();
   private JPanel startOptionsPanel = new JPanel();
   private StatusLabel speedLabel = new StatusLabel();
   private JPanel pnlMode1 = new JPanel();
   private JPanel pnlMode2 = new JPanel();
   private JPanel mode2Row = new JPanel();
   private StatusLabel fourSpeedLabel = new StatusLabel();
   private ComboBox speedCombo = new ComboBox();
   private StatusLabel secondLabel = new StatusLabel();
   private JPanel mode2Filler = new JPanel();
   private JPanel pnlMode3Panel = new JPanel();

   public SpeedPanel() {
      try {
         // Items are added after initComponents has registered the combo's listener; any selection
         // events this causes reach no one while changeListener is still null.
         initComponents();
         // setup speedCombo box with text
         speedCombo.addItem(StringResources.getText("visualsEditor.PnlSpeed.0"));
         speedCombo.addItem("4");
         speedCombo.addItem("3");
         speedCombo.addItem("2");
         speedCombo.addItem("1");
         speedCombo.addItem("1/2");
         speedCombo.addItem("1/3");
         speedCombo.addItem("1/4");
         // Index 4 is the "1" entry, which currentSpeedCode maps to 1030.
         speedCombo.setSelectedIndex(4);

      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   private void initComponents() throws Exception {

      setLayout(cardLayout);
      speedCombo.setFont(new Font("Dialog", Font.PLAIN, 10));
      speedCombo.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (changeListener != null) {
               // The listener gets a null event, so it has to read state through the getters
               // rather than from the event.
               changeListener.actionPerformed(null);
            }
         }
      });
      pnlMode1.setLayout(speedLayout);
      pnlMode2.setLayout(endLayout);
      endLayout.setVgap(0);
      endLayout.setHgap(0);
      endLayout.setAlignment(FlowLayout.RIGHT);
      speedLayout.setAlignment(FlowLayout.RIGHT);
      pnlMode1.setName("pnlMode1");
      speedLayout.setVgap(0);
      speedLayout.setHgap(0);
      // Cards are registered under each panel's name and setMode shows them by the same literal
      // strings, so the names set here and those in setMode must stay equal.
      add(pnlMode1, pnlMode1.getName());
      pnlMode1.add(speedRow);
      speedRow.setLayout(new BoxLayout(speedRow, BoxLayout.X_AXIS));
      speedRow.add(speedLabel);
      speedLabel.setFixedWidth(27);
      speedLabel.setHorizontalAlignment(SwingConstants.LEFT);
      speedLabel.setText(StringResources.getText("visualsEditor.PnlSpeed.10"));
      countField.setFixedWidth(25);
      // Fires on every key release, so each keystroke notifies the listener, even keys that leave
      // the value unchanged.
      countField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent e) {
            if (changeListener != null) {
               changeListener.actionPerformed(null);
            }
         }
      });
      speedRow.add(countField);
      countLabel.setText(StringResources.getText("visualsEditor.PnlSpeed.11"));
      speedRow.add(countLabel);
      countLabel.setFixedWidth(100);
      countLabel.setHorizontalAlignment(SwingConstants.LEFT);
      pnlMode1.add(startOptionsPanel);
      startOptionsPanel.setLayout(startLayout);
      startLayout.setVgap(3);
      startLayout.setHgap(3);
      startOptionsPanel.add(startRadio);
      startRadio.setSelected(true);
      startRadio.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (changeListener != null) {
               changeListener.actionPerformed(null);
            }
         }
      });
      startRadio.setFixedWidth(70);
      modeGroup.add(startRadio);
      startRadio.setText("START at count XXX");   // placeholder until setLabels
      startOptionsPanel.add(endRadio);
      endRadio.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (changeListener != null) {
               changeListener.actionPerformed(null);
            }
         }
      });
      endRadio.setFixedWidth(93);
      modeGroup.add(endRadio);
      endRadio.setText("END  at count XXX");      // placeholder until setLabels
      pnlMode2.setName("pnlMode2");
      add(pnlMode2, pnlMode2.getName());
      pnlMode2.add(mode2Row);
      mode2Row.setLayout(new BoxLayout(mode2Row, BoxLayout.X_AXIS));
      mode2Row.add(fourSpeedLabel);
      fourSpeedLabel.setText(StringResources.getText("visualsEditor.PnlSpeed.15"));
      fourSpeedLabel.setFixedWidth(30);
      mode2Row.add(speedCombo);
      speedCombo.setPreferredSize(new Dimension(60, 17));
      mode2Row.add(secondLabel);
      secondLabel.setText(StringResources.getText("visualsEditor.PnlSpeed.16"));
      secondLabel.setFixedWidth(85);
      mode2Row.add(mode2Filler);
      pnlMode3Panel.setName("pnlMode3");
      add(pnlMode3Panel, pnlMode3Panel.getName());
   }

   /**
    * Maps combo indexes 1 to 7 onto codes; index 0 and -1 fall through to 1030, the same code as
    * index 4, so only hasSpeed tells an unset speed apart from that entry. Example: index 6
    * ("1/3") gives 1035.
    */
   private int currentSpeedCode() {
      int i = speedCombo.getSelectedIndex();
      if (i == 1) {
         return 1033;
      }
      if (i == 2) {
         return 1032;
      }
      if (i == 3) {
         return 1031;
      }
      if (i == 4) {
         return 1030;
      }
      if (i == 5) {
         return 1034;
      }
      if (i == 6) {
         return 1035;
      }
      if (i == 7) {
         return 1036;
      }
      return 1030;
   }

   /**
    * Inverse of currentSpeedCode for the seven known codes; any other code selects index 0.
    * Example: 1034 selects "1/2" at index 5.
    */
   private void selectSpeedCode(int value) {
      if (value == 1033) {
         speedCombo.setSelectedIndex(1);
      } else if (value == 1032) {
         speedCombo.setSelectedIndex(2);
      } else if (value == 1031) {
         speedCombo.setSelectedIndex(3);
      } else if (value == 1030) {
         speedCombo.setSelectedIndex(4);
      } else if (value == 1034) {
         speedCombo.setSelectedIndex(5);
      } else if (value == 1035) {
         speedCombo.setSelectedIndex(6);
      } else if (value == 1036) {
         speedCombo.setSelectedIndex(7);
      } else {
         speedCombo.setSelectedIndex(0);
      }

   }

   boolean hasSpeed() {
      if (speedCombo.getSelectedIndex() > 0) {
         return true;
      }
      return false;
   }

   boolean hasCount() {
      // An empty field counts as no count; setCount(127) produces this state.
      if (countField.getText().length() > 0) {
         return true;
      }
      return false;
   }

   void setSpeedCode(int code) {
      selectSpeedCode(code);
   }

   void setCount(int count) {
      // 127 marks an unset count
      if (count == 127) {
         // The direction toggles keep whatever state they had before.
         countField.setText("");
      } else {
         // The sign is moved into the toggles: setCount(-8) shows 8 with the end toggle selected,
         // and getCount then returns -8.
         countField.setValue(Math.abs(count));
         setReverse(count < 0);
      }
   }

   void setReverse(boolean reverse) {
      startRadio.setSelected(!reverse);
      endRadio.setSelected(reverse);
   }

   int getSpeedCode() {
      return currentSpeedCode();
   }

   int getCount() {
      // Direction comes from endRadio alone: with the field showing 5, the result is -5 when
      // endRadio is selected and 5 otherwise.
      return endRadio.isSelected() ? -countField.getValue() : countField.getValue();
   }

   void setLabels(String formationStart, String formationEnd) {
      // Replaces the placeholder texts from initComponents with resource text, a formation name
      // and a period; the start toggle takes formationEnd and the end toggle takes formationStart.
      startRadio.setText(StringResources.getText("visualsEditor.PnlSpeed.19") + formationEnd + ".");
      endRadio.setText(StringResources.getText("visualsEditor.PnlSpeed.21") + formationStart + ".");
   }

   boolean isReverse() {
      return endRadio.isSelected();
   }

   /**
    * Only 1 and 2 have their own cards; any other value, including MODE_NONE (0), shows the empty
    * pnlMode3 card.
    */
   void setMode(int i) {
      currentMode = i;
      if (i == MODE_COUNT) {
         cardLayout.show(this, "pnlMode1");
      } else if (i == MODE_SPEED) {
         cardLayout.show(this, "pnlMode2");
      } else {
         cardLayout.show(this, "pnlMode3");
      }
      // Lays the container out again for the card just shown.
      revalidate();
   }

   boolean isMode(int mode) {
      if (currentMode == mode) {
         return true;
      }
      return false;
   }

   void setChangeListener(ActionListener actionPerformed) {
      changeListener = actionPerformed;
   }

   void setRowVisible(boolean visible) {
      // Only the count row is hidden or shown; the end toggle is made visible in either case.
      speedRow.setVisible(visible);
      endRadio.setVisible(true);
   }
}
