package rvevents;

import app.curve.PerformerVisuals;
import app.realview.Performer;

/**
 * A cinematic event that plays a body move of the performer.
 */
public class MoveBodyEvent extends RvEvent {

    private Performer performer;
    private int bodyMoveID;
    private float moveDuration;
    
    /**
     * @param performer a performer
     * @param bodyMoveID the move ID
     * @param timing the move duration; a toss move always gets -1
     */
    public MoveBodyEvent(Performer performer, int bodyMoveID, float timing) {
        // Any toss move gets -1 whatever the timing given, unlike MoveEquipmentEvent, which only
        // replaces 0.25.
        if (PerformerVisuals.isTossMove(bodyMoveID)) {
            timing = -1;
        }
        this.performer = performer;
        this.bodyMoveID = bodyMoveID;
        this.moveDuration = timing;
    }

    @Override
    public void onPlay() {
        if(this.finished) return;
        // The body move plays with the stored duration, and the event stops on the next update.
        this.performer.playAction(this.bodyMoveID, this.moveDuration);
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
        return padRight("RVMoveBodyEvent")
            + "bodyMoveID=" + bodyMoveID
            + " duration:" + moveDuration;
    }

}
