/*
 * Fills a polygon outline with a grid of placed points. Clicks on the stage add outline handles,
 * and once two exist each click made while the ready flag is set adds a handle and then runs
 * layoutFromHandles. That method rebuilds the polygon and places points by one of three modes
 * chosen from the panel's checkboxes: fixed row and column spacing, a target count with fixed
 * column width, or a target count with fixed row height. Each mode walks rows upward from the
 * bounding box's bottom edge and columns rightward from its left edge, then writes the value it
 * derived back to the panel.
 */
package py3d.tools;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.DrawTool;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.toolpanels.FilledShapeToolPanel;
import app.curve.Performer;

public class FilledShapeTool extends DrawTool {
	private FilledShapeToolPanel controlPanel;
	/**
	 * Gates placement by click once two outline handles exist. It is cleared when a control handle
	 * is picked and set again by start, Clear and Revert; setReady keeps the delete button enabled
	 * in step with it.
	 */
	private boolean ready;

	public FilledShapeTool() {
	}

	public FilledShapeTool(WorkspaceView view,DrawingEditor drawing,Application app) {
		super("FilledShapeTool",view,drawing,app);
	}


	/**
	* Init our tool, and set the icon and name.
	*/
	@Override
	public void init(WorkspaceView view,DrawingEditor drawing,Application app) {
		super.init(view,drawing,app);
		setIconName(app.getPreferences().getImagePath("filledShapeTool.png"));
		setName(StringResources.getText("tools.FilledShapeTool.0"));
		setToolTipText(StringResources.getText("tools.FilledShapeTool.3"));
	}

	/**
	 * Rows count upward from the bottom of the polygon's bounds; with bounds y=10, height=100 and
	 * rowHeight 20, rows 0, 1 and 2 land at y 109, 90 and 70.
	 */
	private double rowY(int row,float rowHeight) {
		Rectangle boundingRectangle=document.getPolygon().getBounds();
		double yValue=boundingRectangle.y+boundingRectangle.getHeight();

		// Only the first row is pulled in by one pixel, so it sits just inside the bounding box
		// instead of on its bottom edge.
		if (row==0) {
			yValue-=1;
		}

		return yValue-(rowHeight*row);
	}

	/**
	 * Columns count rightward from the left of the bounds; with x=5 and width 20, columns 0 and 1
	 * land at x 6 and 25, the first nudged one pixel inside.
	 */
	private double columnX(int column,float columnWidth) {
		Rectangle boundingRectangle=document.getPolygon().getBounds();
		double xValue=boundingRectangle.x+(column*columnWidth);

		if (column==0) {
			xValue+=1;
		}

		return xValue;
	}

	/**
	* Use a row of a certain height, and columns of a certain width
	*/
	private void fillBySpacing() {
		Polygon p=document.getPolygon();
		Rectangle boundingRectangle=p.getBounds();

		boolean useEven=true;
		float staggerSize=0;
		float spaceVertical=controlPanel.getRatioValue()*document.viewport.pixelsPerUnitY;
		float spaceHorizontal=controlPanel.getSizeValue()*document.viewport.pixelsPerUnitX;

		// Two extra columns and rows make the grid reach past the bounds; width 100 with spacing
		// 30 gives 5 columns, out to x+120.
		int columnCount=new Float(boundingRectangle.width/spaceHorizontal).intValue()+2;
		int rowCount=new Float(boundingRectangle.height/spaceVertical).intValue()+2;

		// Returns before prepareLayout, so an oversized grid places nothing and only shows the
		// message.
		if (columnCount>50 | rowCount>50) {
			controlPanel.setMessage(StringResources.getText("tools.FilledShapeTool.4"));
			return;
		}

		document.prepareLayout();

		// Set our stagger value (if we're using it)
		if (controlPanel.isStaggerSelected()) {
			staggerSize=spaceHorizontal/2;
		}

		int index;

		for(int row=0;row<rowCount;row++) {
			// The flag flips before row 0 is laid out, so row 0 is unshifted and every odd row is
			// shifted right by half a column.
			useEven=!useEven;
			// The counter restarts for each row, and the row's first placement raises it to 2, so
			// markFirst gets the first performer of every row.
			index=1;
			double yValue=rowY(row,spaceVertical);

			for(int column=0;column<columnCount;column++) {
				double xValue=columnX(column,spaceHorizontal);
				if (useEven) {
					xValue+=staggerSize;
				}

				Point point=new Point(new Double(xValue).intValue(),new Double(yValue).intValue());

				// A grid point also counts when the pixel to its left or the one below it is
				// inside, so points lying one pixel off the outline are still placed.
				Point test1=new Point(point.x-1,point.y);
				Point test2=new Point(point.x,point.y+1);

				if ((p.contains(point)) | (p.contains(test1)) | (p.contains(test2))) {
					Performer performer=document.placeNext(document.viewport.toModel(point)); index++;

					if (index==2) {
						if (performer != null) document.getHandles().markFirst(performer);
					}
				}
			}
		}

		// The field shows the number of points the spacing produced.
		controlPanel.setFieldValue(document.getPointCount());
		controlPanel.setMessage("");	// Clear the error message
	}

	private void fillByCountHorizontal() {
		Polygon p=document.getPolygon();
		Rectangle boundingRectangle=p.getBounds();

		boolean useEven=true;
		int itemCount=controlPanel.getFieldValue();
		float staggerSize=0;
		float spaceHorizontal=controlPanel.getSizeValue()*document.viewport.pixelsPerUnitX;

		int columnCount=new Float(boundingRectangle.width/spaceHorizontal).intValue()+1;
		// Integer division, one less than needed because the loop adds a row before its first
		// pass: width 100 at spacing 25 gives 5 columns, and 20 items give 3, so the first pass
		// uses 4 rows.
		int rowCount=new Float(itemCount/columnCount).intValue()-1;

		// Requiring at least one row here keeps rowCount-1 at one or more during each pass, so the
		// spacing division never divides by zero.
		if (rowCount<1) {
			controlPanel.setMessage(StringResources.getText("tools.FilledShapeTool.6")+new Integer(itemCount).toString()+StringResources.getText("tools.FilledShapeTool.7"));
			return;
		}

		float adjRowSpacing=0;
		float rowSpacing=0;

		int foundItems;

		do {
			rowCount++;
			useEven=true;

			foundItems=0;
			adjRowSpacing=rowSpacing;
			// The spacing spreads the rows evenly from the bottom edge of the bounds to the top; 4
			// rows over height 90 are 30 apart.
			rowSpacing=new Float(boundingRectangle.height/(rowCount-1)).floatValue();

			document.prepareLayout();

			// Set our stagger value (if we're using it)
			if (controlPanel.isStaggerSelected()) {
				staggerSize=spaceHorizontal/2;
			}

			for(int row=0;row<rowCount;row++) {
				useEven=!useEven;
				int colIndex=1;
				double yValue=rowY(row,rowSpacing);

				for(int column=0;column<columnCount;column++) {
					double xValue=columnX(column,spaceHorizontal);

					if (useEven) {
						xValue+=staggerSize;
					}

					Point point=new Point(new Double(xValue).intValue(),new Double(yValue).intValue());

					Point test1=new Point(point.x-1,point.y);
					Point test2=new Point(point.x,point.y+1);

					if ((p.contains(point)) | (p.contains(test1)) | (p.contains(test2))) {
						foundItems++;
						// Every hit is counted but only the first itemCount are placed; the full
						// count decides whether another row is tried.
						if (foundItems<=itemCount) {
							Performer performer=document.placeNext(document.viewport.toModel(point)); colIndex++;

							if (colIndex==2) {
								if (performer != null) document.getHandles().markFirst(performer);
							}
						}
					}
				}
			}

			// Checked after each pass, so a pass with 51 rows is still laid out before the message
			// is shown.
			if (rowCount>50) {
				controlPanel.setMessage(StringResources.getText("tools.FilledShapeTool.8"));
				return;
			}

		} while (foundItems<itemCount);

		// The row spacing that reached the target is stored in model units.
		controlPanel.setRatioValue(rowSpacing/document.viewport.pixelsPerUnitY);
		controlPanel.setMessage("");	// Clear the error message
	}

	private void fillByCountVertical() {
		Polygon p=document.getPolygon();
		Rectangle boundingRectangle=p.getBounds();

		boolean useEven=true;
		int itemCount=controlPanel.getFieldValue();
		float staggerSize=0;
		float spaceVertical=controlPanel.getRatioValue()*document.viewport.pixelsPerUnitY;

		int rowCount=new Float(boundingRectangle.height/spaceVertical).intValue()+1;
		// Mirrors the horizontal count mode: rows come from the fixed row height and columns are
		// added one at a time, spread across the full width, until enough grid points fall inside.
		int columnCount=new Float(itemCount/rowCount).intValue()-1;

		if (columnCount<1) {
			controlPanel.setMessage(StringResources.getText("tools.FilledShapeTool.10")+new Integer(itemCount).toString()+StringResources.getText("tools.FilledShapeTool.11"));
			return;
		}

		float columnWidth=0;
		float adjColumnWidth=0;
		int foundItems;

		do {
			columnCount++;

			foundItems=0;
			adjColumnWidth=columnWidth;
			columnWidth=new Float(boundingRectangle.width/(columnCount-1)).floatValue();

			document.prepareLayout();

			// Set our stagger value (if we're using it)
			if (controlPanel.isStaggerSelected()) {
				staggerSize=columnWidth/2;
			}

			for(int column=0;column<columnCount;column++) {
				// Reset for each column, so in every column the first row is unshifted and
				// alternate rows move right by half the current column width.
				useEven=true;
				int rowIndex=1;
				double xValue=columnX(column,columnWidth);

				for(int row=0;row<rowCount;row++) {
					useEven=!useEven;
					double yValue=rowY(row,spaceVertical);

					Point point;
					if (useEven) {
						point=new Point(new Double(xValue+staggerSize).intValue(),new Double(yValue).intValue());
					} else {
						point=new Point(new Double(xValue).intValue(),new Double(yValue).intValue());
					}

					Point test1=new Point(point.x-1,point.y);
					Point test2=new Point(point.x,point.y+1);

					if ((p.contains(point)) | (p.contains(test1)) | (p.contains(test2))) {
						foundItems++;
						if (foundItems<=itemCount) {
							Performer performer=document.placeNext(document.viewport.toModel(point)); rowIndex++;

							if (rowIndex==2) {
								if (performer != null) document.getHandles().markFirst(performer);
							}
						}
					}
				}
			}

			if (columnCount>50) {
				controlPanel.setMessage(StringResources.getText("tools.FilledShapeTool.12"));
				return;
			}

		} while (foundItems<itemCount);

		// The column width that reached the target is stored in model units.
		controlPanel.setSizeValue(columnWidth/document.viewport.pixelsPerUnitX);
	}


	/**
	* Delete the last handle we've placed
	*/
	private void deleteLastHandle() {
		// With fewer than three shape handles nothing is removed.
		if (document.countShapes(Handle.TYPE_SHAPE)<3) {
			return;
		}

		Handle handle=document.getHandleAt(Handle.TYPE_SHAPE);
		document.removeHandle(handle);
		document.fireHandlesChanged();
	}

	/**
	* Set the ready flag for this control panel.
	* @param newFlag is the new flag state.
	*/
	private void setReady(boolean newFlag) {
		ready=newFlag;
		controlPanel.setDeleteEnabled(ready);
	}

	/**
	* Fill the shape with handles according to the selected mode.
	*/
	@Override
	public void layoutFromHandles() {
		// The polygon is rebuilt first because every fill mode reads its bounds and containment.
		document.buildPolygon();

		if (document.countVertices()>0) {
			// Each mode needs exactly two specific boxes checked; all three, only one or none
			// selects no fill, and then only the superclass layout runs.
			if (!controlPanel.isStartChecked() && controlPanel.isMiddleChecked() && controlPanel.isEndChecked()) {
				fillBySpacing();
			}

			if (controlPanel.isStartChecked() && !controlPanel.isMiddleChecked() && controlPanel.isEndChecked()) {
				fillByCountHorizontal();
			}

			if (controlPanel.isStartChecked() && controlPanel.isMiddleChecked() && !controlPanel.isEndChecked()) {
				fillByCountVertical();
			}
		}

		super.layoutFromHandles();
	}

	/**
	* Mouse was pressed.  Adds outline points, and once the shape is
	* ready, fills it with handles.
	*/
	@Override
	public void onDragStart(StageEvent event) {
		super.onDragStart(event);
		if (event.isConsumed()) {
			return;
		}

		// A click on an existing or selected object places nothing.
		if (hasCurrentObject() || isCurrentObjectSelected()) {
			return;
		}

		if (currentObject!=null && currentObject.getFlags()==ControlHandle.TYPE_CONTROL) {
			onNodeSelected((ControlHandle)currentObject);
			// Picking a control handle stops click placement until Clear or Revert sets the flag
			// again.
			setReady(false);

		} else if (document.countShapes(Handle.TYPE_SHAPE)<2) {
			// The first two clicks only add outline handles, since a fill needs a polygon.
			document.createHandle(event.getCell(),event.getScreenPoint());

		} else if (ready) {
			// From the third handle on, each click also refills the shape and rebuilds nodes and
			// the object.
			document.createHandle(event.getCell(),event.getScreenPoint());

			layoutFromHandles();
			rebuildNodes();

			createObject();

			// Control handles are hidden after a fill unless the bridge option is on.
			if (!controlPanel.isBridgeSelected()) {
				document.setHandleVisibility(ControlHandle.TYPE_CONTROL,false);
			}
		}
	}

	/**
	* Handle the action event that's sent from the panel containing
	* the delete node command button.
	* @param event a reference to the action that's occurred in the panel.
	*/
	@Override
	public void handleAction(ControlEvent event) {
		// Every branch falls through to the superclass handler at the end.
		if (event.getName()=="DelLastHandle") {
			deleteLastHandle();

		} else if (event.getName()=="Interval Change") {
			layoutFromHandles();

		} else if (event.getName()=="Stagger") {
			layoutFromHandles();

		} else if (event.getName()=="Bridge") {
			document.setHandleVisibility(ControlHandle.TYPE_CONTROL,controlPanel.isBridgeSelected());

		} else if (event.getName()=="Clear") {
			setReady(true);

		} else if (event.getName()=="Revert") {
			setReady(true);
		}

		super.handleAction(event);
	}


	/**
	* Start the filled shape tool
	*/
	@Override
	public boolean start() {
		if (!super.start()) {
			return false;
		}

		controlPanel=new FilledShapeToolPanel(panel);

		document.setAllSelected(true);
		document.setEditable(true);
		document.setHandleModes(true, false);

		// Simple mode shows only the side panel; otherwise the full panel is expanded.
		if (isSimple()) {
			controlPanel.showSidePanel();

		} else {
			controlPanel.expand();
		}

		ready=true;	// Ready to accept a user input

		showPanel(controlPanel,StringResources.getText("tools.FilledShapeTool.20"));

		controlPanel.focusField();

		attach(true);
		return true;
	}


	@Override
	public void commit() {
		if (!isRunning()) {
			return;
		}

		// The range is taken from the side panel's two values before the superclass commits.
		if (isSimple()) {
			// Add a handle at the entered location
			document.setRange(controlPanel.sidePanel.getFirstValue(),controlPanel.sidePanel.getSecondValue());
		}
		super.commit();
	}


}
