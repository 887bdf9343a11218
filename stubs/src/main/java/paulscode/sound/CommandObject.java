/* Stand-in for paulscode SoundSystem's paulscode.sound.CommandObject: written from the game's calls; not paulscode's code. */
package paulscode.sound;

/**
 * A command for {@link SoundSystem#CommandQueue(CommandObject)}: an id and its arguments.
 * The ids are the ones com.ralriren.sound.TurboSoundSystem passes as literals.
 */
public class CommandObject
{
	/** Moves a source to (x, y, z): name and three floats. */
	public static final int SET_POSITION = 13;
	/** Moves the listener by (x, y, z): three floats. */
	public static final int MOVE_LISTENER = 31;
	/** Puts the listener at (x, y, z): three floats. */
	public static final int SET_LISTENER_POSITION = 32;
	/** Turns the listener: look-at x, y, z, then up x, y, z. */
	public static final int SET_LISTENER_ORIENTATION = 35;

	public final int command;
	public final String name;
	public final float[] floats;

	public CommandObject(int command, String name, float x, float y, float z)
	{
		this.command = command;
		this.name = name;
		this.floats = new float[] { x, y, z };
	}

	public CommandObject(int command, float x, float y, float z)
	{
		this(command, null, x, y, z);
	}

	public CommandObject(int command, float lx, float ly, float lz, float ux, float uy, float uz)
	{
		this.command = command;
		this.name = null;
		this.floats = new float[] { lx, ly, lz, ux, uy, uz };
	}
}
