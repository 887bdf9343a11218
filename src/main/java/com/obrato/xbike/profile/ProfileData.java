/*
 * Holds a profile's game data: progress, rewards, and a list of race records. Progress and reward
 * objects are created on first access by their getters, so they are never null to callers. reset
 * clears all three parts.
 */
package com.obrato.xbike.profile;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileData implements Serializable{
	private static final long serialVersionUID = 6191752917151037170L;
	
	private ProgressData progressData;
	private RewardData rewardData;
	private ArrayList<RaceData> races = new ArrayList<RaceData>();

	public void addRaceData(RaceData raceData) {
		races.add(raceData);
	}

	public RaceData[] getRaces() {
		// Returns an array copy in insertion order; changing the array leaves the list untouched.
		return races.toArray(new RaceData[0]);
	}
	
	public String toString() {
		return "Progress:\n" +this.getProgressData();
	}

	public void reset() {
		// Resetting progress rebuilds its divisions from the descriptor rather than leaving them
		// empty.
		this.getProgressData().reset();
		this.getRewardData().reset();
		races = new ArrayList<RaceData>();
	}

	public RewardData getRewardData() {
		if(rewardData == null)
			rewardData = new RewardData();
		return rewardData;
	}

	public ProgressData getProgressData() {
		if(progressData == null)
			progressData = new ProgressData();
		return progressData;
	}
}
