/*
 * Shows a timeline marker that the user drags along a TimelinePanel, drawing one of eight icons
 * chosen by its side, the ruler's direction and mouse hover. Dragging hands the event to the
 * board, which moves and pushes markers. setPosition stores a frame index, starts a timed slide to
 * that frame's pixel x, and writes the frame to the sidebar as the start or end frame. Each slide
 * tick calls moveTo, which places the label and redraws the lane, ruler, cursor and handles. LEFT
 * anchors shift their stored x by markerWidth so callers always work with the icon's inner edge.
 */
package py3d.anchor;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.Timer;

import app.ui.widgets.TextLabel;

/**
 * A draggable anchor marker.
 */
public class Anchor extends TextLabel {
	public static int RIGHT = 1;
	public static int LEFT = 2;
	
	/**
	 * 0 matches neither RIGHT nor LEFT, so the constructor's setSide call always takes effect for
	 * 1 or 2.
	 */
	private int side = 0;
	/**
	 * -1 is the unset value; resetPosition also uses it to get past the equality check in
	 * setPosition.
	 */
	private int position = -1;
	private TimelinePanel board;
	private ImageIcon redIcon;
	private ImageIcon yellowIcon;
	private ImageIcon redRolloverIcon;
	private ImageIcon yellowRolloverIcon;
	private ImageIcon redReverseIcon;
	private ImageIcon yellowReverseIcon;
	private ImageIcon redReverseRolloverIcon;
	private ImageIcon yellowReverseRolloverIcon;
	private boolean hovered = false;
	private SlideAnimator animator = new SlideAnimator();
	private boolean pressed = false;

	/**
	 * board and the icons stay null with this constructor.
	 */
	public Anchor() {
		super();
		try {
			installListeners();
			
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	public Anchor(TimelinePanel board, int side) {
		super();
		try {
			this.board = board;
			
			redIcon = new ImageIcon(board.context.getPreferences().getImagePath("redAnchor.png"));
			yellowIcon = new ImageIcon(board.context.getPreferences().getImagePath("yellowAnchor.png"));
			
			redRolloverIcon = new ImageIcon(board.context.getPreferences().getImagePath("redAnchor.rollover.png"));
			yellowRolloverIcon = new ImageIcon(board.context.getPreferences().getImagePath("yellowAnchor.rollover.png"));
			
			redReverseIcon = new ImageIcon(board.context.getPreferences().getImagePath("redAnchor.reverse.png"));
			yellowReverseIcon = new ImageIcon(board.context.getPreferences().getImagePath("yellowAnchor.reverse.png"));
			
			redReverseRolloverIcon = new ImageIcon(board.context.getPreferences().getImagePath("redAnchor.reverse.rollover.png"));
			yellowReverseRolloverIcon = new ImageIcon(board.context.getPreferences().getImagePath("yellowAnchor.reverse.rollover.png"));
			
			setSide(side);
			installListeners();
			
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	private void installListeners() throws Exception {
		setOpaque(false);
		
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				pressed = true;
			}
			public void mouseReleased(MouseEvent e) {
				pressed = false;
			}
			public void mouseEntered(MouseEvent event) {
				hovered = true;
				repaint();
			}
			public void mouseExited(MouseEvent event) {
				hovered = false;
				repaint();
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent event) {
				dragAnchor(event);
			}
		});
	}
	
	private void dragAnchor(MouseEvent e) {
		// The board moves the marker first; pushMarkers and updateHandles then act on the new
		// placement.
		board.dragMarker(e, this, true);
		board.pushMarkers();
		board.updateHandles();
	}
	
	public void resetPosition() {
		// Force a re-animation of slide motion
		int oldPos = position;
		// setPosition returns early on an unchanged value, so clearing it first makes the same
		// frame start a new slide.
		position = -1;
		setPosition(oldPos);
	}

	public int getPosition() {
		return position;
	}
	public void setPosition(int pos) {
		if(position == pos) return;
		
		position = pos;
		// The target pixel is the board's x for the frame plus board.offset.
		animator.startSlide(board.positionOf(position)+board.offset);
		
		// RIGHT sets the end frame; any other side sets the start frame.
		if(side == RIGHT)
			board.sidebar.setEndFrame(position);
		else
			board.sidebar.setStartFrame(position);
		board.notifyPlaybackChanged();
	}
	
	// This is what performs the actual slide animation.
	private void moveTo(int x) {
		// Only x moves; y stays where layout put it.
		int y = getLocation().y;
		setLocation(x, y);
		
		// Draw the new highlight lane & handles
		board.lane.moveMarker(side, x, board.lane.getGraphics());
		board.ruler.updateLocation();
		board.cursor.snapToPosition();
		board.updateHandles();
	}
	
	/**
	 * Mirrors setLocation: with markerWidth 10, setLocation(100, y) stores 90, and this reports
	 * 100 again for LEFT.
	 */
	public Point getLocation(Point rv) {
		Point p = super.getLocation(rv);
		if(side == LEFT)
			p.x += TimelinePanel.markerWidth; // account for width of icon
		return p;
	}
	public void setLocation(int x, int y) {
		if(side == LEFT)
			x -= TimelinePanel.markerWidth; // account for width of icon
		super.setLocation(x, y);
	}
	
	public boolean isSide(int side) {
		if(this.side == side) return true;
		return false;
	}
	
	public ImageIcon getAnchorIcon() {
		// When the ruler's isRight is true, RIGHT is red and LEFT is yellow; otherwise the colours
		// swap and the reverse images are used.
		if(side == RIGHT && board.ruler.isRight()) {
			if(hovered)
				return redRolloverIcon;
			else
				return redIcon;
			
		} else if(side == LEFT && board.ruler.isRight()) {
			if(hovered)
				return yellowRolloverIcon;
			else
				return yellowIcon;
			
		} else if(side == RIGHT && !board.ruler.isRight()) {
			if(hovered)
				return yellowReverseRolloverIcon;
			else
				return yellowReverseIcon;
			
		} else if(side == LEFT && !board.ruler.isRight()) {
			if(hovered)
				return redReverseRolloverIcon;
			else
				return redReverseIcon;
		}
		
		// Shouldn't have to get here.. handle anchor color change gracefully
		return redIcon;
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		// The icon is drawn at the origin on top of whatever the label paints.
		getAnchorIcon().paintIcon(this, g, 0, 0);
	}

	public void setSide(int side) {
		if(this.side == side) return;
		
		this.side = side;
		repaint();
	}
	
	public void toggleSide() {
		if(side == RIGHT) setSide(LEFT);
		else setSide(RIGHT);		
		// The jump is immediate, not animated, because the markerWidth shift changes with the
		// side.
		moveTo(board.positionOf(position)+board.offset);
	}
	
	// Animates the anchor sliding to a target x position
	private class SlideAnimator implements ActionListener {
		/**
		 * After at most 20 moves, the next tick snaps to the target, so a slide lasts about 21
		 * ticks of 30 ms.
		 */
		private int duration = 20; // (# of steps)
		private int remainingSteps;
		private int startX;
		private int targetX;
		private int velocity;
		private int distance;
		private Timer timer = new Timer(30, this);
		
		public SlideAnimator() { 
			timer.setRepeats(true);
		}
		
		public void actionPerformed(ActionEvent e) {
			if(--remainingSteps < 0) {
				timer.stop();
				moveTo(startX + distance); // Snap to finished position
				
				// Slide finished; save our updated position.
				board.pushMarkers();
				return;
			}
			
			// With start 0 and target 100, velocity starts at 50, giving x = 50, 75, 87, 93, 96,
			// 98, 99.
			int x = startX + distance - velocity; // Slide to a location
			
			moveTo(x);
			
			// A velocity of 1 stays 1 because Math.round(0.5f) is 1, so the step count ends such a
			// slide, while -1 rounds to 0.
			velocity = Math.round(velocity/2f); 
			if(velocity == 0) {
				// The next tick then drops below zero and snaps to the target.
				remainingSteps = 0;
			}
		}
		
		public void startSlide(int targetX) {
			remainingSteps = duration;
			// For LEFT this measures from the inner edge, the same frame of reference as moveTo.
			startX = getLocation().x;
			if(side == LEFT)
				startX += TimelinePanel.markerWidth;  // account for width of icon
			this.targetX = targetX;
			// This gives a signed target minus start; a negative value slides left.
			distance = -(startX - this.targetX);
			velocity = distance/2;
			timer.start();
		}
	}

	/**
	 * This is the press state kept by the mouse listener, readable within the package.
	 */
	boolean isPressed() {
		return pressed;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("Anchor: ");
		if(side == LEFT)
			buf.append(" LEFT");
		else
			buf.append(" RIGHT");
		
		return buf.toString();
	}
}
