/*
 * Time-attack race whose event handling replaces the inherited one: all humans passing the finish
 * line activates TimeAttackFinish, and Escape activates IngameMenu.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.game.GameState;

public class TimeAttackRace extends ReplayRace {

	public TimeAttackRace(GameState gameState) {
		super(gameState);
		setName("TimeAttackRace");
	}
	
	@Override
	public void handleEvent(ReceivedEvent event) {
		if (event.is("AllHumansPassedFinishline")) {
			getStateMachine().activateState("TimeAttackFinish");
		} else if (event.is("EscapePressed")) {
			getStateMachine().activateState("IngameMenu");
		}
	}

}
