/*
 * Applies a force of fixed magnitude to one particle along a stored direction. apply copies the
 * direction into the static tempForce, normalizes it, scales it to magnitude and passes it to the
 * target's applyForce. init and setDirection keep the caller's vector rather than a copy, so later
 * changes to that vector change later forces.
 */
package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

public class Force implements IForce
{
	Particle target;
	protected Vector3d direction;
	protected static Vector3d tempForce = new Vector3d(); 
	protected double magnitude;

	public Force()
	{
		this.direction = new Vector3d();
	}
	
	public Force(Particle target,Vector3d direction, double magnitude)
	{
		this();
		init(target,direction, magnitude);
	}
	
	public void init(Particle target,Vector3d direction, double magnitude)
	{
		this.target = target;
		this.direction = direction;
		this.magnitude = magnitude;
	}
	
	public void apply()
	{
		tempForce.set(direction);
		// Skips a zero direction, which has no unit vector, and any magnitude that is not above
		// 1e-6, including negatives and NaN, so a negative magnitude never reverses the force.
		if (tempForce.length() == 0 || !(magnitude > 1e-06))
			return;		
		tempForce.normalizeLocal();
		// Example: direction (0,3,4) with magnitude 10 gives (0,6,8).
		tempForce.multLocal(magnitude);  
		target.applyForce(tempForce);
	}
	
	
	public final Vector3d getDirection()
	{
		return direction;
	}

	public final void setDirection(Vector3d direction)
	{
		this.direction = direction;
	}
	
	public final double getMagnitude()
	{
		return magnitude;
	}

	public final void setMagnitude(double magnitude)
	{
		this.magnitude = magnitude;
	}

	public final Particle getTarget()
	{
		return target;
	}

	public final void setTarget(Particle target)
	{
		this.target = target;
	}
	
	/**
	 * Only stored and reported here; apply does not read it.
	 */
	boolean once = false;
	
	public boolean once()
	{
		return once;
	}

	public void setOnce(boolean once)
	{
		this.once = once;
	}
	
}
