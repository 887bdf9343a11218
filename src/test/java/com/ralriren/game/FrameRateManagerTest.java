/*
 * Checks when the frame rate manager reports a stable rate: after STABLE_FRAMES steady frames that
 * follow one long frame, or, when frame times keep changing, only once MAX_WAIT_FRAMES frames have
 * passed.
 */
package com.ralriren.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameRateManagerTest {

	@Test
	public void steadyFramesMakeTheRateStable() {
		FrameRateManager manager = new FrameRateManager(60, null);
		manager.resetVariableFrameRate(false);
		manager.frame(2.5f); // a long loading frame
		for (int i = 0; i < FrameRateManager.STABLE_FRAMES - 1; i++) {
			manager.frame(1 / 60f);
		}
		assertFalse(manager.isStable());
		manager.frame(1 / 60f);
		assertTrue(manager.isStable());
	}

	@Test
	public void jitteryFramesCountAsStableOnlyAfterTheLongestWait() {
		FrameRateManager manager = new FrameRateManager(60, null);
		manager.resetVariableFrameRate(false);
		for (int i = 0; i < FrameRateManager.MAX_WAIT_FRAMES - 1; i++) {
			// Alternates 10 ms and 50 ms frames, so no run of steady frames can build up.
			manager.frame(i % 2 == 0 ? 0.01f : 0.05f);
		}
		assertFalse(manager.isStable());
		manager.frame(0.01f);
		assertTrue(manager.isStable());
	}
}
