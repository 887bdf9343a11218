/* Stand-in for Joone's org.joone.engine.DirectSynapse: written from the game's calls; not Joone's code. */
package org.joone.engine;

/**
 * A synapse that passes values through unchanged, one to one; also used to put patterns into a net and get them out.
 */
public class DirectSynapse extends Synapse
{
	private static final long serialVersionUID = 1L;

	@Override
	protected double[] forward(double[] in)
	{
		return in.clone();
	}
}
