/*
 * Moves the stage's spotlight geometry from its world position at play time to a given world
 * position over the step duration, placing it through stage.setSpatialPosition each update. A zero
 * duration places it in onPlay and stops on the first update.
 */
package rvevents;

import app.realview.RealViewApp;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;

/**
 * Move spotlight to world position over duration interval
 */
public class MoveSpotlightEvent extends RvEvent {

    private RealViewApp stage;
    private Geometry spotlight;
    private Vector3f startPosition;
    private Vector3f endPosition;
    private float progress = 0;

    public MoveSpotlightEvent(RealViewApp stage, 
            Vector3f position, float duration) {
        this.stage = stage;
        // Looked up once here, so the event keeps moving this geometry even if stage.getSpotlight
        // later returns another one.
        this.spotlight = stage.getSpotlight();
        this.endPosition = position;
        this.setStepDuration(duration);
    }

    @Override
    public void onPlay() {
        if (this.finished) return;
        this.startPosition = this.spotlight.getWorldTranslation().clone();
        if (this.duration == 0){
            stage.setSpatialPosition(this.spotlight, this.endPosition, false);
        }
    }

    @Override
    public void onUpdate(float tpf) {
        if (this.finished) return;
        if(this.duration == 0) this.stop();
        else{
            // Each step is capped at 1, so a frame longer than the whole duration still takes two
            // updates: one to reach 1 and one to pass it and stop.
            this.progress += Math.min(tpf * this.speed, 1);
            Vector3f position = FastMath.interpolateLinear(progress, this.startPosition, this.endPosition);
            stage.setSpatialPosition(this.spotlight, position, false);
            if (progress > 1) {
                this.stop();
            }
        }
    }

    @Override
    public void onStop() {
        this.finished = true;
        this.progress = 0;
        this.stage=null;
        this.spotlight = null;
    }

    @Override
    public String toString() {
        return padRight("RVMoveSpotlightEvent")
            + "startPosition=" + startPosition
            + " endPosition:" + endPosition;
    }

}
