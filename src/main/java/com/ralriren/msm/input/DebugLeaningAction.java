/*
 * Sends debug input to the rider: a keyboard event picks one rider debug call by its typed
 * character, and an event from any other device passes its delta to the bender length.
 */
package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.ralriren.msm.physics.objects.BikeRider;

/**
 * Adjusts parts of the bikeRider for leaning tests.
 *
 */
public class DebugLeaningAction extends InputAction {

    private BikeRider rider;

    public DebugLeaningAction(BikeRider rider) {
        this.rider = rider;
    }

    @Override
    public void performAction(InputActionEvent event) {
        if (event.getTriggerDevice() == "keyboard") {
            // On a keyboard event, characters other than a, s, d and k do nothing.
            if (event.getTriggerCharacter() == 'a') {
                rider.changeBender();
            } else if (event.getTriggerCharacter() == 's') {
                rider.debugPrintBenders();
            } else if (event.getTriggerCharacter() == 'd') {
                rider.toggleDebug();
            } else if (event.getTriggerCharacter() == 'k') {
                rider.switchKeyframe();
            }
        } else {
            // An axis event with delta 0.5 adds 0.5 to the bender length.
            rider.addBenderLength(event.getTriggerDelta());
        }
    }
}
