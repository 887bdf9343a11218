/*
 * Turns one Bike's riding stats into star rewards while the component is unpaused. init builds six
 * stat watchers, and each one uses a single RewardIntervalListener for its changed, undo and
 * finalized events. componentUpdate advances every watcher each frame and undoes all of them once
 * per crash. stopCollectingStats forces pending changes through and finalizes each watcher. After
 * that, saveToProfile compares each finalized interval with the stored star count and writes the
 * new count back.
 */
package com.ralriren.msm.rewards;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.profile.RewardData;
import com.ralriren.msm.rewards.listeners.IStatFinalizedListener;
import com.ralriren.msm.rewards.listeners.RewardIntervalListener;
import com.ralriren.msm.rewards.stats.BackflipStat;
import com.ralriren.msm.rewards.stats.BigAirStat;
import com.ralriren.msm.rewards.stats.DoubleBackflipStat;
import com.ralriren.msm.rewards.stats.FrontflipStat;
import com.ralriren.msm.rewards.stats.StatWatcher;
import com.ralriren.msm.rewards.stats.StoppieTimeStat;
import com.ralriren.msm.rewards.stats.WheelieTimeStat;

import java.util.ArrayList;
import java.util.logging.Logger;

public class RewardComponent extends AbstractComponent {
	
	private static Logger logger = Logger.getLogger(RewardComponent.class
			.getName());
	
	/**
	 * One undo time of 2 seconds is passed to every watcher's constructor.
	 */
	private static float undoTime = 2.0f;
	private Bike bike;
	private ArrayList<StatWatcher<?, ?>> watchers;
	
	/**
	 * This flag goes true while a crash lasts, so onCrash runs once per crash rather than on every
	 * crashing frame.
	 */
	private boolean deltWithCrash = false;
	
	/**
	 * Each threshold array, including the integer ones built in init, has five entries, one per
	 * star.
	 */
	private static final Float[] wheelieTimeIntervals = new Float[] { 1.0f, 2.0f, 3.0f, 5.0f, 8.0f };
	private static final Float[] stoppieTimeIntervals = new Float[] { 1.0f, 2.0f, 3.0f, 4.0f, 5.0f };
	private static final Float[] bigAirIntervals = new Float[] { 21.0f, 33.0f, 67.0f, 90.0f, 100.0f };
	

	/**
	 * These names are given to the listeners, and through getRewardIdentifier they become the keys
	 * for star counts in RewardData.
	 */
	private static final String REWARD_BACKFLIP = "Backflip";
	private static final String REWARD_DOUBLE_BACKFLIP = "Double Backflip";
	private static final String REWARD_FRONTFLIP = "Frontflip";
	private static final String REWARD_BIGAIR = "Big Air";
	private static final String REWARD_WHEELIE = "Wheelie";
	private static final String REWARD_STOPPIE = "Stoppie";
	
	public RewardComponent(String id, Bike bike) {
		super(id);
		this.bike = bike;
		watchers = new ArrayList<StatWatcher<?, ?>>();
		// The component starts paused, so no stats are gathered before startCollectingStats.
		setPaused(true);
		reset();
	}

	/**
	 * Until this runs, the watcher list is empty and update, undo, reset and finalize do nothing;
	 * each call adds six more watchers.
	 */
	public void init() {
		RewardIntervalListener<Float> wheelieListener = new RewardIntervalListener<Float>(eventManager, REWARD_WHEELIE, wheelieTimeIntervals, "Wheelie ");
		RewardIntervalListener<Float> stoppieListener = new RewardIntervalListener<Float>(eventManager, REWARD_STOPPIE, stoppieTimeIntervals, "Stoppie ");		
		RewardIntervalListener<Float> bigAirListener = new RewardIntervalListener<Float>(eventManager, REWARD_BIGAIR, bigAirIntervals, "Big Air ");
		RewardIntervalListener<Integer> backflipListener = new RewardIntervalListener<Integer>(eventManager, REWARD_BACKFLIP, new Integer[] { 1, 2, 3, 4, 5 }, "Backflips ");
		RewardIntervalListener<Integer> doubleBackflipListener = new RewardIntervalListener<Integer>(eventManager, REWARD_DOUBLE_BACKFLIP, new Integer[] { 1, 2, 3, 4, 5 }, "Double Backflips ");
		RewardIntervalListener<Integer> frontflipListener = new RewardIntervalListener<Integer>(eventManager, REWARD_FRONTFLIP, new Integer[] { 1, 2, 3, 4, 5 }, "Frontflips ");
		watchers.add(new WheelieTimeStat(undoTime, bike).setChangedListener(wheelieListener).setUndoListener(wheelieListener).setFinalizedListener(wheelieListener));
		watchers.add(new StoppieTimeStat(undoTime, bike).setChangedListener(stoppieListener).setUndoListener(stoppieListener).setFinalizedListener(stoppieListener));
		watchers.add(new BackflipStat(undoTime, bike, 4.0f).setChangedListener(backflipListener).setUndoListener(backflipListener).setFinalizedListener(backflipListener));
		watchers.add(new DoubleBackflipStat(undoTime, bike, 500.0f).setChangedListener(doubleBackflipListener).setUndoListener(doubleBackflipListener).setFinalizedListener(doubleBackflipListener));
		watchers.add(new FrontflipStat(undoTime, bike, 4.0f).setChangedListener(frontflipListener).setUndoListener(frontflipListener).setFinalizedListener(frontflipListener));
		watchers.add(new BigAirStat(undoTime, bike).setChangedListener(bigAirListener).setUndoListener(bigAirListener).setFinalizedListener(bigAirListener));
	}


	public void startCollectingStats(RewardData data) {
		// Watchers are reset before unpausing, so each run starts from cleared stats.
		reset();		
		setPaused(false);
	}
	
	public void stopCollectingStats() {
		// Finalizing happens while still unpaused, before collection stops.
		finalizeAll();
		setPaused(true);
	}
	
	private void loadFromProfile(RewardData data) {
		for (int i = 0; i < watchers.size(); ++i) {
			IStatFinalizedListener finalizedListener = watchers.get(i).getFinalizedListener();			
			finalizedListener.setFinalizedInterval(data.getNumberOfStars(finalizedListener.getRewardIdentifier())); 			
		}		
	}
	
	/**
	 * Rewards whose star count rose are returned. Unimproved rewards with at least one star go to
	 * outAllRewards, which may be null. For example, stored 2 and finalized 4 is returned, while
	 * stored 3 and finalized 3 goes to outAllRewards.
	 */
	public ArrayList<CollectedReward> saveToProfile(RewardData data, ArrayList<CollectedReward> outAllRewards) {
		
		ArrayList<CollectedReward> newRewards = new ArrayList<CollectedReward>();
		
		int numberOfStars = 0;
		for (int i = 0; i < watchers.size(); ++i) {
			IStatFinalizedListener finalizedListener = watchers.get(i).getFinalizedListener(); 
			CollectedReward reward = new CollectedReward();
			reward.rewardIdentifier = finalizedListener.getRewardIdentifier();
			reward.newNumberOfStars = finalizedListener.getFinalizedInterval();
			// The old count must be read before setNumberOfStars below overwrites it; the stored
			// count is replaced by the finalized value on every pass.
			reward.oldNumberOfStars = data.getNumberOfStars(reward.rewardIdentifier);
			data.setNumberOfStars(reward.rewardIdentifier, reward.newNumberOfStars);
			if (reward.newNumberOfStars > reward.oldNumberOfStars) {
				
				newRewards.add(reward);
			} else if (reward.newNumberOfStars > 0 && outAllRewards != null) {
				outAllRewards.add(reward);
			}
			
			// This total adds up the finalized stars of every watcher, improved or not, and is
			// handed to checkAndRecordMostStars.
			numberOfStars += reward.newNumberOfStars;
		}
		
		data.checkAndRecordMostStars(numberOfStars);
		
		return newRewards;
	}

	private void finalizeAll() {
		for (int i = 0; i < watchers.size(); ++i) {
			// The order matters: the pending change is forced through before the watcher is
			// finalized.
			watchers.get(i).forceApplyPendingChange();
			watchers.get(i).forceFinalize();
		}
	}
	
	@Override
	protected void componentUpdate(float deltaSec) {
		// Watchers update before the crash check, so on the frame a crash begins they advance
		// first and are then undone.
		for (int i = 0; i < watchers.size(); ++i) {
			watchers.get(i).update(deltaSec);
		}
		// For example, crashing on three frames in a row triggers onCrash on the first frame only;
		// a non-crashing frame re-arms it.
		if (bike.isCrashing()) {
			if (!deltWithCrash) {
				onCrash();
				deltWithCrash = true;
			}
		} else {
			deltWithCrash = false;
		}
	}

	protected void onCrash() {
		for (int i = 0; i < watchers.size(); ++i) {
			watchers.get(i).undo();
		}		
	}
	
	/**
	 * On the constructor's call the list is still empty, so nothing is reset until init has filled
	 * it.
	 */
	protected void reset() {
		for (int i = 0; i < watchers.size(); ++i) {
			watchers.get(i).reset();
		}
	}

}
