/*
 * Prepares a performer for a cinematic: the constructor resets it with the given PerformerVisuals
 * right away, and onPlay later reapplies body type, equipment and hat, default animation and
 * action, position, an optional facing angle and a pose, after which the first update stops the
 * event.
 */
package rvevents;

import app.curve.PerformerVisuals;
import app.format.Point2;
import app.realview.Performer;

/**
 * Resets a performer and places it at its start position.
 */
public class StartPerformerEvent extends RvEvent {

    private Performer performer;
    private PerformerVisuals performerData;
    private Point2 pose;

    public StartPerformerEvent(Performer performer,
            Point2 position, PerformerVisuals performerData) {
        this.performer = performer;
        this.performerData = new PerformerVisuals(performerData);
        this.pose = new Point2(position);

        // Called with the caller's argument at construction time, so the reset takes effect before
        // the event ever plays.
        performer.reset(performerData);
    }

    @Override
    public void onPlay() {
        if (this.finished) return;
        this.performer.setVariant(performerData.getBodyType(), false);
        this.performer.setBodyId(performerData.getEquipmentType(), false);
        this.performer.setHandId(performerData.getHatType(), false);
        this.performer.playAnimation(-1);

        this.performer.playDefaultAction(-1);
        this.performer.setPosition(pose, true, false);
        if (performerData.hasFaceAngle()) {
            this.performer.setHipAngle(performerData.getFaceAngle(), true, false);
            // Hips and torso take the same face angle; when none is given, neither is set here.
            this.performer.setTorsoAngle(performerData.getFaceAngle());
        }
        this.performer.playPose(1, 0);

    }

    @Override
    public void onUpdate(float tpf) {
        this.stop();
    }

    @Override
    public void onStop() {
        this.finished = true;
        this.performer = null;
        this.performerData = null;
        this.pose = null;
    }

    @Override
    public String toString() {
        return padRight("RVStartPerformerEvent");
    }
}
