/*
 * Previews a counter march across a sequence of layers. The user drags one reference shape to fix
 * a counter line and a start direction, and each later layer moves every performer by one stride,
 * driven by a per-shape state. rebuildFlanks turns the panel's flank, step, pause and half-stride
 * values into an ordered list of FlankStep entries. On each pass, refreshBridge resets one
 * HandleState per shape and walks each state through that list once it reaches the counter line.
 * applyMove and snapToAxis keep the reference on a horizontal or vertical line and set
 * startDirection, which resetHandles copies into every state; start must create the panel before
 * rebuildFlanks and clearPreview run.
 */
package py3d.tools;

import java.awt.Point;
import java.util.Vector;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.handle.PivotHandle;
import py3d.canvas.StageEvent;
import py3d.toolpanels.CounterMarchToolPanel;
import app.format.Point2;
import app.curve.Performer;

public class CounterMarchTool extends PreviewBridgeTool {

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	private CounterMarchToolPanel panel;

	private Point2 startPoint = null;
	private Handle selectedHandle = null;
	private int selectedIndex = -1;

	/**
	 * Steps per five units. strideLength is derived from it, so both must change together, as
	 * onAction does; with the default 8, strideLength is 5 / 8 = 0.625.
	 */
	private int stride = 8;
	private float strideLength = 5f / (float) stride;
	/**
	 * Unit vector along x or y written by applyMove. resetHandles copies it into every
	 * HandleState, so the last reference drag decides the direction each shape starts in.
	 */
	private Point startDirection = new Point();

	// per-handle marching state
	private final Vector handles = new Vector(); // handles data (step =
													// current
	// stride index)

	private class HandleState {

		/**
		 * Unit vector of travel; advanceHandle replaces it with the vector of the turned
		 * direction.
		 */
		Point direction;
		/**
		 * Index into flanks of the entry being walked; -1 marks a shape that has not reached the
		 * counter line yet, as isHandleIdle tests.
		 */
		int step = -1;
		/**
		 * Turn code copied from FlankStep.steps; getHandlePosition keeps the shape in place when
		 * it equals FORWARD.
		 */
		int turn = 1; // turn direction when finished this stride
		/**
		 * Steps left on the current entry. refreshBridge decrements it once per layer and advances
		 * the state when it drops to zero or below.
		 */
		int remaining = MAX_STEPS; // how many steps are left in this stride
		/**
		 * When set, positions use half a stride through getFlankPosition.
		 */
		boolean onFlank = false;

		public HandleState(Point dir, int turn) {
			direction = new Point(dir);
			this.turn = turn;
		}
	}

	/**
	 * Ordered FlankStep list that each HandleState walks by its step index; rebuilt from the panel
	 * on start and on every action.
	 */
	private final Vector flanks = new Vector();

	private class FlankStep { // turn / stride count pairs

		/**
		 * Holds a turn code (FORWARD, SIDE, OTHER_SIDE or BOTH) that advanceHandle copies into
		 * HandleState.turn.
		 */
		int steps = 0;
		/**
		 * Number of layers the entry lasts; copied into HandleState.remaining.
		 */
		int limit = 0;
		/**
		 * Half-stride flag copied into HandleState.onFlank.
		 */
		boolean flagged = false;

		public FlankStep(int value, int limit) {
			this.steps = value;
			this.limit = limit;
		}

		public FlankStep(int value, int limit, boolean flagged) {
			this.steps = value;
			this.limit = limit;
			this.flagged = flagged;
		}
	}

	/**
	 * Half-stride choice kept across runs: commit stores it and start writes it back to the panel.
	 */
	private boolean savedFlag = false; // persistent half stride flag
	/**
	 * Holds the panel's left-flank choice between runs; commit reads isLeftFlank and start passes
	 * it to setFlankLeft.
	 */
	private boolean savedShowHandles = true; // persistent flank

	/**
	 * Direction indices run counter-clockwise with y up: adding one turns RIGHT into UP, and
	 * previousDirection wraps RIGHT back to DOWN.
	 */
	private final short RIGHT = 0;
	private final short UP = 1;
	private final short LEFT = 2;
	private final short DOWN = 3;

	/**
	 * Turn codes read by nextDirection. FORWARD and BACK match none of its branches, so both keep
	 * the current direction.
	 */
	private final short FORWARD = 0; // don't turn
	private final short BACK = 1;
	private final short SIDE = 2;
	private final short OTHER_SIDE = 3;

	/**
	 * Two steps back in direction order, which reverses travel: RIGHT becomes LEFT.
	 */
	private final short BOTH = 4;

	/**
	 * Step count for entries meant to last for the rest of the sequence.
	 */
	private final short MAX_STEPS = Short.MAX_VALUE;

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	public CounterMarchTool() {
	}

	public CounterMarchTool(WorkspaceView view, DrawingEditor editor, Application app) {
		super("CounterMarchTool", view, editor, app);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);

		this.setIconName(app.getPreferences().getImagePath("counterMarchTool.png"));
		this.setToolTipText(StringResources.getText("tools.CounterMarchTool.0"));
		// Starts disabled; onViewChanged and onHover enable it only while hovered and away from
		// the start position.
		this.setEnabled(false);

	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	private HandleState getHandle(int index) {
		return (HandleState) handles.elementAt(index);
	}

	private FlankStep getFlank(int index) {
		return (FlankStep) flanks.elementAt(index);
	}

	private int getFlankSteps(int stride) {
		return getFlank(stride).steps;
	}

	private boolean isFlankFlagged(int stride) {
		return getFlank(stride).flagged;
	}

	private int getFlankLimit(int stride) {
		return getFlank(stride).limit;
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	private void decrementRemaining(int index) {
		getHandle(index).remaining--;
	}

	private boolean isExhausted(int index) {
		if (getHandle(index).remaining <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Turns one quarter clockwise, wrapping RIGHT (0) to DOWN (3).
	 */
	private int previousDirection(int dirIndex) {

		dirIndex--;
		if (dirIndex < 0) {
			dirIndex = DOWN;
		}
		return dirIndex;
	}

	/**
	 * Returns a direction index, not a vector. Example: dir (0,1) is UP (1); SIDE gives RIGHT (0),
	 * OTHER_SIDE gives LEFT (2) and BOTH gives DOWN (3).
	 */
	private int nextDirection(Point dir, int turn) {

		int dir2 = directionOf(dir);

		if (turn == SIDE) {
			dir2 = previousDirection(dir2);
		} else if (turn == OTHER_SIDE) {
			dir2++;
			if (dir2 > DOWN) {
				dir2 = RIGHT;
			}
		} else if (turn == BOTH) {
			dir2 = previousDirection(previousDirection(dir2));
		}

		return dir2;
	}

	/**
	 * x is tested before y, and a zero vector falls through to DOWN.
	 */
	private int directionOf(Point dir) {

		if (dir.x > 0) {
			return RIGHT;
		} else if (dir.x < 0) {
			return LEFT;
		} else if (dir.y > 0) {
			return UP;
		}

		return DOWN;
	}

	/**
	 * Inverse of directionOf; any index other than RIGHT, LEFT or UP yields (0,-1).
	 */
	private Point directionVector(int rd) {

		if (rd == RIGHT) {
			return new Point(1, 0);
		} else if (rd == LEFT) {
			return new Point(-1, 0);
		} else if (rd == UP) {
			return new Point(0, 1);
		}

		return new Point(0, -1);
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	private void resetHandles() {

		// One HandleState is added per shape, so list indices line up with document shape indices.
		this.handles.clear();
		int numHandles = document.handleCount();
		for (int i = 0; i < numHandles; i++) {

			Handle handle = document.getShape(i);
			handle.ref1 = 0;
			handle.ref2 = 0;

			// Every state starts idle with turn BACK, which keeps startDirection unchanged until
			// its first advance.
			handles.addElement(new HandleState(startDirection, BACK));
		}
	}

	private boolean isHandleIdle(int index) {
		if (getHandle(index).step == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Moves a state to the next flank entry. The step index grows by one, and turn, direction,
	 * remaining count and half-stride flag are all read from that entry, so flanks must hold an
	 * entry at the new index. Example: heading UP into entry [SIDE, 4] turns the state RIGHT for 4
	 * layers.
	 */
	private void advanceHandle(int handleIndex) {

		HandleState data = getHandle(handleIndex);
		data.step++;
		data.turn = getFlankSteps(data.step);
		data.direction = directionVector(nextDirection(data.direction, data.turn));
		data.remaining = getFlankLimit(data.step);
		data.onFlank = isFlankFlagged(data.step);
		return;
	}

	/**
	 * Tests whether a point has reached or crossed the selected handle along the state's travel
	 * axis only; the other coordinate is ignored. Heading RIGHT, a point at x = 3 passes a handle
	 * at x = 2.
	 */
	private boolean isPastTarget(int handleIndex, Point2 point) {

		int rd = directionOf(getHandle(handleIndex).direction);
		if (rd == RIGHT && point.x >= selectedHandle.x) {
			return true;
		} else if (rd == LEFT && point.x <= selectedHandle.x) {
			return true;
		} else if (rd == UP && point.y >= selectedHandle.y) {
			return true;
		} else if (rd == DOWN && point.y <= selectedHandle.y) {
			return true;
		}

		return false;
	}

	/**
	 * Offsets the performer by one stride along the direction, or by half a stride when onFlank is
	 * set. With the default 0.625 and direction (0,-1), a performer at (2,2) maps to (2,1.375).
	 */
	private Point2 getHandlePosition(int handleIndex) {

		HandleState data = getHandle(handleIndex);
		if (data.onFlank) {
			return getFlankPosition(handleIndex);
		}

		Performer performer = document.getPerformer(handleIndex);

		// A FORWARD entry leaves the performer where it is.
		if (data.turn == FORWARD) {
			return new Point2(performer.position);
		}

		Point dir = data.direction;
		Point2 step = new Point2(strideLength * dir.x, strideLength * dir.y);
		return new Point2(performer.position.x + step.x, performer.position.y + step.y);
	}

	// same as getHandlePosition but with half a stride
	private Point2 getFlankPosition(int handleIndex) {

		HandleState itemData = getHandle(handleIndex);
		Performer performer = document.getPerformer(handleIndex);

		if (itemData.turn == FORWARD) {
			return new Point2(performer.position);
		}

		Point dir = itemData.direction;
		Point2 step = new Point2(strideLength * dir.x, strideLength * dir.y);
		// Halving gives 0.3125 for the default stride.
		step.x /= 2f;
		step.y /= 2f;
		return new Point2(performer.position.x + step.x, performer.position.y + step.y);
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	private void rebuildHandles() {

		// Old control handles are dropped first, so repeated rebuilds do not stack duplicates.
		document.removeHandles(ControlHandle.TYPE_CONTROL);

		for (int index = 0; index < document.handleCount(); index++) {

			Performer performer = document.selectedShapes.getItem(index);
			// Each selected performer is matched to its highlighted copy, so the control handle
			// refers to that copy's index in highlightedShapes.
			Performer performer2 = document.highlightedShapes.findMatch(performer);
			int highlightIndex = document.highlightedShapes.indexOf(performer2);

			ControlHandle handle = new ControlHandle(document, document.highlightedShapes, highlightIndex, index);
			handle.setOutlined(false);
			handle.setVisible(true);
			handle.setSelectable(false);
			document.addHandle(handle);
		}

		document.refreshHandles();
	}

	private void moveSelected(Point2 delta) { // used in nudge

		// Does nothing until a reference handle exists; otherwise it shifts the handle and
		// reapplies the whole layout.
		if (selectedHandle == null) {
			return;
		}

		selectedHandle.moveBy(delta);

		applyMove();
	}

	// this is called for every handle-move
	private void applyMove() {

		// Every non-reference shape is put back on its highlighted position, while the reference
		// performer follows the dragged handle.
		int length = document.handleCount();
		for (int i = 0; i < length; i++) {

			Performer performer = document.highlightedShapes.getItem(i);

			if (i != selectedIndex) {
				document.getShape(i).setPosition(performer.position);
				document.getPerformer(i).setPositionAndScreen(performer.position, performer.getScreenPoint(document.viewport));
			} else {
				document.getPerformer(i).setPositionAndScreen(selectedHandle, selectedHandle.getCenter());
			}
		}

		// snap handle to the nearest straight line (horizontal or vertical)
		Point2 newOffset = selectedHandle.minus(document.highlightedShapes.getItem(selectedIndex).position);

		// Keeps only the larger offset component, and on a tie the x part stays. Example: offset
		// (3,-1) becomes (3,0), a horizontal line heading right.
		if (Math.abs(newOffset.x) < Math.abs(newOffset.y)) {
			newOffset.x = 0;
		} else {
			newOffset.y = 0;
		}

		// Old guide vertices are cleared, so only the current two-point marker is shown.
		document.clearVertices();

		// The sign of the kept component sets startDirection. Every handle starts from this direction
		// on the next resetHandles, so a zero offset makes it -1 (left or down).
		if (newOffset.y == 0) { // horizontal counter line

			if (newOffset.x > 0) {
				startDirection.x = 1;
			} else {
				startDirection.x = -1;
			}
			startDirection.y = 0;

			// The marker is drawn 50 units either side of the handle, across the direction of
			// travel.
			document.addVertex(new Point2(selectedHandle.x, selectedHandle.y - 50));
			document.addVertex(new Point2(selectedHandle.x, selectedHandle.y + 50));

		} else { // vertical counter line

			if (newOffset.y > 0) {
				startDirection.y = 1;
			} else {
				startDirection.y = -1;
			}
			startDirection.x = 0;

			document.addVertex(new Point2(selectedHandle.x - 50, selectedHandle.y));
			document.addVertex(new Point2(selectedHandle.x + 50, selectedHandle.y));
		}

		document.refreshHandles();
		document.fireSelectionChanged();
	}

	private void snapToAxis() {
		// moves this line to the nearest horizontal or vertical axis

		if (selectedIndex == -1) {
			return;
		}

		Point2 origin = document.highlightedShapes.getItem(selectedIndex).position;
		double angle = origin.angleTo(selectedHandle);
		double distance = origin.distance(selectedHandle);

		double right = Math.PI / 2.0;

		// Adds 45 degrees, divides by 90 and truncates: an angle of 100 degrees gives 145 / 90 =
		// 1.61, so 1, which snaps to 90 degrees.
		double snappedAngle = new Double((angle + (right / 2.0)) / right).intValue() * right;

		double xx = Math.cos(snappedAngle) * distance;
		double yy = Math.sin(snappedAngle) * distance;

		Point2 newPoint = new Point2(xx, yy);

		// The snapped offset is measured from startPoint, the reference shape's highlighted
		// position at drag start.
		selectedHandle.setPosition(newPoint.plus(startPoint));

		applyMove();
	}

	private void revertAll() {

		// Restores the document, drops handles that no longer apply, then recreates one control
		// handle per shape.
		document.resetAll();
		document.getHandles().removeInvalid();

		rebuildHandles();
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	private void rebuildFlanks() {

		// Translates the panel into flank entries. Example: flank L, steps 4, pause 2 gives [SIDE
		// 4], [FORWARD 2], [SIDE MAX_STEPS]. Steps 0 gives a BOTH entry lasting Integer.MAX_VALUE
		// layers, followed by the same forward and closing entries.
		flanks.clear();

		String stepType = panel.getValue("flank");
		int limit = panel.getStepValue();
		int strideLimit = panel.getPauseValue();
		boolean half = panel.isHalfStride();

		// A zero step count reverses the march in place instead of walking along the flank; only
		// this first entry carries the half-stride flag.
		if (limit == 0) {

			// just stay on the flank
			flanks.addElement(new FlankStep(BOTH, Integer.MAX_VALUE, half));
		}

		else { // n[x]

			// walk n[x] strides on the flank
			if (stepType == "L") {
				flanks.addElement(new FlankStep(SIDE, limit, half));
			} else if (stepType == "R") {
				flanks.addElement(new FlankStep(OTHER_SIDE, limit, half));
			}
		}

		// if n[infinity] there is no point walking m strides forward
		if (limit == Integer.MAX_VALUE) {
			// An unbounded step count leaves the handles on the flank entry, so no forward or
			// closing entry is added.
			return;
		}

		// make n strides forward
		if (strideLimit > 0) {
			// A pause of zero adds no forward entry.
			flanks.addElement(new FlankStep(FORWARD, strideLimit));
		}

		// turn back on
		if (stepType == "L") {
			// The closing entry turns the same way again and lasts MAX_STEPS, so handles keep it
			// for the rest of the sequence.
			flanks.addElement(new FlankStep(SIDE, MAX_STEPS));
		} else if (stepType == "R") {
			flanks.addElement(new FlankStep(OTHER_SIDE, MAX_STEPS));
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	private void setDefaultMode() {

		// Disables the selected shapes, selects all, shows handles of every type and makes the
		// document editable. Handle modes are switched off before the visibility change and back
		// on after it.
		document.selectedShapes.setAllEnabled(false);
		document.setHandleModes(false, false);
		document.setAllSelected(true);
		document.showOnlyHandles(Integer.MAX_VALUE);
		document.setHandleModes(true, false);
		document.setEditable(true);
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void refreshBridge(boolean shouldFinish) {
		/*
		 * Run through the list of modes, starting with the first following the
		 * current top mode. And calculate positions.
		 */

		if (document.isDocumentModified()) {
			// An edited document is only flushed at the current position, and no march is
			// recomputed.
			document.flushLayer(currentPosition);
			return;

		} else if (currentPosition == startPosition && shouldFinish) {
			// Finishing while still at the start position just records the tool state.
			document.setToolState(currentPosition, direction);
			return;
		}

		// States restart from startDirection on every pass, so each refresh replays the march from
		// the first layer.
		resetHandles();
		int index = nextPosition(-1);

		document.highlightedShapes.setToolId(startPosition);

		// Layers come in the order nextPosition yields them until it returns -1. Handle state
		// carries over between layers, so each layer moves each shape one more stride.
		for (; index != -1; index = nextPosition(index)) {

			// figure out positions for all handles in this layer
			// also update handle state variables

			for (int i = 0; i < document.handleCount(); i++) {

				Point2 newPosition;

				if (isHandleIdle(i)) { // not yet started

					// An idle shape starts its flank entries once its half-stride position reaches
					// the counter line; until then it keeps stepping a full stride in
					// startDirection.
					if (isPastTarget(i, getFlankPosition(i))) {

						// get new stride description
						advanceHandle(i);

						// calc the new position
						newPosition = getHandlePosition(i);

						// decrement stride counter
						decrementRemaining(i);

					} else {

						// still not in sight of counter line,
						// calculate position in this stride
						newPosition = getHandlePosition(i);
					}

				} else if (isExhausted(i)) {

					// The entry is used up, so the state moves to the next entry and takes its
					// first step in the same layer.
					advanceHandle(i);
					newPosition = getHandlePosition(i);
					decrementRemaining(i);

				} else {

					newPosition = getHandlePosition(i);

					// decrement stride counter
					decrementRemaining(i);
				}

				// Model and screen positions are set together, so the preview matches the
				// viewport.
				document.getPerformer(i).setPositionAndScreen(newPosition, document.viewport.toScreen(newPosition));
			}

			// At the current position, when finishing, the result is stored as tool state instead
			// of being flushed as a layer.
			if (index == currentPosition && shouldFinish) {

				document.setToolState(index, direction);

			} else {

				document.flushLayer(index);
			}
		}

		super.refreshBridge(shouldFinish);
	}

	@Override
	public void clearPreview() {

		document.clearEdits();

		// Sorting is enabled only while tool ids are set and the selection is ordered by id, then
		// switched off again so later edits do not reorder the lists.
		document.selectedShapes.setSortEnabled(true);
		document.highlightedShapes.setSortEnabled(true);

		document.selectedShapes.setToolId(this.currentPosition);
		document.highlightedShapes.setToolId(this.startPosition);

		document.selectedShapes.ensureSortedById();

		document.selectedShapes.setSortEnabled(false);
		document.highlightedShapes.setSortEnabled(false);

		document.syncHighlights();

		revertAll(); // also rebuilds handles

		// select first shape as reference
		selectedIndex = 0;
		// applyMove uses selectedHandle, so the reference must be set first; this needs at least
		// one shape.
		selectedHandle = document.getShape(0);

		applyMove();

		// turn selected mode on and hide handles
		setDefaultMode();
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void nudge(String dir) {

		super.panel.logUsage("EditToolArrowKeys"); //$NON-NLS-1$
		super.nudge(dir);

		if (dir == "LEFT") {
			// Each key moves the reference by one screen unit converted to cells; UP uses negative
			// y and DOWN positive y.
			moveSelected(new Point2(-document.viewport.toCells(1f), 0));
		}
		if (dir == "RIGHT") {
			moveSelected(new Point2(document.viewport.toCells(1f), 0));
		}
		if (dir == "UP") {
			moveSelected(new Point2(0, -document.viewport.toCells(1f)));
		}
		if (dir == "DOWN") {
			moveSelected(new Point2(0, document.viewport.toCells(1f)));
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onAction(ControlEvent event) {
		super.onAction(event);

		if (event.getCommand() == "Revert") { //$NON-NLS-1$
			revertAll();
		}

		if (event.getCommand() == "Stride") {
			stride = panel.getStrideValue();
			// strideLength is recomputed with the stride, so positions use the new value; 10, for
			// example, gives 0.5.
			strideLength = 5f / (float) stride;
		}

		// Runs on every command, so flank, step, pause and half-stride edits take effect on the
		// next refresh.
		rebuildFlanks();
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onDragMove(StageEvent event) {
		super.onDragMove(event);

		if (currentObject == null) {
			return;
		}

		// Dragging the pivot turns each performer toward its shape and redraws; dragging a shape
		// instead snaps the reference to an axis.
		if (currentObject.hasFlag(PivotHandle.TYPE_PIVOT)) {

			for (int i = 0; i < document.handleCount(); i++) {
				document.getPerformer(i).setAngleTo(document.getShape(i), document.viewport);
			}

			document.refreshHandles();
			document.fireLayoutChanged();
			return;

		} else if (hasCurrentObject() && currentObject.hasFlag(Handle.TYPE_SHAPE)) {
			snapToAxis();
		}

	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onDragStart(StageEvent event) {
		super.onDragStart(event);

		if (event.isConsumed()) {
			return;
		}

		if (currentObject != null) {
			// Records which shape is the reference and where its highlighted copy sits; snapToAxis
			// measures from startPoint.
			selectedIndex = document.indexOfHandle(currentObject);
			selectedHandle = currentObject;
			startPoint = document.highlightedShapes.getItem(selectedIndex).position;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onViewChanged(ViewChangeEvent event) {
		super.onViewChanged(event);

		// Uses the non-short-circuit &, so isHovered runs every time; the tool is usable only away
		// from the start position.
		this.setEnabled(isHovered() & (currentPosition != startPosition));
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onHover(SelectionEvent event) {
		super.onHover(event);

		this.setEnabled(isHovered() & (currentPosition != startPosition));
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onSelectionChanged(ViewChangeEvent event) {
		super.onSelectionChanged(event);

		if (this.isSelectedFlag()) {

			// With the selected flag set, the control handles are shown, or everything is
			// deselected when preview bridges are off, and the counter-marched layers are rebuilt.
			document.setHandleModes(true, false);

			if (this.isPreviewBridgesEnabled()) {
				document.showOnlyHandles(ControlHandle.TYPE_CONTROL);

			} else {
				// deselect all
				document.setAllSelected(false);
			}

			document.setHandleModes(false, false);

			// this will create Counter-Marched layers
			this.refreshBridge(false);

		} else {

			setDefaultMode();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public boolean start() {
		if (!super.start()) {
			return false;
		}

		// The panel must exist before rebuildFlanks reads it; settings saved by the last commit
		// are restored first.
		panel = new CounterMarchToolPanel(super.panel);
		panel.setValue("stride", Integer.toString(stride));
		panel.setHalfStride(savedFlag);
		panel.setFlankLeft(savedShowHandles);

		rebuildFlanks();

		// Resets the preview and picks shape 0 as reference before attaching.
		clearPreview();
		attach(true);

		showPanel(panel, StringResources.getText("tools.CounterMarchTool.17")); //$NON-NLS-1$
		panel.focusStride();

		return true;
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void commit() {
		if (!this.isRunning()) {
			return;
		}

		super.commit();

		// Settings are saved only after a running tool commits.
		this.savedFlag = panel.isHalfStride();
		this.savedShowHandles = panel.isLeftFlank();
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

}
