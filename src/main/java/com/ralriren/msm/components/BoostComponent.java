/*
 * Timed boost ability. boost() requests thrust for a single update. boostAll() keeps thrust on
 * until amountLeft, counted in seconds, runs out. Each update computes a magnitude, which is zero
 * when not boosting, and hands it to the bike. reset refills the amount, clears both flags and
 * calls the boostStopped hook that subclasses override.
 */
package com.ralriren.msm.components;

import com.ralriren.msm.physics.objects.Bike;

//CSOFF: MagicNumber

public class BoostComponent extends SpecialAbilityComponent {
	
	/**
	 * Enables or disables special ability.
	 */
	private boolean boosting = false;
	
	/**
	 * Enables or disables special ability for all components.
	 */
	protected boolean boostAll = false;
	
	/**
	 * How much time left (seconds).
	 */
	protected float amountLeft;
	
	protected float initialAmount;
	
	/**
	 * The strength of the boost.
	 */
	private float strength;
	
	private float boostMagnitude = 0;
	
	private boolean initialExplosion = true;
	
	protected Bike bike; 
	
	private float explosionFactor = 20f;
	
	/**
	 * Priority 100.
	 * @param name The name of the component.
	 * @param initialAmount How much boost is available, seconds.
	 * @param strength How strong the boost impulse is.
	 * @param bike The bike that is boosted.
	 */
	public BoostComponent(String name, float initialAmount, float strength, Bike bike) {
		super(name);
		
		this.initialAmount = initialAmount;
		amountLeft = initialAmount;
		this.strength = strength;
		this.bike = bike;
		setPriority(100);
	}
	
	@Override
	protected void handleMessages(float deltaTime) {
		
	}

	@Override
	public void triggerSpecialAbility() {
		boostAll();
		if(boostAll) {
			playSfx();
		}
		
		if(getTriggerListener() != null) {
			getTriggerListener().triggered(this);
		}
	}


	@Override
	public void reset() {
		amountLeft = initialAmount;
		boosting = false;
		boostAll = false;
		boostStopped();
	}

	@Override
	protected void componentUpdate(float deltaTime) {
		// Cleared every update, so the bike receives zero when no boost is active.
		boostMagnitude = 0;
		
		// The stop check runs before the decrement. The update that drives amountLeft to or below
		// zero still applies thrust: 0.01 minus 0.016 gives -0.006, and boosting stops on the next
		// update.
		if(amountLeft <= 0 && (boosting || boostAll)) {
			boosting = false;
			boostAll = false;
			
			boostStopped();
		}
		
		if((boosting || boostAll)) {
			amountLeft -= deltaTime;
			
			boostMagnitude = strength;
			
			// boost() must be called every frame to keep thrusting; boostAll stays set until the
			// amount runs out or reset.
			boosting = false;
			
			if(initialExplosion) {
				// Extra kick while more than 98% is left. With an initial amount of 5, the first
				// 0.1 seconds get strength times explosionFactor, 20 by default.
				if(amountLeft > initialAmount * 0.98f) {
					boostMagnitude *= explosionFactor;
				}
			}
		}
		
		setMagnitude(boostMagnitude);
	}
	
	protected void setMagnitude(float magnitude) {
		bike.setBoostMagnitude(boostMagnitude);
	}
	
	public void boost() {
		if(isPaused() || amountLeft <= 0 || !isEnabled()) {
			return;
		}
		boosting = true;
	}
	
	public void boostAll() {
		if(isPaused() || amountLeft <= 0 || !isEnabled()) {
			return;
		}
		boostAll = true;
	}

	/**
	 * Skips the amountLeft check and overwrites the remaining time, so this call can restart an
	 * exhausted boost.
	 */
	public void boostAll(float amountLeft) {
		if(isPaused() ||  !isEnabled()) {
			return;
		}
		this.amountLeft = amountLeft;
		boostAll = true;
	}

	public void addBoost(float amount) {
		// Clamps a negative overshoot first: -0.006 plus 2 gives 2, not 1.994.
		if(amountLeft < 0) {
			amountLeft = 0;
		}
		amountLeft += amount;
	}
	
	public float getAmountLeft() {
		return amountLeft;
	}

	public void setAmountLeft(float amountLeft) {
		this.amountLeft = amountLeft;
	}

	public float getStrength() {
		return strength;
	}

	public void setStrength(float strength) {
		this.strength = strength;
	}
	protected void boostStopped() {
		
	}

	public boolean isInitialExplosion() {
		return initialExplosion;
	}

	public void setInitialExplosion(boolean initialExplosion) {
		this.initialExplosion = initialExplosion;
	}

	public void setInitialExplosion(boolean initialExplosion, float explosionFactor) {
		this.initialExplosion = initialExplosion;
		this.explosionFactor = explosionFactor;
	}

}
