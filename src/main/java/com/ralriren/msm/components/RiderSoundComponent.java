package com.ralriren.msm.components;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.physics.collision.ConstraintCollisionObject;
import com.ralriren.msm.physics.objects.BikeRider;
import com.ralriren.sound.CompositeSFX;
import com.ralriren.utils.math.Vector3d;

/**
 * Plays a collision sound (normally it's a thud :-) when the rider collides with
 * CollisionObjects.
 *
 *
 */
public class RiderSoundComponent extends AbstractComponent {

  /**
   * Per-frame displacement of the rider's shoulder and ass must exceed collisionThreshold before
   * the sound plays. The threshold is compared with squared lengths, so 0.000001 means a move of
   * about 0.001 per frame.
   */
  private CompositeSFX sfx;
  private ConstraintCollisionObject collider;
  private BikeRider rider;
  /** Determines how much the rider has to move to trigger the collision sound */
  private double collisionThreshold = 0.000001;
  /** Determines how much the pitch of the sound is randomized */
  private double pitchRandomizerAmount = 0.25;
  /** Determines how much the volume is randomized (not used) */
  private double volumeRandomizerAmount = 0.4f;

  public RiderSoundComponent(String id, ConstraintCollisionObject collider,
      BikeRider rider, CompositeSFX sfx) {
    super(id);
    this.sfx = sfx;
    this.collider = collider;
    this.rider = rider;
  }
  private boolean prevInContact = false;
  private float timeNotInContact = 0f;

  protected void componentUpdate(float tpf) {
    if (collider.isInContact()) {
      // Plays only on the first frame of a new contact, and only after more than 0.1 s out of
      // contact. Continuous contact and brief bounces do not retrigger it. timeNotInContact starts
      // at 0, so a contact that already exists at start stays silent.
      if (!prevInContact && timeNotInContact > 0.1f) {
        timeNotInContact = 0;
        if (!sfx.isPlaying()) {
          double max = Math.max(tempVec.set(rider.getShoulder().getOldPosition()).subtractLocal(rider.getShoulder().getPosition()).lengthSquared(),
              tempVec.set(rider.getAss().getOldPosition()).subtractLocal(rider.getAss().getPosition()).lengthSquared());
          if (max > collisionThreshold) {
            // With an amount of 0.25 the pitch falls in [0.875, 1.125).
            float pitch = (float) (1 + Math.random() * pitchRandomizerAmount - pitchRandomizerAmount * 0.5);
            sfx.play(pitch);
          }
        }
        prevInContact = true;
      }
    } else {
      prevInContact = false;
      timeNotInContact += tpf;
    }
  }
  /**
   * Scratch vector reused by both length computations. Each set() overwrites it.
   */
  private Vector3d tempVec = new Vector3d();
}
