package com.ralriren.gameobject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.Logger;

/**
 * This class maintains a component container and handles updating and operations on components.
 * It should be used when a component needs to hold other components.
 * GameObject uses this class.
 */
public class ComponentHandler implements IComponentHandler {
	private static final Logger					logger				= Logger.getLogger(ComponentHandler.class.getName());

	private Queue<IComponent>					components;
	/**
	 * The GameObject that should be the parent of the components.
	 * If this is null none of the components will work.
	 */
	private GameObject							parentGameObject;
	/**
	 * List used to save a snapshot of the paused components when this object is paused.
	 * This is so that we won't unpause any others that we did not pause.
	 */
	private ArrayList<IComponent>				pausedComponents;

	public ComponentHandler() {
		components = new LinkedList<IComponent>();
		pausedComponents = new ArrayList<IComponent>();
	}

	/**
	 * Assigns the specified GameObject to this component handler. It should refer
	 * to the GameObject that holds this component handler. Automatically called
	 * from constructor of GameObject.
	 * 
	 * @param parent - GameObject to which the components should be added.
	 */
	public void setParentGameObject(GameObject parent) {
		parentGameObject = parent;
		if (parentGameObject == null) {
			logger.severe("parentGameObject is null. Will not work.");
		}
	}

	/**
	 * Adds component to this object.
	 * If this object is paused, the component will also be paused.
	 * 
	 * @param component - the component that we want to add.
	 * @return the parent GameObject if the addition was successful. Null otherwise.
	 */
	public GameObject addComponent(IComponent component) {
		if (parentGameObject == null) {
			logger.severe("parentGameObject is null. Will not work.");
			return null;
		}

		components.add(component);
		component.setGameObject(parentGameObject);

		if (this.isPaused()) {
			pausedComponents.add(component);
			component.setPaused(true);
		}
		return parentGameObject;
	}

	/**
	 * Removes the specified component from this object.
	 * 
	 * @param component - the component that will be removed.
	 * @return true if the component was successfully removed. False otherwise.
	 */
	public boolean removeComponent(IComponent component) {
		pausedComponents.remove(component);
		//remove it from the components list and check if it existed
		if (components.remove(component)) {
			logger.info("Detached component \"" + component.getName() + "\" from GameObject \"" + parentGameObject.getName() + "\"");
			component.onDetach();
			return true;
		}
		return false;
	}

	/**
	 * Returns a component with the specified name.
	 * 
	 * @param name - name of component to be retrieved.
	 * @return the requested component. Null if the component was not found.
	 */
	public IComponent hasComponent(String name) {
		IComponent c = null;
		for (IComponent component : components) {
			if (component.getName().equals(name) || component.getName().equals(parentGameObject.getName() + "." + name)) {
				c = component;
				break;
			}
		}
		return c;
	}

	/**
	 * Removes a component from this GameObject, identified by its name.
	 * 
	 * @param name - name of the component to be removed.
	 * @returns true if there was a component by such name and it was removed. False otherwise.
	 */
	public boolean removeComponent(String name) {
		IComponent component = hasComponent(name);
		if (component == null)
			return false;
		return removeComponent(component);
	}

	protected boolean	paused	= false;

	/**
	 * Updates all components.
	 * If this object is paused, none of its components (even if they're not individually paused) will be updated.
	 */
	public void update(float tpf) {
		if (paused)
			return;

		//Get a sorted set of the components that allows modification at runtime
		Object[] sortedComponents = components.toArray();
		Arrays.sort(sortedComponents);
		for (Object component : sortedComponents) {
			((IComponent) component).update(tpf);
		}
	}

	/**
	 * Pauses all components if parameter is true, and unpauses them if it's false.
	 * A snapshot of the currently unpaused components is taken. If this object
	 * is unpaused, only the saved paused components (those that were unpaused originally) will be unpaused.
	 * 
	 * @param pause
	 */
	public void setPaused(boolean pause) {
		if (!this.isPaused() && pause) {
			//if we are just switching to paused
			for (IComponent component : components) {
				if (component != null && !component.isPaused()) {
					pausedComponents.add(component);
					component.setPaused(true);
				}
			}
		}
		else if (this.isPaused() && !pause) {
			for (int i = 0; i < pausedComponents.size(); i++) {
				IComponent component = pausedComponents.get(i);
				if (component != null && component.isPaused()) {
					component.setPaused(false);
				}
			}
			pausedComponents.clear();
		}
		paused = pause;
	}

	/**
	 * Remove all components.
	 */
	public void clearComponents() {
		for (IComponent component = components.poll(); component != null; component = components.poll()) {

			component.onDetach();
			logger.info("Detached component \"" + component.getName() + "\" from GameObject \"" + parentGameObject.getName() + "\"");
		}
		pausedComponents.clear();
	}

	public boolean isPaused() {
		return paused;
	}

}
