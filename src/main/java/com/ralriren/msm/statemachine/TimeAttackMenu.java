/*
 * Pass-through state for the time-attack entry: entering from Menu or IngameMenu moves on to
 * ChooseTrack, and entering from any other state goes back to Menu. Escape fires PreviousMenu and
 * then activates Menu.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.statemachine.StateMachine;

public class TimeAttackMenu extends AbstractState {

	private GameState gameState;

	public TimeAttackMenu(GameState gameState) {
		this.setName("TimeAttackMenu");
		this.gameState = gameState;
	}

	@Override
	protected void registerEvents(StateMachine stateMachine) {
	}

	public void onEnter(String fromStateName) {
		if ("Menu".equals(fromStateName) || "IngameMenu".equals(fromStateName)) {
			getStateMachine().transitionToState("ChooseTrack");	
		} else {
			getStateMachine().transitionToState("Menu");
		}
	}

	public void onLeave() {
	}

	public void handleEvent(ReceivedEvent event) {
		if (event.is("EscapePressed")) {
			getStateMachine().getEventManager().fireEvent("PreviousMenu");
			getStateMachine().activateState("Menu");
		}
	}

}
