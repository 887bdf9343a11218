/*
 * Applies a ramped brake to one wheel. braking() records a request for the next update. While a
 * request is pending, each update raises brakeValue by brakeStrength plus brakeAlways, up to
 * maxBrakeValue, and writes it to the wheel. With no request, or while the linked throttle is
 * throttling, and no constant brake set, it releases the wheel once and restarts the ramp from
 * zero.
 */
package com.ralriren.msm.components;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.physics.objects.BikeWheel;

// CSOFF: Magic number

public class BrakeComponent extends AbstractComponent {
	
	// Braking requested since the last update
	private boolean isBraking = false;
	
	// The maximum amount of the brake value allowed
	private float maxBrakeValue = 30;
	// Current brake value
	private float brakeValue = 0;
	// The amount of brake force each update
	private float brakeStrength = 10.5f;
	// Brake value
	private float brakingAmount = 0;

	private BikeWheel wheel;
	private ThrottleComponent throttleComponent;

	// Non-zero value indicating how strong the brake should be 
	// applied always no matter the throttle.
	private float brakeAlways = 0;
	
	public BrakeComponent(String name, BikeWheel wheel) {
		super(name);
		this.wheel = wheel;
		setPriority(110);
		throttleComponent = null;
	}
	
	public BrakeComponent(String name, BikeWheel wheel, ThrottleComponent throttleComponent) {
		this(name, wheel);
		this.throttleComponent = throttleComponent;
	}
	
	public void braking(float brakingAmount) {
		if(isPaused()) {
			return;
		}
		// Paused components and requests below 0.1 leave any earlier request as it is.
		if(brakingAmount < 0.1f) {
			return;
		}
		isBraking = true;
		this.brakingAmount  = brakingAmount;
	}
	
	@Override
	protected void handleMessages(float deltaTime) {
	}
	
	private boolean wasBraking = false;
	@Override
	protected void componentUpdate(float deltaTime) {
		// Float.MIN_VALUE is the smallest positive float, so any positive brakeAlways forces
		// braking regardless of throttle or pending requests.
		if((!isBraking || (throttleComponent != null && throttleComponent.isThrottling())) && !(brakeAlways > Float.MIN_VALUE)) {
			// wasBraking limits the release write to the first idle update after braking.
			if(wasBraking) {
				wheel.setBrakeAmount(0);
				wasBraking = false;
				brakeValue = 0;
			}
			return;
		}
		
		wasBraking = true;
		
		// With brakeStrength 2 and brakeAlways 1, the value rises by 3 per update and reaches the
		// cap of 30 after 10 updates.
		brakeValue += brakeStrength + brakeAlways;
		
		if(brakeValue > maxBrakeValue) {
			brakeValue = maxBrakeValue;
		}
		
		double brakeAmount = brakeValue;
		
		wheel.setBrakeAmount(brakeAmount);
		
		// The request is consumed, so braking() must be called every frame to keep the ramp going.
		isBraking = false;
	}
	
	public float getBrakeStrength() {
		return brakeStrength;
	}

	public void setBrakeStrength(float braking) {
		this.brakeStrength = braking;
	}

	public BikeWheel getWheel() {
		return wheel;
	}

	public void setWheel(BikeWheel bikeWheel) {
		this.wheel = bikeWheel;
	}

	public float getMaxBrakeValue() {
		return maxBrakeValue;
	}

	public void setMaxBrakeValue(float maxBrakeValue) {
		this.maxBrakeValue = maxBrakeValue;
	}

	public boolean isBraking() {
		// Also true for the update after a request was consumed, while the wheel still holds a
		// brake amount.
		return isBraking || wasBraking;
	}
	
	public float getBrakeAlways() {
		return brakeAlways;
	}

	public void setBrakeAlways(float brakeAlways) {
		this.brakeAlways = brakeAlways;
	}
}
