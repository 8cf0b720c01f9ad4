package py3d.tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.bridge.routing.ToolButton;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.editor.ShapeList;
import py3d.handle.Handle;
import py3d.handle.PivotHandle;
import py3d.handle.StyleMarker;
import py3d.toolpanels.PropToolPanel;
import app.curve.Effect;
import app.curve.Performer;
import app.curve.Prop;
import app.format.Point2;

/**
* A tool for placing rectangular props on the stage.
*/
public class PropsTool2 extends ToolButton {
	private PropToolPanel controlPanel=null;		// Panel drawn at the bottom of the screen
	private ShapeList handleList=null;		// Shapes deleted by this tool
	private ShapeList shapeList=null;		// Shapes created by this tool
	private Prop currentShape=null;			// Currently selected shape
	/**
	 * Each corner handle stores its prop's kind in ref1 and its corner index, 0 or 1, in ref2.
	 * Selection, hit testing and removal all rely on this pairing.
	 */
	private Handle startHandle=null;		// The first handle (start)
	private Handle endHandle=null;			// the last handle
	private StyleMarker highlight=null;		// Marker over the carrier handle
	private PivotHandle centerHandle=null;	// Center of our shape
	private boolean centerHovered=false;	// True if mouse is hovering over the center handle

	public PropsTool2() {
	}

	public PropsTool2(WorkspaceView view,DrawingEditor drawing,Application app) {
		super("PropsTool",16,view,drawing,app);
	}


	@Override
	public void init(WorkspaceView view,DrawingEditor drawing,Application app) {
		super.init(view,drawing,app);
		setIconName(app.getPreferences().getImagePath("propTool.png"));
		setName("Props Tool");
		setToolTipText("Props tool.");
		setEnabled(true);
	}

	/**
	* Create a new shape and its first corner handle.
	*/
	private void createShape(StageEvent event) {
		clearSelection();

		// A new prop has only corner 0. The next press on empty stage sets corner 1.
		currentShape=document.createProp(event.getCell());
		shapeList.addElement(currentShape);
		document.addProp(currentShape);

		Handle handle=document.createHandleAt(event.getCell());
		handle.ref1=currentShape.getKind();
		handle.ref2=0;
		currentShape.setCorner(0,handle.getPosition(),document.viewport);
		startHandle=handle;

		controlPanel.setCarried(false);
		currentShape.weight=controlPanel.getHeight();
	}

	/**
	* Connect all of our props to their associated corner handles
	*/
	private void linkHandles() {
		Prop p;
		Handle h;
		Effect e;

		int cnt=document.effectCount();
		for(int i=0;i<cnt;i++) {
			e=document.getPageItem(i);

			// Effects with flag 4 are treated as props and cast. Each existing corner gets a
			// handle, so props placed earlier can be picked and dragged.
			if (e.hasFlag(4)) {
				p=(Prop)e;

				for(int j=0;j<2;j++) {
					if (p.corners[j]!=null) {
						h=document.createHandleAt(p.corners[j]);
						h.ref1=e.getKind();
						h.ref2=j;
					}
				}
			}
		}
	}

	/**
	* Delete the currently selected shape
	*/
	private void deleteShape() {
		if (currentShape==null) {
			return;
		}

		// Remember the deleted shape
		handleList.addEffect(currentShape);

		document.removeEffect((Effect)currentShape);
		removeHandles(currentShape.getKind());

		clearSelection();
	}


	/**
	* Select a shape.
	* @param shapeNum is the shape # to select
	*/
	private void selectShape(int shapeNum) {
		Handle h;

		clearSelection();

		// The key is narrowed to a short, so the -1 from findSelectedIndex becomes short -1.
		currentShape=(Prop)document.getEffectByKey(new Integer(shapeNum).shortValue());
		if (currentShape==null) {
			controlPanel.setCarried(false);
			return;
		}

		// A layerIndex of -1 means no carrier.
		controlPanel.setCarried(currentShape.layerIndex!=-1);
		controlPanel.setHeight(currentShape.weight);

		showCarrier(currentShape.layerIndex);

		// Reassociate handles
		for(int i=0;i<document.shapeCount();i++) {
			h=document.getShape(i);
			if (h.hasFlag(Handle.TYPE_SHAPE) && h.ref1==shapeNum) {
				// ref2 0 marks the start handle. Any other value is taken as the end.
				if (h.ref2==0) {
					startHandle=h;
				} else {
					endHandle=h;
				}
			}
		}

		rebuildOutline(null);

		createObject();
	}

	/**
	* Clear a selected shape.
	*/
	private void clearSelection() {
		if (currentShape!=null) {
			// The panel height is saved into the prop before it is let go.
			currentShape.weight=controlPanel.getHeight();

			// Discard the shape if it was never completed
			if (currentShape.corners[1]==null) {
				// A prop without a second corner is removed with its handles and dropped from
				// shapeList.
				removeHandles(currentShape.getKind());
				document.removeEffect((Effect)currentShape);
				shapeList.removeElement(currentShape);
			}
		}

		document.clearVertices();
		startHandle=null;
		endHandle=null;
		currentShape=null;

		updateHighlight(null);

		clearCenterHandle();
	}

	/**
	* Clear the center handle
	*/
	private void clearCenterHandle() {
		centerHandle=null;
		document.removeHandles(PivotHandle.TYPE_PIVOT);
	}

	/**
	* Drag the currently selected corner.
	* @param newPoint is the position it is being dragged to.
	*/
	private void dragShape(Point2 newPoint) {
		if (currentObject.hasFlag(Handle.TYPE_SHAPE)) {
			currentShape.setCorner(currentObject.ref2,newPoint,document.viewport);

			// Dragging corner 0 moves the whole rectangle, since corner 1 and the end handle take
			// the same offset. Dragging corner 1 only resizes.
			if (currentObject.ref2==0) {
				// Move the opposite corner by the same offset
				Point2 position=currentObject.getLastMove();
				currentShape.corners[1].x=currentShape.corners[1].x+position.x;
				currentShape.corners[1].y=currentShape.corners[1].y+position.y;

				endHandle.addPoint(position);
			}

			rebuildOutline(newPoint);

			createObject();
			applyImage(newPoint);
		}
	}


	/**
	* Delete all of the handles associated with the selected shape.
	* @param shapeNum is our shape number to delete.
	*/
	private void removeHandles(int shapeNum) {
		Handle h;

		// Walks backward so a removal does not shift handles not yet visited. Any handle whose
		// ref1 matches is removed, whatever its type.
		for(int i=document.shapeCount()-1;i>=0;i--) {
			h=document.getShape(i);
			if (h.ref1==shapeNum) {
				document.removeHandle(h);
			}
		}
	}


	/**
	* Find the first prop in the document.
	* @return -1 if none or the ID number.
	*/
	private int findSelectedIndex() {
		Effect e;

		int cnt=document.effectCount();
		for(int i=0;i<cnt;i++) {
			e=document.getPageItem(i);
			if (e.hasFlag(4)) {
				return e.getKind();
			}
		}
		return -1;
	}

	/**
	* Rebuild the outline for this shape.  This will add the hovered
	* handle in.
	* @param newPoint is the new position for the hovered handle.
	*/
	private void rebuildOutline(Point2 newPoint) {
		if (currentShape==null) {
			return;
		}

		document.clearVertices();
		// While the prop is open, the hovered point stands in as the opposite corner. With no
		// hovered point the outline stays empty.
		if (currentShape.corners[1]==null) {
			if (newPoint==null) {
				return;
			}

			// Five vertices, the last repeating the first, close the rectangle.
			document.addVertex(currentShape.corners[0]);
			document.addVertex(new Point2(currentShape.corners[0].x,newPoint.y));
			document.addVertex(newPoint);
			document.addVertex(new Point2(newPoint.x,currentShape.corners[0].y));
			document.addVertex(currentShape.corners[0]);

		} else {
			document.addVertex(currentShape.corners[0]);
			document.addVertex(new Point2(currentShape.corners[0].x,currentShape.corners[1].y));
			document.addVertex(currentShape.corners[1]);
			document.addVertex(new Point2(currentShape.corners[1].x,currentShape.corners[0].y));
			document.addVertex(currentShape.corners[0]);
		}
	}

	/**
	* Highlight the carrier handle of the current shape.
	* @param layerIndex is not used; the current shape's carrier is shown.
	*/
	private void showCarrier(short layerIndex) {
		updateHighlight(document.findPerformer(currentPosition, currentShape.layerIndex));
	}

	/**
	* Move the highlighted marker to the location of the specified handle
	* @param performer is the handle the marker should be over.
	*/
	private void updateHighlight(Performer performer) {
		// Every style marker is removed first, so at most one highlight is shown.
		document.removeHandles(StyleMarker.TYPE_STYLE);

		if (performer!=null) {
			highlight=(StyleMarker)document.addHandle(new StyleMarker(document,performer.position,StyleMarker.STYLE_RINGS,Color.red));

		} else {
			highlight=null;
		}
	}

	/**
	* Check the prop carried mode and apply image related to the
	* newPoint.
	* @param newPoint is the position we want to apply image at.
	*/
	private void applyImage(Point2 newPoint) {
		if (controlPanel.isCarried() && currentShape!=null) {
			Performer performer=document.getHandles().addAtPoint(newPoint);
			setCarrier(performer);
		}
	}


	/**
	* Set the carrier of this prop to the specified handle.  If that's
	* null, we set our layer to be invalid.
	* @param performer is the handle we are carrying.
	*/
	private void setCarrier(Performer performer) {
		if (currentShape!=null && performer!=null) {
			currentShape.layerIndex=performer.getId();
			updateHighlight(performer);

		} else if (performer==null) {
			currentShape.layerIndex=-1;
			updateHighlight(null);
		}
	}

	/**
	* Find the start handle of the shape containing the point
	* @param pt is the point we're testing.
	* @return null or the first start handle we've encountered.
	*/
	private Handle findHandleAt(Point pt) {
		Handle start;
		Handle end;
		Point min;
		Point max;

		// Check to see if we're inside any of our handle pairs.
		for(int i=0;i<document.shapeCount();i++) {
			start=document.getShape(i);
			if (start.ref2!=0) {
				continue;
			}

			// Look for an end handle that goes with this handle
			for(int j=0;j<document.shapeCount();j++) {
				end=document.getShape(j);
				// Pairs a start handle with the end handle of the same prop. The inclusive box
				// test assumes the start handle is the top-left corner, which onDragEnd enforces.
				if (end.ref2!=1 || end.ref1!=start.ref1) {
					continue;
				}

				// We've found a valid handle pair
				min=start.getCenter();
				max=end.getCenter();

				// Test and return the start if valid
				if (pt.x>=min.x && pt.x<=max.x && pt.y>=min.y && pt.y<=max.y) {
					return start;
				}
			}
		}
		return null;
	}

	/**
	* Move the shape onto the highlighted carrier.
	*/
	private void applyRelocation() {
		if (highlight==null) {
			return;
		}

		// Reposition the handle to the new position
		Point2 position=highlight.minus(startHandle.getPosition());
		// Adding the offset from the start handle to the marker to both handles puts the start
		// corner on the carrier and keeps the size.
		startHandle.addPoint(position);
		endHandle.addPoint(position);

		// Move the shape with this handle
		currentShape.setCorner(0,startHandle,document.viewport);
		currentShape.setCorner(1,endHandle,document.viewport);

		rebuildOutline(null);
		createObject();
	}

	/**
	* Create the pivot handle at the center of the current shape.
	*/
	@Override
	public PivotHandle createObject() {
		// Any old pivot is removed first, so a call that returns null also leaves none on the
		// stage.
		clearCenterHandle();

		// Check to see if we're valid
		if (currentShape==null) {
			return null;
		}

		if (currentShape.corners[1]==null) {
			return null;
		}

		// Only when the relocation handle is shown
		if (!controlPanel.isRelocationShown()) {
			return null;
		}

		// Place the pivot at the center of the shape
		Point2 position=new Point2((currentShape.corners[0].x+currentShape.corners[1].x)/2,(currentShape.corners[0].y+currentShape.corners[1].y)/2);
		// Pivot at the midpoint: corners (0,0) and (10,4) give (5,2). Its angle is the negated
		// prop angle, matching onDragMove, which sets the prop angle to the negated pivot angle.
		centerHandle=new PivotHandle(document,position);
		centerHandle.setAngle(-currentShape.angle);
		document.addHandle(centerHandle);

		return centerHandle;
	}

	/**
	* Add dragPoints to paint
	*/
	@Override
	public void drawGuides(SelectionEvent event) {
		if (!isRunning()) {
			return;
		}

		Graphics g=event.getGraphics();

		// Draw the currently selected rectangle
		if (currentShape!=null) {
			g.setColor(Color.red);
			currentShape.paint(event.getGraphics(),document.viewport);
		}

		// Process the border translate icon (if it's being shown)
		if (centerHandle!=null) {
			if (controlPanel.isRelocationShown()) {
				// Show border if we're over the handle
				if (centerHovered) {
					Rectangle bounds=new Rectangle(centerHandle.getBounds());
					// The hover ring reaches 1.6 handle sizes past each side. A handle size of 10
					// grows the bounds by 16 on every side.
					int growth=(int)Math.round(document.getHandleSize()*1.6);
					bounds.grow(growth,growth);

					g.setColor(Color.white);
					g.fillOval(bounds.x,bounds.y,bounds.width,bounds.height);
					g.setColor(Color.LIGHT_GRAY);
					g.drawOval(bounds.x,bounds.y,bounds.width,bounds.height);
				}
				centerHandle.paint(g);
			}
		}
	}

	/**
	* Mouse was pressed to start a shape.
	*/
	@Override
	public void onDragStart(StageEvent event) {
		super.onDragStart(event);
		if (event.isConsumed()) {
			return;
		}

		// Pivot presses are handled in onDragMove.
		if (currentObject!=null && currentObject.hasFlag(PivotHandle.TYPE_PIVOT)) {
			return;
		}

		// A press inside any completed prop's rectangle picks that prop through its start handle.
		Handle t=findHandleAt(event.getMousePoint());
		boolean found=(t!=null);

		if (found) {
			currentObject=t;
		}

		if (!hasCurrentObject() && !found) {
			// Force a new shape if we've got a closed shape
			if (currentShape!=null && currentShape.corners[1]!=null) {
				// A press on empty stage while the prop is complete drops the selection and starts
				// a new prop.
				clearSelection();
			}

			if (currentShape==null) {
				createShape(event);

			} else if (currentShape.corners[1]==null) {
				Handle handle=document.createHandleAt(event.getCell());
				handle.ref1=currentShape.getKind();
				handle.ref2=1;
				currentShape.setCorner(1,handle.getPosition(),document.viewport);
				endHandle=handle;
			}
		} else {
			if (currentShape!=null) {
				// Pressing a handle of the prop already selected keeps the selection as it is.
				if (currentShape.getKind()==currentObject.ref1) {
					return;
				} else {
					selectShape(currentObject.ref1);
				}
			} else {
				selectShape(currentObject.ref1);
			}
		}
	}

	/**
	* Mouse is hovering.  Draw an outline of our rectangle.
	* @param event contains the current mouse position
	*/
	@Override
	public void onMouseMoved(StageEvent event) {
		if (currentShape==null) {
			return;
		}

		if (currentShape.corners[1]==null) {
			rebuildOutline(event.getCell());
			clearCenterHandle();
		}

		// Repaint the screen when the hover state changes
		boolean tempHovered=centerHovered;

		if (centerHandle!=null) {
			centerHovered=(centerHandle.hitTest(event.getMousePoint()) | centerHandle.getBounds().contains(event.getMousePoint()));
		} else {
			centerHovered=false;
		}

		// Repaint only when the hover state changes.
		if (tempHovered!=centerHovered) {
			editor.getMainPanel().repaint();
		}
	}

	/**
	* Mouse was dragged.  Move the sprite.
	* @param event has the handle position to move the sprite handle location to.
	*/
	@Override
	public void onDragMove(StageEvent event) {
		if (currentObject!=null && currentObject.hasFlag(PivotHandle.TYPE_PIVOT)) {
			PivotHandle centerHandle;
			centerHandle=(PivotHandle)currentObject;

			// A locked pivot rotates the prop toward the mouse. A selected pivot moves both corner
			// handles by its last move.
			if (centerHandle.isLocked()) {
				centerHandle.setAngleTo(event.getMousePoint());
				currentShape.setAngle(-centerHandle.getAngle());
			}

			if (centerHandle.isSelectedFlag()) {
				centerHandle.setPosition(event.getCell());


				// Apply new delta point to the shapes
				Point2 deltaMove=centerHandle.getLastMove();
				startHandle.addPoint(deltaMove);
				endHandle.addPoint(deltaMove);
				currentShape.setCorner(0,startHandle,document.viewport);
				currentShape.setCorner(1,endHandle,document.viewport);
				rebuildOutline(null);
				applyImage(startHandle);
			}

		} else {
			super.onDragMove(event);
			if (hasCurrentObject()) {
				dragShape(event.getCell());
			}
		}
	}

	/**
	* Mouse button was released.  If the control panel carry
	* checkbox is set, we relocate the indicated node.
	* @param event has the current stage position we want to use.
	*/
	@Override
	public void onDragEnd(StageEvent event) {
		// Rearrange and validate the shape
		if (currentShape!=null && currentShape.corners[1]!=null) {
			Point2 start=startHandle.getPosition();
			Point2 end=endHandle.getPosition();
			// Normalise so the start handle is the minimum corner and the end handle the maximum,
			// and reset ref2 to match. findHandleAt depends on this.
			startHandle.setPosition(new Point2(Math.min(start.x,end.x),Math.min(start.y,end.y)));
			endHandle.setPosition(new Point2(Math.max(start.x,end.x),Math.max(start.y,end.y)));

			startHandle.ref2=0;
			endHandle.ref2=1;

			// Move our shape to our endpoints
			currentShape.setCorner(0,startHandle,document.viewport);
			currentShape.setCorner(1,endHandle,document.viewport);

			rebuildOutline(null);
			createObject();

			// Relocate the object if that option is selected
			if (controlPanel.isCarried()) {
				applyRelocation();
			}
		}

		super.onDragEnd(event);
	}

	/**
	* Process view change event
	*/
	@Override
	public void onViewChanged(ViewChangeEvent event) {
		super.onViewChanged(event);
		// The tool is enabled only in column 0, and any work in progress is cancelled on every
		// view change.
		setEnabled((event.getColumn()==0));
		cancel();
	}

	/**
	* Process events from our panel.
	*/
	@Override
	public void handleAction(ControlEvent event) {
		super.handleAction(event);

		// Every panel action below needs a selected prop.
		if (currentShape==null) {
			return;
		}

		if (event.getName()=="New Image") {
			currentShape.setImageFromName(event.getLabel(),editor.getWindow());
			document.refreshViews();
		}

		if (event.getName()=="Delete") {
			deleteShape();
			document.refreshViews();
		}

		if (event.getName()=="Height") {
			currentShape.weight=event.getWeight();
		}

		if (event.getName()=="ShowRelocation") {
			createObject();

			document.refreshViews();
			document.fireHandlesChanged();
		}

		if (event.getName()=="Carrier Used") {
			if (!controlPanel.isCarried()) {
				setCarrier(null);

			} else if (currentShape.layerIndex==-1) {
				// Carrier turned on with none set: pick one at corner 0.
				applyImage(currentShape.corners[0]);

			} else {
				showCarrier(currentShape.layerIndex);
			}
		}
	}

	/**
	* Start the props tool, and open our info panel
	*/
	@Override
	public boolean start() {
		if (!super.start()) {
			return false;
		}

		controlPanel=new PropToolPanel(panel);
		showPanel(controlPanel,"Props Tool Control Panel");

		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

		document.setAllSelected(true);
		document.setEditable(true);
		// The props of the current page are the ones edited.
		document.beginLayer(currentPosition,4);
		// Layer 4 of the current page is unlocked for editing here and locked again in finish.
		document.setLayerLocked(currentPosition,4,false);

		// Identify the handles related to the shapes
		linkHandles();

		document.moveToPage(currentPosition);
		currentShape=null;
		handleList=new ShapeList(document);
		shapeList=new ShapeList(document);

		attach(false);

		// linkHandles has already made the corner handles that selectShape looks up. Selects the
		// first prop found, or none when findSelectedIndex returns -1.
		int foundShape=findSelectedIndex();
		selectShape(foundShape);

		return true;
	}


	/**
	* Finish up the prop tool.
	*/
	@Override
	public void finish() {
		document.setLayerLocked(currentPosition,4,true);
		hidePanel();
		super.finish();
	}


	/**
	* Close the props tool
	*/
	@Override
	public void commit() {
		if (!isRunning()) {
			return;
		}

		// Saves the height and drops an unfinished prop before the layer is ended.
		clearSelection();
		document.endLayer(currentPosition);
		super.commit();
	}

}
