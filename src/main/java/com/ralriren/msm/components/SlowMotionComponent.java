/*
 * Slows the parent game state's time for a fixed duration, with a limited number of uses until
 * reset. triggerSpecialAbility goes through doSlowMotion to startSlowMotion. That step records the
 * current tpf factor, starts a looping tic-toc sound and fires a pitch event and volume fade-out
 * events on the global event manager. componentUpdate then ramps the tpf factor from the recorded
 * value down to factor over fadeTime, holds it, and ramps back over the last fadeTime. The
 * shouldResetPitch and shouldResetFade flags make the pitch-back and fade-in events fire once per
 * slow motion, whether from the update or from reset.
 */
package com.ralriren.msm.components;

import com.jme.util.Timer;
import com.jmex.audio.event.TrackStateListener;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.sound.SFX;

import java.io.IOException;
import java.util.logging.Logger;

public class SlowMotionComponent extends SpecialAbilityComponent {

  /** TRUE if game is in slowmotion */
  private boolean inSlowmotion = false;
  /** Slowmotions left from a new game or {@link #reset()} */
  private int initialSlowMotionsLeft = 1;

  /**
   * Decremented by each started slow motion; reset restores it to initialSlowMotionsLeft, and none
   * can start while it is zero.
   */
  private int slowmotionsLeft = initialSlowMotionsLeft;
  /** Slowmotion duration in seconds */
  private float duration = 0f;
  /** Slowmotion speed factor (e.g. 0.5f to run the game at half speed) */
  private float factor = 1;
  /**
   * Seconds over which the tpf factor ramps in at the start and back out at the end; also the time
   * value put into both event argument arrays when they are built.
   */
  private float fadeTime = 0.5f;
  /**
   * Fade length in seconds sent with the fade events; the fade-in is fired once less than this
   * remains.
   */
  private float volumeFadeTime = 1f;
  /** Time elapsed from slowmotion start (in seconds) */
  private float timeElapsed = 0;
  /** Tpf factor before slowmotion was started */
  private float stateOldTpfFactor = 1;
  private boolean enabled = true;
  /**
   * Null when loading failed, so every use checks for null first.
   */
  private SFX tictoc;
  private TrackStateListener tictocFadeListener;

  public SlowMotionComponent(String id, float factor, float duration) {
    super(id);
    this.duration = duration;
    this.factor = factor;
    
    try {
      // A failed load is logged and the component keeps working without the tic-toc sound.
      tictoc = (SFX) ResourceManager.getInstance().load("sfx", "tic_toc_final", null);
      tictoc.setLooping(true);
    } catch (IOException ex) {
      Logger.getLogger(SlowMotionComponent.class.getName()).severe("Could not load tic toc sound. Exception: " + ex);
      tictoc = null;
    }
  }

  /**
   * The listener is notified even when no slow motion starts (paused, disabled, none left or
   * already running).
   */
  @Override
  public void triggerSpecialAbility() {
    doSlowMotion();

    if (getTriggerListener() != null) {
      getTriggerListener().triggered(this);
    }
  }

  public void init() {
  }

  /**
   * Creates a slowmotion for a period defined by the duration parameter
   */
  public void doSlowMotion() {
    if (isPaused() || !isEnabled()) {
      return;
    }
    if (!inSlowmotion) {
      startSlowMotion();
    }
  }

  private boolean startSlowMotion() {
    // Only one slow motion runs at a time, and each one uses up a charge.
    if (slowmotionsLeft > 0 && !inSlowmotion) {
      slowmotionsLeft--;
      inSlowmotion = true;
      timeElapsed = 0;
      // The factor in force before slowing is kept so that the ramps and endSlowMotion return to
      // it.
      stateOldTpfFactor = getGameObject().getParentGameState().getTpfFactor();      
      startedAtTime = Timer.getTimer().getTimeInSeconds();
      
      // Start playing the sound
      if (tictoc != null) {
        tictoc.play();
      }

      EventManager globalEventManager = getGameObject().getParentGameState().getGlobalEventManager();
      if (globalEventManager != null) {
        // The argument arrays are reused: row 0 holds names and row 1 holds values, and only the
        // value cells are overwritten before each event.
        pitchArguments[1][0] = Float.toString(factor);
        globalEventManager.fireEvent(EVENT_PITCH, pitchArguments);

        // One fade-out event per volume category, each with volumeFadeTime as its time.
        for (int i = 0; i < fadeCategories.length; i++) {
          fadeArguments[1][0] = fadeCategories[i];
          fadeArguments[1][1] = String.valueOf(volumeFadeTime);
          globalEventManager.fireEvent(EVENT_TEMP_FADEOUT, fadeArguments);
        }
      }
      // These flags mark restore events that are still owed; the update or stopSlowMotion clears
      // them once they are sent.
      shouldResetPitch = true;
      shouldResetFade = true;

      return true;
    } else {
      return false;
    }
  }

  /**
   * Sends any pitch or fade restore not yet sent, then ends. The flags start true, so a reset
   * before any slow motion still fires both restore events.
   */
  private void stopSlowMotion() {
    if (shouldResetPitch) {
      pitchBack();
    }

    if (shouldResetFade) {
      fadeBack();
    }

    shouldResetPitch = false;
    shouldResetFade = false;
    endSlowMotion();
  }

  /**
   * Restores the tpf factor and stops the sound but leaves the restore flags alone, so events
   * already owed are not resent.
   */
  private void endSlowMotion() {
    inSlowmotion = false;
    getGameObject().getParentGameState().setTpfFactor(stateOldTpfFactor);

    if (tictoc != null && tictoc.isPlaying()) {
      tictoc.stop();
    }
  }

  public void handleEvent(ReceivedEvent event) {
  }
  private float startedAtTime = 0f;

  @Override
  protected void componentUpdate(float tpf) {
    if (inSlowmotion) {
      timeElapsed += tpf;
      // Past the duration the recorded factor is set back at once.
      if (timeElapsed > duration) {
        endSlowMotion();
        return;
      }

      float normalFactor = 1;
      float tpfFactor;
      float timeLeft = duration - timeElapsed;
      // Linear ramp from the old factor to factor: with old 1, factor 0.5, fadeTime 0.5 and 0.25s
      // elapsed, 0.5 + 0.5 * 0.5 = 0.75.
      if (timeElapsed < fadeTime) { // Fade to slow motion
        tpfFactor = factor + (fadeTime - timeElapsed) / fadeTime * (stateOldTpfFactor - factor);
      } else if (timeLeft < fadeTime) { // Fade to normal motion
        // The mirror ramp uses the time left, going from factor at timeLeft = fadeTime to the old
        // factor at timeLeft = 0; pitch is restored as this ramp begins.
        tpfFactor = factor + (fadeTime - timeLeft) / fadeTime * (stateOldTpfFactor - factor);
        if (shouldResetPitch) {
          pitchBack();
          shouldResetPitch = false;
        }
      } else {
        tpfFactor = factor;
      }
      // Volume is restored once, independent of the tpf ramp, when less than volumeFadeTime
      // remains.
      if (timeLeft < volumeFadeTime && shouldResetFade) {
        fadeBack();
        shouldResetFade = false;
      }
      getGameObject().getParentGameState().setTpfFactor(tpfFactor);
    }
  }

  private void fadeBack() {
    EventManager globalEventManager = getGameObject().getParentGameState().getGlobalEventManager();
    if (globalEventManager != null) {
      for (int i = 0; i < fadeCategories.length; i++) {
        fadeArguments[1][0] = fadeCategories[i];
        fadeArguments[1][1] = String.valueOf(volumeFadeTime);
        globalEventManager.fireEvent(EVENT_TEMP_FADEIN, fadeArguments);
      }
    }
  }

  private void pitchBack() {
    EventManager globalEventManager = getGameObject().getParentGameState().getGlobalEventManager();
    if (globalEventManager != null) {
      pitchArguments[1][0] = Float.toString(1f);
      globalEventManager.fireEvent(EVENT_PITCH, pitchArguments);
    }
  }
  private String[][] pitchArguments = {{"factor", "time"}, {"1.0", String.valueOf(fadeTime)}};
  private boolean shouldResetPitch = true;
  private static final String EVENT_PITCH = "ChangePitch";
  private static final String EVENT_TEMP_FADEOUT = "TemporaryFadeOut";
  private static final String EVENT_TEMP_FADEIN = "FadeBackIn";
  private String[] fadeCategories = {"GamePlayerEngineVolume", "GameOpponentEngineVolume"};
  private String[][] fadeArguments = {{"category", "time"}, {"", String.valueOf(fadeTime)}};
  private boolean shouldResetFade = true;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Resets the special ability component. For a
   * slowmotion, this resets its initial count of slowmotions you can perform
   */
  public void reset() {
    // Ends any running slow motion and sends pending restores before refilling the count.
    stopSlowMotion();
    slowmotionsLeft = initialSlowMotionsLeft;
  }
}
