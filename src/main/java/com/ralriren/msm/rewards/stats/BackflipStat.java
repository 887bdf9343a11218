package com.ralriren.msm.rewards.stats;

import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.utils.math.Quaternion;

/** Stat watcher used to calculate the maximum backs flips landed
 */
public class BackflipStat extends StatWatcher<Integer, Bike> {

    private float timePerFlip = 1f;

    /**
     * Initializes the backflip stat with a bike it will watch
     *
     * @param bike The bike the stat will watch
     */
    public BackflipStat(Bike bike) {
        super(bike);
    }

    /**
     * Initializes the stat watcher
     *
     * @param theTimeToUndo The amount of time before the stat watcher finalizes its data
     * @param theBike       The bike this stat will watch
     * @param timePerFlip   the max time allowed per flip that the stats will record
     */
    public BackflipStat(float theTimeToUndo, Bike theBike, float timePerFlip) {
        super(theTimeToUndo, theBike);
        this.timePerFlip = timePerFlip;
    }

    @Override
    protected void doUpdate(float deltaSeconds) {
        if (!object.isCrashing()) {
            Quaternion rotation = object.getFrame().getWorldRotation();
            // The angles array is reused every frame. Index 2 is read as pitch.
            double pitch = rotation.toAngles(angles)[2];
            // Flips must chain within flips * timePerFlip seconds of the first one. With
            // timePerFlip 1 and 2 flips, once more than 2 s pass, the count is recorded and the
            // chain restarts.
            if (flips > 0) {
                curTime += deltaSeconds;
                if (curTime > (flips) * timePerFlip) {
                    checkAndRecord();
                    doReset();
                }
            } else {
                curTime = 0;
            }
            if (!object.isAirborne()) {
                /** If we are not airborne then the last flip must not have been maintained **/
                checkAndRecord();
            }
            //Backflip
            if (!flupedPassedHalf) {
                //Did we turn negative? If we did we can start looking for the middle point.
                //if we still have not past negative side we can not count any flips regardless.
                if (pitch < 0 && Math.abs(rotation.z) > Math.abs(rotation.w)) {
                    flupedPassedHalf = true;
                }

            } else {
                //After we have past negative half point we start checking for pass positive side which is a flip.
                if (pitch > 0 && Math.abs(rotation.z) < Math.abs(rotation.w)) {
                    flips++;
                    flupedPassedHalf = false;
                    checkAndRecord();
                } else if (pitch > 0) {
                    flupedPassedHalf = false;
                }
            }
        } else {
            // A crash drops the whole chain.
            doReset();
        }
    }

    private float curTime = 0;

    private int flips = 0;

    private boolean flupedPassedHalf = false;

    private double[] angles = new double[3];

    @Override
    protected void doReset() {
        flips = 0;
        curTime = 0;
        flupedPassedHalf = false;
    }

    @Override
    protected void checkAndRecord() {
        if (getStat() == null || flips > getStat()) {
            setStat(flips);
        }
    }
}
