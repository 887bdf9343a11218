/*
 * Steers the bike by moving its locked z value. turn() records one update's input. componentUpdate
 * builds up the turning amount from that input, or lets it decay toward zero when there is none.
 * It then shifts the locked z by the turning amount times the front wheel's scaled squared
 * movement, clamped to the range from minZ to maxZ.
 */
package com.ralriren.msm.components;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.physics.objects.Bike;

/**
 * A turning component for input turning (the player turns the bike)
 *
 */
public class TurningComponent extends AbstractComponent {

  /** The bike which turning this component controls */
  protected Bike bike;
  /** Amount of turning */
  protected float turning = 0;
  protected float turningSpeed = 1;
  protected boolean turned = false;
  /** The amount of turning done from the last update */
  protected float turnedAmount = 0;
  protected double minZ = -100;
  protected double maxZ = 100;

  public TurningComponent(String id, Bike bike) {
    super(id);
    this.bike = bike;
  }

  protected void handleMessages(float tpf) {
  }

  protected void componentUpdate(float tpf) {
    if (turned) {
      // Input adds 35 * turningSpeed * turnedAmount per second; the flag is cleared, so turning
      // only grows while input arrives every frame.
      turning += turningSpeed * turnedAmount * tpf * 35;
      turned = false;
    } else {

      // Decays at 15 * turningSpeed per second and stops at zero: with turning 0.1, speed 1 and
      // tpf 0.01, 0.1 - 0.15 would be -0.05, so it is set to 0.
      if (turning < 0) {
        turning += turningSpeed * tpf * 15;
        if (turning > 0) {
          turning = 0;
        }
      } else {
        turning -= turningSpeed * tpf * 15;
        if (turning < 0) {
          turning = 0;
        }
      }
    }
    // Squared distance the front wheel centre moved since the last step, times 1000; a still bike
    // gives 0, so turning does not move z.
    double wheelSpeedSquared = bike.getFrontWheel().getWheelCenter().position.subtract(bike.getFrontWheel().getWheelCenter().oldPosition).lengthSquared() * 1000;

    // Positive turning lowers the locked z value, and faster movement makes the shift larger.
    double newZ = bike.getLockedZvalue() - turning * wheelSpeedSquared;
    if (newZ > maxZ) {
      newZ = maxZ;
    }
    if (newZ < minZ) {
      newZ = minZ;
    }
    bike.setLockedZvalue(newZ);
  }

  /**
   * Paused input is ignored; otherwise the amount is used by the next update only.
   */
  public void turn(float turnedAmount) {
    if (isPaused()) {
      return;
    }
    this.turnedAmount = turnedAmount;
    turned = true;
  }
  //<editor-fold defaultstate="collapsed" desc="Getters and setters">

  public float getTurningSpeed() {
    return turningSpeed;
  }

  public void setTurningSpeed(float turningSpeed) {
    this.turningSpeed = turningSpeed;
  }

  public double getMaxZ() {
    return maxZ;
  }

  public void setMaxZ(double maxZ) {
    this.maxZ = maxZ;
  }

  public double getMinZ() {
    return minZ;
  }

  public void setMinZ(double minZ) {
    this.minZ = minZ;
  }
  //</editor-fold>
}
