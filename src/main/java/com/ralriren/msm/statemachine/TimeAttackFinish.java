/*
 * Ends a time-attack race by stopping the replay component and saving the race results before
 * activating the results state.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.msm.states.game.GameState;

public class TimeAttackFinish extends Finish {

	public TimeAttackFinish(GameState gameState) {
		super(gameState);
		setName("TimeAttackFinish");
	}

	@Override
	protected void showResults(boolean noTransition) {
		gameState.stopReplayComponent();
		gameState.saveRaceResults();
		getStateMachine().activateState("TimeAttackResults");
	}

}
