/* Stand-in for Joone's org.joone.engine.Pattern: written from the game's calls; not Joone's code. */
package org.joone.engine;

import java.io.Serializable;

/**
 * One vector of values passed between layers, with its sequence number (count).
 */
public class Pattern implements Serializable
{
	private static final long serialVersionUID = 1L;

	private double[] array;
	private int count;

	public Pattern()
	{
	}

	public Pattern(double[] array)
	{
		this.array = array;
	}

	public double[] getArray()
	{
		return array;
	}

	public void setArray(double[] array)
	{
		this.array = array;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}
}
