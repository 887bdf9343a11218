/*
 * Advances a set of effect particle objects in fixed-length steps, carrying leftover frame time
 * between calls, and keeps each effect's scene node attached under one shared node so that adding
 * or removing an effect also updates the scene graph.
 */
package com.ralriren.physics.particle;

import com.jme.scene.Node;

public class ParticleEffectsSystem extends ParticleSystem{
	private Node node;
	/**
	 * Fixed step length in seconds, about one sixtieth of a second.
	 */
	private float wantedTimeStep = 0.01666f;

	public ParticleEffectsSystem(String name) {
		super();
		node = new Node(name+":node");
	}

	/**
	 * Frame time not yet used up by a whole step; it carries over to the next update.
	 */
	private float elapsedTime = 0f;	
	
	public void update(float tpf){
	    if(paused) return;
	    
		//series of fixed update steps
		elapsedTime+=tpf;
		// Runs as many whole steps as fit. With tpf 0.04, it runs two 0.01666 steps and keeps
		// 0.00668 for the next call.
		while(elapsedTime>=wantedTimeStep) {
			elapsedTime-=wantedTimeStep;
			for(int i=0; i<getParticleObjects().size(); i++){
				ParticleObject obj=getParticleObjects().get(i);
			    if(obj.isPaused()) continue;
			    
				// Only integration and constraints run here; gravity and forces are not reset, so
				// each particle keeps whatever acceleration it already had.
				obj.integrate(wantedTimeStep);
				obj.satisfyConstraints(wantedTimeStep);
			}
		}
	}

	public void addParticleObject(ParticleObjectEffect obj){
        node.attachChild(obj.getNode());
        getParticleObjects().add(obj);
    }

    public void removeAll() {
    	node.detachAllChildren();
	    super.removeAll();
    }

    public boolean removeParticleObject(ParticleObjectEffect obj) {
    	// Detaches the effect's node from the shared node before dropping it from the simulated
    	// list.
    	node.detachChild(obj.getNode());
    	return super.removeParticleObject(obj);
    }

    public Node getNode() {
        return node;
    }
    public void setNode(Node node) {
        this.node = node;
    }

    public float getWantedTimeStep() {
        return wantedTimeStep;
    }

    public void setWantedTimeStep(float wantedTimeStep) {
        this.wantedTimeStep = wantedTimeStep;
    }

}
