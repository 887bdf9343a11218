/*
 * Turns throttle input into wheel torque once per update. throttling() sets a flag that lasts one
 * update. componentUpdate then turns the wheel's angular velocity into torque through the torque
 * function, applies it negated as the wheel's throttle amount, and clears the flag. Input must
 * therefore be repeated every frame to keep throttling.
 */
package com.ralriren.msm.components;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.physics.EngineTorqueFunction;
import com.ralriren.msm.physics.objects.BikeWheel;

public class ThrottleComponent extends AbstractComponent {
  private double throttleValue = 0;
  private boolean isThrottling = false;
  private boolean wasThrottling = false;
  private BikeWheel bikeWheel;
  private EngineTorqueFunction torqueFunction;

  public ThrottleComponent(String id, BikeWheel bikeWheel, EngineTorqueFunction torqueFunction) {
    super(id);
    this.bikeWheel = bikeWheel;
    this.torqueFunction = torqueFunction;
    this.setPriority(100);
  }

  public void throttling(float amount) {
    // Input while paused is dropped, so no torque is applied in the next update.
    if(isPaused()) return;
    isThrottling = true;
  }

  protected void handleMessages(float tpf) {
  }

  protected void componentUpdate(float tpf) { 
    wasThrottling = false;

    if(isThrottling) {
      // Keeps the result of this update visible after the input flag is cleared, so isThrottling
      // stays true until the next update that gets no input.
      wasThrottling = true;
      throttleValue = torqueFunction.getTorque(bikeWheel.getAngularVelocity(tpf));
      // Torque is applied with the opposite sign to the value from the torque function.
      bikeWheel.setThrottleAmount(-throttleValue);
    } else {
      throttleValue = 0;      
    }

    isThrottling = false;
  }
  //<editor-fold defaultstate="collapsed" desc="Getters and setters">
  public BikeWheel getBikeWheel() {
    return bikeWheel;
  }

  public void setBikeWheel(BikeWheel bikeWheel) {
    this.bikeWheel = bikeWheel;
  }

  public boolean isThrottling() {
    // Reports false while paused even if a throttle was applied in the last update.
    return (isThrottling || wasThrottling) && !isPaused();
  }

  public EngineTorqueFunction getTorqueFunction() {
    return torqueFunction;
  }

  public void setTorqueFunction(EngineTorqueFunction torqueFunction) {
    this.torqueFunction = torqueFunction;
  }
  //</editor-fold>
}
