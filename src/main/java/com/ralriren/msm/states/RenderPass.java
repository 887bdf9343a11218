package com.ralriren.msm.states;

/**
 * jME render pass that carries a name so passes can be told apart.
 */
public class RenderPass extends com.jme.renderer.pass.RenderPass {
	
	private String name;
	
	public RenderPass(String name) {
		this.name = name; 
		}

	/**
	 * All objects that have been added to this RenderPass pass through this
	 * method to be updated each frame.
	 * 
	 * @param tpf
	 *            Time per frame.
	 */
	protected void doUpdate(float tpf) {
		// The size is read once, so spatials added during this loop are not updated until the next
		// frame.
		for (int i = 0, cSize = spatials.size(); i < cSize; i++)
			spatials.get(i).updateGeometricState(tpf, true);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
