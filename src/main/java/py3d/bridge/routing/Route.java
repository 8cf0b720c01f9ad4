package py3d.bridge.routing;

import java.awt.Graphics;

import app.curve.Performer;
import app.format.FloatVector;
import app.format.Point2;
import py3d.canvas.StageEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.ItemList;
import py3d.editor.Layer;
import py3d.editor.SegmentChain;
import py3d.handle.Handle;
import py3d.handle.StyleMarker;
import py3d.ui.Segment;

/**
 * Holds one link of a chain of routes. Hit testing, drawing, setting the closed flag and handle
 * edits all pass from a route to its child, so a child sees the same handle index with the move
 * vector mirrored by this route's mode.
 */
public class Route {
	private Route child = null;
	private FloatVector startShape;
	private FloatVector endShape;
	private FloatVector diffShape;
	private Layer startNodes;
	private Layer endNodes;
	private ItemList handles;
	/**
	 * The preview marker at the end position, used for hit testing and drawing
	 */
	private StyleMarker preview = null;
	/**
	 * Segments drawn as the selection of this route
	 */
	private SegmentChain selection = null;
	/**
	 * The drawing editor being used
	 */
	private DrawingEditor editor;
	/**
	 * Last tool number to walk to
	 */
	private int maxIndex;
	/**
	 * Tool number the walk starts from
	 */
	private int startIndex;
	/**
	 * Step between tool numbers, 1 or -1
	 */
	private int toolOffset;
	/**
	 * If true, commit builds a curve through the handles
	 */
	private boolean closed = false;
	private final int MODE_NONE = 0;
	private final int MODE_FLIP_X = 1;
	private final int MODE_FLIP_Y = 2;
	private final int MODE_FLIP_BOTH = 3;
	private int mode = MODE_NONE;

	public Route()
	{
	}

	public Route(DrawingEditor editor, int start, int end, int offset) {
		initialize(editor, start, end, offset);
	}

	/**
	 * The start argument is stored as maxIndex and end as startIndex, so the walk in nextIndex
	 * runs from end toward start. It replaces every layer and list, which drops any handles and
	 * selection already built.
	 */
	public synchronized void initialize(DrawingEditor editor, int start, int end, int offset)
	{
		this.editor = editor;
		this.maxIndex = start;
		this.startIndex = end;
		this.toolOffset = offset;
		startNodes = new Layer(editor);
		startNodes.setLocked(true);
		endNodes = new Layer(editor);
		endNodes.setLocked(true);
		handles = new ItemList(editor);
		selection = new SegmentChain(editor);
		selection.setVisible(true);
	}

	public Route getChild() {
		return child;
	}

	public void setChild(Route route)
	{
		this.child = route;
	}

	public FloatVector getStartShape()
	{
		return startShape;
	}

	public FloatVector getDiffShape()
	{
		return diffShape;
	}

	public Layer getStartNodes() {
		return startNodes;
	}

	public StyleMarker getPreview() {
		return preview;
	}

	public ItemList getHandles() {
		return handles;
	}

	/**
	 * Get the next tool number.
	 * 
	 * @param i Previous tool number or -1 initially
	 * @return Next tool number or -1 if no such exists
	 */
	private int nextIndex(int i)
	{
		// With an offset other than 1 or -1 this always returns -1, so no tool is walked.
		int result = -1;
		if (i == -1)
			i = startIndex;
		int next = i + toolOffset;

		// Example: startIndex 2, maxIndex 5 and offset 1 give 3, 4, 5 and then -1.
		if (toolOffset == 1 && next <= maxIndex)
			result = next;
		if (toolOffset == -1 && next >= maxIndex)
			result = next;
		return result;
	}

	/**
	 * Rebuild the handles from the nodes matching the first start node in the
	 * tools walked to, or from all start nodes and the end node, and create the
	 * preview marker at the end position.
	 */
	private void rebuildHandles() {
		// The first start node is the reference that each walked tool is matched against, so
		// startNodes must not be empty here.
		handles.clear();

		Point2 last = null;
		Performer s = startNodes.getItem(0);
		Performer e = endNodes.findMatch(s);
		int i = nextIndex(-1);

		// no tool to walk to: only the end handle
		if (i == -1) {
			handles.addShape(new Handle(editor, e.position,
					e.getScreenPoint(editor.viewport)));
		}

		while (i != -1) {
			editor.moveToPage(i);
			Performer s2 = editor.getHandles().findMatch(s);
			// Only a change of position from the previous tool adds a handle, so repeated
			// positions give a single handle. Inserting at index 0 puts the last tool walked
			// first.
			if (!s2.position.isEqualTo(last)) {
				handles.insertShape(0, s2.position,
						s2.getScreenPoint(editor.viewport));
			}
			last = s2.position;

			i = nextIndex(i);
		}
		// With one handle or none the walked handles stay as they are.
		if (handles.size() > 1) {
			boolean intersects = false;

			// find whether any start node after the first is covered by a handle
			for (int z = 1; z < startNodes.size(); z++) {
				Performer s2 = startNodes.getItem(z);
				for (int z2 = 0; z2 < handles.size(); z2++) {
					Handle h = handles.getShape(z2);
					if (h.distance(s2.position) < 0.5f) {
						intersects = true;
					}
				}
				if (intersects) {
					break;
				}
			}
			// If no other start node lies under a handle, the walked path is discarded for a
			// straight chain of all start nodes followed by the end node.
			if (!intersects) {
				// rebuild from all start nodes
				handles.clear();

				for (int z = 0, num = startNodes.size(); z < num; z++) {
					Performer p2 = startNodes.getItem(z);
					handles.addShape(new Handle(editor, p2.position,
							p2.getScreenPoint(editor.viewport)));
				}
				// create e
				handles.addShape(new Handle(editor, e.position, e.getScreenPoint(editor.viewport)));
			}
		}

		// preview handle
		preview = new StyleMarker(editor, e.position);
		preview.setVisible(true);
	}

	/**
	 * Test whether the hit position is on a preview marker, and return the
	 * matching route or null.
	 *
	 * @param event the event
	 * @return Route object or null
	 */
	public Route hitTest(StageEvent event)
	{
		if (preview != null) {
			if (preview.hitTest(event.getMousePoint())) {
				return this;
			}
		}

		if (child != null)
			return child.hitTest(event);
		return null;
	}

	/**
	 * Draw the preview handle
	 *
	 * @param g2 the graphic context to draw on
	 */
	public void draw(Graphics g2) {
		if (preview != null) {
			preview.paint(g2);
		}

		if (child != null) {
			child.draw(g2);
		}
	}

	/**
	 * Calculate the distances between consecutive vertices of a shape.
	 *
	 * @param layer    Shape to consider
	 * @return Distances
	 */
	private FloatVector buildDifferences(Layer layer) {
		FloatVector result = new FloatVector();

		// Gives size minus one distances, or an empty vector for fewer than two nodes.
		for (int z2 = 0, max = layer.size() - 1; z2 < max; z2++) {
			Performer p = layer.getItem(z2);
			Performer p2 = layer.getItem(z2 + 1);

			float dist = p.position.distance(p2.position);
			result.addValue(dist);
		}

		return result;
	}

	/**
	 * Set the closed flag of the path
	 *
	 * @param closed If true, commit builds a curve through the handles
	 */
	public void setClosed(boolean closed) {
		this.closed = closed;
		if (child != null)
			child.setClosed(closed);
	}

	/**
	 * Subdivide flagged segments into three pieces per unit of length and add
	 * the points as vertices.
	 */
	private void subdivideSegments() {
		editor.clearVertices();
		for (int z = 0; z < editor.shapeCount(); z++) {
			Handle h = editor.getShape(z);
			// A flag on the first shape is ignored because it has no previous shape to join.
			if (h.hasFlag(1) && z > 0) {
				Handle h2 = editor.getShape(z - 1);
				float space = h.distance(h2);
				// This truncates, so a segment shorter than a third of a unit gives zero pieces
				// and only its end vertex is added. Example: a length of 2.5 gives 7 pieces.
				int pieces = new Float(space * 3.0f).intValue();
				for (int z2 = 0; z2 < pieces; z2++) {
					float x = h2.x + (h.x - h2.x) * (z2 / (float) pieces);
					float y = h2.y + (h.y - h2.y) * (z2 / (float) pieces);
					// Every vertex is tagged with the index of the segment's start shape.
					editor.addVertex(new Point2(x, y)).index = z - 1;
				}
				editor.addVertex(h).index = z - 1;
			}
		}
	}

	/**
	 * Add the handles to the editor, build the path and the end segments, and
	 * collect the segments for the selection.
	 */
	public void commit()
	{
		editor.removeHandles(Integer.MAX_VALUE);

		int max = handles.size();
		for (int z = 0; z < max; z++) {
			Handle h = handles.getShape(z);
			this.editor.addHandle(h);
		}
		// A closed route with exactly two handles is treated like an open one and subdivided.
		if (this.closed && max != 2) {
			this.editor.buildCurve();
		} else {
			this.subdivideSegments();
		}

		// The loop runs to the size of endNodes but reads startNodes. rebuild copies endNodes from
		// startNodes, so both sizes match.
		for (int z = 0, max2 = this.endNodes.size(); z < max2; z++) {
			Performer p = this.startNodes.getItem(z);
			Performer p2 = this.endNodes.findMatch(p);
			Segment seg = new Segment(editor, p2.position, p2.getScreenPoint(editor.viewport));
			seg.index = -1;
			editor.addSegment(seg);
		}

		// for highlighting
		selection.clear();
		int count = this.editor.countVertices();
		for (int z = 0; z < count; z++) {
			selection.addSegment(editor.getVertex(z));
		}
	}

	/**
	 * Assume the specified mode.
	 *
	 * @param _mode The new	tool mode
	 */
	public void setMode(int _mode) {
		mode = _mode;
	}

	/**
	 * Mirror a diff vector by changing its signs according to the mode.
	 *
	 * @param g1 Vector to be mirrored in place
	 */
	Point2 applyMode(Point2 g1) {
		// The non-short-circuit | is used, which gives the same result as || for these
		// comparisons.
		if (mode == MODE_FLIP_X | mode == MODE_FLIP_BOTH) {
			g1.x = -g1.x;
		}
		if (mode == MODE_FLIP_Y | mode == MODE_FLIP_BOTH) {
			g1.y = -g1.y;
		}
		// The argument itself is changed and returned, so a caller's vector is mirrored as a side
		// effect.
		return g1;
	}

	/**
	 * Move the handle at the given position by moveVector, and the child's
	 * handle by the mirrored vector.
	 *
	 * @param i The position of the handle to move, -1 will move the last item
	 * @param moveVector The vector describing how to move the item
	 */
	public void moveHandle(int i, Point2 moveVector) {
		// For -1 the first lookup is made and then replaced by the last element.
		Handle h = handles.getShape(i);
		if (i == -1) {
			h = handles.getShape(handles.size() - 1);
		}
		h.setPosition(new Point2(h.x + moveVector.x, h.y + moveVector.y));
		if (child != null)
			child.moveHandle(i, applyMode(moveVector));
	}

	/**
	 * Replace the handle at the given position, and move the child's handle by
	 * the mirrored difference.
	 *
	 * @param i Position of the item to change
	 * @param h Replacement handle
	 */
	public void setHandle(int i, Handle h) {
		// The difference is taken before the replacement, while the old handle is still at i.
		Point2 mov = h.minus(handles.getShape(i));
		handles.set(i, h);
		if (child != null) {
			Handle h2 = child.handles.getShape(i);
			Point2 mov2 = applyMode(mov);
			Point2 result;
			// If the child has no handle at i, the mirrored difference alone is used as its
			// position.
			if (h2 == null) {
				result = new Point2(mov2);
			} else {
				result = new Point2(h2.x + mov2.x, h2.y + mov2.y);
			}
			h2 = new Handle(editor, result);
			child.setHandle(i, h2);
		}
	}

	/**
	 * Remove the specified handle, or the last one
	 */
	public void removeHandle(int i) {
		Handle h = handles.getShape(i);

		// -1 selects the last handle
		if (i == -1) {
			h = handles.getShape(
					handles.size() - 1);
		}
		handles.removeShape(h);
		if (child != null) {
			child.removeHandle(i);
		}
	}

	/**
	 * @return Number of handles
	 */
	public int handleCount() {
		return handles.size();
	}

	/**
	 * Draw the selection of this route and its children.
	 *
	 * @param g2 The graphics context to draw on
	 */
	public void drawSelection(Graphics g2) {
		selection.paint(g2);

		if (child != null)
			child.drawSelection(g2);
	}

	/**
	 * Initialize the startNodes and endNodes layers to include all the vertices
	 * belonging to specified line master, then rebuild shapes and handles
	 *
	 * @param masterLine The line master to consider
	 */
	public void rebuild(short masterLine) {
		startNodes.clear();
		endNodes.clear();

		// The selection is resolved at maxIndex before it is filtered, so only shapes on the given
		// line are taken.
		editor.selectedShapes.setToolId(maxIndex);
		for (int z2 = 0, selectedShapeCount = editor.selectedShapes.size(); z2 < selectedShapeCount; z2++) {
			Performer p = editor.selectedShapes.getItem(z2);
			if (p.getShape() == masterLine) {
				startNodes.addItem(p);
				endNodes.addItem(p);
			}
		}

		startNodes.setToolId(maxIndex);
		// endNodes is cleared a second time so that it holds only the resolved start nodes. It
		// then differs only by its tool id.
		endNodes.clear();
		endNodes.copyFrom(startNodes);		// copy from resolved start nodes
		endNodes.setToolId(startIndex);

		startShape = buildDifferences(startNodes);
		endShape = buildDifferences(endNodes);
		// The per-segment length change between the two tools. Example: lengths [3, 4] at the
		// start and [5, 4] at the end give [2, 0].
		diffShape = endShape.subtract(startShape);
		rebuildHandles();
	}
}
