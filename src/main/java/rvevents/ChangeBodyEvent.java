/*
 * One-shot cinematic event: onPlay passes the stored body type ID to performer.setVariant, and the
 * first onUpdate stops the event.
 */
package rvevents;

import app.realview.Performer;

/**
 * A cinematic event to change the performer's body type
 */
public class ChangeBodyEvent extends RvEvent {

    private Performer performer;
    private int bodyTypeID;

    public ChangeBodyEvent(Performer performer, int bodyTypeID) {
        this.performer = performer;
        this.bodyTypeID = bodyTypeID;
    }

    @Override
    public void onPlay() {
        if(this.finished) return;
        this.performer.setVariant(this.bodyTypeID, false);

    }

    @Override
    public void onUpdate(float tpf) {
        this.stop();
    }

    @Override
    public void onStop() {
        this.finished = true;
        // The finished flag set just above makes onPlay return before it could use this nulled
        // reference.
        this.performer = null;
    }

    @Override
    public String toString() {
        return padRight("RVChangeBodyEvent")
            + "bodyTypeID=" + bodyTypeID;
    }
}
