package com.ralriren.msm.states;

import com.jme.renderer.Renderer;
import com.jme.system.DisplaySystem;

/**
 * Render Pass that does a zclear before rendering
 *
 */
public class RenderPassClearZ extends RenderPass {
	public RenderPassClearZ(String name) {
		super(name);
	}
	@Override
	public void doRender(Renderer r) {
		// The depth buffer is cleared first, so this pass draws over everything drawn earlier,
		// whatever its depth.
		DisplaySystem.getDisplaySystem().getRenderer().clearZBuffer();
		super.doRender(r);
	}
}
