/*
 * Slides a performer from its world position at play time to a target converted from a floor
 * Point2 at construction, interpolating linearly over the step duration. A zero duration moves it
 * there in onPlay and stops on the first update.
 */
package rvevents;

import app.format.Point2;
import app.realview.Performer;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

/**
 * Moves a performer to a floor position over the step duration.
 */
public class MovePerformerEvent extends RvEvent {

    private Performer performer;
    private Vector3f startPosition;
    private Vector3f endPosition;
    private float progress = 0;

    public MovePerformerEvent(Performer performer, Point2 position, float duration) {
        this.performer = performer;
        this.endPosition = performer.toWorld(position);
        this.setStepDuration(duration);
    }

    @Override
    public void onPlay() {
        if (this.finished) return;
        // Cloned because jME returns the spatial's own world translation vector, which the moveTo
        // calls in onUpdate change while the move runs.
        this.startPosition = performer.getSpatial().getWorldTranslation().clone();
        if (duration == 0) {
            performer.moveTo(this.endPosition, false);
        }
    }

    @Override
    public void onUpdate(float tpf) {
        if (this.finished) return;
        if (this.duration == 0) {
            this.stop();
        } else {
            this.progress += Math.min(tpf * this.speed, 1);
            // FastMath.interpolateLinear returns endPosition once progress reaches 1, so the last
            // frame, where progress exceeds 1, still lands exactly on the target.
            Vector3f position = FastMath.interpolateLinear(progress, startPosition, endPosition);
            performer.moveTo(position, false);
            if (progress > 1) {
                this.stop();
            }
        }
    }

    @Override
    public void onStop() {
        this.finished = true;
        this.progress = 0;
        this.performer = null;
    }

    @Override
    public String toString() {
        return padRight("RVMovePerformerEvent")
            + "startPosition=" + startPosition
            + " endPosition:" + endPosition;
    }
}
