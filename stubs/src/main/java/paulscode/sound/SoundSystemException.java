/* Stand-in for paulscode SoundSystem's paulscode.sound.SoundSystemException: written from the game's calls; not paulscode's code. */
package paulscode.sound;

/**
 * Thrown when a sound library cannot be created or a setting is invalid.
 */
public class SoundSystemException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SoundSystemException(String message)
	{
		super(message);
	}
}
