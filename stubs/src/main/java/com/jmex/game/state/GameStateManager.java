/* Stand-in for jME 1.0's com.jmex.game.state.GameStateManager: written from the game's calls; not jME's code. */
package com.jmex.game.state;

/**
 * The root of the game's states; made by the game loop, updated and rendered every frame.
 */
public class GameStateManager extends GameStateNode<GameState>
{
	private static GameStateManager instance;

	private GameStateManager()
	{
		super("GameStateManager");
		active = true;
	}

	/** Makes the manager if there is none yet, and returns it. */
	public static synchronized GameStateManager create()
	{
		if (instance == null)
			instance = new GameStateManager();
		return instance;
	}

	/** The manager, or null before {@link #create()}. */
	public static synchronized GameStateManager getInstance()
	{
		return instance;
	}
}
