package com.ralriren.msm.states.editor.interpolation;

/**
 * A straight slope from the left end height to the right end height.
 */
public class LinearInterpolator extends AbstractInterpolator
{
	public LinearInterpolator()
	{
		super("Linear", "Makes a straight slope between the ends of the selection");
	}

	protected double height(double t, double left, double right)
	{
		return left + (right - left) * t;
	}
}
