/* Stand-in for Joone's org.joone.engine.LinearLayer: written from the game's calls; not Joone's code. */
package org.joone.engine;

/**
 * A layer whose neurons pass on their summed input unchanged.
 */
public class LinearLayer extends Layer
{
	private static final long serialVersionUID = 1L;

	@Override
	protected double transfer(double x)
	{
		return x;
	}
}
