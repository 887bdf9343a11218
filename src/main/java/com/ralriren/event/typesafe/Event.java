package com.ralriren.event.typesafe;

/**
 * Used to create Events that are fired through the EventManager.
 */
public class Event extends ReceivedEvent
{

	/**
	 * Creates a new Event with the name 'name' and the arguments
	 * 'arguments'.
	 *
	 * @param name
	 *            The name of the new Event
	 * @param arguments
	 *            The arguments of the new Event
	 */
	public Event(String name, String[][] arguments)
	{
		// Row 0 holds argument names and row 1 holds their values at the same index. The array is
		// stored as given, not copied.
		this.name = name;
		this.arguments = arguments;
	}

	/**
	 * Creates a new Event with the name 'name' and no arguments.
	 *
	 * @param name
	 *            The name of the new Event
	 */
	public Event(final String name)
	{
		this.name = name;
	}

	/**
	 * Sets an argument value for the Event. Throws an EventErrorException
	 * if the argument does not exist in this event.
	 *
	 * @param argumentName
	 * @param value
	 * @throws EventErrorException
	 */
	public Event setArgument(final String argumentName, final String value)
		throws EventErrorException
	{
		int i = 0;
		// create arguments if necessary
		if (arguments == null)
		{
			// An empty array holds no names, so the lookup below always fails. setArgument can
			// only replace the value of a name already present, never add one.
			arguments = new String[0][0];
		}
		// try to find the argument
		if (arguments.length > 0 && arguments[0] != null)
		{
			for (final String argument : arguments[0])
			{
				if (argument != null && argument.equals(argumentName))
				{
					// Row 1 must be at least as long as row 0 for this index to exist.
					arguments[1][i] = value;
					return this;
				}
				i++;
			}
		}
		throw new EventErrorException("No such argument name in this event: " + argumentName);
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public Event setName(final String name)
	{
		this.name = name;
		return this;
	}

	/**
	 * @return a ReceivedEvent with the same name and a copy of the arguments
	 */
	ReceivedEvent getReceivedEvent()
	{
		final ReceivedEvent newReceivedEvent = new ReceivedEvent();
		newReceivedEvent.name = name;
		if (arguments != null && arguments.length > 0)
		{
			// Copies each name and value pair into new rows sized by row 0. Later setArgument
			// calls on this Event then leave what listeners received unchanged.
			newReceivedEvent.arguments = new String[2][arguments[0].length];
			for (int i = 0; i < arguments[0].length; i++)
			{
				newReceivedEvent.arguments[0][i] = arguments[0][i];
				newReceivedEvent.arguments[1][i] = arguments[1][i];
			}
		} else
		{
			return newReceivedEvent;
		}
		return newReceivedEvent;
	}

	/**
	 * Creates a new Event based on the parameter.
	 *
	 * @param receivedEvent
	 */
	public static Event createEvent(final ReceivedEvent receivedEvent)
	{
		// The arguments array is shared with receivedEvent, not copied.
		return new Event(receivedEvent.getName(), receivedEvent.arguments);
	}

}
