/* Stand-in for jME 1.0's com.jme.renderer.pass.BasicPassManager: written from the game's calls; not jME's code. */
package com.jme.renderer.pass;

import java.util.ArrayList;

import com.jme.renderer.Renderer;

/**
 * Ordered list of passes, updated and rendered in order.
 */
public class BasicPassManager
{
	private final ArrayList<Pass> passes = new ArrayList<Pass>();

	public void add(Pass pass)
	{
		passes.add(pass);
	}

	public void insert(Pass pass, int index)
	{
		passes.add(index, pass);
	}

	public boolean remove(Pass pass)
	{
		return passes.remove(pass);
	}

	public void clearAll()
	{
		cleanUp();
		passes.clear();
	}

	public void cleanUp()
	{
		for (int i = 0; i < passes.size(); i++)
			passes.get(i).cleanUp();
	}

	public void updatePasses(float tpf)
	{
		for (int i = 0; i < passes.size(); i++)
			passes.get(i).doUpdate(tpf);
	}

	public void renderPasses(Renderer r)
	{
		for (int i = 0; i < passes.size(); i++)
			passes.get(i).doRender(r);
	}
}
