/*
 * Keeps the particles of a particle object from passing through a collision structure; it is a
 * constraint, and each satisfy call checks every alive particle once. The segment from a
 * particle's old position to its current one is tested against the grid. On a hit, respond splits
 * that step into normal and tangential parts, bounces the normal part by elasticity, trims the
 * tangential part by a friction term, moves the particle off the surface and rewrites oldPosition
 * so the next step carries the new velocity. The shared result and scratch vectors are overwritten
 * on every hit. A hit can also run a callback and feed a spray effect.
 */
package com.ralriren.msm.physics.collision;

import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.physics.collision.IntersectionResult;
import com.ralriren.physics.collision.Plane;
import com.ralriren.physics.particle.IConstraint;
import com.ralriren.physics.particle.Particle;
import com.ralriren.physics.particle.ParticleObject;
import com.ralriren.physics.particle.ParticleObjectEffect;
import com.ralriren.utils.math.Vector3d;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ConstraintCollisionObject implements IConstraint {

	protected ParticleObject po;
	protected CollisionStructure grid;
	protected IntersectionResult result;
	/**
	 * Run after any satisfy call that found at least one hit; may be null.
	 */
	protected Callable callOnCollision;
	/**
	 * Holds whether the last satisfy call found a hit; setActive(false) clears it.
	 */
	protected boolean inContact = false;
	
	/**
	 * When null, respond emits no spray.
	 */
	protected ParticleObjectEffectCollisionSpray collisionSpray = null;
	/**
	 * Compared against the squared length of the tangential step, not the length itself.
	 */
	protected double spraySensitivity = 0.000003;
	
	/**
	 * Scratch vector that respond overwrites on every hit; respond also scales it in place, so it
	 * is not unit length afterwards.
	 */
	protected Vector3d normal;
	protected Vector3d normalSegmentQ;

	public ConstraintCollisionObject(ParticleObject newPo, CollisionStructure newGrid) {
		po = newPo;
		grid = newGrid;
		normal = new Vector3d();
		normalSegmentQ = new Vector3d();
		result = new IntersectionResult();
		this.callOnCollision = null;
	}
	
	public ConstraintCollisionObject(ParticleObject newPo, CollisionStructure newGrid, double elasticity, double friction) {
		this(newPo, newGrid);
		this.elasticity = elasticity;
		this.friction = friction;
	}

	/**
	 * Passes a null particle object, so the base loop in checkCollisionsAndRespond is skipped;
	 * subclasses must supply their own particles.
	 */
	protected ConstraintCollisionObject(CollisionStructure newGrid)
	{
		this(null, newGrid);
	}
	
	protected ConstraintCollisionObject(CollisionStructure newGrid, Callable callOnCollision)
	{
		this(null, newGrid, callOnCollision);
	}

	public ConstraintCollisionObject(ParticleObject newPo, CollisionStructure newGrid, Callable callOnCollision) {
		this(newPo, newGrid);
		this.callOnCollision = callOnCollision;
	}

	/**
	 * An inactive constraint leaves inContact untouched. Exceptions from the callback are printed
	 * and swallowed, so the step goes on.
	 */
	public void satisfy(double delta) {
		if (!active) return;
		
		inContact = checkCollisionsAndRespond(delta);
		if (inContact && callOnCollision != null) {
			try {
				callOnCollision.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true if any particle hit. Each hit is handled before the next particle is tested,
	 * and the same result object is reused for every particle.
	 */
	protected boolean checkCollisionsAndRespond(double delta) {
		boolean ret = false;
		
		if (po != null)
		{
			ArrayList p = po.getParticles();
			for (int ii = 0; ii < p.size(); ii++) {
				Particle part = (Particle) p.get(ii);
				if (part.alive) {
					// The segment is the particle's motion during this step, so a particle that
					// crossed a surface between two positions is still caught.
					boolean isCollided = grid.intersectSegment(part.oldPosition, part.position, result);
					if (isCollided) {
						ret = true;
						respond(part, result, delta);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Scratch vectors shared by every respond call, so that a collision allocates no new vectors.
	 */
	protected Vector3d collisionPoint = new Vector3d();
	protected Vector3d vel = new Vector3d();
	protected Vector3d nvel = new Vector3d();
	protected Vector3d tvel = new Vector3d();
	protected Vector3d newnvel = new Vector3d();
	protected Vector3d newtvel = new Vector3d();
	
	/**
	 * Gravity points down the y axis; only its dot product with the surface normal is used, in the
	 * friction term.
	 */
	protected Vector3d gravity = new Vector3d(0, -9.82, 0);
	
	protected Vector3d sprayBase = new Vector3d();
	protected Vector3d sprayTowards = new Vector3d();
	
	/**
	 * Velocity is implicit, taken as position minus oldPosition. The collision primitive's own
	 * segment test overwrites result below, so result.t means the probe hit, not the original one.
	 */
	protected void respond(Particle part, IntersectionResult result, double delta)	{
		/*
			vel = velocity
			nvel = vel projected on the normal
			tvel = vel along the surface
			newnvel = nvel reversed and multiplied by the bounce coefficient (elasticity)
			newtvel = tvel reduced by friction
		 */

		vel.set(part.position).subtractLocal(part.oldPosition); // get velocity
		
		// A local copy keeps the slow-motion boost from changing the friction field.
		double localFriction = friction;
		
		// set when friction stops the tangential motion completely
		boolean collision = false;
		
		// only the x/y part of the surface normal is used
		normal.set(result.normal);
		normal.z = 0;
		normal.normalizeLocal();

		// Example: vel=(3,-4,0) and normal=(0,1,0) give nvel=(0,-4,0) and tvel=(3,0,0).
		nvel.set(normal).multLocal(vel.dot(normal));
		tvel.set(vel).subtractLocal(nvel);
		
		// slow tangential motion gets extra friction
		if (tvel.lengthSquared() < 5 * delta * delta)
			localFriction = 1.5 * localFriction;

		// An elasticity of 1 reverses the whole normal part; 0 removes it.
		newnvel.set(nvel).multLocal(-elasticity);

		double sinkFactor = 0.3;
		
		// gravity part. this should reduce wheel speed when on a hill
		double fric = (nvel.length() * part.getWeight() - part.getWeight() * gravity.dot(normal) * sinkFactor) * localFriction;
		fric *= .001;

		double tvelLength = tvel.length();
		if (fric > 0.0f) {
			if (tvelLength > fric) {
				// The tangential length shrinks by fric; tvelLength=0.01 and fric=0.003 give a
				// factor of 0.7.
				double reducedfactor = (tvelLength - fric) / tvelLength;
				newtvel.set(tvel).multLocal(reducedfactor);
			} else {
				// Friction stops the sliding here, and newtvel is left unset because the collision
				// branch below never reads it.
				collision = true;
			}
		} else {
			newtvel.set(tvel);
		}

		// push the particle out along the normal if the surface is hit from there
		boolean pushedOut = true;
		// The probe runs from one unit outside the surface back to the particle. A hit at fraction
		// t puts the surface at position + (1 - t) * normal.
		normalSegmentQ.set(part.position).addLocal(normal);
		if (!result.collisionPrimitive.intersectSegment(normalSegmentQ, part.position, result)) {
			pushedOut = false;
		}
		
		if (pushedOut) {
			// Moving by (1.001 - t) * normal leaves the particle 0.001 past the surface. For
			// example, t=0.8 moves it 0.201 along the normal.
			part.position.addLocal(normal.multLocal(1.001 - result.t));
		} else {
			// Without a probe hit, the particle is put back at its old position plus the bounced
			// normal step.
			part.position.set(part.oldPosition).addLocal(newnvel);
		}

		if (collision) {
			// oldPosition is set so that next step's implied velocity is newnvel alone, with the
			// tangential motion zeroed; the else branch makes it newnvel plus newtvel.
			part.oldPosition.set(part.position).subtractLocal(newnvel);
		} else {
			part.oldPosition.set(part.position).subtractLocal(newnvel).subtractLocal(newtvel);
		}
		
		if(collisionSpray != null && tvel.lengthSquared() > spraySensitivity)
		{
			// Uses the pre-bounce normal part: the spray points from the new oldPosition toward
			// position minus twice nvel, with a speed of nine times the tangential length.
			collisionSpray.collided(sprayBase.set(part.oldPosition), sprayTowards.set(part.position).subtractLocal(nvel).subtractLocal(nvel), tvelLength * 9);
		}
	}
	
	/**
	 * Projects point onto the plane normal·x = d. Example: normal (0,2,0), d=2 and point (1,5,0)
	 * give t=(10-2)/4=2 and the result (1,1,0).
	 */
	protected Vector3d closestPointOnPlane(Vector3d point, Plane plane) {
		double t = (plane.normal.dot(point) - plane.d)
				/ plane.normal.dot(plane.normal);
		return point.subtract(plane.normal.mult(t));
	}
	
	/* ************************** */
	/* ***** Properties ********* */
	/* ************************** */
	

	protected double elasticity = 1.0;
	/**
	 * Scales the whole friction term in respond; the default of 1.0 with elasticity 1.0 reverses
	 * the normal motion fully.
	 */
	protected double friction = 1.0;

	public void setElasticity(double elasticity) {
		this.elasticity = elasticity;
	}

	public double getElasticity() {
		return elasticity;
	}
	
	private boolean active = true;

	public void setActive(boolean newActive) {
		active = newActive;
		// Cleared so that isInContact does not report a stale contact while the constraint is off.
		if (!active) inContact = false;
	}

	public boolean getActive() {
		return active;
	}
	
	public double getFriction() {
		return friction;
	}

	public void setFriction(double friction) {
		this.friction = friction;
	}
	
	public boolean isInContact() {
		return inContact;
	}
	
	public Callable getCallOnCollision() {
		return callOnCollision;
	}

	public void setCallOnCollision(Callable callOnCollision) {
		this.callOnCollision = callOnCollision;
	}

	public ParticleObjectEffect getCollisionSpray() {
		return collisionSpray;
	}

	public void setCollisionSpray(ParticleObjectEffectCollisionSpray collisionSpray) {
		this.collisionSpray = collisionSpray;
	}

	public double getSpraySensitivity() {
		return spraySensitivity;
	}

	public void setSpraySensitivity(double spraySensitivity) {
		this.spraySensitivity = spraySensitivity;
	}
	
	
}
