/*
 * Paints the background color, an optional scaled background image and grid lines, using geometry
 * from the shared GridView. Images load synchronously through a MediaTracker: setImage waits for
 * the source under ID 0, then scaleImage makes a copy sized to the screen bounds and waits for it
 * under ID 1. In MODE_GRID, paint draws full-length lines stepping outward from the origin in both
 * directions until neither side fits. In MODE_RADIAL it plots single-pixel dots where column
 * positions meet row positions. Setters tell registered TickListeners through a RenderEvent.
 */
package app.axis;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Vector;

public class GridRenderer
{
  public static int MODE_RADIAL = 0;
  public static int MODE_GRID = 1;

  private GridView model = null;
  private int mode = MODE_GRID;
  private Color lineColor = Color.lightGray;
  private Color backgroundColor = Color.white;
  private java.util.Vector listeners = new java.util.Vector();
  private int lineCount = 1;
  private Image source_image = null;
  private Image scaled_image = null;
  private Point offset = new Point();
  private Point scaledSize = new Point();
  private MediaTracker tracker = null;

  public GridRenderer(Toolkit toolkit,GridView model)
  {
    this.model = model;
  }

  public void applyCommands(GridModel commands)
  {
    model.loadFrom(commands);
  }

  /**
   * Values above 1 are clamped to 1; 0 or less makes paint draw no lines.
   */
  public void setLineCount(int c) {
    if (c > 1) c = 1;
    lineCount = c;
  }

  public void clearImages()
  {
    if (scaled_image!=null) scaled_image.flush();
    scaled_image = null;
    if (source_image!=null) source_image.flush();
    source_image = null;
    notifyListeners();
  }

  /**
   * Returns true only when the source image loaded. After an error or interruption the source is
   * dropped. The tracker stored here is the one scaleImage uses; scaleImage returns early until a
   * source exists, so it never runs without one.
   */
  public boolean setImage(Image new_image,MediaTracker tracker,int x,int y,int w,int h)
  {
    int rc;
    this.tracker = tracker;
    if (scaled_image!=null) scaled_image.flush();
    if (source_image!=null) source_image.flush();
    source_image = new_image;
    scaled_image = null;
    tracker.addImage(source_image,0);
    rc = 0;
    try {
      tracker.waitForID(0);
      if (tracker.isErrorID(0)) rc = 1;
    } catch (Exception e) {
      rc = 1;
    }
    tracker.removeImage(source_image);
    if (rc!=0) {
      source_image.flush();
      source_image = null;
    }
    else scaleImage(x,y,w,h);
    if (source_image!=null) return true;
    return false;
  }

  public void scaleImage(int px,int py,int w,int h)
  {
    boolean error;
    if (source_image==null) return;
    if (w==0|h==0) return;
    // A new scaled copy is made only when the size changed or no copy exists; otherwise only the
    // offset moves. After a failed scale, scaled_image is null, so the next call tries again.
    if ( (w!=scaledSize.x) | (h!=scaledSize.y) | (scaled_image==null) )
    {
      if (scaled_image!=null) scaled_image.flush();
      scaled_image = source_image.getScaledInstance(w,h,Image.SCALE_FAST);

      tracker.addImage(scaled_image,1);
      try {
        tracker.waitForID(1);
        error = tracker.isErrorID(1);
      } catch (Exception e) {
        error = true;
      }
      tracker.removeImage(scaled_image);
      if (error)
      {
        scaled_image.flush();
        scaled_image = null;
      }
      scaledSize.x = w;
      scaledSize.y = h;
    }
    offset.x = px;
    offset.y = py;
  }

  private boolean drawClippedLine(Graphics g,int x1,int y1,int x2,int y2)
  {
    // A line is rejected whole if any endpoint lies outside the view; there is no partial
    // clipping. The result tells the outward loops in paint when to stop.
    if (x1<0|x2<0|y1<0|y2<0) return false;
    int width = model.getViewSize().width;
    if (x1>width|x2>width) return false;
    int height = model.getViewSize().height;
    if (y1>height|y2>height) return false;
    g.drawLine(x1,y1,x2,y2);
    return true;
  }

  /**
   * Row positions are checked against the view height.
   */
  private boolean addVisibleX(int x,Vector v)
  {
    if (x < 0 | x > model.getViewSize().height) return false;
    v.add(new Integer(x));
    return true;
  }
  /**
   * Rows sit at originY plus and minus round(k * thickY) for k = 0, 1, 2 and so on. k = 0 adds the
   * origin twice. The loop stops at the first step where neither side is visible, once something
   * has been added. Example: thickY 10, originY 50 and height 60 give rows 50, 50, 60, 40, 30, 20,
   * 10 and 0.
   */
  private int[] computeLinePositions()
  {
    Vector v = new Vector();
    int o=0,x=0;
    boolean done = true;
    boolean drawn= false;
    while (drawn|done)
    {
      o = Math.round(x++ * model.thickY);
      drawn = addVisibleX(model.originY+o,v)|addVisibleX(model.originY-o,v);
      if (drawn) done = false;
    }
    int[] a = new int[v.size()];
    for (int i=0;i<a.length;i++)
    {
      a[i] = ((Integer) v.elementAt(i)).intValue();
    }
    return a;
  }

  private boolean drawLinesAt(Graphics g,int lines[],int x)
  {
    if (x<0|x>model.getViewSize().width) return false;
    for (int i=0;i<lines.length;i++)
    {
      g.drawLine(x,lines[i],x,lines[i]);
    }
    return true;
  }

  public void paint(Graphics g)
  {
    int cx=0,cy=0;
    float x=0,y=0;
    boolean done=true;
    boolean drawn= false;
    boolean xdrawn,xdone,ydrawn,ydone;
    int[] lines = (int[]) null;
    if (mode == MODE_RADIAL)
    {
      lines = computeLinePositions();
    }
    g.setColor(backgroundColor);
    Dimension viewSize = model.getViewSize();
    g.fillRect(0,0,viewSize.width,viewSize.height);
    if (scaled_image!=null)
    {
      // repeat until the image has been drawn completely
      while (!g.drawImage(scaled_image,offset.x,offset.y,(ImageObserver) null)) ;
    }
    g.setColor(lineColor);
    for (int i=0;i<lineCount;i++)
    {
      x=0;
      drawn = false;
      done = true;
      while (drawn|done)
      {
        // The column offset adds the pass index and model.reserved; rows add model.borderPixels
        // instead.
        cx = Math.round(x++ * model.thickX);
        cx+=i+model.reserved;
        if (mode==MODE_GRID)
        {
          xdrawn = drawClippedLine(g,model.originX+cx,0,model.originX+cx,viewSize.height);
          xdone = drawClippedLine(g,model.originX-cx,0,model.originX-cx,viewSize.height);
        }
        else
        {
          xdrawn = drawLinesAt(g,lines,model.originX+cx);
          xdone = drawLinesAt(g,lines,model.originX-cx);
        }
        drawn = xdrawn|xdone;
        if (drawn) done = false;
      }

      if (mode==MODE_GRID)
      {
        y=0;
        drawn = false;
        done = true;
        while (drawn|done)
        {
          cy = Math.round(y++ * model.thickY);
          cy+=i+model.borderPixels;
          ydrawn = drawClippedLine(g,0,model.originY+cy,viewSize.width,model.originY+cy);
          ydone = drawClippedLine(g,0,model.originY-cy,viewSize.width,model.originY-cy);
          drawn = ydrawn|ydone;
          if (drawn) done = false;
        }
      }

    }
  }

  public int getMode() {return mode;}
  public void setMode(int mode)
  {
    this.mode = mode;
    notifyListeners();
  }

  public void centerOn(float x1,float y1,float x2,float y2)
  {
    // Moves the view so the midpoint of the bounds sits at the origin. Example: x1 -4 and x2 10
    // give a midpoint of 3 and an X offset of -3.
    model.setOffset(-(Math.round((x1+x2)/2)),-(Math.round((y1+y2)/2)));
    notifyListeners();
  }

  public void setBackgroundColor(Color c)
  {
    backgroundColor = c;
    notifyListeners();
  }

  public void setLineColor(Color c)
  {
    lineColor = c;
    notifyListeners();
  }

  /**
   * Every registered listener receives a new event whose source is this renderer, in the order
   * they were added.
   */
  public void notifyListeners()
  {
    RenderEvent event = new RenderEvent(this);
    for (int i=0;i<listeners.size();i++)
    {
      ((TickListener) listeners.elementAt(i)).tickChanged(event);
    }
  }

  public synchronized void addListener(TickListener list)
  {
    listeners.addElement(list);
  }

  public synchronized void removeListener(TickListener list)
  {
    listeners.removeElement(list);
  }
}
