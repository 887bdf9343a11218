/*
 * Passes each input event's trigger delta straight to TurningComponent.turn with no press check,
 * so every event the action receives is forwarded, whatever its press state.
 */
package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.ralriren.msm.components.TurningComponent;

public class TurningAction extends InputAction {
  
  TurningComponent turningComponent;
  
  public TurningAction(TurningComponent turningComponent) {
    this.turningComponent = turningComponent;
  }

  public void performAction(InputActionEvent evt) {    
    turningComponent.turn(evt.getTriggerDelta());
  }
}
