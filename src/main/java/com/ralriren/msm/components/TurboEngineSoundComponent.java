/*
 * Adds a looping turbo layer to the engine sound that plays only while the engine pitch is above 1
 * and follows that pitch. The playingTurbo flag tracks whether the layer is active. Pause and
 * resume only affect it while it is active, and stop also clears the flag. The constructor sets
 * the pitch and angular velocity ranges that the base class uses.
 */
package com.ralriren.msm.components;

import com.ralriren.msm.physics.objects.BikeWheel;
import com.ralriren.sound.SFX;

/**
 * Sound component for turbo - plays the boosted engine sounds when turbo is used.
 *
 *
 */
public class TurboEngineSoundComponent extends EngineSoundComponent {

  private SFX turboSound;
  private boolean playingTurbo = false;

  public TurboEngineSoundComponent(String id, BikeWheel wheel, ThrottleComponent component, SFX sfx, SFX turboSound) {
    super(id, wheel, component, sfx);
    this.turboSound = turboSound;

    setMinPitch(0.5); // TODO: Check these values!
    setMaxPitch(2.0);
    setMinAngVel(0.0);
    setMaxAngVel(120.0);

    if (turboSound != null) {
      turboSound.setLooping(true);
    }
  }

  protected void setSoundPitch(float pitch) {
    super.setSoundPitch(pitch);
    if (turboSound == null) {
      return;
    }
    // Crossing above 1 starts the layer once, and dropping to 1 or below stops it; the pitch is
    // updated on every call while it is above 1.
    if (pitch > 1) {
      if (!playingTurbo) {
        turboSound.play();
        playingTurbo = true;
      }
      turboSound.setPitch(pitch);
    } else {
      if (playingTurbo) {
        turboSound.stop();
        playingTurbo = false;
      }
    }
  }

  protected void pauseSound() {
    super.pauseSound();
    if (turboSound != null && playingTurbo) {
      turboSound.pause();
    }
  }

  /**
   * Resumes the turbo layer only if it was active when paused.
   */
  protected void playSound() {
    super.playSound();
    if (turboSound != null && playingTurbo) {
      turboSound.play();
    }
  }

  protected void stopSound() {
    super.stopSound();
    if (turboSound != null && playingTurbo) {
      turboSound.stop();
      playingTurbo = false;
    }
  }
}
