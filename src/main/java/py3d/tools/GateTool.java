/*
 * Builds an in-between preview in which each shape steps along a straight heading, swings a
 * quarter-turn arc around a marker once it passes the selected handle, then continues on a turned
 * heading. The user drags one shape handle away from its start-frame position; snapAngle and
 * layoutPath reduce that offset to one axis, which sets startDirection and a short guide line
 * through the handle. refreshBridge rebuilds one PathNode per handle and, frame by frame, moves
 * each through the free, orbit and turn states, writing positions to the performers. Step count
 * and turn sign are reread from the panel at each reset.
 */
package py3d.tools;

import app.curve.Performer;
import app.format.Point2;
import java.awt.Cursor;
import java.awt.Point;
import java.util.Vector;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.handle.StyleMarker;
import py3d.toolpanels.GateToolPanel;
import py3d.bridge.routing.PreviewBridgeTool;

public class GateTool extends PreviewBridgeTool {

    private GateToolPanel options;
    /**
     * Start-frame position of the handle picked in onDragStart; snapAngle places the snapped
     * offset relative to it.
     */
    private Point2 anchorPosition = null;
    private Handle selected = null;
    /**
     * -1 means no handle chosen, which makes snapAngle return early; clearPreview sets it to 0.
     */
    private int selectedIndex = -1;
    private int stride = 8;
    /**
     * Distance a free or turned node moves per frame: the default stride of 8 gives 5/8 = 0.625.
     */
    private float stepSize = 5.0f / stride;
    private StyleMarker pathHandle;
    /**
     * Its sign sets the turn direction and its magnitude the arc swept over fullTurn orbit steps;
     * updateDirection keeps the magnitude and flips only the sign.
     */
    private double angle = Math.PI / 2;
	/**
	 * Orbit steps per arc; the default 16 is replaced by the panel's step value in resetNodes.
	 */
	private int fullTurn = 16;
	/**
	 * Unit heading along one axis, written by layoutPath and copied into each new PathNode.
	 */
	private Point startDirection = new Point();
	private Vector nodes = new Vector();
	/**
	 * Becomes true once the path marker is dragged, after which shape drags no longer pull the
	 * marker onto the selected handle.
	 */
	private boolean dragged = false;
	
	/**
	 * Headings run in clockwise screen order, east 0 to north 3 with y growing downward, so adding
	 * 1 turns right and subtracting 1 turns left.
	 */
	private static short EAST = 0;
	private static short SOUTH = 1;
	private static short WEST = 2;
	private static short NORTH = 3;
	/**
	 * Node states; TURN_LEFT and TURN_RIGHT double as the state a node keeps after its turn.
	 */
	private static short STATE_FREE = 0;
	private static short STATE_ORBIT = 1;
	private static short TURN_LEFT = 2;
	private static short TURN_RIGHT = 3;
	/**
	 * Progress sentinel: it does not equal a normal fullTurn, so a turned node counts as neither
	 * finished nor orbiting.
	 */
	private static short UNSET = Short.MAX_VALUE;

    public GateTool() {
    }

    public GateTool(WorkspaceView view, DrawingEditor drawEditor, Application app) {
        super("GateTool", view, drawEditor, app);
    }

    @Override
    public void init(WorkspaceView view, DrawingEditor drawEditor, Application app) {
        super.init(view, drawEditor, app);
        setIconName(app.getPreferences().getImagePath("paradeGateTool.png"));
        setToolTipText(StringResources.getText("tools.GateTool.2"));
        setEnabled(false);
    }

    private void configureView() {
        // Inactive display: every shape selected and every handle type shown, but the shapes
        // disabled and snapping off.
        document.setAllSelected(true);
        document.showOnlyHandles(Integer.MAX_VALUE);
        document.setSymbolVisibility(true, false);
        document.selectedShapes.setAllEnabled(false);
        document.setSnapEnabled(false);
        document.setHandleModes(true, false);
    }

    private boolean isClockwise() {
       if(angle > 0){
    	   return true;
       }
       else return false;
    }

    private void updateDirection() {
        // A selected flank gives a positive angle, which isClockwise reports as true.
        if(options.isFlankSelected())
        	angle = Math.abs(angle);
        else
        	angle = -Math.abs(angle);
    }
    

private PathNode getNode(int idx) {
		// Node indices match shape handle indices, one node per handle as built by resetNodes.
		return (PathNode) nodes.elementAt(idx);
	}

	private boolean isOrbiting(int idx) {
		if(getNode(idx).state == STATE_ORBIT)
			return true;
		else
			return false;
	}

	private boolean isFinished(int idx) {
		// Exact match only: a node is finished when its orbit counter reaches fullTurn; the UNSET
		// of a turned node does not.
		if(getNode(idx).progress == fullTurn)
			return true;
		else
			return false;
	}

	private int nextDirection(Point pt, int turn) {
		// Rotates the heading a quarter turn: left from east (0) wraps to north (3), right from
		// north wraps to east; any other turn value leaves it unchanged.
		int dir = directionOf(pt);
		if(turn == TURN_LEFT) {
			if(--dir < 0) dir = 3;
		}
		else if(turn == TURN_RIGHT) {
			if(++dir > 3) dir = 0;
		}
		return dir;
	}

	private int directionOf(Point pt) {
		// x takes precedence over y, and a zero vector reads as north.
		if(pt.x > 0) return EAST;
		else if(pt.x < 0) return WEST;
		else if(pt.y > 0) return SOUTH;
		else return NORTH;
	}

	private Point offsetOf(int dir) {
		// Any value other than east, west or south yields the north offset.
		if(dir == EAST) return new Point( 1, 0);
		else if(dir == WEST) return new Point(-1, 0);
		else if(dir == SOUTH) return new Point( 0, 1);
		else return new Point( 0,-1);
	}
/**
 * Rebuilds one node per handle, each starting free with a copy of the current startDirection, so nodes
 * never share the same Point.
 */
private void resetNodes() {
nodes.clear();
int componentCount = document.handleCount();
for(int i = 0; i < componentCount; i++) {
	Handle handle = document.getShape(i);
	handle.ref1 = 0;
	handle.ref2 = 0;
	nodes.addElement(new PathNode(startDirection));
}
// fullTurn and the angle sign are reread from the panel on every reset, so panel edits take effect
// on the next preview rebuild.
fullTurn = options.getStep();
updateDirection();
}

	private boolean isFree(int idx) {
		if(getNode(idx).state == STATE_FREE)
			return true;
		else
			return false;
	}
	
	private void startOrbit(int idx) {
		PathNode pn = getNode(idx);
		pn.state = STATE_ORBIT;
		pn.progress = 0;
		// Radius and start angle are measured from the path marker to the performer's current
		// spot, so the arc begins exactly where the node stands.
		pn.radius = pathHandle.distance(document.getPerformer(idx).position);
		pn.nodeAngle = pathHandle.angleTo(document.getPerformer(idx).position);
	}

	private void startTurn(int idx) {
		PathNode pn = getNode(idx);
		int tag = 0;
		short turn;
		
		// A positive (clockwise) angle turns the heading left, a negative one right.
		if(isClockwise())
			turn = TURN_LEFT;
		else
			turn = TURN_RIGHT;
		
		pn.position = offsetOf(nextDirection(pn.position, turn));
		// UNSET progress plus a turn state keeps the node out of the free, finished and orbit
		// branches, so it steps along its new heading on every later frame.
		pn.progress = UNSET;
		pn.state = turn;
	}

	private boolean isBeyondTarget(int idx, Point2 pt) {
		// Beyond means past the selected handle along the heading's axis: heading east with
		// selected.x at 100, a point at 100.5 passes.
		int dir = directionOf(getNode(idx).position);
		if(dir == EAST && pt.x > selected.x) return true;
		else if(dir == WEST && pt.x < selected.x) return true;
		else if(dir == SOUTH && pt.y > selected.y) return true;
		else if(dir == NORTH && pt.y < selected.y) return true;
		else return false;
	}

	private void advanceStep(int idx) {
		getNode(idx).progress++;
	}
	
	private Point2 nodePosition(int idx) {
		PathNode pn = getNode(idx);
		Performer pc = document.getPerformer(idx);
		Point2 pt;
		if(pn.state == STATE_ORBIT) {
			// position on the arc around the path handle
			double a = -pn.progress / (double) fullTurn * angle + pn.nodeAngle;
			double tx = (double) pathHandle.x + Math.cos(a) * pn.radius;
			double ty = (double) pathHandle.y + Math.sin(a) * pn.radius;
			pt = new Point2(tx, ty);
		}
		else {
			// Otherwise the node moves one stepSize along its heading from where its performer
			// stands now, so steps accumulate frame by frame: x 10 heading east at 0.625 becomes
			// 10.625.
			Point offset = pn.position;
			Point2 delta = new Point2(stepSize * offset.x, stepSize * offset.y);
			pt = new Point2(pc.position.x + delta.x, pc.position.y + delta.y);
		}
		return pt;
	}
	
	private void createHandles() {
    	// The old control handles are removed before one hidden, locked ControlHandle is added per
    	// shape.
    	document.removeHandles(ControlHandle.TYPE_CONTROL);
        for(int i = 0; i < document.handleCount(); i++) {
        	Performer tempC = document.selectedShapes.getItem(i);
            Performer c = document.highlightedShapes.findMatch(tempC);
            int idx = document.highlightedShapes.indexOf(c);
            // Each control handle pairs shape i with its match's index in highlightedShapes, the
            // start frame.
            ControlHandle cc = new ControlHandle(document, document.highlightedShapes, idx, i);
            cc.setOutlined(false);
            cc.setEnabled(false);
            cc.setSelectable(false);
            document.addHandle(cc);
        }
        document.refreshHandles();
    }

private void moveSelected(Point2 delta) {
    	if(selected == null)
    		return;
    	// The path marker is moved onto the selected handle so the orbit centre follows it.
    	selected.moveBy(delta);
    	pathHandle.setPosition(selected);
    	layoutPath();
    }

	private void layoutPath() {
		int n = document.handleCount();
for(int i = 0; i < n; i++) {
Performer c = document.highlightedShapes.getItem(i);
// Every other handle is put back at its start-frame position; only the selected one keeps its
// dragged spot.
if(i != selectedIndex) {
document.getShape(i).setPosition(c.position);
document.getPerformer(i).setPositionAndScreen(c.position, c.getScreenPoint(document.viewport));
}
else {
document.getPerformer(i).setPositionAndScreen(selected, selected.getCenter());
}
}
		// The offset from the start position is reduced to its larger axis, and a tie keeps x:
		// (30,-10) becomes (30,0).
		Point2 lp = selected.minus(document.highlightedShapes.getItem(selectedIndex).position);
	    if(Math.abs(lp.x) < Math.abs(lp.y))
	        lp.x = 0.0f;
	    else
	        lp.y = 0.0f;
	    document.clearVertices();
	    // A horizontal offset heads east or west and draws a vertical 100-unit guide through the
	    // handle; a zero offset also lands here and heads west.
	    if (lp.y == 0.0f)
	    {
	        if (lp.x > 0.0f) {
	        	startDirection.x = 1;
	        }
	        else
	        {
	        	startDirection.x = -1;
	        }
	        startDirection.y = 0;
	        document.addVertex(new Point2(selected.x, selected.y - 50));
	        document.addVertex(new Point2(selected.x, selected.y + 50));
	    }
	    else
	    {
	        // A vertical offset heads south for positive y, north otherwise, with a horizontal
	        // guide.
	        if (lp.y > 0.0f)
	        {
	        	startDirection.y = 1;
	        }
	        else
	        {
	        	startDirection.y = -1;
	        }
	        startDirection.x = 0;
	        document.addVertex(new Point2(selected.x - 50, selected.y));
	        document.addVertex(new Point2(selected.x + 50, selected.y));
	    }
	    document.refreshHandles();
	    document.fireSelectionChanged();
	}
	 
    // Snaps the selected handle to the nearest quarter turn around its start position.
    private void snapAngle() {
        if(selectedIndex == -1)
            return;
        Performer performer = document.highlightedShapes.getItem(selectedIndex);
        Point2 pt0 = performer.position;
        Point2 pt1 = selected;
        double a0 = pt0.angleTo(pt1);
        double r = pt0.distance(pt1);
        // da is a quarter turn; half of it is added before truncating toward zero, so 1.2 rad
        // gives (1.2 + 0.785) / 1.571 = 1.26, s = 1, and the handle lands at π/2.
        double da = 1.5707963267948966D;
        double fo = da / 2D;
        int s = (new Double((a0 + fo) / da)).intValue();
        double a1 = da * (double)s;
        double fx = Math.cos(a1) * r;
        double fy = Math.sin(a1) * r;
        Point2 pt2 = new Point2(fx, fy);
        // The snapped offset keeps the original distance r and is re-based on anchorPosition
        // before layoutPath redraws.
        selected.setPosition(pt2.plus(anchorPosition));
        layoutPath();
    }

    @Override
    public void refreshBridge(boolean notify) {
        // A modified document only flushes the current layer, so no preview is built.
        if (document.isDocumentModified()) {
            document.flushLayer(currentPosition);
            return;
        }
        // Equal start and current frames with notify only set the tool state.
        if (startPosition == currentPosition && notify) {
            document.setToolState(startPosition, direction);
            return;
        }
       // Nodes are rebuilt for every preview, so each run starts from free nodes heading along
       // startDirection.
       resetNodes();
	        int idx = nextPosition(-1);
	        // The start frame is loaded into highlightedShapes once, before stepping.
	        document.syncPosition(startPosition, document.highlightedShapes);
	        while(idx != -1) {
	    		for(int i = 0; i < document.handleCount(); i++) {
	    			// A tentative straight step is computed first; the branches below replace it
	    			// when the state changes.
	    			Point2 pt = nodePosition(i);
	    			if(isFree(i)) {
	    				// A free node whose step would pass the selected handle switches to an
	    				// orbit and takes its first arc step at once.
	    				if(isBeyondTarget(i, pt)) {
	    					startOrbit(i);
	    					advanceStep(i);
	    					pt = nodePosition(i);
	    				}
	    			}
	    			else if(isFinished(i)) {
	    				startTurn(i);
	    				pt = nodePosition(i);
	    			}
	    			else if(isOrbiting(i)) {
	    				advanceStep(i);
	    				pt = nodePosition(i);
	    			}
	    			else
	    				pt = nodePosition(i);
    				// The performer is updated in place, so the next frame's straight step starts
    				// from here.
    				document.getPerformer(i).setPositionAndScreen(pt, document.viewport.toScreen(pt));
	    		}
	            if (idx == currentPosition && notify)
	                document.setToolState(idx, direction);
	            else
	                document.flushLayer(idx);
	    		idx = nextPosition(idx);
	        }
	        super.refreshBridge(notify);
	    }

    @Override
    public void clearPreview() {
        // Loads the frames so selectedShapes tracks the current frame and highlightedShapes the
        // start frame, which layoutPath and snapAngle read.
        document.clearEdits();
        document.selectedShapes.setToolId(currentPosition);
        document.highlightedShapes.setToolId(startPosition);
        document.syncHighlights();
        document.selectedShapes.ensureSortedById();
        document.syncHighlights();
        document.restoreHighlights();
        createHandles();
        // The first shape handle is the default selection, and the path marker starts on top of
        // it.
        selectedIndex = 0;
        selected = document.getShape(0);
        pathHandle = new StyleMarker(document, selected);
        pathHandle.setSelectable(true);
        pathHandle.setStyle(6);
        document.addHandle(pathHandle);
        dragged = false;
        // selectedIndex and selected must be set before layoutPath, which reads both.
        layoutPath();
        configureView();
    }

    @Override
    public void onAction(ControlEvent event) {
        super.onAction(event);
        if (event.getName() == "Stride") {
            // stepSize follows the stride: a stride of 4 gives 1.25 per frame.
            stride = options.getStride();
            stepSize = 5.0f / stride;
        } else
        if (event.getName() == "Flank") 
            updateDirection();
    }

    @Override
    public void onDragMove(StageEvent event) {
        super.onDragMove(event);
        if (currentObject == null)
            return;
        // Dragging the marker only records that it moved; dragging a shape snaps it to a quarter
        // turn and, until the marker has been dragged, carries the marker along.
        if (currentObject.hasFlag(StyleMarker.TYPE_STYLE))
        	dragged = true;
        else
        if (hasCurrentObject() && currentObject.hasFlag(Handle.TYPE_SHAPE)) {
            snapAngle();
            if (!dragged)
                pathHandle.setPosition(selected);
        }
    }
    
    @Override
    public void nudge(String key){
    	super.nudge(key);
  // Arrow keys move the selected handle one screen unit in cells and lay the path out again;
  // screen y grows downward, so UP is negative.
  if (key == "LEFT"){
  Point2 delta = new Point2(-(document.viewport.toCells(1.0f)), (0.0f));
          moveSelected(delta);
          }
  if (key == "RIGHT")
  {
      Point2 delta = new Point2(document.viewport.toCells(1.0f), (0.0f));
          moveSelected(delta);
  }
  if (key == "UP")
  {
      Point2 delta = new Point2((0.0f), -(document.viewport.toCells(1.0f)));
          moveSelected(delta);
  }
  if (key == "DOWN")
  {
      Point2 delta = new Point2((0.0f), (document.viewport.toCells(1.0f)));
          moveSelected(delta);
          }
  }
    		   

    @Override
    public void onDragStart(StageEvent event) {
        super.onDragStart(event);
        if (event.isConsumed())
            return;
        // Only a handle whose flags are exactly TYPE_SHAPE becomes the selection; its start-frame
        // position becomes the snap anchor.
        if (currentObject != null && currentObject.getFlags() == Handle.TYPE_SHAPE) {
            selectedIndex = document.indexOfHandle(currentObject);
            selected = currentObject;
            anchorPosition = document.highlightedShapes.getItem(selectedIndex).position;
        }
    }

    @Override
    public void onViewChanged(ViewChangeEvent event) {
        super.onViewChanged(event);
        // Enabled only while hovered with distinct start and current frames; a view change then
        // cancels.
        setEnabled(isHovered() & startPosition != currentPosition);
        cancel();
    }

    @Override
    public void onHover(SelectionEvent event) {
        super.onHover(event);
        setEnabled(isHovered() & startPosition != currentPosition);
    }

    @Override
    public void onSelectionChanged(ViewChangeEvent event) {
        super.onSelectionChanged(event);
        // Active: snapping on, only control handles shown, and the preview rebuilt without
        // notifying.
        if (isSelectedFlag()) {
            document.setSnapEnabled(true);
            document.showOnlyHandles(ControlHandle.TYPE_CONTROL);
            document.setSymbolVisibility(false, false);
            refreshBridge(false);
        } else {
            configureView();
        }
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        } else {
            // Created before the panel fields are filled from stride, fullTurn and the angle sign,
            // none of which clearPreview changes.
            options = new GateToolPanel(panel);
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            clearPreview();
            options.setStride(stride);
            options.setStep(fullTurn);
            options.setFlankSelected(isClockwise());
            options.focusStrideField();
            showPanel(options, StringResources.getText("tools.GateTool.10"));
            options.focusStrideField();
            attach(true);
            return true;
        }
    }
    /**
     * Per-handle walking state: position is the unit heading, and radius with nodeAngle describe
     * the orbit around the path marker.
     */
    private class PathNode {
		Point position;
		float radius = 0.0f;
		double nodeAngle = 0.0D;
		int state = STATE_FREE;
		/**
		 * Starts at UNSET, so a new node moves only by its FREE state.
		 */
		int progress = UNSET;

		public PathNode(Point dir) {
			position = new Point(dir);
		}
	}

}
