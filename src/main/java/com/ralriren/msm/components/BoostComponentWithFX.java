package com.ralriren.msm.components;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.ralriren.msm.gameobjects.FXGameObject;
import com.ralriren.msm.gameobjects.ParticleFXGameObject;
import com.ralriren.msm.physics.objects.Bike;

import java.io.IOException;

import org.softmed.jops.fileloading.DataFormatException;

/**
 * Special ability component with nitro flame FX.
 *
 */

// CSOFF: MagicNumber

public class BoostComponentWithFX extends BoostComponent {
	
	/**
	 * The particle FX gameobject.
	 */
	protected ParticleFXGameObject particleFXGameObject; 
	
	/**
	 * Priority 100.
	 * @param name The name of the component.
	 * @param initialAmount How much boost is available, seconds.
	 * @param strength How strong the boost impulse is.
	 * @param bike The bike that is boosted.
	 */
	public BoostComponentWithFX(String name, float initialAmount, float strength, Bike bike) {
		super(name, initialAmount, strength, bike);
	}
	
	@Override
	public FXGameObject getFX() {
		// Created on first call and cached afterwards. If loading fails, null is returned and the
		// next call tries again.
		if(particleFXGameObject != null) {
			return particleFXGameObject;
		}
		
		particleFXGameObject = new ParticleFXGameObject("boostFX");
		try {
			// On either load failure the field stays null, so boosting still works without the
			// flame.
			particleFXGameObject.load("nitro");
		} catch (IOException e) {
			particleFXGameObject = null;
		} catch (DataFormatException e) {
			particleFXGameObject = null;
		}
		
		if(particleFXGameObject != null) {
			particleFXGameObject.setParticlesWorldOriented(false);
			particleFXGameObject.setRepeat(false);
			particleFXGameObject.getParticleSystem().setLimited(false);
			particleFXGameObject.getNode().setLocalScale(3.5f);
		}
		return particleFXGameObject;
	}
	
	@Override
	public void boost() {
		super.boost();
		if(getAmountLeft() > 0 && particleFXGameObject != null) {
			particleFXGameObject.start();
		}
	}

	@Override
	public void boostAll() {
		
		// If we're already boosting, dont start a new boost
		if(boostAll) {
			return;
		}
		
		super.boostAll();
		if(boostAll && particleFXGameObject != null) {
			particleFXGameObject.start();
		}
	}
	
	@Override
	public void boostAll(float amountLeft) {
		super.boostAll(amountLeft);
		if(boostAll && particleFXGameObject != null) {
			particleFXGameObject.start();
		}
	}
	
	protected Vector3f tempVec = new Vector3f();
	protected Quaternion floatQuat = new Quaternion();
	/**
	 * A fixed rotation applied on top of the frame rotation in alignNodeWithBike.
	 */
	protected Quaternion angle = new Quaternion(new float[] {3.141592653589793f, 0.0f, 1.5f}) ;
	
	@Override
	protected void componentUpdate(float deltaTime) {
		// The boost state is updated first, then the FX node follows the frame.
		super.componentUpdate(deltaTime);
		alignNodeWithBike();
	}
	
	protected void alignNodeWithBike() {
		if(bike != null && particleFXGameObject != null) {
			// Place the FX at the rear damper anchor, rotated with the bike frame
			Node man = particleFXGameObject.getNode();
			bike.getFrame().getRearDamperAnchor().getPosition().toVector3f(tempVec);
			
			bike.getFrame().getLocalRotation().toFloatQuaternion(floatQuat);
			
			// Frame rotation times the fixed offset, so the offset is in the bike's local frame.
			floatQuat.multLocal(angle);
			man.getLocalRotation().set(floatQuat);
			
			man.getLocalTranslation().set(tempVec);
		}
	}

	@Override
	public void reset() {
		super.reset();
		if(particleFXGameObject != null) {
			particleFXGameObject.stop();
		}
	}

	@Override
	protected void boostStopped() {
		super.boostStopped();
	}

}
