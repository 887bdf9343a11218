package com.ralriren.msm.track.challenges;

import com.ralriren.msm.rewards.stats.FrontflipStat;

/**
 * A challenge relevant to getting a set amount of frontflips within
 * a given amount of time
 */
public class FrontflipChallenge extends AbstractChallenge<Integer> {
	/** The number of flips to complete within the time limit */
	private int flips;
	/** The amount of seconds we are to do it within */
	private int seconds;
	
	/**
	 * Create a frontflip challenge
	 * 
	 * @param flipsRequired The number of flips that have to occur to win the challenge
	 * @param timeLimit The amount of seconds you have to do it in (<=0 for whole race)
	 */
	public FrontflipChallenge(int flipsRequired, int timeLimit) {
		this.flips = flipsRequired;
		this.seconds = timeLimit;

		name = "Frontflip Challenge";
		String s = "";
		if (flipsRequired > 1) {
			s = "s";
		}
		if (timeLimit > 0) {
			description = "You must do " + flipsRequired + " frontflip" + s + " in " + timeLimit + " seconds";
		}
		else {
			description = "You must do " + flipsRequired + " frontflip" + s + " during the race";
			// A time limit of zero or less stands for the whole race, stored as Integer.MAX_VALUE.
			seconds = Integer.MAX_VALUE;
		}		
	}
	
	/**
	 * Init the frontflip challenge by monitoring frontflips
	 */
	protected void initChallenge() {
		// Per-gap window is seconds / (flips - 1): 2 frontflips in 6 seconds gives 6.0; one flip
		// gives Infinity from float division by zero.
		setChallengeWatcher(new FrontflipStat(1.5f, bike.getBikeParticleSystem(), seconds / (flips - 1.0f)));
	}
	
	/**
	 * The challenge is achieved once the final frontflip count reaches flips.
	 */
	@Override
	public void onFinalize(Comparable<Integer> startObject, Comparable<Integer> endObject) {
		if (endObject.compareTo(new Integer(flips)) >= 0) {
			setAchieved();
		}
	}		
}
