/* Stand-in for Joone's org.joone.engine.Synapse: written from the game's calls; not Joone's code. */
package org.joone.engine;

import java.io.Serializable;

/**
 * A connection that carries a pattern forward: what is put in at one end is transformed and can be got at the other.
 * Layers put their outputs into their output synapses and get their inputs from their input synapses.
 */
public abstract class Synapse implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected int inputDimension, outputDimension;
	private transient Pattern last;

	/**
	 * Puts a pattern in; the transformed pattern waits for {@link #fwdGet()}.
	 */
	public void fwdPut(Pattern pattern)
	{
		Pattern out = new Pattern(forward(pattern.getArray()));
		out.setCount(pattern.getCount());
		last = out;
	}

	/**
	 * @return the last pattern put in, transformed, or null if none was
	 */
	public Pattern fwdGet()
	{
		return last;
	}

	/** The transformation from the input end to the output end. */
	protected abstract double[] forward(double[] in);

	void setInputDimension(int rows)
	{
		inputDimension = rows;
		dimensionsChanged();
	}

	void setOutputDimension(int rows)
	{
		outputDimension = rows;
		dimensionsChanged();
	}

	/** Called when a layer at either end sets a dimension. */
	protected void dimensionsChanged()
	{
	}
}
