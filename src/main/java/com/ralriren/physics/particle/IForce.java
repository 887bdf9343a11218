/*
 * Forces that push one target particle when apply is called, each carrying a stored once flag.
 */
package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

public interface IForce
{
	void apply();
	
	double getMagnitude();
	
	void setMagnitude(double magnitude);
	
	Particle getTarget();
	
	Vector3d getDirection();
	
	boolean once();
	
	void setOnce(boolean once);
}
