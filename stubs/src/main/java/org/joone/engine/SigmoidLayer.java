/* Stand-in for Joone's org.joone.engine.SigmoidLayer: written from the game's calls; not Joone's code. */
package org.joone.engine;

/**
 * A layer whose neurons put their summed input through the logistic function 1 / (1 + e^-x).
 */
public class SigmoidLayer extends Layer
{
	private static final long serialVersionUID = 1L;

	@Override
	protected double transfer(double x)
	{
		return 1.0 / (1.0 + Math.exp(-x));
	}
}
