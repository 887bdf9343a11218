/* Stand-in for jME 1.0's com.jme.input.util.SyntheticAxis: written from the game's calls; not jME's code. */
package com.jme.input.util;

/**
 * A program-driven axis; register actions with InputHandler.addAction(action, getDeviceName(), -1,
 * getIndex(), repeat).
 */
public class SyntheticAxis extends SyntheticTriggerContainer
{
	public SyntheticAxis(String name)
	{
		super(name);
	}
}
