/*
 * Shows the ProfileStats menu together with the between-races GUI. Escape or the back-to-main-menu
 * button both deactivate that GUI and transition to Menu.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.statemachine.StateMachine;

public class ViewProfileStats extends AbstractState {
	
	public ViewProfileStats() {
		setName("ViewProfileStats");
	}
	
	@Override
	protected void registerEvents(StateMachine stateMachine) {
		// Only these two events reach handleEvent; every other button press falls into the empty
		// last branch.
		stateMachine.registerForEvent("ButtonPressed", this);
		stateMachine.registerForEvent("EscapePressed", this);
	}

	public void onEnter(String fromStateName) {
		getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][] {{"menu"}, {"ProfileStats"}});
		getStateMachine().getEventManager().fireEvent(new Event("ActivateState", new String[][] {{"stateName"}, {"BetweenRacesGUIState"}}));
	}
	
	public void onLeave() {
	}
	
	public void handleEvent(ReceivedEvent event) {
		if (event.is("EscapePressed")) {
			gotoMainMenu();
		} else if (event.is("ButtonPressed") && event.argumentIs("name", "backToMainMenuButton")) {
			gotoMainMenu();
		} else if (event.is("ButtonPressed")) {
			// other button presses are received but ignored
		}
	}

	private void gotoMainMenu() {
		// Undoes the GUI activation from onEnter before leaving, and both exit paths share this
		// order.
		getStateMachine().getEventManager().fireEvent(new Event("DeactivateState", new String[][] {{"stateName"}, {"BetweenRacesGUIState"}}));
		getStateMachine().transitionToState("Menu");
	}
}
