/*
 * Builds a ten-particle rider body on top of ParticleObject and ties it to a BikeFrame's
 * handlebar, footrest, rear axle and fork through springs, sticks and angle constraints.
 * Constraints sit in two lists that crash, releaseFeet and onViolentSpinning flip one way and
 * reset flips back, switching between a held riding pose and a loose falling body. While riding,
 * the lean methods set the rest lengths of six bender springs by interpolating a keyframe table
 * indexed by front and side lean. Debug helpers step through benders and keyframes for tuning, and
 * addColliderCircle can add ring-shaped particle clusters around a given particle.
 */
package com.ralriren.msm.physics.objects;

import com.jme.renderer.ColorRGBA;
import com.ralriren.msm.physics.ConstraintDetectWrongBend;
import com.ralriren.physics.particle.Constraint180;
import com.ralriren.physics.particle.ConstraintDamper;
import com.ralriren.physics.particle.ConstraintPushingSpring;
import com.ralriren.physics.particle.ConstraintPushingSpringDamped;
import com.ralriren.physics.particle.ConstraintPushingStick;
import com.ralriren.physics.particle.ConstraintSpring;
import com.ralriren.physics.particle.ConstraintSpringDamped;
import com.ralriren.physics.particle.ConstraintStick;
import com.ralriren.physics.particle.IConstraint;
import com.ralriren.physics.particle.Particle;
import com.ralriren.physics.particle.ParticleObject;
import com.ralriren.utils.math.Vector3d;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class BikeRider extends ParticleObject {
	// particles are referenced here
	protected Particle rightHand;
	protected Particle leftHand;
	protected Particle rightElbow;
	protected Particle leftElbow;
	protected Particle shoulder;
	protected Particle ass;
	protected Particle rightKnee;
	protected Particle leftKnee;
	protected Particle rightFoot;
	protected Particle leftFoot;
	
	// relative weight of particles
	protected double[] relativeWeights = {
		.5,
		.5,
		1.5,
		1.5,
		21,
		10,
		3,
		3,
		1,
		1
	};

	/**
	 * Bike whose handlebar, footrest, rear axle and fork particles the rider's constraints attach
	 * to; those particles are linked by constraints here but never added to this object with
	 * addParticle.
	 */
	protected BikeFrame frame;
	/**
	 * Riding-pose constraints: crash, releaseFeet and onViolentSpinning switch them off (the last
	 * one skips keepActiveOnViolentSpinning) and reset switches them all back on.
	 */
	protected ArrayList<IConstraint> deactivateOnCrash;
	/**
	 * The right hand's handlebar spring; it is also in deactivateOnCrash, so onViolentSpinning
	 * compares by identity to leave just this one active.
	 */
	protected IConstraint keepActiveOnViolentSpinning;
	/**
	 * Constraints added inactive that model the limp, falling body, including the bone-break
	 * triggers; enabled by crash, releaseFeet and onViolentSpinning, disabled by reset.
	 */
	protected ArrayList<IConstraint> activateOnCrash;
	/**
	 * Foot-to-footrest springs; reset sets their rest length back to zero so the feet are drawn
	 * onto the footrest again.
	 */
	protected ArrayList<ConstraintStick> footRestHolders;
	protected ArrayList<ConstraintStick> handHolders;
	/**
	 * Wrong-bend detectors, one per leg; they are also in activateOnCrash, so they stay inactive
	 * until a crash-like call enables them.
	 */
	protected ArrayList<ConstraintDetectWrongBend> boneBreakTriggers;
	/**
	 * Ass-to-footrest pusher; releaseFeet is the one shown call that enables it, and crash and
	 * reset disable it.
	 */
	protected ConstraintPushingSpringDamped bailOutPusher;

	/**
	 * Set from getCenterOfMass(null) in the constructor and handed back to getCenterOfMass by
	 * getLocalTranslation.
	 */
	private Vector3d centerOfMass;
	/**
	 * Constructor mass plus 0.04 per collider circle; getMass reports it, and init scales particle
	 * masses, stiffnesses and damping by the constructor value.
	 */
	private double mass;
	/**
	 * Damping read right after construction; reset restores it after crash has replaced it.
	 */
	private double initialDamp;
	
	private boolean crashing = false;
	private boolean violentSpinning = false;
	
	// bender rest lengths per [front-lean key][side-lean key][bender]
	private double[][][] benderKeyFrames = new double[][][] {{
		{1.85f,1.18f,2.37f, 2.5f,2.5f,2.63f},
		{1.85f,3.21f,1.96f, 2.87f,2.5f,2.93f},
	},{
		{1.84f, .95f,2.16f,2.07f,2.07f,2.6f},
		{1.84f, .93f,2.16f,2.07f,2.07f,3.13f},
	},{
		{1.69f,1.0f,1.86f,1.45f,1.45f,2.41f},
		{1.97f,1.49f,1.57f,2.1f,2.1f,3.03f},
	},{
		{1.37f,.97f,1.29f, 1.45f,1.45f,2.07f},
		{1.97f,1.49f,1.24f,1.95f,1.95f,3.14f},
	},{
		{1.55f,.99f,.79f, 1.5f,1.25f,2.14f},
		{1.92f,1.39f,.59f, 1.42f,1.42f,2.88f},
	},{
		{2.73f,1.06f,.47f, 1.5f,1.78f,2.36f},
		{1.96f,1.33f,.3f, 1.5f,1.5f, 2.64f},
	}};
	/**
	 * Six, the column count of each keyframe row; benders and centers are sized from it, which
	 * works because instance fields initialise in textual order. The table is an instance field,
	 * so each rider gets its own copy and the xScale scaling in init never compounds across
	 * riders.
	 */
	protected final int numberOfBenders = benderKeyFrames[0][0].length;
	
	/**
	 * Slot i holds the spring whose rest length is column i of every keyframe row: 0 right
	 * foot–ass, 1 right hand–shoulder, 2 right hand–ass, 3 right knee–fork, 4 left knee–fork, 5
	 * shoulder–fork.
	 */
	protected ConstraintSpring[] benders = new ConstraintSpring[numberOfBenders];
	/**
	 * Rest length each bender had when built, used as the base by lean(double, int); -1 marks an
	 * empty bender slot.
	 */
	protected double[] centers = new double[numberOfBenders];
	
	/**
	 * Lean values at which keyframes apply: row 0 indexes the table's first dimension, row 1 its
	 * second; values between keys are interpolated, values beyond the ends are extrapolated from
	 * the outermost segment.
	 */
	private double[][] benderKeyPositions = new double[][] {
		{-.7f, -.5f, -.3f, 0, .15f, .5f},	// front-lean keyframes
		{-.2f, .2f} 	// side-lean keyframes
	};
	/**
	 * Six front keys and two side keys; also the start values of the debug keyframe cursor.
	 */
	private int numberOfKeyframesX = benderKeyPositions[0].length;
	private int numberOfKeyframesY = benderKeyPositions[1].length;

	/**
	 * The lists are created before init because init fills them; center of mass and damping are
	 * read afterwards so they reflect the finished body.
	 */
	public BikeRider(Vector3d origin, double mass, BikeFrame frame, double xScale, double yScale) {
		super("Rider");
		this.deactivateOnCrash = new ArrayList<IConstraint>();
		this.activateOnCrash = new ArrayList<IConstraint>();
		this.footRestHolders = new ArrayList<ConstraintStick>();
		this.handHolders = new ArrayList<ConstraintStick>();
		init(origin, mass, frame, xScale, yScale);
		centerOfMass = getCenterOfMass(null);
		initialDamp = getDamp();
	}
	
	/**
	 * Order matters: particles first, then pose constraints, bail-out pusher, bones, frame links,
	 * benders, the keyframe scaling and last the crash-only constraints; each constraint is put in
	 * the list that decides when it is active.
	 */
	private void init(Vector3d origin, double mass, BikeFrame frame, double xScale, double yScale) {
		this.mass = mass;
		// The weights sum to 43, so each particle gets mass × weight / 43; with mass 86 the
		// shoulder gets 42 and each hand 1.
		double sum = 0;
		for (double d : relativeWeights) {
			sum += d;
		}
		this.frame = frame;
		// Offsets scale with xScale and yScale, and each left/right pair (hands, elbows, knees,
		// feet) starts at the same position.
		this.rightHand = addParticle(frame.getHandlebar().position.add(.1f * xScale, .1f * yScale, 0), mass * relativeWeights[0] / sum);
		this.leftHand = addParticle(frame.getHandlebar().position.add(.1f * xScale, .1f * yScale, 0), mass * relativeWeights[1] / sum);
		this.rightElbow = addParticle(origin.x + 82 * xScale, origin.y + 105 * yScale, origin.z, mass * relativeWeights[2] / sum);
		this.leftElbow = addParticle(origin.x + 82 * xScale, origin.y + 105 * yScale, origin.z, mass * relativeWeights[3] / sum);
		this.shoulder = addParticle(origin.x + 66 * xScale, origin.y + 125 * yScale, origin.z, mass * relativeWeights[4] / sum);
		this.ass = addParticle(origin.x + 37 * xScale, origin.y + 86 * yScale, origin.z,  mass * relativeWeights[5] / sum);
		this.rightKnee = addParticle(origin.x + 64 * xScale, origin.y + 66 * yScale, origin.z, mass * relativeWeights[6] / sum);
		this.leftKnee = addParticle(origin.x + 64 * xScale, origin.y + 66 * yScale, origin.z, mass * relativeWeights[7] / sum);
		this.rightFoot = addParticle(origin.x + 64 * xScale, origin.y + 38 * yScale, origin.z, mass * relativeWeights[8] / sum);
		this.leftFoot = addParticle(origin.x + 64 * xScale, origin.y + 38 * yScale, origin.z, mass * relativeWeights[9] / sum);
		
		final Callable<?> crashInit = new Callable<Object>() {
			@Override
			public Object call() {
				crash(getDamp());
				return null;
			}
		};
		
		// keep legs straight
		Constraint180 straighten;
		Constraint180 straighten2;
		// Angle constraints over foot, knee and ass, one per leg, dropped on crash like the torso
		// ones below.
		straighten = new Constraint180(leftFoot, leftKnee, ass);
		this.addConstraint(straighten);
		deactivateOnCrash.add(straighten);		
		straighten2 = new Constraint180(rightFoot, rightKnee, ass);
		this.addConstraint(straighten2);
		deactivateOnCrash.add(straighten2);
		
		// keep torso straight
		Constraint180 torsoStraight1 = new Constraint180(shoulder, ass, rightKnee);
		this.addConstraint(torsoStraight1);		
		deactivateOnCrash.add(torsoStraight1);
		Constraint180 torsoStraight2 = new Constraint180(shoulder, ass, leftKnee);
		this.addConstraint(torsoStraight2);		
		deactivateOnCrash.add(torsoStraight2);	

		// connect hands to handlebars and feet to footrests
		ConstraintSpring handHolder;
		// The right hand's spring keeps the rest length it is built with and is remembered as the
		// one that survives violent spinning.
		handHolder = (new ConstraintSpring(rightHand, frame.getHandlebar()));
		this.addConstraint(handHolder);		
		deactivateOnCrash.add(handHolder);
		keepActiveOnViolentSpinning = handHolder;
		this.handHolders.add(handHolder);
		handHolder = (new ConstraintSpring(rightFoot, frame.getFootrest()));
		// Foot springs get rest length zero so each foot is pulled right onto the footrest.
		handHolder.setRestLength(0);
		this.addConstraint(handHolder);		
		deactivateOnCrash.add(handHolder);
		this.footRestHolders.add(handHolder);
		handHolder = (new ConstraintSpring(leftHand, frame.getHandlebar()));
		this.addConstraint(handHolder);		
		deactivateOnCrash.add(handHolder);
		this.handHolders.add(handHolder);
		handHolder = (new ConstraintSpring(leftFoot, frame.getFootrest()));
		handHolder.setRestLength(0);
		this.addConstraint(handHolder);		
		deactivateOnCrash.add(handHolder);
		this.footRestHolders.add(handHolder);
		
		// bail-out pusher, inactive until the feet are released
		double stiffness = 7.5f * 1.16666666666666666666666f * mass;
		double damp = 4 * mass;
		ConstraintPushingSpringDamped holder = new ConstraintPushingSpringDamped(ass, frame.getFootrest(), damp);
		// Rest length becomes 1.5 times the built value and the pusher starts inactive.
		holder.setRestLength(holder.getRestLength() * 1.5f);
		holder.setActive(false);
		holder.setStiffness(stiffness * .1f);
		this.addConstraint(holder);		
		bailOutPusher = holder;

		
		// construct rope sticks
		IConstraint constraint;
		// >>>> arms
		ConstraintStick rightLowerArm = new ConstraintStick(rightHand, rightElbow);
		this.addConstraint(rightLowerArm);
		this.rightLowerArm = rightLowerArm;
		rightLowerArm.setName("RightLowerArm");
		ConstraintStick rightUpperArm = new ConstraintStick(rightElbow, shoulder);
		this.addConstraint(rightUpperArm);
		this.rightUpperArm = rightUpperArm;
		rightUpperArm.setName("RightUpperArm");
		
		ConstraintStick leftLowerArm = new ConstraintStick(leftHand, leftElbow);
		this.addConstraint(leftLowerArm);
		this.leftLowerArm = leftLowerArm;
		leftLowerArm.setName("LeftLowerArm");
		ConstraintStick leftUpperArm = new ConstraintStick(leftElbow, shoulder);
		this.addConstraint(leftUpperArm);
		this.leftUpperArm = leftUpperArm;
		leftUpperArm.setName("LeftUpperArm");
		
		ConstraintStick torso = new ConstraintStick(ass, shoulder);
		this.addConstraint(torso);
		this.torso = torso;
		torso.setName("Torso");
		
		ConstraintStick rightThigh = new ConstraintStick(rightKnee, ass);
		this.addConstraint(rightThigh);
		this.rightThigh = rightThigh;
		rightThigh.setName("RightThigh");
		ConstraintStick rightCalf = new ConstraintStick(rightFoot, rightKnee);
		this.addConstraint(rightCalf);
		this.rightCalf = rightCalf;
		rightCalf.setName("RightCalf");
		
		ConstraintStick leftThigh = new ConstraintStick(leftKnee, ass);
		this.addConstraint(leftThigh);
		this.leftThigh = leftThigh;
		leftThigh.setName("LeftThigh");
		ConstraintStick leftCalf = new ConstraintStick(leftFoot, leftKnee);
		this.addConstraint(leftCalf);
		this.leftCalf = leftCalf;
		leftCalf.setName("LeftCalf");
		
		// >>>> bike frame connections (pushing springs)
		stiffness = 7.5f * 1.16666666666666666666666f * mass;
		// Holds the ass off the rear axle at 51 × 0.6 = 30.6 × xScale with stiffness 10 × mass.
		holder = new ConstraintPushingSpringDamped(ass, frame.getRearAxle(), damp);
		holder.setRestLength(51f * xScale * .6f);
		holder.setStiffness(10 * mass);
		this.addConstraint(holder);
		deactivateOnCrash.add(holder);
		// Alpha 0 gives this link a fully transparent debug colour.
		holder.setDebugColor(new ColorRGBA(0,0,0,0));	
		
		holder = new ConstraintPushingSpringDamped(shoulder, frame.getFootrest(), damp);
		// Shoulder–footrest link at 0.7 of its built length, also stiffness 10 × mass.
		holder.setRestLength(holder.getRestLength() * .7f);
		holder.setStiffness(10 * mass);
		this.addConstraint(holder);
		deactivateOnCrash.add(holder);
		
		ConstraintPushingSpring springHolder;
		springHolder = new ConstraintPushingSpring(ass, frame.getFork());
		// 34 / 0.6 ≈ 56.7 × xScale between ass and fork.
		springHolder.setRestLength(34f/.6f * xScale);
		springHolder.setStiffness(10 * mass);	
		this.addConstraint(springHolder);
		deactivateOnCrash.add(springHolder);
		springHolder.setDebugColor(new ColorRGBA(0,0,0,0));	
		
		// >>>> arm connections
		constraint = new Constraint180(shoulder, rightElbow, rightHand);
		this.addConstraint(constraint);
		deactivateOnCrash.add(constraint);
		constraint = new Constraint180(shoulder, leftElbow, leftHand);
		this.addConstraint(constraint);
		deactivateOnCrash.add(constraint);
		
		ConstraintPushingStick pushyStick;
		pushyStick = new ConstraintPushingStick(shoulder, rightHand);
		// Shoulder–hand pushing sticks cut to a fifth of their built length; they are in neither
		// crash list, so no state change toggles them.
		pushyStick.setRestLength(pushyStick.getRestLength() * .2f);
		this.addConstraint(pushyStick);
		pushyStick = new ConstraintPushingStick(shoulder, leftHand);
		pushyStick.setRestLength(pushyStick.getRestLength() * .2f);
		this.addConstraint(pushyStick);
		
		// put rider on the bike
		stiffness = .0375f * 10 * mass;
		
		ConstraintSpringDamped bender;
		bender = new ConstraintSpringDamped(rightFoot, ass, damp);
		bender.setStiffness(stiffness);
		this.addConstraint(bender);
		benders[0] = bender;
		deactivateOnCrash.add(bender);
		// Bender 0 starts blue to match curBender 0 and the rest red, the same colours
		// changeBender swaps.
		bender.setDebugColor(new ColorRGBA(0,0,1,1));	
		bender = new ConstraintSpringDamped(rightHand, shoulder, damp);
		bender.setStiffness(stiffness);
		this.addConstraint(bender);
		benders[1] = bender;
		deactivateOnCrash.add(bender);
		bender.setDebugColor(new ColorRGBA(1,0,0,1));	
		bender = new ConstraintSpringDamped(rightHand, ass, damp);
		bender.setStiffness(stiffness);
		this.addConstraint(bender);
		benders[2] = bender;
		deactivateOnCrash.add(bender);
		bender.setDebugColor(new ColorRGBA(1,0,0,1));	
		bender = new ConstraintSpringDamped(rightKnee, frame.getFork(), damp);
		bender.setStiffness(stiffness * .1f);
		this.addConstraint(bender);		
		benders[3] = bender;
		deactivateOnCrash.add(bender);
		bender.setDebugColor(new ColorRGBA(1,0,0,1));
		bender = new ConstraintSpringDamped(leftKnee, frame.getFork(), damp);
		bender.setStiffness(stiffness * .1f);
		this.addConstraint(bender);	
		benders[4] = bender;
		deactivateOnCrash.add(bender);
		bender.setDebugColor(new ColorRGBA(1,0,0,1));
		bender = new ConstraintSpringDamped(shoulder, frame.getFork(), damp * 1.5f);
		bender.setStiffness(stiffness * .15f);
		this.addConstraint(bender);	
		benders[5] = bender;
		deactivateOnCrash.add(bender);
		bender.setDebugColor(new ColorRGBA(1,0,0,1));
		
		// Captures each bender's built rest length before the keyframes are rescaled below.
		int i = 0;
		for (ConstraintSpring b : benders) {
			if (b != null) {
				centers[i] = b.getRestLength();
			} else {
				centers[i] = -1;
			}
			i++;
		}
		
		// Multiplies every keyframe length by xScale / 0.03, so xScale 0.03 leaves the table as
		// written and 0.06 doubles it.
		for (double[][] a : benderKeyFrames) {
			for (int x = 0; x < a.length; x++) {
				for (int y = 0; y < a[x].length; y++) {
					a[x][y] *= xScale / .03f;
				}
			}
		}

		
		// activated constraints on crash
		double baseSpring = .00125f * mass;
		damp = 2 * mass;
		ConstraintSpringDamped spring;
		spring = new ConstraintSpringDamped(shoulder, rightKnee, damp);
		spring.setStiffness(baseSpring);
		spring.setRestLength(spring.getRestLength() * 4);
		this.addConstraint(spring);
		spring.setActive(false);
		activateOnCrash.add(spring);
		
		ConstraintSpringDamped pusher;
		// Pusher on the same shoulder–knee pair at half the built length with ten times the base
		// stiffness.
		pusher = new ConstraintPushingSpringDamped(shoulder, rightKnee, damp);
		pusher.setStiffness(baseSpring * 10);
		pusher.setRestLength(pusher.getRestLength() * .5f);		
		this.addConstraint(pusher);
		pusher.setActive(false);
		activateOnCrash.add(pusher);
		
		spring = new ConstraintSpringDamped(ass, rightFoot, damp);
		spring.setStiffness(baseSpring);
		spring.setRestLength(spring.getRestLength() * 2.2f);
		this.addConstraint(spring);
		spring.setActive(false);
		activateOnCrash.add(spring);
		
		pusher = new ConstraintPushingSpringDamped(shoulder, rightHand, damp * .3f);
		pusher.setStiffness(baseSpring * 5);
		// Rest length is twice the lower arm stick's, not derived from the pusher's own built
		// length.
		pusher.setRestLength(rightLowerArm.getRestLength() * 2);
		this.addConstraint(pusher);
		pusher.setActive(false);
		activateOnCrash.add(pusher);
		
		ConstraintDamper dampElbow = null;
		// Dampers: right elbow 0.09 × mass, left elbow 0.02 × mass, each hand 0.04 × mass.
		dampElbow = new ConstraintDamper(ass, rightElbow);
		dampElbow.setStiffness(9f * .01f * mass);
		this.addConstraint(dampElbow);
		dampElbow.setActive(false);
		activateOnCrash.add(dampElbow);
		
		ConstraintDamper dampHand = null;
		dampHand = new ConstraintDamper(shoulder, rightHand);
		dampHand.setStiffness(4f * .01f * mass);
		this.addConstraint(dampHand);
		dampHand.setActive(false);
		activateOnCrash.add(dampHand);
		
		spring = new ConstraintSpringDamped(shoulder, leftKnee, damp);
		spring.setStiffness(baseSpring * .5f);
		spring.setRestLength(spring.getRestLength() * 3.8f);
		this.addConstraint(spring);
		spring.setActive(false);
		activateOnCrash.add(spring);
		
		spring = new ConstraintSpringDamped(ass, leftFoot, damp);
		spring.setStiffness(baseSpring);
		spring.setRestLength(spring.getRestLength() * 2.6f);
		this.addConstraint(spring);
		spring.setActive(false);
		activateOnCrash.add(spring);
		
		pusher = new ConstraintPushingSpringDamped(shoulder, leftHand, damp * 0.3f);
		pusher.setStiffness(baseSpring);
		pusher.setRestLength(leftLowerArm.getRestLength() * 2);
		this.addConstraint(pusher);
		pusher.setActive(false);
		activateOnCrash.add(pusher);
		
		dampElbow = new ConstraintDamper(ass, leftElbow);
		dampElbow.setStiffness(2f * .01f * mass);
		this.addConstraint(dampElbow);
		dampElbow.setActive(false);
		activateOnCrash.add(dampElbow);
		
		dampHand = new ConstraintDamper(shoulder, leftHand);
		dampHand.setStiffness(4f * .01f * mass);
		this.addConstraint(dampHand);
		dampHand.setActive(false);
		activateOnCrash.add(dampHand);
		
		// trigger constraints (on bone break)
		boneBreakTriggers = new ArrayList<ConstraintDetectWrongBend>();
		ConstraintDetectWrongBend trigger;
		trigger = new ConstraintDetectWrongBend(leftFoot, leftKnee, ass);
		this.addConstraint(trigger);
		trigger.setActive(false);
		activateOnCrash.add(trigger);
		boneBreakTriggers.add(trigger);
		
		trigger = new ConstraintDetectWrongBend(rightFoot, rightKnee, ass);
		this.addConstraint(trigger);
		trigger.setActive(false);
		activateOnCrash.add(trigger);
		boneBreakTriggers.add(trigger);
		
		// A second shoulder–knee spring on each side at half the built length, stiffness 2 and 2.1
		// × base.
		spring = new ConstraintSpringDamped(shoulder, leftKnee, damp);
		spring.setStiffness(baseSpring * 2);
		spring.setRestLength(spring.getRestLength() * .5f);
		this.addConstraint(spring);
		spring.setActive(false);
		activateOnCrash.add(spring);
		
		spring = new ConstraintSpringDamped(shoulder, rightKnee, damp);
		spring.setStiffness(baseSpring * 2.1);
		spring.setRestLength(spring.getRestLength() * .5f);
		this.addConstraint(spring);
		spring.setActive(false);
		activateOnCrash.add(spring);
		
	}
	
	
	/**
	 * Prints each bender's rest length and the fork's x position, for use while tuning keyframes.
	 */
	public void debugPrintBenders() {
		for (int i = 0; i < benders.length; i++) {
			if (benders[i] != null)
				System.out.println("" + i + ": "+ benders[i].getRestLength());
		}
		System.out.println(frame.getFork().position.x);
		System.out.println("-------------------");
	}
	
	
	private int curBender = 0;
	/**
	 * Cycles the selected bender 0…5 and back to 0, repainting the old one red and the new one
	 * blue in place through getDebugColor.
	 */
	public void changeBender() {
		if (benders[curBender] != null)
			benders[curBender].getDebugColor().set(1,0,0,1);
		curBender++;
		if (curBender >= numberOfBenders) {
			curBender = 0;
		}
		if (benders[curBender] != null)
			benders[curBender].getDebugColor().set(0,0,1,1);
		System.out.println("curBender: " +curBender);
	}
	/**
	 * Adds x to the selected bender's rest length; together with changeBender and
	 * debugPrintBenders it lets keyframe values be found by hand.
	 */
	public void addBenderLength(double x) {
		if (benders[curBender] != null)
			benders[curBender].setRestLength(benders[curBender].getRestLength() + x);
	}
	
	
	private boolean debug = false;
	/**
	 * While debug is on, both lean overloads that take lean values return at once, so a keyframe
	 * shown by switchKeyframe is not overwritten.
	 */
	public void toggleDebug() {
		debug = !debug;
		System.out.println("debug is " + (debug ? "on" : "off"));
	}
	/**
	 * The cursor starts one past the last front key, so the first switchKeyframe call clamps it to
	 * 5, reverses direction and flips the side key from 2 to 0.
	 */
	private int debugKeyframeX = numberOfKeyframesX;
	private int debugKeyframeY = numberOfKeyframesY;
	private int debugKeyframeAdder = 1;
	/**
	 * Ping-pongs through front keys 5,4,…,0,0,1,…,5,5, flipping the side key at each bounce. debug
	 * is cleared around lean so the call is not ignored; exact key positions reproduce that
	 * keyframe, e.g. front 0.5 yields segment 4 with lean 1 and side 0.2 yields segment 0 with
	 * lean 1.
	 */
	public void switchKeyframe() {
		if (!debug)
			return;
		debugKeyframeX += debugKeyframeAdder;
		if (debugKeyframeX >= numberOfKeyframesX) {
			debugKeyframeX = numberOfKeyframesX - 1;
			debugKeyframeAdder = -1;
			debugKeyframeY = (debugKeyframeY == 0 ? 1 : 0);
		}
		if (debugKeyframeX < 0) {
			debugKeyframeX = 0;
			debugKeyframeAdder = 1;
			debugKeyframeY = (debugKeyframeY == 0 ? 1 : 0);
		}
		double[] vec;
		vec = new double[]{
				benderKeyPositions[0][debugKeyframeX], 
				benderKeyPositions[1][debugKeyframeY]
		};
		debug = false;
		lean(vec);
		debug = true;
		System.out.println("debugKeyframeX: " + debugKeyframeX);
		System.out.println("debugKeyframeY: " + debugKeyframeY);
	}
	
	
	/**
	 * Pose set off, limp set on, pusher off, damping set to the argument and Z unlocked; crashing
	 * is the only flag it sets.
	 */
	public void crash(double damp) {
		crashing = true;
		for (int i = 0; i < deactivateOnCrash.size(); i++) {
			deactivateOnCrash.get(i).setActive(false);
		}	
		for (int i = 0; i < activateOnCrash.size(); i++) {
			activateOnCrash.get(i).setActive(true);
		}	
		bailOutPusher.setActive(false);
		setDamp(damp);
		setLockedZ(false);
	}
	
	/**
	 * Same constraint swap as crash but with the bail-out pusher on, and damping, Z lock and
	 * crashing left untouched, so the rider is pushed off the footrest while the crash springs
	 * already act.
	 */
	public void releaseFeet() {
		for (int i = 0; i < deactivateOnCrash.size(); i++) {
			deactivateOnCrash.get(i).setActive(false);
		}	
		for (int i = 0; i < activateOnCrash.size(); i++) {
			activateOnCrash.get(i).setActive(true);
		}	
		bailOutPusher.setActive(true);
	}
	
	
	/**
	 * Same swap, except the right hand's handlebar spring stays active; the pusher, damping and Z
	 * lock are left as they are.
	 */
	public void onViolentSpinning() {
		violentSpinning = true;
		for (int i = 0; i < deactivateOnCrash.size(); i++) {
			if (deactivateOnCrash.get(i) != keepActiveOnViolentSpinning)
				deactivateOnCrash.get(i).setActive(false);
		}	
		for (int i = 0; i < activateOnCrash.size(); i++) {
			activateOnCrash.get(i).setActive(true);
		}	
	}
	
	/**
	 * Undoes any of the three calls above: pose set on, foot springs back to rest length zero,
	 * crash set and pusher off, initial damping and Z lock restored.
	 */
	public void reset() {
		crashing = false;
		for (int i = 0; i < deactivateOnCrash.size(); i++) {
			deactivateOnCrash.get(i).setActive(true);
		}	
		for (int i = 0; i < footRestHolders.size(); i++) {
			footRestHolders.get(i).setRestLength(0);
		}	
		for (int i = 0; i < activateOnCrash.size(); i++) {
			activateOnCrash.get(i).setActive(false);
		}	
		bailOutPusher.setActive(false);
		setDamp(initialDamp);
		setLockedZ(true);
	}
	
	
	/**
	 * Expects exactly two values, front lean then side lean; other lengths index past keys or
	 * benderKeyPositions and throw.
	 */
	public void lean(double[] p) {
		if (debug)
			return;
		
		int[] keys = new int[p.length];
		double[] keyMin = new double[p.length];
		double[] keyMax = new double[p.length];
		double[] lean = new double[p.length];
		
		// Counts keys not above p up to the first larger one, minus one, clamped to a valid
		// segment start; e.g. front -0.4 passes -0.7 and -0.5, giving segment 1 and lean (-0.4 +
		// 0.5) / 0.2 = 0.5. With two side keys the side segment is always 0, so side lean is (p +
		// 0.2) / 0.4.
		for (int i = 0; i < p.length; i++) {
			keys[i] = 0;
			for (double k : benderKeyPositions[i]) {
				if (p[i] < k)
					break;
				keys[i] += 1;				
			}
			keys[i]--;
			if (keys[i] < 0) {
				keys[i] = 0;
			}
			
			if (keys[i] > benderKeyPositions[i].length - 2) {
				keys[i] = benderKeyPositions[i].length - 2;
			}
			keyMin[i] = benderKeyPositions[i][keys[i]];
			keyMax[i] = benderKeyPositions[i][keys[i] + 1];
			lean[i] = (p[i] - keyMin[i]) / (keyMax[i] - keyMin[i]);
		}
		
		int i;
		double[][] benderLengthsMin = new double[p.length][numberOfBenders];
		double[][] benderLengthsMax = new double[p.length][numberOfBenders];
		
		// Cell corners, referenced from the table: index 0 at the lower side key, index 1 at the
		// upper, min at the lower front key, max at the upper.
		benderLengthsMin[0] = benderKeyFrames[ keys[0]		][ keys[1]		];
		benderLengthsMin[1] = benderKeyFrames[ keys[0]		][ keys[1] + 1	];
		benderLengthsMax[0] = benderKeyFrames[ keys[0] + 1	][ keys[1]		];
		benderLengthsMax[1] = benderKeyFrames[ keys[0] + 1	][ keys[1] + 1	];
		
		i = 0;
		// Both corner pairs are blended along the front axis by lean[0] (front holds the lower
		// side-key result, side the upper), then those two along the side axis by lean[1]; init
		// leaves no null bender.
		for (ConstraintSpring b : benders) {
			double front = benderLengthsMin[0][i] + 
			(benderLengthsMax[0][i] - benderLengthsMin[0][i]) * lean[0];
			double side = benderLengthsMin[1][i] + 
			(benderLengthsMax[1][i] - benderLengthsMin[1][i]) * lean[0];
			double length = front + (side - front) * lean[1];
			b.setRestLength(length);
			i++;
		}
	}
	
	/**
	 * Linear blend: t 0 gives v1, t 1 gives v2, and t 0.25 between 0 and 4 gives 1.
	 */
	public double lerp(double v1, double v2, double t) {
		return v1 + (v2 - v1) * t;
	}
	/**
	 * Cosine ease: the weight (1 − cos(tπ)) / 2 is 0 at t 0, 0.5 at t 0.5 and 1 at t 1, with zero
	 * slope at both ends.
	 */
	public double cosLerp(double v1, double v2, double t) {
		double mu2;
        mu2 = ((1 - Math.cos(t * Math.PI)) * .5f);
        return (v1 * (1 - mu2) + v2 * mu2);
	}
	
	/**
	 * Front-lean-only variant using side key 0 of each keyframe; e.g. p 0.3 passes five keys,
	 * giving segment 4 and lean (0.3 − 0.15) / 0.35 ≈ 0.43.
	 */
	public void lean(double p) {
		if (debug)
			return;
		int key = 0;
		for (double k : benderKeyPositions[0]) {
			if (p < k)
				break;
			key++;
		}
		key--;
		if (key < 0) {
			key = 0;
		}
		if (key > benderKeyPositions[0].length - 2) {
			key = benderKeyPositions[0].length - 2;
		}
		double keyMin = benderKeyPositions[0][key];
		double keyMax = benderKeyPositions[0][key + 1];
		double lean = (p - keyMin) / (keyMax - keyMin);
		
		int i = 0;
		double[] benderLengthsMin = benderKeyFrames[ key		][0];
		double[] benderLengthsMax = benderKeyFrames[ key + 1	][0];
		for (ConstraintSpring b : benders) {
			double length = benderLengthsMin[i] + 
			(benderLengthsMax[i] - benderLengthsMin[i]) * lean;
			b.setRestLength(length);
			i++;
		}
	}
	
	
	/**
	 * Sets bender i to its built rest length plus d and prints every bender's current length; an
	 * empty slot is skipped, an i outside 0–5 throws.
	 */
	public void lean(double d, int i) {
		if (benders[i] == null)
			return;
		
		benders[i].setRestLength(centers[i] + d);
		int j = 0;
		System.out.println();
		for (ConstraintSpring b : benders) {
			System.out.println("bender[" + j + "] = " + ((b == null) ? "null" : b.getCurrentLength()));
			j++;
		}
	}
	
	
	/**
	 * Reports the center of mass from the superclass, passing the vector captured at construction.
	 */
	@Override
	public Vector3d getLocalTranslation() {
		return getCenterOfMass(centerOfMass);
	}
	
	/**
	 * World translation is the same as local translation.
	 */
	@Override
	public Vector3d getWorldTranslation() {
		return getLocalTranslation();
	}

	public Particle getAss() {
		return ass;
	}

	/**
	 * Setters replace only the field; constraints built in init keep the particle they were given.
	 */
	public void setAss(Particle ass) {
		this.ass = ass;
	}

	public Particle getRightElbow() {
		return rightElbow;
	}

	public void setRightElbow(Particle rightElbow) {
		this.rightElbow = rightElbow;
	}
	
	public Particle getRightFoot() {
		return rightFoot;
	}
	

	public void setRightFoot(Particle rightFoot) {
		this.rightFoot = rightFoot;
	}
	

	public Particle getRightHand() {
		return rightHand;
	}
	

	public void setRightHand(Particle rightHand) {
		this.rightHand = rightHand;
	}
	

	public Particle getRightKnee() {
		return rightKnee;
	}
	

	public void setRightKnee(Particle rightKnee) {
		this.rightKnee = rightKnee;
	}
	

	public Particle getShoulder() {
		return shoulder;
	}
	

	public void setShoulder(Particle shoulder) {
		this.shoulder = shoulder;
	}

	
	/**
	 * Bone sticks created and named in init, reachable through the getters below.
	 */
	private ConstraintStick leftThigh;
	private ConstraintStick leftCalf;
	private ConstraintStick torso;
	private ConstraintStick leftUpperArm;
	private ConstraintStick leftLowerArm;
	private ConstraintStick rightThigh;
	private ConstraintStick rightCalf;
	private ConstraintStick rightUpperArm;
	private ConstraintStick rightLowerArm;
	
	public ConstraintStick getLeftCalf() {
		return leftCalf;
	}
	
	public ConstraintStick getLeftThigh() {
		return leftThigh;
	}
	
	public ConstraintStick getLeftLowerArm() {
		return leftLowerArm;
	}
	
	public ConstraintStick getTorso() {
		return torso;
	}
	
	public ConstraintStick getLeftUpperArm() {
		return leftUpperArm;
	}
	
	public ConstraintStick getRightCalf() {
		return rightCalf;
	}
	
	public ConstraintStick getRightLowerArm() {
		return rightLowerArm;
	}
	
	public ConstraintStick getRightThigh() {
		return rightThigh;
	}
	
	public ConstraintStick getRightUpperArm() {
		return rightUpperArm;
	}
	
	public Particle getLeftElbow() {
		return leftElbow;
	}
	
	public Particle getLeftFoot() {
		return leftFoot;
	}
	
	public Particle getLeftHand() {
		return leftHand;
	}
	
	public Particle getLeftKnee() {
		return leftKnee;
	}

	@Override
	public double getMass() {
		return mass;
	}

	/**
	 * Surrounds particle with four 0.01-mass particles at ±radius along x and y, tied by eight
	 * sticks (four spokes plus the square rim) so the ring keeps its shape; mass grows by 0.04.
	 */
	public void addColliderCircle(Particle particle, double radius) {
		double m = .01f;
		Vector3d p;
		p = particle.position;
		Vector3d v;
		v = new Vector3d();
		
		// v is reset to the particle's position before each offset, so the offsets do not add up.
		v.set(p).addLocal(0, radius, 0);
		Particle collider1 = new Particle(v, m);
		v.set(p).addLocal(radius, 0, 0);
		Particle collider2 = new Particle(v, m);
		v.set(p).addLocal(0, -radius, 0);
		Particle collider3 = new Particle(v, m);
		v.set(p).addLocal(-radius, 0, 0);
		Particle collider4 = new Particle(v, m);
		
		this.addParticle(collider1);
		this.addParticle(collider2);
		this.addParticle(collider3);
		this.addParticle(collider4);
		
		this.mass += m * 4;
		
		this.addConstraint(new ConstraintStick(particle, collider1));
		this.addConstraint(new ConstraintStick(particle, collider2));
		this.addConstraint(new ConstraintStick(particle, collider3));
		this.addConstraint(new ConstraintStick(particle, collider4));
		this.addConstraint(new ConstraintStick(collider1, collider2));
		this.addConstraint(new ConstraintStick(collider2, collider3));
		this.addConstraint(new ConstraintStick(collider3, collider4));
		this.addConstraint(new ConstraintStick(collider4, collider1));
	}
	
	/**
	 * Same ring with four extra sticks from each collider to particle2, twelve in all, so the ring
	 * is held by both particles.
	 */
	public void addColliderCircle(Particle particle, double radius, Particle particle2) {
		double m = .01f;
		Vector3d p;
		p = particle.position;
		Vector3d v;
		v = new Vector3d();
		
		v.set(p).addLocal(0, radius, 0);
		Particle collider1 = new Particle(v, m);
		v.set(p).addLocal(radius, 0, 0);
		Particle collider2 = new Particle(v, m);
		v.set(p).addLocal(0, -radius, 0);
		Particle collider3 = new Particle(v, m);
		v.set(p).addLocal(-radius, 0, 0);
		Particle collider4 = new Particle(v, m);
		
		this.addParticle(collider1);
		this.addParticle(collider2);
		this.addParticle(collider3);
		this.addParticle(collider4);
		
		this.mass += m * 4;
		
		this.addConstraint(new ConstraintStick(particle, collider1));
		this.addConstraint(new ConstraintStick(particle, collider2));
		this.addConstraint(new ConstraintStick(particle, collider3));
		this.addConstraint(new ConstraintStick(particle, collider4));
		this.addConstraint(new ConstraintStick(particle2, collider1));
		this.addConstraint(new ConstraintStick(particle2, collider2));
		this.addConstraint(new ConstraintStick(particle2, collider3));
		this.addConstraint(new ConstraintStick(particle2, collider4));
		this.addConstraint(new ConstraintStick(collider1, collider2));
		this.addConstraint(new ConstraintStick(collider2, collider3));
		this.addConstraint(new ConstraintStick(collider3, collider4));
		this.addConstraint(new ConstraintStick(collider4, collider1));
	}

	/**
	 * Returns the field itself, holding the two leg triggers; changes made through it affect this
	 * rider.
	 */
	public ArrayList<ConstraintDetectWrongBend> getBoneBreakTriggers() {
		return boneBreakTriggers;
	}

}
