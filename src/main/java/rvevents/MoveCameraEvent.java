/*
 * Moves the stage camera from its pose when the event plays to a CameraState taken at
 * construction, over the step duration; a zero duration jumps to the end pose on play and stops on
 * the first update.
 */
package rvevents;

import app.realview.CameraState;
import app.realview.RealViewApp;

import com.jme3.animation.LoopMode;

/**
 * Move camera over an interval of time to a stored CameraState
 */
public class MoveCameraEvent extends RvEvent {

    private RealViewApp stage;
    private CameraState startPose;
    private CameraState endPose;
    private float progress = 0;

    public MoveCameraEvent(RealViewApp stage, 
            CameraState endCamera, float duration) {
        super(LoopMode.DontLoop);
        this.stage = stage;
        this.endPose = endCamera.clone();
        this.setStepDuration(duration);
    }

    @Override
    public void onPlay() {
        if (this.finished) return;
        // Read at play time, so the move starts from whatever pose the camera has at that moment.
        this.startPose = stage.getCameraState();
        if (duration == 0) {
            stage.setCameraState(endPose, false);
        }
    }

    @Override
    public void onUpdate(float tpf) {
        if (this.finished) return;
        if (this.duration == 0) {
            this.stop();
        } else {
            // Duration 2 gives speed 0.5; at tpf 0.5 progress gains 0.25 per frame, reaches 1.0 on
            // the fourth update and exceeds 1 on the fifth, which stops the event.
            this.progress += Math.min(tpf * this.speed, 1);
            CameraState position = startPose.interpolate(progress, endPose);
            stage.setCameraState(position, false);
            if (progress > 1) {
                this.stop();
            }
        }
    }

    @Override
    public void onStop() {
        this.finished = true;
        this.progress = 0;
        this.stage = null;
    }

    @Override
    public String toString() {
        return padRight("RVMoveCameraEvent");
    }
}
