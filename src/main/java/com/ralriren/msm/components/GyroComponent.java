package com.ralriren.msm.components;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.physics.objects.BikeFrame;
import com.ralriren.physics.particle.Force;
import com.ralriren.physics.particle.Particle;
import com.ralriren.utils.math.Vector3d;

/**
 * 
 * This is a hack for simulating a gyroscopic effect.
 * It works by adding forces to the front and rear of the frame
 * to control the bikes stability.
 * 
 */


public class GyroComponent extends AbstractComponent {

	private BikeFrame frame;
	private Bike bike;

	// The bikes current angle.
	private double angle = 0;
	
	private double bikeAngle = 0;

	private double maxTilt = 250;
	private double minTilt = -250;

	// The currently applied forces.
	private Force rearForce;
	private Force frontForce;

	// The particles of the frame that are positioned to give the
	// rotational moment.
	private Particle rearTarget;
	private Particle frontTarget;

	// The particles of the frame that are positioned as the end points
	// of the rotational moment.
	private Particle rearTowards;
	private Particle frontTowards;

	// Receives overriding lean values derived from the angle.
	private LeaningComponent leaningComponent;
	
	public GyroComponent(Bike bike, LeaningComponent leaningComponent) {
		super("GyroComponent");
		frame = bike.getFrame();
		this.bike = bike;
		this.leaningComponent = leaningComponent;
		
		// The frame particles the forces act on.
		rearTarget = frame.getRearDamperAttachment();
		frontTarget = frame.getFork();

		// The frame particles these forces map towards
		rearTowards = frame.getRearDamperAnchor();
		frontTowards = frame.getFork();

		// Both forces start at zero magnitude and stay attached to the frame until onDetach.
		rearForce = new Force(rearTarget, new Vector3d(), 0);
		frontForce = new Force(frontTarget, new Vector3d(), 0);

		frame.addForce(rearForce);
		frame.addForce(frontForce);

	}

	// Reusable temp vectors.
	private static Vector3d tempVec 		= new Vector3d();
	/**
	 * Static, so shared by every GyroComponent. Each update overwrites them before reading.
	 */
	private static Vector3d rearToFrontWheel = new Vector3d();
	private static Vector3d bikeUp 			= new Vector3d();
	private static Vector3d tempVec2 		= new Vector3d();
	
	private double prevBikeAngle = 0;
	private double prevDiff = 0;
	
	private int steps = 30;

	private double[] diffs = new double[steps];
	private int currentStep = 0;

	private double invMaxDiff = 0.7957747154594768; 
	
	/**
	 * A target angle is tracked against the measured bike angle. The error drives equal and
	 * opposite forces along bikeUp at the rear and front, forming a couple that turns the frame
	 * without a net push.
	 */
	@Override
	protected void componentUpdate(float tpf) {
	
		if(!bike.isCrashing()) {
	
			// add any permanent tilts to the bike.
			addTilt(permanentAdderAmount);
	
			clampTilt();
	
	
			// 0 means upright. The result lies in [-PI, PI], with the sign taken from the x
			// component.
			bikeAngle = getVectorUpAngle(getBikeUp(bikeUp));
			bikeChange = getAngleDiff(bikeAngle, prevBikeAngle);
	
	
			if(bike.isAirborne()) {
				// In the air the target turns with the bike, so free rotation adds no error; only
				// added tilt does.
				angle += bikeChange;
			}
	
			/*
			 * This code tries to keep the angle of the bike difference.
			 * Trying to get the bike to land be at a flat angle.
			 */
			double diff = getAngleDiff(angle, bikeAngle);
	
			double idealAngle = angle - bikeAngle * .5f;
	
			prevBikeAngle = bikeAngle;
	
			// The target decays toward the bike angle by a fraction of 2 * tpf of the error per
			// update. For example, diff 0.3 at tpf 1/60 moves the angle by 0.01.
			angle = angle - diff*tpf * 2;
	
	
			/*
			 * We also now want to get the bike to level it self out.
			 * We need to force constraint to rotate the bikes frame such that 
			 * the under constrained wheels (rear pivot) are position below
			 * the bikes center of mass.
			 */
			double p = 0;
			double vel = (diff - prevDiff)/tpf * 1;
			double acc = diff;
	
			double accInt = 0;
	
			// diffs is a ring buffer of the last 30 weighted errors. With a steady tpf, accInt /
			// (steps * tpf) is their average error.
			diffs[currentStep] = diff * tpf;
	
			currentStep++;
			if (currentStep >= steps) {
				currentStep = 0;
			}
	
			for (double d : diffs) {
				accInt += d;
			}
	
			// Proportional, integral and derivative terms with unit gains, scaled by 60. The
			// magnitude is capped at MAX_FORCE after the sign is split off.
			double correction = acc + accInt / ((double) steps * tpf) + vel;
			correction *= 60;
	
			prevDiff = diff;	
	
			// Example: diff 0.5 gives a horizontal lean of about 0.398.
			leaningComponent.setOverridingHorisontalLean((float)(diff * invMaxDiff));
			leaningComponent.setOverridingVerticalLean(-0.4f);
	
	
			if(correction > 0) {
				rearForce.getDirection().set(bikeUp); 
				frontForce.getDirection().set(bikeUp).multLocal(-1);
	
			} else {
				correction = -correction;
				rearForce.getDirection().set(bikeUp).multLocal(-1); 
				frontForce.getDirection().set(bikeUp);
	
			}
	
			if (correction > MAX_FORCE) {	
				correction = MAX_FORCE;	
			}	
	
			rearForce.setMagnitude(correction);
			frontForce.setMagnitude(correction);
		
		} else {
			// While crashing, the forces stay attached but push with nothing.
			rearForce.setMagnitude(0);
			frontForce.setMagnitude(0);
		}
	
	}

	
	/**
	 * Inputs lie within [-PI, PI], so a single 2 * PI wrap covers their difference. Differences
	 * between PI and 1.2 PI are left unwrapped.
	 */
	private double getAngleDiff(double rangle01, double rangle02) {
		double angleDiff = rangle01 - rangle02;
		
		// Wrap differences beyond 1.2 PI around.
		if (angleDiff < -3.7699111843077517) {
			angleDiff += TWO_PI;
		} else if (angleDiff > 3.7699111843077517) {
			angleDiff -= TWO_PI;
		}

		
		return angleDiff;
	}
	
	private double	permanentAdderAmount = 0;
	
	
	// Tilt added on every update.
	public void addPermanentTilt(double adder) {
		// Replaces the previous amount rather than summing with it. It is applied on every
		// unpaused update.
		permanentAdderAmount = adder;
	}
	
	
	/**
	 * Add a tilt to the bike.
	 * 
	 * @param adder
	 */
	public void addTilt(double adder) {
		// Pausing also zeroes the forces and resets angle, in setPaused.
		if(isPaused()) {
			return;
		}
			
		double diff = getAngleDiff(angle, bikeAngle);
		
		// When input opposes the current error, the target first snaps to the bike angle, so
		// reversing does not have to unwind the old error.
		if (diff < 0 && adder>0 ) {
			angle = bikeAngle;
		}
		
		if (diff > 0 && adder<0 ) {
			angle = bikeAngle;
		}
		
		angle += adder * 0.5f;

		
		// When spinning past the threshold per update, both branches pull the target back toward
		// the bike angle.
		if (bike.isAirborne()) {
			if (bikeChange < -0.05235987755982988  && adder <=0) {
				angle += -diff * 0.7f * (0.05235987755982988  - bikeChange);
			} else if (bikeChange > 0.05235987755982988  && adder >=0) {
				angle += diff * 0.7f * (0.05235987755982988  - bikeChange);
			}

		}

		// scale the adder by the type and speed of the bike rotation
		
		if (bikeChange < 0 && adder > 0 ) {
			// reverse tilt in the clockwise direction.
			angle -= adder * (bikeChange * INV_PI * 120f);
		} else if (bikeChange > 0 && adder < 0 ) {
			// reverse tilt in the anti-clockwise direction. 
			angle += adder * (bikeChange * INV_PI * 120f);
		}
		
	}

	private double HALF_PI  = 0.5f * Math.PI;

	private double PI = Math.PI;

	private double INV_PI  = 1f / Math.PI;
	private double TWO_PI  = 2f * Math.PI;
	private double INV_TWO_PI  = 1f / TWO_PI;

	private double bikeChange;

	private static final double MAX_FORCE = 350.0;

	protected void clampTilt() {

		// The int cast truncates toward zero, leaving a value in (-2 PI, 2 PI) that is then folded
		// into [-PI, PI]. Example: 7 becomes about 0.717, and 4 becomes about -2.283.
		double clamped = (int)(angle * INV_TWO_PI);

		angle = angle - (TWO_PI  * clamped);

		if(angle > PI ) {
			angle = -(TWO_PI  - angle);
		} else if(angle < -PI  ) {
			angle = TWO_PI  + angle;
		}	
	}

	/**
	 * Vectors up angle.
	 */
	protected double getVectorUpAngle(Vector3d up) {
		double angle = 0;

		angle = Math.acos(up.y);
		if (up.x < 0) {
			angle = -angle;
		}

		return angle;
	}

	/**
	 * Bikes [local] up vector.
	 * @param rtn
	 * @return
	 */
	protected Vector3d getBikeUp(Vector3d rtn) {
		bike.getFrontWheel().getCenterOfMass(rearToFrontWheel);
		bike.getRearWheel().getCenterOfMass(rtn);

		rearToFrontWheel.subtractLocal(rtn);
		rearToFrontWheel.normalizeLocal();

		// Z crossed with the wheel-to-wheel line gives the perpendicular in the xy plane.
		// Coincident wheel centres leave nothing to normalize.
		Vector3d.UNIT_Z.cross(rearToFrontWheel, rtn);

		return rtn;
	}


	/**
	 * Remove the 2 forces.
	 */
	@Override
	public void onDetach() {	
		frame.removeForce(rearForce);
		frame.removeForce(frontForce);		
		super.onDetach();
	}

	@Override
	public void setPaused(boolean paused) {
		super.setPaused(paused);
		if(paused) {
			rearForce.setMagnitude(0);
			frontForce.setMagnitude(0);
			
			angle = 0;
		}
	}

	public double getMaxTilt() {
		return maxTilt;
	}

	public void setMaxTilt(double maxTilt) {
		this.maxTilt = maxTilt;
	}

	public double getMinTilt() {
		return minTilt;
	}

	public void setMinTilt(double minTilt) {
		this.minTilt = minTilt;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}
	
	public double getBikeAngle() {
		return bikeAngle;
	}

}
