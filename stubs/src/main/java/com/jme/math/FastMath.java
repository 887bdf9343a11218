/* Stand-in for jME 1.0's com.jme.math.FastMath: written from the game's calls; not jME's code. */
package com.jme.math;

/**
 * Float versions of the java.lang.Math functions and the usual angle constants.
 */
public final class FastMath
{
	public static final float PI = (float) Math.PI;
	public static final float TWO_PI = 2f * PI;
	public static final float HALF_PI = 0.5f * PI;
	public static final float QUARTER_PI = 0.25f * PI;
	public static final float INV_PI = 1f / PI;
	public static final float DEG_TO_RAD = PI / 180f;
	public static final float RAD_TO_DEG = 180f / PI;
	public static final float FLT_EPSILON = 1.1920928955078125E-7f;
	public static final float ZERO_TOLERANCE = 0.0001f;

	private FastMath()
	{
	}

	public static float sin(float v)
	{
		return (float) Math.sin(v);
	}

	public static float cos(float v)
	{
		return (float) Math.cos(v);
	}

	public static float tan(float v)
	{
		return (float) Math.tan(v);
	}

	public static float asin(float v)
	{
		return v >= 1f ? HALF_PI : v <= -1f ? -HALF_PI : (float) Math.asin(v);
	}

	public static float acos(float v)
	{
		return v >= 1f ? 0f : v <= -1f ? PI : (float) Math.acos(v);
	}

	public static float atan(float v)
	{
		return (float) Math.atan(v);
	}

	public static float atan2(float y, float x)
	{
		return (float) Math.atan2(y, x);
	}

	public static float sqrt(float v)
	{
		return (float) Math.sqrt(v);
	}

	public static float invSqrt(float v)
	{
		return (float) (1.0 / Math.sqrt(v));
	}

	public static float sqr(float v)
	{
		return v * v;
	}

	public static float abs(float v)
	{
		return Math.abs(v);
	}

	public static float floor(float v)
	{
		return (float) Math.floor(v);
	}

	public static float ceil(float v)
	{
		return (float) Math.ceil(v);
	}

	public static float sign(float v)
	{
		return Math.signum(v);
	}
}
