/* Stand-in for JOPS's org.softmed.jops.fileloading.DataFormatException: written from the game's calls; not JOPS's code. */
package org.softmed.jops.fileloading;

/**
 * Thrown when a particle-system file is not in the expected format.
 */
public class DataFormatException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DataFormatException(String message)
	{
		super(message);
	}
}
