/* Stand-in for jME 1.0's com.jme.input.Input: written from the game's calls; not jME's code. */
package com.jme.input;

/**
 * An input device, polled once a frame.
 */
public abstract class Input
{
	public abstract void update();
}
