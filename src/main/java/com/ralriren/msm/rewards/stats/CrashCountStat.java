package com.ralriren.msm.rewards.stats;

import com.ralriren.msm.physics.objects.Bike;

/**
 * Stat watcher used to calculate the number of crashes
 */
public class CrashCountStat extends StatWatcher<Integer, Bike>{

		/**
		 * Creates a crash count statistic
		 * @param theBike The bike the stat will watch
		 */
	 	public CrashCountStat(Bike theBike) {
	        super(theBike);
	    }

	    /**
	     * Creates a crash count statistic
	     *
	     * @param theTimeToUndo The amount of time to undo actions
	     * @param theBike       The bike the stat will watch
	     */
	    public CrashCountStat(float theTimeToUndo, Bike theBike) {
	        super(theTimeToUndo, theBike);
	    }

	    @Override
	    protected void doUpdate(float deltaSeconds) {
	    	// The latch counts each crash once, however many frames isCrashing stays true. It
	    	// reopens once the bike is no longer crashing.
	    	if(object.isCrashing() && !deltWithCrash){
	    		deltWithCrash = true;
	    		crashCount++;
	    		checkAndRecord();
	    	}else if(!object.isCrashing()){
	    		deltWithCrash =false;
	    	}
	    }
	    private int crashCount;
	    private boolean deltWithCrash;
	    @Override
	    protected void doReset() {
	        crashCount = 0;
	        deltWithCrash = false;
	    }

	    /*
	     * Records the current crash count.
	     */

	    @Override
	    protected void checkAndRecord() {
	        // Set without comparing, because crashCount only grows until doReset. Each crash
	        // therefore fires a change event.
	        setStat(crashCount);
	    }

}
