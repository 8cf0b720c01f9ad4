/*
 * Turns grid settings (major and minor steps, border style, zoom, view size in pixels, origin
 * offset) into derived values: pixels per grid unit, the origin pixel, cell steps, border
 * thickness and snap units. Every setter that changes an input calls recalculate, which recomputes
 * all derived fields together and then tells each registered ModelListener. Settings can be read
 * from a GridModel's GRID and BORD lines through loadFrom. toModel and toScreen then map between
 * pixels and grid units using the current scale and origin, mirrored when inverted. snapToLevel
 * rounds points to a fraction of the snap step, and fitFont picks a font size for a height in grid
 * units.
 */
package app.axis;

import app.format.FloatVector;
import app.format.Point2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/** View parameters in viewing (pixel) units.<br>
  * Math for encapsulation of view of grid.<br>
  *<br>
  * Note: originX & Y are location of origin of the grid.<br>
  */
public class GridView
{
  /*_____________________________________________________________________
   *
   * GridView
   *___________________________________________________________________*/
  static final public int LEVEL_ONE = 1;
  /**
   * Snap levels select the divisor of snapStep in snapToLevel; any other value, LEVEL_ONE
   * included, snaps to the full step.
   */
  static final public int LEVEL_TWO = 2;
  static final public int LEVEL_FOUR = 4;
  static final public int LEVEL_EIGHT = 8;
  static final public int LEVEL_SIXTEEN = 16;

  private int  snapLevel = LEVEL_ONE;

  /*_____________________________________________________________________
   *
   * Grid
   *___________________________________________________________________*/

  private int viewWidth   = 100;        // in pixels
  private int viewHeight  = 100;
  /**
   * zoom is the view width in grid units, since recalculate sets pixelsPerUnitX to viewWidth/zoom.
   */
  public  int zoom     = 150;
  /**
   * Replaced by recalculate with zoom*viewHeight/viewWidth, the view height in grid units; for the
   * default 100 by 100 view it becomes 150.
   */
  public  float unitWidth = zoom *.525f;
  public  float thickX    = 0;
  public  float thickY    = 0;
  public  float pixelsPerUnitX   = 0;
  public  float pixelsPerUnitY   = 0;
  public  float cellStepX;
  public  float cellStepY;
  public  float cellScaleX;
  public  float cellScaleY;
  public  int   reserved  = 0;
  public  int   borderPixels  = 0;   // border pixels

  public  int majorStepX  = 8;
  public  int majorStepY  = 5;
  /**
   * Initialized from the major steps, so the defaults are 8 and 5 until setSteps, a setter or
   * loadFrom changes them.
   */
  public  int minorStepX  = majorStepX;
  public  int minorStepY  = majorStepY;
  public  int originX;
  public  int originY;
  /**
   * Offsets are in grid units and shift the origin away from the view centre.
   */
  private int offsetX    = 0;
  private int offsetY    = 0;
  /**
   * Multiplies the cell steps to give the border thickness; style 4 also sets borderPixels.
   */
  private int borderStyle = 2;

  // snap units per snap level
  private float snapStep = 1;
  private float snapHalf = 1;
  private float snapQuarter = 1;
  private float snapEighth = 1;
  private float snapSixteenth = 1;

  // inverted flag, applied in toScreen
  private boolean inverted = false;

  // border - set from fields 1,2,3,4 of the BORD line in grid file
  private float borderLeft;
  private float borderRight;
  private float borderTop;
  private float borderBottom;
  public float borderWidth = 1;

    /*
     * Objects which register for update notification use this.
     */
    private Vector listeners = new Vector();

  private String fontPath = "lib/fonts/Arial.f3d";

  public int generation = 0;
  /*_______________________________________________________________________
   *
   *                                                   objects, constructors
   *_____________________________________________________________________*/

  public GridView()
  {
    // Derives all computed fields from the defaults; no listener is registered yet, so the
    // notification reaches nobody.
    recalculate();

  } //()



  /*  */
  public GridView( String fontFile )
  {
    if ( fontFile != null )
    {
        fontPath = fontFile;
    }

    recalculate();
  } //(fontFile)

  /*  */
  public GridView(GridView g)
  {
    // copyFrom takes settings and derived values but not the listener list, so the copy starts
    // with no listeners.
    copyFrom(g);
    recalculate();
  } //(grid)

  /***************************************************************************************
   * Recalculate all internal.
   *
   */
  private void recalculate()
  {
    // Keeps both axes at the same pixel scale: for zoom 150 and a 200 by 100 view, unitWidth is
    // 75, and both pixelsPerUnitX (200/150) and pixelsPerUnitY (100/75) come to about 1.333.
    unitWidth    = zoom * (float) viewHeight / viewWidth ;

    // With the default steps 8 and 5, cellScaleX is 1.6 and cellScaleY, from the minor steps, is
    // also 1.6.
    cellScaleX      = (float)majorStepX/(float)majorStepY;
    cellScaleY      = (float)minorStepX/(float)minorStepY;

    float xCellWidth   = zoom   * cellScaleX;
    float yCellWidth   = unitWidth    * cellScaleY;

    // cellStepX equals pixelsPerUnitX divided by cellScaleX; for the 200 by 100 example it is
    // 200/(150*1.6), about 0.833.
    cellStepX   = viewWidth/xCellWidth;
    cellStepY   = viewHeight/yCellWidth;

    pixelsPerUnitX  = (float) viewWidth/zoom;
    pixelsPerUnitY  = (float) viewHeight/unitWidth;

    // The origin sits at the view centre plus the offset in pixels, cut to int: offsetX 30 at
    // 1.333 pixels per unit puts originX at 100+40 = 140.
    originX    = viewWidth /2 + (int) (offsetX * pixelsPerUnitX);
    originY    = viewHeight/2 + (int) (offsetY * pixelsPerUnitY);
    thickX      = cellStepX * borderStyle;
    thickY      = cellStepY * borderStyle;

    // Border pixels for border style 4 only.
    if(borderStyle == 4) {
    	// half the border thickness, rounded to whole pixels
    	borderPixels = Math.round(thickY / 2);
    } else {
    	// Only style 4 has border pixels; any other style resets them to zero.
    	borderPixels = 0;
    }

    // Snap step is one cell in grid units, the inverse of cellScaleX: with 1.6 it is 0.625, giving
    // 0.3125, 0.15625 and so on for the finer levels.
    snapStep = (float) 1/cellScaleX;
    snapHalf = snapStep/2;
    snapQuarter = snapStep/4;
    snapEighth = snapStep/8;
    snapSixteenth = snapStep/16;
    // Listeners are told on every recalculation, including ones where only inverted changed.
    notifyListeners();
  }

  private float maxBorderWidth()
  {
  	  // Left and top are compared by absolute value, right and bottom as signed values; for left
  	  // -3, top 2, right 5, bottom 1 the result is 5.
  	  float w = Math.abs(borderLeft);

	  if (w < borderRight) w = borderRight;
	  if (w < Math.abs(borderTop)) w = Math.abs(borderTop);
	  if (w < borderBottom) w = borderBottom;

	  return w;
  } //maxBorderWidth


  private void copyFrom(GridView grid)
  {
    viewWidth = grid.viewWidth;
    viewHeight = grid.viewHeight;
    zoom = grid.zoom;
    unitWidth = grid.unitWidth;
    thickX = grid.thickX;
    thickY = grid.thickY;
    pixelsPerUnitX = grid.pixelsPerUnitX;
    pixelsPerUnitY = grid.pixelsPerUnitY;
    cellStepX = grid.cellStepX;
    cellStepY = grid.cellStepY;
    cellScaleX	= grid.cellScaleX;
    cellScaleY	= grid.cellScaleY;
    majorStepX = grid.majorStepX;
    majorStepY = grid.majorStepY;
    minorStepX = grid.minorStepX;
    minorStepY = grid.minorStepY;
    originX = grid.originX;
    originY = grid.originY;
    offsetX = grid.offsetX;
    offsetY = grid.offsetY;
    borderStyle = grid.borderStyle;
    snapLevel = grid.snapLevel;
    snapStep	= grid.snapStep;
    snapHalf	= grid.snapHalf;
    snapQuarter	= grid.snapQuarter;
    snapEighth	= grid.snapEighth;
    snapSixteenth	= grid.snapSixteenth;

    inverted = grid.inverted;
    borderLeft = grid.borderLeft;
    borderRight = grid.borderRight;
    borderTop = grid.borderTop;
    borderBottom = grid.borderBottom;
    borderWidth = grid.borderWidth;

    fontPath = grid.fontPath;
  } //copyFrom

  /**
   * inverted is used only by toModel and toScreen; the recalculation here serves to notify
   * listeners.
   */
  public void setInverted(boolean inversion)
  {
	  inverted = inversion;
	  recalculate();
  } //setInverted

  public boolean isInverted()
  {
	  return inverted;
  } //isInverted

  /*_______________________________________________________________________
   *
   *                                                            sizing
   *_____________________________________________________________________*/
  public int getHeight()
  {
    return viewHeight;
  } //getHeight

  public int getWidth()
  {
    return viewWidth;
  } //getWidth

  public int getZoom()
  {
    return zoom;
  } //getZoom

  public void zoomBy( int zoomFactor)
  {
    setZoom(zoom + zoomFactor);
  }

  public void setZoom( int zoomFactor)
  {
    // Clamped to at least 1 because zoom is the divisor in pixelsPerUnitX.
    zoom = zoomFactor;
    if (zoom < 1) zoom = 1;
    recalculate();
  }

  public void setSteps(int msx,int msy,int mnx,int mny)
  {
    // Sets all four steps and always recalculates, unlike the single-step setters below.
    majorStepX = msx; majorStepY = msy; minorStepX = mnx; minorStepY = mny;
    recalculate();
  }
  /** Steps are lines in grid. */
  public void setMajorStepX( int steps)
  {
    // An unchanged value returns early, so no recalculation or notification happens.
    if (majorStepX==steps) return;
    majorStepX = steps;
    recalculate();
  }
  public void setMajorStepY( int steps)
  {
    if (majorStepY==steps) return;
    majorStepY = steps;
    recalculate();
  }
  public void setMinorStepX( int steps)
  {
    if (minorStepX==steps) return;
    minorStepX = steps;
    recalculate();
  }
  public void setMinorStepY( int steps)
  {
    if (minorStepY==steps) return;
    minorStepY = steps;
    recalculate();
  }
  /*_______________________________________________________________________
   *                                                       borders
   *_____________________________________________________________________*/
  /*  . Sets grid style.
   */
  public void setBorderStyle( int borderStyle )
  {
    if (this.borderStyle == borderStyle) return;
    this.borderStyle = borderStyle;
    recalculate();
  } //setBorderStyle

  /*_______________________________________________________________________
   *                                                     origin offsets
   *_____________________________________________________________________*/

  public void setOffsetY( int offsetY )
  {
    if (this.offsetY == offsetY) return;
    this.offsetY = offsetY;

    recalculate();
  } //setOffsetY

  public void setOffsetX( int offsetX )
  {
    if (this.offsetX == offsetX) return;
    this.offsetX = offsetX;

    recalculate();
  } //setOffsetX

  public void setOffset( int offsetX, int offsetY)
  {
    if (this.offsetX == offsetX && this.offsetY == offsetY) return;

    this.offsetX = offsetX;
    this.offsetY = offsetY;

    recalculate();
  } //setOffset

  /*_______________________________________________________________________
   *                                                         snap to grid
   *_____________________________________________________________________*/
  public void setSnapLevel(int level) {
	  // Stores the level only; the snap units do not depend on it, so nothing is recalculated.
	  snapLevel = level;
  }

  public Point2 snapToGrid(Point2 p) {
      return snapToLevel(p, snapLevel);
  }

  public Point2 snapToLevel(Point2 p, int level)
  {
    // Works on a copy, leaving the caller's point unchanged.
    Point2 pp = new Point2( p );
    float snapUnit = snapStep;

    if (level == LEVEL_TWO) snapUnit = snapHalf;
    if (level == LEVEL_FOUR) snapUnit = snapQuarter;
    if (level == LEVEL_EIGHT) snapUnit = snapEighth;
    if (level == LEVEL_SIXTEEN) snapUnit = snapSixteenth;

    // Moving each coordinate half a unit away from zero before intValue truncates toward zero
    // rounds to the nearest multiple: with unit 0.625, x 0.9 becomes 1.2125, 1.94 units, truncates
    // to 1 and snaps to 0.625, while x -0.9 snaps to -0.625.
    if (pp.x < 0 ) pp.x -= snapUnit /2;
    if (pp.x > 0 ) pp.x += snapUnit /2;
    if (pp.y < 0 ) pp.y -= snapUnit /2;
    if (pp.y > 0 ) pp.y += snapUnit /2;

    Float xTruncated = new Float(pp.x / snapUnit);
    pp.x = xTruncated.intValue() * snapUnit;

    Float yTruncated = new Float(pp.y / snapUnit);
    pp.y = yTruncated.intValue() * snapUnit;
    return pp;
  } //snapToLevel

  /***************************************************************************************
   * Sets centering only. Doesn't change zoom.
   */
  public void setOffsetChecked( int offsetX, int offsetY)
  {
    // Performs the same checks and update as setOffset.
    if (this.offsetX == offsetX && this.offsetY == offsetY) return;

    this.offsetX = offsetX;
    this.offsetY = offsetY;

    recalculate();
  } //setOffsetChecked



  /** Return the offset. */
  public Point getOffset() {
    // Returns a new Point, so changing it does not move the view.
    return new Point( offsetX, offsetY );
  } //getOffset

  /*_______________________________________________________________________
   *                                                                    size
   *_____________________________________________________________________*/
  public void setViewSize(int newWidth, int newHeight)
  {
    // Non-positive sizes are ignored, keeping viewWidth and viewHeight usable as divisors.
    if ( newWidth<=0 || newHeight<=0 ) return;

    if (viewWidth == newWidth && viewHeight == newHeight ) return;

    viewWidth = newWidth;
    viewHeight = newHeight;
    recalculate();
  } //setViewSize

  public void setViewSizeFrom( Dimension size)
  {
    setViewSize( size.width, size.height );
  } //setViewSizeFrom

  public Dimension getViewSize()
  {
    return new Dimension(viewWidth, viewHeight);
  } //getViewSize

  /*_______________________________________________________________________
   *                                                                   zooms
   *_____________________________________________________________________*/
  public void fitToBounds
    (
    float left, float top, float right, float bottom, float borderStroke
    )
  {
    // The border stroke is added so a border drawn around the bounds also fits.
    float contentWidth = right - left + borderStroke;
    float contentHeight = bottom - top + borderStroke;
    Dimension viewSize = getViewSize();

    // if this test is true, the margin is closer on height
    boolean width = viewSize.height * contentWidth / viewSize.width < contentHeight;

    // For a 200 by 100 view and content 100 by 80, 100*100/200 = 50 is less than 80, so fitWidth
    // becomes 80*200/100 = 160 and zoom becomes 160, which makes the visible height 80 units; when
    // the test is false the content width itself becomes the zoom.
    if (width)
    {
      float fitWidth = contentHeight * viewSize.width / viewSize.height;

      if (fitWidth < contentWidth)
      {
        contentHeight = contentWidth * viewSize.height / viewSize.width;
        contentWidth = contentWidth;
      }
      else
      {
        contentWidth = fitWidth;
      }
    } //if content height dominates

    // make a new int zoom number
    setZoom(Math.round(contentWidth));
  } //fitToBounds


  /** Converts a screen location to grid units. */
  public Point2 toModel(Point location) {
    // Inverted views mirror both axes about the origin pixel.
    if (inverted) {
    	return new Point2(
    			(originX - location.x) / pixelsPerUnitX,
    			(originY - location.y) / pixelsPerUnitY);
    }

    return new Point2(
        (location.x - originX) / pixelsPerUnitX,
        (location.y - originY) / pixelsPerUnitY);
  } //toModel

  /**
   * Inverse of toModel; each coordinate is rounded to whole pixels before the origin is added.
   */
  public Point toScreen(Point2 location) {
    if (inverted) {
    	return new Point(
    			- Math.round(location.x * pixelsPerUnitX) + originX,
    			- Math.round(location.y * pixelsPerUnitY) + originY);
    }

    return new Point(
        Math.round(location.x * pixelsPerUnitX) + originX,
        Math.round(location.y * pixelsPerUnitY) + originY);
  } //toScreen

  /**
   * Divides by cellScaleX, so with 1.6, 3.2 grid units are 2 cells; toUnits below multiplies back.
   */
  public float toCells(float value) { return value/cellScaleX; }

  /** Converts in place and returns the vector for convenience. */
  public FloatVector vectorToCells(FloatVector vector) {
      // Changes the given vector in place.
      for (int i = 0; i < vector.size(); i++)
          vector.setValueAt(toCells(vector.valueAt(i)), i);

      return vector;
  } //vectorToCells

  public float toUnits(float value) { return value*cellScaleX; }

  /*_______________________________________________________________________
   *
   * "G R I D"
   *------------------------------------------------------------------------
   *                                                               load
   *_____________________________________________________________________*/
  public void loadFrom( GridModel grIt )
  {
      boolean changedGrid = false;
      /*  . Parse out the parameters from the grid lines.
       */
  	for ( int i = 0; i < grIt.size(); i++ )
  	{
      // Every line is checked, so a later GRID or BORD line overrides an earlier one; a GRID line
      // with a missing or non-numeric field makes getIntField throw NumberFormatException, since
      // getField returns an empty string.
      String aLine = (String) grIt.elementAt( i );

      if ( aLine.startsWith( "GRID" ) ) {
      	majorStepX	= GridModel.getIntField(aLine, 1); // maj x
      	majorStepY	= GridModel.getIntField(aLine, 2); // maj y
      	minorStepX	= GridModel.getIntField(aLine, 3); // min x
      	minorStepY	= GridModel.getIntField(aLine, 4); // min y
      	// GRID field 5 is not read; the border style comes from field 6.
      	borderStyle	= GridModel.getIntField(aLine, 6);
      	changedGrid = true;
      }

      if ( aLine.startsWith( "BORD" ) ) {
        // BORD fields are ordered left, top, right, bottom.
        borderLeft = GridModel.getFloatField(aLine,1);
        borderTop = GridModel.getFloatField(aLine,2);
        borderRight = GridModel.getFloatField(aLine,3);
        borderBottom = GridModel.getFloatField(aLine,4);

        borderWidth = maxBorderWidth();
      }
    } //for

    // Only a GRID line triggers recalculation and notification; BORD values are stored without
    // telling listeners.
    if (changedGrid) recalculate();
  } //loadFrom



  /*_______________________________________________________________________
   *
   *                                                    localized functions
   *_____________________________________________________________________*/
  public float getBorderCenterX() {
    // Midpoint of the left and right border values.
    return (borderLeft + borderRight) / 2;
  } //getBorderCenterX

  public float getBorderCenterY() {
    return (borderTop + borderBottom) / 2;
  } //getBorderCenterY
  /*_______________________________________________________________________
   *
   *                                                       font functions
   *_____________________________________________________________________*/
  public Font fitFont
    (Graphics g, Font temp, float ascentUnits)
  {
    if ( getHeight() == 0 ) return temp; // not set yet

    // Tries sizes 8 up to 107, one hundred attempts, and returns the first font whose ascent
    // reaches the target height in pixels; temp is returned when none does.
    int xx = 100;

    /*  . Convert to pixels from user units.
     */
    int pixels = Math.round(ascentUnits * pixelsPerUnitY);

    // For example, 2 units at 1.333 pixels per unit gives a target of 3 pixels.
    int step = 7;
    Font fontUp;

    do {
      --xx;

      if ( xx < 0 ) break;

      fontUp = new Font(temp.getFontName(), temp.getStyle(), ++step);

      FontMetrics fontMeasurements = g.getFontMetrics(fontUp);

      if ( fontMeasurements.getAscent() < pixels ) continue;

      return fontUp;

    } while ( true );

    return temp;
  }


  /***************************************************************************************
   * Size of the fitted font, 12 if none.
   */
  public int fontSize(Graphics g, Font temp, float ascentUnits)
  {
  	// 12 is used when no Graphics is given or no font is fitted.
  	if (g == null) return 12;

  	Font f = fitFont(g, temp, ascentUnits);

  	if (f == null) return 12;

  	return f.getSize();
  } //fontSize


  public String getFontPath() { return fontPath; }

  public void setFontPath(String fontPath) { this.fontPath = fontPath; }

  /*_______________________________________________________________________
   *                                                    notify listeners
   *_____________________________________________________________________*/

  /***************************************************************************************
   * Allow registration.
   */
  public synchronized void addListener(ModelListener ml)
  {
    // Registered listeners are called in order of registration by notifyListeners.
    listeners.addElement(ml);
  } //addListener


  /***************************************************************************************
   * Allow de-registration.
   */
  public synchronized void removeListener(ModelListener ml)
  {
    listeners.removeElement(ml);
  } //removeListener


  /** call all registered listeners */
  public void notifyListeners()
  {
    // One event object is shared by all listeners of a single notification.
    ModelEvent me = new ModelEvent(this);

    for (int i = 0; i < listeners.size(); i++) {
      ((ModelListener)listeners.elementAt(i)).modelChanged(me);
    }
  } //notifyListeners
} //class GridView
