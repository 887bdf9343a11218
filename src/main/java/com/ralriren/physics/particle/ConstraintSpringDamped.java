/*
 * Adds damping along the spring axis to ConstraintSpring. satisfy runs the spring correction, then
 * takes each particle's velocity as position minus oldPosition and projects their difference onto
 * the current axis. It scales that by damping*dt and applies it to the two particles with opposite
 * signs, each weighted by inverse weight. The v0, v1, relVel and dampAxis vectors are static, so
 * every damped constraint, including the pulling and pushing subclasses, writes to the same
 * scratch state.
 */
package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

public class ConstraintSpringDamped extends ConstraintSpring
{
	/**
	 * Left at 0 by the constructors without a damping argument; relVel is then zero and the
	 * damping step returns early.
	 */
	protected double damping;

	protected static Vector3d v0 = new Vector3d();

	protected static Vector3d v1 = new Vector3d();

	protected static Vector3d relVel = new Vector3d();
	
	protected static Vector3d dampAxis = new Vector3d();
	
	public ConstraintSpringDamped()
	{

	}

	public ConstraintSpringDamped(Particle first, Particle second)
	{
		super(first, second);
	}

	public ConstraintSpringDamped(Particle first, Particle second, double damping)
	{
		super(first, second);
		setDamping(damping);
	}

	@Override
	public void satisfy(double dt)
	{
		if (!active)
			return;
			
		// The spring correction comes first, so the velocities below already include it.
		super.satisfy(dt);

		// Damp the relative velocity of the particles along the spring axis.
		v0.set(particles[0].position).subtractLocal(particles[0].oldPosition);
		v1.set(particles[1].position).subtractLocal(particles[1].oldPosition);
		dampAxis.set(particles[1].position).subtractLocal(particles[0].position);
		dampAxis.normalizeLocal();
		relVel.set(v1).subtractLocal(v0);
		// Example: v1-v0 = (0.4,0.3,0), axis (1,0,0), damping 10 and dt 0.01 give relVel
		// (0.04,0,0). The sideways part is ignored.
		relVel.set(dampAxis.multLocal(relVel.dot(dampAxis)*damping*dt));
		if (relVel.lengthSquared() < ZERO2) return;
		v0.set(relVel).multLocal(particles[0].invWeight);
		particles[0].position.addLocal(v0);
		particles[1].position.subtractLocal(relVel.multLocal(particles[1].invWeight));
	}

	public double getDamping()
	{
		return damping;
	}

	public void setDamping(double damping)
	{
		this.damping = damping;
	}

}
