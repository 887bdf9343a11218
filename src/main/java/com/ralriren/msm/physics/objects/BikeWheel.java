/*
 * Builds a wheel as a ring of particles: a center particle joined by spokes to numStokes (14) rim
 * particles, with sticks, dampers and skip-two braces holding the ring's shape. Drive acts through
 * per-rim torque forces whose size setThrottleAmount sets. Once setThrottleParticle attaches an
 * outside particle, applyForces also retunes one spring per rim particle each step. Throttle and
 * brake inputs are cleared at the end of every applyForces, so callers must set them again before
 * each step unless the permanent brake is on. updateCoordinateFrame then derives a signed angular
 * speed from how the frame turned since the previous step.
 */
package com.ralriren.msm.physics.objects;

import com.ralriren.physics.particle.ConstraintDamper;
import com.ralriren.physics.particle.ConstraintSpring;
import com.ralriren.physics.particle.ConstraintStick;
import com.ralriren.physics.particle.ForceTorqueVector;
import com.ralriren.physics.particle.Particle;
import com.ralriren.physics.particle.ParticleObject;
import com.ralriren.utils.math.Matrix4d;
import com.ralriren.utils.math.Vector3d;

public class BikeWheel extends ParticleObject {

	private Particle wheelCenter;
	private Particle[] stokes;
	/**
	 * Axis given to every torque force; the ring is laid out in the XY plane, so its normal is +Z.
	 */
	private Vector3d planeNormal = new Vector3d(0,0,1);
	private double angularVelocity = 0;
	
	/**
	 * numStokes is the rim particle count; reinforcement is how many rim steps each brace spans.
	 */
	private int numStokes = 14;
	private int reinforcement = 2;
	private int numParticles = numStokes + 1;
	/**
	 * Mass of the center particle, taken out of the requested total weight before the rest is
	 * spread over the rim.
	 */
	private double centerWeight = 0.5;
	private double radius = 0.5;
	
	private double stokeStiffness = 560;
    private double rimStiffness = 120;
	private double rimDamp = 1;
	private double mass = 0;
	
	private ForceTorqueVector[] brakingForces;
	private ForceTorqueVector[] throttlingForces;
	/**
	 * Damping captured at construction so reset can undo what crash sets.
	 */
	private double initialDamp;
	private Particle throttleParticle;
	private ConstraintSpring[] throttleSprings;
	/**
	 * Nonzero only in chain-drive mode, and only then does applyForces use the spring-based
	 * throttling.
	 */
	private double throttleAmount = 0;
	private double brakeAmount = 0;
	
	private boolean chaindrive = true;
	private boolean permaBrake = false;

    /**
     * Brake amount applied when the permanent brake is switched on.
     */
    private float permaBrakeAmount = 30;
	

	public BikeWheel(String name) {
		super(name);
		// Read here, before any crash call can change the damping.
		this.initialDamp = this.getDamp();
	}
	
	public void init(Vector3d center, boolean backWheel, double mass, double radius) {
		// Radius must be stored before delegating, because the rim positions are computed from it;
		// backWheel is passed on as withThrottling.
		this.radius = radius;
		init(center, backWheel, mass);

	}

    public void init(Vector3d center, boolean withThrottling, double weight) {
		stokes = new Particle[numStokes];
		brakingForces= new ForceTorqueVector[numStokes];
		throttlingForces = new ForceTorqueVector[numStokes];

		// The center particle becomes the object's origin and the end of every spoke.
		wheelCenter = addParticle(center, centerWeight);
		this.originParticle = wheelCenter;
		// Example: weight 10 gives rest 9.5, so each of 14 rim particles weighs about 0.68; weight
		// 0.3 gives a negative rest, which becomes 0.1, for a total mass of 0.6.
		double rest = weight - centerWeight;
		if (rest < 0) {
			rest = 0.1;
		}
		mass = rest + centerWeight;

		double angle = 0;
		
		for (int i = 0; i < numStokes; i++) {
			// Rim particles are evenly spaced; with 14 of them, i = 7 gives angle π, directly
			// opposite rim particle 0.
			angle = Math.PI*2/numStokes * i;
			double x = radius * Math.cos(angle) + wheelCenter.getPosition().x;
			double y = radius * Math.sin(angle) + wheelCenter.getPosition().y;
			double z = wheelCenter.getPosition().z;
			stokes[i] = addParticle(x, y, z, rest/numStokes);
			// The first rim particle has no predecessor yet; each later one links back to the
			// previous.
			if (i == 0) {
				stokes[0] = stokes[i];
			} else {
				addConstraint(new ConstraintStick(stokes[i-1], stokes[i]));

                ConstraintDamper damper = new ConstraintDamper(stokes[i-1], stokes[i]);
                damper.setStiffness(rimDamp);
                addConstraint(damper);

				// On the last rim particle, the segment back to particle 0 closes the ring.
				if (i == numStokes - 1) {
					addConstraint(new ConstraintStick(stokes[i], stokes[0]));

                    ConstraintDamper damper2 = new ConstraintDamper(stokes[i], stokes[0]);
                    damper2.setStiffness(rimDamp);
                    addConstraint(damper2);
				}
			}
			
			// Spoke from the center to this rim particle, with stiffness stokeStiffness.
			addConstraint(wheelCenter, stokes[i], stokeStiffness);


			// Without throttling these entries stay null, which is why setThrottleAmount checks
			// each one.
			if (withThrottling) {
				throttlingForces[i] = new ForceTorqueVector();
				throttlingForces[i].init(stokes[i], wheelCenter, planeNormal, 0);
				addForce(throttlingForces[i]);
			}
			// Braking forces are always created, with magnitude 0.
			brakingForces[i] = new ForceTorqueVector();
			brakingForces[i].init(stokes[i], wheelCenter, planeNormal, 0);
			addForce(brakingForces[i]);
		}
		
		// Each brace joins rim particle i to i + reinforcement, wrapping around: with 14
		// particles, i = 13 gives k = 15, then 1.
		for (int i = 0; i < numStokes; i++) {
			int k = i;
			k += reinforcement;
			if (k >= numStokes) {
				k -= numStokes;
			}
			addConstraint(new ConstraintStick(stokes[i], stokes[k]));
            ConstraintDamper damper = new ConstraintDamper(stokes[i], stokes[k]);
            damper.setStiffness(rimDamp);
            addConstraint(damper);
		}

		// The coordinate frame is taken from rim particle 10, the center and rim particle 0, so
		// numStokes must be at least 11.
		this.frameParticles[0] = stokes[10];
		this.frameParticles[1] = wheelCenter;
		this.frameParticles[2] = stokes[0];


	}

	public void crash(double damp) {
		setDamp(damp);
	}

	public void reset() {
		setDamp(initialDamp);
	}
	
	/**
	 * Example: percent 1 gives magnitude 0.4 with chain drive and 0.53 without. init must have run
	 * first, or the force array is null.
	 */
	public void setThrottleAmount(double percent) {
		
		if (chaindrive) {
			throttleAmount = percent;
			for (ForceTorqueVector f : this.throttlingForces) {
				if (f != null) {
					f.setMagnitude(percent*0.4f);
				}
			}
		} else {
			throttleAmount = 0;
			for (ForceTorqueVector f : this.throttlingForces) {
				if (f != null) {
					f.setMagnitude(percent*0.53f);
				}
			}
		}
	}
	
	
	/**
	 * Scratch vectors shared by every wheel instance; nothing in them carries over between calls.
	 */
	private static final Vector3d temp1 = new Vector3d();
	private static final Vector3d temp2 = new Vector3d();
	private static final Vector3d temp3 = new Vector3d();
	private double largestVelocity = 0;
	private void applyThrottling() {
		//step 1: distance from the throttle particle to the wheel center
		temp1.set(wheelCenter.position).subtractLocal(throttleParticle.position);
		// Distance from the throttle particle to the center, the base for the spring rest lengths.
		double length = temp1.length();
		
		//step 2: pulling spring forces
		for (int i = 0; i < throttleSprings.length; i++) {
			temp1.set(stokes[i].position).subtractLocal(throttleParticle.position);
			temp2.set(wheelCenter.position).subtractLocal(throttleParticle.position);
			
			// The sign of z tells which side of the line from the throttle particle to the center
			// this rim particle lies on. Springs on one side get half that distance as rest length
			// and are pulled in; those on the other get double and are pushed out, which turns the
			// wheel.
			temp1.crossLocal(temp2);
			if (temp1.z < 0) {
				throttleSprings[i].setRestLength(length*0.5d);
			} else {
				throttleSprings[i].setRestLength(length*2d);
			}
			// Stiffness grows with z²; example: throttleAmount 1 and z = 0.2 give 1/380 × 0.04,
			// about 0.000105.
			throttleSprings[i].setStiffness(throttleAmount/380d * temp1.z * temp1.z);
			throttleSprings[i].setActive(true);
		}

	}
	
	private void applyBraking() {			
		for (int i = 0; i < throttleSprings.length; i++) {
			temp1.set(stokes[i].position).subtractLocal(throttleParticle.position);
			// Rest length is set to the current distance, so the spring resists any change in
			// distance rather than pulling one way. Example: brakeAmount 30 gives stiffness 45.
			throttleSprings[i].setRestLength(temp1.length());
			throttleSprings[i].setStiffness(Math.abs(brakeAmount)*1.5d);
			throttleSprings[i].setActive(true);
		}

	}

	@Override
	public void applyForces() {
		super.applyForces();
		//throttling
		if (throttleSprings != null) {
			// Anything within ±0.01 counts as zero, and throttle takes priority over brake.
			if (throttleAmount < -0.01d || throttleAmount > 0.01d) {
				applyThrottling();
			} else if (brakeAmount < -0.01d || brakeAmount > 0.01d) {
				applyBraking();
			} else {
				// With neither input, the springs are switched off so they exert no force.
				for (int i = 0; i < throttleSprings.length; i++) {
					throttleSprings[i].setActive(false);
				}
			}
		}
		// Inputs last one step; the brake is kept only while the permanent brake is on.
		setThrottleAmount(0);
		if (!isPermaBrake()) {
			setBrakeAmount(0);
		}
	}
	
	public void setBrakeAmount(double newBrakeAmount) {
		// Any explicit brake amount, zero included, turns the permanent brake off.
		brakeAmount = newBrakeAmount;
		setPermaBreak(false);
	}

	@Override
	public Matrix4d updateCoordinateFrame() {
		Matrix4d result = super.updateCoordinateFrame();
		angularVelocity = updateAngularVelocity();
		return result;
	}

	private Vector3d tempAngularVelocity = new Vector3d();
	private Vector3d yAxis = new Vector3d();
	private Vector3d yAxisPrev = new Vector3d();
	private Vector3d dir = new Vector3d();
	/**
	 * Takes the m10/m11 entries of the current and previous frame in the XY plane. The result's
	 * size is the length of their difference, which for small turns of a unit axis is about the
	 * angle turned. The sign comes from the z of their cross product.
	 */
	public double updateAngularVelocity() {
		yAxis.set(frame.m10, frame.m11, 0);
		yAxisPrev.set(previousFrame.m10, previousFrame.m11, 0);
		yAxis.subtract(yAxisPrev, tempAngularVelocity);
		yAxis.cross(yAxisPrev, dir);
		return Math.signum(dir.z) * tempAngularVelocity.length();
	}


	public double getAngularVelocity() {
		return angularVelocity;
	}

	public double getAngularVelocity(double reductionFactor) {
		// A factor of 0 yields infinity or NaN, not an exception.
		return angularVelocity / reductionFactor;
	}

	public Particle getWheelCenter() {
		return wheelCenter;
	}

	public void setWheelCenter(Particle wheelCenter) {
		this.wheelCenter = wheelCenter;
	}

	public ForceTorqueVector[] getBreakingForces() {
		return brakingForces;
	}

	public ForceTorqueVector[] getThrottlingForces() {
		return throttlingForces;
	}

	@Override
	public Vector3d getCenterOfMass(Vector3d result) {
		// Reports the center particle's position, not a mass-weighted average; fills result when
		// given, otherwise returns a new vector.
		return result != null ? result.set(wheelCenter.position) : new Vector3d(wheelCenter.position);
	}

	@Override
	public double getMass() {
		return mass;
	}

	/**
	 * Must follow init, since it attaches one spring, with rest length 0, to each rim particle.
	 */
	public void setThrottleParticle(Particle throttleParticle) {
		this.throttleParticle = throttleParticle;
		throttleSprings = new ConstraintSpring[numStokes];
		for (int i = 0; i < stokes.length; i++) {
			throttleSprings[i] = new ConstraintSpring(stokes[i], throttleParticle, 0);
			addConstraint(throttleSprings[i]);
		}
	}

	public double getRadius() {
		return radius;
	}

	public boolean isChaindrive() {
		return chaindrive;
	}

	public void setChaindrive(boolean chaindrive) {
		this.chaindrive = chaindrive;
	}

	public boolean isPermaBrake() {
		return permaBrake;
	}

	/**
	 * setBrakeAmount clears the flag, so the flag is set only after it returns; turning the brake
	 * off leaves brakeAmount unchanged.
	 */
	public void setPermaBreak(boolean permaBrake) {
		if (permaBrake) {
			setBrakeAmount(permaBrakeAmount);
		}
		this.permaBrake = permaBrake;
	}
}
