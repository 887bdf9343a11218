/* Stand-in for jME 1.0's com.jmex.game.state.GameStateNode: written from the game's calls; not jME's code. */
package com.jmex.game.state;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A game state holding child states; update and render pass on to the active children, cleanup to all.
 * Children may be attached from any thread while the game thread updates.
 */
public class GameStateNode<G extends GameState> extends GameState
{
	protected List<G> children = new CopyOnWriteArrayList<G>();

	public GameStateNode(String name)
	{
		this.name = name;
	}

	public void attachChild(G state)
	{
		children.add(state);
	}

	/** The first child with that name, or null. */
	public G getChild(String name)
	{
		for (G child : children)
			if (name.equals(child.getName()))
				return child;
		return null;
	}

	public void activateChildNamed(String name)
	{
		for (G child : children)
			if (name.equals(child.getName()))
				child.setActive(true);
	}

	public void deactivateAllChildren()
	{
		for (G child : children)
			child.setActive(false);
	}

	public void update(float tpf)
	{
		for (G child : children)
			if (child.isActive())
				child.update(tpf);
	}

	public void render(float tpf)
	{
		for (G child : children)
			if (child.isActive())
				child.render(tpf);
	}

	public void cleanup()
	{
		for (G child : children)
			child.cleanup();
	}
}
