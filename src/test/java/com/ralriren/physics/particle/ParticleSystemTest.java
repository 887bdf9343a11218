/*
 * Checks that time passed to update while the system is paused is not simulated later. After
 * resuming, one 0.02 s step must leave the particle at the same height as in a system that was
 * never paused.
 */
package com.ralriren.physics.particle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParticleSystemTest {

	@Test
	public void timeSpentPausedIsNotSimulatedOnResume() {
		ParticleSystem running = systemWithFallingParticle();
		ParticleSystem paused = systemWithFallingParticle();
		paused.setPaused(true);
		paused.update(5f);
		paused.setPaused(false);

		running.update(0.02f);
		paused.update(0.02f);

		assertEquals(height(running), height(paused), 1e-9);
	}

	private static ParticleSystem systemWithFallingParticle() {
		ParticleObject object = new ParticleObject("ball");
		object.addParticle(0, 10, 0, 1);
		ParticleSystem system = new ParticleSystem();
		system.addParticleObject(object);
		return system;
	}

	private static double height(ParticleSystem system) {
		// Reads the y position of the first particle of the first object, which is the only
		// particle added.
		return system.getParticleObjects().get(0).particleIterator().next().position.y;
	}
}
