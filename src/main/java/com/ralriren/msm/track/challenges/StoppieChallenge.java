package com.ralriren.msm.track.challenges;

import com.ralriren.msm.rewards.stats.StoppieTimeStat;

/**
 * A challenge relevant to getting a single stoppie that
 * lasts for a given amount of time on the track
 */
public class StoppieChallenge extends AbstractChallenge<Float> {
	/** The length of the stoppie to beat */
	private float seconds;

	/**
	 * Create a stoppie challenge
	 * 
	 * @param timeRequired The number of minimum time a stoppie has to be held to complete
	 */
	public StoppieChallenge(int timeRequired) {
		// The whole-second requirement is widened to float to compare with the measured stoppie
		// length.
		this.seconds = timeRequired;

		name = "Stoppie Challenge";
		description = "You must do a stoppie that lasts for " + timeRequired + " seconds";
	}
	
	/**
	 * Initialize the challenge
	 */
	protected void initChallenge() {
		// No time window is given; any single stoppie can qualify.
		setChallengeWatcher(new StoppieTimeStat(1.5f, bike.getBikeParticleSystem()));
	}

	/**
	 * Check whether the challenge was achieved
	 */
	public void onFinalize(Comparable<Float> startObject, Comparable<Float> endObject) {
		// A stoppie lasting exactly the required time counts.
		if (endObject.compareTo(new Float(seconds)) >= 0) {
			setAchieved();
		}
	}
}
