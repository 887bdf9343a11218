/*
 * Keeps a requested two-axis lean and eases the applied lean toward it each update, passing the
 * result to the rider. Both are clamped to the range leanMin to leanMax. Horizontal and vertical
 * values can be replaced for a single update through the overriding setters. Several setters store
 * or change the caller's vector in place.
 */
package com.ralriren.msm.components;

import com.jme.math.Vector2f;
import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.physics.objects.BikeRider;

public class LeaningComponent extends AbstractComponent {

	private Vector2f leanCenter = new Vector2f(0.0f, 0.0f);
	private Vector2f leanMin = new Vector2f(-0.5f, -0.2f);

	private Vector2f leanMax = new Vector2f(0.5f, 0.2f);

	/**
	 * lean is the requested target, and actualLean is the smoothed value sent to the rider.
	 */
	private Vector2f lean = new Vector2f(leanCenter);
	private Vector2f actualLean = new Vector2f(lean);

	/**
	 * Fraction of the remaining distance covered per hundredth of a second, kept within 0 to 1 by
	 * setSpeed.
	 */
	private Vector2f speed = new Vector2f(0.08f, 0.08f);

	private BikeRider rider;

	public BikeRider getRider() {
		return rider;
	}

	public void setRider(BikeRider rider) {
		this.rider = rider;
	}

	public LeaningComponent(String name, BikeRider rider) {
		super(name);

		this.rider = rider;
	}

	protected void handleMessages(float time) {

	}

	private Vector2f diff = new Vector2f();

	protected void componentUpdate(float time) {
		// Move the actual lean towards the requested lean
		clampLean(diff.set(lean)).subtractLocal(actualLean);
		diff.multLocal(speed).multLocal(time * 100.0f);

		actualLean.addLocal(diff);
		
		clampLean(actualLean);

		double[] leanValues = new double[] { actualLean.x, actualLean.y };

		// Overrides are one-shot: the flag is cleared on use, so callers must set them again
		// before every update.
		if (overrideXLean) {
			overrideXLean = false;

			if (overridingXLean > leanMax.x) {
				overridingXLean = leanMax.x;
			}
			if (overridingXLean < leanMin.x) {
				overridingXLean = leanMin.x;
			}
			leanValues[0] = overridingXLean;
		}

		if (overrideYLean) {
			overrideYLean = false;

			if (overridingYLean > leanMax.y) {
				overridingYLean = leanMax.y;
			}
			if (overridingYLean < leanMin.y) {
				overridingYLean = leanMin.y;
			}

			leanValues[1] = overridingYLean;
		}
		
		rider.lean(leanValues);
	}

	public void setOverridingHorisontalLean(float newOverridingHorisontalLean) {
		this.overrideXLean = true;
		this.overridingXLean = newOverridingHorisontalLean;
	}

	public void setOverridingVerticalLean(float newOverridingVerticalLean) {
		this.overrideYLean = true;
		this.overridingYLean = newOverridingVerticalLean;
	}

	private boolean overrideXLean = false;

	private float overridingXLean = 0.0f;

	private boolean overrideYLean = false;

	private float overridingYLean = 0.0f;

	public Vector2f getLean() {
		return lean;
	}

	public void setLean(Vector2f lean) {
		// Stores the caller's vector and clamps it in place, so later changes to that vector
		// change the target.
		this.lean = lean;
		this.clampLean(this.lean);
	}

	public void setLeanX(float x) {
		// Maps -1..1 onto the range; with the defaults, 1 gives 0.5, -1 gives -0.5 and -0.5 gives
		// -0.25.
		if (x > 0) {
			this.lean.x = x * leanMax.x;
		} else {
			this.lean.x = - x * leanMin.x;
		}

		this.clampLean(this.lean);
	}

	public void setLeanY(float y) {
		if (y > 0) {
			this.lean.y = y * leanMax.y;
		} else {
			this.lean.y = - y * leanMin.y;
		}
		
		this.clampLean(this.lean);
	}

	public void addLean(Vector2f lean) {
		if (isPaused()) {
			return;
		}

		// Not clamped here, so the target can drift past the range; componentUpdate clamps only
		// its working copy.
		this.lean.addLocal(lean);
	}

	public void addLean(float x, float y) {
		if (isPaused()) {
			return;
		}

		this.lean.addLocal(x, y);
	}

	/**
	 * Changes the argument in place and returns it, so calls can be chained.
	 */
	private Vector2f clampLean(Vector2f lean) {
		if (lean.x > leanMax.x) {
			lean.x = leanMax.x;
		}
		if (lean.y > leanMax.y) {
			lean.y = leanMax.y;
		}
		if (lean.x < leanMin.x) {
			lean.x = leanMin.x;
		}
		if (lean.y < leanMin.y) {
			lean.y = leanMin.y;
		}
		return lean;
	}

	public Vector2f getLeanCenter() {
		return leanCenter;
	}

	public void setLeanCenter(Vector2f leanCenter) {
		this.leanCenter = leanCenter;
	}

	public Vector2f getLeanMax() {
		return leanMax;
	}

	public void setLeanMax(Vector2f leanMax) {
		this.leanMax = leanMax;

		// Re-clamps only the target; actualLean is brought into the new range on the next update.
		clampLean(lean);
	}

	public Vector2f getLeanMin() {
		return leanMin;
	}

	public void setLeanMin(Vector2f leanMin) {
		this.leanMin = leanMin;

		clampLean(lean);
	}

	public Vector2f getSpeed() {
		return speed;
	}

	public void setSpeed(Vector2f speed) {
		this.speed = speed;
		// Clamps the passed vector itself into 0 to 1.
		speed.x = speed.x > 1.0f ? 1.0f : speed.x;
		speed.y = speed.y > 1.0f ? 1.0f : speed.y;
		speed.x = speed.x < 0.0f ? 0.0f : speed.x;
		speed.y = speed.y < 0.0f ? 0.0f : speed.y;
	}

	public Vector2f getActualLean() {
		return actualLean;
	}
}
