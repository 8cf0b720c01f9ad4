package py3d.anchor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Timer;

import py3d.ui.MenuToggleButton;

/**
 *  The PositionMarker is the control in the track panel representing a selected position.
 */
public class PositionMarker extends MenuToggleButton {
    //The current position of the position marker.
    private int currentPos = 0;
    /**
     * Sub-position of the marker; -1 means none, which the snap with the mode off restores.
     */
    private int subIndex = -1;

    //Keeps track of the mode that was active when the mouse button was pressed,
    //so that the mode can be restored to that value when the mouse released.
    private int savedState = ViewChangeEvent.MODE_OFF;

    //The TimelinePanel that contains the PositionMarker.
    private TimelinePanel controller;

    /**
     * Animates the slide of the marker to a pixel position after a snap.
     */
    private Animator animator = new Animator();


    public PositionMarker() {
        try {
            initLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The controller is set before initLayout(), since the mouse handlers and the moves use it.
     */
    public PositionMarker(TimelinePanel controller) {
        try {
            this.controller = controller;
            initLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLayout() throws Exception {
        setSize(21, 23);
        setLocation(0, 1);
        setOpaque(false);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                onMousePressed(e);
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                onMouseReleased(e);
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                onMouseDragged(e);
            }
        });
    }

    //Mouse events
    private void onMousePressed(MouseEvent e) {
        // The mode is saved before it is forced on, so the release can put it back.
        savedState = controller.getMode();
        if (controller.getMode() != ViewChangeEvent.MODE_ON) {
            controller.setMode(ViewChangeEvent.MODE_ON);
        }
    }

    private void onMouseReleased(MouseEvent e) {
        if (savedState != controller.getMode()) {
            controller.setMode(savedState);
        }
        snapToPosition();
    }

    private void onMouseDragged(MouseEvent e) {
        // The drag offset is added to the marker's shifted x, then the controller's step and half
        // the width are taken off to give the pixel under the cursor.
        int center = getLocation().x + e.getX() - controller.step - (getWidth() / 2);

        //Moves the marker to the position under the mouse;
        //setPosition() is only called when that position differs from the current one.
        int marker = controller.indexOfPosition(center);
        // With this check, a drag within one position calls moveTo() once, not for every motion
        // event.
        if (marker != getPosition()) setPosition(marker);
    }

    //Current number of position marker.
    public int getPosition() {
        return currentPos;
    }

    /**
     *  Sets the position of the position marker to pos.
     *
     * @param pos : The new position index.
     */
    public void setPosition(int pos) {
        moveTo(pos, 0, 0);
    }

    /**
     * Moves to newPos and newSub and notifies the timeline; nothing is done or notified when both
     * equal the current values.
     */
    public void moveTo(int newPos, int newSub, int duration) {
        if (this.currentPos == newPos && this.subIndex == newSub)
            return;

        this.currentPos = newPos;
        this.subIndex = newSub;
        
        //Move the marker, update the info panel and notify the timeline of the new range.
        setLocation(controller.positionOf(newPos), getLocation().y);
        controller.sidebar.setSingleCount(newPos);
        controller.notifyRangeSet(newSub, duration);
    }

    /**
     * Reports x shifted by 10 pixels, the inverse of setLocation(); the two must change together
     * or the marker drifts on every move.
     */
    public Point getLocation() {
        Point oldLocation = super.getLocation();
        oldLocation.x += 10;

        return oldLocation;
    }

    public void placeAt(int X) {
        setLocation(X, getY());
        controller.lane.repaint();
    }

    public void animateTo(int x) {
        animator.startAnimation(x);
    }

    public void setLocation(int X, int Y) {
        // Takes the 10-pixel shift off again, so callers work in the same shifted coordinates that
        // getLocation() returns.
        super.setLocation(X - 10, Y);
    }

    //Puts the marker back onto its position after the mouse is released.
    public void snapToPosition() {
        if (controller.getMode() == ViewChangeEvent.MODE_OFF) {
            //With the mode off, the position is taken from the ruler's marker value.
            if (!controller.ruler.isRight())
                currentPos = controller.getMarkerValue(Anchor.RIGHT);
            else
                currentPos = controller.getMarkerValue(Anchor.LEFT);
            
            subIndex = -1;
            
            // The controller's offset is added to the pixel position of the ruler value before the
            // marker is placed or animated.
            int index = controller.positionOf(currentPos) + controller.offset;
            
            //Jump directly while locked or while a range marker is pressed, else animate.
            if (controller.locked | controller.startMarker.isPressed()
                | controller.endMarker.isPressed())
                placeAt(index);
            else {
                // ensureVisible() is called right after the animation starts, with the target
                // index.
                animateTo(index);
                controller.ensureVisible(index);
            }
        } else {
            //Otherwise the marker is only moved back onto the current position.
            setLocation(controller.positionOf(currentPos), getLocation().y);
        }
    }
    
    public void paint(Graphics g) {
	    super.paint(g);
	    
	    // The red center line is drawn only when the mode is not off.
	    if (controller.mode == ViewChangeEvent.MODE_OFF)
	        return;
	    
	    g.setColor(Color.RED);
	    g.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());
	    g.setColor(Color.BLACK);
	}

    /**
     * Each tick moves the marker to the target minus the remaining velocity, then halves the
     * velocity. For example, a distance of 100 gives velocity 50, 25, 13, 7, 4, 2, 1, so the
     * marker sits at 50, 75, 87, 93, 96, 98, 99 and then at 100.
     */
    private class Animator implements ActionListener {
        private int frameCount = 20;

        private int remainingSteps;

        private int startX;
        private int targetX;

        private int velocity;
        private int distance;

        private Timer timer = new Timer(30, this);

        public Animator() {
            timer.setRepeats(true);
        }

        public void actionPerformed(ActionEvent e) {
            // When the steps run out, the timer stops and the marker lands exactly on the target,
            // whatever velocity is left.
            if (--remainingSteps < 0) {
                timer.stop();
                placeAt(startX + distance);
                return;
            }

            int dX = startX + distance - velocity;
            placeAt(dX);
            // Rounding keeps the velocity from sticking at 1: round(0.5) is 1, but 1/2 rounds to 1
            // again, so a zero velocity ends the loop.
            velocity = Math.round((float) velocity / 2);
            // Once the velocity reaches zero, the next tick takes the finishing branch above.
            if (velocity == 0) remainingSteps = 0;
        }

        public void startAnimation(int target) {
            remainingSteps = frameCount;
            startX = getLocation().x;
            targetX = target;
            distance = targetX - startX;
            // Integer halving, so a distance of 1 or -1 gives velocity 0 and the first tick
            // already places the marker on the target.
            velocity = distance / 2;
            timer.start();
        }

    }
}
