package com.ralriren.msm.track.challenges;

import com.ralriren.msm.rewards.stats.BackflipStat;

/**
 * A challenge relevant to getting a set amount of backflips within
 * a given amount of time
 */
public class BackflipChallenge extends AbstractChallenge<Integer> {

	/** The number of flips to complete within the time limit */
	private int flips;
	/** The amount of seconds we are to do it within */
	private int seconds;
	/**
	 * Create a backflip challenge
	 * 
	 * @param flipsRequired The number of flips that have to occur to win the challenge
	 * @param timeLimit The amount of seconds you have to do it in (<=0 for whole race)
	 */
	public BackflipChallenge(int flipsRequired, int timeLimit) {
		this.flips = flipsRequired;
		this.seconds = timeLimit;

		name = "Backflip Challenge";
		String s = "";
		// The plural is used only above one flip, so 0 or negative counts read as singular.
		if (flipsRequired > 1) {
			s = "s";
		}
		if (timeLimit > 0) {
			description = "You must do " + flipsRequired + " backflip" + s + " in " + timeLimit + " seconds";
		}
		else {
			description = "You must do " + flipsRequired + " backflip" + s + " during the race";
			// A limit of zero or less becomes Integer.MAX_VALUE, making the window below
			// effectively the whole race.
			seconds = Integer.MAX_VALUE;
		}		
	}
	
	/**
	 * Init the backflip challenge by monitoring backflips
	 */
	protected void initChallenge() {
		// Time allowed per flip gap is seconds / (flips - 1); 3 flips in 10 seconds gives 5.0.
		// With one flip the divisor is 0.0f and float division gives Infinity rather than
		// throwing.
		setChallengeWatcher(new BackflipStat(1.5f, bike.getBikeParticleSystem(), seconds / (flips - 1.0f)));
	}
	
	/**
	 * Check whether enough backflips were done
	 */
	@Override
	public void onFinalize(Comparable<Integer> startObject, Comparable<Integer> endObject) {
		// Reaching the required count exactly is enough; only the end value is compared.
		if (endObject.compareTo(new Integer(flips)) >= 0) {
			setAchieved();
		}
	}
}
