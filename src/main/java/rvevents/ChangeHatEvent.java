/*
 * One-shot cinematic event: onPlay hands the stored hatID to performer.setHandId, and the first
 * onUpdate stops it.
 */
package rvevents;

import app.realview.Performer;

/**
 * A cinematic event to change the style of the performer's hat
 */
public class ChangeHatEvent extends RvEvent {

    private Performer performer;
    private int hatID;

    public ChangeHatEvent(Performer performer, int hatID) {
        this.performer = performer;
        this.hatID = hatID;
    }

    @Override
    public void onPlay() {
        if (this.finished) return;
        this.performer.setHandId(this.hatID, false);
    }

    @Override
    public void onUpdate(float tpf) {
        this.stop();
    }

    @Override
    public void onStop() {
        this.finished = true;
        // Cleared only after finished is true; the guard in onPlay keeps this null from being
        // dereferenced if the event is played again.
        this.performer = null;
    }

    @Override
    public String toString() {
        return padRight("RVChangeHatEvent")
            + "hatID=" + hatID;
    }

}
