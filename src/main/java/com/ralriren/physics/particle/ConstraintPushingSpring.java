/*
 * Spring that only pushes: satisfy acts only when the particles are closer than the rest length,
 * moving them apart by stiffness*dt of the shortfall, shared by inverse weight.
 */
package com.ralriren.physics.particle;

public class ConstraintPushingSpring extends ConstraintSpring
{

	public ConstraintPushingSpring()
	{

	}

	public ConstraintPushingSpring(Particle first, Particle second)
	{
		super(first, second);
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
		// The currentLength > 0 check keeps the division below from hitting zero. Delta is
		// negative, so the moves push the ends apart. Example: length 1, rest length 2, weights 1
		// and 1, stiffness 36 and dt 0.01 move each end 0.18 away.
		if (delta < 0 && currentLength > 0) 
		{
			delta /= currentLength* (particles[0].invWeight + particles[1].invWeight);
			delta *= stiffness * dt;
			scratch2.set(scratch).multLocal(particles[0].invWeight * delta);
			particles[0].position.addLocal(scratch2);
			scratch.multLocal(-particles[1].invWeight* delta);
			particles[1].position.addLocal(scratch);
			checkStress();
		}
	}
}
