/*
 * Dockable panel built from a ControlWidget strip along its top or left edge, an optional centre
 * panel, and an optional panel placed inside the strip's east side. Most accessors forward
 * straight to the widget, which holds label, colour, orientation, drag target and content
 * visibility. A double click on the strip and the strip's content action call the overridable
 * onDoubleClick and onControlAction hooks. With a key and an Application, the panel's location is
 * stored and read through the context's network handler, and onShow runs when no usable stored
 * position exists.
 */
package py3d.ui;

import app.license.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import py3d.app.Application;

public class DockPanel extends JPanel
{
  //////////////////////////////////////////////
  
  public static boolean visibleByDefault = true;
  public static boolean trackingEnabled  = false;
  
  //////////////////////////////////////////////
  
  private Application         context;
  /**
   * Mirrors the current border choice; only setRaised changes it.
   */
  private boolean             raisedBorder     = true;
  /**
   * Key for the stored location; while null, saveLocation and restoreLocation do nothing.
   */
  private String              locationKey      = null;

  private JPanel              centerContent    = null;
  private JPanel              eastContent      = null;
  /**
   * Replaced by a themed widget in the Application constructor before initComponents runs.
   */
  private ControlWidget       control          = new ControlWidget ();
  private final BorderLayout  layout           = new BorderLayout ();

  //////////////////////////////////////////////

  public DockPanel ()
  {
    try
    {
      initComponents ();
      // Without an Application the panel stays flat and context stays null.
      setRaised (false);
    }
    catch (Exception ex)
    {
      ex.printStackTrace ();
    }
  }
  
  //////////////////////////////////////////////

  public DockPanel (boolean visible, Application ctx)
  {
    try
    {
      this.context = ctx;
      // Must come before initComponents, which adds the widget and attaches listeners; swapping it
      // afterwards would leave the first widget in the layout.
      control = new ControlWidget (ctx.getDialogs ());
      
      initComponents ();
      
      setRaised (visible);
      setBackground (ctx.getDialogs ().getBaseColor ());
    }
    catch (Exception ex)
    {
      ex.printStackTrace ();
    }
  }
  
  //////////////////////////////////////////////

  public DockPanel (String key, boolean visible, Application ctx)
  {
    this (visible, ctx);
    // Set after delegation, so the key is not yet known while the panel is being built.
    locationKey = key;
  }
  
  //////////////////////////////////////////////

  private void initComponents () throws Exception
  {
    setDoubleBuffered (false);
    setLayout (layout);

    // The strip starts horizontal at the top with its content hidden.
    setControlSide (ControlWidget.HORIZONTAL);
    setControlFlag (false);
    
    add (control, BorderLayout.NORTH);
    
    this.control.addMouseListener (new MouseAdapter ()
    {
      @Override
      public void mousePressed (MouseEvent e)
      {
        // Fires on the second press of a double click, not on release.
        if (e.getClickCount () == 2)
        {
          onDoubleClick ();
        }
      }
    });
    
    this.control.addContentListener (new ActionListener ()
    {
      @Override
      public void actionPerformed (ActionEvent e)
      {
        onControlAction ();
      }
    });
  }
  
  //////////////////////////////////////////////
  
  public void onDoubleClick ()
  {
    // for override purposes
  }
  
  //////////////////////////////////////////////
  
  public void setRaised (boolean value)
  {
    raisedBorder = value;
    
    // Raised gives a bevelled frame; otherwise an empty border with zero insets.
    if (raisedBorder)
      setBorder (BorderFactory.createRaisedBevelBorder ());
    else
      setBorder (BorderFactory.createEmptyBorder ());
  }
  
  //////////////////////////////////////////////
  
  public boolean isRaised ()
  {
    return (raisedBorder);
  }

  //////////////////////////////////////////////

  public void setControlFlag (boolean value)
  {
    control.setContentVisible (value);
  }
  
  //////////////////////////////////////////////
  
  public boolean isControlActive ()
  {
    return (control.isContentVisible ());
  }
  
  //////////////////////////////////////////////
  
  public void setControlText (String value)
  {
    control.setLabel (value);
  }
  
  //////////////////////////////////////////////
  
  public String getControlText ()
  {
    return (control.getLabel ());
  }

  //////////////////////////////////////////////
  
  public Color getControlColor ()
  {
    return (control.getLabelColor ());
  }
  
  //////////////////////////////////////////////
  
  public void setControlColor (Color value)
  {
    control.setLabelColor (value);
  }
  
  //////////////////////////////////////////////
  
  public void setControlSide (int value)
  {
    control.setOrientation (value);
    // Removing first lets the widget move between the north and west slots; the side follows the
    // orientation the widget reports after setOrientation.
    remove (control);
    
    if (control.getOrientation () == ControlWidget.HORIZONTAL)
      add (control, BorderLayout.NORTH);
    else
      add (control, BorderLayout.WEST);
  }
  
  //////////////////////////////////////////////
  
  public int getControlSide ()
  {
    return (control.getOrientation ());
  }
  
  //////////////////////////////////////////////
  
  public void setControlSize (int value)
  {
    control.setSize (value);
  }
  
  //////////////////////////////////////////////
  
  public int getControlMode ()
  {
    return (control.getWidgetSize());
  }
  
  //////////////////////////////////////////////
  
  public void setToolTip (String value)
  {
    // When tooltips are disabled globally nothing is set, so any earlier tip stays in place.
    if (!WindowUtil.tooltipsDisabled())
      control.setToolTipText (value);
  }
  
  //////////////////////////////////////////////
  
  public void setControlVisible (boolean value)
  {
    this.control.setVisible (value);
  }
  
  //////////////////////////////////////////////
  
  public boolean isControlVisible ()
  {
    return (this.control.isVisible ());
  }
  
  //////////////////////////////////////////////
  
  @Override
  public void setSize (int w, int h)
  {
    super.setSize (w, h);
    // Revalidating makes the layout follow a size set directly rather than by a parent layout.
    revalidate ();
  }
  
  //////////////////////////////////////////////
  
  public void showControl (boolean flag, Container target)
  {
    control.setTarget (target);
    control.setDragEnabled (flag);
  }

  //////////////////////////////////////////////
  
  public void setControlEnabled (boolean flag)
  {
    // Passing a null target clears any floating container while setting the drag flag.
    showControl (flag, null);
  }
  
  //////////////////////////////////////////////
  
  public boolean isControlDraggable ()
  {
    return (control.isDragEnabled ());
  }
  
  //////////////////////////////////////////////
  
  public boolean isControlFloating ()
  {
    return (control.hasTarget ());
  }
  
  //////////////////////////////////////////////
  
  public Container getControlContainer ()
  {
    return (control.getTargetContainer ());
  }

  //////////////////////////////////////////////
  
  public void setEastContent (JPanel value)
  {
    // The east panel lives inside the control widget, not in this panel; the previous one is
    // removed before the new one is added.
    if (eastContent != null)
      control.remove (eastContent);

    eastContent = value;
    
    if (eastContent != null)
      control.add (eastContent, BorderLayout.EAST);
  }
  
  //////////////////////////////////////////////
  
  public void onShow ()
  {
    // for override purposes
  }
  
  //////////////////////////////////////////////
  
  public void forgetLocation ()
  {
    context.getNetworkHandler ().removePanelLocation (locationKey);
  }
  
  //////////////////////////////////////////////
  
  public void saveLocation ()
  {
    if (locationKey == null)
      return;
    
    context.getNetworkHandler ().setPanelLocation (locationKey, getLocation ());
  }
  
  //////////////////////////////////////////////
  
  // moves to the stored position if it lies inside the given bounds,
  // otherwise falls back to onShow ().
  
  public void restoreLocation (Rectangle defaultBounds)
  {
    if (locationKey == null)
      return;
    
    if (defaultBounds == null)
    {
      onShow ();
      return;
    }
    
    Point p = context.getNetworkHandler ().getPanelLocation (locationKey);
    
    if (p == null)
    {
      onShow ();
      return;
    }
    
    // Example: a stored point (10, 10) on a 200x100 panel gives (10, 10, 200, 100), which fits
    // inside bounds (0, 0, 800, 600), so the panel moves there; a stored point (700, 10) would
    // stick out and onShow runs instead.
    Rectangle r = new Rectangle (p.x, p.y, getWidth (), getHeight ());
    
    if (defaultBounds.contains (r))
      setLocation (p);
    else
      onShow ();
  }
  
  //////////////////////////////////////////////
  
  public boolean isContainedIn (Rectangle r, boolean allowOverlap)
  {
    // getBounds gives a new Rectangle, so shifting it by r's origin leaves the panel unchanged.
    // Containment holds when the union adds nothing to r: r = (100, 100, 400, 300) and bounds (50,
    // 50, 100, 100) give r2 = (150, 150, 100, 100), inside r, so true.
    Rectangle r2 = getBounds ();
    r2.translate (r.x, r.y);
    
    if (r.union (r2).equals (r))
      return (true);
    
    // With overlap allowed, any intersection counts as well.
    if (allowOverlap && r.intersects (r2))
      return (true);
    
    return (false);
  }
  
  //////////////////////////////////////////////
  
  public JPanel getCenterContent ()
  {
    return (centerContent);
  }

  //////////////////////////////////////////////
  
  public void onControlAction ()
  {
    // for override purposes
  }

  //////////////////////////////////////////////
  
  public String getLocationKey ()
  {
    return (locationKey);
  }
  
  //////////////////////////////////////////////
  
  public void setCenterContent (JPanel value)
  {
    // The centre panel replaces any earlier one in the BorderLayout centre; null just removes it.
    if (centerContent != null)
      remove (centerContent);
    
    centerContent = value;
    
    if (centerContent != null)
      add (centerContent, BorderLayout.CENTER);
  }
  
  //////////////////////////////////////////////

  public boolean hasCenterContent ()
  {
    if (centerContent != null)
      return (true);
    else
      return (false);
  }

  //////////////////////////////////////////////
  
  public Application getContext ()
  {
    return (context);
  }
  
  //////////////////////////////////////////////
}
