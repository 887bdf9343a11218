/* Stand-in for Joone's org.joone.net.NeuralNet: written from the game's calls; not Joone's code. */
package org.joone.net;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joone.engine.Layer;
import org.joone.engine.Monitor;
import org.joone.engine.Pattern;
import org.joone.engine.learning.TeachingSynapse;

/**
 * A feed-forward net: an input layer, hidden layers and an output layer joined by synapses, a Monitor and a teacher.
 * {@link #singleStepForward(Pattern)} runs the input layer, the hidden layers in the order they were added, then the
 * output layer, each taking what its input synapses carry.
 */
public class NeuralNet implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final int INPUT_LAYER = 0;
	public static final int HIDDEN_LAYER = 1;
	public static final int OUTPUT_LAYER = 2;

	private Layer inputLayer;
	private Layer outputLayer;
	private final List<Layer> hiddenLayers = new ArrayList<Layer>();
	private Monitor monitor = new Monitor();
	private TeachingSynapse teacher;

	/**
	 * Adds a layer in the given role (INPUT_LAYER, HIDDEN_LAYER or OUTPUT_LAYER).
	 */
	public void addLayer(Layer layer, int tier)
	{
		if (tier == INPUT_LAYER) inputLayer = layer;
		else if (tier == OUTPUT_LAYER) outputLayer = layer;
		else if (tier == HIDDEN_LAYER) hiddenLayers.add(layer);
		else throw new IllegalArgumentException("Unknown layer tier " + tier);
	}

	public Layer getInputLayer()
	{
		return inputLayer;
	}

	public Layer getOutputLayer()
	{
		return outputLayer;
	}

	public Monitor getMonitor()
	{
		return monitor;
	}

	public TeachingSynapse getTeacher()
	{
		return teacher;
	}

	public void setTeacher(TeachingSynapse teacher)
	{
		this.teacher = teacher;
	}

	/**
	 * Runs one pattern through the net; the result is put into the output layer's output synapses.
	 * @param input the input layer's values, or null to take them from its input synapses
	 */
	public void singleStepForward(Pattern input)
	{
		if (inputLayer == null || outputLayer == null) throw new IllegalStateException("The net needs an input and an output layer");
		inputLayer.fwdRun(input);
		for (Layer layer : hiddenLayers)
			layer.fwdRun(null);
		outputLayer.fwdRun(null);
	}
}
