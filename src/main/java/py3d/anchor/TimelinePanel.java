/*
 * Shows a horizontal strip of evenly spaced ticks that scrolls inside a fixed viewport, with two
 * draggable markers bounding a range, a playhead cursor and a row of tabs. rebuildPositions maps
 * each tick to a pixel and sizes the scrolled content, and positionOf and indexOfPosition convert
 * between ticks and pixels; setSize or setBounds must run to lay out the children and build that
 * table. Scrolling moves the content panel to a negative x, either directly through setContentX or
 * over time through ScrollAnimator, and each such move refreshes the edge handles that stand in
 * for markers scrolled out of view. Arrow buttons, handle drags and the public setters change
 * markers, cursor and tabs, and the notify methods send ViewChangeEvents to the registered
 * SelectionListeners.
 */
package py3d.anchor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.ui.MenuToggleButton;

public class TimelinePanel extends JPanel {
	public JFrame frame;
	
	/**
	 * setSize and setBounds force the panel to this height whatever size is passed in.
	 */
	public static int panelHeight = 58;
	public static int  markerWidth = 24;
	public static int scrollWidth = 24;
	public static int headerWidth = 37;
	Application context;
	FrameStyle theme;
	
	/**
	 * Holds the only timer-driven scroll state, so a new animation replaces any running one.
	 */
	ScrollAnimator scroller = new ScrollAnimator();
	int mode = ViewChangeEvent.MODE_OFF;
	
	/**
	 * Pixel x of each tick inside the content panel, built by rebuildPositions; null until the
	 * first resize.
	 */
	int[] positions;
	/**
	 * True at ticks that begin a new group of groupSize ticks; tick 0 is never marked.
	 */
	boolean[] groupStart;
	/**
	 * Subtracted from pixels in indexOfPosition and returned by positionOf for ticks past the
	 * table; the shown code keeps it at 0.
	 */
	int offset = 0;
	int count = 200;
	/**
	 * Pixels per tick, read from the display settings in the constructor.
	 */
	int step = 4;
	int groupSize = 8;
	long lastScrollTime = 0;
	/**
	 * View edge in content pixels saved when a handle is pressed, so handle drags map to ticks
	 * near that edge.
	 */
	int dragOffset;
	/**
	 * Marker taken from the pressed handle; null when the handle held no marker, which makes
	 * onDrag do nothing.
	 */
	Anchor dragged;
	
	PageTabButton hoveredItem;
	Vector listeners = new Vector();
	int speed=1;
	/**
	 * While true, moveCursor ignores every request.
	 */
	boolean locked = false;
	/** Whether the last mode event told of locked tabs. */
	private boolean lockSent = false;
	
	JPanel viewport = new JPanel();
	JPanel content = new JPanel();
	JPanel trackBar = new JPanel();
	Anchor startMarker;
	Anchor endMarker;
	SlotPanel leftHandle;
	SlotPanel rightHandle;
	DirectionIndicator ruler; 
		
	PositionRuler lane = new PositionRuler(this); 
	PositionMarker cursor = new PositionMarker(this);
	
	MenuToggleButton leftArrow = new MenuToggleButton();
	MenuToggleButton rightArrow = new MenuToggleButton();
	
	PageTabPanel trackRow;
	ZoomToolButton scrollBar;
	LockTabButton zoomSlider;
	TrackInfoPanel sidebar;

	public TimelinePanel() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	} 
	
	public TimelinePanel(Application parent) {
		try {
			// The components below must exist before jbInit, which adds them and wires their
			// listeners.
			context = parent;
			theme = context.getDialogs();
			frame = theme.getFrame();
			
			// Falls back to 4 pixels per tick when the setting is absent.
			step = context.getNetworkHandler().getDisplayInt("CountTrackSize",4);
			
			startMarker = new Anchor(this, Anchor.RIGHT);
			endMarker = new Anchor(this, Anchor.LEFT);
			ruler = new DirectionIndicator(this);

			trackRow = new PageTabPanel(this);
			scrollBar = new ZoomToolButton(this);
			// The lock button is handed the zoom button it works with.
			zoomSlider = new LockTabButton(this, scrollBar);

			leftArrow.setIcon(new ImageIcon(context.getPreferences().getImagePath("scrollLeft.png")));
			rightArrow.setIcon(new ImageIcon(context.getPreferences().getImagePath("scrollRight.png")));
			
			sidebar = new TrackInfoPanel(this);
			leftHandle = new SlotPanel(theme);
			rightHandle = new SlotPanel(theme);

			viewport.setBackground(theme.getDarkColor().darker());
			trackBar.setBackground(theme.getDarkColor());
			setBackground(theme.getDarkColor());
			
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Nests the scrolled parts: viewport holds content, which holds trackBar (markers and ruler),
	 * lane (with the cursor) and trackRow; scrolling moves content inside viewport. The fixed
	 * bounds set here are replaced by layoutChildren as soon as setSize or setBounds runs.
	 */
	private void jbInit() throws Exception {
		setLayout(null);
		viewport.setLayout(null);
		viewport.setBounds(new Rectangle(132, 4, 92, 72));
		leftArrow.setBounds(new Rectangle(95, 16, 21, 61));
		leftArrow.setFocusable(false);
		leftArrow.addActionListener(
			new ActionListener () {
				public void actionPerformed(ActionEvent e) {
					onLeftArrow(e);
				}
			}
		);
		rightArrow.setBounds(new Rectangle(231, 15, 20, 61));
		rightArrow.setFocusable(false);
		rightArrow.addActionListener(
			new ActionListener () {
				public void actionPerformed(ActionEvent e) {
					onRightArrow(e);
				}
			}
		);
		// Both handles route drags to the same onDrag; which marker moves depends on the handle
		// that was pressed.
		rightHandle.setFocusable(false);
		rightHandle.addMouseListener(
			new MouseAdapter () {
				public void mousePressed(MouseEvent e) {
					onRightHandlePressed(e);
				}
			}
		);
		rightHandle.addMouseMotionListener(
			new MouseMotionAdapter () {
				public void mouseDragged(MouseEvent e) {
					onDrag(e);
				}
			}
		);
		zoomSlider.setFocusable(false);
		trackRow.setLayout(null);
		trackRow.setBounds(new Rectangle(5, 44, 66, 14));
		leftHandle.setFocusable(false);
		leftHandle.addMouseListener(
			new MouseAdapter () {
				public void mousePressed(MouseEvent e) {
					onLeftHandlePressed(e);
				}
			}
		);
		leftHandle.addMouseMotionListener(
			new MouseMotionAdapter () {
				public void mouseDragged(MouseEvent e) {
					onDrag(e);
				}
			}
		);
		trackBar.setBorder(BorderFactory.createLoweredBevelBorder());
		trackBar.setLayout(null);
		trackBar.setBounds(new Rectangle(1, 1, 71, 26));
		content.setLayout(null);
		content.setBounds(new Rectangle(6, 5, 80, 65));
		viewport.add(content, null);
		content.add(trackBar, null);
		trackBar.add(startMarker, null);
		trackBar.add(endMarker, null);
		trackBar.add(ruler, null);
		content.add(lane, null);
		lane.add(cursor, null);
		content.add(trackRow, null);
		
		add(leftArrow);
		add(viewport);
		add(rightArrow);
		add(sidebar);
		add(leftHandle);
		add(rightHandle);
		add(scrollBar);
		add(zoomSlider);
	}
	
	/**
	 * Splits the width into header, two arrow columns and the viewport; for a width of 800 the
	 * viewport is 800 - 37 - 48 = 715 pixels. The 1000-pixel widths are temporary, as
	 * rebuildPositions resizes those panels right after.
	 */
	private void layoutChildren() {
		int viewW = getSize().width - headerWidth - scrollWidth * 2;
		sidebar.setBounds(
			new Rectangle(
				0, 
				0, 
				headerWidth, 
				getSize().height
			)
		);
		leftArrow.setBounds(
			new Rectangle(
				headerWidth, 
				15, 
				scrollWidth, 
				getSize().height - 31
			)
		);
		viewport.setBounds(
			new Rectangle(
				headerWidth + scrollWidth, 
				0, 
				viewW, 
				getSize().height
			)
		);
		content.setBounds(
			new Rectangle(
				0, 
				0, 
				1000, 
				getSize().height
			)
		);
		rightArrow.setBounds(
			new Rectangle(
				getSize().width - scrollWidth, 
				15, 
				scrollWidth, 
				getSize().height - 31
			)
		);
		trackBar.setBounds(
			new Rectangle(
				0, 
				0, 
				1000, 
				16
			)
		);
		trackRow.setBounds(
			new Rectangle(
				0, 
				41, 
				1000, 
				16
			)
		);
		startMarker.setBounds(
			new Rectangle(
				1, 
				2, 
				markerWidth, 
				13
			)
		);
		endMarker.setBounds(
			new Rectangle(
				30, 
				2, 
				markerWidth, 
				13
			)
		);
		lane.setBounds(
			new Rectangle(
				0, 
				16, 
				1000, 25
			)
		);
		leftHandle.setBounds(
			new Rectangle(
				headerWidth + 1, 
				1, 
				scrollWidth - 2, 
				13
			)
		);
		rightHandle.setBounds(
			new Rectangle(
				getSize().width - scrollWidth + 1, 
				1, 
				scrollWidth - 2, 
				13
			)
		);
		scrollBar.setBounds(
			new Rectangle(
				headerWidth + 1, 
				43, 
				scrollWidth - 2, 
				13
			)
		);
		zoomSlider.setBounds(
			new Rectangle(
				getSize().width - scrollWidth + 1, 
				43, 
				scrollWidth - 2, 
				13
			)
		);
	}

	/**
	 * Each tick p sits at p * step + markerWidth, so with step 4 the ticks are at 24, 28, 32 and
	 * so on. run counts ticks in the current group; with groupSize 8, run reaches 8 at tick 8,
	 * which is marked and restarts the count at 1, so ticks 8, 16, 24 begin groups.
	 */
	private void rebuildPositions() {
		positions = new int[count];
		groupStart = new boolean[count];
		int run = 0;
		for(int p = 0; p < positions.length; p++) {
			positions[p] = p * step + markerWidth;
			if(run++ >= groupSize) {
				groupStart[p] = true;
				run = 1;
			} else {
				groupStart[p] = false;
			}
		}
		// Room for every tick plus a marker width on each side; the defaults give 200 * 4 + 48 =
		// 848 pixels.
		int max = count * step + markerWidth * 2; 
		content.setSize(max, content.getSize().height);
		trackBar.setSize(max, trackBar.getSize().height);
		trackRow.setSize(max, trackRow.getSize().height);
		lane.setSize(max, lane.getSize().height);
		repaint();
	}

	/**
	 * Negative ticks map to pixel 0, and ticks past the table, or any tick before the table
	 * exists, map to offset.
	 */
	public int positionOf(int tick) {
		if(tick < 0) {
			return 0;
		}
		if(positions != null && positions.length > tick) {
			return positions[tick];
		} else {
			return offset;			
		}
	}
	
	/**
	 * Returns the index of the first position right of the given pixel value,
	 * or the last index if there is none.
	 */
	public int indexOfPosition(int pixel) {
		// Linear scan: with positions 24, 28, 32, pixel 30 gives index 2. A pixel past the last
		// tick gives the last index, an empty table gives -1, and a null table gives 0.
		pixel -= offset; 
		int i = -1;
		if (positions != null) {
			int count = positions.length;
			while(++i < count) {
				if(positions[i] > pixel) {
					return i;
				}			
			}
			return i-1;
		}
		return 0;
	}
	
	public int getViewLeft() {
		// Content sits at a negative x while scrolled, so negating it gives the scroll offset in
		// content pixels.
		return -content.getLocation().x;
	}
	
	public void scrollTo(int pos) {
		setContentX(-pos, true);
	}
	
	public int getViewRight() {
		return getViewLeft() + viewport.getSize().width;
	}
	
	/**
	 * Pages by 80 percent of the viewport width, 400 pixels for a 500-pixel viewport, and keeps
	 * the target within range.
	 */
	private void pageLeft() {
		scroller.startAnimationClamped(getViewLeft() - viewport.getWidth() * 80 / 100, true);
	}
	
	private void pageRight() {
		scroller.startAnimationClamped(-content.getLocation().x + viewport.getWidth() * 80 / 100, true);
	}
	
	void setContentX(int x, boolean clamp) {
		if(clamp) {
			// Keeps x between viewport width minus content width and 0; for a 500-pixel viewport
			// and 848-pixel content that is -348..0. Content narrower than the viewport always
			// pins to 0.
			x = Math.min(Math.max(x, viewport.getWidth() - content.getWidth()), 0);		
		}
		content.setLocation(x, content.getY());
		updateHandles();		
	}
	
	void scrollBy(int dx, boolean clamp) {
		setContentX(content.getLocation().x - dx, clamp);
	}
	
	void animateTo(int pos, boolean clamp) {
		scroller.startAnimationClamped(pos, clamp);		
	}
	
	/**
	 * Corrects overscroll with unclamped animations, back to offset 0 or to the largest offset,
	 * content width minus viewport width.
	 */
	void clampContent() {
		if(content.getX() > 0) {
			animateTo(0, false); 
		}
		if(content.getX() < -content.getWidth() + viewport.getWidth()) {
			animateTo(content.getWidth() - viewport.getWidth(), false);		
		}
	}
	
	void scrollIntoViewLeft(int left) {
		if(left < getViewLeft()) {
			// Leaves a margin of 10 percent of the viewport to the left of the target.
			scroller.startAnimation(left - viewport.getWidth() * 10 / 100);
		}
	}
	
	void scrollIntoViewRight(int left) {
		if(left > getViewRight()) {
			// MODE_ON puts the target at the left edge; otherwise it lands at 90 percent of the
			// width, so target 2000 in a 500-pixel viewport starts the view at 1550.
			if(mode == ViewChangeEvent.MODE_ON) {
				scroller.startAnimation(left);
			} else {
				scroller.startAnimation(left - viewport.getWidth() * 90 / 100);
			}
		}
	}
	
	/**
	 * Combines the left and right rules of scrollIntoViewLeft and scrollIntoViewRight; targets
	 * already in view cause no scroll.
	 */
	void ensureVisible(int left) {
		if(left < getViewLeft()) {
			scroller.startAnimation(left - viewport.getWidth() * 10 / 100);
		} else if(left > getViewRight()) {
			if(mode == ViewChangeEvent.MODE_ON) {
				scroller.startAnimation(left);
			} else {
				scroller.startAnimation(left - viewport.getWidth() * 90 / 100);
			}
		}
	}

	/**
	 * Returns the start marker if it is on the given side, otherwise the end marker, so exactly
	 * one of the two is chosen.
	 */
	public Anchor markerFor(int side) {
		return (startMarker.isSide(side) ? startMarker : endMarker);		
	}
	
	public int getMarkerValue(int i) {
		return markerFor(i).getPosition(); 
	}

	/**
	 * Marker x is in trackBar pixels, and trackBar sits at 0 in content, so it compares directly
	 * with the view edges. If both markers are off one edge, the one checked second is shown:
	 * start on the left, end on the right.
	 */
	public void updateHandles() {
		boolean left = false;
		if(endMarker.getLocation().x + 15 < getViewLeft()) {
			leftHandle.setSlot(endMarker);
			left = true;
		}
		if(startMarker.getLocation().x + 15 < getViewLeft()) {
			leftHandle.setSlot(startMarker);
			left = true;
		}
		if(!left) {
			leftHandle.setSlot(null);
		}
		boolean right = false;
		if(startMarker.getLocation().x + 10 > getViewRight()) {
			rightHandle.setSlot(startMarker);
			right = true;
		}
		if(endMarker.getLocation().x + 10 > getViewRight()) {
			rightHandle.setSlot(endMarker);
			right = true;
		}
		if(!right) {
			rightHandle.setSlot(null);
		}		
	}

	void resolveOverlap() {
		int leftValue = startMarker.getPosition();
		int rightValue = endMarker.getPosition();
		// A flip is needed when the marker on the left side holds the greater tick; swapping both
		// sides restores left below right.
		boolean flip = (startMarker.isSide(Anchor.LEFT) && leftValue > rightValue) |
						(endMarker.isSide(Anchor.LEFT) && rightValue > leftValue);
		if(flip) {
			startMarker.toggleSide();
			endMarker.toggleSide();
		}		
	}

	/**
	 * Only a pressed marker pushes: when it crosses the other, both are set to the other's old
	 * tick and the sides swap, so the pressed marker keeps moving as the new bounding side.
	 */
	void pushMarkers() {
		int leftValue = startMarker.getPosition();
		int rightValue = endMarker.getPosition();
		if(startMarker.isPressed()) {
			boolean flip = (startMarker.isSide(Anchor.LEFT) && leftValue > rightValue) |
							(endMarker.isSide(Anchor.LEFT) && rightValue > leftValue);
			if(flip) {
				startMarker.setPosition(rightValue);
				endMarker.setPosition(rightValue);
				startMarker.toggleSide();
				endMarker.toggleSide();
			}
		}
		if(endMarker.isPressed()) {
			boolean flip = (startMarker.isSide(Anchor.LEFT) && leftValue > rightValue) |
							(endMarker.isSide(Anchor.LEFT) && rightValue > leftValue);
			if(flip) {
				startMarker.setPosition(leftValue);
				endMarker.setPosition(leftValue);
				startMarker.toggleSide();
				endMarker.toggleSide();
			}
		}
	}

	/**
	 * The event x is relative to the marker, so adding the marker x gives a content pixel that is
	 * snapped to the nearest tick at or right of it. When edge is true, scrolling toward the
	 * marker happens at most once every 250 ms, using the event time.
	 */
	public void dragMarker(MouseEvent e, Anchor i, boolean edge) {
		long scrollDelay = 250;
	
		Point p = i.getLocation();
		int pos = indexOfPosition(p.x + e.getX());
		p.x = positionOf(pos);
		if (p.x <= getViewLeft()) {	
			if(e.getWhen() > lastScrollTime + scrollDelay & edge) {
				scrollIntoViewLeft(p.x);
				lastScrollTime = e.getWhen();
			}
		} else if (i.getLocation().x + i.getSize().width > getViewRight()) {	
			if(e.getWhen() > lastScrollTime + scrollDelay & edge) {
				scrollIntoViewRight(p.x);
				lastScrollTime = e.getWhen();
			}
		}
		i.setPosition(pos);	
	}

	public void setBothMarkers(int pos) {
		startMarker.setPosition(pos);
		endMarker.setPosition(pos);
		// Both markers share the tick, so this makes an empty range and scrolls it into view.
		ensureVisible(positionOf(pos));
	}

	public void seekTo(int dir, boolean focus) {
		// Searches from the tick of the marker on the right side; findNextTab, findPreviousTab or
		// findTabAt is chosen by direction.
		int p = getMarkerValue(Anchor.RIGHT);
		PageTabButton i = null;
		if(dir == DirectionIndicator.DIRECTION_RIGHT) {
			i = trackRow.findNextTab(p, focus);
		}
		if(dir == DirectionIndicator.DIRECTION_LEFT) {
			i = trackRow.findPreviousTab(p, focus);
		}
		if(dir == DirectionIndicator.DIRECTION_UNSET) {
			i = trackRow.findTabAt(p);
		}
		int j;
		if(i == null) {
			// Only a seek to the left that finds no tab falls back to tick 0. Every other
			// direction with no tab does nothing.
			if(dir == DirectionIndicator.DIRECTION_LEFT) {
				j = 0;
			} else {
				return;
			}
		} else {
			j = i.getPosition();
		}
		// The range runs from the tab before the found one, or tick 0 if none, up to the found
		// tab; the left-side marker gets k and the right-side marker gets j.
		i = trackRow.findPreviousTab(j, focus);
		int k = 0;
		if(i != null) {
			k = i.getPosition();
		}
		
		if(endMarker.isSide(Anchor.LEFT)) {
			endMarker.setPosition(k);
		} else {
			endMarker.setPosition(j);
		}
		if(startMarker.isSide(Anchor.LEFT)) {
			startMarker.setPosition(k);
		} else {
			startMarker.setPosition(j);
		}
		
		// After a right seek the start marker is scrolled into view, after any other the end
		// marker.
		if (dir == DirectionIndicator.DIRECTION_RIGHT) {
			ensureVisible(positionOf(startMarker.getPosition()));
		} else {
			ensureVisible(positionOf(endMarker.getPosition()));
		}
	}

//accessors
	public void setCount(int newCount) {
		if(count == newCount) {
			return;
		}
		// reset runs before the count changes, so markers are set to 0 and listeners are told
		// while the old table is still in place.
		reset();
		count = newCount;
		rebuildPositions();
	}

	public int getCount() {
		return count;
	}

	public void setStep(int newStep) {
		if(step == newStep) {
			return;
		}
		step = newStep;
		rebuildPositions();
		// Pixel positions change with the step, so markers, ruler and tabs must be re-placed after
		// the table is rebuilt.
		startMarker.resetPosition();
		endMarker.resetPosition();
		ruler.updateLocation();
		trackRow.updateTabPositions();
		updateHandles();
	}

	public int getStep() {
		return step;
	}

	public void setGroupSize(int newSize) {
		if(groupSize == newSize) {
			return;
		}
		groupSize = newSize;
		rebuildPositions();
	}

	public void setSize(Dimension d) {
		// Changes the caller's Dimension in place; unlike setBounds, this also re-places both
		// markers.
		d.height=panelHeight;
		super.setSize(d);
		layoutChildren();
		rebuildPositions();
		startMarker.resetPosition();
		endMarker.resetPosition();
	}
	
	public void setBounds(Rectangle r) {
		r.height=panelHeight;
		super.setBounds(r);
		layoutChildren();
		rebuildPositions();
	}

	public void setMode(int newMode) {
		// The mode event also carries the tab lock: a lock or unlock that keeps the mode sends it.
		if(mode == newMode && lockSent == !zoomSlider.isUnlocked()) {
			return;
		}
		mode = newMode;
		// The cursor is snapped to the new mode before listeners hear of it.
		if(cursor != null) {
			cursor.snapToPosition();
		}
		sidebar.setMode(newMode);
		notifyModeChanged();
	}
	
	public int getMode() {
		return mode;
	}
	
	public PageTabButton findItem(int tick) {
		// Adds a tab through trackRow.addTab without firing and with no color, and returns it.
		return trackRow.addTab(tick, false, null);
	}
	
	public PageTabButton findItemColored(int tick, boolean fire, Color c) {
		return trackRow.addTab(tick, fire, c);
	}

	public void highlightItem(int tick) {
		// Removes the tab at the tick.
		trackRow.removeTab(tick);
	}

	public void clearSelection() {
		trackRow.clearTabs();
	}

	public void resetView() {
		startMarker.setPosition(0);
		endMarker.setPosition(0);
		animateTo(0, false);
	}

	public void scrollToEnd() {
		startMarker.setPosition(count - 1);
		endMarker.setPosition(count - 1);
		// Places the last tick 50 pixels left of the view's right edge, clamped to the scroll
		// range.
		animateTo(positionOf(getCount() - 1) - viewport.getWidth() + 50, true);
	}

	public void clickItem(int tick) {
		PageTabButton i = trackRow.findTabAt(tick);
		if (i == null) {
			return;
		}
		// Clicks the tab exactly at the tick; findTabAt returning null means nothing happens.
		i.doClick();
		ensureVisible(positionOf(tick));
	}

	public void selectItem(int tick, boolean fire) {
		// Unlike clickItem, takes the first tab at or after the tick.
		PageTabButton i = trackRow.findFirstTabAtOrAfter(tick);
		if (i == null) {
			return;
		}
		i.fireClick(fire);
		ensureVisible(positionOf(tick));
	}

	public void setMarkerToItem(int tick) {
		// Moves the marker on the left side to the last tab at or before the tick.
		PageTabButton i = trackRow.findLastTabAtOrBefore(tick);
		if(i == null) {
			return;
		}
		markerFor(Anchor.LEFT).setPosition(i.getPosition());
		ensureVisible(positionOf(tick));
	}
	
	public void reset() {
		resetView();
		ruler.setDirection(DirectionIndicator.DIRECTION_RIGHT);
		notifyPlaybackChanged();
	}
	
	public int getPlayheadPosition() {
		return cursor.getPosition();
	}

	public void refreshCursor() {
		cursor.snapToPosition();
	}
	
	public void setCursor(int pos) {
		moveCursor(pos , 0, 1);
	}

	public void moveCursor(int pos, int offset, int tick) {
		if(locked) {
			return;
		}
		// Ticks outside 0..count-1 are ignored, leaving the cursor where it was.
		if(pos >= 0 && pos < count) {
			cursor.moveTo(pos, offset, tick);
		} else {
			return;
		}
		if(!locked) {
			ensureVisible(positionOf(cursor.getPosition()));
		}
	}

	/**
	 * Which marker is the start depends on the ruler: pointing right, the start is the marker on
	 * the right side; otherwise the one on the left side.
	 */
	public int getStartPosition() {
		int i = 0;
		if (ruler.isRight()) {
			i = getMarkerValue(Anchor.RIGHT); 
		} else {
			i = getMarkerValue(Anchor.LEFT);
		}		
		return i;
	}

	public int getEndPosition() {
		int i = 0;
		if (ruler.isRight()) {
			i = getMarkerValue(Anchor.LEFT);
		} else {
			i = getMarkerValue(Anchor.RIGHT);
		}
		return i;		
	}
	
	private int getRulerState() {
		return ruler.getDirection();
	}

	public void setMarkerPositions(int pos0, int pos1, int dir) {
		ruler.setDirection(dir);
		// A positive direction puts pos0 on the right-side marker and pos1 on the left-side one;
		// any other value swaps them.
		if (dir > 0) {
			markerFor(Anchor.RIGHT).setPosition(pos0);
			markerFor(Anchor.LEFT).setPosition(pos1);
		} else {
			markerFor(Anchor.LEFT).setPosition(pos0);
			markerFor(Anchor.RIGHT).setPosition(pos1);
		}
	}
	
	public void setSpeed(int s) {
		speed = s;
	}
	
//Events
	private void onRightArrow(ActionEvent e) {
		// Paging may carry a marker along, so crossings are resolved and handles refreshed after
		// it.
		pageRight();
		pushMarkers();
		updateHandles();
	}

	private void onLeftArrow(ActionEvent e) {
		pageLeft();
		pushMarkers();
		updateHandles();
	}	
	
	private void onDrag(MouseEvent e) {
		if(dragged == null) {
			return;
		}
		// Rebuilds the event from the dragged marker's view: dragMarker adds the marker x back, so
		// the pixel it sees is the handle x plus dragOffset. With view left 300, a drag at handle
		// x 5 aims at content pixel 305.
		MouseEvent me = new MouseEvent(
							dragged, 
							e.getID(), 
							e.getWhen(), 
							e.getModifiers(), 
							e.getX() - dragged.getX() + dragOffset, 
							e.getY(), 
							0, 
							false
						);
		// edge is false, so handle drags never start an autoscroll.
		dragMarker(me, dragged, false);
		pushMarkers();
		updateHandles();
	}
	
	
	private void onLeftHandlePressed(MouseEvent e) {
		// The left handle drags relative to the view's left edge, the right one to its right edge.
		dragOffset = getViewLeft();
		dragged = leftHandle.getSlot();
	}
	
	private void onRightHandlePressed(MouseEvent e) {
		dragOffset = getViewRight();
		dragged = rightHandle.getSlot();
	}

	/**
	 * Listeners are kept in order of adding, and adding one twice means it is called twice.
	 */
	public synchronized void addTimelineListener(SelectionListener l) {
		listeners.addElement(l);
	}

	public synchronized void removeTimelineListener(SelectionListener l) {
		listeners.removeElement(l);
	}

	void notifyPlaybackChanged() {
		ViewChangeEvent e = new ViewChangeEvent(this);
		e.setPosition(
			getStartPosition(), 
			getEndPosition(), 
			getRulerState()
		);
		// The event also gets the count of tabs lying outside the end..start span.
		e.setRotation(
			trackRow.countTabsOutside(
				getEndPosition(), 
				getStartPosition()
			)
		);
		// Dispatch runs over a clone of the Vector, so a listener may add or remove listeners
		// while being called.
		for(Iterator it = ((Vector<SelectionListener>)listeners.
					clone()).iterator();it.hasNext();) {
			((SelectionListener)it.next()).onStop(e);
		}
	}
	
	void notifyPositionChanged() {
		ViewChangeEvent e = new ViewChangeEvent(this);
		e.setPosition(
			getStartPosition(), 
			getEndPosition(), 
			getRulerState()
		);
		for(Iterator it = ((Vector<SelectionListener>)listeners.
					clone()).iterator();it.hasNext();) {
			((SelectionListener)it.next()).onRemove(e);
		}
	}
	
	void notifyItemSelected(PageTabButton origin) {
		ViewChangeEvent e = new ViewChangeEvent(this);
		e.setCellPosition(
			origin.getOriginalPosition(), 
			origin.getPosition()
		);
		for(Iterator it = ((Vector<SelectionListener>)listeners.
					clone()).iterator();it.hasNext();) {
			((SelectionListener)it.next()).onAdd(e);
		}
	}
	
	void notifyStepChanged() {
		ViewChangeEvent e = new ViewChangeEvent(this);
		e.setColumnValue(step);
		for(Iterator it = ((Vector<SelectionListener>)listeners.
					clone()).iterator();it.hasNext();) {
			((SelectionListener)it.next()).onCreate(e);
		}
	}
	
	void resetCursor() {
		// Sends a range event for position 0 and time 1 with the cursor's column.
		notifyRangeSet(0, 1);		
	}

	void notifyRangeSet(int pos, int time) {
		ViewChangeEvent e = new ViewChangeEvent(this);
		e.setColumn(cursor.getPosition());
		e.setOffset(pos, time);
		for(Iterator it = ((Vector<SelectionListener>)listeners.
					clone()).iterator();it.hasNext();) {
			((SelectionListener)it.next()).onSelect(e);
		}
	}
	
	void notifyModeChanged() {
		ViewChangeEvent e = new ViewChangeEvent(this);
		e.setZoom(mode);
		// The event also tells whether the tabs are locked: the editor then edits the page shown.
		lockSent = !zoomSlider.isUnlocked();
		e.setShown(lockSent);
		// cursor is null while the constructor is still running, so the column is only set once it
		// exists.
		if(cursor != null) {
			e.setColumn(cursor.getPosition());
		}
		for(Iterator it = ((Vector<SelectionListener>)listeners.
					clone()).iterator();it.hasNext();) {
			((SelectionListener)it.next()).onStart(e);
		}
	}
	
	/**
	 * Passes an event built elsewhere to each listener's onSplit.
	 */
	void notifyScrollChanged(ViewChangeEvent e) {
		for(Iterator it = ((Vector<SelectionListener>)listeners.
					clone()).iterator();it.hasNext();) {
			((SelectionListener)it.next()).onSplit(e);
		}		
	}
	
	/**
	 * Passes an event built elsewhere to each listener's onMove.
	 */
	void notifyZoomChanged(ViewChangeEvent e) {
		for(Iterator it = ((Vector<SelectionListener>)listeners.
					clone()).iterator();it.hasNext();) {
			((SelectionListener)it.next()).onMove(e);
		}		
	}
	
	/**
	 * Passes an event built elsewhere to each listener's onResize.
	 */
	void notifyRangeEdited(ViewChangeEvent e) {
		for(Iterator it = ((Vector<SelectionListener>)listeners.
					clone()).iterator();it.hasNext();) {
			((SelectionListener)it.next()).onResize(e);
		}	
	}
	
	// Scrolls the content towards a target offset, slowing down on each timer tick.
	private class ScrollAnimator implements ActionListener {
		/**
		 * At most 20 ticks of 30 ms, plus a final tick that snaps to the target.
		 */
		private int frameCount = 20;
		private int framesLeft;
		private int startOffset;
		private int targetOffset;
		private int velocity;
		private int distance;
		private boolean clamp = false;
		private Timer timer = new Timer(30, this);
		
		public ScrollAnimator() {
			timer.setRepeats(true);
		}

		/**
		 * Each tick puts the content at the target minus a velocity that shrinks by a factor of
		 * 1.25, rounded. For distance 100 the velocity runs 50, 40, 32, 26, 21 and on down to 2,
		 * where 2 / 1.25 rounds back to 2, so the run ends through the frame limit and the last
		 * tick snaps exactly to the target.
		 */
		public void actionPerformed(ActionEvent e) {
			if(--framesLeft < 0) {
				timer.stop();
				setContentX(-startOffset - distance, clamp);
				return;
			}
			int x = startOffset + distance - velocity;
			setContentX(-x, clamp);
			velocity = Math.round(velocity/1.25f);
			// Only a starting velocity of 0, from a distance of -1..1, reaches zero here; then the
			// next tick stops the timer.
			if(velocity == 0) { 
				framesLeft = 0;
			}
		}
		
		/**
		 * Keeps whatever clamp setting the last startAnimationClamped left.
		 */
		public void startAnimation(int pos) {
			framesLeft = frameCount;
			startOffset = -content.getLocation().x;
			// Targets are offsets, positive to the right, and never below 0; the content x is
			// their negation.
			targetOffset = Math.max(pos,0);
			distance = targetOffset - startOffset;
			velocity = distance/2;
			timer.start();			
		}
		
		public void startAnimationClamped(int pos, boolean b) {
			clamp = b;
			framesLeft = frameCount;
			startOffset = -content.getLocation().x;
			targetOffset = Math.max(pos,0);
			distance = targetOffset - startOffset;
			velocity = distance/2;
			timer.start();			
		}
	}
}
