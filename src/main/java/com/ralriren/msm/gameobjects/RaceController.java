/*
 * Base class for objects that steer a sequence of races. Once a global event manager is given, it
 * listens for NextRace and RetryRace events and routes them to nextRace, which subclasses supply,
 * or to retryRace. retryRace asks the game state to prepare a new race, using a control-mode value
 * looked up for the current profile's difficulty.
 */
package com.ralriren.msm.gameobjects;

import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gameobject.GameObject;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.utils.Utils;

import java.io.IOException;

public abstract class RaceController extends GameObject {
    private EventManager globalEventManager;
    private GameSettings settings;
    protected GameState gameState;

    public RaceController(String name, GameSettings settings, GameState gameState)
    {
        super(name);
        this.settings = settings;
        this.gameState = gameState;
    }

    public abstract void reset();
    
    public EventManager getGlobalEventManager() {
        return globalEventManager;
    }

    /**
     * The manager must not be null. It registers this object for both event names, and no race
     * events arrive until this is called.
     */
    public void setGlobalEventManager(EventManager globalEventManager) {
        this.globalEventManager = globalEventManager;
        globalEventManager.registerListener("NextRace", this);
        globalEventManager.registerListener("RetryRace", this);
    }

    @Override
    public void handleEvent(ReceivedEvent receivedEvent) {
        // The superclass sees every event first, and names other than the two race events fall
        // through with no further action.
        super.handleEvent(receivedEvent);
        if("NextRace".equals(receivedEvent.getName()))
            nextRace();
        else if("RetryRace".equals(receivedEvent.getName()))
            retryRace();
    }

    protected abstract void nextRace();
    /**
     * Looks up "controlMode" with the difficulty name of the profile tied to the current settings.
     * An IOException is only printed, and in that case no race is prepared.
     */
    protected void retryRace() {
        try {
            gameState.prepareNewRace(
                    Utils.getProperties("controlMode",
                            Profile.getCurrentProfile(getSettings()).getDifficulty().getName()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public GameSettings getSettings() {
        return settings;
    }

    public void setSettings(GameSettings settings) {
        this.settings = settings;
    }
}
