/* Stand-in for jME 1.0's com.jme.intersection.TrianglePickResults: written from the game's calls; not jME's code. */
package com.jme.intersection;

/**
 * Triangle-accurate pick results; a plain holder here (the game never fills it).
 */
public class TrianglePickResults extends PickResults
{
	public void processPick()
	{
	}
}
