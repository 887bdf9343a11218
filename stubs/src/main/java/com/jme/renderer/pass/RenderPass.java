/* Stand-in for jME 1.0's com.jme.renderer.pass.RenderPass: written from the game's calls; not jME's code. */
package com.jme.renderer.pass;

import com.jme.renderer.Renderer;

/**
 * Pass that draws its spatials (the renderer draws nothing, so this hands them over only).
 */
public class RenderPass extends Pass
{
	private static final long serialVersionUID = 1L;

	protected void doRender(Renderer r)
	{
		for (int i = 0; i < spatials.size(); i++)
			r.draw(spatials.get(i));
	}
}
