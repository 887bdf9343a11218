package com.ralriren.msm.states.editor.interpolation;

/**
 * A smooth cubic (Hermite) curve between the end heights. Its slope at each end is set by a
 * parameter: 0.5 is flat (an S-shaped ease in and out), lower values slope down, higher values up.
 */
public class CubicInterpolator extends AbstractInterpolator
{
	static final String LEFT_SLOPE = "Left slope";
	static final String RIGHT_SLOPE = "Right slope";

	/** Height change over the whole selection at the steepest slope setting. */
	private static final double MAX_SLOPE = 1280;

	public CubicInterpolator()
	{
		super("Cubic", "Makes a smooth curve between the ends of the selection");
		addParameter(LEFT_SLOPE, 0.5f, "Slope at the left end: middle is flat, left is down, right is up");
		addParameter(RIGHT_SLOPE, 0.5f, "Slope at the right end: middle is flat, left is down, right is up");
	}

	protected double height(double t, double left, double right)
	{
		double m0 = (getParameterValue(LEFT_SLOPE) - 0.5) * 2 * MAX_SLOPE;
		double m1 = (getParameterValue(RIGHT_SLOPE) - 0.5) * 2 * MAX_SLOPE;
		double t2 = t * t;
		double t3 = t2 * t;
		return (2 * t3 - 3 * t2 + 1) * left + (t3 - 2 * t2 + t) * m0
				+ (-2 * t3 + 3 * t2) * right + (t3 - t2) * m1;
	}
}
