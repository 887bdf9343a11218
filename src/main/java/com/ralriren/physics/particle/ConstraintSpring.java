/*
 * Soft two-way distance link. Unlike the rigid ConstraintStick, satisfy moves the particles only
 * stiffness*dt of the way toward the rest length on each call, whether the link is stretched or
 * compressed. The pulling, pushing and damped subclasses reuse its stiffness.
 */
package com.ralriren.physics.particle;

public class ConstraintSpring extends ConstraintStick
{
	public ConstraintSpring()
	{

	}

	public ConstraintSpring(Particle first, Particle second)
	{
		super(first, second);
	}

	public ConstraintSpring(Particle first, Particle second, double stiffness)
	{
		super(first, second);
		setStiffness(stiffness);
	}

	@Override
	public void satisfy(double dt)
	{
		if (!active)
			return;

		scratch.set(particles[1].position).subtractLocal(particles[0].position);
		currentLength = scratch.length();
		// Skip when the particles nearly coincide.
		if (currentLength < ZERO) return;

		double delta = currentLength - restLength;
		delta /= currentLength * (particles[0].invWeight + particles[1].invWeight);
		// Each call closes stiffness*dt of the gap, split by inverse weight. With the default 36
		// and dt 0.01 that is 36%: a length of 3 with rest length 2 becomes 2.64. A product above
		// 1 carries the ends past the rest length.
		delta*=stiffness*dt;
		
		scratch2.set(scratch).multLocal(particles[0].invWeight * delta);
		particles[0].position.addLocal(scratch2);
		scratch.multLocal(-particles[1].invWeight* delta);
		particles[1].position.addLocal(scratch);
		
		checkStress();
	}

	protected double stiffness = 36;

	public void setStiffness(double stiffness)
	{
		this.stiffness = stiffness;
	}

	public double getStiffness()
	{
		return stiffness;
	}

}
