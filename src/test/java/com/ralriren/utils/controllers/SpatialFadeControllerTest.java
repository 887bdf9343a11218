/*
 * Checks that SpatialFadeController blends its colour over time through a queue of fades and calls
 * its listener once when the whole queue is done. It also checks that a controller advances by one
 * frame whether its node updates it or its owner calls update by hand.
 */
package com.ralriren.utils.controllers;

import static org.junit.Assert.assertEquals;

import com.jme.renderer.ColorRGBA;
import com.jme.scene.Node;

import org.junit.Test;

public class SpatialFadeControllerTest {

	/**
	 * Counts how often the listener has been told a fade task finished.
	 */
	private int finished;

	private final IControllerListener listener = new IControllerListener() {
		public void controllerTaskFinished(AbstractSpatialController controller) {
			finished++;
		}
	};

	@Test
	public void queuedFadesReachTheirTargetAndTellTheListenerOnce() {
		SpatialFadeController fader = new SpatialFadeController(new Node("n"));
		fader.setColor(1, 1, 1, 0);
		fader.fadeTo(new ColorRGBA(1, 1, 1, 1), 1);
		fader.addFadeToQueue(new ColorRGBA(0, 0, 0, 1), 0.5f);
		fader.add(listener);
		fader.update(0.5f);
		// Half of the 1 s fade from alpha 0 to 1 gives 0.5.
		assertEquals(0.5f, fader.getColor().a, 1e-6f);
		fader.update(0.75f);
		// The 0.75 s update ends the first fade with 0.25 s to spare, which carries into the 0.5 s
		// fade, so red is halfway from 1 to 0.
		assertEquals(0.5f, fader.getColor().r, 1e-6f);
		// The first fade's end is not reported, because another fade is still queued.
		assertEquals(0, finished);
		fader.update(0.5f);
		fader.update(0.5f);
		assertEquals(new ColorRGBA(0, 0, 0, 1), fader.getColor());
		assertEquals(1, finished);
		// a fade queued after the end plays and is reported again
		fader.addFadeToQueue(new ColorRGBA(1, 0, 0, 1), 0.1f);
		fader.update(0.2f);
		assertEquals(2, finished);
	}

	@Test
	public void runsOncePerFrameWhetherItsNodeOrItsOwnerUpdatesIt() {
		Node node = new Node("n");
		SpatialFadeController byNode = new SpatialFadeController(node);
		node.addController(byNode);
		byNode.setColor(0, 0, 0, 0);
		byNode.fadeTo(new ColorRGBA(0, 0, 0, 1), 1);
		// With the controller added to the node, the node's update moves the 1 s fade on by 0.25.
		node.updateGeometricState(0.25f, true);
		assertEquals(0.25f, byNode.getColor().a, 1e-6f);

		// driven by hand, like FadingTransitionGameState, while its node is updated too
		Node root = new Node("root");
		SpatialFadeController byHand = new SpatialFadeController(root);
		byHand.setColor(0, 0, 0, 0);
		byHand.fadeTo(new ColorRGBA(0, 0, 0, 1), 1);
		for (int frame = 0; frame < 2; frame++) {
			byHand.update(0.25f);
			root.updateGeometricState(0.25f, true);
		}
		// Two 0.25 s frames give 0.5, not 1.0: each frame moved the fade on once although update
		// and the root's updateGeometricState both ran.
		assertEquals(0.5f, byHand.getColor().a, 1e-6f);
	}
}
