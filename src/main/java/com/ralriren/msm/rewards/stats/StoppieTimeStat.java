package com.ralriren.msm.rewards.stats;

import com.ralriren.msm.physics.objects.Bike;

/** Stoppie time: the rear wheel is in the air while the front wheel stays on the ground. This time is recorded
 * in seconds
 */
public class StoppieTimeStat  extends StatWatcher<Float, Bike>{

	 public StoppieTimeStat(Bike theBike) {
		 super( theBike);
	 }

	 public StoppieTimeStat(float theTimeToUndo, Bike theBike) {
	     super(theTimeToUndo, theBike);
	 }

    @Override
    protected void doUpdate(float deltaSeconds) {
    	if(!object.isCrashing()){
    		// With both wheels in the air, the time neither grows nor ends. The stoppie ends only
    		// when the rear wheel touches down.
    		if(object.isRearWheelInAir()&& !object.isFrontWheelInAir()){
    			stoppieTime += deltaSeconds;
    		}else if(!object.isRearWheelInAir()){
    			if(stoppieTime > 0){
    				// Records once per stoppie, and only if some time was gathered.
    				checkAndRecord();
    			}
    			stoppieTime = 0;
    		}
    	}else{
    		// A crash discards the stoppie in progress.
    		stoppieTime = 0;
    	}
    }

    private float stoppieTime;

    @Override
    protected void doReset() {
    	stoppieTime = 0;
    }

    /*
     * Records the current stoppie time if it beats the stat.
     */

    @Override
    protected void checkAndRecord() {
        if (getStat() == null ||  stoppieTime > getStat())
        {
            setStat(stoppieTime);
        }
    }
}
