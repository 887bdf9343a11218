package com.ralriren.msm.components;

import com.ralriren.TransformationProvider;
import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.physics.particle.ParticleObject;

/**
 * Simple component that wraps the particle object, allows it to be attached to a game object and updated.
 */

public class ParticleObjectComponent extends AbstractComponent {

	protected ParticleObject particleObject;
	
	public ParticleObjectComponent(String name, ParticleObject particleObject) {
		super(name);
		this.particleObject = particleObject;
		// Fixed priority 1000, the same as ParticleSystemComponent.
		setPriority(1000);
	}

	protected void componentUpdate(float deltaTime) {
		particleObject.update(deltaTime);
	}

	/**
	 * Empty: this component processes no messages.
	 */
	protected void handleMessages(float deltaTime) {}

	public ParticleObject getParticleObject() {
		return particleObject;
	}

	public void setParticleObject(ParticleObject particleObject) {
		this.particleObject = particleObject;
	}
	
	/**
	 * The particle object itself is the transformation provider.
	 */
	public TransformationProvider getTransformationProvider() {
		return particleObject;
	}
}
