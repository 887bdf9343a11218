package com.ralriren.gameobject;

import com.ralriren.Updatable;

/**
 * Implementations of this interface should manage collections of GameObjects.
 */
public interface IGameObjectHandler extends Updatable {
	
	/**
	 * Adds a GameObject to the list of managed GameObjects.
	 * 
	 * @param object - the GameObject that will be added.
	 */
	void addGameObject(GameObject object);

	/**
	 * Gets the gameObject with specified name, if it exists.
	 * 
	 * @param name - name of the required GameObject.
	 * @return the GameObject. Null if no GameObject exists by this name.
	 */
	GameObject hasGameObject(String name);

	/**
	 * Removes a GameObject.
	 * 
	 * @param object - the GameObject to be removed.
	 * @return true if the removal was successful.
	 */
	boolean removeGameObject(GameObject object);

	/**
	 * Removes a GameObject, identified by its name.
	 * 
	 * @param name - the name of the GameObject to be removed.
	 * @return true if the removal was successful.
	 */
	boolean removeGameObject(String name);

	/**
	 * Removes all the GameObjects from the system.
	 */
	void removeAllGameObjects();
}
