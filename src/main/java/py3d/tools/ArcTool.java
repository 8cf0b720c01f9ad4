/*
 * Builds a circular arc through three clicked points. The first two clicks place the arc's ends
 * and give a straight line; the third inserts a centre marker, places the third point and finishes
 * the shape in the same press. computeCenter intersects two perpendicular bisectors from fitLine,
 * which pass their results through the slope and intercept fields, and moves the marker to the
 * circumcentre. sampleArc then writes sampleCount vertices from point1 to point2 that pass point3.
 * layoutFromHandles runs these steps and resolves point count and spacing against the value panel,
 * and drawGuides overlays the full circle and a triangle while the shape is edited.
 */
package py3d.tools;

import app.format.FloatVector;
import app.format.Point2;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.control.BezierCanvas;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.handle.StyleMarker;
import py3d.bridge.routing.DrawTool;
import py3d.toolpanels.ViewToolPanel;

public class ArcTool extends DrawTool
{
    /**
     * Panel created in start. layoutFromHandles reads its bezCanvas count and length and fills in
     * unset ones, and commit reads the range from its handle panel.
     */
    private ViewToolPanel arcModel;
    private static int DEFAULT_SAMPLES = 50;

    /**
     * Output of the last fitLine call; computeCenter copies it into slope1/intercept1 or
     * slope2/intercept2 before the next call overwrites it.
     */
    private float slope, intercept;
    /**
     * Slopes of the two bisectors whose crossing gives the centre; equal values mean the bisectors
     * are parallel.
     */
    private float slope1, slope2;
    private double TWO_PI = Math.PI * 2;
    /**
     * Number of vertices sampleArc writes; start resets it to DEFAULT_SAMPLES and a DataPoints
     * action changes it.
     */
    private int sampleCount = DEFAULT_SAMPLES;

    /**
     * Set by fitLine when a chord is vertical, or by computeCenter when the points are collinear;
     * computeCenter clears it first, and while it is set no centre is placed.
     */
    private boolean degenerate;
    /**
     * Clicked points in click order: point1 and point2 are the arc's ends and point3 is a point
     * the arc must pass through.
     */
    private Handle point1, point2, point3;
    /**
     * Cross-style marker whose position is the computed centre; it is the origin for the angles
     * and the radius in sampleArc and the guides.
     */
    private StyleMarker arcCurve = null;
    private float intercept1;
    private float intercept2;


    public ArcTool()
    {
   
    }

    public ArcTool(WorkspaceView view, DrawingEditor editor, Application app)
    {
        super("ArcTool", view, editor, app);
    }

    @Override
    public void init(WorkspaceView view, DrawingEditor editor, Application app)
    {
        super.init(view, editor, app);

        setIconName(app.getPreferences().getImagePath("arcTool.png"));
        setToolName(StringResources.getText("tools.ArcTool.2"));
        setToolTipText(StringResources.getText("tools.ArcTool.3"));
    }
    
    // perpendicular bisector of p1 and p2, written as x = intercept - slope * y
    private void fitLine( Point2 p1, Point2 p2 )
    {
    	// A vertical chord has a horizontal bisector, which the x = intercept - slope * y form
    	// cannot express, so it is flagged instead and slope and intercept keep their previous
    	// values. Nothing here clears the flag, so once it is set later calls return at once until
    	// computeCenter resets it.
    	if((p1.x - p2.x) ==  0.0f)
    	{
    		degenerate = true;
    	}
    	
    	if(degenerate)
    	{
    		return;
    	}
    	
    	slope = (p1.y - p2.y)/(p1.x - p2.x);
    	
    	// The first term reduces to the midpoint x, (x1 + x2) / 2, and the second adds slope times
    	// the midpoint y, so the midpoint lies on the line. Example: p1 (0,0) and p2 (2,2) give
    	// slope 1 and intercept 1 + 1 = 2, so x = 2 - y, which passes (1,1).
    	intercept = (p1.x - p2.x) / (2.0f * (p1.x - p2.x)) * (p1.x + p2.x);
    	intercept += (p1.y - p2.y) / (2.0f * (p1.x - p2.x)) * (p1.y + p2.y);
    }

    
    /**
     * Picks two chords that share a point, choosing them so that no chord joins two points with
     * equal x, since such a chord has no usable bisector. Both chords are vertical only when all
     * three x values match, and then fitLine flags the points as degenerate.
     */
    private void computeCenter()
    {
    	degenerate = false;
    	
    	if(point1.x == point2.x)
    	{
    		
    		fitLine( point1, point3 );
    		slope1 = slope;
    		intercept1 = intercept;
    		
    		fitLine( point2, point3 );
    		slope2 = slope;
    		intercept2 = intercept;
    		
    		
    	}
    	else if(point1.x == point3.x)
    	{
    		fitLine( point2, point1 );
    		slope1 = slope;
    		intercept1 = intercept;
    		
    		fitLine( point2, point3 );
    		slope2 = slope;
    		intercept2 = intercept;
    	}
    	else
    	{
    		fitLine( point2, point1 );
    		slope1 = slope;
    		intercept1 = intercept;
    		
    		fitLine( point3, point1 );
    		slope2 = slope;
    		intercept2 = intercept;
    	}
    	
    	if(degenerate)
    	{
    		return;
    	}
    	    	
    	Point2 p = new Point2();
    	
    	// Parallel bisectors mean the three points are collinear; there is no circumcentre, so
    	// the points are flagged as degenerate and no centre is placed.
    	if((slope2 - slope1) == 0.0f)
    	{
    		degenerate = true;
    		return;
    	}
    	else
    	{
    		// Both bisectors satisfy x = intercept - slope * y, so equating them gives y. Example:
    		// point1 (0,0), point2 (2,0) and point3 (0,2) take the second branch and give x = 1
    		// (slope 0, intercept 1) and x = y (slope -1, intercept 0), so y = (0 - 1) / (-1 - 0)
    		// = 1 and x = 1.
    		p.y = (intercept2 - intercept1) / (slope2 - slope1);
    	}
    	
    	p.x = intercept2 - slope2 * p.y;
    	
    	// arcCurve is created by onDragStart before point3 is added, so the marker exists when
    	// three points do.
    	arcCurve.setPosition( p );
    }
    
    /**
     * Works in angles around the marker. The angle of each point decides a start t1 and an end t2,
     * and the branches below raise one of them by a full turn so that a single sweep from t1 to t2
     * crosses t3 rather than going round the other way.
     */
    private void sampleArc()
    {
    	double t1 = 0.0f;
    	double t2 = 0.0f;
    	
    	t1 = this.arcCurve.angleTo(point1);
    	t2 = this.arcCurve.angleTo(point2);
    	double t3 = this.arcCurve.angleTo(point3);
    	
    	// shift one end by a full turn so the arc runs from point1 to point2 through point3
    	if( (t1 < t3) && (t3 < t2) && (t1 < t2) )
    	{
    		
    	}
    	else if( (t1 < t3) && (t3 > t2) && (t2 < t1) )
    	{
    		// Order t2 < t1 < t3: lifting t2 a full turn above t1 lets the increasing sweep pass
    		// t3 on its way.
    		t2 = t2 + TWO_PI;
    	}
    	else if( (t1 > t3) && (t3 < t2) && (t2 < t1) )
    	{
    		t2 = t2 + TWO_PI;
    	}
    	else if( (t1 > t3) && (t3 > t2) && (t2 < t1) )
    	{
    		
    	}
    	else if( (t1 > t3) && (t3 < t2) && (t2 > t1) )
    	{
    		// Order t3 < t1 < t2: raising t1 a full turn puts it above t2, so the sweep runs
    		// downward and passes t3 plus a full turn, which is the same direction as t3.
    		t1 = t1 + TWO_PI;
    	}
    	else if( (t1 < t3) && (t3 > t2) && (t2 > t1) )
    	{
    		t1 = t1 + TWO_PI;
    	}
    	
    	// If any two angles are equal, no branch above matches and the angles are used as
    	// returned. Old vertices are cleared so the arc replaces the previous path.
    	document.clearVertices();
    	
    	double range = this.arcCurve.distance(point1);
    	
    	// Signed sweep: negative when the arc runs from a larger angle down to a smaller one, as
    	// it does after t1 is raised.
    	double t = t2 - t1;
    	
    	// sampleCount vertices over sampleCount - 1 intervals, so i = 0 lands on t1 and i =
    	// samples on t2 exactly; the default 50 gives steps of t / 49.
    	int samples = sampleCount - 1;
    	
    	for(int i = 0; i <= samples; ++i)
    	{
    		double angle = t1 + t*i/(double)samples; 
    		
    		float vx = this.arcCurve.x + 
    		new Float(Math.cos(angle) * range).floatValue(); 
    		
    		float vy = this.arcCurve.y + 
    		new Float(Math.sin(angle) * range).floatValue();
    		
    		document.addVertex(new Point2(vx,vy));
    	}
    }

    /**
     * Guide for the whole circle that holds the arc, with the radius taken from the marker to
     * point1. 100 segments join 101 screen points, and the last point coincides with the first so
     * the ring closes.
     */
    private void drawCircle(Graphics g)
    {
    	g.setColor(Color.lightGray);
    	
    	float range = arcCurve.distance(
    			point1);
    	int samples = 100;
    	
    	Point currPoint = null, prevPoint = null;
    	
    	boolean isFirstPoint = true;
    	for(int i = 0; i <= samples; ++i)
    	{
    		currPoint = document.viewport.toScreen(new Point2(this.arcCurve.x + Math.sin(((double)i*TWO_PI)/(double)samples)*range,
            		this.arcCurve.y + Math.cos(((double)i*TWO_PI)/(double)samples)*range));
    		
    		// A segment needs a previous point, so the first pass only records one.
    		if(!isFirstPoint)
    		{
    			g.drawLine(currPoint.x,currPoint.y,prevPoint.x,prevPoint.y);
    		}
    		
    		prevPoint = currPoint;
    		isFirstPoint = false;
    	}
    }
    
    /**
     * Draws the two radii from the marker to point1 and point2 and the chord between them, using
     * each handle's screen centre.
     */
    private void drawTriangle(Graphics g)
    {
    	g.setColor(Color.lightGray);
    	
        Point middle1 = point1.getCenter();
        
        Point middle2 = point2.getCenter();
        
        Point middle3 = arcCurve.getCenter();
        
        
        
        g.drawLine(middle1.x, middle1.y, middle3.x, middle3.y);
        g.drawLine(middle3.x, middle3.y, middle2.x, middle2.y);
        g.drawLine(middle1.x, middle1.y, middle2.x, middle2.y);
        return;
    }
    
    @Override
    public void layoutFromHandles()
    {
        // Two clicks give a straight line. Three clicks compute the centre and sample the arc, or
        // give the straight line when they lie on one line, before spacing is applied.
        int newNumToolSteps = document.countShapes(Handle.TYPE_SHAPE);

        if (newNumToolSteps < 2)
        {
            return;
        }

        BezierCanvas bPanel = arcModel.bezCanvas;
        
        if (newNumToolSteps == 2)
        {
        	document.buildLine();
        }
        else if (newNumToolSteps == 3)
        {
        	computeCenter();
        	if (!degenerate)
        	{
        		sampleArc();
        	}
        	else
        	{
        		document.buildLine();
        	}
        }


        // For counts above three no branch above rebuilds the vertices, and only the spacing below
        // is applied again.
        FloatVector startVector;
        int startIndex;
        // The panel may fix the point count, the length, both, or neither; whichever is missing is
        // derived from the document.
        if (bPanel.isCountSet() & bPanel.isLengthSet())
        {
            startVector = new FloatVector(document.viewport.toCells(bPanel.getVectorValue()));
            startIndex = bPanel.getCount();
        } 
        else if (bPanel.isCountSet() & !bPanel.isLengthSet())
        {
            startIndex = bPanel.getCount();
            startVector = new FloatVector(document.getSpacing(startIndex));
        } 
        else if (!bPanel.isCountSet() & bPanel.isLengthSet())
        {
            startVector = new FloatVector(document.viewport.toCells(bPanel.getVectorValue()));
            startIndex = document.getCountForVector(startVector);
        } 
        else
        {
            startVector = new FloatVector(document.getDefaultSpacing());
            startIndex = document.getCountForVector(startVector);
        }
        document.setSpacingVector(startIndex, startVector);

        // Only values the user left unset are written back, so the panel shows the derived count
        // and length without replacing values the user entered.
        if (!bPanel.isCountSet())
        {
            bPanel.setCount(document.getPointCount());
        }
        if (!bPanel.isLengthSet())
        {
            bPanel.setLength(document.viewport.toUnits(document.getLength()));
        }

        // The base layout runs last, after this tool's vertices and spacing are set.
        super.layoutFromHandles();
    }
    
    @Override
    public void drawGuides(SelectionEvent ev)
    {
        int numToolSteps = document.countShapes(Handle.TYPE_SHAPE);
        // The centre exists only after the third point, so guides wait for exactly three shape
        // handles.
        if (numToolSteps != 3 )
        {
            return;
        }

        super.drawGuides(ev);
        

        // degenerate comes from the last computeCenter run; when the points are collinear there is
        // no circle to draw.
        if (isActive() && !hasCurrentObject() && !degenerate)
        {
            Graphics g = ev.getGraphics();
            
            drawCircle(g);
            
            drawTriangle(g);
        }
        
    }
    
    @Override
    public void onDragStart(StageEvent ev)
    {
    	super.onDragStart(ev);
    	if (ev.isConsumed()) return;
    	// A press that hits an existing or selected object returns without placing a point.
    	if(hasCurrentObject() || isCurrentObjectSelected())
    	{
    		return;
    	}
    	// The number of points already placed decides the new handle's role: none makes point1,
    	// one makes point2.
    	if(document.countShapes(Handle.TYPE_SHAPE) ==0)
    	{
    		point1 = document.createHandle(ev.getCell(), ev.getScreenPoint());
    		return;
    	}
        if (document.countShapes(Handle.TYPE_SHAPE) == 1)
        {
        	point2 = document.createHandle(ev.getCell(), ev.getScreenPoint());
        	return;
        }
        else if(document.countShapes(Handle.TYPE_SHAPE) == 2)
        {
            // The centre handle is inserted before point3 is created. layoutFromHandles then places it and
            // finishes the shape in the same click.
            arcCurve = new StyleMarker(document, new Point2());
            arcCurve.setStyle(StyleMarker.STYLE_CROSS);
            document.addHandle(arcCurve);
            point3 = document.createHandle(ev.getCell(), ev.getScreenPoint());
            layoutFromHandles();
            rebuildNodes();
            createObject();  
        	
        }
        else if(currentObject != null && currentObject.getFlags() == ControlHandle.TYPE_CONTROL)
        {
        	onNodeSelected((ControlHandle) currentObject);
        }
    }
    
    @Override
    public void handleAction(ControlEvent ev)
    {
		// The event index carries the new vertex count, and the arc is rebuilt with it at once.
		if (ev.getName() == "DataPoints")
		{
            sampleCount = ev.getIndex();
            layoutFromHandles();
		}
        else
        {
            super.handleAction(ev);
        }
    }

    @Override
    public boolean start()
    {
        if (!super.start())
        {
            return false;
        }

        arcModel = new ViewToolPanel(panel); 

        document.setEditable(true);
        document.setHandleModes(true, false);
        if (isSimple())
        {
            arcModel.showPrimary();
        }
        else
        {
            // Outside simple mode the count field is seeded with the current number of handles and
            // applied before the panel is shown.
            arcModel.bezCanvas.setCount(document.handles.size());
            arcModel.bezCanvas.applyValues();
            arcModel.showAlternate();
        }

        // Each start restores the default sample count, so a count chosen in an earlier use does
        // not carry over.
        sampleCount = DEFAULT_SAMPLES;

        showPanel(arcModel, StringResources.getText("tools.ArcTool.6"));
        
        arcModel.clearSelection();

        attach(true);
        
        return true;
    }

    @Override
    public void commit()
    {
        // Committing while the tool is inactive does nothing.
        if (!isActive()) return;

        // In simple mode the kept range of points comes from the handle panel's start and end
        // before the base commit.
        if (isSimple())
        {
            document.setRange(arcModel.handlePanel.getStart(),
                arcModel.handlePanel.getEnd());
        }

        super.commit();
    }



}
