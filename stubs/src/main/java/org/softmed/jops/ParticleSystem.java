/* Stand-in for JOPS's org.softmed.jops.ParticleSystem: written from the game's calls; not JOPS's code. */
package org.softmed.jops;

/**
 * A particle effect's run: how long it lasts, how far it is (life), whether it repeats, is alive, and whether its
 * particles are to be removed. {@link #processFrame(float)} advances it; a run that does not repeat ends when its
 * life has passed. Particles themselves are the renderer's part.
 */
public class ParticleSystem
{
	private final String name;
	private final float totalLife;
	private float life;
	private boolean repeat;
	private boolean alive = true;
	private boolean remove;
	private boolean limited;

	ParticleSystem(String name, float totalLife, boolean repeat)
	{
		this.name = name;
		this.totalLife = totalLife;
		this.repeat = repeat;
	}

	ParticleSystem(ParticleSystem original)
	{
		this(original.name, original.totalLife, original.repeat);
		limited = original.limited;
	}

	/**
	 * Advances the run by the given seconds, if alive. When its life has passed it starts over if it repeats;
	 * otherwise it ends: it is no longer alive and its particles are to be removed.
	 */
	public void processFrame(float seconds)
	{
		if (!alive) return;
		life += seconds;
		if (life < totalLife) return;
		if (repeat)
		{
			life %= totalLife;
		}
		else
		{
			life = totalLife;
			alive = false;
			remove = true;
		}
	}

	/**
	 * Back to the start of a run.
	 */
	public void reset()
	{
		life = 0f;
		remove = false;
	}

	public void setLife(float life)
	{
		this.life = life;
	}

	public boolean isRepeat()
	{
		return repeat;
	}

	public void setRepeat(boolean repeat)
	{
		this.repeat = repeat;
	}

	public boolean isAlive()
	{
		return alive;
	}

	public void setAlive(boolean alive)
	{
		this.alive = alive;
	}

	public boolean isRemove()
	{
		return remove;
	}

	public void setRemove(boolean remove)
	{
		this.remove = remove;
	}

	/**
	 * Whether the number of particles is limited; for the renderer.
	 */
	public void setLimited(boolean limited)
	{
		this.limited = limited;
	}
}
