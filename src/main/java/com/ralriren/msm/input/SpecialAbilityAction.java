/*
 * Forwards jME input presses to a SpecialAbilityComponent, calling triggerSpecialAbility once per
 * press; release events are ignored.
 */
package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.ralriren.msm.components.SpecialAbilityComponent;

public class SpecialAbilityAction extends InputAction {
  
  SpecialAbilityComponent specialAbilityComponent;
  
  public SpecialAbilityAction(SpecialAbilityComponent specialAbilityComponent) {
    this.specialAbilityComponent = specialAbilityComponent;
  }

  public void performAction(InputActionEvent evt) {
    // A null component is accepted and makes presses do nothing.
    if (evt.getTriggerPressed() && specialAbilityComponent != null) {
      specialAbilityComponent.triggerSpecialAbility();
    }    
  }
}
