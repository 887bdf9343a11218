/* Stand-in for jME 1.0's com.jme.system.JmeException: written from the game's calls; not jME's code. */
package com.jme.system;

/**
 * Unchecked exception for engine failures, e.g. a window that cannot be created.
 */
public class JmeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public JmeException(String message)
	{
		super(message);
	}

	public JmeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
