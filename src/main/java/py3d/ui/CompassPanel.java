/*
 * Radio-button compass with eight mutually exclusive buttons around a centre icon: three in a top
 * row, three in a bottom row and one on each side, each standing for a direction 45 degrees apart.
 * The clockwise array from directionButtons ties each button to an angle, so getAngle reads the
 * selected index back as radians and setPoints maps a vector between two points onto an index and
 * selects that button. The ButtonGroup keeps at most one chosen. When built for a ControlPanel,
 * every button click is reported to that panel as a "Compass" event.
 */
package py3d.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.format.Point2;
import app.ui.widgets.AntialiasedRadioButton;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.control.ControlPanel;

public class CompassPanel extends JPanel
{
  //////////////////////////////////////////////

  private AntialiasedRadioButton northLeftButton   = new AntialiasedRadioButton ();
  private BorderLayout           borderLayout      = new BorderLayout ();
  private JPanel                 northPanel        = new JPanel ();
  private AntialiasedRadioButton northCenterButton = new AntialiasedRadioButton ();
  private AntialiasedRadioButton northRightButton  = new AntialiasedRadioButton ();
  private JPanel                 southPanel        = new JPanel ();
  private AntialiasedRadioButton southLeftButton   = new AntialiasedRadioButton ();
  private AntialiasedRadioButton southCenterButton = new AntialiasedRadioButton ();
  private AntialiasedRadioButton southRightButton  = new AntialiasedRadioButton ();
  private JPanel                 eastPanel         = new JPanel ();
  private AntialiasedRadioButton eastButton        = new AntialiasedRadioButton ();
  private StretchFlowLayout      eastLayout        = new StretchFlowLayout ();
  private JPanel                 westPanel         = new JPanel ();
  private AntialiasedRadioButton westButton        = new AntialiasedRadioButton ();
  private StretchFlowLayout      westLayout        = new StretchFlowLayout ();
  private GridLayout             southLayout       = new GridLayout ();
  private GridLayout             northLayout       = new GridLayout ();
  private JPanel                 centerPanel       = new JPanel ();
  private IconToggleLabel        compassButton     = new IconToggleLabel ();
  private BorderLayout           centerLayout      = new BorderLayout ();
  private ButtonGroup            buttonGroup       = new ButtonGroup();

  //////////////////////////////////////////////

  public CompassPanel ()
  {
    // A failure while building is printed and not rethrown, so the constructor always returns.
    try
    {
      initComponents ();
    }
    catch (Exception ex)
    {
      ex.printStackTrace ();
    }
  }

  //////////////////////////////////////////////

  public CompassPanel (Application ctx)
  {
    try
    {
      initComponents ();
      // The normal and rollover compass images are resolved through the context's preferences
      // before the theme colour is applied.
      compassButton.setNormalIconByPath (ctx.getPreferences ().getImagePath ("compass.png"));
      compassButton.setRolloverIconPath (ctx.getPreferences ().getImagePath ("compass.rollover.png"));
      applyTheme (ctx.getDialogs ());
    }
    catch (Exception ex)
    {
      ex.printStackTrace ();
    }
  }

  //////////////////////////////////////////////

  /**
   * On a tool panel each direction chosen fires "Compass" on the control panel.
   */
  public CompassPanel (final ControlPanel panel)
  {
    // Delegates first so icons and theme are in place before listeners are attached; one shared
    // listener serves all eight buttons.
    this (panel.getContext ());
    ActionListener chosen = new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        panel.fireZeroEvent ("Compass");
      }
    };
    for (AntialiasedRadioButton button : directionButtons ())
      button.addActionListener (chosen);
  }

  //////////////////////////////////////////////

  // The eight buttons clockwise from north.
  private AntialiasedRadioButton[] directionButtons ()
  {
    // The array order fixes each button's angle as index times 45 degrees, so east at index 2 is
    // π/2 and west at index 6 is 3π/2; getAngle and setPoints both depend on this order, while the
    // ButtonGroup registration order does not matter.
    return new AntialiasedRadioButton[] {northCenterButton, northRightButton, eastButton, southRightButton,
                                         southCenterButton, southLeftButton, westButton, northLeftButton};
  }

  //////////////////////////////////////////////

  /**
   * The chosen direction in radians, 0 pointing up and growing clockwise; 0 when none is chosen.
   */
  public double getAngle ()
  {
    AntialiasedRadioButton[] buttons = directionButtons ();
    // Walks the buttons in clockwise order and returns on the first selected one; the group allows
    // at most one.
    for (int i = 0; i < buttons.length; i++)
      if (buttons[i].isSelected ())
        return i * Math.PI / 4;
    return 0;
  }

  //////////////////////////////////////////////

  /**
   * Chooses the direction nearest to the one from the first point toward the second.
   */
  public void setPoints (Point2 from, Point2 to)
  {
    // Screen y grows downward, so the y difference is negated: straight up gives atan2(0,
    // positive) = 0 and a point to the right gives π/2, making the angle clockwise from up; from
    // (0,0) to (10,10) it is 3π/4.
    double a = Math.atan2 (to.x - from.x, -(to.y - from.y));
    // Divides into 45-degree steps and rounds to the nearest, so 3π/4 becomes 3 (south-right) and
    // -π/2 becomes -2; results run from -4 to 4.
    int i = (int) Math.round (a / (Math.PI / 4));
    // Adding 8 before the modulo folds negatives into 0..7, so -2 selects index 6 (west) and both
    // -4 and 4 select south; equal points give atan2(+0, -0) = π, which also selects south.
    // Selecting within the ButtonGroup clears the previous choice.
    directionButtons ()[(i + 8) % 8].setSelected (true);
  }

  //////////////////////////////////////////////

  private void initComponents () throws Exception
  {
    //
    // --- component initialization ---
    //

    setLayout (borderLayout);

    // East and west each hold a single centred button with no gaps.
    eastPanel.setLayout (eastLayout);
    eastLayout.setAlignment (StretchFlowLayout.ALIGN_CENTER);
    eastLayout.setHgap (0);
    eastLayout.setVgap (0);

    westPanel.setLayout (westLayout);
    westLayout.setAlignment (StretchFlowLayout.ALIGN_CENTER);
    westLayout.setHgap (0);
    westLayout.setVgap (0);

    // Top and bottom rows use a one-row grid, giving their three buttons equal cells; the left,
    // centre and right alignments push each button toward its own side of the compass.
    southPanel.setLayout (southLayout);

    southCenterButton.setOpaque (false);
    southCenterButton.setFocusPainted (false);
    southCenterButton.setHorizontalAlignment (SwingConstants.CENTER);
    southLayout.setColumns (3);

    southRightButton.setOpaque (false);
    southRightButton.setFocusPainted (false);
    southRightButton.setHorizontalAlignment (SwingConstants.RIGHT);

    northPanel.setLayout (northLayout);

    northCenterButton.setOpaque (false);
    northCenterButton.setFocusPainted (false);
    northCenterButton.setHorizontalAlignment (SwingConstants.CENTER);

    northRightButton.setOpaque (false);
    northRightButton.setFocusPainted (false);
    northRightButton.setHorizontalAlignment (SwingConstants.RIGHT);

    centerPanel.setLayout (centerLayout);

    northLeftButton.setOpaque (false);
    northLeftButton.setFocusPainted (false);

    eastButton.setOpaque (false);
    eastButton.setFocusPainted (false);

    southLeftButton.setOpaque (false);
    southLeftButton.setFocusPainted (false);

    westButton.setOpaque (false);
    westButton.setFocusPainted (false);

    // Buttons and sub-panels are non-opaque so this panel's background, set by applyTheme, shows
    // through around them.
    centerPanel.setOpaque (false);
    northPanel.setOpaque (false);
    southPanel.setOpaque (false);
    eastPanel.setOpaque (false);
    westPanel.setOpaque (false);

    northPanel.add (northLeftButton);
    northPanel.add (northCenterButton);
    northPanel.add (northRightButton);

    southPanel.add (southLeftButton);
    southPanel.add (southCenterButton);
    southPanel.add (southRightButton);

    eastPanel.add (eastButton);

    westPanel.add (westButton);

    add (centerPanel, BorderLayout.CENTER);
    add (northPanel, BorderLayout.NORTH);
    add (southPanel, BorderLayout.SOUTH);
    add (eastPanel, BorderLayout.EAST);
    add (westPanel, BorderLayout.WEST);

    centerPanel.add (compassButton, BorderLayout.CENTER);

    // Grouping makes the eight buttons exclusive; angles come from directionButtons, not from this
    // order.
    buttonGroup.add (southRightButton);
    buttonGroup.add (eastButton);
    buttonGroup.add (northRightButton);
    buttonGroup.add (northCenterButton);
    buttonGroup.add (northLeftButton);
    buttonGroup.add (westButton);
    buttonGroup.add (southLeftButton);
    buttonGroup.add (southCenterButton);
  }

  //////////////////////////////////////////////

  public void applyTheme (FrameStyle t)
  {
    // Only the background colour is themed.
    setBackground (t.getBaseColor ());
  }

  //////////////////////////////////////////////
}
