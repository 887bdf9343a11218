package com.ralriren.gameobject;

import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;

import java.util.logging.Logger;

/**
 * Implementation of IComponent
 * @see IComponent
 * 
 */
public abstract class AbstractComponent implements IComponent, IEventListener {
	private String					name;
	protected GameObject			gameObject;
	private int						priority	= 10000;

	protected EventManager			eventManager;

	/**
	 * Private, so every instance goes through the public constructor and gets a name.
	 */
	private AbstractComponent() {
		gameObject = null;
	}

	/**
	 * Constructor.
	 * 
	 * @param name - Name of the component. Must be unique for any instance that is supposed to be added to the same parent GameObject. 
	 */
	public AbstractComponent(String name) {
		this();
		this.name = name;
	}

	/**
	 * Override to do anything that needs to be done after getting the eventManager.
	 */
	public void init() {
	}

	public void handleEvent(ReceivedEvent e) {
	}

	/**
	 * While attached, the name is qualified by the parent, e.g. "player" and "physics" give
	 * "player.physics". Once detached it is the plain name.
	 */
	public String getName() {
		if (gameObject != null)
			return gameObject.getName() + "." + name;
		else
			return name;
	}

	public void setGameObject(GameObject g) {
		this.gameObject = g;
		this.eventManager = g != null ? g.getEventManager() : null;
		// init() runs only when both the parent and its event manager exist, so init() can rely on
		// eventManager being non-null. Passing null only logs a warning.
		if (g != null && eventManager != null) {
			init();
		}
		else
			Logger.getLogger(AbstractComponent.class.getName()).warning("Eventmanager is null for Component \"" + getName() + "\". Its GameObject is " + g);
	}

	/**
	 * Lower priority sorts first and is updated earlier, e.g. 5 before the default 10000.
	 */
	public int compareTo(IComponent o) {
		return priority - o.getPriority();
	}

	private boolean	paused	= false;

	public void update(float tpf) {
		// Events are handled before the pause check, so a paused component still receives them.
		if (eventManager != null)
			eventManager.handleEvents(this);

		if (paused)
			return;

		handleMessages(tpf);
		componentUpdate(tpf);
	}

	public void onDetach() {
		gameObject = null;
		if (eventManager != null)
			eventManager.unregisterListener(this);
		// setGameObject never resets this, so a re-added component stays paused until
		// setPaused(false).
		paused = true;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	protected void handleMessages(float tpf) {
	}

	/**
	 * Default update method for the component.
	 * 
	 * @param tpf - time per frame.
	 */
	protected abstract void componentUpdate(float tpf);

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public GameObject getGameObject() {
		return gameObject;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return getName();
	}

	public EventManager getEventManager() {
		return eventManager;
	}

	@Override
	public boolean isRemoveMeFromEventmanager() {
		return false;
	}

}
