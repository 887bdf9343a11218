package com.ralriren.msm.track.challenges;

import com.ralriren.msm.states.game.BikeResult;

/**
 * A challenge relevant to earning a reward by getting in
 * within a specific number of seconds.
 */
public class TimeChallenge extends AbstractChallenge<Integer> {
	/** The number of time to race in */
	private float seconds;	
	
	/**
	 * Create a Time challenge
	 * 
	 * @param secondsMax The number of maximum seconds to finish the race in
	 */
	public TimeChallenge(int secondsMax) {
		name = "Time challenge";
		this.seconds = secondsMax;
		description = "You must finish the race in " + secondsMax + " seconds";
	}
	
	/**
	 * This doesn't require any initialization; it is all done whenever 
	 * we hit the finish line!
	 */
	protected void initChallenge() {
		
	}
	
	/**
	 * Challenge done! Put the logic for this one in here since we don't
	 * want to evaluate every frame for this. We want it at the end:)
	 */
	public void done() {
		// With no watcher set, the inherited done() does nothing; it is kept so a watcher added
		// later would still finalize.
		super.done();
		BikeResult result = gameState.getRaceResults().getBikeResult(bike.getName());
		// A missing result or an unfinished race is never achieved.
		if (result != null && result.hasFinishedRace()) {
			// Crossing exactly at the limit counts.
			if (result.getPassedFinishlineAtTime() <= seconds) {
				setAchieved();
			}
		}
	}
	
}
