/*
 * Moves a prop's node and rotation from their values when the event plays to a target fixed at
 * construction, over the step duration. The target position comes from stage.getWorldPosition for
 * the Point2 and the prop's node; each update sets the rotation through the prop and the position
 * through stage.setSpatialPosition. A zero duration applies both in onPlay and stops on the first
 * update.
 */
package rvevents;

import app.format.Point2;
import app.realview.Prop;
import app.realview.RealViewApp;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

/**
 * Move prop to the position and rotation specified over an interval of time
 */
public class MovePropEvent extends RvEvent {

    private RealViewApp stage;
    private Prop prop;
    private Node propNode;
    private Vector3f startPosition;
    private Vector3f endPosition;
    private float startRotation;
    private float endRotation;
    private float progress = 0;

    public MovePropEvent(RealViewApp stage, 
            Prop prop, Point2 position, float rotation, float duration) {
        this.stage=stage;
        this.prop = prop;
        // The node is fetched once and kept, so the target computation and every later update act
        // on this same node.
        this.propNode = prop.getNode();
        this.endPosition = stage.getWorldPosition(position, propNode);
        this.endRotation = rotation;
        this.setStepDuration(duration);
    }

    @Override
    public void onPlay() {
        if (this.finished) return;
        this.startPosition = this.propNode.getWorldTranslation().clone();
        this.startRotation = prop.getRotation();
        if (this.duration == 0){
            prop.setRotation(this.endRotation, false);
            stage.setSpatialPosition(this.propNode, this.endPosition, false);
        }
    }

    @Override
    public void onUpdate(float tpf) {
        if (this.finished) return;
        if(this.duration == 0) this.stop();
        else{
            this.progress += Math.min(tpf * this.speed, 1);
            
            // Rotation is blended on the raw float values: start 0, end 3 and progress 0.5 give
            // 1.5, and progress at or past 1 gives 3.
            prop.setRotation(FastMath.interpolateLinear(progress, this.startRotation, this.endRotation), false);
            stage.setSpatialPosition(this.propNode, FastMath.interpolateLinear(progress, this.startPosition, this.endPosition), false);
            if (progress > 1) {
                this.stop();
            }
        }
    }

    @Override
    public void onStop() {
        this.finished = true;
        this.progress = 0;
        this.stage=null;
        this.prop = null;
        this.propNode = null;
    }

    @Override
    public String toString() {
        return padRight("RVMovePropEvent")
            + "startPosition=" + startPosition
            + " endPosition:" + endPosition;
    }

}
