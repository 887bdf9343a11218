/*
 * Constraints that correct particle positions on each satisfy call and can be switched on or off.
 */
package com.ralriren.physics.particle;

public interface IConstraint
{
	void satisfy(double timeStep);

	void setActive(boolean active);

	boolean getActive();
}
