package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.jmex.game.state.GameStateManager;
import com.ralriren.event.typesafe.EventManager;

/**
 * Handles the global back button such as ESC key
 * by firing an "EscapePressed" event on the global EventManager.
 *
 */
public class MenuAction extends InputAction {

    protected EventManager eventManager;
    protected EventManager globalEventManager;
    protected GameStateManager gsm;

    /**
     * Constructs a MenuAction using the specified gsm and event managers.
     * @param gsm GameStateManager to use
     * @param eventManager
     * @param globalEventManager The EventManager receiving the "EscapePressed" event
     */
    public MenuAction(GameStateManager gsm, EventManager eventManager, EventManager globalEventManager) {
        // Only globalEventManager is used by performAction. The other two are only stored.
        this.eventManager = eventManager;
        this.globalEventManager = globalEventManager;
        this.gsm = gsm;
    }

    /**
     * Fires the "EscapePressed" event when the button is pressed.
     */
    public void performAction(InputActionEvent event) {
        if (event.getTriggerPressed()) {
            // Fires only on press, and always on the global manager.
            globalEventManager.fireEvent("EscapePressed");
        }
    }

}
