package com.ralriren.utils.controllers;

import com.jme.math.Vector3f;
import com.jme.scene.Controller;
import com.jme.scene.Spatial;

import java.util.ArrayList;

/**
 * Springs the local scale of a spatial towards queued targets, the way
 * {@link SpatialTranslationController} moves its translation: each target
 * is aimed at for its total time, the next one is taken after its minimum
 * time; with repeat type 0 (clamp) the listeners are told once the last one
 * has settled, type 1 (wrap) starts the queue over, type 2 (cycle) plays it
 * back and forth.
 */
public class SpatialScaleController extends AbstractSpatialController {

	private static final long serialVersionUID = 1L;

	private static class ScaleInfo {
		Vector3f beginScale;
		Vector3f finalScale;
		float invTime;
		float minimumTimeBeforeNextTarget;
	}

	private final ArrayList<ScaleInfo> scalingQueue = new ArrayList<ScaleInfo>();
	private ScaleInfo currentScaling = null;
	private ScaleInfo remainingScaling = null;
	private int currentScalingIndex = -1;
	private float curTime = 0;
	private boolean inReverse = false;

	/**
	 * The controller's own copy. applyScale writes it into the spatial, overwriting changes made
	 * to the spatial's scale elsewhere.
	 */
	private final Vector3f scale = new Vector3f();
	private final Vector3f speed = new Vector3f();
	private final Vector3f deltaSpeed = new Vector3f();
	private final Vector3f averageSpeedNeeded = new Vector3f();
	private float damping = 0.08f;

	public SpatialScaleController(Spatial spatial) {
		super(spatial);
		scale.set(spatial.getLocalScale());
	}

	@Override
	public void update(float time) {
		checkUpdateDriver();
		// One step is at most 0.04 s, so a slow frame makes the scaling take longer instead of
		// taking one large spring step.
		if (time > 0.04f) {
			time = 0.04f;
		}
		if (currentScaling == null) {
			currentScaling = getNextScaling();
		}
		if (currentScaling != null) {
			curTime += time;
			// After the minimum time the next target is taken. The spring keeps no memory of the
			// old target except through remainingScaling.
			boolean goNext = curTime > currentScaling.minimumTimeBeforeNextTarget;
			if (!goNext) {
				// On the frame that switches targets no spring step is taken, and the unchanged
				// scale is applied.
				doScaling(inReverse ? currentScaling.beginScale : currentScaling.finalScale, currentScaling.invTime, time);
			}
			applyScale();
			if (goNext) {
				// Kept so that, once clamp finds no next target, the spring can go on settling on
				// this one.
				remainingScaling = currentScaling;
				currentScaling = getNextScaling();
			}
		} else if (remainingScaling != null) {
			boolean settled = doScaling(inReverse ? remainingScaling.beginScale : remainingScaling.finalScale, remainingScaling.invTime, time);
			applyScale();
			if (settled) {
				remainingScaling = null;
				done();
			}
		}
	}

	/** One spring step towards the target; true once it has come to rest. */
	private boolean doScaling(Vector3f target, float invTime, float tpf) {
		// Speed is per step, not per second. From scale 1 towards 2 over 1 s with speed 0 and tpf
		// 0.04: needed 1, change (2 - 0) * 0.04 = 0.08, new scale 1.08.
		averageSpeedNeeded.set(target).subtractLocal(scale).multLocal(invTime);
		deltaSpeed.set(averageSpeedNeeded).multLocal(2).subtractLocal(speed);
		deltaSpeed.multLocal(tpf);
		// Reused as scratch for speed * damping, so no vector is allocated per frame.
		averageSpeedNeeded.set(speed);
		deltaSpeed.subtractLocal(averageSpeedNeeded.multLocal(damping));
		speed.addLocal(deltaSpeed);
		scale.addLocal(speed);
		// At rest when both the speed and the last change are shorter than 0.01.
		return speed.lengthSquared() < 0.0001f && deltaSpeed.lengthSquared() < 0.0001f;
	}

	/** Sets the scale at once. */
	public void setScale(Vector3f newScale) {
		scale.set(newScale);
		applyScale();
	}

	public void setScale(float x, float y, float z) {
		scale.set(x, y, z);
		applyScale();
	}

	/** Replaces the queue by one target. */
	public void scaleTo(Vector3f targetScale, float totalTimeInSeconds, float minimumTimeBeforeNextTarget) {
		clearScalingQueue();
		addScalingToQueue(targetScale, totalTimeInSeconds, minimumTimeBeforeNextTarget);
	}

	/** Queues a target, starting from the previous queued target (or the current scale). */
	public void addScalingToQueue(Vector3f targetScale, float totalTimeInSeconds, float minimumTimeBeforeNextTarget) {
		ScaleInfo info = new ScaleInfo();
		info.finalScale = new Vector3f(targetScale);
		// beginScale is the target when the queue is played backwards in cycle mode.
		info.beginScale = new Vector3f(scalingQueue.isEmpty() ? scale : scalingQueue.get(scalingQueue.size() - 1).finalScale);
		info.invTime = 1 / totalTimeInSeconds;
		info.minimumTimeBeforeNextTarget = minimumTimeBeforeNextTarget;
		scalingQueue.add(info);
	}

	public void clearScalingQueue() {
		scalingQueue.clear();
		inReverse = false;
		currentScaling = null;
		currentScalingIndex = -1;
		remainingScaling = null;
	}

	public boolean isScaling() {
		// False while only settling on the last target after the queue has ended.
		return currentScaling != null;
	}

	@Override
	public void restart() {
		currentScalingIndex = -1;
		curTime = 0;
		currentScaling = null;
		inReverse = false;
	}

	@Override
	public void setRepeatType(int repeatType) {
		super.setRepeatType(repeatType);
		inReverse = false;
	}

	/** Damping of the spring (share of the speed lost per step). */
	public void setDamping(float damping) {
		this.damping = damping;
	}

	private void applyScale() {
		getSpatial().getLocalScale().set(scale);
	}

	private ScaleInfo getNextScaling() {
		if (scalingQueue.isEmpty()) {
			return null;
		}
		// The index stays on the last target taken, so a target queued later is taken on the next
		// update.
		if (getRepeatType() == Controller.RT_CLAMP && currentScalingIndex + 1 >= scalingQueue.size()) {
			return null;
		}
		curTime = 0;
		if (currentScalingIndex == -1) {
			currentScalingIndex = 0;
		} else {
			// In reverse the step goes down, and the target becomes beginScale.
			currentScalingIndex += inReverse ? -1 : 1;
			if (currentScalingIndex >= scalingQueue.size()) {
				if (getRepeatType() == Controller.RT_CYCLE) {
					currentScalingIndex = scalingQueue.size() - 1;
					inReverse = true;
				} else {
					currentScalingIndex = 0;
					inReverse = false;
				}
			} else if (currentScalingIndex < 0) {
				currentScalingIndex = 0;
				inReverse = false;
			}
		}
		return scalingQueue.get(currentScalingIndex);
	}
}
