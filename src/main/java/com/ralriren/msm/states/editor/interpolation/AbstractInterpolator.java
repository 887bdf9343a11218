package com.ralriren.msm.states.editor.interpolation;

import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * Common part of the interpolators: named parameters in 0..1, tool tips and the end heights.
 * Subclasses give the curve as a function of the position t (0 at the left end, 1 at the right end).
 */
public abstract class AbstractInterpolator implements IInterpolator
{
	private final String name;
	private final LinkedHashMap<String, Float> parameters = new LinkedHashMap<String, Float>();
	private final Properties tooltips = new Properties();
	private int leftHeight;
	private int rightHeight;
	private boolean takeHeightFromHeightMap = true;

	protected AbstractInterpolator(String name, String tooltip)
	{
		this.name = name;
		setTooltip(name, tooltip);
	}

	/** Adds a parameter with its initial value and tool tip. */
	protected void addParameter(String parameterName, float value, String tooltip)
	{
		parameters.put(parameterName, clamp(value));
		setTooltip(parameterName, tooltip);
	}

	protected void setTooltip(String key, String text)
	{
		tooltips.setProperty(key, text);
	}

	public String getName()
	{
		return name;
	}

	public String getTooltip(String key)
	{
		return tooltips.getProperty(key);
	}

	public String[] getParameters()
	{
		return parameters.keySet().toArray(new String[parameters.size()]);
	}

	public float getParameterValue(String parameterName)
	{
		Float value = parameters.get(parameterName);
		return value != null ? value : 0f;
	}

	public void setParameterValue(String parameterName, float value)
	{
		if (parameters.containsKey(parameterName))
		{
			parameters.put(parameterName, clamp(value));
		}
	}

	public void setLeftHeight(int height)
	{
		leftHeight = height;
	}

	public void setRightHeight(int height)
	{
		rightHeight = height;
	}

	public void setTakeHeightFromHeightMap(boolean takeHeightFromHeightMap)
	{
		this.takeHeightFromHeightMap = takeHeightFromHeightMap;
	}

	public int[] interpolate(int[] columnHeights)
	{
		int n = columnHeights.length;
		int[] result = new int[n];
		if (n == 0)
		{
			return result;
		}
		double left = takeHeightFromHeightMap ? columnHeights[0] : leftHeight;
		double right = takeHeightFromHeightMap ? columnHeights[n - 1] : rightHeight;
		for (int i = 0; i < n; i++)
		{
			double t = n > 1 ? (double) i / (n - 1) : 0;
			result[i] = (int) Math.round(height(t, left, right));
		}
		return result;
	}

	/**
	 * @param t position in the selection, 0 (left end) to 1 (right end)
	 * @return the height there; it must be left at t = 0 and right at t = 1
	 */
	protected abstract double height(double t, double left, double right);

	private static float clamp(float value)
	{
		return Math.max(0f, Math.min(1f, value));
	}
}
