package rvevents;

import app.curve.PerformerVisuals;
import app.realview.Performer;

/**
 * A cinematic event that plays an equipment move of the performer.
 */
public class MoveEquipmentEvent extends RvEvent {

    private Performer performer;
    private int equipmentMoveID;
    private float moveDuration;

    /**
     * @param performer a performer
     * @param equipmentMoveID the move ID
     * @param timing the move duration; a toss move given 0.25 is passed on as -1
     */
    public MoveEquipmentEvent(Performer performer, int equipmentMoveID, float timing) {
        // The comparison is an exact float equality, so only exactly 0.25 is replaced, and only
        // for a toss move.
        if (PerformerVisuals.isTossMove(equipmentMoveID) && (timing == 0.25f)) {
            timing = -1;
        }
        this.performer = performer;
        this.equipmentMoveID = equipmentMoveID;
        this.moveDuration = timing;
    }

    @Override
    public void onPlay() {
        if(this.finished) return;
        // The move ID and duration, possibly -1, go to setAnimation unchanged.
        this.performer.setAnimation(this.equipmentMoveID, this.moveDuration);
    }

    @Override
    public void onUpdate(float tpf) {
        // This is a one-shot event that ends on the next frame.
        this.stop();
    }

    @Override
    public void onStop() {
        this.finished = true;
        this.performer = null;
    }

    @Override
    public String toString() {
        return padRight("RVMoveEquipmentEvent")
            + "equipmentMoveID=" + equipmentMoveID
            + " duration:" + moveDuration;
    }

}
