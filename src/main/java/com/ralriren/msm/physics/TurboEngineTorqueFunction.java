package com.ralriren.msm.physics;

/**
 * Torque function that defines the turbo'd part.
 * 
 * The torque rises from the minimum torque to the turbo charge torque at the
 * turbo charge velocity, then on to the peak torque at the peak velocity, and
 * falls back to the minimum torque at the max velocity.
 */
public class TurboEngineTorqueFunction extends EngineTorqueFunction {

  private double turboChargeVelocity;
  private double turboChargeTorque;
  
  private double ascendSlope1;
  // ascend between turbo hit and peak.
  private double ascendSlope2;
  
  /**
   * A separate copy from the base class's private field, computed the same way.
   */
  private double descendSlope;
  
  public TurboEngineTorqueFunction() {
    // The super constructor already ran calcSlopes with both turbo values at 0, which gives an
    // infinite slope1 until it is recomputed below.
    turboChargeVelocity = 30;
    turboChargeTorque = 70;
    // super constructor computed the slopes before the turbo values were set
    calcSlopes();
  }
  
  public TurboEngineTorqueFunction ( double peakVel, double maxVel, double minTorque, double peakTorque, double turboVel, double turboTorque ) {
    super ( peakVel, maxVel, minTorque, peakTorque );
  
    this.turboChargeTorque = turboTorque;
    this.turboChargeVelocity = turboVel;
    calcSlopes();
  }
  
  @Override
  protected void calcSlopes() {
    super.calcSlopes();
  
    // Needs turboVel above 0 and peakVel above turboVel for finite, positive-span slopes.
    ascendSlope1 = ( getTurboChargeTorque()-getMinTorque() ) / ( getTurboChargeVelocity()-0 ); 
    ascendSlope2 = ( getPeakTorque()-getTurboChargeTorque() ) / ( getPeakVelocity()-getTurboChargeVelocity() );
    descendSlope = ( getMinTorque()-getPeakTorque() ) / ( getMaxVelocity()-getPeakVelocity() );
  }
  
  @Override
  public double getTorque(double velocity) {
    // A NaN velocity matches no branch, so it returns 0.
    double torque = 0;
    
    // ascending before spinning turbo
    if ( velocity <= getTurboChargeVelocity() ) {
      if ( velocity < 0 ) {
	// negative velocity gives the minimum torque
	torque = getMinTorque();
      } else {
	// For example, with the defaults, slope1 is 40/30... velocity 15 gives 50+(20/30)*15=60.
	torque = getMinTorque() + ( ascendSlope1  * velocity );
      }
      
    } else if ( velocity > getTurboChargeVelocity() && velocity <= getPeakVelocity() ) {
      // ascending from turbo hit to peak
      torque = getTurboChargeTorque() + ( velocity - getTurboChargeVelocity() ) * ascendSlope2;
      
    } else if ( velocity> getPeakVelocity() ) {
      // For example, with the defaults, velocity 50 in the previous branch gives 70+20*0.75=85.
      if (  velocity > getMaxVelocity() ) {
	torque = getMinTorque();
      } else {
	// descend towards max velocity
	torque = getPeakTorque() + ( velocity - getPeakVelocity() ) * descendSlope;
      }
    }
    
    return torque;
  }

  /**
   * The velocity at which the turbo kicks in.
   * 
   * @return
   *	Velocity. It might be concieved of as RPMs, but I refer to it as velocity.
   */
  public double getTurboChargeVelocity() {
    return turboChargeVelocity;
  }
  
  /**
   * The velocity at which the turbo kicks in.
   * 
   * @param turboChargeVelocity
   *	Velocity. It might be concieved of as RPMs, but I refer to it as velocity.
   */
  public void setTurboChargeVelocity(double turboChargeVelocity) {
    this.turboChargeVelocity = turboChargeVelocity;
    calcSlopes();
  }
  
  /**
   * @return
   *	The amount of torque upon turbo fan stimulation. The high kick in torque
   *	often associated with turbo engines.
   */
  public double getTurboChargeTorque() {
    return turboChargeTorque;
  }
  
  /**
   * @param turboChargeTorque
   * 	The amount of torque upon turbo fan stimulation. The high kick in torque
   *	often associated with turbo engines.
   */
  public void setTurboChargeTorque(double turboChargeTorque) {
    this.turboChargeTorque = turboChargeTorque;
    calcSlopes();
  }
}
