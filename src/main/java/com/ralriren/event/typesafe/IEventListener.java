package com.ralriren.event.typesafe;

/**
 * To use the {@link EventManager}, classes must implement this interface in
 * order to receive notifications for events.
 * 
 */
public interface IEventListener {

	/**
	 * Implemented by the object in order to be able to handle the
	 * {@link ReceivedEvent}
	 * 
	 * @param event
	 *            The actual event. See {@link ReceivedEvent} for usage
	 */
	public void handleEvent(ReceivedEvent event);

	/**
	 * Must return a unique name for this listener
	 * 
	 * @return The unique name for this listener
	 */
	public String getName();

	/**
	 * @return true, if the object wants to be removed from the
	 *         {@link EventManager}, otherwise false
	 */
	public boolean isRemoveMeFromEventmanager();
}
