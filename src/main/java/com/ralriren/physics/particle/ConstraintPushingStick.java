/*
 * Rigid link that only resists compression. When the particles are closer than the rest length,
 * satisfy puts them back at exactly the rest length in one call, with no stiffness or time-step
 * scaling.
 */
package com.ralriren.physics.particle;

public class ConstraintPushingStick extends ConstraintStick
{
	public ConstraintPushingStick()
	{

	}

	public ConstraintPushingStick(Particle first, Particle second)
	{
		super(first, second);
	}

	@Override
	public void satisfy(double dt)
	{
		if (!active)
			return;

		scratch.set(particles[1].position).subtractLocal(particles[0].position);

		// Squared lengths are compared to avoid a square root on calls that make no change; test >
		// ZERO keeps a coincident pair out of the division below.
		double test = scratch.lengthSquared();

		// Only act when compressed below the rest length and the particles don't coincide.
		if (test - restLength * restLength < 0.0 && test > ZERO) {
			currentLength = scratch.length();
			double delta = currentLength - restLength;
			// Delta is negative here, so particle 0 moves away from particle 1 and particle 1 away
			// from particle 0, in shares given by inverse weight.
			delta /= currentLength * (particles[0].invWeight + particles[1].invWeight);
			
			scratch2.set(scratch).multLocal(particles[0].invWeight * delta);
			particles[0].position.addLocal(scratch2);
			scratch.multLocal(-particles[1].invWeight* delta);
			particles[1].position.addLocal(scratch);
			checkStress();


		}
	}
}
