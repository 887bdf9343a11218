/*
 * Turns a jME input press into a throttle step of 1 on the given ThrottleComponent, and release
 * events call nothing.
 */
package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.ralriren.msm.components.ThrottleComponent;

public class ThrottleAction extends InputAction {
  
  private ThrottleComponent throttleComponent;
  
  public ThrottleAction(ThrottleComponent throttleComponent) {
    this.throttleComponent = throttleComponent;
  }

  public void performAction(InputActionEvent evt) {
    // The component must be non-null, or presses throw.
    if (evt.getTriggerPressed())
      throttleComponent.throttling(1);
  }
}
