package com.ralriren.msm.track.challenges;

import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.rewards.listeners.IStatFinalizedListener;
import com.ralriren.msm.rewards.stats.StatWatcher;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.track.Track1D;

import java.util.ArrayList;
import java.util.logging.Logger;

/*
 * A template for challenges. The unique implementation each has
 * is that it specifies a stat for the given challenge. It then
 * checks whether that stat is met during onFinalize and then
 * sets achieved. 
 */
public abstract class AbstractChallenge<E extends Comparable<E>> implements IChallenge, IStatFinalizedListener<E> {

	/** Is the challenge achieved? */
	private boolean achieved = false;	
	
	/** The game state*/
	protected GameState gameState;
	
	/** The track of the competition */
	protected Track1D track;
	
	/** The bike to challenge */
	protected BikeGameObject bike;
	
	/** The challenge name */
	protected String name;
	
	/** The description of the challenge */
	protected String description;
	
	/** The list of achieved listeners we'll alert when a challenge has been achieved */
	private ArrayList<IAchievedListener> listeners = new ArrayList<IAchievedListener>();

	private static Logger logger = Logger.getLogger(AbstractChallenge.class.getCanonicalName());
	
	/** The challenge to monitor */
	private StatWatcher<E, Bike> challengeWatcher;

	/**
	 * Set up whatever the challenge needs to monitor, such as its stat watcher
	 */
	protected abstract void initChallenge();
	
	// (non-Javadoc)
	// @see com.ralriren.msm.rewards.listeners.IStatFinalizedListener#onFinalize(java.lang.Comparable, java.lang.Comparable)
	public void onFinalize(Comparable<E> startObject, Comparable<E> endObject) {
		// Do nothing
	}
	
	/**
	 * Get the name of the challenge
	 * 
	 * @return The name of the challenge
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the description of the challenge
	 * 
	 * @return The description of the challenge
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Add a listener to get notified when the achievement is achieved
	 * 
	 * @param listener The listener to add
	 */
	public void addAchievedListener(IAchievedListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Delete all listeners
	 */
	public void clearListeners() {
		listeners.clear();
	}
	
	/**
	 * Get ready to monitor a challenge
	 * 
	 * @param gameState The current state of the game
	 * @param track The track the race is on
	 * @param bike The specific bike we're checking against
	 */
	public final void init(GameState gameState, Track1D track, BikeGameObject bike) {
		this.gameState = gameState;
		this.track = track;
		this.bike = bike;
		
		// Subclasses read bike in initChallenge(), so the fields must be assigned before this
		// call.
		initChallenge();
		
		// A challenge that sets no watcher, such as TimeChallenge, skips the reset and listener
		// hookup and has to judge itself in done().
		if (getChallengeWatcher() != null) {
			// We have a new gamestate, reset the watcher
			getChallengeWatcher().reset();
			// Without this the watcher's final value never reaches onFinalize, so the challenge
			// could not be achieved.
			getChallengeWatcher().setFinalizedListener(this);
		}
	}

	/**
	 * Challenge done! Notify if we got it!
	 */
	public void done() {
		if (getChallengeWatcher() != null) {
			// The pending change is applied before forceFinalize so the final evaluation can
			// include it.
			getChallengeWatcher().forceApplyPendingChange();
			getChallengeWatcher().forceFinalize();
		}
	}
	
	/**
	 * Reset the watcher if it exists
	 */
	public void reset() {
		if (getChallengeWatcher() != null) {
			getChallengeWatcher().reset();
		}
	}	

	/**
	 * Update the challenge with what is happening with the player
	 * 
	 * @param delta The time passed not counting stuff paused
	 */
	public void update(float delta) {
		if (getChallengeWatcher() != null) {
			getChallengeWatcher().update(delta);
		}
		// The crash is edge-triggered: onCrash runs once per crash, and the flag clears on the
		// first frame without a crash so the next crash is handled again.
		if (bike.getBikeParticleSystem().isCrashing()) {
			// We crashed!
			if (deltWithCrash == false) {
				// Handle the crash only once
				onCrash();
				deltWithCrash = true;
			}
		}
		else {
			deltWithCrash = false;		
		}
	}
	
	/**
	 * The rider has crashed; delt with it
	 */
	protected void onCrash() {
		// Undo what's been done
		if (getChallengeWatcher() != null) {
			getChallengeWatcher().undo();
		}
	}

	/**
	 * have we delt with the crash?
	 */
	private boolean deltWithCrash = false;
	
	/**
	 * Whether the challenge has been achieved
	 */
	public boolean isAchieved() {
		return achieved;
	}
	
	/**
	 * Set we achieved the challenge! This will then notify all of our achieved listeners.
	 */
	protected final void setAchieved() {
		// Achieved latches, so listeners hear about a challenge at most once; reset() only resets
		// the watcher and never clears this flag.
		if (!achieved) {
			achieved = true;
			notifyListeners();
		}
	}
	
	/**
	 * Notify all of the listeners that they can now reward the player
	 */
	private void notifyListeners() {
		// Listeners run in the order added; adding or clearing listeners from inside
		// achievedChallenge modifies the list during iteration and throws
		// ConcurrentModificationException.
		for (IAchievedListener listener : listeners) {
			listener.achievedChallenge(this);
		}
	}

	/**
	 * Get the challenge to monitor
	 * 
	 * @return The trick to monitor
	 */
	public final StatWatcher<E, Bike> getChallengeWatcher() {
		return challengeWatcher;
	}

	/**
	 * Set the challenge to monitor
	 * 
	 * @param trickStat The trick to monitor
	 */
	public final void setChallengeWatcher(StatWatcher<E, Bike> trickStat) {
		this.challengeWatcher = trickStat;
	}
	
	// (non-Javadoc)
	// @see com.ralriren.msm.rewards.listeners.IStatFinalizedListener#getFinalizedInterval()
	public final int getFinalizedInterval() {
		// Always 0, and setFinalizedInterval ignores its argument, so the interval cannot be
		// changed for challenges.
		return 0;
	}
	// (non-Javadoc)
	// @see com.ralriren.msm.rewards.listeners.IStatFinalizedListener#setFinalizedInterval(int)
	public final void setFinalizedInterval(int interval) {
	}

	// (non-Javadoc)
	// @see com.ralriren.msm.rewards.listeners.IStatFinalizedListener#getRewardIdentifier()
	public final String getRewardIdentifier() {
		// Always null; challenges report no reward identifier through this listener.
		return null;
	}
}
