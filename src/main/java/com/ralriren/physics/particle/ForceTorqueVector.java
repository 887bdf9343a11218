package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

/**
 * Like ForceTorque, but the axis is a fixed vector instead of a stick. apply crosses the
 * target-to-center radius with the unit axis, normalizes the result and scales it to magnitude. It
 * then passes the instance's forceVector, also returned by getDirection, to the target's
 * applyForce. The static radiusVector and tempVector are shared by every instance.
 */
public class ForceTorqueVector implements IForce
{
	
	Particle target;
	Vector3d axis;
	Particle center;
	protected Vector3d forceVector;
	private static Vector3d radiusVector = new Vector3d();
	private static Vector3d tempVector = new Vector3d();
	protected double magnitude;
	
	public ForceTorqueVector()
	{
		this.forceVector = new Vector3d();
	}
	
	/**
	 * The default constructor leaves the particles and axis null, so init must run before apply.
	 * The axis is kept by reference, so later changes to that vector change the direction.
	 */
	public void init(Particle target,Particle center, Vector3d axis, double magnitude)
	{
		this.target = target;
		this.center = center;
		this.axis = axis;
		this.magnitude = magnitude;
	}
		
	public void apply()
	{	
		radiusVector.set(center.position).subtractLocal(target.position);			
		// Normalizing a copy leaves the caller's axis unchanged. Because the cross product is
		// normalized again, only the axis direction matters, not its length.
		tempVector.set(axis).normalizeLocal();
		// Example: radius (0,1,0) with axis (0,0,2), normalized to (0,0,1), gives (1,0,0), which
		// is then scaled to magnitude; a negative magnitude reverses it.
		forceVector.set(radiusVector).crossLocal(tempVector);
		forceVector.normalizeLocal();
		forceVector.multLocal(magnitude);  
		target.applyForce(forceVector);
	}
	
	
	public Vector3d getAxis() {
		return axis;
	}

	public void setAxis(Vector3d axis) {
		this.axis = axis;
	}

	public Particle getCenter() {
		return center;
	}

	public void setCenter(Particle center) {
		this.center = center;
	}

	public Particle getTarget() {
		return target;
	}

	public void setTarget(Particle target) {
		this.target = target;
	}

	public Vector3d getForceVector()
	{
		return forceVector;
	}
	
	public double getMagnitude() {
		return magnitude;
	}

	public void setMagnitude(double magnitude) {
		this.magnitude = magnitude;
	}
	
	boolean once = false;
	
	public boolean once()
	{
		return once;
	}

	public void setOnce(boolean once)
	{
		this.once = once;
	}

	public Vector3d getDirection()
	{
		return forceVector;
	}
}
