/* Stand-in for jME 1.0's com.jme.intersection.PickResults: written from the game's calls; not jME's code. */
package com.jme.intersection;

import java.util.ArrayList;

/**
 * Holder of pick results (the game creates one but never picks with it).
 */
public abstract class PickResults
{
	private final ArrayList<Object> picks = new ArrayList<Object>();

	public int getNumber()
	{
		return picks.size();
	}

	public void clear()
	{
		picks.clear();
	}

	public abstract void processPick();
}
