package com.ralriren.msm.states;

import com.jme.renderer.pass.Pass;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.state.CullState;
import com.jme.scene.state.ZBufferState;
import com.jme.system.DisplaySystem;

/**
 * Base for game states that use a root node.
 * 
 * - There will always be a root node
 * - There will always be a root render pass attached to the rootnode
 * - The root node gets default z-buffer and cull render states
 */
public abstract class BaseGameStateRootNode extends BaseGameState {
	
	protected Node rootNode;
	protected Pass rootRenderPass;
	
	public BaseGameStateRootNode(String name) {
		super(name);
		
		// Node and pass names are derived from the state name, e.g. "Credits" gives
		// "Credits:rootNode".
		rootNode = new Node(name + ":rootNode");
		initDefaultRenderStates(rootNode);
		
		rootRenderPass = new RenderPass(name + ":RootRenderPass");
		// The root node is drawn through this pass, which the pass manager renders every frame.
		rootRenderPass.add(rootNode);
		passManager.add(rootRenderPass);
	}

	protected BaseGameStateRootNode() {
		super("thename");
	}
	
	/**
	 * Both states are set on spatial so that its children inherit them. Subclasses can override
	 * this to change the defaults.
	 */
	protected void initDefaultRenderStates(Spatial spatial) {
		// z-buffer state
		ZBufferState zs = DisplaySystem.getDisplaySystem().getRenderer().createZBufferState();
		zs.setEnabled(true);
		zs.setFunction(3);
		spatial.setRenderState(zs);
	    
		// cull state
		CullState cs = DisplaySystem.getDisplaySystem().getRenderer().createCullState();
		cs.setCullMode(2);
		cs.setEnabled(true);
	    spatial.setRenderState(cs);
	}
	
	public Node getRootNode() {
		return rootNode;
	}
	
}
