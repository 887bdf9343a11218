package com.ralriren.msm.states.editor.interpolation;

/**
 * A straight slope between the end heights with sine waves on top, for bumps and whoops.
 * The waves are bent so that both ends keep their heights.
 */
public class SineInterpolator extends AbstractInterpolator
{
	static final String AMPLITUDE = "Amplitude";
	static final String WAVES = "Waves";
	static final String PHASE = "Phase";

	/** Wave height at the largest amplitude setting. */
	private static final double MAX_AMPLITUDE = 320;

	public SineInterpolator()
	{
		super("Sine", "Makes waves between the ends of the selection");
		addParameter(AMPLITUDE, 0.25f, "Height of the waves");
		addParameter(WAVES, 0.2f, "Number of waves, from half a wave to eight");
		addParameter(PHASE, 0f, "Shifts the waves along the selection");
	}

	protected double height(double t, double left, double right)
	{
		double ramp = left + (right - left) * t;
		return ramp + wave(t) - ((1 - t) * wave(0) + t * wave(1));
	}

	private double wave(double t)
	{
		double waves = 0.5 + 7.5 * getParameterValue(WAVES);
		return getParameterValue(AMPLITUDE) * MAX_AMPLITUDE
				* Math.sin(2 * Math.PI * (waves * t + getParameterValue(PHASE)));
	}
}
