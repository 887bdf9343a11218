/*
 * Turns collisions reported during a step into bursts of spray particles. collided stores up to
 * maxSavedCollisions hits in preallocated Collision slots and drops any beyond that. integrate
 * then aims the emitter at each saved hit in turn, emits a count in proportion to its speed and
 * the elapsed time, clears the saved hits and lets the base class integrate. The fractional part
 * of the emit count carries over between hits and frames.
 */
package com.ralriren.msm.physics.collision;

import com.jme.image.Texture;
import com.ralriren.physics.particle.ParticleObjectEffect;
import com.ralriren.utils.math.Vector3d;

public class ParticleObjectEffectCollisionSpray extends ParticleObjectEffect {

	/**
	 * Holds the fraction of a particle still owed, so small counts add up over calls.
	 */
	double numberToEmit = 0;
	private int maxSavedCollisions = 10;

	public class Collision {
		public Vector3d base;
		public Vector3d towards;
		public double speed;
	}
	
	/**
	 * Sized from the default of 10 before any constructor body runs.
	 */
	private Collision[] savedCollisions = new Collision[maxSavedCollisions];
	private int savedThisFrame = 0;
	
	public ParticleObjectEffectCollisionSpray(int newSize, Texture texture) {
		super("CollisionSpray", newSize, texture);
		setDirectionRandomizer(1.0d);
		setEmitting(false);
		
		for(int ii=0;ii<maxSavedCollisions;ii++)
		{
			Collision col = new Collision();
			col.base = new Vector3d();
			col.towards = new Vector3d();
			col.speed = 0;
			savedCollisions[ii] = col;
		}
	}

	public ParticleObjectEffectCollisionSpray(int newSize, Texture texture, int newMaxCollisions) {
		this(newSize, texture);
		// A smaller value keeps the larger array; the pool only grows.
		this.maxSavedCollisions = newMaxCollisions;
		// grow the pool so that every allowed collision has a slot
		if(maxSavedCollisions > savedCollisions.length)
		{
			savedCollisions = new Collision[maxSavedCollisions];
			for(int ii=0;ii<maxSavedCollisions;ii++)
			{
				Collision col = new Collision();
				col.base = new Vector3d();
				col.towards = new Vector3d();
				col.speed = 0;
				savedCollisions[ii] = col;
			}
		}
	}
	
	public void collided(Vector3d base, Vector3d towards, double speed)
	{
		if(savedThisFrame < maxSavedCollisions)
		{
			Collision col = savedCollisions[savedThisFrame];
			col.base.set(base);
			col.towards.set(towards);
			// The stored speed is half of what was reported.
			col.speed = speed * .5;
			savedThisFrame++;
		}
	}

	@Override
	public void integrate(double delta) {

		for (int i = 0; i < savedThisFrame; i++) 
		{
			Collision col = savedCollisions[i];

			setEmitterBase(col.base);
			setEmitterTowards(col.towards);
			setInitialSpeed(col.speed);

			double newInterval = (delta / 10d);
			// Example: delta=0.02 gives newInterval=0.002; with an emitInterval of 0.001 and a
			// speed of 0.5, that adds 2*0.5*10 = 10 particles.
			numberToEmit += (newInterval / emitInterval * col.speed * 10d);
			// whole particles to emit now
			int particlesToEmit = (int) numberToEmit;
			// remainder will be emitted next time
			numberToEmit -= (double)particlesToEmit;
			this.emit(particlesToEmit, newInterval);
		}

		// Cleared before the base integrate, so each collision sprays in only one frame.
		savedThisFrame = 0;
		super.integrate(delta);
	}
	
	public Collision[] getSavedCollisions()
	{
		return savedCollisions;
	}

	public int getSavedThisFrame() {
		return savedThisFrame;
	}

	public int getMaxSavedCollisions() {
		return maxSavedCollisions;
	}
	
	public void setSavedThisFrame(int newSavedThisFrame) {
		// Clamps to maxSavedCollisions, so integrate never reads past the valid slots.
		if(newSavedThisFrame >= maxSavedCollisions)
		{
			savedThisFrame = maxSavedCollisions;
		}
		else
		{
			savedThisFrame = newSavedThisFrame;
		}
	}
	
	
}
