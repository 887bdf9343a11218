/* Stand-in for paulscode SoundSystem's paulscode.sound.Vector3D: written from the game's calls; not paulscode's code. */
package paulscode.sound;

/**
 * A point or direction with public coordinates.
 */
public class Vector3D
{
	public float x, y, z;

	public Vector3D(float x, float y, float z)
	{
		set(x, y, z);
	}

	public void set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
