package com.ralriren.msm.rewards.stats;

import com.ralriren.msm.physics.objects.Bike;

/**
 * Stat used to watch the highest air
 */
public class BigAirStat extends StatWatcher<Float, Bike> {

    private double airOnGround;
    private double air;

    /**
     * Initializes the stat
     *
     * @param bike the bike the stat will watch
     */
    public BigAirStat(Bike bike) {
        super(bike);
    }

    /**
     * Creates an instance of the air stat watcher. You can use this to watch how high the user is in the air during the
     * course of the race.
     *
     * @param theTimeToUndo The amount of time to undo actions
     * @param theBike       The bike this stat will watch
     */
    public BigAirStat(float theTimeToUndo, Bike theBike) {
        super(theTimeToUndo, theBike);
    }

    @Override
    protected void doUpdate(float deltaSeconds) {
        if (!object.isCrashing()) {
            // Height is taken at the handlebar.
            double rideHeight = object.getFrame().getHandlebar().position.y;
            if (object.isAirborne()) {
                //If we are airborne measure the handlebar height above the last ground height. Keep it if its the best yet
                double newAir = rideHeight - airOnGround;
                if (newAir > air) {
                    air = newAir;
                }
            } else { //If the bike is not in the air reset fields
                // Refreshed on every grounded frame, so air is measured from the last ground
                // height before take-off.
                airOnGround = rideHeight;
                if (air > 0) {
                    // Records once per landing, and only if the bike gained height.
                    checkAndRecord();
                }
                air = 0;
            }
        } else {
            // A crash discards the current air. airOnGround keeps its last grounded value.
            air = 0;
        }

    }

    @Override
    protected void doReset() {
        air = 0;
    }

    /*
     * Records the current air height if it beats the stat.
     */

    @Override
    protected void checkAndRecord() {
        // Narrowed from double because the stat type is Float.
        float airFloat = (float) air;
        if (getStat() == null || airFloat > getStat()) {
            setStat(airFloat);
        }
    }
}
