package com.ralriren.msm.rewards.stats;

import com.ralriren.msm.physics.objects.Bike;

/**
 * Stat used to watch the airborne time
 */

public class AirborneTimeStat extends StatWatcher<Float, Bike> {
    private float airTime;

    /**
     * Uses the single-argument StatWatcher constructor, so changes are never pending undo.
     */
    AirborneTimeStat(Bike bike) {
        super(bike);
    }

    /**
     * Creates an airborne time stat
     *
     * @param timeToUndo The amount of time before changed to the stat are no longer undoable
     * @param bike       The bike the stat will watch
     */
    public AirborneTimeStat(float timeToUndo, Bike bike) {
        super(timeToUndo, bike);
    }

    @Override
    protected void doUpdate(float deltaSeconds) {
        if (!object.isCrashing()) {
            if (object.isAirborne()) {
                airTime += deltaSeconds;
            } else if (!object.isAirborne()) {
                if (airTime > 0) {
                    // Records only on landing, so a jump is counted once with its full time. The
                    // airTime guard skips recording on every grounded frame.
                    checkAndRecord();
                }
                airTime = 0;
            }
        } else {
            // A crash throws away the jump in progress.
            airTime = 0;
        }
    }

    @Override
    protected void doReset() {
        airTime = 0;
    }

    /*
     * Records the current air time if it beats the stat.
     */

    @Override
    protected void checkAndRecord() {
        if (getStat() == null || airTime > getStat()) {
            setStat(airTime);
        }
    }
}
