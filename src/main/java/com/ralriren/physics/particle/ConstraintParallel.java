/*
 * Moves a target particle so that its offset from a secondary particle lines up with the axis
 * through two other particles, while keeping the offset's current length. satisfy builds the unit
 * axis, scales it to the target-secondary distance and points it to the side the offset already
 * lies on. It then moves only the target by stiffness*timeStep of the difference. The temp vectors
 * are static and shared by every instance, so two satisfy calls running at once would overwrite
 * each other's work.
 */
package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

public class ConstraintParallel implements IConstraint
{
	Particle target;
	Particle secondary;
	Particle axis1;
	Particle axis2;
	
	private static Vector3d tempVector = new Vector3d();
	private static Vector3d tempVector2 = new Vector3d();
	
	public ConstraintParallel()
	{
		
	}
	
	public ConstraintParallel(Particle target,Particle secondary,ConstraintSpring axis)
	{
		init(target,secondary,axis);
	}
	
	public ConstraintParallel(Particle target,Particle secondary,Particle axis1,Particle axis2)
	{
		init(target, secondary, axis1, axis2);
	}
	
	/**
	 * Copies the spring's two end particles as they are at this call, so the axis follows those
	 * particles but not a later change to the spring's particle array.
	 */
	public void init(Particle target,Particle secondary,ConstraintSpring axis)
	{
		this.target = target;
		this.secondary = secondary;
		this.axis1 = axis.particles[0];
		this.axis2 = axis.particles[1];
	}
	
	public void init(Particle target,Particle secondary,Particle axis1,Particle axis2)
	{
		this.target = target;
		this.secondary = secondary;
		this.axis1 = axis1;
		this.axis2 = axis2;
	}
	
	public void satisfy(double timeStep)
	{
		if (!active)
			return;
		
		tempVector.set(axis1.position).subtractLocal(axis2.position);
		tempVector.normalizeLocal();
		tempVector2.set(target.position).subtractLocal(secondary.position);
		double length = tempVector2.length();
		tempVector.multLocal(length);  // now a desired pos vector
		// Flipping keeps the target on the side where it already is, so a reversed offset is not
		// dragged through the secondary particle. Example: with axis (1,0,0) and offset (-3,4,0),
		// the length is 5 and the desired vector (5,0,0) has dot product -15, so it becomes
		// (-5,0,0).
		if (tempVector.dot(tempVector2) < 0)
			tempVector.multLocal(-1);	
		tempVector.subtractLocal(tempVector2);  // now a correction vector		
		// Continuing the example, the correction is (-2,-4,0); with stiffness 70 and timeStep 0.01
		// the target moves 0.7 of it, by (-1.4,-2.8,0).
		target.position.addLocal(tempVector.mult(stiffness * timeStep));
	}

	protected double stiffness = 70;

	public void setStiffness(double stiffness)
	{
		this.stiffness = stiffness;
	}

	public double getStiffness()
	{
		return stiffness;
	}

	boolean active = true;

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean getActive()
	{
		return active;
	}
	
}
