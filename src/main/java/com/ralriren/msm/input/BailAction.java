package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.ralriren.msm.components.BailComponent;

public class BailAction extends InputAction {

    private BailComponent bailComponent;

    /**
     * Creates a BailAction for keyboard key presses.
     * @param bailComponent The component making possible the bailing.
     */
    public BailAction(BailComponent bailComponent) {
        this.bailComponent = bailComponent;
    }

    /**
     * Makes the rider bail, no questions asked.
     */
    @Override
    public void performAction(InputActionEvent event) {
        //if we should bail, do it
        if (event.getTriggerPressed()) {
            // Only the press calls bailing. The release event of the same trigger does nothing
            // here.
            bailComponent.bailing();
        }
    }

}
