package com.ralriren.physics.particle;

import com.jme.renderer.ColorRGBA;
import com.ralriren.TransformationProvider;
import com.ralriren.utils.math.Quaternion;
import com.ralriren.utils.math.Vector3d;

import java.util.concurrent.Callable;

/**
 * Distance constraint between two particles, with the rest length taken from their positions at
 * init. As a transform it gives the midpoint, a rotation with y along the stick, and a y scale
 * equal to the stretch ratio.
 */
public class ConstraintStick implements IConstraint, TransformationProvider
{
	protected Particle[] particles;

	/**
	 * Holds -1 until a satisfy call gets past its guard. After that it holds the length from the
	 * last correction, not the live length.
	 */
	protected double currentLength = -1;
	
	protected double restLength;
	
	private ColorRGBA debugColor = null;
	
	/**
	 * ZERO2 is ZERO squared.
	 */
	protected static final double ZERO = 1.0E-8;

	protected static final double ZERO2 = 1.0000000000000001E-16;
	
	private String name;
	
	/**
	 * Both particle slots stay null until init or setParticles is called.
	 */
	public ConstraintStick()
	{
		this.particles = new Particle[2];
	}

	public ConstraintStick(Particle first, Particle second)
	{
		this.particles = new Particle[2];
		init(first,second);
	}

	/**
	 * Applies this Constraint to the positions of its assigned
	 * Particles seeking to satisfy the Constraint. Note this
	 * method normally uses the timeStep to apply an attenuated
	 * change, but since this is a rigid constraint, the 
	 * timeStep is not used.
	 * 
	 */
	public void satisfy(double timeStep)
	{
		if (!active)
			return;
		
		// Skip when the particles nearly coincide.
		scratch.set(particles[1].position);
		scratch.subtractLocal(particles[0].position);
		// ZERO bounds the squared length, so separations under 1e-4 are skipped before the
		// division below.
		if (scratch.lengthSquared()  < ZERO) return;
		currentLength = scratch.length();
		double delta = currentLength - restLength;
		// Each end takes the share invWeight_i / (invWeight0 + invWeight1) of the error. For
		// length 3, rest 2, invWeights 1 and 0, particle 0 moves 1 toward particle 1 and particle
		// 1 stays put.
		delta /= currentLength* (particles[0].invWeight + particles[1].invWeight);
		
		scratch2.set(scratch).multLocal(particles[0].invWeight * delta);
		particles[0].position.addLocal(scratch2);
		// scratch is scaled in place after its last read.
		particles[1].position.subtractLocal(scratch.multLocal(particles[1].invWeight* delta));
		
		checkStress();
	}


	/**
	 * Function that sets up this constraint with references to the two
	 * Particles that the Constraint will affect.
	 * 
	 * @param first
	 *            The first particle that this Constraint will affect.
	 * @param second
	 *            The second particle that this Constraint will affect.
	 */
	public void init(Particle first, Particle second)
	{
		particles[0] = first;
		particles[1] = second;

		// The particles must already be placed, because their current distance becomes restLength.
		scratch.set(particles[0].position).subtractLocal(particles[1].position);
		restLength = scratch.length();
	}
	
	protected Callable callWhenStressed = null;
	
	
	protected double threshold;
	
	/**
	 * threshold is relative stretch: 0.1 fires the callable once length differs from rest by more
	 * than 10%.
	 */
	public void initStressCall(double threshold, Callable callWhenStressed)
	{
		this.threshold = threshold;
		this.callWhenStressed = callWhenStressed;
	}

	protected void checkStress()
	{
		// If a callable is assigned and the relative stretch exceeds the threshold, call it.
		
		if ((callWhenStressed == null) || !(Math.abs((currentLength - restLength) / restLength) > threshold)) 
			return;
		
		try
		{
			callWhenStressed.call();
		}
		catch(Exception e)
		{
			// Exceptions are printed and swallowed, so satisfy always completes.
			e.printStackTrace();
		}
	}
	
	public double getCurrentLength()
	{
		// Recomputes the distance from live positions, using the shared scratch.
		return scratch.set(particles[1].position).subtractLocal(particles[0].position).length();
	}
	
	public double getRestLength()
	{
		return restLength;
	}
	
	public void setRestLength(double restLength)
	{
		this.restLength = restLength;
	}
	
	public Particle[] getParticles()
	{
		return particles;
	}
	
	/**
	 * restLength is not recomputed from the new particles.
	 */
	public void setParticles(Particle [] particles)
	{
		this.particles = particles;
	}
	
	protected boolean active = true;

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean getActive()
	{
		return active;
	}
	
/////// TRANSFORMATION STUFF ////////////	
	protected Vector3d localTranslation = new Vector3d();
	
	protected Quaternion localRotation;
	
	protected static Vector3d xAxis;
	
	protected static Vector3d yAxis;
	
	protected static Vector3d zAxis;

	public  Vector3d getLocalTranslation()
	{
		localTranslation.set(particles[1].position).addLocal(particles[0].position).multLocal(.5);
		return localTranslation;
	}

	public  Quaternion getLocalRotation()
	{
		// Allocated on first use. The axis vectors are static and shared by all sticks, while
		// localRotation belongs to each instance.
		if (localRotation == null)
		{
			localRotation = new Quaternion();
			xAxis = new Vector3d();
			yAxis = new Vector3d();
			zAxis = new Vector3d(0,0,1);
		}
		
		yAxis.set(particles[1].position).subtractLocal(particles[0].position).normalizeLocal();
		zAxis.set(0,0,1);
		xAxis.set(yAxis).crossLocal(zAxis);
		// When the stick is parallel to z, the cross product vanishes, so x falls back to (1,0,0).
		if (xAxis.lengthSquared() < ZERO) xAxis.set(1,0,0);
		xAxis.normalizeLocal();
		// z is rebuilt as x cross y, so the three axes are orthonormal.
		zAxis.set(xAxis).crossLocal(yAxis).normalizeLocal();
		localRotation.fromAxes(xAxis, yAxis, zAxis);
		return localRotation;
	}

	public  Vector3d getLocalScale()
	{
		// Returns the shared scratch vector, so copy it before any other call. Rest 2 and current
		// 3 give (1, 1.5, 1).
		return scratch.set(1,getCurrentLength()/restLength,1);
	}

	public  Vector3d getWorldTranslation()
	{
		return getLocalTranslation();
	}

	public  Quaternion getWorldRotation()
	{
		return getLocalRotation();
	}

	public  Vector3d getWorldScale()
	{
		return getLocalScale();
	}
	
	public Callable getCallWhenStressed()
	{
		return callWhenStressed;
	}

	public void setCallWhenStressed(Callable callWhenStressed)
	{
		this.callWhenStressed = callWhenStressed;
	}
	
	public double getThreshold()
	{
		return threshold;
	}

	public void setThreshold(double threshold)
	{
		this.threshold = threshold;
	}

	/**
	 * Shared by all sticks, springs and their getters. Calls must not interleave across threads.
	 */
	protected static Vector3d scratch = new Vector3d();
	protected static Vector3d scratch2 = new Vector3d();

	public ColorRGBA getDebugColor()
	{
		return debugColor;
	}

	public void setDebugColor(ColorRGBA debugColor)
	{
		this.debugColor = debugColor;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

}
