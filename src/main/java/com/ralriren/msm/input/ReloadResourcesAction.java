/*
 * Turns a key press into a "ReloadAllResources" event fired on the given EventManager.
 */
package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.EventManager;

/**
 * Fires a "ReloadAllResources" event when activated.
 *
 */
public class ReloadResourcesAction extends InputAction {

    private EventManager eventManager;
    /**
     * The same event instance is built once and reused for every press.
     */
    private Event reloadEvent = new Event("ReloadAllResources");

    public ReloadResourcesAction(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    @Override
    public void performAction(InputActionEvent event) {

        // A release of the key fires nothing.
        if (event.getTriggerPressed()) {
            eventManager.fireEvent(reloadEvent);
        }
    }

}
