/*
 * Draws a line between two shapes the user places by clicking, then lays out points along it.
 * Spacing and count come from the panel's point widget or are derived from the document. The first
 * two drag starts on empty space create the end shapes, and the second also builds the line
 * through layoutFromHandles. Once both ends exist, drawGuides outlines the box they span, and
 * commit applies the track range in simple mode.
 */
package py3d.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import app.format.FloatVector;
import app.format.Point2;
import py3d.WorkspaceView;
import py3d.handle.Handle;
import py3d.handle.ControlHandle;
import py3d.control.BezierCanvas;
import py3d.toolpanels.ToolPanelHost;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.bridge.routing.DrawTool;

public class LineTool extends DrawTool {

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	private ToolPanelHost lineOptions;

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	public LineTool() {

	}

	public LineTool(WorkspaceView view, DrawingEditor editor, Application app) {
		super("LineTool", view, editor, app);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);

		this.setIconName(app.getPreferences().getImagePath("lineTool.png")); //$NON-NLS-1$
		this.setName(StringResources.getText("tools.LineTool.2")); //$NON-NLS-1$
		this.setToolTipText(StringResources.getText("tools.LineTool.3")); //$NON-NLS-1$
	}

	// snaps the second shape to the nearest multiple of 45 degrees around the first
	private void snapToDiagonal() {

		Handle h0 = document.getShape(0);
		Handle h1 = document.getShape(1);

		float distance = h0.distance(h1);
		double angle = h0.angleTo(h1);
		double ang = Math.PI / 4.0;

		// Keeps the distance and rounds the angle: (angle + 22.5) / 45 is truncated and multiplied
		// by 45 degrees. 50 degrees gives 72.5 / 45 = 1.61, so 1, which snaps to 45 degrees.
		double newAngle = new Double((angle + (ang / 2.0)) / ang).intValue() * ang;
		float newX = new Double(h0.x + Math.cos(newAngle) * distance).floatValue();
		float newY = new Double(h0.y + Math.sin(newAngle) * distance).floatValue();

		h1.setPosition(new Point2(newX, newY));
	}

	/**
	 * Outlines in light gray the axis-aligned rectangle whose opposite corners are the two handle
	 * centers.
	 */
	private void drawBox(Graphics g, Handle ha, Handle hb) {
		g.setColor(Color.lightGray);
		Point start = ha.getCenter();
		Point end = hb.getCenter();

		g.drawLine(start.x, start.y, start.x, end.y);
		g.drawLine(start.x, start.y, end.x, start.y);
		g.drawLine(end.x, end.y, start.x, end.y);
		g.drawLine(end.x, end.y, end.x, start.y);
	}

	@Override
	public void layoutFromHandles() {
		Object x = null;

		// Runs only with exactly two end shapes; with fewer there is no line to lay out.
		if (document.countShapes(Handle.TYPE_SHAPE) == 2) {

			BezierCanvas pages = lineOptions.pointWidget;

			// When the panel option is set, the second end is snapped to a 45-degree angle before
			// the line is built.
			if (lineOptions.hasValue()) {
				snapToDiagonal();
			}

			document.buildLine();

			int index;
			FloatVector startT;

			// Four cases pick spacing and count. Both given are used as they are; a count alone
			// derives the spacing; a length alone derives the count; with neither, the default
			// spacing and its count are used.
			if (pages.isLengthSet() & pages.isCountSet()) { // has start and
																// end
				startT = new FloatVector(document.viewport.toCells(pages.getVectorValue()));
				index = pages.getCount();

			} else if (!pages.isLengthSet() & pages.isCountSet()) {
				index = pages.getCount();
				startT = new FloatVector(document.getSpacing(index));

			} else if (pages.isLengthSet() & !pages.isCountSet()) {
				startT = new FloatVector(document.viewport.toCells(pages.getVectorValue()));
				index = document.getCountForVector(startT);

			} else { // neither start nor end
				startT = new FloatVector(document.getDefaultSpacing());
				index = document.getCountForVector(startT);
			}

			document.setSpacingVector(index, startT);

			// Values the user left unset are filled back from the built line, so the widget shows
			// what was used.
			if (!pages.isLengthSet()) {
				pages.setLength(document.viewport.toUnits(document.getLength()));
			}
			if (!pages.isCountSet()) {
				pages.setCount(document.getPointCount());
			}

			super.layoutFromHandles();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void drawGuides(SelectionEvent event) {

		if (document.countShapes(Handle.TYPE_SHAPE) != 2) {
			return;
		}

		super.drawGuides(event);

		if (isRunning() && !isSelectedFlag()) {
			drawBox(event.getGraphics(), document.getShape(0), document.getShape(1));
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onDragStart(StageEvent data) {
		super.onDragStart(data);

		if (data.isConsumed()) {
			return;
		}

		// Clicks on empty space add ends: the first creates shape one, and the second creates
		// shape two and builds the line, its nodes and the object. With both present, a click on a
		// control handle selects that node.
		if (!hasCurrentObject() && !isCurrentObjectSelected()) {

			if (document.countShapes(Handle.TYPE_SHAPE) == 0) {

				// add first shape
				this.document.createHandle(data.getCell(), data.getScreenPoint());

			} else if (document.countShapes(Handle.TYPE_SHAPE) == 1) { // add 2nd shape

				this.document.createHandle(data.getCell(), data.getScreenPoint());
				layoutFromHandles();
				rebuildNodes();
				createObject();

			}
			else if ((currentObject != null) && (currentObject.getFlags() == ControlHandle.TYPE_CONTROL)) {
				onNodeSelected((ControlHandle) currentObject);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public boolean start() {
		if (!super.start()) {
			return false;
		}

		lineOptions = new ToolPanelHost(panel);

		document.setAllSelected(true); // select all shapes
		document.setHandleModes(true, false);

		// Simple mode shows only the track; otherwise the count starts at the number of selected
		// shapes and the panel expands.
		if (this.isSimple()) {
			lineOptions.showTrack();
		} else {
			lineOptions.pointWidget.setCount(document.selectedShapes.size());
			lineOptions.pointWidget.applyValues();
			lineOptions.expand();
		}

		showPanel(lineOptions, StringResources.getText("tools.LineTool.5")); //$NON-NLS-1$
		lineOptions.resetPoints();

		attach(true);
		return true;
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void commit() {
		if (!this.isRunning()) {
			return;
		}

		if (this.isSimple()) {
			// In simple mode the track's two values set the range before the base commit.
			document.setRange(lineOptions.trackWidget.getFirstValue(), lineOptions.trackWidget.getSecondValue());
		}

		super.commit();
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

} // end of class
