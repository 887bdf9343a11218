/* Stand-in for jME 1.0's com.jme.input.util.SyntheticButton: written from the game's calls; not jME's code. */
package com.jme.input.util;

/**
 * A program-driven button; register actions with InputHandler.addAction(action, getDeviceName(),
 * getIndex(), -1, repeat).
 */
public class SyntheticButton extends SyntheticTriggerContainer
{
	public SyntheticButton(String name)
	{
		super(name);
	}
}
