/* Stand-in for paulscode SoundSystem's paulscode.sound.ListenerData: written from the game's calls; not paulscode's code. */
package paulscode.sound;

/**
 * Where the listener is and which way it faces.
 */
public class ListenerData
{
	public final Vector3D position = new Vector3D(0f, 0f, 0f);
	public final Vector3D lookAt = new Vector3D(0f, 0f, -1f);
	public final Vector3D up = new Vector3D(0f, 1f, 0f);
}
