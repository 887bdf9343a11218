package com.ralriren.gameobject;

import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.GameObjectState;

/**
 * This class represents a game object. It manages its own components.
 * GameStates must manage game objects.
 * 
 */
public class GameObject extends ComponentHandler implements IEventListener {
	private String				name;
	private EventManager		eventManager;
	private GameObjectState	parentGameState;
	private boolean			toBeDetached		= false;

	/**
	 * Constructor
	 * 
	 * @param name - The object's name. Must be unique between all objects that are added to the same GameState.
	 */
	public GameObject(String name) {
		this.name = name;
		//We want to add components to this class as a ComponentHandler. We don't want to override
		//add and remove methods to assign ourselves as their parent because this is not their concern.
		//So we set ourselves as their parent before they are added.
		ComponentHandler th = this;
		th.setParentGameObject(this);
	}

	/**
	 * Updates the GameObject and its components.
	 * It also processes any waiting events.
	 */
	public void update(float tpf) {
		// Events are handled even while paused; only the component updates are skipped.
		if (eventManager != null)
			eventManager.handleEvents(this);
		if (!paused)
			super.update(tpf);
	}

	/**
	 * Marks this object for detachment. When update(float) is finished, this object will call its onDetach() method.
	 * From then on it should not be used.
	 */
	protected void detachThis() {
		// This only sets a flag. GameObjectHandler.update skips this object's update on its next
		// pass and removes it after the loop.
		toBeDetached = true;
	}

	public void onDetach() {
		parentGameState = null;
		if (eventManager != null)
			eventManager.unregisterListener(this);
		// Cleared so the object can be added again without being removed at once.
		toBeDetached = false;

		// Each component's onDetach also unregisters it from the event manager.
		clearComponents();
	}

	/**
	 * Hook called whenever a non-null manager is set. Override to subscribe.
	 */
	public void registerForEvents(EventManager eventManager) {
	}

	public void handleEvent(ReceivedEvent e) {
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return getName();
	}

	public EventManager getEventManager() {
		return eventManager;
	}

	/**
	 * Sets the specified eventManager as this object's event manager.
	 * You might want to use this method if your object is not registered in a GameState.
	 * Otherwise, this object's state will automatically set you in the correct event manager.
	 * This automatically registers for events.
	 */
	public void setEventManager(EventManager e) {
		// The object is unregistered from the old manager first, so it never listens to two
		// managers. Components keep the manager they got in setGameObject.
		if (eventManager != null)
			eventManager.unregisterListener(this);
		eventManager = e;
		if (eventManager != null)
			registerForEvents(eventManager);
	}

	public GameObjectState getParentGameState() {
		return parentGameState;
	}

	/**
	 * Sets the parent GameState and takes over its event manager.
	 * 
	 * @param parentGameState - the parent GameState of this object.
	 */
	public void setParentGameState(GameObjectState parentGameState) {
		this.parentGameState = parentGameState;
		// The object leaves the old manager before it takes over the state's manager. A null state
		// leaves it without one.
		if (eventManager != null)
			eventManager.unregisterListener(this);
		if (parentGameState != null) {
			eventManager = parentGameState.getEventManager();
		}
		else
			eventManager = null;
		if (eventManager != null)
			registerForEvents(eventManager);

	}

	public boolean isToBeDetached() {
		return toBeDetached;
	}

	@Override
	public boolean isRemoveMeFromEventmanager() {
		return false;
	}
}
