package rvevents;

import com.jme3.animation.LoopMode;
import com.jme3.cinematic.events.AbstractCinematicEvent;

/**
 * Base class of the RV cinematic events: keeps the step duration and a finished flag.
 */
public class RvEvent extends AbstractCinematicEvent {

    /**
     * Zero means the event applies its end state in onPlay and stops on the first update instead
     * of interpolating.
     */
    float duration = 0;
    /**
     * Once set, every onPlay and onUpdate returns at once, so a stopped event is never replayed.
     */
    boolean finished = false;


    public RvEvent() {
        super();
    }

    public RvEvent(LoopMode loopMode) {
        super(loopMode);
    }

    // a non-zero duration sets the playback speed to its inverse
    void setStepDuration(float duration) {
        this.duration = duration;
        if (duration != 0) {
            // Progress grows by tpf times speed each frame, so with a duration of 2 seconds the
            // speed is 0.5 and progress reaches 1 after about 2 seconds.
            this.setSpeed(1f / duration);
        }
    }

    public void onPlay() {
    }

    public void onUpdate(float tpf) {
    }

    public void onStop() {
        this.finished = true;
    }

    public void onPause() {
    }

    // pads the name with dots up to 25 characters
    String padRight(String s) {
        StringBuffer padded = new StringBuffer(s);
        int count = 25;
        for (int i = padded.length(); i < count; i += 1) {
            padded.append('.');
        }
        return padded.toString();
    }

}
