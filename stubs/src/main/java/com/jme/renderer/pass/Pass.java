/* Stand-in for jME 1.0's com.jme.renderer.pass.Pass: written from the game's calls; not jME's code. */
package com.jme.renderer.pass;

import java.io.Serializable;
import java.util.ArrayList;

import com.jme.renderer.Renderer;
import com.jme.scene.Spatial;

/**
 * One render pass over a list of spatials; updated and rendered by a {@link BasicPassManager}.
 */
public abstract class Pass implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ArrayList<Spatial> spatials = new ArrayList<Spatial>();

	public void add(Spatial toAdd)
	{
		spatials.add(toAdd);
	}

	public boolean remove(Spatial toRemove)
	{
		return spatials.remove(toRemove);
	}

	protected void doUpdate(float tpf)
	{
	}

	protected abstract void doRender(Renderer r);

	/** Releases what the pass holds. */
	public void cleanUp()
	{
	}
}
