/*
 * Checks how BikeResult orders and resets results. finishOrderComparator sorts finished bikes by
 * rising finish time and puts a bike with no finish time last, and compareTo agrees for two
 * finished bikes. reset clears both the finish and the crash count.
 */
package com.ralriren.msm.states.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class BikeResultTest
{
	private static BikeResult finishedAt(float time)
	{
		BikeResult result = new BikeResult();
		result.setPassedFinishlineAtTime(time);
		return result;
	}

	@Test
	public void finishedBikesComeFirstByTimeThenThoseStillRacing()
	{
		BikeResult racing = new BikeResult();
		BikeResult slow = finishedAt(62.5f);
		BikeResult fast = finishedAt(58.1f);
		BikeResult[] results = {racing, slow, fast};
		// The unfinished result starts first, so the comparator has to move it behind both
		// finishers.
		Arrays.sort(results, BikeResult.finishOrderComparator);
		assertArrayEquals(new BikeResult[] {fast, slow, racing}, results);
		assertTrue(fast.compareTo(slow) < 0);
	}

	@Test
	public void resetClearsTheFinish()
	{
		BikeResult result = finishedAt(10f);
		result.incNumberOfCrashes();
		result.reset();
		assertFalse(result.hasFinishedRace());
		assertTrue(result.getNumberOfCrashes() == 0);
	}
}
