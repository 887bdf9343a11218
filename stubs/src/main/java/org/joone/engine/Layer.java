/* Stand-in for Joone's org.joone.engine.Layer: written from the game's calls; not Joone's code. */
package org.joone.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A layer of neurons (rows). A forward step sums what its input synapses carry, adds each neuron's bias, applies
 * the layer's transfer function and puts the result into its output synapses.
 */
public abstract class Layer implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int rows;
	private double[] bias = new double[0];
	private final List<Synapse> inputs = new ArrayList<Synapse>();
	private final List<Synapse> outputs = new ArrayList<Synapse>();

	public int getRows()
	{
		return rows;
	}

	/**
	 * Sets the number of neurons; the biases start small and random.
	 */
	public void setRows(int rows)
	{
		this.rows = rows;
		Random random = new Random();
		bias = new double[rows];
		for (int i = 0; i < rows; i++)
			bias[i] = random.nextDouble() * 0.4 - 0.2;
		for (Synapse s : inputs)
			s.setOutputDimension(rows);
		for (Synapse s : outputs)
			s.setInputDimension(rows);
	}

	/**
	 * @return the live biases, one per neuron
	 */
	public double[] getBias()
	{
		// A plain array in this stub; Joone's getBias() returns a Matrix.
		return bias;
	}

	public void addInputSynapse(Synapse synapse)
	{
		inputs.add(synapse);
		synapse.setOutputDimension(rows);
	}

	public void addOutputSynapse(Synapse synapse)
	{
		outputs.add(synapse);
		synapse.setInputDimension(rows);
	}

	public void removeAllInputs()
	{
		inputs.clear();
	}

	public void removeAllOutputs()
	{
		outputs.clear();
	}

	/**
	 * One forward step.
	 * @param input the values to take instead of the input synapses', or null
	 */
	public void fwdRun(Pattern input)
	{
		double[] sum = bias.clone();
		if (input != null) add(sum, input.getArray());
		else
			for (Synapse s : inputs)
			{
				Pattern p = s.fwdGet();
				if (p != null) add(sum, p.getArray());
			}
		for (int i = 0; i < rows; i++)
			sum[i] = transfer(sum[i]);
		Pattern out = new Pattern(sum);
		out.setCount(input != null ? input.getCount() : 0);
		for (Synapse s : outputs)
			s.fwdPut(out);
	}

	private static void add(double[] sum, double[] values)
	{
		for (int i = 0; i < sum.length && i < values.length; i++)
			sum[i] += values[i];
	}

	/** The neuron's transfer function. */
	protected abstract double transfer(double x);
}
