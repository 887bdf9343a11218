package com.obrato.xbike.profile;

import java.io.Serializable;
import java.util.ArrayList;

public class RewardData implements Serializable{
	private static final long serialVersionUID = -4534053450897417640L;
	
	/**
	 * Private non-static inner class, so each serialized Reward also writes its RewardData.
	 */
	private class Reward implements Serializable{
		private static final long serialVersionUID = -9054231316742222790L;
		
		private String rewardIdentifier;
		private int numberOfStars = 0;
		public Reward(String identifier){
			this.rewardIdentifier = identifier;
		}
		public int getNumberOfStars() {
			return numberOfStars;
		}
		public void setNumberOfStars(int numberOfStars) {
			this.numberOfStars = numberOfStars;
		}
		public String getRewardIdentifier() {
			return rewardIdentifier;
		}
	}
	
	private ArrayList<Reward> rewards = new ArrayList<Reward>();
	
	/**
	 * Get the number of stars for a reward. If the reward is not found will return 0.
	 * @param rewardIdentifier The name of the reward
	 * @return Number of stars achieved from the specified reward
	 * */
	public int getNumberOfStars(String rewardIdentifier) {
		Reward reward = findReward(rewardIdentifier);
		if(reward != null)
			return reward.getNumberOfStars();
		else
			return 0;
	}
	
	
	/**
	 * Set number of stars for a reward. If the newStarNumber is larger then the previous will replace it, otherwise it is ignored
	 * @param rewardIdentifier The name of the reward
	 * @return Number of stars for the reward before this update
	 * */
	public int setNumberOfStars(String rewardIdentifier, int newStarNumber) {
		int previousStarNumber = 0;
		Reward reward = findReward(rewardIdentifier);
		if(reward != null) {
			previousStarNumber = reward.getNumberOfStars();
		} else {		
			reward = new Reward(rewardIdentifier);
			rewards.add(reward);
		}
		// Stars only rise. If 2 are stored, setting 3 stores 3 and returns 2, while setting 1
		// keeps 2 and also returns 2. An unknown identifier is added even when newStarNumber is 0
		// or less.
		if(newStarNumber > previousStarNumber)
			reward.setNumberOfStars(newStarNumber);
		return previousStarNumber;
	}
	
	public void reset(){
		rewards.clear();
	}
	
	/**
	 * Linear search for an exact identifier match; returns null when absent. Identifiers stay
	 * unique because setNumberOfStars adds only after a failed lookup.
	 */
	private Reward findReward(String rewardIdentifier){
		Reward resultReward = null;
		for(int i = 0; i < rewards.size(); i++){
			if(rewards.get(i).getRewardIdentifier().equals(rewardIdentifier)){
				resultReward = rewards.get(i);
				break;
			}
		}
		return resultReward;
	}

}
