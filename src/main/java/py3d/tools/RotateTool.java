/*
 * Rotates the selected handles around centre markers: one marker for all handles, or one per run
 * of handles sharing a shape id, depending on the panel's mirror state. buildSegments fills the
 * segments list, and rotateSelection, the preview arcs and refreshBridge pick a marker by counting
 * shape changes along their lists; in mirror state 2 every second shape turns the other way. The
 * angle comes from the panel, arrow nudges or a drag measured around the first marker.
 * refreshBridge applies the rotation to the other pages, scaled by each page's progress.
 */
package py3d.tools;

import java.awt.Color;
import java.util.Vector;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.ShapeDeleterDialog;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SegmentChain;
import py3d.editor.SelectionEvent;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.handle.StyleMarker;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.toolpanels.RotateToolPanel;
import app.curve.Performer;
import app.format.Point2;

public class RotateTool extends PreviewBridgeTool
{

    /**
     * Panel holding the angle and mirror state; it is created in start, so the methods that read
     * it need the tool running.
     */
    private RotateToolPanel rotateState;
    /**
     * Centre markers in shape order; index k belongs to the k-th run of shape ids, or index 0
     * covers everything when the mirror state is 0.
     */
    private Vector segments = new Vector();
    /**
     * begin and end are created unattached in init and receive lengths from the two preview
     * passes.
     */
    private ControlHandle begin;
    private ControlHandle end;
    /**
     * Angle bounds in radians for quadrantOf: FULL is a whole turn, HALF is a quarter turn.
     */
    private double FULL = 2*Math.PI;
    private double HALF = Math.PI/2;
    /**
     * Set by Reset and cleared by Revert; while set, clearPreview and onViewChanged apply the
     * ShapeDeleterDialog range before rebuilding the markers.
     */
    private boolean resetRequested = false;
    /**
     * Arc painted by drawGuides; previewRotation refills it.
     */
    private SegmentChain chain;

	public RotateTool()
	{
	}

	public RotateTool(WorkspaceView view, DrawingEditor editor, Application provider)
	{
		super("RotateTool", view, editor, provider);
	} 												// RotateTool()
	
	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application provider)
	{
		// The handles and chain are created after super.init so they bind to the document it
		// supplies.
		super.init(view, editor, provider);
		String name = provider.getPreferences().getImagePath("rotateTool.png");
		setIconName(name);
		setToolName(StringResources.getText("tools.RotateTool.0")); 							//$NON-NLS-1$
		setToolTipText(StringResources.getText("tools.RotateTool.3")); 					//$NON-NLS-1$
		setEnabled(false);
		end = new ControlHandle(document, null, -1, -1);
		begin = new ControlHandle(document, null, -1, -1);
		chain = new SegmentChain(document);
		chain.setVisible(true);
	}															// init()
	
	/**
	 * Hides and makes unselectable every TYPE_SHAPE handle from the index findNthRunStart(2)
	 * returns onward; a result of -1 leaves everything as it is.
	 */
	private void clearFlags()											// clearFlags
	{
        int start = document.selectedShapes.findNthRunStart(2);
		if (start == -1) return;
		int i, count = document.shapeCount();
		for (i = start; i < count; i++)
		{
			Handle symbol = document.getShape(i);
			
            if (symbol.hasFlag(Handle.TYPE_SHAPE))
			{
				symbol.setVisible(false);
				symbol.setSelectable(false);
			}
		}
	} 															// clearFlags()
    
    // adds one centre marker per shape (or a single one when the mirror state is 0)
    private void buildSegments()
    {
        segments.clear();
        
        Performer performer;
        StyleMarker segment = null;
        short shape;
        // Old markers are removed first so repeated calls do not pile them up.
        document.removeHandles(StyleMarker.TYPE_STYLE);
        float x = 0;
        float y = 0;
        float n = 0;
        short lastShape = -1;
        int i, count = document.handleCount();
        for(i=0; i<count; i++)
        {
            performer = document.getPerformer(i);
            shape = performer.getShape();
            
            // With mirror state 0, lastShape follows every id, so no change is ever seen and all
            // handles fall into one centre.
            if (rotateState.getMirrorState() == 0)
                lastShape = shape;
            
            // Example: (0,0) and (2,0) of shape 1 followed by (5,5) of shape 2 give centres (1,0)
            // and (5,5). The first pass sees lastShape -1 but stores nothing because n is 0.
            if (shape != lastShape)
            {
                // store the centre of the finished shape
                if (n>0)
                {
                    segment = new StyleMarker(document, new Point2(x/n,y/n));
                    segment.setSelectable(true);
                    segment.setStyle(6);
                    document.addHandle(segment);
                    segments.addElement(segment);
                    x = 0; y = 0; n = 0;
                }
                
                lastShape = shape;
            }//if
            
            x += performer.position.x;
            y += performer.position.y;
            n++;
        }//next
        // The last run ends without a shape change, so its centre is added after the loop.
        if (n>0)
        {
            segment = new StyleMarker(document, new Point2(x/n,y/n));
            segment.setSelectable(true);
            segment.setStyle(6);
            document.addHandle(segment);
            segments.addElement(segment);
        }
    }//buildSegments
    
    /**
     * position must be below the number of markers made by the last buildSegments.
     */
    private StyleMarker segmentAt(int position)
    {
        return (StyleMarker) segments.elementAt(position);
    }
	
	/**
	 * Draws the path of the handle closest to its own centre over the full angle as a 21-point arc
	 * in chain, then gives begin the arc's length. The handle's position is taken from its
	 * selectedShapes match, and in mirror state 2 an odd marker index reverses the direction, as
	 * in rotateSelection.
	 */
	private void previewRotation() // previewRotation()
	{
		double newValue;
		float d;
		double t = rotateState.getAngleRadians();

		float dist;
		Performer point;
		
		double a, radius, sign;
        int i, count;
        short shapeId;
        
		Performer closestHandle;
		StyleMarker segment;
        
		// find the point closest to its segment centre
		d = Float.MAX_VALUE;
        shapeId = document.getPerformer(0).getShape();
        
        int closestPos = 0;
        int pos = 0;
        closestHandle = null;
        segment = segmentAt(0);
		count = document.handleCount();
		for(i=0; i<count; i++)
		{
			point = document.getPerformer(i);
			
			// Outside mirror state 0, each change of shape id moves to the next marker, following
			// buildSegments' run order.
			if (rotateState.getMirrorState() != 0)
			{
                short pieceId = point.getShape();
				if (pieceId != shapeId)
				{
					segment = segmentAt(++pos);
				} //if
				shapeId = pieceId;
			} //if
			
			dist = point.position.distance(segment);
			if (dist < d) 
			{
				d = dist;
				closestHandle = point;
				closestPos = pos;
			}//if
		} //next
		
		closestHandle = document.selectedShapes.findMatch(closestHandle);
        segment = segmentAt(closestPos);
        
		//get the real rotation angle
		a = segment.angleTo(closestHandle.position);
		radius = segment.distance(closestHandle.position);

		// The turn t is split into 20 equal steps, so the 21 points run from angle a to a+t.
		// Example: t = π/2 gives steps of π/40.
		sign = t/20.0;
		if (rotateState.getMirrorState() == 2) 
		{ // two sides
			// In mirror state 2, odd-numbered shapes turn the opposite way, so neighbouring
			// shapes rotate in opposite directions.
			if ((closestPos & 1) == 1) sign = -sign;
		} //if
		
        //rebuild chain
        chain.clear();
		for (i = 0; i <= 20; i++)
		{ // compute the segments
			newValue = a;
			
			float x = segment.x + (float) (radius * Math.cos(newValue));
			float y = segment.y + (float) (radius * Math.sin(newValue));

            Point2 position = new Point2(x, y);
			chain.transformAt(position, document.viewport);
            
			a = a + sign;
		} 
        
        begin.setFixedValue(chain.totalLength());
	} 															// previewRotation ()
	
	
	/**
	 * Runs previewRotation, then clears the document vertices and adds the same kind of 21-point
	 * arc for the handle farthest from its centre. end gets the average spacing and begin is
	 * marked against it.
	 */
	private void applyRotationPreview() 								// applyRotationPreview()
	{
        previewRotation();
        
        double newValue;
		float maxDist;
		double t = rotateState.getAngleRadians();
        document.clearVertices();
		float dist;
		Performer point;
		
		double a, radius, sign;
        int i, count;
        short shapeId;
        
		Performer farthestHandle;
        StyleMarker segment;
        
		// find the point farthest from its segment centre
		maxDist = -1f;
        shapeId = document.getPerformer(0).getShape();
        
        int farthestPos = 0;
        int pos = 0;
        
        farthestHandle = null;
        segment = segmentAt(0);
		count = document.handleCount();
		for(i=0; i<count; i++)
		{
			point = document.getPerformer(i);

			if (rotateState.getMirrorState() != 0)
			{
                short pieceId = point.getShape();
				if (pieceId != shapeId)
				{
					segment = segmentAt(++pos);
				}
				shapeId = pieceId;
			} //if
			
			dist = point.position.distance(segment);
            
			if (dist > maxDist) 
			{
				maxDist = dist;
				farthestHandle = point;
                farthestPos = pos;
			}//if
		} //next
		
		farthestHandle = document.selectedShapes.findMatch(farthestHandle);
        segment = segmentAt(farthestPos);
		
		//get the real rotation angle
		a = segment.angleTo(farthestHandle.position);
		radius = segment.distance(farthestHandle.position);
		
		sign = t/20.0;
		if (rotateState.getMirrorState() == 2) 
		{ // two sides
			if ((farthestPos & 1) == 1) sign = -sign;
		}

		for (i = 0; i <= 20; i++)
		{ // compute the segments
            newValue = a; 
			float x = segment.x + (float) (radius * Math.cos(newValue));
			float y = segment.y + (float) (radius * Math.sin(newValue));
			Point2 position = new Point2(x, y);
            document.addVertex(position);
		
			a = a + sign;
		} //i
        
        end.setFixedValue(document.getAverageSpacing());
        begin.markMatching(end);
	} 						// applyRotationPreview();
	
	/**
	 * Places each handle at its selectedShapes match's position turned by the panel angle around
	 * that handle's marker, so the angle is measured from the match and does not build up on the
	 * handle. In mirror state 2 the angle flips at every shape change, so marker k gets t times
	 * (-1)^k.
	 */
	private void rotateSelection() // applyRotation
	{
		double dist;
		Performer point;
		
		double a, t;
		int i, count;
		short shapeId, baseShapeId;
		
		Performer normalizedPoint;
		StyleMarker segment;
        
        t = rotateState.getAngleRadians();
		
		count = document.handleCount();
        baseShapeId = document.getPerformer(0).getShape();
        
        int pos = 0;
		
		int mirror = rotateState.getMirrorState();
		for (i = 0; i < count; i++)
		{ 						// apply to all the points one by one
			point = document.getPerformer(i);
			
			if (mirror != 0)
			{
                // a new shape flips the direction in mirror state 2
                shapeId = point.getShape();
				if (shapeId != baseShapeId)
				{
					if (mirror == 2) t = -t;
					pos++;
					baseShapeId = shapeId;
				} //if
			} //if
			
			normalizedPoint = document.selectedShapes.findMatch(point);
			
			segment = segmentAt(pos);
			a = segment.angleTo(normalizedPoint.position);
			dist = segment.distance(normalizedPoint.position);
		
			//compute the x, y coordinates...
            double px = segment.x + dist * Math.cos(a + t);
            double py = segment.y + dist * Math.sin(a + t);
			 
			point.setPositionAndProject(new Point2(px, py), document.viewport);
			// Keeps the shape list at index i in step with handle i; handle and shape indices are
			// assumed to line up.
			// (the handles may have been cleared since, when another page was shown)
			Handle shape = document.getShape(i);
			if (shape != null)
				shape.setPosition(new Point2(px, py));
		} //next
		
		applyRotationPreview();
		document.refreshViews();
	} 
	
	/**
	 * Reports 1 for angles in [0, π/2), 4 for angles strictly between 3π/2 and 2π, and 0
	 * otherwise; onDragMove uses only 1 and 4 to spot a drag across angle 0.
	 */
	private int quadrantOf(double t)
	{
		if ((t >= 0) && (t < HALF)) return 1;
		if ((t > HALF + Math.PI) && (t < FULL)) return 4;
		return 0;
	}

	/**
	 * A modified document, or a complete refresh on the start page, only stores the current page.
	 * Otherwise every page from nextPosition(-1) until -1 has each selected shape's matching
	 * handle turned around its marker by the panel angle times getProgress(layer), then stored.
	 * Example: 60° with progress 0.5 turns that page by 30°.
	 */
	@Override
	public void refreshBridge(boolean complete)
	{
        if (document.isDocumentModified())
        {
            document.flushLayer(currentPosition);
            return;
        }
        
        //apply to selection
		if ((currentPosition == startPosition) && (complete)) 
        {
            document.flushLayer(currentPosition);
            return;
        }
		
		int layer;
		int mirror;
        int count;
        double angle;
		Performer performer, point;
        
        StyleMarker segment;
		short shapeId;
		
		//select in tool id order
		document.selectedShapes.setToolId(currentPosition);
		document.selectedShapes.ensureSortedById();
		
		mirror = rotateState.getMirrorState();
		
        int segVector;
		layer = nextPosition(-1);
		while (layer != -1)
		{
			document.moveToPage(layer);
			float factor = getProgress(layer);
			
            // The marker index and flip state restart on every page because angle is recomputed
            // from the panel value.
            segVector = 0;
            shapeId = 0;
			angle = rotateState.getAngleRadians() * factor;
			
			count = document.selectedShapes.size();
			for (int k = 0; k < count; k++)
			{
				performer = document.selectedShapes.getItem(k);
				point = document.getHandles().findMatch(performer);
				
				if (mirror != 0)
				{
                    // a new shape flips the direction in mirror state 2
                    short pieceId = performer.getShape();
					// Taking the first item's id here keeps the initial 0 from counting as a shape
					// change.
					if (k == 0) shapeId = pieceId;
					if (pieceId != shapeId)
					{
						if (mirror == 2) angle = -angle;
                        segVector++;
						shapeId = pieceId;
					}
				}
                segment = segmentAt(segVector);
				
				// Selected shapes with no handle on this page are not moved but still count toward
				// marker changes.
				if (point != null)
				{
                    double sa = segment.angleTo(point.position);
					double d = segment.distance(point.position);
					
					//compute the x, y coordinates...
					double px = segment.x + Math.cos(sa + angle) * d;
                    double py = segment.y + Math.sin(sa + angle) * d;
					
					point.setPositionAndProject(new Point2(px, py), document.viewport);
				} // if

			} //loop 
			
			if ((layer == currentPosition) && (complete)) 
				document.flushLayer(layer);
			else document.flushLayer(layer);
			
			layer = nextPosition(layer);
		} //while
		
		super.refreshBridge(complete);
	} 								// refreshBridge(boolean)
	
	/**
	 * Resets to the saved selection at angle 0 and applies the ShapeDeleterDialog range when Reset
	 * was requested. It then rebuilds the markers before rotateSelection, which reads them, and
	 * finally sets the display mode.
	 */
	@Override
	public void clearPreview()
	{
		document.clearEdits();
		document.selectedShapes.setToolId(currentPosition);
		document.selectedShapes.ensureSortedById();
        document.attachHandles();
		document.restoreSelection();
		
		rotateState.setAngleDegrees(0);
		
        if (resetRequested)
        {
            ShapeDeleterDialog dialog = new ShapeDeleterDialog(controller, editor.getWindow(), document, 
                        currentPosition, startPosition, direction);
            dialog.applyRange();
        }
        
		buildSegments();
		rotateSelection();
		
		setupMode();
	} 								// clearPreview()

	/**
	 * Selects everything, shows handles or symbols as the panel says, colours the segments red,
	 * hides shapes through clearFlags and turns editing off while rotating.
	 */
	private void setupMode()
	{
		document.setAllSelected(true);
		document.showOnlyHandles(Integer.MAX_VALUE);
		
		//show/hide handles
		document.setHandleVisibility(!rotateState.isSymbolsShown(), rotateState.isSymbolsShown());
		
		document.selectedShapes.setAllEnabled(false);
		
		document.segments.setVisible(true);
		document.segments.setColor(Color.red);
		
		clearFlags();
        
		document.setEditable(false);
	} //setupMode()

    /**
     * Each arrow word found in direction applies its own 5° step and rotation: LEFT and DOWN
     * subtract, UP and RIGHT add. A name holding both UP and LEFT therefore nets 0° but rotates
     * twice.
     */
    @Override
	public void nudge(String direction)
	{
		super.nudge(direction);
		
		if (direction.indexOf("LEFT") != -1)
		{
			rotateState.setAngleFloat(rotateState.getAngleDegrees()-5f);
			rotateSelection();
		}
		if (direction.indexOf("DOWN") != -1)
		{
			rotateState.setAngleFloat(rotateState.getAngleDegrees()-5f);
			rotateSelection();
		}
		if (direction.indexOf("UP") != -1)
		{
			rotateState.setAngleFloat(rotateState.getAngleDegrees()+5f);
			rotateSelection();
		}
		if (direction.indexOf("RIGHT") != -1)
		{
			rotateState.setAngleFloat(rotateState.getAngleDegrees()+5f);
			rotateSelection();
		}
	} //nudge
	
    @Override
	public void onAction(ControlEvent e)
	{
		// Reset and Revert set the flag before super.onAction runs, and they get angle focus only
		// after the other handlers have run.
		if (e.getName() == "Reset") 
        {
            rotateState.resetMirror();
            resetRequested = true;
        }
        
		if (e.getName() == "Revert") 
        {
            rotateState.resetMirror();
            resetRequested = false;
        }
			
        super.onAction(e);
		
		// A mirror change alters how handles group into markers, so everything is rebuilt through
		// clearPreview with logging off.
		if (e.getName() == "Mirror")
		{
			setLogging(false);
			clearPreview();
			rotateState.focusAngle();
		} //if
		
		if (e.getName() == "Angle")
		{
			rotateSelection();
		}
		
		if (e.getName() == "ShowSymbols")
		{
			document.setHandleVisibility(!e.isSelected(), e.isSelected());
		} //if
		
        if (e.getName() == "Reset") 
			rotateState.focusAngle();
        
		if (e.getName() == "Revert") 
            rotateState.focusAngle();
	} // onAction

	/**
	 * Dragging any handle except a marker turns the selection by the change in its angle around
	 * the first marker, from the saved position to the current one. Example: a saved angle of 0.1
	 * and a current angle of 6.2 lie in quadrants 1 and 4, so the step is 6.2 - 2π - 0.1, about
	 * -0.18, not 6.1.
	 */
	@Override
	public void onDragMove(StageEvent e)
	{
		super.onDragMove(e);
		if ((hasCurrentObject()) && (!currentObject.hasFlag(StyleMarker.TYPE_STYLE)))
		{
			double a, b, c;
			int r, t;
            StyleMarker segment = segmentAt(0);
			a = segment.angleTo(currentObject.getSavedPosition());
			b = segment.angleTo(currentObject); 	
			r = quadrantOf(a);
			t = quadrantOf(b);
			
			// delta angle, corrected when the drag crosses the zero angle
			if ((t == 4) && (r == 1)) c = (b-FULL)-a;
			else if ((t == 1) && (r == 4)) c = (b+FULL)-a;
			else c = b-a;
				
			rotateState.setAngleDegrees(rotateState.getAngleRadians() + c);
			rotateSelection();
		} //if
	} //onDragMove(e)
	
    @Override
	public void onViewChanged(ViewChangeEvent e)
	{
		super.onViewChanged(e);
		// The tool panel (rotateState) exists only once the tool has started.
		if (!isRunning()) return;
		
		// With the selected flag set, the tool switches to plain editing of control handles and
		// refreshes the other pages without completing. Otherwise it restores the rotate display,
		// applying the reset range and rebuilding the markers only when Reset was requested.
		if (isSelectedFlag())
		{
			document.segments.setColor(Color.lightGray);
			document.setEditable(true);
			document.showOnlyHandles(ControlHandle.TYPE_CONTROL);
			document.setHandleVisibility(false, false);
			refreshBridge(false);
		}
		else 
		{						
			setLogging(false);
			
			document.selectedShapes.setToolId(currentPosition);
			document.selectedShapes.ensureSortedById();
			
            if (resetRequested)
            {
                ShapeDeleterDialog dialog = new ShapeDeleterDialog(controller, editor.getWindow(), 
                    document, currentPosition, startPosition, direction);
                dialog.applyRange();
                
                buildSegments();
                rotateSelection();
            }
			
			setupMode();
			rotateState.focusAngle();
		}
	} 						//onViewChanged

	@Override
	public void drawGuides(SelectionEvent e)
	{
		super.drawGuides(e);
		chain.paint(e.getGraphics());
	} //onPointer()
	
    /**
     * The panel is created before clearPreview, which reads the angle and mirror state from it.
     * Reset is offered only when preview is unavailable, and rotation only when the selection has
     * a boundary.
     */
    @Override
	public boolean start()
	{
        if (!super.start())
            return false;
		
		//setup panel
		rotateState = new RotateToolPanel(panel);
        rotateState.setResetEnabled(!canPreview());
        resetRequested = false;
        
		clearPreview();
		rotateState.setRotateEnabled(document.selectedShapes.hasBoundary());
		
		showPanel(rotateState, StringResources.getText("tools.RotateTool.16")); 							//$NON-NLS-1$
		attach(true);
        
		rotateState.focusAngle(); 
        
        return true;
	} 
}
