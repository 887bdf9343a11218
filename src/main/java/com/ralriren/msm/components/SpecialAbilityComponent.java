/*
 * Base for player-triggered abilities. Subclasses implement triggerSpecialAbility and reset and
 * may notify the optional ITriggerListener. The base holds an optional SFX played by playSfx, an
 * enabled flag that starts false, and a getFX that returns null unless it is overridden.
 */
package com.ralriren.msm.components;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.gameobjects.FXGameObject;
import com.ralriren.sound.SFX;

public abstract class SpecialAbilityComponent extends AbstractComponent {
  
  /**
   * Receives the ability that fired, once a subclass decides to report a trigger.
   */
  public interface ITriggerListener {
    
    public void triggered(SpecialAbilityComponent sender);
  }

  private boolean enabled;
  protected SFX sfx = null;

  public SpecialAbilityComponent(String id) {
    super(id);
  }
  public abstract void triggerSpecialAbility();

  public void playSfx() {
    if (sfx != null) {
      sfx.play();
    }
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Resets the special ability component.
   * For a slowmotion, this resets its initial count of slowmotions you can
   * perform
   */
  public abstract void reset();

  public FXGameObject getFX() {
    return null;
  }
  private ITriggerListener triggerListener = null;

  public void setTriggerListener(ITriggerListener triggerListener) {
    this.triggerListener = triggerListener;
  }

  public ITriggerListener getTriggerListener() {
    return triggerListener;
  }

  public SFX getSfx() {
    return sfx;
  }

  public void setSfx(SFX sfx) {
    this.sfx = sfx;
  }
}
