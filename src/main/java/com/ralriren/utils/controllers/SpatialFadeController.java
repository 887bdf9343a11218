package com.ralriren.utils.controllers;

import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Controller;
import com.jme.scene.Spatial;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.MaterialState;
import com.jme.system.DisplaySystem;

import java.util.ArrayList;

/**
 * Tints a spatial and its subtree with one colour (alpha included) and fades
 * that colour over time. Fades are queued; each moves linearly from its start
 * colour to its target in the given time. With repeat type 0 (clamp) the
 * listeners are told when the last queued fade is finished; type 1 (wrap)
 * plays the queue again from the start, type 2 (cycle) back and forth.
 */
public class SpatialFadeController extends AbstractSpatialController {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds its own copies of both colours, so later changes to the caller's objects do not alter
	 * the queue.
	 */
	private static class FadeInfo {
		ColorRGBA begin;
		ColorRGBA end;
		float time;
	}

	private final ArrayList<FadeInfo> fadeQueue = new ArrayList<FadeInfo>();
	private int currentIndex = -1;
	private FadeInfo current;
	private float curTime;
	private boolean inReverse = false;

	/**
	 * The same instance is returned by getColor and handed to the material state, so it changes as
	 * the fade runs.
	 */
	private final ColorRGBA color = new ColorRGBA(1, 1, 1, 1);
	private MaterialState materialState;

	public SpatialFadeController(Spatial spatial) {
		super(spatial);
	}

	/**
	 * Puts a material state (holding the colour) and a blending alpha state
	 * on the spatial, so that the colour tints its whole subtree.
	 */
	public void initRenderStates() {
		// Needs the display system's renderer. Until this is called, applyColor changes nothing
		// because materialState is null.
		Renderer renderer = DisplaySystem.getDisplaySystem().getRenderer();
		materialState = renderer.createMaterialState();
		materialState.setEnabled(true);
		AlphaState alphaState = renderer.createAlphaState();
		alphaState.setBlendEnabled(true);
		alphaState.setSrcFunction(AlphaState.SB_SRC_ALPHA);
		alphaState.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);
		alphaState.setEnabled(true);
		getSpatial().setRenderState(materialState);
		getSpatial().setRenderState(alphaState);
		applyColor();
		// Without this the new states do not take effect on the subtree.
		getSpatial().updateRenderState();
	}

	/** The colour shown now. */
	public ColorRGBA getColor() {
		return color;
	}

	/** Shows the colour at once (a running fade goes on from there). */
	public void setColor(ColorRGBA newColor) {
		color.set(newColor);
		applyColor();
	}

	public void setColor(float r, float g, float b, float a) {
		color.set(r, g, b, a);
		applyColor();
	}

	/** Replaces the queued fades by one from the current colour to target. */
	public void fadeTo(ColorRGBA target, float seconds) {
		fade(null, target, seconds);
	}

	/** Replaces the queued fades by one from 'from' to 'to'. */
	public void fade(ColorRGBA from, ColorRGBA to, float seconds) {
		clearFadeQueue();
		addFadeToQueue(from, to, seconds);
	}

	/** Queues a fade starting where the previous queued fade ends (or from the current colour). */
	public void addFadeToQueue(ColorRGBA target, float seconds) {
		addFadeToQueue(null, target, seconds);
	}

	public void addFadeToQueue(ColorRGBA from, ColorRGBA to, float seconds) {
		FadeInfo info = new FadeInfo();
		if (from != null) {
			info.begin = new ColorRGBA(from);
		} else if (!fadeQueue.isEmpty()) {
			// Chains from the previous fade's end, so queued fades join without jumps.
			info.begin = new ColorRGBA(fadeQueue.get(fadeQueue.size() - 1).end);
		} else {
			info.begin = new ColorRGBA(color);
		}
		info.end = new ColorRGBA(to);
		info.time = seconds;
		fadeQueue.add(info);
	}

	public void clearFadeQueue() {
		fadeQueue.clear();
		currentIndex = -1;
		current = null;
		curTime = 0;
		inReverse = false;
	}

	@Override
	public void update(float time) {
		checkUpdateDriver();
		// a bounded number of steps, so that a queue of zero-length fades cannot loop forever
		for (int steps = fadeQueue.size() + 1; steps > 0; steps--) {
			if (current == null) {
				current = getNextFade();
				if (current == null) {
					return;
				}
			}
			// The frame time is used once. Time left over after a finished fade carries into the
			// next one: a 1 s fade at 0.9 s with a 0.25 s frame ends and passes 0.15 s on.
			curTime += time;
			time = 0;
			// Going back (cycle), the fade plays from end to begin.
			ColorRGBA from = inReverse ? current.end : current.begin;
			ColorRGBA to = inReverse ? current.begin : current.end;
			if (curTime < current.time) {
				// The fraction lies in 0..1. A fade of zero or negative time never gets here,
				// because curTime is at least 0, so it ends at once without a division.
				color.interpolate(from, to, curTime / current.time);
				applyColor();
				return;
			}
			color.set(to);
			applyColor();
			// Must be taken before getNextFade, which resets curTime to 0.
			time = curTime - current.time;
			current = getNextFade();
			if (current == null) {
				// Only clamp reaches this, because wrap and cycle always find a next fade in a
				// non-empty queue.
				done();
				return;
			}
		}
	}

	/**
	 * The next fade to play, or null when the queue is done (clamp) or
	 * empty; moves the index and the direction.
	 */
	private FadeInfo getNextFade() {
		if (fadeQueue.isEmpty()) {
			return null;
		}
		if (getRepeatType() == Controller.RT_CLAMP && currentIndex + 1 >= fadeQueue.size()) {
			// clamp: stay on the last one played, so fades queued later still play
			currentIndex = fadeQueue.size() - 1;
			return null;
		}
		curTime = 0;
		if (currentIndex == -1) {
			currentIndex = 0;
			inReverse = false;
		} else if (!inReverse) {
			currentIndex++;
			if (currentIndex >= fadeQueue.size()) {
				// Cycle replays the last fade backwards. With fades A, B the order is A, B, B
				// back, A back, A, ...
				if (getRepeatType() == Controller.RT_CYCLE) {
					currentIndex = fadeQueue.size() - 1;
					inReverse = true;
				} else {
					currentIndex = 0;
				}
			}
		} else {
			currentIndex--;
			if (currentIndex < 0) {
				currentIndex = 0;
				inReverse = false;
			}
		}
		return fadeQueue.get(currentIndex);
	}

	@Override
	public void restart() {
		// Keeps the queue and the current colour, and plays again from the first fade.
		currentIndex = -1;
		current = null;
		curTime = 0;
		inReverse = false;
	}

	@Override
	public void setRepeatType(int repeatType) {
		super.setRepeatType(repeatType);
		// Resets the direction, so that a controller leaving cycle does not go on playing
		// backwards.
		inReverse = false;
	}

	private void applyColor() {
		if (materialState != null) {
			materialState.setDiffuse(color);
			materialState.setAmbient(color);
			// The diffuse alpha is what the blending alpha state uses for transparency.
			materialState.setEmissive(color);
		}
	}
}
