/*
 * Swing panel that renders a chart grid and its tick elements into an offscreen image, then copies
 * that image to the screen on paint. The GridView constructor builds the ElementList and registers
 * a resize listener. Each usable resize stores the new view size, rebuilds the buffer, recomputes
 * screen coordinates and marks the panel dirty. loadCommands feeds a GridModel to the element list
 * and then loads or clears the cover image. paint redraws the buffer only while it is dirty.
 * findElement picks the tick nearest a position by one of two rules.
 */
package app.axis;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

public class ChartPanel extends JPanel
{
  public ElementList elements;
  public GridView model = null;
  public Image buffer = null;
  public Graphics bufferGraphics = null;
  private Image backgroundImage = null;
  /**
   * Starts true so the first paint builds and fills the buffer before copying it.
   */
  private boolean dirty = true;
  /**
   * Taken from field 2 of the last UNIT command; findElement uses a different search rule for 0
   * and for 1, and any other value matches no tick.
   */
  private int unit = 0;

  public ChartPanel()
  {
    try
    {
      setupListeners();
    }catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public ChartPanel(GridView view)
  {
    try
    {
      model = view;
      elements = new ElementList(getToolkit(),view);
      setupListeners();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  private void setupListeners()throws Exception
  {
    // Swing's own double buffering is off; paint already copies one complete offscreen image.
    setDoubleBuffered(false);
    this.addComponentListener(new java.awt.event.ComponentAdapter()
    {
      public void componentResized(ComponentEvent e){onResized(e);}
    });
  }

  private void onResized(ComponentEvent e)
  {
    // Resize events with an empty area are ignored, so the view size and buffer never shrink to
    // zero.
    if (getWidth()<=0|getHeight()<=0) return;
    // A size of exactly 1024 by 1024 is also ignored, which leaves the previous view size and
    // buffer in place.
    if (getWidth() == 1024 && getHeight() == 1024) return;
    model.setViewSize(getWidth(),getHeight());
    // Must follow setViewSize, because createBuffer sizes the new image from model.getViewSize().
    createBuffer();
    elements.updateScreenCoords();
    markDirty();
  }

  /**
   * Releases the old graphics context and image before allocating a new image at the current view
   * size. Does nothing until a model is set.
   */
  public synchronized void createBuffer()
  {
    if (model==null) return;
    if (bufferGraphics!=null) bufferGraphics.dispose();
    if (buffer!=null) buffer.flush();
    buffer = createImage(model.getViewSize().width, model.getViewSize().height);
    bufferGraphics = buffer.getGraphics();
  }

  public void disposeBuffer()
  {
    if (bufferGraphics!=null) bufferGraphics.dispose();
    bufferGraphics = (Graphics) null;
    if (buffer!=null) buffer.flush();
    buffer = (Image) null;
  }

  public void loadCommands(GridModel commands)
  {
    if (commands==null) return;
    // Runs first because it rebuilds the elements and the screen bounds that loadImage then uses
    // to place the cover.
    elements.parseCommands(commands);
    for (int i = 0; i < commands.size(); i++)
    {
      String s = (String) commands.elementAt(i);
      if (s.startsWith("UNIT")) unit = commands.getIntField(s,2);
    }
    if (commands.hasCover())
    {
      // The cover is read twice: once for the renderer, which waits for it through the
      // MediaTracker, and once kept here for getBackgroundImage.
      elements.loadImage(getToolkit().createImage(commands.getCover()),new MediaTracker(this));
      backgroundImage = getToolkit().getImage(commands.getCover());
    }
    else
    {
      elements.clearImages();
    }
  }

  public void paint(Graphics g)
  {
    if (dirty) redraw();
    g.drawImage(buffer,0,0,this);
  }

  public void markDirty()
  {
    dirty = true;
    repaint();
  }

  public boolean isDirty() {return dirty;}

  /**
   * The buffer is made on first use. The grid is drawn before the elements, so ticks appear on top
   * of grid lines and the background.
   */
  public void redraw()
  {
    if (bufferGraphics==null) createBuffer();
    elements.updateScreenCoords();
    elements.updateImageBounds();
    elements.drawGrid(bufferGraphics);
    elements.drawElements(bufferGraphics);
    dirty = false;
  }

  public void setModelSize(int w,int h)
  {
    model.setViewSize(w,h);
  }

  public void setSegments(int size) {elements.setLineCount(size);}

  public void setScale(float boxtop){elements.applyScale(boxtop);}

  public float getMaxValue(){return elements.bottom;}

  /**
   * Only TICK elements with the given orientation are checked, and leeway is 0. With unit 0, a
   * negative position gives the largest value not above it, and a non-negative position the
   * smallest value not below it. Unit 1 swaps the two rules. Example, unit 0, ticks at -3, -1, 2
   * and 5: position 3 gives 5, and position -2 gives -3. Returns null when nothing qualifies.
   */
  public AxisTick findElement(int orientation,float position)
  {
    int n,count;
    float leeway,pos;
    AxisTick result = null;
    leeway = 0;
    count = elements.size();
    for (n=0;n<count;n++)
    {
      AxisTick element = elements.getElement(n);
      pos = element.getValue();

      if (element.hasType(AxisTick.TICK) && element.getOrientation()==orientation && unit==0)
      {
        if (position < 0 && pos <= position + leeway)
        {
          if (result==null) result = element;
          else if (pos > result.getValue()) result = element;
        }
        else if (position >= 0 && pos >= position - leeway)
        {
          if (result==null) result = element;
          else if (pos < result.getValue()) result = element;
        }
      }

      if (element.hasType(AxisTick.TICK) && element.getOrientation()==orientation && unit==1)
      {
        if (position < 0 && pos >= position - leeway)
        {
          if (result==null) result = element;
          else if (pos < result.getValue()) result = element;
        }
        else if (position >= 0 && pos <= position + leeway)
        {
          if (result==null) result = element;
          else if (pos > result.getValue()) result = element;
        }
      }
    }
    return result;
  }

  public Image getBuffer() {return buffer;}
  public Image getBackgroundImage() {return backgroundImage;}
}
