/*
 * Base class for effect objects that keep their geometry under one node, which subclasses fill and
 * callers attach to or detach from a parent.
 */
package com.ralriren.msm.gameobjects;

import com.jme.scene.Node;
import com.ralriren.gameobject.GameObject;

public abstract class FXGameObject extends GameObject {
	
	private Node node;
	public FXGameObject(String name) {
		super(name);
		node = new Node("");
	}
	
	public Node getNode(){
		return node;
	}
	
	/**
	 * The parameter hides the field; a null parent is ignored.
	 */
	public void attachToNode(Node node){
		if(node != null){
			node.attachChild(getNode());
		}
	}
	
	public void detachFromParent(){
		if (getNode().getParent() != null) {
			getNode().getParent().detachChild(getNode());
		}
	}
	
	/**
	 * Removes the node from the scene before the base detach runs.
	 */
	public void onDetach() {
		detachFromParent();
		super.onDetach();
	}

}
