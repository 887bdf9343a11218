package com.ralriren.msm.physics;

import com.ralriren.physics.particle.IConstraint;
import com.ralriren.physics.particle.Particle;
import com.ralriren.utils.math.Vector3d;

import java.util.concurrent.Callable;
import java.util.logging.Logger;

/**
 * Bending can be simply inverted and still thought to be perfectly ok for standard
 * distance and angle particle constraints between parts.
 * 
 * This distance/angle constraint detection is used to identify when the rider has
 * fallen, by detecting when the bend / position of the rider parts has gone
 * wrong.
 */
public class ConstraintDetectWrongBend implements IConstraint {

  private Particle part1;
  private Particle middle;
  private Particle part2;

  private double threshold;
  private Callable callOnViolation;
  private double violationAmount;
  
  public ConstraintDetectWrongBend ( Particle part1, Particle middle, Particle part2 ) {
    // With no callback, any negative bend counts as a violation and the threshold is ignored.
    this( part1, middle, part2, -1, null );
  }
  
  public ConstraintDetectWrongBend ( Particle part1, Particle middle, Particle part2, double threshold, Callable onViolationEvent ) {
    this.part1 = part1;
    this.part2 = part2;
    this.middle = middle;
    
    this.threshold = threshold;
    this.callOnViolation = onViolationEvent;
    this.violationAmount = 0;
  }
  
  /**
   * Only measures the bend and never moves the particles.
   */
  public void satisfy( double dt ) {
    if ( !active ) return;
      
    // a constraint grading from 0 through negative value (in this case)
    part1part2.set( part2.position ).subtractLocal( part1.position );
    // perpendicular to the part1 -> part2 vector in the XY plane
    part1part2.cross( Vector3d.UNIT_Z, perp );
    part1middle.set( middle.position ).subtractLocal( part1.position );
    
    // make sure the bend grading is unit length (so a real distance value results)
    perp.normalizeLocal();
    
    // The signed distance of middle from the part1->part2 line, measured in the XY plane.
    double bend = part1middle.dot( perp );
    
    
    violationAmount = 0;
    
    if ( callOnViolation != null ) {
      // The callback fires once, then the constraint switches off. If call() throws, it stays
      // active and fires again next step.
      if ( bend < -threshold ) {
        try {
          callOnViolation.call();
          // setActive(false) clears violationAmount, so the amount must be set after it. Once
          // inactive, satisfy returns early and the value is kept. For example, threshold 0.2 and
          // bend -0.5 give 0.3.
          setActive( false );          
        } catch (Exception e) {
          Logger.getLogger( ConstraintDetectWrongBend.class.getName() ).severe( "callOnViolation threw an exception: "+ e );
        }
      
        // get the amount of violation - how much over the violation threshold we've gone.
        violationAmount = (-bend) - (threshold);
      }
    } else {
      // no callback: any negative bend counts as violation
      if ( bend < 0 ) {
        violationAmount = -bend;
      }
    }
    
  }
  
  /**
   * Static scratch vectors are shared by every instance, so satisfy calls must not run
   * concurrently.
   */
  private static Vector3d part1part2 = new Vector3d();
  private static Vector3d part1middle = new Vector3d();
  private static Vector3d perp = new Vector3d();
  
  private boolean active = true;

  /**
   * Deactivating always resets the violation amount to 0.
   */
  public void setActive( boolean active ) {
    this.active = active;
    
    if ( !active ) {
      violationAmount = 0;
    }
  }

  /**
   * Is the constraint currently active.
   */
  public boolean getActive() {
    return active;
  }

  /**
   * The 'amount' of violation. 0 is no violation, positive values are amount of
   * violation by threshold.
   */
  public double getViolationAmount() {
    return violationAmount;
  }

}
