/*
 * Models a bicycle rider as ten weighted particles joined by rigid sticks and held on a
 * BikeFrame's handlebar, footrest, fork and rear axle by springs. Six bender springs set the
 * rider's pose: the lean methods interpolate their rest lengths from the keyframe tables, which
 * init scales to the rider's size. crash turns off every constraint that holds the rider on the
 * bike or poses it, and turns on a looser set of damped springs and dampers that were built
 * inactive. The debug methods step through benders and keyframes, and while debug is on the lean
 * methods are blocked.
 */
package com.ralriren.msm.physics.objects;

import com.jme.renderer.ColorRGBA;
import com.ralriren.msm.physics.ConstraintRiderBender;
import com.ralriren.physics.particle.ConstraintDamper;
import com.ralriren.physics.particle.ConstraintPullingSpring;
import com.ralriren.physics.particle.ConstraintPushingSpring;
import com.ralriren.physics.particle.ConstraintPushingSpringDamped;
import com.ralriren.physics.particle.ConstraintSpring;
import com.ralriren.physics.particle.ConstraintSpringDamped;
import com.ralriren.physics.particle.ConstraintStick;
import com.ralriren.physics.particle.IConstraint;
import com.ralriren.physics.particle.Particle;
import com.ralriren.physics.particle.ParticleObject;
import com.ralriren.utils.math.Vector3d;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class BikeRider2 extends ParticleObject {

	protected Particle rightHand, leftHand;
	protected Particle rightElbow, leftElbow;
	protected Particle shoulder;
	protected Particle ass;
	protected Particle rightKnee, leftKnee;
	protected Particle rightFoot,leftFoot;
	/**
	 * One entry per particle, in the order init creates them: right hand through left foot. The
	 * entries sum to 43, so each particle gets entry/43 of the rider's weight. With weight 86 the
	 * shoulder gets 42 and each hand gets 1.
	 */
	protected double[] relativeWeights = {0.5, 0.5, 1.5, 1.5, 21, 10, 3, 3, 1, 1};
	protected BikeFrame frame;
	/**
	 * Field initializers run in source order, so this must stay above benders and centers, whose
	 * array sizes it sets.
	 */
	protected int numberOfBenders = 6;
	protected ConstraintSpring benders[] = new ConstraintSpring[numberOfBenders];
	protected double[] centers = new double[numberOfBenders];
	/**
	 * Constraints that hold the rider on the bike or pose it; crash deactivates them.
	 */
	protected ArrayList<IConstraint> deactivateOnCrash;
	/**
	 * Crash-only constraints, added inactive; crash activates them.
	 */
	protected ArrayList<IConstraint> activateOnCrash;
	private Vector3d centerOfMass;
	private double weight;
	private boolean crashing = false;
	private ConstraintStick leftThigh, leftCalf;
	private ConstraintStick torso;
	private ConstraintStick leftUpperArm, leftLowerArm;
	private ConstraintStick rightThigh, rightCalf;
	private ConstraintStick rightUpperArm, rightLowerArm;
	
	/**
	 * The two lists must exist before init, because init fills them. The center of mass is taken
	 * only after init has created the particles.
	 */
	public BikeRider2(Vector3d position, double weight, BikeFrame frame, double scaleX, double scaleY) {
		super("Rider");
		deactivateOnCrash = new ArrayList<IConstraint>();
		activateOnCrash = new ArrayList<IConstraint>();
		init(position, weight, frame, scaleX, scaleY);
		centerOfMass = getCenterOfMass(null);
	}

	private void init(Vector3d position, double weight, BikeFrame frame, double scaleX, double scaleY) {
		this.weight = weight;
		double summedWeight = 0;
		for (double d : relativeWeights) {
			summedWeight += d;
		}
		this.frame = frame;
		
		// Both hands start at the same point, offset from the handlebar by (0.1·scaleX,
		// 0.1·scaleY). The feet are placed the same way at the footrest. Elbows, knees and
		// shoulder are placed relative to position at position.z, so the left and right limbs
		// start on top of each other.
		rightHand = addParticle(frame.getHandlebar().position.add( 0.1f * scaleX, 0.1f * scaleY, 0), weight * relativeWeights[0] / summedWeight);
		leftHand = addParticle(frame.getHandlebar().position.add( 0.1f * scaleX, 0.1f * scaleY, 0), weight * relativeWeights[1] / summedWeight);
		rightElbow = addParticle(position.x + 82f * scaleX, position.y + 105f * scaleY, position.z, weight * relativeWeights[2] / summedWeight);
		leftElbow = addParticle(position.x + 82f * scaleX, position.y + 105f * scaleY, position.z, weight * relativeWeights[3] / summedWeight);
		shoulder = addParticle(position.x +66f * scaleX, position.y + 125f * scaleY, position.z, weight * relativeWeights[4] / summedWeight);
		ass = addParticle(position.x + 37f * scaleX, position.y + 86f * scaleY, position.z, weight * relativeWeights[5] / summedWeight);
		rightKnee = addParticle(position.x + 64f * scaleX, position.y + 66f * scaleY, position.z, weight * relativeWeights[6] / summedWeight);
		leftKnee = addParticle(position.x + 64f * scaleX, position.y + 66f * scaleY, position.z, weight * relativeWeights[7] / summedWeight);
		rightFoot = addParticle(frame.getFootrest().position.add( 0.1f * scaleX, 0.1f * scaleY, 0), weight * relativeWeights[8] / summedWeight);
		leftFoot = addParticle(frame.getFootrest().position.add( 0.1f * scaleX, 0.1f * scaleY, 0), weight * relativeWeights[9] / summedWeight);
		
		Callable<Void> onCrash = new Callable<Void>() {
			@Override
			public Void call() {
				crash(getDamp());
				System.out.println("crashed");
				return null;
			}
		};
		
		ConstraintSpring s;
		// These springs tie hands and feet to the frame while riding; all four go in
		// deactivateOnCrash so a crash releases the rider.
		s = new ConstraintSpring(rightHand, frame.getHandlebar());
		addConstraint(s);
		deactivateOnCrash.add(s);
		
		s = new ConstraintSpring(rightFoot, frame.getFootrest());
		addConstraint(s);
		deactivateOnCrash.add(s);
		
		s = new ConstraintSpring(leftHand, frame.getHandlebar());
		addConstraint(s);
		deactivateOnCrash.add(s);
		
		s = new ConstraintSpring(leftFoot, frame.getFootrest());
		addConstraint(s);
		deactivateOnCrash.add(s);
		
		double limbStiffness = 8.75f * weight;
		double limbStiffness2 = weight * 4f;
		
		// Each stick is kept in a field as well, so the limb getters can return it.
		ConstraintStick hand2Elbow = new ConstraintStick(rightHand, rightElbow);
		addConstraint(hand2Elbow);
		rightLowerArm = hand2Elbow;
		ConstraintStick elbow2Shoulder = new ConstraintStick(rightElbow, shoulder);
		addConstraint(elbow2Shoulder);
		rightUpperArm = elbow2Shoulder;
		
		hand2Elbow = new ConstraintStick(leftHand, leftElbow);
		addConstraint(hand2Elbow);
		leftLowerArm = hand2Elbow;
		elbow2Shoulder = new ConstraintStick(leftElbow, shoulder);
		addConstraint(elbow2Shoulder);
		leftUpperArm = elbow2Shoulder;
		
		ConstraintStick shoulder2Ass = new ConstraintStick(shoulder, ass);
		addConstraint(shoulder2Ass);
		torso = shoulder2Ass;
		ConstraintStick ass2Knee = new ConstraintStick(ass, rightKnee);
		addConstraint(ass2Knee);
		rightThigh = ass2Knee;
		ConstraintStick knee2Foot = new ConstraintStick(rightKnee, rightFoot);
		addConstraint(knee2Foot);
		rightCalf = knee2Foot;
		ConstraintStick ass2knee = new ConstraintStick(ass, leftKnee);
		addConstraint(ass2knee);
		leftThigh = ass2knee;
		ConstraintStick knee2foot = new ConstraintStick(leftKnee, leftFoot);
		addConstraint(knee2foot);
		leftCalf = knee2foot;
		
		double legStiffness = 8.75f * weight;
		// Rest length is 51·scaleX·0.6 = 30.6·scaleX. The zero-alpha debug color makes this spring
		// invisible when debug drawing is on.
		ConstraintPushingSpring p = new ConstraintPushingSpring (ass,frame.getRearAxle());
		p.setRestLength(51f * scaleX * 0.6f);
		p.setStiffness(10f * weight);
		addConstraint(p);
		deactivateOnCrash.add(p);
		p.setDebugColor(new ColorRGBA(0,0,0,0));
		ConstraintPushingSpring pu = new ConstraintPushingSpring (leftElbow,frame.getFork());
		pu.setRestLength(48.333336f * scaleX);
		pu.setStiffness(10f * weight);
		addConstraint(pu);
		deactivateOnCrash.add(pu);
		ConstraintPushingSpring pus = new ConstraintPushingSpring (rightElbow,frame.getFork());
		pus.setRestLength(48.333336f * scaleX);
		pus.setStiffness(10f * weight);
		addConstraint(pus);
		deactivateOnCrash.add(pus);
		ConstraintPushingSpring pa = new ConstraintPushingSpring (ass,frame.getFork());
		// 170/3f is about 56.67, so this rest length is about 56.67·scaleX.
		pa.setRestLength(170/3f * scaleX);
		pa.setStiffness(10f * weight);
		addConstraint(pa);
		deactivateOnCrash.add(pa);
		pa.setDebugColor(new ColorRGBA(0,0,0,0));
		
		ConstraintPullingSpring pas = new ConstraintPullingSpring (leftHand, shoulder);
		// Rest length is 97% of the hand-to-elbow plus elbow-to-shoulder distance as placed;
		// segments of 20 and 25 would give 43.65.
		pas.setRestLength((leftHand.position.subtract(leftElbow.position).length() + leftElbow.position.subtract(shoulder.position).length() )* 0.97f);
		pas.setStiffness(20f * weight);
		addConstraint(pas);
		deactivateOnCrash.add(pas);
		
		pas = new ConstraintPullingSpring (rightHand, shoulder);
		pas.setRestLength((rightHand.position.subtract(rightElbow.position).length() + rightElbow.position.subtract(shoulder.position).length() )* 0.97f);
		pas.setStiffness(20f * weight);
		addConstraint(pas);
		deactivateOnCrash.add(pas);
		
		ConstraintStick es = new ConstraintStick(leftElbow, rightElbow);
		addConstraint(es);

		// Half of 0.75·weight, so weight 80 gives 30. The two knee-to-fork benders below get a
		// tenth of that.
		double benderStiffness = weight * 0.75f / 2f;
		
		// The array slot fixes each bender's index, and that index selects its column in every
		// benderKeyFrames row. Only bender 0 starts blue, matching curBender's initial value of 0;
		// the rest start red.
		ConstraintSpringDamped bender = new ConstraintRiderBender(rightFoot, ass,limbStiffness2);
		bender.setStiffness(benderStiffness);
		addConstraint(bender);
		benders[0] = bender;
		deactivateOnCrash.add(bender);
		bender.setDebugColor(new ColorRGBA(0,0,1,1));
		bender = new ConstraintRiderBender(rightHand, shoulder,limbStiffness2);
		bender.setStiffness(benderStiffness);
		addConstraint(bender);
		benders[1] = bender;
		deactivateOnCrash.add(bender);
		bender.setDebugColor(new ColorRGBA(1,0,0,1));
		bender = new ConstraintRiderBender(rightHand, ass,limbStiffness2);
		bender.setStiffness(benderStiffness);
		addConstraint(bender);
		benders[2] = bender;
		deactivateOnCrash.add(bender);
		bender.setDebugColor(new ColorRGBA(1,0,0,1));
		bender = new ConstraintRiderBender(rightKnee, frame.getFork(),limbStiffness2);
		bender.setStiffness(benderStiffness * 0.1f);
		addConstraint(bender);
		benders[3] = bender;
		deactivateOnCrash.add(bender);
		bender.setDebugColor(new ColorRGBA(1,0,0,1));
		bender = new ConstraintRiderBender(leftKnee, frame.getFork(),limbStiffness2);
		bender.setStiffness(benderStiffness * 0.1f);
		addConstraint(bender);
		benders[4] = bender;
		deactivateOnCrash.add(bender);
		bender.setDebugColor(new ColorRGBA(1,0,0,1));
		bender = new ConstraintRiderBender(shoulder, frame.getFork(),limbStiffness2);
		bender.setStiffness(benderStiffness);
		addConstraint(bender);
		benders[5] = bender;
		deactivateOnCrash.add(bender);
		bender.setDebugColor(new ColorRGBA(1,0,0,1));
		
		// centers keeps the rest length each bender had right after it was built; lean(double,
		// int) offsets from it. A null slot would be marked -1.
		int i = 0;
		for (ConstraintSpring cs : benders) {
			if (cs != null) {
				centers[i] = cs.getRestLength();
			}
			else {
				centers[i] = -1;
			}
			i++;
		}
		
		// Rescales this instance's keyframe table once: lengths are multiplied by scaleX/0.03, so
		// scaleX 0.03 leaves them unchanged and 0.06 doubles them. Field initializers have already
		// filled the table before the constructor body calls init.
		for(double[][] b : benderKeyFrames) {
			for (int k = 0; k < b.length; k++) {
				for (int l = 0; l < b[k].length; l++) {
					b[k][l] *= scaleX / 0.03f;
				}
			}
		}
		
		// With weight 80 this gives a stiffness of 0.1 and damping of 160, so the crash springs
		// are soft and heavily damped.
		double bigElasticity = weight * 0.00125f;
		double bigDamps = 2f * weight;
		
		//************** CRASH CONSTRAINTS, RIGHT SIDE ***************
		
		ConstraintSpringDamped dead = new ConstraintSpringDamped(shoulder, rightKnee, bigDamps);
		// Each crash spring lengthens the rest length it was built with, here to 4×, so it only
		// acts once the body has spread out well past its riding pose.
		dead.setStiffness(bigElasticity);
		dead.setRestLength(dead.getRestLength() * 4f);
		addConstraint(dead);
		dead.setActive(false);
		activateOnCrash.add(dead);
		
		dead = new ConstraintSpringDamped(ass, rightFoot, bigDamps);
		dead.setStiffness(bigElasticity);
		dead.setRestLength(dead.getRestLength() * 2.2f);
		addConstraint(dead);
		dead.setActive(false);
		activateOnCrash.add(dead);
		
		// Unlike the left side below, the right arm's pushing spring is 5× stiffer and rests at
		// twice the lower-arm stick length.
		ConstraintPushingSpringDamped dam = new ConstraintPushingSpringDamped(shoulder, rightHand, bigDamps * 1f);
		dam.setStiffness(bigElasticity * 5f);
		dam.setRestLength(rightLowerArm.getRestLength() * 2f);
		addConstraint(dam);
		dam.setActive(false);
		activateOnCrash.add(dam);
		
		// Dampers between torso and arm points, stiffness 0.09·weight, inactive until a crash.
		ConstraintDamper d = new ConstraintDamper(ass, rightElbow);
		d.setStiffness(weight * 0.09f);
		addConstraint(d);
		d.setActive(false);
		activateOnCrash.add(d);
		d = new ConstraintDamper(shoulder, rightHand);
		d.setStiffness(weight * 0.09f);
		addConstraint(d);
		d.setActive(false);
		activateOnCrash.add(d);

		//************* CRASH CONSTRAINTS, LEFT SIDE *************
		
		dead = new ConstraintSpringDamped(shoulder, leftKnee, bigDamps);
		dead.setStiffness(bigElasticity);
		dead.setRestLength(dead.getRestLength() * 3.8f);
		addConstraint(dead);
		dead.setActive(false);
		activateOnCrash.add(dead);
		
		dead = new ConstraintSpringDamped(ass, leftFoot, bigDamps);
		dead.setStiffness(bigElasticity);
		dead.setRestLength(dead.getRestLength() * 2.6f);
		addConstraint(dead);
		dead.setActive(false);
		activateOnCrash.add(dead);
		
		dam = new ConstraintPushingSpringDamped(shoulder, leftHand, bigDamps * 1f);
		dam.setStiffness(bigElasticity);
		dam.setRestLength(leftLowerArm.getRestLength() * 1f);
		addConstraint(dam);
		dam.setActive(false);
		activateOnCrash.add(dam);
		
		d = new ConstraintDamper(ass, leftElbow);
		d.setStiffness(weight * 0.09f);
		addConstraint(d);
		d.setActive(false);
		activateOnCrash.add(d);
		d = new ConstraintDamper(shoulder, leftHand);
		d.setStiffness(weight * 0.09f);
		addConstraint(d);
		d.setActive(false);
		activateOnCrash.add(d);
		
	}

	/**
	 * prints the current length of every bender.
	 */
	public void debugPrintBenders() {
		for (int i = 0; i < benders.length; i++) {
			if (benders[i] != null) {
				System.out.println(""+i+": "+benders[i].getCurrentLength());
			}
		}
		System.out.println("-------------------");
	}
	
	/**
	 * the bender currently selected for manual adjustment.
	 */
	private int curBender = 0;
	
	/**
	 * set the current bender one higher and displays it in blue.
	 */
	public void changeBender() {
		// Puts the old selection back to the red the benders get at construction before the next
		// one is marked blue.
		if (benders[curBender] != null) {
			benders[curBender].getDebugColor().set(1, 0, 0, 1);
		}
		curBender++;
		// Wraps from the last index back to 0, so repeated calls cycle 0..5.
		if (curBender >= numberOfBenders) curBender = 0;
		if (benders[curBender] != null) {
			benders[curBender].getDebugColor().set(0, 0, 1, 1);
		}
		
		System.out.println("curBender: "+curBender);
	}
	
	/**
	 * add a given length to the rest length of the current bender.
	 * @param length			the length to add to the current bender.
	 */
	public void addBenderLength(double length) {
		// The assignment compiles because ConstraintSpring is a ConstraintStick. The value
		// accumulates on whatever rest length is current, including one set by lean.
		ConstraintStick bender = benders[curBender];
		if (bender != null) {
			bender.setRestLength(bender.getRestLength() + length);
		}
	}
	
	/**
	 * While true, both keyframe lean methods return at once, so manual bender edits and
	 * switchKeyframe are not overwritten by regular lean calls.
	 */
	private boolean debug = false;
	
	public void toggleDebug() {
		debug = !debug;
		System.out.println("debug is " + (debug ? "on" : "off"));
	}
	
	private int debugKeyframe = 0;
	/**
	 * Direction of travel through the keyframes, +1 or -1; it flips at either end.
	 */
	private int debugKeyframeAdder = 1;
	
	public void switchKeyframe() {
		if (!debug) {
			return;
		}
		
		// From 0 the index goes 1..5, flips, then goes back down to 0 and flips again, so it
		// bounces across the six keyframe positions.
		debugKeyframe += debugKeyframeAdder;
		if (debugKeyframe >= numberOfBenders-1 || debugKeyframe <= 0) {
			debugKeyframeAdder = - debugKeyframeAdder;
		}
		
		// debug is cleared for the call only, because lean(double) would otherwise return without
		// doing anything. Passing a keyframe's own position gives scale 0 or 1, so the rest
		// lengths match that keyframe exactly: -0.35 gives index 1 and scale 0.
		debug = false;
		lean(benderKeyPositions[0][debugKeyframe]);
		debug = true;
		
		System.out.println("debugKeyframe: " + debugKeyframe);
	}
	
	/**
	 * Deactivation runs before activation, and the stored damp replaces the object's damping.
	 * Crash constraints are only ever switched on here.
	 */
	public void crash(double damp) {
		crashing = true;
		for (IConstraint constraint : deactivateOnCrash) {
			constraint.setActive(false);
		}
		for (IConstraint constraint : activateOnCrash) {
			constraint.setActive(true);
		}
		this.setDamp(damp);
	}

	/**
	 * Bilinear pose from two lean axes. key needs exactly two entries, because benderKeyPositions
	 * has two rows and the blend reads keyframeIndex[1].
	 */
	public void lean(double[] key) {
		if (debug) {
			return;
		}
		
		int[] keyframeIndex = new int[key.length];
		double[] lowerKeyPosition = new double[key.length];
		double[] upperKeyPosition = new double[key.length];
		double[] scale = new double[key.length];
		
		// Counts the keyframe positions that are at or below key[k], then steps back one to get
		// the lower bracket. Clamping to 0..length-2 keeps an upper bracket, so a key outside the
		// range extrapolates, with scale below 0 or above 1.
		for (int k = 0; k < key.length; k++) {
			keyframeIndex[k] = 0;
			for (double d : benderKeyPositions[k]) {
				if (key[k] < d) {
					break;
				}
				keyframeIndex[k]++;
			}
			keyframeIndex[k]--;
			if (keyframeIndex[k] < 0) {
				keyframeIndex[k] = 0;
			}
			if (keyframeIndex[k] > benderKeyPositions[k].length-2) {
				keyframeIndex[k] = benderKeyPositions[k].length-2;
			}
			
			lowerKeyPosition[k] = benderKeyPositions[k][keyframeIndex[k]];
			upperKeyPosition[k] = benderKeyPositions[k][keyframeIndex[k]+1];
			scale[k] = (key[k] - lowerKeyPosition[k]) / (upperKeyPosition[k] - lowerKeyPosition[k]);
		}
		
		double[][] lowerKeyframes = new double[key.length][numberOfBenders];
		double[][] upperKeyframes = new double[key.length][numberOfBenders];
		
		// The first index is the axis-0 bracket and the second the axis-1 bracket. Row 0 of these
		// holds the lower axis-1 column, row 1 the upper.
		lowerKeyframes[0] = benderKeyFrames[keyframeIndex[0]][keyframeIndex[1]];
		lowerKeyframes[1] = benderKeyFrames[keyframeIndex[0]][keyframeIndex[1]+1];
		upperKeyframes[0] = benderKeyFrames[keyframeIndex[0]+1][keyframeIndex[1]];
		upperKeyframes[1] = benderKeyFrames[keyframeIndex[0]+1][keyframeIndex[1]+1];
		
		for (int i = 0; i < numberOfBenders; i++) {
			ConstraintSpring b = benders[i];
			
			// Interpolates along axis 0 in both columns, then blends the two by scale[1]. For key
			// {0.1, 0}: axis 0 gives index 3 and scale 0.667, axis 1 gives index 0 and scale 0.5,
			// so each rest length is the midpoint of the two axis-0 interpolations between frames
			// 3 and 4.
			double value = lowerKeyframes[0][i] + (upperKeyframes[0][i] - lowerKeyframes[0][i]) * scale[0];
			value += (lowerKeyframes[1][i] + (upperKeyframes[1][i] - lowerKeyframes[1][i]) * scale[0] - value) * scale[1];
			
			b.setRestLength(value);
		}
	}

	/**
	 * Linear blend: t = 0 gives a, t = 1 gives b, and values outside 0..1 extrapolate.
	 */
	public double lerp(double a, double b, double t) {
		return a + (b - a) * t;
	}
	
	/**
	 * Eases t through half a cosine. t = 0.5 stays 0.5, and t = 0.25 becomes about 0.146, so the
	 * result moves slowly near a and b.
	 */
	public double cosLerp(double a, double b, double t) {
		double t2 = (1d - Math.cos(t * Math.PI)) * 0.5d;
		return a * (1d - t2) + b * t2;
	}
	
	/**
	 * Single-axis lean that uses only axis-1 column 0 of the keyframe table. For key 0.1, four
	 * positions are at or below it, so the lower index is 3, scale = (0.1 - 0)/(0.15 - 0) ≈ 0.667,
	 * and each bender's rest length lies two thirds of the way from frame 3 to frame 4.
	 */
	public void lean(double key) {
		if (debug) {
			return;
		}
		
		int ixLowerKeyframe = 0;
		for (double d : benderKeyPositions[0]) {
			if (key < d) {
				break;
			}
			ixLowerKeyframe++;
		}
		ixLowerKeyframe--;
		if (ixLowerKeyframe < 0) {
			ixLowerKeyframe = 0;
		}
		// Key 0.5 counts all six positions, so the index becomes 5 and is clamped to 4. Scale is
		// then 1, which gives frame 5.
		if (ixLowerKeyframe > benderKeyPositions[0].length-2) {
			ixLowerKeyframe = benderKeyPositions[0].length-2;
		}
		
		double positionLowerKeyframe = benderKeyPositions[0][ixLowerKeyframe];
		double positionUpperKeyframe = benderKeyPositions[0][ixLowerKeyframe + 1];
		double scale = (key - positionLowerKeyframe) / (positionUpperKeyframe-positionLowerKeyframe);
		
		int i = 0;
		double[] lowerKeyframe = benderKeyFrames[ixLowerKeyframe][0];
		double[] upperKeyframe = benderKeyFrames[ixLowerKeyframe+1][0];
		for (ConstraintSpring b : benders) {
			b.setRestLength(lowerKeyframe[i] + (upperKeyframe[i] - lowerKeyframe[i]) * scale);
			i++;
		}
	}

	/**
	 * Sets bender i to its construction rest length plus d, so d = 0 restores it, then prints
	 * every bender's current length. The parameter i is reused as the print counter after the
	 * target is set.
	 */
	public void lean(double d, int i) {
		if (benders[i] == null) {
			return;
		}
		
		benders[i].setRestLength(centers[i] + d);
		
		i = 0;
		System.out.println();
		for (ConstraintSpring b : benders) {
			System.out.println("bender["+i+"] = " + (b==null ? "null" : b.getCurrentLength()));
			i++;
		}
	}

	/**
	 * the keyframes for the benders. first index is the position in the first lean axis, second index the
	 * position in the second lean axis, third index the bender.
	 */
	private double[][][] benderKeyFrames = {
		 { { 1.91f, 1.50f, 2.36f, 2.35f, 2.35f, 3.02f }, { 1.97f, 1.48f, 2.08f, 2.32f, 2.32f, 2.99f } }
		,{ { 1.58f, 1.34f, 2.17f, 1.92f, 1.92f, 2.74f }, { 1.97f, 1.48f, 2.08f, 2.32f, 2.32f, 2.99f } }
		,{ { 1.33f, 0.98f, 1.76f, 1.48f, 1.48f, 2.44f }, { 1.97f, 1.49f, 1.57f, 2.10f, 2.10f, 3.03f } }
		,{ { 1.38f, 0.49f, 1.32f, 1.24f, 1.24f, 2.00f }, { 1.97f, 1.49f, 1.24f, 1.95f, 1.95f, 3.14f } }
		,{ { 1.48f, 0.81f, 0.71f, 1.03f, 1.03f, 1.98f }, { 1.92f, 1.39f, 0.59f, 1.42f, 1.42f, 2.88f } }
		,{ { 1.96f, 1.11f, 0.36f, 1.56f, 1.56f, 1.62f }, { 1.96f, 1.33f, 0.30f, 1.50f, 1.50f, 2.64f } }
	};
	
	/**
	 * Row 0 holds the six axis-0 positions, ascending and matching the six rows of
	 * benderKeyFrames. Row 1 holds the two axis-1 positions, matching each row's two columns. The
	 * bracket search relies on ascending order.
	 */
	private double[][] benderKeyPositions = { { -0.5f, -0.35f, -0.2f, 0f, 0.15f, 0.5f }, { -0.5f, 0.5f } };

	/**
	 * Reports the rider's position as its center of mass, handing getCenterOfMass the vector
	 * obtained in the constructor instead of null.
	 */
	@Override
	public Vector3d getLocalTranslation() {
		return this.getCenterOfMass(centerOfMass);
	}

	/**
	 * World and local translation are the same for the rider: both return the center of mass.
	 */
	@Override
	public Vector3d getWorldTranslation() {
		return this.getLocalTranslation();
	}

	public Particle getAss() {
		return ass;
	}

	/**
	 * Replacing a particle here changes only the field. The constraints built in init keep the
	 * particle they were given, and the lean and crash setup are not rebuilt.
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
	 * These return the limb sticks recorded in init, for example for drawing the rider's segments.
	 */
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


	/**
	 * The left-side particles have getters only; their fields are still protected, so subclasses
	 * can reassign them.
	 */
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
}
