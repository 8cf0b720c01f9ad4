/*
 * Puts the performer in a stand pose: onPlay passes the stand style and two-step duration to
 * performer.playPose, and the first onUpdate stops the event and releases the performer.
 */
package rvevents;

import app.realview.Performer;

import com.jme3.animation.LoopMode;

/**
 * A cinematic event that puts the performer in a stand pose.
 */
public class StandEvent extends RvEvent {

    private Performer performer;
    private int standStyle;
    private float twoStepDuration;

    public StandEvent(Performer performer,
            int standStyle, float twoStepDuration) {
        // Built with LoopMode.Loop rather than the base default, though onUpdate still stops it on
        // its first call.
        super(LoopMode.Loop);
        this.performer = performer;
        this.standStyle = standStyle;
        this.twoStepDuration = twoStepDuration;
    }

    @Override
    public void onPlay() {
        if (this.finished) return;
        performer.playPose(this.standStyle, this.twoStepDuration);
    }

    @Override
    public void onUpdate(float tpf) {
        this.stop();
    }

    @Override
    public void onStop() {
        this.finished = true;
        this.performer = null;
    }

    @Override
    public String toString() {
        return padRight("RVStandEvent")
            + "standStyle=" + standStyle
            + " twoStepDuration:" + twoStepDuration;
    }

}
