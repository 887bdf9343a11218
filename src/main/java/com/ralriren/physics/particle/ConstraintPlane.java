/*
 * Pushes one particle along the normal of a plane given by a point and a normal vector. satisfy
 * picks the normal's sign from the side the target lies on and moves the target toward the plane
 * by a fixed step of stiffness*timeStep, whatever its distance.
 */
package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

public class ConstraintPlane implements IConstraint
{
	Vector3d point;
	Vector3d normal;
	Particle target;
	
	private static Vector3d tempVector = new Vector3d();
	private static Vector3d tempVector2 = new Vector3d();
	
	public ConstraintPlane(Particle target,Vector3d point,Vector3d normal)
	{
		this.target = target;
		this.point = point;
		this.normal = normal;
	}
	
	public void satisfy(double timeStep)
	{
		if (!active)
			return;
		
		tempVector.set(point).subtractLocal(target.position);
		double side;
		// A zero dot product, with the target on the plane, counts as side 1, so the target still
		// moves along the normal.
		if (normal.dot(tempVector) < 0)
			side = -1;
		else
			side =  1;
		tempVector2.set(normal).normalizeLocal();
		tempVector2.multLocal(side);
		// The step does not depend on distance: with stiffness 10 and timeStep 0.01 the target
		// moves 0.1 units on every call.
		target.position.addLocal(tempVector2.mult(stiffness * timeStep));
	}

	protected double stiffness = 10;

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
