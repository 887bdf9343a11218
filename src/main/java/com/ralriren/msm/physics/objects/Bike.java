/*
 * Builds a motorbike as one particle system of rear wheel, front wheel, frame and rider, each with
 * z locking on, and steps it every frame with player input and crash logic. The input setters only
 * store magnitudes; update turns them into forces on fixed particles just before the physics step
 * and then clears them, so input has to be set again each frame. After the step, update runs
 * contact timers for the airborne and wheel-in-air flags, tracks broken suspension and lost
 * wheels, and keeps a rolling sum of frame spin that throws the rider off. A thrown rider becomes
 * a crash after a delay. A crash ends by firing a reset-request event, and the bike is only reset
 * when reset is called.
 */
package com.ralriren.msm.physics.objects;

import com.jme.image.Texture;
import com.jme.scene.TriMesh;
import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.gameobject.GameObject;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.physics.collision.ConstraintCollisionBikeWheel;
import com.ralriren.msm.physics.collision.ConstraintCollisionObject;
import com.ralriren.msm.physics.collision.ConstraintCollisionParticles;
import com.ralriren.msm.physics.collision.ParticleObjectEffectCollisionSpray;
import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.physics.collision.IntersectionResult;
import com.ralriren.physics.particle.Force;
import com.ralriren.physics.particle.Particle;
import com.ralriren.physics.particle.ParticleEffectsSystem;
import com.ralriren.physics.particle.ParticleSystem;
import com.ralriren.sound.CompositeSFX;
import com.ralriren.utils.math.Vector3d;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

public class Bike extends ParticleSystem {

    /**
     * Per-sample spin thresholds. update multiplies each by the 40-slot buffer length, giving 6.4
     * and -4.8, and compares them with the rolling sum of absolute frame angular velocity.
     */
    private static final double THROW_RIDER_AT_MAX_ANGULAR_VELOCITY = 0.16;
    private static final double THROW_RIDER_AT_MIN_ANGULAR_VELOCITY = -0.12;
    
    Properties props;
    BikeWheel frontWheel;
    BikeWheel rearWheel;
    BikeRider rider;
    BikeFrame frame;
    TriMesh collisionMesh;
    /**
     * Plane that setZPosition locks the wheels and frame to; the constructor sets it from the
     * start position.
     */
    double zPosition = 0;

    CollisionStructure grid;

    // input
    Force[] boostForces;
    /**
     * Two forces on the handlebar and the rear damper attachment that push the bike perpendicular
     * to its axle line; doGlide also adds lift to them.
     */
    Force[] jumpForces;
    Force[] jetpackForces;
    /**
     * Rear and front axle. The vector from index 0 to index 1 is the bike's lengthwise axis, used
     * to orient boost and jump.
     */
    Particle[] boostDirectionParticles;
    /**
     * Stored as foot, knee pairs for the left leg (0,1) and right leg (2,3); each jetpack force
     * points from foot to knee.
     */
    Particle[] jetpackParticles;
    
    /**
     * These three flag pairs start true, but update recomputes them every frame from the 0.2 s
     * timers, so comparing a flag with its previous-frame twin shows the frame of take-off or
     * landing.
     */
    boolean airborne = true;
    boolean airbornePreviousFrame = true;
    
    boolean frontWheelInAir = true;
    boolean frontWheelInAirPreviousFrame = true;
    
    boolean rearWheelInAir = true;
    boolean rearWheelInAirPreviousFrame = true;
    
    EventManager eventManager;
    
    /**
     * Seconds since the last reset; the spin check that throws the rider is skipped until this
     * exceeds 1.
     */
    float timeSinceLastReset = 0;
    
    /**
     * Distance between the two wheels' centers of mass, measured once in the constructor.
     */
    double axleDistance = 0;
    

    // for collisions
    protected ConstraintCollisionParticles riderCollision;

    protected ConstraintCollisionObject frontWheelCollision;
    protected ConstraintCollisionObject rearWheelCollision;

    protected ConstraintCollisionObject frameCollision;

    /**
     * Installed as the rider collision callback. It crashes the bike and then clears itself, so it
     * fires once until reset installs it again.
     */
    protected Callable callCrashOnCollisionWithRider;
    protected Callable playSoundOnCollisionWithRider;

    protected CompositeSFX sfx;

    protected GameObject gameObject;

    /**
     * Builds nothing: all parts, forces and collision constraints stay null.
     */
    public Bike(Vector3d position, TriMesh mesh, int type) {

    }

    /**
     * Builds the parts around position using per-axis scales, registers their forces and collision
     * constraints against grid, and saves the result as the reset state. gameObject may be null
     * only when grid is null too, because the collision setup calls isTurbo on it.
     */
    public Bike(Properties props, Vector3d position, double xScale, double yScale, double wheelScale,
            CollisionStructure grid, int type, ParticleEffectsSystem effectsSystem, BikeGameObject gameObject) {
        this.gameObject = gameObject;
        if (gameObject != null)
            this.eventManager = gameObject.getEventManager();

        this.props = props;
        this.grid = grid;

        // do particle system setup
        rearWheel = new BikeWheel("RearWheel");
        // Wheel centers sit at fixed offsets from position. With xScale and yScale of 1, the rear
        // is at +30,+25 and the front at +142,+26, and the last argument is 51 * 0.5 = 25.5 when
        // wheelScale is 1.
        rearWheel.init(new Vector3d(position.x + 30 * xScale, position.y + 25 * yScale, position.z), true, 1.5, 51 * wheelScale * 0.5);
        rearWheel.setLockedZ(true);
        frontWheel = new BikeWheel("FrontWheel");
        frontWheel.init(new Vector3d(position.x + 142 * xScale, position.y + 26 * yScale, position.z), true, 1.5, 51 * wheelScale * 0.5);
        frontWheel.setLockedZ(true);
        
        Vector3d tempVec1 = rearWheel.getCenterOfMass(new Vector3d());
        // Front minus rear center of mass. Its length is about 112 at unit scales if the centers
        // of mass match the wheel positions above.
        axleDistance = frontWheel.getCenterOfMass(new Vector3d()).subtractLocal(tempVec1).length();

        // The frame is built between the two wheel centers, so the wheels have to exist first.
        frame = new BikeFrame(position, rearWheel.getWheelCenter(), frontWheel.getWheelCenter(), xScale,
                yScale, 6.5);
        frame.setLockedZ(true);
        // put particle system in same z position
        setLockedZ(true);

        rearWheel.setThrottleParticle(frame.getRearDamperAttachment());
        frontWheel.setThrottleParticle(frame.getForkHelper());

        // Boost forces act on the fork helper and the handlebar. They start at zero, and doBoost
        // or doGlide rewrites their direction and magnitude on every update.
        boostForces = new Force[2];
        boostForces[0] = new Force(frame.getForkHelper(), new Vector3d(1,0,0), 0);
        boostForces[1] = new Force(frame.getHandlebar(), new Vector3d(1,0,0), 0);
        frame.addForce(boostForces[0]);
        frame.addForce(boostForces[1]);
        boostDirectionParticles = new Particle[2];
        boostDirectionParticles[0] = frame.getRearAxle();
        boostDirectionParticles[1] = frame.getFrontAxle();
        
        jumpForces = new Force[2];
        jumpForces[0] = new Force(frame.getHandlebar(), new Vector3d(1,0,0), 0);
        jumpForces[1] = new Force(frame.getRearDamperAttachment(), new Vector3d(1,0,0), 0);
        frame.addForce(jumpForces[0]);
        frame.addForce(jumpForces[1]);

        // The rider is built from the frame, so it is created after it.
        rider = new BikeRider(position, 8, frame, xScale, yScale);
        rider.setLockedZ(true);
        
        // Jetpack forces push on each foot; doJetpack points them along the foot-to-knee vectors.
        jetpackForces = new Force[2];
        jetpackForces[0] = new Force(rider.getLeftFoot(), new Vector3d(1,0,0), 0);
        jetpackForces[1] = new Force(rider.getRightFoot(), new Vector3d(1,0,0), 0);
        rider.addForce(jetpackForces[0]);
        rider.addForce(jetpackForces[1]);
        
        jetpackParticles = new Particle[4];
        jetpackParticles[0] = rider.getLeftFoot();
        jetpackParticles[1] = rider.getLeftKnee();
        jetpackParticles[2] = rider.getRightFoot();
        jetpackParticles[3] = rider.getRightKnee();

        addParticleObject(rearWheel);
        addParticleObject(frontWheel);
        addParticleObject(frame);
        addParticleObject(rider);

        // This must be set so the bike can be reset later
        saveInitialState();
        setZPosition(position.z);

        // setup collisions
        if (grid != null) {
            // Turbo changes only wheel friction: the rear gets 450 instead of 45 and the front 25
            // instead of 45, while elasticity stays 0.8.
            rearWheelCollision = new ConstraintCollisionBikeWheel(rearWheel, grid);
            rearWheelCollision.setElasticity(.8);
            if (gameObject.isTurbo())
                rearWheelCollision.setFriction(450);
            else
                rearWheelCollision.setFriction(45);

            frontWheelCollision = new ConstraintCollisionBikeWheel(frontWheel, grid);
            frontWheelCollision.setElasticity(.8);
            if (gameObject.isTurbo())
                frontWheelCollision.setFriction(25);
            else
                frontWheelCollision.setFriction(45);

            callCrashOnCollisionWithRider = new Callable() {
                public Object call() {
                    crash(.99999);
                    riderCollision.setCallOnCollision(null);
                    return null;
                }
            };
            
            // Contact by any remaining rider particle calls callCrashOnCollisionWithRider.
            riderCollision = new ConstraintCollisionParticles(rider.getParticles(), grid, callCrashOnCollisionWithRider);
            // remove the feet from collision detection when riding
            riderCollision.removeParticle(rider.getRightFoot());
            riderCollision.removeParticle(rider.getLeftFoot());
            riderCollision.setElasticity(.5);
            riderCollision.setFriction(.2);

            // Frame collision has no callback and stays inactive until throwRider or crash turns
            // it on; reset turns it off again.
            frameCollision = new ConstraintCollisionObject(frame, grid, null);
            // disregard frame collisions until bike crash
            frameCollision.setActive(false);
            
            // All four collision constraints are attached to the frame object, even though they
            // test rider and wheel particles as well.
            frame.addConstraint(riderCollision);
            frame.addConstraint(frameCollision);
            frame.addConstraint(rearWheelCollision);
            frame.addConstraint(frontWheelCollision);

            
            
            Texture texture = null;
            try {
                // A failed load is only logged, and the bike is then built without the dirt spray.
                texture = (Texture)ResourceManager.getInstance().load("texture", "dirtparticle_tiki", null);
            } catch (IOException e) {
                Logger.getLogger(Bike.class.getName()).severe("Could not load texture for dirt particles");
            }
            if (texture != null) {
                // One spray effect is shared by all four collision constraints. It emits every
                // 1/700 s, about 700 particles a second, and each particle lives 0.6 s under a
                // gravity of 60 downward in y.
                ParticleObjectEffectCollisionSpray spray = new ParticleObjectEffectCollisionSpray(1000,
                        texture);
                spray.setEmitInterval(1d / 700d);
                spray.setLifeTime(0.6);
                spray.setGravity(new Vector3d(0, -60, 0));
                effectsSystem.addParticleObject(spray);
                rearWheelCollision.setCollisionSpray(spray);
                // The spray particles themselves bounce off grid with elasticity 0.6.
                ConstraintCollisionObject tempCC = new ConstraintCollisionObject(spray, grid, null);
                tempCC.setElasticity(.6);
                spray.addConstraint(tempCC);
                frontWheelCollision.setCollisionSpray(spray);
                frameCollision.setCollisionSpray(spray);
                riderCollision.setCollisionSpray(spray);
                // Only the rider constraint changes its spray sensitivity; the other constraints
                // keep theirs as built.
                riderCollision.setSpraySensitivity(.00000001);
            }
        }
    }

    /**
     * Starts the thrown-off phase once. It returns early if the rider is already thrown or the
     * bike is crashing, zeroes the timer that update compares with 0.7 s, and turns on foot and
     * frame collisions so the loose rider and the frame can hit the ground.
     */
    private void throwRider() {
        if (thrownRiderOff || crashing)
            return;
        thrownRiderOff = true;
        
        riderBeenThrownOffForTime = 0;
        
        getRider().onViolentSpinning();
        
        // add rider feet to collision testing
        riderCollision.addParticle(rider.getRightFoot());
        riderCollision.addParticle(rider.getLeftFoot());
        frameCollision.setActive(true);
    }
    
    /**
     * thrownRiderOff and crashing are never both true. throwRider refuses while crashing, crash
     * clears thrownRiderOff, and reset clears both.
     */
    private boolean thrownRiderOff = false;
    private boolean crashing = false;
    private float riderBeenCrashingForTime = 0;
    private float riderBeenLayingStillForTime = 0;
    private float riderBeenThrownOffForTime = 0;

    /**
     * Timer limits in seconds. A crash requests a reset after 20 s in total or after 1.7 s lying
     * still, and a thrown rider crashes after 0.7 s.
     */
    private static float maxCrashTimeBeforeReset = 20;
    private static float maxThrownOffTimeBeforeCrash = 0.7f;
    private static float timeToLieStillBeforeReset = 1.7f;
    /**
     * Event objects are reused; their gameObject argument is overwritten before each fire.
     */
    private Event crashedEvent = new Event("Crashed", new String[][] { // gameobject
            new String[] { "gameObject" }, new String[] { "" } });
    private Event backOnBikeEvent = new Event("BackOnBike", new String[][] { // gameobject
            new String[] { "gameObject" }, new String[] { "" } });
    private static final String requestResetEvent = "ResetAfterCrashRequested";
    
    /**
     * Does nothing if already crashing. Otherwise it fires the Crashed event, switches from the
     * thrown-off state to the crashing state with fresh timers, turns on foot and frame
     * collisions, and passes the impact to every part. It needs a non-null gameObject and
     * eventManager, which it uses without checks.
     */
    public void crash(double impact) {
        if (crashing) return;
        crashedEvent.setArgument("gameObject", gameObject.getName());
        eventManager.fireEvent(crashedEvent);
        crashing = true;
        thrownRiderOff = false;
        riderBeenCrashingForTime = 0;
        riderBeenLayingStillForTime = 0;
        
        // add rider feet to collision testing
        riderCollision.addParticle(rider.getRightFoot());
        riderCollision.addParticle(rider.getLeftFoot());
        frameCollision.setActive(true);

        rider.crash(impact);
        // The wheels and frame get the impact reduced by 0.0001, so the default 0.99999 becomes
        // 0.99989.
        frontWheel.crash(impact-0.0001);
        rearWheel.crash(impact-0.0001);
        frame.crash(impact-0.0001);
    }

    public void reset(Vector3d initialPosition) {
        reset(initialPosition, false);
    }

    /**
     * Fires BackOnBike when a game object exists and clears every crash, thrown-off, suspension
     * and wheel-loss timer. It then puts collisions back into riding mode, restores the saved
     * state at initialPosition and resets each part.
     */
    public void reset(Vector3d initialPosition, boolean keepZ) {
        if (gameObject != null) {
            backOnBikeEvent.setArgument("gameObject", gameObject.getName());
            eventManager.fireEvent(backOnBikeEvent);
        }
        crashing = false;
        thrownRiderOff = false;
        riderBeenCrashingForTime = 0;
        riderBeenLayingStillForTime = 0;
        rearSuspensionBeenBrokenFor = 0;
        frontSuspensionBeenBrokenFor = 0;
        wheelLostForTime = 0;
        wheelLost = false;

        // remove rider feet from collision testing
        if (riderCollision != null) {
            riderCollision.removeParticle(rider.getRightFoot());
            riderCollision.removeParticle(rider.getLeftFoot());
            // Re-arms the rider crash callback, which callCrashOnCollisionWithRider cleared when
            // it fired.
            riderCollision.setCallOnCollision(callCrashOnCollisionWithRider);
        }
        
        // don't do crash collisions
        if (frameCollision != null)
            frameCollision.setActive(false);
        
        // Drops any crash callable that update installed after a lost wheel.
        if (frontWheelCollision != null)
            frontWheelCollision.setCallOnCollision(null);
        if (rearWheelCollision != null)
            rearWheelCollision.setCallOnCollision(null);
        
        // curCenterOfMass is the rider's center of mass and is only refreshed while crashing, so
        // keepZ takes the z from the last crashing frame. This also writes into the caller's
        // vector.
        if (keepZ)
            initialPosition.z = curCenterOfMass.z;
        
        resetToInitialState(initialPosition);
        rider.reset();
        frontWheel.reset();
        rearWheel.reset();
        frame.reset();
        
        timeSinceLastReset = 0;
    }
    
    /**
     * Sets wheelLost, which starts the timer in update that arms a crash on the wheel's next
     * contact.
     */
    private void loseRearWheel() {
        frame.loseRearWheel();
        wheelLost = true;
    }
    
    private void loseFrontWheel() {
        frame.loseFrontWheel();
        wheelLost = true;
    }

    public void releaseFeet() {
        rider.releaseFeet();
    }

    /**
     * Only fires ResetAfterCrashRequested with this bike's name; nothing here resets the bike.
     * update fires it again on every frame in which the condition still holds.
     */
    private void requestReset() {
        eventManager.fireEvent(requestResetEvent, new String[][] {
            // gameObject
            new String[] {"gameObject"},
            new String[] { gameObject.getName() }
        });
    }
    
    /**
     * Rider center of mass on the previous and the current crashing frame; their difference
     * decides whether the rider is lying still.
     */
    private Vector3d lastCenterOfMass = new Vector3d();
    private Vector3d curCenterOfMass = new Vector3d();
    private float airborneForTime = 0;
    private float frontWheelInAirForTime = 0;
    private float rearWheelInAirForTime = 0;
    
    /**
     * Seconds a broken suspension is tolerated before that side's wheel is lost, and seconds after
     * a wheel loss before contact on that wheel crashes the bike.
     */
    private float loseWheelsAfterTime = 1;
    private float rearSuspensionBeenBrokenFor = 0;
    private float frontSuspensionBeenBrokenFor = 0;
    private boolean wheelLost = false;
    private float wheelLostForTime = 0;
    private float wheelLostTimeBeforeCrash = 2;
    
    /**
     * Steps only the physics: no input forces are applied, and no timers, flags or crash checks
     * run.
     */
    public void updateParticleSystemOnly(float deltaTime) {
        super.update(deltaTime);
    }
    
    /**
     * Per-frame step. Input forces are set before super.update so they act in this step, and every
     * check after it reads the new positions and contact state.
     */
    @Override
    public void update(float deltaTime) {
        timeSinceLastReset += deltaTime;
        
        // do boosts
        getCenterOfMass(centerOfMass);
        // The center of mass computed just above is shared by doBoost, doJump and doGlide as the
        // pivot for splitting their forces.
        doBoost();
        doJump();
        
        doJetpack();
        
        // Runs after doJump and doBoost: it adds lift on top of the jump forces already set and
        // replaces the boost forces with drag.
        doGlide(deltaTime);
        
        super.update(deltaTime);
        
        if (frame.isRearSuspensionBroken()) {
            rearSuspensionBeenBrokenFor += deltaTime;
            // Once past 1 s, loseRearWheel runs again on every later frame while the suspension
            // stays broken.
            if (rearSuspensionBeenBrokenFor > loseWheelsAfterTime)
                loseRearWheel();
        }
        if (frame.isFrontSuspensionBroken()) {
            frontSuspensionBeenBrokenFor += deltaTime;
            if (frontSuspensionBeenBrokenFor > loseWheelsAfterTime)
                loseFrontWheel();
        }

        if (wheelLost) {
            wheelLostForTime += deltaTime;
            // After 2 s without a wheel, the wheel whose suspension broke gets a crash callable,
            // so its next contact crashes the bike. The 0.001 check skips a side whose timer never
            // started.
            if (wheelLostForTime > wheelLostTimeBeforeCrash) {
                Callable crashCallable = new Callable<Object>() {
                    public Object call() throws Exception {
                        crash();
                        return null;
                    }
                };
                if (frontSuspensionBeenBrokenFor > 0.001f)
                    frontWheelCollision.setCallOnCollision(crashCallable);
                if (rearSuspensionBeenBrokenFor > 0.001f)
                    rearWheelCollision.setCallOnCollision(crashCallable);
            }
        }

        // A crash ends in a reset request either after 20 s in total or once the rider has moved
        // less than sqrt(0.0005), about 0.022, per frame for more than 1.7 s. Any larger movement
        // restarts the still timer.
        if (crashing) {
            lastCenterOfMass.set(curCenterOfMass);
            getRider().getCenterOfMass(curCenterOfMass);
            riderBeenCrashingForTime += deltaTime;
            if (riderBeenCrashingForTime > maxCrashTimeBeforeReset) {
                requestReset();
            } else if (curCenterOfMass.subtract(lastCenterOfMass).lengthSquared() < .0005) {
                riderBeenLayingStillForTime += deltaTime;
                if (riderBeenLayingStillForTime > timeToLieStillBeforeReset) {
                    requestReset();
                }
            } else
                riderBeenLayingStillForTime = 0;
        }
        // Airborne means none of the four constraints touched anything; the flag below turns true
        // only after more than 0.2 s of this.
        if (!riderCollision.isInContact() && !frameCollision.isInContact() && !frontWheelCollision.isInContact() && !rearWheelCollision.isInContact())
            airborneForTime += deltaTime;
        else
            airborneForTime = 0;

        // A wheel counts as in the air only when it has no contact and no ground within 1.1 radii
        // straight below its center, for example 28.05 for a radius of 25.5.
        if (!frontWheelCollision.isInContact() && !particleNearGround(getFrontWheel().getWheelCenter(), getFrontWheel().getRadius() * 1.1))
            frontWheelInAirForTime += deltaTime;
        else
            frontWheelInAirForTime = 0;
        if (!rearWheelCollision.isInContact() && !particleNearGround(getRearWheel().getWheelCenter(), getRearWheel().getRadius() * 1.1))
            rearWheelInAirForTime += deltaTime;
        else
            rearWheelInAirForTime = 0;
        // Each previous-frame flag is saved before its flag is recomputed, so the is and was
        // getters differ on exactly the frame of change.
        airbornePreviousFrame = airborne;
        airborne = airborneForTime > 0.2f;
        frontWheelInAirPreviousFrame = frontWheelInAir;
        frontWheelInAir = frontWheelInAirForTime > 0.2f;
        rearWheelInAirPreviousFrame = rearWheelInAir;
        rearWheelInAir = rearWheelInAirForTime > 0.2f;

        // thrown off stuff
        if (thrownRiderOff) {
            // A thrown rider turns into a crash after 0.7 s; crash clears thrownRiderOff, which
            // stops this timer.
            riderBeenThrownOffForTime += deltaTime;
            if (riderBeenThrownOffForTime > maxThrownOffTimeBeforeCrash) {
                crash();
            }
        }
        
        if (timeSinceLastReset > 1 && !thrownRiderOff) {
            // rolling sum over the last prevAngVel.length angular velocities
            double absAngularVelocity = Math.abs(getFrame().getAngularVelocity());
            // The sample is written at the current slot. The slot after it, which holds the oldest
            // stored value, is then subtracted, so angVelMean stays a running sum rather than a
            // mean.
            prevAngVel[prevAngVelIndex] = absAngularVelocity;
            prevAngVelIndex++;
            if (prevAngVelIndex >= prevAngVel.length)
                prevAngVelIndex = 0;
            angVelMean = angVelMean - prevAngVel[prevAngVelIndex] + absAngularVelocity;
            
            // The limits scale the per-sample thresholds by the buffer length; for example, a sum
            // above 0.16 * 40 = 6.4 throws the rider.
            double upperLimit = THROW_RIDER_AT_MAX_ANGULAR_VELOCITY * prevAngVel.length;
            double lowerLimit = THROW_RIDER_AT_MIN_ANGULAR_VELOCITY * prevAngVel.length;
            if (angVelMean > upperLimit || angVelMean < lowerLimit) {
                throwRider();
            }
        }
    }

    /**
     * Crashes with the default impact of 0.99999.
     */
    private void crash() {
        crash(.99999f);
    }

    /**
     * Ring buffer of recent absolute frame angular velocities, with its write index and running
     * sum; reset does not clear it.
     */
    private double[] prevAngVel = new double[40];
    private int prevAngVelIndex= 0;
    private double angVelMean = 0;
    private Vector3d centerOfMass = new Vector3d();
    /**
     * Scratch vectors overwritten by each call of doBoost, doJump and doGlide.
     */
    private Vector3d boostDirection = new Vector3d();
    private Vector3d perpBoostDirection = new Vector3d();
    private Vector3d boost0DistanceVec = new Vector3d();
    private Vector3d boost1DistanceVec = new Vector3d();
    /**
     * One-shot input magnitudes. Each do-method reads its value once and zeroes it, so a value
     * lasts a single update.
     */
    private double boostMagnitude = 0;
    private double jumpMagnitude = 0;
    private double jetpackMagnitude = 0;
    private boolean gliding;

    /**
     * Pushes along the axle line and splits boostMagnitude between the two targets in inverse
     * proportion to their distance from the center of mass across that line, so both forces have
     * equal moments. For distances 2 and 6, force 0 gets 6/8 = 0.75, force 1 gets 0.25, and 0.75 *
     * 2 = 0.25 * 6.
     */
    private void doBoost() {
        // Values below Float.MIN_VALUE count as no input and zero both forces, so a boost from an
        // earlier frame does not linger.
        if (boostMagnitude < Float.MIN_VALUE) {
            boostMagnitude = 0;
            boostForces[0].setMagnitude(0);
            boostForces[1].setMagnitude(0);
            return;
        }
        boost0DistanceVec.set(boostForces[0].getTarget().position).subtractLocal(centerOfMass);
        boost1DistanceVec.set(boostForces[1].getTarget().position).subtractLocal(centerOfMass);
        boostDirection.set(boostDirectionParticles[1].position).subtractLocal(boostDirectionParticles[0].position);
        // The axle vector crossed with z is perpendicular to it in the plane; dotting each offset
        // with it gives that target's distance from the axle line through the center of mass.
        perpBoostDirection.set(boostDirection).crossLocal(Vector3d.UNIT_Z);
        
        double distance0 = Math.abs(boost0DistanceVec.dot(perpBoostDirection));
        double distance1 = Math.abs(boost1DistanceVec.dot(perpBoostDirection));
        
        double totalDistance = distance0 + distance1;
        
        boostForces[0].setDirection(boostDirection);
        boostForces[1].setDirection(boostDirection);
        
        boostForces[0].setMagnitude(boostMagnitude * (distance1 / totalDistance));
        boostForces[1].setMagnitude(boostMagnitude * (distance0 / totalDistance));

        boostMagnitude = 0;
    }

    
    /**
     * Splits jetpackMagnitude equally, half on each foot, along that leg's foot-to-knee direction.
     * Unlike boost and jump, its setter overwrites the value instead of keeping the larger one.
     */
    private void doJetpack() {
        if (jetpackMagnitude < Float.MIN_VALUE) {
            jetpackMagnitude = 0;
            jetpackForces[0].setMagnitude(0);
            jetpackForces[1].setMagnitude(0);
            return;
        }
        jetpackDirection0.set(jetpackParticles[1].position).subtractLocal(jetpackParticles[0].position);
        jetpackDirection1.set(jetpackParticles[3].position).subtractLocal(jetpackParticles[2].position);
        jetpackForces[0].setDirection(jetpackDirection0);
        jetpackForces[0].setMagnitude(jetpackMagnitude * 0.5);
        jetpackForces[1].setDirection(jetpackDirection1);
        jetpackForces[1].setMagnitude(jetpackMagnitude * 0.5);
        
        jetpackMagnitude = 0;
    }
    private Vector3d jetpackDirection0 = new Vector3d();
    private Vector3d jetpackDirection1 = new Vector3d();
    
    /**
     * Uses the same balancing as doBoost, but the push is perpendicular to the axle line and the
     * split uses each target's distance along it.
     */
    private void doJump() {
        if (jumpMagnitude < Float.MIN_VALUE) {
            jumpMagnitude = 0;
            jumpForces[0].setMagnitude(0);
            jumpForces[1].setMagnitude(0);
            return;
        }
        boost0DistanceVec.set(jumpForces[0].getTarget().position).subtractLocal(centerOfMass);
        boost1DistanceVec.set(jumpForces[1].getTarget().position).subtractLocal(centerOfMass);
        boostDirection.set(boostDirectionParticles[1].position).subtractLocal(boostDirectionParticles[0].position);
        // For an axle along +x, x cross z is -y, and negating gives +y, so an upright bike jumps
        // upward.
        boostDirection.crossLocal(Vector3d.UNIT_Z).multLocal(-1);
        perpBoostDirection.set(boostDirection).crossLocal(Vector3d.UNIT_Z);
        
        double distance0 = Math.abs(boost0DistanceVec.dot(perpBoostDirection));
        double distance1 = Math.abs(boost1DistanceVec.dot(perpBoostDirection));
        
        double totalDistance = distance0 + distance1;
        
        jumpForces[0].setDirection(boostDirection);
        jumpForces[1].setDirection(boostDirection);
        
        jumpForces[0].setMagnitude(jumpMagnitude * (distance1 / totalDistance));
        jumpForces[1].setMagnitude(jumpMagnitude * (distance0 / totalDistance));

        jumpMagnitude = 0;
    }
    
    private float airborneAndGlidingForTime = 0;
    /**
     * Applies lift and drag for one frame when setGliding(true) was called, then clears the flag,
     * so gliding has to be requested every frame.
     */
    private void doGlide(float deltaTime) {
        if (!gliding) return;

        // Airborne gliding time picks the drag coefficient: 0.1 during the first 2 s and 0.15
        // after.
        if (isAirborne())
            airborneAndGlidingForTime += deltaTime;
        else
            airborneAndGlidingForTime = 0;

        gliding = false;

        double liftCoefficient = 0.4f;
        double dragCoefficient;

        // Unit vector from the rear damper anchor to the fork. z crossed with it gives upVec, so
        // for a level bike facing +x, upVec is +y.
        horizontalVec.set(frame.getFork().position).subtractLocal(frame.getRearDamperAnchor().position).normalizeLocal();

        upVec.set(Vector3d.UNIT_Z).crossLocal(horizontalVec);
        double area = 0.5;
        double lift;
        double drag;
        
        // Lift uses only the speed along the bike, while drag uses the full speed. Lift = 0.4 *
        // 0.5 * speed^2, for example 20 at a horizontal speed of 10, and drag = 0.05 or 0.075
        // times the squared velocity.
        double horizontalSpeed = horizontalVelocity.set(horizontalVec).dot(frame.getVelocity());
        
        if (airborneAndGlidingForTime < 2) {
            dragCoefficient = 0.1f;
            lift = horizontalSpeed * horizontalSpeed * liftCoefficient * area;
            drag = frame.getVelocity().lengthSquared() * dragCoefficient * area;
        } else {
            dragCoefficient = 0.15f;
            lift = horizontalSpeed * horizontalSpeed * liftCoefficient * area;
            drag = frame.getVelocity().lengthSquared() * dragCoefficient * area;
        }
        
        // decrease further up
        if (frame.getFork().position.y > 30) {
            // Lift shrinks linearly above y = 30 by 0.07 per unit; for example, at fork height 40
            // it is multiplied by 1 - 0.7 = 0.3.
            lift *= 1 - (0.07f * (frame.getFork().position.y - 30));
        }
            
        // Lift is added to the jump forces and split across the two targets the same way as in
        // doJump.
        boost0DistanceVec.set(jumpForces[0].getTarget().position).subtractLocal(centerOfMass);
        boost1DistanceVec.set(jumpForces[1].getTarget().position).subtractLocal(centerOfMass);
        boostDirection.set(upVec);
        perpBoostDirection.set(boostDirection).crossLocal(Vector3d.UNIT_Z);
        double jumpDistance0 = Math.abs(boost0DistanceVec.dot(perpBoostDirection));
        double jumpDistance1 = Math.abs(boost1DistanceVec.dot(perpBoostDirection));
        double jumpDistanceSum = jumpDistance0 + jumpDistance1;
        jumpForces[0].setDirection(upVec);
        jumpForces[1].setDirection(upVec);
        jumpForces[0].setMagnitude(jumpForces[0].getMagnitude() + lift * (jumpDistance1 / jumpDistanceSum));
        jumpForces[1].setMagnitude(jumpForces[1].getMagnitude() + lift * (jumpDistance0 / jumpDistanceSum));

        
        boost0DistanceVec.set(boostForces[0].getTarget().position).subtractLocal(centerOfMass);
        boost1DistanceVec.set(boostForces[1].getTarget().position).subtractLocal(centerOfMass);
        // Drag points against the frame's velocity and overwrites the boost forces, split by each
        // target's distance from the velocity line.
        boostDirection.set(frame.getVelocity());
        boostDirection.multLocal(-1);
        perpBoostDirection.set(boostDirection).crossLocal(Vector3d.UNIT_Z);
        
        double boostDistance0 = Math.abs(boost0DistanceVec.dot(perpBoostDirection));
        double boostDistance1 = Math.abs(boost1DistanceVec.dot(perpBoostDirection));
        
        double boostDistanceSum = boostDistance0 + boostDistance1;
        
        boostForces[0].setDirection(boostDirection);
        boostForces[1].setDirection(boostDirection);
        
        boostForces[0].setMagnitude(drag * (boostDistance1 / boostDistanceSum));
        boostForces[1].setMagnitude(drag * (boostDistance0 / boostDistanceSum));
    }
    
    /**
     * Probes a segment from the particle straight down in -y by particleRadius and reports any
     * grid hit. The hit details go into a reused result that is ignored.
     */
    private boolean particleNearGround(Particle particle, double particleRadius) {
        tempVec.set(particle.position);
        tempVec.y -= particleRadius;
        return grid.intersectSegment(particle.position, tempVec, dummyResult);
    }
    private Vector3d tempVec = new Vector3d();
    private IntersectionResult dummyResult = new IntersectionResult();
    private Vector3d horizontalVec = new Vector3d();
    private Vector3d upVec = new Vector3d();
    private Vector3d horizontalVelocity = new Vector3d();
    
    /**
     * Keeps the largest value requested since the last update, so several calls in one frame do
     * not add up.
     */
    public void setBoostMagnitude(double boostMagnitude) {
        if (boostMagnitude > this.boostMagnitude)
            this.boostMagnitude = boostMagnitude;
    }
    /**
     * Follows the same largest-per-frame rule as setBoostMagnitude.
     */
    public void setJumpMagnitude(double jumpMagnitude) {
        if (jumpMagnitude > this.jumpMagnitude)
            this.jumpMagnitude = jumpMagnitude;
    }

    // getters and setters
    public BikeFrame getFrame() {
        return frame;
    }

    public void setFrame(BikeFrame frame) {
        this.frame = frame;
    }

    public BikeWheel getFrontWheel() {
        return frontWheel;
    }

    public void setFrontWheel(BikeWheel frontWheel) {
        this.frontWheel = frontWheel;
    }

    public BikeWheel getRearWheel() {
        return rearWheel;
    }

    public void setRearWheel(BikeWheel rearWheel) {
        this.rearWheel = rearWheel;
    }

    public TriMesh getCollisionMesh() {
        return collisionMesh;
    }

    public void setCollisionMesh(TriMesh collisionMesh) {
        this.collisionMesh = collisionMesh;
    }

    public double getZPosition() {
        return zPosition;
    }

    /**
     * Moves the z lock of the wheels and frame to zPosition; the rider's lock value is not set
     * here.
     */
    public void setZPosition(double zPosition) {
        this.zPosition = zPosition;
        rearWheel.setLockedZvalue(this.zPosition);
        frontWheel.setLockedZvalue(this.zPosition);
        frame.setLockedZvalue(this.zPosition);
    }

    public BikeRider getRider() {
        return rider;
    }

    public void setRider(BikeRider rider) {
        this.rider = rider;
    }

    public boolean isAirborne() {
        return airborne;
    }

    public ConstraintCollisionParticles getRiderCollision() {
        return riderCollision;
    }

    public boolean isCrashing() {
        return crashing;
    }

    public float getAirborneForTime() {
        return airborneForTime;
    }

    public float getRiderBeenCrashingForTime() {
        return riderBeenCrashingForTime;
    }

    public float getRiderBeenLayingStillForTime() {
        return riderBeenLayingStillForTime;
    }
    
    public float getTimeSinceLastReset() {
        return timeSinceLastReset;
    }
    
    public boolean isThrownRiderOff() {
        return thrownRiderOff;
    }

    public float getRiderBeenThrownOffForTime() {
        return riderBeenThrownOffForTime;
    }

    public boolean wasAirbornePreviousFrame() {
        return airbornePreviousFrame;
    }

    public boolean isFrontWheelInAir() {
        return frontWheelInAir;
    }

    public boolean wasFrontWheelInAirPreviousFrame() {
        return frontWheelInAirPreviousFrame;
    }

    public boolean isRearWheelInAir() {
        return rearWheelInAir;
    }

    public boolean wasRearWheelInAirPreviousFrame() {
        return rearWheelInAirPreviousFrame;
    }

    public double getAxleDistance() {
        return axleDistance;
    }

    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    public double getJetpackMagnitude() {
        return jetpackMagnitude;
    }

    public void setJetpackMagnitude(double jetpackMagnitude) {
        this.jetpackMagnitude = jetpackMagnitude;
    }

    public ConstraintCollisionObject getRearWheelCollision() {
        return rearWheelCollision;
    }

    public ConstraintCollisionObject getFrontWheelCollision() {
        return frontWheelCollision;
    }
    
    
}
