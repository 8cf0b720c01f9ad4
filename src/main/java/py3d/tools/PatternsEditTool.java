/*
 * Previews a route-following animation for a set of performers. A route string from the panel is
 * parsed into move and turn segments, and refreshBridge then steps every handle along those
 * segments frame by frame, writing each position to its performer and flushing that frame's layer.
 * Dragging a shape handle snaps it onto an axis around its original position, which fixes
 * startDirection and the guide lines, and shouldSnap uses these to decide when an idle handle
 * joins the route. layoutHandles gives each handle a start delay (ref1) and a stop frame (ref2)
 * from gap and fadeStep. start() must run first, because it creates the panel, resets the
 * selection and active handle through clearPreview, and loads the route.
 */
package py3d.tools;

import java.awt.Point;
import java.util.Vector;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.anchor.ViewChangeEvent;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.handle.Handle;
import py3d.handle.ControlHandle;
import py3d.handle.PivotHandle;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.toolpanels.PatternsToolPanel;
import app.curve.Performer;
import app.format.Point2;

public class PatternsEditTool extends PreviewBridgeTool
{
    /**
     * Slope codes are compared by sign in drawGuides: positive and negative select different guide
     * triangles, and the X/Y pair decides which half-size axis to use.
     */
    private final int SLOPE_NONE = 0;
    private final int SLOPE_X_POS = 2;
    private final int SLOPE_X_NEG = -2;
    private final int SLOPE_Y_POS = 3;
    private final int SLOPE_Y_NEG = -3;

    /**
     * Directions are numbered in cyclic order, so previousDirection and rotateDirection can turn
     * by stepping one value with wrap-around. directionVector maps UP to positive y.
     */
    private final short RIGHT = 0;
    private final short UP = 1;
    private final short LEFT = 2;
    private final short DOWN = 3;

    /**
     * Route segment types come from two-letter prefixes. ST and SD are read only at the start of
     * the route, as the gap and fade parameters; MT and FM both leave the direction unchanged in
     * rotateDirection.
     */
    private final short TYPE_MT = 0;
    private final short TYPE_FM = 1;
    private final short TYPE_LF = 2;
    private final short TYPE_RF = 3;
    private final short TYPE_TR = 4;
    private final short TYPE_ST = 5;
    private final short TYPE_SD = 6;

    private final short NO_LIMIT = Short.MAX_VALUE;

    private PatternsToolPanel parameters;
    /**
     * The original position of the handle grabbed in onDragStart; snapToAxis places the snapped
     * offset relative to it.
     */
    private Point2 anchorPoint = null;
    private Handle activeHandle = null;
    private int activeIndex = -1;
    private int stride = 8;
    /**
     * The distance a handle moves per frame, recomputed when the stride changes; for example, a
     * stride of 8 gives 0.625.
     */
    private float stepSize = 5.0f / (float) stride;
    /**
     * Delay in frames between successive handles of the same shape; loadRoute resets it to 0
     * unless the route starts with ST.
     */
    private int gap = 2;
    /**
     * Frames by which each successive same-shape handle stops earlier; 0 means no handle gets a
     * stop frame.
     */
    private int fadeStep = 0;
    private int slope = SLOPE_NONE;

    /**
     * Unit axis vector set by setupDefaultsSlope from the active handle's drag; each new
     * HandleState copies it as its starting offset.
     */
    private Point startDirection = new Point();
    /**
     * One HandleState per document handle index, rebuilt by resetHandles before each full preview
     * pass.
     */
    private Vector handles = new Vector();
    private Vector segments = new Vector();

    /**
     * One parsed route step: distance is the frame count taken from the segment's digits, and half
     * is set by a trailing H.
     */
    private class RouteSegment
    {
        int type = TYPE_MT;
        int distance = 0;
        boolean half = false;

        public RouteSegment(int type, int distance, boolean half)
        {
            this.type = type;
            this.distance = distance;
            this.half = half;
        }
    }

    /**
     * Per-handle walk state. segmentIndex -1 means the handle has not joined the route; weight
     * holds the current segment type, and a weight of 0 keeps the handle on its performer's
     * position; remaining counts the frames left in the segment.
     */
    private class HandleState
    {
        Point offset;
        int segmentIndex = -1;
        int weight = UP;
        int remaining = NO_LIMIT;
        boolean half = false;

        public HandleState(Point o, int d)
        {
            offset = new Point(o);
            weight = d;
        }
    }

    public PatternsEditTool() {}

    public PatternsEditTool(WorkspaceView view, DrawingEditor editor, Application app)
    {
        super("PatternsTool", view, editor, app);
    }

    @Override
    public void init(WorkspaceView view, DrawingEditor editor, Application app)
    {
        super.init(view, editor, app);
        this.setIconName(app.getPreferences().getImagePath("traditionalTool.png"));
        this.setToolTipText(StringResources.getText("tools.PatternsEditTool.0"));
        // Starts disabled; onHover and onViewChanged enable it once a handle is hovered and the
        // current frame differs from the start frame.
        this.setEnabled(false);
    }

    private HandleState getHandle(int n)
    {
        return (HandleState) handles.elementAt(n);
    }

    private RouteSegment getSegment(int n)
    {
        return (RouteSegment) segments.elementAt(n);
    }

    private int getSegmentType(int n)
    {
        return getSegment(n).type;
    }

    private boolean isSegmentHalf(int n)
    {
        return getSegment(n).half;
    }

    private int getSegmentDistance(int n)
    {
        return getSegment(n).distance;
    }

    private void decrementHandleCount(int n)
    {
        getHandle(n).remaining--;
    }

    private boolean isHandleExhausted(int n)
    {
        return (getHandle(n).remaining <= 0) ? true : false;
    }

    private int previousDirection(int n)
    {
        // Steps one direction backwards and wraps RIGHT (0) to DOWN (3).
        if (--n < RIGHT)
            n = DOWN;
        return n;
    }

    private int rotateDirection(Point v, int n)
    {
        // LF turns to the previous direction, RF to the next (DOWN wraps to RIGHT), and TR steps
        // back twice, which reverses the direction; any other type keeps it.
        int dir = directionOf(v);

        if (n == TYPE_LF)
            dir = previousDirection(dir);
        else if (n == TYPE_RF)
        {
            if (++dir > DOWN)
                dir = RIGHT;
        }
        else if (n == TYPE_TR)
        {
            dir = previousDirection(dir);
            dir = previousDirection(dir);
        }

        return dir;
    }

    private int directionOf(Point v)
    {
        // The x component wins over y, and a zero vector maps to DOWN.
        if (v.x > 0)
            return RIGHT;
        if (v.x < 0)
            return LEFT;
        if (v.y > 0)
            return UP;
        return DOWN;
    }

    private Point directionVector(int d)
    {
        // Any value other than RIGHT, LEFT or UP yields the DOWN vector (0, -1).
        if (d == RIGHT)
            return new Point(1, 0);
        if (d == LEFT)
            return new Point(-1, 0);
        if (d == UP)
            return new Point(0, 1);
        return new Point(0, -1);
    }

    private int getHandleOrdinal(Handle hndl)
    {
        return countSameTypeBefore(document.indexOfHandle(hndl));
    }

    // Position of the handle among the handles sharing its shape.
    private int countSameTypeBefore(int index)
    {
        short n = document.getPerformer(index).getShape();
        // The count starts at -1 and includes the handle at index itself, so the first handle of a
        // shape gets 0. With shapes A, B, A at indices 0..2, index 2 gives 1.
        int i = -1;
        int stop = document.handleCount();
        for (int k = 0; k < stop; k++)
        {
            if (document.getPerformer(k).getShape() == n)
                i++;
            if (k == index)
                break;
        }
        return i;
    }

    // Assigns start delays (ref1) and stop positions (ref2) outward from the given handle.
    private void layoutHandles(int index)
    {
        // Two passes run, one forward and one backward from index. Each counter starts at 0, so
        // the handle at index gets no delay, and the n-th same-shape handle away from it gets ref1
        // = n*gap and ref2 = distance - n*fadeStep. With gap 2, fadeStep 3 and distance 20, the
        // nearest neighbour gets 2 and 17. Handles of other shapes are reset to 0 and
        // Integer.MAX_VALUE.
        if (document.getShape(index) == null)
            return;

        short n = document.getPerformer(index).getShape();
        int distance = getDistance();

        int i = index;
        int count = document.handleCount();
        int cNext = 0;
        for (i = index; i < count; i++)
        {
            Performer performer = document.getPerformer(i);
            if (performer != null)
            {
                if (performer.getShape() == n)
                {
                    int stopAt;
                    int offset = cNext * gap;
                    // Integer.MAX_VALUE is the value refreshBridge treats as having no stop frame.
                    if (fadeStep == 0)
                        stopAt = Integer.MAX_VALUE;
                    else
                        stopAt = distance - (cNext * fadeStep);

                    document.getShape(i).ref1 = offset;
                    document.getShape(i).ref2 = stopAt;

                    cNext++;
                }
                else
                {
                    document.getShape(i).ref1 = 0;
                    document.getShape(i).ref2 = Integer.MAX_VALUE;
                }
            }
        }

        int cPrev = 0;
        for (i = index; i >= 0; i--)
        {
            Performer performer = document.getPerformer(i);
            if (performer != null)
            {
                if (performer.getShape() == n)
                {
                    int stopAt;
                    int offset2 = cPrev * gap;
                    if (fadeStep == 0)
                        stopAt = Integer.MAX_VALUE;
                    else
                        stopAt = distance - (cPrev * fadeStep);

                    document.getShape(i).ref1 = offset2;
                    document.getShape(i).ref2 = stopAt;

                    cPrev++;
                }
                else
                {
                    document.getShape(i).ref1 = 0;
                    document.getShape(i).ref2 = Integer.MAX_VALUE;
                }
            }
        }
    }

    private void updateOffsets(Handle hndl)
    {
        activeHandle = hndl;
        activeIndex = document.indexOfHandle(hndl);
        // The first call lays out from the active handle's ordinal. Each later call offsets that
        // ordinal by the run start returned by findNthRunStart(2), (3) and so on, until it returns
        // -1.
        int index = getHandleOrdinal(hndl);
        int i = 1;
        int n = 0;
        do
        {
            layoutHandles(n + index);
            n = document.selectedShapes.findNthRunStart(++i);
        }
        while (n != -1);
    }

    private void resetHandles()
    {
        // ref1 and ref2 are zeroed and then refilled by updateOffsets. Every HandleState restarts
        // free, with startDirection as its offset.
        handles.clear();
        Handle hndl;
        int stop = document.handleCount();
        for (int k = 0; k < stop; k++)
        {
            hndl = document.getShape(k);
            hndl.ref1 = 0;
            hndl.ref2 = 0;
            handles.addElement(new HandleState(startDirection, 1));
        }
        updateOffsets(activeHandle);
    }

    private boolean isHandleFree(int n)
    {
        return (getHandle(n).segmentIndex == -1) ? true : false;
    }

    // Moves the handle on to the next route segment, or stops it once the route is done.
    private void advanceHandle(int n)
    {
        // The new direction comes from rotating the previous offset by the segment's type. Past
        // the last segment, the offset becomes zero and the weight RIGHT, so the handle stays on
        // its performer, and half is cleared.
        HandleState handle = getHandle(n);
        handle.segmentIndex++;
        if (handle.segmentIndex < segments.size())
        {
            handle.weight = getSegmentType(handle.segmentIndex);
            handle.offset = directionVector(rotateDirection(handle.offset, handle.weight));
            handle.remaining = getSegmentDistance(handle.segmentIndex);
        }
        else
        {
            handle.weight = RIGHT;
            handle.offset = new Point(0, 0);
            handle.remaining = NO_LIMIT;
        }

        handle.half = handle.segmentIndex < segments.size() && isSegmentHalf(handle.segmentIndex);
    }

    private boolean shouldSnap(int n)
    {
        // Without a slope, a free handle joins the route once its half-step position reaches or
        // passes the active handle's coordinate along its own direction. With a slope, it joins
        // when that position projects inside the visible view rectangle.
        if (slope == SLOPE_NONE)
        {
            Point2 pos = getHalfStepPosition(n);
            int dir = directionOf(getHandle(n).offset);

            if ((dir == RIGHT) && (pos.x >= activeHandle.x))
                return true;
            if ((dir == LEFT) && (pos.x <= activeHandle.x))
                return true;
            if ((dir == UP) && (pos.y >= activeHandle.y))
                return true;
            if ((dir == DOWN) && (pos.y <= activeHandle.y))
                return true;

            return false;
        }
        else
        {
            Point2 pos = getHalfStepPosition(n);
            Point scrPt = document.viewport.toScreen(pos);
            return new java.awt.Rectangle(document.viewport.getViewSize()).contains(scrPt);
        }
    }

    private Point2 getHandlePosition(int n)
    {
        // A handle in a half segment moves by a half step. Otherwise it moves by a full step of
        // stepSize times the offset from the performer's current position; for example, stepSize
        // 0.625 and offset (0, -1) lower y by 0.625.
        HandleState hndl = getHandle(n);
        if (hndl.half)
            return getHalfStepPosition(n);

        Performer map = document.getPerformer(n);
        if (hndl.weight == RIGHT)
        {
            return new Point2(map.position);
        }
        else
        {
            Point offset = hndl.offset;
            Point2 delta = new Point2(stepSize * offset.x, stepSize * offset.y);
            return new Point2(map.position.x + delta.x, map.position.y + delta.y);
        }
    }

    private Point2 getHalfStepPosition(int n)
    {
        HandleState hndl = getHandle(n);
        Performer map = document.getPerformer(n);
        if (hndl.weight == RIGHT)
        {
            return new Point2(map.position);
        }
        else
        {
            Point offset = hndl.offset;
            Point2 delta = new Point2(stepSize * offset.x, stepSize * offset.y);
            delta.x = delta.x / 2.0f;
            delta.y = delta.y / 2.0f;
            return new Point2(map.position.x + delta.x, map.position.y + delta.y);
        }
    }

    private void moveActive(Point2 delta)
    {
        // Does nothing until a handle is active. After the move, setupDefaultsSlope recomputes the
        // direction and guides.
        if (activeHandle == null)
            return;
        activeHandle.moveBy(delta);
        setupDefaultsSlope();
    }

    private void drawGuides(Point2 mid)
    {
        // Guides span 500 units from the midpoint, halved on the axis named by the slope. Without
        // a slope, one line is drawn perpendicular to startDirection. With a slope, a closed
        // triangle is drawn from three corners of the box, with the first corner repeated, and the
        // corners are chosen by the signs of startDirection and slope.
        int xlen = 500;
        int ylen = 500;

        if (((slope == SLOPE_X_POS) | (slope == SLOPE_X_NEG)))
            xlen = xlen / 2;
        if (((slope == SLOPE_Y_POS) | (slope == SLOPE_Y_NEG)))
            ylen = ylen / 2;


        Point2 pt1 = new Point2((mid.x - xlen), (mid.y - ylen));
        Point2 pt2 = new Point2((mid.x + xlen), (mid.y - ylen));
        Point2 pt3 = new Point2((mid.x + xlen), (mid.y + ylen));
        Point2 pt4 = new Point2((mid.x - xlen), (mid.y + ylen));
        // Previous guides are cleared, so each call replaces them.
        document.clearVertices();
        if ((startDirection.x != 0) && (slope == SLOPE_NONE))
        {
            document.addVertex(new Point2(mid.x, (mid.y - 500f)));
            document.addVertex(new Point2(mid.x, (mid.y + 500f)));
        }
        if ((startDirection.y != 0) && (slope == SLOPE_NONE))
        {
            document.addVertex(new Point2((mid.x - 500f), mid.y));
            document.addVertex(new Point2((mid.x + 500f), mid.y));
        }
        if ((startDirection.x > 0) && (slope > SLOPE_NONE))
        {
            document.addVertex(pt2);
            document.addVertex(pt3);
            document.addVertex(pt4);
            document.addVertex(pt2);
        }
        if ((startDirection.x > 0) && (slope < SLOPE_NONE))
        {
            document.addVertex(pt1);
            document.addVertex(pt2);
            document.addVertex(pt3);
            document.addVertex(pt1);
        }
        if ((startDirection.x < 0) && (slope < SLOPE_NONE))
        {
            document.addVertex(pt1);
            document.addVertex(pt3);
            document.addVertex(pt4);
            document.addVertex(pt1);
        }
        if ((startDirection.x < 0) && (slope > SLOPE_NONE))
        {
            document.addVertex(pt1);
            document.addVertex(pt2);
            document.addVertex(pt4);
            document.addVertex(pt1);
        }
        if ((startDirection.y < 0) && (slope < SLOPE_NONE))
        {
            document.addVertex(pt1);
            document.addVertex(pt2);
            document.addVertex(pt3);
            document.addVertex(pt1);
        }
        if ((startDirection.y < 0) && (slope > SLOPE_NONE))
        {
            document.addVertex(pt1);
            document.addVertex(pt2);
            document.addVertex(pt4);
            document.addVertex(pt1);
        }

        if ((startDirection.y > 0) && (slope < SLOPE_NONE))
        {
            document.addVertex(pt1);
            document.addVertex(pt3);
            document.addVertex(pt4);
            document.addVertex(pt1);
        }
        if ((startDirection.y > 0) && (slope > SLOPE_NONE))
        {
            document.addVertex(pt2);
            document.addVertex(pt3);
            document.addVertex(pt4);
            document.addVertex(pt2);
        }
    }

    private void setupDefaultsSlope()
    {
        // Every non-active handle and performer is put back at its highlighted (original)
        // position, and only the active performer follows the active handle.
        int i;
        Performer shape;
        int stop = document.handleCount();
        for (i = 0; i < stop; i++)
        {
            shape = document.highlightedShapes.getItem(i);
            if (i != activeIndex)
            {
                document.getShape(i).setPosition(shape.position);
                document.getPerformer(i).setPositionAndScreen(shape.position, shape.getScreenPoint(document.viewport));
            }
            else
            {
                document.getPerformer(i).setPositionAndScreen(activeHandle, activeHandle.getCenter());
            }
        }
        slope = parameters.getParameter("slope");

        // The main direction is the dominant axis of the active handle's displacement.
        Point2 pos = activeHandle.minus(document.highlightedShapes.getItem(activeIndex).position);
        // A tie between |x| and |y| zeroes y, so the direction is horizontal. A zero displacement
        // ends with startDirection (-1, 0).
        if (Math.abs(pos.x) < Math.abs(pos.y))
            pos.x = 0f;
        else
            pos.y = 0f;
        if (pos.y == 0f)
        {
            if (pos.x > 0f)
                startDirection.x = 1;
            else
                startDirection.x = -1;
            startDirection.y = 0;
            drawGuides(activeHandle);
        }
        else
        {
            if (pos.y > 0f)
                startDirection.y = 1;
            else
                startDirection.y = -1;
            startDirection.x = 0;
            drawGuides(activeHandle);
        }

        document.refreshHandles();
        document.fireSelectionChanged();
    }

    // Snaps the active handle to the nearest multiple of 90 degrees around its original position.
    private void snapToAxis()
    {
        // Does nothing until onDragStart or clearPreview has set activeIndex.
        if (activeIndex == -1)
            return;

        Performer shape = document.highlightedShapes.getItem(activeIndex);
        Point2 start = shape.position;
        double angle = start.angleTo(activeHandle);
        double distance = start.distance(activeHandle);
        double range = Math.PI / 2.0;
        // Adding π/4 before dividing by π/2 and truncating picks an axis angle while the distance
        // stays the same. For example, angle 1.2 rad gives (1.2 + 0.785) / 1.571 ≈ 1.26, which
        // truncates to 1, so the handle lies at π/2 from its start.
        double average = ((angle + (range / 2.0)) / range);
        Integer result = new Double(average).intValue();
        double n = result.doubleValue();
        double lAngle = n * range;
        double newX = Math.cos(lAngle) * distance;
        double newY = Math.sin(lAngle) * distance;

        Point2 newPoint = new Point2(newX, newY);
        activeHandle.setPosition(newPoint.plus(anchorPoint));
        setupDefaultsSlope();
    }

    private void clearView()
    {
        document.rebuildShapes();
        document.restoreSelection();
    }

    private String withTrailingSlash(String s)
    {
        if (s.endsWith("/"))
            return s;
        return s + "/";
    }

    /**
     * Adds a trailing slash, uppercases, turns commas into slashes and drops spaces; for example,
     * "lf4, rf2h" becomes "LF4/RF2H/".
     */
    private String normalizePath(String s)
    {
        s = withTrailingSlash(s);
        s = s.toUpperCase();
        int charsLeft = s.length();
        String stringLeft = "";
        for (int i = 0; i < charsLeft; i++)
        {
            char aChar = s.charAt(i);
            if (aChar == ',')
                aChar = '/';
            if (aChar != ' ')
                stringLeft = stringLeft + aChar;
        }
        return stringLeft;
    }

    private String extractSegment(String source, int n)
    {
        source = normalizePath(source);
        int ix1 = -1;
        int ix2 = 0;
        // Each pass moves past the previous slash. For "LF4/RF2H/", n = 0 gives "LF4", n = 1 gives
        // "RF2H", and n = 2 finds no further slash, so it returns "".
        for (int i = 0; i <= n; i++)
        {
            ix2 = ix1 + 1;
            ix1 = source.indexOf("/", ix2 + 1);
        }
        if (ix1 == -1)
            return "";
        return source.substring(ix2, ix1);
    }

    private int typeFromPrefix(String s)
    {
        if (s.startsWith("MT"))
            return TYPE_MT;
        if (s.startsWith("FM"))
            return TYPE_FM;
        if (s.startsWith("LF"))
            return TYPE_LF;
        if (s.startsWith("RF"))
            return TYPE_RF;
        if (s.startsWith("TR"))
            return TYPE_TR;
        if (s.startsWith("ST"))
            return TYPE_ST;
        if (s.startsWith("SD"))
            return TYPE_SD;
        // An unknown prefix is treated as TYPE_MT.
        return TYPE_MT;
    }

    private int parseNumber(String s)
    {
        // Keeps every digit wherever it appears, so "RF2H" gives 2. No digits, or a number too
        // large for int, makes parseInt throw, and the result is then Integer.MAX_VALUE.
        int charsLeft = s.length();
        String stringLeft = "";
        for (int i = 0; i < charsLeft; i++)
        {
            char aChar = s.charAt(i);
            if ((aChar >= '0') && (aChar <= '9'))
                stringLeft = stringLeft + aChar;
        }
        try
        {
            return Integer.parseInt(stringLeft);
        }
        catch (Exception e)
        {
            return Integer.MAX_VALUE;
        }
    }

    private boolean hasHalfFlag(String segment)
    {
        return segment.endsWith("H");
    }

    // Route: optional ST<n> (gap) and SD<n> (fade step), then segments separated by '/' or ','.
    private void loadRoute()
    {
        segments.clear();
        String route = parameters.getRouteText("route");
        route = normalizePath(route);

        int n = 0;
        String segment = extractSegment(route, n++);

        // Reset on every load, so a route without ST or SD has no delay and no fade. For example,
        // "ST2,SD3,LF4,RF2H" sets gap 2 and fadeStep 3 and yields an LF segment of 4 and a half RF
        // segment of 2.
        gap = 0;
        fadeStep = 0;
        if (typeFromPrefix(segment) == TYPE_ST)
        {
            gap = parseNumber(segment);
            segment = extractSegment(route, n++);
        }

        if (typeFromPrefix(segment) == TYPE_SD)
        {
            fadeStep = parseNumber(segment);
            segment = extractSegment(route, n++);
        }

        // Parsing stops at the first empty field, which extractSegment returns past the last
        // slash.
        while (segment != "")
        {
            segments.addElement(new RouteSegment(typeFromPrefix(segment), parseNumber(segment),
                                            hasHalfFlag(segment)));
            segment = extractSegment(route, n++);
        }
    }

    @Override
    public void refreshBridge(boolean updateControls)
    {
        // A modified document, or a control update at the start frame, only flushes the current
        // layer; otherwise the whole run is recomputed from the original positions.
        if (document.isDocumentModified())
        {
            document.flushLayer(currentPosition);
            return;
        }
        else if ((currentPosition == startPosition) && updateControls)
        {
            document.flushLayer(currentPosition);
            return;
        }
        resetHandles();

        int index = nextPosition(-1);
        document.restoreSelection();
        for (int j = 0; j < document.handleCount(); j++)
        {
            document.getPerformer(j).setPositionAndProject(document.highlightedShapes.getItem(j).position,
                    document.viewport);
        }
        while (index != -1)
        {
            for (int q = 0; q < document.handleCount(); q++)
            {
                Point2 pos;
                if (isHandleFree(q))
                {
                    // A free handle first waits out its ref1 delay, one frame at a time, at its
                    // current position, and then joins the route when shouldSnap allows.
                    if (document.getShape(q).ref1 > 0)
                    {
                        document.getShape(q).ref1--;
                        pos = document.getPerformer(q).position;
                    }
                    else
                    {
                        if (shouldSnap(q))
                        {
                            advanceHandle(q);
                            pos = getHandlePosition(q);
                            decrementHandleCount(q);
                        }
                        else
                        {
                            pos = getHandlePosition(q);
                        }
                    }
                }
                else
                {
                    // A handle on the route counts down remaining each frame and moves to the next
                    // segment once the count reaches zero.
                    if (isHandleExhausted(q))
                    {
                        advanceHandle(q);
                        pos = getHandlePosition(q);
                        decrementHandleCount(q);
                    }
                    else
                    {
                        pos = getHandlePosition(q);
                        decrementHandleCount(q);
                    }
                }

                // Once a handle reaches its stop frame it holds its last position; for example,
                // with startPosition 10 and ref2 17, it holds from frame 27 on.
                if ((document.getShape(q).ref2 != Integer.MAX_VALUE) && (index >= (document.getShape(q).ref2 + startPosition)))
                    pos = document.getPerformer(q).position;

                document.getPerformer(q).setPositionAndScreen(pos, document.viewport.toScreen(pos));
            }

            if ((index == currentPosition) && updateControls)
                document.flushLayer(index);
            else
                document.flushLayer(index);
            index = nextPosition(index);
        }
        super.refreshBridge(updateControls);
    }

    @Override
    public void clearPreview()
    {
        // Both lists are sorted by id once, with the current and start frames as their tool ids,
        // and then sorting is switched off so later edits keep this order.
        document.selectedShapes.setSortEnabled(true);
        document.highlightedShapes.setSortEnabled(true);
        document.selectedShapes.setToolId(currentPosition);
        document.highlightedShapes.setToolId(startPosition);
        document.selectedShapes.ensureSortedById();
        document.selectedShapes.setSortEnabled(false);
        document.highlightedShapes.setSortEnabled(false);
        document.syncHighlights();
        // after the sort: the working copies and handles take the highlighted layer's order
        document.clearEdits();
        clearView();
        // The first handle becomes active, so setupDefaultsSlope has a handle to measure from.
        activeIndex = 0;
        activeHandle = document.getShape(0);
        setupDefaultsSlope();
        setupDefaults();
    }

    private void setupDefaults()
    {
        document.setAllSelected(true);
        document.showOnlyHandles(Integer.MAX_VALUE);
        document.setHandleModes(true, false);
        document.selectedShapes.setAllEnabled(false);
        document.setSnapEnabled(false);
        document.setEditable(true);
    }

    @Override
    public void handleAction(ControlEvent e)
    {
        // The base class handles the event first. The arrow actions nudge the active handle by one
        // view unit converted to cells, with Up moving toward negative y.
        super.handleAction(e);
        if (e.getName() == "Revert")
        {
            clearView();
        }
        else if (e.getName() == "LeftArrow")
        {
            moveActive(new Point2(-document.viewport.toCells(1f), 0f));
        }
        else if (e.getName() == "RightArrow")
        {
            moveActive(new Point2(document.viewport.toCells(1f), 0f));
        }
        else if (e.getName() == "UpArrow")
        {
            moveActive(new Point2(0.0f, -document.viewport.toCells(1f)));
        }
        else if (e.getName() == "DownArrow")
        {
            moveActive(new Point2(0.0f, document.viewport.toCells(1f)));
        }
        else if (e.getName() == "Stride")
        {
            stride = parameters.getParameter("stride");
            // For example, a stride of 4 gives a step of 1.25.
            stepSize = 5.0f / (float) stride;
        }
        else if (e.getName() == "Slope")
        {
            setupDefaultsSlope();
        }
        else
        {
            e.getName();
        }

        // Runs after every action, whatever its name, so route text edits take effect.
        loadRoute();
    }

    @Override
    public void onDragMove(StageEvent e)
    {
        super.onDragMove(e);
        if (currentObject == null)
            return;
        // Dragging the pivot moves every performer onto its handle. Dragging a shape handle snaps
        // it to an axis instead.
        if (currentObject.hasFlag(PivotHandle.TYPE_PIVOT))
        {
            for (int i = 0; i < document.handleCount(); i++)
            {
                document.getPerformer(i).setPositionAndProject(document.getShape(i), document.viewport);
            }
            document.refreshHandles();
            document.fireLayoutChanged();
        }
        else
        {
            if (hasCurrentObject() && currentObject.hasFlag(Handle.TYPE_SHAPE))
            {
                snapToAxis();
            }
        }

    }

    @Override
    public void onDragStart(StageEvent e)
    {
        super.onDragStart(e);
        if (e.isConsumed())
            return;

        if (currentObject != null)
        {
            // Records the grabbed handle and its original (highlighted) position, which snapToAxis
            // measures from.
            activeIndex = document.indexOfHandle(currentObject);
            activeHandle = currentObject;
            anchorPoint = document.highlightedShapes.getItem(activeIndex).position;
        }
    }

    @Override
    public void onViewChanged(ViewChangeEvent e)
    {
        super.onViewChanged(e);
        // The tool is enabled only while hovered at a frame other than the start frame, and any
        // view change cancels the current operation.
        setEnabled(isHovered() & (currentPosition != startPosition));
        cancel();
    }

    @Override
    public void onHover(SelectionEvent e)
    {
        super.onHover(e);
        setEnabled(isHovered() & (currentPosition != startPosition));
    }

    @Override
    public void onSelectionChanged(ViewChangeEvent e)
    {
        super.onSelectionChanged(e);
        // With the flag set, only control handles are shown and the preview is recomputed without
        // a control update; otherwise the editing defaults are restored.
        if (isSelectedFlag())
        {
            document.setSnapEnabled(true);
            document.showOnlyHandles(ControlHandle.TYPE_CONTROL);
            document.setHandleModes(false, false);
            refreshBridge(false);
        }
        else
        {
            setupDefaults();
        }
    }

    @Override
    public boolean start()
    {
        if (!super.start())
            return false;

        // The panel must exist before clearPreview, because setupDefaultsSlope reads the slope
        // parameter from it, and before loadRoute reads the route text.
        parameters = new PatternsToolPanel(panel);
        clearPreview();
        parameters.setStride(stride);
        parameters.focusStride();
        loadRoute();
        attach(true);
        showPanel(parameters, StringResources.getText("tools.PatternsEditTool.30"));
        setToolName(StringResources.getText("tools.PatternsEditTool.31"));
        parameters.focusStride();

        return true;
    }

    @Override
    public void finish()
    {
        // Any panel changes are saved before the base class finishes the tool.
        parameters.saveIfModified();
        super.finish();
    }
}
