package com.ralriren.msm.physics;

import com.ralriren.physics.particle.ConstraintSpringDamped;
import com.ralriren.physics.particle.Particle;

/**
 * distance constraint with 2 nodes attached, that can stretch, like a spring, but with damping.
 */
public class ConstraintRiderBender extends ConstraintSpringDamped {
  
  

  // inverse weights, cached at construction
  private double invWeight0;
  private double invWeight1;
  
  public ConstraintRiderBender() {
    super();
  }
  
  public ConstraintRiderBender(Particle p0, Particle p1, double restLength) {
    super( p0, p1, restLength );
    
    
    // Cached once, so later changes to a particle's inverse weight are not seen here.
    invWeight0 = p0.getInvWeight();
    invWeight1 = p1.getInvWeight();
    
  }
  
  public ConstraintRiderBender(Particle p0, Particle p1) {
    super( p0, p1 );
    
    invWeight0 = p0.getInvWeight();
    invWeight1 = p1.getInvWeight();
    
  }
  

  @Override
  public void satisfy(double dt) {
    if (!active) {
      return;
    }
    
    // === Spring ====
    // 1/w allows easy comparison later in code and an object with 0 inverse weight gets
    // 0 correction
    final double invWeightA = invWeight0;
    final double invWeightB = invWeight1;
    
    // Grab the direction:
    scratch.set( particles[1].position ).subtractLocal( particles[0].position );
    // Grab the distance length
    currentLength = scratch.length();
    // A zero length gives no direction and would divide by zero.
    if ( currentLength == 0 ) {
      return;
    }
    
    // spring "metric":
    double restLength = this.restLength;
    
    // scratch is not normalised (its length is currentLength), so the total move is
    // (currentLength-restLength)*stiffness*dt. For example, length 2, rest 1.5, both weights 1,
    // stiffness 1, dt 1 give 0.125, and each particle moves 0.25 towards the other.
    double correctionMetric = ( ( currentLength - restLength ) / ( currentLength * ( invWeightA + invWeightB ) ) ) * stiffness * dt;
    
    // mult returns a new vector, so scratch is still intact for the second particle.
    particles[0].position.addLocal( scratch.mult( correctionMetric * invWeightA ) );
    particles[1].position.addLocal( scratch.mult( -correctionMetric * invWeightB ) );
    
    //  === damping ===
    
    // damp the particle closing velocities, weighted by inverse weight.
    
    // These are the closing velocities:
    v0.set( particles[0].position ).subtractLocal( particles[0].oldPosition );
    // The velocities include the spring correction just applied above.
    v1.set( particles[1].position ).subtractLocal( particles[1].oldPosition );
    
    // Recomputed because the spring step moved both particles.
    dampAxis.set( particles[1].position ).subtractLocal( particles[0].position );
    // If it disappeared into itself (0 length) .. damping would fail.
    
    dampAxis.normalizeLocal();
    
    relVel.set( v1 ).subtractLocal( v0 );
    
    // project the relative velocity onto the damping axis:
    final double length = ( dampAxis.multLocal( relVel.dot( dampAxis ) ) ).length();
    
    // Zero when the relative velocity has no component along the axis, so no damping is applied.
    if ( dampAxis.lengthSquared() == 0 ) {
      // exceedingly unlikely, but possible
      return;
    }
    // return to unit vector:
    dampAxis.normalizeLocal();
    
    
    // damping is a 'rate' - hence multiplied by the time delta as well.
    // 0 inverse weight particle treated as stationary!
    correctionMetric = length * damping * dt;
    
    // The re-normalised axis keeps the sign of the projected velocity, so both corrections oppose
    // the particles' closing or separating motion.
    particles[0].position.addLocal( dampAxis.mult( correctionMetric * invWeightA ) );
    particles[1].position.addLocal( dampAxis.mult( -correctionMetric * invWeightB ) );
    
  }

}
