/*
 * Plays one walk step of a performer: onPlay picks between performer.playStep and
 * performer.playCrabstep from the walk style and an optional special style, and the first onUpdate
 * stops the event.
 */
package rvevents;

import app.realview.Performer;

/**
 * A cinematic event that plays a walk step of the performer.
 */
public class WalkEvent extends RvEvent {

    public static int WALK_STYLE_0 = 0;
    public static int WALK_STYLE_1 = 1;
    public static int WALK_STYLE_2 = 2;
    public static int WALK_STYLE_3 = 3;
    public static int WALK_STYLE_4 = 4;
    public static boolean DEFAULT_WALK_BACKWARD = true;

    private Performer performer;
    private int walkStyle;
    private int walkSize;
    private boolean walkBackward;
    private float twoStepDuration;

    /**
     * -1 marks no special style; only the four-argument constructor sets another value.
     */
    private int specialStyle = -1;

    public WalkEvent(Performer performer, int walkStyle, int walkSize,
            boolean walkBackward, float twoStepDuration) {
        this.performer = performer;
        this.walkStyle = walkStyle;
        this.walkSize = walkSize;
        this.walkBackward = walkBackward;
        this.twoStepDuration = twoStepDuration;
    }

    /**
     * The four-argument form always sets walk style 2, so its specialStyle decides which call
     * onPlay makes.
     */
    public WalkEvent(Performer performer, int specialStyle, int walkSize, float twoStepDuration) {
        this.performer = performer;
        this.walkStyle = 2;
        this.walkSize = walkSize;
        this.walkBackward = (this.walkStyle == 11);
        this.twoStepDuration = twoStepDuration;
        this.specialStyle = specialStyle;
    }

    @Override
    public void onPlay() {
        if (this.finished) return;
        // Style 2 ignores the walkBackward field: a five-argument event built with style 2 keeps
        // specialStyle -1 and so gets a forward step whatever walkBackward was.
        if (this.walkStyle == 2) {
            // special styles 12 and 13 have their own call, 11 walks backward
            if (this.specialStyle == 12) {
                performer.playCrabstep(this.specialStyle, this.walkSize, this.twoStepDuration);
            } else if (this.specialStyle == 13) {
                performer.playCrabstep(this.specialStyle, this.walkSize, this.twoStepDuration);
            } else if (this.specialStyle == 11) {
                performer.playStep(this.walkStyle, this.walkSize, true, this.twoStepDuration);
            } else {
                performer.playStep(this.walkStyle, this.walkSize, false, this.twoStepDuration);
            }
        } else {
            // Any other style passes walkBackward through unchanged, e.g. style 0 with
            // walkBackward true calls playStep(0, size, true, duration).
            performer.playStep(this.walkStyle, this.walkSize,
                    this.walkBackward, this.twoStepDuration);
        }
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
        return padRight("RVWalkEvent")
            + "walkStyle=" + walkStyle
            + " walkSize:" + walkSize
            + " walkBackward:" + walkBackward
            + " twoStepDuration:" + twoStepDuration;

    }
}
