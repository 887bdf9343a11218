/* Stand-in for jME 1.0's com.jmex.game.state.GameState: written from the game's calls; not jME's code. */
package com.jmex.game.state;

/**
 * A named part of the game that is updated and rendered while active.
 */
public abstract class GameState
{
	protected String name;
	protected boolean active;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public abstract void update(float tpf);

	public abstract void render(float tpf);

	public abstract void cleanup();
}
