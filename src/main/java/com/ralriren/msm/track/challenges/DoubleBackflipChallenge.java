package com.ralriren.msm.track.challenges;

import com.ralriren.msm.rewards.stats.DoubleBackflipStat;

/**
 * A challenge relevant to getting a set amount of double backflips within
 * a given amount of time
 */
public class DoubleBackflipChallenge extends AbstractChallenge<Integer> {
	/** The number of flips to complete within the time limit */
	private int flips;
	/** The amount of seconds we are to do it within */
	private int seconds;
	
	/**
	 * Create a double backflip challenge
	 * 
	 * @param flipsRequired The number of flips that have to occur to win the challenge
	 * @param timeLimit The amount of seconds you have to do it in (<=0 for whole race)
	 */
	public DoubleBackflipChallenge(int flipsRequired, int timeLimit) {
		this.flips = flipsRequired;
		this.seconds = timeLimit;

		name = "Double Backflip Challenge";
		String s = "";
		// Any count of 1 or less keeps the singular wording.
		if (flipsRequired > 1) {
			s = "s";
		}
		if (timeLimit > 0) {
			description = "You must do " + flipsRequired + " double backflip" + s + " in " + timeLimit + " seconds";
		}
		else {
			description = "You must do " + flipsRequired + " double backflip" + s + " during the race";
			// Zero or negative limits mean the whole race, stored as Integer.MAX_VALUE for the
			// window below.
			seconds = Integer.MAX_VALUE;
		}		
	}
	
	/**
	 * Init the double backflip challenge by monitoring double backflips
	 */
	protected void initChallenge() {
		// The window is seconds divided by the gaps between flips, e.g. 4 double backflips in 30
		// seconds gives 10.0; one required flip divides by 0.0f, giving Infinity, not an
		// exception.
		setChallengeWatcher(new DoubleBackflipStat(1.5f, bike.getBikeParticleSystem(), seconds / (flips - 1.0f)));
	}
	
	/**
	 * Check whether enough double backflips were done
	 */
	@Override
	public void onFinalize(Comparable<Integer> startObject, Comparable<Integer> endObject) {
		// At least flips double backflips achieves it; equal counts pass.
		if (endObject.compareTo(new Integer(flips)) >= 0) {
			setAchieved();
		}
	}	
}
