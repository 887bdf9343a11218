/*
 * Checks the editor's interpolators, which turn a selection of heights into a curve between its
 * two ends. SELECTION's ends are 0 and 100, and its inner values play no part in the expected
 * results. Linear gives a straight ramp, cubic gives smoothstep, and sine adds waves on top of the
 * linear values. The tests also check the slider end heights, the shape parameters, and the naming
 * and clamping of parameters.
 */
package com.ralriren.msm.states.editor.interpolation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Each interpolator reshapes a selection between two end heights.
 */
public class InterpolatorTest
{
	private static final int[] SELECTION = {0, 300, -200, 77, 100};

	@Test
	public void linearRampsBetweenTheEnds()
	{
		// Five samples give four steps of (100 - 0) / 4 = 25.
		assertArrayEquals(new int[] {0, 25, 50, 75, 100}, new LinearInterpolator().interpolate(SELECTION));
	}

	@Test
	public void linearUsesTheSliderHeightsWhenNotTakenFromTheHeightMap()
	{
		IInterpolator linear = new LinearInterpolator();
		linear.setTakeHeightFromHeightMap(false);
		linear.setLeftHeight(-40);
		linear.setRightHeight(40);
		// With the slider heights, the ramp runs from -40 to 40 in steps of 80 / 4 = 20.
		assertArrayEquals(new int[] {-40, -20, 0, 20, 40}, linear.interpolate(SELECTION));
	}

	@Test
	public void cubicEasesInAndOutWithFlatSlopes()
	{
		// smoothstep: 3t^2 - 2t^3 at t = 0.25, 0.5, 0.75
		assertArrayEquals(new int[] {0, 16, 50, 84, 100}, new CubicInterpolator().interpolate(SELECTION));
	}

	@Test
	public void cubicSlopeParameterRaisesTheStart()
	{
		IInterpolator cubic = new CubicInterpolator();
		cubic.setParameterValue(CubicInterpolator.LEFT_SLOPE, 1f);
		int[] heights = cubic.interpolate(SELECTION);
		assertEquals(0, heights[0]);
		assertEquals(100, heights[4]);
		// A left slope of 1 lifts the second sample above the right end of 100 while both ends
		// stay fixed.
		assertTrue(heights[1] > 100);
	}

	@Test
	public void sineKeepsTheEndsAndAddsWaves()
	{
		IInterpolator sine = new SineInterpolator();
		sine.setParameterValue(SineInterpolator.WAVES, 0f); // half a wave: one hump
		sine.setParameterValue(SineInterpolator.AMPLITUDE, 0.5f);
		int[] heights = sine.interpolate(SELECTION);
		assertEquals(0, heights[0]);
		// The middle sample is the linear value 50 plus a hump of 160.
		assertEquals(50 + 160, heights[2]);
		assertEquals(100, heights[4]);

		sine.setParameterValue(SineInterpolator.AMPLITUDE, 0f);
		// With amplitude 0 the sine result equals the linear ramp sample for sample.
		assertArrayEquals(new LinearInterpolator().interpolate(SELECTION), sine.interpolate(SELECTION));
	}

	@Test
	public void parametersAreNamedAndClamped()
	{
		IInterpolator sine = new SineInterpolator();
		assertArrayEquals(new String[] {"Amplitude", "Waves", "Phase"}, sine.getParameters());
		sine.setParameterValue("Phase", 3f);
		// 3 is outside Phase's range and is stored as 1.
		assertEquals(1f, sine.getParameterValue("Phase"), 0f);
		assertTrue(sine.getTooltip(sine.getName()) != null);
	}
}
