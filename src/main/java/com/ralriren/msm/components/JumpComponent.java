/*
 * Implements a jump special ability as a boost with one particle effect anchored at the bike's
 * footrest. Triggers are ignored until 1.5 seconds have passed since the last one, and each
 * trigger refills the boost amount. getFX loads the effect once and caches it, returning null if
 * loading fails.
 */
package com.ralriren.msm.components;

import com.jme.scene.Node;
import com.ralriren.msm.gameobjects.FXGameObject;
import com.ralriren.msm.gameobjects.ParticleFXGameObject;
import com.ralriren.msm.physics.objects.Bike;

import java.io.IOException;

import org.softmed.jops.fileloading.DataFormatException;

public class JumpComponent extends BoostComponentWithFX  {

	private float reloadTime = 1.5f;

	/**
	 * Starts at the reload time so the first jump is available immediately.
	 */
	private float timeSinceLastReload = reloadTime;

	public JumpComponent(String name, float maxAmount, float recharge, Bike bike) {
		super(name, maxAmount, recharge, bike);

		// Unlike the jetpack, no initial explosion.
		setInitialExplosion(false);
	}

	public FXGameObject getFX() {
		if (particleFXGameObject != null) {
			return particleFXGameObject;
		}

		particleFXGameObject = new ParticleFXGameObject("jumpFX");
		
		try {
			particleFXGameObject.load("jump");
		} catch (IOException e) {
			// A failed load leaves the field null, so the next call retries.
			particleFXGameObject = null;
		} catch (DataFormatException e) {
			particleFXGameObject = null;
		}

		if (particleFXGameObject != null) {

			particleFXGameObject.setParticlesWorldOriented(false);
			particleFXGameObject.setRepeat(false);
			
			particleFXGameObject.getParticleSystem().setLimited(false);
			particleFXGameObject.getNode().setLocalScale(3.5f);
		}

		return particleFXGameObject;
	}

	public void triggerSpecialAbility() {
		if (timeSinceLastReload < reloadTime) {
			return;
		}

		// Each jump starts with a full amount.
		amountLeft = initialAmount;

		super.triggerSpecialAbility();

		// Reset after the base trigger, so the next jump waits 1.5 seconds.
		timeSinceLastReload = 0;
	}

	@Override
	protected void componentUpdate(float time) {
		// The reload timer is advanced before the base update.
		timeSinceLastReload += time;

		super.componentUpdate(time);
	}

	protected void setMagnitude(float magnitudeLeft) {
		bike.setJumpMagnitude(magnitudeLeft);
	}

	
	protected void alignNodeWithBike() {
		if ((bike == null) || (particleFXGameObject == null)) {
			return;
		}

		Node node = particleFXGameObject.getNode();

		bike.getFrame().getFootrest().getPosition().toVector3f(tempVec);
		bike.getFrame().getLocalRotation().toFloatQuaternion(floatQuat);
		// The frame's rotation is multiplied in place by the inherited angle quaternion to get the
		// effect's orientation.
		floatQuat.multLocal(angle);
		node.getLocalRotation().set(floatQuat);
		node.getLocalTranslation().set(tempVec);
	}
}
