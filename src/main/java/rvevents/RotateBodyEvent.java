/*
 * Turns a performer's hips from the current angle at play time to a target angle over the step
 * duration, resetting the torso once at play or updating it every frame when the spine is
 * twistable. onUpdate has no zero-duration branch, so every variant stops only after progress
 * passes 1.
 */
package rvevents;

import app.realview.Performer;

import com.jme3.math.FastMath;

/**
 * Rotate a performer's body over an interval of time
 */
public class RotateBodyEvent extends RvEvent {

    private Performer performer;
    private float startHipAngle;
    private float endHipAngle;
    private boolean twistableSpine = false;
    private float progress = 0;

    public RotateBodyEvent(Performer performer, float angle, boolean twistableSpine) {
        // Duration 0 leaves the base speed unchanged, so the rotation is paced by whatever speed
        // the cinematic base holds.
        this(performer, angle, twistableSpine, 0);
    }

    public RotateBodyEvent(Performer performer, float angle, boolean twistableSpine, float duration) {
        this.performer = performer;
        this.endHipAngle = angle;
        this.twistableSpine = twistableSpine;
        this.setStepDuration(duration);
    }

    public RotateBodyEvent(Performer performer, float angle) {
        this.performer = performer;
        this.endHipAngle = angle;
        this.twistableSpine = false;
        // Speed becomes 10000, so any frame of at least 0.0001 s pushes progress straight to 1,
        // landing on the target angle; the next update passes 1 and stops.
        this.setStepDuration(0.0001f);
    }

    @Override
    public void onPlay() {
        if(this.finished) return;
        this.startHipAngle = performer.normalizeAngle(performer.getHipAngle(), this.endHipAngle);
        if (!twistableSpine) performer.resetTorso();
    }

    @Override
    public void onUpdate(float tpf) {
        if (this.finished) return;
        this.progress += Math.min(tpf * this.speed, 1);
        performer.setHipAngleQuiet(FastMath.interpolateLinear(progress, startHipAngle, endHipAngle), false);
        if (twistableSpine) performer.updateTorso();
        if (this.progress > 1) {
            this.stop();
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
        return padRight("RVRotateBodyEvent")
            + "startHipAngle=" + startHipAngle
            + " endHipAngle:" + endHipAngle
            + " twistableSpine:" + twistableSpine;

    }
}
