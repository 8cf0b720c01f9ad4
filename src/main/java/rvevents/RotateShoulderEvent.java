/*
 * Turns a performer's torso from its normalized current angle to a target angle over at least 0.1
 * seconds, setting the torso angle each update until progress passes 1, then stopping and dropping
 * the performer.
 */
package rvevents;

import app.realview.Performer;

import com.jme3.animation.LoopMode;
import com.jme3.math.FastMath;

/**
 * Rotate a performer's shoulders over an interval of time
 */
public class RotateShoulderEvent extends RvEvent {

    private Performer performer;
    private float startAngle;
    private float endAngle;
    private float progress = 0;

    public RotateShoulderEvent(Performer performer, float angle, float duration) {
        super(LoopMode.DontLoop);
        this.endAngle = angle;
        this.performer = performer;
        // Durations below 0.1, including 0 or negatives, become 0.1, i.e. speed 10; at tpf 0.05
        // progress runs 0.5, 1.0, 1.5 and stops on the third update.
        this.setStepDuration(Math.max(0.1f, duration));
    }

    @Override
    public void onPlay() {
        if (this.finished) return;
        if (this.duration == 0) {
            performer.setTorsoAngle(this.endAngle);
        } else {
            // performer.normalizeAngle is given the target too, so the start value it returns
            // depends on endAngle.
            this.startAngle = performer.normalizeAngle(performer.getTorsoAngle(), this.endAngle);
        }
    }

    @Override
    public void onUpdate(float tpf) {
        if (this.finished) return;
        if (this.duration == 0) {
            this.stop();
        } else {
            this.progress += Math.min(tpf * this.speed, 1);
            performer.setTorsoAngle(FastMath.interpolateLinear(progress, startAngle, endAngle));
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
        return padRight("RVRotateShoulderEvent")
            + "startAngle=" + startAngle
            + " endAngle:" + endAngle;
    }
}
