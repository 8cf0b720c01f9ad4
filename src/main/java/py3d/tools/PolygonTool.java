/*
 * Builds a regular polygon from two clicks. The first places a centre handle, kept locked and
 * selected until the second click places a radius handle, releases the centre and lays out the
 * shape. buildVertices spaces sideCount corners evenly around the centre, starting at angle π or
 * toward the radius handle. layoutFromHandles sizes the polygon from the handles or from the
 * panel's count and length before resolving spacing. drawGuides shows the radius and a guide
 * circle while the shape is edited, and panel actions change the side count or trigger a new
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
import py3d.editor.SelectionEvent;
import py3d.handle.Handle;
import py3d.handle.ControlHandle;
import py3d.bridge.routing.DrawTool;
import py3d.toolpanels.PolygonToolPanel;

public class PolygonTool extends DrawTool
{
    private PolygonToolPanel polygonModel;
    
    /**
     * Corner count used by buildVertices; a DataPoints action changes it and start does not reset
     * it, so the last value carries into the next use.
     */
    private int sideCount = 5;
    private double TWO_PI = Math.PI * 2;

    /**
     * First handle placed; drawCircle centres its guide ring on it.
     */
    private Handle polygonShape = null;
    
    public PolygonTool()
    {
    }

    public PolygonTool(WorkspaceView view, DrawingEditor editor, Application app)
    {
        super("PolygonTool", view, editor, app);
    }

    @Override
    public void init(WorkspaceView view, DrawingEditor editor, Application app)
    {
        super.init(view, editor, app);

        setIconName(app.getPreferences().getImagePath("polygonTool.png"));
        setToolName(StringResources.getText("tools.PolygonTool.2"));
        setToolTipText(StringResources.getText("tools.PolygonTool.3"));
    }

    private void buildVertices(int turns, float offset)
    {
        // Handle 0 is the centre and handle 1 is the radius point; both must exist, which layoutFromHandles
        // guarantees by requiring exactly two.
        Point2 center = document.getShape(0);

        double xRange, yRange;

        if (turns != -1)
        {
        	// Radius whose circle has circumference turns times offset: 10 × 0.628 / 2π ≈ 1.0.
        	xRange = turns * offset / TWO_PI;
        	yRange = xRange;
        }
        else
        {
            xRange = center.distance(document.getShape(1));
            yRange = xRange;
        }
        
        Point2 current = center.minus(document.getShape(1));
        double cx = new Float(current.x).doubleValue();
        double cy = new Float(current.y).doubleValue();

        // angle of first point
        double angle = 0;
        if (polygonModel.isFirstOnTop()) 
        {
            // At π the first corner sits at (centre x, centre y - radius).
            angle = Math.PI;
        }
        else  // pointing in the direction of the last point
        {
            // current runs from handle 1 to the centre, so subtracting π turns the first corner
            // toward handle 1.
            angle = Math.atan2(cx, cy) - Math.PI;
        }

        document.clearVertices();
        // sideCount + 1 vertices, the last repeating the first to close the outline: 5 sides give
        // 6 vertices 2π/5 (72°) apart.
        int samples = sideCount;
        for(int i = 0; i <= samples; ++i)
        {
        	double vx = center.x + 
        		new Float(Math.sin(((double)i * TWO_PI)/(double)samples + angle)*xRange).floatValue(); 
            double vy = center.y + 
            	new Float(Math.cos(((double)i * TWO_PI)/(double)samples + angle)*yRange).floatValue();
            
            document.addVertex(new Point2((float)vx,(float)vy));
        }
    }

    private void buildDefaultVertices()
    {
        buildVertices(-1, 0);
    }

    @Override
    public void layoutFromHandles()
    {

        // Layout needs exactly the centre and the radius handle.
        if (document.countShapes(Handle.TYPE_SHAPE) != 2)
        {
            return;
        }

        BezierCanvas bPanel = polygonModel.valuesPanel;

        int startIndex;
        float offset;
        // With count and length both set the size comes from them; otherwise the polygon is built
        // from the handles and the missing value is derived, with count + 1 for a spacing lookup
        // and one subtracted from a derived count.
        if (bPanel.isCountSet() & bPanel.isLengthSet())
        {
            startIndex = bPanel.getCount();
            offset = document.viewport.toCells(bPanel.getLengthValue());
 
            buildVertices(startIndex, offset);
        } 
        else if (bPanel.isCountSet() & !bPanel.isLengthSet())
        {
            buildDefaultVertices();
            startIndex = bPanel.getCount();
            offset = document.getSpacing(startIndex + 1);
        } 
        else if (!bPanel.isCountSet() & bPanel.isLengthSet())
        {
        	buildDefaultVertices();
            offset = document.viewport.toCells(bPanel.getLengthValue());
            startIndex = document.getCountForSpacing(offset) - 1;
        } 
        else
        {
            buildDefaultVertices();
            offset = document.getDefaultSpacing();
            startIndex = document.getCountForSpacing(offset) - 1;
        }
        // Offset intervals use a spacing vector biased by half the offset; otherwise the plain
        // spacing is set.
        if (polygonModel.isOffsetIntervals())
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

    /**
     * Guide ring centred on polygonShape through cur, drawn as 100 segments whose last point meets
     * the first.
     */
    private void drawCircle(Graphics g, Point2 cur)
    {
    	g.setColor(Color.lightGray);
    	
    	float range = polygonShape.distance(
    			cur);
    	int samples = 100;
    	
    	Point currPoint = null, prevPoint = null;
    	
    	boolean isFirstPoint = true;
    	for(int i = 0; i <= samples; ++i)
    	{
    		currPoint = document.viewport.toScreen(new Point2(this.polygonShape.x + Math.sin(((double)i*TWO_PI)/(double)samples)*range,
            		this.polygonShape.y + Math.cos(((double)i*TWO_PI)/(double)samples)*range));
    		
    		if(!isFirstPoint)
    		{
    			g.drawLine(currPoint.x,currPoint.y,prevPoint.x,prevPoint.y);
    		}
    		
    		prevPoint = currPoint;
    		isFirstPoint = false;
    	}
    }
    
    @Override
    public void drawGuides(SelectionEvent ev)
    {
        
        int numToolSteps = document.countShapes(Handle.TYPE_SHAPE);
        // Drawn only while exactly two shape handles exist.
        if (numToolSteps != 2)
        {
            return;
        }

        super.drawGuides(ev);
        
        if (isActive() && !hasCurrentObject())
        {
              Graphics g = ev.getGraphics();
            g.setColor(Color.lightGray);
            Point middle1 = document.getShape(0).getCenter();
            
            Point middle2 = document.getShape(1).getCenter();
            

            // Radius line between the two handles' screen centres, then the ring through handle 1.
            g.drawLine(middle1.x, middle1.y, middle2.x, middle2.y);

            
            drawCircle(g, document.getShape(1));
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

        // First press: the centre handle is locked and selected while it waits for the radius
        // point.
        if (document.countShapes(Handle.TYPE_SHAPE) == 0)
        {
        	polygonShape = document.createHandle(ev.getCell(), ev.getScreenPoint());
        	polygonShape.setLocked(true);
        	polygonShape.setSelected(true);
        }
        else if (document.countShapes(Handle.TYPE_SHAPE) == 1)
        {
        	// Second press releases the centre, adds the radius handle and builds the polygon at
        	// once, since layoutFromHandles now finds two handles.
        	polygonShape.setLocked(false);
        	polygonShape.setSelected(false);
        	document.createHandle(ev.getCell(), ev.getScreenPoint());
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
		// DataPoints sets the corner count, while OffsetInterval and FirstOnTop only trigger a
		// layout, since layout reads those options from the panel.
		if (ev.getName() == "DataPoints")
		{
			sideCount = ev.getIndex();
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

        polygonModel = new PolygonToolPanel(panel);

        document.setEditable(true);
        document.setHandleModes(true, false);
        if (isSimple())
        {
            polygonModel.showInfo();
        }
        else
        {
            // Outside simple mode the count is seeded with the current number of handles and
            // applied.
            polygonModel.valuesPanel.setCount(document.handles.size());
            polygonModel.valuesPanel.applyValues();
            polygonModel.expand();
        }

        showPanel(polygonModel, StringResources.getText("tools.PolygonTool.8"));
        polygonModel.refreshPolygon();

        attach(true);
        
        return true;
    }

    @Override
    public void commit()
    {
        if (!isActive()) return;

        // In simple mode the side panel's start and end set the kept range before the base commit.
        if (isSimple())
        {
            document.setRange(polygonModel.sidePanel.getStart(),
                polygonModel.sidePanel.getEnd());
        }

        super.commit();
    }

}
