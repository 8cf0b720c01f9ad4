/*
 * One-shot cinematic event: onPlay hands the stored equipmentID to performer.setBodyId, and the
 * first onUpdate stops the event through the base class.
 */
package rvevents;

import app.realview.Performer;

/**
 * A cinematic event to change the style of the performer's equipment
 */
public class ChangeEquipmentEvent extends RvEvent {

    private Performer performer;
    private int equipmentID;

    public ChangeEquipmentEvent(Performer performer, int equipmentID) {
        this.performer = performer;
        this.equipmentID = equipmentID;
    }

    @Override
    public void onPlay() {
        if(this.finished) return;
        this.performer.setBodyId(this.equipmentID, false);
    }

    @Override
    public void onUpdate(float tpf) {
        this.stop();
    }

    @Override
    public void onStop() {
        this.finished = true;
        // Released only after finished is set, so a later onPlay returns at its guard instead of
        // reaching a null performer.
        this.performer = null;
    }

    @Override
    public String toString() {
        return padRight("RVChangeEquipmentEvent")
            + "equipmentID=" + equipmentID;

    }

}
