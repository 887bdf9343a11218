/*
 * Applies the parent's segment test and collision response to an explicit list of particles
 * instead of a particle object's particles. The list is copied at construction or built on first
 * addParticle; with no list, checkCollisionsAndRespond reports no contact.
 */
package com.ralriren.msm.physics.collision;

import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.physics.particle.Particle;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ConstraintCollisionParticles extends ConstraintCollisionObject {
	
	/* **************************** */
	/* ***** Array of particles ***** */
	/* ***************************** */
	
	private ArrayList<Particle> particles;

	public ConstraintCollisionParticles(CollisionStructure newGrid, Callable callOnCollision)
	{
		// Passes a null particle object, so only the list below is ever checked.
		super(newGrid, callOnCollision);
	}	
	
	public ConstraintCollisionParticles(ArrayList<Particle> atomList, CollisionStructure newGrid, Callable callOnCollision)
	{
		this(newGrid, callOnCollision);
		// Copies the list, so later changes to atomList do not reach this constraint.
		particles = new ArrayList<Particle>(atomList);
	}
	
	public void addParticle(Particle particle)
	{
		if(particles == null) particles = new ArrayList<Particle>();
		
		particles.add(particle);
	}
	
	public boolean removeParticle(Particle particle)
	{
		if(particles == null) return false;
		
		return particles.remove(particle);
	}
	
	public ArrayList<Particle> getParticles()
	{
		// Returns the live list, which is null until a particle is added or a list is passed in.
		return particles;
	}

	@Override
	protected boolean checkCollisionsAndRespond(double delta) {
		boolean ret = false;
		if(particles != null) {
			for (int ii = 0; ii < particles.size(); ii++) {
				Particle part = particles.get(ii);
				if (part.alive) {
					boolean isCollided = grid.intersectSegment(part.oldPosition, part.position, result);
					if (isCollided) {
						ret = true;
						respond(part, result, delta);
					}
				}
			}
		}
		return ret;
	}
}
