/*
 * Previews a coordinated movement over successive positions: each document handle gets a walker
 * that follows a route typed into the settings panel, and refreshBridge steps every walker one
 * position at a time, writes each performer's location and flushes that layer. loadRoute parses
 * the route text into RouteSegment entries. placeWalkers and assignDelays store a start delay in
 * each shape's ref1 and a stop limit in its ref2. advanceWalker, walkerTarget and canMove decide
 * each step. Dragging or nudging the current handle sets the facing direction and guide zone
 * through refreshSlope. start must build the settings panel before clearPreview and loadRoute,
 * because both read it.
 */
package py3d.tools;

import java.awt.Point;
import java.util.Vector;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.handle.Handle;
import py3d.handle.ControlHandle;
import py3d.handle.PivotHandle;
import py3d.toolpanels.TraditionalToolPanel;
import app.curve.Performer;
import app.format.Point2;

public class TraditionalTool extends PreviewBridgeTool
{
	/**
	 * Slope codes compared with the panel's "slope" parameter. In drawZone the sign picks which
	 * corner of the square is left out of the triangle, a magnitude of 2 halves the width and 3
	 * halves the height. SLOPE_NONE draws a plain line and makes canMove compare coordinates
	 * instead of testing the polygon.
	 */
	private final int SLOPE_NONE = 0;
	private final int SLOPE_X_POS = 2;
	private final int SLOPE_X_NEG = -2;
	private final int SLOPE_Y_POS = 3;
	private final int SLOPE_Y_NEG = -3;

	/**
	 * Direction codes in the order directionOf returns them: 0 is +x, 1 is +y, 2 is -x and 3 is
	 * -y, so adding one turns one way and prevDirection turns the other.
	 */
	private final short RIGHT = 0;
	private final short DIR_DOWN = 1;
	private final short LEFT = 2;
	private final short DIR_UP = 3;

	/**
	 * Route group codes, equal to the values groupCode returns for the MT, FM, LF, RF, TR, ST and
	 * SD prefixes.
	 */
	private final short GROUP_MT = 0;
	private final short GROUP_FM = 1;
	private final short GROUP_LF = 2;
	private final short GROUP_RF = 3;
	private final short GROUP_TR = 4;
	private final short GROUP_ST = 5;
	private final short GROUP_SD = 6;

	/**
	 * Countdown used when a walker has no segment left; it fits in a short and is widened into
	 * Walker.countdown.
	 */
	private final short INFINITE = 32767;
	
	private TraditionalToolPanel settings;

	/**
	 * Base position of the dragged handle, captured in onDragStart; snapToGrid adds the snapped
	 * offset back onto it.
	 */
	private Point2 anchor = null;
	private Handle current = null;
	private int currentIndex = -1;

	/**
	 * stepScale is always 5 divided by stride, so the default stride of 8 moves a walker 0.625 per
	 * position; onAction recomputes both together.
	 */
	private int stride = 8;
	private float stepScale = 5.0f / this.stride;
	/**
	 * stepDelay comes from a leading ST segment and spacingStep from SD; loadRoute resets both to
	 * 0, and a spacingStep of 0 means no stop limit at all.
	 */
	private int stepDelay = 2;
	private int spacingStep = 0;

	private int slope = SLOPE_NONE;
	private java.awt.Point facing = new java.awt.Point();

	/**
	 * walkers holds one Walker per document handle in handle order and is rebuilt by resetWalkers;
	 * route holds the parsed segments that every walker reads.
	 */
	private Vector walkers = new Vector();
	private Vector route = new Vector();

	/**
	 * Per-handle step state. index is -1 before the walker enters the route; speed holds the
	 * current segment's group code, and 0 means stand still; countdown is the number of positions
	 * left in the segment; waiting is set by a segment ending in H.
	 */
	private class Walker
	{
		Point direction;
		int index = -1;
		int speed = 1;
		int countdown = INFINITE;
		boolean waiting = false;

		public Walker(Point start, int initialSpeed)
		{
			this.direction = new Point(start);
			this.speed = initialSpeed;
		}
	}

	/**
	 * One parsed route entry: its group code, the number built from its digits, and whether it
	 * ends in H.
	 */
	private class RouteSegment
	{
		int group = 0;
		int value = 0;
		boolean stop = false;

		public RouteSegment(int group, int value, boolean stop)
		{
			this.group = group;
			this.value = value;
			this.stop = stop;
		}
	}

	public TraditionalTool()
	{
	}

	public TraditionalTool(WorkspaceView view, DrawingEditor drawingEditor, Application application)
	{
		super("TraditionalTool", view, drawingEditor, application);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor drawingEditor, Application application)
	{
		super.init(view, drawingEditor, application);
		setIconName(application.getPreferences().getImagePath("traditionalTool.png"));
		setToolTipText(StringResources.getText("tools.TraditionalTool.2"));
		// The tool starts disabled; onViewChanged and onHover enable it later.
		setEnabled(false);
	}

	private Walker walkerAt(int index)
	{
		return (Walker)this.walkers.elementAt(index);
	}

	private RouteSegment getSegment(int index)
	{
		return (RouteSegment)this.route.elementAt(index);
	}

	private int getGroup(int index)
	{
		return getSegment(index).group;
	}

	/**
	 * An index past the route end gives false, so a walker that has run out of segments is never
	 * flagged as waiting.
	 */
	private boolean hasStopAt(int index)
	{
		if (index >= this.route.size())
			return false;
		return getSegment(index).stop;
	}

	private int getSegmentValue(int index)
	{
		return getSegment(index).value;
	}

	private void countDown(int index)
	{
		walkerAt(index).countdown--;
	}

	private boolean isCountedOut(int index)
	{
		if (walkerAt(index).countdown <= 0)
			return true;
		return false;
	}

	/**
	 * Steps a direction code down by one, wrapping 0 to 3.
	 */
	private int prevDirection(int direction)
	{
		if (--direction < 0)
			return 3;
		return direction;
	}

	// Applies a turn code (2, 3 or 4) to the direction of the given vector.
	private int turnDirection(Point vector, int turn)
	{
		// Code 2 (LF) steps down, 3 (RF) steps up, 4 (TR) steps down twice to reverse, and any
		// other code, such as 0 or 1, keeps the direction. Example: facing +x (0), code 2 gives 3
		// (-y), code 3 gives 1 (+y), code 4 gives 2 (-x).
		int i = directionOf(vector);
		if (turn == 2)
		{
			i = prevDirection(i);
		} else if (turn == 3)
		{
			if (++i > 3)
				i = 0;
		} else if (turn == 4)
			i = prevDirection(prevDirection(i));
		return i;
	}

	/**
	 * The x sign takes priority over y, and a zero vector falls through to 3.
	 */
	private int directionOf(Point vector)
	{
		if (vector.x > 0)
			return 0;
		if (vector.x < 0)
			return 2;
		if (vector.y > 0)
			return 1;
		return 3;
	}

	/**
	 * Inverse of directionOf; any code other than 0, 1 or 2 gives (0, -1).
	 */
	private Point directionVector(int direction)
	{
		if (direction == 0)
			return new Point(1, 0);
		if (direction == 2)
			return new Point(-1, 0);
		if (direction == 1)
			return new Point(0, 1);
		return new Point(0, -1);
	}

	private int groupIndexOfCurrent(Handle handle)
	{
		return groupIndexOf(this.document.indexOfHandle(handle));
	}

	// Position of the performer among the performers of the same shape.
	private int groupIndexOf(int index)
	{
		// Counts performers sharing index's shape over indexes 0 to index inclusive, starting from
		// -1 so the result is zero-based. Example: shapes A, B, A, A with index 3 gives 2.
		int i = -1;
		short s = this.document.getPerformer(index).getShape();
		int j = this.document.handleCount();
		for (int k = 0; k < j; k++)
		{
			if (this.document.getPerformer(k).getShape() == s)
				i++;
			if (k == index)
				break;
		}
		return i;
	}

	/**
	 * Gives every performer of index's shape a start delay in ref1 and a stop limit in ref2 that
	 * grow with its rank k away from index; performers of other shapes get no delay and no limit.
	 */
	private void assignDelays(int index)
	{
		if (this.document.getShape(index) == null)
			return;
		short s = this.document.getPerformer(index).getShape();
		int distance = getDistance();
		int count = this.document.handleCount();
		int k = 0;
		for (int m = index; m < count; m++)
		{
			Performer performer = this.document.getPerformer(m);
			if (performer != null)
			{
				if (performer.getShape() == s)
				{
					// Example: stepDelay 2, spacingStep 3 and a distance of 20 give ranks 0, 1, 2
					// delays of 0, 2, 4 and stop limits of 20, 17, 14.
					int delay = k * this.stepDelay;
					int n;
					if (this.spacingStep == 0)
						n = Integer.MAX_VALUE;
					else
						n = distance - k * this.spacingStep;
					this.document.getShape(m).ref1 = delay;
					this.document.getShape(m).ref2 = n;
					k++;
				}
				else
				{
					this.document.getShape(m).ref1 = 0;
					this.document.getShape(m).ref2 = Integer.MAX_VALUE;
				}
			}
		}
		// The second pass walks backward from index. index is rank 0 again, so both passes agree
		// on it and performers on either side are ranked by their distance from it.
		k = 0;
		for (int m = index; m >= 0; m--)
		{
			Performer performer = this.document.getPerformer(m);
			if (performer != null)
			{
				if (performer.getShape() == s)
				{
					int delay = k * this.stepDelay;
					int n;
					if (this.spacingStep == 0)
						n = Integer.MAX_VALUE;
					else
						n = distance - k * this.spacingStep;
					this.document.getShape(m).ref1 = delay;
					this.document.getShape(m).ref2 = n;
					k++;
				}
				else
				{
					this.document.getShape(m).ref1 = 0;
					this.document.getShape(m).ref2 = Integer.MAX_VALUE;
				}
			}
		}
	}

	/**
	 * Records the handle as current, then runs assignDelays once for the group index and again for
	 * each run start found, until findNthRunStart returns -1.
	 */
	private void placeWalkers(Handle handle)
	{
		this.current = handle;
		this.currentIndex = this.document.indexOfHandle(handle);
		int i = groupIndexOfCurrent(handle);
		int j = 1;
		int k = 0;
		do
		{
			assignDelays(k + i);
			// j starts at 1, so the first lookup asks for run 2.
			k = this.document.selectedShapes.findNthRunStart(++j);
		} while (k != -1);
	}

	/**
	 * Every handle gets a fresh walker facing this.facing at speed 1, and ref1 and ref2 are zeroed
	 * before placeWalkers fills them. refreshBridge indexes walkers by handle, so this must run
	 * before its loop.
	 */
	private void resetWalkers()
	{
		this.walkers.clear();
		int i = this.document.handleCount();
		for (int j = 0; j < i; j++)
		{
			Handle handle = this.document.getShape(j);
			handle.ref1 = 0;
			handle.ref2 = 0;
			this.walkers.addElement(new Walker(this.facing, 1));
		}
		placeWalkers(this.current);
	}

	/**
	 * Tests only whether the walker has not yet entered the route, not the waiting field.
	 */
	private boolean isWaiting(int index)
	{
		if (walkerAt(index).index == -1)
			return true;
		return false;
	}

	/**
	 * Moves to the next segment. speed takes the group code, direction turns by that code, and
	 * countdown takes the segment's number. Past the last segment the walker stands still with a
	 * zero direction.
	 */
	private void advanceWalker(int index)
	{
		Walker walker = walkerAt(index);
		walker.index += 1;
		if (walker.index < this.route.size())
		{
			walker.speed = getGroup(walker.index);
			walker.direction = directionVector(turnDirection(walker.direction, walker.speed));
			walker.countdown = getSegmentValue(walker.index);
		} else
		{
			walker.speed = 0;
			walker.direction = new Point(0, 0);
			walker.countdown = 32767;
		}
		walker.waiting = hasStopAt(walker.index);
	}

	/**
	 * With no slope, the walker may start once its half-step position has reached or passed the
	 * current handle along its own heading. Example: heading +x with current.x at 10: 9.7 gives
	 * false and 10.2 gives true.
	 */
	private boolean canMove(int index)
	{
		if (this.slope == SLOPE_NONE)
		{
			Point2 position = walkerPosition(index);
			int i = directionOf(walkerAt(index).direction);
			if ((i == RIGHT) && (position.x >= this.current.x))
				return true;
			if ((i == LEFT) && (position.x <= this.current.x))
				return true;
			if ((i == DIR_DOWN) && (position.y >= this.current.y))
				return true;
			if ((i == DIR_UP) && (position.y <= this.current.y))
				return true;
			return false;
		}
		// With a slope, the walker may start once its point is inside the polygon drawn by
		// drawZone.
		Point2 position = walkerPosition(index);
		java.awt.Point screenPoint = this.document.viewport.toScreen(position);
		return this.document.getPolygon().contains(screenPoint);
	}

	/**
	 * A waiting walker advances only half a step, a standing one (speed 0) keeps its position, and
	 * any other advances a full step.
	 */
	private Point2 walkerTarget(int index)
	{
		Walker walker = walkerAt(index);
		if (walker.waiting)
			return walkerPosition(index);
		Performer performer = this.document.getPerformer(index);
		if (walker.speed == 0)
			return new Point2(performer.position);
		Point direction = walker.direction;
		// Example: stride 8 heading (0, 1) gives a step of (0, 0.625).
		Point2 step = new Point2(this.stepScale * direction.x, this.stepScale * direction.y);
		return new Point2(performer.position.x + step.x, performer.position.y + step.y);
	}

	// Position half a step ahead of the performer.
	private Point2 walkerPosition(int index)
	{
		Walker walker = walkerAt(index);
		Performer performer = this.document.getPerformer(index);
		if (walker.speed == 0)
			return new Point2(performer.position);
		Point direction = walker.direction;
		Point2 step = new Point2(this.stepScale * direction.x, this.stepScale * direction.y);
		// Example: stride 8 heading -x gives an offset of (-0.3125, 0).
		step.x /= 2.0f;
		step.y /= 2.0f;
		return new Point2(performer.position.x + step.x, performer.position.y + step.y);
	}


	/**
	 * Does nothing without a current handle; refreshSlope then works out the facing again from the
	 * new offset.
	 */
	private void nudge(Point2 offset)
	{
		if (this.current == null)
			return;
		this.current.moveBy(offset);
		refreshSlope();
	}

	// Draws the guide line, or the sloped zone, around the given point.
	private void drawZone(Point2 center)
	{
		// i and j are the half-width and half-height of a 1000-unit square around center. Example:
		// slope 2 gives i = 250 and j = 500.
		int i = 500;
		int j = 500;
		if (((this.slope == SLOPE_X_POS ? 1 : 0) | (this.slope == SLOPE_X_NEG ? 1 : 0)) != 0)
			i /= 2;
		if (((this.slope == SLOPE_Y_POS ? 1 : 0) | (this.slope == SLOPE_Y_NEG ? 1 : 0)) != 0)
			j /= 2;
		Point2 topLeft = new Point2(center.x - i, center.y - j);
		Point2 topRight = new Point2(center.x + i, center.y - j);
		Point2 bottomRight = new Point2(center.x + i, center.y + j);
		Point2 bottomLeft = new Point2(center.x - i, center.y + j);
		// The vertex list is rebuilt on every call.
		this.document.clearVertices();
		// With SLOPE_NONE only a 1000-unit line through center, across the facing axis, is drawn.
		if ((this.facing.x != 0) && (this.slope == SLOPE_NONE))
		{
			this.document.addVertex(new Point2(center.x, center.y - 500.0f));
			this.document.addVertex(new Point2(center.x, center.y + 500.0f));
		}
		if ((this.facing.y != 0) && (this.slope == SLOPE_NONE))
		{
			this.document.addVertex(new Point2(center.x - 500.0f, center.y));
			this.document.addVertex(new Point2(center.x + 500.0f, center.y));
		}
		// refreshSlope leaves exactly one facing component nonzero, so at most one triangle block
		// runs. Each block adds three corners and repeats the first to close the outline.
		if ((this.facing.x > 0) && (this.slope > 0))
		{
			this.document.addVertex(topRight);
			this.document.addVertex(bottomRight);
			this.document.addVertex(bottomLeft);
			this.document.addVertex(topRight);
		}
		if ((this.facing.x > 0) && (this.slope < 0))
		{
			this.document.addVertex(topLeft);
			this.document.addVertex(topRight);
			this.document.addVertex(bottomRight);
			this.document.addVertex(topLeft);
		}
		if ((this.facing.x < 0) && (this.slope < 0))
		{
			this.document.addVertex(topLeft);
			this.document.addVertex(bottomRight);
			this.document.addVertex(bottomLeft);
			this.document.addVertex(topLeft);
		}
		if ((this.facing.x < 0) && (this.slope > 0))
		{
			this.document.addVertex(topLeft);
			this.document.addVertex(topRight);
			this.document.addVertex(bottomLeft);
			this.document.addVertex(topLeft);
		}
		if ((this.facing.y < 0) && (this.slope < 0))
		{
			this.document.addVertex(topLeft);
			this.document.addVertex(topRight);
			this.document.addVertex(bottomRight);
			this.document.addVertex(topLeft);
		}
		if ((this.facing.y < 0) && (this.slope > 0))
		{
			this.document.addVertex(topLeft);
			this.document.addVertex(topRight);
			this.document.addVertex(bottomLeft);
			this.document.addVertex(topLeft);
		}
		if ((this.facing.y > 0) && (this.slope < 0))
		{
			this.document.addVertex(topLeft);
			this.document.addVertex(bottomRight);
			this.document.addVertex(bottomLeft);
			this.document.addVertex(topLeft);
		}
		if ((this.facing.y > 0) && (this.slope > 0))
		{
			this.document.addVertex(topRight);
			this.document.addVertex(bottomRight);
			this.document.addVertex(bottomLeft);
			this.document.addVertex(topRight);
		}
	}

	private void refreshSlope()
	{
		int i = this.document.handleCount();
		for (int j = 0; j < i; j++)
		{
			// Every other performer goes back to its base position, while the current one is
			// placed at the current handle.
			Performer performer = baseAt(j);
			if (j != this.currentIndex)
			{
				this.document.getShape(j).setPosition(performer.position);
				this.document.getPerformer(j).setPositionAndScreen(performer.position, performer.getScreenPoint(this.document.viewport));
			} else
			{
				this.document.getPerformer(j).setPositionAndScreen(this.current, this.current.getCenter());
			}
		}
		this.slope = this.settings.getParameter("slope");
		// Keeps only the dominant axis of the drag offset, and a tie keeps x. Example: (3, -5)
		// zeroes x and gives facing (0, -1); a zero offset gives facing (-1, 0).
		Point2 offset = this.current.minus(baseAt(this.currentIndex).position);
		if (Math.abs(offset.x) < Math.abs(offset.y))
			offset.x = 0.0f;
		else
			offset.y = 0.0f;
		if (offset.y == 0.0f)
		{
			if (offset.x > 0.0f)
				this.facing.x = 1;
			else
				this.facing.x = -1;
			this.facing.y = 0;
			drawZone(this.current);
		} else
		{
			if (offset.y > 0.0f)
				this.facing.y = 1;
			else
				this.facing.y = -1;
			this.facing.x = 0;
			drawZone(this.current);
		}
		this.document.fireLayoutChanged();
		this.document.fireSelectionChanged();
	}

	/**
	 * Constrains the dragged handle to the four axis directions from its base position while
	 * keeping its distance.
	 */
	private void snapToGrid()
	{
		if (this.currentIndex == -1)
			return;
		Point2 point = baseAt(this.currentIndex).position;
		double angle = point.angleTo(this.current);
		double length = point.distance(this.current);
		double quarterTurn = 1.5707963267948966D;
		// round the angle to the nearest quarter turn
		angle = new Double((angle + quarterTurn / 2.0D) / quarterTurn).intValue() * 1.5707963267948966D;
		double x = Math.cos(angle) * length;
		double y = Math.sin(angle) * length;
		point = new Point2(x, y);
		// anchor is the same base position, captured when the drag started.
		this.current.setPosition(point.plus(this.anchor));
		refreshSlope();
	}

	/** The performer's place on the start page (the highlighted layer), or its working copy. */
	private Performer baseAt(int index)
	{
		Performer node = this.document.getPerformer(index);
		Performer base = this.document.highlightedShapes.findMatch(node);
		// Falls back to the working copy when the highlighted layer has no match.
		return base != null ? base : node;
	}

	private void revert()
	{
		this.document.rebuildShapes();
		this.document.restoreSelection();
	}

	/**
	 * Selects everything, shows all handle types and hides the guides.
	 */
	private void setupView()
	{
		this.document.setAllSelected(true);
		this.document.showOnlyHandles(Integer.MAX_VALUE);
		this.document.setHandleModes(true, false);
		this.document.selectedShapes.setEnabled(false);
		this.document.setGuidesVisible(false, false);
	}

	/**
	 * The trailing separator gives segmentAt a closing slash for the last segment.
	 */
	private String withSlash(String text)
	{
		if (text.endsWith("/"))
			return text;
		return text + "/";
	}

	// Upper-cases the route, turns commas into slashes and drops spaces.
	private String normalizePath(String text)
	{
		// Example: "lf 4, rf2h" becomes "LF4/RF2H/".
		text = withSlash(text).toUpperCase();
		int i = text.length();
		String result = "";
		for (int j = 0; j < i; j++)
		{
			char c = text.charAt(j);
			if (c == ',')
				c = '/';
			if (c != ' ')
				result = result + c;
		}
		return result;
	}

	/**
	 * Returns the text between the position-th slash pair, or "" once no closing slash is left.
	 * Example: "LF4/RF2H/" gives "LF4" for position 0, "RF2H" for position 1 and "" for position
	 * 2.
	 */
	private String segmentAt(String text, int position)
	{
		text = normalizePath(text);
		int i = 0;
		int k = -1;
		for (int j = 0; j <= position; j++)
		{
			i = k + 1;
			k = text.indexOf("/", i + 1);
		}
		if (k == -1)
			return "";
		return text.substring(i, k);
	}

	/**
	 * An unknown prefix gives 0, the same as MT.
	 */
	private int groupCode(String segment)
	{
		if (segment.startsWith("MT"))
			return 0;
		if (segment.startsWith("FM"))
			return 1;
		if (segment.startsWith("LF"))
			return 2;
		if (segment.startsWith("RF"))
			return 3;
		if (segment.startsWith("TR"))
			return 4;
		if (segment.startsWith("ST"))
			return 5;
		if (segment.startsWith("SD"))
			return 6;
		return 0;
	}

	/**
	 * Joins every digit wherever it appears, so "A1B2" gives 12. No digits, or a number too large
	 * for an int, gives Integer.MAX_VALUE, which makes the countdown practically endless.
	 */
	private int parseNumber(String segment)
	{
		int j = segment.length();
		String digits = "";
		for (int i = 0; i < j; i++)
		{
			char c = segment.charAt(i);
			if ((c >= '0') && (c <= '9'))
				digits = digits + c;
		}
		try
		{
			return Integer.parseInt(digits);
		} catch (Exception e)
		{
		}
		return Integer.MAX_VALUE;
	}

	private boolean endsWithStop(String segment)
	{
		return segment.endsWith("H");
	}

	/**
	 * An optional ST segment and then an optional SD segment may lead, in that order. Example:
	 * "ST2/SD3/LF4/RF2H" sets stepDelay 2 and spacingStep 3 and stores two segments.
	 */
	private void loadRoute()
	{
		this.route.clear();
		String routeText = this.settings.getRouteText("route");
		routeText = normalizePath(routeText);
		int i = 0;
		String segment = segmentAt(routeText, i++);
		this.stepDelay = 0;
		this.spacingStep = 0;
		if (groupCode(segment) == 5)
		{
			this.stepDelay = parseNumber(segment);
			segment = segmentAt(routeText, i++);
		}
		if (groupCode(segment) == 6)
		{
			this.spacingStep = parseNumber(segment);
			segment = segmentAt(routeText, i++);
		}
		// The loop ends when segmentAt returns its "" result.
		while (segment != "")
		{
			this.route.addElement(new RouteSegment(groupCode(segment), parseNumber(segment), endsWithStop(segment)));
			segment = segmentAt(routeText, i++);
		}
	}

	@Override
	public void refreshBridge(boolean keepLast)
	{
		// A modified document, or a preview still at the start position, only flushes the current
		// layer.
		if (this.document.isDocumentModified())
		{
			this.document.flushLayer(this.currentPosition);
			return;
		}
		if ((this.currentPosition == this.startPosition) && (keepLast))
		{
			this.document.flushLayer(this.currentPosition);
			return;
		}
		resetWalkers();
		int i = nextPosition(-1);
		this.document.restoreSelection();
		int j = 0;
		while (j < this.document.handleCount())
		{
			// All performers start from their base positions before any step.
			this.document.getPerformer(j).setPositionAndProject(baseAt(j).position, this.document.viewport);
			j++;
		}
		while (i != -1)
		{
			j = 0;
			while (j < this.document.handleCount())
			{
				Point2 target;
				// A walker outside the route first uses up its ref1 delay, then steps along facing
				// until canMove lets it enter the first segment.
				if (isWaiting(j))
				{
					if (this.document.getShape(j).ref1 > 0)
					{
						this.document.getShape(j).ref1 -= 1;
						target = this.document.getPerformer(j).position;
					} else
					{
						if (canMove(j))
						{
							advanceWalker(j);
							target = walkerTarget(j);
							countDown(j);
						} else
						{
							target = walkerTarget(j);
						}
					}
				} else
				{
					// Example: a segment value of 4 is counted down to 3 on entry, then to 2, 1
					// and 0, so it covers four positions before the next advance.
					if (isCountedOut(j))
					{
						advanceWalker(j);
						target = walkerTarget(j);
						countDown(j);
					} else
					{
						target = walkerTarget(j);
						countDown(j);
					}
				}
				// Once the position reaches startPosition plus ref2, the performer holds where it
				// is.
				if ((this.document.getShape(j).ref2 != Integer.MAX_VALUE) && (i >= this.document.getShape(j).ref2 + this.startPosition))
					target = this.document.getPerformer(j).position;
				this.document.getPerformer(j).setPositionAndScreen(target, this.document.viewport.toScreen(target));
				j++;
			}
			if ((i == this.currentPosition) && (keepLast))
				this.document.flushLayer(i);
			else
				this.document.flushLayer(i);
			i = nextPosition(i);
		}
		super.refreshBridge(keepLast);
	}

	@Override
	public void clearPreview()
	{
		this.document.clearEdits();
		// Both shape sets are locked while their tool positions are changed and the highlights are
		// synced.
		this.document.selectedShapes.setLocked(true);
		this.document.highlightedShapes.setLocked(true);
		this.document.selectedShapes.setToolId(this.currentPosition);
		this.document.syncHighlights();
		this.document.highlightedShapes.setToolId(this.startPosition);
		this.document.selectedShapes.setLocked(false);
		this.document.highlightedShapes.setLocked(false);
		this.document.refreshViews();
		revert();
		// Shape 0 becomes current so refreshSlope has a handle to measure from.
		this.currentIndex = 0;
		this.current = this.document.getShape(0);
		refreshSlope();
		setupView();
	}

	@Override
	public void onAction(ControlEvent event)
	{
		super.onAction(event);
		if (event.getName() == "Revert")
			revert();
		else if (event.getName() == "LeftArrow")
			nudge(new Point2(-this.document.viewport.toCells(1.0F), 0.0F));
		else if (event.getName() == "RightArrow")
			nudge(new Point2(this.document.viewport.toCells(1.0F), 0.0F));
		else if (event.getName() == "UpArrow")
			nudge(new Point2(0.0F, -this.document.viewport.toCells(1.0F)));
		else if (event.getName() == "DownArrow")
			nudge(new Point2(0.0F, this.document.viewport.toCells(1.0F)));
		else if (event.getName() == "Stride")
		{
			this.stride = this.settings.getParameter("stride");
			// Float division, so a stride of 0 gives an infinite step scale rather than an
			// exception.
			this.stepScale = (5.0f / this.stride);
		} else if (event.getName() == "Slope")
			refreshSlope();
		else
			event.getName();
		loadRoute();
	}

	@Override
	public void onDragMove(StageEvent event)
	{
		super.onDragMove(event);
		if (this.currentObject == null)
			return;
		// Dragging a pivot moves every performer onto its shape; dragging a shape handle snaps it
		// instead.
		if (this.currentObject.hasFlag(PivotHandle.TYPE_PIVOT))
		{
			int i = 0;
			while (i < this.document.handleCount())
			{
				this.document.getPerformer(i).setPositionAndProject(this.document.getShape(i), this.document.viewport);
				i++;
			}
			this.document.fireLayoutChanged();
			this.document.refreshViews();
			return;
		}
		if (this.currentObject.hasFlag(Handle.TYPE_SHAPE))
			snapToGrid();
	}

	@Override
	public void onDragStart(StageEvent event)
	{
		super.onDragStart(event);
		if (event.isConsumed())
			return;
		// Records the dragged handle as current, with its base position as the snap anchor.
		if (this.currentObject != null)
		{
			this.currentIndex = this.document.indexOfHandle(this.currentObject);
			this.current = this.currentObject;
			this.anchor = baseAt(this.currentIndex).position;
		}
	}

	@Override
	public void onViewChanged(ViewChangeEvent event)
	{
		super.onViewChanged(event);
		// Enabled only while hovered and away from the start position; any view change cancels the
		// current action.
		setEnabled(isHovered() & this.currentPosition != this.startPosition);
		cancel();
	}

	@Override
	public void onHover(SelectionEvent event)
	{
		super.onHover(event);
		setEnabled(isHovered() & this.currentPosition != this.startPosition);
	}

	@Override
	public void onSelectionChanged(ViewChangeEvent event)
	{
		super.onSelectionChanged(event);
		// When selected, only control handles and guides are shown and the preview is rebuilt
		// without keeping the last layer.
		if (isSelectedFlag())
		{
			this.document.setGuidesVisible(true, false);
			this.document.showOnlyHandles(ControlHandle.TYPE_CONTROL);
			this.document.setHandleModes(false, false);
			refreshBridge(false);
		} else
		{
			setupView();
		}
	}

	@Override
	public boolean start()
	{
		if (!super.start())
			return false;
		// The settings panel must exist before clearPreview and loadRoute, both of which read it.
		this.settings = new TraditionalToolPanel(this.panel);
		clearPreview();
		this.settings.setStride(this.stride);
		this.settings.focusStride();
		loadRoute();
		attach(true);
		showPanel(this.settings, StringResources.getText("tools.TraditionalTool.30"));
		this.controller.getNavigator().showHelp("TradTool");
		this.settings.focusStride();
		return true;
	}

	@Override
	public void finish()
	{
		// Saves any changed settings before the base class finishes.
		this.settings.saveIfChanged();
		super.finish();
	}
}
