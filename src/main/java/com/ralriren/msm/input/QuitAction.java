package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.jmex.game.StandardGame;
import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.EventManager;

import java.util.logging.Logger;

/**
 * An action that will inform the EventManager that a quit action has occured. The EventListeners connected to this
 * will handle the quiting process.
 *
 */
public class QuitAction extends InputAction {

    StandardGame game;
    EventManager eventManager;
    /**
     * The same Event instance is fired each time.
     */
    Event event = new Event("Quit");

    /**
     * Constructs a quit action for the given game.
     */
    public QuitAction(StandardGame game) {
        // This constructor leaves eventManager null, so performAction then does nothing.
        this.game = game;
    }

    /**
     * @param eventManager The EventManager receiving the quit event.
     */
    public QuitAction(EventManager eventManager) {
        // A null manager is only logged, not rejected.
        if (eventManager == null) {
            Logger.getLogger(QuitAction.class.getName()).warning("Quitting won't work since eventManager == null");
        }
        this.eventManager = eventManager;
    }

    /**
     * Informs the eventManager that this Quit button has been pressed and all EventListeners connected to this Action needs to
     * take action.
     */
    public void performAction(InputActionEvent event) {
        // Fires on press and release alike, since the trigger state is not checked.
        if (eventManager != null) {
            eventManager.fireEvent(this.event);
        }
    }

}
