/*
 * Swing panel that edits two facing settings for the performers selected in the owning
 * VisualsEditorPanel: a face style with an angle and a count, and a lower-body facing style with
 * its own angle and count. loadFromSelection reduces the selection to shared values through the
 * common* helpers, fills the controls, then clears the startChanged and endChanged flags. Any edit
 * sets the flag for its section and calls owner.enableApply. applyMotion later writes only the
 * flagged sections into a PerformerVisuals and refreshes the count labels. updateStartEnabled and
 * updateEndEnabled grey out the angle and count controls unless the second style is chosen or the
 * owner reports isAtOrigin.
 */
package py3d.visuals;

import app.curve.PerformerVisuals;
import app.curve.Performer;
import py3d.app.StringResources;
import py3d.editor.Layer;
import layout.StretchFlowLayout;
import py3d.control.CompactToggle;
import py3d.control.CompassRose;
import py3d.control.IntField;
import py3d.control.StatusLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class BodyPanel extends JPanel {
   /**
    * Holds startCountButton and endCountButton, so only one sign for the face count can be chosen;
    * applyMotion negates the count when the end button is selected.
    */
   private ButtonGroup countModeGroup = new ButtonGroup();
   /**
    * Holds startFacing and endFacing, the sign choice for the lower-body count, used the same way
    * as countModeGroup.
    */
   private ButtonGroup facingModeGroup = new ButtonGroup();
   private VisualsEditorPanel owner;
   /**
    * Both compass roses stay null until jbInit, because building them needs owner.getContext().
    */
   private CompassRose startValue = null;
   private CompassRose endValue = null;
   final Vector items = new Vector();
   /**
    * Set by any edit in the face section and cleared by loadFromSelection; applyMotion writes face
    * values only while it is true.
    */
   private boolean startChanged = false;
   /**
    * Same role as startChanged for the lower-body section; cleared by loadFromSelection and never
    * by applyMotion.
    */
   private boolean endChanged = false;
   private final StretchFlowLayout fieldLayout = new StretchFlowLayout();
   /**
    * dontChangeButton, startButton and countButton map to style codes 0, 1 and 2 in
    * loadFromSelection and applyMotion.
    */
   private final ButtonGroup mainGroup = new ButtonGroup();
   /**
    * dontChangeFacing, followFacing and fixedFacing map to lower-body style codes 0, 1 and 2.
    */
   private final ButtonGroup facingGroup = new ButtonGroup();
   private final StretchFlowLayout bodyLayout = new StretchFlowLayout();
   private final StretchFlowLayout facingLayout = new StretchFlowLayout();
   private final BorderLayout borderLayout = new BorderLayout();
   private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
   private final CompactToggle startButton = new CompactToggle();
   private final CompactToggle countButton = new CompactToggle();
   private final JPanel bodyPanel = new JPanel();
   private final CompactToggle dontChangeButton = new CompactToggle();
   private final JPanel countPanel = new JPanel();
   private final IntField countField = new IntField();
   private final StatusLabel countSuffixLabel = new StatusLabel();
   private final StatusLabel headerLabel = new StatusLabel();
   private final JPanel headerPanel = new JPanel();
   private final JPanel startPanel = new JPanel();
   private final JPanel countRow = new JPanel();
   private final StatusLabel countLabel = new StatusLabel();
   private final CompactToggle startCountButton = new CompactToggle();
   private final CompactToggle endCountButton = new CompactToggle();
   private final StatusLabel startLabel = new StatusLabel();
   private final JPanel facingHeaderPanel = new JPanel();
   private final StatusLabel facingHeaderLabel = new StatusLabel();
   private final CompactToggle dontChangeFacing = new CompactToggle();
   private final CompactToggle followFacing = new CompactToggle();
   private final CompactToggle fixedFacing = new CompactToggle();
   private final JPanel facingPanel = new JPanel();
   private final JPanel facingCountRow = new JPanel();
   private final StatusLabel takeLabel = new StatusLabel();
   private final IntField facingCountField = new IntField();
   private final StatusLabel countsSuffixLabel = new StatusLabel();
   private final CompactToggle startFacing = new CompactToggle();
   private final CompactToggle endFacing = new CompactToggle();
   private final JPanel facingEndPanel = new JPanel();
   private final StatusLabel facingLabel = new StatusLabel();
   private final JPanel footerPanel = new JPanel();

   public BodyPanel() {
      try {
         this.jbInit();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * owner is stored before jbInit runs, because jbInit reads owner.getContext() for both compass
    * roses. An exception is printed and swallowed, which leaves the panel built only up to the
    * failing step.
    */
   public BodyPanel(VisualsEditorPanel owner) {
      try {
         this.owner = owner;
         this.jbInit();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Adds every control to bodyPanel, whose StretchFlowLayout places them in add order: face
    * header, three style toggles, count row with sign toggles, angle compass, then the lower-body
    * header, toggles, count row and compass.
    */
   private void jbInit() throws Exception {
      this.setBorder(this.emptyBorder);
      this.setOpaque(true);
      this.setLayout(this.borderLayout);
      this.headerPanel.setPreferredSize(new Dimension(0, 16));
      this.headerPanel.setLayout(new BorderLayout());
      this.headerLabel.setText(StringResources.getText("visualsEditor.PnlBody.1"));
      this.headerLabel.setPreferredSize(new Dimension(0, 14));
      this.headerPanel.add(this.headerLabel, "South");
      this.headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.mainGroup.add(this.dontChangeButton);
      this.dontChangeButton.setPreferredSize(new Dimension(0, 16));
      // Choosing dontChange only refreshes the enabled state and leaves startChanged untouched, so
      // this choice alone does not turn on Apply.
      this.dontChangeButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            BodyPanel.this.updateStartEnabled();
         }
      });
      this.dontChangeButton.setText(StringResources.getText("visualsEditor.DontChange"));
      this.bodyPanel.add(this.headerPanel);
      this.add(this.bodyPanel);
      this.bodyPanel.add(this.dontChangeButton);
      this.bodyPanel.add(this.startButton);
      this.startButton.setPreferredSize(new Dimension(0, 16));
      // Picking style 1 marks the face section as changed and lets the owner enable Apply;
      // updateStartEnabled runs first so the controls match the new choice.
      this.startButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            BodyPanel.this.updateStartEnabled();
            BodyPanel.this.startChanged = true;
            BodyPanel.this.owner.enableApply();
         }
      });
      this.startButton.setText(StringResources.getText("visualsEditor.PnlBody.3"));
      this.mainGroup.add(this.startButton);
      this.countButton.setText(StringResources.getText("visualsEditor.PnlBody.4"));
      this.countButton.setPreferredSize(new Dimension(0, 16));
      this.bodyPanel.add(this.countButton);
      this.countButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            BodyPanel.this.updateStartEnabled();
            BodyPanel.this.startChanged = true;
            BodyPanel.this.owner.enableApply();
         }
      });
      this.mainGroup.add(this.countButton);
      this.bodyPanel.add(this.countPanel);
      this.countPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
      this.countPanel.setLayout(this.fieldLayout);
      this.fieldLayout.setVgap(0);
      this.fieldLayout.setHgap(20);
      this.bodyPanel.setLayout(this.bodyLayout);
      this.bodyLayout.setVgap(0);
      this.bodyLayout.setHgap(0);
      this.countPanel.add(this.countRow);
      this.countRow.setLayout(new BoxLayout(this.countRow, BoxLayout.X_AXIS));
      this.countRow.add(this.countLabel);
      this.countLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.countLabel.setFixedWidth(35);
      this.countLabel.setText(StringResources.getText("visualsEditor.PnlBody.5"));
      this.countRow.add(this.countField);
      // Any key released in the count field clicks countButton, which runs that button's listener
      // too, so typing a count also switches the face style to 2.
      this.countField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent e) {
            BodyPanel.this.countButton.doClick();
            BodyPanel.this.startChanged = true;
            BodyPanel.this.owner.enableApply();
         }
      });
      this.countField.setColumns(20);
      this.countRow.add(this.countSuffixLabel);
      this.countSuffixLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.countSuffixLabel.setText(StringResources.getText("visualsEditor.PnlBody.6"));
      this.countPanel.add(this.startCountButton);
      this.startCountButton.setPreferredSize(new Dimension(0, 16));
      // Font size 10 keeps the sign toggles visually smaller than the style toggles.
      this.startCountButton.setFont(new Font("", Font.PLAIN, 10));
      this.startCountButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            BodyPanel.this.startChanged = true;
            BodyPanel.this.owner.enableApply();
         }
      });
      this.countModeGroup.add(this.startCountButton);
      this.startCountButton.setFocusPainted(false);
      this.startCountButton.setMargin(new Insets(0, 12, 0, 2));
      // This text is replaced by loadFromSelection and applyMotion with a resource string followed
      // by owner.startLabel.
      this.startCountButton.setText("STARTING at count XXX");
      this.countPanel.add(this.endCountButton);
      this.endCountButton.setPreferredSize(new Dimension(0, 16));
      this.endCountButton.setFont(new Font("", Font.PLAIN, 10));
      this.endCountButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            BodyPanel.this.startChanged = true;
            BodyPanel.this.owner.enableApply();
         }
      });
      this.countModeGroup.add(this.endCountButton);
      this.endCountButton.setFocusPainted(false);
      this.endCountButton.setMargin(new Insets(0, 12, 0, 2));
      this.endCountButton.setText("ENDING at count XXX");
      this.bodyPanel.add(this.startPanel);
      this.startPanel.setPreferredSize(new Dimension(0, 32));
      this.startPanel.setLayout(new BorderLayout());
      // owner must be non-null here; this is the first point where jbInit dereferences it.
      this.startValue = new CompassRose(owner.getContext());
      this.startPanel.add(this.startValue);
      // A click makes the needle visible, which is the condition applyMotion checks before writing
      // an angle. Away from the origin it also selects countButton, because the compass is enabled
      // there only under style 2.
      this.startValue.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            BodyPanel.this.startValue.setShowNeedle(true);
            if (!BodyPanel.this.owner.isAtOrigin()) {
               BodyPanel.this.countButton.doClick();
            }

            BodyPanel.this.startChanged = true;
            BodyPanel.this.owner.enableApply();
         }
      });
      this.startPanel.add(this.startLabel, "West");
      this.startLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      this.startLabel.setHorizontalTextPosition(SwingConstants.LEADING);
      this.startLabel.setPreferredSize(new Dimension(105, 0));
      this.startLabel.setText(StringResources.getText("visualsEditor.PnlBody.10"));
      this.bodyPanel.add(this.footerPanel);
      this.bodyPanel.add(this.facingHeaderPanel);
      this.bodyPanel.add(this.dontChangeFacing);
      this.bodyPanel.add(this.followFacing);
      this.bodyPanel.add(this.fixedFacing);
      this.bodyPanel.add(this.facingPanel);
      this.bodyPanel.add(this.facingEndPanel);
      this.facingHeaderPanel.setLayout(new BorderLayout());
      this.facingHeaderPanel.setPreferredSize(new Dimension(0, 20));
      this.facingHeaderPanel.add(this.facingHeaderLabel, "South");
      this.facingHeaderLabel.setPreferredSize(new Dimension(0, 14));
      this.facingHeaderLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.facingHeaderLabel.setText("Lower Body Facing Style:");
      this.facingGroup.add(this.dontChangeFacing);
      this.dontChangeFacing.setPreferredSize(new Dimension(0, 16));
      // Lower-body style starts as "don't change", and startFacing starts selected, so an
      // untouched panel gives a positive lower-body count.
      this.dontChangeFacing.setSelected(true);
      this.dontChangeFacing.setText("Don't Change");
      // Unlike dontChangeButton in the face section, this toggle does set endChanged, so choosing
      // "don't change" here still enables Apply.
      this.dontChangeFacing.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            BodyPanel.this.updateEndEnabled();
            BodyPanel.this.endChanged = true;
            BodyPanel.this.owner.enableApply();
         }
      });
      this.facingGroup.add(this.followFacing);
      this.followFacing.setPreferredSize(new Dimension(0, 16));
      this.followFacing.setText("Follow the direction of movement");
      this.followFacing.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            BodyPanel.this.updateEndEnabled();
            BodyPanel.this.endChanged = true;
            BodyPanel.this.owner.enableApply();
         }
      });
      this.facingGroup.add(this.fixedFacing);
      this.fixedFacing.setPreferredSize(new Dimension(0, 16));
      this.fixedFacing.setText("Face a fixed direction");
      this.fixedFacing.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            BodyPanel.this.updateEndEnabled();
            BodyPanel.this.endChanged = true;
            BodyPanel.this.owner.enableApply();
         }
      });
      this.facingPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
      this.facingPanel.setLayout(null);
      this.facingPanel.add(this.facingCountRow);
      this.facingPanel.setLayout(this.facingLayout);
      this.facingLayout.setVgap(0);
      this.facingLayout.setHgap(20);
      this.facingCountRow.setLayout(new BoxLayout(this.facingCountRow, BoxLayout.X_AXIS));
      this.facingCountRow.add(this.takeLabel);
      this.takeLabel.setFixedWidth(35);
      this.takeLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.takeLabel.setText("Take ");
      this.facingCountRow.add(this.facingCountField);
      this.facingCountField.setColumns(20);
      this.facingCountRow.add(this.countsSuffixLabel);
      this.countsSuffixLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.countsSuffixLabel.setText(" counts to turn:");
      this.facingModeGroup.add(this.startFacing);
      this.facingPanel.add(this.startFacing);
      this.startFacing.setPreferredSize(new Dimension(0, 16));
      this.startFacing.setSelected(true);
      this.startFacing.setMargin(new Insets(0, 12, 0, 2));
      this.startFacing.setFocusPainted(false);
      this.startFacing.setText("STARTING at count XXX");
      // Changing the sign toggle marks the lower-body section as changed; the sign is read only
      // when applyMotion runs.
      this.startFacing.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            BodyPanel.this.updateEndEnabled();
            BodyPanel.this.endChanged = true;
            BodyPanel.this.owner.enableApply();
         }
      });
      this.facingModeGroup.add(this.endFacing);
      this.facingPanel.add(this.endFacing);
      this.endFacing.setPreferredSize(new Dimension(0, 16));
      this.endFacing.setMargin(new Insets(0, 12, 0, 2));
      this.endFacing.setFocusPainted(false);
      this.endFacing.setText("ENDING at count XXX");
      this.endFacing.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            BodyPanel.this.updateEndEnabled();
            BodyPanel.this.endChanged = true;
            BodyPanel.this.owner.enableApply();
         }
      });
      this.facingEndPanel.setLayout(new BorderLayout());
      this.facingEndPanel.setPreferredSize(new Dimension(0, 32));
      this.endValue = new CompassRose(owner.getContext());
      this.facingEndPanel.add(this.endValue);
      // Mirrors the face compass handler: the needle becomes visible and, away from the origin,
      // fixedFacing is clicked so the angle can apply.
      this.endValue.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            BodyPanel.this.endValue.setShowNeedle(true);
            if (!BodyPanel.this.owner.isAtOrigin()) {
               BodyPanel.this.fixedFacing.doClick();
            }

            BodyPanel.this.endChanged = true;
            BodyPanel.this.owner.enableApply();
         }
      });
      this.facingEndPanel.add(this.facingLabel, "West");
      this.facingLabel.setPreferredSize(new Dimension(105, 0));
      this.facingLabel.setHorizontalTextPosition(SwingConstants.LEADING);
      this.facingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      this.facingLabel.setText("Facing Direction: ");
   }

   // Returns 0 ("don't change") when the performers disagree.
   private byte commonStyle(Layer performers) {
      if (performers.isEmpty()) {
         return this.owner.getProfileSettings().getFaceStyle();
      } else {
         // -2 marks "no value read yet". The first performer's style is taken, and any later
         // difference returns 0. A performer without alt data also returns 0. Example: styles
         // 1,1,1 give 1, while 1,2 gives 0.
         byte style = -2;
         Iterator iterator = performers.iterator();

         while(iterator.hasNext()) {
            Performer p = (Performer)iterator.next();
            if (!p.hasAltData()) {
               return 0;
            }

            byte s = p.getAltData().getFaceStyle();
            if (style == -2) {
               style = s;
            } else if (s != style) {
               return 0;
            }
         }

         return style;
      }
   }

   // Returns Float.MAX_VALUE when the performers disagree.
   private float commonDistance(Layer performers) {
      if (performers.isEmpty()) {
         return Float.MAX_VALUE;
      } else {
         // -100 marks "no angle read yet"; the angle comes from getFaceAngle, and later angles
         // must match it exactly as floats. Example: 90,90 gives 90, while 90,45 or a performer
         // without alt data gives Float.MAX_VALUE.
         float start = -100.0F;
         Iterator iterator = performers.iterator();

         while(iterator.hasNext()) {
            Performer p = (Performer)iterator.next();
            if (!p.hasAltData()) {
               return Float.MAX_VALUE;
            }

            float s = p.getAltData().getFaceAngle();
            if (start == -100.0F) {
               start = s;
            } else if (s != start) {
               return Float.MAX_VALUE;
            }
         }

         return start;
      }
   }

   // Returns 127 when the performers disagree; an unset value falls back to the built value.
   private byte commonStartCount(Layer performers) {
      if (performers.isEmpty()) {
         return 127;
      } else {
         // -128 marks "no count read yet". A differing count or a performer without alt data
         // returns 127, which loadFromSelection shows as an empty field.
         byte start = -128;
         Iterator iterator = performers.iterator();

         while(iterator.hasNext()) {
            Performer p = (Performer)iterator.next();
            if (!p.hasAltData()) {
               return 127;
            }

            byte s = p.getAltData().getFaceMoveCounts();
            if (start == -128) {
               start = s;
            } else if (s != start) {
               return 127;
            }
         }

         // A shared count of 127 in the alt data means unset, so a second pass compares the counts
         // from owner.getVisualsAt. A performer with no visuals counts as -128. Example: visuals
         // counts 4,4 give 4, while 4,-4 give 127.
         if (start == 127) {
            iterator = performers.iterator();

            while(iterator.hasNext()) {
               Performer p = (Performer)iterator.next();
               if (!p.hasAltData()) {
                  return 127;
               }

               byte s = -128;
               if (this.owner.getVisualsAt(p) != null) {
                  s = this.owner.getVisualsAt(p).getFaceMoveCounts();
               }

               if (start == 127) {
                  start = s;
               } else if (s != start) {
                  return 127;
               }
            }
         }

         return start;
      }
   }

   /**
    * Works like commonStyle, but on the lower-body face style. An empty selection falls back to
    * the profile's lower-body style, and disagreement or missing alt data gives 0.
    */
   private byte commonFacingStyle(Layer performers) {
      if (performers.isEmpty()) {
         return this.owner.getProfileSettings().getLowerBodyFaceStyle();
      } else {
         byte style = -2;
         Iterator iterator = performers.iterator();

         while(iterator.hasNext()) {
            Performer p = (Performer)iterator.next();
            if (!p.hasAltData()) {
               return 0;
            }

            byte s = p.getAltData().getLowerBodyFaceStyle();
            if (style == -2) {
               style = s;
            } else if (s != style) {
               return 0;
            }
         }

         return style;
      }
   }

   /**
    * Works like commonDistance, but on getLowerBodyFaceAngle; Float.MAX_VALUE again signals no
    * common angle.
    */
   private float commonFacingAngle(Layer performers) {
      if (performers.isEmpty()) {
         return Float.MAX_VALUE;
      } else {
         float start = -100.0F;
         Iterator iterator = performers.iterator();

         while(iterator.hasNext()) {
            Performer p = (Performer)iterator.next();
            if (!p.hasAltData()) {
               return Float.MAX_VALUE;
            }

            float s = p.getAltData().getLowerBodyFaceAngle();
            if (start == -100.0F) {
               start = s;
            } else if (s != start) {
               return Float.MAX_VALUE;
            }
         }

         return start;
      }
   }

   /**
    * Works like commonStartCount, but a performer with no visuals contributes -1 in the second
    * pass. Example: one such performer gives -1, which loadFromSelection shows as 1 with endFacing
    * selected.
    */
   private byte commonFacingCount(Layer performers) {
      if (performers.isEmpty()) {
         return 127;
      } else {
         byte start = -128;
         Iterator iterator = performers.iterator();

         while(iterator.hasNext()) {
            Performer p = (Performer)iterator.next();
            if (!p.hasAltData()) {
               return 127;
            }

            byte s = p.getAltData().getLowerBodyFaceMoveCounts();
            if (start == -128) {
               start = s;
            } else if (s != start) {
               return 127;
            }
         }

         if (start == 127) {
            iterator = performers.iterator();

            while(iterator.hasNext()) {
               Performer p = (Performer)iterator.next();
               if (!p.hasAltData()) {
                  return 127;
               }

               byte s = -1;
               if (this.owner.getVisualsAt(p) != null) {
                  s = this.owner.getVisualsAt(p).getLowerBodyFaceMoveCounts();
               }

               if (start == 127) {
                  start = s;
               } else if (s != start) {
                  return 127;
               }
            }
         }

         return start;
      }
   }

   /**
    * Only the face style group is reset; the lower-body group and both changed flags keep their
    * state.
    */
   void resetSelection() {
      this.mainGroup.clearSelection();
      this.dontChangeButton.setSelected(true);
   }

   public void clearState() {
   }

   void onShow() {
   }

   /**
    * Writes only the sections whose flag is set. Style 1 sets the code and, when the compass is
    * enabled with its needle shown, the angle. Style 2 sets the code, the signed count and the
    * angle. "Don't change" writes nothing. Example: 8 in the count field with endCountButton
    * selected stores -8. An empty field leaves the stored count as it was.
    */
   void applyMotion(PerformerVisuals motion) {
      int value;
      if (this.startChanged) {
         if (this.startButton.isSelected()) {
            motion.setFaceStyle(1);
            // The enabled check matters only for style 1: under style 1 the compass is enabled
            // only while the owner is at the origin.
            if (this.startValue.isEnabled() && this.startValue.isShowNeedle()) {
               motion.setFaceAngle((float)this.startValue.getAngle());
            }
         } else if (this.countButton.isSelected()) {
            motion.setFaceStyle(2);
            if (this.countField.getText().length() > 0) {
               value = this.countField.getValue();
               if (this.endCountButton.isSelected()) {
                  value = -value;
               }

               motion.setFaceMoveCounts(value);
            }

            // No enabled check is needed here, because countButton being selected already makes
            // updateStartEnabled enable the compass.
            if (this.startValue.isShowNeedle()) {
               motion.setFaceAngle((float)this.startValue.getAngle());
            }
         }
      }

      // Label texts are rebuilt on each apply so they show the owner's current startLabel and
      // endLabel.
      this.startCountButton.setText(StringResources.getText("visualsEditor.PnlBody.17") + this.owner.startLabel + ".");
      this.endCountButton.setText(StringResources.getText("visualsEditor.PnlBody.19") + this.owner.endLabel + ".");
      this.updateStartEnabled();
      // Same pattern as the face section, using the lower-body setters and the facingCountField
      // and endFacing sign.
      if (this.endChanged) {
         if (this.followFacing.isSelected()) {
            motion.setLowerBodyFaceStyle(1);
            if (this.endValue.isEnabled() && this.endValue.isShowNeedle()) {
               motion.setLowerBodyFaceAngle((float)this.endValue.getAngle());
            }
         } else if (this.fixedFacing.isSelected()) {
            motion.setLowerBodyFaceStyle(2);
            if (this.facingCountField.getText().length() > 0) {
               value = this.facingCountField.getValue();
               if (this.endFacing.isSelected()) {
                  value = -value;
               }

               motion.setLowerBodyFaceMoveCounts(value);
            }

            if (this.endValue.isShowNeedle()) {
               motion.setLowerBodyFaceAngle((float)this.endValue.getAngle());
            }
         }
      }

      this.startFacing.setText(StringResources.getText("visualsEditor.PnlBody.17") + this.owner.startLabel + ".");
      this.endFacing.setText(StringResources.getText("visualsEditor.PnlBody.19") + this.owner.endLabel + ".");
      this.updateEndEnabled();
   }

   /**
    * Enables the face angle, the count field and the sign toggles when style 2 is selected or the
    * owner is at the origin. Otherwise, for example under style 1 away from the origin, they are
    * greyed out.
    */
   private void updateStartEnabled() {
      boolean enabled = this.countButton.isSelected() || this.owner.isAtOrigin();
      this.startValue.setEnabled(enabled);
      this.startCountButton.setEnabled(enabled);
      this.endCountButton.setEnabled(enabled);
      this.countField.setEnabled(enabled);
      this.countSuffixLabel.setEnabled(enabled);
      this.countLabel.setEnabled(enabled);
      this.startLabel.setEnabled(enabled);
   }

   /**
    * Same rule as updateStartEnabled for the lower-body controls, keyed on fixedFacing.
    */
   private void updateEndEnabled() {
      boolean enabled = this.fixedFacing.isSelected() || this.owner.isAtOrigin();
      this.endValue.setEnabled(enabled);
      this.startFacing.setEnabled(enabled);
      this.endFacing.setEnabled(enabled);
      this.facingCountField.setEnabled(enabled);
      this.countsSuffixLabel.setEnabled(enabled);
      this.takeLabel.setEnabled(enabled);
      this.facingLabel.setEnabled(enabled);
   }

   /**
    * Fills both sections from the shared values of the selection, then clears both changed flags.
    * Apply therefore stays off until the user edits something, and applyMotion writes nothing for
    * an untouched section.
    */
   void loadFromSelection(Layer performers) {
      byte style = this.commonStyle(performers);
      // A style with no matching button, such as 0 from a mixed selection, selects
      // dontChangeButton.
      this.dontChangeButton.setSelected(style == 0);
      this.startButton.setSelected(style == 1);
      this.countButton.setSelected(style == 2);
      double distance = (double)this.commonDistance(performers);
      // Float.MAX_VALUE marks a mixed selection
      if (distance == 3.4028234663852886E38) {
         // Hiding the needle for a mixed selection means applyMotion will not overwrite the
         // differing angles unless the user clicks the compass.
         this.startValue.setShowNeedle(false);
         this.startValue.setAngle(0.0D);
      } else {
         this.startValue.setShowNeedle(true);
         this.startValue.setAngle(distance);
      }

      // Refreshed after the style buttons are set, since the enabled state depends on which one is
      // selected.
      this.updateStartEnabled();
      byte value = this.commonStartCount(performers);
      // 127 means no shared count, so the field is emptied and the start sign is chosen. Otherwise
      // the magnitude goes in the field and the sign picks the toggle. Example: -6 shows 6 with
      // endCountButton selected.
      if (value == 127) {
         this.startCountButton.setSelected(true);
         this.endCountButton.setSelected(false);
         this.countField.setText("");
      } else {
         this.countField.setText("" + Math.abs(value));
         this.startCountButton.setSelected(value >= 0);
         this.endCountButton.setSelected(value < 0);
      }

      this.startChanged = false;
      this.startCountButton.setText(StringResources.getText("visualsEditor.PnlBody.23") + this.owner.startLabel + ".");
      this.endCountButton.setText(StringResources.getText("visualsEditor.PnlBody.25") + this.owner.endLabel + ".");
      this.updateEndEnabled();
      style = this.commonFacingStyle(performers);
      this.dontChangeFacing.setSelected(style == 0);
      this.followFacing.setSelected(style == 1);
      this.fixedFacing.setSelected(style == 2);
      // A shared lower-body angle shows the needle at that angle; Float.MAX_VALUE hides it and
      // resets the compass to 0.
      double angle = (double)this.commonFacingAngle(performers);
      if (angle == 3.4028234663852886E38) {
         this.endValue.setShowNeedle(false);
         this.endValue.setAngle(0.0D);
      } else {
         this.endValue.setShowNeedle(true);
         this.endValue.setAngle(angle);
      }

      this.updateEndEnabled();
      // Same decoding as the face count. Example: 3 shows 3 with startFacing selected, and 127
      // leaves the field empty.
      value = this.commonFacingCount(performers);
      if (value == 127) {
         this.startFacing.setSelected(true);
         this.endFacing.setSelected(false);
         this.facingCountField.setText("");
      } else {
         this.facingCountField.setText("" + Math.abs(value));
         this.startFacing.setSelected(value >= 0);
         this.endFacing.setSelected(value < 0);
      }

      this.endChanged = false;
      this.startFacing.setText(StringResources.getText("visualsEditor.PnlBody.23") + this.owner.startLabel + ".");
      this.endFacing.setText(StringResources.getText("visualsEditor.PnlBody.25") + this.owner.endLabel + ".");
   }

   /**
    * Reports the sign choice of the face count; true means applyMotion stores the count negated.
    */
   boolean isEndCountSelected() {
      return this.endCountButton.isSelected();
   }

   /**
    * Reports the sign choice of the lower-body count, with the same meaning as isEndCountSelected.
    */
   boolean isEndFacingSelected() {
      return this.endFacing.isSelected();
   }

   /**
    * Pair of ints with a "start:end" text form. As an inner class, each instance needs an
    * enclosing BodyPanel.
    */
   class Range {
      int start;
      int end;

      /**
       * Splits on ':' and parses both sides. For example "3:7" gives start 3 and end 7. Text
       * without a colon throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
       * NumberFormatException.
       */
      public Range(String s) {
         String[] parts = s.split(":");
         this.start = Integer.parseInt(parts[0]);
         this.end = Integer.parseInt(parts[1]);
      }

      public Range(int start, int end) {
         this.start = start;
         this.end = end;
      }

      /**
       * Produces the form the String constructor parses, so start 3 and end 7 become "3:7".
       */
      public String asString() {
         return this.start + ":" + this.end;
      }
   }
}
