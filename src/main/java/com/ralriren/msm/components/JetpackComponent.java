/*
 * Implements a jetpack special ability as a boost with particle effects: firing it is refused
 * during a 5 second reload, forces a rider crash and refills the boost amount. getFX loads a
 * two-system effect once and caches it, and alignNodeWithBike places one system on each leg every
 * frame. If loading fails, getFX returns null and alignment does nothing.
 */
package com.ralriren.msm.components;

import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.ralriren.msm.gameobjects.FXGameObject;
import com.ralriren.msm.gameobjects.ParticleFXGameObject;
import com.ralriren.msm.physics.objects.Bike;

import java.io.IOException;

import org.softmed.jops.fileloading.DataFormatException;

public class JetpackComponent extends BoostComponentWithFX
{

	private float reloadTime = 5;
	/**
	 * Starts at the full reload time so the first trigger is allowed at once.
	 */
	private float timeSinceLastReload = reloadTime;

	public JetpackComponent(String name, float maxAmount, float recharge, Bike bike) {
		super(name, maxAmount, recharge, bike);
		
		setInitialExplosion(true);
	}

	public FXGameObject getFX() {
		if (particleFXGameObject != null) {
			return particleFXGameObject;
		}

		// Two particle systems, indices 0 and 1, one per leg.
		particleFXGameObject = new ParticleFXGameObject("jetpackFX",2);
		
		try {
			particleFXGameObject.load("jetpack");
		} catch (IOException e) {
			// A failed load leaves the field null, so the next getFX call tries loading again.
			particleFXGameObject = null;
		} catch (DataFormatException e) {
			particleFXGameObject = null;
		}

		if (particleFXGameObject != null) {

			particleFXGameObject.setParticlesWorldOriented(false);
			particleFXGameObject.setRepeat(false);
			
			particleFXGameObject.getParticleSystem(0).setLimited(false);
			particleFXGameObject.getNode(0).setLocalScale(3.5f);

			particleFXGameObject.getParticleSystem(1).setLimited(false);
			particleFXGameObject.getNode(1).setLocalScale(3.5f);
		}

		return particleFXGameObject;
	}

	public void triggerSpecialAbility() {
		if (timeSinceLastReload < reloadTime) {
			return;
		}

		// The rider is crashed before the boost starts, and the amount is refilled so each use
		// starts full.
		bike.getRider().crash(0.9999f);
		amountLeft = initialAmount;

		super.triggerSpecialAbility();

		// Reset after the base trigger, so the next use waits the full 5 seconds.
		timeSinceLastReload = 0;
	}

	@Override
	protected void componentUpdate(float time) {
		// The reload timer is advanced before the base boost update runs.
		timeSinceLastReload += time;

		super.componentUpdate(time);
	}

	protected void setMagnitude(float magnitudeLeft) {
		bike.setJetpackMagnitude(magnitudeLeft);
	}

	/**
	 * Scratch vectors reused every frame to avoid allocation.
	 */
	private Vector3f foot = new Vector3f();
	private Vector3f knee = new Vector3f();
	private Vector3f xVec = new Vector3f();
	private Vector3f yVec = new Vector3f();

	
	protected void alignNodeWithBike() {
		
		if ((bike == null) || (particleFXGameObject == null)) {
			return;
		}
		 
		// One effect node per leg, pointing from knee to foot
		for (int z = 0; z < 2; z++)
		{
			Node node = particleFXGameObject.getNode(z);
			if (z == 0)
			{
				bike.getRider().getLeftFoot().getPosition().toVector3f(foot);
				bike.getRider().getLeftKnee().getPosition().toVector3f(knee);
			} else
			{
				bike.getRider().getRightFoot().getPosition().toVector3f(foot);
				bike.getRider().getRightKnee().getPosition().toVector3f(knee);
			}
			// xVec is the unit knee-to-foot direction and yVec is Z cross xVec; for knee (0,1,0)
			// and foot (0,0,0), xVec is (0,-1,0) and yVec is (1,0,0), and these axes with Z form
			// the node's rotation.
			foot.subtract(knee, xVec);
			xVec.normalizeLocal();
			Vector3f.UNIT_Z.cross(xVec, yVec);
			floatQuat.fromAxes(xVec, yVec, Vector3f.UNIT_Z);
			node.getLocalRotation().set(floatQuat);
			// The effect origin sits at the foot.
			node.getLocalTranslation().set(foot);
		}
	}

	@Override
	public boolean isEnabled() {
		// Always enabled, regardless of the base state.
		return true;
	}
}
