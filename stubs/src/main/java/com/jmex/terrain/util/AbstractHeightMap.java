/* Stand-in for jME 1.0's com.jmex.terrain.util.AbstractHeightMap: written from the game's calls; not jME's code. */
package com.jmex.terrain.util;

/**
 * Height values on a grid, row after row (a point (x, z) is at
 * x + z * size); subclasses fill them in {@link #load()}.
 */
public abstract class AbstractHeightMap
{
	/** The heights. */
	protected int[] heightData;
	/** The row length. */
	protected int size;
	/** The factor a true height is multiplied with for the scaled height. */
	protected float heightScale = 1.0f;
	/** The erosion filter strength (0 to 1). */
	protected float filter = 0.5f;

	/**
	 * Fills the height data.
	 * 
	 * @return true if it was loaded
	 */
	public abstract boolean load();

	public int[] getHeightMap()
	{
		return heightData;
	}

	/** @return the unscaled height at (x, z) */
	public int getTrueHeightAtPoint(int x, int z)
	{
		return heightData[x + z * size];
	}

	public void setHeightAtPoint(int height, int x, int z)
	{
		heightData[x + z * size] = height;
	}
}
