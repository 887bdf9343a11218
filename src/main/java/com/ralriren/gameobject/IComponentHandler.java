package com.ralriren.gameobject;

import com.ralriren.Updatable;

/**
 * Interface for classes that maintain components.
 * If you need a component implementation that has components too,
 * implement this.
 * Ready implementations of this interface include ComponentHandler and GameObject.
 */
public interface IComponentHandler extends Updatable {
	/**
	 * Specifies the GameObject that should be the parent of the components.
	 * If this is null none of the components will work.
	 * Should be called before any components are added.
	 */
	void setParentGameObject(GameObject parent);

	/**
	 * Adds component to this object.
	 * If this object is paused, the component will also be paused.
	 * 
	 * @param component - the component that we want to add.
	 * @return the parent GameObject if the addition was successful. Null otherwise.
	 */
	GameObject addComponent(IComponent component);

	/**
	 * Removes the specified component from this object.
	 * 
	 * @param component - the component that will be removed.
	 * @return true if the component was successfully removed. False otherwise.
	 */
	boolean removeComponent(IComponent component);

	/**
	 * Returns the component with the specified name.
	 * 
	 * @param name - name of the component to be retrieved.
	 * @return IComponent - the requested component. Null if the component was not found.
	 */
	IComponent hasComponent(String name);

	/**
	 * Removes the component identified by its name.
	 * 
	 * @param name - name of the component to be removed.
	 * @return true if a component by such a name was found and removed. False otherwise.
	 */
	boolean removeComponent(String name);

	/**
	 * Removes all components.
	 */
	void clearComponents();

}
