/*
 * Credits screen state: entering it fires an event that activates CreditsGameState, leaving fires
 * one that deactivates it, and any key press transitions back to the Menu state.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.statemachine.StateMachine;

public class CreditsState extends AbstractState {

	public CreditsState() {
		setName("Credits");
	}

	@Override
	protected void registerEvents(StateMachine aStateMachine) {
		aStateMachine.registerForEvent("AnyKeyPressed", this);		
	}

	public void onEnter(String previousState) {
		getStateMachine().getEventManager().fireEvent("ActivateState", new String[][] {{"stateName"}, {"CreditsGameState"}});
	}

	public void onLeave() {
		getStateMachine().getEventManager().fireEvent("DeactivateState", new String[][] {{"stateName"}, {"CreditsGameState"}});
	}

	public void handleEvent(ReceivedEvent event) {
		// AnyKeyPressed is the only event this state registers for, so it is the only exit handled
		// here.
		if(event.is("AnyKeyPressed")) {
			getStateMachine().transitionToState("Menu");
		}
	}

}
