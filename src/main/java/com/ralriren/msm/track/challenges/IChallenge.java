package com.ralriren.msm.track.challenges;

import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.track.Track1D;

/**
 * A challenge the player can achieve during a race
 */
public interface IChallenge {

	/**
	 * A string name for this specific challenge
	 * 
	 * @return A string name for this specific challenge
	 */
	public String getName();
	
	/**
	 * Description of what this challenge involves
	 * 
	 * @return Description of what this challenge involves
	 */
	public String getDescription();	
	
	/**
	 * Get ready to monitor a challenge
	 * 
	 * @param gameState The current state of the game
	 * @param track The track the race is on
	 * @param bike The specific bike we're checking against
	 */
	public void init(GameState gameState, Track1D track, BikeGameObject bike);

	/**
	 * Update the challenge with what is happening with the player
	 * 
	 * @param delta The time passed not counting stuff paused
	 */
	public void update(float delta);
	
	/**
	 * Is the challenge won?
	 * 
	 * @return Whether the challenge has been achieved
	 */
	public boolean isAchieved();
	
	/**
	 * Challenge done! Finish the evaluation of the challenge
	 */
	public void done();
	
	/**
	 * Add a listener to get notified when the achievement is achieved
	 * 
	 * @param listener The listener to add
	 */
	public void addAchievedListener(IAchievedListener listener);
	
	/**
	 * Delete all listeners
	 */
	public void clearListeners();
	
	/**
	 * Reset a challenge
	 */
	public void reset();
}
