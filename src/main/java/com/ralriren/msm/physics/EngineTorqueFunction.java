package com.ralriren.msm.physics;

/**
 * Simple function to return an engine torque for a given velocity, 
 * using a few simple parameters.
 * 
 * The torque rises linearly from the minimum torque at velocity 0 to the peak
 * torque at the peak velocity, then falls linearly back to the minimum torque
 * at the max velocity. Outside that range the minimum torque is returned.
 */
public class EngineTorqueFunction {  
  
  /**
   * With these defaults the ascend slope is 50/70, about 0.714, and the descend slope is -50/30,
   * about -1.667.
   */
  private double peakVelocity = 70;
  private double maxVelocity = 100;

  private double minTorque = 50;
  private double peakTorque = 100;

  private double ascendSlope;
  private double descendSlope;
  
  public EngineTorqueFunction () {
    // calcSlopes is overridable, so a subclass version runs here before that subclass's own fields
    // are set.
    calcSlopes();
  }
  
  /**
   * Create a function to return a torque value for any given velocity.
   * 
   * @param peakVel
   * 	The velocity where the peak torque of the overall function is.
   * 
   * @param maxVel
   * 	The velocity above which torque is always the minimum torque.
   * 
   * @param minTorque
   * 	The minimum torque, used below zero velocity and above the max velocity.
   * 
   * @param peakTorque
   * 	The peak (max) torque of the overall function.
   */
  public EngineTorqueFunction ( double peakVel, double maxVel, double minTorque, double peakTorque ) {
    this.peakVelocity = peakVel;
    this.maxVelocity = maxVel;
    
    this.minTorque = minTorque;
    this.peakTorque = peakTorque;
  
    calcSlopes();
  }
  
  protected void calcSlopes () {
    // peakVelocity must be above 0 and maxVelocity above peakVelocity, or the slopes become
    // infinite or flip sign.
    ascendSlope = ( getPeakTorque()-getMinTorque() ) / ( getPeakVelocity()-0 ); 
    
    descendSlope = ( getMinTorque()-getPeakTorque() ) / ( getMaxVelocity()-getPeakVelocity() );
  }
  
  /**
   * @param velocity
   * @return
   * 	Torque suiting a velocity of <code>velocity</code>, given than this function
   * 	built this way represents that engines torque function.
   */
  public double getTorque ( double velocity )  {
    double result = 0;
   
    // ascending 
    if ( velocity <= getPeakVelocity() ) {
      // Exactly at peakVelocity this branch returns peakTorque.
      if ( velocity < 0 ) {
	// negative velocity gives the minimum torque
	result = getMinTorque();
      } else {
	// For example, with the defaults, velocity 35 gives 50+0.714*35=75.
	result = getMinTorque() + ( ascendSlope * velocity );
      }
    } else {
      // Descending back to the minimum torque
      
      // Beyond max velocity only the min torque is returned.
      if ( velocity > getMaxVelocity() ) {
	result = getMinTorque();
      } else {
	// For example, with the defaults, velocity 85 gives 100-15*1.667=75.
	result = getPeakTorque() + ( ( velocity - getPeakVelocity() ) * descendSlope );
      }
    }
    
    return result;
  }
  
  /**
   * Once this velocity is passed, the torque function is always the minimum torque.
   */
  public double getMaxVelocity() {
    return maxVelocity;
  }
  
  /**
   * Once this velocity is passed, the torque function is always the minimum torque.
   */
  public void setMaxVelocity(double maxVelocity) {
    this.maxVelocity = maxVelocity;
    // Every setter recomputes the cached slopes so getTorque stays consistent.
    calcSlopes();
  }
  
  /**
   * The minimum torque output for any velocity (used both for negative vel and
   * above maxVel)
   */
  public double getMinTorque() {
    return minTorque;
  }
  
  /**
   * The minimum torque output for any velocity (used both for negative vel and
   * above maxVel)
   */
  public void setMinTorque(double minTorque) {
    this.minTorque = minTorque;
    calcSlopes();
  }
  
  /**
   * The highest torque of this engine function, reached at the peak velocity.
   */
  public double getPeakTorque() {
    return peakTorque;
  }
  
  /**
   * The highest torque of this engine function, reached at the peak velocity.
   */
  public void setPeakTorque(double maxTorque) {
    this.peakTorque = maxTorque;
    calcSlopes();
  }
  
  /**
   * Velocity at which the peak torque is reached.
   */
  public double getPeakVelocity() {
    return peakVelocity;
  }
  
  /**
   * Replace the velocity at which the peak torque is reached.
   * 
   * @param peakVelocity
   */
  public void setPeakVelocity(double peakVelocity) {
    this.peakVelocity = peakVelocity;
    calcSlopes();
  }
}
