package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.ralriren.msm.components.BrakeComponent;

/**
 * Application of the rear wheel brakes and any other pressure needed to lower the speed of the bike rider system.
 * Updated when keys are pressed or mouse buttons are clicked.
 *
 */
public class BrakeAction extends InputAction {

    private BrakeComponent brakeComponent;

    /**
     * Creates a BrakeAction for keyboard key presses.
     * @param brakeComponent The component being controlled by this action.
     */
    public BrakeAction(BrakeComponent brakeComponent) {
        this.brakeComponent = brakeComponent;
    }

    /**
     * Apply full braking while the brake button is pressed.
     */
    @Override
    public void performAction(InputActionEvent event) {
        //if we should brake, do it
        if (event.getTriggerPressed()) {
            // Full braking strength 1.0 is requested on each press event. The release does not
            // call braking, so this action never eases it off.
            brakeComponent.braking(1.0f);
        }
    }

}
