package com.ralriren.msm.rewards.stats;

import com.ralriren.msm.physics.objects.Bike;

/** The Wheelie time stat will watch a bike to ensure the front wheel is off the ground and that the rear wheel is not.
 * This time is recorded in seconds
 */
public class WheelieTimeStat  extends StatWatcher<Float, Bike>{


	 public WheelieTimeStat(Bike theBike) {
		 super( theBike);
	 }

	 public WheelieTimeStat(float theTimeToUndo, Bike theBike) {
	     super(theTimeToUndo, theBike);
	 }

    @Override
	protected void doUpdate(float deltaSeconds) {
    	if(!object.isCrashing()){
    		// With both wheels in the air, the time neither grows nor ends. The wheelie ends only
    		// when the front wheel touches down.
    		if(object.isFrontWheelInAir() && !object.isRearWheelInAir()){
    			wheelieTime += deltaSeconds;
    		}else if(!object.isFrontWheelInAir()){
    			if(wheelieTime > 0){
    				// Records once per wheelie, and only if some time was gathered.
    				checkAndRecord();
    			}
    			wheelieTime = 0;
    		}
    	}else{
    		// A crash discards the wheelie in progress.
    		wheelieTime = 0;
    	}
    }

    private float wheelieTime;

    @Override
    protected void doReset() {
    	wheelieTime = 0;
    }

    /*
     * Records the current wheelie time if it beats the stat.
     */

    @Override
    protected void checkAndRecord() {
        if (getStat() == null ||  wheelieTime > getStat()) {
            setStat(wheelieTime);
        }
    }
}
