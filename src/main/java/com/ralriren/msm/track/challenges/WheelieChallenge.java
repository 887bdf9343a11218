package com.ralriren.msm.track.challenges;

import com.ralriren.msm.rewards.stats.WheelieTimeStat;

/**
 * A challenge relevant to getting a single wheelie that
 * lasts for a given amount of time on the track
 */
public class WheelieChallenge extends AbstractChallenge<Float> {
	/** The length of the wheelie to beat */
	private float seconds;

	/**
	 * Create a wheelie challenge
	 * 
	 * @param timeRequired The number of minimum time a wheelie has to be held to complete
	 */
	public WheelieChallenge(int timeRequired) {
		// Whole seconds are widened to float for comparison with the measured wheelie time.
		this.seconds = timeRequired;

		name = "Wheelie Challenge";
		description = "You must do a wheelie that lasts for " + timeRequired + " seconds";
	}
	
	/**
	 * Initialize the challenge
	 */
	protected void initChallenge() {
		// No time window; any single wheelie during the race may qualify.
		setChallengeWatcher(new WheelieTimeStat(1.5f, bike.getBikeParticleSystem()));
	}

	/**
	 * Check whether the challenge was achieved
	 */
	public void onFinalize(Comparable<Float> startObject, Comparable<Float> endObject) {
		// Holding a wheelie exactly the required time counts.
		if (endObject.compareTo(new Float(seconds)) >= 0) {
			setAchieved();
		}
	}
}
