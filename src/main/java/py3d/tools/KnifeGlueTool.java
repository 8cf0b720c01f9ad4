/*
 * Lets the user cut and glue the ordered chain of performers returned by document.getHandles(),
 * where a vertex marked first starts a new group. A press selects a vertex, and a second press
 * either cuts beside it (pattern mode) or joins the two groups so the clicked vertex sits next to
 * the selected one. Panel actions cut everything, split by fractions, regroup by a letter pattern
 * or by shape, predict the next join, or undo. Cut, join, split, pattern and regroup operations
 * push an UndoState first, and updateModes rebuilds the end-of-group handles whose ref1 indexes
 * feed later picks. Many methods dereference knifePanel, which only start creates.
 */
package py3d.tools;

import app.curve.Performer;
import app.curve.SortedItemList;
import app.format.Point2;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.NodeChain;
import py3d.editor.SelectionEvent;
import py3d.handle.CircleMarker;
import py3d.handle.Handle;
import py3d.handle.StyleMarker;
import py3d.bridge.routing.ToolButton;
import py3d.toolpanels.KnifeGlueToolPanel;

public class KnifeGlueTool extends ToolButton {
	private KnifeGlueToolPanel knifePanel;

	/**
	 * Marker drawn at the selected vertex; selectVertex and clearSelection set and clear it
	 * together with selected, and onDragStart uses its presence to tell a first press from a
	 * second.
	 */
	private StyleMarker glueSegment = null;

	/**
	 * Circle that follows the pointer while dragging outside pattern mode; updatePreview creates
	 * it lazily and clearPreview removes it.
	 */
	private CircleMarker gluePreview = null;

	private Performer selected = null;

	/**
	 * Vertex last joined by extendSelection; predictCut searches outward from it, and an undo
	 * resets it to null.
	 */
	private Performer predicted = null;

	/**
	 * Direction in radians computed by angleOf at the last join; predictCut casts its search rays
	 * around it.
	 */
	private double angle = 0.0f;

	/**
	 * Snapshots taken before each edit; start, finish and hover events clear it, and the UndoLast
	 * action pops it.
	 */
	private final UndoStack undoStack = new UndoStack();

	public KnifeGlueTool() {
	}

	public KnifeGlueTool(String name, WorkspaceView view, DrawingEditor editor, Application app) {
		super(name, 2, view, editor, app);
		setLogging(false);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);
	}

	/**
	 * Replaces any current selection; a null vertex just leaves nothing selected. The marker is
	 * made unselectable so picks still reach the vertex handles beneath it.
	 */
	private void selectVertex(Performer vertex) {
		clearSelection();
		if (vertex == null) {
			return;
		}
		glueSegment = new StyleMarker(this.document, vertex.position);
		glueSegment.setSelectable(false);
		selected = vertex;
		this.document.addHandle(glueSegment);
	}

	private void clearSelection() {
		if (glueSegment != null) {
			document.removeHandle(glueSegment);
		}
		glueSegment = null;
		selected = null;
	}

	private void updatePreview(Point2 pos) {
		if (gluePreview == null) {
			gluePreview = (CircleMarker) document.addHandle(new CircleMarker(document, pos));
		} else {
			gluePreview.setPosition(pos);
		}
	}

	private void clearPreview() {
		if (gluePreview != null) {
			document.removeHandle(gluePreview);
			document.fireHandlesChanged();
		}
		gluePreview = null;
	}

	// toggleVertex
	private void toggleVertex(Performer vertex) {
		// Only cuts between neighbours: when the selected vertex lies directly before the clicked
		// one, the clicked one starts a new group, and when it lies directly after, the selected
		// one does. Either way the selection ends; when the two are not adjacent nothing changes
		// but the undo entry and the redraw events.
		pushUndo();
		Performer prev = document.getHandles().previousOf(vertex);
		Performer next = document.getHandles().nextOf(vertex);
		if (selected.sameIdAs(prev)) {
			document.getHandles().markFirst(vertex);
			clearSelection();
		} else if (selected.sameIdAs(next)) {
			document.getHandles().markFirst(next);
			clearSelection();
		}
		document.fireHandlesChanged();
		document.fireLayoutChanged();
		knifePanel.setPatternEnabled(isSingleGroup());
	}

	// toggleAll
	private void knifeAll() {
		// Marks every vertex as a group start, so each vertex becomes its own group; prediction is
		// turned off because there is no join to continue from.
		pushUndo();
		final int count = document.handleCount();
		for (int k = 0; k < count; k++) {
			document.getHandles().markFirst(document.getPerformerAt(k));
		}
		document.fireLayoutChanged();
		updateModes();
		knifePanel.setPredictEnabled(false);
		knifePanel.setPatternEnabled(isSingleGroup());
	}

	/**
	 * Returns the atan2 of the offset from vertex to the selected vertex, shifted by -PI, or 0.0
	 * for null; selected must be set.
	 */
	private double angleOf(Performer vertex) {
		if (vertex == null) {
			return 0.0;
		}
		Point2 g1 = selected.position.minus(vertex.position);
		return Math.atan2((new Float(g1.x)).doubleValue(), (new Float(g1.y)).doubleValue()) - Math.PI;
	}

	// toggleAdjacent
	private void extendSelection(Performer vertex) {
		// check is same
		if (selected.sameIdAs(vertex)) {
			// Pressing the selected vertex again only deselects it, without an undo entry.
			clearSelection();
			return;
		} else if (vertex == null) {
			return;
		}
		// Joins the group of the clicked vertex to the group of the selected vertex so that, in
		// the rebuilt chain, the clicked vertex sits directly before the selected one, with both
		// groups at the front. The cap flags are read first because the walks below reassign
		// vertex and the removals change the chain.
		pushUndo();
		final NodeChain chain = document.getHandles();
		final boolean selectedIsCap = chain.isCap(selected);
		final boolean vertexIsCap = chain.isCap(vertex);
		final double angle2 = angleOf(vertex);
		predicted = vertex;
		// select from first part
		final SortedItemList clickedGroup = new SortedItemList();
		// A cap gathers its whole group going forward; meeting the selected vertex means both are
		// in one group, so the method returns leaving only the undo entry and predicted changed.
		if (chain.isCap(vertex)) {
			do {
				clickedGroup.addElement(vertex);
				if (vertex.sameIdAs(selected)) {
					return;
				}
				vertex = chain.nextOf(vertex);
			} while ((!chain.isCap(vertex)) && (vertex != null));
		} else {
			// Walking backwards from a non-cap vertex inserts at index 0 so clickedGroup ends up in
			// chain order, starting at the group's cap.
			clickedGroup.insertElementAt(vertex, 0);
			do {
				vertex = chain.previousOf(vertex);
				// Meeting the selected vertex while walking back also means both share one group.
				if (vertex.sameIdAs(selected)) {
					return;
				}
				clickedGroup.insertElementAt(vertex, 0);
			} while ((!chain.isCap(vertex)) && (vertex != null));
		}
		// select from second part
		final SortedItemList selectedGroup = new SortedItemList();
		// The selected side is gathered the same way, but without the same-group check.
		vertex = selected;
		if (chain.isCap(vertex)) {
			do {
				selectedGroup.addElement(vertex);
				vertex = chain.nextOf(vertex);
			} while ((!chain.isCap(vertex)) && (vertex != null));
		} else {
			selectedGroup.insertElementAt(vertex, 0);
			document.getHandles().unmarkFirst(vertex);
			do {
				vertex = chain.previousOf(vertex);
				selectedGroup.insertElementAt(vertex, 0);
			} while ((!chain.isCap(vertex)) && (vertex != null));
		}
		// remove both groups from the chain
		for (int k = 0; k < clickedGroup.size(); k++) {
			chain.removeNode(clickedGroup.getItem(k));
		}
		for (int k = 0; k < selectedGroup.size(); k++) {
			chain.removeNode(selectedGroup.getItem(k));
		}
		// push both groups back into the chain
		document.getHandles().unmarkFirst(clickedGroup.getItem(0));
		document.getHandles().unmarkFirst(selectedGroup.getItem(0));
		// Inserting each item at index 0 reverses the list, so a backward-gathered selected group
		// ends up starting at the selected vertex, while a cap group already starts there and
		// keeps its order. Example: cap group [S, a, b] goes in as [S, a, b]; gathered [c, d, S]
		// goes in as [S, d, c].
		if (!selectedIsCap) {
			for (int k = 0; k < selectedGroup.size(); k++) {
				chain.insertItem(selectedGroup.getItem(k), 0);
			}
		} else {
			for (int k = 0; k < selectedGroup.size(); k++) {
				chain.insertItem(selectedGroup.getItem(k), k);
			}
		}
		// The clicked group must end at the clicked vertex V: a backward-gathered [c, x, V] keeps
		// its order in front, while a cap group [V, y, z] is reversed to [z, y, V]. Either way V
		// lands just before S, for example [c, x, V, S, a, b].
		if (!vertexIsCap) {
			for (int k = 0; k < clickedGroup.size(); k++) {
				chain.insertItem(clickedGroup.getItem(k), k);
			}
		} else {
			for (int k = 0; k < clickedGroup.size(); k++) {
				chain.insertItem(clickedGroup.getItem(k), 0);
			}
		}
		// The joined run starts at index 0, so marking that vertex makes the run a single group;
		// updateModes then clears the selection and rebuilds the end handles.
		document.getHandles().markFirst(document.getPerformerAt(0));
		updateModes();
		knifePanel.setPredictEnabled(true);
		angle = angle2;
		// A lone clicked vertex is reselected so the next press keeps extending from it.
		if (clickedGroup.size() == 1) {
			selectVertex(clickedGroup.getItem(0));
		}
		knifePanel.setPatternEnabled(isSingleGroup());
		clearPreview();
	}

	/**
	 * Rebuilds the end-of-group handles after any change to the chain; in pattern mode only the
	 * guides are shown and no handles are made. Otherwise each group start gets an unselectable
	 * handle, the vertex before it (the end of the previous group) gets a selectable one, and a
	 * last vertex that is not a start gets an unselectable one. ref1 holds the chain index, so
	 * onDragStart and predictCut can map a picked handle back to its vertex.
	 */
	private void updateModes() {
		clearSelection();
		document.removeHandles(Integer.MAX_VALUE);
		document.setGuidesVisible(knifePanel.isPatternMode(), false);
		if (knifePanel.isPatternMode()) {
			return;
		}
		Handle h = null;
		final int count = document.handleCount();
		for (int k = 0; k < count; k++) {
			Performer v = document.getPerformerAt(k);
			if (document.getHandles().isCap(v)) {
				h = document.createHandle(v.position, v.getScreenPoint(document.viewport));
				h.ref1 = k;
				h.setSelectable(false);
				if (k > 0) {
					v = document.getPerformerAt(k - 1);
					h = document.createHandle(v.position, v.getScreenPoint(document.viewport));
					h.ref1 = k - 1;
				}
			} else if (k == count - 1) {
				h = document.createHandle(v.position, v.getScreenPoint(document.viewport));
				h.ref1 = k;
				h.setSelectable(false);
			}
		}
	}

	/**
	 * Discards all edits by rebuilding the default chain from the stored selection, storing the
	 * current one first if none exists, and regrouping by shape. It pushes no undo entry; start
	 * relies on it for the initial groups.
	 */
	private void revert() {
		clearSelection();
		clearPreview();
		if (document.hasSavedSelection()) {
			document.restoreSelection();
		} else {
			document.saveSelection(currentPosition);
		}
		document.getHandles().rebuildDefault();
		assignGroups();
		updateModes();
		knifePanel.setPredictEnabled(false);
		knifePanel.setPatternEnabled(isSingleGroup());
	}

	/**
	 * Starts a new group wherever a vertex's shape differs from the previous vertex's; the -1 seed
	 * makes vertex 0 a start. Example: shapes [3, 3, 5, 5] mark indices 0 and 2. Returns the last
	 * vertex's shape, or -1 for an empty chain.
	 */
	private int assignGroups() {
		// mark if shape has changed
		short shape = -1;
		final int count = document.handleCount();
		for (int k = 0; k < count; k++) {
			final Performer v = document.getPerformerAt(k);
			final short shape2 = v.getShape();
			if (shape2 != shape) {
				document.getHandles().markFirst(v);
			} else {
				document.getHandles().unmarkFirst(v);
			}
			shape = shape2;
		}
		return shape;
	}

	/**
	 * Looks for the next vertex to join after predicted by picking handles along rays from its
	 * position, then joins the nearest hit as a press would. Nothing happens until a join has set
	 * predicted.
	 */
	private void predictCut() {
		if (predicted == null) {
			return;
		}
		// winding search
		final Vector<Performer> buffer = new Vector<>();
		final Point2 p1 = predicted.position;
		Handle hit = null;
		Performer found = null;
		float angle2 = 0.0F;
		// Eight rays, each sampled at 47 points spaced 1/8 apart out to 5.875. The offset from
		// angle runs 0, +0.1, -0.1, +0.2, -0.2, +0.3, -0.3, +0.4, widening on alternate sides;
		// hits on predicted itself are skipped, and one vertex may be buffered more than once.
		for (int k = 0; k < 8; k++) {
			for (int n = 1; n < 48; n++) {
				final double x = p1.x + (Math.sin(angle + angle2) * (n / 8.0F));
				final double y = p1.y - (-Math.cos(angle + angle2) * (n / 8.0F));
				hit = document.pickAt(document.viewport.toScreen(new Point2(x, y)));
				if (hit != null) {
					found = document.getPerformerAt(hit.ref1);
					if (predicted.sameIdAs(found)) {
						continue;
					}
					buffer.add(found);
				}
			}
			if (angle2 <= 0) {
				angle2 = Math.abs(angle2) + 0.1F;
			} else {
				angle2 = -angle2;
			}
		}
		// select the nearest
		int nearest = -1;
		// The first vertex at the smallest distance from predicted wins.
		float maxdist = Float.MAX_VALUE;
		for (int k = 0; k < buffer.size(); k++) {
			final float dist = p1.distance(buffer.elementAt(k).position);
			if (dist < maxdist) {
				nearest = k;
				maxdist = dist;
			}
		}
		// group those between
		if (nearest != -1) {
			// Selecting predicted first makes it the vertex joined to. extendSelection then moves
			// predicted and angle on to found, so repeated Predict actions continue from found,
			// which is left selected.
			found = buffer.elementAt(nearest);
			selectVertex(predicted);
			extendSelection(found);
			selectVertex(found);
		}
	}

	/**
	 * Returns false as soon as a second vertex with shape 32767 is seen, and true otherwise; the
	 * result enables the pattern controls.
	 */
	private boolean isSingleGroup() {
		boolean alreadyGrouped = false;
		final int size = document.handleCount();
		for (int n = 0; n < size; n++) {
			if (document.getPerformerAt(n).getShape() == 32767) {
				if (alreadyGrouped) {
					return false;
				} else {
					alreadyGrouped = true;
				}
			}
		}
		return true;
	}

	private void applyPattern(String pattern) {
		// The whole pattern is checked before anything changes, so an empty or out-of-range
		// pattern leaves both the chain and the undo stack untouched.
		if (pattern.isEmpty()) {
			return;
		}
		for (int k = 0; k < pattern.length(); k++) {
			final int code = pattern.charAt(k) - 65;
			if ((code < 0) || (code >= 512)) {
				return;
			}
		}
		pushUndo();
		// Each pattern character maps to a group as its code minus 65, so 'A' is group 0; only 512
		// groups exist, and a pattern with a character outside that range is ignored.
		final SortedItemList[] groups = new SortedItemList[512];
		int patternIndex = 0;
		int maxIndex = 0;
		for (int k = 0; k < groups.length; k++) {
			groups[k] = new SortedItemList();
		}
		final int size = document.handleCount();
		// The pattern repeats over the chain, so vertex n goes to group pattern[n mod length].
		// Example: "AB" over five vertices puts v0, v2 and v4 in group 0 and v1 and v3 in group 1.
		for (int n = 0; n < size; n++) {
			final Performer v = document.getPerformerAt(n);
			document.getHandles().unmarkFirst(v);
			final int index = pattern.charAt(patternIndex++) - 65;
			groups[index].addElement(v);
			if (index > maxIndex) {
				maxIndex = index;
			}
			if (patternIndex >= pattern.length()) {
				patternIndex = 0;
			}
		}
		// Rebuilds the chain group by group in letter order up to the highest letter used, marking
		// each group's first vertex; unused letters leave empty groups that add nothing.
		document.getHandles().clear();
		for (int n = 0; n <= maxIndex; n++) {
			final int gsize = groups[n].size();
			for (int k = 0; k < gsize; k++) {
				final Performer v = groups[n].getItem(k);
				document.getHandles().addItem(v);
				if (k == 0) {
					document.getHandles().markFirst(v);
				} else {
					document.getHandles().unmarkFirst(v);
				}
			}
		}
		updateModes();
		knifePanel.setPatternEnabled(isSingleGroup());
	}

	/**
	 * Rewrites every mark, so earlier cuts are lost. Example: step 3 over 7 vertices leaves groups
	 * starting at 0, 3 and 6. step must be positive.
	 */
	private void selectEvery(int step) {
		final int size = document.handleCount();
		for (int n = 0; n < size; n++) {
			final Performer v = document.getPerformerAt(n);
			if ((n % step) == 0) {
				document.getHandles().markFirst(v);
			} else {
				document.getHandles().unmarkFirst(v);
			}
		}
	}

	/**
	 * Matches the label against localized split names. The first three branches only add cuts at
	 * fractions of the length and keep existing ones; with 12 vertices they cut at 6, at 4 and 8,
	 * or at 3, 6 and 9. The remaining branches regroup every n vertices through selectEvery. An
	 * unmatched label still pushes an undo entry.
	 */
	private void applySplit(String split) {
		pushUndo();
		final int size = document.handleCount();
		if (split.equalsIgnoreCase(StringResources.getText("tools.KnifeGlueTool.0"))) {
			document.getHandles().markFirst(document.getPerformerAt(size / 2));
		} else if (split.equalsIgnoreCase(StringResources.getText("tools.KnifeGlueTool.1"))) {
			document.getHandles().markFirst(document.getPerformerAt(size / 3));
			document.getHandles().markFirst(document.getPerformerAt((size / 3) * 2));
		} else if (split.equalsIgnoreCase(StringResources.getText("tools.KnifeGlueTool.2"))) {
			document.getHandles().markFirst(document.getPerformerAt(size / 4));
			document.getHandles().markFirst(document.getPerformerAt(size / 2));
			document.getHandles().markFirst(document.getPerformerAt((size / 4) * 3));
		} else if (split.equalsIgnoreCase(StringResources.getText("tools.KnifeGlueTool.3"))) {
			selectEvery(2);
		} else if (split.equalsIgnoreCase(StringResources.getText("tools.KnifeGlueTool.7"))) {
			selectEvery(3);
		} else if (split.equalsIgnoreCase(StringResources.getText("tools.KnifeGlueTool.4"))) {
			selectEvery(4);
		} else if (split.equalsIgnoreCase(StringResources.getText("tools.KnifeGlueTool.8"))) {
			selectEvery(5);
		} else if (split.equalsIgnoreCase(StringResources.getText("tools.KnifeGlueTool.5"))) {
			selectEvery(6);
		} else if (split.equalsIgnoreCase(StringResources.getText("tools.KnifeGlueTool.9"))) {
			selectEvery(7);
		} else if (split.equalsIgnoreCase(StringResources.getText("tools.KnifeGlueTool.6"))) {
			selectEvery(8);
		}
		updateModes();
		knifePanel.setPatternEnabled(isSingleGroup());
	}

	// Group Secondary
	private void groupSecondary() {
		// Regroups by the highlighted shape set. After the default chain is rebuilt, each vertex
		// whose id is found there takes that shape and rank, the chain is rebuilt again with those
		// values, and assignGroups cuts where the copied shapes change. Unlike revert, it can be
		// undone.
		pushUndo();
		if (document.hasSavedSelection()) {
			document.restoreSelection();
		} else {
			document.saveSelection(currentPosition);
		}
		document.getHandles().rebuildDefault();
		document.syncHighlights();
		document.highlightedShapes.setToolId(startPosition);
		// copy shape and rank from the highlighted shapes
		for (int k = 0; k < document.getHandles().size(); k++) {
			final Performer v1 = document.getPerformerAt(k);
			final Performer v2 = document.highlightedShapes.findByKey(v1.getId());
			if (v2 != null) {
				v1.setShapeRank(document.getHandles(), v2.getShape(), v2.getRank());
			}
		}
		document.getHandles().rebuildDefault();
		assignGroups();
		updateModes();
		knifePanel.setPredictEnabled(false);
		knifePanel.setPatternEnabled(isSingleGroup());
	}

	private void pushUndo() {
		undoStack.push();
	}

	private void undo() {
		undoStack.pop();
	}

	public KnifeGlueToolPanel getPanel() {
		return knifePanel;
	}

	/**
	 * Snapshot of the chain order, handles, selection marker, selected vertex and angle, taken
	 * when constructed.
	 */
	private class UndoState {
		private SortedItemList vertices;

		private Handle[] marks;

		private double angle;

		private StyleMarker segment;

		private Performer selected;

		public UndoState() {
			vertices = new SortedItemList(document.getHandles());
			marks = document.getHandleArray(Integer.MAX_VALUE);
			segment = glueSegment;
			selected = KnifeGlueTool.this.selected;
			angle = KnifeGlueTool.this.angle;
		}

		/**
		 * Refills the chain in the saved order, puts back the saved handles and drops any circle
		 * markers. selected is looked up again in the refilled chain, and predicted is cleared, so
		 * Predict does nothing until the next join.
		 */
		public void restore() {
			final NodeChain hpris = document.getHandles();
			hpris.clear();
			for (final Performer v : (Iterable<Performer>) vertices) {
				hpris.addNode(v);
			}
			document.restoreHandles(marks);
			for (final Handle h : document.getHandleArray(CircleMarker.TYPE_CIRCLE)) {
				document.removeHandle(h);
			}
			glueSegment = segment;
			KnifeGlueTool.this.selected = document.getHandles().findNode(selected);
			predicted = null;
			KnifeGlueTool.this.angle = angle;
		}
	}

	/**
	 * Keeps the panel's undo control in step with whether entries remain; the null checks cover
	 * clears that arrive before start has created the panel.
	 */
	private class UndoStack extends Vector {
		public void push() {
			addElement(new UndoState());
			if (knifePanel != null) {
				knifePanel.setUndoEnabled(true);
			}
		}

		@Override
		public void clear() {
			super.clear();
			if (knifePanel != null) {
				knifePanel.setUndoEnabled(false);
			}
		}

		/**
		 * Restores and removes only the newest entry; on an empty stack it does nothing.
		 */
		public void pop() {
			if (isEmpty()) {
				return;
			}
			final UndoState state = (UndoState) lastElement();
			state.restore();
			remove(state);
			clearPreview();
			knifePanel.setUndoEnabled(!isEmpty());
		}
	}

	/**
	 * Dispatches panel actions by name after the base class has handled them, then fires both
	 * change events whatever the action, so handles and guides redraw.
	 */
	@Override
	public void onAction(ControlEvent e) {
		super.onAction(e);
		if (e.getName() == "Knife All") {
			knifeAll();
		}
		if (e.getName() == "Revert") {
			revert();
		}
		if (e.getName() == "Mode") {
			updateModes();
		}
		if (e.getName() == "Predict") {
			predictCut();
		}
		if (e.getName() == "Pattern") {
			applyPattern(e.getLabel());
		}
		if (e.getName() == "Split") {
			applySplit(e.getLabel());
		}
		if (e.getName() == "2ndryGroup") {
			groupSecondary();
		}
		if (e.getName() == "UndoLast") {
			undo();
		}
		document.fireHandlesChanged();
		document.fireLayoutChanged();
	}

	/**
	 * In pattern mode the vertex comes from the mouse cell; otherwise only a press on an end
	 * handle from updateModes counts, with its ref1 giving the chain index. With nothing selected
	 * the vertex becomes the selection, and otherwise it is cut beside or joined. Prediction stays
	 * off unless the join turns it back on.
	 */
	@Override
	public void onDragStart(StageEvent e) {
		super.onDragStart(e);
		if (e.isConsumed()) {
			return;
		}
		knifePanel.setPredictEnabled(false);
		Performer hover = null;
		if (knifePanel.isPatternMode()) {
			hover = document.getHandles().addAtPoint(e.getMouseCell());
		} else {
			// find shape handle beneath the pointer
			if (currentObject != null) {
				hover = document.getPerformerAt(currentObject.ref1);
			}
		}
		if (hover == null) {
			return;
		}
		if (glueSegment == null) {
			// first segment hover?
			selectVertex(hover);
		} else {
			if (knifePanel.isPatternMode()) {
				// toggle every segment to group along
				toggleVertex(hover);
			} else {
				// expand group selection
				extendSelection(hover);
			}
		}
		if (!knifePanel.isPatternMode()) {
			updatePreview(e.getMouseCell());
		}
		document.fireHandlesChanged();
	}

	/**
	 * Outside pattern mode, dragging over another vertex while one is selected joins it at once,
	 * so one stroke can glue several groups. The selected vertex itself is ignored, since passing
	 * it to extendSelection would deselect it, and moving off every vertex clears currentObject.
	 */
	@Override
	public void onDragMove(StageEvent e) {
		super.onDragMove(e);
		if (knifePanel.isPatternMode()) {
			return;
		}
		final Performer hover = document.getHandles().addAtPoint(e.getMouseCell());
		if (hover == selected) {
			return;
		}
		// enclose group selection
		if (!knifePanel.isPatternMode()) {
			updatePreview(e.getMouseCell());
		}
		if (hover == null) {
			currentObject = null;
		} else {
			if (glueSegment != null) {
				extendSelection(hover);
			}
		}
	}

	@Override
	public void onDragEnd(StageEvent e) {
		super.onDragEnd(e);
		clearPreview();
	}

	@Override
	public void onViewChanged(ViewChangeEvent e) {
		// A view change abandons the session: the chain is emptied and the tool is cancelled,
		// which keeps or discards the snapshot according to stick-around.
		super.onViewChanged(e);
		if (isRunning()) {
			document.getHandles().clear();
		}
		cancel();
	}

	@Override
	public void onHover(SelectionEvent e) {
		super.onHover(e);
		// Dropping the undo entries here means undo cannot reach past a hover event.
		undoStack.clear();
	}

	@Override
	public void drawGuides(SelectionEvent e) {
		// Draws a thick red line between each pair of neighbours in the same group and skips pairs
		// whose second vertex starts a group, so each group shows as a separate polyline. The five
		// one-pixel offsets thicken each line.
		if (!isRunning()) {
			return;
		} else if (isSelectedFlag()) {
			return;
		}
		Performer v1 = null;
		Performer v2 = null;
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		final Graphics g = e.getGraphics();
		g.setColor(Color.red);
		final int size = document.handleCount() - 1;
		for (int k = 0; k < size; k++) {
			v1 = document.getPerformerAt(k);
			v2 = document.getPerformerAt(k + 1);
			final Point pri = v1.getScreenPoint(document.viewport);
			x1 = pri.x;
			y1 = pri.y;
			final Point npri = v2.getScreenPoint(document.viewport);
			x2 = npri.x;
			y2 = npri.y;
			if (document.getHandles().isCap(v2)) {
				continue;
			}
			g.drawLine(x1, y1, x2, y2);
			g.drawLine(x1 + 1, y1, x2 + 1, y2);
			g.drawLine(x1, y1 + 1, x2, y2 + 1);
			g.drawLine(x1 - 1, y1, x2 - 1, y2);
			g.drawLine(x1, y1 - 1, x2, y2 - 1);
		}
	}

	@Override
	public boolean start() {
		if (!super.start()) {
			return false;
		}
		// the entry is taken on the page, not on the tool: an undo activates the tool of its entry,
		// and leaving the tool with stick-around saves a second entry
		logger.takeSnapshot(document, "" + getToolId() + " " + getToolName());
		// Create panel
		knifePanel = new KnifeGlueToolPanel(panel);
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		// Prepare working environment
		document.setAllSelected(true);
		document.setGuidesVisible(true, false);
		document.setEditable(true);
		// revert needs the panel created above, because updateModes reads its mode; the undo stack
		// is cleared afterwards so setup leaves no entries.
		revert();
		showPanel(knifePanel, StringResources.getText("tools.KnifeGlueTool.16"));
		undoStack.clear();
		knifePanel.onDispose();
		attach(false);
		return true;
	}

	@Override
	public void finish() {
		// Settings are saved while the panel is still shown.
		knifePanel.saveSettings();
		hidePanel();
		undoStack.clear();
		super.finish();
	}

	@Override
	public void commit() {
		if (!isRunning()) {
			return;
		}
		// Keeps the edits: stores the tool state and saves the logged snapshot before restoring
		// the page selection and handing over to the base commit.
		document.setToolState(currentPosition, direction);
		logger.saveSnapshot(true);
		document.selectedShapes.setToolId(document.selectedShapes.getToolId());
		controller.getPageLoader().restoreSelection(this);
		super.commit();
		document.refresh();
	}

	@Override
	public void cancel() {
		if (!isRunning()) {
			return;
		}
		// With stick-around the edits are kept through the same steps as commit; otherwise the
		// snapshot taken in start is discarded.
		if (knifePanel.isStickAround()) {
			document.setToolState(currentPosition, direction);
			document.selectedShapes.setToolId(document.selectedShapes.getToolId());
			controller.getPageLoader().restoreSelection(this);
			logger.saveSnapshot(true);
		} else {
			logger.discardSnapshot();
		}
		super.cancel();
	}
}
