/*
 * Builds a circle, or an ellipse when the lock-to-circle option is off, from clicked handles. The
 * first press places the centre and a pivot handle. The second places an edge point and a second
 * edge point a quarter turn around the centre, then lays out the shape. layoutFromHandles sizes
 * the figure either from the panel's count and length or from the handles, writes the outline
 * through buildCircle and resolves spacing. Dragging the centre, or the inside of the pivot
 * handle, moves the other handles with it, and panel actions change handle locks or trigger a new
 * layout.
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
import py3d.editor.NodeChain;
import py3d.editor.SelectionEvent;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.handle.PivotHandle;
import py3d.bridge.routing.DrawTool;
import py3d.toolpanels.CircleToolPanel;

public class CircleTool extends DrawTool
{
    /**
     * Panel created in start; its lock, first-on-top and offset options and its values panel steer
     * each layout.
     */
    private CircleToolPanel circleModel;
    
    /**
     * Segments around the full turn; buildCircle writes one more vertex than this to close the
     * loop.
     */
    private static int DEFAULT_SAMPLES = 100;
    
    private int sampleCount = DEFAULT_SAMPLES;
    private double TWO_PI = Math.PI * 2;

    /**
     * Created with the centre; buildCircle passes its angle to setPivot, and dragging its inside
     * moves the whole figure.
     */
    private PivotHandle circle;
    private Handle centerPoint, edgePoint;
    /**
     * Edge point rotated a quarter turn from edgePoint; its distance from the centre is the second
     * radius when the circle lock is off.
     */
    private Handle secondEdgePoint = null;
    
    public CircleTool()
    {
    }

    public CircleTool(WorkspaceView view, DrawingEditor editor, Application app)
    {
        super("CircleTool", view, editor, app);
    }

    @Override
    public void init(WorkspaceView view, DrawingEditor editor, Application app)
    {
        super.init(view, editor, app);

        setIconName(app.getPreferences().getImagePath("circleTool.png"));
        setToolName(StringResources.getText("tools.CircleTool.2"));
        setToolTipText(StringResources.getText("tools.CircleTool.3"));
    }

    /**
     * The radius has three sources. With the lock on and a count given, it comes from count and
     * spacing; with the lock on and turns == -1, from the centre to shape 1. With the lock off,
     * the two edge points give separate x and y radii and both arguments are ignored.
     */
    private void buildCircle(int turns, float offset)
    {
        double xRange, yRange;

        if (circleModel.isLockToCircle())
        {
	        if (turns != -1)
	        {
	        	// Radius whose circumference equals turns times offset: 12 points at spacing 0.5
	        	// give 6 / 2π ≈ 0.955.
	        	xRange = turns * offset / TWO_PI;
	        	yRange = xRange;
	        }
	        else
	        {
	            xRange = centerPoint.distance(document.getShape(1));
	            yRange = xRange;
	        }
        }
        else
        {
        	xRange = edgePoint.distance(
        			centerPoint);
        	yRange = secondEdgePoint.distance(
        			centerPoint);
        }
        
        Point2 current = centerPoint.minus(document.getShape(1));
        double cx = new Float(current.x).doubleValue();
        double cy = new Float(current.y).doubleValue();

        // angle of first point
        double angle = 0;
        if (circleModel.isFirstOnTop()) 
        {
            // At π the sine is 0 and the cosine -1, so the first vertex sits at (centre x, centre
            // y - yRange).
            angle = Math.PI;
        }
        else  // pointing in the direction of the last point
        {
            // current points from shape 1 to the centre, so subtracting π turns its angle to face
            // shape 1. Example: centre (0,0) and shape 1 at (3,0) give atan2(-3, 0) = -π/2 and
            // angle -3π/2, so the first vertex lands at (xRange, 0).
            angle = Math.atan2(cx, cy) - Math.PI;
        }

        document.clearVertices();
        // The loop runs samples + 1 times, and i = samples repeats the first vertex a full turn
        // later to close the outline; the default 100 gives 101 vertices.
        int samples = sampleCount;
        for(int i = 0; i <= samples; ++i)
        {
        	double vx = centerPoint.x + 
        		new Float(Math.sin(((double)i * TWO_PI)/(double)samples + angle)*xRange).floatValue(); 
            double vy = centerPoint.y + 
            	new Float(Math.cos(((double)i * TWO_PI)/(double)samples + angle)*yRange).floatValue();
            
            document.addVertex(new Point2((float)vx,(float)vy));
        }
        
        // The pivot is set at the centre with the pivot handle's current angle once the vertices
        // are written.
        document.setPivot(centerPoint, circle.getAngle());
    }

    private void buildDefaultCircle()
    {
        buildCircle(-1, 0);
    }

    /**
     * Guide ring centred on centerPoint through cur, drawn as 100 screen segments whose last point
     * meets the first.
     */
    private void drawCircle(Graphics g, Point2 cur)
    {
    	g.setColor(Color.lightGray);
    	
    	float range = centerPoint.distance(
    			cur);
    	int samples = 100;
    	
    	Point currPoint = null, prevPoint = null;
    	
    	boolean isFirstPoint = true;
    	for(int i = 0; i <= samples; ++i)
    	{
    		currPoint = document.viewport.toScreen(new Point2(this.centerPoint.x + Math.sin(((double)i*TWO_PI)/(double)samples)*range,
            		this.centerPoint.y + Math.cos(((double)i*TWO_PI)/(double)samples)*range));
    		
    		if(!isFirstPoint)
    		{
    			g.drawLine(currPoint.x,currPoint.y,prevPoint.x,prevPoint.y);
    		}
    		
    		prevPoint = currPoint;
    		isFirstPoint = false;
    	}
    }
    
    /**
     * Line between the screen centres of shapes 0 and 1.
     */
    private void drawRadius(Graphics g)
    {
    	g.setColor(Color.lightGray);
    	
        Point middle1 = document.getShape(0).getCenter();
        
        Point middle2 = document.getShape(1).getCenter();
        

        g.drawLine(middle1.x, middle1.y, middle2.x, middle2.y);
    }
    
    @Override
    public void layoutFromHandles()
    {
        int newNumToolSteps = document.countShapes(Handle.TYPE_SHAPE);

        // Nothing is built until at least three shape handles exist.
        if (newNumToolSteps <= 2)
        {
            return;
        }

        BezierCanvas bPanel = circleModel.valuesPanel;

        int startIndex;
        float offset;
        // With count and length both set the radius follows from them, so the handles do not size
        // the circle; the other branches build from the handles first and derive the missing
        // value.
        if (bPanel.isCountSet() & bPanel.isLengthSet())
        {
            startIndex = bPanel.getCount();
            offset = document.viewport.toCells(bPanel.getLengthValue());
 
            buildCircle(startIndex, offset);
        } 
        else if (bPanel.isCountSet() & !bPanel.isLengthSet())
        {
            buildDefaultCircle();
            startIndex = bPanel.getCount();
            // With only a count, the spacing is looked up for count + 1, while the branches below
            // subtract one from the count derived for a spacing.
            offset = document.getSpacing(startIndex + 1);
        } 
        else if (!bPanel.isCountSet() & bPanel.isLengthSet())
        {
        	buildDefaultCircle();
            offset = document.viewport.toCells(bPanel.getLengthValue());
            startIndex = document.getCountForSpacing(offset) - 1;
        } 
        else
        {
            buildDefaultCircle();
            offset = document.getDefaultSpacing();
            startIndex = document.getCountForSpacing(offset) - 1;
        }
        // Offset intervals use a spacing vector whose bias is half the spacing, for example 0.5
        // for a spacing of 1; otherwise the plain spacing is set.
        if (circleModel.isOffsetIntervals())
        {
            FloatVector startVector = new FloatVector(offset);
            startVector.bias = offset / 2.0f;
            document.setSpacingVector(startIndex, startVector);
        }
        else
        {
            document.setSpacing(startIndex, offset);
        }

        // Derived values are written back only where the user set none.
        if (!bPanel.isCountSet())
        {
            bPanel.setCount(document.getPointCount());
        }
        if (!bPanel.isLengthSet())
        {
            bPanel.setLength(document.viewport.toUnits(document.getLength()));
        }

        super.layoutFromHandles();
    }
    
    @Override
    public void drawGuides(SelectionEvent ev)
    {
        
        int numToolSteps = document.countShapes(Handle.TYPE_SHAPE);
        // Guides are drawn only while exactly three shape handles exist.
        if (numToolSteps != 3)
        {
            return;
        }

        super.drawGuides(ev);
        
        if (isActive() && !hasCurrentObject())
        {
        	Graphics g = ev.getGraphics();

	        // Handle labels are painted in magenta at size 11 before the radius and the guide
	        // rings.
	        NodeChain chain = document.getHandles();
	        if (!chain.isEmpty())
	        {
	            g.setColor(Color.magenta);
	            chain.paintLabels(g, 11, Color.magenta);
	        }

            
            drawRadius(g);
            
            drawCircle(g, edgePoint);
            // With the lock off, a second ring through secondEdgePoint shows the other radius of
            // the ellipse.
            if(!circleModel.isLockToCircle())
            {
            	drawCircle(g, secondEdgePoint);
            }
        }
        
    }
    
	@Override
	public void onDragMove(StageEvent ev)
	{
    	super.onDragMove(ev);

        // Only a drag of an existing object adjusts the figure.
        if (currentObject == null)
        {
            return;
        }
        
        // Dragging the centre applies its last move to the edge points and the pivot handle, so
        // the whole figure moves together; the edge points are skipped until both exist.
        if(currentObject == centerPoint)
        {
        	if (edgePoint != null && secondEdgePoint != null)
        	{
        		edgePoint.addPoint(currentObject.getLastMove());
        		secondEdgePoint.addPoint(currentObject.getLastMove());
        	}
        	circle.addPoint(currentObject.getLastMove());
        	
        	layoutFromHandles();
        }
        
        // A drag that hits inside the pivot handle moves the centre and both edge points by the
        // same step before the layout runs again.
        if(currentObject == circle && currentObject.isHitState(Handle.HIT_INSIDE))
        {
        	edgePoint.addPoint(currentObject.getLastMove());
        	secondEdgePoint.addPoint(currentObject.getLastMove());
        	centerPoint.addPoint(currentObject.getLastMove());
        	
        	layoutFromHandles();
        }
	}
	
    @Override
    public void onDragStart(StageEvent ev)
    {
    	super.onDragStart(ev);
    	if (ev.isConsumed()) return;
        if (hasCurrentObject() || isCurrentObjectSelected())
        {
            return;
        }

        // First press: the centre and the pivot handle take opposite lock states from the
        // circle-lock option.
        if (document.countShapes(Handle.TYPE_SHAPE) == 0)
        {
        	centerPoint = document.createHandle(ev.getCell(), ev.getScreenPoint());
        	centerPoint.setLocked(circleModel.isLockToCircle());
        	this.circle = (PivotHandle)document.addHandle(new PivotHandle(document, ev.getCell()));
        	circle.setLocked(!circleModel.isLockToCircle());
        }
        else if (document.countShapes(Handle.TYPE_SHAPE) == 1)
        {
        	edgePoint = document.createHandle(ev.getCell(), ev.getScreenPoint());
        	// Second press: a copy of the edge point rotated π/2 around the centre, so both radii
        	// start equal; layout then builds the figure right away.
        	secondEdgePoint = 
        		document.createHandleAt(new Point2(edgePoint).rotatedAround(centerPoint, (float) (Math.PI / 2)));
        	secondEdgePoint.setLocked(!circleModel.isLockToCircle());
        	layoutFromHandles();
            rebuildNodes();
        }
        else if(currentObject != null && currentObject.getFlags() == ControlHandle.TYPE_CONTROL)
        {
        	onNodeSelected((ControlHandle) currentObject);
        }
    }
    
	@Override
	public void handleAction(ControlEvent ev)
    {
		// DataPoints changes the segment count, while OffsetInterval and FirstOnTop only trigger a
		// layout, since layout reads those options from the panel.
		if (ev.getName() == "DataPoints")
		{          
			sampleCount = ev.getIndex();
            layoutFromHandles();
		}
		else if (ev.getName() == "OffsetInterval")
		{
            layoutFromHandles();
		}
		else if (ev.getName() == "FirstOnTop")
		{
            layoutFromHandles();
		}
		else if (ev.getName() == "CircleLock")
		{
			// Null checks cover lock changes made before the handles are placed; each handle gets
			// the same lock rule it received when created.
			if(this.centerPoint != null)
			{
				centerPoint.setLocked(circleModel.isLockToCircle());
			}
			if(this.circle != null)
			{
				this.circle.setLocked(!circleModel.isLockToCircle());
			}
			if(this.secondEdgePoint != null)
			{
				this.secondEdgePoint.setLocked(!circleModel.isLockToCircle());
			}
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

        circleModel = new CircleToolPanel(panel);

        document.setEditable(true);
        document.setHandleModes(true, false);
        if (isSimple())
        {
            circleModel.showIntervals();
        }
        else
        {
            circleModel.valuesPanel.setCount(document.handles.size());
            circleModel.valuesPanel.applyValues();
            circleModel.expand();
        }

        // The sample count is reset and pushed to the panel so the tool and the panel show the
        // same value.
        sampleCount = DEFAULT_SAMPLES;
        circleModel.setDataPoints(sampleCount);

        showPanel(circleModel, StringResources.getText("tools.CircleTool.9"));
        circleModel.refresh();

        attach(true);
        
        return true;
    }

    @Override
    public void commit()
    {
        if (!isActive()) return;

        // In simple mode the interval panel's start and end set the kept range before the base
        // commit.
        if (isSimple())
        {
            document.setRange(circleModel.intervalPanel.getStart(),
            		circleModel.intervalPanel.getEnd());
        }

        super.commit();
    }

}
