/* Stand-in for jME 1.0's com.jme.input.action.InputAction: written from the game's calls; not jME's code. */
package com.jme.input.action;

/**
 * An input action with a speed factor.
 */
public abstract class InputAction implements InputActionInterface
{
	protected float speed;

	public void setSpeed(float speed)
	{
		this.speed = speed;
	}
}
