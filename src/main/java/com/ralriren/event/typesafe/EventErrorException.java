package com.ralriren.event.typesafe;

/**
 * Thrown for errors that have to do with the EventManager.
 */
public class EventErrorException extends RuntimeException
{

	/**
	 * Unchecked, so callers are not forced to catch it even where a throws clause names it.
	 */
	public EventErrorException()
	{
	}

	public EventErrorException(String message)
	{
		super(message);
	}

	public EventErrorException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public EventErrorException(Throwable cause)
	{
		super(cause);
	}

}
