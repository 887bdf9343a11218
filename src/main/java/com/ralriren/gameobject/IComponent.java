package com.ralriren.gameobject;

import com.ralriren.Updatable;

/**
 * Interface for GameObject components.
 * A GameObject contains these.
 * An implementation of this interface should maintain its own state and implement its desired behaviour when receiving a message from GameObject.update().
 * @see AbstractComponent
 * 
 */
public interface IComponent extends Comparable<IComponent>, Updatable {

	/**
	 * Returns the name of the component, in the format "[gameObject name].[name]"
	 * Name must be unique among the components of the same parent GameObject.
	 * 
	 * @return The component's name.
	 * @see AbstractComponent
	 */
	public String getName();

	/**
	 * Indicates that this GameObject is the parent of this component.
	 * Must be called before this component's other methods are invoked.
	 * 
	 * @param gameObject - this will become the parent GameObject of this component.
	 */
	public void setGameObject(GameObject gameObject);

	/**
	 * Update priority when compared to other components.
	 * The lower the value, the earlier it will be updated. Default in AbstractComponent is 10000.
	 * 
	 * @return int - the update priority as compared to other components in the same GameObject.
	 */
	public int getPriority();

	/**
	 * This method should dispose all the resources of the component.
	 */
	public void onDetach();
}
