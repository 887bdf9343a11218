/*
 * Binds a jME input trigger to a SlowMotionComponent: each press calls doSlowMotion once, and
 * release events do nothing.
 */
package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.ralriren.msm.components.SlowMotionComponent;

public class SlowMotionAction extends InputAction {
  
  SlowMotionComponent slowMotionComponent;
  
  public SlowMotionAction(SlowMotionComponent slowMotionComponent) {
    this.slowMotionComponent = slowMotionComponent;
  }

  public void performAction(InputActionEvent evt) {
    if (evt.getTriggerPressed()) {
      slowMotionComponent.doSlowMotion();
    }    
  }
}
