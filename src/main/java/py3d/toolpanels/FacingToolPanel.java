/*
 * Builds a small Swing panel for choosing a facing direction: a compass control, a front/back
 * radio pair and an apply button, all in nested panels. Clicks and drags on the compass, and the
 * four face methods, set the compass angle and then send the host control panel a "Compass" zero
 * event, so the host can read the new value back through getAngle. The host-taking constructor has
 * to create the compass before initComponents adds listeners to it. It then replaces the default
 * title text with one built from its two integer arguments.
 */
package py3d.toolpanels;

import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompassRose;
import py3d.control.ControlPanel;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class FacingToolPanel extends JPanel {

   private ActionButton applyButton;
   /**
    * Receives every event this panel fires and supplies the application the compass is built for;
    * only the three-argument constructor sets it.
    */
   private ControlPanel host;

   private JPanel southPanel = new JPanel();
   private BorderLayout southLayout = new BorderLayout();

   private JPanel centerPanel = new JPanel();
   private StretchFlowLayout centerLayout = new StretchFlowLayout();
   private BorderLayout mainLayout = new BorderLayout();
   /**
    * Created in the three-argument constructor before initComponents, which attaches the mouse
    * listeners and fixes its size at 32 by 32.
    */
   private CompassRose compass;
   private AntialiasedRadioButton frontRadio = new AntialiasedRadioButton();
   private JPanel radioPanel = new JPanel();
   private TextLabel rightLabel = new TextLabel();
   private TextLabel leftLabel = new TextLabel();
   private AntialiasedRadioButton backRadio = new AntialiasedRadioButton();
   private BoxLayoutAdapter radioLayout = new BoxLayoutAdapter();
   private JPanel lowerPanel = new JPanel();
   private StretchFlowLayout lowerLayout = new StretchFlowLayout();
   private TextLabel titleLabel = new TextLabel();
   private ButtonGroup radioGroup = new ButtonGroup();
   private Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

   public FacingToolPanel() {
      try {
         initComponents();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   public FacingToolPanel(ControlPanel host, int res, int angle) {
      try {
         this.host = host;
         // The compass must exist before initComponents runs, because that method adds listeners
         // to it and places it in the radio panel.
         compass = new CompassRose(this.host.getApplication());
         initComponents();
         // The title overwrites the default text set in initComponents, so it has to come after
         // that call. Equal values show one number; res 5 and angle 2 show 3 then 5; res 2 and
         // angle 6 show 2 then 5.
         if (res == angle) {
            titleLabel.setText(StringResources.getText("toolPanels.FacingToolPanel.0") + res + ".");
         }
         else if (res > angle) {
            titleLabel.setText(StringResources.getText("toolPanels.FacingToolPanel.2") + (angle + 1) +
               StringResources.getText("toolPanels.FacingToolPanel.3") + res);
         }
         else {
            titleLabel.setText(StringResources.getText("toolPanels.FacingToolPanel.4") + res +
               StringResources.getText("toolPanels.FacingToolPanel.5") + (angle - 1));
         }
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void initComponents() throws Exception {
      this.setBorder(emptyBorder);
      this.setOpaque(false);
      this.setSize(new Dimension(226, 117));
      this.setLayout(mainLayout);
      compass.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            // isEnabled here is the panel's own state, not the compass's, so disabling the panel
            // makes compass clicks and drags do nothing.
            if (isEnabled()) {
               handleClick(e);
            }
         }
      });
      compass.addMouseMotionListener(new MouseMotionAdapter() {
         public void mouseDragged(MouseEvent e) {
            if (isEnabled()) {
               handleDrag(e);
            }
         }
      });
      // Minimum, preferred and maximum are all 32 by 32, so no layout can stretch or shrink the
      // compass.
      compass.setMaximumSize(new Dimension(32, 32));
      compass.setMinimumSize(new Dimension(32, 32));
      compass.setPreferredSize(new Dimension(32, 32));
      applyButton = new ActionButton(host);
      southPanel.setLayout(southLayout);
      southLayout.setHgap(0);
      southLayout.setVgap(0);
      centerPanel.setLayout(centerLayout);
      centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
      centerLayout.setHgap(0);
      frontRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
      frontRadio.setOpaque(false);
      frontRadio.setFocusPainted(false);
      // Front starts selected and back starts disabled; once both join radioGroup at the end of
      // this method, at most one of them is selected.
      frontRadio.setSelected(true);
      frontRadio.setText(StringResources.getText("toolPanels.FacingToolPanel.7"));
      rightLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
      rightLabel.setHorizontalAlignment(SwingConstants.CENTER);
      rightLabel.setText(StringResources.getText("toolPanels.FacingToolPanel.9"));
      leftLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
      leftLabel.setHorizontalAlignment(SwingConstants.CENTER);
      leftLabel.setText(StringResources.getText("toolPanels.FacingToolPanel.11"));
      backRadio.setEnabled(false);
      backRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
      backRadio.setOpaque(false);
      backRadio.setFocusPainted(false);
      backRadio.setHorizontalAlignment(SwingConstants.LEFT);
      backRadio.setText(StringResources.getText("toolPanels.FacingToolPanel.13"));
      radioPanel.setLayout(radioLayout);
      lowerPanel.setLayout(lowerLayout);
      lowerLayout.setHgap(0);
      lowerLayout.setVgap(0);
      titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
      titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
      titleLabel.setText(StringResources.getText("toolPanels.FacingToolPanel.15"));
      radioPanel.setOpaque(false);
      centerPanel.setOpaque(false);
      lowerPanel.setOpaque(false);
      southPanel.setOpaque(false);
      southPanel.add(applyButton, BorderLayout.WEST);
      centerPanel.add(titleLabel);
      centerPanel.add(backRadio);
      centerPanel.add(radioPanel);
      lowerPanel.add(leftLabel);
      lowerPanel.add(rightLabel);
      radioPanel.add(frontRadio);
      radioPanel.add(compass);
      radioPanel.add(lowerPanel);
      this.add(centerPanel, BorderLayout.CENTER);
      this.add(southPanel, BorderLayout.SOUTH);
      radioGroup.add(backRadio);
      radioGroup.add(frontRadio);
   }

   /**
    * Click and drag both turn the pointer position into a new compass angle and then notify the
    * host, so a drag sends one Compass event per motion event.
    */
   public void handleClick(MouseEvent e) {
      compass.updateAngleFromPoint(e.getPoint());
      host.fireZeroEvent("Compass");
   }

   public void handleDrag(MouseEvent e) {
      compass.updateAngleFromPoint(e.getPoint());
      host.fireZeroEvent("Compass");
   }

   /**
    * Maps a facing index onto radians, with 128 as half a turn: 64 gives PI/2, 128 gives PI and 0
    * gives 0. Unlike the face methods, it fires no host event.
    */
   public void setFacingIndex(int facing) {
      compass.setAngle((facing / 128.0) * Math.PI);
   }

   public double getAngle() {
      return compass.getAngle();
   }

   public boolean isBackSelected() {
      return backRadio.isSelected();
   }

   /**
    * Disabling back also selects front, so the group is never left with a disabled button chosen.
    */
   public void setBackEnabled(boolean state) {
      if (state) {
         backRadio.setEnabled(true);
      }
      else {
         backRadio.setEnabled(false);
         frontRadio.setSelected(true);
      }
   }

   /**
    * The presets use the same radian scale as setFacingIndex: north 0, east PI/2, back PI, west
    * 3PI/2. Each one notifies the host just as a click does.
    */
   public void faceBack() {
      compass.setAngle(Math.PI);
      host.fireZeroEvent("Compass");
   }

   public void faceNorth() {
      compass.setAngle(0.0);
      host.fireZeroEvent("Compass");
   }

   public void faceWest() {
      compass.setAngle((Math.PI * 3.0 / 2.0));
      host.fireZeroEvent("Compass");
   }

   public void faceEast() {
      compass.setAngle(Math.PI / 2.0);
      host.fireZeroEvent("Compass");
   }

   /**
    * Leaves the compass angle and the radio selection unchanged.
    */
   public void clear() {

   }
}
