/*
 * Builds a motorbike frame as six particles of its own plus the two axle particles passed in.
 * Rigid sticks join them into the frame, and spring and damper constraints form the front and rear
 * suspensions. Some of those constraints go into lists: the rear and front lists are switched off
 * when a wheel is lost and back on by reset, and the sound lists are only exposed through getters.
 * After each coordinate-frame update it stores a signed angular velocity. Cross-product signs
 * between axle and frame points tell when a suspension has folded past its pivot.
 */
package com.ralriren.msm.physics.objects;

import com.ralriren.physics.particle.ConstraintDamper;
import com.ralriren.physics.particle.ConstraintDummyStick;
import com.ralriren.physics.particle.ConstraintPullingSpringDamped;
import com.ralriren.physics.particle.ConstraintPullingStick;
import com.ralriren.physics.particle.ConstraintPushingSpringDamped;
import com.ralriren.physics.particle.ConstraintSpring;
import com.ralriren.physics.particle.ConstraintSpringDamped;
import com.ralriren.physics.particle.ConstraintStick;
import com.ralriren.physics.particle.IConstraint;
import com.ralriren.physics.particle.Particle;
import com.ralriren.physics.particle.ParticleObject;
import com.ralriren.utils.math.Matrix4d;
import com.ralriren.utils.math.Vector3d;

import java.util.ArrayList;

public class BikeFrame extends ParticleObject {
	
	Particle footrest;
	Particle handlebar;
	Particle fork;
	Particle forkHelper;
	Particle rearDamperAttachment;
	Particle rearDamperAnchor;
	Particle rearAxle;
	Particle frontAxle;

	/**
	 * Relative weights of the six frame particles; they sum to 7.5, so the footrest gets 1.5/7.5 =
	 * 20% of massBike.
	 */
	double[] relativeWeights = {1.5f, .5f, 1.5f, 1.5f, 1.25f, 1.25f};
	double mass = 0; 

	ConstraintStick rearSuspensionArm;

	private ArrayList<ConstraintStick> bottomOutSoundSticks;
	private ArrayList<ConstraintStick> soundSticks;
	
	// disabled when a wheel is lost, re-enabled on reset
	private ArrayList<IConstraint> rearSuspensionSticks;
	private ArrayList<IConstraint> frontSuspensionSticks;
	private double initialDamp;

	public BikeFrame(Vector3d pos, Particle rearAxle, Particle frontAxle, double size, double heightScale, double massBike) {
		super("Frame");
		this.mass = massBike;
		// Read before any change, so that reset can restore it after crash.
		initialDamp = getDamp();
		
		soundSticks = new ArrayList<ConstraintStick>();
		bottomOutSoundSticks = new ArrayList<ConstraintStick>();
		rearSuspensionSticks = new ArrayList<IConstraint>();
		frontSuspensionSticks  = new ArrayList<IConstraint>();

		double totalWeight = 0;
		for (double weight : relativeWeights) {
			totalWeight += weight;
		}
        
		// from footrest to handle bar
		footrest = addParticle(pos.x + size*66, pos.y + 48*heightScale, pos.z, massBike * relativeWeights[0]/totalWeight);
		handlebar = addParticle(pos.x + size *105,   pos.y + 95*heightScale, pos.z, massBike * relativeWeights[1]/totalWeight);
		
		fork = addParticle(pos.x + size * 129, pos.y + 50*heightScale, pos.z, massBike * relativeWeights[2]/totalWeight);
		forkHelper = addParticle(pos.x + size * 92, pos.y + 12*heightScale, pos.z, massBike * relativeWeights[3]/totalWeight);
		
		// rear suspension
		rearDamperAttachment = addParticle(pos.x + size*67,   pos.y + 48*heightScale, pos.z, massBike * relativeWeights[4]/totalWeight);
		// The anchor's x comes from the rear axle's current position, so the axle must already be
		// placed.
		rearDamperAnchor = addParticle(rearAxle.position.x - 5*size,   pos.y + 85*heightScale, pos.z, massBike * relativeWeights[5]/totalWeight);
		this.rearAxle = rearAxle;
		this.frontAxle = frontAxle;
		
		// rear suspension arm
		ConstraintStick stick = new ConstraintStick(rearDamperAttachment, this.rearAxle);
		addConstraint(stick);
		stick.setName("RearSuspensionArm");
		// Kept for getRearSuspensionArm; it is not in rearSuspensionSticks, so losing the rear
		// wheel leaves it active.
		rearSuspensionArm = stick;

		// rear suspension
		stick = new ConstraintStick(footrest, rearDamperAnchor);
		addConstraint(stick);
		stick = new ConstraintStick(rearDamperAnchor,handlebar);
		addConstraint(stick);

		// rear suspension spring
		double dampCoefficient = 2.7f * massBike * 1.769230769230770f;
		double stiffnessCoefficient = 0.09565217792987823 * massBike * 1.769230769230770f;
		
		// The main rear spring; it is switched off by loseRearWheel and listed for sound.
		ConstraintSpring springDampedRS = new ConstraintSpringDamped(this.rearAxle, rearDamperAnchor, dampCoefficient);
		rearSuspensionSticks.add(springDampedRS);
		springDampedRS.setStiffness(stiffnessCoefficient);
		addConstraint(springDampedRS);
		soundSticks.add(springDampedRS);
		
		stick = new ConstraintStick(footrest, fork);
		addConstraint(stick);
		stick = new ConstraintStick(fork,handlebar);
		addConstraint(stick);
		
		stick = new ConstraintStick(footrest,handlebar);
		addConstraint(stick);
		
		stick = new ConstraintStick(rearDamperAttachment,handlebar);
		addConstraint(stick);
		
		// to keep the rear suspension points stable, stabilize them with the following:
		stick = new ConstraintStick(rearDamperAttachment,fork);
		addConstraint(stick);
		stick = new ConstraintStick(rearDamperAttachment,footrest);
		addConstraint(stick);
		stick = new ConstraintStick(rearDamperAttachment,rearDamperAnchor);
		addConstraint(stick);
		
		stick = new ConstraintStick(footrest, forkHelper);
		addConstraint(stick);
		stick = new ConstraintStick(forkHelper, fork);
		addConstraint(stick);

		// the helper strut
		stick = new ConstraintStick(forkHelper, this.frontAxle);
		addConstraint(stick);
		// One of the three constraints that loseFrontWheel turns off, together with the fork
		// damper and the front spring.
		frontSuspensionSticks.add(stick);
		
		// front fork damper
		double resistanceFactor = 13f;
		double damperCoefficient = resistanceFactor * massBike * 1.769230769230770f;
		ConstraintDamper damperDamped = new ConstraintDamper(forkHelper, this.frontAxle);
		damperDamped.setStiffness(damperCoefficient);
		addConstraint(damperDamped);
		frontSuspensionSticks.add(damperDamped);

		// front suspension bottom-out spring
		double pushD = 152.5 * massBike * 1.769230769230770f;
		double damping = 11.5 * massBike * 1.769230769230770f;
		ConstraintPushingSpringDamped stickyRelationshipShockWise = new ConstraintPushingSpringDamped(this.frontAxle, fork);
		// Rest length is cut to 30% of the value it had on creation. The constraint is listed for
		// bottom-out sound but not in frontSuspensionSticks.
		stickyRelationshipShockWise.setRestLength(stickyRelationshipShockWise.getRestLength()*.3f);
		stickyRelationshipShockWise.setStiffness(pushD);
		stickyRelationshipShockWise.setDamping(damping);
		addConstraint(stickyRelationshipShockWise);
		bottomOutSoundSticks.add(stickyRelationshipShockWise);
		
		// Rest length is 1.2 times its value on creation; it is not in frontSuspensionSticks, so
		// it stays active when the front wheel is lost.
		ConstraintStick prevLengthRelationshipShockWise = new ConstraintPullingStick(this.frontAxle, fork) ;
			prevLengthRelationshipShockWise.setRestLength(prevLengthRelationshipShockWise.getRestLength() * 1.2f);
		addConstraint(prevLengthRelationshipShockWise);
		
		// front suspension spring
		double pullDamping = 4f * massBike * 1.769230769230770f;
		double pullD = 0.239130437374115 * massBike * 1.769230769230770f;
		springDampedRS = new ConstraintSpringDamped(this.frontAxle, fork, pullDamping);
		springDampedRS.setStiffness(pullD);
		addConstraint(springDampedRS);
		soundSticks.add(springDampedRS);
		frontSuspensionSticks.add( springDampedRS);
		
		// A stick named "Fork" from the front axle to the handlebar; it too stays outside
		// frontSuspensionSticks.
		stick = new ConstraintDummyStick( this.frontAxle, handlebar);
		stick.setName("Fork");
		addConstraint(stick);
		
		// Stiffness and damping of this rear pulling spring use the same factor.
		double pullDRS = 8.5f * massBike * 1.769230769230770f;
		double pullDampingRS = 8.5f * massBike * 1.769230769230770f;
		ConstraintPullingSpringDamped pullingConstraintPullingSpringDampedRS =	new ConstraintPullingSpringDamped(this.rearAxle, rearDamperAnchor);
		rearSuspensionSticks.add(pullingConstraintPullingSpringDampedRS);
		pullingConstraintPullingSpringDampedRS.setRestLength(pullingConstraintPullingSpringDampedRS.getRestLength() * 1.05f);
		pullingConstraintPullingSpringDampedRS.setStiffness(pullDRS);
		pullingConstraintPullingSpringDampedRS.setDamping(pullDampingRS);
		addConstraint(pullingConstraintPullingSpringDampedRS);
			
		double pushDRS = 1f * massBike * 1.769230769230770f;
		double dampingRS = 2.5f * massBike * 1.769230769230770f;
		ConstraintPushingSpringDamped pushingConstraintPushingSpringDampedRS = new ConstraintPushingSpringDamped(this.rearAxle, rearDamperAnchor);
		rearSuspensionSticks.add(pushingConstraintPushingSpringDampedRS);
		pushingConstraintPushingSpringDampedRS.setRestLength(pushingConstraintPushingSpringDampedRS.getRestLength() * .5f);
		pushingConstraintPushingSpringDampedRS.setStiffness(pushDRS);
		pushingConstraintPushingSpringDampedRS.setDamping(dampingRS);
		addConstraint(pushingConstraintPushingSpringDampedRS);
		bottomOutSoundSticks.add( pushingConstraintPushingSpringDampedRS);
			
			// particles that define the coordinate frame
			frameParticles[0] = fork;
			frameParticles[1] = rearDamperAttachment;
			frameParticles[2] = rearDamperAnchor;
			originParticle = rearDamperAttachment;	
	}

	/**
	 * Shares the scratch vectors yAxis, yAxisPrev and dir with updateAngularVelocity. Example:
	 * axle at a=(-1,0,0) and anchor at b=(0,1,0) give a z cross of -1, so false; if the axle
	 * swings to a=(1,0,0), z becomes +1 and the result is true.
	 */
	public boolean isRearSuspensionBroken() {
		Vector3d a = this.yAxis;
		a.set(rearAxle.getPosition()).subtractLocal(rearDamperAttachment.getPosition());
		Vector3d b = this.yAxisPrev;
		b.set(rearDamperAnchor.getPosition()).subtractLocal(rearDamperAttachment.getPosition());
		
		a.cross(b, dir);
		return dir.z > 0;
	}
	
	/**
	 * Same test between frontAxle, fork and forkHelper, but true on a negative z.
	 */
	public boolean isFrontSuspensionBroken() {
		Vector3d a = this.yAxis;
		a.set(frontAxle.getPosition()).subtractLocal(forkHelper.getPosition());
		Vector3d b = this.yAxisPrev;
		b.set(fork.getPosition()).subtractLocal(forkHelper.getPosition());
		
		a.cross(b, dir);
		// front is reversed with rear if comparing to zero
		return dir.z < 0;
	}

	@Override
	public Matrix4d updateCoordinateFrame() {
		// Angular velocity is computed right after the base update, from frame and previousFrame.
		Matrix4d newFrame = super.updateCoordinateFrame();
		
		angularVelocity = updateAngularVelocity();
		return newFrame;
	}
	
	private Vector3d tempAngularVelocity = new Vector3d();
	private Vector3d yAxis = new Vector3d();
	private Vector3d yAxisPrev = new Vector3d();
	private Vector3d dir = new Vector3d();
	private double angularVelocity;
	
	/**
	 * @return the change of the frame's y axis since the previous frame, signed by the rotation direction
	 */
	public double updateAngularVelocity()
	{
		// Uses the m10 and m11 entries of each matrix as a 2D axis, with z dropped.
		yAxis.set(frame.m10,frame.m11, 0);
		yAxisPrev.set(previousFrame.m10,previousFrame.m11, 0);
		yAxis.subtract(yAxisPrev, tempAngularVelocity);
		yAxis.cross(yAxisPrev, dir);
		
		// Example: an axis going from (0,1) to (-0.1,0.995) gives a difference of length about 0.1
		// and a z cross of -0.1, so -0.1 is returned.
		return Math.signum(dir.z) * tempAngularVelocity.length();
	}
	
	/**
	 * Changes only damp; the suspension constraints stay as they are.
	 */
	public void crash(double newDamp) {
		
		this.setDamp(newDamp);
	}

	/**
	 * Restores the damp read at construction and re-enables both suspension lists, whichever wheel
	 * was lost.
	 */
	public void reset() {
		
		this.setDamp(initialDamp);
		
		for (int i = 0; i < rearSuspensionSticks.size(); i++) {
			rearSuspensionSticks.get(i).setActive(true);
		}
		
		for (int i = 0; i < frontSuspensionSticks.size(); i++) {
			frontSuspensionSticks.get(i).setActive(true);
		}
	}
	
	/**
	 * Disables the three rear constraints: the rear spring and the rear pulling and pushing
	 * springs.
	 */
	public void loseRearWheel() {
		
		for (int i = 0; i < rearSuspensionSticks.size(); i++) {
			rearSuspensionSticks.get(i).setActive(false);
		}
	}

	public void loseFrontWheel() {
		
		for (int i = 0; i < frontSuspensionSticks.size(); i++) {
			frontSuspensionSticks.get(i).setActive(false);
		}
	}
	
	public Particle getFootrest() {
		return footrest;
	}

	public Particle getFork() {
		return fork;
	}

	public Particle getForkHelper() {
		return forkHelper;
	}

	public Particle getFrontAxle() {
		return frontAxle;
	}

	public Particle getHandlebar() {
		return handlebar;
	}

	public Particle getRearAxle() {
		return rearAxle;
	}

	public Particle getRearDamperAnchor() {
		return rearDamperAnchor;
	}

	@Override
	public double getMass() {
		return mass;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<ConstraintStick> getBottomOutSoundSticks() {
		return bottomOutSoundSticks;
	}

	public ArrayList<ConstraintStick> getSoundSticks() {
		return soundSticks;
	}

	public ConstraintStick getRearSuspensionArm() {
		return rearSuspensionArm;
	}
	
	public Particle getRearDamperAttachment() {
		return rearDamperAttachment;
	}
	
	public double getAngularVelocity()
	{
		return angularVelocity;
	}

}
