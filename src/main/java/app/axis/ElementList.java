/*
 * Holds the AxisTick elements built from a GridModel command list, together with the world bounds,
 * mark settings and screen bounds that those ticks read. parseCommands clears the list and makes a
 * first pass for an OVRL color override. A second pass dispatches on each command's prefix to set
 * bounds, colors and mark data, and to add ticks. It ends by converting bounds to pixels and
 * rescaling the background image. updateScreenCoords uses the GridView's origin and scale for this
 * and repositions every tick. Drawing goes first through the GridRenderer, then through each tick.
 */
package app.axis;

import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.RenderSolid;
import com.sygem.jazz3d3.primitive.Font3d;
import com.sygem.jazz3d3.primitive.Text3d;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.util.Vector;

public class ElementList extends Vector
{

  private GridRenderer renderer;
  GridView model = null;
  private Color color = Color.black;
  /**
   * Set by MARK field 3; also the size handed to fitFont when choosing the drawing font.
   */
  private float markSize=2;
  /**
   * left, top, right and bottom are the world-unit bounds from the BORD command.
   */
  float left = 0;
  float top = 0;
  float bottom = 0;
  float right = 0;
  int screenMarkX = 0;
  int screenMarkY = 0;
  int screenRadius = 0;
  int screenLeft = 0;
  int screenTop = 0;
  int screenBottom = 0;
  int screenRight = 0;
  float markX = 0;
  float markY = 0;
  float markRadius = 0;
  boolean markVisible = false;
  boolean markFilled = false;
  int unit = 0;
  private int repeatCount = 1;
  /**
   * Stays 0 until a BORD command is parsed.
   */
  private float maxExtent = 0;
  private Font3d font3d = null;
  private RenderSolid renderer3d = new RenderSolid();

  public ElementList(Toolkit toolkit,GridView _model)
  {
    model = _model;
    renderer = new GridRenderer(toolkit,model);
  }

  /**
   * Largest of |left|, right, |top| and bottom, but at least 1. right and bottom are compared
   * without taking their absolute value. Example: left -4, top -2, right 3, bottom 6 gives 6; all
   * bounds zero give 1.
   */
  private float computeExtent()
  {
    float distance;
    distance = Math.abs(left);
    if (distance < right) distance = right;
    if (distance < Math.abs(top)) distance = Math.abs(top);
    if (distance < bottom) distance = bottom;
    return Math.max(distance,1);
  }

  public float unitsFromPixels(float pixels)
  {
    return pixels/maxExtent;
  }


  public GridView getModel()
  {
    return model;
  }

  public int getMode() {return renderer.getMode();}
  public float getBottom() {return bottom;}
  public Color getColor() {return color;}

  public void setRepeatCount(int count) {repeatCount = count;}
  public void setLineCount(int count) {renderer.setLineCount(count);}
  public void setRepeatAndLines(int rc,int lc){setRepeatCount(rc);setLineCount(lc);}
  public void clearImages() {renderer.clearImages();}
  /**
   * Uses the current screen bounds, so it must come after updateScreenCoords has run for the
   * latest bounds.
   */
  public void loadImage(Image image,MediaTracker tracker)
  {
    renderer.setImage(image,tracker,screenLeft,screenTop,screenRight-screenLeft,screenBottom-screenTop);
  }
  public void updateImageBounds()
  {
    renderer.scaleImage(screenLeft,screenTop,screenRight-screenLeft,screenBottom-screenTop);
  }

  public AxisTick getElement(int idx) {return (AxisTick) elementAt(idx);}

  public AxisTick addChartElement(AxisTick tick)
  {
    addElement(tick);
    return tick;
  }

  public void parseCommands(GridModel commands)
  {
    String s;
    float value = 0F;
    Color majorColor = Color.black;
    Color minorColor = Color.black;
    Color hashColor = Color.black;
    Color overlayColor = null;
    int orientation = AxisTick.VERTICAL;
    renderer.applyCommands(commands);
    // The list is rebuilt from scratch on every call.
    removeAllElements();

    // Scanning for OVRL first lets it override MAJC, MINC, HASH and MARK colors wherever it
    // appears in the list. If there are several, the last one wins.
    for (int i=0;i<commands.size();i++)
    {
      s = (String) commands.elementAt(i);
      if (s.startsWith("OVRL"))
      {
        overlayColor = GridModel.getColor(s,1);
        majorColor = overlayColor;
        minorColor = overlayColor;
        hashColor = overlayColor;
        color = overlayColor;
      }
    }

    for (int i=0;i<commands.size();i++)
    {
      s = (String) commands.elementAt(i);

      if (s.startsWith("GRID"))
      {
        // Fields 1 to 4 are the step values, field 5 the renderer mode, field 6 the border style
        // and field 7 the grid line color.
        model.setSteps(GridModel.getIntField(s,1),GridModel.getIntField(s,2),GridModel.getIntField(s,3),GridModel.getIntField(s,4));
        renderer.setMode(GridModel.getIntField(s,5));
        model.setBorderStyle(GridModel.getIntField(s,6));
        renderer.setLineColor(GridModel.getColor(s,7));
        }
      if (s.startsWith("BORD"))
      {
        left = GridModel.getFloatField(s,1);
        top = GridModel.getFloatField(s,2);
        right = GridModel.getFloatField(s,3);
        bottom = GridModel.getFloatField(s,4);
        // The extent is computed before scaling. applyScale(2) fits the model to the new bounds
        // and refreshes screen coordinates, and the renderer then centres on the bounds' midpoint.
        maxExtent = computeExtent();
        applyScale(2);
        renderer.centerOn(left,top,right,bottom);
        renderer.setBackgroundColor(GridModel.getColor(s,5));
        }
      if (s.startsWith("UNIT")) unit = GridModel.getIntField(s,2);
      if (s.startsWith("MAJC") && overlayColor==null) majorColor = GridModel.getColor(s,1);
      if (s.startsWith("MINC") && overlayColor==null) minorColor = GridModel.getColor(s,1);
      if (s.startsWith("HASH") && overlayColor==null) hashColor = GridModel.getColor(s,1);
      if (s.startsWith("MARK"))
      {
        markX = GridModel.getFloatField(s,1);
        markY = GridModel.getFloatField(s,2);
        markSize = GridModel.getFloatField(s,3);
        if (overlayColor==null) color = GridModel.getColor(s,4);
        // The radius defaults to markY unless a later MRK2 command sets it.
        markRadius = markY;
        }
      if (s.startsWith("MRK2"))
      {
        markRadius = GridModel.getFloatField(s,1);
        markFilled = GridModel.getField(s,2).startsWith("1");
        }
      if (s.startsWith("VT")|s.startsWith("HZ"))
      {

        value = GridModel.getFloatField(s,1);
        if (s.startsWith("VT")) orientation = AxisTick.VERTICAL;
        if (s.startsWith("HZ")) orientation = AxisTick.HORIZONTAL;

        if (s.startsWith("VTMJ")|s.startsWith("HZMJ"))
        {
          // Only a field starting with "0" hides the mark; any other text shows it.
          boolean hasMark = !(GridModel.getField(s,2).startsWith("0"));
          String t = GridModel.getField(s,3);
          // A field holding a single backtick counts as an empty label.
          if (t.equalsIgnoreCase("`")) t = "";
          String label;
          if (t.length()>0) label = t;
          else{
            // With unit 0 the label is a distance from the border. Vertical ticks use |left| -
            // |value|; horizontal ticks use |top| - |value| when the value is negative, otherwise
            // |bottom| - |value|. Example: left -10 and VTMJ value -4 give "6.0", shortened to
            // "6". Any other unit uses |value|.
            if (unit==0)
            {
              float xx = GridModel.getFloatField(s,1);
              if (orientation == AxisTick.VERTICAL) {
                label = Float.toString(Math.abs(left) - Math.abs(xx));
              } else {
                if (xx < 0)
                {
                  label = Float.toString(Math.abs(top) - Math.abs(xx));
                }
                else
                {
                  label = Float.toString(Math.abs(bottom) - Math.abs(xx));
                }
              }
            }
            else
            {
              label = Float.toString(Math.abs(GridModel.getFloatField(s,1)));
            }
            if (label.endsWith(".0")) label = label.substring(0,label.length()-2);
          }
          addElement(new AxisTick(this,orientation,AxisTick.TICK,majorColor,value,label,hasMark));
        }
        // MN commands become MAJOR_TICK elements in the minor color; HS, HM and TK become GRID,
        // MEDIUM_TICK and FRAME elements in the hash color.
        if (s.startsWith("VTMN")|s.startsWith("HZMN"))
        {
          addElement(new AxisTick(this,orientation,AxisTick.MAJOR_TICK,minorColor,value));
        }
        if (s.startsWith("VTHS")|s.startsWith("HZHS"))
        {
          addElement(new AxisTick(this,orientation,AxisTick.GRID,hashColor,value));
        }
        if (s.startsWith("VTHM")|s.startsWith("HZHM"))
        {
          addElement(new AxisTick(this,orientation,AxisTick.MEDIUM_TICK,hashColor,value));
        }
        if (s.startsWith("VTTK")|s.startsWith("HZTK"))
        {
          addElement(new AxisTick(this,orientation,AxisTick.FRAME,hashColor,value));
        }
      }
    }
    updateScreenCoords();
    rescaleImage();
  }

  private void setupFont(Graphics graphics)
  {
    graphics.setFont(model.fitFont(graphics,new Font("Dialog",Font.BOLD,12),markSize));
  }

  public void drawGrid(Graphics graphics)
  {
    renderer.paint(graphics);
  }

  /**
   * The font is set even when repeatCount is 0. Each pass n draws every element at n and at -n, so
   * pass 0 draws each element twice. Example: repeatCount 2 draws at offsets 0, 0, 1 and -1.
   */
  public void drawElements(Graphics g)
  {
    int n,i;

    setupFont(g);
    if (repeatCount==0)
    {
      return;
    }
    for (n=0;n<repeatCount;n++)
    {
      for (i=0;i<size();i++)
      {
        getElement(i).drawAt(g,n);
        getElement(i).drawAt(g,-n);
      }
    }
  }

  public void drawAll(Graphics g)
  {
    drawGrid(g);
    drawElements(g);
  }

  /**
   * Mark values are scaled only, as lengths relative to the origin. Bounds are scaled and then
   * offset by the origin. The radius uses the Y scale. Example: originX 100, pixelsPerUnitX 20 and
   * left -2 give screenLeft 60.
   */
  public void updateScreenCoords()
  {
    screenMarkX = Math.round(markX * model.pixelsPerUnitX);
    screenMarkY = Math.round(markY * model.pixelsPerUnitY);
    screenRadius = Math.round(markRadius * model.pixelsPerUnitY);
    screenLeft = model.originX + Math.round(left * model.pixelsPerUnitX);
    screenRight = model.originX + Math.round(right * model.pixelsPerUnitX);
    screenTop = model.originY + Math.round(top * model.pixelsPerUnitY);
    screenBottom = model.originY + Math.round(bottom * model.pixelsPerUnitY);
    int size = size();
    for (int i = 0; i < size; i++) {
      getElement(i).updatePosition(model);
    }
  }

  public void applyScale(float newheight)
  {
    model.fitToBounds(left,top,right,bottom,newheight);
    updateScreenCoords();
  }

  /**
   * Fits the view to the value range of TICK and MAJOR_TICK elements; | binds tighter than &&, so
   * the orientation test applies to both types. Horizontal values set the top and bottom, vertical
   * values the left and right. The X offset is (|l| - |r|) truncated, divided by -2. Example: l -6
   * and r 2 give 4, then -2.
   */
  public void fitToElements(float boxtop)
  {
    float l = Float.MAX_VALUE;
    float t = Float.MAX_VALUE;
    // r and b start at the most negative float, so they track the largest value even when every
    // value is negative.
    float r = -Float.MAX_VALUE;
    float b = -Float.MAX_VALUE;
    for (int idx = 0;idx<size();idx++)
    {
      AxisTick el = getElement(idx);
      float d = el.getValue();
      if (el.hasType(AxisTick.TICK)|el.hasType(AxisTick.MAJOR_TICK) && el.isHorizontal())
        {if (t>d) t=d;if (b<d) b=d;}
      if (el.hasType(AxisTick.TICK)|el.hasType(AxisTick.MAJOR_TICK) && !el.isHorizontal())
        {if (l>d) l=d;if (r<d) r=d;}
    }
    model.fitToBounds(l,t,r,b,boxtop);
    model.setOffset(new Float(Math.abs(l)-Math.abs(r)).intValue() / -2, new Float(Math.abs(t)-Math.abs(b)).intValue()/2);
    updateScreenCoords();
  }

  /**
   * Flattens every element's 3D objects into one array, in list order.
   */
  public Object3d[] getObjects3d()
  {
    Vector v = new Vector();
    for (int idx=0;idx<size();idx++)
    {
      AxisTick e = getElement(idx);
      Object3d[] objs = e.getObject3ds();
      for (int i=0;i<objs.length;i++)
      {
        v.add(objs[i]);
      }
    }
    Object3d[] result = new Object3d[v.size()];
    v.copyInto(result);
    return result;
  }

  /**
   * The font file is loaded once and reused. The method returns null while the file at
   * model.getFontPath() is missing. Text takes the list's current color and is turned 180 degrees
   * about the z axis when inverted.
   */
  public Text3d createText3d(String text,float x,float y,boolean inverted)
  {
    if (font3d==null)
    {
      File fontfile = new File(model.getFontPath());
      if (!fontfile.exists()) return null;
      font3d = new Font3d(model.getFontPath());
    }
    Text3d output = new Text3d(text,font3d,.06,.06,.0001,x,y,0);
    output.setRenderer(renderer3d);
    output.setColour((double)(color.getRed()),(double)(color.getGreen()),(double)(color.getBlue()));

    if (inverted) output.rotateLocal(0,0,180);

    return output;
  }

  private void rescaleImage()
  {
    renderer.scaleImage(screenLeft,screenTop,screenRight-screenLeft,screenBottom-screenTop);
  }
}
