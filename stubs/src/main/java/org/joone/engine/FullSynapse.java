/* Stand-in for Joone's org.joone.engine.FullSynapse: written from the game's calls; not Joone's code. */
package org.joone.engine;

import java.util.Random;

/**
 * A synapse that connects every input to every output with a weight: out[j] = sum over i of in[i] * w[i][j].
 * The weights start small and random when both layers' sizes are known.
 */
public class FullSynapse extends Synapse
{
	private static final long serialVersionUID = 1L;

	private double[][] weights = new double[0][0];

	/**
	 * @return the live weights, [input][output]
	 */
	public double[][] getWeights()
	{
		// A plain [input][output] array in this stub; Joone's getWeights() returns a Matrix.
		return weights;
	}

	@Override
	protected void dimensionsChanged()
	{
		if (weights.length == inputDimension && (inputDimension == 0 || weights[0].length == outputDimension)) return;
		Random random = new Random();
		weights = new double[inputDimension][outputDimension];
		for (double[] row : weights)
			for (int j = 0; j < row.length; j++)
				row[j] = random.nextDouble() * 0.4 - 0.2;
	}

	@Override
	protected double[] forward(double[] in)
	{
		double[] out = new double[outputDimension];
		for (int i = 0; i < in.length && i < weights.length; i++)
			for (int j = 0; j < outputDimension; j++)
				out[j] += in[i] * weights[i][j];
		return out;
	}
}
