/*
 * Pushing-only spring with damping. When the particles are closer than the rest length, satisfy
 * first pushes them apart as ConstraintPushingSpring does, then damps their relative motion along
 * the spring axis. Each velocity is position minus oldPosition and so includes that push. The
 * scratch and damping vectors are static fields shared with the parent classes.
 */
package com.ralriren.physics.particle;

public class ConstraintPushingSpringDamped extends ConstraintSpringDamped
{
	public ConstraintPushingSpringDamped(Particle first, Particle second)
	{
		super(first, second);
	}

	public ConstraintPushingSpringDamped(Particle first, Particle second, double damping)
	{
		// Goes through the two-particle constructor, which sets the rest length from the current
		// distance, before storing damping.
		this(first, second);
		setDamping(damping);
	}

	@Override
	public void satisfy(double dt)
	{
		if (!active)
			return;
		scratch.set(particles[1].position).subtractLocal(particles[0].position);

		// Only act when the spring is compressed below its rest length.
		currentLength = scratch.length();
		double delta = currentLength - restLength;
		// Damping runs only when this push applies, so a spring at or beyond its rest length is
		// left undamped.
		if (delta < 0 && currentLength > 0) 
		{
			delta /= currentLength* (particles[0].invWeight + particles[1].invWeight);
			delta *= stiffness * dt;
			
			scratch2.set(scratch).multLocal(particles[0].invWeight * delta);
			particles[0].position.addLocal(scratch2);
			scratch.multLocal(-particles[1].invWeight* delta);
			particles[1].position.addLocal(scratch);

			// Spring damping function
			v0.set(particles[0].position).subtractLocal(particles[0].oldPosition);
			v1.set(particles[1].position).subtractLocal(particles[1].oldPosition);
			dampAxis.set(particles[1].position).subtractLocal(particles[0].position);
			dampAxis.normalizeLocal();
			relVel.set(v1).subtractLocal(v0);
			// Example: particles approach at v1-v0 = (-0.2,0,0) along axis (1,0,0); with damping 5
			// and dt 0.01, relVel is (-0.01,0,0). Particle 0 then moves by -0.01 times its inverse
			// weight and particle 1 by +0.01 times its inverse weight, which slows the approach.
			relVel.set(dampAxis.multLocal(relVel.dot(dampAxis) * damping * dt));
			if (relVel.lengthSquared() > ZERO2) 
			{
				v0.set(relVel).multLocal(particles[0].invWeight);
				particles[0].position.addLocal(v0);
				particles[1].position.subtractLocal(relVel.multLocal(particles[1].invWeight));
			}


			checkStress();
		}
	}
}
