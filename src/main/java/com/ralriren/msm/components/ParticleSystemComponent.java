/*
 * Steps the wrapped particle system on each update, except while replaying; in replay mode it only
 * refreshes each particle object's coordinate frame and runs no simulation step.
 */
package com.ralriren.msm.components;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.physics.particle.ParticleSystem;

/**
 * Simple component that wraps the particle system, allows it to be attached to a game object and updated.
 */

public class ParticleSystemComponent extends AbstractComponent {

	protected ParticleSystem particleSystem;
	
	
	public ParticleSystemComponent(String name, ParticleSystem particleSystem) {
		super(name);
		this.particleSystem = particleSystem;
		setPriority(1000);
	}

	protected void componentUpdate(float deltaTime) {
		// Each loop pass asks the system for its object list again and refreshes the frame of the
		// object at that index.
		if (!replaying)
			particleSystem.update(deltaTime);
		else {
			for (int i = 0; i < particleSystem.getParticleObjects().size(); i++) {
				particleSystem.getParticleObjects().get(i).updateCoordinateFrame();
			}
		}
	}

	protected void handleMessages(float deltaTime) {}

	public ParticleSystem getParticleObject() {
		return particleSystem;
	}

	public void setParticleSystem(ParticleSystem particleSystem) {
		this.particleSystem = particleSystem;
	}
	
	/**
	 * False by default, so a new component simulates until setReplaying(true) is called.
	 */
	private boolean replaying = false;

	public boolean isReplaying() {
		return replaying;
	}

	public void setReplaying(boolean replaying) {
		this.replaying = replaying;
	}
}
