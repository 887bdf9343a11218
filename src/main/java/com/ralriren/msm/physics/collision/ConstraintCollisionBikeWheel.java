/*
 * Collision constraint for a bike wheel that casts a segment from the wheel centre particle to
 * every other particle of the object and calls respond on each one whose segment hits the
 * collision structure. po, grid, result, elasticity, friction and respond come from
 * ConstraintCollisionObject.
 */
package com.ralriren.msm.physics.collision;

import com.ralriren.msm.physics.objects.BikeWheel;
import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.physics.particle.Particle;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ConstraintCollisionBikeWheel extends ConstraintCollisionObject {

	Particle wheelCenter;

	public ConstraintCollisionBikeWheel(BikeWheel bikeWheel,
			CollisionStructure grid2) {
		super(bikeWheel, grid2);
		wheelCenter = bikeWheel.getWheelCenter();
	}

	public ConstraintCollisionBikeWheel(BikeWheel bikeWheel,
			CollisionStructure grid2, double e, double u) {
		super(bikeWheel, grid2);
		wheelCenter = bikeWheel.getWheelCenter();
		// Set after super, so these override the superclass values.
		elasticity = e;
		friction = u;
	}

	public ConstraintCollisionBikeWheel(BikeWheel bikeWheel,
			CollisionStructure grid2, Callable cb) {
		super(bikeWheel, grid2, cb);
		wheelCenter = bikeWheel.getWheelCenter();
	}

	@Override
	protected boolean checkCollisionsAndRespond(double dt) {
		boolean collided = false;
		// With no object nothing is checked and false is returned.
		if (po != null) {
			ArrayList<Particle> vs = po.getParticles();
			for (int i = 0; i < vs.size(); i++) {
				Particle p = vs.get(i);
				// A segment runs from the centre to each other particle, so a particle that has
				// gone below the surface is caught; result is shared and reused for each query.
				if (p != wheelCenter) {
					// check each point for collision
					if (grid.intersectSegment(wheelCenter.position,
							p.position, result)) {
						collided = true;
						respond(p, result, dt);
					}
				}
			}
		}

		return collided;
	}

}
