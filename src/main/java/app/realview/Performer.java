/*
 * Drives one performer's avatar in the 3D scene. Per-frame visual data and positions come in
 * through advance, queueBody, queueFootfall, queueStrides and applyEvents. These compare the data
 * with the fields kept here and queue timed events on the world. The play, set and move methods
 * apply body, pose, rotation and placement changes directly to the avatar and the world. Style
 * fields are updated when events are planned, so each call compares against the state left by the
 * previous one. advance must measure from the old position before storing the new one, and
 * recorded footfall time ranges hold back later stand and equipment events until clear is called.
 */
package app.realview;

import app.curve.Marker;
import app.curve.PerformerVisuals;
import app.format.Point2;
import app.format.StringResources;
import rvevents.ChangeBodyEvent;
import rvevents.ChangeEquipmentEvent;
import rvevents.ChangeHatEvent;
import rvevents.MoveBodyEvent;
import rvevents.MoveEquipmentEvent;
import rvevents.MovePerformerEvent;
import rvevents.RotateBodyEvent;
import rvevents.RotateShoulderEvent;
import rvevents.StandEvent;
import rvevents.StartPerformerEvent;
import rvevents.WalkEvent;
import com.jme3.animation.LoopMode;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.Vector;

/**
 * This class controls a performer in the 3D world.
 */
public class Performer {
    
    /**
     * Seconds given to each body rotation that planSteps queues while the performer is moving with
     * stepType 2.
     */
    private static final float ALLOWABLE_ROTATION_TIME = .2f;
    
    // Speed bands, slowest first.
    
    private static float SPEED_BAND_1 = 0.208f;
    /**
     * The five bands rise in value: 0.208, 0.3125, 0.625, 0.8333 and 1.25.
     */
    private static float SPEED_BAND_2 = 5f/16f;
    private static float SPEED_BAND_3 = 5f/8f;
    private static float SPEED_BAND_4 = 0.8333f;
    private static float SPEED_BAND_5 = 5f/4f;
    
    /**
     * The boundaries are the midpoints of neighbouring bands, computed once at class load because
     * they are declared after the bands: 45 is about 1.0417, 34 about 0.7292, 23 is 0.46875 and 12
     * about 0.2603. Changing a band value later would not move these boundaries.
     */
    private static float SPEED_BOUNDARY_45 = (SPEED_BAND_4 + SPEED_BAND_5)/2f;
    private static float SPEED_BOUNDARY_34 = (SPEED_BAND_3 + SPEED_BAND_4)/2f;
    private static float SPEED_BOUNDARY_23 = (SPEED_BAND_2 + SPEED_BAND_3)/2f;
    private static float SPEED_BOUNDARY_12 = (SPEED_BAND_1 + SPEED_BAND_2)/2f;
    
    
    private RealViewApp world;  // The world this performer lives in.
    
    private int performerId;
    
    /**
     * Avatar taken from the world's body library for variantId. It is replaced in init and set to
     * null by dispose.
     */
    private EquippedAvatar body;
    
    private Marker source = null;  // The marker attached to this performer.
    
    /**
     * Stays null unless attach runs while enabled is true.
     */
    private PerformerLabel label = null;
    
    private boolean enabled = true; // true means the performer has a label if it's active,
    // false means it will never have one, even when active
    
    // State variables:
    // these are used to keep track of the current position, orientation, and
    // appearance of the performer
    private Point2 position = null;
    /**
     * One-character tag stored by attach.
     */
    private String tag = "";
    /**
     * -1 means no value has been chosen yet. reset restores -1 so that the next apply or equip
     * call sees a change.
     */
    private int variantId = -1;
    private int actionId = -1;
    private int bodyId = -1;
    private int animationId = -1;
    private int handId = -1;
    
    /**
     * walkStyle, walkVariant, stepType and stepMode hold the codes last read from visual data in
     * advance or reset. playPose and playStep overwrite walkStyle and walkVariant when those
     * animations play.
     */
    private int walkStyle = -1;
    private int walkVariant = -1;
    private int stepType = -1;
    private int stepMode = -1;

    /**
     * Spine yaw last sent to the body. setBodyYaw only updates it when not suppressed.
     */
    private float bodyYaw = 0.0f;

    /**
     * Facing that planSteps last planned. It is set before the queued rotation events play.
     * Float.MAX_VALUE is used as a marker that forces the next rotation.
     */
    private float hipAngle = 0;
    private float torsoAngle = 0;
    /**
     * stepType from the previous advance call. planSteps uses it to force a shoulder turn after a
     * stepType 1 frame.
     */
    private int prevStepType = -1;
    /**
     * 0 before any stepType 2 planning, 1 when the last plan was crossing sides, 2 when it was
     * not.
     */
    private int stepSide = 0;
    /**
     * Reference angle for side and step classification. It comes from the face angle of stepType 2
     * data.
     */
    private float stepOffset = 0;
    
    /**
     * Distance moved in the previous planSteps call, or -1 before the first call.
     */
    private float lastStep = -1;
    private boolean wasStepping = false;
    
    /**
     * Frame count at or after which isStepReady next allows an animation requeue.
     */
    private int nextStepTime = -1;
    /**
     * Holds TimeRange entries added by queueFootfall. isClear scans them, and only clear empties
     * them.
     */
    private Vector stepRanges = new Vector();
    /**
     * stepSpan, prevStepStart and stepDelta form the spin window that isCrossingSide opens when
     * spinSpeed is non-zero.
     */
    private float stepSpan = 0;
    private float prevStepStart = 0;
    private float stepDelta = 0;
    
    /**
     * Copies the starting position so that later changes to the caller's point do not move this
     * performer. Then builds the body through init.
     */
    public Performer(RealViewApp w, int id, PerformerVisuals vdata, Point2 newPosition, boolean enableIt, boolean immediate) {
        world = w;
        performerId = id;
        position = new Point2(newPosition);
        enabled = enableIt;
        init(vdata,immediate);
    }
    
    /**
     * Closed time interval covering one queued footfall.
     */
    private class TimeRange {
        float start;
        float end;
        
        public TimeRange(float s, float e) {
            start = s;
            end = e;
        }
        
        /**
         * Both ends count as inside: the range [1.5, 2.0] contains 2.0.
         */
        public boolean contains(float t) {
            if ((start <= t) && (end >= t)) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Fetch the body for the current variant and apply the default state.
     */
    private synchronized void init(PerformerVisuals vdata, boolean immediate) {

        // Set the initial variant
        if (vdata != null && vdata.hasBodyType()) {
            // Without body type data, the current variantId is kept. setVariant relies on this
            // when it sets variantId and then calls init with null.
            variantId = vdata.getBodyType();
        }
        // The body is fetched before the angle, walk style and body steps below, because each of
        // them calls into it.
        body = world.getBodyLibrary().getBody(variantId);
        
        //Establish default state parameters.
        setHipAngle(hipAngle,true,immediate);
        
        // Re-applies the stored hip angle, torso and yaw to the fresh body. The yaw call is
        // suppressed, so it changes nothing here.
        setTorsoAngle(torsoAngle);
        
        setBodyYaw(bodyYaw,true);
        
        // Set up the walkStyle
        updateWalkStyle(vdata,immediate);
        
        // Set up the body
        updateBody(vdata, immediate);
        
        // Replays any remembered animation and action with zero duration on the new body. Each
        // call returns early while its id is -1.
        stopAnimation();
        stopAction();
    }
    
    /**
     * Takes the equipment type from vdata when an equipment group or type is present, clears
     * animationId, and equips the result. With null vdata, the stored bodyId is re-equipped.
     */
    public void updateBody(PerformerVisuals vdata, boolean immediate) {
        // The non-short-circuit | means both presence checks always run.
        if ((vdata != null) && (vdata.hasEquipmentGroup() | vdata.hasEquipmentType())) {
            bodyId = vdata.getEquipmentType();
            animationId = -1;
        }
        body.equipBody(bodyId,immediate);
    }
    
    /**
     * Reads the hat type into handId and equips it as the hat. With null or hat-less data, the
     * stored handId is re-equipped.
     */
    public void updateWalkStyle(PerformerVisuals vdata, boolean immediate) {
        if ((vdata != null) && vdata.hasHatType()) {
            handId = vdata.getHatType();
        }
        body.equipHat(handId, immediate);
    }
    
    /**
     * Swaps the axes before taking the angle, so the result is atan2(dx, dy), measured from the +y
     * axis toward +x. From (0,0), the point (1,0) gives π/2 and (0,1) gives 0. The result is 0
     * when no position is known yet.
     */
    private float angleToPoint(Point2 point) {
        if (position == null) {
            return 0;
        }
        Vector2f start = new Vector2f(position.y,position.x);
        Vector2f end = new Vector2f(point.y,point.x);
        end.subtractLocal(start);
        return end.getAngle();
    }
    
    /**
     * Reports whether the direction of travel points more than 90° and less than 270° away from
     * the reference angle. With reference 0, travel at π gives true. Travel at π/2 gives dAngle
     * exactly π/2, which is false. Travel at -π/2 wraps to 3π/2, which is also false.
     */
    private boolean isCrossingSide(float time, PerformerVisuals visuals, Point2 newPosition) {
        if (stepType == 1) {
            return false;
        }
        float currentAngle = angleToPoint(newPosition);
        float newAngle = stepOffset;
        // A non-zero spin opens a window from time to |time + spinSpeed/2| and fixes the reference
        // for it. Time 4 with spin 1 gives the window [4, 4.5). Spin -1 gives an end of 3.5, so
        // the window is empty and is reset at once.
        if (visuals.spinSpeed != 0) {
            prevStepStart = time;
            stepSpan = Math.abs(time + visuals.spinSpeed/2);
            stepDelta = newAngle;
        }
        float limitAngle = 0;
        // Outside the window the reference falls back to stepOffset and the window fields return
        // to 0.
        if ((time < stepSpan) && (time >= prevStepStart)) {
            limitAngle = stepDelta;
        } else {
            limitAngle = stepOffset;
            stepSpan = 0;
            prevStepStart = 0;
        }
        float dAngle = currentAngle;
        if (currentAngle < limitAngle) {
            dAngle += FastMath.TWO_PI;
        }
        
        dAngle = dAngle - limitAngle;
        if ((dAngle < (3*FastMath.HALF_PI)) && (dAngle > (FastMath.HALF_PI))) {
            return true;
        } else {
            return false;
        }
    }

    // Return a code for step classification.
    public int classifyStep(float time, PerformerVisuals visuals, Point2 newPosition) {
        // stepType 1 always classifies as 10.
        if (stepType == 1) {
            return 10;
        }
        float currentAngle = angleToPoint(newPosition);
        float newAngle = stepOffset;
        if (currentAngle < newAngle) {
            currentAngle += FastMath.TWO_PI;
        }
        float dAngle = currentAngle - newAngle;
        if (dAngle == 0) {
            return 10;
        }
        if (Math.abs(dAngle-FastMath.PI) < .01f) {
            return 11;
        }
        if (dAngle > 0 && dAngle <= FastMath.HALF_PI) {
            return 12;
        }
        if (dAngle > 0 && dAngle < FastMath.PI && dAngle > FastMath.HALF_PI) {
            return 13;
        }
        if (dAngle >= (3*FastMath.HALF_PI) && dAngle < FastMath.TWO_PI) {
            return 13;
        }
        if (dAngle > FastMath.PI && dAngle < (3*FastMath.HALF_PI)) {
            return 12;
        }
        
        return 10;
    }
    
    /**
     * Queues shoulder and body rotations for this frame and records the new facing in hipAngle. It
     * must run before advance overwrites position, because angleToPoint measures from the old
     * position.
     */
    private void planSteps(float time, PerformerVisuals oldVisuals, PerformerVisuals visuals,
            Point2 newPosition, float distance,
            boolean sideChange, float duration, boolean movement) {
        
        // The target facing is the travel direction when moving. When standing with stepType 2 it
        // is the face angle, and otherwise the current hip angle is kept.
        float newAngle = 0;
        if (distance != 0) {
            newAngle = angleToPoint(newPosition);
        } else if (stepType == 2) {
            newAngle = visuals.getFaceAngle();
        } else {
            newAngle = hipAngle;
        }
        
        // Float.MAX_VALUE means no angle, so the facing falls back to 0.
        if (newAngle == Float.MAX_VALUE) {
            newAngle = 0;
        }
        
        if (stepType == 2) {
            // When crossing sides, the body faces the opposite way to the travel direction.
            if (sideChange) {
                newAngle = newAngle + FastMath.PI;
            }
            
            float newOffset = stepOffset;
            float spin = 0;
            boolean turnShoulder = false;
            
            if (visuals.hasFaceAngle()) {
                newOffset = visuals.getFaceAngle();
                spin = visuals.spinSpeed;
            }
            // A negative spin starts the rotation earlier, and a positive one is capped at the
            // current time. Time 3 with spin -0.6 starts at 2.4 and puts the later body rotation
            // at 2.7. Spin 0.6 starts at 3, with the body rotation at 3.3.
            float startTime = time + spin;
            if (startTime > time) {
                startTime = time;
            }
            
            float spinDuration = Math.abs(spin);
            
            boolean bigChange = false;
            // The first frame, time 0, always counts as an offset change. A change with no spin,
            // or one right after a stepType 1 frame, forces a shoulder turn.
            if ((stepOffset != newOffset) || (time == 0.0f) ) {
                stepOffset = newOffset;
                if (spinDuration == 0) {
                    turnShoulder = true;
                }
                if (prevStepType == 1) {
                    turnShoulder = true;
                }
                // The change is big when the crossing state flips relative to the last planned
                // one. stepSide 1 followed by not crossing is one case; stepSide 2 followed by
                // crossing is the other.
                if ((stepSide == 1) && !sideChange) {
                    bigChange = true;
                } else if ((stepSide == 2) && sideChange) {
                    bigChange = true;
                }
            }
            if (sideChange) {
                stepSide = 1;
            } else {
                stepSide = 2;
            }
            
            boolean fullTurn = false;
            
            if (time == 0.0f) {
                fullTurn = true;
            }
            if ((oldVisuals != null) && (oldVisuals.hasFaceAngle() || oldVisuals.hasFaceStyle())) {
                fullTurn = true;
            }
            if ((lastStep == 0) && (distance != 0)) { // moved again!
                fullTurn = true;
            }
            if ((distance == 0) && (lastStep != 0)) {
                fullTurn = true;
            }
            // Any movement forces a full turn. When standing, a full turn needs the first frame,
            // movement on the previous frame, or old visuals that carried a face angle or style.
            if (distance != 0) {
                fullTurn = true;
            }
                
            if (fullTurn) {
                if (distance == 0) {
                    // Rotations while standing last the spin duration, with a floor of 0.1 s.
                    // Without spin, the body turns to the target and the shoulder to stepOffset.
                    // With spin, both turn to the new offset.
                    if (spinDuration == 0) {
                        world.queueEvent(startTime,new RotateBodyEvent(this, newAngle, true, Math.max(spinDuration, 0.1f)));
                        world.queueEvent(startTime,new RotateShoulderEvent(this,stepOffset, Math.max(spinDuration, 0.1f)));
                    }
                    else {
                        world.queueEvent(startTime,new RotateBodyEvent(this, newOffset, true,  Math.max(spinDuration, 0.1f)));
                        world.queueEvent(startTime,new RotateShoulderEvent(this,newOffset, Math.max(spinDuration, 0.1f)));  
                    }
                } else {
                    // In a big change the shoulder turns first. The body follows at the midpoint
                    // of the spin and also faces stepOffset.
                    if (bigChange) {
                        world.queueEvent(startTime,new RotateShoulderEvent(this,stepOffset, Math.max(spinDuration, 0.1f)));
                        world.queueEvent(startTime+spinDuration/2,new RotateBodyEvent(this, stepOffset, true, ALLOWABLE_ROTATION_TIME));
                    } else {
                        // Walk style 2 always turns the body to stepOffset. Other styles turn it
                        // to the travel-based angle, which already includes the crossing flip.
                        if (walkStyle == 2){
                            if (spinDuration == 0 && !turnShoulder) {
                                if (prevStepType == 1) {
                                    world.queueEvent(startTime,new RotateShoulderEvent(this,stepOffset, Math.max(spinDuration, 0.1f)));
                                }
                            } else {
                                world.queueEvent(startTime,new RotateShoulderEvent(this,stepOffset, Math.max(spinDuration, 0.1f)));
                            }
                            world.queueEvent(startTime+spinDuration/2,new RotateBodyEvent(this, stepOffset, true, ALLOWABLE_ROTATION_TIME));
                            
                        } else {
                            if (spinDuration != 0 || turnShoulder) {
                                world.queueEvent(startTime,new RotateShoulderEvent(this,stepOffset, Math.max(spinDuration, 0.1f)));
                            }
                            world.queueEvent(startTime+spinDuration/2,new RotateBodyEvent(this, newAngle, true, ALLOWABLE_ROTATION_TIME));
  
                        }
                    }
                }
            } 
        } else if (stepType == 1) {
            // Face style data puts hipAngle at the marker value so that the comparison below
            // queues a rotation even when the angle is unchanged.
            if (visuals.hasFaceStyle()) {
                hipAngle = Float.MAX_VALUE;
            }
            // Nothing is queued before the first position is known.
            if (position != null && hipAngle != newAngle) {
                world.queueEvent(time, new RotateShoulderEvent(this, newAngle,  duration));
                world.queueEvent(time, new RotateBodyEvent(this, newAngle, true, duration));
            }
        }
        // These are updated on every call, whether or not events were queued, so the next frame
        // compares against this plan.
        lastStep = distance;
        hipAngle = newAngle;
    }
    
    /** Queue body and hat changes from this performer's visual data.*/
    
    public void applyEvents(float newTime, PerformerVisuals visuals) {
        // The ids are updated as soon as the events are queued. A repeated call with the same data
        // therefore queues nothing more.
        if (visuals == null) {
            return;
        }

        if (visuals.hasBodyType()) {
            if (!visuals.isBodyType(variantId)) {
                variantId = visuals.getBodyType();
                world.queueEvent(newTime, new ChangeBodyEvent(this, variantId));
            }
        }
        if (visuals.hasHatType()) {
            if (!visuals.isHatType(handId)) {
                handId = visuals.getHatType();
                world.queueEvent(newTime, new ChangeHatEvent(this, handId));
            }
        }
    }
    
    /**
     * Queues an equipment change and a single equipment move. Does nothing when vdata is null.
     */
    public void queueBody(float time, PerformerVisuals vdata) {
        // Equipment moves run for |paceRate| seconds with a floor of 0.25: -0.5 gives 0.5 and 0.1
        // gives 0.25.
        if (vdata == null) {
            return;
        }
        float speedFactor = Math.abs(vdata.paceRate);
        speedFactor = Math.max(speedFactor, .25f);
        
        boolean setBody = false;
        if ((vdata != null) && (vdata.hasEquipmentGroup() | vdata.hasEquipmentType())) {
            // A change event is queued only when the type differs from bodyId. setBody records
            // this so that the move-count limit below is skipped on the same call.
            if (!vdata.isEquipmentType(bodyId)) {
                bodyId = vdata.getEquipmentType();
                world.queueEvent(time, new ChangeEquipmentEvent(this, bodyId));
                setBody = true;
            }
        }


        // For walk styles 4 and 5, nothing moves while a queued footfall covers this time.
        if ((vdata.getWalkStyle() == 5)
                || (vdata.getWalkStyle() == 4)) {
            if (!isClear(time)) {
                return;
            }
        }

        //If there is no movement, bail
        if (!vdata.hasEquipmentMovement()) {
            return;
        }

        // Spin movements go through queueStrides instead.
        if (vdata.hasSpinMovement()) {
            return;
        }

        // For one-time moves, a move count above 126 (Byte.MAX_VALUE - 1) stops the move. At times
        // after 0 this check is skipped when the equipment just changed. At time 0 it always
        // applies.
        if ((setBody == false) && (vdata.isOneTimeEquipmentMove()) && (time > 0)) {
            if (vdata.getEquipmentMoveCounts() > Byte.MAX_VALUE - 1) {
                return;
            }
        }

        if ((vdata.isOneTimeEquipmentMove()) && (time == 0)) {
            if (vdata.getEquipmentMoveCounts() > Byte.MAX_VALUE - 1) {
                return;
            }
        }

        // A negative paceRate starts the move earlier, and a positive one never delays it. Time 5
        // with paceRate -0.5 gives 4.5, and with paceRate 0.3 gives 5. A start before time 0 is
        // dropped.
        float startTime = Math.min(vdata.paceRate + time, time);

        if (startTime >= 0) {
            world.queueEvent(startTime, new MoveEquipmentEvent(this, vdata.getEquipmentMovement(), speedFactor));
        }
    }
    
    
    /**
     * Queues one body movement and records its time span so that isClear can block stand poses and
     * style 4/5 equipment moves during it.
     */
    public void queueFootfall(float time, PerformerVisuals vdata, Point2 p) {
        boolean noStep = (p.distance(position) == 0);
        
        //do nothing if no footstep happened.
        if (!vdata.hasBodyMovement()) {
            return;
        }
        
        // Move counts above 126 stop the footfall at any time after 0, and at time 0 for leg
        // moves.
        if (time > 0) {
            if (vdata.getBodyMoveCounts() > Byte.MAX_VALUE - 1) {
                return;
            }
        }
        if ((vdata.getBodyMoveCounts() > Byte.MAX_VALUE - 1) && (PerformerVisuals.isLegMove(vdata.getBodyMovement()))) {
            return;
        }
        
        // Same timing rule as queueBody, using walkSpeed. Time 2 with walkSpeed -0.5 queues at 1.5
        // for 0.5 s and records the range [1.5, 2.0].
        float startTime = Math.min(vdata.walkSpeed + time, time);
        float adjTime = Math.abs(vdata.walkSpeed);
        adjTime = Math.max(adjTime, .25f);
        
        world.queueEvent(startTime, new MoveBodyEvent(this, vdata.getBodyMovement(), adjTime));
        TimeRange trang = new TimeRange(startTime, startTime+adjTime);
        stepRanges.add(trang);
    }

    /**
     * Expands one spin equipment move into timed sub-moves. Both equipment movement and spin
     * movement must be present.
     */
    public void queueStrides(float time, PerformerVisuals vdata, float duration) {
        if (vdata == null) {
            return;
        }
        if (!vdata.hasEquipmentMovement() || !vdata.hasSpinMovement()) {
            return;
        }
        
        final short action = vdata.getEquipmentMovement();
        int subSteps = 1;
        float newDuration = duration;
        
        // Codes 1031–1033 split the duration into 2, 3 or 4 back-to-back moves. Duration 1.2 with
        // 1032 queues three 0.4 s moves at t, t+0.4 and t+0.8. Codes 1034–1036 queue one move
        // stretched 2, 3 or 4 times. Any other code queues one move of the given duration.
        if (action == 1031) {
            subSteps = 2;
            newDuration = duration/2f;
        } else if (action == 1032) {
            subSteps = 3;
            newDuration = duration/3f;
        } else if (action == 1033) {
            subSteps = 4;
            newDuration = duration/4f;
        } else if (action == 1034) {
            newDuration = duration * 2f;
        } else if (action == 1035) {
            newDuration = duration * 3f;
        } else if (action == 1036) {
            newDuration = duration * 4f;
        }
        
        for (int i= 0; i < subSteps; i++) {
            world.queueEvent(time, new MoveEquipmentEvent(this,action,newDuration));
            time += newDuration;
        }
    }
    
    /**
     * Throttles animation requeues by frame count. stepMode 2 allows a requeue every frame,
     * stepMode 1 every second frame, and any other value every fourth. With nextStepTime -1 and
     * stepMode -1, count 0 passes and the next pass is count 4.
     */
    boolean isStepReady(int newTime) {
        if (newTime >= nextStepTime) {
            if (stepMode == 2) {
                nextStepTime = newTime + 1;
            } else if (stepMode == 1) {
                nextStepTime = newTime + 2;
            } else  {
                nextStepTime = newTime + 4;
            }
            return true;
        }
        return false;
    }
    
    // Scale a step duration by the current walk pace.
    float scaleForStyle(float input) {
        
        float ftime = 0.0f;
        if (stepMode == 3) {
            ftime = input*4;
        } else if (stepMode == 1) {
            ftime = input*2;
        } else {
            ftime = input;
        }
        return ftime;
    }
        
    /**
     * Distance moved in this frame picks one of five speed bands. stepMode 3 doubles the distance
     * and stepMode 2 halves it before comparing it with the boundaries. A distance of 0.5 gives
     * WALK_STYLE_0 under stepMode 2 (0.25). Under stepMode 3 it becomes 1.0, which gives
     * WALK_STYLE_3.
     */
    int classifyStride(float input) {
        // Adjust the distance by the walk pace, then pick a speed band.
        if (stepMode == 3) {
            input = input*2;
        }
        if (stepMode ==  2) {
            input = input/2f;
        }
        if (input > SPEED_BOUNDARY_45) {
            return WalkEvent.WALK_STYLE_4;
        } else if (input > SPEED_BOUNDARY_34) {
            return WalkEvent.WALK_STYLE_3;
        } else if (input > SPEED_BOUNDARY_23) {
            return WalkEvent.WALK_STYLE_2;
        } else if (input > SPEED_BOUNDARY_12) {
            return WalkEvent.WALK_STYLE_1;
        } else {
            return WalkEvent.WALK_STYLE_0;
        }
    }
    
    /**
     * Per-frame entry point. It reads style codes from the visuals and queues a stand or walk
     * animation, plus a move event when the performer moved. planSteps then queues rotations, and
     * only after that are the new position and stepType stored.
     */
    public void advance(float time, PerformerVisuals oldVisuals, PerformerVisuals visuals,
            Point2 newPosition, int count, float duration) {

        final float distance = newPosition.distance(position);
        final boolean movement = (distance != 0);
        boolean sideChange = false;
        
        // Fields change only when the visuals carry the value, so missing data keeps the previous
        // frame's style.
        if (visuals.hasFaceStyle()) {
            stepType = visuals.getFaceStyle();
        }
        if (visuals.hasStandStyle()) {
            walkVariant = visuals.getStandStyle();
        }
        if (visuals.hasBodyMovement()) {
            actionId = visuals.getBodyMovement();
        }
        if (visuals.hasWalkPace()) {
            stepMode = visuals.getWalkPace();
        }
        if (visuals.hasWalkStyle()) {
            walkStyle = visuals.getWalkStyle();
        }
        
        // In walk style 3, stand pose 2 is replaced by pose 3.
        if ((walkStyle == 3) && (walkVariant == 2)) {
            walkVariant = 3;
        }
        System.out.println("Count: " + count + " Current Walk Style: " + walkStyle);
        //Requeue the animation if the movement state changed, on the first frame, or when the next step is due.
        boolean requeueAnim = false;
        // Starting or stopping movement, or time 0, forces a requeue without consulting
        // isStepReady. In that case the throttle counter does not advance.
        if ((movement != wasStepping) || (time == 0.0f)) {
            requeueAnim = true;
        }
        
        wasStepping = movement;
        
        if (!requeueAnim) {
            requeueAnim = isStepReady(count);
        }
        
        // Stand poses 2 and 3 are queued only on a requeue, with a scaled duration. Other stand
        // states are queued every frame that no footfall covers. A positive actionId takes
        // priority over walkVariant.
        if (!movement) {
            boolean vpose = (walkVariant == 3);
            vpose = vpose | (walkVariant == 2);
            if (vpose) {
                if (requeueAnim) {
                    
                    world.queueEvent(time, new StandEvent(this, walkVariant, scaleForStyle(duration)));
                }
            } else if (isClear(time)) {
                if (actionId > 0) {
                    world.queueEvent(time, new StandEvent(this, actionId, duration));
                } else {
                    world.queueEvent(time, new StandEvent(this, walkVariant, duration));
                }
            }
            
        } else {
            // Computed before the walk event because it is passed into it. It also decides whether
            // planSteps adds π to the facing.
            sideChange = isCrossingSide(time, visuals, newPosition);
            
            // ==== MODIFY THE BODY

            if (requeueAnim) {
                // Walk style 2 passes classifyStep's direction code instead of the style code and
                // has no crossing flag.
                if (walkStyle == 2) {
                    world.queueEvent(time, new WalkEvent(this,
                            classifyStep(time, visuals, newPosition), classifyStride(distance), scaleForStyle(duration)));
                } else if (walkStyle == 4) {
                    world.queueEvent(time, new WalkEvent(this, walkStyle, classifyStride(distance), sideChange, scaleForStyle(duration)));
                } else if (walkStyle == 5) {
                    world.queueEvent(time, new WalkEvent(this, walkStyle, classifyStride(distance), sideChange, scaleForStyle(duration)));
                } else {
                    world.queueEvent(time, new WalkEvent(this, walkStyle, classifyStride(distance), sideChange, scaleForStyle(duration)));
                }
            }

            // ==== MOVE THE BODY
            world.queueEvent(time, new MovePerformerEvent(this, newPosition, duration));
        }
        
        // Receives distance 0 when standing, which selects the standing branches of the rotation
        // plan.
        planSteps(time, oldVisuals, visuals, newPosition, distance, sideChange, duration,movement);

        // Remember important position information
        position = newPosition;
        prevStepType = stepType;
    }
    
    /**
     * Copies the data and position, queues the start event at time 0, and takes the copied
     * position. The next advance then measures distance from it.
     */
    public void queueMove(PerformerVisuals vdata, Point2 pos) {
        PerformerVisuals visualsCopy = new PerformerVisuals(vdata);
        Point2 positionCopy = new Point2(pos);
        world.queueEvent(0, new StartPerformerEvent(this, positionCopy, visualsCopy));
        this.position = positionCopy;
    }

    // ==== ANIMATION EVENTS
    
    public void playIdle(boolean vpose) {
        resetBodyYaw();
        body.playLowerAnim("idle", 0.01f, LoopMode.DontLoop);
    }
    
    /**
     * Pose codes 2 to 28 map to pose files, and any other code plays the blended idle. Clearing
     * walkStyle to -1 records that no walk is active.
     */
    public void playPose(int poseStyle, float duration) {
        if (poseStyle >= 2 && poseStyle <= 28) {
            body.playLowerAnim(PerformerVisuals.poseFileName(poseStyle), duration, LoopMode.DontLoop);
        } else {
            body.playLowerAnim("idle.blend", duration, LoopMode.DontLoop);
        }
        walkVariant = poseStyle;
        walkStyle = -1;
    }
    
    /**
     * Codes 10 and 11 fall through to a plain forward or backward step. Codes 12 and 13 pick left
     * or right sidestep clips. Speed bands 4 and 3 share the fastest clip, and bands 1 and 0 share
     * the slowest. Any other code plays nothing.
     */
    public void playCrabstep(int wsh, int wss, float duration) {
        if (wsh == 10) {
            playStep(1, wss, false, duration);
        } else if (wsh == 11) {
            playStep(1, wss, true, duration);
        } else if (wsh == 12) {
            if (wss == WalkEvent.WALK_STYLE_4) {
                body.playLowerAnim("Crabstep 6 to 5 L", duration, LoopMode.DontLoop);
            } else if (wss == WalkEvent.WALK_STYLE_3) {
                body.playLowerAnim("Crabstep 6 to 5 L", duration, LoopMode.DontLoop);
            } else if (wss == WalkEvent.WALK_STYLE_2) {
                body.playLowerAnim("Crabstep 8 to 5 L", duration, LoopMode.DontLoop);
            } else {
                body.playLowerAnim("Crabstep 16 to 5 L", duration, LoopMode.DontLoop);
            }
        } else if (wsh == 13) {
            if (wss == WalkEvent.WALK_STYLE_4) {
                body.playLowerAnim("Crabstep 6 to 5 R", duration, LoopMode.DontLoop);
            } else if (wss == WalkEvent.WALK_STYLE_3) {
                body.playLowerAnim("Crabstep 6 to 5 R", duration, LoopMode.DontLoop);
            } else if (wss == WalkEvent.WALK_STYLE_2) {
                body.playLowerAnim("Crabstep 8 to 5 R", duration, LoopMode.DontLoop);
            } else {
                body.playLowerAnim("Crabstep 16 to 5 R", duration, LoopMode.DontLoop);
            }
        }
    }
    
    /**
     * Styles 4 and 5 play their crawl on both the upper and lower body in either direction. Style
     * 3 has its own forward clips only. Everything else picks a clip by speed band. walkVariant is
     * cleared afterwards, so no stand pose is recorded as active.
     */
    public void playStep(int wsh, int wss, boolean backwards, float duration) {
        if (backwards) {
            if (wsh == 4) {
                body.playUpperAnimLoop("baby crawl", duration, LoopMode.DontLoop);
                body.playLowerAnim("baby crawl", duration, LoopMode.DontLoop);
            } else if (wsh == 5) {
                body.playUpperAnimLoop("army crawl", duration, LoopMode.DontLoop);
                body.playLowerAnim("army crawl", duration, LoopMode.DontLoop);
            } else if (wss == WalkEvent.WALK_STYLE_4) {
                body.playLowerAnim("6 to 5 backwards L", duration, LoopMode.DontLoop);
            } else if (wss == WalkEvent.WALK_STYLE_3) {
                body.playLowerAnim("6 to 5 backwards L", duration, LoopMode.DontLoop);
            } else if (wss == WalkEvent.WALK_STYLE_2) {
                body.playLowerAnim("8 to 5 backwards L", duration, LoopMode.DontLoop);
            } else if (wss == WalkEvent.WALK_STYLE_1) {
                body.playLowerAnim("16 to 5 backwards L", duration, LoopMode.DontLoop);
            } else {
                body.playLowerAnim("24 to 5 backwards L", duration, LoopMode.DontLoop);
            }
        } else {
            if (wsh == 3) {
                if (wss == WalkEvent.WALK_STYLE_4) {
                    body.playLowerAnim("highstep 6 to 5 front L", duration, LoopMode.DontLoop);
                } else if (wss == WalkEvent.WALK_STYLE_3) {
                    body.playLowerAnim("highstep 6 to 5 front L", duration, LoopMode.DontLoop);
                } else if (wss == WalkEvent.WALK_STYLE_2) {
                    body.playLowerAnim("highstep 8 to 5 front L", duration, LoopMode.DontLoop);
                } else if (wss == WalkEvent.WALK_STYLE_1) {
                    body.playLowerAnim("highstep 16 to 5 front L", duration, LoopMode.DontLoop);
                } else {
                    body.playLowerAnim("highstep 24 to 5 front L", duration, LoopMode.DontLoop);
                }
            } else if (wsh == 4) {
                body.playUpperAnimLoop("baby crawl", duration, LoopMode.DontLoop);
                body.playLowerAnim("baby crawl", duration, LoopMode.DontLoop);
            } else if (wsh == 5) {
                body.playUpperAnimLoop("army crawl", duration, LoopMode.DontLoop);
                body.playLowerAnim("army crawl", duration, LoopMode.DontLoop);
            } else if (wss == WalkEvent.WALK_STYLE_4) {
                body.playLowerAnim("4 to 5 front L", duration, LoopMode.DontLoop);
            } else if (wss == WalkEvent.WALK_STYLE_3) {
                body.playLowerAnim("6 to 5 front L", duration, LoopMode.DontLoop);
            } else if (wss == WalkEvent.WALK_STYLE_2) {
                body.playLowerAnim("8 to 5 front L", duration, LoopMode.DontLoop);
            } else if (wss == WalkEvent.WALK_STYLE_1) {
                body.playLowerAnim("16 to 5 front L", duration, LoopMode.DontLoop);
            } else {
                body.playLowerAnim("24 to 5 front L", duration, LoopMode.DontLoop);
            }
        }
        walkVariant = -1;
    }
    
    /**
     * A duration of -1 is passed through unchanged. Any other duration has a floor of 0.15 s, so
     * playAnimation's 0 becomes 0.15.
     */
    public void setAnimation(int id, float duration) {
        animationId = id;
        if (duration == -1f) {
            body.playEquipmentAnim(id, -1);
        } else {
            body.playEquipmentAnim(id, Math.max(duration,.15f));
        }
    }
    
    public void playAnimation(int animationId) {
        setAnimation(animationId, 0);
    }
    
    /**
     * Replays the stored animation with duration 0, bypassing the floor in setAnimation.
     */
    public void stopAnimation() {
        if (animationId == -1) {
            return;
        }
        body.playEquipmentAnim(animationId, 0);
    }
    
    /**
     * Same scheme as setAnimation with a floor of 0.25 s, which is what playDefaultAction gets.
     */
    public void playAction(int id, float duration) {
        actionId = id;
        if (duration == -1f) {
            body.playAnimForId(id, -1);
        } else {
            body.playAnimForId(id, Math.max(duration,.25f));
        }
    }
    
    public void playDefaultAction(int pose) {
        playAction(pose, 0);
    }
    
    public void stopAction() {
        if (actionId == -1) {
            return;
        }
        body.playAnimForId(actionId, 0);
    }
    
    /**
     * The world x and z map to the point's x and y. An unchanged point returns before the world,
     * the label or the LOD is touched.
     */
    public void moveTo(Vector3f newPos, boolean immediatelyMove) {
        Point2 tpos = new Point2(newPos.x,newPos.z);
        if (tpos.isEqualTo(position)) {
            return;
        }
        position = tpos;
        world.placePerformer(this, newPos.x, newPos.z, immediatelyMove);
        if (label != null) {
            label.place(newPos.x, newPos.z, immediatelyMove);
        }
        updateLod(immediatelyMove);
    }
    
    /**
     * Point y becomes world z. forceUpdate re-places the performer even at the same point, and
     * each placement re-picks the LOD.
     */
    public void setPosition(Point2 newPosition, boolean forceUpdate, boolean immediate){
        if (newPosition.isEqualTo(position) && !forceUpdate) {
            return;
        }
        position = newPosition;
        float x = position.x;
        float z = position.y;
        world.placePerformer(this,x,z,immediate);
        if (label != null) {
            label.place(x,z, immediate);
        }
        updateLod(immediate);
    }
    
    public void placeAt(Point2 p, boolean immediately) {
        setPosition(p,false,immediately);
    }
    
    /**
     * Moves to (1000,1000) without forcing, so a repeat call at that point does nothing.
     */
    public void moveOffscreen(boolean doit) {
        placeAt(new Point2(1000,1000),doit);
    }

    /**
     * Re-places at the stored position with no equality check and no LOD update. forceUpdate is
     * passed on as the immediate flag.
     */
    public void refreshPosition(boolean forceUpdate){
        if (position == null) {
            return;
        }
        float x = position.x;
        float z = position.y;
        world.placePerformer(this,x,z,forceUpdate);
        if (label != null) {
            label.place(x,z, forceUpdate);
        }
    }
    
    public float getHipAngle() {
        return hipAngle;
    }
    
    public void setHipAngle(float newAngle, boolean forceUpdate, boolean immediate) {
        // The no-angle marker becomes 0 before comparing, so the stored hip angle never holds it
        // through this path.
        if (newAngle == Float.MAX_VALUE) {
            if (RealViewApp.DEBUG) {
                System.out.println("trying to set angle to NO_ANGLE at setHipAngle (1)");
            }
            newAngle = 0;
        }
        // The world rotates first and hipAngle is stored after. Without forceUpdate, an equal
        // angle skips both.
        if (newAngle == hipAngle && !forceUpdate) {
            return;
        }
        world.rotatePerformer(this,newAngle,immediate);
        hipAngle = newAngle;
    }
    
    public void setHipAngleQuiet(float newAngle, boolean immediate) {
        if (newAngle == Float.MAX_VALUE) {
            if (RealViewApp.DEBUG) {
                System.out.println("trying to set angle to NO_ANGLE at setHipAngle (2)");
            }
            newAngle = 0;
        }
        setHipAngle(newAngle, false, immediate);
    }
    
    public float getTorsoAngle() {
        return torsoAngle;
    }
    
    /**
     * Brings the torso angle within a half-turn of the hip, then applies only the difference as
     * spine yaw. Hip 3 and torso -3 give 3.283 after normalizing, so the yaw is about 0.283.
     */
    public void updateTorso() {
        float angle = normalizeAngle(torsoAngle,hipAngle); // make sure the angle is close to the hip angle
        angle = angle - hipAngle; // calculate difference
        applyTorso(angle);
    }
    
    public void setTorsoAngle(float newAngle) {
        torsoAngle = newAngle;
        updateTorso();
    }
    
    /**
     * Shifts currentAngle by 2π toward compareAngle when they are more than π apart. Two more
     * checks then handle a negative compareAngle with currentAngle above π/2, and compareAngle
     * above π/2 with a negative currentAngle. Compare -1 and current 2 give 2 - 2π = -4.283.
     */
    public float normalizeAngle(float currentAngle, float compareAngle) {
        if ((compareAngle - currentAngle) > FastMath.PI) {
            currentAngle = currentAngle + FastMath.TWO_PI;
        }
        if (currentAngle - compareAngle > FastMath.PI) {
            currentAngle = currentAngle - FastMath.TWO_PI;
        }
        
        if (compareAngle < 0 && currentAngle > FastMath.HALF_PI) {
            currentAngle = currentAngle - FastMath.TWO_PI;
        }
        
        if (compareAngle > FastMath.HALF_PI && currentAngle < 0) {
            currentAngle = currentAngle + FastMath.TWO_PI;
        }
        
        return currentAngle;
    }
    
    /**Change body rotation.
     */
    void applyTorso(float angle) {
        setBodyYaw(angle,false);
    }
    
    public float getBodyYaw() {
        return bodyYaw;
    }
    
    /**
     * Re-sends the stored yaw without changing it.
     */
    public void applyBodyYaw() {
        body.updateSpine(bodyYaw);
    }
    
    public void resetBodyYaw() {
        bodyYaw = 0;
        body.updateSpine(bodyYaw);
    }
    
    // The yaw is only applied when it changes and suppress is false.
    public void setBodyYaw(float newYaw, boolean suppress) {
        if ((newYaw != bodyYaw) && (!suppress)) {
            body.updateSpine(newYaw);
            bodyYaw = newYaw;
        }
    }
    
    public void resetTorso() {
        torsoAngle = 0;
        applyTorso(0);
    }
    
    /**
     * Swaps the avatar for another variant. variantId must be set before init, because init
     * fetches the body by it and keeps it when given null data. The stored angles, equipment and
     * hat are re-applied to the new body before it is attached again.
     */
    public void setVariant(int newVariant, boolean canQueue) {
        if (variantId == newVariant) {
            return;
        }
        world.detachPerformer(this,false,canQueue);
        variantId = newVariant;
        init(null,canQueue);
        world.attachPerformer(this,canQueue);
        // the new body starts at the origin, so it is moved to where the old one stood
        refreshPosition(canQueue);
    }
    
    /**
     * Clears animationId so that stopAnimation does not replay the old equipment's animation.
     */
    public void setBodyId(int newBody, boolean canQueue) {
        if (bodyId == newBody) {
            return;
        }
        body.equipBody(newBody, canQueue);
        bodyId = newBody;
        animationId = -1;
    }
    
    public void setHandId(int newHand, boolean canQueue) {
        if (handId == newHand) {
            return;
        }
        body.equipHat(newHand, canQueue);
        handId = newHand;
    }

    //Find the best LOD level for a given list of cameras.
    private int computeLod() {
        int highestLod = 2;
        for (ViewCamera cam : (Iterable<ViewCamera>) world.getViews()) {
            if (cam.isVisible(getSpatial().getWorldBound())) {
                if (getSpatial().getLocalTranslation().distance(cam.getLocation()) < 15f) {
                    highestLod = 0;
                } else if (getSpatial().getLocalTranslation().distance(cam.getLocation()) < 40f) {
                    highestLod = Math.min(highestLod, 1);
                } else {
                    highestLod = Math.min(highestLod, 2);
                }
            }
        }
        return highestLod;    
    }

    /**
     * Returns early when the body is already on this channel. Otherwise the channel is switched
     * and the first child of the model, which must be a Node, gets mesh LOD level 8 for lod 2, 6
     * for lod 1 and 0 for lod 0.
     */
    void applyLod(int lod, boolean force) {
        if (body.isChannel(lod)) {
            return;
        }
        body.setChannel(lod);

        int lodLevel = 0;
        if (lod == 2) {
            lodLevel = 8;
        } else if (lod == 1) {
            lodLevel = 6;
        }
        ((Node) body.getModel()).getChild(0).setLodLevel(lodLevel);
    }
    
    /**Figure out which LOD a performer should use and go get it.
     */
    void updateLod(boolean newSlowest) {
        int newLod = computeLod();
        applyLod(newLod, newSlowest);
    }
    
    /**Return the current performer LOD.
     * */
    public int getLod() {
        return body.getChannel();
    }
    
    /**
     * Register this performer with the world's views.
     */
    void registerPerformer(boolean canQueue) {
        world.getViews().updateCamera(this,canQueue);
    }

    String getName(){
        // Uses the marker's label. getDisplayName below uses the marker's name instead.
        return source == null ? "" : source.getLabel();
    }
    
    /** Accessor for the name label.
     */
    PerformerLabel getLabel(){
        return label;
    }
    
    void setEnabled(boolean state) {
        enabled = state;
    }
    
    boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Reset the state variables from the given visual data.
     */
    public void reset(PerformerVisuals vdata) {
        // Ids go back to -1 so that later apply and queue calls see every incoming value as a
        // change. Style codes and facing come straight from vdata. Footfall ranges are not cleared
        // here.
        position = null;
        variantId = -1;
        bodyId = -1;
        handId = -1;
        animationId = -1;
        walkStyle = vdata.getWalkStyle();
        walkVariant = vdata.getStandStyle();
        stepType = vdata.getFaceStyle();
        stepMode = vdata.getWalkPace();
        hipAngle = vdata.getFaceAngle();
        bodyYaw = 0;
        torsoAngle = 0;
        nextStepTime = -1;
        stepOffset = 0;
        stepSide = 0;
        lastStep = -1;
    }
    
    /**
     * Floating text that follows the performer. It is built hidden, and setVisible shows it only
     * while the owning performer is enabled.
     */
    class PerformerLabel {
        
        private Performer performer;     // The associated Performer.
        private BitmapText text;         // The 2Dtext marker object.
        private boolean visible = false;  // Tracks visibility state.
        
        /**
         * Last placement coordinates, reused when the label becomes visible again. The height is
         * fixed at 2.
         */
        private float x;                    // The text marker's X and Y position.
        private float height;
        private float y;
        
        public PerformerLabel(Performer p) {
            performer = p;
            create();
            // Text set to the marker's name. If that is empty, setText falls back to the marker
            // label or an id-based string.
            setText(getDisplayName());
        }
        
        /**
         * Build the label text at the performer's position.
         */
        private void create() {
            // Create the text for the marker using the default font.
            BitmapFont fnt = world.getAssetManager().loadFont("Interface/Fonts/Default.fnt");
            // Built at the outer performer's current position, so position must be set before a
            // label is made.
            text = new BitmapText(fnt, false);
            text.setColor(ColorRGBA.White);
            text.setSize(0.25f);
            // Rotated a quarter turn and drawn in the translucent bucket without shadows.
            text.rotate(0f, 0f, FastMath.HALF_PI);
            text.setQueueBucket(RenderQueue.Bucket.Translucent);
            text.setShadowMode(RenderQueue.ShadowMode.Off);
            text.setCullHint(Spatial.CullHint.Dynamic);

            x = position.x;
            height = 2f;
            y = position.y;
        }
        
        /**
         * Hide the label and release its text.
         */
        void destroy(boolean inQueue) {
            // Hidden first so that the world still receives the text object before it is dropped.
            setVisible(false,inQueue);
            text = null;
        }
        
        void place(float newX, float newY, boolean canQueue) {
            x = newX;
            y = newY;
            world.placeLabel(text,x,height,y,canQueue);
        }
        
        /**
         * An empty string selects the marker label, or a localized prefix followed by the
         * performer id when the label is also empty.
         */
        void setText(String newText){
            if (newText.length() == 0) {
                if (getName().length() == 0){
                    text.setText(StringResources.getString("realView.RVPerformer.2")+performer.getId());
                }else{
                    text.setText(getName());
                }
            }
            else {
                text.setText(newText);
            }
        }
        
        float distanceTo(Vector3f npos) {
            return text.getLocalTranslation().distance(npos);
        }
        
        void setRotation(float newAngle) {
            Quaternion nrot = new Quaternion();
            // Two fixed quarter turns around the chosen angle, so the text can be turned to the
            // given heading.
            nrot.fromAngles(FastMath.HALF_PI, -newAngle, FastMath.HALF_PI);
            text.setLocalRotation(nrot);
        }
        
        void setVisible(boolean enableVisibility, boolean canQueue) {
            // A disabled performer's label can only be hidden. Showing the label re-places it at
            // its last coordinates.
            if (!enabled) {
                enableVisibility = false;
            }
            if (visible == enableVisibility) {
                return;
            }
            visible = enableVisibility;
            if (visible) {
                world.showLabel(text,canQueue);
                place(x,y,canQueue);
            } else {
                world.hideLabel(text,canQueue);
            }
        }
    }
    
    
    /**
     * Set performerId of this performer.
     */
    public void setId(int id){
        performerId = id;
    }
    
    /**
     * Return performerId of this performer.
     */
    public int getId() {
        return performerId;
    }
    
    String getDisplayName() {
        return source == null ? "" : source.getName();
    }
    
    String getTag() {
        return tag;
    }
    
    
    /**
     * Return a reference to the geometry view of this performer.
     */
    public Spatial getSpatial() {
        return body.getModel();
    }
    
    /**
     * Returns the RVPerformer as a string.
     */
    @Override
    public String toString() {
        // The LOD comes from the body before the null check that guards the body name.
        StringBuffer b = new StringBuffer("RVPerformer: ID=" + performerId + " LOD="+getLod());
        if (body != null) {
            b.append(" Body="+body.getName());
        }
        return b.toString();
    }
    
    /**
     * False when any recorded footfall range contains the time, including at its ends.
     */
    private boolean isClear(float time) {
        for(int i = 0; i < stepRanges.size(); i++) {
            if (((TimeRange)stepRanges.elementAt(i)).contains(time)) {
                return false;
            }
        }
        return true;
    }
    
    public void clear() {
        stepRanges.clear();
    }
    
    /**Attach a marker to a performer.
     */
    public void attach(Marker mk, char t, boolean isQueued) {
        // Creates a label only when none exists and the performer is enabled. An existing label
        // just gets the new marker's name. The performer is registered with the views on every
        // call.
        source = mk;
        
        tag = t+"";
        
        if (label == null) {
            if (enabled) {
                label = new PerformerLabel(this);
            }
        } else {
            label.setText(getDisplayName());
        }
        registerPerformer(isQueued);
    }
    
    public void dispose(boolean doit) {
        // The body is released before the label, and both references are cleared.
        body.dispose(doit);
        body = null;
        if (label != null) {
            label.destroy(doit);
        }
        label = null;
    }
    
    public boolean isReady() {
        return body.isDisposed();
    }
    
    /**
     * Converts a floor point to world coordinates relative to this performer's model.
     */
    public Vector3f toWorld(Point2 input) {
        return world.toWorld(input,getSpatial());
    }
}
